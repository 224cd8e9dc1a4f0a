package com.melretec.ossdk.agent.util;

import android.app.Activity;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.listener.OSSwitchAccountListener;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.BaseActivity;

/**
 * Reports the end of a login to the login listener when BaseActivity.loginMode is 0, otherwise to
 * the switch-account listener; an unset listener drops the report.
 */
public class LoginCallbacks {

    public static void notifyLoginFail(String message) {
        // Any loginMode other than 0 goes to the switch-account listener.
        if (BaseActivity.loginMode == 0) {
            OSLoginListener listener = FoyoOSSDK.getInstance().getLoginListener();
            if (listener != null) {
                listener.osLoginFail(message);
            }
        } else {
            OSSwitchAccountListener listener = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (listener != null) {
                listener.osLoginFail(message);
            }
        }
    }

    public static void notifyLoginCancel() {
        if (BaseActivity.loginMode == 0) {
            OSLoginListener listener = FoyoOSSDK.getInstance().getLoginListener();
            if (listener != null) {
                listener.osLoginCancel();
            }
        } else {
            OSSwitchAccountListener listener = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (listener != null) {
                listener.osLoginCancel();
            }
        }
    }

    /**
     * Reports the session user stored by the login; with none stored, the login failed.
     */
    public static void notifyLoginSuccess() {
        UserInfo user = UserInfoStore.getLoginUser();
        if (user == null) {
            // The game gets a failure with this fixed message instead of a user.
            notifyLoginFail("no user logged in");
            return;
        }
        LoginRequest request = new LoginRequest();
        request.uid = user.getUserId();
        request.token = user.getToken();
        request.nickName = user.getNickName();
        // isVisitor's value goes in unquoted, so this is valid JSON only while that value is a
        // boolean or a number.
        request.extra = "{\"isVisitor\":" + user.isVisitor() + "}";
        if (BaseActivity.loginMode == 0) {
            OSLoginListener listener = FoyoOSSDK.getInstance().getLoginListener();
            if (listener != null) {
                listener.osLoginSuccess(request);
            }
        } else {
            OSSwitchAccountListener listener = FoyoOSSDK.getInstance().getSwitchAccountListener();
            if (listener != null) {
                listener.osLoginSuccess(request);
            }
        }
    }

    /**
     * Ends a guest, third-party or checked login: success only when the reply stored a session
     * user, then the SDK screens close. A failed reply has shown its message and leaves the login
     * screen open.
     */
    public static void handlePostLogin(Activity activity) {
        // takeSessionStored runs first and always clears the flag, even when no user is found. A
        // stored session therefore counts for one call only.
        if (UserInfoStore.takeSessionStored() && UserInfoStore.getLoginUser() != null) {
            notifyLoginSuccess();
            // The SDK screens close only after the listener has been told of the success.
            ActivityStack.getInstance().finishAll();
        }
    }
}
