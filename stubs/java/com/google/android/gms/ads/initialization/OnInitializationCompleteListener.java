// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (an ad service, not served by
// the registry). Called by the stand-in MobileAds.initialize on the main looper.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
