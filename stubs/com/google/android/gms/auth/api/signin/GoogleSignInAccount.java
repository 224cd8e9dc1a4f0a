// Sign-in stand-in for Google Play services (com.google.android.gms): a signed-in account, as the
// sign-in activity returns it in its result's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    static final String EXTRA_ID = "account_id";
    static final String EXTRA_ID_TOKEN = "account_id_token";
    static final String EXTRA_EMAIL = "account_email";
    static final String EXTRA_NAME = "account_name";

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(Intent data) {
        id = data.getStringExtra(EXTRA_ID);
        idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        email = data.getStringExtra(EXTRA_EMAIL);
        displayName = data.getStringExtra(EXTRA_NAME);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The whole display name serves as the given name, and the family name is always empty, unlike
     * Play services, which keep the two name parts apart.
     */
    public String getGivenName() {
        return displayName;
    }

    public String getFamilyName() {
        return "";
    }

    /** No auth code is asked for. */
    public String getServerAuthCode() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
