/*
 * Handles banner load results. A failed load is logged and passed to onFailed. A successful load
 * replaces whatever the activity's banner container holds with this listener's AdView.
 */
package com.evlavex.app

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdListener(
    private val onFailed: () -> Unit,
    private val activity: MainActivity,
    private val adView: AdView,
) : AdListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Log.e("AdMob", "AdMob banner failed to load: ${loadAdError.message}")
        onFailed()
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        Log.d("AdMob", "AdMob banner loaded successfully.")
        val binding = activity.binding
        // Clearing the container first leaves exactly one child, the loaded AdView, even if
        // onAdLoaded fires more than once.
        binding.bannerContainer.removeAllViews()
        binding.bannerContainer.addView(adView)
    }
}
