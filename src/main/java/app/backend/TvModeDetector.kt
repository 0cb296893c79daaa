/*
 * Reports whether the device is in television UI mode by reading the current mode type from the
 * system UI mode service through the application context.
 */
package app.backend

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import com.evlavex.app.App

class TvModeDetector {

    private val context: Context =
        App.appContext

    fun isTelevision(): Boolean {
        val uiModeManager =
            context.getSystemService(
                Context.UI_MODE_SERVICE
            ) as UiModeManager

        return (
                uiModeManager.currentModeType ==
                        Configuration.UI_MODE_TYPE_TELEVISION
                )
    }
}
