package app.ads

import com.evlavex.app.MainActivity
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * The main screen's app open ad, held by its AppOpenController (present when the playlist has an
 * AdMob config).
 */
object AdLoader {

    fun loadedAppOpenAd(activity: MainActivity): AppOpenAd? = activity.appOpen?.ad

    /** As the controller gates loads: a minute after the last load began. */
    fun isExpired(activity: MainActivity): Boolean =
        System.currentTimeMillis() - (activity.appOpen?.loadedAt ?: 0L) >= 60_000L

    fun loadAppOpenAd(activity: MainActivity) {
        activity.appOpen?.load()
    }
}
