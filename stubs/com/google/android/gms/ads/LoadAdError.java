// Stand-in for the mobile ads SDK: an error while loading an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
