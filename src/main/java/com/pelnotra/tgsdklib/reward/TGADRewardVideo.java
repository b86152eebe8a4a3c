/*
 * Loads one reward video and hands it over. preload requests ad type "1" for the screen size. It
 * then downloads the response's video URL into the app's downloads folder, named by the ad id. The
 * object becomes ready and reports success only when that download finishes. showAd clears
 * readiness, stores this object in TGADActivity.rewardVideo and starts that activity. The activity
 * plays videoPath and reports back through onShow.
 */
package com.pelnotra.tgsdklib.reward;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelnotra.tgsdklib.TGADActivity;
import com.pelnotra.tgsdklib.TGADSDK;
import com.pelnotra.tgsdklib.TGADSDKListener;
import com.pelnotra.tgsdklib.request.DownloadUtil;
import com.pelnotra.tgsdklib.request.RequestManager;
import com.pelnotra.tgsdklib.request.TGADRequestListener;
import com.pelnotra.tgsdklib.utils.TGADUtil;

import org.json.JSONObject;

/**
 * 激励视频：请求广告（类型"1"），下载它的视频（creatives.video.url）后才算加载成功，由 {@link TGADActivity} 播放
 */
public class TGADRewardVideo {

    private final TGADSDKListener listener;
    /**
     * Kept from preload for building the download path later, on the request thread.
     */
    private Activity activity;
    /**
     * Names the downloaded file. An ad without adid gives the file name ".mp4".
     */
    private String adId;
    private long expirationTime;
    /**
     * 下载好的视频文件
     */
    public String videoPath;
    private boolean ready = false;

    private TGADRewardVideo(TGADSDKListener listener) {
        this.listener = listener;
    }

    public static TGADRewardVideo init(TGADSDKListener listener) {
        return new TGADRewardVideo(listener);
    }

    public void preload() {
        // TGADSDK's activity must still exist, because it is used without a null check.
        activity = TGADSDK.sharedInstance().mActivity.get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        new RequestManager(activity, requestListener).requestAd("1", metrics.widthPixels, metrics.heightPixels);
    }

    private final TGADRequestListener requestListener = new TGADRequestListener() {
        @Override
        public void onPreloadSuccess(JSONObject adInfoJson) {
            String videoUrl = "";
            JSONObject adInfo = adInfoJson.optJSONObject("ad");
            if (adInfo != null) {
                adId = adInfo.optString("adid");
                // A missing expiration_time leaves 0, so couldShow stays false even after the
                // download.
                expirationTime = adInfo.optLong("expiration_time");
                JSONObject creatives = adInfo.optJSONObject("creatives");
                JSONObject video = creatives == null ? null : creatives.optJSONObject("video");
                if (video != null) {
                    videoUrl = video.optString("url");
                }
            }
            if (TextUtils.isEmpty(videoUrl)) {
                onPreloadFailure("没有视频广告");
                return;
            }
            // videoPath is set before the download finishes, so only ready tells whether the file
            // is complete.
            videoPath = TGADUtil.getAbsoluteDownloadPath(activity, adId + ".mp4");
            DownloadUtil.get().download(videoUrl, videoPath, new DownloadUtil.DownloadCallback() {
                @Override
                public void onSuccess() {
                    // Unlike a failure, success is not posted to the UI thread; it runs on
                    // whatever thread DownloadUtil calls back on.
                    ready = true;
                    if (listener != null) {
                        listener.onPreloadSuccess();
                    }
                }

                @Override
                public void onProgress(float progress) {
                }

                @Override
                public void onFailure() {
                    // A download failure reuses the request-failure path, so the listener gets it
                    // on the UI thread.
                    onPreloadFailure("视频下载失败");
                }
            });
        }

        @Override
        public void onPreloadFailure(final String errorMsg) {
            TGADSDK.sharedInstance().runAtUIThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPreloadFailed(errorMsg);
                    }
                }
            });
        }
    };

    /**
     * 视频已下载且没有过期（expiration_time 以秒计）
     */
    public boolean couldShow(Activity activity) {
        // Whole seconds. With expiration_time 1700, the video can show until the clock passes
        // 1700.999 s.
        return ready && System.currentTimeMillis() / 1000 <= expirationTime;
    }

    /**
     * 每个广告只展示一次
     */
    public void showAd(Activity activity) {
        // Reset before launch, so this object fails couldShow until another preload succeeds.
        ready = false;
        TGADActivity.rewardVideo = this;
        activity.startActivity(new Intent(activity, TGADActivity.class));
    }

    /**
     * Called by TGADActivity after it starts playback.
     */
    public void onShow() {
        if (listener != null) {
            listener.onShowSuccess();
        }
    }
}
