package com.melretec.ossdk.agent.util;

import android.util.Log;

/**
 * SDK logging: debug lines only while AppConfig.debugEnabled is on, errors always.
 */
public class Logger {

    public static void logDebug(String message) {
        if (AppConfig.debugEnabled) {
            // Both levels use the tag "OSSDK", so one logcat filter shows every line.
            Log.d("OSSDK", message);
        }
    }

    public static void logError(String message) {
        Log.e("OSSDK", message);
    }
}
