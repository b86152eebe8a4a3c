/*
 * Hooks that a per-channel plugin receives from app creation and from an Activity's create, resume
 * and pause.
 */
package com.pelnotra.idlefort;

import android.app.Activity;
import android.content.Context;

public interface IThirdPlugin {
    void OnAppCreate(Context context);

    void OnCreate(Activity activity);

    void OnPause(Activity activity);

    void OnResume(Activity activity);
}
