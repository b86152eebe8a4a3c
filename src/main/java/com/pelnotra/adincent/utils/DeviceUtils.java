package com.pelnotra.adincent.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device facts: resource ids looked up by name, and the id a guest account is bound to.
 */
public class DeviceUtils {

    public static int getResourceId(Context context, String name, String type) {
        // Returns 0 when the app's package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID is read from system settings and not cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
