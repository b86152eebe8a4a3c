package com.pelnotra.adincent.net;

import android.os.Looper;

import com.pelnotra.adincent.AdIncentSDK;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.pelnotra.adincent.entity.AccountInfoEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.manager.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private MockWebServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        AdIncentSDK.init(RuntimeEnvironment.getApplication());
        AdIncentConfig.baseUrl = server.url("").toString().replaceAll("/$", "");
        UserSession.saveUserInfo("tk1", 7, "IV7", "nick", "", 1, 7);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private BaseCallback<AccountInfoEntity> accountCallback() {
        return new BaseCallback<AccountInfoEntity>() {
            @Override
            public void onSuccess(AccountInfoEntity response) {
                results.add("ok " + response.getData().getCoin() + " " + response.getData().getRmb());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                results.add("fail " + errorCode);
            }
        };
    }

    private void waitForResults(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void replyCodesReachTheRightCallbackWithTheSessionToken() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":{\"coin\":5,\"rmb\":1.5}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":42,\"message\":\"bind a phone\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        ApiRequests api = new ApiRequests();

        api.fetchHomeData("t", accountCallback());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/user/account", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("token=tk1"));
        waitForResults(1);
        api.fetchHomeData("t", accountCallback());
        waitForResults(2);
        api.fetchHomeData("t", accountCallback());
        waitForResults(3);

        assertEquals("[ok 5 1.5, fail 42, fail 500]", results.toString());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(1, UserSession.getIsGuest());
    }

    @Test
    public void cancelByTagDropsALateAnswerOnly() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"coin\":1}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"coin\":2}}"));
        ApiRequests api = new ApiRequests();

        api.fetchHomeData("closed", accountCallback());
        server.takeRequest(5, TimeUnit.SECONDS);
        // The answer has arrived and waits on the main thread when the screen cancels.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        RequestManager.getInstance().cancelByTag("closed");
        api.fetchHomeData("open", accountCallback());
        waitForResults(1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[ok 2 0.0]", results.toString());
    }
}
