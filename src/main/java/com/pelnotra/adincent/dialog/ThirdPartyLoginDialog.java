/*
 * Runs the WeChat and QQ login flows from a frameless dialog and turns their results into a
 * session. Both flows end in loginThirdParty, which sends the platform user id with a type, 1 for
 * WeChat and 2 for QQ. A successful response is stored by applyLogin, while failure code 42 opens
 * a BindPhoneDialog whose submit goes through bindPhone to loginByMobile. QQ keeps the openid in a
 * field between its login and user-info steps, and WeChat relies on a listener registered with
 * AdIncentSDK that onDestroyView removes.
 */
package com.pelnotra.adincent.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseDialogFragment;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.entity.LoginEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.listener.OnWXLoginListener;
import com.pelnotra.adincent.manager.UserSession;
import com.pelnotra.adincent.utils.LogUtils;
import com.pelnotra.adincent.utils.ToastUtils;
import com.pelnotra.adincent.utils.analytics.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginDialog extends BaseDialogFragment implements View.OnClickListener{

    private ImageView closeButton;
    private ImageView wxButton;
    private ImageView qqButton;
    private TextView guestButton;

    private Tencent tencent;
    private QQLoginListener qqListener;
    /**
     * Filled from the QQ login response and read again in the user-info branch, which takes the id
     * from here.
     */
    private String openId = "";

    /**
     * The class name, set in onViewCreated and passed with each login request.
     */
    private String tag;
    private ApiRequests api;
    /**
     * Kept so bindPhone's callbacks can dismiss it or show a code error on it. It is replaced each
     * time a 42 failure opens a new one.
     */
    private BindPhoneDialog bindPhoneDialog;
    private OnLoginSuccessListener listener;

    public ThirdPartyLoginDialog() {
        setStyle(STYLE_NO_FRAME, R.style.adincent_dialog);
    }

    public void setListener(OnLoginSuccessListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adincent_dialog_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tag = ThirdPartyLoginDialog.class.getName();

        closeButton = view.findViewById(R.id.btn_close);
        wxButton = view.findViewById(R.id.btn_login_wx);
        qqButton = view.findViewById(R.id.btn_login_qq);
        guestButton = view.findViewById(R.id.btn_login_guest);

        guestButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Guest entry is offered only to users without a session, and its button just closes the
        // dialog.
        guestButton.setVisibility(UserSession.isLoggedIn() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the WeChat listener registered in loginWeChat, so a late WeChat result cannot call
        // into a dialog whose views are gone.
        AdIncentSDK.getInstance().removeWXLoginListener();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.btn_close == id){
            dismissDialog();
            return;
        }

        // Without a listener the WeChat, QQ and guest buttons do nothing. This also keeps
        // applyLogin's unguarded listener call from being reached with a null listener.
        if(listener != null){
            if(R.id.btn_login_wx == id){
                loginWeChat();
            } else if(R.id.btn_login_qq == id){
                loginQQ();
            } else if (R.id.btn_login_guest == id){
                dismissDialog();
            }
        }
    }

    private void loginQQ(){
        // With no QQ app id configured, the attempt is only logged.
        if(TextUtils.isEmpty(AdIncentConfig.qqAppId)){
            Log.e("AdIncentSDk", "请设置QQ AppId");
            return;
        }

        // The listener and the Tencent instance are created once and reused, so every QQ callback,
        // including those forwarded from onActivityResult, reaches the same QQLoginListener.
        if(qqListener == null){
            this.qqListener = new QQLoginListener();
        }

        if(tencent == null){
            tencent = Tencent.createInstance(AdIncentConfig.qqAppId, getContext().getApplicationContext());
        }
        if(tencent != null){
            tencent.login(getActivity(), "all", qqListener);
        }

    }



    /**
     * Handles two responses with one listener. The login result, recognised by an openid key,
     * stores the token and asks for user info. The user-info result, recognised by a nickname key,
     * completes the flow with the openid saved earlier. A JSON parse failure is only printed, so
     * the flow stops without a message to the user.
     */
    private class QQLoginListener implements IUiListener{

        @Override
        public void onComplete(Object response) {
            try {
                JSONObject jObj = new JSONObject(response.toString());
                if(jObj.has("openid")){
                    String openid = jObj.getString("openid");
                    String accessToken = jObj.getString("access_token");
                    String expiresIn = jObj.getString("expires_in");

                    // Must be saved before requestQQUserInfo, because the nickname branch reads it
                    // when the next response comes back.
                    openId = openid;
                    if(tencent != null){
                        tencent.setOpenId(openid);
                        tencent.setAccessToken(accessToken, expiresIn);
                    }

                    requestQQUserInfo();

                    Log.e("qqLogin", openid);
                } else if (jObj.has("nickname")){
                    String name = jObj.getString("nickname");
                    String head = jObj.getString("figureurl_qq");

                    LogUtils.log("openid-->"+openId+";name-->"+name+";avatar-->"+head);

                    loginThirdParty(openId, name, head, 2);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("qqLogin", "onComplete");
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("qqLogin", "code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.e("qqLogin", "onCancel");
        }
    }

    /**
     * Needs tencent to already hold the token set in the openid branch; the reply comes back to
     * qqListener.
     */
    public void requestQQUserInfo(){
        UserInfo info = new UserInfo(getActivity(), tencent.getQQToken());
        info.getUserInfo(qqListener);
    }

    private void loginWeChat(){
        if(TextUtils.isEmpty(AdIncentConfig.wxAppId)){
            Log.e("AdIncentSDk", "请设置微信 AppId");
            return;
        }
        // The result arrives through the SDK rather than a return value. A success forwards the
        // openid, nickname and avatar as a type 1 login, and a failure does nothing.
        AdIncentSDK.getInstance().addOnWXLoginListener(new OnWXLoginListener() {
            @Override
            public void onWXLoginSuccess(String openId, String nickName, String avatar) {
                LogUtils.log("openid-->"+openId+";name-->"+nickName+";avatar-->"+avatar);
                loginThirdParty(openId, nickName, avatar, 1);
            }

            @Override
            public void onWXLoginFailed() {
            }
        });

        // The app id is registered before the authorization request for the user-info scope is
        // sent.
        final IWXAPI api = WXAPIFactory.createWXAPI(getContext(), AdIncentConfig.wxAppId, true);

        api.registerApp(AdIncentConfig.wxAppId);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ login returns through the activity result, and Tencent.onActivityResultData hands it
        // to qqListener. Before any QQ attempt there is nothing to forward.
        if(qqListener != null){
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    private void loginThirdParty(final String uid, final String name, final String head, final int type){
        ensureApi();
        api.thirdPartyLogin(uid, type, tag, new BaseCallback<LoginEntity>() {
            @Override
            public void onSuccess(LoginEntity entity) {
                applyLogin(entity);
            }

            @Override
            public void onFailure(int code, String message) {
                // Code 42 opens phone binding for either platform, but only when a uid is present,
                // so an empty uid ends the attempt with no message. Every other failure shows the
                // connection-failed toast.
                if(42 == code){
                    if(2 == type){
                        if (!TextUtils.isEmpty(uid)){
                            showBindPhoneDialog(name, head, type, uid);
                        }
                    } else if (1 == type) {
                        if (!TextUtils.isEmpty(uid)){
                            showBindPhoneDialog(name, head, type, uid);
                        }
                    }
                } else {
                    ToastUtils.show(AdIncentSDK.getContext().getString(R.string.adincent_connection_failed));
                }
            }
        });
    }

    private void showBindPhoneDialog(final String name, final String head, final int type, final String uid) {
        bindPhoneDialog = new BindPhoneDialog();
        bindPhoneDialog.setListener(new BindPhoneDialog.OnPhoneSubmitListener() {
            @Override
            public void onSubmit(String phone, String verifyCode) {
                bindPhone(phone, verifyCode, type, uid, name, head);
            }
        });
        bindPhoneDialog.show(getChildFragmentManager(), "BindPhoneDialogFragment");
    }

    private void bindPhone(String phone, String code, int type, String uid, String name, String head){
        ensureApi();
        String inviteCode = "";
        // A guest with a non-zero guest id sends that id as the invite code, and everyone else
        // sends an empty string. For example, guest id 1057 is sent as "1057".
        if(UserSession.getIsGuest() == 1 && UserSession.getGuestId() != 0){
            inviteCode = String.valueOf(UserSession.getGuestId());
        }
        api.loginByMobile(phone, code, type, uid, name, head, inviteCode, tag, new BaseCallback<LoginEntity>() {
            @Override
            public void onSuccess(LoginEntity entity) {
                applyLogin(entity);
                bindPhoneDialog.dismissDialog();
            }

            @Override
            public void onFailure(int code, String message) {
                // Code 5 marks the verification code on the bind dialog, which stays open for
                // another try. Other failures show a toast and also leave it open.
                if(5 == code){
                    bindPhoneDialog.showCodeError();
                } else {
                    ToastUtils.show(getString(R.string.adincent_connection_failed));
                }
            }
        });
    }

    /**
     * Lazily creates the one ApiRequests shared by the thirdPartyLogin and loginByMobile calls.
     */
    private void ensureApi(){
        if(api == null){
            api = new ApiRequests();
        }
    }

    /**
     * Saves the session and notifies the listener only when the response carries data, but records
     * the login event and closes the dialog either way. The dismiss is skipped when the dialog is
     * no longer showing.
     */
    private void applyLogin(LoginEntity entity){
        LoginEntity.DataBean bean = entity.getData();
        if(bean != null){
            UserSession.saveUserInfo(bean.getToken(), bean.getUserId(), bean.getInviteCode(), bean.getNickname(), bean.getAvatar(), bean.getIsGuest(), bean.getGuestId());
            listener.onLoginSuccess();
        }
        EventTracker.trackLoginSuccess();
        if(getDialog() != null && getDialog().isShowing()){
            dismissDialog();
        }
    }

    public interface OnLoginSuccessListener {
        void onLoginSuccess();
    }

}
