/*
 * Checks the floating button that the SDK shows over the game after login, and the menu it opens.
 * It covers the menu page's URL and query, dragging the button onto a close area, account-bind
 * results passed in through the page's script bridge, and the user-centre page. Each test calls
 * loginAndResume, which logs in as a guest, enters a role, and takes the activity through pause
 * and resume. Private members of the float view and of the bridge are reached by reflection.
 */
package com.example.foyosa;

import static com.example.foyosa.SdkHost.awaitUnity;
import static com.example.foyosa.SdkHost.startNext;
import static com.example.foyosa.SdkHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.OS3LoginDynaActivity;
import com.melretec.ossdk.agent.ui.OSWebActivity;
import com.melretec.ossdk.agent.login.DeviceLogin;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.melretec.ossdk.agent.widget.FyosFloatView;
import com.melretec.ossdk.agent.widget.MenuDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    private SdkHost host;

    @After
    public void close() {
        host.close();
    }

    /** Logs in as a guest, enters a role, and comes back to the game as after the login. */
    private UserInfo loginAndResume() {
        FoyoSAActivity.Login();
        startNext(host.activity, OS3LoginDynaActivity.class);
        // The guest login is started directly rather than by tapping the chooser. Waiting for
        // loginSuccess makes sure the session exists before the game is entered.
        DeviceLogin.getInstance().login();
        awaitUnity("loginSuccess");
        // The server name holds '#', '&' and spaces, which the page URLs must escape. Later
        // asserts read it back unchanged.
        FoyoSAActivity.enterGame("12", "1", "role-9", "Hero", "s-3", "Server #3 & Co", "1700000000", "game");
        // The tests expect the float view to be shown after this resume. Idling the main looper
        // runs any tasks posted on the way.
        host.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return UserInfoStore.getLoginUser();
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a
     * superclass would not be found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Sends one synthetic touch whose down and event times are both now. The event is then
     * recycled and must not be used again.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The menu's page is taken to be the first child of the dialog's content frame.
     */
    private static WebView menuPage(MenuDialog menu) {
        return (WebView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void floatButtonOpensTheMenuOnTheFloatUrl() throws Exception {
        host = new SdkHost().launchInitialized();
        UserInfo user = loginAndResume();
        FyosFloatView floatView = FoyoOSSDK.getInstance().getFloatView();
        assertTrue(floatView.isFloatShown());

        View image = (View) field(floatView, "floatImage");
        // A press and release on the same point with no move between them acts as a tap and opens
        // the menu.
        touch(image, MotionEvent.ACTION_DOWN, 5, 5);
        touch(image, MotionEvent.ACTION_UP, 5, 5);
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        Uri url = Uri.parse(shadowOf(menuPage(menu)).getLastLoadedUrl());
        // Dropping the query leaves the float page's base path; each parameter is then checked on
        // its own.
        assertEquals(host.server.baseUrl() + "floating/", url.buildUpon().clearQuery().build().toString());
        assertEquals(user.getUserId(), url.getQueryParameter("userid"));
        assertEquals(user.getToken(), url.getQueryParameter("token"));
        assertEquals("1001", url.getQueryParameter("gid"));
        // The area is checked in the encoded query, where its '+' stays exactly as sent between
        // the ampersands.
        assertTrue(url.getEncodedQuery().contains("&area=+886&"));
        assertEquals("en", url.getQueryParameter("lang"));
        assertEquals("role-9", url.getQueryParameter("roleId"));
        // Decoded, the server name equals the one given to enterGame, so its '#' and '&' were
        // escaped in the URL.
        assertEquals("Server #3 & Co", url.getQueryParameter("serverName"));

        // Pausing hides the button. Destroying the activity drops the float view from the SDK and
        // closes the open menu.
        host.controller.pause();
        assertFalse(floatView.isFloatShown());
        host.controller.stop().destroy();
        assertNull(FoyoOSSDK.getInstance().getFloatView());
        assertFalse(menu.isShowing());
    }

    @Test
    public void droppingTheButtonOnTheCloseAreaHidesItUntilRestart() throws Exception {
        host = new SdkHost().launchInitialized();
        loginAndResume();
        FyosFloatView floatView = FoyoOSSDK.getInstance().getFloatView();
        View image = (View) field(floatView, "floatImage");
        // A move of 40 pixels down from the press counts as a drag and brings up the close area.
        touch(image, MotionEvent.ACTION_DOWN, 0, 0);
        touch(image, MotionEvent.ACTION_MOVE, 0, 40);
        Dialog closeArea = (Dialog) field(floatView, "closeDialog");
        assertTrue(closeArea.isShowing());
        // The close area's position is read only after 100 ms of main-looper time, so work posted
        // by the drag can run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        int closeX = (int) field(floatView, "closeX");
        int closeY = (int) field(floatView, "closeY");
        // Dragging onto the close point and releasing there hides both the close area and the
        // button.
        touch(image, MotionEvent.ACTION_MOVE, closeX, closeY);
        touch(image, MotionEvent.ACTION_UP, closeX, closeY);
        assertFalse(closeArea.isShowing());
        assertFalse(floatView.isFloatShown());
        // A plain pause and resume does not bring the button back; after a relaunch it shows
        // again.
        host.controller.pause().resume();
        assertFalse(FoyoOSSDK.getInstance().getFloatView().isFloatShown());

        host.relaunch();
        host.controller.pause().resume();
        assertTrue(FoyoOSSDK.getInstance().getFloatView().isFloatShown());
    }

    /**
     * Calls the private bindResult method on the object that the menu page registered as its
     * fyosSdk JavaScript interface, just as page script would. It then idles the main looper so
     * any work that method posted runs before the asserts.
     */
    private static void bindResult(MenuDialog menu, int code, String message) throws Exception {
        Object bridge = shadowOf(menuPage(menu)).getJavascriptInterface("fyosSdk");
        Method result = bridge.getClass().getDeclaredMethod("bindResult", int.class, String.class);
        result.setAccessible(true);
        result.invoke(bridge, code, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upgradeOpensTheMenuInBindModeAndReportsTheBinding() throws Exception {
        host = new SdkHost().launchInitialized();
        FoyoSAActivity.Upgrade();
        // Before any login, Upgrade fails at once with this exact text, double space included.
        assertEquals("please  login", awaitUnity("accountBindFailed"));

        loginAndResume();
        FoyoSAActivity.Upgrade();
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        // Code 1 counts as a successful bind.
        bindResult(menu, 1, "bound");
        assertEquals(1, SdkHost.unity("accountBindSuccess").size());

        menu.dismiss();
        FoyoSAActivity.Upgrade();
        // After Upgrade is called again, a result of -2305 is reported as a failure with its
        // message. The success count stays at one.
        bindResult(menu, -2305, "Email already bound");
        assertEquals("Email already bound", awaitUnity("accountBindFailed"));
        assertEquals(1, SdkHost.unity("accountBindSuccess").size());

        // Once the activity is destroyed, a further Upgrade adds no success.
        host.controller.pause().stop().destroy();
        FoyoSAActivity.Upgrade();
        assertEquals(1, SdkHost.unity("accountBindSuccess").size());
    }

    @Test
    public void userCenterOpensTheServicePageForALoggedInUserOnly() throws Exception {
        host = new SdkHost().launchInitialized();
        FoyoSAActivity.UserCenter();
        // Without a logged-in user, UserCenter only shows this toast.
        assertEquals("Please log in first", toast());

        UserInfo user = loginAndResume();
        FoyoSAActivity.UserCenter();
        // With a user, UserCenter starts the web activity and passes the page URL under
        // key_web_url.
        Intent web = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(OSWebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("key_web_url");
        assertTrue(url.startsWith(host.server.baseUrl() + "floating/?userid=" + user.getUserId()));
        // The service route sits after '#', in the fragment, so Uri's query parsing of serverName
        // is not affected by it.
        assertTrue(url.endsWith("&apiName=sdk#/service"));
        assertEquals("Server #3 & Co", Uri.parse(url).getQueryParameter("serverName"));
    }
}
