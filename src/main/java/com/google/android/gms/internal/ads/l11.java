/*
 * Stateless implementation of xg4 with a private constructor, so the shared instance a is its only
 * instance.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements xg4 {
    public static final l11 a = new l11();

    private l11() {
    }

}
