// Stand-in for the mobile ads SDK's internals: the target that ll1 hands on to.
package com.google.android.gms.internal.ads;

public interface yi0 {
    void f();
}
