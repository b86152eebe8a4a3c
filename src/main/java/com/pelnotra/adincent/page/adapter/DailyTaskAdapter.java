/*
 * Shows each daily task as a row with its name, current/total progress, gold and one action
 * button. bindTaskButton sets the button's text, selected state and enabled state from the status,
 * and TaskAchievementAdapter uses it too. A tap reaches the listener set by
 * setOnTaskClickListener: status 1 goes to onClaimClick, and anything else goes to onTaskClick.
 */
package com.pelnotra.adincent.page.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseRecyclerAdapter;
import com.pelnotra.adincent.entity.TaskDailyEntity;

import java.util.List;

/**
 * Daily task rows: name, progress and gold, with one button whose action follows the status:
 * 0 not done (go to the task), 1 done (claim the gold), 2 already claimed (disabled).
 */
public class DailyTaskAdapter extends BaseRecyclerAdapter<TaskDailyEntity.DataBean.StatusListBean> {

    /**
     * Both callbacks receive the row's bean; the adapter decides which one runs.
     */
    public interface OnTaskClickListener {
        void onTaskClick(TaskDailyEntity.DataBean.StatusListBean bean);

        void onClaimClick(TaskDailyEntity.DataBean.StatusListBean bean);
    }

    /**
     * May stay null; taps are then ignored.
     */
    private OnTaskClickListener listener;

    public DailyTaskAdapter(Context context, List<TaskDailyEntity.DataBean.StatusListBean> data) {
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
    protected void bindItem(ViewHolder holder, final TaskDailyEntity.DataBean.StatusListBean item, int position) {
        ((TextView) holder.getView(R.id.tv_task_name)).setText(item.getName());
        ((TextView) holder.getView(R.id.tv_task_progress)).setText(item.getCurrent() + "/" + item.getTotal());
        ((TextView) holder.getView(R.id.tv_task_reward)).setText(context.getString(R.string.adincent_task_gold, item.getGold()));
        // A fresh click listener is set on each bind, replacing the one from the row this view
        // showed before.
        bindTaskButton((TextView) holder.getView(R.id.btn_task_action), item.getStatus(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                // Reads the status at tap time, so a bean whose status changed without a rebind is
                // routed by its new value while the text still shows the old one.
                if (item.getStatus() == 1) {
                    listener.onClaimClick(item);
                } else {
                    listener.onTaskClick(item);
                }
            }
        });
    }

    /**
     * Shared with the achievement rows: 0 "go", 1 "claim" (selected), anything else "claimed"
     * (disabled).
     */
    static void bindTaskButton(TextView button, int status, View.OnClickListener clickListener) {
        button.setOnClickListener(clickListener);
        // Only the claim state, status 1, is selected.
        button.setSelected(status == 1);
        // A disabled button gets no clicks, so status 2 or any other value never reaches the
        // listener; only 0 and 1 do.
        button.setEnabled(status == 0 || status == 1);
        if (status == 0) {
            button.setText(R.string.adincent_task_go);
        } else if (status == 1) {
            button.setText(R.string.adincent_task_claim);
        } else {
            button.setText(R.string.adincent_task_claimed);
        }
    }
}
