/*
 * Shows achievement tasks in the same row layout as the daily tasks: the task name, completed
 * times over the level end, and the reward under the gold string. The button is set by
 * DailyTaskAdapter.bindTaskButton from completed. Taps go to this adapter's own listener:
 * completed 1 goes to onClaimClick, and the rest go to onTaskClick.
 */
package com.pelnotra.adincent.page.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseRecyclerAdapter;
import com.pelnotra.adincent.entity.TaskAchievementEntity;

import java.util.List;

/**
 * Achievement rows: name, completions out of the level's end and the reward; the button follows
 * completed as the daily rows follow status (0 go, 1 claim, 2 claimed).
 */
public class TaskAchievementAdapter extends BaseRecyclerAdapter<TaskAchievementEntity.DataBean.UserAchievementTaskListBean> {

    /**
     * The same two callbacks as the daily listener, typed for achievement beans.
     */
    public interface OnTaskClickListener {
        void onTaskClick(TaskAchievementEntity.DataBean.UserAchievementTaskListBean bean);

        void onClaimClick(TaskAchievementEntity.DataBean.UserAchievementTaskListBean bean);
    }

    /**
     * Null until set; taps are dropped while it is null.
     */
    private OnTaskClickListener listener;

    public TaskAchievementAdapter(Context context, List<TaskAchievementEntity.DataBean.UserAchievementTaskListBean> data) {
        super(context, data);
    }

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.adincent_item_task;
    }

    @Override
    protected void bindItem(ViewHolder holder, final TaskAchievementEntity.DataBean.UserAchievementTaskListBean item, int position) {
        ((TextView) holder.getView(R.id.tv_task_name)).setText(item.getTaskName());
        ((TextView) holder.getView(R.id.tv_task_progress)).setText(item.getCompletedTimes() + "/" + item.getLevelEnd());
        ((TextView) holder.getView(R.id.tv_task_reward)).setText(context.getString(R.string.adincent_task_gold, item.getRewardAmount()));
        // Uses the daily rows' button rule on completed: 0 shows go, 1 shows claim, and other
        // values show claimed and are disabled. Only 0 and 1 can reach the listener.
        DailyTaskAdapter.bindTaskButton((TextView) holder.getView(R.id.btn_task_action), item.getCompleted(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                // Checked at tap time, from the bean's current value.
                if (item.getCompleted() == 1) {
                    listener.onClaimClick(item);
                } else {
                    listener.onTaskClick(item);
                }
            }
        });
    }
}
