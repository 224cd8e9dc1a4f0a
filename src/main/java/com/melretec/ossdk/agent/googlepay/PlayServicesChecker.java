/*
 * Returns the raw Play services status code, which callers compare with ConnectionResult.SUCCESS
 * and its network and internal error values.
 */
package com.melretec.ossdk.agent.googlepay;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker {

    public static int getPlayServicesStatus(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
    }

}
