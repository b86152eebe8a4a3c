/*
 * Builds a horizontal row: a progress bar that takes the free width, a text label for progress
 * details, and an orange open-box button. The setters pass straight through to those children. A
 * tap on the button goes to the RewardClickListener if one is set. Nothing here ties the button to
 * the progress reaching max.
 */
package com.pelnotra.adincent.widget.progress;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotra.adincent.R;

/**
 * 进度条 + 宝箱：a horizontal bar, its progress text and the reward box at its end.
 */
public class AdincentRewardProgressBar extends LinearLayout {

    private ProgressBar progressBar;
    private TextView progressInfoText;
    private TextView rewardButton;
    private RewardClickListener listener;

    public AdincentRewardProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Passing progressBarStyleHorizontal as the default style gives a determinate bar instead
        // of the default spinning one.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Zero width with weight 1 gives the bar whatever width the text and button leave.
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressInfoText = new TextView(context);
        progressInfoText.setTextColor(ContextCompat.getColor(context, R.color.adincent_text_dark));
        addView(progressInfoText);
        rewardButton = new TextView(context);
        rewardButton.setText(R.string.adincent_open_box);
        rewardButton.setTextColor(ContextCompat.getColor(context, R.color.adincent_white));
        rewardButton.setBackgroundColor(ContextCompat.getColor(context, R.color.adincent_orange));
        // Padding is in pixels, not dp, so the button's size changes with screen density.
        rewardButton.setPadding(16, 8, 16, 8);
        rewardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before setRewardClickListener are dropped.
                if (listener != null) {
                    listener.onRewardClick();
                }
            }
        });
        addView(rewardButton);
    }

    /**
     * If max is lowered below the current progress, ProgressBar lowers the progress to match.
     */
    public void setMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * ProgressBar clamps the value to its range, so 150 with a max of 100 shows as 100.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressInfo(String info) {
        progressInfoText.setText(info);
    }

    /**
     * Only one listener is held. A later call replaces it, and null removes the button's action.
     */
    public void setRewardClickListener(RewardClickListener listener) {
        this.listener = listener;
    }

    public interface RewardClickListener {
        void onRewardClick();
    }
}
