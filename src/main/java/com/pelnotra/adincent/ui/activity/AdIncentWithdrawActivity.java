/*
 * Lets the user choose a cash amount from a three-column grid and withdraw it through one of two
 * payment buttons. initData binds the views and calls initRecyclerView. That method sets up the
 * grid and starts two requests: one for withdraw limits, which fills the shared limitList and
 * selects its first entry, and one for coupon data, which the coupon button reads. A withdraw tap
 * checks in order that an amount is selected, that the account state does not call for the login
 * dialog, that limits have loaded and that the balance covers the amount. Only then does it submit
 * the order; otherwise it opens a task dialog. A successful login reloads both requests, and a
 * successful order opens the success screen and closes this one.
 */
package com.pelnotra.adincent.ui.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseActivity;
import com.pelnotra.adincent.base.BaseRecyclerAdapter;
import com.pelnotra.adincent.config.UserConfig;
import com.pelnotra.adincent.entity.WithdrawCoupon;
import com.pelnotra.adincent.entity.WithdrawLimitEntity;
import com.pelnotra.adincent.entity.WithdrawOrderEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.utils.AmountUtils;
import com.pelnotra.adincent.utils.ToastUtils;
import com.pelnotra.adincent.view.adapter.WithdrawAmountAdapter;
import com.pelnotra.adincent.dialog.SingleButtonDialog;
import com.pelnotra.adincent.dialog.ThirdPartyLoginDialog;
import com.pelnotra.adincent.dialog.WithdrawCouponDialog;
import com.pelnotra.adincent.widget.GridItemDecoration;
import com.pelnotra.adincent.widget.loading.LoadingDialogManager;

import java.util.ArrayList;
import java.util.List;

