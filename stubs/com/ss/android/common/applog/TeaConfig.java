// Stand-in for ByteDance's TeaConfig (what TeaConfigBuilder.createTeaConfig() makes), not served by any
// registry: it keeps the values TTPlugin passes so a test can see them.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfig {
    public final Context context;
    public final String appName;
    public final String channel;
    public final int aid;

    TeaConfig(Context context, String appName, String channel, int aid) {
        this.context = context;
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
