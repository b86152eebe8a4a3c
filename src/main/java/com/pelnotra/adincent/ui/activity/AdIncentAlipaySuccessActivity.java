/*
 * Shows the result of one withdrawal. It reads an order id from its launch intent, queries that
 * order's details and fills the amount and channel views once the reply arrives. The reply's type
 * decides which tip block and labels become visible; other views keep their layout defaults. The
 * back key and the title-bar close button both call AccountCleaner.clear() instead of the default
 * back handling, and a separate button opens the WeChat withdraw step screen.
 */
package com.pelnotra.adincent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseActivity;
import com.pelnotra.adincent.entity.WithdrawDetailEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.manager.AccountCleaner;
import com.pelnotra.adincent.utils.ToastUtils;
import com.pelnotra.adincent.widget.AdIcnentTitleBarLayout;

public class AdIncentAlipaySuccessActivity extends BaseActivity {
    private AdIcnentTitleBarLayout titleBar;
    private TextView tvAmount;
    private TextView tvType;
    private TextView tagAddress;
    private TextView tvAddress;
    private String orderId;
    private LinearLayout tipsAlipay;
    private LinearLayout tipsWx;
    private TextView btnWxStep;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down action is consumed; returning true keeps super from handling
        // it, so the default back behaviour does not run and AccountCleaner.clear() runs instead.
        // Other keys and the up action pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AccountCleaner.clear();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pairs with initViews, which reads the same orderId key back from the extras.
     */
    public static Intent newIntent(Context context, String orderId) {
        Intent intent = new Intent(context, AdIncentAlipaySuccessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void initViews() {
        if (getIntent().getExtras() != null) {
            orderId = getIntent().getExtras().getString("orderId");
        }
        // orderId stays null when the intent has no extras, and queryWithdrawDetail then returns
        // without making a request.
        queryWithdrawDetail(orderId);
    }

    @Override
    protected void initData() {
        tvAmount = findViewById(R.id.tv_amount);
        tvType = findViewById(R.id.tv_type);
        tagAddress = findViewById(R.id.tag_address);

        tvAddress = findViewById(R.id.tv_address);

        tipsAlipay = findViewById(R.id.tips_alipay);
        tipsWx = findViewById(R.id.tips_wx);

        btnWxStep = findViewById(R.id.btn_wx_step);

        titleBar = findViewById(R.id.appBar);

        btnWxStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdIncentAlipaySuccessActivity.this, AdincentWXWithdrawStepActivity.class));
            }
        });

        titleBar.setBtnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCleaner.clear();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adincent_activity_alipay_success;
    }

    private void queryWithdrawDetail(String orderId) {
        // A null or empty id skips the network call, leaving every view in its layout state.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        new ApiRequests().queryWithdraw(orderId, getLocalClassName(), new BaseCallback<WithdrawDetailEntity>() {
            @Override
            public void onSuccess(WithdrawDetailEntity response) {

                // A missing body or missing data leaves the screen unchanged and shows no message.
                if (response == null || response.getData() == null) {
                    return;
                }
                int type = response.getData().getType();
                double amount = response.getData().getAmount();
                // The amount goes through the adincent_yuan_1 string resource, with the double as
                // its only format argument.
                tvAmount.setText(getString(R.string.adincent_yuan_1, amount));
                if (type == 1) {//提现至微信
                    tipsWx.setVisibility(View.VISIBLE);
                    tvType.setText(getString(R.string.adincent_wx));
                } else if (type == 2) {//提现至支付宝
                    tipsAlipay.setVisibility(View.VISIBLE);
                    tagAddress.setVisibility(View.VISIBLE);
                    tvAddress.setVisibility(View.VISIBLE);
                    // Only the type 2 branch shows and fills the address; any type other than 1 or
                    // 2 updates only the amount.
                    tvAddress.setText(response.getData().getTheThirdParty());
                    tvType.setText(getString(R.string.adincent_alipay));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Every failure shows the same generic toast, whatever the errorCode or
                // errorMessage.
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });
    }
}
