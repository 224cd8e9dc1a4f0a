package com.melretec.ossdk.agent.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.melretec.ossdk.agent.FoyoOSSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the SDK uses (posting push notifications, from Android 13) on
 * the game's activity. A permission denied for good sends the user to the app's settings screen;
 * coming back from there is told by hasReturnedFromSettings, so that resume asks again.
 */
public class PermissionManager {

    /**
     * 0x0f05 is 3845. Results with any other code are ignored, so the game activity must not use
     * 3845 for its own requests.
     */
    public static final int REQUEST_CODE = 0x0f05;
    private static final PermissionManager instance = new PermissionManager();
    private boolean settingsOpened = false;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    public void start() {
        // A null activity gives an empty missing list, so requestPermissions is not reached.
        Activity activity = FoyoOSSDK.getInstance().getActivity();
        List<String> missing = missingPermissions(activity);
        if (!missing.isEmpty()) {
            // This is reached only on API 33 or later, because only then can the list be
            // non-empty.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Activity activity = FoyoOSSDK.getInstance().getActivity();
        // A cancelled request returns empty arrays, so nothing happens. Both lengths bound the
        // loop.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                // This is set before leaving, so the resume that follows the return from settings
                // sees it.
                settingsOpened = true;
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
                // Only the first permission denied for good opens settings; the rest are not
                // checked.
                return;
            }
        }
    }

    /**
     * True once after the settings screen was opened.
     */
    public boolean hasReturnedFromSettings() {
        // Reading clears the flag: a second call returns false until settings is opened again.
        boolean returned = settingsOpened;
        settingsOpened = false;
        return returned;
    }

    private static List<String> missingPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        // 33 is Android 13, where POST_NOTIFICATIONS became a runtime permission; older versions
        // have nothing to ask for.
        if (activity != null && Build.VERSION.SDK_INT >= 33
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return missing;
    }
}
