// Sign-in stand-in for the Facebook SDK (com.facebook): the login dialog. It logs in with this
// device's Facebook account (AccountManager, type "com.facebook.auth.login") and returns its user
// id with a new token, or returns cancelled when the device has none.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookLoginActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_TOKEN = "token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permissions extra is ignored; every login gets the same answer.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.facebook.auth.login");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, accounts[0].name)
                    .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString()));
        }
        finish();
    }
}
