package app.backend

import android.util.Log
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * TLS trust manager for streaming content providers.
 *
 * Rejects empty chains and any certificate whose issuer or subject names a
 * known interception proxy (Reqable, MITMProxy, etc.), and any chain that fails
 * system validation.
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
            // A root CA that looks like an interception proxy is named in the rejection.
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
            Log.w("SecureStreamTrust", "Non-system certificate rejected: $rootIssuer")
            throw e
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
