/*
 * OkHttp interceptor that logs each request's method and URL before sending and its status code
 * after. When logBody is set, it also logs up to 1 MiB of the response body.
 */
package com.pelnotra.tgsdklib.request;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 打印请求地址和返回码，logBody 为 true 时也打印返回内容
 */
public class LoggingInterceptor implements Interceptor {

    private final String tag;
    private final boolean logBody;

    public LoggingInterceptor(String tag, boolean logBody) {
        this.tag = tag;
        this.logBody = logBody;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Log.d(tag, "<-- " + response.code() + " " + request.url());
        if (logBody) {
            // peekBody copies at most 1 MiB without consuming the response, so the caller can
            // still read the full body.
            Log.d(tag, response.peekBody(1024 * 1024).string());
        }
        return response;
    }
}
