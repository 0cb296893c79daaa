/*
 * Runs a debugger check and an app-signature check at startup, installs a process-wide crash
 * handler, initializes the app's other components, and then repeats the debugger check every 5000
 * ms on the main looper. The crash handler sends security-caused exceptions to whatever default
 * handler was in place before it. It sends every other exception to
 * CrashDialogActivity.reportCrash and then ends the process. The companion exposes the running
 * instance, which onCreate sets first so that code called later in startup can read it.
 */
package com.evlavex.app

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import app.backend.ErrorMessages
import app.backend.SecurityGuard
import app.backend.TlsSocketFactory
import app.context.AppInitializer
import context.initialize
import app.ads.AdMobCoordinator
import com.evlavex.app.extra.SignatureVerifier
import com.evlavex.app.utils.SignatureUtils
import kotlin.system.exitProcess

class App : Application() {

    /**
     * periodicCheck is posted to and removed from this same handler, so removeCallbacks in
     * onTerminate targets the pending run.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Holds the default handler that was installed before ours; it is the target for
     * security-caused exceptions.
     */
    private var previousUncaughtHandler: Thread.UncaughtExceptionHandler? = null

    // Re-runs the security policy check every 5 seconds.
    private val periodicCheck = object : Runnable {
        override fun run() {
            enforceSecurityPolicy()
            // The runnable reposts itself, so the check keeps running every 5000 ms until it is
            // removed from mainHandler.
            mainHandler.postDelayed(this, 5000)
        }
    }

    override fun onCreate() {
        super.onCreate()

        // This is set before anything else so that appContext works for the initializers called
        // below.
        currentApplication = this

        enforceSecurityPolicy()
        verifyAppSignature()

        installUncaughtExceptionHandler()
        AppInitializer.initialize(this)

        MyFirebaseMessagingService.ensureChannel()

        AdMobCoordinator.whenSdkReady(this)

        // The first periodic run happens 5000 ms after onCreate, following the immediate check
        // above.
        mainHandler.postDelayed(periodicCheck, 5000)

        Log.d("App", "Application initialized successfully")
    }

    private fun enforceSecurityPolicy() {
        // detectDebugger yields a reason string or null; null means nothing was found, and the
        // method returns without acting.
        val reason = SecurityGuard.detectDebugger() ?: return
        Log.e("AppGuard", "Security policy blocked runtime: $reason")
        SecurityGuard.enforceLockdown(this, reason)
    }

    /**
     * Reads the current app signature through [SignatureUtils] and hands it
     * to the native validator ([SignatureVerifier]). If the validation fails
     * the app is locked down.
     */
    private fun verifyAppSignature() {
        val signature = SignatureUtils.getAppSignature(this)
        Log.i("SignatureCheck", "App Signature = $signature")

        val signatureValid = SignatureVerifier.verifySignature(signature)
        Log.i("SignatureCheck", "Native validation = $signatureValid")

        if (!signatureValid) {
            SecurityGuard.enforceLockdown(this, "invalid_app_signature")
        }
    }

    private fun installUncaughtExceptionHandler() {
        val existingHandler = Thread.getDefaultUncaughtExceptionHandler()
        // This returns early only when the current default handler is non-null and is the same
        // object already saved.
        if (previousUncaughtHandler === existingHandler && existingHandler != null) {
            return
        }

        previousUncaughtHandler = existingHandler
        // The new handler replaces the default for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler { thread: Thread, throwable: Throwable ->
            handleUncaughtException(thread, throwable)
        }
    }

    private fun handleUncaughtException(thread: Thread, throwable: Throwable) {
        if (ErrorMessages.hasSecurityCause(throwable)) {
            // Security failures are passed on to the previous handler.
            previousUncaughtHandler?.uncaughtException(thread, throwable)
            return
        }

        // Reporting is wrapped in a try block so that a failure to schedule the dialog still
        // reaches the process kill below.
        try {
            CrashDialogActivity.reportCrash(this, throwable, thread.name)
        } catch (reportError: Throwable) {
            Log.e("App", "Failed to schedule crash dialog", reportError)
        }

        // The process is killed with its own pid; exitProcess(10) follows in case the kill call
        // returns.
        Process.killProcess(Process.myPid())
        exitProcess(10)
    }

    override fun onTerminate() {
        mainHandler.removeCallbacks(periodicCheck)
        super.onTerminate()
    }

    companion object AppCompanion {
        /**
         * This is lateinit, so reading it before onCreate assigns it throws; only this class can
         * set it.
         */
        lateinit var currentApplication: Application
            private set

        val appContext: Context
            get() = currentApplication.applicationContext

        /**
         * Each call returns a fresh instance.
         */
        fun newTlsSocketFactory(): TlsSocketFactory = TlsSocketFactory()

        fun postToMainThread(task: Runnable) {
            // A new main-looper Handler is made per call, and the task always runs later, even
            // when the caller is already on the main thread.
            Handler(Looper.getMainLooper()).post(task)
        }
    }
}
