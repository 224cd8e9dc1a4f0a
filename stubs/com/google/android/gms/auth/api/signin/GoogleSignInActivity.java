// Sign-in stand-in for Google Play services (com.google.android.gms): the account chooser. It
// signs in with this device's first Google account (AccountManager, type "com.google") and returns
// it with a new id token, or returns cancelled when the device has none.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInActivity extends Activity {
    static final String EXTRA_CLIENT_ID = "client_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            String email = accounts[0].name;
            // The id token is a random UUID, not a JWT signed by Google.
            setResult(RESULT_OK, new Intent()
                    .putExtra(GoogleSignInAccount.EXTRA_ID, UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString())
                    .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, UUID.randomUUID().toString())
                    .putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                    .putExtra(GoogleSignInAccount.EXTRA_NAME, email.split("@")[0]));
        }
        finish();
    }
}
