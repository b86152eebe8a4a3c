/*
 * Builds a horizontal, vertically centred bar in code: a close TextView with id btn_close, then a
 * title TextView filled from the XML's android:text. The constructor installs a default close
 * listener, and a later setBtnCloseClickListener call replaces it, because a view holds only one
 * click listener.
 */
package com.pelnotra.adincent.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.adincent.R;

/**
 * Title bar of the reward centre's screens: a close button and the title given as android:text.
 * The close button finishes the screen unless a screen sets its own listener.
 */
public class AdIcnentTitleBarLayout extends LinearLayout {

    private TextView btnClose;

    public AdIcnentTitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        btnClose = new TextView(context);
        btnClose.setId(R.id.btn_close);
        btnClose.setText(R.string.adincent_close);
        btnClose.setPadding(24, 24, 24, 24);
        addView(btnClose);

        TextView titleView = new TextView(context);
        // Only android.R.attr.text is requested, so index 0 is that attribute. getText gives null
        // when the XML omits it, and the title is then empty.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(ta.getText(0));
        // Recycle only after the value has been read, because the TypedArray goes back to a shared
        // pool.
        ta.recycle();
        addView(titleView);

        setBtnCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing needs an Activity. When getContext() is some other context, such as a
                // wrapper around one, the default tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * Replaces the default finishing listener. Passing null leaves the button with no action.
     */
    public void setBtnCloseClickListener(OnClickListener listener) {
        btnClose.setOnClickListener(listener);
    }
}
