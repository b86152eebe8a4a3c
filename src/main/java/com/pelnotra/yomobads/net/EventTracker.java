/*
 * Sends each tracking URL asynchronously and returns at once; no result reaches the caller, and
 * failures and unparsable URLs are only logged.
 */
package com.pelnotra.yomobads.net;

import android.util.Log;

import org.json.JSONArray;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends an ad's tracking URLs: one GET per URL, once, without retry.
 */
public class EventTracker {

    private final OkHttpClient client = new OkHttpClient();

    public void report(JSONArray urls) {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.optString(i);
            try {
                client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("PelnotraAds", "track failed: " + call.request().url());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is not needed; closing the response releases its connection.
                        response.close();
                    }
                });
            } catch (IllegalArgumentException e) {
                // Request.Builder.url throws for a URL it cannot parse; that entry is skipped and
                // the remaining URLs are still sent.
                Log.d("PelnotraAds", "bad tracking url: " + url);
            }
        }
    }
}
