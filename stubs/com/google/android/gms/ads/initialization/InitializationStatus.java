// Stand-in for the mobile ads SDK: the state of an initialisation.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
