/*
 * Collects a name and an Alipay account for a withdrawal whose amount comes from the launch
 * intent, validates the inputs and submits them. On success it opens the success screen with the
 * returned withdrawal id and finishes itself; on failure it shows a toast chosen by error code. A
 * loading dialog covers the request and is dismissed on both outcomes.
 */
package com.pelnotra.adincent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseActivity;
import com.pelnotra.adincent.entity.AliPayBindEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.utils.KeyboardUtils;
import com.pelnotra.adincent.utils.ToastUtils;
import com.pelnotra.adincent.widget.loading.LoadingDialogManager;

public class AdIncentAlipayWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvAmount;
    private EditText edtAlipayAccount;
    private EditText edtName;
    private TextView btnSubmit;

    private double amount;
    /**
     * Created lazily on the first submit and reused for later ones.
     */
    private ApiRequests withdrawApi;

    public static Intent newIntent(Context context, double amount) {
        Intent intent = new Intent(context, AdIncentAlipayWithdrawActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("amount", amount);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void initViews() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Falls back to 0 when the key is absent, and submitWithdraw then refuses to send a
            // request.
            amount = getIntent().getExtras().getDouble("amount", 0);
        }
    }

    @Override
    protected void initData() {
        tvAmount = findViewById(R.id.tv_amount);
        edtAlipayAccount = findViewById(R.id.edit_alipay_account);
        edtName = findViewById(R.id.edit_name);
        btnSubmit = findViewById(R.id.btn_submit_order);

        btnSubmit.setOnClickListener(this);

        // Shown with String.valueOf, so 10.0 displays as 10.0 with no currency formatting.
        tvAmount.setText(String.valueOf(amount));
    }

    private void submitWithdraw() {
        if (withdrawApi == null) {
            withdrawApi = new ApiRequests();
        }
        String name = edtName.getText().toString();
        String alipayAccount = edtAlipayAccount.getText().toString();
        // Checks run in the order name, account, amount, and the first failure shows its toast and
        // stops; only empty strings are rejected, so input made of spaces passes.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请填写正确的姓名");
            return;
        }
        if (TextUtils.isEmpty(alipayAccount)) {
            ToastUtils.show("请填写正确的支付宝账号");
            return;
        }
        if (amount == 0.0) {
            ToastUtils.show(getString(R.string.adincent_error_unknow));
            return;
        }
        // The keyboard is hidden and the loading dialog shown only after validation passes, so a
        // failed check leaves both untouched.
        KeyboardUtils.hideSoftInput(this);
        LoadingDialogManager.show(this);
        withdrawApi.withdrawToAlipay(name, alipayAccount, amount, getLocalClassName(), new BaseCallback<AliPayBindEntity>() {
            @Override
            public void onSuccess(AliPayBindEntity response) {
                LoadingDialogManager.dismiss();
                // When the reply or its data is null, the dialog is dismissed but the screen stays
                // open and shows no message.
                if (response != null && response.getData() != null) {
                    startActivity(AdIncentAlipaySuccessActivity.newIntent(AdIncentAlipayWithdrawActivity.this, response.getData().getWithdrawId()));
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LoadingDialogManager.dismiss();
                // Error code 47 maps to the adincent_rmb_not_enough string; every other code gets
                // the connection-failed toast.
                if (errorCode == 47) {
                    ToastUtils.show(getString(R.string.adincent_rmb_not_enough));
                } else {
                    ToastUtils.show(getString(R.string.adincent_connection_failed));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adincent_activity_alipay_withdraw;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_submit_order == id) {
            submitWithdraw();
        }
    }
}
