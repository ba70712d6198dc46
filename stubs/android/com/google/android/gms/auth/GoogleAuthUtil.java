// Stand-in for Google Play services: token of the account set on GoogleSignInApi.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import java.io.IOException;

public class GoogleAuthUtil {
    /**
     * Account and scope are ignored, unlike Play services; this returns the set account's ID
     * token.
     */
    public static String getToken(Context context, Account account, String scope) throws IOException {
        GoogleSignInAccount signedIn = GoogleSignInApi.getAccount();
        if (signedIn == null) throw new IOException("No Google account is signed in");
        return signedIn.getIdToken();
    }
}
