/*
 * Reward video format, kept as one lazily created controller: showAd opens AdActivity without the
 * interstitial extra and reports the video start.
 */
package com.pelnotra.yomobads.rewardvideo;

import android.app.Activity;
import android.content.Intent;

import com.pelnotra.yomobads.AdActivity;
import com.pelnotra.yomobads.ad.BaseAdController;

/**
 * Reward video: plays the ad in AdActivity; the reward is the played video's end.
 */
public class RewardVideoAdController extends BaseAdController {

    private static RewardVideoAdController instance;

    public static RewardVideoAdController getInstance() {
        if (instance == null) {
            instance = new RewardVideoAdController();
        }
        return instance;
    }

    @Override
    protected void showAd(Activity activity) {
        activity.startActivity(new Intent(activity, AdActivity.class));
        adData.reportVideoStart();
    }

    /**
     * Finishing the reward counts as finishing the video: the ad reports completion and the video
     * listener hears onPlayFinish.
     */
    public void onRewardComplete() {
        onVideoComplete();
    }
}
