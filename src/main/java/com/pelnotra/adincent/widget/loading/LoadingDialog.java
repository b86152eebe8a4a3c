/*
 * Shows a dialog that holds a VideoLoadingView and spins that view from show() until the dialog is
 * cancelled or dismissed. The dialog registers itself as its own cancel and dismiss listener, so
 * both paths stop the animator.
 */
package com.pelnotra.adincent.widget.loading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.utils.LogUtils;

/**
 * 加载动画
 */
public class LoadingDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {


    /**
     * This field is static, so all instances share one animator. Each show replaces it, and
     * stopRotation cancels it and clears it.
     */
    private static ObjectAnimator rotationAnimator;

    private VideoLoadingView loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.adincent_dialog_loading);
        setContentView(R.layout.adincent_widget_loading);
        loadingView = findViewById(R.id.pb);
        setOnCancelListener(this);
        setOnDismissListener(this);
    }

    private void startRotation() {
        // Going from 0 to 720 degrees over 2000 ms is one turn per second. RESTART jumps back to
        // 0, which looks seamless because 720 degrees and 0 draw the same.
        rotationAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360 * 2);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.start();
    }

    private void stopRotation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        stopRotation();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        stopRotation();
        LogUtils.log("LoadingDialog-onLoginCancel");
    }

    @Override
    public void show() {
        super.show();
        // The spin starts only after super.show() has put the window up.
        startRotation();
    }
}
