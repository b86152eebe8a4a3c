/*
 * Static facade over a lazily created singleton that the host app calls to initialise the SDK,
 * load and show ads through each kind's controller singleton, and register its listeners. init
 * must come first: until it runs resourcesReady stays false, so every load call returns without
 * doing anything, and init also checks that the required drawables and layouts exist. Each load
 * reuses one AdConfig per ad type from adTypeCache and gives the controller a load-listener proxy;
 * each show runs only if the controller reports ready and then attaches the ad and video proxies.
 * The proxies read the static listener fields when an event arrives, so listeners may be set or
 * replaced in any order relative to load and show.
 */
package com.pelnotra.yomobads;

import android.app.Activity;
import android.util.Log;

import com.pelnotra.yomobads.ad.AdController;
import com.pelnotra.yomobads.ad.AdConfig;
import com.pelnotra.yomobads.ad.IPelnotraAdlistener;
import com.pelnotra.yomobads.ad.IPelnotraLoadListener;
import com.pelnotra.yomobads.ad.IPelnotraVideoListener;
import com.pelnotra.yomobads.ad.PelnotraAdType;
import com.pelnotra.yomobads.banner.BannerAdController;
import com.pelnotra.yomobads.interstitial.InterstitialAdController;
import com.pelnotra.yomobads.interstitialvideo.InterstitialVideoAdController;
import com.pelnotra.yomobads.rewardvideo.RewardVideoAdController;
import com.pelnotra.yomobads.utils.ResourceUtils;
import com.pelnotra.yomobads.utils.SdkTracker;
import com.pelnotra.yomobads.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class PelnotraAds {
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static PelnotraAds instance;
    /**
     *  APPID
     */
    public String appId;
    public int adGroupId = -1;
    /**
     * Default of 30 * 60 = 1800 seconds, i.e. 30 minutes.
     */
    public int cacheExpireSeconds = 30 * 60;
    public int maxRetry = 0;
    private boolean initialized = false;
    /**
     * Created in initSdk with room for two entries; holds at most one AdConfig per ad type, made
     * by that type's first load.
     */
    private Map<PelnotraAdType, AdConfig> adTypeCache;

    /**
     * Static and nullable: while one is null, the matching proxy drops its events.
     */
    private static IPelnotraLoadListener loadListener;
    private static IPelnotraAdlistener adListener;
    private static IPelnotraVideoListener videoListener;
    /**
     * False by default and set only in initSdk, so it also serves as the "init has run" gate for
     * loads.
     */
    private boolean resourcesReady;

    public PelnotraAds() {

    }

    /**
     * 初始化方法
     * @param activity 上下文
     * @param appId  APPID
     */
    public static void init(Activity activity, String appId) {
        // A null activity is silently ignored and leaves the SDK uninitialised.
        if (activity != null) {
            PelnotraAds.getInstance().initSdk(activity, appId);
        }
    }

    private void initSdk(Activity activity, String appId) {
        // Only the first call counts; a later call with a different appId changes nothing.
        if (initialized) {
            return;
        }
        ThreadUtils.init(activity);
        // Fixed for the life of the process since init never reruns; a missing resource turns
        // every load into a silent no-op with no load callback.
        resourcesReady = checkResources();
        initialized = true;
        if (adTypeCache == null) {
            adTypeCache = new HashMap<>(2);
        }
        this.appId = appId;
        SdkTracker.init();
    }

    /**
     * 检查必需的资源是否存在
     */
    private boolean checkResources() {
        // Looks up six drawables and then four layouts by name; a result of 0 is treated as
        // missing, and the first missing name is logged and ends the check with false.
        String[] drawableNames = new String[]{
                "pelnotra_ad_close",
                "pelnotra_logo",
                "pelnotra_play_again",
                "pelnotra_vioceoff",
                "pelnotra_vioceon",
                "pelnotra_circle_black"
        };
        String[] layoutNames = new String[]{
                "pelnotra_bottom",
                "pelnotra_bottom_land",
                "pelnotra_interstitial",
                "pelnotra_interstitial_land"
        };
        for (String name : drawableNames) {
            if (ResourceUtils.getResourceId("drawable", name) == 0) {
                Log.d("PelnotraAds", "checkRes: " + name + "  not found");
                return false;
            }
        }
        for (String name : layoutNames) {
            if (ResourceUtils.getResourceId("layout", name) == 0) {
                Log.d("PelnotraAds", "checkRes: " + name + "  not found");
                return false;
            }
        }
        return true;
    }

    /**
     *  加载视频激励
     */
    public static void loadRewardVideo() {
        getInstance().loadRewardVideoInternal();
    }


    /**
     * 加载插屏
     */
    public static void loadIntertitial() {
        getInstance().loadInterstitialInternal();
    }


    /**
     * 加载带视频的插屏
     */
    public static void loadIntertitialVideo() {
        getInstance().loadInterstitialVideoInternal();
    }

    /**
     * 是否可以展示
     */
    public static boolean couldShow(PelnotraAdType pelnotraAdType) {
        return getInstance().canShowType(pelnotraAdType);
    }

    /**
     * 展示激励视频
     */
    public static void showRewardVideo() {
        getInstance().showRewardVideoInternal();
    }

    /**
     * 显示普通插屏
     */
    public static void showInterstitial() {
        getInstance().showInterstitialInternal();
    }

    /**
     * 显示带视频的插屏
     */
    public static void showInterstitialVideo() {
        getInstance().showInterstitialVideoInternal();
    }


    private void loadInterstitialVideoInternal() {
        // Returns quietly, with no load-failed callback, when resources are missing or init has
        // not run.
        if (!resourcesReady) return;
        // The same AdConfig is reused across loads so the later show gets the config this load
        // used.
        AdConfig config = adTypeCache.get(PelnotraAdType.INTERSTITIALVIDEO);
        if (config == null) {
            config = new AdConfig(PelnotraAdType.INTERSTITIALVIDEO);
            adTypeCache.put(PelnotraAdType.INTERSTITIALVIDEO, config);
        }
        AdController controller = InterstitialVideoAdController.getInstance();
        // The proxy is attached before load so the outcome reaches whatever loadListener is set
        // when it arrives.
        controller.setLoadListener(loadListenerProxy);
        controller.load(config);
    }

    private void showInterstitialVideoInternal() {
        // When the controller is not ready nothing happens and no listener is told.
        if (InterstitialVideoAdController.getInstance().isReady()) {
            AdController controller = InterstitialVideoAdController.getInstance();
            controller.setAdListener(adListenerProxy);
            controller.setVideoListener(videoListenerProxy);
            AdConfig config = adTypeCache.get(PelnotraAdType.INTERSTITIALVIDEO);
            controller.show(config);
        }
    }

    /**
     * Lazy creation on first call; every static entry point goes through here.
     */
    public static PelnotraAds getInstance() {
        if (instance == null) {
            instance = new PelnotraAds();
        }
        return instance;
    }

    /**
     * NATIVE and any other type report false; BANNER readiness is read from its controller even
     * though this class has no banner load or show.
     */
    private boolean canShowType(PelnotraAdType pelnotraAdType) {
        switch (pelnotraAdType) {
            case BANNER:
                return BannerAdController.getInstance().isReady();
            case REWARDVIDEO:
                return RewardVideoAdController.getInstance().isReady();
            case INTERSTITIAL:
                return InterstitialAdController.getInstance().isReady();
            case INTERSTITIALVIDEO:
                return InterstitialVideoAdController.getInstance().isReady();
            case NATIVE:
                return false;
            default:
                return false;
        }
    }

    /**
     * Same flow as the interstitial video load, for the reward video controller and its own cached
     * config.
     */
    private void loadRewardVideoInternal() {
        if (!resourcesReady) return;
        AdConfig config = adTypeCache.get(PelnotraAdType.REWARDVIDEO);
        if (config == null) {
            config = new AdConfig(PelnotraAdType.REWARDVIDEO);
            adTypeCache.put(PelnotraAdType.REWARDVIDEO, config);
        }
        AdController controller = RewardVideoAdController.getInstance();
        controller.setLoadListener(loadListenerProxy);
        controller.load(config);
    }

    /**
     * Same gate as the other shows: only a ready controller gets the proxies and the cached
     * config.
     */
    private void showRewardVideoInternal() {
        if (RewardVideoAdController.getInstance().isReady()) {
            AdController controller = RewardVideoAdController.getInstance();
            controller.setAdListener(adListenerProxy);
            controller.setVideoListener(videoListenerProxy);
            AdConfig config = adTypeCache.get(PelnotraAdType.REWARDVIDEO);
            controller.show(config);
        }
    }

    /**
     * Plain interstitial load, following the same gate-then-reuse-config pattern.
     */
    private void loadInterstitialInternal() {
        if (!resourcesReady) return;
        AdConfig config = adTypeCache.get(PelnotraAdType.INTERSTITIAL);
        if (config == null) {
            config = new AdConfig(PelnotraAdType.INTERSTITIAL);
            adTypeCache.put(PelnotraAdType.INTERSTITIAL, config);
        }
        AdController controller = InterstitialAdController.getInstance();
        controller.setLoadListener(loadListenerProxy);
        controller.load(config);
    }

    private void showInterstitialInternal() {
        if (InterstitialAdController.getInstance().isReady()) {
            AdController controller = InterstitialAdController.getInstance();
            controller.setAdListener(adListenerProxy);
            // The plain interstitial also gets the video proxy, so video listeners may receive its
            // events too.
            controller.setVideoListener(videoListenerProxy);
            AdConfig config = adTypeCache.get(PelnotraAdType.INTERSTITIAL);
            controller.show(config);
        }
    }


    /**
     * 加载监听
     */
    public static void setLoadLstener(IPelnotraLoadListener iPelnotraLoadListener) {
        // Static, so it replaces any earlier listener for every ad type; passing null silences
        // load events.
        loadListener = iPelnotraLoadListener;
    }

    /**
     * 普通广告监听
     */
    public static void setAdListener(IPelnotraAdlistener iPelnotraAdlistener) {
        adListener = iPelnotraAdlistener;
    }

    /**
     * 视频相关的监听
     */
    public static void setVideoListener(IPelnotraVideoListener iPelnotraVideoListener) {
        videoListener = iPelnotraVideoListener;
    }


    /**
     * Forwards each load event to the current loadListener, checked at call time, so it can change
     * between load and result.
     */
    private IPelnotraLoadListener loadListenerProxy = new IPelnotraLoadListener() {
        @Override
        public void onLoadFailed(PelnotraAdType pelnotraAdType, String error) {
            if (loadListener != null) {
                loadListener.onLoadFailed(pelnotraAdType, error);
            }
        }

        @Override
        public void onLoadSuccess(PelnotraAdType pelnotraAdType) {
            if (loadListener != null) {
                loadListener.onLoadSuccess(pelnotraAdType);
            }
        }
    };

    /**
     * Forwards play failure and finish to the current videoListener, or drops them when none is
     * set.
     */
    private IPelnotraVideoListener videoListenerProxy = new IPelnotraVideoListener() {
        @Override
        public void onPlayFailed(String error) {
            if (videoListener != null) {
                videoListener.onPlayFailed(error);
            }
        }

        @Override
        public void onPlayFinish() {
            if (videoListener != null) {
                videoListener.onPlayFinish();
            }
        }

    };

    /**
     * Forwards close, show, click and show-failed events to the current adListener, or drops them
     * when none is set.
     */
    private IPelnotraAdlistener adListenerProxy = new IPelnotraAdlistener() {
        @Override
        public void onAdClose() {
            if (adListener != null) {
                adListener.onAdClose();
            }
        }

        @Override
        public void onAdShow() {
            if (adListener != null) {
                adListener.onAdShow();
            }
        }

        @Override
        public void onAdClick() {
            if (adListener != null) {
                adListener.onAdClick();
            }

        }

        @Override
        public void onAdShowFailed() {
            if (adListener != null) {
                adListener.onAdShowFailed();
            }

        }
    };

}
