/*
 * Forwards its create, resume and pause to the application's channel plugin and, on a fresh start,
 * shows the main dialog fragment.
 */
package com.pelnotra.idlefort;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelnotra.adincent.home.MainDialogFragment;

public class MainActivity extends AppCompatActivity {
    private IThirdPlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin = ((IdleFortApplication) getApplication()).getPlugin();
        plugin.OnCreate(this);
        // After recreation the fragment manager restores the dialog itself, so showing it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            new MainDialogFragment().show(getSupportFragmentManager(), "MainDialogFragment");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin.OnResume(this);
    }

    @Override
    protected void onPause() {
        // The plugin pauses before super.onPause, the mirror of onResume, where it resumes after
        // super.
        plugin.OnPause(this);
        super.onPause();
    }
}
