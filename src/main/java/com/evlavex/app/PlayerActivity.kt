/*
 * Builds and runs one ExoPlayer for a single playlist entry. onCreate wires the controller buttons
 * and gesture handlers, then calls play, which picks the stream through resolve. When a preferred
 * part id is not among the local parts, play first fetches extra parts from the backend on a
 * worker thread. start turns the chosen Stream into an OkHttp-backed media source with its
 * headers, subtitle and DRM setup, releasing any earlier player first. The gesture and visibility
 * handlers read and write the activity's inputLocked, swipeDisabled and controllerVisible flags,
 * and the companion's active flag is true only between onCreate and onDestroy.
 */
package com.evlavex.app

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import app.account.TrackSelectionDialog
import app.backend.AppPreferences
import app.backend.PhpBackendClient
import app.binding.ControlsBinding
import app.binding.PlayerControlsBinding
import app.media.util.getDrmUuid
import app.media.util.isHttpUrl
import app.media.util.toClearKeyJson
import app.model.AppConfig
import app.model.PlayData
import app.web.UrlResolver
import com.evlavex.app.utils.ConfigUtils
import okhttp3.OkHttpClient
import kotlin.concurrent.thread
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.ui.PlayerView
import app.backend.SwipeSeekListener
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Plays the channel, movie or part that a PlayData (and the extras isSubMovie, subMvId,
 * preferredSubMovieId, isSubSeries, subSrId, preferredSubSeriesId) names in the loaded playlist,
 * with the stream's user agent, referer, headers and DRM licence.
 */
class PlayerActivity : AppCompatActivity() {

    /**
     * Everything start needs for one playback. drmId is matched against the ids in AppConfig's
     * drmLicenses; resolve sets it only for channels and sub-channels, so series and movie parts
     * leave it null.
     */
    private class Stream(
        val name: String?, val url: String?, val userAgent: String?, val referer: String?,
        val header: String?, val drmId: String? = null, val subtitle: String? = null
    )

