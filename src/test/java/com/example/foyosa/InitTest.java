/*
 * Checks SDK start-up against a PlatformServer. A successful init sends initSuccess and installs
 * the settings the server returns. A refused init opens an error screen, and its retry succeeds
 * once the refusal is lifted.
 */
package com.example.foyosa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.net.ApiUrls;
import com.melretec.ossdk.agent.ui.OSInitErrorActivity;
import com.melretec.ossdk.agent.util.AppConfig;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.server.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private SdkHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void launchSendsInitSuccessAndInstallsTheServersConfig() throws Exception {
        PlatformServer server = new PlatformServer();
        // This setting comes back as AppConfig.gameId, as a later assert checks.
        server.settings.put("google_client_id", "client-7");
        host = new SdkHost(server);
        ApiUrls.SdkUrls.setBaseUrl("http://192.0.2.1/");
        // The last setBaseUrl wins, so the host starts against the server's address, and init must
        // leave it there.
        ApiUrls.SdkUrls.setBaseUrl(server.baseUrl());
        host.launchInitialized();

        assertEquals("init complete", SdkHost.awaitUnity("initSuccess"));
        assertTrue(ConfigManager.getInstance().isInitialized());
        assertTrue(ConfigManager.getInstance().isFloatingEnabled());
        assertEquals(server.baseUrl(), ApiUrls.SdkUrls.getBaseUrl());
        // The tracking client URL is built on the same base URL.
        assertEquals(server.baseUrl() + "tj/sdk/v3/client", ApiUrls.TrackUrls.getClientUrl());
        assertEquals("client-7", AppConfig.gameId);
        assertEquals("1001", AppConfig.platformId);
        assertEquals(3, ConfigManager.getInstance().getAreaCodes().size());
        // Init also sends a report under code 101 whose gid is the platform id. It may come after
        // initSuccess, so it is polled.
        SdkHost.await(() -> !server.reportsOf("101").isEmpty());
        assertEquals("1001", server.reportsOf("101").get(0).get("gid"));
    }

    @Test
    public void refusedInitOpensTheErrorScreenWhoseRetryClosesIt() throws Exception {
        PlatformServer server = new PlatformServer();
        // With the init path refused, start-up fails. For that reason launch is used here rather
        // than launchInitialized.
        server.refusedPaths.add("client/sdk/v3/init");
        host = new SdkHost(server);
        host.launch();
        // Polls until some activity has been started, which is then expected to be the error
        // screen.
        SdkHost.await(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        OSInitErrorActivity error = SdkHost.startNext(host.activity, OSInitErrorActivity.class);
        assertTrue(SdkHost.unity("initSuccess").isEmpty());

        // Clearing the refusal before tapping retry lets the second init succeed, after which the
        // error screen is finishing.
        server.refusedPaths.clear();
        error.findViewById(ResourceLib.getViewID("btn_try_again")).performClick();
        SdkHost.awaitUnity("initSuccess");
        assertTrue(error.isFinishing());
    }
}
