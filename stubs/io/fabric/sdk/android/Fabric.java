package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric: the crash-reporting service can't be reached here, so its kits start nothing. */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
