package com.pelnotra.adincent.utils.analytics;

import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.entity.EmptyEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.utils.LogUtils;

/**
 * Reports the reward centre's events to the backend; a failed report is only logged.
 */
public class EventTracker {

    /**
     * These names are sent to the backend as they are; renaming one changes what is reported.
     */
    private static final String EVENT_PAGE_SHOW = "page_show";
    private static final String EVENT_SIGN_CLICK = "sign_click";
    private static final String EVENT_LOGIN_SUCCESS = "login_success";
    private static final String EVENT_SHARE = "share";
    private static final String EVENT_TASK_CLICK = "task_click";

    /**
     * The reward centre sheet was shown.
     */
    public static void trackPageShow() {
        // Values an event does not use are sent as empty strings.
        report(EVENT_PAGE_SHOW, "", "", "");
    }

    /**
     * A sign-in day was claimed; type 0 the plain reward, 1 the doubled one.
     */
    public static void trackSignClick(int period, int type) {
        // period and type are sent as decimal strings.
        report(EVENT_SIGN_CLICK, String.valueOf(period), String.valueOf(type), "");
    }

    public static void trackLoginSuccess() {
        report(EVENT_LOGIN_SUCCESS, "", "", "");
    }

    public static void logShare() {
        report(EVENT_SHARE, "", "", "");
    }

    /**
     * A task was tapped: tab "1" daily or "2" achievement; action "1" the task, "2" its claim.
     */
    public static void track(String taskId, String tab, String action) {
        // Values go out in the order taskId, tab, action.
        report(EVENT_TASK_CLICK, taskId, tab, action);
    }

    private static void report(final String event, String value1, String value2, String value3) {
        // Fire and forget: nothing is returned or retried.
        new ApiRequests().reportEvent(event, value1, value2, value3, null, new BaseCallback<EmptyEntity>() {
            @Override
            public void onSuccess(EmptyEntity response) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtils.log("event " + event + " not reported: " + errorCode);
            }
        });
    }
}
