// Stand-in for Google Mobile Ads' InitializationStatus (an ad service, not served by the registry).
// The stand-in MobileAds reports a completed status with no mediation adapters.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
