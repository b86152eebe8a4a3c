/*
 * Shows the user's coin count and withdrawable cash above two task tabs, daily and achievement,
 * whose fragments share one container. initData binds the views, starts a balance request, then
 * builds both fragments but adds only the daily one. switchFragment adds the achievement fragment
 * the first time it is chosen, and after that hides or shows the fragments. Both fragments call
 * loadAccountInfo when a reward is claimed, so the header refreshes after each claim. The withdraw
 * area opens the withdraw screen, and activity results are passed on to the achievement fragment.
 */
package com.pelnotra.adincent.ui.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseActivity;
import com.pelnotra.adincent.entity.AccountInfoEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.utils.AmountUtils;
import com.pelnotra.adincent.task.AchievementTaskFragment;
import com.pelnotra.adincent.task.DailyTaskFragment;

public class AdIncentTaskActivity extends BaseActivity implements View.OnClickListener {

    private TextView dailyTaskButton;
    private TextView achievementTaskButton;
    private DailyTaskFragment dailyTaskFragment;
    private AchievementTaskFragment achievementTaskFragment;

    /**
     * Created lazily by initAccountApi, then reused for every balance refresh.
     */
    private ApiRequests accountApi;

    private TextView canWithdrawAmountView;
    private TextView myCoinsView;

    private RelativeLayout canWithdrawLayout;


    /**
     * Builds the request object once; loadAccountInfo calls this before each request, so repeated
     * refreshes reuse one instance.
     */
    private void initAccountApi() {
        if (accountApi == null) {
            accountApi = new ApiRequests();
        }
    }

    private void loadAccountInfo() {
        initAccountApi();

        accountApi.fetchHomeData(getLocalClassName(), new BaseCallback<AccountInfoEntity>() {
            @Override
            public void onSuccess(AccountInfoEntity entity) {
                // A response with null data leaves the shown balance as it was.
                AccountInfoEntity.DataBean dataBean = entity.getData();
                if (dataBean != null) {
                    updateBalance(dataBean.getCoin(), AmountUtils.format(dataBean.getRmb()));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Any failure replaces the header with 0 coins and 0.0 withdrawable, whatever was
                // shown before.
                updateBalance(0, 0.d);
            }
        });
    }

    private void initFragments() {
        dailyTaskFragment = new DailyTaskFragment();
        achievementTaskFragment = new AchievementTaskFragment();

        // Only the daily fragment is added here; switchFragment adds the achievement one on first
        // use. commitAllowingStateLoss commits even after state was saved, but the transaction can
        // then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.container_task, dailyTaskFragment).commitAllowingStateLoss();
        // Marks the daily tab selected to match the fragment just added.
        updateTabSelection(true);

        // Claiming a box or reward reloads the balance so the header matches the server.
        dailyTaskFragment.setListener(new DailyTaskFragment.OnBoxClaimedListener() {
            @Override
            public void onBoxClaimed() {
                loadAccountInfo();
            }
        });

        achievementTaskFragment.setListener(new AchievementTaskFragment.OnRewardListener() {
            @Override
            public void onReward() {
                loadAccountInfo();
            }
        });
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        dailyTaskButton = findViewById(R.id.btn_daily_task);
        achievementTaskButton = findViewById(R.id.btn_achievement_task);

        canWithdrawAmountView = findViewById(R.id.tv_can_withdraw_amount);
        canWithdrawLayout = findViewById(R.id.btn_can_withdraw);

        myCoinsView = findViewById(R.id.tv_my_coins);

        dailyTaskButton.setOnClickListener(this);
        achievementTaskButton.setOnClickListener(this);
        canWithdrawLayout.setOnClickListener(this);

        // The balance request starts before the fragments exist; their listeners, set next,
        // trigger later refreshes.
        loadAccountInfo();

        // Must run after the tab buttons are bound, because it calls updateTabSelection, which
        // dereferences them.
        initFragments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The null check covers a result that arrives before initFragments has created the
        // fragment.
        if(achievementTaskFragment != null){
            achievementTaskFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (R.id.btn_daily_task == id) {
            switchFragment(achievementTaskFragment, dailyTaskFragment);

            updateTabSelection(true);
        } else if (R.id.btn_achievement_task == id) {
            switchFragment(dailyTaskFragment, achievementTaskFragment);

            updateTabSelection(false);
        } else if(R.id.btn_can_withdraw == id) {
            startActivity(new Intent(AdIncentTaskActivity.this, AdIncentWithdrawActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adincent_activity_task;
    }

    /**
     * Adds the target fragment the first time and only shows it afterwards, so each fragment is
     * added to container_task once and keeps its state while hidden. Example: the first
     * achievement tap adds it; a later daily tap hides it and shows daily; the next achievement
     * tap just shows it.
     */
    private void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (!to.isAdded()) {
            transaction.hide(from).add(R.id.container_task, to).commitAllowingStateLoss();
        } else {
            transaction.hide(from).show(to).commitAllowingStateLoss();
        }
    }

    /**
     * Sets one tab selected and clears the other, so the tab state mirrors the visible fragment.
     */
    private void updateTabSelection(boolean isDaily) {
        if (isDaily) {
            dailyTaskButton.setSelected(true);
            achievementTaskButton.setSelected(false);
        } else {
            dailyTaskButton.setSelected(false);
            achievementTaskButton.setSelected(true);
        }
    }

    private void updateBalance(int coin, double rmb) {
        // rmb is passed as a float to the formatted string resource, while the coin count is shown
        // as a plain integer.
        canWithdrawAmountView.setText(getString(R.string.adincent_can_withdraw_how_much, (float) rmb));
        myCoinsView.setText(String.valueOf(coin));
    }
}
