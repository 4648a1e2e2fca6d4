package rocks.langhaarschneider.subsonicster

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToLog
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import rocks.langhaarschneider.subsonicster.data.local.ConfigDataStore

/**
 * Base of the tests that run the app as a user does: MainActivity started, screens driven by
 * clicks and typing. The preferences store outlives one test's application in the JVM, so each
 * test starts from an empty one.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // Conscrypt as first provider breaks the JDK's TLS server side
abstract class AppTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    val app: SubSonicSterApplication get() = ApplicationProvider.getApplicationContext()

    val musicDir = File("src/test/resources/music")

    @Before
    fun clearStoredSettings() {
        runBlocking { ConfigDataStore(app).clearConfig() }
        File(app.filesDir, "csv_files").deleteRecursively()
    }

    fun open(button: String) {
        scrolledTo(compose.onNodeWithText(button)).performClick()
    }

    fun type(field: String, text: String) {
        scrolledTo(compose.onNodeWithText(field)).performTextReplacement(text)
    }

    /** Scrolls the node into view where it stands in a scrolling list. */
    fun scrolledTo(node: SemanticsNodeInteraction): SemanticsNodeInteraction {
        try {
            node.performScrollTo()
        } catch (e: AssertionError) {
            // Not in a scrolling container: already in view.
        }
        return node
    }

    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000): SemanticsNodeInteraction {
        try {
            compose.waitUntil(timeoutMillis) {
                compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: Throwable) {
            compose.onRoot().printToLog("AppTest")
            println(compose.onRoot().printToString())
            throw e
        }
        return compose.onNodeWithText(text, substring)
    }

    /** Saves a server through Home > Configure Server and returns to Home. */
    fun saveServer(url: String, username: String = USER, password: String = PASSWORD) {
        open("Configure Server")
        type("Server URL", url)
        type("Username", username)
        type("Password", password)
        open("Save")
        waitForText("Configuration saved")
        open("Back")
    }

    companion object {
        const val USER = "player"
        const val PASSWORD = "secret"
    }
}
