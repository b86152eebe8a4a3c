/*
 * Forwards app and activity lifecycle hooks to the TurboAgent reporting SDK. OnAppCreate builds
 * the configuration (app id, name, channel, an OAID provider, debug flag) and initializes the
 * agent that the three activity hooks then report to.
 */
package com.pelnotra.idlefort.thirdpart;

import android.app.Activity;
import android.content.Context;

import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.pelnotra.idlefort.IThirdPlugin;

public class KSPlugin implements IThirdPlugin {
    @Override
    public void OnAppCreate(Context context) {
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)
                .setAppId("YOUR_KS_APP_ID")
                .setAppName("wobushitafanghongbaoban")
                .setAppChannel("kuaishou")
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                        return "";
                    }
                })
                .setEnableDebug(true)
                .build());
    }

    @Override
    public void OnCreate(Activity activity) {
        // Reports app activation each time this hook runs, not once per process.
        TurboAgent.onAppActive();
    }

    @Override
    public void OnPause(Activity activity) {
        // OnPause and OnResume are paired so the agent can measure how long each page is shown.
        TurboAgent.onPagePause(activity);
    }

    @Override
    public void OnResume(Activity activity) {
        TurboAgent.onPageResume(activity);
    }
}
