/*
 * Pins how card URLs map to a CSV file name and card number, and how a bare file name becomes a
 * raw repository URL.
 */
package rocks.langhaarschneider.subsonicster.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import rocks.langhaarschneider.subsonicster.util.CSVUrlParser.CSVInfo

class CSVUrlParserTest {
    @Test
    fun cardUrlsNameTheirCsvFileAndCard() {
        // Leading zeros are dropped from the number. A segment between the language and the number
        // joins the file name, while one segment after the number is ignored.
        assertEquals(CSVInfo("hitster-de.csv", 42), CSVUrlParser.parseHitsterUrl("https://www.hitstergame.com/de/00042"))
        assertEquals(CSVInfo("hitster-de-aaaa0019.csv", 7), CSVUrlParser.parseHitsterUrl("http://hitstergame.com/de/aaaa0019/00007"))
        assertEquals(CSVInfo("hitster-nordics.csv", 12), CSVUrlParser.parseHitsterUrl("https://www.hitstergame.com/nordics/12/extra"))
    }

    @Test
    fun otherUrlsAreNotCards() {
        // A different host, a missing or non-numeric card number, and three segments after the
        // language all give null.
        assertNull(CSVUrlParser.parseHitsterUrl("https://example.com/de/00042"))
        assertNull(CSVUrlParser.parseHitsterUrl("https://www.hitstergame.com/de"))
        assertNull(CSVUrlParser.parseHitsterUrl("https://www.hitstergame.com/de/card"))
        assertNull(CSVUrlParser.parseHitsterUrl("https://www.hitstergame.com/de/1/2/3"))
    }

    @Test
    fun shortNamesBecomeRawRepositoryUrls() {
        assertEquals(
            "https://raw.githubusercontent.com/example-user/songseeker-hitster-playlists/main/hitster-de.csv",
            CSVUrlParser.toGitHubRawUrl("hitster-de.csv")
        )
    }
}
