/*
 * Shows one of two layouts depending on whether the stored license key matches an entry in the
 * cached AppConfig license list: an entry form when it does not, and a read-only license summary
 * when it does. In the entry form, a submit from the button, the IME done or enter key, or the
 * D-pad centre key saves the key and starts a SourceLoader run. Its results come back through
 * LicenseCallback, which either applies the returned config to MainActivity and dismisses, or
 * shows a message and resumes the stored check cooldown. The submitting flag and updateSubmitState
 * lock the form while a check runs, and a CountDownTimer keeps submit disabled until the cooldown
 * stored in preferences ends. The form also offers a payment request, recovery of a stored payment
 * and a clipboard paste with fallbacks.
 */
package app.account

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import com.evlavex.app.MainActivity
import com.evlavex.app.R
import app.backend.AppPreferences
import app.backend.ContentApi
import app.backend.ErrorMessages
import app.backend.PaymentRecovery
import app.backend.SourceLoader
import app.model.AppConfig
import app.web.BrowserLauncher

class AccountDialog : DialogFragment() {
    /**
     * Entry-form views are assigned only in the entry branch of onCreateDialog, so
     * updateSubmitState, startCountdown and onPaymentLicenseReady check isInitialized before using
     * them.
     */
    private lateinit var editTextLicense: EditText
    private lateinit var buttonSubmit: Button
    /**
     * Assigned in both branches, from a different view id in each layout.
     */
    private lateinit var buttonClose: View
    /**
     * Assigned only in the license summary branch.
     */
    private lateinit var buttonLogout: Button
    private lateinit var buttonBuyPremium: Button
    private lateinit var pasteIcon: ImageView

    /**
     * Kept so that a new countdown, or onDestroyView, can cancel the running one.
     */
    private var cooldownTimer: CountDownTimer? = null

    /**
     * Set from a submit until updateSubmitState(false) runs; the submit button's click does
     * nothing while it is set.
     */
    private var submitting = false
    /**
     * Stops startSync from starting a second recovery before a callback of the first has posted
     * back.
     */
    private var syncing = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themedContext = ContextThemeWrapper(requireContext(), R.style.Theme_Evlavex)
        val inflater = LayoutInflater.from(themedContext)

        val prefs = AppPreferences()
        val savedLicense = prefs.licenseKey
        // True only when a non-empty stored key appears in the cached license list; a null or
        // empty key falls through to false.
        val savedInfo = savedLicense
            ?.takeIf { it.isNotEmpty() }
            ?.let { key ->
                AppConfig.instance.license.any { it.licenseKey == key }
            } ?: false

        val dialog = AppCompatDialog(themedContext, R.style.Theme_Evlavex)
        val view: View

