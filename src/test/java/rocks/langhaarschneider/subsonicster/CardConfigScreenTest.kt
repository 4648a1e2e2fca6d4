/*
 * Drives the card configuration screen end to end: downloading CSV files by URL, bulk import from
 * the playlist index, picking a local file through the document picker, previewing and removing
 * it, checking song availability against SubsonicStubServer, and the diagnostics switch. Before
 * any test runs, the class setup starts CsvHostStub with a generated certificate authority and
 * points the JVM trust store at that authority. The app's fixed HTTPS download URLs are then
 * answered from files under host.
 */
package rocks.langhaarschneider.subsonicster

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import rocks.langhaarschneider.subsonicster.stubs.CsvHostStub
import rocks.langhaarschneider.subsonicster.stubs.SubsonicStubServer
import rocks.langhaarschneider.subsonicster.stubs.certificateAuthority
import rocks.langhaarschneider.subsonicster.stubs.trustStore

class CardConfigScreenTest : AppTest() {

    @Test
    fun downloadsCsvFilesByUrl() {
        open("Configure AbraFifi")
        type("CSV URL", "$RAW/main/hitster-de.csv")
        open("Download CSV")
        waitForText("hitster-de.csv").assertIsDisplayed()
        // A second download must add to the list rather than replace it, which is why the first
        // file name is asserted again below.
        type("CSV URL", "$RAW/main/hitster-fr.csv")
        open("Download CSV")
        waitForText("hitster-fr.csv").assertIsDisplayed()
        compose.onNodeWithText("hitster-de.csv").assertIsDisplayed()

        // The expected 404 in the message shows that a failed download is reported together with
        // its HTTP status.
        type("CSV URL", "$RAW/main/hitster-nl.csv")
        open("Download CSV")
        waitForText("Failed to download CSV: 404").assertIsDisplayed()
    }

    @Test
    fun importsEveryFileOfThePlaylistIndex() {
        open("Configure AbraFifi")
        open("Add all CSV-Files from songseeker-hitster-playlists repository")
        // Three index entries with two successes. The failure line names the file next to its
        // error.
        waitForText("Imported 2/3. Failed:", substring = true)
        compose.onNodeWithText("hitster-xx.csv: Failed to download CSV: 404", substring = true).assertExists()
        // The imported files are listed below the result text, so each one is scrolled to before
        // it is checked.
        scrolledTo(compose.onNodeWithText("hitster-de.csv")).assertIsDisplayed()
        scrolledTo(compose.onNodeWithText("hitster-fr.csv")).assertIsDisplayed()
    }

    @Test
    fun addsPreviewsAndRemovesALocalFile() {
        // The picked file lies outside app storage. The removal check at the end expects the
        // import to have stored it as csv_files/my-cards.csv.
        val picked = Files.createTempDirectory("picked").resolve("my-cards.csv").toFile()
        picked.writeText("Card#,Title,Artist,Year\n7,Night Drive,Mock Orchestra,1992\n")
        open("Configure AbraFifi")
        open("Add local CSV file")
        val activity = shadowOf(compose.activity)
        // The button starts the system document picker for a result. The test answers that
        // recorded request itself, passing a file URI as the picked document.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitForText("my-cards.csv").assertIsDisplayed()

        open("Preview")
        // The preview shows raw lines, so a data row appears exactly as it was written.
        waitForText("7,Night Drive,Mock Orchestra,1992").assertIsDisplayed()
        open("Back")

        open("Remove")
        waitForText("No CSV files stored").assertIsDisplayed()
        // Removal must delete the file on disk, not only hide it from the list.
        assertEquals(false, File(app.filesDir, "csv_files/my-cards.csv").exists())
    }

    @Test
    fun availabilityCheckListsTheSongsTheServerLacks() {
        val server = SubsonicStubServer(musicDir, USER, PASSWORD)
        try {
            saveServer(server.start())
            open("Configure AbraFifi")
            type("CSV URL", "$RAW/main/hitster-de.csv")
            open("Download CSV")
            waitForText("Check availability")
            open("Check availability")
            // "1 of 3" means the downloaded file has three songs and the stub library under
            // musicDir lacks exactly one. Songs that were found, such as Summer Breeze, must not
            // be listed.
            waitForText("Songs not found on the server (1 of 3):").assertIsDisplayed()
            compose.onNodeWithText("Missing Song - Nobody").assertIsDisplayed()
            assertEquals(0, compose.onAllNodes(hasText("Summer Breeze", substring = true)).fetchSemanticsNodes().size)
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop()
        }
    }

    @Test
    fun availabilityCheckNeedsAServer() {
        // The file goes straight into storage, and no server is saved because AppTest clears the
        // settings before each test. The check must therefore stop at the missing configuration.
        File(host, "$REPO/main/hitster-fr.csv").copyTo(File(app.filesDir, "csv_files/hitster-fr.csv"))
        open("Configure AbraFifi")
        open("Check availability")
        waitForText("SubSonic configuration not found").assertIsDisplayed()
    }

    @Test
    fun diagnosticsSwitchKeepsItsState() {
        open("Configure AbraFifi")
        // The diagnostics switch is the screen's single toggleable node. It starts off because the
        // settings are cleared before each test.
        scrolledTo(compose.onNode(isToggleable())).assertIsOff().performClick()
        // The test waits until some node reports on before leaving. Reopening the screen then
        // shows whether the switch state was stored.
        compose.waitUntil { compose.onAllNodes(isOn()).fetchSemanticsNodes().isNotEmpty() }
        open("Back")
        open("Configure AbraFifi")
        scrolledTo(compose.onNode(isToggleable())).assertIsOn()
    }

    companion object {
        const val REPO = "example-user/songseeker-hitster-playlists"
        const val RAW = "https://raw.githubusercontent.com/$REPO"
        val host = File("src/test/resources/csv-host")
        /**
         * Shared by every test of the class, and null until startCsvHost has run.
         */
        private var csvHost: CsvHostStub? = null

        /** The app's fixed raw.githubusercontent.com URLs reach the stand-in host (see hosts). */
        @JvmStatic
        @BeforeClass
        fun startCsvHost() {
            val authority = certificateAuthority()
            // The trust store holds the generated authority, so JDK TLS clients in this JVM accept
            // the certificate that CsvHostStub presents for the raw-file host name.
            val store = authority.trustStore(Files.createTempFile("trust", ".p12").toFile())
            // These properties apply JVM-wide and are read when the default SSL context is
            // created. They must therefore be set once, before any TLS connection.
            System.setProperty("javax.net.ssl.trustStore", store.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            csvHost = CsvHostStub(host, authority, "raw.githubusercontent.com").apply { start() }
        }

        @JvmStatic
        @AfterClass
        fun stopCsvHost() {
            // The null check covers a startup that threw before csvHost was assigned.
            csvHost?.stop()
        }
    }
}
