package com.pelnotra.yomobads.ad;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**
 * One loaded ad, shown by attaching to a parent, building a view of a given size, or showing a
 * dialog. It extends Serializable, so the fields of implementations must be serializable or
 * transient.
 */
public interface AdData extends Serializable {

    void attachTo(ViewGroup parent);

    AdData setLoadListener(IPelnotraLoadListener listener);

    void setAdListener(IPelnotraAdlistener listener);

    void destroy();

    void show();

    void pause();

    void resume();

    boolean isLoaded();

    boolean isShowing();

    void showDialog(Dialog dialog);

    View createView(int width, int height);

    String getTitle();

    String getAction();

    String getSource();

    boolean isVideo();

    Bitmap getImage();

    int getWidth();

    int getHeight();

    int getRating();

    String getPlacementId();

    String getDescription();

    int getPrice();

    void setClickListener(View.OnClickListener listener);

    Dialog getDialog();

    boolean isClickable();

    void refresh();

    void release();
}
