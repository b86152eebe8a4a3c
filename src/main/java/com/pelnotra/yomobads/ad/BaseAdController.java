/*
 * Fetches one ad over HTTP and makes it the controller's current ad, which the format's showAd
 * then displays. load posts the JSON that AdRequestBuilder builds and gets the reply on an OkHttp
 * thread. onReply moves the result to the main thread, where either the load listener hears of the
 * failure or a new PelnotraAdImpl replaces adData and parses the first ad. show relies on an
 * earlier successful load, since it passes the ad listener to adData and reports the impression.
 * onVideoError and onVideoComplete pass video events on to the video listener.
 */
package com.pelnotra.yomobads.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.pelnotra.yomobads.utils.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What every format's controller shares: the request to AdConfig.requestUrl, the first ad of the
 * reply's "ads" array as the current ad, and the listeners it reports to. Each format shows the ad
 * its own way.
 */
public abstract class BaseAdController implements AdController {

    /**
     * One client for every controller; load derives per-call copies from it with newBuilder, and
     * those copies share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    protected IPelnotraLoadListener loadListener;
    protected IPelnotraAdlistener adListener;
    protected IPelnotraVideoListener videoListener;
    protected AdData adData;

    @Override
    public void setLoadListener(IPelnotraLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void setAdListener(IPelnotraAdlistener listener) {
        adListener = listener;
    }

    @Override
    public void setVideoListener(IPelnotraVideoListener listener) {
        videoListener = listener;
    }

    @Override
    public AdData getAdData() {
        return adData;
    }

    @Override
    public boolean isReady() {
        // False before any successful load, because adData stays null until onReply has parsed an
        // ad.
        return adData != null && adData.isReady();
    }

    @Override
    public void load(final AdConfig config) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                AdRequestBuilder.buildRequestParams(config).toString());
        Request request = new Request.Builder().url(AdConfig.requestUrl).post(body).build();
        // callTimeout bounds the whole call, from connecting to reading the body, by the config's
        // seconds; a timeout arrives as onFailure.
        client.newBuilder().callTimeout(config.getTimeoutSeconds(), TimeUnit.SECONDS).build()
                .newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onReply(config, null, "Network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread even for error codes, so only the
                // parsed array crosses to the main thread.
                String reply = response.body().string();
                JSONArray ads = null;
                if (response.isSuccessful() && !TextUtils.isEmpty(reply)) {
                    try {
                        ads = new JSONObject(reply).optJSONArray("ads");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on success too; the message matters only when ads stayed null, e.g. a
                // 200 whose body is not JSON or has no "ads" array.
                onReply(config, ads, "No ad: http " + response.code());
            }
        });
    }

    private void onReply(final AdConfig config, final JSONArray ads, final String error) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // optJSONObject(0) gives null for an empty array or a first entry that is not an
                // object, so both count as no ad.
                JSONObject adObject = ads == null ? null : ads.optJSONObject(0);
                if (adObject == null) {
                    if (loadListener != null) {
                        loadListener.onLoadFailed(config.adType, error);
                    }
                    return;
                }
                // A missing placement_id becomes 0 through optInt. adData points at this ad before
                // parseAd runs, and a failed load leaves the previous adData in place.
                PelnotraAdImpl ad = new PelnotraAdImpl(config.adTypeCode, adObject.optInt("placement_id"));
                adData = ad;
                ad.setLoadListener(loadListener);
                ad.parseAd(adObject);
            }
        });
    }

    /**
     * Shows the current ad on the activity in front and reports the showing once.
     */
    @Override
    public void show(AdConfig config) {
        Activity activity = ThreadUtils.getTopActivity();
        if (activity == null) {
            if (adListener != null) {
                adListener.onAdShowFailed();
            }
            return;
        }
        // The ad gets the listener before the format shows it, and onAdShow and the impression
        // come only after showAd has returned.
        adData.setAdListener(adListener);
        showAd(activity);
        if (adListener != null) {
            adListener.onAdShow();
        }
        adData.reportImpression();
    }

    protected abstract void showAd(Activity activity);

    public void onVideoError(String msg) {
        if (videoListener != null) {
            videoListener.onPlayFailed(msg);
        }
    }

    public void onVideoComplete() {
        adData.reportVideoComplete();
        if (videoListener != null) {
            videoListener.onPlayFinish();
        }
    }
}
