/*
 * Rebuilds the playlist from the session's sources into a fresh store, then acts on the UI thread.
 * A valid store is published and shown; otherwise ads or an error appear. Each source's config is
 * merged through onSourcesLoaded. Errors are classified in onSourceError, and onComplete decides
 * the outcome. These callbacks share the local flags and lastError. isSilentRefresh suppresses
 * shimmer, ads and error screens and only refreshes adapters. isManualRefresh stops the shimmer
 * instead of changing the playlist state. After loading, the previously selected channel is looked
 * up again and reselected.
 */
package com.evlavex.app

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.backend.PlaylistCache
import app.backend.SessionManager
import app.backend.SourceLoader as PlaylistLoader
import app.model.AppConfig as PlaylistStore

/**
 * Being suspend, this must run in a coroutine. Its own UI work goes through
 * withContext(Dispatchers.Main), while the listener callbacks use runOnUiThread.
 */
suspend fun MainActivity.loadPlaylist(
    sessionManager: SessionManager,
    isSilentRefresh: Boolean,
    isManualRefresh: Boolean,
    selectedChannelId: String?,
) {
    val currentMainActivity = this
    // Every source merges into this new store, and it replaces PlaylistStore.instance only if
    // valid, so a failed load leaves the previous playlist in place.
    val newStore = PlaylistStore()

    // These flags are set by onSourceError and read in onComplete, so errors reported before loading
    // ends decide whether ads replace the error screen.
    var forceTimeoutAds = false

    var forceNetworkAds = false

    // Guards both onSourceError and onComplete, so ads show at most once per call.
    var hasTriggeredAds = false

    // The last failure reported, "code:message", for the error state.
    var lastError: String? = null

    try {

        PlaylistLoader().prepareSources(
            sessionManager.playlistSources(),
            object : PlaylistLoader.SourceListener {
                override fun onSourcesLoaded(
                    config: PlaylistStore?,
                ) {
                    // A null config is skipped, so one source returning nothing does not disturb
                    // what other sources merged.
                    if (config != null)
                        PlaylistCache.merge(newStore, config)
                }

                override fun onComplete() {
                    currentMainActivity.runOnUiThread {
                        // A merged store that holds a playlist is saved and shown; otherwise the
                        // load failed.
                        if (PlaylistCache.isValid(newStore)) {
                            PlaylistStore.instance = newStore
                            applyPlaylist(newStore)
                            refreshChannelsUi()

                            if (isSilentRefresh) {
                                try {
                                    currentMainActivity.categoryAdapter.notifyDataSetChanged()
                                    currentMainActivity.channelAdapter?.notifyDataSetChanged()
                                    currentMainActivity.movieAdapter?.notifyDataSetChanged()
                                } catch (e: Exception) {
                                    Log.e("SilentUpdate", "Adapter error", e)
                                }
                            }

                            // A manual refresh only ends the shimmer and leaves the playlist state
                            // as it is; other loads switch to the playlist view through
                            // showPlaylistState.
                            if (isManualRefresh) {
                                if (!isSilentRefresh) {
                                    setShimmer(false)
                                }
                            } else {

                                showPlaylistState(true, isSilentRefresh)
                            }
                        } else {
                            // A failed silent refresh changes nothing on screen, so the user keeps
                            // seeing the old playlist.
                            if (!isSilentRefresh) {
                                // 🚨 Always hide refreshing animation on error
                                setShimmer(false)

                                val isTimeout = forceTimeoutAds
                                val isNetwork = forceNetworkAds

                                // Example: a source reporting "Read timed out" sets
                                // forceTimeoutAds, and on a non-silent load onSourceError has
                                // already shown ads and set hasTriggeredAds, so this check fails
                                // and showError(lastError) runs instead.
                                if ((isTimeout || isNetwork) && !hasTriggeredAds) {
                                    showAds()
                                    hasTriggeredAds = true
                                    return@runOnUiThread
                                }

                                showError(lastError)
                            }
                        }
                    }
                }

                override fun onSourceError(source: String, error: String?) {
                    // Each error overwrites the previous one, so only the most recent source's
                    // message reaches showError.
                    lastError = error
                    // A null error becomes an empty string here and matches neither keyword check.
                    val errorLower = error.orEmpty().lowercase()

                    // Matching is a case-insensitive substring test, and one message can set both
                    // flags; "Failed to connect to host: timeout" sets both.
                    if (errorLower.contains("timeout") || errorLower.contains("timed out") || errorLower.contains("time-out")) {
                        forceTimeoutAds = true
                    }

                    if (errorLower.contains("network") || errorLower.contains("host") || errorLower.contains("failed to connect")) {
                        forceNetworkAds = true
                    }

                    // During a silent refresh, errors never show ads; the adapters are only
                    // notified.
                    if (isSilentRefresh) {
                        currentMainActivity.runOnUiThread {
                            try {
                                currentMainActivity.categoryAdapter.notifyDataSetChanged()
                                currentMainActivity.channelAdapter?.notifyDataSetChanged()
                                currentMainActivity.movieAdapter?.notifyDataSetChanged()
                            } catch (e: Exception) {
                                Log.e("SilentUpdate", "Adapter error", e)
                            }
                        }
                    } else if (!hasTriggeredAds && (forceTimeoutAds || forceNetworkAds)) {
                        // On a timeout or network error, show ads once
                        hasTriggeredAds = true
                        currentMainActivity.runOnUiThread {
                            showAds()
                        }
                    }
                }
            }).processNext()

    } catch (e: Exception) {
        // An unexpected exception from preparing or processing sources shows ads on a non-silent
        // load rather than the error screen, and it does not consult or set hasTriggeredAds.
        withContext(Dispatchers.Main) {
            Log.e("updatePlaylist", "Unexpected error", e)
            if (!isSilentRefresh) {
                setShimmer(false)
                showAds()
            }
        }
    }

    // This runs after the try block, whether or not it threw, so a channel selection is always
    // applied.
    withContext(Dispatchers.Main) {

        if (!selectedChannelId.isNullOrEmpty()) {
            // This searches every category of whatever store PlaylistStore.instance holds at this
            // moment. If no channel has a matching itemId, model is null and selectChannel
            // receives null URL and name.
            val model = PlaylistStore.instance.categories.flatMap { it.channels.orEmpty() }
                .firstOrNull { it.itemId == selectedChannelId }
            selectChannel(model?.streamUrl, model?.name)
        } else {
            selectChannel(null)
        }
    }
}
