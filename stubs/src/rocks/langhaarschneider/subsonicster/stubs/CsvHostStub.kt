/*
 * Stand-in for the web host of the card CSV files, for tests and manual runs (not part of the
 * app): serves the files under one folder over HTTPS, a request's path being the file's path under
 * that folder. Its certificate is issued by a certificate authority made for the run, so a JVM
 * that trusts that authority (javax.net.ssl.trustStore) and maps the host name to 127.0.0.1
 * (-Djdk.net.hosts.file) reaches it at the app's own fixed https URLs, on port 443.
 */
package rocks.langhaarschneider.subsonicster.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import okhttp3.tls.HeldCertificate

class CsvHostStub(private val root: File, private val authority: HeldCertificate, private val hostName: String) {
    private var server: HttpServer? = null

    fun start(port: Int = 443) {
        server = startStubServer(port, serverCertificate(hostName, issuer = authority)) { exchange ->
            val file = File(root, exchange.requestURI.path).canonicalFile
            if (file.isFile && file.path.startsWith(root.canonicalPath + File.separator)) {
                exchange.reply(200, "text/csv", file.readBytes())
            } else {
                exchange.reply(404, "text/plain", "Not found".toByteArray())
            }
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
