// Stand-in for the Facebook login SDK: /me answers with the account set on LoginManager, other requests just complete; callbacks run on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private GraphJSONObjectCallback meCallback;
    private Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(token, "me", null, HttpMethod.GET, null);
        request.meCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
    }

    /**
     * Unlike the real SDK, nothing is sent: path, parameters and method are ignored, and /me is
     * answered with LoginManager's test account.
     */
    public void executeAsync() {
        final JSONObject me = LoginManager.getInstance().getAccountProfile();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (meCallback != null) meCallback.onCompleted(me, new GraphResponse());
                if (callback != null) callback.onCompleted(new GraphResponse());
            }
        });
    }
}
