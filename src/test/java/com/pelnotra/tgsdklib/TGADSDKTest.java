/*
 * Exercises the ad SDK against a MockWebServer: initialization, reward video, interstitial, banner
 * rotation, the activity downloader, and request and reply handling. Before each test the SDK's
 * static singletons are cleared by reflection. The dispatcher records every request and answers by
 * path from queues set with serve. ad builds an ad whose tracking URLs point back at the server,
 * so their hits can be counted. Listeners are dynamic proxies that append each callback as
 * name[args] to events. await polls a condition while advancing the main looper, since the SDK's
 * results arrive later. Shown ads are opened by building TGADActivity from the intent the SDK
 * started.
 */
package com.pelnotra.tgsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.VideoView;

import com.pelnotra.tgsdklib.banner.TGADBanner;
import com.pelnotra.tgsdklib.download.ActivityDownloader;
import com.pelnotra.tgsdklib.download.TGADDownloadListener;
import com.pelnotra.tgsdklib.request.RequestManager;
import com.pelnotra.tgsdklib.request.TGADRequestListener;
import com.pelnotra.tgsdklib.utils.TGADUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TGADSDKTest {
    /**
     * Expiration time in seconds one hour ahead: at 1,000,000,000 ms it is 1,000,000 + 3600 =
     * 1,003,600.
     */
    private static final long FUTURE = System.currentTimeMillis() / 1000 + 3600;

    private final MockWebServer server = new MockWebServer();
    /** path -> replies in order, the last one repeats */
    private final Map<String, List<MockResponse>> replies = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists, because the server's threads add to them while the test thread reads
     * them.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    /** the SDK's singletons live for the process: each test starts from fresh ones */
    private static void resetSingletons() throws Exception {
        // Each pair is a class name relative to com.pelnotra.tgsdklib and a static field;
        // "banner.TGADBanner" reaches the subpackage.
        for (String[] f : new String[][]{{"TGADSDK", "instance"}, {"TGADSDK", "rewardVideo"},
                {"TGADConfig", "instance"}, {"banner.TGADBanner", "instance"}}) {
            Field field = Class.forName("com.pelnotra.tgsdklib." + f[0]).getDeclaredField(f[1]);
            // setAccessible lets the set succeed whatever the field's access modifier.
            field.setAccessible(true);
            // A null receiver sets the static field, so the next sharedInstance or getInstance
            // call builds a fresh object.
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Cleared first, so no config or banner left by an earlier test leaks into this one.
        resetSingletons();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                List<MockResponse> list = replies.get(request.getPath());
                // Paths with no queue, such as the /t/ tracking URLs, get a default empty reply
                // and are still recorded.
                if (list == null) {
                    return new MockResponse();
                }
                // Replies are taken from the head while more than one is left, and the last one
                // then repeats: serve("/ad", A, B, C) answers A, B, C, C, and so on.
                return list.size() > 1 ? list.remove(0) : list.get(0);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void init() {
        TGADSDK.initialize(activity, "app1", server.url("/ad").toString(), "7");
    }

    private void serve(String path, MockResponse... responses) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and remove(0) on it would
        // throw. A second serve for the same path replaces the first queue.
        replies.put(path, new ArrayList<>(Arrays.asList(responses)));
    }

    private MockResponse ad(String id, long expires, String creatives) {
        StringBuilder tracking = new StringBuilder();
        for (String e : new String[]{"impression", "click", "download_start", "download_success"}) {
            // A comma goes before every entry but the first. Each event maps to a one-element
            // array holding /t/<id>/<event>, so each tracker's hits can be counted per ad.
            tracking.append(tracking.length() == 0 ? "" : ",").append('"').append(e).append("\":[\"")
                    .append(server.url("/t/" + id + "/" + e)).append("\"]");
        }
        return new MockResponse().setBody("{\"error\":\"\",\"ad\":{\"adid\":\"" + id + "\",\"click_through_url\":\"http://click/"
                + id + "\",\"expiration_time\":" + expires + ",\"tracking_events\":{" + tracking + "},\"creatives\":" + creatives + "}}");
    }

    private String image(String id) {
        return "{\"image\":{\"master\":{\"url\":\"" + server.url("/" + id + ".png") + "\"}}}";
    }

    private MockResponse png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real 4x4 PNG, so the SDK's image download decodes to a bitmap.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return new MockResponse().setBody(new Buffer().write(out.toByteArray()));
    }

    private int count(String path) {
        int n = 0;
        for (RecordedRequest r : requests) {
            // An exact match on the path, query included.
            n += path.equals(r.getPath()) ? 1 : 0;
        }
        return n;
    }

    /** a listener of any of the SDK's types that records each call as name[args] */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            // Methods without arguments arrive with args null and are recorded by name alone, as
            // "onPreloadSuccess"; others look like "onDownloading[1.0]".
            events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms of real sleep plus 100 ms of looper time, about 5 s of wall
        // time. The final assertTrue turns a timeout into a failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    private void allowView(String url) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        // Registers a browser entry that resolves ACTION_VIEW for exactly this URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /** opens the TGADActivity the SDK started; returns its root (ad view, close) */
    private ViewGroup openShown(ActivityController<?>[] holder) {
        // The intent must be the next activity the host activity started, and it must name
        // TGADActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TGADActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the SDK's own intent, so it reads the same extras. It is kept in holder so
        // the caller can destroy it.
        holder[0] = Robolectric.buildActivity(TGADActivity.class, intent).setup();
        // The tests rely on child 0 being the ad view and child 1 the close control.
        return (ViewGroup) ((ViewGroup) holder[0].get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void initializeTakesEffectOnceAndDefaultServerIsASetting() throws Exception {
        TGADSDK.defaultBestSite = server.url("/default").toString();
        // The first initialize uses the default server and wins: the second call changes nothing,
        // as the next assertion shows.
        TGADSDK.initialize(activity, "app1", "7");
        TGADSDK.initialize(activity, "app2", server.url("/ad").toString(), "8");
        TGADConfig config = TGADConfig.sharedInstance();
        assertEquals(Arrays.asList("app1", server.url("/default").toString(), "7", WebSettings.getDefaultUserAgent(activity)),
                Arrays.asList(config.appId, config.bestSite, config.tgid, config.userAgent));
        new RequestManager(activity, recorder(TGADRequestListener.class)).requestAd("3", 320, 50);
        await(() -> count("/default") == 1);
        // The first recorded request is the ad request to /default; its JSON body carries appid,
        // tgid, adtype and width.
        JSONObject body = new JSONObject(requests.get(0).getBody().readUtf8());
        assertEquals("app1 7 3 320", body.getString("appid") + " " + body.getString("tgid") + " "
                + body.getString("adtype") + " " + body.getInt("width"));

        // After the singletons are cleared, an explicit server URL is used, so initialize takes
        // effect once per config instance.
        resetSingletons();
        TGADSDK.initialize(activity, "app3", server.url("/given").toString(), "9");
        assertEquals(server.url("/given").toString(), TGADConfig.sharedInstance().bestSite);
    }

    @Test
    public void rewardVideoPreloadsShowsAndIsUsedOnce() throws Exception {
        init();
        serve("/ad", ad("v1", FUTURE, "{\"video\":{\"url\":\"" + server.url("/v1.mp4") + "\"}}"));
        serve("/v1.mp4", new MockResponse().setBody("video-bytes"));
        TGADSDK sdk = TGADSDK.sharedInstance();
        sdk.preloadVideoAD(activity, recorder(TGADSDKListener.class));
        await(() -> events.contains("onPreloadSuccess"));
        assertTrue(sdk.couldShowVideoAD(activity));

        sdk.showVideoAD(activity);
        ActivityController<?>[] shown = new ActivityController<?>[1];
        ViewGroup root = openShown(shown);
        VideoView video = (VideoView) root.getChildAt(0);
        // The VideoView plays a local file holding exactly the bytes served for /v1.mp4.
        assertEquals("video-bytes", new String(Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath())));
        root.getChildAt(1).performClick();
        assertTrue(shown[0].get().isFinishing());
        shown[0].destroy();
        // Closing fires no extra callback: only the preload and show events are recorded.
        assertEquals(Arrays.asList("onPreloadSuccess", "onShowSuccess"), events);

        assertFalse(sdk.couldShowVideoAD(activity));
        sdk.showVideoAD(activity);
        // Once used, the ad cannot be shown again, and a further show reports dataError as the
        // third event.
        assertEquals("dataError[Could show return false]", events.get(2));
    }

    @Test
    public void interstitialFailsThenPreloadsAndShowsItsImage() throws Exception {
        init();
        // The first preload gets the 500 and fails. The second preload gets the ad, which then
        // repeats.
        serve("/ad", new MockResponse().setResponseCode(500), ad("i1", FUTURE, image("i1")));
        serve("/i1.png", png());
        TGADSDK sdk = TGADSDK.sharedInstance();
        sdk.preloadInterstitial(activity, recorder(TGADInterstitialListener.class));
        await(() -> events.size() == 1);
        sdk.showInterstitialAD(activity);
        assertEquals(Arrays.asList("onPreloadFailed[网络请求错误:500]", "dataError[Could show return false]"), events);

        sdk.preloadInterstitial(activity, recorder(TGADInterstitialListener.class));
        await(() -> sdk.couldShowInterstitialAD(activity));
        sdk.showInterstitialAD(activity);
        ActivityController<?>[] shown = new ActivityController<?>[1];
        ViewGroup root = openShown(shown);
        assertTrue(((ImageView) root.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        root.getChildAt(1).performClick();
        assertTrue(shown[0].get().isFinishing());
        shown[0].destroy();
        // Indices 2 and 3 hold the events from the second preload and show.
        assertEquals(Arrays.asList("onPreloadSuccess", "onShowSuccess"), events.subList(2, 4));
        assertFalse(sdk.couldShowInterstitialAD(activity));
    }

    @Test
    public void bannerShowsQueuesSwapsAndDropsExpiredAds() throws Exception {
        init();
        // b1 expires at second 1, long past; b2 is valid; every later /ad gets a 500.
        serve("/ad", ad("b1", 1, image("b1")), ad("b2", FUTURE, image("b2")), new MockResponse().setResponseCode(500));
        serve("/b1.png", png());
        serve("/b2.png", png());
        TGADBanner banner = TGADBanner.getInstance(activity).setAdSize(320, 50).setInterval(600)
                .setBannerListener(recorder(TGADBannerListener.class)).loadAd();
        // The b2 download_success tracker is hit once b2 has also been fetched, so both ads are
        // loaded before the view check.
        await(() -> count("/t/b2/download_success") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        View first = banner.getChildAt(0);
        assertTrue(first instanceof ImageView && banner.getChildCount() == 1);

        allowView("http://click/b1");
        first.performClick();
        // A click opens the ad's click_through_url as the data of the started intent.
        assertEquals(Uri.parse("http://click/b1"), shadowOf(activity).getNextStartedActivity().getData());

        // the interval: b2 comes on; b1 (expired) leaves the queue, so the next tick shows b2 again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        View second = banner.getChildAt(0);
        assertNotSame(first, second);
        // The refill request after the swap gets the repeating 500, which is reported to the
        // listener.
        await(() -> events.contains("onBannerLoadFailed[网络请求错误:500]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        // The next interval keeps the same view and one child, because b1 is gone and b2 is the
        // only ad left.
        assertSame(second, banner.getChildAt(0));
        assertEquals(1, banner.getChildCount());
        await(() -> Collections.frequency(events, "onBannerLoadFailed[网络请求错误:500]") == 2);
        assertEquals(Arrays.asList("onShow", "onClicked", "onShow"), events.subList(0, 3));
        // Each tracker is hit once: b2's impression is counted once although b2 stays on across
        // two intervals.
        for (String path : new String[]{"/t/b1/impression", "/t/b1/click", "/t/b1/download_start", "/t/b2/impression", "/t/b2/download_success"}) {
            assertEquals(path, 1, count(path));
        }
    }

    @Test
    public void activityDownloaderReportsProgressSuccessAndFailures() throws Exception {
        init();
        serve("/app.apk", new MockResponse().setBody("apk-bytes"));
        // A 100,000-character body cut off mid-transfer, so the download fails partway through.
        serve("/cut.apk", new MockResponse().setBody(new String(new char[100000]).replace('\0', 'x'))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        ActivityDownloader downloader = new ActivityDownloader(activity, recorder(TGADDownloadListener.class));
        downloader.download(server.url("/app.apk").toString(), "app.apk");
        String path = TGADUtil.getAbsoluteDownloadPath(activity, "app.apk");
        await(() -> events.contains("onDownloadSuccess[" + path + "]"));
        // willDownload comes first, and progress is reported as a fraction, with 1.0 when
        // complete.
        assertEquals(Arrays.asList("willDownload", "onDownloading[1.0]"), events.subList(0, 2));
        assertEquals("apk-bytes", new String(Files.readAllBytes(new File(path).toPath())));

        events.clear();
        downloader.download(server.url("/app.apk").toString(), "");
        // An empty file name fails at once, with code 3, before any await.
        assertEquals(Collections.singletonList("onDownloadFailure[3]"), events);
        downloader.download(server.url("/cut.apk").toString(), "cut.apk");
        // A broken transfer fails with code 2, the same code an HTTP 500 gets below.
        await(() -> events.contains("onDownloadFailure[2]"));
    }

    @Test
    public void nonJsonReplyReachesListenerAndErrorIsAFailure() throws Exception {
        init();
        serve("/ad", new MockResponse().setBody("<response><ad><adid>x1</adid><title>T</title></ad></response>"),
                new MockResponse().setBody("{\"error\":\"no fill\"}"));
        // With json false the request sends Accept text/xml, and the XML reply reaches the
        // listener as the JSON string asserted below.
        TGADConfig.sharedInstance().json = false;
        new RequestManager(activity, recorder(TGADRequestListener.class)).requestAd("3", 320, 50);
        await(() -> events.size() == 1);
        assertEquals("onPreloadSuccess[{\"ad\":{\"adid\":\"x1\",\"title\":\"T\"}}]", events.get(0));
        assertEquals("text/xml", requests.get(0).getHeader("Accept"));

        TGADConfig.sharedInstance().json = true;
        // The second request gets the reply with a non-empty error, which becomes onPreloadFailure
        // carrying that text.
        new RequestManager(activity, recorder(TGADRequestListener.class)).requestAd("3", 320, 50);
        await(() -> events.size() == 2);
        assertEquals("onPreloadFailure[no fill]", events.get(1));
    }

    @Test
    public void replyWithoutErrorFieldSucceedsAndBodyIsSentAsUtf8() throws Exception {
        // A non-ASCII appid checks that the request body is encoded as UTF-8 and reads back
        // unchanged.
        TGADSDK.initialize(activity, "闲置堡垒", server.url("/ad").toString(), "7");
        serve("/ad", new MockResponse().setBody("{\"ad\":{\"adid\":\"x1\"}}"));
        new RequestManager(activity, recorder(TGADRequestListener.class)).requestAd("3", 320, 50);
        await(() -> events.size() == 1);
        assertEquals("onPreloadSuccess[{\"ad\":{\"adid\":\"x1\"}}]", events.get(0));
        assertEquals("闲置堡垒", new JSONObject(requests.get(0).getBody().readUtf8()).getString("appid"));
    }

    @Test
    public void errorStatusesOfImagesAndDownloadsAreFailures() throws Exception {
        init();
        serve("/ad", ad("b1", FUTURE, image("b1")));
        // The image and the APK answer with error statuses but still carry bodies, so only the
        // status marks them as failures.
        serve("/b1.png", new MockResponse().setResponseCode(404).setBody("not found"));
        serve("/app.apk", new MockResponse().setResponseCode(500).setBody("server error"));
        TGADBanner banner = TGADBanner.getInstance(activity).setBannerListener(recorder(TGADBannerListener.class)).loadAd();
        await(() -> events.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed image adds no view to the banner.
        assertEquals(0, banner.getChildCount());

        // The interstitial gets the same single ad, whose /ad reply repeats, and fails on the same
        // image.
        TGADSDK.sharedInstance().preloadInterstitial(activity, recorder(TGADInterstitialListener.class));
        await(() -> events.size() == 2);
        new ActivityDownloader(activity, recorder(TGADDownloadListener.class)).download(server.url("/app.apk").toString(), "app.apk");
        await(() -> events.size() == 4);
        assertEquals(Arrays.asList("onBannerLoadFailed[图片下载失败]", "onPreloadFailed[图片下载失败]", "willDownload",
                "onDownloadFailure[2]"), events);
        // A failed download leaves no file at the target path.
        assertFalse(new File(TGADUtil.getAbsoluteDownloadPath(activity, "app.apk")).exists());
    }

    @Test
    public void bannerNotMadeByGetInstanceLoadsAndRotates() throws Exception {
        init();
        serve("/ad", ad("b1", FUTURE, image("b1")));
        serve("/b1.png", png());
        // Created through the constructor, not getInstance, and loadAd returns that same instance.
        TGADBanner banner = new TGADBanner(activity, Robolectric.buildAttributeSet().build());
        assertSame(banner, banner.setAdSize(320, 50).setInterval(600).loadAd());
        // Two image fetches: the single repeating ad is loaded twice, once to show and once more
        // to queue.
        await(() -> count("/b1.png") == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        // The interval tick leads to a third /ad request, while the banner keeps a single child.
        await(() -> count("/ad") == 3);
        assertEquals(1, banner.getChildCount());
    }
}
