/*
 * These Robolectric tests walk the phone-number account screens: registration with an SMS code,
 * routing of a switch-account failure, login from a saved account, and password recovery. Each
 * test builds its own SdkHost, and tests that need an existing account seed the server with
 * addPhoneAccount before launching. Screens are reached with startNext and driven by view-id names
 * through click and type. The SMS code is read back from the server rather than guessed. A wrong
 * code is built by choosing a six-digit string that differs from the texted one.
 */
package com.example.foyosa;

import static com.example.foyosa.SdkHost.await;
import static com.example.foyosa.SdkHost.awaitUnity;
import static com.example.foyosa.SdkHost.click;
import static com.example.foyosa.SdkHost.startNext;
import static com.example.foyosa.SdkHost.toast;
import static com.example.foyosa.SdkHost.type;
import static com.example.foyosa.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melretec.ossdk.agent.ui.OS3LoginDynaActivity;
import com.melretec.ossdk.agent.ui.OSPhoneLoginActivity;
import com.melretec.ossdk.agent.ui.OSPhoneRegisterActivity;
import com.melretec.ossdk.agent.ui.OSSelectRecoveryModeActivity;
import com.melretec.ossdk.agent.util.MapEncoder;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.melretec.ossdk.server.PlatformServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {
    private final PlatformServer server = new PlatformServer();
    /**
     * Assigned inside each test rather than in a before-hook, so a test can seed server accounts
     * before the SDK launches.
     */
    private SdkHost host;

    @After
    public void close() {
        host.close();
    }

    private OSPhoneLoginActivity openPhoneLogin() {
        // The default entry is Login; the overload lets the switch test enter through
        // SwitchAccount so that failures go to its own Unity messages.
        return openPhoneLogin(FoyoSAActivity::Login);
    }

    private OSPhoneLoginActivity openPhoneLogin(Runnable unityCall) {
        unityCall.run();
        OS3LoginDynaActivity chooser = startNext(host.activity, OS3LoginDynaActivity.class);
        click(chooser, "btn_phone_login");
        return startNext(chooser, OSPhoneLoginActivity.class);
    }

    /** Asks for the SMS code and returns the one the server texted. */
    private String sendCode(Activity screen, String phoneCode, String mobile) {
        type(screen, "et_account", mobile);
        click(screen, "btn_send_code");
        // The second condition waits until the screen's latest dialog has closed, so the send
        // request has finished on the screen's side before the caller reads the countdown or types
        // the code.
        await(() -> server.smsSentTo(phoneCode, mobile) != null && !ShadowDialog.getLatestDialog().isShowing());
        return server.smsSentTo(phoneCode, mobile);
    }

    private static void pickPopupRow(int row) {
        // performClick on the row built by getView fires that row view's own click listener, not
        // the list's item-click listener, so this works only where the adapter sets listeners on
        // its rows.
        ListView list = (ListView) SdkHost.latestPopup().getContentView();
        list.getAdapter().getView(row, null, list).performClick();
    }

    @Test
    public void phoneRegisterWithTheTextedCodeLogsIn() throws Exception {
        host = new SdkHost(server).launchInitialized();
        OSPhoneLoginActivity phoneLogin = openPhoneLogin();
        click(phoneLogin, "btn_register");
        OSPhoneRegisterActivity register = startNext(phoneLogin, OSPhoneRegisterActivity.class);
        click(register, "tv_area_code");
        // Row 1 of the area-code popup is +852, as the next assertion checks.
        pickPopupRow(1);
        assertEquals("+852", SdkHost.<TextView>view(register, "tv_area_code").getText().toString());

        String code = sendCode(register, "+852", "91234567");
        TextView sendButton = view(register, "btn_send_code");
        // The countdown reads 59 s right after the send; idling the main looper for one second
        // moves it to 58 s.
        assertEquals("59 s", sendButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58 s", sendButton.getText().toString());

        // Picks a code that cannot match: 111111 if the texted code is 000000, otherwise 000000.
        type(register, "et_code", code.equals("000000") ? "111111" : "000000");
        type(register, "et_pwd", "secret1");
        click(register, "btn_register");
        // A failed registration is reported both to Unity as loginFail and as a toast with the
        // same text.
        assertEquals("Wrong SMS code", awaitUnity("loginFail"));
        assertEquals("Wrong SMS code", toast());

        // Only the code is retyped; the password typed earlier is still in its field.
        type(register, "et_code", code);
        click(register, "btn_register");
        JSONObject login = new JSONObject(awaitUnity("loginSuccess"));
        assertEquals(UserInfoStore.getLoginUser().getUserId(), login.getString("userID"));
        // The stored phone number has no area-code prefix.
        assertEquals("91234567", UserInfoStore.getLoginUser().getPhoneNum());
    }

    @Test
    public void switchModePhoneRegisterFailureGoesToTheSwitchMessages() throws Exception {
        host = new SdkHost(server).launchInitialized();
        OSPhoneLoginActivity phoneLogin = openPhoneLogin(FoyoSAActivity::SwitchAccount);
        click(phoneLogin, "btn_register");
        OSPhoneRegisterActivity register = startNext(phoneLogin, OSPhoneRegisterActivity.class);
        // No area code is picked here, so the await succeeds only if the screen's default is +886.
        String code = sendCode(register, "+886", "912345678");
        type(register, "et_code", code.equals("000000") ? "111111" : "000000");
        type(register, "et_pwd", "secret1");
        click(register, "btn_register");
        assertEquals("Wrong SMS code", awaitUnity("switchAccountFailed"));
        // Entering through SwitchAccount sends the failure to switchAccountFailed and nothing to
        // loginFail.
        assertTrue(SdkHost.unity("loginFail").isEmpty());
    }

    @Test
    public void phoneLoginFillsInASavedPhoneAccount() throws Exception {
        // The password is stored in its encoded form, and the returned user id is checked against
        // the login result.
        String userId = server.addPhoneAccount("+886", "912345678", MapEncoder.encodePassword("secret1"));
        host = new SdkHost(server).launchInitialized();
        OSPhoneLoginActivity phoneLogin = openPhoneLogin();
        type(phoneLogin, "et_account", "912345678");
        type(phoneLogin, "et_pwd", "secret1");
        click(phoneLogin, "btn_login");
        assertEquals(userId, new JSONObject(awaitUnity("loginSuccess")).getString("userID"));
        // After Logout the account should appear as a saved entry the next time phone login opens.
        FoyoSAActivity.Logout();

        phoneLogin = openPhoneLogin();
        click(phoneLogin, "iv_multi_account");
        // Row 0 of the multi-account popup is the saved account; no password is typed afterwards,
        // so the login succeeds only with what the saved entry fills in.
        pickPopupRow(0);
        assertEquals("912345678", SdkHost.<TextView>view(phoneLogin, "et_account").getText().toString());
        click(phoneLogin, "btn_login");
        // Unity messages accumulate over the test, so a second login raises the loginSuccess count
        // to 2.
        await(() -> SdkHost.unity("loginSuccess").size() == 2);
    }

    @Test
    public void phoneRecoverySetsANewPasswordThatLogsIn() throws Exception {
        String userId = server.addPhoneAccount("+886", "912345678", MapEncoder.encodePassword("secret1"));
        host = new SdkHost(server).launchInitialized();
        OSPhoneLoginActivity phoneLogin = openPhoneLogin();
        click(phoneLogin, "rela_forget_pwd");
        OSSelectRecoveryModeActivity recovery = startNext(phoneLogin, OSSelectRecoveryModeActivity.class);
        click(recovery, "btn_phone_recovery");
        // Choosing phone recovery reveals the reset section on the same screen instead of opening
        // a new one.
        assertEquals(View.VISIBLE, view(recovery, "ll_phone_reset").getVisibility());
        String code = sendCode(recovery, "+886", "912345678");
        type(recovery, "et_code", code);
        type(recovery, "et_pwd", "newpass1");
        click(recovery, "btn_reset");
        // A successful reset is reported only by a toast, so the test polls for that text.
        await(() -> "Your password has been reset".equals(toast()));

        // Recovery opens phone login next, and the new password must resolve to the same user id
        // as before.
        OSPhoneLoginActivity again = startNext(recovery, OSPhoneLoginActivity.class);
        type(again, "et_account", "912345678");
        type(again, "et_pwd", "newpass1");
        click(again, "btn_login");
        assertEquals(userId, new JSONObject(awaitUnity("loginSuccess")).getString("userID"));
    }
}
