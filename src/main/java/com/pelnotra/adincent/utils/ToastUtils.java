package com.pelnotra.adincent.utils;

import android.widget.Toast;

import com.pelnotra.adincent.AdIncentSDK;

/**
 * Short toasts on the application context.
 */
public class ToastUtils {

    public static void show(String message) {
        // Uses the SDK's stored context, so init must come first. Call it from the main thread.
        Toast.makeText(AdIncentSDK.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
