/*
 * Builds one ad from a server JSON object and serves it to the SDK's display code. parseAd copies
 * the text fields and starts the icon load. It then fetches the creative the ad needs: a video for
 * video types, plus an HTML page (remote URL, inline source or zipped package) or a master image.
 * Each asynchronous completion calls notifyLoadSuccess, which tells the load listener once, and
 * only after isReady finds every required part; isReady also starts a fresh load when the ad has
 * expired. createView and setRootLayout build the views on screen, and the report methods send
 * tracking URL lists taken from the parsed JSON to the shared tracker.
 */
package com.pelnotra.yomobads.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.yomobads.PelnotraAds;
import com.pelnotra.yomobads.net.EventTracker;
import com.pelnotra.yomobads.net.ImageLoadListener;
import com.pelnotra.yomobads.net.TrackerProvider;
import com.pelnotra.yomobads.utils.DownloadManager;
import com.pelnotra.yomobads.utils.ImageLoader;
import com.pelnotra.yomobads.utils.ResourceUtils;
import com.pelnotra.yomobads.utils.SdkTracker;
import com.pelnotra.yomobads.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fields are written from download and image callbacks and read by isReady and the view builders.
 * A view built before those callbacks finish shows only the parts that have arrived.
 */
public class PelnotraAdImpl implements AdData {

    private int placementId;

    /**
     * Requested orientation of the top activity at the time the ad was created.
     */
    private int orientation = 0;
    /**
     * A value of 1 sends clicks to the download manager, and any other value opens clickUrl. A
     * value of 2 also stores a mini-program id and path.
     */
    private int actionType = 0;
    private boolean webContentEnabled;
    /**
     * Page mode taken from the JSON. 0 means no page, 1 a remote URL, 2 inline HTML and 3 a zipped
     * page unpacked to local storage. Any other non-zero value turns on web content but still
     * loads the master image.
     */
    private int videoLpType;

    private String htmlUrl;
    private String htmlSource;

    private PelnotraAdType adType;

    private EventTracker tracker;
    private JSONObject trackingEvents;
    private JSONObject videoTrackingEvents;

    private IPelnotraLoadListener loadListener;
    private IPelnotraAdlistener adListener;
    private String adId;
    private String title;
    private String goalName;
    private String description;
    private String clickUrl;
    private String unzippedPath;
    /**
     * Local path of the downloaded video. It stays null until the download finishes, and video ads
     * are not ready before then.
     */
    private String videoPath = null;
    /**
     * Stays -1 unless an interstitial video supplies skip_second. getCloseDelaySeconds returns it.
     */
    private int skipSeconds = -1;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Expiry in epoch seconds. 0 means the ad never expires.
     */
    private long expirationTime;
    /**
     * True while the user replays the ad. It suppresses the impression, download and video
     * tracking so a replay does not report them twice. Closing the ad clears it.
     */
    private boolean replayed = false;
    private Bitmap iconBitmap;
    private Bitmap imageBitmap;
    private View.OnClickListener replayListener;
    private Dialog dialog;
    private Handler handler;
    /**
     * Taken from ad_control.show_ad. Only the value 1 turns on the bottom bar.
     */
    private int showAdFlag = 0;
    /**
     * Ensures the load listener hears about success at most once.
     */
    private boolean loadNotified = false;

    private String miniProgramId;
    private String miniProgramPath;
    private String bundleId;

