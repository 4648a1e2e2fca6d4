/*
 * Checks the Home screen: the exact text nodes it shows and their order, that every button opens
 * its screen and Back returns, that the Help link fires a browser intent, and that Changelog and
 * Licenses render their bundled text. Each screen is recognised by one text only it shows.
 */
package rocks.langhaarschneider.subsonicster

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    private val subtitle = "Play music games with your own SubSonic server"

    /** Also the README's start command: prints what the Home screen shows. */
    @Test
    fun homeShowsTitleAndSevenButtons() {
        // Each node carrying text contributes all of its text parts in semantics tree order. An
        // added, missing or reordered label therefore fails the equality below.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("Home screen:\n" + texts.joinToString("\n") { "  $it" })
        assertEquals(
            listOf("SubSonicSter", subtitle, "Scan Remote", "Configure Server", "Configure AbraFifi",
                "Help", "Changelog", "Licenses", "About"),
            texts
        )
    }

    @Test
    fun everyButtonOpensItsScreenAndBackReturns() {
        // Each value is a text shown only by the opened screen. For Scan Remote it is the
        // permission notice, since this class grants no camera permission.
        val screens = mapOf(
            "Scan Remote" to "The camera permission is needed to scan cards",
            "Configure Server" to "Server Configuration",
            "Configure AbraFifi" to "Card Configuration",
            "Help" to "Purpose",
            "Changelog" to "1.0.0",
            "Licenses" to "Third-party licenses",
            "About" to "Version 1.0.0"
        )
        for ((button, content) in screens) {
            open(button)
            waitForText(content).assertIsDisplayed()
            open("Back")
            // Waiting for the subtitle keeps the loop from clicking the next button while the
            // previous screen is still shown.
            waitForText(subtitle).assertIsDisplayed()
        }
    }

    @Test
    fun helpLinkOpensTheRepositoryInTheBrowser() {
        open("Help")
        open("songseeker-hitster-playlists (GitHub)")
        // The link leaves the app, so the test reads the intent recorded on the application's
        // shadow.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://repo.example/songseeker-hitster-playlists/tree/main"), intent.data)
    }

    @Test
    fun changelogAndLicensesShowTheirAssets() {
        open("Changelog")
        waitForText("1.0.0").assertIsDisplayed()
        compose.onNodeWithText("Playback controls", substring = true).assertIsDisplayed()
        // A bullet wrapped onto a second source line reads as one sentence.
        compose.onNodeWithText("looks it up on your SubSonic server", substring = true).assertIsDisplayed()
        open("Back")
        open("Licenses")
        waitForText("Apache License, Version 2.0").assertIsDisplayed()
        // The BSD entry lies below the first screenful, so it is scrolled to.
        scrolledTo(compose.onNodeWithText("BSD 2-Clause License")).assertIsDisplayed()
    }
}
