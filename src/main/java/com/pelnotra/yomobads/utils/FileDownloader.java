/*
 * download streams the body to the resource's file on an OkHttp thread. Only a complete write
 * marks the resource loaded and stores the size through sizes(); any other outcome deletes the
 * file. finish hands the result to the main thread, and getFileSize reads the stored sizes back.
 */
package com.pelnotra.yomobads.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnotra.yomobads.ad.ResourceDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a ResourceDownloader's URL to its file path and remembers each finished file's size
 * by URL, the size a local copy must have to be reused. Callbacks run on the main thread.
 */
public class FileDownloader {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private static FileDownloader instance;
    private final OkHttpClient client = new OkHttpClient();

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    private SharedPreferences sizes() {
        return ThreadUtils.getAppContext().getSharedPreferences("pelnotra_files", Context.MODE_PRIVATE);
    }

    /**
     * The size of the last complete download of this URL, 0 when there was none.
     */
    public long getFileSize(String url) {
        return sizes().getLong(url, 0L);
    }

    public void download(final ResourceDownloader resource, final Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(resource.getUrl()).build();
        } catch (IllegalArgumentException e) {
            // An unparsable URL fails at once on the caller's thread, before any request is made.
            callback.onFailure();
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = false;
                File file = new File(resource.getFilePath());
                // The file is opened even for an error status, so a non-2xx reply leaves an empty
                // file that the failure branch deletes. Both resources are closed here.
                try (Response r = response; OutputStream out = new FileOutputStream(file)) {
                    if (r.isSuccessful()) {
                        SdkTracker.copy(r.body().byteStream(), out);
                        success = true;
                    }
                } catch (IOException e) {
                    // Also reached when the file cannot be opened or the stream breaks mid-copy;
                    // success then stays false.
                    e.printStackTrace();
                }
                if (success) {
                    resource.setFileSize(file.length());
                    resource.setLoaded(true);
                    // Stores the written file's length, so the recorded size is what a complete
                    // copy measures; apply writes it in the background.
                    sizes().edit().putLong(resource.getUrl(), file.length()).apply();
                } else {
                    file.delete();
                }
                finish(callback, success);
            }
        });
    }

    private void finish(final Callback callback, final boolean success) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
