/*
 * Shows a list of movie entries, optionally narrowed by genre, and turns a tap on an item into
 * playback. A click is debounced and opens a loading dialog. handleMovieClick then sends premium
 * entries through a license check and other entries through the ad chain, and both paths end in
 * resolvePlayback. resolvePlayback either shows a sub-movie picker, fetches play info on a worker
 * thread, or launches PlayerActivity directly. The ad chain tries a rewarded ad, then an
 * interstitial, then Unity, then a custom ad. Most steps are reposted to one main-looper handler,
 * and they share the lateinit context and the single loadingDialog.
 */
package app.adapters

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import app.account.SubMovieDialog
import app.ads.AdManager
import app.ads.AdMobCoordinator
import app.backend.AppPreferences
import app.backend.PhpBackendClient
import app.backend.TvModeDetector
import app.binding.ListItemBinding
import app.model.AdmobAdConfig
import app.model.AppConfig
import app.model.MovieEntry
import app.model.PlayData
import app.model.SubMovie
import app.model.UnityAdConfig
import app.ui.binding.ViewBindings
import app.web.UrlResolver
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.evlavex.app.BR
import com.evlavex.app.MainActivity
import com.evlavex.app.PlayerActivity
import com.evlavex.app.R
import com.evlavex.app.utils.ConfigUtils

/**
 * [movies] is the unfiltered source list, and null is treated as empty; [categoryIndex] is written
 * into every item's binding as index.
 */
