/*
 * Probes a fixed list of encoded URLs on a background coroutine. When enough of them fail, it
 * tells the caller and shows a non-cancelable dialog whose only button ends the process.
 * checkAllUrls decodes each entry, probes the URLs one after another with openAndCheck, and then
 * switches to the main thread for the callback and the dialog. The context must still be able to
 * host an AlertDialog at that point.
 */
package app.backend

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.evlavex.app.R
import java.net.HttpURLConnection
import java.net.URL
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UrlReachabilityChecker(private val context: Context) {
    private val scope = CoroutineScope(Dispatchers.IO)

    // Base64-encoded, decoded before each check.
    private val encodedUrls = listOf(
        "aHR0cHM6Ly9wYWdlYWQyLmdvb2dsZXN5bmRpY2F0aW9uLmNvbS9wYWdlYWQvanMvYWRzYnlnb29nbGUuanM=",
        "aHR0cHM6Ly9zZWN1cmVwdWJhZHMuZy5kb3VibGVjbGljay5uZXQvdGFnL2pzL2dwdC5qcw=="
    )

    private fun decodeBase64(base64: String): String {
        val decodedBytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT)
        return String(decodedBytes)
    }

    // Returns true when the URL does not answer with HTTP 200.
    private suspend fun openAndCheck(urlString: String): Boolean {
        // Any exception, such as a malformed URL, a timeout or no network, returns true and so
        // counts as a failure.
        return try {
            val url = URL(urlString)
            val connection = withContext(Dispatchers.IO) {
                url.openConnection() as HttpURLConnection
            }
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            connection.connect()

            val responseCode = connection.responseCode
            connection.disconnect()
            responseCode != 200
        } catch (e: Exception) {
            true
        }
    }

    fun checkAllUrls(callback: (Boolean) -> Unit) {
        scope.launch {
            val decoded = encodedUrls.map { decodeBase64(it) }
            val results = decoded.map { openAndCheck(it) }
            // With two URLs the threshold is 2 / 2 = 1, so a single failed probe is enough to
            // block. Integer division rounds odd list sizes down.
            val shouldBlock = results.count { it } >= encodedUrls.size / 2

            // The callback runs before the dialog appears, and both run on the main thread.
            withContext(Dispatchers.Main) {
                callback(shouldBlock)
                if (shouldBlock) {
                    showBlockDialog()
                }
            }
        }
    }

    private fun showBlockDialog() {
        val dialog = AlertDialog.Builder(context).apply {
            setTitle(context.getString(R.string.check_failed_title))
            setMessage(context.getString(R.string.check_failed_message))
            setCancelable(false)
            setPositiveButton(context.getString(R.string.check_failed_exit)) { _, _ ->
                onDialogExit()
            }
        }
        dialog.create().show()
    }

    private fun onDialogExit() {
        exitProcess(0)
    }
}
