/*
 * Supplies TLS sockets from an SSLContext initialized with SystemTrustManager. Every createSocket
 * overload forwards to that context's factory, then narrows the socket's enabled protocols before
 * returning it.
 */
package app.backend

import java.net.InetAddress
import java.net.Socket
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * Fuerza el uso de TLS 1.2+ en los sockets creados.
 */
class TlsSocketFactory : SSLSocketFactory() {
    /**
     * No key managers are passed, so no client certificate is offered; the context is built once
     * per factory instance.
     */
    private val delegate: SSLSocketFactory = SSLContext
        .getInstance("TLS")
        .apply {
            init(null, arrayOf<TrustManager>(SystemTrustManager()), SecureRandom())
        }
        .socketFactory

    /**
     * Keeps only TLSv1.2 and TLSv1.3, in that order, from what the socket supports, so older
     * versions such as TLSv1 are dropped; a non-SSL socket is returned untouched.
     */
    private fun enableModernTls(socket: Socket): Socket {
        if (socket is SSLSocket) {
            val supportedProtocols = socket.supportedProtocols.toList()
            val preferred = buildList {
                if ("TLSv1.2" in supportedProtocols) add("TLSv1.2")
                if ("TLSv1.3" in supportedProtocols) add("TLSv1.3")
            }
            socket.enabledProtocols = preferred.toTypedArray()
        }
        return socket
    }

    override fun createSocket(): Socket = enableModernTls(delegate.createSocket())

    /**
     * Cipher suites are passed through from the delegate unchanged; only protocols are restricted.
     */
    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        enableModernTls(delegate.createSocket(socket, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket =
        enableModernTls(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        enableModernTls(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket =
        enableModernTls(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        enableModernTls(delegate.createSocket(address, port, localAddress, localPort))
}
