package com.example.foyosa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melretec.ossdk.agent.net.ApiUrls;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.server.PlatformServer;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the Unity host's part for the tests and the start example: starts the platform server
 * stand-in, points the SDK at it and launches FoyoSAActivity, whose listeners send Unity the
 * results recorded by the Unity stand-in.
 */
public class SdkHost {
    public final PlatformServer server;
    public ActivityController<FoyoSAActivity> controller;
    public FoyoSAActivity activity;

    public SdkHost() throws IOException {
        this(new PlatformServer());
    }

    public SdkHost(PlatformServer server) throws IOException {
        this.server = server.start();
        ApiUrls.SdkUrls.setBaseUrl(server.baseUrl());
        ApiUrls.TrackUrls.setBaseUrl(server.baseUrl());
        // UnityPlayer.messages is static and shared by every host in the JVM. Clearing it here
        // means unity() and awaitUnity() see only this host's messages.
        UnityPlayer.messages.clear();
    }

    /** Launches the game activity; init is asked for at once. */
    public SdkHost launch() {
        // setup() runs create, start and resume, so the activity asks for init during launch.
        controller = Robolectric.buildActivity(FoyoSAActivity.class).setup();
        activity = controller.get();
        return this;
    }

    /** Launches and waits for Unity's initSuccess. */
    public SdkHost launchInitialized() {
        launch();
        awaitUnity("initSuccess");
        return this;
    }

    /** Destroys the game activity and launches a new one, as a restart of the game does. */
    public SdkHost relaunch() {
        // The old activity is destroyed and the messages cleared before relaunching. Otherwise
        // awaitUnity("initSuccess") would return the first launch's reply at once instead of
        // waiting for the new one.
        controller.pause().stop().destroy();
        UnityPlayer.messages.clear();
        return launchInitialized();
    }

    /** The view of that id name. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String id) {
        // The id is resolved by name through ResourceLib. The cast is unchecked, so a wrong view
        // type fails with ClassCastException in the caller.
        return (V) activity.findViewById(ResourceLib.getViewID(id));
    }

    public static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Work the click posts to the main looper runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, for 15 s at most. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time: 15000 ms from the first check.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass runs what background replies have posted to the main looper. The 5 ms
            // sleep lets the worker threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds runs tasks posted in the meantime.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a Unity message to that method and returns its text. */
    public static String awaitUnity(String method) {
        await(() -> !unity(method).isEmpty());
        List<String> texts = unity(method);
        // When several messages went to the method, the latest is returned.
        return texts.get(texts.size() - 1);
    }

    /** The texts of the Unity messages sent to that method so far. */
    public static List<String> unity(String method) {
        List<String> texts = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            // Each message is {receiver, method, text}; only messages to FoyoSAActivity's receiver
            // count.
            if (FoyoSAActivity.receiverName.equals(message[0]) && method.equals(message[1])) {
                texts.add(message[2]);
            }
        }
        return texts;
    }

    /** Starts the next activity the given one started, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means the activity started nothing.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public void close() {
        // The activity is destroyed only if the test has not already done so. The server is
        // stopped in either case.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
