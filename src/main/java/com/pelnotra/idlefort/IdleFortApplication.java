/*
 * At process start, initialises the reward-centre SDK, then picks one plugin from the channel
 * string resource and keeps it for activities to fetch through getPlugin.
 */
package com.pelnotra.idlefort;

import android.app.Application;

import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.idlefort.thirdpart.KSPlugin;
import com.pelnotra.idlefort.thirdpart.NonePlugin;
import com.pelnotra.idlefort.thirdpart.TTPlugin;

public class IdleFortApplication extends Application {
    private IThirdPlugin plugin;

    @Override
    public void onCreate() {
        super.onCreate();
        AdIncentSDK.init(this);
        // The plugin must be created here so that getPlugin is non-null before any Activity's
        // onCreate reads it.
        startPlugin(getString(R.string.idlefort_channel));
    }

    /** Creates the plugin the channel names (NonePlugin when none is named) and calls its OnAppCreate. */
    public void startPlugin(String channel) {
        // Matching is exact and case-sensitive. "Kuaishou" or a null channel falls through to
        // NonePlugin.
        if ("kuaishou".equals(channel)) {
            plugin = new KSPlugin();
        } else if ("toutiao".equals(channel)) {
            plugin = new TTPlugin();
        } else {
            plugin = new NonePlugin();
        }
        plugin.OnAppCreate(this);
    }

    public IThirdPlugin getPlugin() {
        return plugin;
    }
}
