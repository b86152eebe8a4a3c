/*
 * Downloads a URL with OkHttp and decodes the body with BitmapFactory. finish posts every result
 * to the main thread, except an unparsable URL, which fails on the caller's thread. getFileName is
 * a separate helper for paths.
 */
package com.pelnotra.yomobads.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnotra.yomobads.net.ImageLoadListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches and decodes an ad's image; the listener is called on the main thread.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final OkHttpClient client = new OkHttpClient();

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The text after the last slash, e.g. ".../page.zip" gives "page.zip".
     */
    public static String getFileName(String url) {
        // Without a slash lastIndexOf is -1, so the whole string comes back; a trailing slash
        // gives an empty name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public void load(String url, final ImageLoadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onImageLoadFailed("bad url: " + url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(listener, null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                // try-with-resources closes the response whether or not the image decoded.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // decodeStream returns null for bytes it cannot decode, and finish then
                        // reports the HTTP code, e.g. "http 200", as the error.
                        bitmap = BitmapFactory.decodeStream(r.body().byteStream());
                    }
                }
                finish(listener, bitmap, "http " + response.code());
            }
        });
    }

    private void finish(final ImageLoadListener listener, final Bitmap bitmap, final String error) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null bitmap covers network errors, error statuses and undecodable bodies
                // alike.
                if (bitmap != null) {
                    listener.onImageLoaded(bitmap);
                } else {
                    listener.onImageLoadFailed(error);
                }
            }
        });
    }
}
