package app.backend

import app.model.AppConfig

/**
 * Gathers the playlists that several sources load into one AppConfig.
 */
object PlaylistCache {

    /** Adds what playlist holds to store; the first source's single-valued fields win. */
    fun merge(store: AppConfig, playlist: AppConfig) {
        store.categories.addAll(playlist.categories)
        store.drmLicenses.addAll(playlist.drmLicenses)
        store.unityAd.addAll(playlist.unityAd)
        store.admobAd.addAll(playlist.admobAd)
        store.customAd.addAll(playlist.customAd)
        store.release.addAll(playlist.release)
        store.license.addAll(playlist.license)
        store.settings.addAll(playlist.settings)
        if (store.userAuthenticated == null) store.userAuthenticated = playlist.userAuthenticated
    }

    /** A store is a playlist once a source gave it categories. */
    fun isValid(store: AppConfig): Boolean = store.categories.isNotEmpty()
}
