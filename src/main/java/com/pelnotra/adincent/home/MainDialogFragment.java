/*
 * Shows a bottom-sheet home panel for a rewards SDK. The user can log in as a guest, through
 * WeChat or QQ, or by binding a phone, and then sees a coin balance, a withdrawable amount and a
 * daily check-in grid with a box reward on a progress bar. onViewCreated binds the views, wires
 * the check-in adapter and calls refreshUserState, which switches between the login pane and the
 * profile pane and starts the account and sign-state fetches. Every request goes through one
 * ApiRequests instance and carries the same tag, so onDestroyView can cancel them together. All
 * login paths end in handleLogin, and every reward claim ends by refetching the balance and the
 * sign state.
 */
package com.pelnotra.adincent.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soulgame.sgsdk.tgsdklib.TGSDK;
import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.adincent.R;
import com.pelnotra.adincent.manager.UserSession;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.config.LoginType;
import com.pelnotra.adincent.entity.AccountInfoEntity;
import com.pelnotra.adincent.entity.EmptyEntity;
import com.pelnotra.adincent.entity.LoginEntity;
import com.pelnotra.adincent.entity.SingBoxRewardEntity;
import com.pelnotra.adincent.entity.SingStateEntity;
import com.pelnotra.adincent.home.adapter.CheckInAdapter;
import com.pelnotra.adincent.dialog.BindPhoneDialog;
import com.pelnotra.adincent.dialog.CouponRewardDialog;
import com.pelnotra.adincent.dialog.DoubleRewardDialog;
import com.pelnotra.adincent.dialog.LoginTypeDialog;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.listener.OnWXLoginListener;
import com.pelnotra.adincent.net.RequestManager;
import com.pelnotra.adincent.ui.activity.AdIncentInviteActivity;
import com.pelnotra.adincent.ui.activity.AdIncentTaskActivity;
import com.pelnotra.adincent.ui.activity.AdIncentWithdrawActivity;
import com.pelnotra.adincent.utils.AmountUtils;
import com.pelnotra.adincent.utils.DeviceUtils;
import com.pelnotra.adincent.utils.ImageLoader;
import com.pelnotra.adincent.utils.KeyboardUtils;
import com.pelnotra.adincent.utils.LogUtils;
import com.pelnotra.adincent.utils.ToastUtils;
import com.pelnotra.adincent.utils.analytics.EventTracker;
import com.pelnotra.adincent.widget.GridItemDecoration;
import com.pelnotra.adincent.widget.loading.LoadingDialogManager;
import com.pelnotra.adincent.widget.progress.AdincentRewardProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so bindViews registers the fragment on each button and
 * onClick dispatches by view id.
 */
