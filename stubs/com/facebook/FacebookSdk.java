package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK: no Facebook service is reached; initializing does nothing.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
