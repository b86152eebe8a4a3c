/*
 * Builds the ad request body from TGADConfig and TGADSDK state and posts it to the configured site
 * on a new thread through JsonPostRequest, which reports to the given listener. The constructor
 * warms that site up first. sendTrackingUrls needs no instance: it fires GET requests for a list
 * of tracking URLs and ignores the answers.
 */
package com.pelnotra.tgsdklib.request;

import android.app.Activity;
import android.text.TextUtils;

import com.pelnotra.tgsdklib.TGADConfig;
import com.pelnotra.tgsdklib.TGADSDK;
import com.pelnotra.tgsdklib.utils.TGADUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向 {@link TGADConfig#bestSite} 请求广告（在新线程中），结果交给 {@link TGADRequestListener}
 */
public class RequestManager {

    private final Activity activity;
    private final TGADRequestListener listener;
    private final RequestExecutor executor = new JsonPostRequest();

    public RequestManager(Activity activity, TGADRequestListener listener) {
        this.activity = activity;
        this.listener = listener;
        // warmUp is called synchronously from the constructor, ahead of any requestAd.
        executor.warmUp(TGADConfig.sharedInstance().bestSite);
    }

    /**
     * @param type 广告类型，如banner为"3"
     */
    public void requestAd(String type, int width, int height) {
        TGADConfig config = TGADConfig.sharedInstance();
        // bestSite is read once here, so a later change to it does not affect this request.
        final String url = config.bestSite;
        final JSONObject requestObj = new JSONObject();
        // A JSONException is only printed. The request is still sent with whatever keys were put
        // before the failure.
        try {
            requestObj.put("appid", config.appId);
            requestObj.put("tgid", config.tgid);
            requestObj.put("adtype", type);
            requestObj.put("width", width);
            requestObj.put("height", height);
            requestObj.put("bundle", activity.getPackageName());
            requestObj.put("aaid", TGADSDK.sharedInstance().aaid);
            requestObj.put("ua", config.userAgent);
            requestObj.put("gdpr_consent", TGADSDK.sharedInstance().getUserGDPRConsentStatus());
            requestObj.put("age_restricted", TGADSDK.sharedInstance().getIsAgeRestrictedUser());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new thread for each request keeps the network call off the caller's thread. The
        // listener is then called on that new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                executor.postJson(url, requestObj, listener);
            }
        }).start();
    }

    /**
     * 逐个请求上报地址，不关心结果
     */
    public static void sendTrackingUrls(JSONArray urls) {
        // Entries that read as empty are skipped.
        for (int i = 0; i < urls.length(); i++) {
            final String url = urls.optString(i);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Each URL is queued on its own, so one failure does not stop the rest, and completion
            // order is not fixed.
            TGADUtil.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    TGADUtil.warning("tracking failed: " + url);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is closed unread to release the connection.
                    response.close();
                }
            });
        }
    }
}
