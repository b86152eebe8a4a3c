package com.pelnotra.yomobads.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

/**
 * The device identifiers the ad request sends.
 */
public class DeviceIdProvider {

    @SuppressLint("HardwareIds")
    public static String getAnid() {
        return Settings.Secure.getString(ThreadUtils.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The advertising id comes from Google Play services, which this SDK does not bundle, so it is
     * sent empty.
     */
    public static String getAaid() {
        return "";
    }

    /**
     * Callers check READ_PHONE_STATE first; newer systems refuse it anyway with a
     * SecurityException, which the callers catch.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei() {
        // Without READ_PHONE_STATE, getDeviceId throws SecurityException. This method does not
        // catch it.
        TelephonyManager telephonyManager = (TelephonyManager) ThreadUtils.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Needs ThreadUtils.init first, like the other identifiers.
     */
    public static String getUserAgent() {
        return WebSettings.getDefaultUserAgent(ThreadUtils.getAppContext());
    }
}
