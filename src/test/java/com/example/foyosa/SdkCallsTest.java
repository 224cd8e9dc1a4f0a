/*
 * These Robolectric tests cover SDK calls outside login and pay: stats reports for role events,
 * the FAQ link, debug logging, push token and receipt calls, image loading and notifications,
 * crash capture and upload, permission prompts, OBB mounting and restart. Each test launches its
 * own SdkHost against a PlatformServer that records reports, settings, push data and crash
 * uploads. Work that finishes asynchronously is checked by polling with await instead of asserting
 * at once. Listener results are collected in a shared list that each helper clears or counts
 * before it reads.
 */
package com.example.foyosa;

import static com.example.foyosa.SdkHost.await;
import static com.example.foyosa.SdkHost.awaitUnity;
import static com.example.foyosa.SdkHost.startNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.common.CrashHandler;
import com.melretec.ossdk.agent.common.Language;
import com.melretec.ossdk.agent.listener.OSImgCallback;
import com.melretec.ossdk.agent.listener.OSResultListener;
import com.melretec.ossdk.agent.login.DeviceLogin;
import com.melretec.ossdk.agent.model.PushNotice;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.permission.PermissionManager;
import com.melretec.ossdk.agent.ui.OS3LoginDynaActivity;
import com.melretec.ossdk.agent.util.NotificationUtil;
import com.melretec.ossdk.server.PlatformServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStorageManager;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    private final PlatformServer server = new PlatformServer();
    /**
     * A copy-on-write list lets the polling lambdas read it while callbacks append to it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private SdkHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * Records "success", or the code and message joined by a space; for example, an empty FAQ URL
     * gives "-1 faq url is null".
     */
    private final OSResultListener faqListener = new OSResultListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed(int code, String message) {
            results.add(code + " " + message);
        }
    };

    /** Opens the FAQ and returns the URL it viewed. */
    private String openFaq() {
        // Clearing first makes the await wait for this call's own callback; each call also takes
        // one started intent off the shadow's queue.
        results.clear();
        FoyoOSSDK.getInstance().openFAQ(host.activity, faqListener);
        await(() -> !results.isEmpty());
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /**
     * Waits for the first report with the given event code and returns it; repeated calls return
     * that same first map.
     */
    private Map<String, String> report(String evt) {
        await(() -> !server.reportsOf(evt).isEmpty());
        return server.reportsOf(evt).get(0);
    }

    @Test
    public void roleEventsAndOnlineTimeReachTheStatsHost() throws Exception {
        host = new SdkHost(server).launchInitialized();
        FoyoSAActivity.Login();
        startNext(host.activity, OS3LoginDynaActivity.class);
        DeviceLogin.getInstance().login();
        awaitUnity("loginSuccess");
        // The user id sent with report 105 after login is checked again later on the custom-event
        // report.
        String userId = report("105").get("userid");

        // After createRole the test reads report 108; later calls are each followed by a check of
        // the report code that call should send.
        FoyoSAActivity.createRole("1", "0", "role-9", "Hero", "s-3", "Server 3", "1700000000", "game");
        assertEquals("role-9", report("108").get("roleid"));
        assertEquals("1700000000", report("108").get("role_create_time"));
        FoyoSAActivity.enterGame("1", "0", "role-9", "Hero", "s-3", "Server 3", "1700000000", "game");
        assertEquals("Server 3", report("107").get("sname"));
        FoyoSAActivity.roleLevelUp("2", "1", "role-9", "Hero", "s-3", "Server 3", "1700000000", "game");
        assertEquals("2", report("109").get("level"));
        assertEquals("1", report("109").get("vip"));
        FoyoSAActivity.customEvent("200");
        assertEquals("Hero", report("200").get("rolename"));
        assertEquals(userId, report("200").get("userid"));

        // No call precedes this one, so report 110 has to arrive on its own, and its online field
        // must be "10".
        Map<String, String> online = report("110");
        assertEquals("10", online.get("online"));
    }

    @Test
    public void faqOpensTheConfiguredUrlInTheChosenLanguage() throws Exception {
        // The SDK appends zoneid, sdk_ver, gid, lang and type to the configured URL; with the
        // default language, lang is en.
        server.settings.put("faq_url", "https://faq.example/help");
        host = new SdkHost(server).launchInitialized();
        assertEquals("https://faq.example/help?zoneid=1&sdk_ver=2.0&gid=1001&lang=en&type=sdk", openFaq());
        assertEquals("[success]", results.toString());

        FoyoOSSDK.getInstance().switchLanguage(Language.KOREAN);
        assertTrue(openFaq().contains("&lang=ko&"));
        // The language is restored to AUTO before the empty-URL case.
        FoyoOSSDK.getInstance().switchLanguage(Language.AUTO);

        server.settings.put("faq_url", "");
        FoyoOSSDK.getInstance().openFAQ(host.activity, faqListener);
        // openFaq cleared the list and added one entry, so the failure callback is the second
        // entry.
        await(() -> results.size() == 2);
        assertEquals("-1 faq url is null", results.get(1));
    }

    @Test
    public void debugLoggingFollowsSetDebug() throws Exception {
        host = new SdkHost(server).launchInitialized();
        FoyoOSSDK.getInstance().setDebug(false);
        openFaq();
        // ShadowLog keeps entries for the whole test, so this check comes before any debug-enabled
        // call, and the later check sees lines from both calls.
        assertTrue(ShadowLog.getLogsForTag("OSSDK").stream().noneMatch(log -> log.msg.startsWith("FAQ url")));
        FoyoOSSDK.getInstance().setDebug(true);
        openFaq();
        // Debug is turned off again before the assertion, so later work in the test does not log.
        FoyoOSSDK.getInstance().setDebug(false);
        assertTrue(ShadowLog.getLogsForTag("OSSDK").stream().anyMatch(log -> log.msg.startsWith("FAQ url")));
    }

    @Test
    public void pushCallsReachTheServerAndTheNotificationOpensTheGame() throws Exception {
        host = new SdkHost(server).launchInitialized();
        SdkApiClient.getInstance().requestToken("push-token-1");
        SdkApiClient.getInstance().reportFcmReceived("msg-7", "fcm-7");
        // Both the token registration and the receipt report must reach the server's recorded
        // sets.
        await(() -> server.pushTokens.contains("push-token-1") && server.pushReceipts.contains("msg-7"));

        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/fyos_float.png").toPath());
        // Port 0 on loopback picks a free port, and the handler serves the same PNG bytes for any
        // path.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        Bitmap[] image = new Bitmap[1];
        SdkApiClient.getInstance().loadImage("http://127.0.0.1:" + images.getAddress().getPort() + "/big.png", new OSImgCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                image[0] = bitmap;
            }

            @Override
            public void onFail(String debugMsg) {
                results.add(debugMsg);
            }
        });
        // Waits for the decoded bitmap, then stops the local server; 48 pixels is the width of the
        // served file.
        await(() -> image[0] != null);
        images.stop(0);
        assertEquals(48, image[0].getWidth());

        PushNotice notice = new PushNotice();
        notice.title = "Event";
        notice.body = "A new event starts today";
        notice.image = image[0];
        notice.messageId = 7;
        NotificationUtil.sendNotification2(host.activity, notice);
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the notice's messageId of 7, and its content intent
        // must open FoyoSAActivity.
        Notification posted = shadowOf(manager).getNotification(7);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(FoyoSAActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void crashIsWrittenThenUploadedDeletedAndHandedToTheListener() throws Exception {
        host = new SdkHost(server).launchInitialized();
        // Clears any default handler before CrashHandler.init installs its own.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        List<String> crashes = new CopyOnWriteArrayList<>();
        FoyoOSSDK.getInstance().setCrashInfoListener((json, raw) -> crashes.add(json));

        // Calling uncaughtException directly keeps the test thread alive; the quotes in the
        // message check that the crash text survives JSON encoding.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("\"boom\""));
        // Exactly one trace file is expected under foyogame/log in the external cache directory.
        File[] traces = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "foyogame/log").listFiles();
        assertEquals(1, traces.length);
        assertTrue(new String(Files.readAllBytes(traces[0].toPath())).contains("IllegalStateException: \"boom\""));

        // Advances the main looper by 10 seconds so the delayed upload runs, then waits until the
        // upload has arrived and the trace file is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> !server.crashUploads.isEmpty() && !traces[0].exists());
        assertTrue(server.crashUploads.get(0).contains("boom"));
        // The listener's JSON holds the trace under markdown.text, including the exception line
        // and its following newline.
        assertTrue(new JSONObject(crashes.get(0)).getJSONObject("markdown").getString("text").contains("IllegalStateException: \"boom\"\n"));
        // The listener is set on the singleton, so it is cleared here.
        FoyoOSSDK.getInstance().setCrashInfoListener(null);
    }

    @Test
    public void permissionsAreAskedForAndAskedAgainAfterTheSettingsScreen() throws Exception {
        host = new SdkHost(server).launchInitialized();
        FoyoOSSDK.getInstance().requestPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
        // The first request object is kept so a repeated request can be told apart by identity.
        Object firstRequest = shadowOf(host.activity).getLastRequestedPermission();

        // A denial opens the app's details settings screen; the pause and resume that follow stand
        // for returning from that screen, which must ask again.
        host.activity.onRequestPermissionsResult(PermissionManager.REQUEST_CODE,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
        host.controller.pause().resume();
        assertNotSame(firstRequest, shadowOf(host.activity).getLastRequestedPermission());
    }

    @Implements(StorageManager.class)
    public static class RecordingStorageManager extends ShadowStorageManager {
        /**
         * Static, so the test can read the recorded path without reaching the shadow instance.
         */
        static String mounted;

        @Implementation
        protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
            // Records the path and reports success without mounting anything.
            mounted = rawPath;
            return true;
        }
    }

    @Test
    @Config(shadows = RecordingStorageManager.class)
    public void mountObbHandsThePathToTheStorageManager() throws Exception {
        host = new SdkHost(server).launchInitialized();
        FoyoSAActivity.mountObb("/sdcard/Android/obb/main.1.obb");
        assertEquals("/sdcard/Android/obb/main.1.obb", RecordingStorageManager.mounted);
    }

    @Test
    public void restartSchedulesTheLauncherAndFinishes() throws Exception {
        host = new SdkHost(server).launchInitialized();
        long before = System.currentTimeMillis();
        FoyoSAActivity.doRestart(50);
        AlarmManager alarms = (AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The test requires only that the alarm fires at least 200 ms after the moment recorded
        // before the call.
        assertTrue(alarm.getTriggerAtMs() >= before + 200);
        assertEquals(FoyoSAActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(host.activity.isFinishing());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
