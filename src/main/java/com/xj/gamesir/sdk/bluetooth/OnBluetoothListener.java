/*
 * Callbacks for following Bluetooth scanning, bonding, and HID and SPP connections. Each callback
 * for a device receives the BluetoothDevice concerned.
 */
package com.xj.gamesir.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth discovery, bonding and connection events, as BluetoothBroadcastReceiver reports them.
 */
public interface OnBluetoothListener {
    void onSearchStart();

    void onSearchOver();

    void onDeviceFound(BluetoothDevice device);

    void onBondedSuccess(BluetoothDevice device);

    void onBondedFaild(BluetoothDevice device);

    void onUnBonded(BluetoothDevice device);

    void onHidConnected(BluetoothDevice device);

    void onHidDisConnected(BluetoothDevice device);

    void onSPPConnected(BluetoothDevice device);

    void onSPPDisConnected(BluetoothDevice device);
}