    /**
     * Reverses AdConfig's codes: 0 reward video, 1 interstitial, 2 native, 3 banner, 4
     * interstitial video. Any other code leaves adType null. Orientation is captured once here
     * from the top activity, and the tracker is the instance shared through TrackerProvider.
     */
    public PelnotraAdImpl(int adTypeCode, int placementId) {
        switch (adTypeCode) {
            case 2:
                adType = PelnotraAdType.NATIVE;
                break;
            case 1:
                adType = PelnotraAdType.INTERSTITIAL;
                break;
            case 0:
                adType = PelnotraAdType.REWARDVIDEO;
                break;
            case 3:
                adType = PelnotraAdType.BANNER;
                break;
            case 4:
                adType = PelnotraAdType.INTERSTITIALVIDEO;
                break;
            default:
                break;
        }
        this.placementId = placementId;
        Activity topActivity = ThreadUtils.getTopActivity();
        if (topActivity != null) {
            orientation = topActivity.getRequestedOrientation();
        }

        this.tracker = TrackerProvider.getInstance();
    }

    /**
     * The client overrides only call super, so navigation and loading keep the default WebView
     * behavior. JavaScript and DOM storage are on for HTML creatives. File access is on only for
     * mode 3, cross access from file URLs is off on API 16 and later, and mixed content uses
     * compatibility mode on API 21 and later.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebViewClient webviewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowContentAccess(true);
        // only the unpacked local page is read from the file system
        webSettings.setAllowFileAccess(videoLpType == 3);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webviewClient);
    }

    /**
     * Called after each part arrives and again when a listener is attached, so whichever call
     * comes last sends the notification. With no listener the flag stays false, so setLoadListener
     * can still report later. Because it calls isReady, it can start a reload for an expired ad.
     */
    private void notifyLoadSuccess() {
        if (loadNotified) {
            return;
        }
        if (!isReady()) {
            return;
        }
        if (loadListener != null) {
            loadNotified = true;
            loadListener.onLoadSuccess(adType);
        }
    }

