/*
 * Callback pair that returns either a loaded Bitmap or a debug message explaining the failure.
 */
package com.melretec.ossdk.agent.listener;

import android.graphics.Bitmap;

public interface OSImgCallback {
    void onSuccess(Bitmap bitmap);
    void onFail(String debugMsg);
}
