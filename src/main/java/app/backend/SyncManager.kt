package app.backend

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evlavex.app.MainActivity

/**
 * Keeps the main screen's playlist current: while started, it sends the PLAYLIST_UPDATE broadcast
 * the screen reloads on, every refreshInterval.
 */
class SyncManager private constructor(private val activity: MainActivity) {

    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("PLAYLIST_UPDATE"))
            handler.postDelayed(this, activity.refreshInterval)
        }
    }

    fun start() {
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, activity.refreshInterval)
    }

    fun stop() {
        handler.removeCallbacks(tick)
    }

    companion object {
        fun get(activity: MainActivity) = SyncManager(activity)
    }
}
