/*
 * Shares one payment scan between dialog instances through the Scanner object, whose ScanState
 * holds the pending request, plan config and any waiting license, and whose main-thread handler
 * carries every network result and delayed status check. Network callbacks hop onto that handler
 * and check isAdded before touching views. startScan fills ScanState before it switches scanning
 * on and schedules the first check. Dismissing any dialog switches scanning off, which also
 * empties that handler's queue.
 */
package app.account

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import app.backend.AppPreferences
import app.backend.ContentApi
import app.web.BrowserLauncher
import com.evlavex.app.R
import java.lang.ref.WeakReference

/**
 * Buys a plan through the payment API: the user picks a plan, gives an email and a method, the
 * payment is created with its checkout link, and Scanner checks its status every 5 s until
 * ScanCallback receives the license it bought. The license goes to the AccountDialog this dialog
 * was opened from, which submits it to the license check.
 */
class PaymentDialog : DialogFragment() {
    /**
     * Bound in onCreateDialog; reading any of these before the dialog is created throws.
     */
    private lateinit var statusText: TextView
    private lateinit var planSpinner: Spinner
    private lateinit var emailField: EditText
    private lateinit var openButton: Button

    /**
     * Null until fetchPlans succeeds; pay returns at once while it is null, so taps on the method
     * buttons before the plans arrive are ignored.
     */
    private var config: ContentApi.PaymentConfig? = null
    /**
     * Set by startScan from the payment URL, or else the QR URL; while null the open button's
     * click does nothing.
     */
    private var checkoutUrl: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themedContext = ContextThemeWrapper(requireContext(), R.style.Theme_Evlavex)
        val dialog = AppCompatDialog(themedContext, R.style.Theme_Evlavex)
        val view = LayoutInflater.from(themedContext).inflate(R.layout.dialog_payment, null, false)

        statusText = view.findViewById(R.id.paymentStatus)
        planSpinner = view.findViewById(R.id.paymentPlans)
        emailField = view.findViewById(R.id.paymentEmail)
        openButton = view.findViewById(R.id.openPayment)

        view.findViewById<Button>(R.id.payQris).setOnClickListener { pay(ContentApi.PaymentMethod.QRIS) }
        view.findViewById<Button>(R.id.payPaypal).setOnClickListener { pay(ContentApi.PaymentMethod.PAYPAL) }
        openButton.setOnClickListener { checkoutUrl?.let { BrowserLauncher.openUrl(requireContext(), Uri.parse(it)) } }
        view.findViewById<Button>(R.id.paymentClose).setOnClickListener { dismissAllowingStateLoss() }

        AppPreferences().loadLastPaymentRecord()?.let { emailField.setText(it.email) }
        // Weak, so the singleton Scanner does not keep a dismissed dialog alive; each newly
        // created dialog replaces the reference.
        Scanner.dialogRef = WeakReference(this)
        loadPlans()

        dialog.setContentView(view)
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // A license that arrived while no dialog was added is handed on now.
        Scanner.instance.getLicense()?.takeIf { it.isNotBlank() }?.let {
            // Cleared before the hand-off so a later resume cannot deliver the same license twice.
            Scanner.instance.setLicense(null)
            onPaymentLicenseReady(it)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also drops the next status check and any plan or payment result still queued on the
        // shared handler.
        Scanner.setScanning(false)
    }

    private fun loadPlans() {
        statusText.setText(R.string.label_loading)
        ContentApi().fetchPlans(object : ContentApi.ResultCallback<ContentApi.PaymentConfig> {
            override fun onSuccess(value: ContentApi.PaymentConfig) {
                // Posted to the main-looper handler so views are touched on the main thread;
                // isAdded drops results that arrive after the dialog was removed.
                Scanner.handler.post {
                    if (!isAdded) return@post
                    config = value
                    // Spinner positions follow getProviders order, which pay relies on to map the
                    // selection back to a plan.
                    planSpinner.adapter = ArrayAdapter(
                        requireContext(), android.R.layout.simple_spinner_dropdown_item, value.getProviders().map { it.name }
                    )
                    statusText.setText(R.string.msg_payment_choose)
                }
            }

            override fun onError(error: Exception) {
                Scanner.handler.post { if (isAdded) showError(error) }
            }
        })
    }

