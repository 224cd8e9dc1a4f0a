/*
 * Starts a device-based login. The singleton reads the SDK's current activity and the device
 * identifier, then passes both to the SDK API client's uid-login request. No result is returned
 * here; the outcome is left to that request.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.DeviceInfo;

public class DeviceLogin {

    public static class DeviceLoginHolder {
        public static DeviceLogin INSTANCE = new DeviceLogin();
    }

    public static DeviceLogin getInstance() {
        return DeviceLoginHolder.INSTANCE;
    }

    private DeviceLogin() {
    }

    public void login() {
        Activity activity = FoyoOSSDK.getInstance().getActivity();
        String uid = DeviceInfo.getDeviceId();
        SdkApiClient.getInstance().requestUidLogin(activity, uid);
    }
}
