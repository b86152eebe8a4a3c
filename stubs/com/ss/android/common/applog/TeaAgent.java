// Stand-in for ByteDance's TeaAgent (com.ss.android.common.applog), not served by any registry: it does
// nothing but take TTPlugin's calls, keeping what it is given so a test can see it.
package com.ss.android.common.applog;

import android.app.Activity;

public class TeaAgent {
    public static TeaConfig config;
    public static Activity resumedPage;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static void onResume(Activity activity) {
        resumedPage = activity;
    }

    public static void onPause(Activity activity) {
        if (resumedPage == activity) {
            resumedPage = null;
        }
    }
}