public class MainDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView. bindViews and onStart find children on it and post work to it, so
     * both need it to be set first.
     */
    private View rootView;

    private TextView coinsText;

    private TextView loginTagText;

    /**
     * Created in bindViews and again on demand by ensureApi, so any request method finds an
     * instance whenever it is called.
     */
    private ApiRequests api;

    /**
     * Set to the class name in bindViews and passed with every request in this class, so
     * cancelByTag(tag) in onDestroyView targets exactly the requests this fragment started.
     */
    private String tag;

    private TextView canWithdrawAmountText;

    private RelativeLayout inviteButton;
    private RelativeLayout taskButton;
    private RelativeLayout canWithdrawButton;
    private RecyclerView checkInRecycler;
    private ConstraintLayout container;

    /**
     * Created once by showLoginDialog and reused. handleLogin dismisses it when a login succeeds
     * while it is showing.
     */
    private LoginTypeDialog loginDialog;

    /**
     * refreshUserState shows only one of these two containers at a time. The hidden one is
     * INVISIBLE rather than GONE, so it still keeps its layout space.
     */
    private LinearLayout loginContainer;
    private LinearLayout userInfoContainer;
    private ImageView avatarImage;
    private TextView nickNameText;

    /**
     * Close dismisses with state loss allowed, so a click that arrives after the state is saved
     * does not throw. Withdraw, invite and task open their activities only when a session is
     * logged in; otherwise they bring up the login-type chooser.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (R.id.btn_close == viewId) {
            dismissAllowingStateLoss();
        } else if (R.id.btn_login_wechat == viewId) {
            wechatLogin();
        } else if (R.id.btn_login_qq == viewId) {
            //QQ登录
            qqLogin();
        } else if (R.id.btn_login_guest == viewId) {
            guestLogin();
        } else if (R.id.btn_can_withdraw == viewId) {
            if (UserSession.isLoggedIn()) {
                startActivity(new Intent(getContext(), AdIncentWithdrawActivity.class));
            } else {
                showLoginDialog();
            }
        } else if (R.id.btn_invite == viewId) {
            if (UserSession.isLoggedIn()) {
                startActivity(new Intent(getContext(), AdIncentInviteActivity.class));
            } else {
                showLoginDialog();
            }
        } else if (R.id.btn_task == viewId) {
            if (UserSession.isLoggedIn()) {
                startActivity(new Intent(getContext(), AdIncentTaskActivity.class));
            } else {
                showLoginDialog();
            }
        }
    }

    /**
     * Looks up the transparent style by name through DeviceUtils instead of through R. Before the
     * fragment has a context, it falls back to the default dialog.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        int resId = DeviceUtils.getResourceId(context, "AdIncentTransparentBottomSheetStyle", "style");
        return new BottomSheetDialog(context, resId);
    }

    /**
     * Records a page-show event on each inflation, so every time the sheet is reopened it is
     * counted again.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.adincent_fragment_main_dialog, container, false);
        EventTracker.trackPageShow();
        return rootView;
    }

    /**
     * Undoes the view-bound setup: the loading dialog, pending tagged requests, adapter data and
     * the WeChat login listener that wechatLogin registers on the SDK singleton.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoadingDialogManager.destroy();
        RequestManager.getInstance().cancelByTag(tag);
        if (adapter != null) {
            adapter.clearData();
        }
        AdIncentSDK.getInstance().removeWXLoginListener();
    }

    /**
     * lastUserState holds the guest flag seen at the last full refresh. If the flag has changed,
     * the whole view is refreshed; if not, a logged-in user only gets the balance fetched again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lastUserState != UserSession.getIsGuest()) {
            lastUserState = UserSession.getIsGuest();
            refreshUserState();
        } else if(UserSession.isLoggedIn()){
            fetchAccountInfo();
        }
    }

    /**
     * Sizes the sheet to getSheetHeight and starts it collapsed. After layout, it sets the peek
     * height to the container's height, so the collapsed sheet shows the container in full.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // design_bottom_sheet is the support library's frame that hosts the content. If it is not
        // found, the sheet keeps its default size and peek height.
        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) getDialog()).getDelegate().findViewById(android.support.design.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams()).height = getSheetHeight();
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the
                    // container's natural wrap-content height, whatever height the sheet has.
                    container.measure(0, 0);
                    bottomSheetBehavior.setPeekHeight(container.getMeasuredHeight());
                }
            });
        }
    }

    /**
     * Order matters here. The guest flag is captured before the first refresh, and bindViews must
     * fill checkInRecycler, the containers and tag before setupRewardList and refreshUserState use
     * them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lastUserState = UserSession.getIsGuest();
        bindViews();
        setupRewardList();
        refreshUserState();
    }

    /**
     * Lazily creates the request helper, so a callback path never dereferences a null api.
     */
    private void ensureApi() {
        if (api == null) {
            api = new ApiRequests();
        }
    }

    /**
     * Returns the display height minus getTopOffset. For a 1920-pixel-tall display with topOffset
     * at 0, that gives 1920. With no context or window manager, it returns 1920 as a fixed
     * default.
     */
    private int getSheetHeight() {
        if (getContext() != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            if (wm != null) {
                wm.getDefaultDisplay().getSize(point);
                return point.y - getTopOffset();
            }
        }
        return 1920;
    }

    /**
     * Routes the login-type chooser to the same three login methods that the inline buttons call.
     */
    private LoginTypeDialog.OnLoginTypeListener loginTypeListener = new LoginTypeDialog.OnLoginTypeListener() {
        @Override
        public void onLoginTypeSelected(LoginType type) {
            switch (type) {
                case WX:
                    wechatLogin();
                    break;
                case QQ:
                    qqLogin();
                    break;
                case GUEST:
                    guestLogin();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A success goes through handleLogin like every other login. A failure only shows a toast and
     * leaves the session unchanged.
     */
    private void guestLoginRequest() {
        ensureApi();
        api.guestLogin(tag, new BaseCallback<LoginEntity>() {
            @Override
            public void onSuccess(LoginEntity data) {
                handleLogin(data);
            }

            @Override
            public void onFailure(int code, String desc) {
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });
    }

    /**
     * Updates the coin row only when the response has a data body. A failure is only logged, so
     * the values already on screen stay.
     */
    private void fetchAccountInfo() {
        ensureApi();
        api.fetchHomeData(tag, new BaseCallback<AccountInfoEntity>() {
            @Override
            public void onSuccess(AccountInfoEntity data) {
                AccountInfoEntity.DataBean dataBean = data.getData();
                if (dataBean != null) {
                    showCoinInfo(dataBean.getCoin(), AmountUtils.format(dataBean.getRmb()));
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                Log.d("adIncent-log", "fetchAccountInfo onFailure" + code);
            }
        });
    }

    /**
     * This list is shared by reference with CheckInAdapter. fetchSignState refills this same list
     * in place and notifies the adapter; it never builds a new adapter.
     */
    private List<SingStateEntity.DataBean.StatusListBean> statusList = new ArrayList<>();
    private CheckInAdapter adapter;
    /**
     * The last sign-state body received. It stays null until the first successful fetch, which
     * keeps the box-reward click inert until then.
     */
    private SingStateEntity.DataBean signState;
    private AdincentRewardProgressBar rewardProgressBar;

    /**
     * Sets up a three-column grid with 4dp spacing between cells and none at the outer edges.
     * Tapping a cell opens a DoubleRewardDialog. Receive submits with rewardType 0; double plays
     * an ad and then submits with rewardType 1 and completed 0. The cell's own double action skips
     * the dialog and passes completed 1 with no dialog.
     */
    private void setupRewardList() {
        adapter = new CheckInAdapter(getContext(), statusList);
        checkInRecycler.setAdapter(adapter);
        checkInRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        GridItemDecoration decoration = new GridItemDecoration.Builder(getContext())
                .setVerticalSpacingRes(R.dimen.adincent_margin_4dp)
                .setHorizontalSpacingRes(R.dimen.adincent_margin_4dp)
                .setColorRes(R.color.yellow_fefaf0)
                .setIncludeEdge(false)
                .build();
        checkInRecycler.addItemDecoration(decoration);
        adapter.setListener(new CheckInAdapter.OnStatusClickListener() {
            @Override
            public void onStatusClick(final SingStateEntity.DataBean.StatusListBean statusBean) {
                // Each reward action needs a session, so a signed-out user gets the login chooser
                // instead of a dialog.
                if (UserSession.isLoggedIn()) {
                    final DoubleRewardDialog dialog = DoubleRewardDialog.newInstance(statusBean.getAmount());
                    dialog.setListener(new DoubleRewardDialog.OnRewardListener() {
                        @Override
                        public void onReceive() {
                            EventTracker.trackSignClick(statusBean.getPeriod(), 0);
                            submitSignReward(statusBean.getPeriod(), 0, 0, dialog);
                        }

                        @Override
                        public void onDouble() {
                            //直接跳转广告，看完广告后结算
                            showRewardAd(statusBean.getPeriod(), 1, 0, dialog);
                        }
                    });
                    dialog.show(getChildFragmentManager(), "DoubleRewardDialogFragment");
                } else {
                    showLoginDialog();
                }
            }

            @Override
            public void onStatusDouble(SingStateEntity.DataBean.StatusListBean status) {
                if (UserSession.isLoggedIn()) {
                    //直接跳转广告，看完广告后结算
                    showRewardAd(status.getPeriod(), 1, 1, null);
                } else {
                    showLoginDialog();
                }
            }
        });
    }

    /**
     * On success it rebuilds the grid data, gives every entry the response's shared timing value,
     * and sets the progress bar to a maximum of 6 with activity as its progress. For example, an
     * activity of 4 fills four of six steps. A failed fetch changes nothing, so the previous grid
     * stays.
     */
    private void fetchSignState() {
        ensureApi();
        api.fetchSignState(tag, new BaseCallback<SingStateEntity>() {
            @Override
            public void onSuccess(SingStateEntity data) {
                if (data != null && data.getData() != null) {
                    adapter.clearData();
                    signState = data.getData();
                    statusList.clear();
                    statusList.addAll(signState.getStatusList());
                    for (int i = 0; i < statusList.size(); i++) {
                        statusList.get(i).setTiming(signState.getTiming());
                    }
                    adapter.notifyDataSetChanged();
                    rewardProgressBar.setMax(6);
                    rewardProgressBar.setProgress(signState.getActivity());
                }
            }

            @Override
            public void onFailure(int code, String desc) {

            }
        });
    }

    private TextView wechatLoginButton;
    private TextView qqLoginButton;
    private TextView guestLoginButton;
    private ImageView closeButton;
    private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

    /**
     * Besides finding the views, it sets tag and api, which every request needs. It ends with
     * showCoinInfo(0, 0), which leaves coins and withdraw visible until refreshUserState hides
     * them for a signed-out user.
     */
    private void bindViews() {
        tag = MainDialogFragment.class.getName();
        api = new ApiRequests();
        closeButton = rootView.findViewById(R.id.btn_close);
        wechatLoginButton = rootView.findViewById(R.id.btn_login_wechat);
        qqLoginButton = rootView.findViewById(R.id.btn_login_qq);
        guestLoginButton = rootView.findViewById(R.id.btn_login_guest);
        coinsText = rootView.findViewById(R.id.tv_my_coins);
        loginTagText = rootView.findViewById(R.id.tv_login_tag);
        canWithdrawAmountText = rootView.findViewById(R.id.tv_can_withdraw_amount);
        inviteButton = rootView.findViewById(R.id.btn_invite);
        taskButton = rootView.findViewById(R.id.btn_task);
        canWithdrawButton = rootView.findViewById(R.id.btn_can_withdraw);
        checkInRecycler = rootView.findViewById(R.id.rv_check_in);
        container = rootView.findViewById(R.id.container);
        loginContainer = rootView.findViewById(R.id.login_container);
        userInfoContainer = rootView.findViewById(R.id.user_info_container);
        avatarImage = rootView.findViewById(R.id.iv_avatar);
        nickNameText = rootView.findViewById(R.id.tv_nick_name);
        rewardProgressBar = rootView.findViewById(R.id.progress_reward);

        closeButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        guestLoginButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        taskButton.setOnClickListener(this);
        canWithdrawButton.setOnClickListener(this);
        rewardProgressBar.setRewardClickListener(new AdincentRewardProgressBar.RewardClickListener() {
            @Override
            public void onRewardClick() {
                // A box click makes a request only when the last sign state has isReceive equal to
                // 1. Otherwise the click is ignored.
                if(signState != null && signState.getIsReceive() == 1){
                    claimBoxReward();
                }
            }
        });
        showCoinInfo(0, 0f);
    }

    private void guestLogin() {
        guestLoginRequest();
    }

    private QqLoginListener qqLoginListener;
    private Tencent tencent;
    /**
     * Stored from the first QQ callback, because the later user-info response carries the nickname
     * and avatar, and the backend login reads the open id only from here.
     */
    private String qqOpenId = "";

    /**
     * Passes activity results to the QQ SDK only while this sheet is showing and a QQ login has
     * created the listener; otherwise they are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getDialog() != null && getDialog().isShowing() && qqLoginListener != null){
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
    }

    /**
     * Returns without any user-visible feedback when no QQ app id is configured. The listener and
     * the Tencent instance are created once and reused, and login asks for scope all with results
     * going to qqLoginListener.
     */
    private void qqLogin() {
        if (TextUtils.isEmpty(AdIncentConfig.qqAppId)) {
            Log.e("AdIncentSDk", "请设置QQ AppId");
            return;
        }

        if (qqLoginListener == null) {
            qqLoginListener = new QqLoginListener();
        }

        if (tencent == null) {
            tencent = Tencent.createInstance(AdIncentConfig.qqAppId,getContext().getApplicationContext());
        }

        if (tencent != null) {
            tencent.login(getActivity(), "all", qqLoginListener);
        }
    }

    /**
     * Needs tencent to already hold the open id and token that onComplete set. The user-info
     * result comes back to the same qqLoginListener.
     */
    public void fetchQqUserInfo(){
        UserInfo info = new UserInfo(getActivity(), tencent.getQQToken());
        info.getUserInfo(qqLoginListener);
    }

    /**
     * One listener serves two calls. A response with openid is the login result: it stores the
     * token and asks for user info. A response with nickname is the user-info result: it logs in
     * to the backend with login type 2 and the stored open id. A JSON error is printed and nothing
     * else happens.
     */
    private class QqLoginListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            try {
                JSONObject json = new JSONObject(response.toString());
                if(json.has("openid")){
                    String openid = json.getString("openid");
                    String accessToken = json.getString("access_token");
                    String expiresIn = json.getString("expires_in");
                    qqOpenId = openid;
                    if(tencent != null){
                        tencent.setOpenId(openid);
                        tencent.setAccessToken(accessToken,expiresIn);
                    }
                    fetchQqUserInfo();
                    Log.e("qqLogin",openid);
                }else if(json.has("nickname")){
                    String name = json.getString("nickname");
                    String avatar = json.getString("figureurl_qq");
                    LogUtils.log("openid-->" + qqOpenId + ";name-->"+name+";avatar-->"+avatar);
                    loginThirdParty(qqOpenId,name,avatar,2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw response carries the access token, so it is not logged
            Log.e("qqLogin", "onComplete");

        }

        /**
         * Errors and cancellation are only logged, so the user sees no message and can try again.
         */
        @Override
        public void onError(UiError uiError) {
            Log.e("qqLogin","code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.e("qqLogin", "onCancel");
        }
    }

    /**
     * Returns without feedback when no WeChat app id is configured. Otherwise it registers a
     * result listener on the SDK singleton and then sends an auth request with the userinfo scope.
     * The success callback logs in with login type 1; the failure callback does nothing.
     */
    private void wechatLogin() {
        if (TextUtils.isEmpty(AdIncentConfig.wxAppId)) {
            Log.e("AdIncentSDk", "请设置微信 AppId");
            return;
        }

        AdIncentSDK.getInstance().addOnWXLoginListener(new OnWXLoginListener() {
            @Override
            public void onWXLoginSuccess(String openId, String nickName, String avatar) {
                LogUtils.log("openid-->" + openId + ";name-->"+nickName+";avatar-->"+avatar);
                loginThirdParty(openId,nickName,avatar,1);
            }

            @Override
            public void onWXLoginFailed() {

            }
        });

        // This local api shadows the ApiRequests field inside this method. A new IWXAPI is created
        // and registered with the app id on every login attempt.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), AdIncentConfig.wxAppId, true);
        api.registerApp(AdIncentConfig.wxAppId);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * On success it shows the gold and coupon amounts in a reward dialog and then refreshes the
     * whole user state, which refetches the balance and the sign state so the progress bar
     * reflects the opened box.
     */
    private void claimBoxReward() {
        ensureApi();
        api.openSignBox(tag, new BaseCallback<SingBoxRewardEntity>() {
            @Override
            public void onSuccess(SingBoxRewardEntity data) {
                if(data.getData() != null){
                    double rmb = data.getData().getCoupon();
                    CouponRewardDialog.newInstance(data.getData().getGold(), rmb)
                            .show(getChildFragmentManager(), "CoinAndCouponBoxRewardDialogFragment");
                    refreshUserState();
                }
            }

            @Override
            public void onFailure(int code, String desc) {
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });
    }

    /**
     * When logged in, it shows the profile pane, fetches the balance and sign state, loads the
     * avatar with a default placeholder and sets the nickname. When signed out, it shows the login
     * pane and hides the coins and withdraw button, but still fetches the sign state so the grid
     * is filled.
     */
    private void refreshUserState(){
        if (UserSession.isLoggedIn()) {
            loginContainer.setVisibility(View.INVISIBLE);
            userInfoContainer.setVisibility(View.VISIBLE);
            fetchAccountInfo();
            fetchSignState();
            ImageLoader.getInstance().load(avatarImage, UserSession.getHeaderUrl(), R.mipmap.adincent_icon_avatar);
            nickNameText.setText(UserSession.getNickName());
        } else {
            loginTagText.setText(getString(R.string.adincent_login_to_check_coin));
            coinsText.setVisibility(View.INVISIBLE);
            canWithdrawButton.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);
            userInfoContainer.setVisibility(View.INVISIBLE);
            fetchSignState();
        }
    }

    /**
     * Subtracted from the display height in getSheetHeight. Nothing in this class changes it from
     * its initial 0.
     */
    private int topOffset = 0;

    /**
     * Guest flag captured in onViewCreated and in onResume. onResume compares against it to detect
     * a session change made elsewhere.
     */
    private int lastUserState = 0;

    /**
     * Reuses one dialog and sets the listener again before each show.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialog = new LoginTypeDialog();
        }
        loginDialog.setListener(loginTypeListener);
        loginDialog.show(getChildFragmentManager(), "LoginDialogFragment");
    }

    /**
     * Checks whether the placement can show an ad first, and shows a toast if it cannot. The
     * listener is set on TGSDK statically just before the ad is shown. After a full watch, it
     * closes the double-reward dialog itself and passes null to submitSignReward, so the dialog is
     * not dismissed a second time. A failed show is only logged.
     */
    private void showRewardAd(final int period, final int rewardType, final int completed, final DoubleRewardDialog dialog) {
        LogUtils.log("AdIncent SDK showAd");
        if(TGSDK.couldShowAd(AdIncentConfig.adPlacementId)){
            TGSDK.setADListener(new ITGADListener() {
                @Override
                public void onADClose(String scene, String adName, boolean adCompleted) {
                    LogUtils.log("onADClose");
                    // adCompleted says the ad was watched to its end; closed before it, no doubled reward is earned.
                    if (!adCompleted) {
                        return;
                    }
                    if (dialog != null && dialog.getDialog() != null) {
                        dialog.dismissDialog();
                    }

                    submitSignReward(period, rewardType, completed, null);
                    EventTracker.trackSignClick(period, 1);
                }

                @Override
                public void onShowSuccess(String scene, String adName) {
                    LogUtils.log("onShowSuccess");
                }

                @Override
                public void onShowFailed(String scene, String adName, String error) {
                    LogUtils.log("onShowFailed");
                }

                @Override
                public void onADClick(String scene, String adName) {
                    LogUtils.log("onADClick");
                }
            });
            TGSDK.showAd(getActivity(), AdIncentConfig.adPlacementId);

        }else{
            ToastUtils.show(getString(R.string.adincent_ad_could_not_show));
        }
    }

    public int getTopOffset() {
        return topOffset;
    }

    /**
     * The amount is narrowed to float for the format string. The method also replaces the login
     * prompt with the my-coins label and makes the coins and withdraw button visible.
     */
    private void showCoinInfo(int coins, double amount) {
        canWithdrawAmountText.setText(getString(R.string.adincent_can_withdraw_how_much, (float) amount));
        loginTagText.setText(getString(R.string.adincent_my_coin));
        coinsText.setVisibility(View.VISIBLE);
        coinsText.setText(String.valueOf(coins));
        canWithdrawButton.setVisibility(View.VISIBLE);
    }

    /**
     * The callers pass loginType 1 for WeChat and 2 for QQ. A backend code of 42 opens phone
     * binding with the third-party profile, but only when openId is not empty. For example, a QQ
     * login that gets 42 calls showBindPhone(nickName, avatar, 2, openId). Any other code shows a
     * connection toast.
     */
    private void loginThirdParty(final String openId, final String nickName,final String avatar,final int loginType){
        ensureApi();
        api.thirdPartyLogin(openId, loginType, tag, new BaseCallback<LoginEntity>() {
            @Override
            public void onSuccess(LoginEntity data) {
                handleLogin(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                switch (code){
                    case 42:
                        //提示绑定手机号
                        if(2 == loginType){
                            if(!TextUtils.isEmpty(openId)){
                                showBindPhone(nickName,avatar,2,openId);
                            }
                        }else if(1 == loginType){
                            if(!TextUtils.isEmpty(openId)){
                                showBindPhone(nickName,avatar,1,openId);
                            }
                        }
                        break;
                    default:
                        ToastUtils.show(getString(R.string.adincent_connection_failed));
                        break;
                }
            }
        });
    }

    /**
     * Replaced on each showBindPhone call. The loginWithPhone callbacks act on whichever dialog is
     * current when they fire.
     */
    private BindPhoneDialog bindPhoneDialog;
    /**
     * Hides the keyboard, then logs in with the phone number and code plus the third-party
     * identity. A success saves the session and closes the bind dialog. Code 5 marks the
     * verification code as wrong and keeps the dialog open for another try.
     */
    private void loginWithPhone(final String phone, final String code, final int loginType, final String openId,final String nickName, final String avatar){
        ensureApi();
        if(getActivity() != null){
            KeyboardUtils.hideSoftInput(getActivity());
        }
        api.loginByMobile(phone, code, loginType, openId, nickName, avatar, "", tag, new BaseCallback<LoginEntity>() {
            @Override
            public void onSuccess(LoginEntity data) {
                handleLogin(data);
                bindPhoneDialog.dismissDialog();
            }

            @Override
            public void onFailure(int code, String msg) {
                switch (code){
                    case 5:
                        //验证码错误
                        bindPhoneDialog.showCodeError();
                        break;
                    default:
                        ToastUtils.show(getString(R.string.adincent_connection_failed));
                        break;
                }
            }
        });
    }

    /**
     * The shared end of guest, QQ, WeChat and phone logins. It saves the session and refreshes the
     * view only when the response has a body, but tracks the login-success event either way.
     */
    private void handleLogin(LoginEntity data){
        if(loginDialog != null && loginDialog.getDialog() != null && loginDialog.getDialog().isShowing()){
            loginDialog.dismissDialog();
        }
        LoginEntity.DataBean entity = data.getData();
        if(entity != null){
            UserSession.saveUserInfo(entity.getToken(), entity.getUserId(), entity.getInviteCode(),
                    entity.getNickname(), entity.getAvatar(), entity.getIsGuest(), entity.getGuestId());
            refreshUserState();
        }
        EventTracker.trackLoginSuccess();
    }

    /**
     * rewardType 0 is the plain claim and 1 the doubled claim after an ad; completed is 1 only
     * from the cell's own double action. A success closes the passed dialog if it has one and
     * refetches the balance and sign state. A failure shows a toast and logs the code.
     */
    private void submitSignReward(final int period, int rewardType, int completed, final DoubleRewardDialog dialog) {
        ensureApi();
        api.claimDailyReward(period, rewardType, completed, tag, new BaseCallback<EmptyEntity>() {
            @Override
            public void onSuccess(EmptyEntity data) {
                if (dialog != null && dialog.getDialog() != null) {
                    dialog.dismissDialog();
                }

                fetchAccountInfo();
                fetchSignState();
            }

            @Override
            public void onFailure(int code, String desc) {
                ToastUtils.show(getString(R.string.adincent_connection_failed));
                Log.d("adIncent-log", "sing onFailure" + code);
            }
        });
    }

    /**
     * Builds a fresh dialog each time and captures the third-party profile in the submit listener,
     * so the phone login carries the nickname, avatar, login type and open id.
     */
    private void showBindPhone(final String nickName, final String avatar, final int loginType, final String openId) {
        bindPhoneDialog = new BindPhoneDialog();
        bindPhoneDialog.setListener(new BindPhoneDialog.OnPhoneSubmitListener() {
            @Override
            public void onSubmit(String phone, String code) {
                loginWithPhone(phone, code, loginType, openId, nickName, avatar);
            }
        });
        bindPhoneDialog.show(getChildFragmentManager(), "BindPhoneDialogFragment");
    }
}
