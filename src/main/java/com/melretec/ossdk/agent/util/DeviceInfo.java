/*
 * Gathers facts about the device: a random id kept in preferences, the model and OS version from
 * Build, screen sizes from AppUtils, the kind of network, the SIM operator name and the status bar
 * height. When the system service or resource these lookups need is missing, they give "none", an
 * empty string or 0 instead of failing.
 */
package com.melretec.ossdk.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melretec.ossdk.agent.ui.OSApplication;

import java.util.UUID;

/**
 * Facts about this device for requests and reports.
 */
public class DeviceInfo {

    /**
     * The install's persistent id (puid), made on first use; guest login uses it as the account.
     */
    public static synchronized String getDeviceId() {
        // An empty stored id counts as none, so a fresh UUID is made and saved; synchronized keeps
        // two first calls from saving two different ids.
        String id = PrefsUtil.getString("fyos_device_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PrefsUtil.putString("fyos_device_id", id);
        }
        return id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getScreenResolution() {
        int[] size = AppUtils.getScreenSize();
        // Joins the two entries of AppUtils.getScreenSize() as first, then second; entries of 1080
        // and 2340 give "1080x2340".
        return size[0] + "x" + size[1];
    }

    /**
     * "wifi", "mobile", "other" or "none".
     */
    public static String getNetworkType2() {
        ConnectivityManager manager = (ConnectivityManager) OSApplication.sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is present but not connected also counts as "none".
        if (network == null || !network.isConnected()) {
            return "none";
        }
        // Types other than Wi-Fi and mobile, such as Ethernet, give "other".
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : network.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static String getSimOperatorName2() {
        TelephonyManager telephony = (TelephonyManager) OSApplication.sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or a null operator name gives an empty string, so callers
        // never get null.
        return telephony == null || telephony.getSimOperatorName() == null ? "" : telephony.getSimOperatorName();
    }

    /**
     * The advertising id needs Play services' ads client, which the SDK does not include, so none
     * is sent.
     */
    public static String getAdId() {
        return "";
    }

    public static int getScreenWidth() {
        return AppUtils.getScreenSize()[0];
    }

    public static int getScreenHeight() {
        return AppUtils.getScreenSize()[1];
    }

    public static int getStatusBarHeight() {
        int id = OSApplication.sContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and a height of 0 is then
        // reported.
        return id == 0 ? 0 : OSApplication.sContext.getResources().getDimensionPixelSize(id);
    }
}
