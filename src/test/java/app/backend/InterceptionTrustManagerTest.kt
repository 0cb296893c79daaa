/*
 * A Robolectric test that InterceptionTrustManager throws CertificateException for a self-signed
 * certificate outside the system's trust, even though none of the certificate's names points to an
 * interception tool.
 */
package app.backend

import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/** A self-signed certificate for stream.example.test, with no interception tool in its names. */
private val selfSigned = """
-----BEGIN CERTIFICATE-----
MIIBkjCCATmgAwIBAgIUPwZrtkn1UYGZUgpMMbbzqlcn+mIwCgYIKoZIzj0EAwIw
HjEcMBoGA1UEAwwTc3RyZWFtLmV4YW1wbGUudGVzdDAgFw0yNjEyMTYxNzE5Mjha
GA8yMTI2MTEyMjE3MTkyOFowHjEcMBoGA1UEAwwTc3RyZWFtLmV4YW1wbGUudGVz
dDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABCh/WbN3YVxVdGtJ8Gx1pzL3tayZ
7yvEbrYOzjBDtN31vgIFLkrMgxBMXnCuwVzs3DPYsdothYs5I6o6bJ/OisijUzBR
MB0GA1UdDgQWBBTjOGHdJ9JSJFYn4A7v3ZGtu5crbzAfBgNVHSMEGDAWgBTjOGHd
J9JSJFYn4A7v3ZGtu5crbzAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0cA
MEQCIGSVzgdoYtxoxTcDz9qzteza2sNnvxWjoo4tnMfv3mznAiAwC/BRDgT6MYDs
20O8re7a9trqbKoubAt3qREU8ROAIQ==
-----END CERTIFICATE-----
""".trimIndent()

@RunWith(RobolectricTestRunner::class)
class InterceptionTrustManagerTest {

    @Test
    fun aCertificateTheSystemDoesNotTrustIsRejected() {
        val certificate = CertificateFactory.getInstance("X.509")
            .generateCertificate(selfSigned.byteInputStream()) as X509Certificate
        assertThrows(CertificateException::class.java) {
            // A chain of one certificate is enough: the trust manager must reject it on trust
            // alone, not only when a name looks suspicious.
            InterceptionTrustManager().checkServerTrusted(arrayOf(certificate), "ECDHE_ECDSA")
        }
    }
}
