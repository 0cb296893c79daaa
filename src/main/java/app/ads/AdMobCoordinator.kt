/*
 * Keeps at most one preloaded rewarded ad and one preloaded interstitial ad per placement id,
 * loading them through the Google Mobile Ads SDK after a config arrives and handing them out when
 * a screen asks to show one. Each public show or preload entry point goes through whenSdkReady,
 * which starts SDK initialization once, queues work until it finishes, and then runs that work on
 * the main thread. The ad maps and loading-id sets are shared across threads and are only touched
 * while holding lock. A show takes the cached ad out of its map, or loads one on demand and shows
 * it when it arrives. After the ad is dismissed or fails to show, the show callbacks preload a
 * fresh ad for the same placement.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.model.AdmobAdConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

object AdMobCoordinator {
    /**
     * Queued work always runs on the main thread, whatever thread calls whenSdkReady or completes
     * initialization.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()

    /**
     * Together with initializing, this makes MobileAds.initialize run at most once per process:
     * the first caller sets initializing, and onInitComplete clears it and sets initialized.
     * clearAll leaves both flags untouched.
     */
    private var initialized = false
    private var initializing = false
    // Callbacks queued until the SDK finishes initializing
    private val pendingInitCallbacks = mutableListOf<() -> Unit>()

    /**
     * An entry is removed as soon as its ad is handed to a show, so the same cached ad is never
     * shown twice.
     */
    private val rewardedAds = mutableMapOf<String, RewardedAd>()
    private val interstitialAds = mutableMapOf<String, InterstitialAd>()
    /**
     * Holds the placement ids that have a load in flight. The load methods refuse a second load
     * for any id in here, and the load callbacks remove the id on success or failure.
     */
    private val loadingRewardedIds = mutableSetOf<String>()
    private val loadingInterstitialIds = mutableSetOf<String>()

    fun onConfigReceived(context: Context, config: AdmobAdConfig?) {

        // Nothing is preloaded when the config is absent or when showAds does not convert to true.
        if (config == null || !config.showAds.toBoolean()) {
            return
        }

        whenSdkReady(context) {
            preloadFromConfig(context, config)
        }
    }

    fun showInterstitial(
        activity: Activity,
        placementId: String,
        onCompleted: () -> Unit,
        onUnavailable: () -> Unit
    ) {

        // A blank id cannot be loaded, so the caller is told synchronously, without touching the
        // SDK.
        if (placementId.isBlank()) {
            onUnavailable.invoke()
            return
        }

        // The activity is passed rather than a plain context because the on-demand load path only
        // displays the ad when its stored context is an Activity.
        whenSdkReady(activity) {
            showCachedInterstitial(placementId, activity, onCompleted, onUnavailable)
        }
    }

    fun showRewarded(
        activity: Activity,
        placementId: String,
        onCompleted: () -> Unit,
        onUnavailable: () -> Unit
    ) {

        if (placementId.isBlank()) {
            onUnavailable.invoke()
            return
        }

        whenSdkReady(activity) {
            showCachedRewarded(placementId, activity, onCompleted, onUnavailable)
        }
    }

    /**
     * Starts one background load of each type. Blank placements are skipped inside the preload
     * helpers.
     */
    private fun preloadFromConfig(context: Context, config: AdmobAdConfig) {
        preloadRewarded(context, config.rewardAdPlacement)
        preloadInterstitial(context, config.interstitialAdPlacement)
    }

    private fun showCachedRewarded(placementId: String, activity: Activity, onCompleted: () -> Unit, onUnavailable: () -> Unit) {
        // Removing the ad under the lock claims it, so two show calls racing for the same
        // placement cannot both get it. The loser falls through to an on-demand load.
        val ad = synchronized(lock) {
            rewardedAds.remove(placementId)
        }

        if (ad != null) {
            Log.d("AdMobCoordinator", "Showing cached rewarded ad for placement=$placementId")
            displayRewarded(activity, placementId, ad, onCompleted, onUnavailable)
        } else {
            Log.d("AdMobCoordinator", "No cached rewarded ad, loading on demand for placement=$placementId")
            // With showOnLoad true, loadRewarded either displays the ad once it arrives, or calls
            // onUnavailable if a load is already running or the load fails.
            loadRewarded(activity, placementId, true, onCompleted, onUnavailable)
        }
    }

    private fun showCachedInterstitial(placementId: String, activity: Activity, onCompleted: () -> Unit, onUnavailable: () -> Unit) {
        val ad = synchronized(lock) {
            interstitialAds.remove(placementId)
        }

        if (ad != null) {
            Log.d("AdMobCoordinator", "Showing cached interstitial ad for placement=$placementId")
            displayInterstitial(activity, placementId, ad, onCompleted, onUnavailable)
        } else {
            Log.d("AdMobCoordinator", "No cached interstitial ad, loading on demand for placement=$placementId")
            loadInterstitial(activity, placementId, true, onCompleted, onUnavailable)
        }
    }

    private fun displayInterstitial(activity: Activity, placementId: String, ad: InterstitialAd, onCompleted: () -> Unit, onUnavailable: () -> Unit) {
        // The callback is attached before show so that dismissal and show failure both reach the
        // caller and trigger the next preload.
        ad.fullScreenContentCallback = InterstitialShowCallback(activity, placementId, onCompleted, onUnavailable)
        ad.show(activity)
    }

    /**
     * The id is marked as loading inside the lock before the SDK call, so a concurrent caller
     * backs off. Example: a preload for id X is still running when the user taps show.
     * showCachedInterstitial finds no cached ad, this method sees X in loadingInterstitialIds, and
     * because showOnLoad is true it calls onUnavailable instead of waiting.
     */
    private fun loadInterstitial(context: Context, placementId: String, showOnLoad: Boolean, onCompleted: () -> Unit, onUnavailable: () -> Unit) {
        val shouldLoad = synchronized(lock) {
            if (interstitialAds.containsKey(placementId) || loadingInterstitialIds.contains(placementId)) {
                false
            } else {
                loadingInterstitialIds += placementId
                true
            }
        }

        if (!shouldLoad) {
            // Background preloads stay silent; only a user-triggered show reports that no ad is
            // available.
            if (showOnLoad) {
                onUnavailable.invoke()
            }
            return
        }

        // The SDK gets the application context, while the callback keeps the original context,
        // which it needs to display the ad.
        InterstitialAd.load(context.applicationContext, placementId, AdRequest.Builder().build(), InterstitialLoadCallback(placementId, showOnLoad, context, onCompleted, onUnavailable))
    }

    /**
     * Applies the same claim-then-load rule as loadInterstitial, using the rewarded map and
     * loading set.
     */
    private fun loadRewarded(context: Context, placementId: String, showOnLoad: Boolean, onCompleted: () -> Unit, onUnavailable: () -> Unit) {
        val shouldLoad = synchronized(lock) {
            if (rewardedAds.containsKey(placementId) || loadingRewardedIds.contains(placementId)) {
                false
            } else {
                loadingRewardedIds += placementId
                true
            }
        }

        if (!shouldLoad) {
            if (showOnLoad) {
                onUnavailable.invoke()
            }
            return
        }

        RewardedAd.load(context.applicationContext, placementId, AdRequest.Builder().build(), RewardedLoadCallback(placementId, showOnLoad, context, onCompleted, onUnavailable))
    }

    private fun displayRewarded(
        activity: Activity,
        placementId: String,
        ad: RewardedAd,
        onCompleted: () -> Unit,
        onUnavailable: () -> Unit
    ) {
        ad.fullScreenContentCallback = RewardedShowCallback(activity, placementId, onCompleted, onUnavailable)
        // The reward lambda only forwards to onRewardEarned. onCompleted fires from the show
        // callback on dismissal, not when the reward is earned.
        ad.show(activity) { reward ->
            onRewardEarned(placementId, reward)
        }
    }

    private fun onRewardEarned(placementId: String, reward: RewardItem) {
        Log.d("AdMobCoordinator", "Rewarded callback received for placement=$placementId")
    }

    private fun preloadRewarded(context: Context, placementId: String) {

        if (placementId.isBlank()) {
            return
        }

        // The empty callbacks are never invoked, because with showOnLoad false neither
        // loadRewarded nor its load callback calls them.
        loadRewarded(context, placementId, false, onCompleted = { }, onUnavailable =  { })
    }

    private fun preloadInterstitial(context: Context, placementId: String) {

        if (placementId.isBlank()) {
            return
        }

        loadInterstitial(context, placementId, false, onCompleted = { }, onUnavailable = { })
    }

    /**
     * Drops cached ads and loading marks, but not the init flags or queued init callbacks. A load
     * already in flight still stores its ad when its callback fires. Clearing its loading mark
     * also lets a new load for the same id start alongside it.
     */
    fun clearAll() {
        synchronized(lock) {
            rewardedAds.clear()
            interstitialAds.clear()
            loadingRewardedIds.clear()
            loadingInterstitialIds.clear()
        }
    }

    /**
     * Handles three cases under the lock. If already initialized, onReady is posted straight away.
     * If initialization is running, onReady joins the queue. Otherwise onReady is queued and this
     * caller starts initialization. The return inside synchronized leaves the whole function,
     * because synchronized is inline. A null onReady only triggers initialization.
     */
    fun whenSdkReady(context: Context, onReady: (() -> Unit)? = null) {
        val shouldInitialize = synchronized(lock) {

            if (initialized) {
                if (onReady != null) {
                    mainHandler.post {
                        onReady.invoke()
                    }
                }
                return
            }

            if (onReady != null) {
                pendingInitCallbacks += onReady
            }

            if (!initializing) {
                initializing = true
                true
            } else {
                false
            }
        }

        // Callers that queued behind the first one return here, and the SDK call itself is made
        // outside the lock.
        if (!shouldInitialize) {
            return
        }

        MobileAds.initialize(context.applicationContext) { status ->
            onInitComplete(status)
        }
    }

    /**
     * Flips the flags and snapshots the queue inside the lock, then posts each callback. A
     * callback that calls whenSdkReady again therefore sees initialized as true and is not
     * appended to the list being drained.
     */
    private fun onInitComplete(status: InitializationStatus) {
        val callbacks: List<() -> Unit>

        synchronized(lock) {
            initialized = true
            initializing = false
            callbacks = pendingInitCallbacks.toList()
            pendingInitCallbacks.clear()
        }

        Log.d("AdMobCoordinator", "AdMob initialized: ${status.adapterStatusMap}")

        callbacks.forEach { callback ->
            mainHandler.post {
                // Each queued callback is wrapped so that one throwing callback is logged and the
                // rest still run.
                runCallbackSafely(callback)
            }
        }
    }

    private fun runCallbackSafely(callback: () -> Unit) {

        try {
            callback.invoke()
        } catch (error: Throwable) {
            Log.e("AdMobCoordinator", "Init callback failed", error)
        }
    }

    private class InterstitialLoadCallback(
        private val placementId: String,
        private val showOnLoad: Boolean,
        private val context: Context,
        private val onCompleted: () -> Unit,
        private val onUnavailable: () -> Unit
    ) : InterstitialAdLoadCallback() {

        override fun onAdLoaded(interstitialAd: InterstitialAd) {

            synchronized(lock) {
                loadingInterstitialIds -= placementId
                // The ad is cached first, even when it is about to be shown, so it stays available
                // if this request cannot display it.
                interstitialAds[placementId] = interstitialAd
            }

            Log.d("AdMobCoordinator", "Interstitial ad loaded for placement=$placementId")

            // A preload, or a load started from a non-Activity context, stops here and leaves the
            // ad cached for the next show. In that case neither onCompleted nor onUnavailable is
            // called.
            if (!showOnLoad || context !is Activity) {
                return
            }

            synchronized(lock) {
                // The ad is taken back out of the map before display, keeping the one-show-per-ad
                // rule.
                interstitialAds.remove(placementId)
            }
            displayInterstitial(context, placementId, interstitialAd, onCompleted, onUnavailable)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {

            synchronized(lock) {
                loadingInterstitialIds -= placementId
                interstitialAds.remove(placementId)
            }

            Log.e("AdMobCoordinator", "Interstitial ad failed to load for placement=$placementId: ${loadAdError.message}")

            if (showOnLoad) {
                // Only an on-demand show is told about the failure. The loading mark is already
                // cleared, so a later call can retry.
                onUnavailable.invoke()
            }
        }
    }

    /**
     * Mirrors InterstitialLoadCallback for rewarded ads: it caches the ad, clears the loading
     * mark, and displays only for on-demand loads with an Activity.
     */
    private class RewardedLoadCallback(
        private val placementId: String,
        private val showOnLoad: Boolean,
        private val context: Context,
        private val onCompleted: () -> Unit,
        private val onUnavailable: () -> Unit
    ) : RewardedAdLoadCallback() {

        override fun onAdLoaded(rewardedAd: RewardedAd) {

            synchronized(lock) {
                loadingRewardedIds -= placementId
                rewardedAds[placementId] = rewardedAd
            }

            Log.d("AdMobCoordinator", "Rewarded ad loaded for placement=$placementId")

            if (!showOnLoad || context !is Activity) {
                return
            }

            synchronized(lock) {
                rewardedAds.remove(placementId)
            }
            displayRewarded(context, placementId, rewardedAd, onCompleted, onUnavailable)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {

            synchronized(lock) {
                loadingRewardedIds -= placementId
                rewardedAds.remove(placementId)
            }

            Log.e("AdMobCoordinator", "Rewarded ad failed to load for placement=$placementId: ${loadAdError.message}")

            if (showOnLoad) {
                onUnavailable.invoke()
            }
        }
    }

    /**
     * Both outcomes preload a replacement before notifying the caller, so the placement refills
     * whether the ad was watched or failed to show. The preload does nothing if an ad is already
     * cached or loading for the id.
     */
    private class InterstitialShowCallback(
        private val activity: Activity,
        private val placementId: String,
        private val onCompleted: () -> Unit,
        private val onUnavailable: () -> Unit
    ) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() {
            preloadInterstitial(activity, placementId)
            onCompleted.invoke()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.e("AdMobCoordinator", "Interstitial ad failed to show for placement=$placementId: ${adError.message}")
            preloadInterstitial(activity, placementId)
            onUnavailable.invoke()
        }
    }

    /**
     * Uses the same refill-then-notify order as InterstitialShowCallback. Dismissal counts as
     * completion whether or not the reward lambda fired.
     */
    private class RewardedShowCallback(
        private val activity: Activity,
        private val placementId: String,
        private val onCompleted: () -> Unit,
        private val onUnavailable: () -> Unit
    ) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() {
            preloadRewarded(activity, placementId)
            onCompleted.invoke()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.e("AdMobCoordinator", "Rewarded ad failed to show for placement=$placementId: ${adError.message}")
            preloadRewarded(activity, placementId)
            onUnavailable.invoke()
        }
    }
}
