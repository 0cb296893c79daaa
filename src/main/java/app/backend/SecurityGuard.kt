package app.backend

import android.content.Context
import android.os.Bundle
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import com.evlavex.app.extra.NativeBootstrap
import kotlin.system.exitProcess

/**
 * Detects runtime threats (native runtime signals / active debugger)
 * and enforces a full security lockdown response.
 */
object SecurityGuard {

    private const val TAG = "SecurityGuard"

    // Guard against multiple concurrent lockdown executions.
    @Volatile
    private var lockdownActive = false

    // ------------------------------------------------------------------
    // Threat detection
    // ------------------------------------------------------------------

    /**
     * Returns a short description of the detected threat, or null if clean.
     * Checks native runtime signals first, then the JVM debugger flags.
     */
    fun detectDebugger(): String? {
        val nativeThreat = NativeBootstrap.detectRuntimeThreat()
        if (nativeThreat != null) return nativeThreat
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) return "debugger_connected"
        return null
    }

    // ------------------------------------------------------------------
    // Lockdown
    // ------------------------------------------------------------------

    /**
     * Full security lockdown response:
     *   1. Wipes device-activation and login-session data.
     *   2. Shows an "Illegal Activity Detected" toast on the main thread.
     *   3. Logs the event to Firebase Analytics.
     *   4. Kills the process from a background thread.
     *   5. Throws [SecurityException] to halt execution immediately.
     *
     * Returns without doing anything if a lockdown is already in progress.
     */
    fun enforceLockdown(context: Context, reason: String) {
        if (lockdownActive) return
        lockdownActive = true

        Log.e(TAG, "COMPROMISED: Runtime threat detected ($reason). Executing security lockdown.")

        // 1. Wipe protected data.
        runCatching {
            val prefs = AppPreferences()
            prefs.resetActivation(clearLicense = true, clearCache = true)
            prefs.authToken = null
            prefs.loginAuthToken = null
        }

        // 2. Toast on main thread.
        Handler(Looper.getMainLooper()).post {
            showIllegalActivityToast(context)
        }

        // 3. Firebase Analytics event.
        runCatching {
            Bundle().apply {
                putString("threat_type", reason)
                putLong("timestamp", System.currentTimeMillis())
                FirebaseAnalytics.getInstance(context.applicationContext)
                    .logEvent("illegal_activity_detected", this)
            }
        }

        // 4. Kill the process on a background thread.
        val killer = Thread { killProcess() }
        killer.start()

        // 5. Halt current execution.
        throw SecurityException("Illegal Activity Detected: $reason")
    }

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    private fun showIllegalActivityToast(context: Context) {
        try {
            Toast.makeText(
                context.applicationContext,
                "Illegal Activity Detected",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
        }
    }

    private fun killProcess(): Nothing {
        try {
            Thread.sleep(1000L)
        } catch (e: Exception) {
        }
        Process.killProcess(Process.myPid())
        exitProcess(1)
    }
}
