/*
 * Runs a rotating ad slot inside a RelativeLayout. loadAd resets state and requests an ad; each
 * successful response becomes a BannerAd that loads its own view, and a loaded ad either goes
 * straight on screen or is queued. A Handler tick moves the shown ad to the back of the queue,
 * shows the head, requests more when the queue is short and drops expired ads. bannerList,
 * currentBanner and clickOverlay are shared by the load callback, the Handler and the click
 * listener. sendTracking fires an ad's tracking URLs for each event and then clears them, so they
 * are not sent again.
 */
package com.pelnotra.tgsdklib.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnotra.tgsdklib.TGADBannerListener;
import com.pelnotra.tgsdklib.TGADSDK;
import com.pelnotra.tgsdklib.request.RequestManager;
import com.pelnotra.tgsdklib.request.TGADRequestListener;
import com.pelnotra.tgsdklib.request.TrackingType;
import com.pelnotra.tgsdklib.utils.AdvertisingIdProvider;
import com.pelnotra.tgsdklib.utils.TGADUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rotating banner container. Ads wait in bannerList; currentBanner is the one on screen, and a
 * Handler message swaps it every interval seconds. The object made by getInstance has a
 * requestManager from the start; any other banner makes its own at its first request.
 */
public class TGADBanner extends RelativeLayout {
    /**
     * Queue of loaded ads waiting to be shown; null until loadAd runs.
     */
    private LinkedList<BannerAd> bannerList;
    private TGADBannerListener bannerListener;
    private int adWidth;
    private int adHeight;
    /**
     * Ad whose view is attached; null before the first ad loads after loadAd.
     */
    private BannerAd currentBanner;
    /**
     * Rotation period in seconds, multiplied by 1000 for the Handler delay, so the default 30
     * gives 30000 ms.
     */
    private int interval = 30;
    /**
     * Transparent view stacked over a WebView ad to catch taps meant for the web content; null
     * while an ImageView ad is shown.
     */
    private View clickOverlay;

    /**
     * Shared object returned by getInstance; cleared only by onDestory.
     */
    private static TGADBanner instance;

    private RequestManager requestManager;

    public TGADBanner(Context context) {
        super(context);
    }

    public TGADBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TGADBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 检查广告是否过期，如果过期，从列表中清除
     */
    private void checkExpirationTime() {
        // Indices are collected first and removed afterwards, so removal does not shift positions
        // that are still being scanned.
        List<Integer> expiredIndices = new ArrayList<Integer>();
        for (int i = 0; i < bannerList.size(); i++) {
            // Integer division drops the milliseconds. For example, with expirationTime 1700,
            // 1,700,500 ms gives 1700 > 1700, which is false, so the ad stays; at 1,701,000 ms,
            // 1701 > 1700 and it is dropped.
            if (System.currentTimeMillis() / 1000 > bannerList.get(i).expirationTime) {
                expiredIndices.add(i);
                TGADUtil.warning("过期了" + bannerList.get(i).adId);
            }
        }

        if (expiredIndices.size() > 0) {
            // Working from the highest index down keeps the lower indices valid. remove receives
            // the element rather than the index, so it deletes the first entry equal to it.
            Collections.reverse(expiredIndices);
            for (Integer offset : expiredIndices) {
                bannerList.remove(bannerList.get(offset));
            }
        }
    }

    /**
     * Package-private so BannerAd can report image download failures through onPreloadFailure.
     */
    TGADRequestListener requestListener = new TGADRequestListener() {
        @Override
        public void onPreloadSuccess(final JSONObject adInfoJson) {
            // One BannerAd is created per successful response. It reaches the list or the screen
            // only through onAdLoadListener, after its view has loaded.
            BannerAd bannerAd = new BannerAd(TGADBanner.this);
            bannerAd.setLoadListener(onAdLoadListener);
            bannerAd.parseAd(getContext(), adInfoJson);
        }

        @Override
        public void onPreloadFailure(String errorMsg) {
            //广告加载失败
            if (bannerListener != null) {
                bannerListener.onBannerLoadFailed(errorMsg);
            }
        }
    };

