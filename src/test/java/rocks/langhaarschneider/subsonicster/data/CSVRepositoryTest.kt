/*
 * Tests the CSV layer without UI: CSVRepository's parsing of stored rows, and CSVFileManager's
 * rejection of names that leave the CSV folder. Both share one OkHttpClient and the application's
 * files directory.
 */
package rocks.langhaarschneider.subsonicster.data

import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import rocks.langhaarschneider.subsonicster.data.local.CSVFileManager
import rocks.langhaarschneider.subsonicster.data.repository.CSVRepository
import rocks.langhaarschneider.subsonicster.data.repository.CSVSong

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // as in AppTest: one sandbox for all tests
class CSVRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val client = OkHttpClient()
    private val files = CSVFileManager(context, client)
    private val repository = CSVRepository(files, client)

    /**
     * Writes straight into the csv_files folder that the manager reads from, with no download
     * involved.
     */
    private fun store(name: String, content: String) =
        File(context.filesDir, "csv_files").apply { mkdirs() }.resolve(name).writeText(content)

    @Test
    fun rowsAreParsedWithQuotesAndBadRowsDropped() = runBlocking {
        // Expected per row: a quoted comma is kept and doubled quotes unescape. An empty or
        // non-numeric year becomes null. A non-numeric card number or an empty title drops the
        // row, and the blank line is skipped.
        store(
            "cards.csv",
            "Card#,Title,Artist,Year\n" +
                "1,\"Hello, Goodbye\",The Beatles,1967\n" +
                "2,\"Say \"\"Yes\"\"\",Band,\n" +
                "x,Not A Number,Band,2000\n" +
                "3,,No Title,2000\n" +
                "\n" +
                "4,Last,Artist,unknown\n"
        )
        val songs = repository.loadCSV("cards.csv").getOrThrow()
        assertEquals(
            mapOf(
                1 to CSVSong(1, "Hello, Goodbye", "The Beatles", 1967),
                2 to CSVSong(2, "Say \"Yes\"", "Band", null),
                4 to CSVSong(4, "Last", "Artist", null)
            ),
            songs
        )
        // The URL's file name matches the stored cards.csv. Card 3 was dropped, so the result is a
        // success holding null rather than a failure.
        assertNull(repository.getSongFromCSV("https://host.example/dir/cards.csv", 3).getOrThrow())
    }

    @Test
    fun namesOutsideTheCsvFolderAreRejected() = runBlocking {
        // Both saving and deleting refuse a name that climbs out of the folder with "../".
        val result = files.downloadAndSave("../settings.csv")
        assertEquals("Invalid CSV filename: ../settings.csv", result.exceptionOrNull()?.message)
        assertTrue(files.delete("../settings.csv").isFailure)
    }
}
