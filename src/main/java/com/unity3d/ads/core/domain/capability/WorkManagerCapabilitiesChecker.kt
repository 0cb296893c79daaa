/*
 * Reports WorkManager support by checking for two classes and for whether the startup
 * InitializationProvider is declared for this package. The class checks use the injectable
 * predicate. The provider check asks PackageManager for the component and treats any thrown
 * exception as absent.
 */
package com.unity3d.ads.core.domain.capability

import android.content.ComponentName
import android.content.Context
import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android

/**
 * Detects WorkManager and the AndroidX App Startup provider.
 */
internal class WorkManagerCapabilitiesChecker(
    private val context: Context,
    private val isClassPresent: (String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {
    /**
     * Whether androidx.startup's InitializationProvider is registered for this package.
     */
    private fun isStartupProviderRegistered(): Boolean =
        runCatching {
            // getProviderInfo throws when the component is not declared, so a successful call
            // alone means it is registered; the returned info is ignored.
            context.packageManager.getProviderInfo(
                ComponentName(context.packageName, STARTUP_PROVIDER_CLASS),
                NO_MATCH_FLAGS,
            )
        }.isSuccess

    /**
     * All three checks run again on every call, with no caching. Entries always appear in the
     * order WorkManager, database implementation, startup provider.
     */
    override fun invoke(): List<Android.Capability> =
        buildList {
            if (isClassPresent(WORK_MANAGER)) {
                add(Android.Capability.CAPABILITY_WORK_MANAGER)
            }
            if (isClassPresent(WORK_DATABASE_IMPL)) {
                add(Android.Capability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL)
            }
            if (isStartupProviderRegistered()) {
                add(Android.Capability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER)
            }
        }

    companion object {
        const val WORK_MANAGER = "androidx.work.WorkManager"
        const val WORK_DATABASE_IMPL = "androidx.work.impl.WorkDatabase_Impl"
        const val STARTUP_PROVIDER_CLASS = "androidx.startup.InitializationProvider"
        private const val NO_MATCH_FLAGS = 0
    }
}
