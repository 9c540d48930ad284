// Stand-in for the mobile ads SDK's internals: a marker interface.
package com.google.android.gms.internal.ads;

public interface vn0 {
}
