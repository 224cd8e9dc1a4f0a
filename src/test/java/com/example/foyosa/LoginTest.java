/*
 * Covers the SDK's login flows through the chooser screen and the game-side entry points. These
 * include the login buttons the server allows and their layout in landscape, guest login and the
 * server check of a stored guest, quick login of a remembered email account, HTTP errors, switch
 * account, cancel, login before init, and logout. One PlatformServer per instance is adjusted by
 * each test before the host starts. loginAsGuest is the shared route to a session, and
 * host.relaunch separates a login from the next Login call so that what was stored can be checked.
 */
package com.example.foyosa;

import static com.example.foyosa.SdkHost.awaitUnity;
import static com.example.foyosa.SdkHost.click;
import static com.example.foyosa.SdkHost.startNext;
import static com.example.foyosa.SdkHost.type;
import static com.example.foyosa.SdkHost.unity;
import static com.example.foyosa.SdkHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginDynaActivity;
import com.melretec.ossdk.agent.ui.OSEmailLoginActivity;
import com.melretec.ossdk.agent.ui.OSQuickLoginActivity;
import com.melretec.ossdk.agent.util.MapEncoder;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.melretec.ossdk.server.PlatformServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final PlatformServer server = new PlatformServer();
    private SdkHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * Used when nobody is logged in, since a stored user leads Login elsewhere instead of to the
     * chooser.
     */
    private OS3LoginDynaActivity openChooser() {
        FoyoSAActivity.Login();
        return startNext(host.activity, OS3LoginDynaActivity.class);
    }

    /**
     * Finds a login button by its exact text among the children of ll_login_buttons, treating
     * every child as a Button. It fails the test when no text matches.
     */
    private static Button loginButton(OS3LoginDynaActivity chooser, String text) {
        LinearLayout buttons = view(chooser, "ll_login_buttons");
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (text.contentEquals(button.getText())) return button;
        }
        throw new AssertionError("no " + text + " button");
    }

    /**
     * A guest login reports success and closes the chooser. The parsed message is returned for the
     * caller's asserts.
     */
    private JSONObject loginAsGuest() throws Exception {
        OS3LoginDynaActivity chooser = openChooser();
        loginButton(chooser, "Guest").performClick();
        JSONObject login = new JSONObject(awaitUnity("loginSuccess"));
        assertTrue(chooser.isFinishing());
        return login;
    }

    @Test
    public void loginWithNoStoredUserOpensTheChooserWithTheServersLogins() throws Exception {
        // With this logon value, the chooser shows exactly two buttons, Guest and Facebook, and
        // hides the email button.
        server.settings.put("logon", "1,102");
        host = new SdkHost(server).launchInitialized();
        OS3LoginDynaActivity chooser = openChooser();
        LinearLayout buttons = view(chooser, "ll_login_buttons");
        assertEquals(2, buttons.getChildCount());
        assertNotNull(loginButton(chooser, "Guest"));
        assertNotNull(loginButton(chooser, "Facebook"));
        assertEquals(View.GONE, view(chooser, "btn_email_login").getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void chooserButtonsShowTheirWholeTextInLandscape() throws Exception {
        // On a 640 by 360 dp landscape screen, the three fixed buttons and the default three login
        // buttons make six. Each must have height and keep its text on one line.
        host = new SdkHost(server).launchInitialized();
        OS3LoginDynaActivity chooser = openChooser();
        LinearLayout buttons = view(chooser, "ll_login_buttons");
        List<Button> all = new ArrayList<>(Arrays.asList(view(chooser, "iv_close"),
                view(chooser, "btn_email_login"), view(chooser, "btn_phone_login")));
        for (int i = 0; i < buttons.getChildCount(); i++) all.add((Button) buttons.getChildAt(i));
        assertEquals(6, all.size());
        for (Button button : all) {
            String text = button.getText().toString();
            assertTrue(text, button.getHeight() > 0);
            assertEquals(text, 1, button.getLayout().getLineCount());
            // The line must fit in the button's width less its total left and right padding, so no
            // text is clipped.
            assertTrue(text, button.getLayout().getLineWidth(0)
                    <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
        }
    }

    @Test
    public void guestLoginSendsTheDeviceAccount() throws Exception {
        host = new SdkHost(server).launchInitialized();
        JSONObject login = loginAsGuest();
        String userId = login.getString("userID");
        // The nickname is "player" followed by the id; for example, id 42 gives "player42". The
        // extra field marks the user as a visitor.
        assertEquals("player" + userId, login.getString("nickName"));
        assertEquals(UserInfoStore.getLoginUser().getToken(), login.getString("token"));
        assertEquals("{\"isVisitor\":true}", login.getString("extra"));
        // A report under code 105 carries the user id. It may arrive after the login, so it is
        // polled.
        SdkHost.await(() -> !server.reportsOf("105").isEmpty());
        assertEquals(userId, server.reportsOf("105").get(0).get("userid"));
    }

    @Test
    public void storedGuestIsCheckedWithTheServer() throws Exception {
        host = new SdkHost(server).launchInitialized();
        String userId = loginAsGuest().getString("userID");
        // After a relaunch, Login checks the stored guest with the server instead of opening the
        // chooser, and a welcome toast names the player.
        host.relaunch();

        FoyoSAActivity.Login();
        assertEquals(userId, new JSONObject(awaitUnity("loginSuccess")).getString("userID"));
        assertEquals("Welcome back,player" + userId, SdkHost.toast());
        // The check leads to a report under code 106.
        SdkHost.await(() -> !server.reportsOf("106").isEmpty());
    }

    @Test
    public void storedGuestWithARefusedTokenGetsTheChooser() throws Exception {
        host = new SdkHost(server).launchInitialized();
        loginAsGuest();
        UserInfo user = UserInfoStore.getLoginUser();
        // The current user is saved with a token the server refuses. Login then reports the
        // expiry, opens the chooser, and the stored user no longer counts as a quick login.
        user.setToken("expired");
        UserInfoStore.setUserInfo(user);
        host.relaunch();

        FoyoSAActivity.Login();
        assertEquals("Login expired, please log in again", awaitUnity("loginFail"));
        startNext(host.activity, OS3LoginDynaActivity.class);
        assertFalse(UserInfoStore.getLoginUser().isQuickLogin());
    }

    @Test
    public void httpErrorsOnTheCheckAndTheGuestLoginFailTheLogin() throws Exception {
        host = new SdkHost(server).launchInitialized();
        loginAsGuest();
        host.relaunch();
        // A broken path answers with HTTP 500. That reaches Unity as this failure text, and the
        // chooser opens afterwards.
        server.brokenPaths.add("user/sdk/v3/cklogin");
        FoyoSAActivity.Login();
        assertEquals("netWork error code = 500", awaitUnity("loginFail"));
        OS3LoginDynaActivity chooser = startNext(host.activity, OS3LoginDynaActivity.class);

        // Breaking the guest login path as well makes the Guest button fail the same way, as a
        // second loginFail entry.
        server.brokenPaths.add("user/sdk/v3/quick_login");
        loginButton(chooser, "Guest").performClick();
        SdkHost.await(() -> SdkHost.unity("loginFail").size() == 2);
        assertEquals("netWork error code = 500", SdkHost.unity("loginFail").get(1));
    }

    @Test
    public void rememberedPlatformAccountGetsQuickLogin() throws Exception {
        // The account is stored with the encoded password, while the screen below types the plain
        // one.
        server.addEmailAccount("ann@example.com", MapEncoder.encodePassword("secret1"));
        host = new SdkHost(server).launchInitialized();
        OS3LoginDynaActivity chooser = openChooser();
        click(chooser, "btn_email_login");
        OSEmailLoginActivity emailLogin = startNext(chooser, OSEmailLoginActivity.class);
        type(emailLogin, "et_account", "ann@example.com");
        type(emailLogin, "et_pwd", "secret1");
        click(emailLogin, "btn_login");
        String userId = new JSONObject(awaitUnity("loginSuccess")).getString("userID");
        // After a relaunch, the remembered email account gets the quick-login screen showing its
        // address. Its login button signs in as the same user and closes that screen.
        host.relaunch();

        FoyoSAActivity.Login();
        OSQuickLoginActivity quick = startNext(host.activity, OSQuickLoginActivity.class);
        assertEquals("ann@example.com", SdkHost.<android.widget.TextView>view(quick, "tv_account").getText().toString());
        click(quick, "btn_login");
        assertEquals(userId, new JSONObject(awaitUnity("loginSuccess")).getString("userID"));
        assertTrue(quick.isFinishing());
    }

    @Test
    public void switchAccountResultsGoToTheSwitchMessages() throws Exception {
        host = new SdkHost(server).launchInitialized();
        // SwitchAccount opens the same chooser, and closing it reports switchAccountCancel.
        FoyoSAActivity.SwitchAccount();
        OS3LoginDynaActivity chooser = startNext(host.activity, OS3LoginDynaActivity.class);
        click(chooser, "iv_close");
        assertEquals("Switch Canceled", awaitUnity("switchAccountCancel"));

        FoyoSAActivity.SwitchAccount();
        chooser = startNext(host.activity, OS3LoginDynaActivity.class);
        loginButton(chooser, "Guest").performClick();
        // A successful switch reports only to switchAccountSuccess, so loginSuccess and
        // loginCancel stay empty.
        assertTrue(new JSONObject(awaitUnity("switchAccountSuccess")).has("userID"));
        assertTrue(unity("loginSuccess").isEmpty());
        assertTrue(unity("loginCancel").isEmpty());
    }

    @Test
    public void closingTheChooserCancelsTheLogin() throws Exception {
        host = new SdkHost(server).launchInitialized();
        click(openChooser(), "iv_close");
        assertEquals("Login Canceled", awaitUnity("loginCancel"));
    }

    @Test
    public void loginBeforeInitHasFinishedFails() throws Exception {
        // The static initialized flag is forced to false by reflection and init is refused, so the
        // SDK has not finished init when Login is called.
        Field initialized = ConfigManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        server.refusedPaths.add("client/sdk/v3/init");
        host = new SdkHost(server);
        host.launch();
        FoyoSAActivity.Login();
        assertEquals("Failed to initialize the interface，please  wait a later", awaitUnity("loginFail"));
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLoginOpensTheChooser() throws Exception {
        host = new SdkHost(server).launchInitialized();
        loginAsGuest();
        FoyoSAActivity.Logout();
        awaitUnity("logoutSuccess");
        assertFalse(UserInfoStore.isLoggedIn());
        // Clearing the recorded started activities means the next started activity is the chooser
        // from this Login, not one from earlier in the test.
        shadowOf(host.activity).clearNextStartedActivities();
        openChooser();
    }
}