    lateinit var binding: PlayerControlsBinding
    private lateinit var controls: ControlsBinding
    /**
     * Replaced by each start call, and released and cleared in onDestroy; the setter is private,
     * so only this activity swaps it.
     */
    var player: ExoPlayer? = null
        private set
    /**
     * Set only when a licence holds local keys rather than a licence URL; start clears it before
     * every new stream.
     */
    var drmSessionManager: DrmSessionManager? = null
        private set
    /**
     * Toggled by the icon button. While true, the gesture handler ignores swipes, taps and seeks,
     * and the visibility handler schedules the controller to hide.
     */
    var inputLocked = false
    var swipeDisabled = false
    var controllerVisible = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted by scheduleControllerHide; onDestroy removes it along with every other pending
     * message on the handler.
     */
    private val hideController = Runnable { binding.playerView.hideController() }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // Only the buffering state shows the loading bar; idle, ready and ended all hide it.
            controls.loadingBar.visibility = if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
        }

        override fun onPlayerError(error: PlaybackException) {
            // Errors are only reported here; the player is neither retried nor closed.
            Toast.makeText(this@PlayerActivity, getString(R.string.player_error, error.errorCodeName), Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        active = true
        binding = DataBindingUtil.setContentView(this, R.layout.activity_player)
        // The custom controls sit in the first child of the media3 controller view, so this must
        // run after setContentView has inflated the PlayerView.
        controls = ControlsBinding.bind(binding.playerView.findViewById<android.view.ViewGroup>(androidx.media3.ui.R.id.exo_controller).getChildAt(0))
        binding.playerView.setOnTouchListener(PlayerGestureHandler(binding.playerView, this))
        binding.playerView.setControllerVisibilityListener(ControllerVisibilityHandler(binding.playerView, this))
        binding.actionButton.setOnClickListener { showTrackSelection() }
        binding.iconImage.setOnClickListener {
            inputLocked = !inputLocked
            it.isActivated = inputLocked
            // Locking also hides the controller at once; unlocking does not show it again.
            if (inputLocked) binding.playerView.hideController()
        }
        controls.stopButton.setOnClickListener { finish() }
        // For a live window the default position is near the live edge, so this jumps back to
        // live.
        controls.skipButton.setOnClickListener { player?.seekToDefaultPosition() }
        // Toggles between silent and full volume, not back to the level before muting; setVolume
        // keeps the volume bar in step.
        controls.muteButton.setOnClickListener { player?.let { setVolume(if (it.volume > 0f) 0f else 1f) } }
        controls.volumeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so progress set by setVolume and start does
                // not feed back; progress 100 maps to full volume.
                if (fromUser) player?.volume = progress / 100f
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        controls.fullscreenButton.setOnClickListener {
            // Any mode other than fit, zoom included, switches to fit; fit switches to zoom.
            binding.playerView.resizeMode = if (binding.playerView.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT)
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        // Without PlayData there is nothing to play, so the screen closes before anything is saved
        // or played.
        val data = intent.getParcelableExtra<PlayData>("PlayData") ?: return finish()
        // Remembered for the "open last watched" setting, which reopens it on the next start.
        AppPreferences().lastWatched = data
        play(data, intent.extras)
    }

    override fun onStop() {
        super.onStop()
        // The player is only paused here, not released, so the loaded stream and position stay
        // until onDestroy.
        player?.pause()
    }

    override fun onDestroy() {
        // Pending controller hides are dropped before the player goes, so the hide runnable cannot
        // run after teardown.
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        // Clearing active makes isReady true again.
        active = false
        super.onDestroy()
    }

    /** Plays data; a part chosen from the server's list (preferred id, no index) is looked up there first. */
    private fun play(data: PlayData, extras: Bundle?) {
        // Series and sub-series read the series key; every other entry reads the movie key.
        val preferredId = extras?.getString(if (data.isSeries || data.isSubSeries) "preferredSubSeriesId" else "preferredSubMovieId")
        val local = resolve(data, extras, null)
        // With no preference, or when the local parts already yield the preferred part, playback
        // starts at once without a network call. A null local result with no preference goes
        // straight to start, which reports it as not found.
        if (preferredId.isNullOrBlank() || local?.partId == preferredId) {
            start(local?.stream)
            return
        }
        val category = AppConfig.instance.categories.getOrNull(data.catId)
        // The backend is asked by the movie's or series' own id; a missing category or entry sends
        // an empty id.
        val id = (if (data.isMovie) category?.movies?.getOrNull(data.chId)?.id else category?.series?.getOrNull(data.chId)?.id).orEmpty()
        // Extra parts come from the address of the first enabled source playlist entry.
        val serverUrl = UrlResolver.resolve(AppPreferences().sourcePlaylist?.firstOrNull { it.enabled }?.text)
        thread {
            // Any failure of the fetch counts as no remote info, so resolve then falls back to the
            // local parts alone.
            val info = runCatching { PhpBackendClient().fetchPlayInfo(serverUrl, id) }.getOrNull()
            // The fetch runs off the main thread. Its result is applied on the main thread, and
            // not at all once the activity is destroyed.
            runOnUiThread { if (!isDestroyed) start(resolve(data, extras, info)?.stream) }
        }
    }

    /**
     * partId is the chosen part's id, or null when a whole movie or channel is played; play
     * compares it with the preferred id.
     */
    private class Resolved(val stream: Stream, val partId: String? = null)

    /**
     * Picks the stream for data from the category at data.catId. Local parts are listed before
     * remote ones, so an index into the local list still points at the same part. Returns null
     * when the category or entry is missing, or, for a series, when there are no parts at all.
     */
    private fun resolve(data: PlayData, extras: Bundle?, remote: PhpBackendClient.PlayInfo?): Resolved? {
        val category = AppConfig.instance.categories.getOrNull(data.catId) ?: return null
        if (data.isSeries || data.isSubSeries) {
            val series = category.series?.getOrNull(data.chId) ?: return null
            val parts = series.subSeries.orEmpty() + remote?.subSeries.orEmpty()
            val chosen = extras?.getBoolean("isSubSeries", data.isSubSeries) ?: data.isSubSeries
            val preferredId = extras?.getString("preferredSubSeriesId")
            // An index is used only when the part flag is set; otherwise index -1 always misses.
            // The preferred id is tried next, then the first part. Example: subSrId 5 with three
            // parts misses, so the part whose id equals preferredSubSeriesId plays, or part 0 if
            // none matches.
            val sub = parts.getOrNull(if (chosen) extras?.getInt("subSrId", data.subSrId) ?: data.subSrId else -1)
                ?: parts.firstOrNull { it.id == preferredId } ?: parts.firstOrNull() ?: return null
            return Resolved(Stream(sub.name, sub.streamUrl, sub.userAgent, sub.referer, sub.header, subtitle = sub.subtitle), sub.id)
        }
        if (data.isMovie) {
            val movie = category.movies?.getOrNull(data.chId) ?: return null
            val parts = movie.subMovies.orEmpty() + remote?.subMovies.orEmpty()
            val chosen = extras?.getBoolean("isSubMovie", data.isSubMovie) ?: data.isSubMovie
            val preferredId = extras?.getString("preferredSubMovieId")
            // Same order as for series, except that when neither the index nor the preferred id
            // finds a part, the movie's own stream plays instead of its first part.
            val sub = parts.getOrNull(if (chosen) extras?.getInt("subMvId", data.subMvId) ?: data.subMvId else -1)
                ?: parts.firstOrNull { it.id == preferredId }
                ?: return Resolved(Stream(movie.name, movie.streamUrl, movie.userAgent, movie.referer, movie.header, subtitle = movie.subtitle))
            return Resolved(Stream(sub.name, sub.streamUrl, sub.userAgent, sub.referer, sub.header, subtitle = sub.subtitle), sub.id)
        }
        val channel = category.channels?.getOrNull(data.chId) ?: return null
        /**
         * A sub-channel keeps its own URL and headers but uses the parent channel's DRM licence
         * id.
         */
        if (data.isSubChannel) {
            val sub = channel.subChannels?.getOrNull(data.subChId) ?: return null
            return Resolved(Stream(sub.name, sub.streamUrl, sub.userAgent, sub.referer, sub.header, channel.drmId))
        }
        return Resolved(Stream(channel.name, channel.streamUrl, channel.userAgent, channel.referer, channel.header, channel.drmId))
    }

    private fun start(stream: Stream?) {
        val url = stream?.url
        // A missing entry and a blank URL both close the screen with a toast.
        if (url.isNullOrBlank()) {
            Toast.makeText(this, R.string.player_not_found, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        controls.titleView.text = stream.name
        // Tries the stream's own agent, then the cached default from the config, then an agent
        // built from the app name, skipping blank values at each step.
        val userAgent = stream.userAgent?.takeIf { it.isNotBlank() }
            ?: ConfigUtils.getCachedDefaultUserAgent()?.takeIf { it.isNotBlank() } ?: Util.getUserAgent(this, getString(R.string.app_name))
        // The playlist's header text holds one "Name: value" per line; the referer is sent as Referer.
        val headers = LinkedHashMap<String, String>()
        // Splits at the first colon only, so "X-Token: a:b" gives key X-Token and value "a:b".
        // Lines without a colon are dropped, and a later line with the same name overwrites an
        // earlier one.
        stream.header?.lines()?.filter { ':' in it }?.forEach { headers[it.substringBefore(':').trim()] = it.substringAfter(':').trim() }
        // Set after the header text is parsed, so it replaces a "Referer" line from that text.
        stream.referer?.takeIf { it.isNotBlank() }?.let { headers["Referer"] = it }
        // The header interceptor is added first, so the logging interceptor sees the final request
        // headers.
        val client = OkHttpClient.Builder()
            .addInterceptor(StreamHeadersInterceptor(userAgent, headers))
            .addInterceptor(PlayerLoggingInterceptor())
            .build()
        // One factory serves media, subtitles and, for licence URLs, the DRM requests, so all of
        // them carry the stream's headers.
        val dataSourceFactory = OkHttpDataSource.Factory(client)
        val sourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
        val item = MediaItem.Builder().setUri(url).setMediaMetadata(MediaMetadata.Builder().setTitle(stream.name).build())
        stream.subtitle?.takeIf { it.isNotBlank() }?.let {
            // The ending check ignores case, so ".SRT" counts as SubRip; any other address is
            // treated as WebVTT.
            val mimeType = if (it.endsWith(".srt", true)) MimeTypes.APPLICATION_SUBRIP else MimeTypes.TEXT_VTT
            item.setSubtitleConfigurations(listOf(MediaItem.SubtitleConfiguration.Builder(Uri.parse(it))
                .setMimeType(mimeType).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()))
        }
        // Cleared first so that a stream without local keys never keeps the previous stream's
        // manager.
        drmSessionManager = null
        AppConfig.instance.drmLicenses.firstOrNull { it.id == stream.drmId }?.let { drm ->
            val uuid = getDrmUuid(drm.type)
            // A licence URL is asked through the stream's own client; ClearKey pairs or JSON are the keys.
            if (isHttpUrl(drm.key)) {
                // The provider reads the licence URL from this DRM configuration on the media
                // item.
                item.setDrmConfiguration(MediaItem.DrmConfiguration.Builder(uuid).setLicenseUri(drm.key).build())
                sourceFactory.setDrmSessionManagerProvider(DefaultDrmSessionManagerProvider().apply { setDrmHttpDataSourceFactory(dataSourceFactory) })
            } else {
                item.setDrmConfiguration(MediaItem.DrmConfiguration.Builder(uuid).build())
                // The licence request is answered on the device from these ClearKey JSON bytes,
                // without a network call.
                val manager = DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(LocalMediaDrmCallback(drm.key.toClearKeyJson().toByteArray()))
                drmSessionManager = manager
                // The same manager is returned for every media item, and it is also exposed
                // through drmSessionManager.
                sourceFactory.setDrmSessionManagerProvider { manager }
            }
        }
        val mediaItem = item.build()
        // A second start on this activity releases the earlier player before building the new one.
        player?.release()
        // The source is created once here from the configured factory. SingleMediaSourceFactory
        // hands it back for setMediaItem, so the DRM provider set above stays in effect.
        player = ExoPlayer.Builder(this, SingleMediaSourceFactory(sourceFactory.createMediaSource(mediaItem))).build().also {
            binding.playerView.player = it
            it.addListener(playerListener)
            it.setMediaItem(mediaItem)
            it.prepare()
            it.playWhenReady = true
            // The bar mirrors the new player's volume on a 0 to 100 scale.
            controls.volumeBar.progress = (it.volume * 100).toInt()
        }
    }

    private fun showTrackSelection() {
        val player = player ?: return
        // When the player has no tracks to offer for selection, the button does nothing.
        if (TrackSelectionDialog.hasSupportedTracks(player)) {
            TrackSelectionDialog.createForPlayer(player) {}.show(supportFragmentManager, "track_selection")
        }
    }

    fun scheduleControllerHide() {
        // Removing the runnable first restarts the countdown, so repeated calls hide the
        // controller 3 s after the last call.
        handler.removeCallbacks(hideController)
        handler.postDelayed(hideController, CONTROLLER_HIDE_MS)
    }

    /** Raises (-1, an upward swipe on the left half) or lowers (1) the screen brightness a step. */
    fun handleBrightnessSwipe(direction: Int) {
        val attributes = window.attributes
        // A negative value means the window follows the system brightness, so 0.5 is used as the
        // base. Example: raising from that base gives 0.6, and lowering from 0.05 gives 0.01
        // rather than 0 or less.
        val brightness = attributes.screenBrightness.takeIf { it >= 0f } ?: DEFAULT_BRIGHTNESS
        attributes.screenBrightness = (brightness - direction * STEP).coerceIn(MIN_BRIGHTNESS, 1f)
        window.attributes = attributes
    }

    /** Raises (-1, an upward swipe on the right half) or lowers (1) the volume a step. */
    fun handleVolumeSwipe(direction: Int) {
        // Each swipe moves the volume by 0.1, kept between silent and full; for example, 0.95
        // raised becomes 1.0.
        player?.let { setVolume((it.volume - direction * STEP).coerceIn(0f, 1f)) }
    }

    private fun setVolume(volume: Float) {
        player?.volume = volume
        // Keeps the bar in step with volume changes not made on the bar itself.
        controls.volumeBar.progress = (volume * 100).toInt()
    }

    /** Shows the pending backward seek of count double taps. */
    fun handleSeekStart(count: Int) = showSeekLabel(binding.primaryLabel, "-${count * SEEK_STEP_SECONDS}s")

    /** Shows the pending forward seek of count double taps. */
    fun handleSeekEnd(count: Int) = showSeekLabel(binding.secondaryLabel, "+${count * SEEK_STEP_SECONDS}s")

    /** Seeks count steps backward (backward true) or forward. */
    fun handleSeek(count: Int, backward: Boolean) {
        binding.primaryLabel.visibility = View.GONE
        binding.secondaryLabel.visibility = View.GONE
        // Each count is 10 s; for example, three backward steps seek to 30000 ms before the
        // current position.
        player?.let { it.seekTo(it.currentPosition + (if (backward) -1 else 1) * count * SEEK_STEP_SECONDS * 1000L) }
    }

    private fun showSeekLabel(label: TextView, text: String) {
        label.text = text
        label.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Used by both the labels and the seek, so the shown amount matches the jump.
         */
        private const val SEEK_STEP_SECONDS = 10
        /**
         * Shared step for brightness and volume swipes.
         */
        private const val STEP = 0.1f
        private const val DEFAULT_BRIGHTNESS = 0.5f
        /**
         * Lower bound for brightness swipes, kept above 0.
         */
        private const val MIN_BRIGHTNESS = 0.01f
        private const val CONTROLLER_HIDE_MS = 3000L
        /**
         * Set in onCreate and cleared in onDestroy; shared by all instances.
         */
        private var active = false

        /** When set, the controller is hidden whenever it would show. */
        var controllerDisabled = false

        /** True while no player screen is open. */
        fun isReady(): Boolean = !active
    }
}

/**
 * Keeps the activity's controller state in sync with the controller's visibility.
 */
class ControllerVisibilityHandler(
    private val playerView: PlayerView,
    private val activity: PlayerActivity
) : PlayerView.ControllerVisibilityListener {

    override fun onVisibilityChanged(visibility: Int) {
        // controllerDisabled takes priority over everything else: each show is undone at once.
        if (PlayerActivity.controllerDisabled) {
            playerView.hideController()
            activity.controllerVisible = false
            return
        }
        // While input is locked the controller is not shown; only the delayed hide runs
        if (activity.inputLocked) {
            activity.controllerVisible = false
            activity.scheduleControllerHide()
            return
        }
        // 0 is View.VISIBLE, so any other visibility counts as hidden.
        activity.controllerVisible = visibility == 0
    }
}

/**
 * Forwards swipe and seek gestures on the player view to the activity.
 */
class PlayerGestureHandler(
    playerView: PlayerView,
    private val activity: PlayerActivity
) : SwipeSeekListener(playerView) {

    override fun onLeftSwipeUp() {
        // Swipes need both swipeDisabled and inputLocked to be off; the seek and double-tap
        // callbacks below check only inputLocked.
        if (!activity.swipeDisabled && !activity.inputLocked) {
            activity.handleBrightnessSwipe(-1)
        }
    }

    override fun onLeftSwipeDown() {
        if (!activity.swipeDisabled && !activity.inputLocked) {
            activity.handleBrightnessSwipe(1)
        }
    }

    override fun onRightSwipeUp() {
        if (!activity.swipeDisabled && !activity.inputLocked) {
            activity.handleVolumeSwipe(-1)
        }
    }

    override fun onRightSwipeDown() {
        if (!activity.swipeDisabled && !activity.inputLocked) {
            activity.handleVolumeSwipe(1)
        }
    }

    /**
     * The callback's value is passed on as the step count, each step 10 s; isLeft means backward.
     */
    override fun onSeekCommitted(seconds: Int, isLeft: Boolean) {
        if (!activity.inputLocked) {
            activity.handleSeek(seconds, isLeft)
        }
    }

    /**
     * Only shows the pending amount; the seek itself waits for onSeekCommitted.
     */
    override fun onLeftDoubleTap(count: Int) {
        if (!activity.inputLocked) {
            activity.handleSeekStart(count)
        }
    }

    override fun onRightDoubleTap(count: Int) {
        if (!activity.inputLocked) {
            activity.handleSeekEnd(count)
        }
    }
}

/**
 * Sets the User-Agent and the stream's extra headers on every request.
 */
class StreamHeadersInterceptor(
    private val userAgent: String,
    private val headers: Map<String, String>
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any User-Agent already on the request, and the same goes for each
        // extra header below.
        val builder = chain.request().newBuilder().header("User-Agent", userAgent)
        for ((key, value) in headers) {
            // Blank entries and keys starting with "X-Stream-" are not sent
            if (key.isNotBlank() && value.isNotBlank() && !key.startsWith("X-Stream-", ignoreCase = true)) {
                builder.header(key, value)
            }
        }
        return chain.proceed(builder.build())
    }
}

/**
 * Logs the URL, header names and response code of player requests.
 */
class PlayerLoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d("PLAYER", "Request URL: ${request.url}")
        // Only header names are logged, not their values.
        Log.d("PLAYER", "Request Headers: ${request.headers.names()}")
        val response = chain.proceed(request)
        Log.d("PLAYER", "Response code: ${response.code}")
        Log.d("PLAYER", "Response Headers: ${response.headers.names()}")
        return response
    }
}

/**
 * Returns the same prepared media source for any media item.
 */
class SingleMediaSourceFactory(private val mediaSource: MediaSource) : MediaSource.Factory {

    /**
     * Ignores mediaItem, so each factory serves exactly one stream; start builds a new factory for
     * each player.
     */
    override fun createMediaSource(mediaItem: MediaItem): MediaSource = mediaSource

    /**
     * Provider and policy calls are no-ops, because the source was already configured when it was
     * created.
     */
    override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider): MediaSource.Factory = this

    override fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy): MediaSource.Factory = this

    override fun getSupportedTypes(): IntArray = intArrayOf(C.CONTENT_TYPE_OTHER)
}
