// Stand-in for the mobile ads SDK's internals: the ad's web view, holding its content height.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.view.View;

public class ro0 extends View implements vn0 {
    private int contentHeight;

    public ro0(Context context) {
        super(context);
    }

    static int A0(ro0 view) {
        return view.contentHeight;
    }

    static void D0(ro0 view, int height) {
        view.contentHeight = height;
    }
}
