/*
 * Runs Google Play purchases for the SDK as a lazily built singleton. The constructor takes the
 * public key from AppConfig.zoneId or from the manifest meta-data "os_google_pay_key", checks Play
 * services, and builds the billing client with a callback object that routes client events to the
 * methods below. pay goes through startGooglePay's guards (key, login, Play services, a two-second
 * repeat window), then queryProduct looks up the item and converts its price, createOrder
 * registers the order with the SDK server, and buyGoods or subscribeGoods starts the purchase.
 * Purchases the client reports are verified with the server before launchPurchase runs, and
 * results reach the SDK's pay listener through the notify methods. The constructor reads the
 * activity from FoyoOSSDK, so getInstance must first be called after the SDK holds one.
 */
package com.melretec.ossdk.agent.googlepay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.listener.OSCrashInfoListener;
import com.melretec.ossdk.agent.listener.OSPayListener;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.PayResult;
import com.melretec.ossdk.agent.net.ApiClient;
import com.melretec.ossdk.agent.net.SdkApiClient;
import com.melretec.ossdk.agent.util.AppConfig;
import com.melretec.ossdk.agent.util.AppUtils;
import com.melretec.ossdk.agent.util.DialogHelper;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;
import com.melretec.ossdk.agent.util.UserInfoStore;
import com.melretec.ossdk.agent.widget.ErrorDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.pay.OrderParam;
import com.google.pay.Purchase;

import java.math.BigDecimal;

