/*
 * Keeps a list of the reward centre's live activities and finishes them all on request. register
 * hooks lifecycle callbacks onto the application: an activity whose class name starts with the
 * package prefix is added when it is created and removed when it is destroyed. clear then finishes
 * every listed activity. register has to run before those screens open, because activities created
 * earlier are never added.
 */
package com.pelnotra.adincent.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes the reward centre's open screens and so goes back to the game. It follows the screens
 * once AdIncentSDK.init has registered it.
 */
public class AccountCleaner {

    /**
     * Matched against the full class name, so activities in subpackages count too and the host
     * game's own activities are left out.
     */
    private static final String PACKAGE_PREFIX = "com.pelnotra.adincent.";

    private static final List<Activity> screens = new ArrayList<>();

    private static Application registeredApplication;

    public static void register(Application application) {
        // A second register with the same application returns here, so the callbacks are not added
        // twice and no screen is listed twice.
        if (registeredApplication == application) {
            return;
        }
        registeredApplication = application;
        // Drops any screens recorded under an earlier application.
        screens.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity.getClass().getName().startsWith(PACKAGE_PREFIX)) {
                    screens.add(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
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
                screens.remove(activity);
            }
        });
    }

    /**
     * Finishes every open screen of the reward centre.
     */
    public static void clear() {
        // Loops over a copy, so a removal from onActivityDestroyed cannot disturb the loop; an
        // activity leaves the list only once it is destroyed.
        for (Activity activity : new ArrayList<>(screens)) {
            activity.finish();
        }
    }
}
