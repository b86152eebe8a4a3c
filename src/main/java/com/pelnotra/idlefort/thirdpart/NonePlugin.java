/*
 * A do-nothing IThirdPlugin: all four lifecycle hooks are empty, so code that requires a plugin
 * can hold this one and every hook call becomes a no-op.
 */
package com.pelnotra.idlefort.thirdpart;

import android.app.Activity;
import android.content.Context;

import com.pelnotra.idlefort.IThirdPlugin;

public class NonePlugin implements IThirdPlugin {
    @Override
    public void OnAppCreate(Context context) {

    }

    @Override
    public void OnCreate(Activity activity) {

    }

    @Override
    public void OnPause(Activity activity) {

    }

    @Override
    public void OnResume(Activity activity) {

    }
}
