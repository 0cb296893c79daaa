package com.unity3d.ads.core.domain.capability

/**
 * A capability is present when its class resolves on this host classpath, without running any
 * static initializers. A failed [Class.forName] makes `runCatching` yield a failed [Result].
 */
internal fun isClassResolvable(className: String): Boolean =
    runCatching {
        // Uses this SDK's class loader, so only classes visible to that loader count as present.
        Class.forName(className, false, CapabilitiesChecker::class.java.classLoader)
    }.isSuccess
