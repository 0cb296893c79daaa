/*
 * Robolectric tests of the options dialog. They cover saving and discarding switch changes through
 * AppPreferences, the boot receiver that follows the launch-at-boot setting, clearing the cache
 * directory, and the About page, which is fed from the first Settings entry of AppConfig. Each
 * helper idles the main looper after acting, so click listeners and fragment transactions have run
 * before any assertion.
 */
package app.account

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager.widget.ViewPager
import app.backend.AppPreferences
import app.model.AppConfig
import app.model.Settings
import com.evlavex.app.LaunchAtBootReceiver
import com.evlavex.app.MainActivity
import com.evlavex.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OptionsDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun open(): OptionsDialog = OptionsDialog().also {
        it.show(activity.supportFragmentManager, "options")
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun OptionsDialog.switch(id: Int): SwitchCompat = requireView().findViewById(id)

    /**
     * Clicks go through performClick and then idle, so the dialog's handlers and any dismissal
     * have run.
     */
    private fun OptionsDialog.click(id: Int) {
        requireView().findViewById<android.view.View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun savedSwitchesAreShownOnReopenAndLaunchAtBootDecidesTheBootReceiver() {
        open().apply {
            // Launch at boot starts off. Toggling it and saving persists it, the reopened dialog
            // shows it checked, and with it set the boot broadcast starts MainActivity.
            assertFalse(switch(R.id.firstSwitch).isChecked)
            click(R.id.firstSwitch)
            click(R.id.saveButton)
        }

        assertTrue(AppPreferences().isLaunchAtBoot)
        assertTrue(open().switch(R.id.firstSwitch).isChecked)
        LaunchAtBootReceiver().onReceive(activity, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(MainActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun closeDiscardsToggledSwitches() {
        open().apply {
            click(R.id.fourthSwitch)
            click(R.id.closeButton)
        }

        // Reverse navigation is on by default; toggling it and then closing leaves both the saved
        // value and the reopened switch unchanged.
        assertTrue(AppPreferences().isReverseNavigation)
        assertTrue(open().switch(R.id.fourthSwitch).isChecked)
    }

    @Test
    fun clearCacheEmptiesTheCacheAndSaysSo() {
        val cached = File(activity.cacheDir, "poster.png").apply { writeText("x") }

        // The clear button deletes files under the activity's cache directory and reports this
        // with a toast.
        open().click(R.id.clearCacheButton)

        assertFalse(cached.exists())
        assertEquals("Cache cleared successfully.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutShowsContributorsAndOpensTheSettingsLinks() {
        AppConfig.instance = AppConfig().apply {
            settings = arrayListOf(Settings(users = "Alice, Bob", website = "https://evlavex.example/site"))
        }
        val dialog = open()
        // The About page is the ViewPager's second page. Its contributors text and first link come
        // from the first Settings entry's users and website.
        dialog.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Alice, Bob", dialog.requireView().findViewById<TextView>(R.id.contributorsText).text)
        dialog.click(R.id.firstLinkButton)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://evlavex.example/site", opened.dataString)
    }

    @Test
    fun aboutWithoutSettingsShowsTheContributorsFallback() {
        // With no settings at all, the About page shows a fixed fallback text instead of failing.
        AppConfig.instance = AppConfig()
        val dialog = open()
        dialog.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Contributors not available", dialog.requireView().findViewById<TextView>(R.id.contributorsText).text)
    }
}
