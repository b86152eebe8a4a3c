/*
 * Shows the user's invite code from UserSession, asks the server whether an invite code has
 * already been filled in, and hides the input button if so. Clicks do one of three things: open an
 * input dialog that also hides the button on success, share a text containing the code and a share
 * link while logging the share, or open the invite history screen.
 */
package com.pelnotra.adincent.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseActivity;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.entity.MyInviteInfoEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.manager.ActionRecorder;
import com.pelnotra.adincent.manager.UserSession;
import com.pelnotra.adincent.utils.ShareUtils;
import com.pelnotra.adincent.utils.analytics.EventTracker;
import com.pelnotra.adincent.dialog.InviteCodeDialog;

public class AdIncentInviteActivity extends BaseActivity implements View.OnClickListener {

    private TextView btnInputInviteCode;
    private TextView tvMyInvitationCode;
    private TextView btnShare;
    private TextView btnCheckInviteHistory;

    @Override
    protected void initViews() {

    }

    private void loadInviteInfo() {
        ApiRequests apiRequests = new ApiRequests();
        // Each call builds a fresh ApiRequests; initData calls this once per setup.
        apiRequests.fetchInviteInfo(getLocalClassName(), new BaseCallback<MyInviteInfoEntity>() {
            @Override
            public void onSuccess(MyInviteInfoEntity response) {
                if (response.getData() != null) {
                    // A true isHasFilled hides the button and false shows it; when data is null
                    // the button keeps its layout visibility.
                    btnInputInviteCode.setVisibility(response.getData().isHasFilled() ? View.GONE : View.VISIBLE);
                }
            }

            // Failures are ignored, so the button keeps its layout visibility.
            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    @Override
    protected void initData() {
        btnInputInviteCode = findViewById(R.id.btn_input_invite_code);
        tvMyInvitationCode = findViewById(R.id.tv_my_invitation_code);
        btnShare = findViewById(R.id.btn_share);
        btnCheckInviteHistory = findViewById(R.id.btn_check_invite_history);

        btnInputInviteCode.setOnClickListener(this);
        btnCheckInviteHistory.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        // The code shown here is read once and is not refreshed after setup.
        tvMyInvitationCode.setText(UserSession.getInviteCode());
        loadInviteInfo();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener is set before show, so a success reported by the dialog hides the button on
        // this screen.
        if (R.id.btn_input_invite_code == id) {//显示输入邀请码
            InviteCodeDialog dialog = new InviteCodeDialog();
            dialog.setListener(new InviteCodeDialog.OnInviteSuccessListener() {
                @Override
                public void onInviteSuccess() {
                    btnInputInviteCode.setVisibility(View.GONE);
                }
            });
            dialog.show(getSupportFragmentManager(), "InputInviteCodeDialogFragment");
        } else if (R.id.btn_share == id) {//点击分享按钮
            // The invite code is concatenated into the share text on each click, so the session
            // value at that moment is used.
            ShareUtils.shareText(this, "玩游戏赢现金，新用户注册填写邀请码：" + UserSession.getInviteCode() + " 即送大额红包 " + AdIncentConfig.SHARE_URL);
            EventTracker.logShare();
            // After logging the share with EventTracker, records event "1" through the
            // ActionRecorder singleton.
            ActionRecorder.getInstance().recordEvent("1");
        } else if (R.id.btn_check_invite_history == id) {
            startActivity(new Intent(AdIncentInviteActivity.this, AdincentInviteHistoryActivity.class));
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.adincent_activity_invite;
    }
}
