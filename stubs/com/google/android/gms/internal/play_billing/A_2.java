// Stand-in for the logging helper of Google Play Billing (not served by the registries here).
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class A_2 {
    private A_2() {
    }

    /** Logs a warning. */
    public static void i(String tag, String message) {
        Log.w(tag, message);
    }
}
