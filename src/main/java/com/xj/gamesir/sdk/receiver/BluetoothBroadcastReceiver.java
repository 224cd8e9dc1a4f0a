/*
 * Translates system Bluetooth and USB broadcasts into calls on the OnBluetoothListener given at
 * construction, and refreshes the floating window when USB devices attach or detach. onReceive
 * reads the action, adapter-state extra and device extra once, then runs only the first branch
 * whose condition matches. Discovery, bond, ACL link and SPP actions forward to the listener. USB
 * actions rebuild the input-device list and then update the window's connection log and icon. Any
 * Exception raised while handling is caught and printed rather than propagated.
 */
package com.xj.gamesir.sdk.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.xj.gamesir.sdk.bluetooth.GamesirUtil;
import com.xj.gamesir.sdk.bluetooth.InputDeviceUtil;
import com.xj.gamesir.sdk.bluetooth.LogUtil;
import com.xj.gamesir.sdk.bluetooth.OnBluetoothListener;
import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {

    /**
     * Public and assignable after construction; only the discovery callbacks check it for null
     * before calling.
     */
    public OnBluetoothListener onBluetoothListener;

    public BluetoothBroadcastReceiver(OnBluetoothListener onBluetoothListener) {
        this.onBluetoothListener = onBluetoothListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // The default of -1 matches no adapter state, so a state-change broadcast without this
            // extra matches neither state branch.
            int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // Read for every action; actions that carry no Bluetooth device yield null, which is
            // why each device branch tests for it.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && status == BluetoothAdapter.STATE_ON) {
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                if (onBluetoothListener != null) {
                    onBluetoothListener.onSearchStart();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {//蓝牙搜索到设备
                if (device != null) {
                    if (onBluetoothListener != null) {
                        onBluetoothListener.onDeviceFound(device);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (onBluetoothListener != null) {
                    onBluetoothListener.onSearchOver();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Both bond extras default to 10, the platform's BOND_NONE value, so a missing
                // extra reads as not bonded.
                int bond_status = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 10);
                int old_status = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, 10);

                LogUtil.d(GamesirUtil.LOGTAG, "BluetoothReceiver Receiver ACTION_BOND " + old_status + " --> " + bond_status);

                // Bond changes for devices with no reported name are dropped without any callback.
                if (null != device && null != device.getName()) {
                    // Only three transitions are reported. BONDING then BONDED is success, BONDING
                    // then NONE is failure, and BONDED then NONE is unbonding; any other pair,
                    // such as NONE then BONDING, is logged above and otherwise ignored.
                    if (bond_status == BluetoothDevice.BOND_BONDED && old_status == BluetoothDevice.BOND_BONDING) {
                        onBluetoothListener.onBondedSuccess(device);
                    } else if (bond_status == BluetoothDevice.BOND_NONE && old_status == BluetoothDevice.BOND_BONDING) {
                        onBluetoothListener.onBondedFaild(device);
                    } else if (bond_status == BluetoothDevice.BOND_NONE && old_status == BluetoothDevice.BOND_BONDED) {
                        onBluetoothListener.onUnBonded(device);
                    }
                }

            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {//已连接蓝牙设备
                if (null != device) {
                    onBluetoothListener.onHidConnected(device);
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {//已断开蓝牙设备
                if (null != device) {
                    onBluetoothListener.onHidDisConnected(device);
                }
            } else if ("ACTION_SPP_CONNECTED".equals(action)) {
                LogUtil.d(GamesirUtil.LOGTAG, "BluetoothReceiver Receiver ACTION_SPP_CONNECTED");
                if (null != device) {
                    onBluetoothListener.onSPPConnected(device);
                }
            } else if ("ACTION_SPP_DISCONNECTED".equals(action)) {
                LogUtil.d(GamesirUtil.LOGTAG, "BluetoothReceiver Receiver ACTION_SPP_DISCONNECTED");
                if (null != device) {
                    onBluetoothListener.onSPPDisConnected(device);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && status == BluetoothAdapter.STATE_OFF) {
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Refreshes the input-device list from the given context before the shared window
                // state is updated.
                InputDeviceUtil.updateInputDeviceList(context);
                // Appends a fixed suffix to the stored device name and pushes it to the window
                // log, then refreshes the connection icon.
                MyWindowManager.updateConnLog((MyWindowManager.conn_dev_name + " \u5df2\u8fde\u63a5"));
                MyWindowManager.updateConnIcon();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                InputDeviceUtil.updateInputDeviceList(context);
                MyWindowManager.updateConnLog((MyWindowManager.conn_dev_name + " \u65ad\u5f00\u8fde\u63a5"));
                MyWindowManager.updateConnIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
