/*
 * Parses one ad entry from a JSON response into fields, then builds its view: an ImageView from
 * downloaded image bytes when an image URL is present, otherwise a WebView rendering the HTML
 * source. Views are created on the UI thread through the SDK, while the download runs on OkHttp's
 * thread. When the view is ready and a load listener is set, the owning TGADBanner records
 * load-success tracking and the listener receives this ad. Image download failures go to the
 * banner's request listener instead. The banner later reads the public fields for display, clicks,
 * tracking and expiry.
 */
package com.pelnotra.tgsdklib.banner;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.pelnotra.tgsdklib.TGADConfig;
import com.pelnotra.tgsdklib.TGADSDK;
import com.pelnotra.tgsdklib.request.TrackingType;
import com.pelnotra.tgsdklib.utils.TGADUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Banner ad parsed from the ad response, together with its loaded view
 */
public class BannerAd extends TGADConfig {
    /**
     * image.master.url
     */
    private String imageUrl;

    /**
     * title
     */
    private String title;

    /**
     * description
     */
    private String description;

    /**
     * app_cta
     */
    private String ctaText;

    /**
     * click_through_url
     */
    public String clickUrl;

    /**
     * adid
     */
    public String adId;

    /**
     * tracking_events
     */
    public JSONObject trackingEvents;

    /**
     * expiration_time
     */
    public long expirationTime;

    /**
     * html.source
     */
    private String htmlSource;

    /**
     * impression flag
     */
    public boolean impressed = false;

    /**
     * ad view (ImageView or WebView)
     */
    public View adView;

    /**
     * webview load finished
     */
    public boolean pageFinished = false;

    /**
     * Must be set before the view finishes loading; if it is null at that point, neither the
     * load-success tracking nor the callback happens, and the ad never reaches the banner.
     */
    private OnLoadListener loadListener;

    /**
     * Owning container, used for tracking calls and to report download failures through its
     * request listener.
     */
    private TGADBanner banner;

    public BannerAd(TGADBanner banner) {
        this.banner = banner;
    }

    /**
     * Without an "ad" object every field keeps its value (null or zero on a fresh object), so
     * nothing loads and no callback fires. org.json's optString yields an empty string for a
     * missing key, which TextUtils.isEmpty treats the same as null.
     */
    public void parseAd(Context context, JSONObject adInfoJson) {
        JSONObject adInfo = adInfoJson.optJSONObject("ad");
        if (adInfo != null) {
            adId = adInfo.optString("adid");
            title = adInfo.optString("title");
            description = adInfo.optString("description");
            ctaText = adInfo.optString("app_cta");
            clickUrl = adInfo.optString("click_through_url");

            // Seconds, compared by TGADBanner against the current time divided by 1000. optLong
            // gives 0 when the key is missing, so such an ad counts as expired at the first check.
            expirationTime = adInfo.optLong("expiration_time");

            // parse tracking events
            trackingEvents = adInfo.optJSONObject("tracking_events");

            // parse creatives
            JSONObject creatives = adInfo.optJSONObject("creatives");
            if (creatives != null) {
                JSONObject image = creatives.optJSONObject("image");
                if (image != null) {
                    JSONObject master = image.optJSONObject("master");
                    if (master != null) {
                        imageUrl = master.optString("url");
                    }
                }
                JSONObject htmlJson = creatives.optJSONObject("html");
                if (htmlJson != null) {
                    htmlSource = htmlJson.optString("source");
                }
            }
        }

        // 加载图片
        if (!TextUtils.isEmpty(imageUrl)) {
            // An image creative takes priority: the HTML source is used only when the image URL is
            // empty or missing.
            banner.sendTracking(this, TrackingType.LOADBEGIN);
            // The download runs on the client's background thread. A failure, or an error status,
            // reaches the banner's listener as a load failure.
            TGADUtil.getClient().newCall(new Request.Builder().url(imageUrl).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on OkHttp's callback thread rather than the UI thread, and is also
                    // reached directly from onResponse with the IOException caught there.
                    banner.requestListener.onPreloadFailure("图片下载失败");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The body is read before the status check, so an error response is read
                        // in full before being rejected. A failure while reading takes the same
                        // path as an HTTP error.
                        final byte[] data = response.body().bytes();
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        // The view must be created on the UI thread; the byte array is final so
                        // the Runnable can capture it.
                        TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                            @Override
                            public void run() {
                                adView = new ImageView(context);
                                ((ImageView) adView).setScaleType(ImageView.ScaleType.FIT_XY);
                                ((ImageView) adView).setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                                if (loadListener != null) {
                                    banner.sendTracking(BannerAd.this, TrackingType.LOADSUCCESS);
                                    loadListener.onLoaded(BannerAd.this);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // Clears the view reference before reporting the failure; no UI-thread
                        // Runnable is posted on this path.
                        adView = null;
                        onFailure(call, e);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(htmlSource)) {//htmlSource不为空
            // The HTML path sends the same load-begin tracking, then builds the WebView on the UI
            // thread, where WebView must be created.
            banner.sendTracking(this, TrackingType.LOADBEGIN);
            TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    adView = new WebView(context);
                    WebSettings settings = ((WebView) adView).getSettings();
                    // All settings share one try block, so an exception from any setter skips the
                    // ones after it, but the WebView still gets its client and loads.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // setMixedContentMode exists only from API 21, hence the version
                            // check.
                            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        }
                        settings.setJavaScriptEnabled(true);
                        settings.setJavaScriptCanOpenWindowsAutomatically(true);
                        settings.setUseWideViewPort(true);
                        settings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "cache/");
                        // 1024 * 1024 * 20 = 20,971,520 bytes, a 20 MiB app cache limit.
                        settings.setAppCacheMaxSize(1024 * 1024 * 20);
                        settings.setAppCacheEnabled(true);
                        // Serves cached resources when available, even if stale, and goes to the
                        // network only otherwise.
                        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        settings.setAllowFileAccess(false);
                        settings.setAllowFileAccessFromFileURLs(false);
                        settings.setAllowUniversalAccessFromFileURLs(false);
                        settings.setBlockNetworkImage(false);
                        settings.setDomStorageEnabled(true);
                    } catch (Exception e) {
                        //empty
                    }
                    ((WebView) adView).setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // The WebView can report page finished more than once; the flag makes
                            // only the first report mark the ad as loaded.
                            if (!pageFinished) {
                                pageFinished = true;
                                if (loadListener != null) {
                                    banner.sendTracking(BannerAd.this, TrackingType.LOADSUCCESS);
                                    loadListener.onLoaded(BannerAd.this);
                                }
                            }
                            TGADUtil.debug("pageFinish");
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            // WebResourceError.getDescription needs API 23. Errors are only logged
                            // and never fail the load, so onPageFinished alone decides when the ad
                            // counts as loaded.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                TGADUtil.warning(error.getDescription().toString());
                            }
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            super.onReceivedHttpError(view, request, errorResponse);
                            // Only the status code is logged; an HTTP error does not stop the ad
                            // from being reported as loaded.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                TGADUtil.warning(errorResponse.getStatusCode() + "");
                            }
                        }

                    });
                    ((WebView) adView).loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);
                }
            });
        }
    }

    /**
     * Call before parseAd; TGADBanner sets it immediately before parsing.
     */
    public void setLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Package-private, so only code in this package, such as TGADBanner, can receive loaded ads.
     */
    interface OnLoadListener {
        void onLoaded(BannerAd ad);
    }
}
