/*
 * Full-screen activity that plays a video ad for either the interstitial-video or the reward-video
 * controller, picked by whether the launching intent carries an "interstitial" extra, and then
 * shows an end dialog. onCreate builds the whole view tree in code: a container holding the
 * VideoPlayerView, a logo, a countdown badge, a delayed close button and optional bottom bars. It
 * then registers itself as the player callback and starts playback. Player callbacks update the
 * countdown and forward errors and completion to the chosen controller. Completion, the close
 * button or an allowed back press all lead to showFullScreenDialog, whose dialog is stored in
 * adData so the replay listener can dismiss it and rebuild the player; any other dismissal
 * finishes the activity.
 */
package com.pelnotra.yomobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.yomobads.ad.AdController;
import com.pelnotra.yomobads.ad.AdData;
import com.pelnotra.yomobads.interstitial.AdDialogContent;
import com.pelnotra.yomobads.interstitialvideo.InterstitialVideoAdController;
import com.pelnotra.yomobads.video.VideoPlayerCallback;
import com.pelnotra.yomobads.video.VideoPlayerView;
import com.pelnotra.yomobads.rewardvideo.RewardVideoAdController;
import com.pelnotra.yomobads.utils.DimenUtils;
import com.pelnotra.yomobads.utils.ResourceUtils;
import com.pelnotra.yomobads.utils.ScreenUtils;
import com.pelnotra.yomobads.utils.SdkTracker;
import com.pelnotra.yomobads.utils.ThreadUtils;

import java.util.Locale;

public class AdActivity extends Activity implements VideoPlayerCallback {

    /**
     * 视频播放器
     */
    private VideoPlayerView videoView;

    /**
     * 广告管理类
     */
    AdController adController;
    /**
     * 广告数据
     */
    private AdData adData;

    /**
     * 倒计时控件
     */
    private TextView countdownView;

    /**
     * logo 控件
     */
    private ImageView logoView;
    /**
     * 插屏或者激励
     */
    private boolean isInterstitial;
    /**
     * 是否可以被用户手动关闭
     */
    private boolean canClose = false;

    /**
     * 关闭按钮
     */
    private Button closeButton;

    /**
     * 底部广告栏（竖屏 / 横屏）
     */
    private View bottomPortraitView;
    /**
     * Both bottom bars are created together in onCreate when the ad has a bottom bar and stay null
     * otherwise; updateLayoutParams then shows one and hides the other by screen shape.
     */
    private View bottomLandView = null;