    @Override
    public View createView(int viewWidth, int viewHeight) {
        try {
            // A banner is only the image, stretched with FIT_XY, and the whole image is clickable.
            // No layout is inflated for it.
            if (adType == PelnotraAdType.BANNER) {
                ImageView bannerView = new ImageView(ThreadUtils.getAppContext());
                if (imageBitmap != null) {
                    bannerView.setImageBitmap(imageBitmap);
                }
                bannerView.setOnClickListener(clickListener);
                bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
                return bannerView;
            }

            // Square or wider sizes use the landscape layout. For example, 1920x1080 gives
            // pelnotra_interstitial_land, while 1080x1920 keeps pelnotra_interstitial.
            String layoutRes = "pelnotra_interstitial";
            if (viewHeight <= viewWidth) {
                layoutRes += "_land";
            }
            View view = ResourceUtils.inflateLayout(layoutRes);
            View close = ResourceUtils.findViewByName(view, "tvPelnotraClose");
            View btnCTA = ResourceUtils.findViewByName(view, "rv_bottom");
            Button button = (Button) ResourceUtils.findViewByName(view, "btnPelnotraSignIn");
            View replayButton = ResourceUtils.findViewByName(view, "imgPelnotraReplay");

            // maxRetry is used as the postDelayed delay in milliseconds before the close control
            // appears, and zero shows it at once. The handler is created lazily on the main looper
            // and reused for later views.
            if (close != null) {
                if (PelnotraAds.getInstance().maxRetry == 0) {
                    close.setVisibility(View.VISIBLE);
                } else {
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            close.setVisibility(View.VISIBLE);
                        }
                    }, PelnotraAds.getInstance().maxRetry);
                }
            }

            // Clears replayed so the next showing reports tracking again. It then tells the ad
            // listener and dismisses the dialog, if one was given through setDialog.
            View.OnClickListener closeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replayed = false;
                    if (adListener != null) {
                        adListener.onAdClose();
                    }
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }
            };
            if (close != null) {
                close.setOnClickListener(closeListener);
            }
            // A language-country pair of zh-CN, in any case, gets the simplified-script label.
            // Other zh variants, such as zh-TW, get the traditional-script label, and other
            // locales keep the layout's text. The CTA row is wired only when the button exists.
            if (button != null) {
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage() + "-" + locale.getCountry();
                if ("zh-cn".equalsIgnoreCase(language)) {
                    button.setText("下载");
                } else if (!TextUtils.isEmpty(language)
                        && (language.startsWith("zh") || language.startsWith("ZH"))) {
                    button.setText("下載");
                }
                button.setOnClickListener(clickListener);
                if (btnCTA != null) {
                    btnCTA.setOnClickListener(clickListener);
                }
            }
            // The replay button is shown only when a replay listener has been set. It sets
            // replayed before delegating, so tracking during the replay is skipped.
            if (replayListener != null && replayButton != null) {
                replayButton.setVisibility(View.VISIBLE);
                replayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replayed = true;
                        replayListener.onClick(v);
                    }
                });
            }

            // The web content path returns early, so the icon, background, title and description
            // are not filled in. If the layout has no pelnotra_webview, it falls through to the
            // image layout.
            if (webContentEnabled) {
                WebView webView = (WebView) ResourceUtils.findViewByName(view, "pelnotra_webview");
                if (webView != null) {
                    // Resolves the unpacked page's index.html through SdkTracker. Only mode 3
                    // loads it.
                    String filepath = SdkTracker.resolvePath(unzippedPath) + File.separator + "index.html";
                    webView.setVisibility(View.VISIBLE);
                    configureWebView(webView);
                    if (videoLpType == 1 && !TextUtils.isEmpty(htmlUrl)) {
                        try {
                            // htmlUrl is stored URL-encoded and decoded as UTF-8 before loading.
                            // An encoding exception leaves the page blank.
                            webView.loadUrl(URLDecoder.decode(htmlUrl, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                        }
                    } else if (videoLpType == 2 && !TextUtils.isEmpty(htmlSource)) {
                        webView.loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);
                    } else if (videoLpType == 3 && !TextUtils.isEmpty(filepath)) {
                        webView.loadUrl("file:///" + filepath);
                    }

                    return view;
                }
            }

            ImageView icon = (ImageView) ResourceUtils.findViewByName(view, "imgPelnotraIcon");
            if (iconBitmap != null && icon != null) {
                icon.setImageBitmap(iconBitmap);
            }
            ImageView bg = (ImageView) ResourceUtils.findViewByName(view, "imgPelnotraBg");
            if (bg != null) {
                bg.setImageBitmap(imageBitmap);
            }
            TextView title = (TextView) ResourceUtils.findViewByName(view, "tvPelnotraTitle");
            if (title != null) {
                title.setText(getTitle());
            }
            TextView desc = (TextView) ResourceUtils.findViewByName(view, "tvPelnotraDesc");
            if (desc != null) {
                desc.setText(description);
            }
            return view;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public AdData setLoadListener(IPelnotraLoadListener loadListener) {
        this.loadListener = loadListener;
        notifyLoadSuccess();
        return this;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleAdClick();
        }
    };

    /**
     * Missing keys become an empty string or 0 through the opt getters. The icon is loaded, but it
     * is not part of readiness. A failure reaches the load listener only if the listener is
     * already attached when the failure happens.
     */
    public AdData parseAd(JSONObject adObject) {
        adId = adObject.optString("ad_id");
        title = adObject.optString("title");
        description = adObject.optString("description");
        clickUrl = adObject.optString("click_through_url");

        JSONObject goalInfo = adObject.optJSONObject("goal_info");
        if (goalInfo != null) {
            goalName = goalInfo.optString("name");
            bundleId = goalInfo.optString("bundle");
        }

        String iconUrl = adObject.optString("icon");
        ImageLoader.getInstance().load(iconUrl, new ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                iconBitmap = bitmap;
            }

            @Override
            public void onImageLoadFailed(String errMsg) {
                Log.d("PelnotraAds", "onImageLoadFailed:     icon");
            }
        });

        actionType = adObject.optInt("action_type");
        if (actionType == 2) {
            miniProgramId = adObject.optString("miniprogramid");
            miniProgramPath = adObject.optString("miniprogrampath");
        }
        expirationTime = adObject.optLong("expiration_time");
        trackingEvents = adObject.optJSONObject("tracking_events");

        JSONObject adControl = adObject.optJSONObject("ad_control");
        if (adControl != null) {
            showAdFlag = adControl.optInt("show_ad");
        }

        // Without a creatives object nothing is downloaded, so no image or page ever arrives and
        // isReady stays false.
        JSONObject creatives = adObject.optJSONObject("creatives");
        if (creatives != null) {
            // A video ad whose creatives lack a "video" object fails its load here.
            if (adType == PelnotraAdType.REWARDVIDEO || adType == PelnotraAdType.INTERSTITIALVIDEO) {
                JSONObject videoObj = creatives.optJSONObject("video");
                if (videoObj == null) {
                    if (loadListener != null) {
                        loadListener.onLoadFailed(adType, "Video load Failed");
                    }
                    return this;
                }
                videoWidth = videoObj.optInt("width");
                videoHeight = videoObj.optInt("height");
                if (adType == PelnotraAdType.INTERSTITIALVIDEO) {
                    skipSeconds = videoObj.optInt("skip_second");
                }
                videoTrackingEvents = videoObj.optJSONObject("tracking_events");

                // Download start is reported before the video is fetched, and success is reported
                // in onFileReady. Both are skipped while replaying.
                reportDownloadStart();

                new ResourceDownloader(
                        videoObj.optString("md5"), videoObj.optString("video_url"),
                        new DownloadListener() {
                            @Override
                            public void onFileReady(String filePath) {
                                reportDownloadSuccess();
                                // Reads the size from the file only when the JSON width or height
                                // is 0 or missing. For example, width 0 with height 720 rereads
                                // both values. A NumberFormatException is an
                                // IllegalArgumentException, so a missing metadata value is
                                // swallowed and keeps whatever was already assigned.
                                if (videoWidth == 0 || videoHeight == 0) {
                                    try {
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        try {
                                            retriever.setDataSource(ThreadUtils.getAppContext(),
                                                    Uri.parse(filePath));
                                            videoWidth = Integer.parseInt(retriever
                                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                            videoHeight = Integer.parseInt(retriever
                                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                        } finally {
                                            retriever.release();
                                        }
                                    } catch (IllegalArgumentException | SecurityException | IOException ignored) {
                                    }
                                }
                                // Set after the size, so by the time isReady sees the path the
                                // dimensions are final.
                                videoPath = filePath;

                                notifyLoadSuccess();
                            }

                            @Override
                            public void onFileError(String url, String code) {
                                Log.d("PelnotraAds", "onFailed: video");
                                if (loadListener != null) {
                                    loadListener.onLoadFailed(adType, "Video load Failed");
                                }
                            }
                        });
            }

            // Read from the ad object, not from creatives. For video ads this page or image is
            // fetched as well as the video, and isReady needs both.
            videoLpType = adObject.optInt("video_lp_type");
            webContentEnabled = (videoLpType != 0);
            switch (videoLpType) {
                case 1:
                    JSONObject htmlInfo = creatives.optJSONObject("html");
                    if (htmlInfo != null) {
                        htmlUrl = htmlInfo.optString("url");
                    }
                    // Modes 1 and 2 need no download, so readiness is checked at once. A video ad
                    // still waits for its video.
                    notifyLoadSuccess();
                    break;
                case 2:
                    JSONObject htmlObject = creatives.optJSONObject("html");
                    if (htmlObject != null) {
                        htmlSource = htmlObject.optString("source");
                    }
                    notifyLoadSuccess();
                    break;
                case 3:
                    // download the ad's zipped html page and unpack it next to the downloaded file
                    JSONObject htmlZip = creatives.optJSONObject("html");
                    // Falls back to an empty URL when there is no html object.
                    String htmlPackage = htmlZip != null ? htmlZip.optString("url") : "";
                    new ResourceDownloader(
                            "", htmlPackage, new DownloadListener() {
                        @Override
                        public void onFileReady(String filePath) {
                            String zipFileName = ImageLoader.getFileName(htmlPackage);
                            // Drops the last four characters of the file name to name the unpack
                            // folder, so page.zip becomes page. createView resolves the same name
                            // through SdkTracker.resolvePath.
                            String extractDir = zipFileName.substring(0, zipFileName.length() - 4);
                            try {
                                SdkTracker.unzip(filePath, SdkTracker.resolvePath(extractDir));
                                unzippedPath = extractDir;
                                // A failed unzip leaves unzippedPath unset and reports a load
                                // failure, so the ad does not report ready through this path.
                                notifyLoadSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (loadListener != null) {
                                    loadListener.onLoadFailed(adType, "Page load Failed");
                                }
                            }
                        }

                        @Override
                        public void onFileError(String url, String code) {
                            Log.d("PelnotraAds", "onFailed: " + code);
                            if (loadListener != null) {
                                loadListener.onLoadFailed(adType, "Page load Failed");
                            }
                        }
                    });
                    break;
                default:
                    // Only the master image is used. On success the bitmap is stored and readiness
                    // is checked.
                    JSONObject image = creatives.optJSONObject("image");
                    if (image != null) {
                        JSONObject masterImg = image.optJSONObject("master");
                        if (masterImg != null) {
                            ImageLoader.getInstance().load(masterImg.optString("url"), new ImageLoadListener() {
                                @Override
                                public void onImageLoaded(Bitmap bitmap) {
                                    imageBitmap = bitmap;
                                    notifyLoadSuccess();
                                }

                                @Override
                                public void onImageLoadFailed(String errMsg) {
                                    Log.d("PelnotraAds", "onImageLoadFailed: image");
                                    if (loadListener != null) {
                                        loadListener.onLoadFailed(adType, "Image load Failed");
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        }

        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void setReplayListener(View.OnClickListener listener) {
        replayListener = listener;
    }

    /**
     * According to lp type, add a webview as interstitialVideo cover
     *
     * @param viewGroup video playing parent view
     */
    @Override
    public void setRootLayout(ViewGroup viewGroup) {
        // Only modes 1 and 2 add a page here, and every other mode adds nothing. The black cover
        // is added after the page, so it is drawn on top of the page.
        WebView webView = null;
        if (videoLpType == 1 && !TextUtils.isEmpty(
                htmlUrl)) {
            try {
                webView = new WebView(ThreadUtils.getAppContext());
                configureWebView(webView);
                webView.loadUrl(URLDecoder.decode(htmlUrl, "UTF-8"));
                viewGroup.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (UnsupportedEncodingException e) {
            }
        } else if (videoLpType == 2 && !TextUtils.isEmpty(htmlSource)) {
            webView = new WebView(ThreadUtils.getAppContext());
            configureWebView(webView);
            webView.loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);
            viewGroup.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (webView != null) {
            View cover = new View(ThreadUtils.getAppContext());
            cover.setBackgroundColor(Color.parseColor("#000000"));
            viewGroup.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setAdListener(IPelnotraAdlistener adListener) {
        this.adListener = adListener;

    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Bitmap getIcon() {
        return iconBitmap;
    }

    @Override
    public String getVideoUrl() {
        return videoPath;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean hasWebContent() {
        return webContentEnabled;
    }

    @Override
    public boolean isReplaying() {
        return replayed;
    }

    @Override
    public boolean hasBottomBar() {
        return showAdFlag == 1;
    }

    @Override
    public boolean isReady() {
        // A page needs web content enabled and a URL, inline source or unpacked folder. Either
        // that page or the image is enough as a base.
        boolean pageReady = false;
        // A page counts as ready only when a URL, inline source or unpacked page (type 3) exists.
        if (webContentEnabled && (!TextUtils.isEmpty(htmlUrl) || !TextUtils.isEmpty(htmlSource)
                || !TextUtils.isEmpty(unzippedPath))) {
            pageReady = true;
        }
        boolean isReady = pageReady || imageBitmap != null;
        // Video types also need videoPath. A banner needs only its image, whatever the page state.
        switch (adType) {
            case REWARDVIDEO:
            case INTERSTITIALVIDEO:
                if (!TextUtils.isEmpty(videoPath) && isReady) {
                    // An expired ad starts a new load of the same type and reports not ready.
                    // Because notifyLoadSuccess calls this method, such a reload can start from a
                    // download callback too.
                    if (isExpired()) {
                        if (adType == PelnotraAdType.REWARDVIDEO) {
                            PelnotraAds.loadRewardVideo();
                        } else {
                            PelnotraAds.loadIntertitialVideo();
                        }
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            case INTERSTITIAL:
                if (isReady) {
                    if (isExpired()) {
                        PelnotraAds.loadIntertitial();
                        return false;
                    } else {
                        return true;
                    }
                }
                return false;
            case BANNER:
                return imageBitmap != null;
        }
        return false;
    }

    @Override
    public void handleAdClick() {
        if (adListener != null) {
            adListener.onAdClick();
        }
        reportClick();
        // Any action type other than 1 opens clickUrl with ACTION_VIEW, and only when some
        // activity resolves the intent. Nothing opens when there is no top activity. Type 1 starts
        // the download manager, and only when a bundle id is set.
        if (actionType != 1) {
            Activity activity = ThreadUtils.getTopActivity();
            if (activity != null) {
                if (!TextUtils.isEmpty(clickUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(getBundleId())) {
                DownloadManager.getInstance().startDownload(this);
            }
        }
    }

    @Override
    public String getBundleId() {
        return bundleId;
    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * Converts the clock to whole seconds before comparing. With an expiry of 1000, a clock of
     * 1,000,999 ms gives 1000, which is not expired, while 1,001,000 ms gives 1001, which is
     * expired. An expiry of 0 never expires.
     */
    public boolean isExpired() {
        return expirationTime != 0L
                && System.currentTimeMillis() / 1000L > expirationTime;
    }

    /**
     * Unlike impressions, clicks are reported even during a replay.
     */
    public void reportClick() {
        if (trackingEvents != null) {
            tracker.report(trackingEvents.optJSONArray("click"));
        }
    }

    public void reportDownloadStart() {
        if (trackingEvents != null && !replayed) {
            tracker.report(trackingEvents.optJSONArray("download_start"));
        }
    }

    public void reportDownloadSuccess() {
        if (trackingEvents != null && !replayed) {
            tracker.report(trackingEvents.optJSONArray("download_success"));
        }
    }

    @Override
    public void reportImpression() {
        if (trackingEvents != null && !replayed) {
            tracker.report(trackingEvents.optJSONArray("impression"));
        }
    }

    /**
     * Install events are reported even during a replay.
     */
    @Override
    public void reportInstallStart() {
        if (trackingEvents != null) {
            tracker.report(trackingEvents.optJSONArray("install_start"));
        }
    }

    @Override
    public void reportInstallSuccess() {
        if (trackingEvents != null) {
            tracker.report(trackingEvents.optJSONArray("install_success"));
        }
    }

    @Override
    public int getCloseDelaySeconds() {
        return skipSeconds;
    }

    /**
     * Video start and complete come from the video's own tracking_events, not from the ad's
     * tracking_events.
     */
    @Override
    public void reportVideoStart() {
        if (videoTrackingEvents != null && !replayed) {
            tracker.report(videoTrackingEvents.optJSONArray("start"));
        }
    }

    @Override
    public void reportVideoComplete() {
        if (videoTrackingEvents != null && !replayed) {
            tracker.report(videoTrackingEvents.optJSONArray("complete"));
        }
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }
}
