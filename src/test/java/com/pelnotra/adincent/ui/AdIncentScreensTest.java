/*
 * Runs the task, invite, withdraw, Alipay form, history and result screens under Robolectric
 * against a MockWebServer backend. The dispatcher records each request as "path?formbody" and
 * chooses its reply by "path#page" first, then by path, and otherwise returns an empty success
 * envelope. heldPage and the release latch can hold one page's answer, so a test can scroll again
 * while that page is loading and then count requests. setUp points the SDK at the server and
 * stores a non-guest session. Helpers lay RecyclerViews out at fixed sizes so rows exist, find
 * text in view trees and pop started intents. waitFor idles the main looper while it polls.
 */
package com.pelnotra.adincent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.adincent.R;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.dialog.CoinBoxRewardDialog;
import com.pelnotra.adincent.dialog.CoinRewardDialog;
import com.pelnotra.adincent.manager.UserSession;
import com.pelnotra.adincent.task.AchievementTaskFragment;
import com.pelnotra.adincent.task.DailyTaskFragment;
import com.pelnotra.adincent.ui.activity.*;
import com.pelnotra.adincent.widget.RewardPopupWindow;
import com.pelnotra.adincent.widget.loading.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task, invite and withdraw screens against a backend on MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class AdIncentScreensTest {

    private final MockWebServer server = new MockWebServer();
    /** Reply per path; "path#N" answers page N of a paged request. */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Requests as "path?body" strings; count() and waitForRequest() match on these.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * A one-shot latch. Once it has been counted down, by scrollTwiceWhilePageWaits or tearDown, a
     * held page answers at once, so each test can hold a page only once.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /** "path#N" whose answer waits for release. */
    private volatile String heldPage = "";

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Reading the body drains its buffer, so it is read once here and reused below.
                String body = request.getBody().readUtf8();
                // The request is recorded before any hold. This lets waitForRequest see a held
                // page as already sent while its answer still waits.
                requests.add(request.getPath() + "?" + body);
                // When "page=N" appears, the whole body is replaced by N. For example,
                // "token=tok&page=2&pageSize=20" becomes "2" and the key becomes
                // "/api/invite/list#2". Without a page the body stays as it is, and the lookup
                // usually falls back to the plain path.
                String page = body.replaceAll(".*\\bpage=(\\d+).*", "$1");
                if ((request.getPath() + "#" + page).equals(heldPage)) {
                    // The 5 s timeout means a hold that is never released still answers in the
                    // end.
                    release.await(5, TimeUnit.SECONDS);
                }
                String reply = replies.get(request.getPath() + "#" + page);
                reply = reply != null ? reply : replies.get(request.getPath());
                return new MockResponse().setBody(reply != null ? reply : "{\"code\":200,\"message\":\"\",\"data\":{}}");
            }
        });
        server.start();
        // Trimming the trailing slash keeps recorded paths like "/api/…" matching the keys in
        // replies.
        AdIncentConfig.baseUrl = server.url("/").toString().replaceAll("/$", "");
        AdIncentSDK.init(RuntimeEnvironment.getApplication());
        // Each test starts logged in as a non-guest, with token "tok" and invite code "ABC123".
        login(0);
    }

    @After
    public void tearDown() throws Exception {
        // Frees any server thread still waiting on the latch so shutdown doesn't sit out the 5 s
        // timeout.
        release.countDown();
        server.shutdown();
    }

    /**
     * Stores a session with the given isGuest flag. The withdraw test passes 1 to switch to a
     * guest partway through.
     */
    private static void login(int isGuest) {
        UserSession.saveUserInfo("tok", 7, "ABC123", "Nick", "", isGuest, 0);
    }

    /**
     * Wraps data in the success envelope the screens expect.
     */
    private static String ok(String data) {
        return "{\"code\":200,\"message\":\"\",\"data\":" + data + "}";
    }

    /**
     * Up to 500 polls at 10 ms, idling the main looper each time so callbacks posted from network
     * threads run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for a request to the path whose form body holds every given part. */
    private void waitForRequest(String path, String... parts) throws InterruptedException {
        waitFor(() -> count(path, parts) > 0);
    }

    private int count(String path, String... parts) {
        int n = 0;
        for (String request : requests) {
            // A request counts only when its path is exactly path, because of the "?" after it. So
            // count("/api/task/daily") doesn't count "/api/task/daily/box?…".
            boolean all = request.startsWith(path + "?");
            for (String part : parts) {
                // &= keeps a false once any part is missing, so every part must appear in the same
                // request.
                all &= request.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether some shown TextView under root holds exactly this text. */
    private static boolean shows(View root, String text) {
        // The view must also be shown, so labels that are hidden, or sit inside a hidden parent,
        // don't count.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lays the list out and returns its row at the position. */
    private static View row(View list, int position) {
        // A 4000-pixel-tall layout lets enough rows bind for the position asked for.
        // findViewByPosition returns null for a row that isn't laid out.
        layOut(list, 4000);
        return ((RecyclerView) list).getLayoutManager().findViewByPosition(position);
    }

    /**
     * Measures and lays out at exact fixed sizes, so the list creates its rows right away.
     */
    private static void layOut(View list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    private static int rows(View list) {
        // The adapter's count, which includes rows that aren't laid out.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    private static DialogFragment dialog(FragmentManager manager, String tag) {
        // Idles first so a pending show transaction commits before the tag lookup. The result can
        // still be null when nothing was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) manager.findFragmentByTag(tag);
    }

    /**
     * Returns the first fragment of the type in the activity's support manager, or null if there
     * is none.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static String next(Activity activity) {
        // Each call consumes one started intent, so a later call sees the next one or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String taskList(String tasks) {
        // The tasks JSON is concatenated into a format string. String.format(daily, 40, 0) fills
        // activity 40 out of a total of 100, with isReceive 0.
        return "{\"activity\":%d,\"totalActivity\":100,\"isReceive\":%d,\"statusList\":[" + tasks + "]}";
    }

    @Test
    public void taskScreenListsClaimsAndOpensShortcuts() throws Exception {
        replies.put("/api/user/account", ok("{\"coin\":1200,\"rmb\":1.5}"));
        String daily = taskList("{\"taskId\":1,\"name\":\"邀请好友\",\"gold\":50,\"status\":0,\"current\":0,\"total\":1},"
                + "{\"taskId\":3,\"name\":\"看视频\",\"gold\":30,\"status\":1,\"current\":1,\"total\":1},"
                + "{\"taskId\":4,\"name\":\"玩游戏\",\"gold\":20,\"status\":0,\"current\":0,\"total\":3}");
        // 40 of 100 activity with isReceive 0, which the header shows as "40/100".
        replies.put("/api/task/daily", ok(String.format(daily, 40, 0)));
        replies.put("/api/task/daily/box", ok("{\"gold\":88}"));
        String achievement = "{\"userAchievementProgress\":{\"completed\":%d,\"completionTimes\":3,\"levelEnd\":10,\"rewardAmount\":500},"
                + "\"userAchievementTaskList\":[{\"taskId\":1,\"taskName\":\"提现\",\"completed\":0,\"completedTimes\":0,\"levelEnd\":1,\"rewardAmount\":100},"
                + "{\"taskId\":2,\"taskName\":\"绑定\",\"completed\":0,\"levelEnd\":1,\"rewardAmount\":100},"
                + "{\"taskId\":5,\"taskName\":\"玩游戏\",\"completed\":1,\"completedTimes\":5,\"levelEnd\":5,\"rewardAmount\":200}]}";
        replies.put("/api/task/achievement", ok(String.format(achievement, 0)));
        AdIncentTaskActivity activity = Robolectric.buildActivity(AdIncentTaskActivity.class).setup().get();

        waitFor(() -> "1200".equals(text(activity.getWindow().getDecorView(), R.id.tv_my_coins)));
        assertEquals("可提现 1.50 元", text(activity.getWindow().getDecorView(), R.id.tv_can_withdraw_amount));
        DailyTaskFragment daily0 = fragment(activity, DailyTaskFragment.class);
        View dailyView = daily0.getView();
        // All three daily tasks arrive as rows.
        waitFor(() -> rows(dailyView.findViewById(R.id.rv_task)) == 3);
        assertTrue(shows(dailyView, "40/100"));
        assertTrue(shows(row(dailyView.findViewById(R.id.rv_task), 0), "邀请好友"));

        // The box stays shut while the backend says no; a claim reloads the list and the header.
        clickText(dailyView, "开宝箱");
        // The daily reply is changed before the claim, so the reload the claim triggers reads
        // activity 100 with isReceive 1.
        replies.put("/api/task/daily", ok(String.format(daily, 100, 1)));
        // Row 1 is taskId 3, the task with status 1. Its action sends the daily reward claim.
        row(dailyView.findViewById(R.id.rv_task), 1).findViewById(R.id.btn_task_action).performClick();
        waitForRequest("/api/task/daily/reward", "taskId=3");
        // After the claim both the list and the account reload, so the account has been requested
        // twice: once on open and once here.
        waitFor(() -> shows(dailyView, "100/100") && count("/api/user/account") == 2);
        // The reward dialog shows the claimed task's gold, 30.
        assertEquals("x 30", text(dialog(daily0.getChildFragmentManager(), "CoinRewardDialogFragment").getView(), R.id.tv_amount));
        assertEquals(0, count("/api/task/daily/box"));
        // At 100/100 the box opens. It asks for daily/box and shows the CoinBoxRewardDialog
        // variant under the same tag, with that reply's 88 gold.
        clickText(dailyView, "开宝箱");
        waitFor(() -> daily0.getChildFragmentManager().findFragmentByTag("CoinRewardDialogFragment") instanceof CoinBoxRewardDialog);
        assertEquals("x 88", text(dialog(daily0.getChildFragmentManager(), "CoinRewardDialogFragment").getView(), R.id.tv_amount));

        // Daily task 1 goes to the invite screen.
        row(dailyView.findViewById(R.id.rv_task), 0).findViewById(R.id.btn_task_action).performClick();
        // Starting the invite screen is the only result; the shadow records the intent.
        assertEquals(AdIncentInviteActivity.class.getName(), next(activity));

        // The achievement tab loads on first tap: list, level bar, claim and level reward.
        activity.findViewById(R.id.btn_achievement_task).performClick();
        // The achievement tab button turns selected, and only this first tap loads the achievement
        // list.
        assertTrue(activity.findViewById(R.id.btn_achievement_task).isSelected());
        waitForRequest("/api/task/achievement");
        AchievementTaskFragment achievements = fragment(activity, AchievementTaskFragment.class);
        View achievementView = achievements.getView();
        // Three rows. The header reads "3/10", matching completionTimes 3 and levelEnd 10 in the
        // reply.
        waitFor(() -> rows(achievementView.findViewById(R.id.rv_task)) == 3);
        assertTrue(shows(achievementView, "3/10"));
        // The reply served after the claim below carries completed 1.
        replies.put("/api/task/achievement", ok(String.format(achievement, 1)));
        // Row 2 is taskId 5, which has reached its levelEnd of 5. Its action claims the task's
        // reward.
        row(achievementView.findViewById(R.id.rv_task), 2).findViewById(R.id.btn_task_action).performClick();
        waitForRequest("/api/task/achievement/reward", "taskId=5");
        waitFor(() -> shows(achievementView, "10/10"));
        assertEquals("x 200", text(dialog(achievements.getChildFragmentManager(), "CoinRewardDialogFragment").getView(), R.id.tv_amount));
        // A task claim uses the plain CoinRewardDialog and shows that task's rewardAmount, 200.
        assertTrue(dialog(achievements.getChildFragmentManager(), "CoinRewardDialogFragment") instanceof CoinRewardDialog);
        // The reply served after the level claim carries completed 3. The header then reads
        // "max/max", and the dialog shows the level's rewardAmount of 500.
        replies.put("/api/task/achievement", ok(String.format(achievement, 3)));
        clickText(achievementView, "开宝箱");
        waitForRequest("/api/task/achievement/level");
        waitFor(() -> shows(achievementView, "max/max"));
        assertEquals("x 500", text(dialog(achievements.getChildFragmentManager(), "CoinRewardDialogFragment").getView(), R.id.tv_amount));

        // Shortcuts: withdraw screen, third-party login dialog, back to the game.
        row(achievementView.findViewById(R.id.rv_task), 0).findViewById(R.id.btn_task_action).performClick();
        // Row 0, achievement taskId 1, starts the withdraw screen.
        assertEquals(AdIncentWithdrawActivity.class.getName(), next(activity));
        // Row 1, taskId 2, opens the third-party login dialog as a child of the achievement
        // fragment.
        row(achievementView.findViewById(R.id.rv_task), 1).findViewById(R.id.btn_task_action).performClick();
        assertNotNull(dialog(achievements.getChildFragmentManager(), "fullStepDialogFragment"));
        // Switches back to the daily tab so its row 2, taskId 4, can be tapped. Tapping it
        // finishes the task activity.
        activity.findViewById(R.id.btn_daily_task).performClick();
        row(dailyView.findViewById(R.id.rv_task), 2).findViewById(R.id.btn_task_action).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inviteScreenSharesBindsAndListsHistory() throws Exception {
        // Static config that the shared text must end with.
        AdIncentConfig.SHARE_URL = "http://share.example/a";
        replies.put("/api/invite/info", ok("{\"hasFilled\":false}"));
        AdIncentInviteActivity activity = Robolectric.buildActivity(AdIncentInviteActivity.class).setup().get();
        // The invite code comes from the stored session at once, without waiting for the info
        // reply.
        assertEquals("ABC123", text(activity.getWindow().getDecorView(), R.id.tv_my_invitation_code));
        waitForRequest("/api/invite/info", "token=tok");

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share starts a chooser. The text sits in the intent wrapped inside it, and it must
        // hold the invite code and end with the share URL.
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("ABC123") && shared.endsWith("http://share.example/a"));
        // A share also reports an event and records an action.
        waitForRequest("/api/event/report", "event=share");
        waitForRequest("/api/action/record", "eventId=1");

        // Code 43 from bind turns into an error toast.
        replies.put("/api/invite/bind", "{\"code\":43,\"message\":\"wrong\"}");
        activity.findViewById(R.id.btn_input_invite_code).performClick();
        View codeDialog = dialog(activity.getSupportFragmentManager(), "InputInviteCodeDialogFragment").getView();
        ((EditText) codeDialog.findViewById(R.id.edt_input)).setText("XYZ");
        codeDialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "邀请码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Closed before the wrong code's answer: the answer still toasts.
        int toasts = ShadowToast.shownToastCount();
        // The wrong-code reply isn't changed here, so this second attempt fails too. The dialog is
        // closed and its removal committed before that answer arrives.
        codeDialog.findViewById(R.id.btn_confirm).performClick();
        codeDialog.findViewById(R.id.btn_close).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        // The third attempt succeeds and hides the button that opens the code dialog.
        replies.put("/api/invite/bind", ok("{}"));
        activity.findViewById(R.id.btn_input_invite_code).performClick();
        codeDialog = dialog(activity.getSupportFragmentManager(), "InputInviteCodeDialogFragment").getView();
        ((EditText) codeDialog.findViewById(R.id.edt_input)).setText("XYZ");
        codeDialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_input_invite_code).getVisibility() == View.GONE);
        // All three bind calls sent inviteCode=XYZ: two failures and the success.
        assertEquals(3, count("/api/invite/bind", "inviteCode=XYZ"));

        activity.findViewById(R.id.btn_check_invite_history).performClick();
        assertEquals(AdincentInviteHistoryActivity.class.getName(), next(activity));
        // Page 1 holds 20 rows and reports two pages; page 2 adds one more row.
        replies.put("/api/invite/list#1", invites(2, 20));
        replies.put("/api/invite/list#2", invites(2, 1));
        Activity history = Robolectric.buildActivity(AdincentInviteHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_main);
        waitFor(() -> rows(list) == 20);
        // Row 1 is the entry invites() builds with the "139" prefix and reward 50, so it shows
        // "139****0001" and the 50-coin text.
        assertTrue(shows(row(list, 1), "139****0001") && shows(row(list, 1), "+50金币"));
        // The first load asks for page 1 at a page size of 20.
        assertEquals(1, count("/api/invite/list", "page=1", "pageSize=20"));
        // Scrolling to the end twice while page 2 loads must still send page 2 only once, which
        // gives 21 rows.
        scrollTwiceWhilePageWaits(list, "/api/invite/list", 2);
        waitFor(() -> rows(list) == 21);
        assertEquals(1, count("/api/invite/list", "page=2"));
        // The invite history never calls the withdraw history path.
        assertEquals(0, count("/api/withdraw/list"));

        // The HTTP status stays 200 and only the envelope code is 500. The screen still shows the
        // connection-failed toast.
        replies.put("/api/invite/list#1", "{\"code\":500,\"message\":\"\"}");
        Activity failed = Robolectric.buildActivity(AdincentInviteHistoryActivity.class).setup().get();
        waitFor(() -> failed.getString(R.string.adincent_connection_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds count entries. Entry 1 differs from the others, with prefix "139" and reward 50; all
     * the rest use "138" and 100. The phone ends in "000" plus i, so i=1 gives "139****0001".
     */
    private static String invites(int totalPages, int count) {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < count; i++) {
            content.append(i > 0 ? "," : "").append("{\"phone\":\"").append(i == 1 ? "139" : "138").append("****000").append(i)
                    .append("\",\"reward\":").append(i == 1 ? 50 : 100).append('}');
        }
        return ok("{\"totalPages\":" + totalPages + ",\"content\":[" + content + "]}");
    }

    /**
     * Limit reply template. %b sets the novice flag and %d sets the count of the 0.5 entry; the 1
     * yuan entry always has count 1, and the 5 yuan entry count 0. The balance is 2.5 with 25000
     * coins.
     */
    private static final String LIMITS = "{\"rmb\":2.5,\"coin\":25000,\"novice\":%b,\"noviceLimit\":0.3,\"weChatPay\":true,\"alipay\":false,"
            + "\"limitAndCountList\":[{\"limit\":0.5,\"count\":%d},{\"limit\":1,\"count\":1},{\"limit\":5,\"count\":0}]}";

    /**
     * Returns once the balance label reads "2.5", meaning the limit reply has been applied.
     */
    private AdIncentWithdrawActivity openWithdraw(boolean novice, int firstCount) throws Exception {
        replies.put("/api/withdraw/limit", ok(String.format(LIMITS, novice, firstCount)));
        AdIncentWithdrawActivity activity = Robolectric.buildActivity(AdIncentWithdrawActivity.class).setup().get();
        waitFor(() -> "2.5".equals(text(activity.getWindow().getDecorView(), R.id.tv_rmb)));
        return activity;
    }

    /**
     * Novice limits with the 0.5 entry's count at 0. Checks the amount tiles, the too-large case,
     * the Alipay form hand-off, error 48 and a successful WeChat order.
     */
    @Test
    public void withdrawScreenGridAndChannels() throws Exception {
        AdIncentWithdrawActivity activity = openWithdraw(true, 0);
        View decor = activity.getWindow().getDecorView();
        assertEquals("当前金币：25000", text(decor, R.id.tv_coins));
        View grid = activity.findViewById(R.id.rv_withdraw_amount);
        // The used 1 yuan is dropped, the novice limit comes first and is selected.
        assertEquals(2, rows(grid));
        assertTrue(shows(row(grid, 0), "0.30元") && shows(row(grid, 0), "新人专享") && row(grid, 0).isSelected());
        assertTrue(shows(row(grid, 1), "5.00元") && !row(grid, 1).isSelected());

        // 5 yuan is more than the 2.5 held: the "do tasks" dialog.
        row(grid, 1).performClick();
        assertTrue(row(grid, 1).isSelected() && !row(grid, 0).isSelected());
        activity.findViewById(R.id.btn_withdraw_wechat).performClick();
        assertEquals("余额不足，完成任务赚取更多金币再来提现吧",
                text(dialog(activity.getSupportFragmentManager(), "OneBtnDialogFragment").getView(), R.id.tv_content));

        // Alipay with no bound account opens the form with the amount.
        row(grid, 0).performClick();
        // The 0.30 tile is selected again first, so the form's "amount" extra is 0.3.
        activity.findViewById(R.id.btn_withdraw_alipay).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdIncentAlipayWithdrawActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(0.3, form.getDoubleExtra("amount", 0), 0);

        // Errors 47 and 48 open their dialogs; a good order opens the result screen.
        replies.put("/api/withdraw/order", "{\"code\":48,\"message\":\"\"}");
        activity.findViewById(R.id.btn_withdraw_wechat).performClick();
        waitFor(() -> "完成任务即可获得提现券".equals(text(dialog(activity.getSupportFragmentManager(), "OneBtnDialogFragment").getView(), R.id.tv_content)));
        replies.put("/api/withdraw/order", ok("{\"withdrawId\":\"W1\"}"));
        activity.findViewById(R.id.btn_withdraw_wechat).performClick();
        // A loading dialog shows while the order is in flight.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        waitFor(activity::isFinishing);
        // Two WeChat orders went out, the error and the success, each with amount 0.3 and type 1.
        assertEquals(2, count("/api/withdraw/order", "amount=0.3", "type=1"));
        // The result screen receives the reply's withdrawId as "orderId", and the loading dialog
        // is closed afterwards.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdIncentAlipaySuccessActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("W1", result.getStringExtra("orderId"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withdrawSelectsTheOneAmountLeftAndAGuestLogsInFirst() throws Exception {
        // Only 5 yuan is left: it is selected as the first shown.
        AdIncentWithdrawActivity activity = openWithdraw(false, 1);
        // With the 0.5 count at 1 and novice off, only the 5.00 tile remains, and it is selected.
        View grid = activity.findViewById(R.id.rv_withdraw_amount);
        assertEquals(1, rows(grid));
        assertTrue(row(grid, 0).isSelected());

        // Switching the stored session to a guest makes the WeChat button open the login dialog
        // instead of the too-large dialog, and no order is sent.
        login(1);
        activity.findViewById(R.id.btn_withdraw_wechat).performClick();
        assertNotNull(dialog(activity.getSupportFragmentManager(), "fullStepDialogFragment"));
        assertNull(dialog(activity.getSupportFragmentManager(), "OneBtnDialogFragment"));
        assertEquals(0, count("/api/withdraw/order"));
    }

    @Test
    public void alipayFormChecksAndSendsTheOrder() throws Exception {
        // newIntent carries the amount, which the form shows as "0.3".
        Intent intent = AdIncentAlipayWithdrawActivity.newIntent(RuntimeEnvironment.getApplication(), 0.3);
        AdIncentAlipayWithdrawActivity activity = Robolectric.buildActivity(AdIncentAlipayWithdrawActivity.class, intent).setup().get();
        View submit = activity.findViewById(R.id.btn_submit_order);
        assertEquals("0.3", text(activity.getWindow().getDecorView(), R.id.tv_amount));
        // An empty name is rejected first, then an empty account, each with its own toast and no
        // request.
        submit.performClick();
        assertEquals("请填写正确的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_name)).setText("张三");
        submit.performClick();
        assertEquals("请填写正确的支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_alipay_account)).setText("a@b.com");

        // Code 47 from the Alipay order becomes a toast.
        replies.put("/api/withdraw/alipay", "{\"code\":47,\"message\":\"\"}");
        submit.performClick();
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        replies.put("/api/withdraw/alipay", ok("{\"withdrawId\":\"A1\"}"));
        // On success a loading dialog shows, the activity finishes, and the result screen gets
        // orderId "A1".
        submit.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        waitFor(activity::isFinishing);
        assertFalse(loading.isShowing());
        // Both orders carry the form fields URL-encoded: the name as percent-encoded UTF-8, and
        // "@" as %40.
        assertEquals(2, count("/api/withdraw/alipay", "name=%E5%BC%A0%E4%B8%89", "account=a%40b.com", "amount=0.3"));
        assertEquals("A1", shadowOf(activity).getNextStartedActivity().getStringExtra("orderId"));

        // Opened with no amount, the form refuses to send.
        AdIncentAlipayWithdrawActivity empty = Robolectric.buildActivity(AdIncentAlipayWithdrawActivity.class).setup().get();
        ((EditText) empty.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) empty.findViewById(R.id.edit_alipay_account)).setText("a@b.com");
        // Without an amount extra the form only toasts, and the count stays at 2.
        empty.findViewById(R.id.btn_submit_order).performClick();
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("/api/withdraw/alipay"));

        // Left while an order is on its way: its answer still closes the loading dialog.
        AdIncentAlipayWithdrawActivity left = Robolectric.buildActivity(AdIncentAlipayWithdrawActivity.class, intent).setup().get();
        ((EditText) left.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) left.findViewById(R.id.edit_alipay_account)).setText("a@b.com");
        left.findViewById(R.id.btn_submit_order).performClick();
        Dialog leftLoading = ShadowDialog.getLatestDialog();
        // Finishing the activity while its order is in flight must not leave the loading dialog
        // open once the third answer arrives.
        left.finish();
        waitFor(() -> count("/api/withdraw/alipay") == 3 && !leftLoading.isShowing());
    }

    /**
     * With coupons, the coupon button opens a dialog listing them. With none, it opens the
     * one-button coupon-task dialog.
     */
    @Test
    public void couponDialogOrTasks() throws Exception {
        replies.put("/api/withdraw/coupon", ok("{\"total\":1.6,\"list\":[{\"amount\":1},{\"amount\":0.5},{\"amount\":0.1}]}"));
        AdIncentWithdrawActivity activity = openWithdraw(false, 0);
        waitForRequest("/api/withdraw/coupon");
        // The click is retried inside the poll, because a tap made before the coupon reply is
        // applied doesn't open the dialog.
        waitFor(() -> {
            activity.findViewById(R.id.btn_withdraw_coupon).performClick();
            return dialog(activity.getSupportFragmentManager(), "WithdrawCouponDialogFragment") != null;
        });
        View coupons = dialog(activity.getSupportFragmentManager(), "WithdrawCouponDialogFragment").getView();
        // The dialog shows the reply's total and all three coupons in a three-column grid.
        assertEquals("1.6", text(coupons, R.id.tv_rmb));
        RecyclerView list = coupons.findViewById(R.id.rv_coupon);
        assertEquals(3, rows(list));
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(shows(row(list, 1), "0.50元"));
        // Row 2, the 0.1 coupon, has a background drawn on its image.
        assertNotNull(row(list, 2).findViewById(R.id.iv_coupon).getBackground());

        replies.put("/api/withdraw/coupon", ok("{\"total\":0,\"list\":[]}"));
        AdIncentWithdrawActivity none = openWithdraw(false, 0);
        waitFor(() -> {
            none.findViewById(R.id.btn_withdraw_coupon).performClick();
            return dialog(none.getSupportFragmentManager(), "OneBtnDialogFragment") != null;
        });
        assertEquals("完成任务即可获得提现券", text(dialog(none.getSupportFragmentManager(), "OneBtnDialogFragment").getView(), R.id.tv_content));
    }

    /**
     * Records numbered from "from", so page 2 continues W20… after page 1. Only record 0 has
     * status 2; the rest have status 1.
     */
    private static String records(int totalPages, int from, int count) {
        StringBuilder content = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            content.append(i > from ? "," : "").append("{\"withdrawId\":\"W").append(i).append("\",\"amount\":1,\"type\":1,\"status\":")
                    .append(i == 0 ? 2 : 1).append(",\"createTime\":\"2020-01-01\"}");
        }
        return ok("{\"totalPages\":" + totalPages + ",\"content\":[" + content + "]}");
    }

    @Test
    public void historyPagesOnScrollAndFailedRowShowsSteps() throws Exception {
        // Page 1 holds 20 records and page 2 holds 3, with two pages in all.
        replies.put("/api/withdraw/list#1", records(2, 0, 20));
        replies.put("/api/withdraw/list#2", records(2, 20, 3));
        AdIncentWithdrawHistoryActivity activity = Robolectric.buildActivity(AdIncentWithdrawHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_main);
        waitFor(() -> rows(list) == 20);
        // Row 0, the status-2 record, shows the failed label; row 1 shows the arrived label.
        assertTrue(shows(row(list, 0), "提现失败") && shows(row(list, 1), "已到账"));

        // The second scroll during loading must not send another page-2 request.
        scrollTwiceWhilePageWaits(list, "/api/withdraw/list", 2);
        waitFor(() -> rows(list) == 23);
        assertEquals(1, count("/api/withdraw/list", "page=2"));
        // With both pages loaded, scrolling to the end again sends nothing, so only two list
        // requests exist in total.
        scrollToEnd(list);
        assertEquals(2, count("/api/withdraw/list"));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_data).getVisibility());

        // Tapping a status-1 row opens no dialog. The status-2 row opens one, and its go-task
        // button starts the WeChat step screen.
        row(list, 1).performClick();
        assertNull(dialog(activity.getSupportFragmentManager(), "OneBtnDialogFragment"));
        row(list, 0).performClick();
        dialog(activity.getSupportFragmentManager(), "OneBtnDialogFragment").getView().findViewById(R.id.btn_go_task).performClick();
        assertEquals(AdincentWXWithdrawStepActivity.class.getName(), next(activity));

        // Zero pages and no content shows the empty-data view.
        replies.put("/api/withdraw/list#1", records(0, 0, 0));
        Activity empty = Robolectric.buildActivity(AdIncentWithdrawHistoryActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.tv_empty_data).isShown());
        // An envelope code of 500 gives the connection-failed toast.
        replies.put("/api/withdraw/list#1", "{\"code\":500,\"message\":\"\"}");
        Activity failed = Robolectric.buildActivity(AdIncentWithdrawHistoryActivity.class).setup().get();
        waitFor(() -> failed.getString(R.string.adincent_connection_failed).equals(ShadowToast.getTextOfLatestToast()));

        // The step and raiders screens each show their content string.
        Activity steps = Robolectric.buildActivity(AdincentWXWithdrawStepActivity.class).setup().get();
        assertTrue(shows(steps.getWindow().getDecorView(), steps.getString(R.string.adincent_wx_step_content)));
        Activity raiders = Robolectric.buildActivity(AdincentRewardRaidersActivity.class).setup().get();
        assertTrue(shows(raiders.getWindow().getDecorView(), raiders.getString(R.string.adincent_reward_raiders_content)));
    }

    /** Scrolls to the end, then up and to the end again while the page asked for waits; then lets it answer. */
    private void scrollTwiceWhilePageWaits(RecyclerView list, String path, int page) throws InterruptedException {
        // Set before scrolling, so the page request blocks. waitForRequest then confirms it is in
        // flight, because the dispatcher records before it waits.
        heldPage = path + "#" + page;
        scrollToEnd(list);
        waitForRequest(path, "page=" + page);
        // Scrolls up a little and back to the end while the page is still loading, which must not
        // start a second request for it.
        list.scrollBy(0, -100);
        scrollToEnd(list);
        release.countDown();
    }

    private static void scrollToEnd(RecyclerView list) {
        // A 300-pixel height keeps the list shorter than its content so it can scroll at all.
        layOut(list, 300);
        list.fling(0, 20000);
        // Advances looper time 50 ms at a time, for at most 100 steps or 5 s of looper time, until
        // the fling settles.
        for (int i = 0; i < 100 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    @Test
    public void resultScreenShowsTheWithdrawalAndLeavesTheFlow() throws Exception {
        // A type 2 reply with an amount of 0.3 and an account address.
        replies.put("/api/withdraw/detail", ok("{\"type\":2,\"amount\":0.3,\"theThirdParty\":\"a@b.com\"}"));
        // A withdraw activity that is open underneath, which the result screen's close must also
        // finish.
        Activity withdraw = Robolectric.buildActivity(AdIncentWithdrawActivity.class).setup().get();
        Intent intent = AdIncentAlipaySuccessActivity.newIntent(RuntimeEnvironment.getApplication(), "A1");
        AdIncentAlipaySuccessActivity activity = Robolectric.buildActivity(AdIncentAlipaySuccessActivity.class, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> "0.30元".equals(text(decor, R.id.tv_amount)));
        // The detail is asked for exactly once, by the withdrawId passed in newIntent.
        assertEquals(1, count("/api/withdraw/detail", "withdrawId=A1"));
        assertEquals("支付宝", text(decor, R.id.tv_type));
        // Type 2 shows the address row and the Alipay tips, and hides the WeChat tips.
        assertTrue(activity.findViewById(R.id.tv_address).isShown() && "a@b.com".equals(text(decor, R.id.tv_address)));
        assertTrue(activity.findViewById(R.id.tips_alipay).isShown() && !activity.findViewById(R.id.tips_wx).isShown());

        // The app bar's close finishes both the result screen and the earlier withdraw activity.
        activity.findViewById(R.id.appBar).findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing() && withdraw.isFinishing());
        AdIncentAlipaySuccessActivity back = Robolectric.buildActivity(AdIncentAlipaySuccessActivity.class, intent).setup().get();
        Activity raiders = Robolectric.buildActivity(AdincentRewardRaidersActivity.class).setup().get();
        // The back key is consumed, returning true, and finishes the result screen along with the
        // open raiders activity.
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(back.isFinishing() && raiders.isFinishing());
    }

    @Test
    public void rewardPopupOpens() {
        Activity activity = Robolectric.buildActivity(AdincentRewardRaidersActivity.class).setup().get();
        // Built with a {0, 0} int array and 120; the content must show "120".
        RewardPopupWindow popup = new RewardPopupWindow(activity, new int[]{0, 0}, 120);
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        assertTrue(popup.isShowing() && shows(popup.getContentView(), "120"));
    }

    private static void clickText(View root, String text) {
        // Unlike shows(), this ignores visibility and doesn't stop at the first match, so every
        // TextView with exactly this text gets clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
