/*
 * Shows a list of series that can be filtered by genre, and turns a tap on an item into playback.
 * The path runs from the listener set in bindSeries, which debounces taps and shows a loading
 * dialog. It then passes through the premium and license check in onSeriesClicked and into an ad
 * chain: AdMob rewarded, then AdMob interstitial, then Unity interstitial, then a custom ad. Last,
 * postPlayback opens a sub-series dialog, fetches sub-series from the server on a worker thread,
 * or starts PlayerActivity directly. Click handling reads the context field, which
 * onCreateViewHolder must set first, and setAdConfig should run before clicks so the ad chain has
 * its settings.
 */
package app.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountDialog
import app.ads.AdMobCoordinator
import app.binding.SeriesBindingBase
import app.backend.AppPreferences
import app.backend.PhpBackendClient
import app.backend.TvModeDetector
import app.model.AdmobAdConfig
import app.model.AppConfig
import app.model.PlayData
import app.model.UnityAdConfig
import app.web.UrlResolver
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.evlavex.app.BR
import com.evlavex.app.MainActivity
import com.evlavex.app.PlayerActivity
import com.evlavex.app.R
import com.evlavex.app.dialog.SubSeriesDialog
import com.evlavex.app.model.Series
import com.evlavex.app.model.SubSeries
import com.evlavex.app.utils.ConfigUtils

/**
 * allSeries may be null and is then treated as empty; categoryIndex is bound unchanged as the
 * position variable of every item.
 */
