package com.evlavex.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.binding.LoadingLayoutBinding
import app.model.AppConfig
import com.evlavex.app.utils.ConfigUtils

/**
 * The launcher: shows the loading screen, a crash left by the last run, then loads the remote
 * configuration and opens the main screen (or the maintenance screen when the settings say so).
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
            if (!isFinishing && !isDestroyed) openNext()
        }
    }

    private fun openNext() {
        val maintenance = AppConfig.instance.settings.firstOrNull()?.maintenance == true
        val target = if (maintenance) MaintenanceActivity::class.java else MainActivity::class.java
        startActivity(Intent(this, target))
        finish()
    }
}
