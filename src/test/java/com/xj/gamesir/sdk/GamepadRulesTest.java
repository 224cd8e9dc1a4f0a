/*
 * Checks how InputInterceptor decides which input devices count as pads from the vendor server's
 * device list and support mode, and how GamesirIndex hands out pad numbers. Setup plugs in four
 * devices and gives the server a list whose entries match one device by name and another by vendor
 * and product id. Tests build interceptors from the host and wait for the support-mode answer
 * before checking devices.
 */
package com.xj.gamesir.sdk;

import static com.xj.gamesir.sdk.GamepadHost.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamepadRulesTest {
    private GamepadHost host;

    @Before
    public void start() throws Exception {
        host = new GamepadHost();
        host.addDevice(31, "Acme Pad Pro", 0x1111, 0x2222);
        host.addDevice(32, "Other Controller", 0xabcd, 0x1234);
        host.addDevice(33, "USB Keyboard", 0x1111, 0x3333);
        host.addDevice(34, "Feizhi Gamesir clone", 0, 0);
        // The first entry's ids match no device, so 31 qualifies by name; the second entry's name
        // matches none, so 32 qualifies by vid abcd and pid 1234. Neither entry matches 33 or 34,
        // and 34 is rejected although its name contains Gamesir.
        host.vendor.gamesirList = "[{\"driveName\":\"Acme Pad Pro\",\"vid\":\"9999\",\"pid\":\"9999\"},"
                + "{\"driveName\":\"-\",\"vid\":\"abcd\",\"pid\":\"1234\"}]";
    }

    @After
    public void close() {
        host.close();
    }

    private boolean isPad(InputInterceptor interceptor, int deviceId) {
        // Asks only whether a BUTTON_A down from the device counts as a pad, passing null as the
        // second argument.
        return interceptor.CheckIsGamesir(key(deviceId, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A), null);
    }

    @Test
    public void padsAreKnownByTheServersNamesAndIds() throws Exception {
        InputInterceptor interceptor = host.interceptor();
        host.awaitSupportMode();
        assertTrue(isPad(interceptor, 31));
        assertTrue(isPad(interceptor, 32));
        assertFalse(isPad(interceptor, 33));
        assertFalse(isPad(interceptor, 34));
        // The device list came from a single connectmodel request.
        assertEquals(1, host.vendor.requestsOf("connectmodel").size());
    }

    @Test
    public void supportModeFromTheServerDecidesWhichEventsAreHandled() throws Exception {
        // With forbidden at 0 even the USB keyboard 33 is handled and yields a ButtonEvent; with
        // forbidden at 1, A from pad 31 is consumed without any event and BACK is not consumed.
        host.vendor.forbidden = 0;
        InputInterceptor interceptor = host.interceptor();
        host.awaitSupportMode();
        assertTrue(interceptor.dispatchKeyEvent(key(33, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertEquals(1, host.eventsOf(ButtonEvent.class).size());
        interceptor.dispatchKeyEvent(key(33, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));

        host.vendor.forbidden = 1;
        // Clearing gamesir_config makes the next interceptor store a fresh answer, which
        // awaitSupportMode waits for.
        host.app.getSharedPreferences("gamesir_config", 0).edit().clear().commit();
        interceptor = host.interceptor();
        host.awaitSupportMode();
        host.events.clear();
        assertTrue(interceptor.dispatchKeyEvent(key(31, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertFalse(interceptor.dispatchKeyEvent(key(31, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(host.events.isEmpty());

        host.vendor.limitReconnect = 1;
        host.app.getSharedPreferences("gamesir_config", 0).edit().clear().commit();
        host.interceptor();
        host.awaitSupportMode();
        host.app.getSharedPreferences("gamesir_config", 0).edit().putLong("gamesir_lastTime", 0).commit();
        host.interceptor();
        Thread.sleep(200);
        // Three requests in all: one per cleared config, and none within the wait from the last
        // interceptor, even with gamesir_lastTime set back to 0 and the reconnect limit at 1.
        assertEquals(3, host.vendor.requestsOf("connectmodel").size());
    }

    @Test
    public void padNumbersAreTheLowestFreeFromOneToFour() throws Exception {
        // The static table is cleared here and again at the end so no other test inherits pad
        // numbers.
        Field field = GamesirIndex.class.getDeclaredField("indexes");
        field.setAccessible(true);
        ((SparseIntArray) field.get(null)).clear();
        // 501 gets 1, 502 gets 2, and 501 keeps 1. After 501 is removed, 503 takes the freed 1,
        // and 504 and 505 take 3 and 4. With all four taken, 506 also gets 4. Once 502 is removed,
        // 506 gets 2, so its earlier 4 was not kept.
        assertEquals(1, GamesirIndex.getGamapadIndex(501));
        assertEquals(2, GamesirIndex.getGamapadIndex(502));
        assertEquals(1, GamesirIndex.getGamapadIndex(501));
        GamesirIndex.removeGamapadIndex(501);
        assertEquals(1, GamesirIndex.getGamapadIndex(503));
        assertEquals(3, GamesirIndex.getGamapadIndex(504));
        assertEquals(4, GamesirIndex.getGamapadIndex(505));
        assertEquals(4, GamesirIndex.getGamapadIndex(506));
        GamesirIndex.removeGamapadIndex(502);
        assertEquals(2, GamesirIndex.getGamapadIndex(506));
        ((SparseIntArray) field.get(null)).clear();
    }
}
