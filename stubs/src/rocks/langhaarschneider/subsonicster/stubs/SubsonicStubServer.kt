/*
 * Stand-in for a Subsonic-API music server, for tests and manual runs (not part of the app; a real
 * server such as Navidrome takes its place in use). It serves the MP3 files of one folder, read
 * with their ID3 tags through mp3agic, and answers the calls the app makes: rest/ping,
 * rest/search3 and rest/stream, with or without ".view", as JSON (f=json). u and p authenticate;
 * p is the plain password or "enc:" and its UTF-8 bytes in hex.
 *
 * From the command line (after mvn test-compile):
 *   mvn -q org.codehaus.mojo:exec-maven-plugin:3.6.2:java -Dexec.classpathScope=test \
 *     -Dexec.mainClass=rocks.langhaarschneider.subsonicster.stubs.SubsonicStubServerKt \
 *     -Dexec.args="src/test/resources/music 4040 player secret [https]"
 */
package rocks.langhaarschneider.subsonicster.stubs

import com.google.gson.GsonBuilder
import com.mpatric.mp3agic.Mp3File
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.RandomAccessFile
import javax.net.ssl.SSLContext

class SubsonicStubServer(
    musicDir: File,
    private val username: String,
    private val password: String
) {
    class Track(val id: String, val file: File, val mp3: Mp3File) {
        private val tag = mp3.id3v2Tag ?: mp3.id3v1Tag
        val title: String = tag?.title ?: file.nameWithoutExtension
        val artist: String = tag?.artist.orEmpty()
        val album: String = tag?.album.orEmpty()
        val year: Int? = tag?.year?.trim()?.toIntOrNull()
        // From the constant bit rate: mp3agic finds too few frames in these files for its own length.
        val durationSeconds: Int = (file.length() * 8 / (mp3.bitrate * 1000L)).toInt()
    }

    val tracks: List<Track> = (musicDir.listFiles { f -> f.extension.equals("mp3", true) } ?: emptyArray())
        .sortedBy { it.name }
        .mapIndexed { index, file -> Track("song-${index + 1}", file, Mp3File(file)) }

    private val gson = GsonBuilder().create()
    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:4040 */
    fun start(port: Int = 0, sslContext: SSLContext? = null): String {
        val started = startStubServer(port, sslContext, ::handle)
        server = started
        val scheme = if (sslContext == null) "http" else "https"
        return "$scheme://127.0.0.1:${started.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val params = exchange.queryParameters()
        val call = exchange.requestURI.path.removeSuffix(".view")
        if (!call.startsWith("/rest/")) return exchange.reply(404, "text/plain", "Not found".toByteArray())
        if (params["u"] != username || decodePassword(params["p"]) != password) {
            return answer(exchange, "failed", "error" to mapOf("code" to 40, "message" to "Wrong username or password."))
        }
        when (call) {
            "/rest/ping" -> answer(exchange, "ok")
            "/rest/search3" -> search(exchange, params)
            "/rest/stream" -> stream(exchange, params["id"])
            else -> answer(exchange, "failed", "error" to mapOf("code" to 0, "message" to "Unknown call $call"))
        }
    }

    private fun decodePassword(p: String?): String? {
        if (p == null || !p.startsWith("enc:")) return p
        val hex = p.removePrefix("enc:")
        return String(ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }, Charsets.UTF_8)
    }

    /** Songs whose title, artist and album together hold every word of the query, ignoring case. */
    private fun search(exchange: HttpExchange, params: Map<String, String>) {
        val words = params["query"].orEmpty().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val count = params["songCount"]?.toIntOrNull() ?: 20
        val songs = tracks.filter { track ->
            val text = "${track.title} ${track.artist} ${track.album}".lowercase()
            words.all { it in text }
        }.take(count).map(::songJson)
        val result = if (songs.isEmpty()) emptyMap() else mapOf("song" to songs)
        answer(exchange, "ok", "searchResult3" to result)
    }

    private fun songJson(track: Track): Map<String, Any?> = mapOf(
        "id" to track.id, "parent" to "folder-1", "isDir" to false, "title" to track.title,
        "artist" to track.artist, "album" to track.album, "year" to track.year,
        "duration" to track.durationSeconds, "bitRate" to track.mp3.bitrate,
        "size" to track.file.length(), "contentType" to "audio/mpeg", "suffix" to "mp3",
        "path" to track.file.name, "created" to "2026-01-01T00:00:00.000Z",
        "albumId" to "album-${track.album.hashCode()}", "artistId" to "artist-${track.artist.hashCode()}",
        "type" to "music"
    ).filterValues { it != null }

    /** The file's bytes as audio/mpeg, honouring a "bytes=start-[end]" Range header. */
    private fun stream(exchange: HttpExchange, id: String?) {
        val track = tracks.firstOrNull { it.id == id }
            ?: return answer(exchange, "failed", "error" to mapOf("code" to 70, "message" to "Song not found"))
        val length = track.file.length()
        val range = exchange.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d+)-(\\d*)").find(it) }
        val start = range?.groupValues?.get(1)?.toLong() ?: 0L
        val end = range?.groupValues?.get(2)?.toLongOrNull()?.coerceAtMost(length - 1) ?: (length - 1)
        if (start >= length) {
            exchange.responseHeaders.add("Content-Range", "bytes */$length")
            return exchange.reply(416, "text/plain", ByteArray(0))
        }
        val bytes = ByteArray((end - start + 1).toInt())
        RandomAccessFile(track.file, "r").use { it.seek(start); it.readFully(bytes) }
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $start-$end/$length")
        exchange.reply(if (range != null) 206 else 200, "audio/mpeg", bytes)
    }

    private fun answer(exchange: HttpExchange, status: String, vararg content: Pair<String, Any>) {
        val body = mapOf("status" to status, "version" to "1.16.1") + content
        exchange.reply(200, "application/json", gson.toJson(mapOf("subsonic-response" to body)).toByteArray())
    }
}

fun main(args: Array<String>) {
    val stub = SubsonicStubServer(File(args[0]), args.getOrElse(2) { "player" }, args.getOrElse(3) { "secret" })
    val tls = if (args.getOrNull(4) == "https") serverCertificate("localhost") else null
    val url = stub.start(args.getOrElse(1) { "4040" }.toInt(), tls)
    println("Subsonic stub serving ${stub.tracks.size} songs at $url (Ctrl+C stops it)")
    Thread.currentThread().join()
}