    private BannerAd.OnLoadListener onAdLoadListener = new BannerAd.OnLoadListener() {
        @Override
        public void onLoaded(BannerAd ad) {
            TGADUtil.warning("Config loaded");

            // Only the first ad to load after loadAd goes straight on screen; every later one is
            // queued.
            if (bannerList.isEmpty() && currentBanner == null) {
                currentBanner = ad;
                // An ImageView takes clicks directly, so no overlay is needed.
                if (currentBanner.adView instanceof ImageView) {
                    currentBanner.adView.setOnClickListener(onClickListener);
                    clickOverlay = null;
                    addView(currentBanner.adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                } else if (currentBanner.adView instanceof WebView) {
                    addView(currentBanner.adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // Added after the WebView so it sits on top and receives the taps.
                    clickOverlay = new View(getContext());
                    clickOverlay.setBackgroundColor(Color.parseColor("#00000000"));
                    clickOverlay.setOnClickListener(onClickListener);
                    addView(clickOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                // Sends the impression, then requests another ad so the queue starts filling while
                // this one shows.
                sendTracking(currentBanner, TrackingType.START);
                preloadWithAdid((Activity) getContext());
                if (mHandler != null) {
                    // Schedules the first swap; the Handler schedules every later one itself.
                    mHandler.sendEmptyMessageDelayed(1, interval * 1000);
                }
            } else {
                // offerFirst puts the newest ad at the head, so it is the next one the Handler
                // polls.
                bannerList.offerFirst(ad);
            }
        }
    };

    /**
     * The first call creates the banner and its RequestManager from the SDK's stored activity;
     * later calls ignore the context and return the same object.
     */
    public static TGADBanner getInstance(Context context) {
        if (instance == null) {
            instance = new TGADBanner(context);
            instance.requestManager = new RequestManager(TGADSDK.sharedInstance().mActivity.get(), instance.requestListener);
        }
        return instance;
    }

    /**
     * 获取配置项，拉取广告数据
     */
    private void preloadWithAdid(final Activity activity) {
        // A known advertising ID lets the request go out at once; otherwise the ID is looked up
        // first on a background thread.
        if (!TextUtils.isEmpty(TGADSDK.sharedInstance().aaid)) {
            if (requestManager == null) {
                requestManager = new RequestManager(activity, requestListener);
            }
            requestManager.requestAd("3", adWidth, adHeight);
        } else {
            try {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            // Runs off the UI thread; any exception is logged and an empty ID
                            // returned, so the request still goes out.
                            return AdvertisingIdProvider.getInstance(activity.getApplicationContext()).getAdvertisingId();
                        } catch (Exception e) {
                            TGADUtil.warning(e.getLocalizedMessage());
                            return "";
                        }
                    }

                    @Override
                    protected void onPostExecute(String aaid) {
                        // Only a non-empty ID is stored, so a failed lookup is tried again on the
                        // next preload; the request is made either way.
                        if (!TextUtils.isEmpty(aaid)) {
                            TGADSDK.sharedInstance().aaid = aaid;
                        }
                        // Same lazy creation as the direct path, so a banner not made by
                        // getInstance gets its RequestManager on its first request.
                        if (requestManager == null) {
                            requestManager = new RequestManager(activity, requestListener);
                        }
                        requestManager.requestAd("3", adWidth, adHeight);
                    }
                }.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TGADBanner loadAd() {
        // Resets the queue and the shown ad, taking down its views and its pending swap. loadAd
        // must run before any load callback or timer tick, because those dereference bannerList.
        bannerList = new LinkedList<BannerAd>();
        currentBanner = null;
        removeAllViews();
        mHandler.removeCallbacksAndMessages(null);
        // Casts the context to Activity; a banner built with any other Context type throws
        // ClassCastException here.
        preloadWithAdid((Activity) this.getContext());
        return this;
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The overlay and the ImageView both route here, and the URL is read from
            // currentBanner at tap time, so a tap opens the ad currently shown.
            if (currentBanner != null && !TextUtils.isEmpty(currentBanner.clickUrl)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentBanner.clickUrl));
                // When no app can handle the URL, nothing opens and no click is tracked or
                // reported.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                    sendTracking(currentBanner, TrackingType.WEBCLICK);
                    if (bannerListener != null) {
                        bannerListener.onClicked();
                    }
                }
            }
        }
    };

