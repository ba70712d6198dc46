// Stand-in for the Facebook login SDK: sign-in succeeds with the account given to setAccount, and is cancelled when none is set.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private String id, firstName, lastName, email, token;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the account sign-in returns; a null token means none. */
    public void setAccount(String id, String firstName, String lastName, String email, String token) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.token = token;
    }

    /** The /me answer: id, first_name, last_name, email of the set account, or empty; null (a failed request) when it has no id. */
    public JSONObject getAccountProfile() {
        JSONObject me = new JSONObject();
        if (token == null) return me;
        if (id == null) return null;
        try {
            me.put("id", id).put("first_name", firstName).put("last_name", lastName).put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        return this;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No login screen opens: the account is read now, and the result is posted to the last
     * registered callback.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final String signedIn = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                if (signedIn == null) {
                    callback.onCancel();
                } else {
                    AccessToken accessToken = new AccessToken(signedIn);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        setAccount(null, null, null, null, null);
    }
}
