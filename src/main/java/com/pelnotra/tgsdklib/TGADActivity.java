/*
 * Shows one prepared ad full screen on black. That is a playing video when rewardVideo is set,
 * otherwise the interstitial's decoded image, otherwise its HTML in a WebView, with a close button
 * in the top end corner. The ad arrives through the static fields, which showAd and show set just
 * before starting the activity. onCreate reports the show back to that ad, and onDestroy clears
 * both fields once the activity is finishing.
 */
package com.pelnotra.tgsdklib;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.pelnotra.tgsdklib.interstitial.InterstitialAdManager;
import com.pelnotra.tgsdklib.reward.TGADRewardVideo;

/**
 * 全屏展示激励视频（VideoView）或插屏广告（图片或html），"关闭"结束
 */
public class TGADActivity extends Activity {

    /**
     * 要展示的广告，由 {@link TGADRewardVideo#showAd} 或 {@link InterstitialAdManager#show} 在打开前设置
     */
    public static TGADRewardVideo rewardVideo;
    /**
     * When rewardVideo is null this must be set, because onCreate reads it without a null check.
     */
    public static InterstitialAdManager interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // The reward video takes precedence: if both fields are set, the interstitial is ignored.
        if (rewardVideo != null) {
            VideoView videoView = new VideoView(this);
            videoView.setVideoPath(rewardVideo.videoPath);
            root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            videoView.start();
        } else if (interstitial.imageData != null) {
            ImageView imageView = new ImageView(this);
            // Decodes the whole downloaded array. decodeByteArray returns null for bytes that are
            // not an image, which leaves the ImageView empty.
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(interstitial.imageData, 0, interstitial.imageData.length));
            root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            // A null base URL loads the page as about:blank, so relative links in the HTML have
            // nothing to resolve against.
            webView.loadDataWithBaseURL(null, interstitial.htmlSource, "text/html", "utf-8", null);
            root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added last so the FrameLayout draws it above the ad view.
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // Reported after setContentView, with the same precedence as the view choice above.
        if (rewardVideo != null) {
            rewardVideo.onShow();
        } else {
            interstitial.onShow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only when finishing, so a destroy for rotation keeps the ad for the recreated
        // activity. Both fields are cleared, whichever one was used.
        if (isFinishing()) {
            rewardVideo = null;
            interstitial = null;
        }
    }
}
