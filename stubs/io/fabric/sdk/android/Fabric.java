package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's kit loader: no crash reporting service is reached.
 */
public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
