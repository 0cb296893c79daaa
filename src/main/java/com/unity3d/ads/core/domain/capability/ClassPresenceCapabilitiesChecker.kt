/*
 * Reports which optional libraries are present by probing one marker class per capability. Each
 * PROBES entry pairs a capability with a class name. invoke keeps the capabilities whose class the
 * injected predicate accepts; by default that predicate resolves the class without initializing
 * it.
 */
package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android

internal class ClassPresenceCapabilitiesChecker(
    private val isClassPresent: (String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {
    /**
     * The result keeps PROBES order. For example, if only the OkHttp and billing classes resolve,
     * it returns [CAPABILITY_OKHTTP3, CAPABILITY_BILLING_CLIENT].
     */
    override fun invoke(): List<Android.Capability> =
        PROBES.filter { (_, className) -> isClassPresent(className) }.map { (capability, _) -> capability }

    companion object {
        /**
         * Each pair is checked on its own, so Cronet and its fallback provider can be reported
         * separately. Adding a capability means adding one pair here.
         */
        val PROBES: List<Pair<Android.Capability, String>> =
            listOf(
                Android.Capability.CAPABILITY_CRONET to "org.chromium.net.CronetEngine",
                Android.Capability.CAPABILITY_CRONET_FALLBACK_PROVIDER to "org.chromium.net.impl.JavaCronetProvider",
                Android.Capability.CAPABILITY_OKHTTP3 to "okhttp3.OkHttpClient",
                Android.Capability.CAPABILITY_PLAY_SERVICES_BASE to
                    "com.google.android.gms.common.GoogleApiAvailability",
                Android.Capability.CAPABILITY_OMID to "com.iab.omid.library.unity3d.Omid",
                Android.Capability.CAPABILITY_INSTALL_REFERRER to
                    "com.android.installreferrer.api.InstallReferrerClient",
                Android.Capability.CAPABILITY_APP_SET_ID to "com.google.android.gms.appset.AppSet",
                Android.Capability.CAPABILITY_FIREBASE_INSTALLATIONS to
                    "com.google.firebase.installations.FirebaseInstallations",
                Android.Capability.CAPABILITY_BILLING_CLIENT to "com.android.billingclient.api.BillingClient",
                Android.Capability.CAPABILITY_AD_QUALITY to "com.ironsource.adqualitysdk.sdk.IronSourceAdQuality",
            )
    }
}