public class AdIncentWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private TextView rmbView;
    private TextView coinsView;
    private TextView couponButton;
    private TextView raidersButton;
    private TextView historyButton;
    private ImageView wechatButton;
    private ImageView alipayButton;
    private RecyclerView rewardList;

    /**
     * Shown and hidden together with the WeChat button in loadWithdrawLimit.
     */
    private View tagView;

    private WithdrawAmountAdapter amountAdapter;

    private ApiRequests api;

    /**
     * Latest limit data from the server; null until the first successful load, and withdraw taps
     * return early while it is null.
     */
    private WithdrawLimitEntity.DataBean limitData;
    /**
     * The first entry of the filtered list, selected by loadWithdrawLimit, until the user taps
     * another. Stays null while the filtered list is empty.
     */
    private WithdrawLimitEntity.DataBean.LimitAndCountListBean selectedLimit;
    /**
     * The same list instance is handed to WithdrawAmountAdapter and is only cleared and refilled
     * in place, so notifyDataSetChanged shows the new contents.
     */
    private List<WithdrawLimitEntity.DataBean.LimitAndCountListBean> limitList = new ArrayList<>();

    /**
     * Null until loadCoupon succeeds; coupon taps do nothing until then.
     */
    private WithdrawCoupon.DataBean coupon;

    /**
     * Kept so onActivityResult can forward results to the login dialog; each showFullStepDialog
     * call replaces it.
     */
    private ThirdPartyLoginDialog fullStepDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (fullStepDialog != null) {
            fullStepDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (R.id.btn_withdraw_coupon == id) {
            // Coupon taps are ignored until coupon data has arrived.
            if (coupon == null) {
                return;
            }

            // A missing or empty coupon list shows the task prompt instead of the coupon dialog.
            if (coupon.getList() == null || coupon.getList().size() <= 0) {
                showCouponTaskDialog();
            } else {
                WithdrawCouponDialog dialog = WithdrawCouponDialog.newInstance(coupon);
                dialog.show(getSupportFragmentManager(), "WithdrawCouponDialogFragment");
            }
        } else if (R.id.btn_reward_raiders == id) {
            startActivity(new Intent(AdIncentWithdrawActivity.this, AdincentRewardRaidersActivity.class));
        } else if (R.id.btn_withdraw_history == id) {
            startActivity(new Intent(AdIncentWithdrawActivity.this, AdIncentWithdrawHistoryActivity.class));
        } else if (R.id.btn_withdraw_wechat == id) {
            if (selectedLimit == null) {
                return;
            }

            // Account state 1 sends every withdraw tap to the login dialog, before limits or
            // balance are checked.
            if (UserConfig.getAccountState() == 1) {
                showFullStepDialog();

                return;
            }

            if (limitData == null) {
                return;
            }

            // Example: a balance of 0.5 with a selected limit of 1.0 opens the task dialog; a
            // balance of 1.0 submits.
            if (limitData.getRmb() >= selectedLimit.getLimit()) {
                // 1: WeChat
                submitWithdraw(1);
            } else {
                showTaskDialog();
            }
        } else if (R.id.btn_withdraw_alipay == id) {
            if (selectedLimit == null) {
                return;
            }

            if (UserConfig.getAccountState() == 1) {
                showFullStepDialog();

                return;
            }

            if (limitData == null) {
                return;
            }

            if (limitData.getRmb() >= selectedLimit.getLimit()) {
                // When isAlipay() is false, the selected amount goes to the Alipay withdraw screen
                // instead of being submitted here.
                if (!limitData.isAlipay()) {
                    startActivity(AdIncentAlipayWithdrawActivity.newIntent(AdIncentWithdrawActivity.this, selectedLimit.getLimit()));
                } else {
                    // 2: Alipay
                    submitWithdraw(2);
                }
            } else {
                showTaskDialog();
            }
        }
    }

    /**
     * Each call creates a new dialog; after login succeeds, limits and coupons are reloaded so the
     * screen reflects the new account.
     */
    private void showFullStepDialog() {
        fullStepDialog = new ThirdPartyLoginDialog();
        fullStepDialog.setListener(new ThirdPartyLoginDialog.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                loadWithdrawLimit();
                loadCoupon();
            }
        });
        fullStepDialog.show(getSupportFragmentManager(), "fullStepDialogFragment");
    }

    private void loadCoupon() {
        if (api == null) {
            api = new ApiRequests();
        }

        // On failure, or when data is null, coupon keeps its previous value, which may still be
        // null.
        api.fetchWithdrawCoupons(getLocalClassName(), new BaseCallback<WithdrawCoupon>() {
            @Override
            public void onSuccess(WithdrawCoupon entity) {
                if (entity.getData() != null) {
                    coupon = entity.getData();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void loadWithdrawLimit() {
        if (api == null) {
            api = new ApiRequests();
        }

        api.fetchWithdrawLimit(getLocalClassName(), new BaseCallback<WithdrawLimitEntity>() {
            @Override
            public void onSuccess(WithdrawLimitEntity entity) {
                if (entity.getData() != null) {
                    // Null data leaves limitData, the labels and the list unchanged.
                    limitData = entity.getData();

                    double rmb = AmountUtils.format(limitData.getRmb());

                    rmbView.setText(String.valueOf(rmb));
                    coinsView.setText(getString(R.string.adincent_current_coins, limitData.getCoin()));

                    // With account state 1 the WeChat button and tag are always visible, so a tap
                    // can reach the login dialog; otherwise both follow isWeChatPay().
                    if (UserConfig.getAccountState() == 1) {
                        wechatButton.setVisibility(View.VISIBLE);
                        tagView.setVisibility(View.VISIBLE);
                    } else {
                        wechatButton.setVisibility(limitData.isWeChatPay() ? View.VISIBLE : View.GONE);
                        tagView.setVisibility(limitData.isWeChatPay() ? View.VISIBLE : View.GONE);
                    }

                    // A missing or empty list returns before the clear, so the previous entries
                    // and selection stay on screen.
                    if (limitData.getLimitAndCountList() == null || limitData.getLimitAndCountList().size() <= 0) {
                        return;
                    }

                    limitList.clear();
                    limitList.addAll(limitData.getLimitAndCountList());

                    // 新用户
                    if (limitData.isNovice()) {
                        // 新用户限制永远放在第一位
                        limitList.get(0).setLimit(limitData.getNoviceLimit());
                        // With the novice flag set, the first entry's limit is replaced by
                        // noviceLimit and flagged novice, before filtering, so it is removed too
                        // if its count is 1 or more.
                        limitList.get(0).setNovice(true);
                    }

                    // 把已经提过得去掉
                    List<WithdrawLimitEntity.DataBean.LimitAndCountListBean> removeList = new ArrayList<>();
                    // Collects entries with a count of 1 or more for removal. Example: counts [0,
                    // 1, 0] leave the first and third entries.
                    for (int i = 0; i < limitList.size(); i ++) {
                        if (limitList.get(i).getCount() >= 1) {
                            removeList.add(limitList.get(i));
                        }
                    }
                    limitList.removeAll(removeList);

                    // 默认选中显示的第一个
                    if (limitList.size() > 0) {
                        limitList.get(0).setSelected(true);
                        selectedLimit = limitList.get(0);
                    }

                    // One refresh after all edits to limitList.
                    amountAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void initRecyclerView() {
        amountAdapter = new WithdrawAmountAdapter(AdIncentWithdrawActivity.this, limitList);
        rewardList.setLayoutManager(new GridLayoutManager(AdIncentWithdrawActivity.this, 3));
        GridItemDecoration decoration = new GridItemDecoration.Builder(AdIncentWithdrawActivity.this)
                .setVerticalSpacingRes(R.dimen.adincent_margin_8dp)
                .setHorizontalSpacingRes(R.dimen.adincent_margin_8dp)
                .setColorRes(R.color.yellow_ffecd4)
                .setIncludeEdge(false)
                .build();

        rewardList.addItemDecoration(decoration);
        rewardList.setAdapter(amountAdapter);
        amountAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions outside limitList.
                if (position >= limitList.size()) {
                    return;
                }

                // Marks only the tapped entry selected and clears the rest, leaving one flagged
                // entry that selectedLimit points at.
                for (int i = 0; i < limitList.size(); i++) {
                    if (position == i) {
                        limitList.get(position).setSelected(true);
                        selectedLimit = limitList.get(position);
                    } else {
                        limitList.get(i).setSelected(false);
                    }

                    amountAdapter.notifyDataSetChanged();
                }
            }
        });

        // Both requests start after the adapter exists, because the limit callback calls
        // amountAdapter.notifyDataSetChanged.
        loadWithdrawLimit();
        loadCoupon();
    }

    /**
     * Shown when the balance is below the selected amount or the server answers code 47; its
     * button opens the task screen and closes this one.
     */
    private void showTaskDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setTitle(getString(R.string.adincent_love_tips))
                .setButtonText(getString(R.string.adincent_go_do_task))
                .setContent(getString(R.string.adincent_love_tips_do_task))
                .setCloseVisibility(View.VISIBLE)
                .setListener(new SingleButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        startActivity(new Intent(AdIncentWithdrawActivity.this, AdIncentTaskActivity.class));
                        finish();
                    }
                });
        dialog.show(getSupportFragmentManager(), "OneBtnDialogFragment");
    }

    /**
     * Shown for a missing or empty coupon list or server code 48; it differs from showTaskDialog
     * only in its content string.
     */
    private void showCouponTaskDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.setTitle(getString(R.string.adincent_love_tips))
                .setButtonText(getString(R.string.adincent_go_do_task))
                .setContent(getString(R.string.adincent_love_tips_do_task_1))
                .setCloseVisibility(View.VISIBLE)
                .setListener(new SingleButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        startActivity(new Intent(AdIncentWithdrawActivity.this, AdIncentTaskActivity.class));
                        finish();
                    }
                });
        dialog.show(getSupportFragmentManager(), "OneBtnDialogFragment");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        // 现金列表
        rewardList = findViewById(R.id.rv_withdraw_amount);

        coinsView = findViewById(R.id.tv_coins);
        rmbView = findViewById(R.id.tv_rmb);

        // 优惠券
        couponButton = findViewById(R.id.btn_withdraw_coupon);

        // 奖励攻略
        raidersButton = findViewById(R.id.btn_reward_raiders);

        // 提现记录
        historyButton = findViewById(R.id.btn_withdraw_history);

        // 微信提现
        wechatButton = findViewById(R.id.btn_withdraw_wechat);

        // 支付宝提现
        alipayButton = findViewById(R.id.btn_withdraw_alipay);

        // 提现tag标签
        tagView = findViewById(R.id.tag_withdraw);

        couponButton.setOnClickListener(this);
        raidersButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);

        // Runs last, because initRecyclerView needs rewardList and its callbacks write to the
        // labels and buttons bound above.
        initRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adincent_activity_withdraw;
    }

    /**
     * type comes from the caller: 1 from the WeChat button, 2 from the Alipay button.
     */
    private void submitWithdraw(final int type) {
        if (api == null) {
            api = new ApiRequests();
        }

        if (selectedLimit == null) {
            return;
        }

        // The loading dialog opens before the request, and both callbacks dismiss it first.
        LoadingDialogManager.show(this);
        api.requestWithdraw(selectedLimit.getLimit(), type, getLocalClassName(), new BaseCallback<WithdrawOrderEntity>() {
            @Override
            public void onSuccess(WithdrawOrderEntity entity) {
                LoadingDialogManager.dismiss();

                // A null entity or null data leaves the user on this screen with the loading
                // dialog closed.
                if (entity == null || entity.getData() == null) {
                    return;
                }

                // The new withdraw id is handed to the success screen, and this screen closes.
                startActivity(AdIncentAlipaySuccessActivity.newIntent(AdIncentWithdrawActivity.this, entity.getData().getWithdrawId()));
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                LoadingDialogManager.dismiss();

                if (code == 47) {
                    // 未完成任务奖提现
                    showTaskDialog();
                } else if( code == 48) {
                    // 未完成任务券提现
                    showCouponTaskDialog();
                } else {
                    // Any code other than 47 or 48 shows the connection-failed toast.
                    ToastUtils.show(getString(R.string.adincent_connection_failed));
                }

            }
        });
    }
}
