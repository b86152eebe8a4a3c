/*
 * Lists daily tasks under an activity progress bar with a claimable box, following the same
 * pattern as the achievement task fragment. initData sets the tag, binds the views, builds the
 * adapter and then loads the list, and all requests share one lazily created ApiRequests. Claiming
 * a task's gold or opening the box shows a coin dialog, reloads the list and calls the same
 * OnBoxClaimedListener in both cases. The box can be opened only while the cached data reports
 * getIsReceive() equal to 1.
 */
package com.pelnotra.adincent.task;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseTaskFragment;
import com.pelnotra.adincent.entity.DailyTaskBoxRewardEntity;
import com.pelnotra.adincent.entity.EmptyEntity;
import com.pelnotra.adincent.entity.TaskDailyEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.manager.AccountCleaner;
import com.pelnotra.adincent.page.adapter.DailyTaskAdapter;
import com.pelnotra.adincent.dialog.CoinBoxRewardDialog;
import com.pelnotra.adincent.dialog.CoinRewardDialog;
import com.pelnotra.adincent.ui.activity.AdIncentInviteActivity;
import com.pelnotra.adincent.utils.ToastUtils;
import com.pelnotra.adincent.utils.analytics.EventTracker;
import com.pelnotra.adincent.widget.progress.AdincentRewardProgressBar;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskFragment extends BaseTaskFragment {

    /**
     * Called after a single task claim as well as after opening the box; it carries no amount.
     */
    public interface OnBoxClaimedListener {
        void onBoxClaimed();
    }

    private RecyclerView taskList;
    private AdincentRewardProgressBar progressBar;
    private DailyTaskAdapter adapter;
    /**
     * Latest payload, read by the box tap handler; null until the first successful load.
     */
    private TaskDailyEntity.DataBean dailyData;
    private String tag;
    private ApiRequests api;

    private OnBoxClaimedListener listener;

    /**
     * Handed to DailyTaskAdapter and refilled in place on each load.
     */
    private List<TaskDailyEntity.DataBean.StatusListBean> tasks = new ArrayList<>();

    private void ensureApi() {
        if (api == null) {
            api = new ApiRequests();
        }
    }

    // 加载dailytask
    private void loadDailyTasks() {
        ensureApi();
        api.fetchDailyTasks(tag, new BaseCallback<TaskDailyEntity>() {
            @Override
            public void onSuccess(TaskDailyEntity entity) {
                if (entity.getData() != null) {
                    dailyData = entity.getData();
                    // An empty status list returns early, leaving the old rows and progress on
                    // screen while dailyData already holds the new payload.
                    if (dailyData.getStatusList().isEmpty()) {
                        return;
                    }

                    tasks.clear();
                    tasks.addAll(dailyData.getStatusList());
                    adapter.notifyDataSetChanged();

                    // Progress is activity out of totalActivity; for example, activity 40 and
                    // totalActivity 100 set progress 40 against a max of 100 and the label
                    // "40/100".
                    progressBar.setMax(dailyData.getTotalActivity());
                    progressBar.setProgress(dailyData.getActivity());
                    progressBar.setProgressInfo(dailyData.getActivity() + "/" + dailyData.getTotalActivity());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Only a toast is shown; the list and bar keep their previous contents.
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });
    }

    private void initTaskList() {
        adapter = new DailyTaskAdapter(getContext(), tasks);
        taskList.setLayoutManager(new LinearLayoutManager(getContext()));
        taskList.setAdapter(adapter);
        adapter.setOnTaskClickListener(new DailyTaskAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(TaskDailyEntity.DataBean.StatusListBean bean) {
                EventTracker.track(String.valueOf(bean.getTaskId()), "1", "1");
                // Ids 1 and 2 both open the invite screen, 4 to 6 call AccountCleaner.clear, and
                // id 3 or any other id is only tracked.
                switch (bean.getTaskId()) {
                    case 1:
                    case 2:
                        startActivity(new Intent(getActivity(), AdIncentInviteActivity.class));
                        break;
                    case 4:
                    case 5:
                    case 6:
                        AccountCleaner.clear();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClaimClick(TaskDailyEntity.DataBean.StatusListBean bean) {
                if (bean != null) {
                    EventTracker.track(String.valueOf(bean.getTaskId()), "1", "2");
                    // The gold comes from the row because the claim response is an empty entity; a
                    // null bean is ignored without tracking.
                    claimReward(bean.getTaskId(), bean.getGold());
                }
            }
        });
    }

    private void initViews() {
        View rootView = getView();
        if (rootView == null) {
            // Without a root view nothing is bound and no tap handler is set.
            return;
        }

        taskList = rootView.findViewById(R.id.rv_task);
        progressBar = rootView.findViewById(R.id.progress_reward);
        progressBar.setRewardClickListener(new AdincentRewardProgressBar.RewardClickListener() {
            @Override
            public void onRewardClick() {
                // Taps before the first load, or while getIsReceive() is not 1, are ignored.
                if (dailyData != null) {
                    if (dailyData.getIsReceive() == 1) {
                        // 领取宝箱
                        claimBox();
                    }
                }
            }
        });
    }

    private void claimBox() {
        ensureApi();
        // Unlike task claims, the box amount comes from the response; if the response has no data,
        // no dialog is shown, but the list still reloads and the listener still fires.
        api.openDailyTaskBox(tag, new BaseCallback<DailyTaskBoxRewardEntity>() {
            @Override
            public void onSuccess(DailyTaskBoxRewardEntity entity) {
                if (entity.getData() != null) {
                    DailyTaskBoxRewardEntity.DataBean data = entity.getData();

                    // 弹出奖励弹框
                    CoinBoxRewardDialog boxRewardDialog = CoinBoxRewardDialog.newInstance(data.getGold());
                    boxRewardDialog.show(getChildFragmentManager(), "CoinRewardDialogFragment");
                }

                // 请求列表，更新UI
                loadDailyTasks();
                if (listener != null) {
                    listener.onBoxClaimed();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });
    }

    @Override
    protected void initData() {
        // The tag is set first because each request passes it; views and adapter must exist before
        // the load's callback touches them.
        tag = DailyTaskFragment.class.getName();
        initViews();
        initTaskList();
        loadDailyTasks();
    }

    @Override
    protected int getLayoutId() {
        // Same layout as the achievement fragment, providing rv_task and progress_reward.
        return R.layout.adincent_fragment_daily_task;
    }

    private void claimReward(int taskId, final int rewardAmount) {
        ensureApi();
        // Success shows the coin dialog with the row's gold, reloads the list and notifies the
        // listener; failure only shows a toast.
        api.claimDailyTask(taskId, tag, new BaseCallback<EmptyEntity>() {
            @Override
            public void onSuccess(EmptyEntity entity) {
                // 弹出奖励弹框
                CoinRewardDialog rewardDialog = CoinRewardDialog.newInstance(rewardAmount);
                rewardDialog.show(getChildFragmentManager(), "CoinRewardDialogFragment");

                // 请求列表，更新UI
                loadDailyTasks();

                if (listener != null) {
                    listener.onBoxClaimed();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });
    }

    /**
     * Optional; replaces any listener set earlier.
     */
    public void setListener(OnBoxClaimedListener listener) {
        this.listener = listener;
    }
}
