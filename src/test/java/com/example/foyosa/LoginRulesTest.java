/*
 * Tests login rules without driving the screens: the messages for server error codes, how
 * BaseActivity.loginMode routes results to login or switch-account messages, which session
 * handlePostLogin reports, and how UserInfoStore keeps saved accounts. loginMode is static, so
 * close sets it back to 0 after every test. host is null-checked because the error-code test never
 * creates one.
 */
package com.example.foyosa;

import static com.example.foyosa.SdkHost.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.net.ResponseHandler;
import com.melretec.ossdk.agent.ui.BaseActivity;
import com.melretec.ossdk.agent.util.LoginCallbacks;
import com.melretec.ossdk.agent.util.UserInfoStore;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private SdkHost host;

    @After
    public void close() {
        BaseActivity.loginMode = 0;
        if (host != null) host.close();
    }

    private static UserInfo user(String id, int tag) {
        UserInfo user = new UserInfo();
        user.setUserId(id);
        user.setEmail(id + "@example.com");
        user.setTag(tag);
        return user;
    }

    @Test
    public void serverErrorCodesGetTheirMessages() {
        assertEquals("Wrong password", ResponseHandler.getErrorMessage(-2213));
        assertEquals("This email is already registered", ResponseHandler.getErrorMessage(-2302));
        assertEquals("Wrong SMS code", ResponseHandler.getErrorMessage(-2903));
        assertEquals("Order does not exist", ResponseHandler.getErrorMessage(-2702));
        // A positive code, or a code with no message of its own such as -2902 next to the mapped
        // -2903, falls back to "Unknown error".
        assertEquals("Unknown error", ResponseHandler.getErrorMessage(1));
        assertEquals("Unknown error", ResponseHandler.getErrorMessage(-2902));
    }

    @Test
    public void loginModeRoutesResultsToTheLoginOrSwitchListener() throws Exception {
        host = new SdkHost().launchInitialized();
        // With a stored session, notifyLoginSuccess has a user to report. Each notify call goes to
        // whichever messages loginMode selects at the time of the call.
        UserInfoStore.saveSessionInfo(user("7", 0));
        LoginCallbacks.notifyLoginSuccess();
        LoginCallbacks.notifyLoginFail("no");
        LoginCallbacks.notifyLoginCancel();
        // With mode 1, the same three calls land on the switch-account messages. Each of the six
        // messages ends up with exactly one entry.
        BaseActivity.loginMode = 1;
        LoginCallbacks.notifyLoginSuccess();
        LoginCallbacks.notifyLoginFail("nope");
        LoginCallbacks.notifyLoginCancel();

        assertEquals(1, unity("loginSuccess").size());
        assertEquals("[no]", unity("loginFail").toString());
        assertEquals(1, unity("loginCancel").size());
        assertEquals(1, unity("switchAccountSuccess").size());
        assertEquals("[nope]", unity("switchAccountFailed").toString());
        assertEquals(1, unity("switchAccountCancel").size());
    }

    @Test
    public void postLoginReportsOnlyASessionStoredByThisLogin() throws Exception {
        host = new SdkHost().launchInitialized();
        UserInfoStore.saveSessionInfo(user("7", 0));
        LoginCallbacks.handlePostLogin(host.activity);
        assertEquals(1, unity("loginSuccess").size());
        // A second handlePostLogin adds nothing, because the stored session is reported only once.
        LoginCallbacks.handlePostLogin(host.activity);
        assertEquals(1, unity("loginSuccess").size());

        // Clearing the current user after storing user 8 leaves nobody logged in. The post-login
        // call then sends no success, and notifyLoginSuccess reports this failure text instead.
        UserInfoStore.setUserInfo(null);
        UserInfoStore.saveSessionInfo(user("8", 0));
        UserInfoStore.setUserInfo(null);
        LoginCallbacks.handlePostLogin(host.activity);
        LoginCallbacks.notifyLoginSuccess();
        assertEquals(1, unity("loginSuccess").size());
        assertEquals("[no user logged in]", unity("loginFail").toString());
    }

    @Test
    public void savedAccountsKeepOneEntryPerUserLatestFirst() throws Exception {
        host = new SdkHost().launchInitialized();
        // Users 1, 2 and 3 are saved in that order, then user 1 again with a password. The list
        // comes out newest first as 1, 3, 2, with user 1 replaced rather than duplicated.
        UserInfoStore.saveEmailInfo(user("1", 0));
        UserInfoStore.savePhoneInfo(user("2", 1));
        UserInfoStore.saveEmailInfo(user("3", 0));
        UserInfo again = user("1", 0);
        again.setPassword("secret1");
        UserInfoStore.saveEmailInfo(again);

        List<UserInfo> saved = UserInfoStore.getSavedUsers();
        assertEquals(3, saved.size());
        assertEquals("1", saved.get(0).getUserId());
        assertEquals("secret1", saved.get(0).getPassword());
        assertEquals("3", saved.get(1).getUserId());
        assertEquals("2", saved.get(2).getUserId());

        // A fresh object with the same fields removes entry 3, so removal does not need the stored
        // instance.
        UserInfoStore.removeUser(user("3", 0));
        assertEquals(2, UserInfoStore.getSavedUsers().size());

        // saveUserInfo makes user 1 the remembered one. Deleting user 2 leaves that as it is,
        // while deleting user 1 clears it.
        UserInfoStore.saveUserInfo(user("1", 0));
        UserInfoStore.deleteSavedUser(user("2", 1));
        assertEquals("1", UserInfoStore.getRememberedUser().getUserId());
        UserInfoStore.deleteSavedUser(user("1", 0));
        assertNull(UserInfoStore.getRememberedUser());

        // isLoggedIn follows the current user: setting it to null makes isLoggedIn false and
        // getCurrentUser null.
        UserInfoStore.saveSessionInfo(user("1", 0));
        assertTrue(UserInfoStore.isLoggedIn());
        UserInfoStore.setUserInfo(null);
        assertFalse(UserInfoStore.isLoggedIn());
        assertNull(UserInfoStore.getCurrentUser());
    }
}
