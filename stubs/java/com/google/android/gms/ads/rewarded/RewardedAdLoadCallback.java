// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (an ad service, not served by the
// registry). Load outcome of RewardedAd.load, which always fails with no fill.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
