/*
 * A dialog fragment with a title, a body text, one action button and a close icon, whose texts and
 * close-icon visibility can be set before or after its view exists. Each setter stores the value
 * in a field and, if the widget is already bound, also pushes it to the widget at once.
 * onViewCreated copies every stored value onto the newly found widgets, so values set before the
 * dialog is shown still appear. The action button calls the optional listener and then dismisses;
 * the close icon only dismisses.
 */
package com.pelnotra.adincent.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.base.BaseDialogFragment;

public class SingleButtonDialog extends BaseDialogFragment implements View.OnClickListener {

    public interface OnButtonClickListener {
        void onButtonClick();
    }

    private TextView titleView;
    private TextView contentView;
    private TextView goTaskButton;
    private ImageView closeButton;

    private String title = "";
    private String content = "";
    private String buttonText = "";
    /**
     * Takes any View visibility constant; the default keeps the close icon shown until
     * setCloseVisibility changes it.
     */
    private int closeVisibility = View.VISIBLE;

    private OnButtonClickListener listener;

    public SingleButtonDialog() {
        // Style and theme are set in the constructor so they are in place before the dialog window
        // is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.adincent_dialog);
    }

    public SingleButtonDialog setButtonText(String buttonText) {
        // The widget is null until onViewCreated runs; in that case only the field is updated, and
        // it is applied when the view is built.
        if (goTaskButton != null) {
            goTaskButton.setText(buttonText);
        }
        this.buttonText = buttonText;
        return this;
    }

    public SingleButtonDialog setContent(String content) {
        if (contentView != null) {
            contentView.setText(content);
        }
        this.content = content;
        return this;
    }

    public SingleButtonDialog setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        this.title = title;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener, if set, runs before dismissDialog; with no listener the action button
        // simply dismisses, like the close icon.
        if (R.id.btn_go_task == id) {
            if (listener != null) {
                listener.onButtonClick();
            }
            dismissDialog();
        } else if (R.id.btn_close == id) {
            dismissDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adincent_dialog_one_btn, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = view.findViewById(R.id.btn_close);
        goTaskButton = view.findViewById(R.id.btn_go_task);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);

        // Stored values are applied only after all four widgets are found, which is why setter
        // calls made earlier still take effect.
        goTaskButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        titleView.setText(title);
        contentView.setText(content);
        goTaskButton.setText(buttonText);
        closeButton.setVisibility(closeVisibility);
    }

    public SingleButtonDialog setCloseVisibility(int closeVisibility) {
        if (closeButton != null) {
            closeButton.setVisibility(closeVisibility);
        }
        this.closeVisibility = closeVisibility;
        return this;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
