package com.pelnotra.yomobads.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, as the given context's resources see it.
 */
public class ScreenUtils {

    private final DisplayMetrics metrics;

    public ScreenUtils(Context context) {
        // Sizes are in pixels, taken from the given context's display metrics.
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }
}
