package com.pelnotra.adincent.base;

import android.support.v4.app.DialogFragment;

/**
 * Base of the reward centre's dialogs; dismissDialog closes one even after its host saved its state.
 */
public class BaseDialogFragment extends DialogFragment {

    public void dismissDialog() {
        // Does not throw after onSaveInstanceState; the dismissal can be lost if the host is later
        // restored.
        dismissAllowingStateLoss();
    }
}
