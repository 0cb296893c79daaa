package com.evlavex.app.extra

import androidx.annotation.Keep

/**
 * Native check of the app signature against the release signature. Its native method is
 * registered by the streambridge library on first access.
 */
object SignatureVerifier {

    init {
        NativeBootstrap.initSignatureVerifier(SignatureVerifier::class.java)
    }

    @Keep
    external fun verifySignature(signature: String): Boolean
}
