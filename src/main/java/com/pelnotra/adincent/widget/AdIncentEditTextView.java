/*
 * Lays out a vertical field: a row with a weighted EditText and a hidden code button, and under it
 * a red error line that stays hidden until showError. The hint comes from android:hint. Setting an
 * OnInputCompleteListener shows the button and sends its taps to the listener. The tap does not
 * start the countdown itself, so the caller starts it with startCountdown.
 */
package com.pelnotra.adincent.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.adincent.R;

/**
 * 输入框：an input with its error line; with an OnInputCompleteListener set it also shows the
 * "get code" button, which asks the listener and then counts down before it can be tapped again.
 */
public class AdIncentEditTextView extends LinearLayout {

    /**
     * Sixty seconds in milliseconds, the length of each countdown.
     */
    private static final long COUNTDOWN_MILLIS = 60 * 1000;

    private EditText editText;
    private TextView codeButton;
    private TextView errorText;
    private OnInputCompleteListener listener;

    public AdIncentEditTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        editText = new EditText(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(ta.getText(0));
        ta.recycle();
        // Width 0 with weight 1 gives the EditText all the row width the button leaves.
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        codeButton = new TextView(context);
        codeButton.setText(R.string.adincent_get_verify_code);
        // getColorStateList, not getColor, so any per-state colours in the resource apply,
        // including those for the disabled state set during the countdown.
        codeButton.setTextColor(ContextCompat.getColorStateList(context, R.color.adincent_code_button_text));
        // Stays hidden until setOnInputCompleteListener is called.
        codeButton.setVisibility(GONE);
        codeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnInputCompleteListener(null) still shows the button, so in that case taps
                // are ignored here.
                if (listener != null) {
                    listener.onInputComplete();
                }
            }
        });
        row.addView(codeButton);
        addView(row);
        errorText = new TextView(context);
        errorText.setTextColor(ContextCompat.getColor(context, R.color.adincent_red));
        errorText.setVisibility(GONE);
        addView(errorText);
    }

    public void setEditTextInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Leading and trailing whitespace is removed, so an input of only spaces gives an empty
     * string.
     */
    public String getInputContent() {
        return editText.getText().toString().trim();
    }

    public void showError(String error) {
        errorText.setText(error);
        errorText.setVisibility(VISIBLE);
    }

    /**
     * Hides the line but keeps its text; the next showError overwrites it.
     */
    public void clearError() {
        errorText.setVisibility(GONE);
    }

    /**
     * Shows the button even when listener is null, and nothing here hides it again.
     */
    public void setOnInputCompleteListener(OnInputCompleteListener listener) {
        this.listener = listener;
        codeButton.setVisibility(VISIBLE);
    }

    /**
     * Disables the button and relabels it every second. onFinish enables it again and restores the
     * original label.
     */
    public void startCountdown() {
        codeButton.setEnabled(false);
        new CountDownTimer(COUNTDOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated. For example, 59,400 ms left shows as 59.
                codeButton.setText(getContext().getString(R.string.adincent_countdown_seconds, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                codeButton.setEnabled(true);
                codeButton.setText(R.string.adincent_get_verify_code);
            }
        }.start();
    }

    /**
     * Called on a tap of the code button. The view does not read or check the input for it.
     */
    public interface OnInputCompleteListener {
        void onInputComplete();
    }
}
