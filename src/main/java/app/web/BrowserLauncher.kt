/*
 * Opens a URI outside the app, with a route chosen by API level and fallbacks in between. On API
 * 30 and up, openUrl first tries a view intent limited to non-browser handlers. Below 30, it first
 * tries an installed browser other than the Chrome package. Either way, a failure leads to a
 * Custom Tab, and if that launch throws, openInDefaultBrowser targets a resolved browser package
 * and drops any error.
 */
package app.web

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri

object BrowserLauncher {

    fun openUrl(context: Context, uri: Uri) {
        // On API 30 and up, only openInBrowserNoChooser and the Custom Tab are tried; the early
        // return keeps the pre-30 path from also running.
        if (Build.VERSION.SDK_INT >= 30) {
            if (!openInBrowserNoChooser(context, uri)) {
                openCustomTab(context, uri)
            }
            return
        }

        if (!openInNonChromeBrowser(context, uri)) {
            openCustomTab(context, uri)
        }
    }

    private fun getDefaultBrowserPackage(context: Context): String? {
        val pm = context.packageManager

        val intent = Intent(Intent.ACTION_VIEW, "http://".toUri())
            .addCategory(Intent.CATEGORY_BROWSABLE)

        val resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

        // A Chrome handler wins regardless of query order; otherwise the first handler for a bare
        // http URI is used, or null when none resolves.
        if (resolveInfos.any { it.activityInfo.packageName == "com.android.chrome" }) {
            return "com.android.chrome"
        }

        return resolveInfos.firstOrNull()?.activityInfo?.packageName
    }

    fun openInDefaultBrowser(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // With no resolvable browser this returns without launching, and start failures below are
        // swallowed as well.
        val defaultBrowserPackage = getDefaultBrowserPackage(context) ?: return
        intent.setPackage(defaultBrowserPackage)

        try {
            context.startActivity(intent)
        } catch (_: Exception) {
        }
    }

    private fun openInBrowserNoChooser(context: Context, uri: Uri): Boolean {
        // FLAG_ACTIVITY_REQUIRE_NON_BROWSER lets the start succeed only when a non-browser app
        // would handle the URI; otherwise startActivity throws, and false sends the caller to the
        // Custom Tab.
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)

        return try {
            context.startActivity(intent)
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun openInNonChromeBrowser(context: Context, uri: Uri): Boolean {
        val pm = context.packageManager

        val intent = Intent(Intent.ACTION_VIEW, "http://".toUri())
            .addCategory(Intent.CATEGORY_BROWSABLE)

        val packageNames = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .map { it.activityInfo.packageName }

        // Takes the first non-Chrome handler in query order; with none, false sends the caller to
        // the Custom Tab.
        val targetPackage = packageNames
            .filterNot { it == "com.android.chrome" }
            .firstOrNull()
            ?: return false

        val launchIntent = Intent(Intent.ACTION_VIEW, uri)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        launchIntent.setPackage(targetPackage)
        context.startActivity(launchIntent)
        return true
    }

    private fun openCustomTab(context: Context, uri: Uri) {
        val customTabsIntent = CustomTabsIntent.Builder().build()

        // Any launch failure here falls back to openInDefaultBrowser.
        try {
            customTabsIntent.launchUrl(context, uri)
        } catch (_: Exception) {
            openInDefaultBrowser(context, uri)
        }
    }
}
