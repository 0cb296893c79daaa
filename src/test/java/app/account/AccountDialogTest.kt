/*
 * Robolectric tests of the account dialog over a plain host activity. They cover refusing a
 * submitted key, pasting a key from the clipboard, showing and logging out a stored license, and
 * buying premium through the payment dialog, whose scan is driven by advancing the main looper's
 * clock. The tests that need the backend run inside startBackend().use, so its server is closed
 * afterwards.
 */
package app.account

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.backend.AppPreferences
import app.backend.SourceLoader
import app.model.AppConfig
import com.evlavex.app.R
import com.evlavex.app.idleUntil
import com.evlavex.app.startBackend
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class AccountDialogTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // Each test gets a fresh, fully set-up host activity, so the dialog has a fragment manager
        // to attach to.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // AppConfig.instance and the payment scanner are shared singletons. Without this reset, a
        // license or a pending payment from one test would be seen by the next.
        AppConfig.instance = AppConfig()
        PaymentDialog.Scanner.setScanning(false)
        PaymentDialog.Scanner.instance.setPending(null)
    }

    private fun open(): AccountDialog = AccountDialog().also {
        it.show(activity.supportFragmentManager, "account_dialog")
        // Idling the main looper runs the pending show transaction, so the dialog's views exist by
        // the time open returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun <T : View> androidx.fragment.app.DialogFragment.find(id: Int): T = requireDialog().findViewById(id)

    /** Loads the stand-in's playlist into AppConfig, as the main screen does. */
    private fun loadPlaylist() {
        // Set only from onComplete, which idleUntil waits for, so AppConfig holds the loaded
        // playlist before the test goes on.
        var done = false
        SourceLoader().setMode("ALL").prepareSources(AppPreferences().sourcePlaylist, object : SourceLoader.SourceListener {
            override fun onSourcesLoaded(config: AppConfig?) { config?.let { AppConfig.instance = it } }
            override fun onSourceError(source: String, error: String?) {}
            override fun onComplete() { done = true }
        }).processNext()
        idleUntil { done }
    }

    /** Advances the main looper's clock, for the payment scan's 5 s delays. */
    private fun advanceUntil(condition: () -> Boolean) = idleUntil(30_000) {
        // Each evaluation of the block moves the clock 500 ms and then checks, so delayed scan
        // steps come due without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        condition()
    }

    @Test
    fun submittedKeyIsRefusedCountedAndStartsTheCooldown() {
        startBackend().use {
            val dialog = open()
            dialog.find<EditText>(R.id.editTextLicense).setText("KEY-123")
            dialog.find<Button>(R.id.buttonSubmit).performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() != null }

            assertEquals(activity.getString(R.string.msg_error_license_invalid), ShadowToast.getTextOfLatestToast())
            // A single refusal is enough to count one failure, start the check cooldown and
            // disable submit with a Wait countdown.
            assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("LOGIN_FAILURES", 0))
            assertTrue(AppPreferences().hasCheckCooldown)
            val submit = dialog.find<Button>(R.id.buttonSubmit)
            assertFalse(submit.isEnabled)
            assertTrue(submit.text.toString(), submit.text.startsWith("Wait "))
        }
    }

    @Test
    fun pasteFillsTheFieldFromTheClipboard() {
        val dialog = open()
        // The clip has surrounding spaces, a newline and a zero-width space inside the key; the
        // expected field text shows that all of them are stripped.
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("key", " KEY-\u200B42\n"))
        dialog.find<View>(R.id.pasteIcon).performClick()

        assertEquals("KEY-42", dialog.find<EditText>(R.id.editTextLicense).text.toString())
    }

    @Test
    fun storedKeyWithLicenseInfoShowsItAndLogOutClearsIt() {
        // The stored key equals this entry's license_key, and each of the entry's four fields
        // appears in its own labelled row.
        AppConfig.instance = Gson().fromJson(
            """{"license_info": [{"license_key": "KEY-9", "license_type": "Premium", "expiration_date": "2027-01-31", "status": "active"}]}""",
            AppConfig::class.java
        )
        AppPreferences().setLicenseKey("KEY-9")
        val dialog = open()

        assertEquals("License Key: KEY-9", dialog.find<TextView>(R.id.tvLicenseKey).text.toString())
        assertEquals("License Type: Premium", dialog.find<TextView>(R.id.tvLicenseType).text.toString())
        assertEquals("Expiration: 2027-01-31", dialog.find<TextView>(R.id.tvLicenseExpire).text.toString())
        assertEquals("Status: active", dialog.find<TextView>(R.id.tvLicenseStatus).text.toString())

        dialog.find<Button>(R.id.btnLogOut).performClick()
        // Log out clears the stored key, returns to login mode and dismisses the dialog; isAdded
        // is false only after the looper has run the dismissal.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(AppPreferences().licenseKey)
        assertTrue(AppPreferences().isLoginMode)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun buyPremiumOpensThePaymentDialogWhoseScanKeepsReportingUnpaid() {
        startBackend().use { server ->
            loadPlaylist()
            val dialog = open()
            dialog.find<Button>(R.id.buttonBuyPremium).performClick()
            // The payment dialog is a child of the account dialog, so it is looked up in the child
            // fragment manager.
            idleUntil { dialog.childFragmentManager.findFragmentByTag("PaymentDialog") != null }
            val payment = dialog.childFragmentManager.findFragmentByTag("PaymentDialog") as PaymentDialog
            // The plan spinner only gets an adapter after the plans arrive, so the test waits for
            // it before filling in the form.
            idleUntil { payment.find<Spinner>(R.id.paymentPlans).adapter != null }

            payment.find<EditText>(R.id.paymentEmail).setText("buyer@example.com")
            payment.find<Button>(R.id.payQris).performClick()
            idleUntil { payment.find<View>(R.id.openPayment).visibility == View.VISIBLE }
            val statusChecks = { server.requests.count { it.path == "/payapi/status" } }
            // Three status requests show that the scan keeps polling while the payment is unpaid.
            advanceUntil { statusChecks() >= 3 }

            assertTrue(payment.isAdded)
            val status = payment.find<TextView>(R.id.paymentStatus).text.toString()
            // The status text names the price and a deadline as an ISO instant, which must lie
            // more than 1100 s after now.
            val until = Regex("Waiting for payment of Rp 25\\.000 \\(until (.+)\\)…").matchEntire(status)!!.groupValues[1]
            assertTrue(Instant.parse(until) > Instant.now().plusSeconds(1100))
            assertEquals("buyer@example.com", AppPreferences().loadLastPaymentRecord()!!.email)

            // Only the test marks the payment paid; the license it bought still meets the license check.
            server.payments.markPaid(server.payments.created.single(), "PAID-KEY")
            // Once the server marks the created payment paid with PAID-KEY, the next scan closes
            // the payment dialog and puts the key into the license field. The key is then checked,
            // which gives the invalid-key toast.
            advanceUntil { ShadowToast.getTextOfLatestToast() != null }
            assertFalse(payment.isAdded)
            assertEquals("PAID-KEY", dialog.find<EditText>(R.id.editTextLicense).text.toString())
            assertEquals(activity.getString(R.string.msg_error_license_invalid), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun paymentApiErrorFallsBackToThePaymentLink() {
        startBackend().use { server ->
            loadPlaylist()
            // The server is set to answer with 503 and this message, so creating a payment fails.
            server.failure = 503 to "Payment service unavailable"
            val dialog = open()
            dialog.find<Button>(R.id.buttonBuyPremium).performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() != null }

            assertEquals("Payment service unavailable", ShadowToast.getTextOfLatestToast())
            // On that failure the dialog shows the server's message, starts an activity for the
            // backend's /pay link and re-enables the buy button.
            assertEquals("${server.baseUrl}/pay", shadowOf(activity).nextStartedActivity.dataString)
            assertTrue(dialog.find<Button>(R.id.buttonBuyPremium).isEnabled)
        }
    }
}
