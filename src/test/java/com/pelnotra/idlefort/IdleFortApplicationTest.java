/*
 * Checks that starting a channel plugin on the application fills in the matching agent's config,
 * and that MainActivity's lifecycle drives that agent's hooks. setUp points AdIncentConfig.baseUrl
 * at a MockWebServer and zeroes the static counters on TurboAgent and EventUtils. The first test
 * checks the order of calls: one activation after create and start, the resumed page set only
 * after resume and a main-looper idle, the "MainDialogFragment" sheet showing, and the page
 * cleared on pause. The second checks the values each plugin hands its agent, and that
 * registration happens on the first activity start only.
 */
package com.pelnotra.idlefort;

import android.support.v4.app.DialogFragment;

import com.kwai.monitor.log.TurboAgent;
import com.pelnotra.adincent.config.AdIncentConfig;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start from its launcher, with the channel plugins against their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class IdleFortApplicationTest {

    private final MockWebServer server = new MockWebServer();
    private IdleFortApplication app;

    @Before
    public void setUp() throws Exception {
        // Every path gets the same success body with an empty statusList, so any request the app
        // makes at start-up is answered.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":200,\"message\":\"\",\"data\":{\"statusList\":[]}}");
            }
        });
        server.start();
        // server.url("") is the server's root URL, so the app's requests reach the mock server.
        AdIncentConfig.baseUrl = server.url("").toString();
        app = (IdleFortApplication) RuntimeEnvironment.getApplication();
        // These counters are static, so they are zeroed here to make the counts asserted below
        // start from zero in each test.
        TurboAgent.appActiveCount = 0;
        EventUtils.registerCount = 0;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void startRunsPluginHooksInOrderAndShowsTheSheet() {
        app.startPlugin("kuaishou");
        assertEquals("kuaishou", TurboAgent.config.appChannel);
        // Only create() and start() have run, so one activation is counted but no page is resumed
        // yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(1, TurboAgent.appActiveCount);
        assertNull(TurboAgent.resumedPage);
        MainActivity activity = controller.resume().visible().get();
        // Queued main-thread work runs before the check, so anything posted during resume has
        // reached TurboAgent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(activity, TurboAgent.resumedPage);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MainDialogFragment");
        assertTrue(sheet.getDialog().isShowing());
        controller.pause();
        assertNull(TurboAgent.resumedPage);
    }

    @Test
    public void pluginsPassTheirValuesAndTTRegistersOnFirstStartOnly() {
        // Until startPlugin is called, getPlugin returns a NonePlugin.
        assertTrue(app.getPlugin() instanceof com.pelnotra.idlefort.thirdpart.NonePlugin);
        app.startPlugin("kuaishou");
        assertEquals("YOUR_KS_APP_ID", TurboAgent.config.appId);
        assertEquals("wobushitafanghongbaoban", TurboAgent.config.appName);
        assertEquals("", TurboAgent.config.oaidProxy.getOAID());
        assertTrue(TurboAgent.config.enableDebug);

        app.startPlugin("toutiao");
        assertEquals("idlefortredenvelop", TeaAgent.config.appName);
        assertEquals("Toutiao", TeaAgent.config.channel);
        assertEquals(0, TeaAgent.config.aid);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(first, TeaAgent.resumedPage);
        // A second MainActivity start must not register again, so registerCount stays at 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, EventUtils.registerCount);
        assertEquals("mobile", EventUtils.registerMethod);
    }
}