public class GooglePayHandler extends PayHandler {
    private Activity activity;
    /**
     * Built only by initPayClient; it stays null when the key is missing or Play services were
     * unavailable at construction, so every use checks for null first.
     */
    private com.google.pay.a payClient;
    /**
     * Set when no public key is found; startGooglePay then rejects every payment with a status
     * message.
     */
    private boolean keyMissing = false;
    private int errorCode = 0;
    /**
     * Set from the client's boolean callback; isEnabled returns its negation and handleError
     * branches on it.
     */
    private boolean setupFailed = false;
    /**
     * Dialog kinds for showErrorDialog: the retry type is used at construction, the update type
     * when a payment is attempted.
     */
    private final int retryDialogType = 100;
    private final int updateDialogType = 200;
    /**
     * Time of the last payment attempt, used by startGooglePay's two-second repeat window.
     */
    private long lastPurchaseTime = 0;
    /**
     * Fetched lazily from FoyoOSSDK by the notify methods and not refreshed once it is non-null.
     */
    private OSPayListener payListener;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final GooglePayHandler instance = new GooglePayHandler();
    }

    public static PayHandler getInstance() {
        return SingletonHolder.instance;
    }

    private GooglePayHandler() {
        activity = FoyoOSSDK.getInstance().getActivity();
        // While the holder class is being initialised its instance is still null, so this check
        // passes; a second construction, for example through reflection, finds it set and throws.
        // The activity is read first because the message text comes from its resources.
        if (SingletonHolder.instance != null) {
            throw new IllegalArgumentException(activity.getString(ResourceLib.getStringId("fyos_no_support_reflection")));
        }

        if (TextUtils.isEmpty(AppConfig.zoneId)) {
            AppConfig.zoneId = AppUtils.getMetaData(activity, "os_google_pay_key");
        }
        // Without a key the constructor reports to the init callback and returns, leaving
        // payClient null.
        if (TextUtils.isEmpty(AppConfig.zoneId)) {
            keyMissing = true;
            Log.e("OSSDK", "please config  base64 publicKey about google pay!");
            FoyoOSSDK.getInstance().initStatusCallback(4, "google publickey is empty!please check config");
            return;
        }

        // 判断谷歌进行支付时所需要的服务项目
        int status = PlayServicesChecker.getPlayServicesStatus(activity);
        // payClient is built only here, so if Play services become available later, payments pass
        // the checks in startGooglePay but end in queryItemDetails's not-setup branch.
        if (status != ConnectionResult.SUCCESS) {
            FoyoOSSDK.getInstance().initStatusCallback(6, "not support google service");
            // 需要触发弹框
            showErrorDialog(retryDialogType);
        } else {
            initPayClient(AppConfig.zoneId);
        }

    }

    private void initPayClient(String publicKey) {
        // The boolean callback sets setupFailed and the int one goes to handleError. An OrderParam
        // goes to verifyOrder, and a Purchase goes to notifyInappSuccess through a or to
        // handleInappPurchase through b. The no-argument a notifies a cancel, and the no-argument
        // b calls payClient.c(), the same call queryInventory makes.
        payClient = new com.google.pay.a(activity, publicKey, new com.google.pay.b() {
            @Override
            public void a(boolean result) {
                setupFailed = result;
            }

            @Override
            public void a(int status) {
                Log.e("OSSDK", "onGgStatus  i :" + status);
                handleError(status, "");
            }

            @Override
            public void a(OrderParam orderParam) {
                verifyOrder(orderParam);
            }

            @Override
            public void a(Purchase purchase) {
                notifyInappSuccess(purchase);
            }

            @Override
            public void b(Purchase purchase) {
                handleInappPurchase(purchase);
            }

            @Override
            public void a() {
                super.a();
                notifyCancel();
            }

            @Override
            public void b() {
                super.b();
                // payClient is assigned only after the client constructor returns, so a callback
                // fired during construction would otherwise see null.
                if (payClient != null) {
                    payClient.c();
                }
            }

            @Override
            public void a(int statusCode, String errorContent) {
                Log.e("OSSDK", "status code :" + statusCode + "    error content = " + errorContent);
                super.a(statusCode, errorContent);
            }
        });
    }

    private boolean isSetupFailed() {
        return setupFailed;
    }

    /**
     * Reports true until the client's callback sets setupFailed, even when payClient was never
     * built.
     */
    @Override
    public boolean isEnabled() {
        return !setupFailed;
    }

    /**
     * Called only after server verification; when payClient.b() is false it just logs and the pay
     * listener hears nothing.
     */
    private void launchPurchase(String buyType, String purchaseData, String signature) {
        if (payClient != null && payClient.b()) {
            payClient.a(buyType, purchaseData, signature);
        } else {
            Log.e("OSSDK", "google pay is not setupDone");
        }
    }

    /**
     * Any exception from the lookup is turned into a status message with code 0 instead of
     * propagating to the payment flow.
     */
    private void queryItemDetails(Dialog dialog, String goodsSku, int payType, com.google.pay.c payCallback) {
        try {
            if (payClient != null && payClient.b()) {
                payClient.a(goodsSku, payType, payCallback);
            } else {
                DialogHelper.dismissDialog(dialog);
                notifyGpStatus(0, "google pay is not setup Done");
            }
        } catch (Exception e) {
            Log.e("OSSDK", "购买的未知错误" + e.toString());
            notifyGpStatus(0, "购买的未知错误" + e.toString());
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no client is available, so the caller knows the result was not
        // consumed here.
        if (payClient != null && payClient.b()) {
            return payClient.a(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void pay(OSOrderParam orderParam) {
        startGooglePay(orderParam);
    }

    @Override
    public void queryInventory() {
        Log.e("OSSDK", "Manual call handQueryInventoryAsync");
        try {
            if (payClient != null) {
                payClient.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buyGoods(Activity activity, String goodsSku, String developerPayload) {
        if (isEnabled() && payClient != null && payClient.b()) {
            try {
                // The SDK order id is passed as the developer payload; notifyInappSuccess later
                // reads it back as platformOrderId.
                payClient.b(activity, goodsSku, developerPayload);
            } catch (Exception e) {
                Log.e("OSSDK", "googlePay : " + e.toString());
                notifyGpStatus(errorCode, "invoke buyGoods Exception");
            }
        } else {
            notifyGpStatus(errorCode, "invoke buyGoods error");
        }
    }

    private void subscribeGoods(Activity activity, String goodsSku, String developerPayload) {
        if (isEnabled() && payClient != null && payClient.b()) {
            try {
                payClient.a(activity, goodsSku, developerPayload);
            } catch (Exception e) {
                Log.e("OSSDK", "googlePay : " + e.toString());
                notifyGpStatus(errorCode, "invoke subGoods Exception");
            }
        } else {
            notifyGpStatus(errorCode, "invoke subGoods error");
        }
    }

    @Override
    public void onCreate(Context context) {
        try {
            if (payClient != null && payClient.b()) {
                payClient.e();
            }
        } catch (Exception ignored) {
        }
    }

    private void showErrorDialog(int type) {
        int status = PlayServicesChecker.getPlayServicesStatus(activity);
        // Network and internal errors get a toast instead of a dialog; only the two dialog type
        // constants are passed in from this class.
        if (status == ConnectionResult.NETWORK_ERROR || status == ConnectionResult.INTERNAL_ERROR) {
            ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_net_error")));
        } else {
            ErrorDialog dialog = null;
            if (type == retryDialogType) {
                dialog = ErrorDialog.create(activity, retryDialogType, status);
            } else if (type == updateDialogType) {
                dialog = ErrorDialog.create(activity, updateDialogType, status);
            }
            dialog.show();
        }
    }

    /**
     * Guards run in order: missing key, no login, Play services not available, then the repeat
     * window; each early exit stops before any order is created.
     */
    private void startGooglePay(OSOrderParam orderParam) {

        Log.e("OSSDK", "foyoGooglePay");
        if (keyMissing) {
            Log.e("OSSDK", "google pay param is empty,please check local or server config!");
            notifyGpStatus(0, "google pay param is empty,please check local or server config!");
            return;
        }
        if (!UserInfoStore.isLoggedIn()) {
            Log.e("OSSDK", "no login");
            notifyGpStatus(0, "please login first !");
            return;
        }
        int status = PlayServicesChecker.getPlayServicesStatus(activity);
        if (status != ConnectionResult.SUCCESS) {
            Log.e("OSSDK", "this phone is not support google play services");
            // 需要触发弹框
            showErrorDialog(updateDialogType);
            return;
        }
        // A rejected tap also resets lastPurchaseTime, so rapid taps keep extending the window:
        // taps at 0 s, 1.5 s and 3 s start one payment, because the third is only 1.5 s after the
        // second.
        if ((System.currentTimeMillis() - lastPurchaseTime) > 2 * 1000) {
            lastPurchaseTime = System.currentTimeMillis();
            Log.i("OSSDK", "google pay start");
            AppConfig.sizeLimit = 53;
            Dialog dialog = DialogHelper.createLoadingDialog(activity, activity.getString(ResourceLib.getStringId("fyos_perchaseing")));
            // When disabled, the loading dialog is created but never shown, and the failure goes
            // to both the listener and a toast.
            if (isEnabled()) {
                Log.e("OSSDK", "google play services init success , query product start");
                DialogHelper.showDialog(dialog);
                queryProduct(dialog, orderParam);
            } else {
                String errorMsg = activity.getString(ResourceLib.getStringId("fyos_google_init_failed"));
                Log.e("OSSDK", errorMsg);
                notifyGpStatus(0, errorMsg);
                ToastUtil.showCustomToast(errorMsg);
            }
        } else {
            ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_repurchase")));
            lastPurchaseTime = System.currentTimeMillis();
        }
    }

    private void queryProduct(final Dialog dialog, final OSOrderParam orderParam) {
        Log.e("OSSDK", "start query productId is exist");
        queryItemDetails(dialog, orderParam.getGoodsId(), orderParam.getPayType(), new com.google.pay.c() {
            @Override
            public void a(long priceAmountMicros, String priceCurrencyCode, String title, String sku) {
                Log.e("OSSDK", "google goodsId query queryItemDetails Success ： sku = " + sku);
                // Only a matching SKU continues to order creation; a mismatch is just logged.
                if (sku.equals(orderParam.getGoodsId())) {
                    orderParam.setTppUnit(priceCurrencyCode);
                    BigDecimal bigDecimal1 = new BigDecimal(priceAmountMicros);
                    BigDecimal bigDecimal2 = new BigDecimal(1000000);
                    // Google reports prices in micros, so dividing by 1,000,000 gives the amount:
                    // 1990000 becomes 1.99. Division by a power of ten always terminates, so
                    // BigDecimal.divide does not throw here.
                    BigDecimal bigDecimal3 = bigDecimal1.divide(bigDecimal2);
                    Log.e("OSSDK", "google create order price : " + String.valueOf(bigDecimal3.doubleValue()));
                    orderParam.setGoodsPrice(String.valueOf(bigDecimal3.doubleValue()));
                    orderParam.setGoodsName(title);
                    createOrder(dialog, orderParam);
                } else {
                    Log.e("OSSDK", " The order found is not the order transferred by the game payment ");
                }
            }

            @Override
            public void a(int i, String s) {
                Log.e("OSSDK", "queryItemDetails failed ,status i = " + i + "       s = " + s);
                DialogHelper.dismissDialog(dialog);
                // Status 6 or 10 also records statistic "111" and shows the authentication-failed
                // toast before the listener is told.
                if (i == 6 || i == 10) {
                    ApiClient.getInstance().reportStatistic("111", null, 0);
                    ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_indentity_auth_failed")));
                }
                notifyGpStatus(i, s);
            }

            @Override
            public void a() {
                Log.e("OSSDK", "queryItemDetails queryIdNoExist");
                notifyGpStatus(0, "product id  is No exist");
                ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_product_id_no_exist")));
                DialogHelper.dismissDialog(dialog);
            }
        });
    }

    private void createOrder(final Dialog dialog, final OSOrderParam orderParam) {
        // A payType of 1 leads to a one-time purchase and any other value to a subscription; the
        // goods id returned by the server is the one sent to the client.
        final int payType = orderParam.getPayType();
        SdkApiClient.getInstance().createOrder(activity, orderParam, new SdkApiClient.OrderCallback() {
            @Override
            public void onSuccess(String orderId, String orderGoodsId) {
                DialogHelper.dismissDialog(dialog);
                orderParam.setOsOrderId(orderId);
                if (isEnabled()) {
                    if (payType == 1) {
                        buyGoods(activity, orderGoodsId, orderId);
                    } else {
                        subscribeGoods(activity, orderGoodsId, orderId);
                    }
                } else {
                    notifyGpStatus(0, "in createOrder method ,invoke byGoods init error");
                }
            }

            @Override
            public void onFailed(int failedCode, String failedMsg) {
                DialogHelper.dismissDialog(dialog);
                notifyGpStatus(failedCode, failedMsg);
            }
        });
    }

    // 校验订单
    private void verifyOrder(final OrderParam param) {
        // The server call is asynchronous: the in-app branch then calls launchPurchase with the
        // same data, and other purchases report subscription success.
        SdkApiClient.getInstance().verifyPurchase(activity, param, new SdkApiClient.CompleteCallback() {
            @Override
            public void onComplete() {
                if (param.isInapp()) {
                    launchPurchase(param.currBuyType, param.purchaseData, param.dataSignature);
                } else {
                    notifySubSuccess(param);
                }
            }
        });
        // This runs right after the request is started, without waiting for it. When the
        // parameter's text lacks "GPA.", that text is embedded unescaped in a JSON message, which
        // goes to the crash listener if one is set, to doNothing with 68, and to statistic "112".
        if (!param.toString().contains("GPA.")) {
            String tempJson = "{\"msgtype\":\"markdown\",\"markdown\":{\"title\":\""
                    + "Crash" + "\",\"text\":\"" + param.toString() + "\"},\"at\":{\"atMobiles\":[\"\"],\"isAtAll\":false}}";
            if (!param.toString().isEmpty()) {
                OSCrashInfoListener crashInfoListener = FoyoOSSDK.getInstance().getCrashInfoListener();
                if (null != crashInfoListener) {
                    crashInfoListener.crashInfo(tempJson, param.toString());
                }
                SdkApiClient.getInstance().doNothing(tempJson, 68);
                ApiClient.getInstance().reportStatistic("112", null, 0);
            }
        }
    }


    private void handleError(int status, String errorContent) {
        // Once setupFailed is set, errors go only to the init callback and the pay listener is not
        // told.
        if (isSetupFailed()) {
            FoyoOSSDK.getInstance().initStatusCallback(2, "please check your Google service");
        } else {
            // Status 10011, 1 or 10 also records statistic "111" and shows the
            // authentication-failed toast.
            if (status == 10011 || status == 1 || status == 10) {
                ApiClient.getInstance().reportStatistic("111", null, 0);
                ToastUtil.showCustomToast(activity.getString(ResourceLib.getStringId("fyos_indentity_auth_failed")));
            }
            notifyGpStatus(status, errorContent);
        }
    }

    // 事件通知
    private void notifyCancel() {
        // Each notify method loads the listener from FoyoOSSDK on first use and does nothing while
        // none is registered.
        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }
        if (payListener != null) {
            payListener.onCancel();
        }
    }

    private void notifySubSuccess(OrderParam param) {
        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }

        if (payListener != null) {
            // The success result carries empty goods and order ids for subscriptions, unlike
            // notifyInappSuccess.
            if (param == null) {
                Log.e("OSSDK", "pay callback success osOrderParam is null");
                payListener.onSuccess(null);
            } else {
                PayResult result = new PayResult();
                result.goodsId = "";
                result.platformOrderId = "";
                result.message = "pay sub success";
                payListener.onSuccess(result);
            }
        }
    }

    private void notifyInappSuccess(Purchase purchase) {
        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }

        if (payListener != null) {
            if (purchase == null) {
                Log.e("OSSDK", "pay callback success osOrderParam is null");
                payListener.onSuccess(null);
            } else {
                PayResult result = new PayResult();
                result.goodsId = purchase.getSku();
                result.platformOrderId = purchase.getDeveloperPayload();
                result.message = "pay inapp success";
                payListener.onSuccess(result);
            }
        }
    }

    /**
     * Only the message reaches onGpStatus; the code parameter is not passed on.
     */
    private void notifyGpStatus(int code, String msg) {
        if (payListener == null) {
            payListener = FoyoOSSDK.getInstance().getPayListener();
        }
        if (payListener != null) {
            payListener.onGpStatus(msg);
        }

    }


    private void handleInappPurchase(final Purchase purchase) {
        // The purchase fields are copied into an OrderParam for server verification, and
        // launchPurchase runs after it completes without any in-app check.
        final OrderParam param = new OrderParam();
        param.currBuyType = purchase.getItemType();
        param.dataSignature = purchase.getSignature();
        param.purchaseData = purchase.getOriginalJson();
        SdkApiClient.getInstance().verifyPurchase(activity, param, new SdkApiClient.CompleteCallback() {
            @Override
            public void onComplete() {
                launchPurchase(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
            }
        });
    }
}
