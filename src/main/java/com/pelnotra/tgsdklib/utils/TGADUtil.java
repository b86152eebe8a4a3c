/*
 * Shared SDK helpers: logging under one tag with debug output gated by a static flag, one lazily
 * built OkHttp client with request logging, the device's default web user agent, and file paths in
 * the app's external downloads folder.
 */
package com.pelnotra.tgsdklib.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebSettings;

import com.pelnotra.tgsdklib.request.LoggingInterceptor;

import java.io.File;

import okhttp3.OkHttpClient;

public class TGADUtil {

    private static final String TAG = "TGSDK";

    private static boolean debug = false;

    private static OkHttpClient client;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * 只在debug模式下打印
     */
    public static void debug(String msg) {
        if (debug) {
            // String.valueOf makes a null message log as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void warning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    /**
     * 图片和上报请求共用的 OkHttpClient
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            // Built once and shared, so requests reuse its connection pool. The interceptor logs
            // URLs and status codes but not bodies.
            client = new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor(TAG, false)).build();
        }
        return client;
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * 下载文件的完整路径，在应用的外部下载目录下
     */
    public static String getAbsoluteDownloadPath(Context context, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs creates the folder if needed before a file is written there; if the folder
        // already exists, the call does nothing.
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}
