/*
 * Runs the main browsing screen: a category list, a genre strip and either a channel list or a
 * movie list, all read from the shared PlaylistStore.instance, with loading skeletons shown while
 * a playlist is fetched. The showChannels flag is the state every list, label and search call
 * reads, and only setChannelMode changes it. loadPlaylist hands the fetch to an IO coroutine, and
 * applyPlaylist stores a playlist, hides the skeletons and rebuilds the categories for the current
 * mode. Local and system broadcast receivers and a main-thread clock tick are registered and
 * dropped with the lifecycle. In onCreate, ad setup reads the AdMob and Unity configs from the
 * playlist: AdMob banners fall back to Unity, and an app open controller is offered on resume and
 * on focus.
 */
package com.evlavex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.account.AccountDialog
import app.account.OptionsDialog as MenuDialog
import app.account.SearchDialog
import app.adapters.CategoryAdapter
import app.adapters.ChannelAdapter
import app.adapters.GenreAdapter
import app.adapters.ItemActionHandler
import app.adapters.MovieAdapter
import app.ads.AdManager
import app.backend.AppPreferences as AppPrefs
import app.backend.BackNavigator
import app.backend.ErrorMessages
import app.backend.ServerTimeSync as TimeSource
import app.backend.SessionManager
import app.backend.SyncManager
import app.backend.TvModeDetector as AdFreeCheck
import app.binding.ScreenBinding as MainBinding
import app.model.AdmobAdConfig as AppOpenConfig
import app.model.AppConfig as PlaylistStore
import app.model.ChannelConfig as Channel
import app.model.ContentSection as Category
import app.model.MovieEntry as Movie
import app.model.UnityAdConfig as AdConfig

// activity_main's views under the names this screen gives them (ScreenBinding names the layout's
// slots): the mode switch, the buttons, the lists, their loading skeletons and the banner slot.
internal val MainBinding.selectionBar get() = infoLayout
internal val MainBinding.modeIcon get() = placeholderImage
internal val MainBinding.modeText get() = subtitleText
internal val MainBinding.modeButton get() = playButton
internal val MainBinding.searchButton get() = shareButton
internal val MainBinding.refreshButton get() = backButton
internal val MainBinding.exitButton get() = closeButton
internal val MainBinding.accountButton get() = favoriteButton
internal val MainBinding.logo get() = logoImage
internal val MainBinding.appTitle get() = titleText
internal val MainBinding.posterImage get() = heroImage
internal val MainBinding.rvCategory get() = featuredList
internal val MainBinding.rvGenres get() = extrasList
internal val MainBinding.rvChannels get() = castList
internal val MainBinding.rvMovies get() = seasonList
internal val MainBinding.shimmerCategory get() = loadingFeatured
internal val MainBinding.shimmerGenres get() = loadingGenres
internal val MainBinding.shimmerTop get() = loadingExtras
internal val MainBinding.shimmerChannels get() = loadingCast
internal val MainBinding.shimmerMovies get() = loadingEpisodes
/**
 * adContainer and bannerContainer both resolve to loadingOverlay, so a banner added through either
 * one lands in the same view, and removeAllViews in onDestroy clears it.
 */
internal val MainBinding.adContainer get() = loadingOverlay
internal val MainBinding.bannerContainer get() = loadingOverlay

/**
 * In rebuildCategories the activity passes itself to categoryAdapter as its listener, and
 * onItemClick is the override that reacts to a chosen category.
 */
class MainActivity : AppCompatActivity(), ItemActionHandler {
    lateinit var binding: MainBinding
    /**
     * True means live TV: the channel list, the ic_tv icon and the content mode LIVE_TV. False
     * means movies. setChannelMode is the only place that assigns it, and it returns early when
     * the value would not change.
     */
    private var showChannels = true
    /**
     * channelAdapter and movieAdapter start as empty placeholders in onCreate, and a new adapter
     * replaces them each time a category is shown. categoryAdapter is only ever created in
     * rebuildCategories.
     */
    lateinit var categoryAdapter: CategoryAdapter
    lateinit var channelAdapter: ChannelAdapter
    lateinit var movieAdapter: MovieAdapter

    /**
     * Main-looper handler that runs clockRunnable; onPause removes the tick and onResume posts it
     * again.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Set by the first back press and reset by a post 2000 ms later; a second press inside that
     * window exits.
     */
    private var exitPending = false
    private var clockRunnable: Runnable? = null
    /**
     * startClock sets serverTime and clockStartMs together: the cached server time, or null when
     * there is none, and elapsedRealtime taken right after it.
     */
    var serverTime: Long? = null
    var clockStartMs = 0L

    var lastManualRefresh = 0L
    private var firstLoad = true  // Untuk tracking pertama kali load

    /**
     * In onCreate these become the first admobAd and the first unityAd entry of the playlist as it
     * stands then. Each stays null when its list is empty, and each new channel or movie adapter
     * receives both.
     */
    private var appOpenConfig: AppOpenConfig? = null
    var adConfig: AdConfig? = null

    /**
     * Created only when appOpenConfig is non-null, so every use goes through a safe call.
     */
    var appOpen: AppOpenController? = null

    /**
     * 600_000 ms is ten minutes.
     */
    val refreshInterval = 600_000L

