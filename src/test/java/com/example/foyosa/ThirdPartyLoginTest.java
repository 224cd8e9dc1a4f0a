/*
 * Drives the game activity's third-party logins under Robolectric. Each test starts an SdkHost,
 * opens the login chooser through FoyoSAActivity.Login and taps a provider's button. It then runs
 * the sign-in activity the game started for a result, hands that result back, and checks the Unity
 * messages the game sent. A device account added through the shadow AccountManager decides the
 * outcome: with one the tests expect a login, and without one the Google test expects a loginFail
 * and the Facebook test a cancel. AppConfig.sizeLimit is static state that tapping a provider
 * sets, and the last test sets it directly to see which handler takes an activity result.
 */
package com.example.foyosa;

import static com.example.foyosa.SdkHost.awaitUnity;
import static com.example.foyosa.SdkHost.startNext;
import static com.example.foyosa.SdkHost.unity;
import static com.example.foyosa.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.melretec.ossdk.agent.ui.OS3LoginDynaActivity;
import com.melretec.ossdk.agent.util.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * Each test builds its own host, and close stops that host's server and activity after the
     * test.
     */
    private SdkHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * The account is added to the shadow AccountManager of the game activity's context. The tests
     * that add one expect a login, and those that don't expect a failure.
     */
    private void addDeviceAccount(String name, String type) {
        shadowOf(AccountManager.get(host.activity)).addAccount(new Account(name, type));
    }

    /** Taps the chooser's button for that login. */
    private void tapLogin(String text) {
        FoyoSAActivity.Login();
        // Login only records the chooser's start under Robolectric, so startNext takes that intent
        // and builds and sets up the chooser itself.
        OS3LoginDynaActivity chooser = startNext(host.activity, OS3LoginDynaActivity.class);
        LinearLayout buttons = view(chooser, "ll_login_buttons");
        // Every button whose text equals the given text is clicked. If none matches, nothing is
        // clicked, no sign-in activity is started and completeSignIn fails the test.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (text.contentEquals(((Button) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
            }
        }
    }

    /** Runs the sign-in activity the game started and hands its result back to the game. */
    private void completeSignIn(Class<? extends Activity> signInActivity) {
        // The click made the game activity start the provider's sign-in activity for a result, and
        // this request is read back from the game activity's shadow.
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(signInActivity.getName(), started.intent.getComponent().getClassName());
        Activity signIn = Robolectric.buildActivity(signInActivity, started.intent).setup().get();
        // The sign-in activity finishes during its own setup, leaving a result code and intent on
        // its shadow. receiveResult hands these to the game's onActivityResult under the original
        // request.
        assertTrue(signIn.isFinishing());
        Intent result = shadowOf(signIn).getResultIntent();
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), result);
    }

    @Test
    public void googleSignInLogsInWithTheAccountAndLogoutSignsOut() throws Exception {
        host = new SdkHost().launchInitialized();
        addDeviceAccount("ann@gmail.com", "com.google");
        tapLogin("Google");
        // Tapping Google leaves AppConfig.sizeLimit at 50, the value the last test uses to send a
        // result to the Google path.
        assertEquals(50, AppConfig.sizeLimit);
        completeSignIn(com.google.android.gms.auth.api.signin.GoogleSignInActivity.class);
        JSONObject login = new JSONObject(awaitUnity("loginSuccess"));
        assertEquals("{\"isVisitor\":false}", login.getString("extra"));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(host.activity));

        // Logout must also clear the Google sign-in, so the last signed-in account reads null
        // afterwards.
        FoyoSAActivity.Logout();
        awaitUnity("logoutSuccess");
        assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));
    }

    @Test
    public void googleSignInWithoutAnAccountFails() throws Exception {
        host = new SdkHost().launchInitialized();
        tapLogin("Google");
        completeSignIn(com.google.android.gms.auth.api.signin.GoogleSignInActivity.class);
        assertTrue(awaitUnity("loginFail").contains("12501"));
        // A failed sign-in must not report a success as well.
        assertTrue(unity("loginSuccess").isEmpty());
    }

    @Test
    public void facebookLoginLogsInAndLogoutLogsOut() throws Exception {
        host = new SdkHost().launchInitialized();
        addDeviceAccount("100042", "com.facebook.auth.login");
        tapLogin("Facebook");
        // Tapping Facebook sets sizeLimit to 51.
        assertEquals(51, AppConfig.sizeLimit);
        completeSignIn(com.facebook.login.FacebookLoginActivity.class);
        assertTrue(new JSONObject(awaitUnity("loginSuccess")).has("userID"));
        // The name of the account added above becomes the user id of the current Facebook access
        // token.
        assertEquals("100042", AccessToken.getCurrentAccessToken().getUserId());

        FoyoSAActivity.Logout();
        awaitUnity("logoutSuccess");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelledFacebookLoginFails() throws Exception {
        host = new SdkHost().launchInitialized();
        tapLogin("Facebook");
        completeSignIn(com.facebook.login.FacebookLoginActivity.class);
        assertEquals("cancel", awaitUnity("loginFail"));
    }

    /** A result for the request code, as the game activity gets it. */
    private void result(int requestCode, int resultCode) {
        // The request intent names no real activity. startActivityForResult registers it under the
        // request code, so receiveResult, which looks the intent up, delivers the result with that
        // code to the game activity.
        Intent request = new Intent("request." + requestCode);
        host.activity.startActivityForResult(request, requestCode);
        shadowOf(host.activity).receiveResult(request, resultCode, null);
    }

    @Test
    public void activityResultsGoToTheOwnerSizeLimitNames() throws Exception {
        host = new SdkHost().launchInitialized();
        // At 50 the Google path takes the result and reports any code other than its own sign-in
        // code as a loginFail carrying that code, here 7.
        AppConfig.sizeLimit = 50;
        result(7, Activity.RESULT_OK);
        assertEquals("requestCode != RC_SIGN_IN  requestCode = 7", awaitUnity("loginFail"));

        // At 0 the Facebook cancel sends no loginFail, and at 51 it sends cancel, so exactly two
        // messages are recorded in the end.
        AppConfig.sizeLimit = 0;
        result(com.facebook.login.LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED);
        AppConfig.sizeLimit = 51;
        result(com.facebook.login.LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED);
        assertEquals("[requestCode != RC_SIGN_IN  requestCode = 7, cancel]", unity("loginFail").toString());
    }
}
