/*
 * A bound service that owns one GATT connection at a time. The client binds, gets the instance
 * through LocalBinder, calls initialize to fetch the adapter, and then calls connect with an
 * address. connect closes any earlier GATT before opening a new one. The callback broadcasts each
 * connect and disconnect, and starts service discovery on connect. disconnect and Alert act on the
 * current GATT, and onDestroy closes it.
 */
package com.xj.gamesir.sdk.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;

import java.util.UUID;

/**
 * The BLE ("GCM") connection to a pad, through GATT. It broadcasts ACTION_BLE_CONNECTED and
 * ACTION_BLE_DISCONNECTED with the pad's name (BLE_DEVICE_NAME). The pad's input format is not
 * known here, so no input is decoded. Alert writes the high alert level to the standard Immediate
 * Alert service when the pad offers it.
 */
public class BluetoothBLeService extends Service {
    /**
     * The Immediate Alert service and its Alert Level characteristic, written as 16-bit ids on the
     * Bluetooth base UUID.
     */
    private static final UUID IMMEDIATE_ALERT = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    private static final UUID ALERT_LEVEL = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;

    public class LocalBinder extends Binder {
        public BluetoothBLeService getService() {
            return BluetoothBLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Must be called before connect, which returns false while the adapter is null.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        return adapter != null;
    }

    public boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        // Only one GATT is kept. The old one is closed so that its callback stops reporting once
        // it has been replaced.
        if (gatt != null) {
            gatt.close();
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // With autoConnect false, this is a direct connection attempt rather than a wait for the
        // device to come into range; the outcome arrives in callback.
        gatt = device.connectGatt(this, false, callback);
        // True means only that the request was made; the link itself is reported later through the
        // broadcasts.
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void Alert() {
        BluetoothGattService alert = gatt == null ? null : gatt.getService(IMMEDIATE_ALERT);
        BluetoothGattCharacteristic level = alert == null ? null : alert.getCharacteristic(ALERT_LEVEL);
        if (level == null) {
            LogUtil.e(GamesirUtil.LOGTAG, "the pad offers no immediate alert");
            return;
        }
        // On the Alert Level scale, 0 is no alert, 1 mild and 2 high.
        level.setValue(new byte[]{2});
        // The write is asynchronous, and its result is not observed because the callback does not
        // override onCharacteristicWrite.
        gatt.writeCharacteristic(level);
    }

    @Override
    public void onDestroy() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        super.onDestroy();
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt changed, int status, int newState) {
            // getName can return null, so BLE_DEVICE_NAME may be null.
            String name = changed.getDevice().getName();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent("ACTION_BLE_CONNECTED").putExtra("BLE_DEVICE_NAME", name));
                // Alert's getService finds the Immediate Alert service only after this discovery
                // has finished.
                changed.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendBroadcast(new Intent("ACTION_BLE_DISCONNECTED").putExtra("BLE_DEVICE_NAME", name));
            }
        }
    };
}
