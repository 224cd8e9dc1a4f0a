package com.xj.gamesir.sdk.bluetooth;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.xj.gamesir.sdk.bluetooth.ble.BluetoothBLeService;
import com.xj.gamesir.sdk.floatwindow.FloatWindowService;

/**
 * Helpers shared by the SDK: the log tag, the pad check by Bluetooth name, and the integration
 * self-check.
 */
public class GamesirUtil {
    public static final String LOGTAG = "GamesirSDK";

    /**
     * Whether a Bluetooth device name is a GameSir pad's; a device without a name is not.
     */
    public static boolean checkHidDeviceName(String name) {
        // Case-insensitive substring match: "GameSir X" and "my GAMESIR" both pass, and a null
        // name never does.
        return name != null && name.toLowerCase().contains("gamesir");
    }

    /**
     * Logs what the game's manifest lacks for the SDK: its services and the Bluetooth permissions.
     */
    public static void checkIntegrationSDK(Context context) {
        // Only logs: a missing service or permission neither throws nor stops the SDK.
        PackageManager manager = context.getPackageManager();
        for (Class<?> service : new Class<?>[]{FloatWindowService.class, GamesirService.class, BluetoothBLeService.class}) {
            try {
                // Throws NameNotFoundException when the service has no manifest entry.
                manager.getServiceInfo(new ComponentName(context, service), 0);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e(LOGTAG, "service not declared in the manifest: " + service.getName());
            }
        }
        for (String permission : new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}) {
            // Checks the game's own package, so the result reflects what its manifest requests and
            // has been granted.
            if (manager.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.e(LOGTAG, "permission not granted: " + permission);
            }
        }
    }

    /**
     * Logs who called the current method, for debugging.
     */
    public static void printCallStack() {
        // The first frames are getStackTrace and printCallStack themselves; nothing is output
        // unless LogUtil.isDebug is on.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            LogUtil.d(LOGTAG, "    at " + element);
        }
    }
}
