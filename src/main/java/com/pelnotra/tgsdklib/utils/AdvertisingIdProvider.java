/*
 * Lazily created singleton. It reaches AdvertisingIdClient by name through reflection, so the
 * library builds without Play services on its class path.
 */
package com.pelnotra.tgsdklib.utils;

import android.content.Context;

/**
 * 读取Google广告id（应用带有Play services时），需要在非UI线程调用
 */
public class AdvertisingIdProvider {

    private static AdvertisingIdProvider instance;

    private final Context context;

    private AdvertisingIdProvider(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for all later calls, and later context arguments are
     * ignored.
     */
    public static synchronized AdvertisingIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertisingIdProvider(context);
        }
        return instance;
    }

    /**
     * 没有Play services时抛出异常
     */
    public String getAdvertisingId() throws Exception {
        // ClassNotFoundException and other reflection errors reach the caller, as does
        // InvocationTargetException wrapping the client's own failures.
        Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        return (String) info.getClass().getMethod("getId").invoke(info);
    }
}
