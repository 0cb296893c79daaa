// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (an ad service, not served by the
// registry). Load outcome of InterstitialAd.load, which always fails with no fill.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
