// Stand-in for the mobile ads SDK: the banner is a plain grey view that fills its container.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Unlike the SDK, this fetches nothing and only turns grey.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFF808080);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        setBackground(null);
    }
}
