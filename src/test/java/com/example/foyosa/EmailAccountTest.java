/*
 * Drives the SDK's email screens under Robolectric against a PlatformServer that the test
 * controls. It covers login input checks, server refusals, saved-account handling, registration
 * with its agreement box, and password recovery. Tests that need accounts or settings put them on
 * the server before building the host, since the host is created around that server.
 * openEmailLogin walks from the game activity through the login chooser to the email screen, and
 * close releases the host after each test.
 */
package com.example.foyosa;

import static com.example.foyosa.SdkHost.awaitUnity;
import static com.example.foyosa.SdkHost.click;
import static com.example.foyosa.SdkHost.startNext;
import static com.example.foyosa.SdkHost.toast;
import static com.example.foyosa.SdkHost.type;
import static com.example.foyosa.SdkHost.unity;
import static com.example.foyosa.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melretec.ossdk.agent.ui.OS3LoginDynaActivity;
import com.melretec.ossdk.agent.ui.OSEmailLoginActivity;
import com.melretec.ossdk.agent.ui.OSEmailRegisterActivity;
import com.melretec.ossdk.agent.ui.OSForgetPasswordActivity;
import com.melretec.ossdk.agent.ui.OSSelectRecoveryModeActivity;
import com.melretec.ossdk.agent.util.MapEncoder;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.melretec.ossdk.server.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {
    /**
     * JUnit makes a new instance for each test method, so accounts and settings added to this
     * server stay within one test.
     */
    private final PlatformServer server = new PlatformServer();
    /**
     * Every test assigns this first, and close relies on that.
     */
    private SdkHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * Calls the game-side Login entry and expects the chooser to be the next screen started. It
     * then taps the chooser's email button and returns the email screen started from it. Each call
     * walks the whole path, so a test can reopen the screen after a failed or finished attempt.
     */
    private OSEmailLoginActivity openEmailLogin() {
        FoyoSAActivity.Login();
        OS3LoginDynaActivity chooser = startNext(host.activity, OS3LoginDynaActivity.class);
        click(chooser, "btn_email_login");
        return startNext(chooser, OSEmailLoginActivity.class);
    }

    /**
     * Fills the account and password fields of the given screen, then taps its login button.
     */
    private static void login(OSEmailLoginActivity screen, String email, String password) {
        type(screen, "et_account", email);
        type(screen, "et_pwd", password);
        click(screen, "btn_login");
    }

    @Test
    public void emailLoginRefusesBadInputWithoutARequest() throws Exception {
        host = new SdkHost(server).launchInitialized();
        OSEmailLoginActivity screen = openEmailLogin();
        // An empty address and one with a dotless domain both fail the email check. A password of
        // 5 characters and one of 21 both fall outside the 6 to 20 range.
        login(screen, "", "secret1");
        assertEquals("Please enter a valid email", toast());
        login(screen, "ann@example", "secret1");
        assertEquals("Please enter a valid email", toast());
        login(screen, "ann@example.com", "12345");
        assertEquals("The password must have 6 to 20 characters", toast());
        login(screen, "ann@example.com", "123456789012345678901");
        assertEquals("The password must have 6 to 20 characters", toast());
        // No dialog at all was shown, not even the loading dialog that a real request brings up in
        // the registration test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emailLoginShowsTheServersRefusalThenLogsInAndSavesTheAccount() throws Exception {
        // The account is stored with the password passed through MapEncoder.encodePassword. The
        // returned id is the one a successful login must carry.
        String userId = server.addEmailAccount("ann@example.com", MapEncoder.encodePassword("secret1"));
        host = new SdkHost(server).launchInitialized();
        OSEmailLoginActivity screen = openEmailLogin();
        login(screen, "ann@example.com", "wrong-pwd");
        // The refusal comes back from the server, so the test polls for the toast instead of
        // asserting at once.
        SdkHost.await(() -> "Wrong password".equals(toast()));

        screen = openEmailLogin();
        login(screen, "ann@example.com", "secret1");
        assertEquals(userId, new JSONObject(awaitUnity("loginSuccess")).getString("userID"));
        // The saved user keeps the plain password that was typed, not the encoded form given to
        // the server.
        assertEquals("secret1", UserInfoStore.getSavedUsers().get(0).getPassword());

        // After logout, the saved account must still be offered in the email screen's account
        // drop-down.
        FoyoSAActivity.Logout();
        screen = openEmailLogin();
        click(screen, "iv_multi_account");
        // The drop-down is a popup whose content is a ListView. Its first row is built straight
        // from the adapter without being attached to the list.
        ListView list = (ListView) SdkHost.latestPopup().getContentView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ann@example.com", ((TextView) row.findViewById(ResourceLib.getViewID("tv_account"))).getText().toString());
        // Tapping the row's delete icon removes the account from storage at once.
        row.findViewById(ResourceLib.getViewID("iv_delete")).performClick();
        assertTrue(UserInfoStore.getSavedUsers().isEmpty());
    }

    @Test
    public void registerNeedsTheAgreementRefusesATakenEmailThenLogsIn() throws Exception {
        // Ann's address is taken so that the later registration attempt with it is refused as a
        // duplicate.
        server.addEmailAccount("ann@example.com", MapEncoder.encodePassword("secret1"));
        host = new SdkHost(server).launchInitialized();
        OSEmailLoginActivity emailLogin = openEmailLogin();
        click(emailLogin, "btn_register");
        OSEmailRegisterActivity register = startNext(emailLogin, OSEmailRegisterActivity.class);
        type(register, "et_account", "bob@example.com");
        type(register, "et_pwd", "secret2");
        // With the agreement unticked, the attempt stops locally with a toast.
        SdkHost.<CheckBox>view(register, "cb_register_agreement").setChecked(false);
        click(register, "btn_login");
        assertEquals("Please agree to the user agreement", toast());

        SdkHost.<CheckBox>view(register, "cb_register_agreement").setChecked(true);
        // Once the box is ticked, the taken address reaches the server. Its refusal is reported
        // both as a loginFail message and as a toast.
        type(register, "et_account", "ann@example.com");
        click(register, "btn_login");
        assertEquals("This email is already registered", awaitUnity("loginFail"));
        assertEquals("This email is already registered", toast());

        // A new screen, as the register button takes one tap per 2 s.
        click(emailLogin, "btn_register");
        register = startNext(emailLogin, OSEmailRegisterActivity.class);
        type(register, "et_account", "bob@example.com");
        type(register, "et_pwd", "secret2");
        click(register, "btn_login");
        // The loading dialog is a ProgressDialog, itself an AlertDialog: wait for the success dialog.
        SdkHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The success dialog holds back the login: loginSuccess stays empty until its positive
        // button is tapped.
        assertTrue(unity("loginSuccess").isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject login = new JSONObject(awaitUnity("loginSuccess"));
        // The reported id is that of the user now stored as logged in, and the register screen is
        // closing.
        assertEquals(UserInfoStore.getLoginUser().getUserId(), login.getString("userID"));
        assertTrue(register.isFinishing());
        // Registration also leads to a report under code 103 on the server. It may arrive after
        // the login message, so it is polled.
        SdkHost.await(() -> !server.reportsOf("103").isEmpty());
    }

    @Test
    public void forgottenPasswordSendsAMailToAKnownEmailOnly() throws Exception {
        // With the server's mobile setting at "0", the forgot-password link opens the email reset
        // screen directly. The next test keeps the default settings and goes through the
        // recovery-mode chooser instead.
        server.settings.put("mobile", "0");
        server.addEmailAccount("ann@example.com", MapEncoder.encodePassword("secret1"));
        host = new SdkHost(server).launchInitialized();
        OSEmailLoginActivity emailLogin = openEmailLogin();
        click(emailLogin, "rela_forget_pwd");
        OSForgetPasswordActivity forget = startNext(emailLogin, OSForgetPasswordActivity.class);
        // The server refuses an unknown address, and the refusal shows as a toast.
        type(forget, "et_account", "nobody@example.com");
        click(forget, "btn_send");
        SdkHost.await(() -> "This email is not registered".equals(toast()));

        click(emailLogin, "rela_forget_pwd");
        forget = startNext(emailLogin, OSForgetPasswordActivity.class);
        type(forget, "et_account", "ann@example.com");
        click(forget, "btn_send");
        SdkHost.await(() -> "A reset email has been sent".equals(toast()));
        // The first recorded reset mail is for the known address, so the unknown address got no
        // mail before it.
        assertEquals("ann@example.com", server.resetMails.get(0));
        // After sending, the reset screen leads back to the email login screen.
        startNext(forget, OSEmailLoginActivity.class);
    }

    @Test
    public void withMobileOnTheRecoveryChooserLeadsToTheEmailReset() throws Exception {
        // Default server settings here, under which the forgot-password link opens the
        // recovery-mode chooser first.
        host = new SdkHost(server).launchInitialized();
        OSEmailLoginActivity emailLogin = openEmailLogin();
        click(emailLogin, "rela_forget_pwd");
        OSSelectRecoveryModeActivity recovery = startNext(emailLogin, OSSelectRecoveryModeActivity.class);
        click(recovery, "btn_email_recovery");
        startNext(recovery, OSForgetPasswordActivity.class);
    }
}
