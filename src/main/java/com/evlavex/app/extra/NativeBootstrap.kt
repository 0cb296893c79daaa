/*
 * Loads the streambridge native library once and forwards calls to its JNI functions; each public
 * method loads the library before its native call, so callers need no setup order.
 */
package com.evlavex.app.extra

import android.os.Build
import androidx.annotation.Keep

object NativeBootstrap {
    /**
     * SYNCHRONIZED lazy runs loadLibrary at most once, even when several threads call ensureLoaded
     * at the same time.
     */
    private val nativeLoader = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        System.loadLibrary("streambridge")
    }

    fun ensureLoaded() {
        nativeLoader.value
    }

    @JvmStatic
    fun detectRuntimeThreat(): String? {
        ensureLoaded()
        // Passes true only when the device runs below API 29.
        return nativeDetectRuntimeThreat(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
    }

    /**
     * The init methods hand a class object to native code, so each must run before that class uses
     * its own external functions.
     */
    @JvmStatic
    fun initSignatureVerifier(target: Class<*>) {
        ensureLoaded()
        nativeInitSignatureVerifier(target)
    }

    @JvmStatic
    fun initCryptoUtils(target: Class<*>) {
        ensureLoaded()
        nativeInitCryptoUtils(target)
    }

    @JvmStatic
    fun initConfigUtils(target: Class<*>) {
        ensureLoaded()
        nativeInitConfigUtils(target)
    }

    @JvmStatic
    fun initSignatureUtils(target: Class<*>) {
        ensureLoaded()
        nativeInitSignatureUtils(target)
    }

    @Keep
    @JvmStatic
    external fun nativeDetectRuntimeThreat(sdkLT29: Boolean): String?

    @Keep
    @JvmStatic
    external fun nativeInitSignatureVerifier(target: Class<*>)

    @Keep
    @JvmStatic
    external fun nativeInitCryptoUtils(target: Class<*>)

    @Keep
    @JvmStatic
    external fun nativeInitConfigUtils(target: Class<*>)

    @Keep
    @JvmStatic
    external fun nativeInitSignatureUtils(target: Class<*>)
}
