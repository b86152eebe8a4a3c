// Stand-in for Kuaishou's TurboAgent (com.kwai.monitor.log), not served by any registry: it does
// nothing but take KSPlugin's calls, keeping what it is given so a test can see it.
package com.kwai.monitor.log;

import android.app.Activity;

public class TurboAgent {
    public static TurboConfig config;
    public static int appActiveCount;
    public static Activity resumedPage;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
    }

    public static void onAppActive() {
        appActiveCount++;
    }

    public static void onPageResume(Activity activity) {
        resumedPage = activity;
    }

    public static void onPagePause(Activity activity) {
        if (resumedPage == activity) {
            resumedPage = null;
        }
    }
}
