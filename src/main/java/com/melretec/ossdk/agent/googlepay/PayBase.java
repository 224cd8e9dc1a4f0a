/*
 * Default hooks for payment handlers: onCreate does nothing and isEnabled always returns true.
 */
package com.melretec.ossdk.agent.googlepay;

import android.content.Context;

public abstract class PayBase {
    public void onCreate(Context context) {
    }

    public boolean isEnabled() {
        return true;
    }
}
