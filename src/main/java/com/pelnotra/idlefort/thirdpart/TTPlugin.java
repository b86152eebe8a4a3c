/*
 * Connects the app lifecycle to the TeaAgent analytics SDK. OnAppCreate initializes the agent with
 * app name, channel and aid. OnCreate sends a registration event once per stored preferences file.
 * OnPause and OnResume forward page visibility.
 */
package com.pelnotra.idlefort.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.pelnotra.idlefort.IThirdPlugin;

public class TTPlugin implements IThirdPlugin {
    @Override
    public void OnAppCreate(Context context) {
        TeaAgent.init(TeaConfigBuilder.create(context)
                .setAppName("idlefortredenvelop")
                .setChannel("Toutiao")
                .setAid(0) // 修改为中台的应用ID（非头条系应用ID）
                .createTeaConfig());
    }

    @Override
    public void OnCreate(Activity activity) {
        // The "tankgame" private preferences file holds the hasInit flag; clearing app data
        // removes it, and the registration event is sent again.
        SharedPreferences preferences = activity.getSharedPreferences("tankgame", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("hasInit", false)) {
            // The flag is written before the event is sent; apply() saves it in the background, so
            // the check on a later OnCreate already sees true.
            preferences.edit().putBoolean("hasInit", true).apply();
            EventUtils.setRegister("mobile", true);
        }
    }

    @Override
    public void OnPause(Activity activity) {
        TeaAgent.onPause(activity);
    }

    @Override
    public void OnResume(Activity activity) {
        TeaAgent.onResume(activity);
    }
}
