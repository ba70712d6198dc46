// Stand-in for Google Play services: a signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email, givenName, familyName, idToken;

    public GoogleSignInAccount(String email, String givenName, String familyName, String idToken) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * Joins given and family name, giving "null null" when both are missing, where Play services
     * returns a display name that may be null.
     */
    public String getDisplayName() {
        return givenName + " " + familyName;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return email == null || email.isEmpty() ? null : new Account(email, "com.google");
    }
}
