/*
 * Runs the scan-and-play flow without a camera. scan renders a QR code into a luminance buffer,
 * wraps it in Frame, and hands it to the analyzer that the scanner screen exposes through
 * FrameAnalyzerKey. Each test gets a SubsonicStubServer, camera permission, a stored
 * hitster-de.csv and a registered MP3 decoder, so playback can reach the ready state. Player
 * progress follows the main looper's clock, which waitForPlayer advances. audioPlayer pulls the
 * player out of the Hilt component so its state can be checked directly.
 */
package rocks.langhaarschneider.subsonicster

import android.Manifest
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import android.view.WindowManager
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import androidx.media3.common.Player
import dagger.hilt.internal.GeneratedComponentManagerHolder
import dagger.internal.Provider
import java.io.File
import java.lang.reflect.ParameterizedType
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import rocks.langhaarschneider.subsonicster.stubs.SubsonicStubServer
import rocks.langhaarschneider.subsonicster.ui.screens.FrameAnalyzerKey
import rocks.langhaarschneider.subsonicster.util.AudioPlayer

class ScannerScreenTest : AppTest() {
    /**
     * The scanner's idle prompt, shown again after a song ends or after Next card.
     */
    private val SCANNING = "Point the camera at a card's QR code"

    private lateinit var server: SubsonicStubServer
    private lateinit var url: String

