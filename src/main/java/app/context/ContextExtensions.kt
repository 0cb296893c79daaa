/*
 * Returns PaymentSdk.getInstance(context). The PaymentSdkProvider receiver is not used.
 */
package app.context

import android.content.Context

fun PaymentSdkProvider.getPaymentSdk(context: Context): PaymentSdk {
    return PaymentSdk.getInstance(context)
}
