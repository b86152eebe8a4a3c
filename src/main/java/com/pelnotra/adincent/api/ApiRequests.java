package com.pelnotra.adincent.api;

import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.entity.AccountInfoEntity;
import com.pelnotra.adincent.entity.AliPayBindEntity;
import com.pelnotra.adincent.entity.DailyTaskBoxRewardEntity;
import com.pelnotra.adincent.entity.EmptyEntity;
import com.pelnotra.adincent.entity.InviteListEntity;
import com.pelnotra.adincent.entity.LoginEntity;
import com.pelnotra.adincent.entity.MyInviteInfoEntity;
import com.pelnotra.adincent.entity.SingBoxRewardEntity;
import com.pelnotra.adincent.entity.SingStateEntity;
import com.pelnotra.adincent.entity.TaskAchievementEntity;
import com.pelnotra.adincent.entity.TaskDailyEntity;
import com.pelnotra.adincent.entity.WithdrawCoupon;
import com.pelnotra.adincent.entity.WithdrawDetailEntity;
import com.pelnotra.adincent.entity.WithdrawHistoryEntity;
import com.pelnotra.adincent.entity.WithdrawLimitEntity;
import com.pelnotra.adincent.entity.WithdrawOrderEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.manager.UserSession;
import com.pelnotra.adincent.net.RequestManager;
import com.pelnotra.adincent.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The reward backend's requests, one method each. Every request is a form POST to
 * AdIncentConfig.baseUrl + path and carries the session token.
 */
public class ApiRequests {

    /**
     * A new map per request, so fields put by one call never reach another.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        // Added to every request, the login ones included.
        params.put("token", UserSession.getToken());
        return params;
    }

    private <T> void post(String path, Map<String, String> params, String tag, BaseCallback<T> callback) {
        // The tag is handed on unchanged; the task tabs pass their class name so BaseTaskFragment
        // can cancel their requests.
        RequestManager.getInstance().post(AdIncentConfig.baseUrl + path, params, tag, callback);
    }

    // ---- login ----

    /**
     * Guest login: the backend finds or creates the guest bound to this device.
     */
    public void guestLogin(String tag, BaseCallback<LoginEntity> callback) {
        Map<String, String> params = params();
        // Reads the application context, so AdIncentSDK.init must have run first; before it
        // getContext returns null.
        params.put("deviceId", DeviceUtils.getDeviceId(AdIncentSDK.getContext()));
        post("/api/user/guestLogin", params, tag, callback);
    }

    /**
     * QQ (loginType 2) or WeChat (loginType 1) login; code 42 means a phone must be bound first.
     */
    public void thirdPartyLogin(String openId, int loginType, String tag, BaseCallback<LoginEntity> callback) {
        Map<String, String> params = params();
        params.put("openId", openId);
        // Sent as the number 1 or 2, not as a LoginType, whose order differs.
        params.put("loginType", String.valueOf(loginType));
        post("/api/user/thirdLogin", params, tag, callback);
    }

    /**
     * Logs in by phone and verification code, binding the QQ or WeChat account; code 5 means a
     * wrong verification code.
     */
    public void loginByMobile(String phone, String code, int loginType, String openId, String nickName,
                              String avatar, String inviteCode, String tag, BaseCallback<LoginEntity> callback) {
        Map<String, String> params = params();
        params.put("phone", phone);
        params.put("code", code);
        params.put("loginType", String.valueOf(loginType));
        params.put("openId", openId);
        params.put("nickname", nickName);
        params.put("avatar", avatar);
        // A guest binding a phone sends its guestId here as the invite code.
        params.put("inviteCode", inviteCode);
        post("/api/user/phoneLogin", params, tag, callback);
    }

    /**
     * Asks the backend to send a verification code to phone; type is sent as a plain number.
     */
    public void sendVerifyCode(String phone, int type, String tag, BaseCallback<EmptyEntity> callback) {
        Map<String, String> params = params();
        params.put("phone", phone);
        params.put("type", String.valueOf(type));
        post("/api/user/sendCode", params, tag, callback);
    }

    /**
     * The user's coins and cash.
     */
    public void fetchHomeData(String tag, BaseCallback<AccountInfoEntity> callback) {
        post("/api/user/account", params(), tag, callback);
    }

    // ---- seven-day sign-in ----

    /**
     * The sign-in days, the progress and whether the progress box can be opened.
     */
    public void fetchSignState(String tag, BaseCallback<SingStateEntity> callback) {
        post("/api/sign/state", params(), tag, callback);
    }

    /**
     * Signs in for a day (completed 0) or doubles a day already signed (completed 1); rewardType 1
     * is the doubled reward after an ad.
     */
    public void claimDailyReward(int period, int rewardType, int completed, String tag, BaseCallback<EmptyEntity> callback) {
        Map<String, String> params = params();
        params.put("period", String.valueOf(period));
        params.put("rewardType", String.valueOf(rewardType));
        // All three ints travel as decimal strings, like every form value here.
        params.put("completed", String.valueOf(completed));
        post("/api/sign/reward", params, tag, callback);
    }

    /**
     * Opens the sign-in progress box: coins and a withdraw coupon.
     */
    public void openSignBox(String tag, BaseCallback<SingBoxRewardEntity> callback) {
        post("/api/sign/box", params(), tag, callback);
    }

    // ---- tasks ----

