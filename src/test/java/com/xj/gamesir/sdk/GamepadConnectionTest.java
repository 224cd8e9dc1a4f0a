/*
 * Drives the gamepad SDK's connection flow under Robolectric through a GamepadHost and its
 * InputInterceptor. It covers the floating icon, connection dialog and key-map editor windows,
 * discovery and pairing ending in an HID connection, an SPP link through GamesirService, and a BLE
 * scan with a GATT connect. Each test begins with an enabled default adapter, one remote device
 * named as a pad, and MyWindowManager's three static connected flags cleared. Broadcasts carrying
 * the pad and shadow calls drive the changes, and the tests check dialog texts, recorded
 * StateEvent states and the usage report host.vendor received.
 */
package com.xj.gamesir.sdk;

import static com.xj.gamesir.sdk.GamepadHost.findText;
import static com.xj.gamesir.sdk.GamepadHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.GamesirBTConnector;
import com.xj.gamesir.sdk.bluetooth.GamesirService;
import com.xj.gamesir.sdk.floatwindow.CustomKeyMapView;
import com.xj.gamesir.sdk.floatwindow.FloatWindowBigView;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GamepadConnectionTest {
    private GamepadHost host;
    private InputInterceptor interceptor;
    private BluetoothDevice pad;

    /** The HID host profile of the stand-in radio: it records connects and disconnects. */
    public static class HidHost implements BluetoothProfile {
        public final List<BluetoothDevice> connected = new ArrayList<>();

        public boolean connect(BluetoothDevice device) {
            // List.add always returns true, so connect succeeds even for a device already listed,
            // which then appears twice. disconnect removes one occurrence and returns false if the
            // device is absent.
            return connected.add(device);
        }

        public boolean disconnect(BluetoothDevice device) {
            return connected.remove(device);
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return new ArrayList<>(connected);
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            // The states argument is ignored, so every listed device counts as matching.
            return getConnectedDevices();
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }

        public void onServiceConnected(IBinder service) {
        }

        public void onServiceDisconnected() {
        }

        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }
    }

    @Before
    public void start() throws Exception {
        host = new GamepadHost();
        // The pad is created once per test and carried in every broadcast, so the SDK and the
        // asserts name the same device.
        pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pad).setName("Gamesir-G3s");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // These flags are static, so they are cleared here to keep one test's connection from
        // carrying into the next.
        MyWindowManager.isHIDConnnected = MyWindowManager.isSPPConnnected = MyWindowManager.isBLEConnnected = false;
        interceptor = host.interceptor();
    }

    @After
    public void close() {
        // Teardown undoes setup in reverse: it hides the icon, destroys the interceptor, then
        // closes the host.
        interceptor.setHiddenConnectIcon();
        interceptor.OnDestory();
        host.close();
    }

    private void resume() {
        // The float service is bound before onResume, and the looper is then idled so work the two
        // posted has run before the test looks at the windows.
        host.bindFloatService();
        interceptor.onResume();
        idle();
    }

    private FloatWindowBigView openDialog() {
        interceptor.openConnectDialog();
        idle();
        // The dialog shares host.windows() with other floating views, so the list is searched for
        // it rather than indexed.
        for (View window : host.windows()) {
            if (window instanceof FloatWindowBigView) return (FloatWindowBigView) window;
        }
        throw new AssertionError("no connection dialog");
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The dialog's image buttons: key map, then Bluetooth settings. */
    private static List<ImageButton> imageButtons(View root) {
        List<ImageButton> found = new ArrayList<>();
        // The walk is depth-first with a parent before its children, so the order follows the view
        // tree. The tests rely on the key-map button coming before the settings button.
        if (root instanceof ImageButton) found.add((ImageButton) root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(imageButtons(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    /** Taps the dialog's column whose status text has that id. */
    private static void tapColumn(View dialog, int statusId) {
        ((View) dialog.findViewById(statusId).getParent()).performClick();
        // Runs what the click posted before the caller reads the dialog.
        idle();
    }

    private void send(String action) {
        // Every broadcast carries the pad as EXTRA_DEVICE, and the looper is idled so the
        // receivers have run by the time this returns.
        host.app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        idle();
    }

    private List<Integer> states() {
        List<Integer> states = new ArrayList<>();
        for (StateEvent event : host.eventsOf(StateEvent.class)) states.add(event.getState());
        return states;
    }

    private Map<String, String> awaitUsageReport() throws InterruptedException {
        // Polls without idling the looper, up to 500 tries 10 ms apart, about 5 s. If no report
        // has come by then, get(0) fails the test.
        for (int i = 0; i < 500 && host.vendor.requestsOf("collect_joystick_active_sdk").isEmpty(); i++) {
            Thread.sleep(10);
        }
        return host.vendor.requestsOf("collect_joystick_active_sdk").get(0);
    }

    @Test
    public void connectionWindowsShowTheIconTheDialogWithItsStatusAndTheKeyMapEditor() {
        interceptor.setDisplayConnectIcon();
        resume();
        // With the icon enabled, resume shows exactly one window, the icon's TextView.
        assertEquals(1, host.windows().size());
        assertEquals("GameSir", ((TextView) host.windows().get(0)).getText().toString());

        FloatWindowBigView dialog = openDialog();
        // Opening the dialog takes the icon's place, so the count stays at one.
        assertEquals(1, host.windows().size());
        host.app.sendBroadcast(new Intent("ACTION_BLE_CONNECTED").putExtra("BLE_DEVICE_NAME", "Gamesir-G3s"));
        idle();
        // The BLE-connected broadcast with a device name updates both status texts at once,
        // without another resume.
        assertEquals("断开", text(dialog, 10004));
        assertEquals("Gamesir-G3s GCM模式连接成功", text(dialog, 10003));
        interceptor.closeConnectDialog();
        assertEquals("GameSir", ((TextView) host.windows().get(0)).getText().toString());

        interceptor.setCustKeyTag(256, "Fire");
        interceptor.openCustKeyMapView();
        // The icon stays at index 0, so the editor opened beside it is the second window. After L2
        // and then the Fire label are chosen, getKeyMaps(4096) must hold key code 256.
        CustomKeyMapView editor = (CustomKeyMapView) host.windows().get(1);
        findText(editor, "L2").performClick();
        findText(editor, "Fire").performClick();
        assertTrue(CustomKeyMapView.getKeyMaps(4096).contains(256));
        interceptor.closeCustKeyMapView();
        // The key map and tag are reset so the static key-map state does not reach later tests.
        interceptor.resetCustKeyMap();
        interceptor.resetCustKeyTag();

        // The dialog's key-map and Bluetooth-settings buttons close it; the icon comes back after.
        imageButtons(openDialog()).get(0).performClick();
        // The key-map button replaces the dialog with the editor, leaving it as the only window,
        // and the editor's done button brings the icon back.
        editor = (CustomKeyMapView) host.windows().get(0);
        assertEquals(1, host.windows().size());
        findText(editor, "＜ 调整完毕").performClick();
        assertEquals("GameSir", ((TextView) host.windows().get(0)).getText().toString());
        imageButtons(openDialog()).get(1).performClick();
        // The settings button starts the system Bluetooth settings and removes every window, and
        // the icon reappears on the next onResume.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
        assertTrue(host.windows().isEmpty());
        interceptor.onResume();
        idle();
        assertEquals("GameSir", ((TextView) host.windows().get(0)).getText().toString());

        interceptor.OnDestory();
        // After OnDestory and unbinding, no window remains. A new interceptor made while the icon
        // is hidden shows nothing on resume.
        host.unbindFloatService();
        assertTrue(host.windows().isEmpty());
        interceptor.setHiddenConnectIcon();
        interceptor = host.interceptor();
        resume();
        assertTrue(host.windows().isEmpty());
    }

    @Test
    public void discoveryPairingAndHidConnection() throws Exception {
        HidHost hidHost = new HidHost();
        // The proxy is set before resume, so any HID profile request the SDK makes gets this
        // HidHost.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HID_HOST, hidHost);
        resume();
        FloatWindowBigView dialog = openDialog();
        // Tapping the column whose status view has id 10001 starts discovery on the adapter.
        tapColumn(dialog, 10001);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        send(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // A pad found while still unbonded is shown as binding. Once it reports bonded, the next
        // ACTION_FOUND makes the SDK connect it through the HID profile.
        shadowOf(pad).setBondState(BluetoothDevice.BOND_NONE);
        send(BluetoothDevice.ACTION_FOUND);
        assertEquals("Gamesir-G3s 正在绑定...", text(dialog, 10003));
        send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        shadowOf(pad).setBondState(BluetoothDevice.BOND_BONDED);
        send(BluetoothDevice.ACTION_FOUND);
        assertEquals(Collections.singletonList(pad), hidHost.connected);
        // The ACL-connected broadcast changes the column's text and is followed by a usage report
        // whose mode and serial are checked below.
        send(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals("断开", text(dialog, 10001));
        Map<String, String> report = awaitUsageReport();
        assertEquals("hid_model", report.get("connect_model"));
        assertEquals("com.example.foyosa|1.0|foyosa", report.get("serial"));

        // A second tap on the same column disconnects through the profile and empties its list.
        // The ACL-disconnected broadcast then ends a sequence of four recorded states.
        tapColumn(dialog, 10001);
        assertTrue(hidHost.connected.isEmpty());
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals(List.of(1, 2, 7, 8), states());
    }

    @Test
    public void sppConnectionThroughTheServiceAndItsDisconnect() throws Exception {
        // The pad is listed as bonded, so autoConnectToSPP has a device to connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(pad));
        resume();
        BluetoothInstance.getInstance().autoConnectToSPP(host.app);
        Intent started;
        // Started services are skipped until GamesirService's intent comes up. The service is then
        // built from that intent and given a start command, which Robolectric leaves to the test.
        do {
            started = shadowOf(host.app).getNextStartedService();
        } while (!GamesirService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<GamesirService> service = Robolectric.buildService(GamesirService.class, started).create().startCommand(0, 1);
        // Sleeps and idles up to 500 times until state 9 has been recorded.
        for (int i = 0; i < 500 && !states().contains(9); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(BluetoothInstance.getInstance().isConnected(pad.getAddress()));
        assertEquals("spp_model1", awaitUsageReport().get("connect_model"));

        BluetoothInstance.getInstance().disConnectSPP(host.app);
        // disConnectSPP only records the stop, so the test checks the stopped intent and destroys
        // the service itself.
        assertEquals(GamesirService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The radio ends the link the closed socket held.
        Field socket = GamesirBTConnector.class.getDeclaredField("socket");
        // The connector's socket field is private, so reflection reaches it. Closing the shadow
        // socket's input feeder ends the socket's input stream, after which state 10 is awaited
        // the same way as state 9.
        socket.setAccessible(true);
        shadowOf((BluetoothSocket) socket.get(BluetoothInstance.getInstance().getBTConnector())).getInputStreamFeeder().close();
        for (int i = 0; i < 500 && !states().contains(10); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(List.of(9, 10), states());
        assertTrue(!BluetoothInstance.getInstance().isConnected(pad.getAddress()));
    }

    @Test
    public void theDialogIsBuiltEvenWhenAnImageCannotBeOpened() throws Exception {
        // An AssetManager made through its no-argument constructor holds none of the app's assets,
        // so opening an image fails. The dialog must still be built and set a positive static
        // viewWidth.
        AssetManager none = AssetManager.class.getConstructor().newInstance();
        new FloatWindowBigView(new ContextWrapper(host.app) {
            @Override
            public AssetManager getAssets() {
                return none;
            }
        });
        assertTrue(FloatWindowBigView.viewWidth > 0);
    }

    @Test
    public void bleDisconnectBeforeAnyPadIsHarmlessAndAStopEndsTheRunningScan() throws Exception {
        BluetoothInstance ble = BluetoothInstance.getInstance();
        Field service = BluetoothInstance.class.getDeclaredField("bleService");
        service.setAccessible(true);
        // bleService is private, and nulling it on the singleton puts BluetoothInstance in the
        // state before any BLE service is bound for the rest of this test.
        service.set(ble, null);
        ble.disConnectBLE(host.app);
        // Starting and then stopping a scan must leave no LE scan callback registered with the
        // adapter.
        ble.scanLeDevice(host.app, true);
        ble.scanLeDevice(host.app, false);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void bleScanFindsAPadBindsTheServiceAndConnects() throws Exception {
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        host.bindBleService();
        resume();
        FloatWindowBigView dialog = openDialog();
        tapColumn(dialog, 10004);
        // The tap on the column whose status view has id 10004 must have registered exactly one LE
        // scan callback, and getSingleLeScanCallback returns it.
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        assertNotNull(scan);
        // Handing the pad to that callback at RSSI -40 with an empty scan record leads the SDK to
        // a GATT connection, which the shadow device then reports as connected.
        scan.onLeScan(pad, -40, new byte[0]);
        idle();
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        assertEquals("断开", text(dialog, 10004));
        assertEquals("ble_model", awaitUsageReport().get("connect_model"));

        tapColumn(dialog, 10004);
        // A second tap disconnects, the shadow reports the link down, and three states are
        // recorded in all.
        shadowOf(pad).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(List.of(1, 11, 12), states());
    }
}
