package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

import java.util.ArrayList;

/**
 * HID connections through the Bluetooth input-device (HID host) profile, whose proxy is kept once
 * it answers. Its connect and disconnect are hidden API, reached by reflection. A device whose HID
 * host profile answers supports HID.
 */
public class HidConncetUtil {
    /**
     * Static, so every instance shares one proxy. It is cleared when the profile service goes
     * away, so the next call asks again.
     */
    private static volatile BluetoothProfile hidHost;
    private final Context context;

    public HidConncetUtil(Context context) {
        this.context = context;
    }

    public interface GetHidConncetListListener {
        void getSuccess(ArrayList<BluetoothDevice> list);
    }

    private interface ProfileTask {
        void run(BluetoothProfile profile);
    }

    /**
     * The devices connected through the HID profile, handed over on the main thread; an empty list
     * when the profile cannot be had.
     */
    public void getHidConncetList(final GetHidConncetListListener listener) {
        boolean asked = withHidHost(new ProfileTask() {
            @Override
            public void run(BluetoothProfile profile) {
                // The list is copied on this thread before it is posted to the main thread.
                final ArrayList<BluetoothDevice> devices = new ArrayList<>(profile.getConnectedDevices());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.getSuccess(devices);
                    }
                });
            }
        });
        // With no adapter, or a refused proxy request, the empty list is handed over at once on
        // the caller's thread rather than posted.
        if (!asked) {
            listener.getSuccess(new ArrayList<BluetoothDevice>());
        }
    }

    /**
     * Does nothing when no proxy can be had; failures are only logged.
     */
    public void connect(final BluetoothDevice device) {
        invoke("connect", device);
    }

    public void disconnect(final BluetoothDevice device) {
        invoke("disconnect", device);
    }

    /**
     * Starts bonding with the device; the bond state broadcasts tell how it ends.
     */
    public void pair(BluetoothDevice device) {
        device.createBond();
    }

    private void invoke(final String method, final BluetoothDevice device) {
        withHidHost(new ProfileTask() {
            @Override
            public void run(BluetoothProfile profile) {
                try {
                    // getMethod finds only public methods of the proxy's class. A missing method,
                    // or one that throws, lands in the catch below.
                    profile.getClass().getMethod(method, BluetoothDevice.class).invoke(profile, device);
                } catch (Exception e) {
                    LogUtil.e(GamesirUtil.LOGTAG, "HID " + method + " failed: " + e);
                }
            }
        });
    }

    /**
     * Returns true when the task ran or a proxy request is pending; false means the task never
     * runs.
     */
    private boolean withHidHost(final ProfileTask task) {
        BluetoothProfile proxy = hidHost;
        if (proxy != null) {
            task.run(proxy);
            return true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        // While no proxy is cached, each call requests a new one, and its task runs when that
        // proxy answers.
        return adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                hidHost = proxy;
                // Set only here and never cleared in this class, so it stays true after the
                // profile goes away.
                MyWindowManager.isHIDSupport = true;
                task.run(proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
                hidHost = null;
            }
        }, BluetoothProfile.HID_HOST);
    }
}
