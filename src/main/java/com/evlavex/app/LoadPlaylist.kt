package com.evlavex.app

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import p6.PlaylistCache
import q6.PlaylistLoader
import q6.SessionManager
import t6.PlaylistStore

suspend fun MainActivity.loadPlaylist(
    sessionManager: SessionManager,
    isSilentRefresh: Boolean,
    isManualRefresh: Boolean,
    selectedChannelId: String?,
) {
    val currentMainActivity = this
    val newStore = PlaylistStore()

    // These flags are set by onError and read in onLoaded, so errors reported before loading ends
    // decide whether ads replace the error screen.
    var forceTimeoutAds = false

    var forceNetworkAds = false

    // Guards both onError and onLoaded, so ads show at most once per call.
    var hasTriggeredAds = false

    try {

        PlaylistLoader().load(
            sessionManager.playlistSources(),
            object : PlaylistLoader.Callback {
                override fun onPlaylist(
                    moviePlaylist: PlaylistStore?,
                ) {
                    if (moviePlaylist != null)
                        PlaylistCache.merge(newStore, moviePlaylist)
                }

                override fun onLoaded() {
                    currentMainActivity.runOnUiThread {
                        // The save branch runs when isValid returns false; otherwise the merged
                        // store is discarded.
                        if (!PlaylistCache.isValid(newStore)) {
                            PlaylistStore.save(newStore)
                            applyPlaylist(newStore)
                            refreshChannelsUi()

                            // A silent refresh only redraws the lists and never shows a spinner,
                            // ads or an error.
                            if (isSilentRefresh) {
                                try {
                                    currentMainActivity.adapter.notifyDataSetChanged()
                                    currentMainActivity.channelAdapter?.notifyDataSetChanged()
                                    currentMainActivity.movieAdapter?.notifyDataSetChanged()
                                } catch (e: Exception) {
                                    Log.e("SilentUpdate", "Adapter error", e)
                                }
                            }

                            if (isManualRefresh) {
                                if (!isSilentRefresh) {
                                    setRefreshing(false)
                                }
                            } else {

                                showPlaylistState(true, isSilentRefresh)
                            }
                        } else {
                            if (!isSilentRefresh) {
                                // 🚨 Always hide refreshing animation on error
                                setRefreshing(false)

                                val isTimeout = forceTimeoutAds
                                val isNetwork = forceNetworkAds

                                if ((isTimeout || isNetwork) && !hasTriggeredAds) {
                                    showAds()
                                    hasTriggeredAds = true
                                    // Ads take the place of the error message, so showError is
                                    // skipped.
                                    return@runOnUiThread
                                }

                                showError()
                            }
                        }
                    }
                }

                override fun onError(source: String, error: String) {
                    // Matching is case-insensitive and by substring, e.g. "Unable to resolve host"
                    // sets the network flag, and one message can set both flags.
                    val errorLower = error.lowercase()

                    if (errorLower.contains("timeout") || errorLower.contains("timed out") || errorLower.contains("time-out")) {
                        forceTimeoutAds = true
                    }

                    if (errorLower.contains("network") || errorLower.contains("host") || errorLower.contains("failed to connect")) {
                        forceNetworkAds = true
                    }

                    if (isSilentRefresh) {
                        currentMainActivity.runOnUiThread {
                            try {
                                currentMainActivity.adapter.notifyDataSetChanged()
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
            }).start()

    } catch (e: Exception) {
        // Errors from setting up the loader end here; UI calls need the main thread.
        withContext(Dispatchers.Main) {
            Log.e("updatePlaylist", "Unexpected error", e)
            if (!isSilentRefresh) {
                setRefreshing(false)
                showAds()
            }
        }
    }

    withContext(Dispatchers.Main) {

        // An unknown id gives a null model, so selectChannel gets null url and name.
        if (!selectedChannelId.isNullOrEmpty()) {
            val model = PlaylistStore.current().channels()
                .firstOrNull { it.id == selectedChannelId }
            selectChannel(model?.url, model?.name)
        } else {
            selectChannel(null)
        }
    }
}
