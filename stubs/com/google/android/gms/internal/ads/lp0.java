// Stand-in for the mobile ads SDK's internals: a callback that ll1 implements.
package com.google.android.gms.internal.ads;

public interface lp0 {
    void zza(boolean flag, int value, String first, String second);
}
