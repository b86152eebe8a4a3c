/*
 * Drives the SDK's QQ and WeChat login screens and the bind-phone step under Robolectric, with a
 * MockWebServer answering both the backend and WeChat's OAuth paths. setUp points AdIncentConfig's
 * URLs at the server, sets both app ids, presets a QQ account through Tencent.setAccount and seeds
 * default replies; a test overrides a path's reply before it clicks. Each request is recorded, and
 * the tests assert on its query or form body and then on UserSession and the visible nickname.
 * Replies arrive on other threads, so every check that depends on them goes through waitFor, which
 * runs the main looper's posted work between polls.
 */
package com.pelnotra.adincent.login;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.adincent.R;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.dialog.ThirdPartyLoginDialog;
import com.pelnotra.adincent.home.MainDialogFragment;
import com.pelnotra.adincent.manager.UserSession;
import com.pelnotra.idlefort.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in with QQ (through its stand-in) and WeChat (through WXEntryActivity), and binding a phone;
 * the backend and WeChat's server on MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    /**
     * Format template for a successful login reply. Only the nickname is filled in, so
     * String.format(LOGIN, "Ann") gives token "tk" and nickname "Ann", which the tests later read
     * back from UserSession and the sheet.
     */
    private static final String LOGIN = "{\"code\":200,\"message\":\"\",\"data\":{\"token\":\"tk\",\"userId\":5,"
            + "\"inviteCode\":\"AB12\",\"nickname\":\"%s\",\"avatar\":\"\",\"isGuest\":0,\"guestId\":0}}";

    private final MockWebServer server = new MockWebServer();
    /**
     * Reply body for each path, with the query left out of the key. It is concurrent because the
     * server thread reads it while the test thread writes it in the middle of a test.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * Every request in the order it arrived. Copy-on-write lets the test thread stream over the
     * list while the server thread appends to it.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // The dispatcher runs on the server's thread for each call. The reply text "500" means an
        // HTTP 500 response, and a path with no reply gets an empty success envelope, so calls the
        // test doesn't care about still succeed.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Drops everything from the first "?" onward, so "/sns/userinfo?access_token=wt&…"
                // looks up "/sns/userinfo".
                String reply = replies.get(request.getPath().replaceAll("\\?.*", ""));
                return "500".equals(reply) ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setBody(reply != null ? reply : "{\"code\":200,\"message\":\"\",\"data\":{}}");
            }
        });
        server.start();
        // server.url("") ends in "/". Trimming it means the base plus "/api/user/thirdLogin" gives
        // exactly the path that replies and request() match on.
        AdIncentConfig.baseUrl = server.url("").toString().replaceAll("/$", "");
        // The WeChat token and userinfo endpoints share this server, so their /sns/… replies come
        // from the same map.
        AdIncentConfig.wxApiUrl = AdIncentConfig.baseUrl;
        AdIncentConfig.qqAppId = "qq-app";
        AdIncentConfig.wxAppId = "wx-app";
        // Presets the QQ openId that the login bodies are expected to carry. The avatar URL points
        // back at the mock server.
        Tencent.setAccount("qq-open", "qq-token", "Ann", AdIncentConfig.baseUrl + "/ann.png");
        replies.put("/api/user/thirdLogin", String.format(LOGIN, "Ann"));
        replies.put("/api/sign/state", "{\"code\":200,\"message\":\"\",\"data\":{\"statusList\":[]}}");
        // A bare activity whose support fragment manager hosts every dialog that show() opens.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // These are static, shared settings. Clearing them keeps the QQ account and app ids from
        // leaking into the next test.
        Tencent.setAccount(null, null, null, null);
        AdIncentConfig.qqAppId = "";
        AdIncentConfig.wxAppId = "";
        server.shutdown();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep each time, about 5 s in all. It idles the main
     * looper on every pass so callbacks posted from network threads run, and the final assert
     * fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the last request to the path and returns its form body (or query). */
    private String request(String path) throws InterruptedException {
        // Takes the last matching request, not the first, by reducing to b. The body is cloned so
        // reading it leaves the buffer intact for any later call on the same request. Path and
        // body are joined, so a GET parameter and a form field can both be checked with contains.
        waitFor(() -> requests.stream().anyMatch(r -> r.getPath().startsWith(path)));
        RecordedRequest last = requests.stream().filter(r -> r.getPath().startsWith(path)).reduce((a, b) -> b).get();
        return last.getPath() + " " + last.getBody().clone().readUtf8();
    }

    /**
     * Idling after show commits the transaction and creates the dialog's view before the test
     * looks anything up inside it.
     */
    private <T extends DialogFragment> T show(T dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The sheet's nickname label is how the tests see that a login reply has reached the UI.
     */
    private static String nickName(MainDialogFragment sheet) {
        return ((TextView) sheet.getView().findViewById(R.id.tv_nick_name)).getText().toString();
    }

    /**
     * QQ login sends thirdLogin with the preset openId and loginType=2. The nickname and token
     * come from the reply.
     */
    @Test
    public void qqLoginGetsTheUserAndLogsInAsType2() throws Exception {
        MainDialogFragment sheet = show(new MainDialogFragment());
        click(sheet, R.id.btn_login_qq);
        String body = request("/api/user/thirdLogin");
        assertTrue(body, body.contains("openId=qq-open") && body.contains("loginType=2"));
        waitFor(() -> "Ann".equals(nickName(sheet)));
        assertEquals("tk", UserSession.getToken());
    }

    /**
     * WeChat login runs in three network steps after onResp. The code is exchanged for a token,
     * the token fetches userinfo, and the openId goes to thirdLogin with loginType=1. It then
     * checks that a second answer, a cancel and an HTTP failure each still end as expected.
     */
    @Test
    public void weChatAnswerLogsInAsType1AndFailuresJustClose() throws Exception {
        replies.put("/sns/oauth2/access_token", "{\"openid\":\"wx-open\",\"unionid\":\"u1\",\"access_token\":\"wt\"}");
        replies.put("/sns/userinfo", "{\"openid\":\"wx-open\",\"nickname\":\"Bo\",\"sex\":1,\"headimgurl\":\"" + AdIncentConfig.baseUrl + "/bo.png\"}");
        replies.put("/api/user/thirdLogin", String.format(LOGIN, "Bo"));
        MainDialogFragment sheet = show(new MainDialogFragment());
        // The click only prepares the WeChat flow; the network steps start when WXEntryActivity
        // receives the response below.
        click(sheet, R.id.btn_login_wechat);
        // This one Resp is reused for every step below, so its errCode has to be set back to
        // ERR_OK before the failure case.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(resp);
        assertTrue(request("/sns/oauth2/access_token").contains("code=wx-code"));
        assertTrue(request("/sns/userinfo").contains("access_token=wt"));
        String body = request("/api/user/thirdLogin");
        assertTrue(body, body.contains("openId=wx-open") && body.contains("loginType=1"));
        waitFor(() -> "Bo".equals(nickName(sheet)));
        assertTrue(entry.isFinishing());
        // The second token reply has no unionid. The check below only requires that userinfo is
        // still requested, this time with token wt2.
        replies.put("/sns/oauth2/access_token", "{\"openid\":\"wx-open\",\"access_token\":\"wt2\"}");
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        waitFor(() -> requests.stream().anyMatch(r -> r.getPath().contains("access_token=wt2")));

        // A cancelled response must finish the entry activity with no network step to wait for.
        resp.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        cancelled.onResp(resp);
        assertTrue(cancelled.isFinishing());
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        // With the token exchange answering HTTP 500, the activity must still finish once the call
        // fails.
        replies.put("/sns/oauth2/access_token", "500");
        WXEntryActivity failed = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        failed.onResp(resp);
        waitFor(failed::isFinishing);
    }

    /**
     * Code 42 from thirdLogin makes the login dialog open a bind-phone dialog as its child. The
     * phone login that follows reuses the QQ openId and sends the session's guestId as the invite
     * code.
     */
    @Test
    public void code42OpensBindPhoneThenPhoneLoginWithGuestIdAsInviteCode() throws Exception {
        // Stores a guest session: isGuest is 1 and guestId is 77, which phoneLogin is expected to
        // send as inviteCode=77.
        UserSession.saveUserInfo("gt", 9, "GG", "guest", "", 1, 77);
        replies.put("/api/user/thirdLogin", "{\"code\":42,\"message\":\"bind phone\"}");
        replies.put("/api/user/phoneLogin", "{\"code\":5,\"message\":\"wrong code\"}");
        ThirdPartyLoginDialog login = show(new ThirdPartyLoginDialog());
        login.setListener(() -> { });
        click(login, R.id.btn_login_qq);
        waitFor(() -> login.getChildFragmentManager().findFragmentByTag("BindPhoneDialogFragment") != null);
        DialogFragment bind = (DialogFragment) login.getChildFragmentManager().findFragmentByTag("BindPhoneDialogFragment");
        // Each input is a composite view. Child 0 is a row holding the EditText and, for the code
        // input, the send-code button. Child 1 is the error text. type() and error() depend on
        // this structure.
        ViewGroup phone = (ViewGroup) bind.getView().findViewById(R.id.edit_phone);
        ViewGroup code = (ViewGroup) bind.getView().findViewById(R.id.edit_verification_code);
        View codeButton = ((ViewGroup) code.getChildAt(0)).getChildAt(1);

        // Five digits fails the local phone check, so the error text shows.
        type(phone, "12345");
        codeButton.performClick();
        assertEquals(activity.getString(R.string.adincent_please_input_correct_phone), error(phone));
        type(phone, "13800138000");
        codeButton.performClick();
        // An 11-digit number passes. sendCode goes out with it, and the button is disabled
        // afterwards.
        assertTrue(request("/api/user/sendCode").contains("phone=13800138000"));
        assertFalse(codeButton.isEnabled());

        type(code, "0000");
        click(bind, R.id.btn_confirm);
        String body = request("/api/user/phoneLogin");
        assertTrue(body, body.contains("inviteCode=77") && body.contains("loginType=2") && body.contains("openId=qq-open"));
        // The reply code 5 shows the verification-code error under the code input.
        waitFor(() -> activity.getString(R.string.adincent_please_input_correct_verify_code).equals(error(code)));

        // With a successful reply, the session takes token "tk" and the bind dialog closes. After
        // dismissal getDialog() can be null, so both forms count as closed.
        replies.put("/api/user/phoneLogin", String.format(LOGIN, "Ann"));
        click(bind, R.id.btn_confirm);
        waitFor(() -> "tk".equals(UserSession.getToken()) && (bind.getDialog() == null || !bind.getDialog().isShowing()));
    }

    private static void type(ViewGroup input, String text) {
        ((TextView) ((ViewGroup) input.getChildAt(0)).getChildAt(0)).setText(text);
    }

    /**
     * Returns null while the error is hidden, so assertEquals against a message separates "hidden"
     * from "shown with a different text".
     */
    private static String error(ViewGroup input) {
        TextView error = (TextView) input.getChildAt(1);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /**
     * A non-guest session (isGuest 0) hides the guest button. A QQ login then calls the listener
     * and replaces the stored nickname with the reply's.
     */
    @Test
    public void thirdPartyDialogHidesGuestForLoggedInUserAndTellsItsListener() throws Exception {
        UserSession.saveUserInfo("t0", 3, "CD", "old", "", 0, 0);
        // A one-element array, so the listener lambda can set a flag the test reads.
        final boolean[] told = {false};
        ThirdPartyLoginDialog login = show(new ThirdPartyLoginDialog());
        login.setListener(() -> told[0] = true);
        assertEquals(View.GONE, login.getView().findViewById(R.id.btn_login_guest).getVisibility());
        click(login, R.id.btn_login_qq);
        waitFor(() -> told[0]);
        assertEquals("Ann", UserSession.getNickName());
    }

    /**
     * With both app ids empty, neither button registers a WeChat listener or sends thirdLogin, and
     * each click writes one log line under tag "AdIncentSDk".
     */
    @Test
    public void withoutAppIdsTheButtonsOnlyLogWhy() throws Exception {
        AdIncentConfig.qqAppId = "";
        AdIncentConfig.wxAppId = "";
        MainDialogFragment sheet = show(new MainDialogFragment());
        click(sheet, R.id.btn_login_qq);
        click(sheet, R.id.btn_login_wechat);
        assertNull(AdIncentSDK.getInstance().getOnWXLoginListener());
        // The sleep gives any request that was wrongly started time to arrive before its absence
        // is asserted.
        Thread.sleep(200);
        assertFalse(requests.stream().anyMatch(r -> r.getPath().startsWith("/api/user/thirdLogin")));
        assertTrue(ShadowLog.getLogsForTag("AdIncentSDk").size() == 2);
    }
}