    /**
     * One shared handler for both bars and their buttons, so a tap anywhere on a bar or on its
     * button is reported the same way through adData.handleAdClick.
     */
    private View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adData.handleAdClick();
        }
    };

    /**
     * Fills every given bar with the same title, description and icon, found by resource name, so
     * both the portrait and landscape layouts must contain views with these names; a null icon
     * leaves the layout's own image in place.
     */
    private void bindBottomViews(View... views) {
        String title = adData.getTitle();
        String desc = adData.getDescription();
        Bitmap icon = adData.getIcon();
        Locale locale = Locale.getDefault();
        // Builds a tag such as "zh-CN" from the default locale; the country part may be empty,
        // giving e.g. "zh-".
        String language = locale.getLanguage() + "-" + locale.getCountry();
        for (View view : views) {
            TextView tvTitle = (TextView) ResourceUtils.findViewByName(view, "tvPelnotraTitle");
            TextView tvDesc = (TextView) ResourceUtils.findViewByName(view, "tvPelnotraDesc");
            ImageView iconView = (ImageView) ResourceUtils.findViewByName(view, "imgPelnotraIcon");
            tvTitle.setText(title);
            tvDesc.setText(desc);
            if (icon != null)
                iconView.setImageBitmap(icon);

            Button button = (Button) ResourceUtils.findViewByName(view, "btnPelnotraSignIn");
            // An exact match on zh-CN (case ignored) gives the simplified label, any other tag
            // starting with zh such as zh-TW gives the traditional label, and every other language
            // keeps the button text from the layout.
            if ("zh-cn".equalsIgnoreCase(language)) {
                button.setText("下载");
            } else if (!TextUtils.isEmpty(language) && (language.startsWith("zh") || language.startsWith("ZH"))) {
                button.setText("下載");
            }
            button.setOnClickListener(bottomClickListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen flag is set before any content exists, and hideSystemUi then hides the
        // navigation bar as well.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi();

        // Only the presence of the extra counts, not its value; without it the activity runs as a
        // reward video.
        isInterstitial = getIntent().hasExtra("interstitial");

        adController = isInterstitial ?
                InterstitialVideoAdController.getInstance() : RewardVideoAdController.getInstance();
        adData = adController.getAdData();

        final FrameLayout container = new FrameLayout(this);

        // Replay path, triggered from the end dialog: it shows the close button at once regardless
        // of the close delay, then swaps in a fresh player.
        adData.setReplayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                if (videoView == null) {
                    return;
                }
                // Dismissing fires the dismiss listener set in showFullScreenDialog, which
                // finishes the activity unless adData reports that it is replaying.
                adData.getDialog().dismiss();
                // The old player, made invisible by the dialog, is dropped entirely and a new one
                // built instead of restarting it.
                container.removeAllViews();
                videoView = null;
                videoView = new VideoPlayerView(AdActivity.this);
                // The replacement is added with wrap-content height and is not passed through
                // updateLayoutParams, so its size is not fitted to the screen here.
                container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                // Callbacks were registered on the discarded player, so the new one needs this
                // activity set as its listener before playing.
                videoView.setVideoplayerListener(AdActivity.this);
                videoView.stopPlayback();
                // 播放视频
                videoView.playVideo(adData.getVideoUrl());
                // 跳到播放位置
                videoView.startAt(0);
            }
        });

        // Orientation comes from the ad data, so rotation is fixed by the ad rather than by the
        // device.
        this.setRequestedOrientation(adData.getOrientation());

        SdkTracker.reportVideo(adData.getVideoUrl());

        // 根布局
        FrameLayout rootLayout = new FrameLayout(this);
        // The root is handed to adData before any children are added, so code holding adData can
        // reach the same layout.
        adData.setRootLayout(rootLayout);

        // 视频层
        videoView = new VideoPlayerView(this);
        container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        //logo
        logoView = new ImageView(AdActivity.this);
        // Logo, countdown and close button share a 31dp square size; the logo sits in the
        // bottom-end corner.
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                DimenUtils.dp2px(this, 31), DimenUtils.dp2px(
                this, 31)
        );
        logoParams.gravity = Gravity.BOTTOM | Gravity.END;
        logoParams.rightMargin = DimenUtils.dp2px(this, 10);
        logoParams.bottomMargin = DimenUtils.dp2px(this, 15);

        logoView.setScaleType(ImageView.ScaleType.FIT_XY);

        rootLayout.addView(logoView, logoParams);

        // 倒计时
        countdownView = new TextView(this);
        // The countdown badge sits top-left; its text is only written by onProgress.
        countdownView.setBackgroundResource(ResourceUtils.getResourceId("drawable", "pelnotra_circle_black"));
        countdownView.setTextColor(Color.parseColor("#ffffff"));
        countdownView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(
                DimenUtils.dp2px(this, 31), DimenUtils.dp2px(this, 31)
        );
        countdownParams.leftMargin = DimenUtils.dp2px(this, 10);
        countdownParams.topMargin = DimenUtils.dp2px(this, 10);
        rootLayout.addView(countdownView, countdownParams);

        //关闭按钮
        closeButton = new Button(this);
        // The close button sits top-right and starts gone; only the delay handler or the replay
        // listener makes it visible.
        closeButton.setBackgroundResource(ResourceUtils.getResourceId("drawable", "pelnotra_ad_close"));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                DimenUtils.dp2px(this, 31), DimenUtils.dp2px(this, 31)
        );
        closeParams.rightMargin = DimenUtils.dp2px(this, 10);
        closeParams.topMargin = DimenUtils.dp2px(this, 10);
        closeParams.gravity = Gravity.RIGHT;
        rootLayout.addView(closeButton, closeParams);
        closeButton.setVisibility(View.GONE);

        // This does not check canClose because the button is only visible once closing is allowed;
        // hiding it stops a second dialog from a double tap.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.setVisibility(View.GONE);
                videoView.pausePlayback();
                showFullScreenDialog();
            }
        });

        //如果需要延时后才可手动关闭，则在此处进行延时
        if (adData.getCloseDelaySeconds() != -1) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    canClose = true;
                    closeButton.setVisibility(View.VISIBLE);
                }
            }.sendEmptyMessageDelayed(1, adData.getCloseDelaySeconds() * 1000);
        }

        if (adData.hasBottomBar()) {
            if (bottomLandView == null) {
                bottomLandView = ResourceUtils.inflateLayout("pelnotra_bottom_land");
                rootLayout.addView(bottomLandView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        DimenUtils.dp2px(this, 93), Gravity.BOTTOM));
            }
            if (bottomPortraitView == null) {
                bottomPortraitView = ResourceUtils.inflateLayout("pelnotra_bottom");
                rootLayout.addView(bottomPortraitView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        DimenUtils.dp2px(this, 174), Gravity.BOTTOM));
            }

            // Portrait then landscape; both exist here because each is inflated just above when
            // null.
            bindBottomViews(new View[]{
                    bottomPortraitView, bottomLandView
            });

            bottomPortraitView.setOnClickListener(bottomClickListener);
            bottomLandView.setOnClickListener(bottomClickListener);
        }
        //设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // updateLayoutParams runs after setContentView so its fitted params replace the
        // MATCH_PARENT ones the player was added with, and so the right bottom bar is visible from
        // the first frame.
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        updateLayoutParams();
        // The listener is attached before playVideo so the first progress or error callback
        // already reaches this activity.
        videoView.setVideoplayerListener(this);

        videoView.playVideo(adData.getVideoUrl());
    }

    /**
     * Each resume restarts playback from position 0, so leaving and coming back replays the video
     * from the start rather than continuing. Once the end dialog has hidden the video it stays
     * stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && videoView.getVisibility() == View.VISIBLE)
            videoView.startAt(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here pairs with onResume, which restarts from 0 rather than resuming this paused
        // position.
        if (videoView != null)
            videoView.pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The player may call this off the main thread, so the text update is posted through
     * ThreadUtils.
     */
    @Override
    public void onProgress(final int max, final int progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (countdownView != null) {
                        // Progress and max are milliseconds, so this shows the whole seconds still
                        // to go. For example, max 15000 and progress 4000 give
                        // (15000 - 4000) / 1000 = 11. Errors are swallowed because the
                        // view may already be detached.
                        countdownView.setText(String.valueOf((max - progress) / 1000));
                    }
                } catch (Exception ignored) {
                }
            }
        });

    }

    /**
     * Only forwards the message to the controller; the activity stays open and no end dialog is
     * shown on error.
     */
    @Override
    public void onError(String msg) {
        if (isInterstitial) {
            InterstitialVideoAdController.getInstance().onVideoError(msg);
        } else {
            RewardVideoAdController.getInstance().onVideoError(msg);
        }
    }

    /**
     * The controller is told of completion before the end dialog is built, so the reward or
     * completion event does not depend on the dialog being shown.
     */
    @Override
    public void onComplete() {
        if (!isInterstitial) {
            RewardVideoAdController.getInstance().onRewardComplete();
        } else {
            InterstitialVideoAdController.getInstance().onVideoComplete();
        }
        showFullScreenDialog();
    }

    /**
     * Back is ignored until the close delay has passed, and super is never called, so back never
     * finishes the activity directly; clearing canClose makes further presses do nothing while the
     * dialog is up.
     */
    @Override
    public void onBackPressed() {
        if (canClose) {
            canClose = false;
            videoView.pausePlayback();
            showFullScreenDialog();
        }
    }

    /**
     * Fits the video to the screen while keeping its aspect ratio, but only when the screen and
     * video shapes differ; when they match, or the screen is square, the video keeps MATCH_PARENT
     * on both axes.
     */
    private void updateLayoutParams() {
        ScreenUtils screen = new ScreenUtils(getApplicationContext());
        int widthPixels = screen.getScreenWidth();
        int heightPixels = screen.getScreenHeight();
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Landscape screen with a portrait video: the width is scaled from the screen height. For
        // a 1920x1080 screen and a 720x1280 video, 1080 * 720 / 1280 = 607 px wide, centred.
        // Multiplying before dividing keeps integer precision.
        if (widthPixels > heightPixels) {
            if (bottomPortraitView != null && bottomLandView != null) {
                bottomPortraitView.setVisibility(View.GONE);
                bottomLandView.setVisibility(View.VISIBLE);
            }
            if (adData.getVideoWidth() < adData.getVideoHeight()) {
                videoParams = new FrameLayout.LayoutParams(heightPixels * adData.getVideoWidth() / adData.getVideoHeight(),
                        FrameLayout.LayoutParams.MATCH_PARENT);
                videoParams.gravity = Gravity.CENTER;

            }
        } else if (widthPixels < heightPixels) {

            if (bottomPortraitView != null && bottomLandView != null) {
                bottomPortraitView.setVisibility(View.VISIBLE);
                bottomLandView.setVisibility(View.GONE);
            }
            // Portrait screen with a landscape video: the height is scaled from the screen width.
            // For a 1080x1920 screen and a 1280x720 video, 1080 * 720 / 1280 = 607 px tall,
            // centred.
            if (adData.getVideoWidth() > adData.getVideoHeight()) {
                videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        widthPixels * adData.getVideoHeight() / adData.getVideoWidth());
                videoParams.gravity = Gravity.CENTER;
            }
        }
        // Creates a player only when none exists, so the params always have a target.
        if (videoView == null) {
            videoView = new VideoPlayerView(this);
        }
        videoView.setLayoutParams(videoParams);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This only runs when the activity handles configuration changes itself; then a rotation
        // re-fits the video and swaps the bottom bars without rebuilding the activity.
        updateLayoutParams();
    }


    /**
     * Ends playback on screen: hides the video and shows a non-cancelable full-screen dialog built
     * from adData, which the replay listener or the dialog content closes.
     */
    private void showFullScreenDialog() {
        if (videoView != null) {
            // Invisible rather than gone; onResume checks visibility, so returning to the activity
            // does not restart the video behind the dialog.
            videoView.setVisibility(View.INVISIBLE);
        }
        final Dialog fullScreenDialog = new Dialog(this);
        final Window window = fullScreenDialog.getWindow();
        // Without a window the method returns with the video already hidden and no dialog shown.
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Each time the system bars reappear, the flags are set again; from KitKat the sticky
        // immersive flag is used, before it low-profile mode.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 系统 UI 重新出现时再次隐藏状态栏和虚拟导航栏
                int vis = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                window.getDecorView().setSystemUiVisibility(vis);
            }
        });
        fullScreenDialog.setContentView(new AdDialogContent(this, adData));
        fullScreenDialog.show();
        // With cancel and outside-touch both disabled, the dialog closes only when code calls
        // dismiss.
        fullScreenDialog.setCancelable(false);
        fullScreenDialog.setCanceledOnTouchOutside(false);

        fullScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A plain dismissal ends the activity; during a replay it stays so the new player
                // can run.
                if (!adData.isReplaying()) {
                    finish();
                }
            }
        });

        // Zero padding and margins, match-parent size and minimum sizes equal to the display make
        // the dialog cover the whole screen.
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        window.getDecorView().setMinimumHeight(getResources().getDisplayMetrics().heightPixels);
        params.verticalMargin = 0f;
        params.horizontalMargin = 0f;
        window.getDecorView().setBackgroundColor(Color.RED);
        window.setAttributes(params);
        // Stored so the replay listener can later dismiss this same dialog.
        adData.setDialog(fullScreenDialog);
    }

    /**
     * 隐藏系统 UI，全屏显示
     */
    protected void hideSystemUi() {
        // Before KitKat the sticky immersive flag does not exist, so only hide-navigation and
        // fullscreen are set; from KitKat on the sticky flag keeps the bars hidden after a swipe
        // reveals them briefly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

}
