/*
 * Tracks an app open ad's full-screen lifecycle by updating the shared AppOpenController. Showing
 * sets isShowing. Dismissal clears the ad, records the dismissal time in loadedAt and starts a new
 * load. A failure to show clears the ad and the flag. Both dismissal and failure end with
 * SessionManager().resetState(activity).
 */
package com.evlavex.app

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import app.backend.SessionManager

class AppOpenAdCallback(
    private val activity: MainActivity,
    private val holder: MainActivity.AppOpenController,
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {

        SessionManager().resetState(activity)
        holder.ad = null
        holder.isShowing = false
        // loadedAt is stamped with the dismissal time before load() is called.
        holder.loadedAt = System.currentTimeMillis()
        holder.load()

        SessionManager().resetState(activity)
        Log.d("AdMob", "App Open Ad dismissed.")
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // The failed ad is dropped here so the controller never keeps a reference to an ad that
        // could not be shown.
        holder.ad = null
        holder.isShowing = false
        Log.e("AdMob", "Failed to show App Open Ad: ${adError.message}")
        // The Unity ad config (UnityAdConfig) holds no retry flag, so there is none to read.
        val failToShow: String? = null
        if (failToShow != null &&
            failToShow.toBoolean() &&
            holder.admobAppOpenPlacementId.isNotEmpty()
        ) {
            activity.showAppOpenAdThen(holder.admobAppOpenPlacementId) {
                continueAfterAd(activity)
            }
            return
        }
        SessionManager().resetState(activity)
    }

    override fun onAdShowedFullScreenContent() {
        holder.isShowing = true
        Log.d("AdMob", "App Open Ad shown.")
    }

    companion object {
        private fun continueAfterAd(activity: MainActivity) {
            SessionManager().resetState(activity)
        }
    }
}
