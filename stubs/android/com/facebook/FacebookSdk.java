// Stand-in for the Facebook login SDK: initialisation (does nothing).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