    /**
     * Created on first access, which is the start() call in onCreate; onDestroy stops it.
     */
    private val syncManager by lazy {
        SyncManager.get(this)
    }

    private lateinit var analytics: FirebaseAnalytics

    private val favoriteTimes = mutableMapOf<String, Long>()

    /**
     * The category on screen. rebuildCategories finds it again by name after a reload, and
     * onItemClick replaces it.
     */
    private var selectedCategory: Category? = null
    /**
     * Set when a genre is tapped and reset to null whenever the mode switches.
     */
    private var currentGenre: String? = null

    /**
     * One SessionManager kept for the pending-playback check and the notice dialog; several other
     * methods create a fresh SessionManager for each call.
     */
    private val session = SessionManager()

    lateinit var adManager: AdManager

    private val backNavigator = BackNavigator(this)

    /**
     * Read once when the activity is constructed. When true, onBackPressed exits on the first
     * press with no press-again prompt.
     */
    private val isAdFree = AdFreeCheck().isTelevision()

    /**
     * Registered in onCreate for the local action MAIN_CALLBACK. It acts only when the extra of
     * that same name is UPDATE_PLAYLIST, and then it runs a full non-silent reload with skeletons.
     */
    private val callbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent
        ) {
            when (intent.getStringExtra("MAIN_CALLBACK")) {
                "UPDATE_PLAYLIST" -> loadPlaylist()
            }
        }
    }

    /**
     * A system broadcast receiver, registered in onResume and unregistered in onPause, so
     * power-save changes are only followed while the screen is in the foreground.
     */
    private val powerReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            when (intent.action) {
                PowerManager.ACTION_POWER_SAVE_MODE_CHANGED -> {
                    updateScreenOn()
                }
            }
        }
    }

    /**
     * Any local PLAYLIST_UPDATE broadcast triggers a silent reload, which leaves the current lists
     * on screen instead of showing skeletons.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("MainActivity", "Received playlist update broadcast")
            loadPlaylist(forceRefresh = false, silent = true)
        }
    }

    /**
     * Bound to ratingText in onCreate.
     */
    lateinit var clockView: TextView

    private fun showAccountDialog() {
        AccountDialog().show(
            supportFragmentManager,
            "account_dialog"
        )
    }

    /**
     * CONTENT_MODE carries the same LIVE_TV or MOVIES strings that rebuildCategories gives
     * categoryAdapter.contentMode.
     */
    private fun showSearchDialog() {
        val dialog =
            SearchDialog()

        val bundle =
            Bundle()

        bundle.putString(
            "CONTENT_MODE",
            if (showChannels) "LIVE_TV" else "MOVIES"
        )

        dialog.arguments =
            bundle

        dialog.show(
            supportFragmentManager,
            "search_dialog"
        )
    }

    private fun showMenuDialog() {
        MenuDialog().show(supportFragmentManager.beginTransaction(), null)
    }

    /**
     * Passes null to saveUrl on a fresh SessionManager and then reloads silently; loadPlaylist
     * reads lastPlaylistUrl from yet another fresh instance.
     */
    fun onLicenseCleared() {
        SessionManager().saveUrl(null)
        loadPlaylist(silent = true)
    }

    /**
     * In the loading state it hides the selection bar and all four lists, runs the category, genre
     * and top skeletons plus only the skeleton of the current mode, and detaches the genre,
     * channel and movie adapters. In the done state it stops and hides every skeleton, then shows
     * the selection bar, the category and genre lists and only the list of the current mode.
     */
    fun setShimmer(isLoading: Boolean) {
        if (isLoading) {
            binding.selectionBar.visibility = View.GONE

            binding.shimmerCategory.visibility = View.VISIBLE
            binding.shimmerCategory.startShimmer()

            binding.shimmerGenres.visibility = View.VISIBLE
            binding.shimmerGenres.startShimmer()

            binding.shimmerTop.visibility = View.VISIBLE
            binding.shimmerTop.startShimmer()

            if (showChannels) {
                binding.shimmerChannels.visibility = View.VISIBLE
                binding.shimmerChannels.startShimmer()

                binding.shimmerMovies.stopShimmer()
                binding.shimmerMovies.visibility = View.GONE
            } else {
                binding.shimmerMovies.visibility = View.VISIBLE
                binding.shimmerMovies.startShimmer()

                binding.shimmerChannels.stopShimmer()
                binding.shimmerChannels.visibility = View.GONE
            }

            // rvCategory keeps its adapter here; rebuildCategories is what replaces it.
            binding.rvGenres.adapter =
                null
            binding.rvChannels.adapter =
                null
            binding.rvMovies.adapter =
                null

            binding.rvCategory.visibility = View.GONE
            binding.rvGenres.visibility = View.GONE
            binding.rvChannels.visibility = View.GONE
            binding.rvMovies.visibility = View.GONE

        } else {
            binding.shimmerCategory.stopShimmer()
            binding.shimmerCategory.visibility = View.GONE

            binding.shimmerGenres.stopShimmer()
            binding.shimmerGenres.visibility = View.GONE

            binding.shimmerTop.stopShimmer()
            binding.shimmerTop.visibility = View.GONE

            binding.shimmerChannels.stopShimmer()
            binding.shimmerChannels.visibility = View.GONE

            binding.shimmerMovies.stopShimmer()
            binding.shimmerMovies.visibility = View.GONE

            binding.selectionBar.visibility = View.VISIBLE

            binding.rvCategory.visibility = View.VISIBLE
            binding.rvGenres.visibility = View.VISIBLE

            if (showChannels) {
                binding.rvMovies.visibility = View.GONE

                binding.rvChannels.visibility = View.VISIBLE
                binding.rvChannels.bringToFront()
                binding.rvChannels.apply {
                    // post waits for the next layout pass, so the scroll and the focus act on the
                    // list that was just made visible rather than on a list still laid out as
                    // hidden.
                    post {
                        scrollToPosition(0)
                        requestFocus()
                    }
                }
            } else {
                binding.rvChannels.visibility = View.GONE

                binding.rvMovies.visibility = View.VISIBLE
                binding.rvMovies.bringToFront()
                binding.rvMovies.apply {
                    post {
                        scrollToPosition(0)
                        requestFocus()
                    }
                }
            }
        }
    }

    /**
     * The playlist is stored first because setShimmer, rebuildCategories and hasMovieCategory all
     * read PlaylistStore.instance. keepCurrent is true, so a reload keeps the selected category
     * when a category of the same name still exists.
     */
    fun applyPlaylist(store: PlaylistStore) {
        PlaylistStore.instance = store

        setShimmer(false)

        updateModeLabel()

        rebuildCategories(showChannels, keepCurrent = true)

        // A pending playback starts only when PlayerActivity.isReady() is true, and the intent
        // carries session.pendingPlayData() as the PlayData extra.
        if (session.hasPendingPlayback() && PlayerActivity.isReady()) {
            val nextIntent = Intent(this, PlayerActivity::class.java).apply {
                putExtra("PlayData", session.pendingPlayData())
            }
            startActivity(nextIntent)
        }

        // The mode button is shown only when at least one category has movies to switch to.
        binding.modeButton.visibility = if (hasMovieCategory()) View.VISIBLE else View.GONE
    }

    /**
     * A category whose movies list is null fails the == true test, so it counts the same as an
     * empty one.
     */
    private fun hasMovieCategory(): Boolean {
        return PlaylistStore.instance.categories.any {
            it.movies?.isNotEmpty() == true
        }
    }

    /**
     * A null item is ignored. The category is remembered even when its name is not in the full
     * list (index -1), and in that case nothing is shown. When two categories share a name, the
     * first one wins.
     */
    override fun onItemClick(item: Category?) {
        val category = item ?: return
        selectedCategory = category

        val index = PlaylistStore.instance.categories
            .indexOfFirst { it.name == category.name }

        if (index != -1) {
            showCategory(category, index)
        }
    }

    private fun showGenres(genreList: List<String>) {
        // Blank entries are dropped again here, so a list made only of blanks hides the strip
        // instead of showing empty chips.
        val genres = genreList.filter { it.isNotEmpty() }
        if (genres.isNotEmpty()) {
            // Genre filtering goes to the list of the current mode; onCreate gives both adapters a
            // placeholder before any playlist arrives.
            val adapter = GenreAdapter(genres, RecyclerView.NO_POSITION) { genre ->
                currentGenre = genre
                if (showChannels) channelAdapter.filterByGenre(genre) else movieAdapter.filterByGenre(genre)
            }
            binding.rvGenres.adapter = adapter
            // The layout manager is set again on each call, which always gives a horizontal strip.
            binding.rvGenres.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            binding.rvGenres.visibility = View.VISIBLE
        } else {
            binding.rvGenres.visibility = View.GONE
        }
    }

    /**
     * The screen is kept on unless power-save is on or the battery is below 15%. This runs in
     * onCreate and on power-save broadcasts, so the battery level is checked again only at those
     * moments.
     */
    private fun updateScreenOn() {
        if (canKeepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            Log.d("ScreenOn", "Layar dijaga menyala")
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            Log.d("ScreenOn", "Mode hemat daya - layar tidak dijaga")
        }
    }

    /**
     * The label and icon name the current mode. The button's icon and description name the mode it
     * switches to: in Live TV the button shows ic_movies and the movies string.
     */
    private fun updateModeLabel() {
        binding.modeText.text =
            if (showChannels) "Live TV" else "Movies"

        binding.modeIcon.setImageResource(
            if (showChannels)
                R.drawable.ic_tv
            else
                R.drawable.ic_movie
        )

        val iconRes =
            if (showChannels) R.drawable.ic_movies else R.drawable.ic_live_tv

        binding.modeButton.setImageResource(iconRes)

        binding.modeButton.contentDescription =
            if (showChannels) getString(R.string.movies) else getString(R.string.live_tv)
    }

    private fun canKeepScreenOn(): Boolean {
        return !isPowerSaveMode() && !isBatteryLow()
    }

    /**
     * Shown only when the session asks for it. Text from the first settings entry turns each
     * literal backslash-n pair into a line break, so "Hi\nThere" becomes two lines. AlertDialog
     * buttons dismiss the dialog, so every way out ends in the dismiss listener, which clears the
     * pending flag and runs checkSession on a fresh SessionManager.
     */
    private fun showNotice() {
        val shouldShow =
            session.shouldShowNotice()

        if (!shouldShow) return
        val settings =
            PlaylistStore.instance.settings.firstOrNull()

        Log.d("MainActivity", "Settings: $settings")

        val message =
            (settings?.firstDialog ?: "").replace("\\n", "\n")

        val link = settings?.website ?: ""

        val builder =
            AlertDialog.Builder(this)

        builder.setTitle(R.string.app_name)
        builder.setMessage(message)
        // Not cancelable, so back or an outside tap cannot close it; one of the two buttons has to
        // be used.
        builder.setCancelable(false)

        builder.setPositiveButton(
            android.R.string.ok
        ) { dialog, _ ->

            session.setPending(false)
            dialog.dismiss()
        }

        builder.setNegativeButton(
            R.string.visit_now
        ) { _, _ ->

            session.setPending(false)

            session.launch(this, link)
        }

        val dialog =
            builder
                .create()

        dialog.setOnDismissListener {

            session.setPending(false)

            SessionManager().checkSession(this)
        }

        dialog.show()
    }

    /**
     * Pushes a pair onto backNavigator: an action that reloads the playlist and a back step that
     * finishes the activity.
     */
    private fun confirmExit() {
        backNavigator.push(
            action = { loadPlaylist() },
            back = { finish() },
        )
    }

    /**
     * Detaches the adapter of the mode being left and swaps which list is visible. It then drops
     * the genre filter and hides the strip, because genres belong to the old list. keepCurrent is
     * false, so the first category with content for the new mode is selected.
     */
    private fun setChannelMode(enabled: Boolean) {
        if (showChannels == enabled) return

        showChannels = enabled

        if (enabled) {
            binding.rvMovies.adapter =
                null
            binding.rvMovies.visibility = View.GONE

            binding.rvChannels.visibility = View.VISIBLE
        } else {
            binding.rvChannels.adapter =
                null
            binding.rvChannels.visibility = View.GONE

            binding.rvMovies.visibility = View.VISIBLE
        }

        currentGenre = null
        binding.rvGenres.visibility = View.GONE

        updateModeLabel()

        rebuildCategories(showChannels, keepCurrent = false)
    }

    private fun displayChannels(channelList: ArrayList<Channel>, categoryIndex: Int) {
        // runOnUiThread lets this be called from a background thread. An empty list only hides the
        // view and leaves the previous adapter in place.
        runOnUiThread {
            if (channelList.isEmpty()) {
                binding.rvChannels.visibility = View.GONE
                return@runOnUiThread
            }
            binding.rvChannels.visibility = View.VISIBLE
            // A new adapter is made for each category shown, so the genre filter of the previous
            // adapter does not carry over.
            channelAdapter = ChannelAdapter(channelList, categoryIndex)

            channelAdapter.setAdConfig(
                appOpenConfig,
                adConfig,
            )
            binding.rvChannels.adapter = channelAdapter
            binding.rvChannels.scrollToPosition(0)
        }
    }

    /**
     * setChannelMode always switches here, since it is given the opposite of the current value;
     * focus then moves to the top of the list that was just shown.
     */
    private fun toggleMode() {
        setChannelMode(!showChannels)

        if (showChannels) {
            binding.rvChannels.post {
                binding.rvChannels.scrollToPosition(0)
                binding.rvChannels.requestFocus()
            }
        } else {
            binding.rvMovies.post {
                binding.rvMovies.scrollToPosition(0)
                binding.rvMovies.requestFocus()
            }
        }
    }

    /**
     * Shows the category's channels in live TV mode, or its movies in movie mode. A category with
     * nothing for the current mode hides all three lists. Genres are split on commas, trimmed and
     * de-duplicated: "News, Sports" and "Sports" give News and Sports.
     */
    private fun showCategory(
        category: Category,
        categoryIndex: Int
    ) {
        if (showChannels && !category.channels.isNullOrEmpty()) {
            binding.rvChannels.visibility = View.VISIBLE
            binding.rvMovies.visibility = View.GONE

            // The isNullOrEmpty check above guarantees a non-null list here; the same holds for
            // movies below.
            val channels =
                category.channels!!

            displayChannels(
                channelList =
                    channels,
                categoryIndex = categoryIndex
            )

            val genres =
                channels.map { channel ->
                    channel.genre
                }.filterNotNull()
                    .flatMap { genre ->
                        genre.split(",")
                    }
                    .map {
                        it.trim()
                    }
                    .filter {
                        it.isNotEmpty()
                    }
                    .distinct()

            if (genres.isNotEmpty()) {
                showGenres(genres)
            } else {
                binding.rvGenres.visibility = View.GONE
            }

            binding.rvChannels.scrollToPosition(0)

            return
        }

        if (!showChannels && !category.movies.isNullOrEmpty()) {

            binding.rvChannels.visibility = View.GONE
            binding.rvMovies.visibility = View.VISIBLE

            val movies =
                category.movies!!

            displayMovies(
                movieList =
                    movies,
                categoryIndex = categoryIndex
            )

            val genres =
                movies.map { movie ->
                    movie.genre
                }.filterNotNull()
                    .flatMap { genre ->
                        genre.split(",")
                    }
                    .map {
                        it.trim()
                    }
                    .filter {
                        it.isNotEmpty()
                    }
                    .distinct()

            if (genres.isNotEmpty()) {
                showGenres(genres)
            } else {
                binding.rvGenres.visibility = View.GONE
            }

            binding.rvMovies.scrollToPosition(0)

            return
        }

        binding.rvChannels.visibility = View.GONE
        binding.rvMovies.visibility = View.GONE
        binding.rvGenres.visibility = View.GONE
    }

    /**
     * Unlike displayChannels, this runs on the calling thread and has no empty-list branch,
     * because showCategory calls it only with a non-empty list.
     */
    private fun displayMovies(movieList: ArrayList<Movie>, categoryIndex: Int) {
        movieAdapter = MovieAdapter(movieList, categoryIndex)

        movieAdapter.setAdConfig(appOpenConfig, adConfig)
        binding.rvMovies.adapter = movieAdapter
        binding.rvMovies.scrollToPosition(0)
    }

    /**
     * True when any channel's tag is non-empty and equal to AppPrefs().getDeviceId(). Null or
     * empty tags never count, and getDeviceId is called once for each tagged channel that is
     * checked.
     */
    private fun isAccountPlaylist(store: PlaylistStore): Boolean {
        return store.categories.any { category ->
            category.channels?.any { channel ->
                channel.tag?.isNotEmpty() == true &&
                        channel.tag == AppPrefs().getDeviceId()
            } == true
        }
    }

    /**
     * The license argument is ignored; visibility comes only from the stored playlist.
     */
    fun refreshAccountButton(@Suppress("UNUSED_PARAMETER") license: String? = null) {
        val visible = isAccountPlaylist(PlaylistStore.instance)
        binding.accountButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Categories are filtered to those with content for the requested mode. The previous selection
     * is found again by name when keepCurrent is set, otherwise the first entry is taken. With an
     * empty filtered list the selection becomes null and nothing is shown. Example: for [A
     * channels, B movies, C both] in movie mode, the filtered list is [B, C], and picking C passes
     * index 2.
     */
    private fun rebuildCategories(enableChannels: Boolean, keepCurrent: Boolean) {
        val previousId =
            if (keepCurrent) {
                selectedCategory?.name
            } else {
                null
            }

        val store = PlaylistStore.instance

        val filtered = if (enableChannels) {
            store.categories.filter { !it.channels.isNullOrEmpty() }
        } else {
            store.categories.filter { !it.movies.isNullOrEmpty() }
        }

        categoryAdapter = CategoryAdapter(ArrayList(filtered))
        categoryAdapter.contentMode = if (enableChannels) "LIVE_TV" else "MOVIES"

        categoryAdapter.setListener(this)
        binding.rvCategory.adapter = categoryAdapter

        selectedCategory = filtered.firstOrNull { category ->
            category.name == previousId
        } ?: filtered.firstOrNull()

        categoryAdapter.setSelectedItem(selectedCategory)
        binding.rvCategory.adapter = categoryAdapter

        selectedCategory = filtered.firstOrNull { category ->
            category.name == previousId
        } ?: filtered.firstOrNull()

        // The index passed on is the position in the full category list, not in the filtered list,
        // which matches onItemClick.
        selectedCategory?.let { category ->
            val index = PlaylistStore.instance.categories
                .indexOfFirst { it.name == category.name }

            showCategory(category, index)
        }
    }

    /**
     * Only bgUrl from the first settings entry is used: Glide loads it into posterImage with
     * splash_logo as placeholder and error image and caches it on disk. An empty or missing URL
     * leaves the poster untouched.
     */
    private fun loadPosterAndNotice() {
        val settings =
            PlaylistStore.instance.settings.firstOrNull()

        val poster =
            settings?.bgUrl ?: ""

        if (poster.isNotEmpty()) {

            Glide.with(this)
                .load(poster)
                .placeholder(R.drawable.splash_logo)
                .error(R.drawable.splash_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.posterImage)

            binding.posterImage.visibility = View.VISIBLE
        }
    }

    /**
     * AdMob is tried first, and Unity is the fallback when AdMob fails. With no AdMob id, Unity is
     * tried directly. showAds is a string, and toBoolean is true only for "true" in any letter
     * case.
     */
    private fun loadBanner(placementId: String) {
        if (placementId.isNotEmpty()) {
            loadAdMobBanner(placementId) {
                // This closure runs when AdMob reports a failure, so it reads adConfig at that
                // later moment, not when the banner was requested.
                adConfig?.let { config ->
                    if (config.showAds.toBoolean() && config.bannerAdPlacement.isNotEmpty()) {
                        loadUnityBanner(config.bannerAdPlacement)
                    } else {
                        Log.d("AdFallback", "Unity banner not configured or disabled.")
                    }
                }
            }
        } else {
            adConfig?.let { config ->
                if (config.showAds.toBoolean() && config.bannerAdPlacement.isNotEmpty()) {
                    loadUnityBanner(config.bannerAdPlacement)
                } else {
                    Log.d("AdFallback", "Neither AdMob nor Unity banner configured.")
                }
            }
        }
    }

    /**
     * The AdView is not added to any container in this method. It is handed, with the activity and
     * onFailed, to BannerAdListener, and then a plain request is loaded.
     */
    private fun loadAdMobBanner(adUnitId: String, onFailed: () -> Unit) {
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        adView.setAdUnitId(adUnitId)

        adView.adListener =
            BannerAdListener(
                onFailed,
                this,
                adView,
            )
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun loadInterstitial(unityPlacementId: String, onFailed: () -> Unit) {
        // The interstitial is shown as soon as it loads. onFailed runs on a load failure and is
        // also passed to InterstitialShowListener.
        UnityAds.load(unityPlacementId, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String) {
                UnityAds.show(this@MainActivity, placementId, InterstitialShowListener(onFailed))
            }

            override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
                Log.e("UnityAds", "Interstitial load failure: $message")
                onFailed()
            }
        })
    }

    /**
     * Needs showAds to parse as true and a non-empty Unity game id. A loaded 320x50 banner
     * replaces whatever adContainer holds. A load failure is only logged, and there is no further
     * fallback.
     */
    private fun loadUnityBanner(placementId: String) {
        adConfig?.let { config ->
            if (config.showAds.toBoolean() && config.unityGameId.isNotEmpty()) {
                val bannerView = BannerView(this, placementId, UnityBannerSize(320, 50))
                bannerView.listener = object : BannerView.IListener {
                    override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
                        Log.e("UnityAds", "Unity banner failed to load: ${errorInfo.errorMessage}")
                    }
                    override fun onBannerLoaded(bannerAdView: BannerView) {
                        Log.d("UnityAds", "Unity banner loaded successfully.")
                        binding.adContainer.removeAllViews()
                        binding.adContainer.addView(bannerAdView)
                    }
                    override fun onBannerShown(view: BannerView) {}
                    override fun onBannerClick(view: BannerView) {}
                    override fun onBannerLeftApplication(view: BannerView) {}
                }
                bannerView.load()
            } else {
                Log.d("UnityAds", "Unity Ads not configured for banner or game ID is empty.")
            }
        }
    }

    private fun initUnityAds(gameId: String) {
        UnityAds.initialize(this, gameId, UnityInitListener())
    }

    /**
     * When not ad-free, the first press shows a toast and arms exitPending for 2000 ms. A second
     * press within that time, or any press when ad-free, calls super and then finish.
     */
    override fun onBackPressed() {
        when {
            !isAdFree && !exitPending -> {
                exitPending = true
                Toast.makeText(this, getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show()
                Handler(Looper.getMainLooper()).postDelayed({ exitPending = false }, 2000)
            }
            else -> {
                super.onBackPressed()
                finish()
            }
        }
    }

    private fun isBatteryLow(): Boolean {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Passing a null receiver only reads the sticky battery broadcast; nothing stays
        // registered.
        val batteryStatus = registerReceiver(null, filter)

        if (batteryStatus == null) return false

        val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        // Level 14 with scale 100 gives 14%, which counts as low. If both extras are missing, -1
        // over -1 gives 100%, which does not.
        val batteryLevel = (level.toFloat() / scale.toFloat()) * 100
        return batteryLevel < 15f
    }

    private fun isPowerSaveMode(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isPowerSaveMode
    }

    /**
     * Logs the Firebase SCREEN_VIEW event with the given screen name.
     */
    private fun screenView(name: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
        }

        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analytics =
            Firebase.analytics

        screenView("MainActivity")

        // Window flags and orientation are set before the layout is inflated.
        updateScreenOn()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        clockView =
            binding.ratingText

        // Placeholders, so genre taps and selectChannel, which reads channelAdapter.channels, work
        // before any category has been shown.
        channelAdapter = ChannelAdapter(ArrayList(), 0)
        movieAdapter =
            MovieAdapter(ArrayList(), 0)

        binding.selectionBar.setOnClickListener { toggleMode() }

        binding.modeButton.setOnClickListener {
            toggleMode()
        }
        syncManager.start()
        val filter = IntentFilter("PLAYLIST_UPDATE")
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter)

        loadPosterAndNotice()
        initMobileAds()
        startClock()
        SessionManager().checkSession(this)
        refreshAccountButton()
        showNotice()
        adManager = AdManager(this)
        // The ad configs are read from the playlist as it is before the loadPlaylist call below
        // has fetched anything; later playlists do not update appOpenConfig or adConfig.
        var cfg = PlaylistStore.instance
        if (cfg.admobAd.isNotEmpty()) {
            appOpenConfig = cfg.admobAd[0]
        }

        setSupportActionBar(null)

        binding.logo.setImageResource(R.mipmap.ic_launcher)
        binding.appTitle.text = getString(R.string.app_name)

        binding.rvCategory.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )

        binding.searchButton.setOnClickListener {
            showSearchDialog()
        }

        binding.refreshButton.setOnClickListener {
            loadPlaylist()
        }

        binding.menuButton.setOnClickListener {
            showMenuDialog()
        }

        binding.exitButton.setOnClickListener {
            SessionManager().clear()
            finish()
        }

        // This listener replaces the toggleMode one set above, since a view keeps only one click
        // listener. A tap on the button therefore switches mode without the posted
        // scroll-and-focus step.
        binding.modeButton.apply {
            visibility = if (hasMovieCategory()) View.VISIBLE else View.GONE

            setOnClickListener {
                setChannelMode(!showChannels)
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(callbackReceiver, IntentFilter("MAIN_CALLBACK"))

        // Skeletons go up before the first load; the non-silent loadPlaylist that follows calls
        // setShimmer(true) again.
        setShimmer(true)
        loadPlaylist()

        binding.accountButton.setOnClickListener {
            showAccountDialog()
        }

        // The navigator's entry is replaced with one whose action pops and then reloads, and whose
        // back step is confirmExit.
        backNavigator.replace(
            action = {
                backNavigator.pop()
                loadPlaylist()
            },
            back = { confirmExit() }
        )

        // Only when there is an AdMob config: a banner for bannerAdPlacement, and an
        // AppOpenController, which starts loading an ad in its init.
        appOpenConfig?.let { config ->
            MobileAds.initialize(this@MainActivity) { }

            loadBanner(config.bannerAdPlacement)

            appOpen = AppOpenController(
                this,
                config.appOpenAdPlacement,
                config.interstitialAdPlacement
            )
        }

        // The Unity SDK is initialised only when the first Unity config's showAds parses as true.
        // adConfig is set either way, so the adapters still receive it.
        if (PlaylistStore.instance.unityAd.isNotEmpty()) {
            val config =
                PlaylistStore.instance
                    .unityAd[0]

            adConfig =
                config

            if (config.showAds.toBoolean()) {
                initUnityAds(config.unityGameId)
            }
        }
    }

    /**
     * powerReceiver is not touched here because onPause has already unregistered it.
     */
    override fun onDestroy() {
        syncManager.stop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callbackReceiver)
        backNavigator.clear()

        binding.adContainer.removeAllViews()

        clockRunnable?.let {
            handler.removeCallbacks(it)
        }

        super.onDestroy()
    }

    /**
     * An inner class, so it can show ads on this@MainActivity. It holds at most one loaded ad, and
     * load ignores calls while a load is running or an ad is already held.
     */
    inner class AppOpenController(
        private val context: Context,
        val admobAppOpenPlacementId: String,
        private val unityInterstitialPlacementId: String
    ) {
        var ad: AppOpenAd? = null
        private var isLoading = false
        var isShowing = false
        var loadedAt = 0L

        init {
            load()
        }

        fun load() {
            if (isLoading || ad != null) return
            isLoading = true

            val request = AdRequest.Builder().build()

            AppOpenAd.load(
                context,
                admobAppOpenPlacementId,
                request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(loadedAd: AppOpenAd) {
                        ad = loadedAd
                        isLoading = false
                        // loadedAt records wall-clock time when an ad arrives; showIfReady
                        // measures its 60 s wait from this value.
                        loadedAt = System.currentTimeMillis()
                        Log.d("AdMob", "App Open Ad loaded.")
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        isLoading = false
                        ad = null
                        Log.e("AdMob", "Failed to load App Open Ad: ${error.message}")
                    }
                }
            )
        }

        /**
         * Shows the held ad only when it is not already showing and at least 60,000 ms have passed
         * since loadedAt. An ad loaded 30 s ago waits, and one loaded 61 s ago is shown. When
         * loadedAt is still 0, the wait has already passed. With no ad held, it starts a new load
         * instead.
         */
        fun showIfReady() {
            val cooldown =
                System.currentTimeMillis() - loadedAt >= 60_000L
            if ((!isShowing && ad != null) && cooldown) {
                ad?.fullScreenContentCallback =
                    AppOpenAdCallback(
                        this@MainActivity,
                        this,
                    )

                ad?.show(this@MainActivity)

            } else if (!isShowing && ad == null && System.currentTimeMillis() - loadedAt >= 60_000L) {
                load()
            }
        }
    }

    /**
     * Any earlier tick is removed first. Then, on the main thread, it waits for
     * showAppOpenAdIfNeeded on IO, reads the cached server time, records elapsedRealtime and posts
     * a ClockUpdater that is told whether a server time was found. The clock therefore starts only
     * after that IO call returns.
     */
    private fun startClock() {
        clockRunnable?.let {
            handler.removeCallbacks(it)
        }
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                this@MainActivity.showAppOpenAdIfNeeded()
            }
            serverTime =
                TimeSource.cachedServerTime(
                    this@MainActivity
                )

            clockStartMs =
                SystemClock.elapsedRealtime()

            clockRunnable = ClockUpdater(this@MainActivity, serverTime != null)

            handler.post(clockRunnable!!)

        }

    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter("PLAYLIST_UPDATE")
        // onCreate registered it too; one registration at a time, so a broadcast reloads once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver)
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter)

        val powerSaveFilter = IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        // Paired with the unregisterReceiver call in onPause. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so these two calls must stay balanced.
        registerReceiver(powerReceiver, powerSaveFilter)

        // A fresh SessionManager checks the session each time the screen comes back.
        SessionManager().checkSession(this)

        // The clock tick stopped in onPause starts again.
        clockRunnable?.let {
            handler.removeCallbacks(it)
            handler.post(it)
        }

        // ===== APP OPEN AD =====
        appOpen?.showIfReady()
        // =======================
    }

    override fun onPause() {
        super.onPause()
        // Hentikan updateReceiver + powerReceiver + clockRunnable
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver)
        // Safe to call only because onResume always registered it before this pause.
        unregisterReceiver(powerReceiver)

        // The clock tick also stops while paused; onResume posts it again.
        clockRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    /**
     * The back key release is consumed here and routed through onBackPressed, which asks for a
     * second press before it finishes. Returning true without calling super keeps it out of the
     * default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                showMenuDialog()
                true
            }
            KeyEvent.KEYCODE_SEARCH -> {
                showSearchDialog()
                true
            }
            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()
                true
            }
            else -> super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Runs on every focus gain, for example after a dialog closes, so the session is checked
     * again. The 60 s wait in showIfReady limits how often an app open ad can follow.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            SessionManager().checkSession(this)
            // ===== APP OPEN AD =====
            appOpen?.showIfReady()
            // =======================
        }
    }

    /**
     * A null or empty date hides the text. Otherwise a message of "expired" in any letter case,
     * such as "EXPIRED", shows "Status: expired", and any other message, null included, shows the
     * date.
     */
    fun updateLicenseStatus(expiredDate: String?, message: String? = null) {
        val textView = binding.descriptionText

        if (expiredDate.isNullOrEmpty()) {
            textView.visibility = View.GONE // Sembunyikan jika tidak ada tanggal expired
            return
        }
        
        // Cek juga message apakah mengindikasikan expired
        if (message.equals("expired", ignoreCase = true)) {
            textView.text = "Status: expired"
        } else {
            textView.text = "Expires: $expiredDate"
        }
        
        textView.visibility = View.VISIBLE
    }

    /**
     * A non-silent call shows skeletons first. The URL is read on the calling thread, and the
     * fetch is handed to the overload that takes the session, the flags and the URL on an IO
     * coroutine.
     */
    private fun loadPlaylist(forceRefresh: Boolean = false, silent: Boolean = false) {
        firstLoad = false

        if (!silent) {
            setShimmer(true)
        }

        val session = SessionManager()
        val url =
            session.lastPlaylistUrl()

        lifecycleScope.launch(Dispatchers.IO) {
            this@MainActivity.loadPlaylist(
                session, silent,
                forceRefresh, url
            )
        }
    }

    /**
     * Delegates to applyPlaylist, which stores the playlist as well.
     */
    fun applyLicenseData(playlist: PlaylistStore) {
        PlaylistStore.instance =
            playlist

        applyPlaylist(playlist)
    }

    /**
     * Logs each adapter's status once AdMob initialisation completes.
     */
    private fun initMobileAds() {
        MobileAds.initialize(this) { status ->
            Log.d(
                "AdMob",
                "AdMob initialization complete: ${status.adapterStatusMap}"
            )
        }
    }

    /**
     * Does nothing while backNavigator can pop; confirmExit runs only when nothing is left to pop.
     */
    fun handleBack() {
        if (!backNavigator.canPop()) {
            confirmExit()
        }
    }

    /** Time of the last ad the adapters showed before playback; adIntervalMillis counts from it. */
    var lastAdShownAt = 0L

    /** The settings' adTime, e.g. "m5" for five minutes, read as AdManager reads ad times. */
    val adIntervalMillis: Long
        get() = PlaylistStore.instance.settings.firstOrNull()?.adTime
            ?.let { runCatching { adManager.parseIntervalMillis(it) }.getOrNull() } ?: 0L

    /**
     * Stores the time as given, so callers choose its clock.
     */
    fun markAdShown(time: Long) {
        lastAdShownAt = time
    }

    /** After a load that was not a manual refresh; a non-silent one shows the settings' notice. */
    fun showPlaylistState(loaded: Boolean, silent: Boolean) {
        if (loaded && !silent) showNotice()
    }

    /** The parts of the screen that follow the playlist beside the lists: account button, poster. */
    fun refreshChannelsUi() {
        refreshAccountButton()
        loadPosterAndNotice()
    }

    /** Takes the error message's place after a timeout or network failure: the Unity interstitial. */
    fun showAds() {
        // Runs only when showAds parses as true. If no interstitial is shown, the callback only
        // logs.
        adConfig?.takeIf { it.showAds.toBoolean() }?.let { config ->
            loadInterstitial(config.interstitialAdPlacement) { Log.d("AdFallback", "No interstitial shown.") }
        }
    }

    /** The error state of a failed load: the message ErrorMessages gives for the failure's code. */
    fun showError(error: String?) {
        // The error code is the text before the first colon: "TIMEOUT: read timed out" gives
        // "TIMEOUT", a string with no colon is used whole, and null gives an empty code. OK just
        // closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.error_title)
            .setMessage(ErrorMessages.getErrorMessage(this, error?.substringBefore(":").orEmpty(), error))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** Scrolls the channel list to the channel with this stream URL; null selects nothing. */
    fun selectChannel(url: String?, name: String? = null) {
        // The name must match as well as the URL. With the default null name, only channels whose
        // name is null can match. No match gives -1, and then nothing scrolls.
        val index = channelAdapter.channels.indexOfFirst { it.streamUrl == url && it.name == name }
        if (url != null && index >= 0) binding.rvChannels.scrollToPosition(index)
    }

    fun onLicenseActivated() {
        refreshAccountButton()
    }

    /** Loads and shows an app open ad for this unit; then runs once it is gone or none came. */
    fun showAppOpenAdThen(adUnitId: String, then: () -> Unit) {
        // Separate from AppOpenController and its 60 s wait. then runs once, after a dismiss,
        // after a failure to show or after a failure to load.
        AppOpenAd.load(this, adUnitId, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() = then()
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) = then()
                }
                ad.show(this@MainActivity)
            }

            override fun onAdFailedToLoad(error: LoadAdError) = then()
        })
    }

    companion object
}
