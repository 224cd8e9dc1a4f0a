// Sign-in stand-in for Google Play services (com.google.android.gms): clients, and the account a
// sign-in activity's result holds.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount lastSignedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account in the result, or a failure when it holds none (cancelled). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInAccount.EXTRA_ID) == null) {
            return Task.failed(new ApiException(12501, "sign-in cancelled"));
        }
        lastSignedIn = new GoogleSignInAccount(data);
        return Task.succeeded(lastSignedIn);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept in memory only; the library also keeps it across restarts.
        return lastSignedIn;
    }
}
