/*
 * Builds a TLS socket factory together with the X509 trust manager it was built from, using the
 * platform's default trust store. They are returned as a pair so that a client can be given a
 * matching factory and trust manager.
 */
package io.miniapp.core.openplatform.common.network.ssl

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object CertUtil {
    /** A TLS socket factory over the platform's default trust manager. */
    class SslConfig(val socketFactory: SSLSocketFactory, val trustManager: X509TrustManager) {
        companion object {
            fun get(): SslConfig {
                val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory load the system's default trust store.
                factory.init(null as KeyStore?)
                // first() throws NoSuchElementException when the factory yields no
                // X509TrustManager.
                val trustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
                val context = SSLContext.getInstance("TLS")
                // No key managers are given, so the context presents no client certificate; the
                // null random source leaves the default in place.
                context.init(null, arrayOf(trustManager), null)
                return SslConfig(context.socketFactory, trustManager)
            }
        }
    }
}
