// Stand-in for the ad mediation SDK's TGSDK (com.soulgame.sgsdk.tgsdklib), not served by any registry.
// No ad is ready unless a test's own call of setAdReady makes one ready; showing a ready ad uses it up
// and tells the listener it showed and then closed, watched to the end unless a test's call of skipNextAd
// has that ad closed before its end.
package com.soulgame.sgsdk.tgsdklib;

import android.app.Activity;

import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;

import java.util.HashSet;
import java.util.Set;

public class TGSDK {
    private static final String AD_NAME = "stand-in";
    private static final Set<String> readyScenes = new HashSet<>();
    private static ITGADListener listener;
    private static boolean skipNext;

    public static void setAdReady(String scene, boolean ready) {
        if (ready) {
            readyScenes.add(scene);
        } else {
            readyScenes.remove(scene);
        }
    }

    public static void skipNextAd() {
        skipNext = true;
    }

    public static boolean couldShowAd(String scene) {
        return readyScenes.contains(scene);
    }

    public static void setADListener(ITGADListener adListener) {
        listener = adListener;
    }

    public static void showAd(Activity activity, String scene) {
        if (!readyScenes.remove(scene)) {
            if (listener != null) {
                listener.onShowFailed(scene, AD_NAME, "no ad ready");
            }
            return;
        }
        // Both run before showAd returns; the real SDK reports close only once the ad closes.
        if (listener != null) {
            listener.onShowSuccess(scene, AD_NAME);
            listener.onADClose(scene, AD_NAME, !skipNext);
        }
        skipNext = false;
    }
}
