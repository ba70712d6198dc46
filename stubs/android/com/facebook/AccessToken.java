// Stand-in for the Facebook login SDK: access token of the signed-in account.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * The token is only held in memory, unlike the SDK, which also caches it.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
