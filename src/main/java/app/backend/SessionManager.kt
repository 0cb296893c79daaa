package app.backend

import android.app.Activity
import android.widget.Toast
import app.model.AppConfig
import app.model.PlayData
import app.model.Preferences

/**
 * The main screen's session: the playlist sources, the first-run notice, the last watched item
 * waiting to reopen, and the stored session state, all kept in AppPreferences. The saved URL and
 * whether the last watched item already reopened last as long as the process.
 */
class SessionManager {

    private val prefs = AppPreferences()

    private var noticeShown = false

    fun playlistSources(): ArrayList<Preferences> = prefs.sourcePlaylist

    fun saveUrl(url: String?) {
        savedUrl = url
    }

    fun lastPlaylistUrl(): String? = savedUrl

    /**
     * The notice is the settings' first dialog, shown until it has been answered once, and once per
     * screen that asks (a true answer means it is being shown).
     */
    fun shouldShowNotice(): Boolean {
        val message = AppConfig.instance.settings.firstOrNull()?.firstDialog
        if (noticeShown || !prefs.isFirstTimeFlag || message.isNullOrBlank()) return false
        noticeShown = true
        return true
    }

    fun setPending(pending: Boolean) {
        prefs.setFirstTime(pending)
    }

    fun launch(activity: Activity, link: String) {
        prefs.openLink(activity, link)
    }

    /** Shows the notice a forced logout left behind, once. */
    fun checkSession(activity: Activity) {
        val notice = prefs.consumePendingLogoutNotice()
        if (!notice.isNullOrBlank()) Toast.makeText(activity, notice, Toast.LENGTH_LONG).show()
    }

    fun clear() {
        prefs.clearSessionState()
    }

    /** Back from a full-screen ad: the screen returns to its immersive state. */
    fun resetState(activity: Activity) {
        prefs.hideSystemBars(activity)
    }

    /** With "open last watched" set, the last watched item reopens once per run. */
    fun hasPendingPlayback(): Boolean =
        playbackPending && prefs.isOpenLastWatched && prefs.lastWatched.catId >= 0

    fun pendingPlayData(): PlayData {
        playbackPending = false
        return prefs.lastWatched
    }

    companion object {
        private var savedUrl: String? = null
        private var playbackPending = true
    }
}
