/*
 * Runs Facebook login for the SDK through a single instance. Construction registers a callback
 * with the Facebook LoginManager through a CallbackManager. login() captures the current SDK
 * activity and starts a read-permission login for public_profile. The host activity forwards
 * onActivityResult here so the CallbackManager can deliver the outcome. A success sends the user
 * id and access token to the SDK server as third-party login type "102"; a cancel or error is
 * reported as a login failure.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.LoginCallbacks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

public class FacebookLogin {
    private CallbackManager callbackManager;
    /**
     * Refreshed from the SDK on each login() call; reportLogin uses whatever activity was stored
     * last, which is null until login() has run once.
     */
    private Activity activity;

    public static class FacebookLoginHolder {
        public static FacebookLogin INSTANCE = new FacebookLogin();
    }

    public void reportLogin(String userId, String token) {
        String params = "";
        try {
            // Builds a form-style string such as userid=123&token=abc; if encoding throws, params
            // stays empty and the request is still sent.
            params = "userid=" + URLEncoder.encode(userId, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SdkApiClient.getInstance().requestThirdPartyLogin(activity, "102", params);
    }

    public void reportError(String error) {
        LoginCallbacks.notifyLoginFail(error);
    }

    public static FacebookLogin getInstance() {
        return FacebookLoginHolder.INSTANCE;
    }

    private FacebookLogin() {
        // Registering in the constructor puts the callback in place once, for the singleton's
        // lifetime, before any login starts.
        registerCallback2();
    }

    private void refreshActivity() {
        activity = FoyoOSSDK.getInstance().getActivity();
    }

    /**
     * @param app 请使用您app的完整生命周期内作用域最大的application对象
     * @param appId
     */
    public static void init(Application app, String appId) {
        // Sets the application id first, then activates app event logging for the given
        // application.
        FacebookSdk.setApplicationId(appId);
        AppEventsLogger.activateApp(app);
    }

    private void registerCallback2() {
        // This same CallbackManager must receive the activity results, otherwise none of the
        // callbacks below fire.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        // A user cancel is reported as a login failure with the message "cancel".
                        reportError("cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        reportError("facebook login onError:" + exception.toString());
                    }

                    public void handleLoginResult(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        String userId = accessToken.getUserId();
                        String token = accessToken.getToken();
                        reportLogin(userId, token);
                    }
                });
    }

    public void login() {
        refreshActivity();
        LoginManager loginManager = LoginManager.getInstance();
        // Reads the current behavior and audience and writes them back unchanged, so the login
        // runs with whatever settings are already in effect.
        LoginBehavior mLoginBehavior = loginManager.getLoginBehavior();
        DefaultAudience mDefaultAudience = loginManager.getDefaultAudience();
        loginManager.setDefaultAudience(mDefaultAudience);
        loginManager.setLoginBehavior(mLoginBehavior);
        loginManager.logInWithReadPermissions(this.activity, Arrays.asList("public_profile"));
    }


    /**
     * Note:activity的生命周期里加上这个逻辑 onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("OSSDK", "requestCode = " + requestCode);
        Log.i("OSSDK", "resultCode = " + resultCode);
        // No request-code filter is applied here; every result is handed to the CallbackManager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout() {
        // Clears the Facebook session only; no SDK server call is made.
        LoginManager.getInstance().logOut();
    }
}
