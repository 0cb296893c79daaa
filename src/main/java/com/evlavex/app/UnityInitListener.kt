/*
 * Logs the outcome of Unity Ads initialization: completion at debug level and failure at error
 * level with the SDK's message. Neither case triggers a retry or any further action.
 */
package com.evlavex.app

import android.util.Log
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

class UnityInitListener : IUnityAdsInitializationListener {
    override fun onInitializationComplete() {
        Log.d("UnityAds", "Unity Ads initialization complete.")
    }

    override fun onInitializationFailed(
        error: UnityAds.UnityAdsInitializationError,
        message: String,
    ) {
        Log.e("UnityAds", "Unity Ads initialization failed: $message")
    }
}