    public TGADBanner setBannerListener(TGADBannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    /**
     * Takes effect from the next scheduled swap; a pending one keeps its delay.
     */
    public TGADBanner setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /**
     * Sent with every ad request, so set it before loadAd.
     */
    public TGADBanner setAdSize(int w, int h) {
        this.adWidth = w;
        this.adHeight = h;
        return this;
    }

    /**
     * Only clears the shared instance; views, pending swaps and queued ads are left as they are.
     */
    public void onDestory() {
        instance = null;
    }

    /**
     * 定时切换广告的Handler
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        // Bound to the looper of the thread that constructed the banner; that thread must have a
        // Looper.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one sent: a rotation tick.
            switch (msg.what) {
                case 1:
                    if (clickOverlay != null) {
                        removeView(clickOverlay);
                    }
                    // The shown ad goes to the tail and the head comes off, so with an empty queue
                    // the same ad is polled back and shown again.
                    bannerList.offer(currentBanner);
                    BannerAd bannerAd = bannerList.poll();
                    // If the polled entry is null, no next tick is scheduled and rotation stops.
                    if (bannerAd != null) {
                        if (clickOverlay != null) {
                            removeView(clickOverlay);
                        }
                        clickOverlay = null;
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        // Swapped-in ads are centred, unlike the first ad.
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // The old view is removed before the new ad is added, so an ad that
                        // re-shows itself is not added twice.
                        removeView(currentBanner.adView);
                        addView(bannerAd.adView, params);
                        if (bannerAd.adView instanceof ImageView) {
                            bannerAd.adView.setOnClickListener(onClickListener);
                        } else if (bannerAd.adView instanceof WebView) {
                            clickOverlay = new View(getContext());
                            clickOverlay.setBackgroundColor(Color.parseColor("#00000000"));
                            clickOverlay.setOnClickListener(onClickListener);
                            addView(clickOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        }
                        currentBanner = bannerAd;
                        sendTracking(currentBanner, TrackingType.START);
                        // Fewer than 4 queued ads triggers another request; for example, with 3
                        // waiting, one more is fetched.
                        if (bannerList.size() < 4) {
                            preloadWithAdid((Activity) getContext());
                        }
                        // Expiry is checked only in the queue, so the ad just shown stays on
                        // screen until the next tick.
                        checkExpirationTime();
                        sendEmptyMessageDelayed(1, interval * 1000);
                    }
                    break;
            }
        }
    };

    public void sendTracking(BannerAd ad, TrackingType trackingType) {
        // An ad whose response had no tracking_events gets no tracking, and for START no onShow
        // call either.
        if (ad.trackingEvents == null) {
            return;
        }

        JSONArray array = null;

        try {
            switch (trackingType) {
                case START:
                    // The impressed flag makes onShow and the impression URLs fire only on an ad's
                    // first showing, not each time rotation brings it back.
                    if (!ad.impressed) {
                        if (bannerListener != null) {
                            bannerListener.onShow();
                        }
                        ad.impressed = true;
                        TGADUtil.debug("impression");
                        array = ad.trackingEvents.optJSONArray("impression");
                        // Each event's list is replaced with an empty array after reading, so a
                        // repeated click or load sends the URLs only the first time.
                        ad.trackingEvents.putOpt("impression", new JSONArray());
                    }
                    break;
                case WEBCLICK:
                    TGADUtil.debug("click");
                    array = ad.trackingEvents.optJSONArray("click");
                    ad.trackingEvents.putOpt("click", new JSONArray());
                    break;
                case LOADBEGIN:
                    TGADUtil.debug("load_start");
                    array = ad.trackingEvents.optJSONArray("download_start");
                    ad.trackingEvents.putOpt("download_start", new JSONArray());
                    break;
                case LOADSUCCESS:
                    TGADUtil.debug("load_success");
                    array = ad.trackingEvents.optJSONArray("download_success");
                    ad.trackingEvents.putOpt("download_success", new JSONArray());
                    break;
                default:
                    break;
            }
        } catch (Exception ignore) {
        }

        if (array != null) {
            RequestManager.sendTrackingUrls(array);
        }
    }

    /**
     * 从视图树中移除时，停止定时切换广告
     */
    @Override
    protected void onDetachedFromWindow() {
        // Stops rotation and drops pending ticks. Reattaching alone does not restart it; a later
        // loadAd does, once an ad loads.
        super.onDetachedFromWindow();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
