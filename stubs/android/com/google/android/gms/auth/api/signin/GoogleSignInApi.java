// Stand-in for Google Play services: sign-in succeeds with the account given to setAccount, and is cancelled when none is set.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static GoogleSignInAccount account;

    /** Test hook: the account sign-in returns; null means none (sign-in is cancelled). */
    public static void setAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static GoogleSignInAccount getAccount() {
        return account;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * The intent is ignored: the result comes from the account given to setAccount.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (account == null) return new GoogleSignInResult(null, new Status(12501, "Sign-in cancelled"));
        return new GoogleSignInResult(account, new Status(0, "Success"));
    }

    public void signOut(GoogleApiClient client) {
        account = null;
    }
}
