/*
 * Resumes an unfinished payment from the record saved in AppPreferences and reports the outcome
 * through RecoveryCallback. recover fetches the payment plans, tries to restore the saved request
 * and check its status, and asks for a license check if that gives no payment URL. Only when the
 * license check fails and the record is still recoverable does it create a new payment. The same
 * ContentApi, preferences, saved state and config are passed along through small callback classes,
 * so each asynchronous step starts the next.
 */
package app.backend

import android.util.Log

object PaymentRecovery {

    /**
     * onAction receives a trimmed, non-blank URL. onEmpty means there is nothing to recover, or no
     * usable method and provider.
     */
    interface RecoveryCallback {
        fun onAction(url: String)
        fun onComplete()
        fun onEmpty()
        fun onError(error: Exception)
    }

    private fun isRecoverable(state: AppPreferences.PaymentRecoveryState): Boolean {
        // A record without a payment id is never recoverable. An expiresAtMs of 0 or less means no
        // expiry, so 0 passes while a time one second in the past fails.
        return !state.paymentId.isNullOrBlank() &&
                (state.expiresAtMs <= 0L || state.expiresAtMs > System.currentTimeMillis())
    }

    fun recover(callback: RecoveryCallback) {
        val prefs = AppPreferences()
        // A missing record and an existing license key both end in onEmpty before any network
        // call.
        val recovery = prefs.loadLastPaymentRecord() ?: return callback.onEmpty()
        if (!prefs.licenseKey.isNullOrBlank()) return callback.onEmpty()

        val contentApi = ContentApi()
        contentApi.fetchPlans(PlansCallback(contentApi, prefs, recovery, callback))
    }

    private fun precheckAndCreate(
        contentApi: ContentApi,
        prefs: AppPreferences,
        state: AppPreferences.PaymentRecoveryState,
        config: ContentApi.PaymentConfig,
        callback: RecoveryCallback
    ) {
        // Both lookups must succeed. If no provider offers any method, method is null and the
        // provider lookup returns null as well.
        val method = findMatchingMethod(state, config)
        val provider = findMatchingProvider(state, config, method)
        if (method == null || provider == null) {
            return callback.onEmpty()
        }
        // This runs before createPayment, so it happens whether or not the create call succeeds.
        prefs.saveLastPaymentRecord(method.name, provider.getId(), state.email)
        contentApi.createPayment(method, config, provider, state.paymentId, PrecheckCallback(prefs, callback))
    }

    private fun resumeOrRequest(
        contentApi: ContentApi,
        prefs: AppPreferences,
        state: AppPreferences.PaymentRecoveryState,
        config: ContentApi.PaymentConfig,
        callback: RecoveryCallback
    ) {
        // If no request can be restored from the saved state, the status check is skipped and the
        // license check runs directly.
        val request = contentApi.restorePaymentRequest(state, true)
        if (request != null) {
            contentApi.checkStatus(
                request,
                config,
                StatusCallback(callback, contentApi, prefs, state, config)
            )
        } else {
            requestRecovery(contentApi, prefs, state, config, callback)
        }
    }

    private fun requestRecovery(
        contentApi: ContentApi,
        prefs: AppPreferences,
        state: AppPreferences.PaymentRecoveryState,
        config: ContentApi.PaymentConfig,
        callback: RecoveryCallback
    ) {
        // A non-blank admin id stored with the payment takes precedence over the one in the
        // fetched config.
        contentApi.checkLicense(
            (state.adminId?.takeIf { it.isNotBlank() }) ?: config.getAdminId(),
            state.paymentId,
            LicenseCheckCallback(callback, state, contentApi, prefs, config)
        )
    }

    private class PrecheckCallback(
        private val appPreferences: AppPreferences,
        private val callback: RecoveryCallback
    ) : ContentApi.ResultCallback<ContentApi.PaymentRequest> {
        override fun onSuccess(request: ContentApi.PaymentRequest) {
            // The session is passed to savePaymentRecord before either outcome is reported.
            appPreferences.savePaymentRecord(request.session)
            val url = request.getCheckoutUrl()?.trim().orEmpty()
            // Only a pending request with a checkout URL leads to onAction. Any other state is
            // reported as complete.
            if (request.isPending() && url.isNotBlank()) {
                callback.onAction(url)
            } else {
                callback.onComplete()
            }
        }

        override fun onError(error: Exception) {
            Log.w("PaymentRecovery", "Payment recovery create/precheck failed: ${error.message}")
            callback.onError(error)
        }
    }

