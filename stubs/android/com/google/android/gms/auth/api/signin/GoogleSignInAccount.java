// Stand-in for Google Play services: a signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {
    private final String id, email, givenName, familyName, idToken;

    public GoogleSignInAccount(String id, String email, String givenName, String familyName, String idToken) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.idToken = idToken;
    }

    public String getServerAuthCode() {
        return null;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getDisplayName() {
        return givenName + " " + familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public Account getAccount() {
        return email == null || email.isEmpty() ? null : new Account(email, "com.google");
    }
}
