// Stand-in for Google Mobile Ads' AdListener (an ad service, not served by the registry).
// Banner callbacks; the stand-in AdView only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