class SeriesAdapter(
    private val allSeries: ArrayList<Series>?,
    private val categoryIndex: Int
) : RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder>() {

    /**
     * Assigned only in onCreateViewHolder, so any click path or dialog reached before a view
     * holder exists throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * At most one loading dialog exists: showLoading creates one only while this is null, and
     * dismissLoading clears it so the next show builds a fresh one.
     */
    private var loadingDialog: AlertDialog? = null
    private var adConfig: AdmobAdConfig? = null
    private var secondaryAdConfig: UnityAdConfig? = null
    /**
     * A separate copy, so filtering replaces this list without touching allSeries; getItemCount
     * and bindSeries both index into it.
     */
    private var filteredSeries = ArrayList(allSeries ?: emptyList())
    /**
     * UI work is posted here because fetchPlayInfo results arrive on a background thread and ad
     * callbacks come from the ad SDKs.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Debounce flag for item taps; onPlay clears it and re-enables it 300 ms later.
     */
    private var clickEnabled = true

	/**
	 * Evaluated once when the adapter is built; on a television the custom-ad step of the fallback
	 * chain is skipped.
	 */
	private val isTelevision = TvModeDetector().isTelevision()

    /**
     * Created on first use, which happens inside the worker thread started by fetchPlayInfo;
     * Kotlin's default lazy is synchronized.
     */
    private val playInfoRepo: PhpBackendClient by lazy { createPlayInfoRepo() }

    private fun showSubSeriesDialog(
        catId: Int,
        srId: Int,
        subSeries: List<SubSeries>,
        fromLocalList: Boolean
    ) {
        // Without a MainActivity there is no fragment manager to host the dialog, so the series
        // plays directly with no sub-series index.
        val mainActivity = context as? MainActivity ?: run {
            launchPlayer(catId, srId, false, -1)
            return
        }

        Log.d(LOG_TAG, "Showing sub series dialog catId=$catId srId=$srId count=${subSeries.size} fromLocalList=${fromLocalList}")
        SubSeriesDialog(subSeries, onSubSeriesSelected = { sub ->
            onSubSeriesSelected(fromLocalList, subSeries, catId, srId, sub)
        }).show(mainActivity.supportFragmentManager, "sub_series_dialog")
        // The dialog takes the place of the loading spinner, so the spinner is dismissed once the
        // dialog is shown.
        postDismissLoading()
    }

    private fun onSubSeriesSelected(
        fromLocalList: Boolean,
        subSeries: List<SubSeries>,
        catId: Int,
        srId: Int,
        sub: SubSeries
    ) {
        // A locally supplied list lets the player receive a position in that list; a
        // server-fetched list sends index -1 and passes the chosen id as preferredSubSeriesId
        // instead.
        if (fromLocalList) {
            val index = indexOfItem(subSeries, sub)
            launchPlayer(catId, srId, true, index)
        } else {
            launchPlayer(catId, srId, false, -1, preferredSubSeriesId = sub.id)
        }
    }

    /**
     * Tries equality first, then falls back to matching by id when the selected item equals no
     * entry; returns -1 if neither matches.
     */
    private fun indexOfItem(subSeries: List<SubSeries>, item: SubSeries): Int {
        val idx = subSeries.indexOf(item)
        if (idx >= 0) return idx
        return subSeries.indexOfFirst { it.id == item.id }
    }

    private fun launchPlayer(
        catId: Int,
        chId: Int,
        isSubSeries: Boolean,
        subSrId: Int,
        preferredSubSeriesId: String? = null
    ) {
        // isSeries is always true here; isSubSeries and subSrId are also sent as plain extras next
        // to PlayData.
        val playerIntent = Intent(context, PlayerActivity::class.java).apply {
            putExtra("PlayData", PlayData(
                catId,
                chId,
                isSeries = true,
                isSubSeries = isSubSeries,
                subSrId = subSrId
            ))
            putExtra("isSubSeries", isSubSeries)
            putExtra("subSrId", subSrId)
            // The extra is only added when non-blank, so the player sees it as absent rather than
            // empty.
            if (!preferredSubSeriesId.isNullOrBlank()) {
                putExtra("preferredSubSeriesId", preferredSubSeriesId)
            }
        }
        context.startActivity(playerIntent)
        // Every route that reaches the player ends here, which is what closes the loading dialog
        // on a successful launch.
        postDismissLoading()
    }

    /**
     * Last ad network in the chain. It falls back when the host is not MainActivity, when showAds
     * does not parse as "true" (case-insensitive), or when the interstitial placement is empty;
     * otherwise it loads the ad and then shows it.
     */
    private fun tryShowUnityAd(onShown: () -> Unit, onFallback: () -> Unit) {
        val mainActivity = context as? MainActivity ?: run {
            onFallback(); return
        }
        val ads = secondaryAdConfig
        if (ads?.showAds?.toBoolean() != true || ads.interstitialAdPlacement.isNullOrEmpty()) {
            onFallback()
            return
        }
        UnityAds.load(ads.interstitialAdPlacement, AdLoadListener(mainActivity, onFallback, onShown))
    }

    /**
     * A successful load immediately shows the same placement; a load failure goes straight to
     * onFallback.
     */
    private class AdLoadListener(
        private val activity: MainActivity,
        private val onFallback: () -> Unit,
        private val onShown: () -> Unit
    ) : IUnityAdsLoadListener {

        override fun onUnityAdsAdLoaded(placementId: String) {
            UnityAds.show(activity, placementId, AdShowListener(activity, onFallback, onShown))
        }

        override fun onUnityAdsFailedToLoad(
            placementId: String,
            errorInfo: UnityAds.UnityAdsLoadError,
            errorMessage: String
        ) {
            onFallback()
        }

        private class AdShowListener(
            private val activity: MainActivity,
            private val onFallback: () -> Unit,
            private val onShown: () -> Unit
        ) : IUnityAdsShowListener {

            override fun onUnityAdsShowStart(placementId: String) {
            }

            override fun onUnityAdsShowClick(placementId: String) {
            }

            override fun onUnityAdsShowComplete(
                placementId: String,
                state: UnityAds.UnityAdsShowCompletionState
            ) {
                // The time is recorded whatever the completion state, skipped or finished, and
                // feeds the interval check in needsAd.
                activity.markAdShown(System.currentTimeMillis())
                onShown()
            }

            override fun onUnityAdsShowFailure(
                placementId: String,
                error: UnityAds.UnityAdsShowError,
                message: String
            ) {
                onFallback()
            }
        }
    }

    /**
     * Premium items are recognised by comparing series.premium with the string form of the cached
     * premium flag. Premium items without an active license get the account prompt. With an active
     * license they skip the ad chain and go straight to postPlayback. Non-premium items take the
     * ad flow.
     */
    fun onSeriesClicked(series: Series, catId: Int, srId: Int) {
        if (series.premium == ConfigUtils.isCachedPremiumFlag().toString()) {
            val licenseKey = AppPreferences().licenseKey
            val licenseInfo = AppConfig.instance.license.firstOrNull { it.licenseKey == licenseKey }

            // Needs a non-blank key, a license entry with that key, and a status of exactly
            // "active"; this check is case-sensitive, unlike the one in needsAd.
            if (!(!licenseKey.isNullOrBlank() && licenseInfo != null && licenseInfo.status == "active")) {
                mainHandler.post { showPremiumPrompt() }
                return
            }
            // Premium content with an active license plays without ads
            mainHandler.post { postPlayback(series, catId, srId) }
            return
        }

        postSeriesClick(series, catId, srId)
    }

    /**
     * The account dialog only opens when hosted by MainActivity; the toast and loading dismissal
     * happen either way.
     */
    private fun showPremiumPrompt() {
        Toast.makeText(context, "Only Premium Users.", Toast.LENGTH_LONG).show()
        (context as? MainActivity)?.let { activity ->
            AccountDialog().show(activity.supportFragmentManager, "account_dialog")
        }
        postDismissLoading()
    }

    private fun dispatchSeriesClick(series: Series, catId: Int, srId: Int) {
        onSeriesClicked(series, catId, srId)
    }

    /**
     * Called when an AdMob interstitial is unavailable, handing over to Unity with the same
     * callbacks.
     */
    private fun forwardUnityAd(onShown: () -> Unit, onFallback: () -> Unit) = tryShowUnityAd(onShown, onFallback)

    /**
     * Called when an AdMob rewarded ad is unavailable, moving the chain on to the interstitial
     * step.
     */
    private fun forwardSecondaryAd(onShown: () -> Unit, onFallback: () -> Unit) =
        tryShowSecondaryAd(onShown, onFallback)

    /**
     * Uses the first enabled playlist source; when the list is null or none is enabled,
     * UrlResolver.resolve receives null.
     */
    private fun getServerUrl(): String {
        val prefs = AppPreferences()
        val sources = prefs.sourcePlaylist

        val activeSource =
            if (sources?.any { it.enabled } == true) sources.first { it.enabled } else null

        val rawUrl = activeSource?.text
        return UrlResolver.resolve(rawUrl)
    }

    private fun createPlayInfoRepo(): PhpBackendClient = PhpBackendClient()

    /**
     * A blank server URL skips the network call and plays directly. Otherwise the request runs on
     * a new thread, and a failure is logged and treated as an empty result. The outcome is posted
     * back to the main thread. For example, three sub-series open the dialog with
     * fromLocalList=false, while zero play the series directly.
     */
    private fun fetchPlayInfo(catId: Int, srId: Int, seriesId: String) {
        val serverUrl = getServerUrl()
        if (serverUrl.isBlank()) {
            launchPlayer(catId, srId, false, -1)
            return
        }

        Thread {
            val result = runCatching {
                playInfoRepo.fetchPlayInfo(serverUrl = serverUrl, id = seriesId)
            }

            result.onFailure { error ->
                Log.e(LOG_TAG, "playinfo fetch failed id=$seriesId", error)
            }

            val subSeries = result.getOrNull()?.subSeries.orEmpty()
            mainHandler.post {
                if (subSeries.isNotEmpty()) {
                    showSubSeriesDialog(catId, srId, subSeries, fromLocalList = false)
                } else {
                    Log.w(LOG_TAG, "No sub series found in /playinfo for id=$seriesId; falling back to direct play")
                    launchPlayer(catId, srId, false, -1)
                }
            }
        }.start()
    }

    /**
     * If the rewarded, interstitial and Unity steps all fall back, non-TV devices try a custom ad
     * through adManager.selectAd. When selectAd returns true, only the loading dialog is dismissed
     * and playback is not started here; when it returns false, playback starts at once.
     */
    private fun tryShowAdThenPlay(series: Series, catId: Int, srId: Int) {
        if (!needsAd(series)) {
            postPlayback(series, catId, srId)
            return
        }

        val activity = context as? MainActivity
        if (activity != null) {
            val adManager = activity.adManager
            tryShowPrimaryAd(
                onShown = { postPlayback(series, catId, srId) },
                onFallback = {
                    if (!isTelevision) {
                        if (!adManager.selectAd(AppConfig.instance.customAd)) {
                            postPlayback(series, catId, srId)
                        } else {
                            postDismissLoading()
                        }
                    } else {
                        postPlayback(series, catId, srId)
                    }
                }
            )
        } else {
            postPlayback(series, catId, srId)
        }
    }

    /**
     * Posting lets this be called from worker and SDK threads, and makes the dismissal run after
     * work already queued on the main thread.
     */
    private fun postDismissLoading() {
        mainHandler.post { dismissLoading() }
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun applyFocusBackground(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.focused_bg)
        } else {
            // Colour 0 is fully transparent, which removes the focus highlight.
            view.setBackgroundColor(0)
        }
    }

    /**
     * The checks run in order: a non-empty local sub-series list opens the dialog; otherwise a
     * "true" sub flag (trimmed, any case) or an episode count above zero, together with a
     * non-blank id, triggers the server fetch; anything else plays directly. For example, episode
     * " 12 " parses to 12 and fetches, while "0" or "abc" plays directly.
     */
    private fun postPlayback(series: Series, catId: Int, srId: Int) {
        mainHandler.post {
            val localSubSeries = series.subSeries
            if (!localSubSeries.isNullOrEmpty()) {
                showSubSeriesDialog(catId, srId, localSubSeries, fromLocalList = true)
                // Leaves only the posted lambda, not postPlayback.
                return@post
            }

            val isKnownSubSeries = series.sub?.trim()?.equals("true", ignoreCase = true) == true
            val hasExplicitEpisodes = series.episode?.trim()?.toIntOrNull()?.let { it > 0 } == true
            val remoteSeriesId = series.id

            if ((isKnownSubSeries || hasExplicitEpisodes) && !remoteSeriesId.isNullOrBlank()) {
                fetchPlayInfo(catId, srId, remoteSeriesId)
            } else {
                launchPlayer(catId, srId, false, -1)
            }
        }
    }

    override fun getItemCount() = filteredSeries.size

    /**
     * A null config disables that network, because every check on it compares showAds with true
     * through safe calls.
     */
    fun setAdConfig(admobConfig: AdmobAdConfig?, unityAdConfig: UnityAdConfig?) {
        adConfig = admobConfig
        secondaryAdConfig = unityAdConfig
    }

    /**
     * No ad is needed for an active stored license, for a premium item whose license status is
     * "active" in any case, or while the ad interval has not elapsed. Otherwise an ad is needed if
     * any network has a usable placement or custom ads exist. For example, with a 60000 ms
     * interval and the last ad 20000 ms ago, 20000 < 60000 returns false.
     */
    fun needsAd(series: Series): Boolean {
        if (AppPreferences().isLicenseActive) return false

        if (series.premium == ConfigUtils.isCachedPremiumFlag().toString()) {
            val licenseKey = AppPreferences().licenseKey
            val licenseInfo = AppConfig.instance.license.firstOrNull { it.licenseKey == licenseKey }
            if (licenseInfo?.status.equals("active", ignoreCase = true)) return false
        }

        val activity = context as? MainActivity
        val now = System.currentTimeMillis()
        // Without MainActivity the elapsed time counts as Long.MAX_VALUE, so the interval never
        // suppresses the ad.
        val lastShown = activity?.let { now - it.lastAdShownAt } ?: Long.MAX_VALUE
        val interval = activity?.adIntervalMillis ?: 0L
        if (lastShown < interval) return false

        val admobEnabled = adConfig?.showAds?.toBoolean() == true
        val admobRewarded = admobEnabled && !adConfig?.rewardAdPlacement.isNullOrEmpty()
        val admobInterstitial = admobEnabled && !adConfig?.interstitialAdPlacement.isNullOrEmpty()

        val unityReady =
            secondaryAdConfig?.showAds?.toBoolean() == true &&
                !secondaryAdConfig?.interstitialAdPlacement.isNullOrEmpty()

        return admobRewarded || admobInterstitial || unityReady || AppConfig.instance.customAd.isNotEmpty()
    }

    /**
     * The AdMob interstitial is tried first and falls through to Unity when unavailable. The
     * timestamp passed to markAdShown is taken before the ad is shown, not when it finishes.
     */
    private fun tryShowSecondaryAd(onShown: () -> Unit, onFallback: () -> Unit) {
        val activity = context as? MainActivity ?: run { onFallback(); return }
        val now = System.currentTimeMillis()

        if (adConfig?.showAds?.toBoolean() == true && !adConfig?.interstitialAdPlacement.isNullOrEmpty()) {
            AdMobCoordinator.showInterstitial(
                activity = activity,
                placementId = adConfig!!.interstitialAdPlacement,
                onCompleted = {
                    activity.markAdShown(now)
                    onShown()
                },
                onUnavailable = {
                    forwardUnityAd(onShown, onFallback)
                }
            )
        } else {
            tryShowUnityAd(onShown, onFallback)
        }
    }

    /**
     * First step of the chain; an unavailable rewarded ad moves on to tryShowSecondaryAd with the
     * same callbacks.
     */
    private fun tryShowPrimaryAd(onShown: () -> Unit, onFallback: () -> Unit) {
        val activity = context as? MainActivity ?: run { onFallback(); return }
        val now = System.currentTimeMillis()

        if (adConfig?.showAds?.toBoolean() == true && !adConfig?.rewardAdPlacement.isNullOrEmpty()) {
            AdMobCoordinator.showRewarded(
                activity = activity,
                placementId = adConfig!!.rewardAdPlacement,
                onCompleted = {
                    activity.markAdShown(now)
                    onShown()
                },
                onUnavailable = {
                    forwardSecondaryAd(onShown, onFallback)
                }
            )
        } else {
            tryShowSecondaryAd(onShown, onFallback)
        }
    }

    private fun postShowLoading() {
        mainHandler.post { showLoading() }
    }

    /**
     * The null guard prevents stacked dialogs on repeated posts. The dialog cannot be cancelled,
     * so only dismissLoading closes it, and its window is transparent so only the layout shows.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            val builder = AlertDialog.Builder(context).apply {
                setView(R.layout.loading_dialog)
                setCancelable(false)
            }
            loadingDialog = builder.create()
            loadingDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            loadingDialog?.show()
        }
    }

    /**
     * Null, empty, "semua" or "all" (any case) restores the full list. Otherwise genre fields are
     * split on commas, trimmed and matched exactly, ignoring case. For example, "Action, Drama"
     * matches "drama" but not "Dram". The list is rebuilt whole, hence the full
     * notifyDataSetChanged.
     */
    fun filterByGenre(genre: String?) {
        filteredSeries =
            if (!genre.isNullOrEmpty() &&
                !genre.equals("semua", ignoreCase = true) &&
                !genre.equals("all", ignoreCase = true)
            ) {
                val genreList = allSeries ?: emptyList()
                ArrayList(
                    genreList.filter {
                        it.genre?.split(",")?.any { g -> g.trim().equals(genre, ignoreCase = true) } == true
                    }
                )
            } else {
                ArrayList(allSeries ?: emptyList())
            }
        notifyDataSetChanged()
    }

    fun postSeriesClick(series: Series, catId: Int, srId: Int) {
        // Posted so the ad flow starts on the main thread even when called from elsewhere.
        mainHandler.post { tryShowAdThenPlay(series, catId, srId) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder {
        // Each new holder refreshes the shared context from its parent.
        context = parent.context
        val binding = DataBindingUtil.inflate<SeriesBindingBase>(
            LayoutInflater.from(parent.context),
            R.layout.item_series,
            parent,
            false
        )
        return SeriesViewHolder(binding)
    }

    /**
     * selectedIndex is the item's position in allSeries, not in the filtered list, or -1 when
     * allSeries is null or lacks it.
     */
    fun bindSeries(holder: SeriesViewHolder, position: Int) {
        val series = filteredSeries[position]
        holder.bind(series)
        holder.itemSrBinding.position = categoryIndex
        holder.itemSrBinding.selectedIndex = allSeries?.indexOf(series) ?: -1
        holder.itemSrBinding.listener = object : PlayActionListener {
            override fun onPlay(sr: Series, catId: Int, srId: Int) {
                // Ignore repeated clicks within a short window
                if (!clickEnabled) return
                // A second tap within 300 ms of the first is ignored.
                clickEnabled = false
                mainHandler.postDelayed({ clickEnabled = true }, 300)
                postShowLoading()
                // A non-negative srId is used as given; a negative one is replaced by the item's
                // position in filteredSeries, and an item not found there aborts the click.
                val resolvedIndex =
                    if (srId >= 0) {
                        srId
                    } else {
                        val index = filteredSeries.indexOf(sr)
                        if (index < 0) {
                            Log.e(LOG_TAG, "Invalid series index (srId=$srId)")
                            postDismissLoading()
                            return
                        }
                        index
                    }
                dispatchSeriesClick(sr, catId, resolvedIndex)
            }
        }
        // TextView only scrolls marquee-ellipsized text while selected, so this enables scrolling
        // if the layout uses marquee.
        holder.itemSrBinding.nameView.isSelected = true
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            applyFocusBackground(v, hasFocus)
        }
    }



    override fun onBindViewHolder(holder: SeriesAdapter.SeriesViewHolder, position: Int) {
        bindSeries(holder, position)
    }

    /**
     * bind sets the series variable and runs pending bindings at once, so a recycled holder shows
     * the new item before the next frame rather than stale content.
     */
    class SeriesViewHolder(val itemSrBinding: SeriesBindingBase) : RecyclerView.ViewHolder(itemSrBinding.root) {
        fun bind(series: Any) {
            itemSrBinding.setVariable(BR.series, series)
            itemSrBinding.executePendingBindings()
        }
    }

    companion object {
        private const val LOG_TAG = "SeriesAdapter"
    }
}
