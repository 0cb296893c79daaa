/*
 * Reports whether the recorded installer package starts with the given Installer's packageName,
 * returning null when no installer is recorded or any Throwable is thrown.
 */
package app.security

import android.content.Context
import android.os.Build

fun Context.checkInstaller(installer: Installer): Boolean? {

    return try {

        val pm = packageManager
        val pkg = packageName

        val installerPackageName =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                pm.getInstallSourceInfo(pkg)
                    .installingPackageName
                    ?: return null
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(pkg)
                    ?: return null
            }

        // A prefix match, so a longer installer name sharing that prefix also passes.
        installerPackageName.startsWith(installer.packageName)

    } catch (e: Throwable) {
        null
    }
}
