/*
 * Downloads a URL to a given file path with a shared OkHttp client and reports progress, success
 * and failure through a DownloadCallback. get lazily builds the single instance, whose constructor
 * sets 3-minute connect, read and write timeouts and a main-looper Handler. download deletes any
 * existing file, enqueues the request, and in the response callback streams the body to disk in
 * reads of up to 2048 bytes. Progress and failure callbacks run on OkHttp's background thread,
 * while success is posted to the main thread after a 1000 ms delay.
 */
package com.pelnotra.tgsdklib.request;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    /**
     * 下载工具类单例
     */
    private static DownloadUtil downloadUtil;

    /**
     * 完成回调Handler
     */
    private Handler handler;

    /**
     * 文件下载请求使用okhttp3
     */
    private final OkHttpClient okHttpClient;

    /**
     * 下载工具类单例
     */
    public static DownloadUtil get() {
        // Created on the first call and reused afterwards, so every caller shares one OkHttpClient
        // with its timeouts.
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * 私有化构造方法
     */
    private DownloadUtil() {
        handler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.addInterceptor(new LoggingInterceptor("TGSDK", false));
        // Each phase may take up to 3 minutes before OkHttp fails the call, which then reaches
        // onFailure.
        okHttpClient = builder.connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES).build();
    }

    /**
     * 根据Url获取文件名称
     */
    @NonNull
    private String getNameFromUrl(String url) {
        // Keeps the text after the last slash, e.g. "a/b/c.apk" gives "c.apk"; a URL with no slash
        // comes back whole, since lastIndexOf gives -1 and substring starts at 0.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 判断文件夹是否存在，不存在则在sdcard中生成文件夹
     *
     * @param saveDir String
     * @return String
     * @throws IOException
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        // The path is relative to the external storage root; mkdirs is false both when creation
        // fails and when the directory already exists, and createNewFile then does nothing if the
        // path exists.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }


    public void download(final String url, final String filePath, final DownloadUtil.DownloadCallback callback) {
        // 开启异步线程访问网络
        Request request = new Request.Builder().url(url).build();

        // Deleted before the request is enqueued, so a failed request leaves no old file at this
        // path.
        File downloadFile = new File(filePath);
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        // enqueue returns at once; both methods below run later on an OkHttp worker thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            // 下载失败
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // An error status such as 404 or 500 fails the download; its body is not saved.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    // -1 when the server sends no length; progress is reported only for a known
                    // length above 0.
                    long total = response.body().contentLength();
                    File file = new File(filePath);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    // With total 4096 and two full 2048-byte reads, progress is 0.5 then 1.0;
                    // shorter reads give more, smaller steps.
                    while ((len = is.read(buf)) != -1) {
                        sum += len;
                        fos.write(buf, 0, len);

                        // 下载中
                        if (callback != null && total > 0) {
                            callback.onProgress(sum * 1.0f / total);
                        }
                    }
                    fos.flush();

                    // 下载完成
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }, 1000L);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                } finally {
                    // Close errors are swallowed, so they cannot turn a reported success into a
                    // failure or trigger a second callback.
                    try {
                        response.body().close();
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }

                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * Each download ends in either onSuccess or onFailure, never both, with any onProgress calls
     * before it.
     */
    public interface DownloadCallback {
        // 下载成功
        void onSuccess();

        // 下载进度
        void onProgress(float progress);

        // 下载失败
        void onFailure();
    }
}
