package com.pelnotra.yomobads.banner;

import android.app.Activity;

import com.pelnotra.yomobads.ad.BaseAdController;

/**
 * Banner: the host shows the ad as the view getAdData().createView(width, height) builds.
 */
public class BannerAdController extends BaseAdController {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BannerAdController instance;

    public static BannerAdController getInstance() {
        if (instance == null) {
            instance = new BannerAdController();
        }
        return instance;
    }

    /**
     * Nothing to open. The host builds and places the banner view itself from getAdData().
     */
    @Override
    protected void showAd(Activity activity) {
    }
}
