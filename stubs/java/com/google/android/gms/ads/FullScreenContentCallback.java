// Stand-in for Google Mobile Ads' FullScreenContentCallback (an ad service, not served by the
// registry). Show events of a full-screen ad; no stand-in ad is ever loaded, so none are called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