    private fun pay(method: ContentApi.PaymentMethod) {
        val config = config ?: return
        // With no selection the position is -1, so getOrNull yields null and the tap is ignored.
        val plan = config.getProviders().getOrNull(planSpinner.selectedItemPosition) ?: return
        val email = emailField.text.toString().trim()
        // Only an '@' is required: "a@" passes, "abc" shows the email message.
        if (!email.contains("@")) {
            statusText.setText(R.string.msg_payment_email)
            return
        }
        if (plan.getMethodConfig(method) == null) {
            statusText.setText(R.string.msg_payment_method_unavailable)
            return
        }
        val prefs = AppPreferences()
        // Written before createPayment, which reads the email from this stored record; the auth
        // interceptor also builds its token from that email.
        prefs.saveLastPaymentRecord(method.name, plan.getId(), email)
        statusText.setText(R.string.label_loading)
        ContentApi().createPayment(method, config, plan, null, object : ContentApi.ResultCallback<ContentApi.PaymentRequest> {
            override fun onSuccess(value: ContentApi.PaymentRequest) {
                Scanner.handler.post {
                    // The session is stored even when the dialog is gone; only starting the scan
                    // needs a live dialog.
                    prefs.savePaymentRecord(value.session)
                    if (isAdded) startScan(value, config)
                }
            }

            override fun onError(error: Exception) {
                Scanner.handler.post { if (isAdded) showError(error) }
            }
        })
    }

    private fun startScan(request: ContentApi.PaymentRequest, config: ContentApi.PaymentConfig) {
        checkoutUrl = request.getCheckoutUrl()
        // Hidden when the payment has neither a payment URL nor a QR URL.
        openButton.visibility = if (checkoutUrl.isNullOrBlank()) View.GONE else View.VISIBLE
        statusText.text = getString(R.string.msg_payment_waiting, request.session.amountText.orEmpty(), request.session.expiresAt.orEmpty())

        // Pending and config are set before scanning starts, since the delayed check reads both
        // when it runs and skips the call if either is null; the license is cleared so one left
        // from an earlier payment is not handed on by onResume.
        Scanner.instance.setPending(request)
        Scanner.instance.config = config
        Scanner.instance.setLicense(null)
        Scanner.setScanning(true)
        Scanner.retryLater(Scanner.instance, 5000L)
    }

    private fun showError(error: Exception) {
        // Falls back to the generic failure text when the exception has no message or a blank one.
        statusText.text = error.message?.takeIf { it.isNotBlank() } ?: getString(R.string.msg_payment_failed)
    }

    fun onPaymentLicenseReady(license: String) {
        // The license reaches an AccountDialog only when the account flag is set and this dialog
        // is that dialog's child; otherwise it is dropped, and the dialog closes either way.
        if (requireArguments().getBoolean(ARG_FROM_ACCOUNT)) {
            (parentFragment as? AccountDialog)?.onPaymentLicenseReady(license)
        }
        dismissAllowingStateLoss()
    }

    /** The payment being scanned, its plans, and a license that is waiting to be handed on. */
    class ScanState {
        private var pending: ContentApi.PaymentRequest? = null
        /**
         * A license waiting for a dialog to resume; onResume takes it and clears it.
         */
        private var license: String? = null
        var config: ContentApi.PaymentConfig? = null

        fun getPending(): ContentApi.PaymentRequest? = pending

        fun setPending(request: ContentApi.PaymentRequest?) {
            pending = request
        }

        fun getLicense(): String? = license

        fun setLicense(value: String?) {
            license = value
        }
    }

    /** Checks the pending payment's status on the main thread's handler; ScanCallback gets the answers. */
    object Scanner {
        val handler = Handler(Looper.getMainLooper())
        val instance = ScanState()
        var dialogRef: WeakReference<PaymentDialog>? = null
        /**
         * Set true by startScan and false when any PaymentDialog is dismissed.
         */
        private var scanning = false

        fun setScanning(value: Boolean) {
            scanning = value
            if (!value) handler.removeCallbacksAndMessages(null)
        }

        fun shouldRetry(): Boolean = scanning && instance.getPending() != null

        fun retryLater(state: ScanState, delayMs: Long) {
            // Pending, config and the flag are read when the check runs, not when it is scheduled,
            // so stopping the scan or clearing pending in between prevents the call.
            handler.postDelayed({
                val request = state.getPending()
                val config = state.config
                // Posts a single check; nothing in this method schedules the next one.
                if (shouldRetry() && request != null && config != null) {
                    ContentApi().checkStatus(request, config, ScanCallback())
                }
            }, delayMs)
        }
    }

    companion object {
        private const val ARG_FROM_ACCOUNT = "from_account"

        fun newInstance(fromAccount: Boolean): PaymentDialog = PaymentDialog().apply {
            arguments = Bundle().apply { putBoolean(ARG_FROM_ACCOUNT, fromAccount) }
        }
    }
}
