package com.pelnotra.yomobads.interstitialvideo;

import android.app.Activity;
import android.content.Intent;

import com.pelnotra.yomobads.AdActivity;
import com.pelnotra.yomobads.ad.BaseAdController;

/**
 * Interstitial video: plays the ad in AdActivity as an interstitial, closable after the ad's skip
 * delay.
 */
public class InterstitialVideoAdController extends BaseAdController {

    private static InterstitialVideoAdController instance;

    public static InterstitialVideoAdController getInstance() {
        if (instance == null) {
            instance = new InterstitialVideoAdController();
        }
        return instance;
    }

    @Override
    protected void showAd(Activity activity) {
        // The "interstitial" extra makes AdActivity play this as an interstitial. startActivity
        // returns before the activity runs, so the start is reported at launch, not at the first
        // frame.
        activity.startActivity(new Intent(activity, AdActivity.class).putExtra("interstitial", true));
        adData.reportVideoStart();
    }
}
