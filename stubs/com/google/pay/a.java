// Billing stand-in for the Play billing wrapper (com.google.pay): no store can be reached here.
// It sets up at once, answers product queries from the products registered on it, and answers
// every purchase unpaid (the listener hears a cancel). Only a test's own call to answerPaid makes
// it answer paid; a paid purchase is then reported as an OrderParam for verification, and
// launchPurchase afterwards consumes it and reports the Purchase. Callbacks run on the main thread.
package com.google.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    private static final Map<String, Product> products = new ConcurrentHashMap<>();
    private static final AtomicLong orders = new AtomicLong(1000);
    private static volatile boolean answerPaid;

    private final Activity activity;
    private final b callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Paid in-app purchases not consumed yet. */
    private final List<Purchase> owned = new ArrayList<>();
    private boolean setupDone;

    private static class Product {
        final long priceAmountMicros;
        final String priceCurrencyCode;
        final String title;

        Product(long priceAmountMicros, String priceCurrencyCode, String title) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.title = title;
        }
    }

    /** Makes a product known to the store. */
    public static void registerProduct(String sku, long priceAmountMicros, String priceCurrencyCode, String title) {
        products.put(sku, new Product(priceAmountMicros, priceCurrencyCode, title));
    }

    /** For tests only: whether purchases are answered paid. */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    public a(Activity activity, String publicKey, b callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
        setupDone = true;
        mainHandler.post(() -> callbacks.a(false));
    }

    /** Whether setup is done. */
    public boolean b() {
        return setupDone;
    }

    /** Product query. */
    public void a(String sku, int payType, c callback) {
        Product product = products.get(sku);
        mainHandler.post(() -> {
            if (product == null) {
                callback.a();
            } else {
                callback.a(product.priceAmountMicros, product.priceCurrencyCode, product.title, sku);
            }
        });
    }

    /** Buys a one-time product. */
    public void b(Activity activity, String sku, String developerPayload) {
        purchase(sku, developerPayload, "inapp");
    }

    /** Subscribes to a product. */
    public void a(Activity activity, String sku, String developerPayload) {
        purchase(sku, developerPayload, "subs");
    }

    private void purchase(String sku, String developerPayload, String itemType) {
        if (!answerPaid) {
            mainHandler.post(callbacks::a);
            return;
        }
        if (!products.containsKey(sku)) {
            mainHandler.post(() -> callbacks.a(4));
            return;
        }
        String purchaseData;
        try {
            purchaseData = new JSONObject()
                    .put("orderId", "GPA." + orders.incrementAndGet())
                    .put("packageName", activity.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = new Purchase(itemType, purchaseData, sign(purchaseData));
        if (purchase.isInapp()) {
            synchronized (owned) {
                owned.add(purchase);
            }
        }
        OrderParam param = new OrderParam();
        param.purchaseData = purchaseData;
        param.dataSignature = purchase.getSignature();
        param.responseCode = 0;
        param.resultCode = Activity.RESULT_OK;
        param.currBuyType = itemType;
        mainHandler.post(() -> callbacks.a(param));
    }

    /** Finishes a verified in-app purchase: consumes it and reports it. */
    public void a(String buyType, String purchaseData, String signature) {
        Purchase consumed = null;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getOriginalJson().equals(purchaseData)) {
                    consumed = purchase;
                }
            }
            owned.remove(consumed);
        }
        final Purchase purchase = consumed;
        mainHandler.post(() -> {
            if (purchase == null) {
                callbacks.a(8);
            } else {
                callbacks.a(purchase);
            }
        });
    }

    /** This client starts no activity, so no result is its own. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Inventory query: each owned, unconsumed in-app purchase is handed on for verification. */
    public void c() {
        List<Purchase> unconsumed;
        synchronized (owned) {
            unconsumed = new ArrayList<>(owned);
        }
        for (Purchase purchase : unconsumed) {
            mainHandler.post(() -> callbacks.b(purchase));
        }
    }

    /** Ends the store connection; the client connects again on its next call (this stand-in holds none). */
    public void e() {
    }

    /** The store's signature stand-in: a digest of the purchase data. */
    private static String sign(String purchaseData) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
