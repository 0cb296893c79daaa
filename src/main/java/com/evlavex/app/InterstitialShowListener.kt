/*
 * Connects one Unity Ads interstitial show to a single continuation. onFinished runs both when the
 * show completes and when it fails, so the caller resumes either way. Start and click only log or
 * do nothing.
 */
package com.evlavex.app

import android.util.Log
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

class InterstitialShowListener(
    private val onFinished: () -> Unit,
) : IUnityAdsShowListener {
    override fun onUnityAdsShowStart(placementId: String) {
        Log.d("UnityAds", "Interstitial ad started.")
    }

    override fun onUnityAdsShowClick(placementId: String) {}
    override fun onUnityAdsShowComplete(
        placementId: String,
        state: UnityAds.UnityAdsShowCompletionState,
    ) {
        Log.d("UnityAds", "Interstitial ad completed with state: $state")
        // This runs for every completion state, so a skipped ad resumes the caller the same way a
        // fully watched one does.
        onFinished()
    }

    override fun onUnityAdsShowFailure(
        placementId: String,
        error: UnityAds.UnityAdsShowError,
        message: String,
    ) {
        Log.e("UnityAds", "Interstitial show failure: $message")
        onFinished()
    }
}
