/*
 * Declares how a TLS socket helper plugs in: it says which sockets, and optionally which
 * factories, it handles, sets TLS extensions for a hostname and protocols, and reads the
 * negotiated protocol.
 */
package app.net.tls

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

interface SocketAdapter {

    fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean = false

    fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? = null

    fun matchesSocket(sslSocket: SSLSocket): Boolean

    fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)

    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun isSupported(): Boolean
}
