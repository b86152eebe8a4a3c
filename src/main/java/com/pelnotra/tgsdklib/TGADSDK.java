/*
 * Singleton facade for rewarded-video and interstitial ads. The static initialize stores the
 * activity and writes app id, server address, tgid and user agent into TGADConfig on its first
 * call only; later calls are ignored. Each preload replaces the current TGADRewardVideo or
 * InterstitialAdManager with a new one bound to the given listener. Each show checks couldShow
 * first and otherwise sends dataError to the stored listener, so a show with nothing preloaded
 * reports an error instead of displaying.
 */
package com.pelnotra.tgsdklib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelnotra.tgsdklib.interstitial.InterstitialAdManager;
import com.pelnotra.tgsdklib.reward.TGADRewardVideo;
import com.pelnotra.tgsdklib.utils.TGADUtil;

import java.lang.ref.WeakReference;

/**
 * 广告请求SDK类，通过调用 {@link #preloadVideoAD} 加载激励视频。通过 {@link #showVideoAD} 来显示
 * 激励视频广告。视频广告加载和展示成功或者加载失败都会在 {@link TGADSDKListener} 中进行回调
 */
public class TGADSDK {

    private boolean initialized = false;
    /**
     * A weak reference, so holding it does not keep a destroyed activity alive; it is replaced on
     * initialize and on every show call.
     */
    public WeakReference<Activity> mActivity;
    private TGADSDKListener sdkListener;
    private TGADInterstitialListener interstitialListener;
    private InterstitialAdManager interstitialManager;
    private static TGADSDK instance;
    /**
     * 默认的服务器地址（设置项）
     */
    public static String defaultBestSite = "http://adxapi.pelnotra.com.cn/adx/adsense/video";
    /**
     * The consent and age-restriction values are opaque strings kept as given; they stay empty
     * until a setter runs.
     */
    private String gdprConsentStatus = "";
    private String ageRestrictedUser = "";
    public String aaid = "";

    /**
     * Lazily creates the shared instance, taking the class lock only while it is still null.
     */
    public static TGADSDK sharedInstance() {
        if (instance == null) {
            synchronized (TGADSDK.class) {
                if (instance == null) {
                    instance = new TGADSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化TGADSDK，使用默认的服务器地址。
     *
     * @param activity 一个可用的 {@link Activity} 实例。
     * @param appId    appId。
     * @param tgid     tgid。
     */
    public static synchronized void initialize(Activity activity, String appId, String tgid) {

        // Delegates to the four-argument overload with defaultBestSite as the server address.
        initialize(activity, appId, defaultBestSite, tgid);

    }

    /**
     * 初始化TGADSDK，只在第一次调用时生效。
     *
     * @param activity 一个可用的 {@link Activity} 实例。
     * @param appId    appId。
     * @param bestSite 服务器地址
     * @param tgid     tgid。
     */
    public static synchronized void initialize(Activity activity, String appId, String bestSite, String tgid) {
        // Only the first call takes effect; a later call with a different appId or activity
        // changes nothing. Both overloads are static synchronized, so two concurrent first calls
        // cannot both pass this check.
        if (!sharedInstance().initialized) {
            instance = sharedInstance();
            instance.mActivity = new WeakReference<Activity>(activity);

            TGADConfig.sharedInstance().appId = appId;
            TGADConfig.sharedInstance().bestSite = bestSite;
            TGADConfig.sharedInstance().tgid = tgid;

            // The user agent is computed once, from the first activity passed in.
            TGADConfig.sharedInstance().userAgent = TGADUtil.getUserAgent(activity);

            sharedInstance().initialized = true;
        }
    }


    /**
     * 设置是否是debug模式
     */
    public static void setDebug(boolean isDebug) {
        TGADUtil.setDebug(isDebug);
    }

    /**
     * 判断当前激励视频广告是否有资源可以显示
     */
    public boolean couldShowVideoAD(Activity activity) {
        // False until preloadVideoAD has run, because rewardVideo is still null before that.
        return rewardVideo != null && rewardVideo.couldShow(activity);
    }

    /**
     * 判断插屏广告是不是有可以展示的
     */
    public boolean couldShowInterstitialAD(Activity activity) {
        return interstitialManager != null && interstitialManager.couldShow(activity);
    }

    public void preloadInterstitial(Activity activity, TGADInterstitialListener listener) {
        // A null listener keeps the earlier stored listener for dataError reports, even though the
        // new manager is created with null.
        if (listener != null) {
            TGADSDK.instance.interstitialListener = listener;
        }
        // Each call discards the previous manager, so whatever it had loaded is no longer
        // reachable through this class.
        interstitialManager = InterstitialAdManager.create(listener);
        interstitialManager.preload();
    }

    /**
     * Mirrors preloadInterstitial: it stores a non-null listener, then replaces rewardVideo with a
     * fresh loader and starts preloading.
     */
    public void preloadVideoAD(Activity activity, TGADSDKListener sdkListener) {
        if (sdkListener != null) {
            TGADSDK.instance.sdkListener = sdkListener;
        }
        rewardVideo = TGADRewardVideo.init(sdkListener);
        rewardVideo.preload();
    }

    public void showVideoAD(Activity activity) {
        // Records the activity that is showing the ad before the availability check runs.
        TGADSDK.instance.mActivity = new WeakReference<Activity>(activity);
        if (couldShowVideoAD(activity)) {
            rewardVideo.showAd(activity);
        } else {
            if (TGADSDK.instance.sdkListener != null) {
                // With no stored listener, a failed show produces no report at all.
                TGADSDK.instance.sdkListener.dataError("Could show return false");
            }
        }
    }

    public void showInterstitialAD(Activity activity) {
        TGADSDK.instance.mActivity = new WeakReference<Activity>(activity);
        if (couldShowInterstitialAD(activity)) {
            interstitialManager.show(activity);
        } else {
            if (TGADSDK.instance.interstitialListener != null) {
                TGADSDK.instance.interstitialListener.dataError("Could show return false");
            }
        }
    }

    /**
     * Static, unlike interstitialManager, so the loaded video is shared by every TGADSDK object
     * and not just one instance.
     */
    private static TGADRewardVideo rewardVideo;

    /**
     * run the Runnable at the UI thread
     */
    public void runAtUIThread(Runnable run) {
        if (run == null) {
            return;
        }
        // Runs inline when already on the main thread, which keeps its order with the caller's
        // code; otherwise it posts to the main looper and runs later.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    public String getUserGDPRConsentStatus() {
        return gdprConsentStatus;
    }

    public void setUserGDPRConsentStatus(String gdprConsent) {
        this.gdprConsentStatus = gdprConsent;
    }

    public String getIsAgeRestrictedUser() {
        return ageRestrictedUser;
    }

    public void setIsAgeRestrictedUser(String ageRestricted) {
        this.ageRestrictedUser = ageRestricted;
    }

}