    /**
     * The daily tasks and the daily activity.
     */
    public void fetchDailyTasks(String tag, BaseCallback<TaskDailyEntity> callback) {
        post("/api/task/daily", params(), tag, callback);
    }

    /**
     * Claims a finished daily task's gold.
     */
    public void claimDailyTask(int taskId, String tag, BaseCallback<EmptyEntity> callback) {
        Map<String, String> params = params();
        params.put("taskId", String.valueOf(taskId));
        post("/api/task/daily/reward", params, tag, callback);
    }

    /**
     * Opens the daily activity box.
     */
    public void openDailyTaskBox(String tag, BaseCallback<DailyTaskBoxRewardEntity> callback) {
        post("/api/task/daily/box", params(), tag, callback);
    }

    /**
     * The achievement tasks and the achievement level.
     */
    public void fetchAchievementTasks(String tag, BaseCallback<TaskAchievementEntity> callback) {
        post("/api/task/achievement", params(), tag, callback);
    }

    /**
     * Claims a finished achievement task's reward.
     */
    public void claimAchievementTask(int taskId, String tag, BaseCallback<EmptyEntity> callback) {
        Map<String, String> params = params();
        params.put("taskId", String.valueOf(taskId));
        post("/api/task/achievement/reward", params, tag, callback);
    }

    /**
     * Claims the reward of the achievement level reached.
     */
    public void claimAchievementLevel(String tag, BaseCallback<EmptyEntity> callback) {
        post("/api/task/achievement/level", params(), tag, callback);
    }

    // ---- invites ----

    /**
     * Whether the user has already entered someone's invite code.
     */
    public void fetchInviteInfo(String tag, BaseCallback<MyInviteInfoEntity> callback) {
        post("/api/invite/info", params(), tag, callback);
    }

    /**
     * Binds the code of the user who invited this one; code 43 means a wrong code.
     */
    public void bindInviteCode(String inviteCode, String tag, BaseCallback<EmptyEntity> callback) {
        Map<String, String> params = params();
        params.put("inviteCode", inviteCode);
        post("/api/invite/bind", params, tag, callback);
    }

    /**
     * One page (from 1) of the users this user invited.
     */
    public void fetchInviteList(int page, int pageSize, String tag, BaseCallback<InviteListEntity> callback) {
        Map<String, String> params = params();
        // Pages count from 1.
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        post("/api/invite/list", params, tag, callback);
    }

    // ---- withdraw ----

    /**
     * Cash, coins, the withdraw amounts and the open channels.
     */
    public void fetchWithdrawLimit(String tag, BaseCallback<WithdrawLimitEntity> callback) {
        post("/api/withdraw/limit", params(), tag, callback);
    }

    /**
     * The user's withdraw coupons.
     */
    public void fetchWithdrawCoupons(String tag, BaseCallback<WithdrawCoupon> callback) {
        post("/api/withdraw/coupon", params(), tag, callback);
    }

    /**
     * Withdraws to WeChat (type 1) or the bound Alipay account (type 2); code 47 means the tasks
     * are not done, 48 the coupon tasks.
     */
    public void requestWithdraw(double amount, int type, String tag, BaseCallback<WithdrawOrderEntity> callback) {
        Map<String, String> params = params();
        // String.valueOf of a double always has a decimal point or an exponent: 0.3 gives "0.3", 1
        // gives "1.0", 0.0001 gives "1.0E-4".
        params.put("amount", String.valueOf(amount));
        params.put("type", String.valueOf(type));
        post("/api/withdraw/order", params, tag, callback);
    }

    /**
     * Binds the Alipay account and withdraws to it; code 47 means too low a balance.
     */
    public void withdrawToAlipay(String name, String account, double amount, String tag, BaseCallback<AliPayBindEntity> callback) {
        Map<String, String> params = params();
        params.put("name", name);
        params.put("account", account);
        // Formatted the same way as in requestWithdraw.
        params.put("amount", String.valueOf(amount));
        post("/api/withdraw/alipay", params, tag, callback);
    }

    /**
     * Reads one withdrawal by the id an order or Alipay reply returned.
     */
    public void queryWithdraw(String withdrawId, String tag, BaseCallback<WithdrawDetailEntity> callback) {
        Map<String, String> params = params();
        params.put("withdrawId", withdrawId);
        post("/api/withdraw/detail", params, tag, callback);
    }

    /**
     * One page (from 1) of the user's withdraw records.
     */
    public void fetchRecordList(int page, int pageSize, String tag, BaseCallback<WithdrawHistoryEntity> callback) {
        Map<String, String> params = params();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        post("/api/withdraw/list", params, tag, callback);
    }

    // ---- events ----

    /**
     * Reports an analytics event; the three values depend on the event.
     */
    public void reportEvent(String event, String value1, String value2, String value3, String tag, BaseCallback<EmptyEntity> callback) {
        Map<String, String> params = params();
        params.put("event", event);
        // What each value means depends on the event; all three are put even when an event uses
        // fewer.
        params.put("value1", value1);
        params.put("value2", value2);
        params.put("value3", value3);
        post("/api/event/report", params, tag, callback);
    }

    /**
     * Records a user action (for example "1", a share).
     */
    public void recordAction(String eventId, String tag, BaseCallback<EmptyEntity> callback) {
        Map<String, String> params = params();
        // The id is sent as given, for example "1".
        params.put("eventId", eventId);
        post("/api/action/record", params, tag, callback);
    }
}
