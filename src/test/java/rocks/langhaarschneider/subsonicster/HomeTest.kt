package rocks.langhaarschneider.subsonicster

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeShowsTitleAndButtons() {
        compose.onNodeWithText("SubSonicSter").assertIsDisplayed()
        for (label in listOf("Scan Remote", "Configure Server", "Configure AbraFifi", "Help", "Changelog", "Licenses", "About")) {
            compose.onNodeWithText(label).assertIsDisplayed()
        }
        compose.onNodeWithText("About").performClick()
        compose.onNodeWithText("Version 1.0.0").assertIsDisplayed()
    }
}
