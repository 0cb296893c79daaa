package com.evlavex.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.web.BrowserLauncher

/**
 * Handles notification clicks and incoming payment deep links, routing to the
 * browser or to [SplashActivity], and finishes immediately afterwards.
 */
class NotificationRouterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() in step with the intent being handled.
        setIntent(intent)
        handleIntent(intent)
        finish()
    }

    private fun handleIntent(intent: Intent?) {
        val data = intent?.data
        val action = intent?.action

        // The deep-link check runs before any extras are read, so payment links need no package or
        // url extras.
        if (action == Intent.ACTION_VIEW && isPaymentDeepLink(data)) {
            Log.d("NotificationRouter", "Opening app from deep link: $data")
            showPaymentToast(data)
            openSplash()
            return
        }

        val expectedPackage = packageName
        val sourcePackage = intent?.getStringExtra("package")?.trim().orEmpty()

        // A blank or absent package passes; a different non-blank package stops routing, and
        // nothing is opened at all.
        if (!sourcePackage.isNullOrBlank() && sourcePackage != expectedPackage) {
            Log.w("NotificationRouter", "Ignoring notification click for different package=$sourcePackage")
            return
        }

        // A blank click_action falls back to the intent action, which is OPEN_URL for taps built
        // by MyFirebaseMessagingService; an absent one stays null and leads to the splash screen.
        val clickAction = intent?.getStringExtra("click_action")?.trim()
            ?.let { if (it.isBlank()) intent?.action else it }
        val url = intent?.getStringExtra("url")?.trim().orEmpty()

        if (clickAction.orEmpty().equals("OPEN_URL", ignoreCase = true) && isWebUrl(url)) {
            Log.d("NotificationRouter", "Opening notification URL in browser")
            BrowserLauncher.openInDefaultBrowser(this, Uri.parse(url))
            return
        }

        openSplash()
    }

    private fun isPaymentDeepLink(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }

        return uri.scheme.equals("evlavex", ignoreCase = true) &&
            uri.host.equals("payment", ignoreCase = true)
    }

    private fun isWebUrl(url: String): Boolean {
        if (url.isBlank()) {
            return false
        }

        val parsed = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        val scheme = parsed.scheme?.lowercase()

        return (scheme == "http" || scheme == "https") && !parsed.host.isNullOrBlank()
    }

    private fun openSplash() {
        val splashIntent = Intent(this, SplashActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        }

        startActivity(splashIntent)
    }

    private fun showPaymentToast(uri: Uri?) {
        val paymentStatus = uri?.pathSegments?.firstOrNull()?.lowercase().orEmpty()
        val message = when (paymentStatus) {
            "success" -> "PayPal payment success"
            "cancel", "canceled", "cancelled" -> "PayPal payment canceled"
            else -> return
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
