/*
 * Keeps one app-wide LoadingDialog in static state and shows or closes it for an Activity. show()
 * rebuilds the dialog when there is none, or when its recorded Activity is gone or finishing. It
 * then shows the dialog only if the given Activity is alive and the dialog is not already up. When
 * there is a dialog, dismiss() drops it afterwards, so the next show() builds a fresh one.
 * destroy() also forgets the recorded Activity.
 */
package com.pelnotra.adincent.widget.loading;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.pelnotra.adincent.utils.LogUtils;

import java.lang.ref.WeakReference;

public class LoadingDialogManager {
    private static LoadingDialog dialog;
    /**
     * The reference is weak so that the static field does not keep the Activity alive.
     */
    private static WeakReference<Activity> activityRef;

    private static void ensureDialog(Activity activity) {
        // The check is against the previously recorded Activity, not the one passed in, so a
        // different live Activity alone does not cause a rebuild.
        if (dialog == null || activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            activityRef = new WeakReference<Activity>(activity);
            dialog = new LoadingDialog(activityRef.get());
            // Because the dialog is not cancelable, closing it is left to dismiss() or destroy().
            dialog.setCancelable(false);
        }
    }

    /**
     * 展示加载动画
     *
     * @param activity 启动页面 Activity
     */
    public static void show(Activity activity) {
        if (activity == null) return;
        ensureDialog(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (dialog.isShowing()) {
                LogUtils.log("WindowLeaked-isShowing");
            } else
                dialog.show();
        } else {
            LogUtils.log("WindowLeaked-isShowing");

        }

    }

    /**
     * 关闭加载动态
     */
    public static void dismiss() {
        LogUtils.log("WindowLeaked-stopLoading");
        if (dialog != null) {
            if (dialog.isShowing()) {
                // A Dialog built with a theme wraps its context in a ContextThemeWrapper, so
                // getBaseContext gives back the Activity it was created with.
                Context baseContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
                if (baseContext instanceof Activity) {
                    Activity activity = (Activity) baseContext;
                    // Dismissing through a destroyed activity's window would throw, so the dialog is
                    // just dropped instead; a finishing activity's window is still there.
                    if (!activity.isDestroyed()) {
                        dialog.dismiss();
                    }

                } else {
                    dialog.dismiss();
                }

            }
            // The dialog is cleared whether or not it was showing and whether or not its Activity
            // was destroyed.
            dialog = null;
        }

    }

    public static void destroy() {
        LogUtils.log("WindowLeaked-unInit");
        dismiss();
        // dismiss() has already cleared the dialog. Clearing activityRef means the next show()
        // starts with no recorded Activity.
        dialog = null;
        activityRef = null;
    }
}
