/*
 * Adds the payment operations GooglePayHandler must implement: activity results, starting a
 * payment and an inventory query, on top of PayBase's defaults.
 */
package com.melretec.ossdk.agent.googlepay;

import android.content.Intent;

import com.melretec.ossdk.agent.model.OSOrderParam;

public abstract class PayHandler extends PayBase {

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void pay(OSOrderParam orderParam);

    public abstract void queryInventory();
}
