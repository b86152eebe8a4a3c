package com.pelnotra.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 全屏展示激励视频（VideoView）或插屏广告（图片或html），点击打开广告地址，"关闭"结束
 */
public class TGADActivity extends Activity {

    /**
     * 要展示的广告，由 {@link TGADRewardVideo#showAd} 或 {@link InterstitialAdManager#show} 在打开前设置
     */
    public static TGADRewardVideo rewardVideo;
    public static InterstitialAdManager interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        if (rewardVideo != null) {
            VideoView videoView = new VideoView(this);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    rewardVideo.onComplete();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    rewardVideo.onShowFailed("视频播放失败:" + what);
                    finish();
                    return true;
                }
            });
            videoView.setVideoPath(rewardVideo.videoPath);
            root.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
            videoView.start();
        } else if (interstitial.imageData != null) {
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(interstitial.imageData, 0, interstitial.imageData.length));
            root.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        } else {
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL(null, interstitial.htmlSource, "text/html", "utf-8", null);
            root.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        }
        // VideoView和WebView自己消费触摸，点击由上面透明的View接收
        View clickView = new View(this);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick();
            }
        });
        root.addView(clickView, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (rewardVideo != null) {
            rewardVideo.onShow();
        } else {
            interstitial.onShow();
        }
    }

    /**
     * 有应用能打开广告地址时才打开并上报点击
     */
    private void onAdClick() {
        String clickUrl = rewardVideo != null ? rewardVideo.clickUrl : interstitial.clickUrl;
        if (TextUtils.isEmpty(clickUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            if (rewardVideo != null) {
                rewardVideo.onClick();
            } else {
                interstitial.onClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            if (rewardVideo != null) {
                rewardVideo.onClose();
            } else if (interstitial != null) {
                interstitial.onClose();
            }
            rewardVideo = null;
            interstitial = null;
        }
    }
}
