package com.pelnotra.yomobads.interstitial;

import android.app.Activity;
import android.app.Dialog;

import com.pelnotra.yomobads.ad.BaseAdController;

/**
 * Image interstitial: the ad's view in a dialog over the activity in front; the ad's close
 * control dismisses it.
 */
public class InterstitialAdController extends BaseAdController {

    private static InterstitialAdController instance;

    public static InterstitialAdController getInstance() {
        if (instance == null) {
            instance = new InterstitialAdController();
        }
        return instance;
    }

    @Override
    protected void showAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // Back presses and outside taps don't close it. Only the ad, through the dialog handed
        // over below, dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(new AdDialogContent(activity, adData));
        // The ad keeps the dialog so its close control can dismiss it.
        adData.setDialog(dialog);
        dialog.show();
    }
}
