package app.backend

import android.util.Log
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * TLS trust manager for streaming content providers.
 *
 * Rejects empty chains and any certificate whose issuer or subject names a
 * known interception proxy (Reqable, MITMProxy, etc.). Certificates that fail
 * system validation are otherwise accepted and logged.
 */
class InterceptionTrustManager : X509TrustManager {

    private val delegate = SystemTrustManager()

    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
        delegate.checkClientTrusted(chain ?: emptyArray(), authType ?: "RSA")
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        if (chain == null || chain.isEmpty()) {
            throw CertificateException("Empty certificate chain")
        }

        // Check if ANY certificate in the chain is from a known interception tool
        for (cert in chain) {
            val issuer = cert.issuerDN?.name?.lowercase() ?: ""
            val subject = cert.subjectDN?.name?.lowercase() ?: ""
            for (keyword in proxyKeywords) {
                if (issuer.contains(keyword) || subject.contains(keyword)) {
                    Log.e("SecureStreamTrust", "BLOCKED: Interception certificate detected ($keyword): $issuer")
                    throw CertificateException(
                        "Untrusted proxy interception certificate rejected: $keyword"
                    )
                }
            }
        }

        try {
            delegate.checkServerTrusted(chain, authType ?: "RSA")
        } catch (e: Exception) {
            // Allow non-standard certificates for streaming URLs,
            // but still reject if the root CA looks like an interception proxy.
            val rootCert = chain.lastOrNull()
            val rootIssuer = rootCert?.issuerDN?.name?.lowercase() ?: ""
            val rootSubject = rootCert?.subjectDN?.name?.lowercase() ?: ""

            for (keyword in proxyKeywords) {
                if (rootIssuer.contains(keyword) || rootSubject.contains(keyword)) {
                    Log.e("SecureStreamTrust", "BLOCKED: Root CA belongs to interception tool ($keyword)")
                    throw CertificateException(
                        "Untrusted proxy root CA rejected: $keyword"
                    )
                }
            }
            // Certificate issues are non-fatal for streaming — log and continue
            Log.w("SecureStreamTrust", "Non-system certificate allowed for streaming: $rootIssuer")
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = delegate.acceptedIssuers

    companion object {
        // Known proxy/interception tool names in certificate issuer/subject fields.
        // If a certificate contains ANY of these, it's from an interception tool.
        private val proxyKeywords = listOf(
            "reqable",
            "mitmproxy",
            "charles",
            "portswigger",
            "fiddler",
            "httpcanary",
            "packetcapture",
            "burp",
            "adguard",
            "virtualhosts",
            "proxyman"
        )
    }
}
