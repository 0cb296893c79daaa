package com.evlavex.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.backend.ServerTimeSync
import com.evlavex.app.utils.ConfigUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.security.Permission
import java.time.Duration
import java.util.Date

/**
 * The start command (README): runs the app in Robolectric the way a device does and prints what the
 * screen shows. Not a test; run it with `mvn -q test -Dtest=AppLauncher` (surefire's default
 * patterns leave it out of the test run).
 *
 * The application named in the manifest starts first. Its signature check refuses under the
 * stand-in native library, so it locks down, as on a device with a foreign signature. With
 * -Dstart.behindCheck=true the start begins behind the check instead (as the tests do): the
 * launcher activity opens against the stand-in backend, and each activity it starts is followed.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        val backend = startBackend()
        ConfigUtils.putBooleanValue("cache_premium_flag", true)
        ServerTimeSync.parseHttpDate(app, java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("GMT") }.format(Date()))
        println("Stand-in backend: ${backend.baseUrl}")
        if (System.getProperty("start.behindCheck") != "true" && !startManifestApplication()) {
            backend.close()
            return
        }

        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        repeat(4) {
            val current = intent ?: return@repeat
            val activityClass = Class.forName(current.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, current).setup().get()
            runFor(seconds = 6)
            printScreen(activity)
            val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
            started.forEach { println("  starts: ${it.component?.className ?: it}") }
            // A screen that stays open ends the walk; one that finished hands over to what it started.
            intent = if (activity.isFinishing) started.firstOrNull { it.component?.packageName == app.packageName } else null
        }
        backend.close()
    }

    /** Creates the manifest's Application as a device would; false when its start fails. */
    private fun startManifestApplication(): Boolean {
        // robolectric.properties names the tests' Application, so the manifest's own is read here.
        val manifest = java.io.File("src/main/AndroidManifest.xml").readText()
        val name = Regex("<application[^>]*android:name=\"([^\"]+)\"").find(manifest)!!.groupValues[1]
        println("Application: $name")
        val application = Class.forName(name).getDeclaredConstructor().newInstance() as Application
        Application::class.java.getDeclaredMethod("attach", Context::class.java)
            .apply { isAccessible = true }.invoke(application, app)
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                println("The application ends the process (exit $status).")
                throw SecurityException("exit $status")
            }
        })
        return try {
            application.onCreate()
            true
        } catch (error: Exception) {
            println("Application.onCreate failed: $error")
            runFor(seconds = 2)
            ShadowToast.shownToastCount().takeIf { it > 0 }?.let { println("Toast: ${ShadowToast.getTextOfLatestToast()}") }
            false
        } finally {
            System.setSecurityManager(null)
            App::class.java.getDeclaredField("currentApplication").apply { isAccessible = true }.set(null, app)
        }
    }

    private fun runFor(seconds: Int) {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            ShadowSystemClock.advanceBy(Duration.ofMillis(100))
        }
    }

    private fun printScreen(activity: Activity) {
        println("Screen: ${activity.javaClass.simpleName}${if (activity.isFinishing) " (finished)" else ""}")
        texts(activity.window.decorView).forEach { println("  text: $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            texts(dialog.window!!.decorView).forEach { println("  dialog: $it") }
        }
        ShadowToast.shownToastCount().takeIf { it > 0 }?.let { println("  toast: ${ShadowToast.getTextOfLatestToast()}") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
