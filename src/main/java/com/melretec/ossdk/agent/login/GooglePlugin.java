/*
 * Runs Google sign-in for the SDK through a single instance. signIn resolves a client id, cached
 * in AppConfig.gameId or else read through AppUtils.getMetaData under "google_client_id". It then
 * builds a GoogleSignInClient that requests an ID token and email, and launches the sign-in intent
 * with RC_SIGN_IN. The host activity forwards onActivityResult here; a matching result becomes a
 * GoogleUserInfo whose id and ID token go to the SDK server as third-party login type "101".
 * Missing configuration, API errors and other request codes are reported as login failures.
 */
package com.melretec.ossdk.agent.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.AppConfig;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.LoginCallbacks;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GooglePlugin {

    /**
     * Activity captured by the latest signIn; it launches the intent and is the context for the
     * server login request.
     */
    private Activity mActivity;
    /**
     * Request code that onActivityResult uses to pick out the sign-in result.
     */
    public static final int RC_SIGN_IN = 9002;
    private GoogleSignInClient mGoogleSignInClient;

    private GooglePlugin() {
    }

    public static GooglePlugin getInstance() {
        return GooglePluginHolder.INSTANCE;
    }

    public static class GooglePluginHolder {
        public static GooglePlugin INSTANCE = new GooglePlugin();
    }

    /**
     * Called on every signIn, so the client is rebuilt for the current activity and client id each
     * time.
     */
    private void initClient(Activity mActivity, String clientId) {
        this.mActivity = mActivity;
        // 创建GoogleSignInOptions
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        // 创建GoogleSignInClient
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // Any other request code is reported through the login-fail callback, so forwarding
            // unrelated results here surfaces them as failures.
            logMessage("requestCode != RC_SIGN_IN  requestCode = " + requestCode);
        }
    }

    public synchronized void signIn() {
        Activity activity = FoyoOSSDK.getInstance().getActivity();
        // The lookup happens only while gameId is empty; once found, the value is kept for later
        // calls.
        if (TextUtils.isEmpty(AppConfig.gameId)) {
            AppConfig.gameId = AppUtils.getMetaData(activity, "google_client_id");
        }
        if (TextUtils.isEmpty(AppConfig.gameId)) {
            LoginCallbacks.notifyLoginFail("google login param init failed");
            return;
        }
        initClient(activity, AppConfig.gameId);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        if (mActivity != null) {
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    public interface SignOutCallback {
        void onSignOut();
    }

    /**
     * Does nothing, and never calls back, until signIn has built a client. Once a client exists,
     * the callback runs when the sign-out task completes, whether it succeeded or not.
     */
    public void signOut(final SignOutCallback callback) {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient
                    .signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (callback != null) {
                                callback.onSignOut();
                            }
                        }
                    });
        }
    }

    /**
     * Snapshot of the signed-in account's fields; onLoginSuccess uses only id and idToken, and
     * name and type are not filled in here.
     */
    public class GoogleUserInfo implements Serializable {

        public String displayName;
        public String email;
        public String familyName;
        public String givenName;
        public String id;
        public String idToken;
        public String serverAuthCode;
        public Uri photoUrl;
        public String name;
        public String type;

        @Override
        public String toString() {
            return "GoogleUserInfo{" +
                    "displayName='" + displayName + '\'' +
                    ", email='" + email + '\'' +
                    ", familyName='" + familyName + '\'' +
                    ", givenName='" + givenName + '\'' +
                    ", id='" + id + '\'' +
                    ", idToken='" + idToken + '\'' +
                    ", serverAuthCode='" + serverAuthCode + '\'' +
                    ", photoUrl='" + photoUrl + '\'' +
                    '}';
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException, which the catch reports as a
            // login failure.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            GoogleUserInfo info = new GoogleUserInfo();
            info.displayName = account.getDisplayName();
            info.email = account.getEmail();
            info.familyName = account.getFamilyName();
            info.givenName = account.getGivenName();
            info.id = account.getId();
            info.idToken = account.getIdToken();
            info.serverAuthCode = account.getServerAuthCode();
            info.photoUrl = account.getPhotoUrl();
            onLoginSuccess(info);
        } catch (ApiException e) {
            e.printStackTrace();
            logMessage(e.toString());
        }
    }

    public void onLoginSuccess(GoogleUserInfo info) {
        String params = "";
        try {
            // Builds id=...&idToken=... from the URL-encoded values; if encoding throws, params
            // stays empty and the request is still sent.
            params = "id=" + URLEncoder.encode(info.id, "UTF-8") + "&idToken=" + URLEncoder.encode(info.idToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SdkApiClient.getInstance().requestThirdPartyLogin(mActivity, "101", params);
    }

    /**
     * Reports the message as a login failure; nothing is written to a log.
     */
    public void logMessage(String message) {
        LoginCallbacks.notifyLoginFail(message);
    }
}
