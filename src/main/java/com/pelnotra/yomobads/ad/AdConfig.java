/*
 * Holds the settings for one ad request: a numeric code for the ad type, a 30-second timeout, a
 * default 320 by 50 size and live screen metrics. Screen width, height and density are read again
 * from the current top activity on each call and cached in fields. Each of them falls back to 1
 * when there is no top activity.
 */
package com.pelnotra.yomobads.ad;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.pelnotra.yomobads.utils.ScreenUtils;
import com.pelnotra.yomobads.utils.ThreadUtils;

public class AdConfig {
    private float density;
    private int screenWidth;
    private int screenHeight;
    /**
     * Numeric type code set by the constructor below. The PelnotraAdImpl constructor maps it back
     * to an ad type, so the two mappings must change together.
     */
    int adTypeCode;
    private int timeoutSeconds = 30;
    PelnotraAdType adType;
    int width = 320;
    int height = 50;

    /**
     * Static and writable, so reassigning it changes the endpoint for every AdConfig at once.
     */
    public static String requestUrl = "https://adserving.adsdk.example/adrequest";

    public AdConfig(PelnotraAdType adType) {
        this.adType = adType;
        switch (adType) {
            case REWARDVIDEO:
                adTypeCode = 0;
                break;
            case INTERSTITIAL:
                adTypeCode = 1;
                break;
            case NATIVE:
                adTypeCode = 2;
                break;
            case BANNER:
                adTypeCode = 3;
                break;
            case INTERSTITIALVIDEO:
                adTypeCode = 4;
                break;
        }
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Measures through ScreenUtils on every call, and the field only keeps the last result. It
     * returns 1, not 0, when there is no top activity.
     */
    int getScreenWidth() {
        Activity topActivity = ThreadUtils.getTopActivity();
        if (topActivity == null) {
            return 1;
        }
        ScreenUtils screenUtils = new ScreenUtils(topActivity);
        screenWidth = screenUtils.getScreenWidth();
        return screenWidth;
    }

    int getScreenHeight() {
        Activity topActivity = ThreadUtils.getTopActivity();
        if (topActivity == null) {
            return 1;
        }
        ScreenUtils screenUtils = new ScreenUtils(topActivity);
        screenHeight = screenUtils.getScreenHeight();
        return screenHeight;
    }

    /**
     * Reads density from the default display's metrics, for example 3.0 on a 480-dpi screen. It
     * returns 1 when there is no top activity.
     */
    public float getDensity() {
        Activity topActivity = ThreadUtils.getTopActivity();
        if (topActivity == null) {
            return 1;
        }
        DisplayMetrics dm = new DisplayMetrics();
        topActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        return density;
    }
}
