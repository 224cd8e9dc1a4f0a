/*
 * Checks account credentials through the SDK API client and finishes the login when the check
 * passes. On success it reports statistic "106" and shows a welcome toast naming the nickname, or
 * the uid when the nickname is empty. It then runs the shared post-login handling. On failure it
 * only calls the optional callback.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;

import com.melretec.ossdk.agent.listener.OSCheckLoginListener;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.net.ApiClient;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.LoginCallbacks;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;

public class LoginChecker {

    public static class LoginCheckerHolder {
        public static LoginChecker INSTANCE = new LoginChecker();
    }

    public static LoginChecker getInstance() {
        return LoginCheckerHolder.INSTANCE;
    }

    private LoginChecker() {
    }

    public void checkLogin(final Activity activity, String account, String pwd, String isAuto, final LoginFailCallback callback) {
        SdkApiClient.getInstance().checkLogin(activity, account, pwd, "", 4, new OSCheckLoginListener() {
            @Override
            public void checkSuccess(LoginRequest request) {
                ApiClient.getInstance().reportStatistic("106", null, 0);
                // Errors while building the toast, such as a missing string resource, are
                // swallowed so the post-login step still runs.
                try {
                    // Only an exactly empty nickname falls back to the uid, e.g. nickName "" with
                    // uid 42 shows "<welcome>,42".
                    if ("".equals(request.nickName)) {
                        ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_welcome")) + "," + request.uid);
                    } else {
                        ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_welcome")) + "," + request.nickName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoginCallbacks.handlePostLogin(activity);
            }

            @Override
            public void checkFailed() {
                // With no callback, a failed check produces no further action here.
                if (callback != null) {
                    callback.onCheckFailed();
                }
            }
        });
    }

    public interface LoginFailCallback {
        void onCheckFailed();
    }
}
