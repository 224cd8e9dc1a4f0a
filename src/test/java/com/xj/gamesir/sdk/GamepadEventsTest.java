/*
 * Drives InputInterceptor with key, motion and broadcast input and checks which events reach the
 * listener of a GamepadHost. Each test gets a new host with a pad, a virtual keyboard and a USB
 * keyboard plugged in, and an interceptor built from that host. After each test, teardown puts
 * back the custom key map, its tags, the map switch and the skill limit, because the mapping test
 * shows these carry over to a new interceptor. The press and chord helpers clear the host's
 * recorded events first. They then read back only button downs or composite events.
 */
package com.xj.gamesir.sdk;

import static com.xj.gamesir.sdk.GamepadHost.idle;
import static com.xj.gamesir.sdk.GamepadHost.key;
import static com.xj.gamesir.sdk.GamepadHost.motion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;
import com.xj.gamesir.sdk.model.GamePadIndex;
import com.xj.gamesir.sdk.model.GamesirButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamepadEventsTest {
    /**
     * Device id of the pad; the tests pass it to GamesirIndex to get its pad number, and only this
     * device is expected to produce events.
     */
    private static final int PAD = 21;
    private GamepadHost host;
    private InputInterceptor interceptor;

    @Before
    public void start() throws Exception {
        host = new GamepadHost();
        host.addDevice(PAD, "Gamesir-G3s", 0x05ac, 0x033d);
        host.addDevice(22, "Virtual keyboard", 0, 0);
        host.addDevice(23, "USB Keyboard", 0x1234, 0x5678);
        interceptor = host.interceptor();
    }

    @After
    public void close() {
        // Without these resets a later test would still see A mapped, tags set and at most one
        // mapped button per press, since the mapping outlives the interceptor.
        interceptor.resetCustKeyMap();
        interceptor.resetCustKeyTag();
        interceptor.enableCustKeyMap(false);
        interceptor.setMaxSkillNum(100);
        // Unbinds the float service if one was bound and stops the vendor server, clearing the
        // server URL property.
        host.close();
    }

    /**
     * Sends a down then an up for keyCode on PAD and returns the key codes of the button downs
     * (action 0) only, in order; with a custom map one press can yield several codes.
     */
    private List<Integer> press(int keyCode) {
        host.events.clear();
        interceptor.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_DOWN, keyCode));
        interceptor.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_UP, keyCode));
        List<Integer> codes = new ArrayList<>();
        for (ButtonEvent event : host.eventsOf(ButtonEvent.class)) {
            if (event.getAction() == 0) codes.add(event.getKeyCode());
        }
        return codes;
    }

    @Test
    public void padKeysAndSticksBecomeEventsAndOtherDevicesPassThrough() {
        // The key is consumed and becomes a ButtonEvent that carries the SDK's button value rather
        // than the Android key code, plus the pad number GamesirIndex gave PAD.
        assertTrue(interceptor.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        ButtonEvent button = host.eventsOf(ButtonEvent.class).get(0);
        assertEquals(GamesirButton.BUTTON_A.value(), button.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, button.getAction());
        assertEquals(GamesirIndex.getGamapadIndex(PAD), button.getGamepadIndex());
        // Releases A so no key is left held on PAD for the checks that follow.
        interceptor.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));

        // Before disableRockerWithDpad the stick move is not consumed; afterwards it is, and the
        // AxisEvent carries the left stick values.
        assertFalse(interceptor.dispatchGenericMotionEvent(motion(PAD, 0.5f, -0.25f, 0, 0)));
        interceptor.disableRockerWithDpad();
        assertTrue(interceptor.dispatchGenericMotionEvent(motion(PAD, 0.5f, -0.25f, 0, 0)));
        AxisEvent axis = host.eventsOf(AxisEvent.class).get(0);
        assertEquals(0.5f, axis.getLeft3DX(), 0.001f);
        assertEquals(-0.25f, axis.getLeft3DY(), 0.001f);

        // From here nothing may be recorded: the virtual keyboard's key is not consumed, the USB
        // keyboard's key yields no event, and BACK from the pad is left to the system.
        host.events.clear();
        assertFalse(interceptor.dispatchKeyEvent(key(22, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        interceptor.dispatchKeyEvent(key(23, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertFalse(interceptor.dispatchKeyEvent(key(PAD, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(host.events.isEmpty());
    }

    /** Presses the keys on that device one after another, then releases them; returns the composites fired. */
    private List<String> chord(int deviceId, int... keyCodes) {
        // All downs go out in the given order before any up, so every key is held at once; each
        // composite event is recorded as its name plus down or up.
        host.events.clear();
        for (int keyCode : keyCodes) interceptor.dispatchKeyEvent(key(deviceId, KeyEvent.ACTION_DOWN, keyCode));
        for (int keyCode : keyCodes) interceptor.dispatchKeyEvent(key(deviceId, KeyEvent.ACTION_UP, keyCode));
        List<String> fired = new ArrayList<>();
        for (CompositeButtonEvent event : host.eventsOf(CompositeButtonEvent.class)) {
            fired.add(event.getCompositeName() + (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
        }
        return fired;
    }

    @Test
    public void compositeButtonsFireOnPressAndReleaseUntilModifiedOrUnregistered() {
        // GamePadIndex constants run in pad order, so pad number n picks values()[n - 1].
        GamePadIndex pad = GamePadIndex.values()[GamesirIndex.getGamapadIndex(PAD) - 1];
        assertTrue(interceptor.registerCompositeButtons(pad, "dash", GamesirButton.BUTTON_A, GamesirButton.BUTTON_B));
        // A alone fires nothing; with A and B held together the composite fires exactly one down
        // and one up.
        assertEquals(List.of(), chord(PAD, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(List.of("dash down", "dash up"), chord(PAD, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B));

        // After modify the old pair A+B no longer fires and the new pair A+X does, under the same
        // name.
        assertTrue(interceptor.modifyCompositeButtons(pad, "dash", GamesirButton.BUTTON_A, GamesirButton.BUTTON_X));
        assertEquals(List.of(), chord(PAD, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(List.of("dash down", "dash up"), chord(PAD, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_X));

        // Once unregistered the name fires for no pair.
        interceptor.unregisterCompositeButtons(pad, "dash");
        assertEquals(List.of(), chord(PAD, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_X));
    }

    @Test
    public void eachOfFourPadsHasItsOwnCompositeButtonState() {
        // Each id is numbered right after it is plugged in, so 31 to 34 take pad numbers 1 to 4
        // and GAMEPAD4 names device 34.
        for (int id = 31; id <= 34; id++) {
            host.addDevice(id, "Gamesir-G3s", 0x05ac, 0x033d);
            assertEquals(id - 30, GamesirIndex.getGamapadIndex(id));
        }
        assertTrue(interceptor.registerCompositeButtons(GamePadIndex.GAMEPAD4, "guard", GamesirButton.BUTTON_X, GamesirButton.BUTTON_Y));
        // X held on pad 1 does not combine with Y on pad 4, so held-key state is kept per pad.
        interceptor.dispatchKeyEvent(key(31, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(List.of(), chord(34, KeyEvent.KEYCODE_BUTTON_Y));
        // With pad 1 released, X and Y both on pad 4 fire guard.
        interceptor.dispatchKeyEvent(key(31, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(List.of("guard down", "guard up"), chord(34, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y));
    }

    @Test
    public void customKeyMappingChangesTheEventsAndSurvivesANewInterceptor() {
        // Mapped targets are button values ORed together: A maps to b | x, and one press of A
        // yields b then x.
        int a = GamesirButton.BUTTON_A.value();
        int b = GamesirButton.BUTTON_B.value();
        int x = GamesirButton.BUTTON_X.value();
        interceptor.enableCustKeyMap(true);
        interceptor.setCustKeyMap(a, b | x);
        assertEquals(List.of(b, x), press(KeyEvent.KEYCODE_BUTTON_A));

        // With the skill limit at 1, setting the same map again lets only b come out.
        interceptor.setMaxSkillNum(1);
        interceptor.setCustKeyMap(a, b | x);
        assertEquals(List.of(b), press(KeyEvent.KEYCODE_BUTTON_A));
        interceptor.setCustKeyTag(b, "Jump");
        assertEquals("Jump", CustomKeyMapView.getKeyTag(b));

        // Clears the in-memory map and the static switch, then builds a new interceptor; A still
        // yields b, so the new interceptor loads the map and the switch when it is built.
        CustomKeyMapView.keymap.clear();
        InputInterceptor.enableKeyCustMap = false;
        interceptor = host.interceptor();
        assertEquals(List.of(b), press(KeyEvent.KEYCODE_BUTTON_A));

        // After both resets A yields its own value again and b's tag reads as the empty string.
        interceptor.resetCustKeyMap();
        interceptor.resetCustKeyTag();
        assertEquals(List.of(a), press(KeyEvent.KEYCODE_BUTTON_A));
        assertEquals("", CustomKeyMapView.getKeyTag(b));
    }

    @Test
    public void aMappedStickDirectionStaysHeldWhileAnotherPadIsNeutral() {
        // The broadcast tests need the float service bound and the interceptor resumed, with the
        // main looper drained, before pad data is sent.
        host.bindFloatService();
        interceptor.onResume();
        idle();
        interceptor.enableCustKeyMap(true);
        // Both simplify flags are off for this test only; the finally block sets them back to true
        // for other tests.
        CustomKeyMapView.simplify = CustomKeyMapView.simplify2 = false;
        try {
            interceptor.resetCustKeyMap();
            // Four packets, each with all 17 keys released: pad 7001 with its first stick axis at
            // -0.5, pad 7002 neutral, 7001 pushed again, then 7001 neutral.
            float[] left = {-0.5f, 0, 0, 0, 0, 0, 0, 0};
            float[][] sticks = {left, new float[8], left, new float[8]};
            int[] pads = {7001, 7002, 7001, 7001};
            for (int i = 0; i < pads.length; i++) {
                host.app.sendBroadcast(new Intent("KEY_CODE_FROM_SERVICE_SDK")
                        .putExtra("KEY_CODE", new int[17]).putExtra("KEY_3D", sticks[i]).putExtra("KEY_INDEX", pads[i]));
                idle();
            }
        } finally {
            CustomKeyMapView.simplify = CustomKeyMapView.simplify2 = true;
        }
        // Only one down and one up result, so neither 7002's neutral packet nor the repeated push
        // releases or presses again.
        List<ButtonEvent> buttons = host.eventsOf(ButtonEvent.class);
        assertEquals(2, buttons.size());
        assertEquals(1048576, buttons.get(0).getKeyCode());
        assertEquals(0, buttons.get(0).getAction());
        assertEquals(1, buttons.get(1).getAction());
    }

    @Test
    public void padDataAndBleStateBroadcastsBecomeEvents() {
        host.bindFloatService();
        interceptor.onResume();
        idle();
        // Keys travel as 17 slots with 0 for released, and slot 0 set to 1 comes out as BUTTON_A.
        // The three packets (released, A, released) give one AxisEvent each but a single down and
        // up.
        int[] released = new int[17];
        int[] aPressed = new int[17];
        aPressed[0] = 1;
        float[] sticks = {0.5f, 0, 0, 0, 0, 0, 0, 0};
        for (int[] keys : new int[][]{released, aPressed, released}) {
            host.app.sendBroadcast(new Intent("KEY_CODE_FROM_SERVICE_SDK")
                    .putExtra("KEY_CODE", keys).putExtra("KEY_3D", sticks).putExtra("KEY_INDEX", 7001));
            idle();
        }
        assertEquals(3, host.eventsOf(AxisEvent.class).size());
        assertEquals(0.5f, host.eventsOf(AxisEvent.class).get(0).getLeft3DX(), 0.001f);
        List<ButtonEvent> buttons = host.eventsOf(ButtonEvent.class);
        assertEquals(2, buttons.size());
        assertEquals(GamesirButton.BUTTON_A.value(), buttons.get(0).getKeyCode());
        assertEquals(0, buttons.get(0).getAction());
        assertEquals(1, buttons.get(1).getAction());

        // A BLE connect then a disconnect yields two StateEvents, with values 11 then 12 in that
        // order.
        host.app.sendBroadcast(new Intent("ACTION_BLE_CONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-G3s"));
        host.app.sendBroadcast(new Intent("ACTION_BLE_DISCONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-G3s"));
        idle();
        List<StateEvent> states = host.eventsOf(StateEvent.class);
        assertEquals(11, states.get(0).getState());
        assertEquals(12, states.get(1).getState());
    }
}
