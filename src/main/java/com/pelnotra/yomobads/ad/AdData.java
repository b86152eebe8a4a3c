/*
 * Describes one loaded ad's content and lifecycle. It exposes media fields such as title, icon,
 * click and video URLs, video size and orientation. It builds the ad's view, holds its dialog and
 * handles clicks. It also has report hooks for impression, video start and completion, and install
 * start and success. It extends Serializable, so implementations can be passed through Java
 * serialization as a whole.
 */
package com.pelnotra.yomobads.ad;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public interface AdData extends Serializable {

    void setRootLayout(ViewGroup parent);

    AdData setLoadListener(IPelnotraLoadListener listener);

    void setAdListener(IPelnotraAdlistener listener);

    void setReplayListener(View.OnClickListener listener);

    void handleAdClick();

    void reportImpression();

    void reportVideoStart();

    boolean isReady();

    boolean isReplaying();

    void setDialog(Dialog dialog);

    View createView(int width, int height);

    String getTitle();

    String getClickUrl();

    String getBundleId();

    boolean hasWebContent();

    Bitmap getIcon();

    int getVideoWidth();

    int getVideoHeight();

    int getOrientation();

    String getVideoUrl();

    String getDescription();

    int getCloseDelaySeconds();

    boolean hasBottomBar();

    Dialog getDialog();

    void reportVideoComplete();

    void reportInstallStart();

    void reportInstallSuccess();
}