    @Before
    fun setUpDevice() {
        server = SubsonicStubServer(musicDir, USER, PASSWORD)
        url = server.start()
        // Granted so the screen offers the scanner instead of the permission notice.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Only this card set is stored. The fr card scanned in
        // cardsWithoutCsvEntryAskForTheNextCard relies on having no file of its own.
        File("src/test/resources/csv-host/example-user/songseeker-hitster-playlists/main/hitster-de.csv")
            .copyTo(File(app.filesDir, "csv_files/hitster-de.csv"))
        // The device's MP3 decoder: Robolectric's codec shadow, giving each MPEG-2 layer III frame of
        // the test songs (22.05 kHz mono) its 576 samples of 16-bit PCM, silent.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("stub.mp3.decoder").setIsEncoder(false)
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 22050, 1))
                        .build()
                ).build()
        )
        // Setting the input position to its limit marks the whole input as consumed on each call.
        ShadowMediaCodec.addDecoder("stub.mp3.decoder", ShadowMediaCodec.CodecConfig(4096, 4096) { input, output ->
            input.position(input.limit())
            output.put(ByteArray(576 * 2))
        })
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun scannedCardPlaysFromTheServer() {
        saveServer(url)
        open("Scan Remote")
        // The stored CSV maps card 42 to a song the server has; the diagnostics test shows it as
        // Summer Breeze - The Testers.
        scan("https://www.hitstergame.com/de/00042")
        waitForPlayer("Playing")
        compose.onNodeWithText("Buffered", substring = true).assertIsDisplayed()
        val player = audioPlayer()
        // Besides the label, the player itself must report the ready state.
        assertEquals(Player.STATE_READY, player.getPlayerState())
        open("Pause")
        waitForPlayer("Paused")
        assertFalse(player.isPlaying())
        open("Play")
        waitForPlayer("Playing")

        val position = player.getCurrentPosition()
        open("+10 s")
        // The check allows more than 10 s, since playback may move on between the two reads.
        assertTrue(player.getCurrentPosition() >= position + 10_000)
        // When the song ends, the scanner is back.
        waitForPlayer(SCANNING)

        scan("https://www.hitstergame.com/de/00042")
        waitForPlayer("Playing")
        // Next card ends the second playback and returns to the prompt without waiting for the
        // song to end.
        open("Next card")
        waitForText(SCANNING).assertIsDisplayed()
    }

    @Test
    fun cardsWithoutCsvEntryAskForTheNextCard() {
        saveServer(url)
        open("Scan Remote")
        // Card 99 has no row in the stored CSV.
        scan("https://www.hitstergame.com/de/00099")
        waitForText("Song not found in CSV file. Please scan next card.").assertIsDisplayed()
        open("Next card")
        // No stored hitster-fr.csv and no host to download it from.
        scan("https://www.hitstergame.com/fr/00001")
        waitForText("CSV file not found. Please import the card set first.").assertIsDisplayed()
    }

    @Test
    fun songTheServerLacksIsNotPlayed() {
        saveServer(url)
        open("Scan Remote")
        scan("https://www.hitstergame.com/de/00044")
        // Card 44 is in the CSV, but the server lacks its song, so no playback label may appear.
        waitForText("\"Missing Song\" by Nobody was not found on the SubSonic server").assertIsDisplayed()
        assertTrue(compose.onAllNodesWithText("Playing").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun scanWithoutServerAsksForOne() {
        open("Scan Remote")
        compose.waitForIdle()
        // The flag is set while the scanner is open and must be cleared after Back; waitUntil
        // allows for the clearing to happen after recomposition.
        assertTrue(keepsScreenOn())
        scan("https://www.hitstergame.com/de/00042")
        waitForText("Please configure SubSonic server first").assertIsDisplayed()
        open("Back")
        compose.waitUntil { !keepsScreenOn() }
    }

    private fun keepsScreenOn() =
        compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun diagnosticsShowWhatTheScanMatched() {
        saveServer(url)
        open("Configure AbraFifi")
        scrolledTo(compose.onNode(isToggleable())).performClick()
        // The test waits for the switch to read on before leaving, so the scanner sees the stored
        // setting.
        compose.waitUntil { compose.onAllNodes(isOn()).fetchSemanticsNodes().isNotEmpty() }
        open("Back")
        open("Scan Remote")
        scan("https://www.hitstergame.com/de/00042")
        waitForText("Show Diagnostics")
        open("Show Diagnostics")
        compose.onNodeWithText("Scanned URL: https://www.hitstergame.com/de/00042").assertIsDisplayed()
        compose.onNodeWithText("CSV: Summer Breeze - The Testers").assertIsDisplayed()
        scrolledTo(waitForText("SubSonic: Summer Breeze - The Testers", substring = true)).assertIsDisplayed()

        open("Next card")
        scan("https://www.hitstergame.com/de/00099")
        waitForText("Song not found in CSV file. Please scan next card.")
        // A failed lookup clears the previous scan's diagnostics instead of leaving them beside
        // the new message.
        compose.onNodeWithText("Scanned URL:", substring = true).assertDoesNotExist()
    }

    /** The app's one AudioPlayer, from its Hilt component. */
    private fun audioPlayer(): AudioPlayer {
        // The field is found by its provider's type argument, AudioPlayer, not by its name.
        val component = (app as GeneratedComponentManagerHolder).componentManager().generatedComponent()
        val field = component.javaClass.declaredFields.first { field ->
            (field.genericType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() == AudioPlayer::class.java
        }
        field.isAccessible = true
        // The field holds a provider, which is asked for the instance.
        return (field.get(component) as Provider<*>).get() as AudioPlayer
    }

    /** Runs the main looper's clock on, which drives the player, until text shows. */
    private fun waitForPlayer(text: String) {
        // Real-time limit of 30 seconds; on timeout, the error carries the printed semantics tree.
        val end = System.currentTimeMillis() + 30_000
        while (compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
            check(System.currentTimeMillis() < end) { "\"$text\" not shown:\n" + compose.onRoot().printToString() }
            // Each round moves the looper clock 50 ms, gives background threads 5 ms of real time,
            // then lets Compose settle. Clock-driven player updates and server replies both
            // progress this way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
            compose.waitForIdle()
        }
    }

    /** The camera's frame: the QR code of text as the luminance plane of a YUV image. */
    private fun scan(text: String) {
        // The frame is 400 by 400 pixels with one byte per pixel.
        val size = 400
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // Index i is row i / size, column i % size. Dark modules become 0 and light ones 255, laid
        // out row by row as in a luminance plane with stride size.
        val luminance = ByteArray(size * size) { i -> if (matrix[i % size, i / size]) 0 else 255.toByte() }
        // The scanner screen publishes its analyzer in a semantics property, so the test feeds
        // frames to the analyzer the camera would use.
        val analyzer = compose.onNode(SemanticsMatcher.keyIsDefined(FrameAnalyzerKey))
            .fetchSemanticsNode().config[FrameAnalyzerKey]
        analyzer.analyze(Frame(luminance, size, size))
    }

    /**
     * A single-plane ImageProxy whose row stride equals the width and whose pixel stride is 1.
     * getImageInfo throws and getImage returns null.
     */
    private class Frame(luminance: ByteArray, private val w: Int, private val h: Int) : ImageProxy {
        private val plane = object : ImageProxy.PlaneProxy {
            private val buffer = ByteBuffer.wrap(luminance)
            override fun getRowStride() = w
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = buffer
        }
        /**
         * The crop starts as the full frame, and setting null restores it.
         */
        private var crop = Rect(0, 0, w, h)
        override fun close() = Unit
        override fun getCropRect() = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, w, h) }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = h
        override fun getWidth() = w
        override fun getPlanes() = arrayOf(plane)
        override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
        @androidx.camera.core.ExperimentalGetImage
        override fun getImage() = null
    }
}
