package com.pelnotra.adincent.utils;

import android.util.Log;

/**
 * The reward centre's log, under one tag.
 */
public class LogUtils {

    private static final String TAG = "AdIncent";

    public static void log(String message) {
        // Debug level, all under the one tag "AdIncent".
        Log.d(TAG, message);
    }
}
