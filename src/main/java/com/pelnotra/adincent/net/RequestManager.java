/*
 * Wraps one OkHttp client for GET and form POST requests whose answers reach a BaseCallback on the
 * main thread. get and post build the request, and enqueue records the call with its tag in calls.
 * OkHttp's callback sends the reply through handleBody, or straight to deliverFailure. Both
 * deliver methods post to the main looper, where finish removes the call from calls and lets the
 * callback run only if the call was not cancelled. cancelByTag therefore affects calls still
 * pending and answers already queued for the main thread.
 */
package com.pelnotra.adincent.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnotra.adincent.http.base.BaseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the reward centre's requests. Each request carries a tag; cancelByTag cancels the tag's
 * requests and drops their answers even when they arrive later. Answers reach the callback on the
 * main thread: a BaseCallback&lt;String&gt; gets the raw body, any other type the reply parsed
 * with Gson, and only when its "code" is SUCCESS_CODE.
 */
public class RequestManager {

    public static final int SUCCESS_CODE = 200;

    /**
     * Failure code for a request that got no answer or an answer that could not be read.
     */
    public static final int ERROR_NETWORK = -1;

    private static RequestManager instance;

    /**
     * A request that passes either 15-second timeout ends in onFailure as ERROR_NETWORK.
     */
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Calls whose answer is not delivered yet, with their tags.
     */
    private final Map<Call, String> calls = new HashMap<>();

    private RequestManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public <T> void get(String url, Map<String, String> params, String tag, BaseCallback<T> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparsable url fails without a Call. deliverFailure gets null, which finish always
        // lets through, so cancelByTag cannot stop this failure.
        if (httpUrl == null) {
            deliverFailure(null, callback, ERROR_NETWORK, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes keys and values, so for example a value "1 2"
                // is sent as 1%202.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()).build(), tag, callback);
    }

    public <T> void post(String url, Map<String, String> params, String tag, BaseCallback<T> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            deliverFailure(null, callback, ERROR_NETWORK, "bad url: " + url);
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field, "key=".
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(httpUrl).post(body.build()).build(), tag, callback);
    }

    /**
     * Cancels the requests sent with this tag; answers not yet delivered are dropped.
     */
    public void cancelByTag(String tag) {
        synchronized (calls) {
            for (Map.Entry<Call, String> entry : calls.entrySet()) {
                // TextUtils.equals treats two nulls as equal, so cancelByTag(null) cancels every
                // call sent without a tag.
                if (TextUtils.equals(tag, entry.getValue())) {
                    // Only cancels; the entry stays in calls until finish runs for the call's
                    // answer.
                    entry.getKey().cancel();
                }
            }
        }
    }

    private <T> void enqueue(Request request, String tag, final BaseCallback<T> callback) {
        Call call = client.newCall(request);
        // Recorded before enqueue, so a cancelByTag that runs right away already finds the call.
        synchronized (calls) {
            calls.put(call, tag);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelled calls also end here with an IOException; finish drops that failure
                // later.
                deliverFailure(call, callback, ERROR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Read before the status check, so a read error on any reply becomes
                    // ERROR_NETWORK through the catch.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // Reports the HTTP status and reason phrase, for example 500 with
                        // "Internal Server Error".
                        deliverFailure(call, callback, response.code(), response.message());
                        return;
                    }
                    handleBody(call, body, callback);
                } catch (Exception e) {
                    // Also catches errors thrown in handleBody, such as a body that is not a JSON
                    // object, and reports them as ERROR_NETWORK with the exception message.
                    deliverFailure(call, callback, ERROR_NETWORK, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void handleBody(Call call, String body, BaseCallback<T> callback) {
        // Compared by identity. A String callback gets the raw body without any check of "code".
        if (callback.mType == String.class) {
            deliverSuccess(call, callback, (T) body);
            return;
        }
        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
        // A reply without "code" fails with ERROR_NETWORK. For example,
        // {"code":401,"message":"expired"} gives onFailure(401, "expired").
        int code = json.has("code") ? json.get("code").getAsInt() : ERROR_NETWORK;
        if (code != SUCCESS_CODE) {
            // A missing or JSON-null message becomes "".
            String message = json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : "";
            deliverFailure(call, callback, code, message);
            return;
        }
        // The whole object, code and message included, is mapped onto mType.
        T entity = gson.fromJson(json, callback.mType);
        deliverSuccess(call, callback, entity);
    }

    private <T> void deliverSuccess(final Call call, final BaseCallback<T> callback, final T entity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so a cancelByTag from the main thread cannot slip in
                // between this check and the callback.
                if (finish(call)) {
                    callback.onSuccess(entity);
                }
            }
        });
    }

    private <T> void deliverFailure(final Call call, final BaseCallback<T> callback, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finish(call)) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * Forgets the call and says whether its answer may still be delivered.
     */
    private boolean finish(Call call) {
        // A null call means the failure came before any request existed; it is always delivered.
        if (call == null) {
            return true;
        }
        synchronized (calls) {
            // Removed even when cancelled, so answered and cancelled calls do not stay in the map.
            calls.remove(call);
        }
        return !call.isCanceled();
    }
}
