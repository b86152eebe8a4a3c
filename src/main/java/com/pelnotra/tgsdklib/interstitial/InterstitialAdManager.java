/*
 * Loads one interstitial ad and hands it over. preload asks RequestManager for ad type "2", sized
 * to the screen. The response's image URL is then fetched with the shared OkHttp client, or, when
 * there is no image, the HTML source is used as it is. Both paths post success to the UI thread,
 * mark the ad ready and tell the listener; failures also reach the listener on that thread. show
 * clears readiness, parks this object in TGADActivity.interstitial and starts that activity.
 */
package com.pelnotra.tgsdklib.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelnotra.tgsdklib.TGADActivity;
import com.pelnotra.tgsdklib.TGADInterstitialListener;
import com.pelnotra.tgsdklib.TGADSDK;
import com.pelnotra.tgsdklib.request.RequestManager;
import com.pelnotra.tgsdklib.request.TGADRequestListener;
import com.pelnotra.tgsdklib.utils.TGADUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 插屏广告：请求广告（类型"2"），图片下载好（或者是html）后算加载成功，由 {@link TGADActivity} 展示
 */
public class InterstitialAdManager {

    private final TGADInterstitialListener listener;
    /**
     * Seconds since the epoch. It stays 0 when the response lacks expiration_time, and couldShow
     * is then false.
     */
    private long expirationTime;
    /**
     * 下载好的图片，或者html广告的内容
     */
    public byte[] imageData;
    public String htmlSource;
    /**
     * Set by loaded on the UI thread and cleared by show. Together with expiry, it is what
     * couldShow checks.
     */
    private boolean ready = false;

    private InterstitialAdManager(TGADInterstitialListener listener) {
        this.listener = listener;
    }

    public static InterstitialAdManager create(TGADInterstitialListener listener) {
        return new InterstitialAdManager(listener);
    }

    /**
     * TGADSDK's stored activity must still exist, because it is used without a null check. Width
     * and height are the full display in pixels.
     */
    public void preload() {
        Activity activity = TGADSDK.sharedInstance().mActivity.get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Uses a new RequestManager for each call. Results come back to requestListener on the
        // request thread.
        new RequestManager(activity, requestListener).requestAd("2", metrics.widthPixels, metrics.heightPixels);
    }

    private final TGADRequestListener requestListener = new TGADRequestListener() {
        @Override
        public void onPreloadSuccess(JSONObject adInfoJson) {
            String imageUrl = "";
            JSONObject adInfo = adInfoJson.optJSONObject("ad");
            if (adInfo != null) {
                expirationTime = adInfo.optLong("expiration_time");
                JSONObject creatives = adInfo.optJSONObject("creatives");
                if (creatives != null) {
                    JSONObject image = creatives.optJSONObject("image");
                    // An image without a master entry counts as no image.
                    JSONObject master = image == null ? null : image.optJSONObject("master");
                    if (master != null) {
                        imageUrl = master.optString("url");
                    }
                    JSONObject html = creatives.optJSONObject("html");
                    if (html != null) {
                        // htmlSource is kept even when an image exists, but TGADActivity shows the
                        // image first in that case.
                        htmlSource = html.optString("source");
                    }
                }
            }
            // The image wins over HTML: when both are present, only the image is downloaded.
            if (!TextUtils.isEmpty(imageUrl)) {
                TGADUtil.getClient().newCall(new Request.Builder().url(imageUrl).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        onPreloadFailure("图片下载失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // bytes() reads and closes the body, so the body is consumed even when the
                        // status then counts as a failure.
                        final byte[] data = response.body().bytes();
                        if (!response.isSuccessful()) {
                            // A non-2xx status takes the same path as a network error and reports
                            // the image-download failure message.
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // imageData and ready are written on the UI thread, the same thread on
                        // which the listener hears of success.
                        TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                            @Override
                            public void run() {
                                imageData = data;
                                loaded();
                            }
                        });
                    }
                });
            } else if (!TextUtils.isEmpty(htmlSource)) {
                // The HTML path downloads nothing, but success is still posted to the UI thread,
                // as on the image path.
                TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loaded();
                    }
                });
            } else {
                // Reached when there is neither an image URL nor non-empty HTML, including when
                // "ad" is missing.
                onPreloadFailure("没有插屏广告");
            }
        }

        @Override
        public void onPreloadFailure(final String errorMsg) {
            // Called from the request thread and from OkHttp's callback thread, so the listener
            // call is moved to the UI thread.
            TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPreloadFailed(errorMsg);
                    }
                }
            });
        }
    };

    /**
     * Reached only through runAtUIThread, from both success paths.
     */
    private void loaded() {
        ready = true;
        if (listener != null) {
            listener.onPreloadSuccess();
        }
    }

    /**
     * 已加载且没有过期（expiration_time 以秒计）
     */
    public boolean couldShow(Activity activity) {
        // Compares whole seconds. With expirationTime 1000, the ad can show while the clock reads
        // up to 1000.999 s.
        return ready && System.currentTimeMillis() / 1000 <= expirationTime;
    }

    /**
     * 每个广告只展示一次
     */
    public void show(Activity activity) {
        // Clearing ready first makes couldShow false for this object until another preload
        // succeeds.
        ready = false;
        // This static field is the only hand-off to TGADActivity, so it has to be set before
        // startActivity.
        TGADActivity.interstitial = this;
        activity.startActivity(new Intent(activity, TGADActivity.class));
    }

    /**
     * Called by TGADActivity once its content view is set.
     */
    public void onShow() {
        if (listener != null) {
            listener.onShowSuccess();
        }
    }
}
