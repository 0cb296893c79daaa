/*
 * Receives ContentApi results for a license scan and handles each one on
 * PaymentDialog.Scanner.handler. Failures and results without a license schedule another try in
 * 5000 ms, for as long as shouldRetry allows it. A license stops scanning, clears the pending
 * state and is stored, then is handed to the dialog if it is still added.
 */
package app.account

import app.backend.ContentApi

class ScanCallback : ContentApi.ResultCallback<ContentApi.ContentResult> {

    private fun handleResult(r: ContentApi.ContentResult) {
        when {
            !r.isSuccess || r.license.isNullOrBlank() -> {
                // schedule another attempt
                if (PaymentDialog.Scanner.shouldRetry()) {
                    PaymentDialog.Scanner.retryLater(PaymentDialog.Scanner.instance, 5000L)
                }
            }
            else -> {
                PaymentDialog.Scanner.setScanning(false)
                PaymentDialog.Scanner.instance.setPending(null)
                PaymentDialog.Scanner.instance.setLicense(r.license)

                PaymentDialog.Scanner.dialogRef?.get()?.let {
                    if (it.isAdded) {
                        val lic = PaymentDialog.Scanner.instance.getLicense()
                        // The stored license is taken and cleared, so it is delivered at most
                        // once; when no added dialog exists, it stays stored in instance.
                        PaymentDialog.Scanner.instance.setLicense(null)
                        if (!lic.isNullOrBlank()) {
                            it.onPaymentLicenseReady(lic)
                        }
                    }
                }
            }
        }
    }
    override fun onSuccess(value: ContentApi.ContentResult) {
        PaymentDialog.Scanner.handler.post { handleResult(value) }
    }

    override fun onError(error: Exception) {
        PaymentDialog.Scanner.handler.post {
            if (PaymentDialog.Scanner.shouldRetry()) {
                PaymentDialog.Scanner.retryLater(PaymentDialog.Scanner.instance, 5000L)
            }
        }
    }
}
