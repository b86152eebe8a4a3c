package com.pelnotra.yomobads.interstitial;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnotra.yomobads.ad.AdData;
import com.pelnotra.yomobads.utils.ScreenUtils;

/**
 * A dialog's content: the ad's own view, built for the screen's size and shape.
 */
public class AdDialogContent extends FrameLayout {

    public AdDialogContent(Context context, AdData adData) {
        super(context);
        ScreenUtils screen = new ScreenUtils(context);
        // The ad view is built for the full screen in pixels, not the dialog's size. If it returns
        // null, the dialog stays empty.
        View adView = adData.createView(screen.getScreenWidth(), screen.getScreenHeight());
        if (adView != null) {
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
