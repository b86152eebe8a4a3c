package com.pelnotra.adincent;

import android.app.Application;
import android.content.Context;

import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.listener.OnWXLoginListener;
import com.pelnotra.adincent.manager.AccountCleaner;
import com.pelnotra.adincent.net.RequestManager;

/**
 * Entry of the reward centre. The program calls init(context) once before opening
 * MainDialogFragment; the login screens register here the listener that WXEntryActivity answers.
 */
public class AdIncentSDK {

    private static final String TAG = AdIncentSDK.class.getName();

    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from
     * creating two instances.
     */
    private static AdIncentSDK instance;

    private static Context appContext;

    private OnWXLoginListener onWXLoginListener;

    public static synchronized AdIncentSDK getInstance() {
        if (instance == null) {
            instance = new AdIncentSDK();
        }
        return instance;
    }

    /**
     * Keeps the application context (session storage, toasts) and starts following the reward
     * centre's screens so AccountCleaner can close them.
     */
    public static void init(Context context) {
        // The application context lives as long as the process, so keeping it here does not hold
        // on to a screen.
        appContext = context.getApplicationContext();
        // Needs appContext set on the line before; the cast expects the application context to be
        // the Application.
        AccountCleaner.register((Application) appContext);
    }

    public static Context getContext() {
        // Null until init has run.
        return appContext;
    }

    public void addOnWXLoginListener(OnWXLoginListener listener) {
        // Only one listener is kept: a second call replaces the first, and removeWXLoginListener
        // clears it.
        this.onWXLoginListener = listener;
    }

    public void removeWXLoginListener() {
        this.onWXLoginListener = null;
    }

    public OnWXLoginListener getOnWXLoginListener() {
        return onWXLoginListener;
    }

    /**
     * Exchanges a WeChat login code for a token at the given address (under AdIncentConfig.wxApiUrl).
     * The callback gets the raw reply.
     */
    public static void getWXAccessToken(String url, BaseCallback<String> callback) {
        // Tagged with this class's name rather than a tab's, so a tab's cancelByTag does not reach
        // it.
        RequestManager.getInstance().get(url, null, TAG, callback);
    }

    /**
     * Reads the WeChat user's nickname and avatar; the callback gets the raw reply.
     */
    public static void getWXUserInfo(String accessToken, String openId, BaseCallback<String> callback) {
        String url = AdIncentConfig.wxApiUrl + "/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        RequestManager.getInstance().get(url, null, TAG, callback);
    }
}
