package com.xj.gamesir.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.input.InputManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.HidConncetUtil;
import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;
import com.xj.gamesir.server.VendorServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Does the game's and the system's part for the gamepad tests and start: the vendor server
 * stand-in behind the SDK's setting, pads as input devices, events from them, the binding of the
 * SDK's services, and a listener keeping (and optionally printing) every event.
 */
public class GamepadHost implements IGameSirEventListener {
    public final Application app = RuntimeEnvironment.getApplication();
    public final VendorServer vendor;
    /**
     * eventsOf iterates over a snapshot, so events added meanwhile never throw
     * ConcurrentModificationException.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    public boolean print;
    private ServiceController<FloatWindowService> floatService;

    public GamepadHost() throws Exception {
        // Each test plugs in its own input devices, which get their pad numbers afresh.
        ShadowInputManagerGlobal.reset();
        // GamesirIndex keeps pad numbers in a private static field that only reflection reaches;
        // renaming that field breaks every test.
        Field indexes = GamesirIndex.class.getDeclaredField("indexes");
        indexes.setAccessible(true);
        ((SparseIntArray) indexes.get(null)).clear();
        vendor = new VendorServer().start();
        // The SDK reads the server address from this property. close clears it again.
        System.setProperty("gamesir.server.url", vendor.url());
        // Each test has a new radio; the SDK reads the adapter once per process.
        Field adapter = BluetoothInstance.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        // Points the SDK at this test's default adapter and drops the HID host kept from the
        // previous one.
        adapter.set(null, BluetoothAdapter.getDefaultAdapter());
        Field hidHost = HidConncetUtil.class.getDeclaredField("hidHost");
        hidHost.setAccessible(true);
        hidHost.set(null, null);
    }

    public InputInterceptor interceptor() {
        return new InputInterceptor(app, this);
    }

    /** Binds FloatWindowService as the system would when the SDK asks for it. */
    public void bindFloatService() {
        floatService = Robolectric.buildService(FloatWindowService.class, new Intent(app, FloatWindowService.class)).create();
        // The shadow hands out this binder only for bindService with an intent equal to this one.
        IBinder binder = floatService.get().onBind(floatService.getIntent());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(floatService.getIntent(),
                new ComponentName(app, FloatWindowService.class), binder);
    }

    /** Ends the binding as the system does once the SDK unbound: the service is unbound and destroyed. */
    public void unbindFloatService() {
        // No-op when nothing is bound, so close may always call it.
        if (floatService != null) {
            floatService.get().onUnbind(floatService.getIntent());
            floatService.destroy();
            floatService = null;
        }
    }

    /** Binds BluetoothBLeService as the system would when the SDK asks for it. */
    public BluetoothBLeService bindBleService() {
        Intent intent = new Intent(app, BluetoothBLeService.class);
        // The service is created here but never destroyed.
        BluetoothBLeService service = Robolectric.buildService(BluetoothBLeService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BluetoothBLeService.class), service.onBind(intent));
        return service;
    }

    /** The views of the SDK's windows over the game. */
    public List<View> windows() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    /** The first view under root showing that text. */
    public static TextView findText(View root, String text) {
        // contentEquals also matches styled text. The search is depth-first and takes the first
        // match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Plugs in an input device with that id and name. */
    public void addDevice(int id, String name, int vendorId, int productId) {
        // Every device is external and reports both gamepad and joystick sources.
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder()
                .setId(id).setName(name).setVendorId(vendorId).setProductId(productId).setExternal(true)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
    }

    /** A key event from that device, which the event names as the system does. */
    public static KeyEvent key(int deviceId, int action, int keyCode) {
        long now = SystemClock.uptimeMillis();
        // Repeat count, meta state, scan code and flags are all 0.
        KeyEvent event = new KeyEvent(now, now, action, keyCode, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD);
        // Without this the event has no device. An id that was never added gives a null device.
        shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
        return event;
    }

    /** A stick move: left stick (x, y), hat (hatX, hatY). */
    public static MotionEvent motion(int deviceId, float x, float y, float hatX, float hatY) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, hatY);
        long now = SystemClock.uptimeMillis();
        // One pointer, no meta or button state, precision 1 on both axes, no edge flags.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
        return event;
    }

    /** Waits until the support-mode answer of the vendor server has been stored. */
    public void awaitSupportMode() throws InterruptedException {
        SharedPreferences config = app.getSharedPreferences("gamesir_config", Context.MODE_PRIVATE);
        // The reconnect limit is the last value stored.
        for (int i = 0; i < 500 && !config.contains("GAMESIR_CHECK_LIMIT"); i++) {
            Thread.sleep(10);
        }
        if (!config.contains("GAMESIR_CHECK_LIMIT")) throw new AssertionError("no support-mode answer");
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, such as delivered broadcasts, before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> eventsOf(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) found.add((T) event);
        }
        return found;
    }

    private void add(Object event, String text) {
        events.add(event);
        if (print) System.out.println(text);
    }

    @Override
    public void onGamesirButtonEvent(ButtonEvent e) {
        // Stores a copy of the action, key code and pad number, so a later change to e does not
        // alter the recorded event.
        ButtonEvent copy = new ButtonEvent();
        copy.setAction(e.getAction());
        copy.setKeyCode(e.getKeyCode());
        copy.setGamepadIndex(e.getGamepadIndex());
        // Action 0 is ACTION_DOWN.
        add(copy, "button " + e.getKeyCode() + (e.getAction() == 0 ? " down" : " up") + " on pad " + e.getGamepadIndex());
    }

    @Override
    public void onGamesirAxisEvent(AxisEvent e) {
        add(e, "axis on pad " + e.getGamepadIndex() + ": left (" + e.getLeft3DX() + ", " + e.getLeft3DY()
                + ") right (" + e.getRight3DZ() + ", " + e.getRight3DRZ() + ") L2 " + e.getL2() + " R2 " + e.getR2()
                + " hat (" + e.getHatX() + ", " + e.getHatY() + ")");
    }

    @Override
    public void onGamesirCompositeButtonEvent(CompositeButtonEvent e) {
        add(e, "composite " + e.getCompositeName() + (e.getAction() == 0 ? " down" : " up") + " on pad " + e.getGamepadIndex());
    }

    @Override
    public void onGamesirStateEvent(StateEvent e) {
        add(e, "state " + e.getState());
    }

    public void close() {
        unbindFloatService();
        vendor.stop();
        System.clearProperty("gamesir.server.url");
    }
}
