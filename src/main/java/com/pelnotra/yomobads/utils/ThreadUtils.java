/*
 * init must be called with an activity before the other methods return anything but null. It keeps
 * the application and, through lifecycle callbacks, the most recently resumed activity.
 * Controllers show ads on getTopActivity, and network callbacks reach the main thread through
 * runOnUiThread.
 */
package com.pelnotra.yomobads.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Holds the application given at init and follows the activity in front, so the SDK can open
 * screens and read the screen without being handed a context on every call.
 */
public class ThreadUtils {

    private static Application application;
    /**
     * Held weakly, so this reference alone keeps no activity from being collected.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static void init(Activity activity) {
        application = activity.getApplication();
        topActivity = new WeakReference<>(activity);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the one held, so an activity ending
                // in the background does not drop the one in front.
                if (topActivity.get() == activity) {
                    topActivity.clear();
                }
            }
        });
    }

    public static Activity getTopActivity() {
        return topActivity.get();
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later and never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
