/*
 * Exercises the server configuration screen against a fresh SubsonicStubServer for each test. It
 * covers saving and reloading settings, required-field validation, connection tests with right and
 * wrong credentials, and the certificate-verification switch. startServer supplies url, and
 * stopServer stops the server after each test, even a failing one.
 */
package rocks.langhaarschneider.subsonicster

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.After
import org.junit.Before
import org.junit.Test
import rocks.langhaarschneider.subsonicster.stubs.SubsonicStubServer
import rocks.langhaarschneider.subsonicster.stubs.serverCertificate

class ConfigScreenTest : AppTest() {
    private lateinit var server: SubsonicStubServer
    private lateinit var url: String

    @Before
    fun startServer() {
        server = SubsonicStubServer(musicDir, USER, PASSWORD)
        // start returns the base URL that the tests type into Server URL.
        url = server.start()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun savedSettingsShowAgainWhenTheScreenIsReopened() {
        open("Configure Server")
        type("Server URL", url)
        type("Username", USER)
        type("Password", PASSWORD)
        type("Library folder (optional)", "Music/Cards")
        // The screen's single toggleable node is clicked once here and expected to be on after
        // reopening, so its value is part of what Save stores.
        scrolledTo(compose.onNode(isToggleable())).performClick()
        open("Save")
        waitForText("Configuration saved")
        open("Back")

        open("Configure Server")
        // Waiting on the URL covers the reload of the stored values. The other fields are then
        // checked without waiting.
        waitForText(url).assertIsDisplayed()
        compose.onNodeWithText(USER).assertIsDisplayed()
        compose.onNodeWithText("Music/Cards").assertIsDisplayed()
        compose.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun blankRequiredFieldShowsTheMessage() {
        open("Configure Server")
        type("Server URL", url)
        type("Username", USER)
        // Password stays blank, so both Save and Test connection refuse with their own messages.
        open("Save")
        waitForText("Please fill in all required fields").assertIsDisplayed()
        open("Test connection")
        waitForText("Please fill in Server URL, Username and Password to test connection").assertIsDisplayed()
    }

    @Test
    fun testConnectionReachesTheServer() {
        open("Configure Server")
        type("Server URL", url)
        type("Username", USER)
        type("Password", PASSWORD)
        open("Test connection")
        waitForText("Connection successful! Server is reachable.").assertIsDisplayed()
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        open("Configure Server")
        type("Server URL", url)
        type("Username", USER)
        type("Password", "wrong")
        open("Test connection")
        // The text after the prefix is the server's own error for bad credentials, passed on by
        // the app.
        waitForText("Connection failed: Wrong username or password.").assertIsDisplayed()
    }

    @Test
    fun selfSignedServerAnswersOnlyWithVerificationDisabled() {
        val https = SubsonicStubServer(musicDir, USER, PASSWORD)
        // serverCertificate makes this second server speak HTTPS. The first connection test, made
        // with verification on, is expected to fail.
        val httpsUrl = https.start(sslContext = serverCertificate())
        try {
            open("Configure Server")
            type("Server URL", httpsUrl)
            type("Username", USER)
            type("Password", PASSWORD)
            open("Test connection")
            waitForText("Connection failed:", substring = true).assertIsDisplayed()

            // The toggle turns certificate verification off. The same request must then succeed,
            // and the earlier failure text must be gone.
            scrolledTo(compose.onNode(isToggleable())).performClick()
            open("Test connection")
            waitForText("Connection successful! Server is reachable.").assertIsDisplayed()
            compose.onNodeWithText("Connection failed:", substring = true).assertDoesNotExist()
        } finally {
            https.stop()
        }
    }
}
