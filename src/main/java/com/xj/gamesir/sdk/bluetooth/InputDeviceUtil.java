package com.xj.gamesir.sdk.bluetooth;

import android.content.Context;
import android.view.InputDevice;

import com.xj.gamesir.sdk.floatwindow.MyWindowManager;

/**
 * Looks for a pad wired by USB or 2.4G among the input devices: an external gamepad or joystick
 * named like a GameSir pad that is not the one connected over Bluetooth HID.
 */
public class InputDeviceUtil {

    public static void updateInputDeviceList(Context context) {
        boolean found = false;
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // The name check comes before equals, so getName is non-null there. The Bluetooth pad
            // is told apart by name alone.
            if (device == null || device.isVirtual()
                    || !(device.supportsSource(InputDevice.SOURCE_GAMEPAD) || device.supportsSource(InputDevice.SOURCE_JOYSTICK))
                    || !GamesirUtil.checkHidDeviceName(device.getName())
                    || (MyWindowManager.isHIDConnnected && device.getName().equals(MyWindowManager.conn_dev_name))) {
                continue;
            }
            found = true;
            // With several matches the last one's name is kept; when none match, conn_dev_name is
            // left as it was.
            MyWindowManager.conn_dev_name = device.getName();
        }
        MyWindowManager.isUSBConnnected = found;
    }
}
