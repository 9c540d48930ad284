/*
 * Handles a map-based message by reading its height entry as an integer and storing it on the
 * owning ro0. A relayout is requested only when the stored value actually changes.
 */
package com.google.android.gms.internal.ads;

import android.text.TextUtils;

import java.util.Map;

final class oo0 implements a00 {
    final ro0 a;

    @Override
    public final void a(Object obj, Map map) {
        vn0 source = (vn0) obj;
        if (map != null) {
            String str = (String) map.get("height");
            if (!TextUtils.isEmpty(str)) {
                try {
                    // Non-numeric text throws NumberFormatException here, which the catch below
                    // logs instead of propagating.
                    int parseInt = Integer.parseInt(str);
                    synchronized (this.a) {
                        ro0 owner = this.a;
                        // The read, compare and write happen under the owner's lock so that they
                        // act as one step.
                        if (ro0.A0(owner) != parseInt) {
                            ro0.D0(owner, parseInt);
                            this.a.requestLayout();
                        }
                    }
                } catch (Exception e) {
                    gi0.zzk("Exception occurred while getting webview content height", e);
                }
            }
        }
    }

    oo0(ro0 owner) {
        this.a = owner;
    }
}
