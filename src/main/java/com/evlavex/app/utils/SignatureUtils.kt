/*
 * Returns the app signature string computed in native code; the first use of the object runs init,
 * which loads the library and registers this class.
 */
package com.evlavex.app.utils

import android.content.Context
import androidx.annotation.Keep
import com.evlavex.app.extra.NativeBootstrap

object SignatureUtils {

    init {
        NativeBootstrap.initSignatureUtils(SignatureUtils::class.java)
    }

    @Keep
    private external fun getAppSignatureNative(context: Context): String

    fun getAppSignature(context: Context): String {
        return getAppSignatureNative(context)
    }
}
