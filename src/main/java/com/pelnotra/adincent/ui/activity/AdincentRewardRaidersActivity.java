/*
 * Shows the adincent_activity_reward_raiders layout from getLayoutId; both init hooks are empty,
 * so the screen has no logic or data.
 */
package com.pelnotra.adincent.ui.activity;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseActivity;

public class AdincentRewardRaidersActivity extends BaseActivity {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.adincent_activity_reward_raiders;
    }
}
