// Stand-in for the mobile ads SDK's internals: its log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class gi0 {
    public static void zzk(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
