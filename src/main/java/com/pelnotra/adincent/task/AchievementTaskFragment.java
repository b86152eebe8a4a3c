/*
 * Lists achievement tasks under a level progress bar, loads them from the server and lets the user
 * start or claim each task. initData binds the views, then builds the list adapter, then runs the
 * first load. Every network call goes through one lazily created ApiRequests and passes the class
 * name as its tag. A successful claim, either of a single task or of the level reward, shows a
 * coin dialog, reloads the list and notifies an optional OnRewardListener. The login dialog opened
 * from one task reloads the list on success and receives activity results forwarded from this
 * fragment.
 */
package com.pelnotra.adincent.task;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseTaskFragment;
import com.pelnotra.adincent.entity.EmptyEntity;
import com.pelnotra.adincent.entity.TaskAchievementEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.manager.AccountCleaner;
import com.pelnotra.adincent.page.adapter.TaskAchievementAdapter;
import com.pelnotra.adincent.dialog.CoinBoxRewardDialog;
import com.pelnotra.adincent.dialog.CoinRewardDialog;
import com.pelnotra.adincent.dialog.ThirdPartyLoginDialog;
import com.pelnotra.adincent.ui.activity.AdIncentInviteActivity;
import com.pelnotra.adincent.ui.activity.AdIncentWithdrawActivity;
import com.pelnotra.adincent.utils.ToastUtils;
import com.pelnotra.adincent.utils.analytics.EventTracker;
import com.pelnotra.adincent.widget.progress.AdincentRewardProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 成就任务
 */
public class AchievementTaskFragment extends BaseTaskFragment {

    /**
     * Lets a host react after any reward claim succeeds; it receives no amount or task id.
     */
    public interface OnRewardListener {
        void onReward();
    }

    private RecyclerView taskList;
    private AdincentRewardProgressBar progressBar;
    private TaskAchievementAdapter adapter;
    /**
     * Last server payload; read by the progress bar's tap handler and by claimProgressReward, and
     * null until the first successful load.
     */
    private TaskAchievementEntity.DataBean achievementData;
    private String tag;
    private ApiRequests api;
    private OnRewardListener listener;
    /**
     * Kept so onActivityResult can reach the login dialog; replaced each time the dialog is
     * opened.
     */
    private ThirdPartyLoginDialog fullStepDialog;

