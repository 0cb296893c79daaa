/*
 * Provides a decrypt extension that sends a string and the cached key from ConfigUtils to native
 * AES. The object's init registers this class through NativeBootstrap, which loads the library
 * first.
 */
package com.evlavex.app.utils

import androidx.annotation.Keep
import com.evlavex.app.extra.NativeBootstrap

object CryptoUtils {

    init {
        NativeBootstrap.initCryptoUtils(CryptoUtils::class.java)
    }

    @Keep
    private external fun encryptAesNative(data: String, keyB64: String): String

    @Keep
    private external fun decryptAesNative(data: String, keyB64: String): String

    fun String.decrypt(): String {
        // Without ConfigUtils.getCachedValidateKey this throws IllegalStateException and never
        // reaches native code.
        val key = ConfigUtils.getCachedValidateKey()
            ?: throw IllegalStateException("VALIDATE_KEY is not available")
        return decryptAesNative(this, key)
    }
}
