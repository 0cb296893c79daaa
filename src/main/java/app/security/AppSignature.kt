/*
 * Reads the running package's first signing certificate, hashes it to Base64 text, and compares
 * that with an expected string to give a VerificationResult; getSignature feeds hashSignature,
 * which feeds verifySignature.
 */
package app.security

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import android.util.Log
import java.security.MessageDigest

// Dapatkan signature dari APK yang sedang berjalan
fun getSignature(context: Context): Signature?
{
    // Below API 28 the GET_SIGNATURES list is read; from API 28 on, the signers come from
    // signingInfo, and only the first entry is taken in either branch.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
    {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_SIGNATURES
        ).signatures.first()
    }
    else
    {
        context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_SIGNING_CERTIFICATES
        ).signingInfo.apkContentsSigners.first()
    }
}

// Hash signature dengan SHA1
fun hashSignature(sig: Signature): String?
{
    return try {
        val md = MessageDigest.getInstance("SHA")
        Base64.encodeToString(
            md.digest(sig.toByteArray()),
            Base64.NO_WRAP
        )
    } catch (e: Exception)
    {
        null
    }
}

/**
 * The match is exact string equality, so expectedSignature must be the same NO_WRAP Base64 text;
 * if either helper yields null, the result is UNKNOWN.
 */
fun Context.verifySignature(expectedSignature: String): VerificationResult
{
    val sig = getSignature(this) ?: return VerificationResult.UNKNOWN
    val hash = hashSignature(sig) ?: return VerificationResult.UNKNOWN
    Log.d("EXPECTED_SIGNATURE", hash)
    return if (hash == expectedSignature) VerificationResult.VALID
    else VerificationResult.INVALID
}
