package com.evlavex.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.backend.PlaylistCache
import app.backend.SessionManager
import app.backend.SourceLoader
import app.binding.LoadingLayoutBinding
import app.model.AppConfig
import com.evlavex.app.utils.ConfigUtils

/**
 * The launcher: shows the loading screen, a crash left by the last run, then loads the remote
 * configuration and the playlist and opens the main screen (or the maintenance screen when the
 * loaded settings say so).
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataBindingUtil.setContentView<LoadingLayoutBinding>(this, R.layout.activity_splash)

        // The crash dialog restarts into this screen, so the splash steps aside while it shows.
        if (CrashDialogActivity.showPendingCrashIfAny(this)) {
            finish()
            return
        }

        ConfigUtils.loadConfigAsync {
            if (!isFinishing && !isDestroyed) loadPlaylist()
        }
    }

    /** Loads the playlist as the main screen does; a failed load leaves the main screen to show it. */
    private fun loadPlaylist() {
        val loaded = AppConfig()
        SourceLoader().prepareSources(SessionManager().playlistSources(), object : SourceLoader.SourceListener {
            override fun onSourcesLoaded(config: AppConfig?) {
                if (config != null) PlaylistCache.merge(loaded, config)
            }

            override fun onSourceError(source: String, error: String?) {}

            override fun onComplete() {
                runOnUiThread {
                    val valid = PlaylistCache.isValid(loaded)
                    if (valid) AppConfig.instance = loaded
                    if (!isFinishing && !isDestroyed) openNext(valid && loaded.settings.firstOrNull()?.maintenance == true)
                }
            }
        }).processNext()
    }

    private fun openNext(maintenance: Boolean) {
        val target = if (maintenance) MaintenanceActivity::class.java else MainActivity::class.java
        startActivity(Intent(this, target))
        finish()
    }
}
