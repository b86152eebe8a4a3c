/*
 * Robolectric tests that show MainDialogFragment in a plain AppCompatActivity against
 * MockWebServer, whose dispatcher records every request and answers by path from the replies map.
 * Each test seeds replies, opens the sheet with showSheet, then clicks views and child dialogs.
 * Between steps it runs the main looper with idle and polls with waitFor until network callbacks
 * have landed. The assertions check what the sheet shows, the form bodies it posted, UserSession
 * and toasts. heldPath and release let a test hold one path's answer until after the sheet has
 * closed.
 */
package com.pelnotra.adincent.home;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.adincent.R;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.manager.UserSession;
import com.pelnotra.adincent.ui.activity.AdIncentInviteActivity;
import com.pelnotra.adincent.ui.activity.AdIncentTaskActivity;
import com.soulgame.sgsdk.tgsdklib.TGSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reward centre sheet hosted in an AppCompatActivity, against a backend on MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDialogFragmentTest {

    /**
     * The default answer for any path without a canned reply: success with empty data.
     */
    private static final String OK = "{\"code\":200,\"message\":\"\",\"data\":{}}";

    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher runs on MockWebServer threads while the test thread reads and writes these,
     * hence the concurrent collections and the volatile heldPath.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Opened once, by a test or by tearDown; until then a request to heldPath blocks its dispatch
     * for up to five seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private volatile String heldPath = "";
    private AppCompatActivity activity;
    private MainDialogFragment sheet;

    @Before
    public void setUp() throws Exception {
        // The avatar served at /avatar.png is this PNG from the app's own resources, read relative
        // to the module's working directory.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/adincent_icon_coupon_1.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requests.add(request);
                // Every request is recorded before anything else, so count sees a held request
                // even while it is still waiting.
                if (request.getPath().equals(heldPath)) {
                    release.await(5, TimeUnit.SECONDS);
                }
                if (request.getPath().equals("/avatar.png")) {
                    return new MockResponse().setBody(new Buffer().write(png));
                }
                String reply = replies.get(request.getPath());
                // A reply of "500" is sent as an HTTP 500 status instead of as a body.
                return "500".equals(reply) ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setBody(reply != null ? reply : OK);
            }
        });
        server.start();
        AdIncentConfig.baseUrl = server.url("/").toString().replaceAll("/$", "");
        AdIncentSDK.init(RuntimeEnvironment.getApplication());
        // Defaults that each test can override before showSheet: today unsigned, and an account of
        // 1200 coins and 1.2.
        replies.put("/api/sign/state", signState(0, 0));
        replies.put("/api/user/account", "{\"code\":200,\"data\":{\"coin\":1200,\"rmb\":1.2}}");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Releases any held dispatch so that shutdown does not wait on it.
        release.countDown();
        server.shutdown();
    }

    /** Seven days, today the third with the given status; days 1-2 signed and doubled. */
    private static String signState(int todayStatus, int isReceive) {
        // Amounts are ten times the day, so today's day 3 is worth 30, the "x 30" that the reward
        // dialog shows.
        StringBuilder days = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            days.append(i > 1 ? "," : "").append("{\"period\":").append(i).append(",\"amount\":").append(i * 10)
                    .append(",\"status\":").append(i < 3 ? 2 : i == 3 ? todayStatus : 0).append('}');
        }
        return "{\"code\":200,\"message\":\"\",\"data\":{\"timing\":3,\"activity\":2,\"isReceive\":" + isReceive
                + ",\"statusList\":[" + days + "]}}";
    }

    private static void idle() {
        // Runs every task queued on the main looper; this is how callbacks posted from network
        // threads get delivered during a test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, running the main looper each round;
        // the final assert fails the test on a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private int count(String path) {
        int n = 0;
        for (RecordedRequest request : requests) {
            n += request.getPath().equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Waits for the n-th request to the path and returns its form body. */
    private String body(String path, int n) throws InterruptedException {
        waitFor(() -> count(path) >= n);
        int seen = 0;
        for (RecordedRequest request : requests) {
            if (request.getPath().equals(path) && ++seen == n) {
                // Reads a clone so the recorded body stays intact for later reads of the same
                // request.
                return request.getBody().clone().readUtf8();
            }
        }
        return null;
    }

    private void showSheet() throws InterruptedException {
        sheet = new MainDialogFragment();
        sheet.show(activity.getSupportFragmentManager(), "main");
        idle();
        // Seven check-in items mean the sign-state reply has been bound to the list.
        waitFor(() -> checkIn().getAdapter().getItemCount() == 7);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) sheet.getView().findViewById(id);
    }

    private RecyclerView checkIn() {
        return view(R.id.rv_check_in);
    }

    private void tapDay(int position) {
        RecyclerView list = checkIn();
        // The list is not laid out on its own here; measuring it 600 px wide with an unspecified
        // height and laying it out creates the view holders that the click needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 600, list.getMeasuredHeight());
        // Position 2 is day 3, today in signState.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private DialogFragment child(String tag) {
        // The sheet opens its dialogs in its child fragment manager, tagged with their class
        // names.
        return (DialogFragment) sheet.getChildFragmentManager().findFragmentByTag(tag);
    }

    private void clickIn(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    private void login() {
        // Stores a session, which the sheet counts as logged in.
        UserSession.saveUserInfo("tok", 7, "INV7", "Ann", "", 0, 0);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void loggedOutSheetShowsLoginAndFillsSignInFromBackend() throws Exception {
        replies.put("/api/sign/state", signState(0, 0));
        showSheet();

        assertEquals(View.VISIBLE, view(R.id.login_container).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tv_my_coins).getVisibility());
        assertEquals(activity.getString(R.string.adincent_login_to_check_coin), text(R.id.tv_login_tag));
        ProgressBar progress = (ProgressBar) ((ViewGroup) view(R.id.progress_reward)).getChildAt(0);
        assertEquals(6, progress.getMax());
        assertEquals(2, progress.getProgress());
        assertEquals(0, count("/api/user/account"));

        // Tapping today while logged out asks for login instead of offering the reward.
        tapDay(2);
        assertNotNull(child("LoginDialogFragment"));
        assertNull(child("DoubleRewardDialogFragment"));
    }

    @Test
    public void guestLoginKeepsSessionAndShowsAccount() throws Exception {
        String avatar = server.url("/avatar.png").toString();
        // The avatar URL points back at the server, so the sheet's image fetch gets the PNG from
        // setUp.
        replies.put("/api/user/guestLogin", "{\"code\":200,\"data\":{\"token\":\"g-tok\",\"userId\":9,\"inviteCode\":\"AB12\","
                + "\"nickname\":\"Guest 9\",\"avatar\":\"" + avatar + "\",\"isGuest\":1,\"guestId\":99}}");
        showSheet();
        view(R.id.btn_login_guest).performClick();

        // The account request carries the token from the guest login reply, and its coins come
        // from the default reply set in setUp.
        assertTrue(body("/api/user/account", 1).contains("token=g-tok"));
        waitFor(() -> "1200".equals(text(R.id.tv_my_coins)));
        assertEquals("g-tok", UserSession.getToken());
        assertEquals("AB12", UserSession.getInviteCode());
        assertEquals(1, UserSession.getIsGuest());
        assertEquals(99, UserSession.getGuestId());
        assertEquals(activity.getString(R.string.adincent_can_withdraw_how_much, 1.2f), text(R.id.tv_can_withdraw_amount));
        assertEquals(View.VISIBLE, view(R.id.btn_can_withdraw).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.user_info_container).getVisibility());
        assertEquals("Guest 9", text(R.id.tv_nick_name));
        ImageView avatarView = view(R.id.iv_avatar);
        // Polls until the avatar has been fetched and decoded into a BitmapDrawable of the
        // expected width.
        waitFor(() -> avatarView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatarView.getDrawable()).getBitmap().getWidth() == 24);

        sheet.dismiss();
        idle();
        // Reopening reads the stored session: no login prompt, the same nickname, and the coins
        // filled in again.
        showSheet();
        assertEquals(View.INVISIBLE, view(R.id.login_container).getVisibility());
        assertEquals("Guest 9", text(R.id.tv_nick_name));
        waitFor(() -> "1200".equals(text(R.id.tv_my_coins)));
    }

    @Test
    public void signInReceivesOrDoublesThroughTheAd() throws Exception {
        login();
        showSheet();
        // Sign-state requests so far, used to tell when receiving triggers a reload.
        int states = count("/api/sign/state");

        tapDay(2);
        DialogFragment dialog = child("DoubleRewardDialogFragment");
        assertEquals("x 30", ((TextView) dialog.getView().findViewById(R.id.tv_amount)).getText().toString());
        clickIn(dialog, R.id.btn_receive);
        String claim = body("/api/sign/reward", 1);
        // The plain claim names day 3 with rewardType=0 and completed=0.
        assertTrue(claim, claim.contains("period=3") && claim.contains("rewardType=0") && claim.contains("completed=0"));
        // Success both reloads the sign state and dismisses the dialog; both are awaited because
        // they arrive through the network callback.
        waitFor(() -> count("/api/sign/state") > states && dialog.getDialog() == null);

        tapDay(2);
        DialogFragment again = child("DoubleRewardDialogFragment");
        clickIn(again, R.id.btn_double);
        // No ad has been marked ready yet, so doubling only shows a toast.
        assertEquals(activity.getString(R.string.adincent_ad_could_not_show), ShadowToast.getTextOfLatestToast());

        // An ad closed before its end claims nothing and leaves the dialog open.
        TGSDK.setAdReady(AdIncentConfig.adPlacementId, true);
        TGSDK.skipNextAd();
        clickIn(again, R.id.btn_double);
        assertNotNull(again.getDialog());

        TGSDK.setAdReady(AdIncentConfig.adPlacementId, true);
        clickIn(again, R.id.btn_double);
        // body counts requests across the whole test, so this waits for the second claim overall.
        claim = body("/api/sign/reward", 2);
        assertTrue(claim, claim.contains("rewardType=1") && claim.contains("completed=0"));
        assertNull(again.getDialog());

        // A day signed but not doubled yet doubles straight through the ad.
        replies.put("/api/sign/state", signState(1, 0));
        sheet.dismiss();
        idle();
        showSheet();
        TGSDK.setAdReady(AdIncentConfig.adPlacementId, true);
        tapDay(2);
        // The third claim overall; the tap alone went through the ad, with no dialog button
        // clicked.
        claim = body("/api/sign/reward", 3);
        assertTrue(claim, claim.contains("rewardType=1") && claim.contains("completed=1"));
    }

    @Test
    public void progressBoxOpensWhenBackendAllows() throws Exception {
        login();
        replies.put("/api/sign/box", "{\"code\":200,\"data\":{\"gold\":88,\"coupon\":0.5}}");
        replies.put("/api/sign/state", signState(2, 1));
        showSheet();

        ((ViewGroup) view(R.id.progress_reward)).getChildAt(2).performClick();
        // The box dialog appears only after the box request's reply arrives, so the test polls for
        // it.
        waitFor(() -> child("CoinAndCouponBoxRewardDialogFragment") != null);
        DialogFragment dialog = child("CoinAndCouponBoxRewardDialogFragment");
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tv_amount)).getText().toString().contains("88"));
        ImageView coupon = (ImageView) dialog.getView().findViewById(R.id.iv_coupon);
        // The coupon image is checked by the drawable resource it was created from, the 0.5 coupon
        // icon for a coupon of 0.5.
        assertEquals(R.mipmap.adincent_icon_coupon_0_5, shadowOf(coupon.getBackground()).getCreatedFromResId());
    }

    @Test
    public void buttonsNeedLoginFailuresToastAndClosingCancels() throws Exception {
        // Guest login fails with HTTP 500 for the first part of the test.
        replies.put("/api/user/guestLogin", "500");
        showSheet();
        view(R.id.btn_task).performClick();
        idle();
        DialogFragment loginDialog = child("LoginDialogFragment");
        assertNotNull(loginDialog);
        // While logged out, the task button opens the login dialog and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        clickIn(loginDialog, R.id.btn_login_guest);
        waitFor(() -> activity.getString(R.string.adincent_connection_failed).equals(ShadowToast.getTextOfLatestToast()));

        login();
        view(R.id.btn_task).performClick();
        assertEquals(AdIncentTaskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view(R.id.btn_invite).performClick();
        assertEquals(AdIncentInviteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The guest login answers only after the sheet closed: its answer is dropped.
        UserSession.saveUserInfo("", 0, "", "", "", 0, 0);
        replies.put("/api/user/guestLogin", "{\"code\":200,\"data\":{\"token\":\"late\"}}");
        heldPath = "/api/user/guestLogin";
        int toasts = ShadowToast.shownToastCount();
        view(R.id.btn_login_guest).performClick();
        // The earlier guest login that got the 500 is the first request, and this click is the
        // second, now held by the dispatcher.
        waitFor(() -> count(heldPath) == 2);
        view(R.id.btn_close).performClick();
        idle();
        release.countDown();
        // Gives the released reply time to reach the client before the looper runs; a dropped
        // answer leaves no session and adds no toast.
        Thread.sleep(300);
        idle();
        assertFalse(UserSession.isLoggedIn());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
