package app.security

/**
 * Outcome of verifySignature: the signing certificate's digest matches, differs, or can't be read.
 */
enum class VerificationResult {
    VALID,
    INVALID,
    UNKNOWN
}
