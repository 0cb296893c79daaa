// Stand-in for Google Mobile Ads' AdapterStatus (an ad service, not served by the registry).
// The value type of InitializationStatus's map, which the stand-in leaves empty.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