    private List<TaskAchievementEntity.DataBean.UserAchievementTaskListBean> tasks = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are delivered to this fragment, so they are passed on to the most recently
        // created login dialog; before any dialog is opened nothing is forwarded.
        super.onActivityResult(requestCode, resultCode, data);
        if (fullStepDialog != null) {
            fullStepDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showFullStepDialog() {
        fullStepDialog = new ThirdPartyLoginDialog();
        fullStepDialog.setListener(new ThirdPartyLoginDialog.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                loadAchievements();
            }
        });
        fullStepDialog.show(getChildFragmentManager(), "fullStepDialogFragment");

    }

    /**
     * Creates the client on first use, so any request method can run first.
     */
    private void ensureApi() {
        if (api == null) {
            api = new ApiRequests();
        }
    }

    // 加载成就任务
    private void loadAchievements() {
        ensureApi();
        // A failure shows the connection toast; the previous list and progress stay on screen.
        api.fetchAchievementTasks(tag, new BaseCallback<TaskAchievementEntity>() {
            @Override
            public void onSuccess(TaskAchievementEntity entity) {
                if (entity.getData() != null) {
                    achievementData = entity.getData();
                    // An empty list returns early: achievementData already holds the new payload,
                    // but the rows and progress bar keep their previous values.
                    if (achievementData.getUserAchievementTaskList().isEmpty()) {
                        return;
                    }

                    // tasks is cleared and refilled in place rather than reassigned, then the
                    // adapter is told to redraw.
                    tasks.clear();
                    tasks.addAll(achievementData.getUserAchievementTaskList());
                    adapter.notifyDataSetChanged();

                    // The bar's maximum is the level end; completed decides how the fill and label
                    // are drawn below.
                    progressBar.setMax(achievementData.getUserAchievementProgress().getLevelEnd());
                    TaskAchievementEntity.DataBean.UserAchievementProgressBean progress = achievementData.getUserAchievementProgress();
                    int completed = progress.getCompleted();
                    // completed 0 shows real progress, e.g. completionTimes 3 with levelEnd 10
                    // gives fill 3 and label "3/10"; 1 or 2 give a full bar labelled "10/10"; any
                    // other value gives a full bar labelled "max/max".
                    if (completed == 0) {
                        progressBar.setProgress(progress.getCompletionTimes());
                        progressBar.setProgressInfo(progress.getCompletionTimes() + "/" + progress.getLevelEnd());
                    } else if (completed == 1) {
                        progressBar.setProgress(progress.getLevelEnd());
                        progressBar.setProgressInfo(progress.getLevelEnd() + "/" + progress.getLevelEnd());
                    } else if (completed == 2) {
                        progressBar.setProgress(progress.getLevelEnd());
                        progressBar.setProgressInfo(progress.getLevelEnd() + "/" + progress.getLevelEnd());
                    } else {
                        progressBar.setProgress(progress.getLevelEnd());
                        progressBar.setProgressInfo("max/max");
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });
    }

    /**
     * Needs initViews to have set taskList; the adapter is built here, before loadAchievements, so
     * the load's success callback can notify it.
     */
    private void initTaskList() {
        adapter = new TaskAchievementAdapter(getContext(), tasks);
        taskList.setLayoutManager(new LinearLayoutManager(getContext()));
        taskList.setAdapter(adapter);
        adapter.setOnTaskClickListener(new TaskAchievementAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(TaskAchievementEntity.DataBean.UserAchievementTaskListBean bean) {
                EventTracker.track(String.valueOf(bean.getTaskId()), "2", "1");
                // Task ids 1 and 3 open activities, 2 opens the login dialog, 4 to 6 call
                // AccountCleaner.clear, and any other id is only tracked.
                switch (bean.getTaskId()) {
                    case 1:
                        startActivity(new Intent(getActivity(), AdIncentWithdrawActivity.class));
                        break;
                    case 2:
                        showFullStepDialog();
                        break;
                    case 3:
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
            public void onClaimClick(TaskAchievementEntity.DataBean.UserAchievementTaskListBean bean) {
                // A null bean is ignored: no tracking and no request.
                if (bean != null) {
                    EventTracker.track(String.valueOf(bean.getTaskId()), "2", "2");
                    claimReward(bean.getTaskId(), bean.getRewardAmount());
                }
            }
        });
    }

    private void initViews() {
        View rootView = getView();
        // Without a root view the method returns and both view fields stay null.
        if (rootView == null) {
            return;
        }

        taskList = rootView.findViewById(R.id.rv_task);
        progressBar = rootView.findViewById(R.id.progress_reward);
        progressBar.setRewardClickListener(new AdincentRewardProgressBar.RewardClickListener() {
            @Override
            public void onRewardClick() {
                if (achievementData != null) {
                    int completed = achievementData.getUserAchievementProgress().getCompleted();
                    // The level reward is requested only when completed is 1; in any other state,
                    // and before the first load, a tap does nothing.
                    if (completed == 1) {
                        claimProgressReward();
                    }
                }
            }
        });
    }

    private void claimProgressReward() {
        ensureApi();
        api.claimAchievementLevel(tag, new BaseCallback<EmptyEntity>() {
            @Override
            public void onSuccess(EmptyEntity entity) {
                // The amount is read from the cached progress before loadAchievements is called
                // and replaces achievementData, so the dialog shows the amount of the level just
                // claimed.
                if (achievementData.getUserAchievementProgress() != null) {
                    CoinBoxRewardDialog boxRewardDialog =
                            CoinBoxRewardDialog.newInstance(achievementData.getUserAchievementProgress().getRewardAmount());
                    boxRewardDialog.show(getChildFragmentManager(), "CoinRewardDialogFragment");
                }

                loadAchievements();
                if (listener != null) {
                    listener.onReward();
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
        // The tag is set first because every request below passes it; view and list setup must
        // also come before the load.
        tag = AchievementTaskFragment.class.getName();
        initViews();
        initTaskList();
        loadAchievements();
    }

    @Override
    protected int getLayoutId() {
        // Uses the daily task layout, which provides the rv_task list and progress_reward bar
        // looked up in initViews.
        return R.layout.adincent_fragment_daily_task;
    }

    /**
     * rewardAmount comes from the list item, not from the server response, because
     * claimAchievementTask returns an empty entity.
     */
    private void claimReward(int taskId, final int rewardAmount) {
        ensureApi();
        // Success shows the coin dialog, reloads the list and notifies the host listener; failure
        // only shows a toast.
        api.claimAchievementTask(taskId, tag, new BaseCallback<EmptyEntity>() {
            @Override
            public void onSuccess(EmptyEntity entity) {
                // 弹出奖励弹框
                CoinRewardDialog rewardDialog = CoinRewardDialog.newInstance(rewardAmount);
                rewardDialog.show(getChildFragmentManager(), "CoinRewardDialogFragment");

                // 请求列表，更新UI
                loadAchievements();

                if (listener != null) {
                    listener.onReward();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });
    }

    /**
     * Optional; with none set, successful claims still show their dialogs and reload the list.
     */
    public void setListener(OnRewardListener listener) {
        this.listener = listener;
    }


}
