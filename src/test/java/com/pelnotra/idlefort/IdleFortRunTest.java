/*
 * Starts MainActivity against a RewardBackend and prints the visible text of the reward sheet
 * dialog. It then taps the guest login button and prints the text again. Both AdIncentConfig URLs
 * point at the backend before the activity is built, so the app's requests go to it. settle gives
 * the backend's replies real time to arrive while draining the main looper. The test passes once
 * the coins view becomes visible, and the printed text is the failure message otherwise.
 */
package com.pelnotra.idlefort;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.backend.RewardBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its launcher against the stand-in backend and prints what the screen shows:
 * the reward centre sheet, then the same after a guest login.
 */
@RunWith(RobolectricTestRunner.class)
public class IdleFortRunTest {

    @Test
    public void runTheAppAndPrintTheScreen() throws Exception {
        RewardBackend backend = RewardBackend.start(0);
        AdIncentConfig.baseUrl = backend.getUrl();
        AdIncentConfig.wxApiUrl = backend.getUrl();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MainDialogFragment");
            View root = sheet.getDialog().getWindow().getDecorView();
            settle();
            assertTrue(sheet.getDialog().isShowing());
            System.out.println("== The reward centre sheet ==\n" + screen(root, new StringBuilder()));
            root.findViewById(R.id.btn_login_guest).performClick();
            // Up to 10 settle rounds, about 15 seconds of wall time, stopping as soon as the coins
            // view is visible.
            for (int i = 0; i < 10 && root.findViewById(R.id.tv_my_coins).getVisibility() != View.VISIBLE; i++) {
                settle();
            }
            String after = screen(root, new StringBuilder()).toString();
            System.out.println("== After tapping the guest login ==\n" + after);
            assertTrue(after, root.findViewById(R.id.tv_my_coins).getVisibility() == View.VISIBLE);
        } finally {
            backend.stop();
        }
    }

    /** Lets the backend's answers arrive and reach the screen. */
    private static void settle() throws InterruptedException {
        // 30 rounds of a 50 ms sleep, about 1.5 s in all, each followed by running queued
        // main-looper work so that results posted to the main thread get applied.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first walk that appends, one per line and indented by two spaces, the text of each
     * visible TextView whose text is not empty. An invisible view hides its whole subtree, and
     * empty TextViews and other leaf views add nothing.
     */
    private static StringBuilder screen(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                screen(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
