package com.melretec.ossdk.agent.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.ui.OSApplication;

/**
 * Toasts; call them on the main thread.
 */
public class ToastUtil {

    /**
     * The SDK's own toast, shown in the middle of the screen.
     */
    public static void showCustomToast(String message) {
        Toast toast = Toast.makeText(OSApplication.sContext, message, Toast.LENGTH_SHORT);
        // Newer Android versions may ignore gravity on text toasts, so the toast can still appear
        // at the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(String message) {
        Toast.makeText(OSApplication.sContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast on the game's activity, which stays in front while SDK screens close.
     */
    public static void showActivityToast(String message) {
        Activity activity = FoyoOSSDK.getInstance().getActivity();
        // With no game activity set, the toast falls back to the application context.
        Toast.makeText(activity != null ? activity : OSApplication.sContext, message, Toast.LENGTH_LONG).show();
    }
}
