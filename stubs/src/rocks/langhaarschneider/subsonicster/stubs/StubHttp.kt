/*
 * Stub plumbing shared by the stand-in servers in stubs/ (not part of the app): an HTTP or HTTPS
 * server on 127.0.0.1 with its certificates, query parsing and replies.
 */
package rocks.langhaarschneider.subsonicster.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.SSLContext
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/** Starts handler on 127.0.0.1:port (0 = any free port), over TLS when sslContext is given. */
fun startStubServer(port: Int, sslContext: SSLContext?, handler: HttpHandler): HttpServer {
    val address = InetSocketAddress(InetAddress.getByName("127.0.0.1"), port)
    val server = if (sslContext == null) {
        HttpServer.create(address, 0)
    } else {
        HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(sslContext) }
    }
    server.createContext("/") { exchange ->
        try {
            handler.handle(exchange)
        } catch (e: Exception) {
            e.printStackTrace()
            exchange.close()
        }
    }
    server.executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
    server.start()
    return server
}

/**
 * A certificate for 127.0.0.1 and the given host names, self-signed, or issued by [issuer].
 */
fun serverCertificate(vararg hostNames: String, issuer: HeldCertificate? = null): SSLContext {
    val builder = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1")
    hostNames.forEach { builder.addSubjectAlternativeName(it) }
    issuer?.let { builder.signedBy(it) }
    val held = builder.build()
    val certificates = HandshakeCertificates.Builder()
        .heldCertificate(held, *listOfNotNull(issuer?.certificate).toTypedArray())
        .build()
    return certificates.sslContext()
}

/** A certificate authority whose certificate [trustStore] writes for a client's trust store. */
fun certificateAuthority(): HeldCertificate = HeldCertificate.Builder().certificateAuthority(0).build()

/** Writes a PKCS12 trust store holding the authority's certificate, password "changeit". */
fun HeldCertificate.trustStore(file: File): File {
    val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
    store.setCertificateEntry("stub-ca", certificate)
    file.outputStream().use { store.store(it, "changeit".toCharArray()) }
    return file
}

fun HttpExchange.queryParameters(): Map<String, String> =
    (requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate { pair ->
        val name = pair.substringBefore('=')
        val value = pair.substringAfter('=', "")
        URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

fun HttpExchange.reply(status: Int, contentType: String, body: ByteArray) {
    responseHeaders.add("Content-Type", contentType)
    sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    responseBody.use { it.write(body) }
}
