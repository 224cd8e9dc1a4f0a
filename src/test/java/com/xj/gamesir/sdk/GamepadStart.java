package com.xj.gamesir.sdk;

import static com.xj.gamesir.sdk.GamepadHost.key;
import static com.xj.gamesir.sdk.GamepadHost.motion;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xj.gamesir.sdk.model.GamesirButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of the gamepad SDK under Robolectric: a short game activity hands its key and motion
 * events to InputInterceptor, whose listener prints each event; a pad named like one is plugged
 * in and pressed. Run: mvn -q test -Dtest=GamepadStart
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadStart {
    /**
     * Robolectric builds the activity, so onCreate takes the host from here. It must be set before
     * buildActivity.
     */
    static GamepadHost host;

    /** The game: it forwards its input to the SDK and takes what the SDK does not consume. */
    public static class GameActivity extends Activity {
        InputInterceptor interceptor;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            interceptor = new InputInterceptor(this, host);
            // Registered without a pad index.
            interceptor.registerCompositeButtons("dash", GamesirButton.BUTTON_A, GamesirButton.BUTTON_B);
        }

        @Override
        protected void onResume() {
            super.onResume();
            interceptor.onResume();
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // What the SDK consumes never reaches the activity's own handling.
            return interceptor.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return interceptor.dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
        }
    }

    @Test
    public void start() throws Exception {
        host = new GamepadHost();
        host.print = true;
        host.addDevice(11, "Gamesir-G3s", 0x05ac, 0x033d);
        // Bound before the activity starts, so the binding is in place when onResume reaches the
        // interceptor.
        host.bindFloatService();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("pad Gamesir-G3s plugged in; pressing A, then B with A held, releasing both");
        game.dispatchKeyEvent(key(11, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        game.dispatchKeyEvent(key(11, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        game.dispatchKeyEvent(key(11, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        game.dispatchKeyEvent(key(11, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        System.out.println("moving the left stick and the hat");
        game.dispatchGenericMotionEvent(motion(11, 0.75f, -0.5f, 0, 0));
        game.dispatchGenericMotionEvent(motion(11, 0, 0, 1, 0));
        // The interceptor is torn down before the host stops the server and unbinds.
        game.interceptor.OnDestory();
        host.close();
    }
}
