/*
 * Downloads a picture with its own OkHttp client and shows it in an ImageView. load sets the
 * placeholder, tags the view with the address and starts the download in the background. The bytes
 * are decoded into a Bitmap and posted to the main thread, where the picture is shown only if the
 * view's tag still equals that address.
 */
package com.pelnotra.adincent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a picture from its address into an ImageView, showing the placeholder until it arrives.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * A separate client with OkHttp's default timeouts, not the one RequestManager uses.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The view keeps the last address asked for, so a late picture of an earlier address is not
     * shown.
     */
    public void load(final ImageView imageView, final String url, int placeholderResId) {
        imageView.setImageResource(placeholderResId);
        // The tag is set before the empty check, so an empty or bad address also keeps an earlier
        // download from showing in this view.
        imageView.setTag(url);
        // An empty or unparsable address keeps the placeholder and starts no request.
        if (TextUtils.isEmpty(url) || HttpUrl.parse(url) == null) {
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed download leaves the placeholder in place.
                LogUtils.log("image load failed: " + url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Decodes on the OkHttp thread; a non-2xx reply, or bytes that are not an image,
                // give null and keep the placeholder.
                final Bitmap bitmap = response.isSuccessful() && response.body() != null
                        ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled view now tagged with a newer address skips this bitmap.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