        // Entry form: no stored key, or a stored key with no matching cached entry.
        if (savedLicense.isNullOrEmpty() || !savedInfo) {
            view = inflater.inflate(R.layout.dialog_account, null, false)

            // A stored key with no cached entry is kept and check mode is switched on, instead of
            // clearing it.
            if (!savedLicense.isNullOrEmpty() && !savedInfo) {
                Log.w(
                    "AccountDialog",
                    "Stored license exists but cached license info is unavailable; keeping session until fresh sync"
                )
                prefs.isLoginMode = false
                prefs.setCheckMode(true)
            } else {
                // With no usable key, login mode is turned on and the stored key is cleared.
                prefs.isLoginMode = true
                prefs.setCheckMode(false)
                prefs.setLicenseKey(null)
            }

            editTextLicense = view.findViewById(R.id.editTextLicense)
            buttonSubmit = view.findViewById(R.id.buttonSubmit)
            buttonClose = view.findViewById(R.id.buttonClose)
            buttonBuyPremium = view.findViewById(R.id.buttonBuyPremium)
            pasteIcon = view.findViewById(R.id.pasteIcon)

            // Prefills the kept key and puts the cursor after its last character.
            if (!savedLicense.isNullOrEmpty() && !savedInfo) {
                editTextLicense.setText(savedLicense)
                editTextLicense.setSelection(savedLicense.length)
            }

            val inputMethodManager = themedContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            editTextLicense.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) inputMethodManager.showSoftInput(editTextLicense, InputMethodManager.SHOW_IMPLICIT)
            }

            // Single-line input with the done action, so the keyboard offers done rather than a
            // new line.
            editTextLicense.imeOptions = EditorInfo.IME_ACTION_DONE
            editTextLicense.setSingleLine(true)
            editTextLicense.setOnEditorActionListener { v, actionId, event ->
                val isDone = actionId == EditorInfo.IME_ACTION_DONE
                // Enter counts only on ACTION_DOWN, so one key press submits once rather than on
                // both down and up; returning true consumes the event.
                val isEnter = event?.let { it.keyCode == KeyEvent.KEYCODE_ENTER && it.action == KeyEvent.ACTION_DOWN } ?: false

                if (isDone || isEnter) {
                    hideKeyboard(v)
                    buttonSubmit.performClick()
                    true
                } else false
            }

            // TV remotes confirm with the D-pad centre key
            editTextLicense.setOnKeyListener { v, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_UP) {
                    hideKeyboard(v)
                    buttonSubmit.performClick()
                    true
                } else false
            }

            // Clicks are ignored while a check runs; runSafely turns any throwable from the submit
            // path into an unlocked form and an error dialog.
            buttonSubmit.setOnClickListener { if (!submitting) runSafely("submit_license") { submitLicense(themedContext) } }

            buttonClose.setOnClickListener { dismissAllowingStateLoss() }

            buttonBuyPremium.setOnClickListener { startPurchase(themedContext) }

            pasteIcon.setOnClickListener {
                // The dialog is passed so the paste fallback can move window focus.
                pasteLicense(themedContext, dialog)
            }

            // Resumes a stored check cooldown first; startSync then returns early here whenever a
            // key was kept above.
            restoreCooldown()
            startSync()
        } else {
            // License summary branch, taken only when the stored key is found in the cached list.
            view = inflater.inflate(R.layout.dialog_account_info, null, false)

            val textViewLicenseKey = view.findViewById<TextView>(R.id.tvLicenseKey)
            val textViewLicenseType = view.findViewById<TextView>(R.id.tvLicenseType)
            val textViewLicenseExpire = view.findViewById<TextView>(R.id.tvLicenseExpire)
            val textViewLicenseStatus = view.findViewById<TextView>(R.id.tvLicenseStatus)
            val imageViewLicenseIcon = view.findViewById<ImageView>(R.id.imgLicenseIcon)
            val imageViewLicenseStatusIcon = view.findViewById<ImageView>(R.id.imgLicenseStatusIcon)

            buttonLogout = view.findViewById(R.id.btnLogOut)
            buttonClose = view.findViewById(R.id.btnClose)

            bindLicenseInfo(
                textViewLicenseKey,
                textViewLicenseType,
                textViewLicenseExpire,
                textViewLicenseStatus,
                imageViewLicenseIcon,
                imageViewLicenseStatusIcon
            )

            buttonLogout.setOnClickListener {
                onLogoutClick(it)
            }

            buttonClose.setOnClickListener {
                onDismissClick(it)
            }
        }

        dialog.setContentView(view)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops onTick and onFinish from writing to views after they are gone.
        cooldownTimer?.cancel()
        cooldownTimer = null
    }

    private fun startPurchase(ctx: Context) {
        // The label is captured before it is replaced, so either callback can restore it.
        val originalText = buttonBuyPremium.text
        buttonBuyPremium.text = getString(R.string.label_loading)
        buttonBuyPremium.isEnabled = false

        ContentApi().requestPayment(object : ContentApi.ResultCallback<Unit> {
            override fun onSuccess(value: Unit) {
                // Results are posted to the button's view queue so the UI changes run on the main
                // thread.
                buttonBuyPremium.post { restoreAfterSuccess(originalText) }
            }

            override fun onError(error: Exception) {
                buttonBuyPremium.post { restoreAfterError(originalText, ctx, error) }
            }

            private fun restoreAfterError(originalText: CharSequence, ctx: Context, error: Exception?) {
                // The fragment may be detached by the time the post runs; then the button and
                // error handling are left alone.
                if (!isAdded) return
                buttonBuyPremium.apply {
                    text = originalText
                    isEnabled = true
                }
                onPurchaseError(ctx, error)
            }

            private fun restoreAfterSuccess(originalText: CharSequence) {
                if (!isAdded) return
                buttonBuyPremium.apply {
                    text = originalText
                    isEnabled = true
                }
                showPaymentDialog()
            }
        })
    }

    private fun onPurchaseError(ctx: Context, error: Exception?) {
        // The pay URL comes from the first settings entry; none, or a blank value, means no
        // browser is opened.
        val domain = AppConfig.instance.settings.firstOrNull()?.payUrl.orEmpty()
        // A null or blank error message falls back to the default payment-failed text.
        val msg = error?.message?.takeIf { it.isNotBlank() } ?: getString(R.string.msg_payment_failed)
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        if (domain.isNotBlank()) {
            val uri = if (!domain.startsWith("http://") && !domain.startsWith("https://")) Uri.parse("https://$domain") else Uri.parse(domain)
            BrowserLauncher.openUrl(ctx, uri)
        }
    }

    private fun showPaymentDialog() {
        if (!isAdded) return
        // Showing a fragment after its state is saved would throw, so the payment dialog is
        // skipped then.
        if (childFragmentManager.isStateSaved) return

        PaymentDialog
            .newInstance(true)
            .show(childFragmentManager, "PaymentDialog")
    }

    private fun submitLicense(dialogContext: Context) {
        hideKeyboard(editTextLicense)
        // The input is trimmed; blank input only shows a toast and leaves the form enabled.
        val licenseKey = editTextLicense.text.toString().trim()

        if (licenseKey.isNotEmpty()) {
            updateSubmitState(loading = true)

            validateLicense(licenseKey)
        } else {
            Toast.makeText(dialogContext, "Please enter a valid license", Toast.LENGTH_SHORT).show()
        }
    }

    private fun validateLicense(key: String) {
        runSafely("validate_license_flow") {
            val prefs = AppPreferences()

            // The key and login mode are written before the source run starts; on success
            // LicenseCallback switches back to check mode.
            prefs.setLicenseKey(key)
            prefs.isLoginMode = true
            prefs.setCheckMode(false)

            // Loads the configured source playlist with a LicenseCallback bound to this dialog,
            // the prefs instance and the key; processNext starts the run, and results arrive
            // through onSourcesLoaded or onSourceError.
            SourceLoader()
                .setMode("SHARED")
                .prepareSources(prefs.sourcePlaylist, LicenseCallback(this, prefs, key))
                .processNext()
        }
    }

    /**
     * Runs recovery only when no recovery is running, no key is stored and a last payment record
     * exists. Every callback posts back and clears syncing; only onAction does more.
     */
    private fun startSync() {
        val prefs = AppPreferences()

        if (syncing) return

        val license = prefs.licenseKey

        if (!license.isNullOrBlank()) return

        if (!prefs.hasLastPaymentRecord()) return

        // Set before the call so a repeated startSync is rejected while recovery runs.
        syncing = true

        PaymentRecovery.recover(object : PaymentRecovery.RecoveryCallback {
            override fun onError(error: Exception) {
                // buttonBuyPremium is assigned here because startSync is only called from the
                // entry branch.
                buttonBuyPremium.post { handleError() }
            }

            override fun onEmpty() {
                buttonBuyPremium.post { handleNoPurchase() }
            }

            override fun onAction(url: String) {
                buttonBuyPremium.post { handleAction(url) }
            }

            override fun onComplete() {
                buttonBuyPremium.post { handleCancelled() }
            }

            private fun handleCancelled() {
                syncing = false
            }

            private fun handleError() {
                syncing = false
            }

            // The stored payment is still unpaid: its checkout opens again.
            private fun handleAction(url: String) {
                syncing = false
                if (!isAdded) return
                // requireContext is safe here only because the isAdded check above returned
                // otherwise.
                BrowserLauncher.openUrl(requireContext(), Uri.parse(url))
            }

            private fun handleNoPurchase() {
                syncing = false
            }
        })
    }

    /**
     * Called from outside with a key from a completed payment. It does nothing on the summary
     * layout or when detached; otherwise it fills the field and runs the same validation as a
     * manual submit.
     */
    fun onPaymentLicenseReady(licenseKey: String) {
        runSafely("payment_license_ready") {
            if (!::editTextLicense.isInitialized || !isAdded) return@runSafely
            editTextLicense.setText(licenseKey)
            editTextLicense.setSelection(licenseKey.length)
            updateSubmitState(loading = true)

            validateLicense(licenseKey)
        }
    }

    /**
     * Catches Throwable, so errors as well as exceptions are logged under the tag, the form is
     * unlocked and an error dialog is shown. LicenseCallback also uses it, so a failure while
     * handling a result ends the same way.
     */
    private fun runSafely(tag: String, block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            Log.e("AccountDialog", "Safe block failed: $tag", t)
            updateSubmitState(loading = false)
            showErrorDialog(t)
        }
    }

    private fun showErrorDialog(t: Throwable) {
        // Without a context no dialog is shown.
        val ctx = context ?: return

        val msg = ErrorMessages.describeError(ctx, t)
        // The report text is what the copy button puts on the clipboard.
        val code = ErrorMessages.buildReport("account_dialog", t)

        val dialog = AlertDialog.Builder(ctx)
            .setTitle(R.string.error_title)
            .setMessage(msg)
            .setCancelable(true)
            .setPositiveButton(R.string.button_ok, null)
            .setNeutralButton(R.string.btn_copy_error, null)
            .create()

        // Buttons exist only once the dialog is shown, so the copy listener is attached here.
        // Replacing the builder's null listener also keeps the dialog open after copying.
        dialog.setOnShowListener {
            dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_bg)

            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener {
                val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("account_error", code)
                cm.setPrimaryClip(clip)
                Toast.makeText(ctx.applicationContext, getString(R.string.error_copied), Toast.LENGTH_SHORT).show()
            }
        }

        dialog.show()
    }

    private fun updateSubmitState(loading: Boolean) {
        // On the summary layout there is no form to update.
        if (!::buttonSubmit.isInitialized) return

        submitting = loading

        // Loading disables every input, including paste and purchase.
        if (loading) {
            buttonSubmit.text = "Loading.."
            buttonSubmit.isEnabled = false
            buttonBuyPremium.isEnabled = false
            pasteIcon.isEnabled = false
            editTextLicense.isEnabled = false
            return
        }

        // When unlocking with, say, 30 seconds of cooldown left, submit stays disabled and shows
        // Wait 30s through startCountdown; with 0 left it shows Submit and is enabled.
        val remaining = getRemainingCooldown()

        if (remaining > 0)
            startCountdown(remaining)
        else {
            buttonSubmit.text = "Submit"
            buttonSubmit.isEnabled = true
        }

        buttonBuyPremium.isEnabled = true
        pasteIcon.isEnabled = true
        editTextLicense.isEnabled = true
    }

    /**
     * Only starts a countdown when time remains; it never re-enables submit itself.
     */
    private fun restoreCooldown() {
        val remaining = getRemainingCooldown()

        if (remaining > 0)
            startCountdown(remaining)
    }

    private fun getRemainingCooldown(): Int {
        return try {
            val prefs = AppPreferences()

            if (prefs.hasCheckCooldown) prefs.getCheckCooldownRemainingSeconds() else 0
        } catch (_: Exception) {
            0
        }
    }

    fun startCountdown(seconds: Int) {
        if (!::buttonSubmit.isInitialized) return

        // Cancels an earlier timer so only one updates the button.
        cooldownTimer?.cancel()

        buttonSubmit.isEnabled = false

        // The label is set at once, because the first tick only arrives after the timer starts.
        // For 5 seconds the timer runs 5000 ms with 1000 ms ticks.
        buttonSubmit.text = "Wait ${seconds}s"

        cooldownTimer = object : CountDownTimer(
            seconds * 1000L,
            1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 4999 ms shows as 4s.
                val remain = (millisUntilFinished / 1000).toInt()

                val safeRemain = remain.coerceAtLeast(0)

                buttonSubmit.text = "Wait ${safeRemain}s"
            }

            // Restores Submit and clears the stored cooldown; a failure while clearing is ignored.
            override fun onFinish() {
                buttonSubmit.text = "Submit"

                buttonSubmit.isEnabled = true

                runCatching {
                    AppPreferences().clearCheckCooldown()
                }
            }
        }.start()
    }

    fun bindLicenseInfo(
        textViewLicenseKey: TextView,
        textViewLicenseType: TextView,
        textViewLicenseExpire: TextView,
        textViewLicenseStatus: TextView,
        imageViewLicenseIcon: ImageView,
        imageViewLicenseStatusIcon: ImageView
    ) {
        val prefs = AppPreferences()
        val licenseKey = prefs.licenseKey
        // Looks up the stored key in the cached license list.
        val licenseInfo = AppConfig.instance.license.firstOrNull { it.licenseKey == licenseKey }

        if (licenseInfo != null) {
            imageViewLicenseStatusIcon.visibility = View.VISIBLE

            textViewLicenseKey.text = "License Key: ${licenseInfo.licenseKey}"
            textViewLicenseType.text = "License Type: ${licenseInfo.licenseType}"
            textViewLicenseExpire.text = "Expiration: ${licenseInfo.expirationDate}"
            textViewLicenseStatus.text = "Status: ${licenseInfo.status}"
            imageViewLicenseIcon.setImageResource(R.drawable.icon_license)

            // The check icon appears only when the status equals active, ignoring case; any other
            // status gets the error icon.
            if (licenseInfo.status.equals("active", ignoreCase = true)) {
                imageViewLicenseStatusIcon.setImageResource(R.drawable.icon_check_circle)
            } else {
                imageViewLicenseStatusIcon.setImageResource(R.drawable.icon_error_circle)
            }
            return
        }

        Log.w(
            "AccountDialog",
            "License info missing from cache while dialog is open; showing fallback state without forcing logout"
        )

        // Not found: shows the key with placeholder fields and hides the status icon, without
        // clearing the stored key.
        textViewLicenseKey.text = "License Key: ${licenseKey.orEmpty()}"
        textViewLicenseType.text = "License Type: -"
        textViewLicenseExpire.text = "Expiration: -"
        textViewLicenseStatus.text = "Status: Refreshing"
        imageViewLicenseIcon.setImageResource(R.drawable.icon_license)
        imageViewLicenseStatusIcon.visibility = View.INVISIBLE
    }

    private fun hideKeyboard(view: View) {
        try {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)

            // Clearing focus removes the cursor; failures in any step are only logged.
            view.clearFocus()
        } catch (t: Throwable) {
            Log.w("AccountDialog", "Failed to hide keyboard", t)
        }
    }

    /**
     * Tries three routes in turn: a direct clipboard read, the field's own paste action, and a
     * second direct read 80 ms later. The first route that yields text fills the field and shows a
     * toast.
     */
    private fun pasteLicense(dialogContext: Context, dialog: Dialog) {
        fun applyPastedText(text: String) {
            editTextLicense.setText(text)
            editTextLicense.setSelection(text.length)
            Toast.makeText(dialogContext, "Pasted from clipboard", Toast.LENGTH_SHORT).show()
        }

        val clipboardText = readClipboardText(dialogContext)

        if (!clipboardText.isNullOrEmpty()) {
            applyPastedText(clipboardText)
            return
        }

        // Direct clipboard access failed; try the field's own paste action instead
        dialog.window?.decorView?.requestFocus()
        editTextLicense.requestFocus()

        val previous = editTextLicense.text?.toString().orEmpty()
        // The field is emptied so that a paste replaces the old text instead of being added to it.
        editTextLicense.setText("")

        val pasted = runCatching {
            editTextLicense.onTextContextMenuItem(android.R.id.paste)
        }.getOrDefault(false)

        // The pasted text is normalized the same way as the direct clipboard reads.
        val inlinePasteText = editTextLicense.text?.toString().orEmpty().normalizeLicense()

        if (pasted && inlinePasteText.isNotEmpty()) {
            applyPastedText(inlinePasteText)
            return
        }

        // The earlier text is put back only when the paste left the field empty.
        if (previous.isNotEmpty() && editTextLicense.text.isNullOrEmpty()) {
            editTextLicense.setText(previous)
            editTextLicense.setSelection(previous.length)
        }

        // The clipboard may become readable once the field has focus, so check once more shortly after
        editTextLicense.postDelayed({
            // The fragment may be gone after the delay; then nothing is read or shown.
            if (!isAdded) return@postDelayed

            val delayedText = readClipboardText(dialogContext)

            if (!delayedText.isNullOrEmpty()) {
                applyPastedText(delayedText)
            } else {
                Toast.makeText(dialogContext, "No text to paste", Toast.LENGTH_SHORT).show()
            }
        }, 80)
    }

    /**
     * Gathers clipboard managers from the activity, the dialog context and the application
     * context, dropping nulls and duplicates. It returns the first non-empty normalized text,
     * checking each item's plain text before coerceToText, and returns null when no manager has
     * any.
     */
    fun readClipboardText(dialogContext: Context): String? {
        val sources = listOfNotNull(
            activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager,
            dialogContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager,
            dialogContext.applicationContext?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        ).distinct()

        for (clipboardManager in sources) {
            // Reading the clip may throw; that manager is then skipped.
            val clipData = runCatching { clipboardManager.primaryClip }.getOrNull() ?: continue

            for (i in 0 until clipData.itemCount) {
                val item = clipData.getItemAt(i) ?: continue

                val itemText = item.text?.toString()?.normalizeLicense()

                if (!itemText.isNullOrEmpty()) return itemText

                val coerced = runCatching {
                    item.coerceToText(dialogContext)?.toString()?.normalizeLicense()
                }.getOrNull()

                if (!coerced.isNullOrEmpty()) return coerced
            }
        }

        return null
    }

    // Collapses line breaks and tabs and strips zero-width characters
    private fun String.normalizeLicense(): String {
        // Each run of line breaks or tabs becomes one space, so AB, a CRLF, then CD becomes "AB
        // CD".
        return replace(Regex("[\\r\\n\\t]+"), " ")
            .replace(Regex("[\\u200B-\\u200D\\uFEFF]"), "")
            .trim()
            .toString()
    }

    private fun onLogoutClick(view: View) {
        // Clears the license before dismissing.
        navigateToMain()
        dismissAllowingStateLoss()
    }

    private fun onDismissClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun navigateToMain() {
        // Preferences are cleared in any host; only a MainActivity host gets its account button
        // refreshed with null and onLicenseCleared called.
        AppPreferences().clearLicenseAndNotice()

        val activity = activity

        if (activity is MainActivity) activity.refreshAccountButton(null)

        val mainActivity = activity as? MainActivity

        if (mainActivity != null) mainActivity.onLicenseCleared()
    }

    // Splits "code:message" into its trimmed parts
    private fun getCredentialsFor(s: String): Pair<String, String> {
        // "auth-rejected: bad key" gives ("auth-rejected", "bad key"). Only the first colon
        // splits, so "a:b:c" gives ("a", "b:c"). With no colon the whole text is the code and the
        // message is empty.
        return s.substringBefore(":", s).trim() to s.substringAfter(":", "").trim()
    }

    private fun showMessage(message: String, countFailure: Boolean = true) {
        // Records a login failure, passing countFailure through, before the toast.
        AppPreferences().recordLoginFailure(countFailure, false)
        // Uses the application context; with no context nothing is shown.
        context?.applicationContext?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    /**
     * As a nested class it reaches the dialog's private members through the dialog reference. Both
     * listener methods run inside the dialog's runSafely.
     */
    class LicenseCallback(
        private val dialog: AccountDialog,
        private val prefs: AppPreferences,
        private val license: String
    ) : SourceLoader.SourceListener {

        private fun handleValidationResponse(dialog: AccountDialog, result: AppConfig?, prefs: AppPreferences, license: String) {
            // The form is unlocked first, even when the fragment is already detached.
            dialog.updateSubmitState(loading = false)
            if (!dialog.isAdded) return
            // A null config is treated as an invalid license, and the failure is not counted.
            if (result != null) {
                var licenseInfo = result.license.firstOrNull { it.licenseKey == license }
                // A non-empty list that lacks the submitted key counts as a failed login and
                // resumes the cooldown.
                if (result.license.isNotEmpty() && licenseInfo == null) {
                    dialog.showMessage(dialog.getString(R.string.msg_error_license_invalid))
                    dialog.restoreCooldown()
                    return
                }

                val mainActivity = dialog.activity as? MainActivity
                mainActivity?.applyLicenseData(result)
                // Falls back to the first entry; with an empty list this is null, so the status is
                // updated with nulls.
                if (licenseInfo == null) licenseInfo = result.license.firstOrNull()
                mainActivity?.updateLicenseStatus(licenseInfo?.expirationDate, licenseInfo?.status)

                // Back to check mode with failures reset; the dialog is dismissed before
                // onLicenseActivated runs.
                prefs.isLoginMode = false
                prefs.setCheckMode(true)
                prefs.resetLoginFailures()
                if (dialog.isAdded) dialog.dismissAllowingStateLoss()
                mainActivity?.onLicenseActivated()
            } else {
                val message = dialog.getString(R.string.msg_error_license_invalid)
                dialog.showMessage(message, false)
                dialog.restoreCooldown()
            }
        }

        private fun handleValidationError(dialog: AccountDialog, error: String) {
            dialog.updateSubmitState(loading = false)
            if (!dialog.isAdded) return
            val creds = dialog.getCredentialsFor(error)
            val code = creds.first
            val fallbackMessage = creds.second

            // An active cooldown resumes the countdown and shows a toast without recording a
            // failure.
            if (code.equals("cooldown-active", ignoreCase = true)) {
                dialog.restoreCooldown()
                dialog.context?.applicationContext?.let {
                    Toast.makeText(
                        it,
                        "Please wait until countdown finishes.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }

            // Known codes map to fixed texts. Any other code shows the text after the colon, or
            // the invalid-license text when that is blank.
            val message = when (code) {
                "auth-required" -> dialog.getString(R.string.msg_error_auth_rejected)
                "auth-rejected" -> dialog.getString(R.string.msg_error_auth_rejected)
                "device-mismatch" -> dialog.getString(R.string.msg_error_device_mismatch)
                "login-limit" -> "Login limit reached. Please try again later."
                "license-invalid" -> dialog.getString(R.string.msg_error_license_invalid)
                "license-inactive" -> dialog.getString(R.string.msg_error_license_inactive)
                "base-url-invalid" -> "Invalid API configuration."
                "network-error" -> "Network error. Please try again."
                else -> fallbackMessage.ifBlank { dialog.getString(R.string.msg_error_license_invalid) }
            }
            // These three codes do not count toward login failures. For example,
            // network-error:timeout shows the network message uncounted, while server-busy:Try
            // later shows Try later and is counted.
            val toastQuiet = setOf("network-error", "auth-required", "base-url-invalid").contains(code)
            dialog.showMessage(message, !toastQuiet)
            dialog.restoreCooldown()
        }

        override fun onSourceError(source: String, error: String?) {
            // A null error becomes an empty code and message, which ends in the invalid-license
            // text.
            dialog.runSafely("license_on_error") { handleValidationError(dialog, error.orEmpty()) }
        }

        override fun onSourcesLoaded(response: AppConfig?) {
            dialog.runSafely("license_on_response") { handleValidationResponse(dialog, response, prefs, license) }
        }
    }
}
