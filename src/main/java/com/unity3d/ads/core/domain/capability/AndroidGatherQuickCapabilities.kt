/*
 * Merges every checker's capability list into one Android quick-capabilities message, which is
 * built on first invoke and returned unchanged after that.
 */
package com.unity3d.ads.core.domain.capability

import gatewayprotocol.v1.InitializationRequestOuterClass.QuickCapabilities.Android
import gatewayprotocol.v1.QuickCapabilitiesKt
import gatewayprotocol.v1.android

public class AndroidGatherQuickCapabilities(
    private val checkers: List<CapabilitiesChecker>,
) : GatherQuickCapabilities {
    /**
     * Lazy, so the checkers run only once. Order follows the checkers list, and flatMap keeps
     * duplicates across checkers.
     */
    private val capabilities: Android by lazy {
        QuickCapabilitiesKt.android {
            capabilities += checkers.flatMap { it() }
        }
    }

    override fun invoke(): Android = capabilities
}
