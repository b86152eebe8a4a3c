/*
 * Builds the JSON request body for an ad fetch from an AdConfig, the top Activity, and device, app
 * and network state. buildRequestParams stores the config in a static field before it calls
 * getDeviceInfo, and getDeviceInfo reads screen size and density from that field, so the two must
 * run in that order. The app, device and user sections are built by separate helpers and nested as
 * objects. Each helper catches its own exceptions and returns whatever fields it managed to put.
 * getBasicParams gives a smaller standalone object with the OS and connection type.
 */
package com.pelnotra.yomobads.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelnotra.yomobads.PelnotraAds;
import com.pelnotra.yomobads.utils.DeviceIdProvider;
import com.pelnotra.yomobads.utils.ThreadUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestBuilder {

    /**
     * Set at the start of each buildRequestParams call and read by getDeviceInfo for screen
     * metrics, so it holds only the most recent config.
     */
    private static AdConfig request;

    /**
     * Removes every colon, so a BSSID such as aa:bb:cc:dd:ee:ff becomes aabbccddeeff. A null or
     * empty input gives an empty string.
     */
    private static String stripColons(String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        if (input.contains(":")) {
            return input.replace(":", "");
        }

        return input;
    }

    /**
     * The os, os_version and conntype fields here use the same codes as the device section. The
     * try only guards the puts, and the object is returned with whatever was added.
     */
    public static JSONObject getBasicParams() {
        JSONObject object = new JSONObject();

        try {
            object.put("type", 1);
            object.put("os", 1);
            object.put("os_version", getOsVersion());
            // getNetworkType always returns one of the numeric strings 1, 2, 3, 4 or 6, so
            // parseInt does not throw here.
            object.put("conntype", Integer.parseInt(getNetworkType()));
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Package name, label and versionCode come from the PackageManager. The package lookups run
     * before any put, so if the package is not found the object comes back empty.
     */
    private static JSONObject getAppInfo(Context context) {
        JSONObject object = new JSONObject();

        try {
            String pkgName = context.getPackageName();
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);

            object.put("app_id", PelnotraAds.getInstance().appId);
            object.put("bundle", pkgName);
            object.put("name", pm.getApplicationLabel(appInfo));
            object.put("store_url", "");
            object.put("category", "");
            // versionCode is sent as a string, unlike the numeric fields in the other sections.
            object.put("app_version", String.valueOf(info.versionCode));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return object;
    }

    @SuppressLint("StaticFieldLeak")
    public static JSONObject buildRequestParams(AdConfig config) {
        // Stored first so that getDeviceInfo, called below, can read screen size and density from
        // this config.
        request = config;
        Activity activity = ThreadUtils.getTopActivity();
        // Without a foreground Activity the request is an empty object, though the static request
        // has already been replaced by this config.
        if (activity == null)
            return new JSONObject();
        JSONObject object = new JSONObject();

        try {
            object.put("publisher_id", 10003);

            object.put("ad_type", config.adTypeCode);

            object.put("goal_type", 0);

            //多要
            if (config.adType == PelnotraAdType.BANNER) {
                // Banners request three ads and every other type requests one.
                object.put("ad_count", 3);
            } else {
                object.put("ad_count", 1);
            }

            object.put("integration", "client");
            // Each section is a nested JSONObject, and a helper that fails part-way yields a
            // partial or empty object rather than an exception.
            object.put("app", getAppInfo(activity));
            object.put("device", getDeviceInfo(activity));
            object.put("user", getUserInfo());
            object.put("source", 1);
            object.put("version", "1.0.2");
            object.put("sdk_version", SdkVersion.getVersion());
            // Banners send the config's own width and height, while every other type sends the
            // screen size taken from the config.
            if (config.adType == PelnotraAdType.BANNER) {
                object.put("adw", config.width);
                object.put("adh", config.height);
            } else {
                object.put("adw", config.getScreenWidth());
                object.put("adh", config.getScreenHeight());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Pads a two-part release to three parts. "8.1" splits into two segments and becomes "8.1.0",
     * while "9" or "7.1.2" pass through unchanged.
     */
    private static String getOsVersion() {
        String[] segments = Build.VERSION.RELEASE.split("\\.");

        if (segments.length == 2) {
            return Build.VERSION.RELEASE + ".0";
        }
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the text between a leading and a trailing double quote, so a quoted SSID "Home"
     * gives Home. Any unquoted value, including null or empty, gives an empty string rather than
     * itself.
     */
    private static String stripQuotes(String input) {
        if (!TextUtils.isEmpty(input) && input.startsWith("\"")
                && input.endsWith("\"")) {
            return input.substring(1, input.length() - 1);
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    private static JSONObject getDeviceInfo(Context context) {
        JSONObject object = new JSONObject();

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            object.put("type", 1);
            object.put("anid", DeviceIdProvider.getAnid());
            object.put("aaid", DeviceIdProvider.getAaid());

            // Phone-state identifiers are sent only when READ_PHONE_STATE is granted. Without that
            // permission, or if any call here throws, imei and imsi are empty and sim_status is 0.
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    object.put("imei", DeviceIdProvider.getImei());
                    object.put("imsi", telephonyManager.getSubscriberId());

                    // Any SIM state other than absent, including unknown or locked, counts as
                    // present and gives 1.
                    if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                        object.put("sim_status", 1);
                    } else {
                        object.put("sim_status", 0);
                    }
                } else {
                    object.put("imei", "");
                    object.put("imsi", "");
                    object.put("sim_status", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                object.put("imei", "");
                object.put("imsi", "");
                object.put("sim_status", 0);
            }
            object.put("ip", "");

            object.put("language", Locale.getDefault().getLanguage());
            object.put("maker", Build.MANUFACTURER);
            object.put("brand", Build.BRAND);
            object.put("model", getModel());
            object.put("device_name", Build.DEVICE);
            object.put("os", 1);
            object.put("os_version", getOsVersion());
            object.put("apilevel", Build.VERSION.SDK_INT);
            object.put("conntype", Integer.parseInt(getNetworkType()));
            object.put("screen_width", request.getScreenWidth());
            object.put("screen_height", request.getScreenHeight());
            object.put("density", request.getDensity());

            // Maps the platform orientation to the request codes: landscape gives 2, portrait
            // gives 1, and anything else gives 0.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                object.put("orientation", 2);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                object.put("orientation", 1);
            } else {
                object.put("orientation", 0);
            }

            // jailbreak is 1 when an su binary exists in either system path, otherwise 0.
            File file = new File("/system/bin/su");
            File xbinFile = new File("/system/xbin/su");

            if (file.exists() || xbinFile.exists()) {
                object.put("jailbreak", 1);
            } else {
                object.put("jailbreak", 0);
            }

            // starttime is whole seconds since boot and time is whole Unix seconds; both are
            // truncated by integer division.
            object.put("starttime", AdRequestBuilder.getElapsedSeconds());
            object.put("time", System.currentTimeMillis() / 1000);
            object.put("ua", DeviceIdProvider.getUserAgent());

            // From Android M on, mac, routemac and routessid are sent empty without querying
            // Wi-Fi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                object.put("mac", "");
                object.put("routemac", "");
                object.put("routessid", "");
            } else {

                try {
                    // Below M without ACCESS_WIFI_STATE, none of the three keys are put at all.
                    // This differs from the empty values sent from M on or after a failure.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                        @SuppressLint("WifiManagerLeak")
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                        object.put("mac", wifiInfo.getMacAddress());
                        // The BSSID is sent without colons and the SSID without its surrounding
                        // quotes, so an unquoted SSID is sent as an empty string.
                        object.put("routemac", stripColons(wifiInfo.getBSSID()));
                        object.put("routessid", stripQuotes(wifiInfo.getSSID()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    object.put("mac", "");
                    object.put("routemac", "");
                    object.put("routessid", "");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Only gender is sent, and it is always 0.
     */
    private static JSONObject getUserInfo() {
        JSONObject userObj = new JSONObject();

        try {
            userObj.put("gender", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userObj;
    }

    /**
     * Returns "6" when there is no Application, no connected network, or a connected type other
     * than Wi-Fi or mobile. Wi-Fi gives "1", and mobile gives "2", "3" or "4" by generation. An
     * unrecognised mobile subtype also gives "6", as callers parse the result as an integer.
     */
    private static String getNetworkType() {
        // Starts as the unknown code. An exception thrown before another code is chosen, such as a
        // null subtype name reaching the default branch, returns this value.
        String networkTypeStr = "6";

        Application application = ThreadUtils.getApplication();
        if (application == null)
            return networkTypeStr;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) application
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // For example, LTE gives "4", HSPA gives "3" and EDGE gives "2". An Ethernet
            // connection matches neither type check and stays "6".
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkTypeStr = "1";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String subtypeName = info.getSubtypeName();
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            networkTypeStr = "2";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            networkTypeStr = "3";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkTypeStr = "4";
                            break;
                        default:
                            // Subtypes the switch does not list are matched by name and grouped
                            // with the 3G code; any other name keeps the unknown code.
                            if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                    || subtypeName.equalsIgnoreCase("WCDMA")
                                    || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                networkTypeStr = "3";
                            } else {
                                networkTypeStr = "6";
                            }
                            break;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkTypeStr;
    }

    /**
     * Time since boot including deep sleep, truncated to seconds. Returns 0 if the clock call
     * throws.
     */
    private static Long getElapsedSeconds() {
        try {
            return SystemClock.elapsedRealtime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Spaces are removed, so "Pixel 3 XL" is sent as "Pixel3XL". Any exception returns the fixed
     * fallback string instead.
     */
    private static String getModel() {
        try {
            return Build.MODEL.replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unkonwn";
    }
}
