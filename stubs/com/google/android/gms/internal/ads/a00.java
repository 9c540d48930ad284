// Stand-in for the mobile ads SDK's internals: a handler of a message's values, as oo0 is.
package com.google.android.gms.internal.ads;

import java.util.Map;

public interface a00 {
    void a(Object source, Map values);
}
