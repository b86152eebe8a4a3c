/*
 * Downloads a file for an Activity and reports the outcome to a TGADDownloadListener as numeric
 * failure codes, progress fractions and the saved path. download resolves the target path from the
 * Activity and file name, deletes any old file there, signals willDownload, then hands the URL and
 * path to the DownloadUtil singleton and relays its callbacks. Failure code 3 is used when the
 * file name is empty, the Activity is gone or the outer try fails, and code 2 when path setup or
 * the transfer fails. Most listener calls go through TGADSDK's runAtUIThread, but progress is
 * forwarded straight from DownloadUtil's thread.
 */
package com.pelnotra.tgsdklib.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnotra.tgsdklib.TGADSDK;
import com.pelnotra.tgsdklib.request.DownloadUtil;
import com.pelnotra.tgsdklib.utils.TGADUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class ActivityDownloader {

    public static int appCount;

    private static int sequence = 1;

    /**
     * Holds the Activity only weakly, so this downloader does not keep it alive; once it has been
     * collected, download reports failure 3.
     */
    public ActivityDownloader(Activity activity, TGADDownloadListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    private final WeakReference<Activity> activityRef;

    private TGADDownloadListener listener;

    public void download(String downloadUrl, String fileName) {
        try {
            Activity activity = activityRef.get();

            // Checked before the Activity: an empty or null name fails with code 3, called
            // directly on the calling thread rather than through runAtUIThread, and nothing is
            // downloaded.
            if (TextUtils.isEmpty(fileName)) {
                if (listener != null) {
                    listener.onDownloadFailure(3);
                }
                return;
            }

            if (activity != null) {
                try {
                    // The path is built from the Activity and the name, and any file already there
                    // is deleted so the transfer starts from no file; the delete result is
                    // ignored, and DownloadUtil deletes again before writing.
                    final String downloadPath = TGADUtil.getAbsoluteDownloadPath(activity, fileName);
                    File downloadFile = new File(downloadPath);
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                    }
                    TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if(null!= listener) {
                                listener.willDownload();
                            }
                        }
                    });

                    DownloadUtil.get().download(downloadUrl, downloadPath, new DownloadUtil.DownloadCallback() {
                        @Override
                        public void onSuccess() {
                            // DownloadUtil already delays onSuccess by 1000 ms on the main looper,
                            // and this adds 800 ms more, so the listener gets the path about 1.8 s
                            // after the file is flushed.
                            TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != listener){
                                                listener.onDownloadSuccess(downloadPath);
                                            }
                                        }
                                    },800L);
                                }
                            });
                        }

                        @Override
                        public void onProgress(float progress) {
                            // Not passed through runAtUIThread: progress arrives on the OkHttp
                            // worker thread that reads the body, as fractions from 0 to 1, and
                            // only when the server sent a length.
                            if (null != listener){
                                listener.onDownloading(progress);
                            }
                        }

                        @Override
                        public void onFailure() {
                            TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDownloadFailure(2);
                                    }
                                }
                            });
                        }
                    });
                } catch (SecurityException se) {
                    se.printStackTrace();
                    TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                //权限问题
                                listener.onDownloadFailure(2);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDownloadFailure(2);
                            }
                        }
                    });
                }

            } else {
                // The weak reference was cleared, so there is no Activity to resolve the download
                // path from.
                TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadFailure(3);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Catches anything thrown outside the inner try and reports it with code 3.
            e.printStackTrace();
            TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadFailure(3);
                    }
                }
            });
        }
    }
    /**
     * Bound to the main looper, so the 800 ms success delay runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}
