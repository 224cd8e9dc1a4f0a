package com.xj.gamesir.sdk.bluetooth;

import android.util.Log;

/**
 * The SDK's log: debug and info lines only while isDebug is on, errors always.
 */
public class LogUtil {
    /**
     * Off by default; d and i print nothing until a caller turns it on.
     */
    public static boolean isDebug = false;

    public static void d(String tag, String message) {
        if (isDebug) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (isDebug) {
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