    private class PlansCallback(
        private val contentApi: ContentApi,
        private val prefs: AppPreferences,
        private val state: AppPreferences.PaymentRecoveryState,
        private val callback: RecoveryCallback
    ) : ContentApi.ResultCallback<ContentApi.PaymentConfig> {
        override fun onSuccess(config: ContentApi.PaymentConfig) {
            resumeOrRequest(contentApi, prefs, state, config, callback)
        }

        override fun onError(error: Exception) {
            Log.w("PaymentRecovery", "Payment recovery plans fetch failed: ${error.message}")
            callback.onError(error)
        }
    }

    private class StatusCallback(
        private val callback: RecoveryCallback,
        private val contentApi: ContentApi,
        private val prefs: AppPreferences,
        private val state: AppPreferences.PaymentRecoveryState,
        private val config: ContentApi.PaymentConfig
    ) : ContentApi.ResultCallback<ContentApi.ContentResult> {
        override fun onSuccess(result: ContentApi.ContentResult) {
            val paymentUrl = result.getPaymentUrl()?.trim().orEmpty()
            val hasPaymentUrl = result.hasPaymentUrl()
            // Both the flag and a non-blank URL are needed. A flag with an empty URL falls through
            // to the license check.
            if (hasPaymentUrl && paymentUrl.isNotBlank()) {
                callback.onAction(paymentUrl)
                return
            }
            requestRecovery(contentApi, prefs, state, config, callback)
        }

        override fun onError(error: Exception) {
            Log.w("PaymentRecovery", "Payment recovery status check failed: ${error.message}")
            // A failed status check is not reported to the caller. It falls back to the license
            // check, just like a missing URL.
            requestRecovery(contentApi, prefs, state, config, callback)
        }
    }

    private class LicenseCheckCallback(
        private val callback: RecoveryCallback,
        private val state: AppPreferences.PaymentRecoveryState,
        private val contentApi: ContentApi,
        private val prefs: AppPreferences,
        private val config: ContentApi.PaymentConfig
    ) : ContentApi.ResultCallback<ContentApi.LicenseResult> {
        override fun onSuccess(result: ContentApi.LicenseResult) {
            val actionUrl = result.getActionUrl()?.trim().orEmpty()
            val hasAction = result.hasAction()
            // The URL is used only when hasAction is true and the trimmed URL is not blank.
            if (hasAction && actionUrl.isNotBlank()) {
                callback.onAction(actionUrl)
            } else {
                callback.onComplete()
            }
        }

        override fun onError(error: Exception) {
            Log.w("PaymentRecovery", "Payment recovery YoLicense check failed: ${error.message}")
            // Only a failed license check can lead to creating a new payment, and only while the
            // saved payment id is set and not expired.
            if (isRecoverable(state)) {
                precheckAndCreate(contentApi, prefs, state, config, callback)
            } else {
                callback.onError(error)
            }
        }
    }

    // Prefers the stored method when a provider supports it, else the first supported method.
    private fun findMatchingMethod(
        state: AppPreferences.PaymentRecoveryState,
        config: ContentApi.PaymentConfig
    ): ContentApi.PaymentMethod? {
        val preferredName = state.method.orEmpty()
        // The stored name is matched ignoring case. It is kept only if some provider returns a
        // config for that method; otherwise the first method in declaration order that any
        // provider supports is used.
        ContentApi.PaymentMethod.values().firstOrNull { method ->
            method.name.equals(preferredName, ignoreCase = true) &&
                config.getProviders().any { provider -> provider.getMethodConfig(method) != null }
        }?.let { return it }
        return ContentApi.PaymentMethod.values().firstOrNull { method ->
            config.getProviders().any { provider -> provider.getMethodConfig(method) != null }
        }
    }

    // Prefers the stored provider when it supports the method, else the first one that does.
    private fun findMatchingProvider(
        state: AppPreferences.PaymentRecoveryState,
        config: ContentApi.PaymentConfig,
        method: ContentApi.PaymentMethod?
    ): ContentApi.PaymentProvider? {
        if (method == null) return null
        // Provider ids are compared with the saved planId, so a provider is preferred only when
        // its id equals that stored value.
        return config.getProviders().firstOrNull { provider ->
            provider.getId() == state.planId && provider.getMethodConfig(method) != null
        } ?: config.getProviders().firstOrNull { provider -> provider.getMethodConfig(method) != null }
    }
}
