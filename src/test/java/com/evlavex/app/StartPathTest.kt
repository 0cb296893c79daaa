package com.evlavex.app

import android.Manifest
import android.app.AlertDialog as PlatformAlertDialog
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.backend.AppPreferences
import app.model.AppConfig
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.StubServer

@RunWith(RobolectricTestRunner::class)
class StartPathTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sets the maintenance flag on the first settings entry of the playlist the server returns,
     * starts the splash, and returns the class name of the activity it opened. Each call pulls the
     * next started intent off the shadow, so repeated calls don't see an earlier start.
     */
    private fun splashOpens(server: StubServer, maintenance: Boolean): String {
        server.playlist.getAsJsonArray("settings")[0].asJsonObject.addProperty("maintenance", maintenance)
        return shadowOf(startSplash()).nextStartedActivity.component!!.className
    }

    @Test
    fun splashLoadsThePlaylistThenOpensMaintenanceWhenItsSettingsSaySoElseMain() {
        startBackend().use { server ->
            assertEquals(MaintenanceActivity::class.java.name, splashOpens(server, maintenance = true))
            assertEquals(MainActivity::class.java.name, splashOpens(server, maintenance = false))
            // A load that succeeds fills the shared config with the playlist's three categories.
            assertEquals(3, AppConfig.instance.categories.size)
            // A failed load leaves the main screen to show the error.
            server.failure = 500 to "down"
            // When the load fails, the maintenance flag can't be read, so the splash opens the
            // main screen even though the flag is set.
            assertEquals(MainActivity::class.java.name, splashOpens(server, maintenance = true))
        }
    }

    @Test
    fun crashDialogShowsTheStoredCrashCopiesItAndRestarts() {
        CrashDialogActivity.reportCrash(app, IllegalStateException("boom"), "worker-1")
        // reportCrash stores the crash together with its thread name. This call finds the stored
        // crash, returns true and starts the dialog activity with the intent that is read next.
        assertTrue(CrashDialogActivity.showPendingCrashIfAny(app))
        val intent = shadowOf(app).nextStartedActivity

        val activity = Robolectric.buildActivity(CrashDialogActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Runs the work the dialog posted to the main looper, so its message and buttons are ready
        // to check.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("IllegalStateException: boom", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The neutral button copies the full report, which opens with the thread name, then shows
        // a toast confirming the copy.
        dialog.getButton(PlatformAlertDialog.BUTTON_NEUTRAL).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.toString().startsWith("Thread: worker-1"))
        assertEquals(app.getString(R.string.error_copied), ShadowToast.getTextOfLatestToast())

        // The positive button restarts the app from the splash.
        dialog.getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The dialog cleared the pending crash, so the next start shows none.
        assertTrue(!CrashDialogActivity.showPendingCrashIfAny(app))
    }

    @Test
    fun notificationRouterRoutesByIntent() {
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "Browser" } }
        // Registers a browser for browsable http VIEW intents, so the router can resolve one and
        // pin the opened link to its package.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE), browser
        )

        val open = Intent("OPEN_URL").putExtra("click_action", "OPEN_URL").putExtra("url", "https://news.example.org/item")
        val opened = shadowOf(Robolectric.buildActivity(NotificationRouterActivity::class.java, open).setup().get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://news.example.org/item", opened.dataString)
        assertEquals("org.example.browser", opened.`package`)

        // A package extra that names another app makes the router start nothing.
        val foreign = Intent(open).putExtra("package", "org.other.app")
        assertNull(shadowOf(Robolectric.buildActivity(NotificationRouterActivity::class.java, foreign).setup().get()).nextStartedActivity)

        // The payment deep link shows a success toast and returns to the splash.
        val payment = Intent(Intent.ACTION_VIEW, Uri.parse("evlavex://payment/success"))
        val splash = shadowOf(Robolectric.buildActivity(NotificationRouterActivity::class.java, payment).setup().get()).nextStartedActivity
        assertEquals("PayPal payment success", ShadowToast.getTextOfLatestToast())
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
    }

    @Test
    fun bootReceiverStartsMainOnlyWhenLaunchAtBootIsSet() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        LaunchAtBootReceiver().onReceive(app, boot)
        // Launch-at-boot is off by default, so the receiver starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        AppPreferences().isLaunchAtBoot = true
        LaunchAtBootReceiver().onReceive(app, boot)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun messagePostsANotificationUnlessMeantForAnotherPackage() {
        // Grants the notification permission, so the service's posts aren't refused for lack of
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        // A message addressed to another package posts nothing.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("package", "org.other.app").addData("title", "Other").build())
        assertEquals(0, notifications.allNotifications.size)

        service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("title", "Match tonight").addData("body", "Kick-off at 20:00").build())
        val posted = notifications.allNotifications.single()
        assertEquals("Match tonight", shadowOf(posted).contentTitle)
        assertEquals("Kick-off at 20:00", shadowOf(posted).contentText)
        // This is the channel that TestApp creates through ensureChannel before any test runs.
        assertEquals("default_channel_id", posted.channelId)
    }
}
