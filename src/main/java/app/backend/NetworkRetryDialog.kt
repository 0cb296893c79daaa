/*
 * Shows a non-cancelable retry-or-exit dialog for connectivity problems and checks whether the
 * active network really reaches the internet. While the dialog is up, a connectivity callback is
 * registered through watchNetwork. The dismiss listener is the single cleanup point: it
 * unregisters the callback and clears the retry flag, whether dismissal comes from a retry click
 * or from dismissDialog. The retryInFlight flag makes repeated retry taps within one second run
 * onRetry only once.
 */
package app.backend

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.evlavex.app.R
import java.util.concurrent.atomic.AtomicBoolean

class NetworkRetryDialog(private val context: Context) {
    private var dialog: Dialog? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Set by the first retry click and cleared by the delayed reset or by dismissal.
     */
    private val retryInFlight = AtomicBoolean(false)

    /**
     * Returns true only when the active network has internet capability, is validated or partially
     * connected, and uses Wi-Fi, cellular, Ethernet or VPN transport; for example, a network with
     * any other transport returns false.
     */
    fun hasValidInternet(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        val hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val isValidated =
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
                hasPartialConnectivity(caps)
        val hasTransport =
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        return hasInternet && isValidated && hasTransport
    }

    fun showRetryDialog(
        onRetry: () -> Unit,
        onExit: () -> Unit,
    ) {
        // Keeps a second dialog from stacking on top of one that is already showing.
        if (dialog?.isShowing == true) return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_network_retry, null)
        val retryButton = view.findViewById<AppCompatButton>(R.id.retry_button)
        val exitButton = view.findViewById<AppCompatButton>(R.id.channels_button)

        dialog =
            Dialog(context).apply {
                setContentView(view)
                // The back key and outside touches cannot close it, so the dialog closes only
                // through its buttons' handlers or through dismissDialog.
                setCancelable(false)
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                setOnDismissListener { onDialogDismissed(it) }
            }.also {
                retryButton.setOnClickListener { onRetryClicked(onRetry, it) }
                exitButton.setOnClickListener { onExitClicked(onExit, it) }
                // watchNetwork returns early when a callback is already registered.
                watchNetwork(
                    onNetworkAvailable = { noopAvailable() },
                    onNetworkLost = { noopLost() },
                )
                it.show()
            }
    }

    fun hasPartialConnectivity(caps: NetworkCapabilities): Boolean {
        // Below Q the check is skipped and returns false. On Q and above, the constant is looked
        // up by name, and any reflection failure also yields false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        return try {
            val field =
                NetworkCapabilities::class.java.getField(
                    "NET_CAPABILITY_PARTIAL_CONNECTIVITY",
                )
            // The field is static, so it is read with a null receiver.
            val value = field.getInt(null)
            caps.hasCapability(value)
        } catch (t: Throwable) {
            false
        }
    }

    fun dismissDialog() {
        dialog?.dismiss()
        // Clearing the reference lets the next showRetryDialog build a fresh dialog.
        dialog = null
    }

    fun watchNetwork(
        onNetworkAvailable: () -> Unit,
        onNetworkLost: () -> Unit,
    ) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (networkCallback != null) return
        networkCallback = ConnectionCallback(onNetworkAvailable, onNetworkLost)
        // The request requires both internet and validated capabilities, so only validated
        // networks reach onAvailable.
        val request =
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build()
        cm.registerNetworkCallback(request, networkCallback!!)
    }

    fun stopWatchingNetwork() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback?.let { cb ->
            runCatching { cm.unregisterNetworkCallback(cb) }
            networkCallback = null
        }
    }

    private class ConnectionCallback(
        private val onNetworkAvailable: () -> Unit,
        private val onNetworkLost: () -> Unit,
    ) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // NetworkCallback methods are not invoked on the main thread, so each handler is
            // posted to the main looper before it runs.
            Handler(Looper.getMainLooper()).post { onNetworkAvailable() }
        }

        override fun onLost(network: Network) {
            Handler(Looper.getMainLooper()).post { onNetworkLost() }
        }
    }

    private fun onRetryClicked(onRetry: () -> Unit, view: View) {
        // Only the click that flips the flag from false to true runs onRetry; clicks made while it
        // is set are ignored.
        if (retryInFlight.compareAndSet(false, true)) {
            dismissDialog()
            onRetry()
            Handler(Looper.getMainLooper()).postDelayed({ clearRetryInFlight() }, 1000L)
        }
    }

    private fun clearRetryInFlight() {
        retryInFlight.set(false)
    }

    private fun onExitClicked(onExit: () -> Unit, view: View) {
        onExit()
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        // Also runs after the dismissal caused by a retry click, so the callback is always
        // unregistered when the dialog goes away.
        stopWatchingNetwork()
        clearRetryInFlight()
    }

    private fun noopAvailable() {
    }

    private fun noopLost() {
    }
}
