// Stand-in for the Facebook login SDK: takes activity results (LoginManager delivers sign-ins).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This always returns false and passes the result to no callback, unlike the
                    // SDK's manager.
                    return false;
                }
            };
        }
    }
}
