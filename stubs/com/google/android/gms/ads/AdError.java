// Stand-in for the mobile ads SDK: an ad error.
package com.google.android.gms.ads;

public class AdError {
}
