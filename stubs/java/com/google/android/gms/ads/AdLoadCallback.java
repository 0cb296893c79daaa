// Stand-in for Google Mobile Ads' AdLoadCallback (an ad service, not served by the registry).
// Load outcome of a full-screen ad; the stand-ins only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
