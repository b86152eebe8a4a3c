/*
 * Robolectric tests that drive the PelnotraAds SDK end to end against a local MockWebServer. The
 * server answers the ad request with a JSON ad built by ad(), serves creatives and tracking URLs,
 * and records every requested path. Each test loads an ad type, then checks the listener events
 * collected in events, the requests collected in paths, and the dialog or AdActivity views the SDK
 * builds. setUp clears the SDK singleton, so every test starts uninitialised and must call init()
 * before a load does anything.
 */
package com.pelnotra.yomobads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.yomobads.ad.AdConfig;
import com.pelnotra.yomobads.ad.IPelnotraAdlistener;
import com.pelnotra.yomobads.ad.IPelnotraLoadListener;
import com.pelnotra.yomobads.ad.IPelnotraVideoListener;
import com.pelnotra.yomobads.ad.PelnotraAdType;
import com.pelnotra.yomobads.ad.ResourceDownloader;
import com.pelnotra.yomobads.utils.SdkTracker;
import com.pelnotra.yomobads.video.VideoPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PelnotraAdsTest {
    /**
     * Served as the body for any requested path ending in .png, so icon and image downloads
     * receive these bytes instead of text.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Single-quoted ad JSON with one ad. Every URL starts with B/ and ad() rewrites it to the
     * server root, so each tracking kind requests its own /t/ path and can be counted on its own;
     * skip_second 5 sets when the interstitial video's close view appears.
     */
    private static final String AD = "{'ads':[{'ad_id':'a1','title':'Fort Ad','description':'Play now',"
            + "'click_through_url':'B/app.apk','icon':'B/icon.png','action_type':0,'expiration_time':0,"
            + "'goal_info':{'name':'Fort','bundle':'com.example.fort'},'ad_control':{'show_ad':1},"
            + "'tracking_events':{'impression':['B/t/imp'],'click':['B/t/click'],'download_start':['B/t/ds'],"
            + "'download_success':['B/t/dok'],'install_start':['B/t/is'],'install_success':['B/t/iok']},"
            + "'creatives':{'image':{'master':{'url':'B/img.png'}},'video':{'video_url':'B/v.mp4','md5':'',"
            + "'width':720,'height':1280,'skip_second':5,'tracking_events':{'start':['B/t/vs'],'complete':['B/t/vc']}}}}]}";

    private final MockWebServer server = new MockWebServer();
    /**
     * Written from listener callbacks and from the server's dispatch threads, hence synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Queued bodies for /ad requests, guarded by synchronizing on the list itself because dispatch
     * runs on a server thread.
     */
    private final LinkedList<MockResponse> adReplies = new LinkedList<>();
    private final Map<String, MockResponse> routes = new HashMap<>();
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Resets the static singleton, so a test that has not called init() sees an uninitialised
        // SDK.
        Field instance = PelnotraAds.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Without this clearing, the cache could resolve the authority to directories from an
        // earlier test's application.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots of an earlier test's dirs
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every path is recorded before it is routed, so count() also sees tracking and
                // download requests.
                String path = request.getPath();
                paths.add(path);
                synchronized (adReplies) {
                    if (path.equals("/ad")) {
                        // With more than one reply queued, each /ad request consumes the head. The
                        // last reply is only peeked, so it answers every later request; reply("x",
                        // "") serves x once and then the unchanged ad.
                        return adReplies.size() > 1 ? adReplies.poll() : adReplies.peek();
                    }
                }
                if (routes.containsKey(path)) {
                    return routes.get(path);
                }
                // Fallback: .png paths get PNG, and any other path gets a text body naming the
                // path.
                return path.endsWith(".png") ? new MockResponse().setBody(new Buffer().write(PNG))
                        : new MockResponse().setBody("file:" + path);
            }
        });
        server.start();
        // Points the SDK's ad request at the mock server before any load.
        AdConfig.requestUrl = server.url("/ad").toString();
        // Queues the unchanged ad, so failure tests can overwrite entry 0 with set(0, ...).
        reply("");
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A single Listener receives load, ad and video callbacks, so all of them land in events.
        Listener listener = new Listener();
        PelnotraAds.setLoadLstener(listener);
        PelnotraAds.setAdListener(listener);
        PelnotraAds.setVideoListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Replaces the whole /ad queue: change is served first, then each of more in order, and the
     * last one is repeated.
     */
    private void reply(String change, String... more) {
        synchronized (adReplies) {
            adReplies.clear();
            adReplies.add(new MockResponse().setBody(ad(change)));
            for (String m : more) {
                adReplies.add(new MockResponse().setBody(ad(m)));
            }
        }
    }

    /**
     * A change of the form "old=new" replaces every occurrence of old with new. Neither side may
     * contain '=', since only kv[0] and kv[1] are used. For example,
     * "'action_type':0='action_type':1" turns the link ad into a download ad; an empty change
     * leaves AD as is.
     */
    private String ad(String change) {
        String[] kv = change.isEmpty() ? new String[0] : change.split("=");
        String json = kv.length == 0 ? AD : AD.replace(kv[0], kv[1]);
        // Quotes become JSON double quotes, and every B/ becomes the server's root URL, so the
        // /t/imp entry is requested from this server.
        return json.replace('\'', '"').replace("B/", server.url("/").toString());
    }

    private void init() {
        PelnotraAds.init(host, "app1");
    }

    /**
     * Polls up to 1000 times, about 10 seconds plus idling. Each pass runs the main looper's
     * queued work so callbacks posted from background threads get delivered; the final assert
     * fails the test if the condition never held.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private void loadReady(Runnable load, String type) throws Exception {
        init();
        load.run();
        await(() -> events.contains("loaded:" + type));
    }

    /**
     * Under Robolectric the show call only records the started intent. This helper checks that the
     * intent targets AdActivity and then creates and resumes that activity from it.
     */
    private AdActivity showActivity(Runnable show) {
        show.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    /**
     * Resolves the view id by its resource name at run time instead of through the generated R
     * class.
     */
    private View view(View root, String name) {
        return root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private View dialogView(String name) {
        // Searches the most recently created dialog, which is where the SDK places its end card
        // and interstitial views.
        return view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, or null when
     * none exists under root.
     */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private int count(String path) {
        // Copies first because frequency iterates, and the server thread may append to paths at
        // the same time.
        return Collections.frequency(new ArrayList<>(paths), path);
    }

    private void complete(AdActivity activity) {
        VideoPlayerView video = find(activity.getWindow().getDecorView(), VideoPlayerView.class);
        // Fires the video's completion callback directly, as if playback had reached the end, then
        // drains the main looper so the SDK's end handling runs.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup root(Activity activity) {
        // The first child of the content frame is the SDK's layout root. Tests read its children
        // by position, so they depend on the order the SDK adds them.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void initWithResourcesLetsLoadsGoAhead() throws Exception {
        // Before init() a load must send nothing; the sleep gives any stray request time to reach
        // the server.
        PelnotraAds.loadRewardVideo();
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());

        init();
        PelnotraAds.loadRewardVideo();
        RecordedRequest adRequest = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(adRequest);
        assertEquals("/ad", adRequest.getPath());
    }

    @Test
    public void rewardVideoLoadsPlaysAndEndsWithTheAdDialog() throws Exception {
        loadReady(PelnotraAds::loadRewardVideo, "REWARDVIDEO");
        String body = server.takeRequest().getBody().readUtf8();
        // The request body must carry ad_type 0 for a reward video and sim_status 0 as reported
        // under Robolectric.
        assertTrue(body, body.contains("\"ad_type\":0") && body.contains("\"sim_status\":0"));
        assertTrue(paths.contains("/v.mp4"));
        assertTrue(PelnotraAds.couldShow(PelnotraAdType.REWARDVIDEO));

        AdActivity activity = showActivity(PelnotraAds::showRewardVideo);
        VideoPlayerView video = find(activity.getWindow().getDecorView(), VideoPlayerView.class);
        // The player must be given the downloaded local file rather than the remote URL.
        assertEquals(SdkTracker.getFilePath("v.mp4"), shadowOf(video).getVideoPath());
        shadowOf(video).setDuration(15000);
        video.seekTo(4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With duration 15000 ms and position 4000 ms, the countdown child shows (15000 - 4000) /
        // 1000 = 11 seconds left.
        assertEquals("11", ((TextView) root(activity).getChildAt(2)).getText().toString());

        complete(activity);
        assertTrue(events.contains("finish"));
        // After completion the end card dialog shows the ad title and a replay button, and closing
        // it finishes the activity.
        assertEquals("Fort Ad", ((TextView) dialogView("tvPelnotraTitle")).getText().toString());
        assertEquals(View.VISIBLE, dialogView("imgPelnotraReplay").getVisibility());
        dialogView("tvPelnotraClose").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("close"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialShowsItsViewAndClosesAfterTheDelay() throws Exception {
        loadReady(PelnotraAds::loadIntertitial, "INTERSTITIAL");
        // The test pairs this value with a three-second looper advance before the close view must
        // appear.
        PelnotraAds.getInstance().maxRetry = 3000;
        PelnotraAds.showInterstitial();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Fort Ad", ((TextView) dialogView("tvPelnotraTitle")).getText().toString());
        assertEquals("Play now", ((TextView) dialogView("tvPelnotraDesc")).getText().toString());
        assertNotNull(((ImageView) dialogView("imgPelnotraBg")).getDrawable());
        assertEquals(View.VISIBLE, dialogView("btnPelnotraSignIn").getVisibility());
        assertEquals(View.GONE, dialogView("tvPelnotraClose").getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, dialogView("tvPelnotraClose").getVisibility());
        dialogView("tvPelnotraClose").performClick();
        assertTrue(events.contains("show") && events.contains("close"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void interstitialVideoOpensAdActivityClosableAfterSkipSeconds() throws Exception {
        loadReady(PelnotraAds::loadIntertitialVideo, "INTERSTITIALVIDEO");
        AdActivity activity = showActivity(PelnotraAds::showInterstitialVideo);
        assertTrue(activity.getIntent().hasExtra("interstitial"));
        // Child 3 of the layout root is the close view. It is hidden at first and shown once the
        // main looper has advanced by skip_second, which is 5 in AD.
        View close = root(activity).getChildAt(3);
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void clickOpensTheUrlOrDownloadsAndInstallsTheApp() throws Exception {
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        // Registers an activity that handles VIEW for http, so the link ad's click resolves to a
        // browser intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        loadReady(PelnotraAds::loadIntertitial, "INTERSTITIAL");
        PelnotraAds.showInterstitial();
        dialogView("btnPelnotraSignIn").performClick();
        assertTrue(events.contains("click"));
        // With action_type 0, a click opens click_through_url directly.
        assertEquals(server.url("/app.apk").toString(), shadowOf(app).getNextStartedActivity().getDataString());

        events.clear();
        // With action_type 1, a click downloads the APK and then starts an install intent, checked
        // below.
        reply("'action_type':0='action_type':1");
        PelnotraAds.loadIntertitial();
        await(() -> events.contains("loaded:INTERSTITIAL"));
        PelnotraAds.showInterstitial();
        dialogView("btnPelnotraSignIn").performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // Install uses a FileProvider content URI with the APK MIME type and a read grant.
        assertEquals("content://com.pelnotra.idlefort.pelnotra.fileprovider/files/pelnotra/app.apk",
                install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void trackingUrlsAreRequestedOnceAndNotOnReplay() throws Exception {
        // Uses a download ad, so a single flow can hit click, download start and success, and
        // install start.
        reply("'action_type':0='action_type':1");
        loadReady(PelnotraAds::loadRewardVideo, "REWARDVIDEO");
        AdActivity activity = showActivity(PelnotraAds::showRewardVideo);
        view(root(activity), "btnPelnotraSignIn").performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Broadcasting the goal bundle as added drives install success tracking.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fort")));
        complete(activity);
        // Replaying and completing a second time must not repeat the video start and complete
        // tracking.
        dialogView("imgPelnotraReplay").performClick();
        complete(activity);

        String[] kinds = {"imp", "click", "ds", "dok", "is", "iok", "vs", "vc"};
        await(() -> {
            for (String kind : kinds) {
                if (count("/t/" + kind) == 0) {
                    return false;
                }
            }
            return true;
        });
        // Leaves time for any late duplicate tracking request to arrive before the counts are
        // checked.
        Thread.sleep(300);
        for (String kind : kinds) {
            assertEquals(kind, 1, count("/t/" + kind));
        }
    }

    @Test
    public void failuresReachOnLoadFailedAndAnExpiredAdLoadsAgain() throws Exception {
        init();
        synchronized (adReplies) {
            // A server error on the ad request must reach onLoadFailed.
            adReplies.set(0, new MockResponse().setResponseCode(500));
        }
        PelnotraAds.loadRewardVideo();
        await(() -> events.contains("failed:REWARDVIDEO"));
        events.clear();
        synchronized (adReplies) {
            // So must an empty 200 body.
            adReplies.set(0, new MockResponse().setBody(""));
        }
        PelnotraAds.loadRewardVideo();
        await(() -> events.contains("failed:REWARDVIDEO"));

        events.clear();
        routes.put("/v.mp4", new MockResponse().setResponseCode(404));
        reply("");
        PelnotraAds.loadRewardVideo();
        // If the video download fails, the failure carries the error text, which the Listener
        // records as a third event part.
        await(() -> events.contains("failed:REWARDVIDEO:Video load Failed"));

        events.clear();
        routes.clear();
        // The first reply has expiration_time 1, and the unchanged ad follows. The tally of /ad is
        // 2 failed requests, 1 with the failing video, then the expired ad and its reload: 5.
        reply("'expiration_time':0='expiration_time':1", "");
        PelnotraAds.loadRewardVideo();
        await(() -> events.contains("loaded:REWARDVIDEO"));
        assertEquals(5, count("/ad"));
        assertTrue(PelnotraAds.couldShow(PelnotraAdType.REWARDVIDEO));
    }

    @Test
    public void localVideoPassingMd5OrSizeCheckIsReused() throws Exception {
        init();
        // Places a file at the video's local path before any load, so the SDK can find it already
        // present.
        try (FileOutputStream out = new FileOutputStream(SdkTracker.getFilePath("v.mp4"))) {
            out.write("local".getBytes());
        }
        // Sets a non-empty md5 for the local file to be checked against; the assertion expects no
        // video download.
        reply("'md5':''='md5':'f5ddaf0ca7929578b408c909429f68f2'");
        loadReady(PelnotraAds::loadRewardVideo, "REWARDVIDEO");
        assertEquals(0, count("/v.mp4"));

        // With an empty md5, the first load fetches the video once and the next load fetches
        // nothing, so the count stays at 1.
        reply("");
        events.clear();
        loadReady(PelnotraAds::loadRewardVideo, "REWARDVIDEO");
        events.clear();
        loadReady(PelnotraAds::loadRewardVideo, "REWARDVIDEO");
        assertEquals(1, count("/v.mp4"));
    }

    @Test
    public void adShownFromInsideOnLoadSuccessIsTheOneJustLoaded() throws Exception {
        loadReady(PelnotraAds::loadIntertitial, "INTERSTITIAL");
        // The second load returns an html creative with video_lp_type 2. Showing it from inside
        // onLoadSuccess must display the web view, that is the newly loaded ad rather than the
        // earlier one.
        reply("'creatives':{='video_lp_type':2,'creatives':{'html':{'source':'<p>page</p>'},");
        PelnotraAds.setLoadLstener(new Listener() {
            @Override
            public void onLoadSuccess(PelnotraAdType type) {
                if (PelnotraAds.couldShow(type)) {
                    PelnotraAds.showInterstitial();
                    events.add("shown");
                }
            }
        });
        PelnotraAds.loadIntertitial();
        await(() -> events.contains("shown"));
        assertEquals(View.VISIBLE, dialogView("pelnotra_webview").getVisibility());
    }

    @Test
    public void unpackedZippedPageMakesTheAdReady() throws Exception {
        // Builds a zip in memory holding one index.html entry and serves it at /page.zip.
        Buffer zip = new Buffer();
        try (ZipOutputStream out = new ZipOutputStream(zip.outputStream())) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>page</p>".getBytes());
        }
        routes.put("/page.zip", new MockResponse().setBody(zip));
        reply("'creatives':{='video_lp_type':3,'creatives':{'html':{'url':'B/page.zip'},");
        loadReady(PelnotraAds::loadIntertitial, "INTERSTITIAL");
        // After the load, the archive must be unpacked into the directory resolved for "page".
        assertTrue(new File(SdkTracker.resolvePath("page"), "index.html").exists());
    }

    @Test
    public void unknownMobileSubtypeStillSendsTheDeviceFields() throws Exception {
        // A connected mobile network with subtype 20; the subtype name is set by reflection
        // because newInstance takes no name.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 20, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mSubtypeName", "NR");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(mobile);
        init();
        PelnotraAds.loadRewardVideo();
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // The request must still carry conntype 6 directly followed by screen_width, plus a ua
        // field.
        assertTrue(body, body.contains("\"conntype\":6,\"screen_width\"") && body.contains("\"ua\""));
    }

    @Test
    public void downloadWithoutAListenerFinishesQuietly() throws Exception {
        init();
        // A null listener must not stop the download or raise an error when it ends.
        new ResourceDownloader("", server.url("/f.bin").toString(), null);
        await(() -> count("/f.bin") == 1);
        // Waits for the write and any posted callbacks to finish before checking the file.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(SdkTracker.getFilePath("f.bin")).exists());
    }

    @Test
    public void resumeAfterTheVideoEndedDoesNotPlayItAgain() throws Exception {
        loadReady(PelnotraAds::loadRewardVideo, "REWARDVIDEO");
        PelnotraAds.showRewardVideo();
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        VideoPlayerView video = find(shown.get().getWindow().getDecorView(), VideoPlayerView.class);
        // Pausing and resuming mid-play must keep the video playing.
        shown.pause().resume();
        assertTrue(video.isPlaying());
        complete(shown.get());
        // After completion a resume must not restart playback, and onPlayFinish must have fired
        // only once.
        shown.pause().resume();
        assertFalse(video.isPlaying());
        assertEquals(1, Collections.frequency(events, "finish"));
    }

    @Test
    public void videoAdWithoutAVideoEntryFailsTheLoad() throws Exception {
        // Renaming the video key to html removes the video entry, which a reward video load must
        // reject.
        reply("'video':{='html':{");
        init();
        PelnotraAds.loadRewardVideo();
        await(() -> events.contains("failed:REWARDVIDEO"));
    }

    /**
     * Records every callback as a string in events so tests can wait on them and assert on them.
     */
    private class Listener implements IPelnotraLoadListener, IPelnotraAdlistener, IPelnotraVideoListener {
        @Override
        public void onLoadSuccess(PelnotraAdType type) {
            events.add("loaded:" + type);
        }

        @Override
        public void onLoadFailed(PelnotraAdType type, String error) {
            // Adds two entries, so a test can wait on the type alone or on the type with the error
            // text.
            events.add("failed:" + type);
            events.add("failed:" + type + ":" + error);
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onAdShowFailed() {
            events.add("showFailed");
        }

        @Override
        public void onPlayFinish() {
            events.add("finish");
        }

        @Override
        public void onPlayFailed(String error) {
            events.add("playFailed");
        }
    }
}
