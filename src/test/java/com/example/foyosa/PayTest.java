/*
 * These Robolectric tests drive the Unity-facing pay calls of FoyoSAActivity against an in-process
 * PlatformServer. They check the order the server records and the message Unity receives:
 * payCancel, paySuccess or payGpStatus. Each test launches an initialized SdkHost and usually logs
 * in as a guest through the device-login path before tapping pay. GooglePayHandler is a
 * process-wide singleton with a tap throttle, so its last-purchase time is reset before each test
 * and before any second purchase within one test. The after-hook restores the unpaid answer and
 * closes the host so one test's setup does not reach the next.
 */
package com.example.foyosa;

import static com.example.foyosa.SdkHost.await;
import static com.example.foyosa.SdkHost.awaitUnity;
import static com.example.foyosa.SdkHost.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.pay.a;
import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.googlepay.GooglePayHandler;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.melretec.ossdk.server.PlatformServer;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * JUnit builds a new test instance per test, so orders and refusedPaths start empty each time.
     */
    private final PlatformServer server = new PlatformServer();
    private SdkHost host;

    @Before
    public void start() throws Exception {
        // gem_100 is the only id passed to registerProduct here, and unknownProductMakesNoOrder
        // relies on any other id being missing.
        a.registerProduct("gem_100", 990000, "USD", "100 gems");
        host = new SdkHost(server).launchInitialized();
        allowNextTap();
    }

    @After
    public void close() {
        // answerPaid is a static call, so tests that pass true reset it here instead of leaving it
        // set for the next test.
        a.answerPaid(false);
        host.close();
    }

    /** The pay handler lives for the process and takes one tap per 2 s. */
    private static void allowNextTap() throws Exception {
        // Reflection breaks with NoSuchFieldException if the field is renamed; writing 0 makes the
        // next tap look far from any earlier one.
        Field last = GooglePayHandler.class.getDeclaredField("lastPurchaseTime");
        last.setAccessible(true);
        last.set(GooglePayHandler.getInstance(), 0L);
    }

    /**
     * Returns the stored user id so tests can compare it with the userid the server recorded on
     * the order.
     */
    private String loginAsGuest() throws Exception {
        FoyoSAActivity.Login();
        SdkHost.startNext(host.activity, com.melretec.ossdk.agent.ui.OS3LoginDynaActivity.class);
        com.melretec.ossdk.agent.login.DeviceLogin.getInstance().login();
        awaitUnity("loginSuccess");
        return UserInfoStore.getLoginUser().getUserId();
    }

    private static void tryPay(String goods) {
        // The fixed arguments map to order fields as follows: cp-1 to cp_oid, role-9 to roleid,
        // Hero to rolename, 0.99 to goods_price, s-3 to sid and ext-x to ext.
        FoyoSAActivity.TryPay(goods, "cp-1", "role-9", "Hero", "0.99", "s-3", "ext-x");
    }

    @Test
    public void payCreatesTheOrderAndTheUnpaidPurchaseReachesUnity() throws Exception {
        String userId = loginAsGuest();
        tryPay("gem_100");
        // Without answerPaid(true) the purchase reaches Unity as payCancel and the order stays
        // "created"; goods_name and tpp_unit come from the registered product, not from the tryPay
        // arguments.
        awaitUnity("payCancel");
        assertEquals(1, server.orders.size());
        Map<String, String> order = server.orders.values().iterator().next();
        assertEquals(userId, order.get("userid"));
        assertEquals("gem_100", order.get("goods_id"));
        assertEquals("100 gems", order.get("goods_name"));
        assertEquals("0.99", order.get("goods_price"));
        assertEquals("USD", order.get("tpp_unit"));
        assertEquals("role-9", order.get("roleid"));
        assertEquals("Hero", order.get("rolename"));
        assertEquals("s-3", order.get("sid"));
        assertEquals("cp-1", order.get("cp_oid"));
        assertEquals("ext-x", order.get("ext"));
        assertEquals("created", order.get("status"));
    }

    @Test
    public void subscriptionIsOrderedAndAnsweredUnpaidToo() throws Exception {
        loginAsGuest();
        FoyoSAActivity.TrySubPay("gem_100", "cp-2", "role-9", "Hero", "0.99", "s-3", "");
        awaitUnity("payCancel");
        assertEquals("cp-2", server.orders.values().iterator().next().get("cp_oid"));
    }

    @Test
    public void unknownProductMakesNoOrder() throws Exception {
        loginAsGuest();
        tryPay("no_such_goods");
        assertEquals("product id  is No exist", awaitUnity("payGpStatus"));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void payBeforeTheInitSuccessCallbackIsAnsweredWithAStatus() throws Exception {
        // Clearing payManager on the singleton reproduces the state before the init-success
        // callback, which pay must answer with a status.
        Field handler = FoyoOSSDK.class.getDeclaredField("payManager");
        handler.setAccessible(true);
        handler.set(FoyoOSSDK.getInstance(), null);
        tryPay("gem_100");
        assertEquals("init not finished", awaitUnity("payGpStatus"));
    }

    @Test
    public void payBeforeLoginAndASecondTapAreRefused() throws Exception {
        tryPay("gem_100");
        assertEquals("please login first !", awaitUnity("payGpStatus"));
        loginAsGuest();
        tryPay("gem_100");
        // The second tap falls inside the throttle window, so it only shows a toast and the server
        // still holds one order.
        tryPay("gem_100");
        assertEquals("Please do not tap repeatedly", SdkHost.toast());
        awaitUnity("payCancel");
        assertEquals(1, server.orders.size());
    }

    @Test
    public void paidPurchaseIsVerifiedThenReported() throws Exception {
        a.answerPaid(true);
        loginAsGuest();
        tryPay("gem_100");
        assertEquals("{\"goodsID\":\"gem_100\"}", awaitUnity("paySuccess"));
        // After the paid answer is verified, the server's order status moves from created to paid.
        assertEquals("paid", server.orders.values().iterator().next().get("status"));

        allowNextTap();
        FoyoSAActivity.TrySubPay("gem_100", "cp-2", "role-9", "Hero", "0.99", "s-3", "");
        // Unity messages accumulate over the test, so the subscription's success is the second
        // entry, and it carries an empty goodsID.
        await(() -> unity("paySuccess").size() == 2);
        assertEquals("{\"goodsID\":\"\"}", unity("paySuccess").get(1));
    }

    @Test
    public void orderAndVerificationFailuresReachPayStatus() throws Exception {
        loginAsGuest();
        // A refused order call yields "System error", while a refused notify yields lowercase
        // "system error"; the case shows which stage failed.
        server.refusedPaths.add("pay/sdk/v3/order");
        tryPay("gem_100");
        assertEquals("System error", awaitUnity("payGpStatus"));

        a.answerPaid(true);
        server.refusedPaths.clear();
        server.refusedPaths.add("pay/sdk/v3/notify");
        allowNextTap();
        tryPay("gem_100");
        await(() -> unity("payGpStatus").size() == 2);
        assertEquals("system error", unity("payGpStatus").get(1));
        assertTrue(unity("paySuccess").isEmpty());
    }

    @Test
    public void enterGameQueriesTheOwnedItems() throws Exception {
        a.answerPaid(true);
        loginAsGuest();
        // The purchase is paid but its verification is refused, so it stays owned; enterGame then
        // queries owned items and verifies it again once notify is allowed.
        server.refusedPaths.add("pay/sdk/v3/notify");
        tryPay("gem_100");
        awaitUnity("payGpStatus");

        server.refusedPaths.clear();
        FoyoSAActivity.enterGame("12", "1", "role-9", "Hero", "s-3", "Server 3", "1700000000", "game");
        assertEquals("{\"goodsID\":\"gem_100\"}", awaitUnity("paySuccess"));
        assertEquals("Hero", UserInfoStore.getRoleInfo().roleName);
    }
}
