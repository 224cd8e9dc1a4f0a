// Billing stand-in for the Play billing wrapper (com.google.pay): the callbacks of the billing
// client, called on the main thread.
package com.google.pay;

import android.util.Log;

public abstract class b {
    /** Setup ended; true when it failed. */
    public abstract void a(boolean setupFailed);

    /** A billing status error. */
    public abstract void a(int status);

    /** A paid purchase to verify. */
    public abstract void a(OrderParam orderParam);

    /** A verified in-app purchase was consumed. */
    public abstract void a(Purchase purchase);

    /** An owned in-app purchase found by the inventory query. */
    public abstract void b(Purchase purchase);

    /** The purchase was not paid. */
    public void a() {
        Log.i("billing", "purchase not paid");
    }

    /** The owned items changed. */
    public void b() {
        Log.i("billing", "owned items changed");
    }

    public void a(int statusCode, String errorContent) {
        Log.e("billing", statusCode + " " + errorContent);
    }
}
