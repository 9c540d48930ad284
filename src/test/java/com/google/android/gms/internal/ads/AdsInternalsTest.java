/*
 * Checks, through a subclass that counts requestLayout calls, which height maps passed to oo0.a
 * change the value ro0.A0 reports and trigger a layout. It also expects ll1 to run its callback
 * once per zza call.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdsInternalsTest {
    static class WebView extends ro0 {
        int layouts;

        WebView(Context context) {
            super(context);
        }

        @Override
        public void requestLayout() {
            layouts++;
            super.requestLayout();
        }
    }

    @Test
    public void aHeightValueIsAppliedOnlyWhenItChanges() {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        oo0 handler = new oo0(view);
        int before = view.layouts;
        // Null, an empty map, an empty height and a non-number are each expected to leave the
        // height at 0 and trigger no new layout.
        handler.a(view, null);
        handler.a(view, new HashMap());
        handler.a(view, Collections.singletonMap("height", ""));
        handler.a(view, Collections.singletonMap("height", "tall"));
        assertEquals(0, ro0.A0(view));
        assertEquals(before, view.layouts);

        handler.a(view, Collections.singletonMap("height", "120"));
        assertEquals(120, ro0.A0(view));
        assertEquals(before + 1, view.layouts);
        // Repeating 120 is expected to add no layout, so only a change in height triggers one.
        handler.a(view, Collections.singletonMap("height", "120"));
        assertEquals(before + 1, view.layouts);
    }

    @Test
    public void ll1HandsItsCallbackOn() {
        int[] calls = {0};
        new ll1(() -> calls[0]++).zza(true, 3, "a", "b");
        assertEquals(1, calls[0]);
    }
}
