/*
 * Adapts the four-argument zza callback of lp0 into a call of f on the wrapped target, ignoring
 * every argument.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements lp0 {
    public final yi0 e;

    public ll1(yi0 target) {
        this.e = target;
    }

    @Override
    public final void zza(boolean flag, int value, String first, String second) {
        this.e.f();
    }
}