class MovieAdapter(
    val movies: ArrayList<MovieEntry>?,
    val categoryIndex: Int,
) : RecyclerView.Adapter<MovieAdapter.MovieViewHolder>() {
    /**
     * Assigned in onCreateViewHolder (or by SearchAdapter, which opens movies through this class), so
     * any click, ad or dialog path that runs before either throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * At most one loading dialog is held: showLoadingDialog builds one only while this is null,
     * and dismissLoadingDialog clears it, so a second show while one is open is ignored.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * Both configs stay null until setAdConfig runs; while null, shouldShowAd counts no AdMob or
     * Unity source and each show method falls straight through to its fallback.
     */
    private var adConfig: AdmobAdConfig? = null
    private var unityConfig: UnityAdConfig? = null

    /**
     * The list the RecyclerView actually displays (getItemCount, onBindViewHolder); movies stays
     * untouched as the source for filtering and for the count index.
     */
    private var filteredMovies = ArrayList(movies ?: emptyList())
    /**
     * Main-looper handler, so work posted from the fetchPlayInfo worker thread, and every dialog
     * step, runs on the UI thread in posting order.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Cleared on each accepted click and restored 300 ms later by the handler; clicks arriving in
     * between are dropped.
     */
    private var clickEnabled = true

    /**
     * On television the custom ad step in playUnlessCustomAd is skipped.
     */
    private val isTelevision = TvModeDetector().isTelevision()

    /**
     * Null, empty, "semua" or "all" (any case) restore the full list. Otherwise an entry matches
     * when one trimmed part of its comma-separated genre equals the argument ignoring case. For
     * example, "Action, Drama" matches "drama" but not "act", and entries with a null genre never
     * match.
     */
    fun filterByGenre(genre: String?) {
        filteredMovies =
            if (genre.isNullOrEmpty() || genre.equals("semua", true) || genre.equals("all", true)) {
                ArrayList(movies ?: emptyList())
            } else {
                ArrayList(
                    (movies ?: emptyList()).filter { movie ->
                        val genres = movie.genre?.split(",")?.map { it.trim() }
                        genres?.any { it.equals(genre, ignoreCase = true) } == true
                    },
                )
            }
        // The new list can differ arbitrarily from the old one, so the whole data set is
        // invalidated rather than individual positions.
        notifyDataSetChanged()
    }

    class MovieViewHolder(val binding: ListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun setMovie(movie: Any?) {
            // Executing bindings immediately makes a recycled view show the new movie in this
            // frame instead of briefly showing the previous one.
            binding.setVariable(BR.mv, movie)
            binding.executePendingBindings()
        }
    }

    override fun getItemCount(): Int = filteredMovies.size

    override fun onBindViewHolder(
        viewHolder: MovieViewHolder,
        i: Int,
    ) {
        // i is a position in filteredMovies, not in movies.
        val movieItem = filteredMovies[i]
        viewHolder.setMovie(movieItem)
        viewHolder.binding.index = categoryIndex
        // count is the entry's position in the unfiltered list, so it stays the same while a genre
        // filter is applied; it is -1 when movies is null, and a duplicate entry gets its first
        // position.
        viewHolder.binding.count = movies?.indexOf(movieItem) ?: -1

        viewHolder.binding.progressListener =
            object : EpisodeClickListener {
                override fun onEpisodeClick(
                    mv: MovieEntry,
                    catId: Int,
                    mvId: Int,
                ) {
                    // Drop clicks while the 300 ms debounce window is open.
                    if (!clickEnabled) return

                    // Debounce repeated clicks for 300 ms
                    clickEnabled = false
                    handler.postDelayed({ clickEnabled = true }, 300)

                    // Posted rather than shown directly; the error branch below, openPlayer,
                    // showSubMovieDialog, showPremiumRequired and the custom-ad branch close it
                    // through dismissDialog, whose post queues behind this one.
                    postShowLoading()

                    // A non-negative mvId is used as is. Otherwise the movie's position in the
                    // filtered list is used, and this value becomes the mvId argument.
                    val index =
                        if (mvId >= 0) {
                            mvId
                        } else {
                            filteredMovies.indexOf(mv)
                        }

                    // Reached when mvId is negative and the entry is not in filteredMovies, for
                    // example after the filter changed.
                    if (index < 0) {
                        Log.e("MovieAdapter", "Invalid movie index (mvId=$mvId)")
                        dismissDialog()
                        return
                    }

                    handleMovieClick(mv, catId, index)
                }
            }

        viewHolder.binding.labelView.isSelected = true

        // A focused item (D-pad or TV remote) gets the border drawable, and the background goes
        // back to transparent when focus leaves.
        viewHolder.itemView.setOnFocusChangeListener { view, hasFocus ->
            applyFocusBackground(view, hasFocus)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        i: Int,
    ): MovieViewHolder {
        // Refreshed every time a holder is created; all later click, ad, dialog and startActivity
        // code reads this value.
        context = parent.context
        val binding =
            DataBindingUtil.inflate<ListItemBinding>(
                LayoutInflater.from(context),
                R.layout.item_movie,
                parent,
                false,
            )
        return MovieViewHolder(binding)
    }

    /**
     * Both helpers post to the main looper so show and dismiss run on the UI thread, in the order
     * they were requested.
     */
    private fun postShowLoading() {
        handler.post { showLoadingDialog() }
    }

    private fun dismissDialog() {
        handler.post {
            dismissLoadingDialog()
        }
    }

    private fun applyFocusBackground(
        view: View,
        hasFocus: Boolean,
    ) {
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.border_focused)
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Returns true when an ad should be shown before playing [mv]: no active licence,
     * the ad interval has passed and at least one ad source is configured.
     */
    fun shouldShowAd(mv: MovieEntry): Boolean {
        // An active license skips ads for every entry, premium or not.
        if (AppPreferences().isLicenseActive) return false

        // Same premium test as handleMovieClick: the entry's premium string is compared with the
        // cached flag's string form. For premium entries, a matching license entry whose status is
        // "active" in any case suppresses the ad; a null status does not.
        if (mv.premium == ConfigUtils.isCachedPremiumFlag().toString()) {
            val userLicense =
                AppConfig.instance.license
                    .firstOrNull { it.licenseKey == AppPreferences().licenseKey }
            if (userLicense?.status.equals("active", true)) {
                return false
            }
        }

        val mainActivity = context as? MainActivity
        val currentTime = System.currentTimeMillis()
        // Without a MainActivity, elapsed is Long.MAX_VALUE and the interval is 0, so the interval
        // check always passes. Example: lastAdShownAt 100000, now 160000 and interval 120000 give
        // 60000 < 120000, so no ad is shown.
        val timeSinceLastAd = mainActivity?.let { currentTime - it.lastAdShownAt } ?: Long.MAX_VALUE
        val adInterval = mainActivity?.adIntervalMillis ?: 0L

        val isTimeElapsed = timeSinceLastAd >= adInterval
        if (!isTimeElapsed) {
            return false
        }

        // showAds counts as on only when toBoolean yields true. A configured custom ad alone also
        // makes this return true, even though the custom ad is reached only after every network ad
        // has failed.
        val hasAdmobReward = adConfig?.showAds?.toBoolean() == true && !adConfig?.rewardAdPlacement.isNullOrEmpty()
        val hasAdmobInterstitial = adConfig?.showAds?.toBoolean() == true && !adConfig?.interstitialAdPlacement.isNullOrEmpty()
        val hasUnity = unityConfig?.showAds?.toBoolean() == true && !unityConfig?.interstitialAdPlacement.isNullOrEmpty()
        val hasCustomAd = AppConfig.instance.customAd.isNotEmpty()

        return hasAdmobReward || hasAdmobInterstitial || hasUnity || hasCustomAd
    }

    /**
     * Needs to run before the first click; until then both configs are null and no network ad is
     * attempted.
     */
    fun setAdConfig(admob: AdmobAdConfig?, unity: UnityAdConfig?) {
        this.adConfig = admob
        this.unityConfig = unity
    }

    override fun onViewRecycled(holder: MovieViewHolder) {
        super.onViewRecycled(holder)
        // Flushes any pending binding changes when the holder goes back into the pool.
        holder.binding.executePendingBindings()
    }

    override fun onViewAttachedToWindow(holder: MovieViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Countdowns on the title and subtitle views are cancelled both when an item appears and
        // when it leaves the window.
        ViewBindings.cancelCountdowns(holder.binding.titleView, holder.binding.subtitleView)
    }

    override fun onViewDetachedFromWindow(holder: MovieViewHolder) {
        super.onViewDetachedFromWindow(holder)
        ViewBindings.cancelCountdowns(holder.binding.titleView, holder.binding.subtitleView)
    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            // Not cancelable, so back presses cannot close it; the transparent window background
            // leaves only the loading layout visible.
            val builder = AlertDialog.Builder(context)
            builder.setView(R.layout.loading_dialog)
            builder.setCancelable(false)
            loadingDialog = builder.create()
            loadingDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            loadingDialog?.show()
        }
    }

    private fun dismissLoadingDialog() {
        // Resetting to null lets the next showLoadingDialog build a fresh dialog.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    // AdMob interstitial, falling back to Unity when unavailable
    private fun showInterstitialAd(
        onAdClosed: () -> Unit,
        onAdFailed: () -> Unit,
    ) {
        val activity = context as? MainActivity
        if (activity == null) {
            Log.e("MovieAdapter", "Context is not MainActivity. Cannot show ads.")
            onAdFailed()
            return
        }

        val currentTime = System.currentTimeMillis()

        // AdMob is used only when showAds is on and the interstitial placement is non-empty;
        // otherwise control goes straight to Unity.
        if (adConfig != null && adConfig?.showAds?.toBoolean() == true) {
            val interstitialId = adConfig?.interstitialAdPlacement
            if (!interstitialId.isNullOrEmpty()) {
                // The timestamp recorded on completion is taken before the ad is shown, so the ad
                // interval counts from the ad's start.
                AdMobCoordinator.showInterstitial(
                    activity = activity,
                    placementId = interstitialId,
                    onCompleted = {
                        activity.markAdShown(currentTime)
                        Log.d("MovieAdapter", "AdMob Interstitial Ad dismissed.")
                        onAdClosed()
                    },
                    onUnavailable = {
                        Log.e("MovieAdapter", "AdMob interstitial unavailable. Trying Unity fallback.")
                        showUnityAd(onAdClosed, onAdFailed)
                    },
                )
                // Returning here means Unity runs only through onUnavailable, never in addition to
                // a shown interstitial.
                return
            }
        }
        Log.d("MovieAdapter", "AdMob placement empty. Trying Unity.")
        showUnityAd(onAdClosed, onAdFailed)
    }

    // AdMob rewarded ad, falling back to the interstitial chain when unavailable
    private fun showRewardAd(
        onAdClosed: () -> Unit,
        onAdFailed: () -> Unit,
    ) {
        val activity = context as? MainActivity
        if (activity == null) {
            Log.e("MovieAdapter", "Context is not MainActivity. Cannot show ads.")
            onAdFailed()
            return
        }

        val currentTime = System.currentTimeMillis()

        val rewardId = adConfig?.rewardAdPlacement
        // First step of the chain: rewarded, then interstitial, then Unity, each reached only when
        // the previous one is unconfigured or reports unavailable.
        if (adConfig?.showAds?.toBoolean() == true && !rewardId.isNullOrEmpty()) {
            AdMobCoordinator.showRewarded(
                activity = activity,
                placementId = rewardId,
                onCompleted = {
                    activity.markAdShown(currentTime)
                    Log.d("MovieAdapter", "Rewarded Ad dismissed.")
                    onAdClosed()
                },
                onUnavailable = {
                    Log.e("MovieAdapter", "Rewarded Ad unavailable. Trying Interstitial fallback.")
                    showInterstitialAd(onAdClosed, onAdFailed)
                },
            )
            return
        }
        Log.d("MovieAdapter", "Reward ad placement empty, trying Interstitial.")
        showInterstitialAd(onAdClosed, onAdFailed)
    }

    private fun showUnityAd(
        onAdClosed: () -> Unit,
        onAdFailed: () -> Unit,
    ) {
        val activity = context as? MainActivity
        if (activity == null) {
            Log.e("MovieAdapter", "Context is not MainActivity. Cannot show Unity ads.")
            onAdFailed()
            return
        }

        val unityId = unityConfig?.interstitialAdPlacement
        if (unityConfig?.showAds?.toBoolean() == true && !unityId.isNullOrEmpty()) {
            // The ad is shown from the load callback. A load failure or a show failure calls
            // onAdFailed, while any completion state calls onAdClosed after recording the
            // completion time.
            UnityAds.load(unityId, object : IUnityAdsLoadListener {
                override fun onUnityAdsAdLoaded(placementId: String) {
                    UnityAds.show(activity, placementId, object : IUnityAdsShowListener {
                        override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {
                            Log.e("MovieAdapter", "Unity show failure: $message")
                            onAdFailed()
                        }
                        override fun onUnityAdsShowStart(placementId: String) {
                            Log.d("MovieAdapter", "Unity interstitial started.")
                        }
                        override fun onUnityAdsShowClick(placementId: String) {}
                        override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
                            activity.markAdShown(System.currentTimeMillis())
                            Log.d("MovieAdapter", "Unity interstitial complete: $state")
                            onAdClosed()
                        }
                    })
                }
                override fun onUnityAdsFailedToLoad(placementId: String, errorInfo: UnityAds.UnityAdsLoadError, errorMessage: String) {
                    Log.e("MovieAdapter", "Unity load failure: $errorMessage. No ad shown.")
                    onAdFailed()
                }
            })
            return
        }
        Log.d("MovieAdapter", "Unity disabled/not configured. No ad shown.")
        // With Unity off or unconfigured, onAdFailed continues the chain; in playWithAds that is
        // the custom ad step.
        onAdFailed()
    }

    /**
     * enabled is true when subs come from the entry itself: the chosen index is sent as subMvId.
     * It is false for subs fetched from play info: the player then gets isSubMovie false, -1, and
     * the chosen id as preferredSubMovieId.
     */
    private fun showSubMovieDialog(
        catId: Int,
        mvId: Int,
        subs: List<SubMovie>,
        enabled: Boolean,
    ) {
        val activity = context as? MainActivity
        // Without a MainActivity there is no fragment manager for the picker, so the main entry
        // plays directly.
        if (activity == null) {
            openPlayer(catId, mvId, false, -1)
            return
        }

        SubMovieDialog(subs) { selected ->
            if (enabled) {
                // Falls back to matching by id when the selected object is not found by equality;
                // the result is -1 if neither matches.
                val resolvedIndex =
                    subs.indexOf(selected).takeIf { it >= 0 }
                        ?: subs.indexOfFirst { it.id == selected.id }
                openPlayer(catId, mvId, true, resolvedIndex)
            } else {
                openPlayer(catId, mvId, false, -1, selected.id)
            }
        }.show(activity.supportFragmentManager, "sub_movie_dialog")
        // Closes only the loading dialog; the picker stays open until the user selects.
        dismissDialog()
    }

    private fun showPremiumRequired() {
        Toast.makeText(context, "Only Premium Users.", Toast.LENGTH_LONG).show()
        val activity = context as? MainActivity
        activity?.let {
            AccountDialog().show(it.supportFragmentManager, "account_dialog")
        }
        dismissDialog()
    }

    private fun openPlayer(
        catId: Int,
        mvId: Int,
        enableSubMovie: Boolean,
        subMvId: Int,
        preferredSubMovieId: String? = null,
    ) {
        val intent = Intent(context, PlayerActivity::class.java)
        // mvId travels as chId inside PlayData, and the sub-movie flag and index are also sent as
        // separate extras.
        val playData =
            PlayData(
                catId = catId,
                chId = mvId,
                isMovie = true,
                isSubMovie = enableSubMovie,
                subMvId = subMvId,
            )
        intent.putExtra("PlayData", playData)
        intent.putExtra("isSubMovie", enableSubMovie)
        intent.putExtra("subMvId", subMvId)
        if (!preferredSubMovieId.isNullOrBlank()) {
            intent.putExtra("preferredSubMovieId", preferredSubMovieId)
        }
        context.startActivity(intent)
        dismissDialog()
    }

    /**
     * Created on the first play-info fetch and reused afterwards.
     */
    private val apiLazy by lazy { PhpBackendClient() }

    // URL of the first enabled playlist source
    private fun getServerUrl(): String {
        // Takes the first enabled playlist entry, or null if there is none, and passes its text to
        // UrlResolver; fetchPlayInfo treats a blank result as "no server".
        val entries = AppPreferences().sourcePlaylist
        val rawUrl = entries?.firstOrNull { it.enabled }?.text
        return UrlResolver.resolve(rawUrl)
    }

    private fun fetchPlayInfo(
        catId: Int,
        mvId: Int,
        id: String,
    ) {
        val serverUrl = getServerUrl()
        if (serverUrl.isBlank()) {
            openPlayer(catId, mvId, false, -1)
            return
        }
        // The network call runs on a plain worker thread. Any exception is logged and treated as
        // having no sub-movies, and the result is posted back to the main thread before any UI is
        // touched.
        Thread {
            val result = runCatching { apiLazy.fetchPlayInfo(serverUrl, id) }
            result.exceptionOrNull()?.let { error ->
                Log.e("MovieAdapter", "playinfo fetch failed id=$id", error)
            }
            val subs = result.getOrNull()?.subMovies.orEmpty()
            handler.post {
                if (subs.isNotEmpty()) {
                    showSubMovieDialog(catId, mvId, subs, false)
                } else {
                    openPlayer(catId, mvId, false, -1)
                }
            }
        }.start()
    }

    /**
     * Reached only after every network ad has failed. Off TV, a true result from selectAd means
     * the custom ad took over, so only the loading dialog is closed and playback does not start
     * here; a false result plays immediately.
     */
    private fun playUnlessCustomAd(
        adManager: AdManager,
        mv: MovieEntry,
        catId: Int,
        mvId: Int,
    ) {
        if (!isTelevision) {
            if (!adManager.selectAd(AppConfig.instance.customAd)) {
                startPlayback(mv, catId, mvId)
            } else {
                dismissDialog()
            }
        } else {
            startPlayback(mv, catId, mvId)
        }
    }

    fun handleMovieClick(
        mv: MovieEntry,
        catId: Int,
        mvId: Int,
    ) {
        // Non-premium entries go through the ad chain; premium entries never show ads and need a
        // stored non-blank key matching a license entry whose status is exactly "active".
        if (mv.premium != ConfigUtils.isCachedPremiumFlag().toString()) {
            requestPlayback(mv, catId, mvId)
            return
        }

        val licenseKey = AppPreferences().licenseKey
        val userData = licenseKey?.let { key -> AppConfig.instance.license.firstOrNull { it.licenseKey == key } }
        val isActive = userData?.status == "active"
        val hasValidToken = !licenseKey.isNullOrBlank()

        if (hasValidToken && isActive) {
            handler.post { startPlayback(mv, catId, mvId) }
        } else {
            handler.post { showPremiumRequired() }
        }
    }

    private fun requestPlayback(
        mv: MovieEntry,
        catId: Int,
        mvId: Int,
    ) {
        handler.post {
            playWithAds(mv, catId, mvId)
        }
    }

    private fun startPlayback(
        mv: MovieEntry,
        catId: Int,
        mvId: Int,
    ) {
        // Always posts, so resolvePlayback runs in a later main-loop turn even when called from an
        // ad callback or from a post that is already on the main thread.
        handler.post {
            resolvePlayback(mv, catId, mvId)
        }
    }

    private fun resolvePlayback(
        mv: MovieEntry,
        catId: Int,
        mvId: Int,
    ) {
        // Checked in order: the entry's own sub-movies, then a trimmed "true" sub flag with a
        // non-blank id (fetched from the server), and otherwise a direct launch.
        val subs = mv.subMovies.orEmpty()

        when {
            subs.isNotEmpty() -> {
                showSubMovieDialog(catId, mvId, subs, true)
            }

            mv.sub?.trim()?.equals("true", ignoreCase = true) == true -> {
                val movieId = mv.id?.takeIf { it.isNotBlank() }
                if (movieId != null) {
                    fetchPlayInfo(catId, mvId, movieId)
                } else {
                    openPlayer(catId, mvId, false, -1)
                }
            }

            else -> {
                openPlayer(catId, mvId, false, -1)
            }
        }
    }

    private fun playWithAds(
        mv: MovieEntry,
        catId: Int,
        mvId: Int,
    ) {
        // Plays at once when shouldShowAd is false or the context is not a MainActivity. Otherwise
        // the ad chain runs: a closed ad plays the movie, and a full failure goes on to the custom
        // ad step.
        if (!shouldShowAd(mv)) {
            startPlayback(mv, catId, mvId)
            return
        }

        val mainActivity = context as? MainActivity ?: run {
            startPlayback(mv, catId, mvId)
            return
        }
        val adManager = mainActivity.adManager

        showRewardAd(
            onAdClosed = { startPlayback(mv, catId, mvId) },
            onAdFailed = { playUnlessCustomAd(adManager, mv, catId, mvId) },
        )
    }
}
