/*
 * Shows a static, scrollable help page on setup and use, with a back control fixed below the
 * scrolling area. HelpScreen builds a Scaffold with a titled top bar. Inside it, an outer column
 * splits the height between a weighted scrolling column of text sections and a back button. Most
 * sections go through the private Section helper, which pairs a bold heading with muted body text.
 * One section is built inline because it adds a button that opens an external web page through an
 * ACTION_VIEW intent.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import rocks.langhaarschneider.subsonicster.ui.components.BackButton

/**
 * The only input is onNavigateBack, which is never called here; it is handed to the back button,
 * so the caller decides where back leads.
 */
@Composable
fun HelpScreen(onNavigateBack: () -> Unit) {
    // The padding the Scaffold supplies is applied to the outer column, so content starts below
    // the top bar instead of being drawn beneath it.
    Scaffold(
        topBar = { AppTopBar("Help") }
    ) { contentPadding ->
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
    ) {
        // weight(1f) gives this column only the height left after the back button is measured, so
        // the button stays pinned at the bottom while just the text scrolls. Without it, the
        // scrolling column could claim the full height and leave no room for the button. Because
        // verticalScroll comes before padding, the 16dp padding scrolls along with the content.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            Section(
                title = "Purpose",
                content = "This app allows you to play Hitster using your own music library hosted on a SubSonic-compatible server. Instead of requiring Spotify, you can use any SubSonic server (such as Navidrome, Gonic, Airsonic, or Nextcloud Music) to stream music directly from your personal collection."
            )
            
            // The bullet lines are joined with "\n" into one string, so the whole list is a single
            // Text and wraps as one block.
            Section(
                title = "Features",
                content = "• QR code scanning for Hitster cards\n" +
                        "• Integration with SubSonic API-compatible music servers\n" +
                        "• CSV-based card set configuration\n" +
                        "• Optional diagnostics: show detailed mapping and match information after scanning (enable in Card Config)\n" +
                        "• Simplified CSV import: one button loads the official playlist index and downloads all Hitster CSVs from songseeker-hitster-playlists (no manual per-file setup)\n" +
                        "• Real-time song playback with buffering\n" +
                        "• Support for multiple CSV card files"
            )
            
            // Steps are separated by "\n\n" to leave a blank line between them, and sub-points are
            // indented with leading spaces, since plain Text has no list layout.
            Section(
                title = "Setup",
                content = "1. Configure your SubSonic server:\n" +
                        "   • Open the app and navigate to \"SubSonic Config\"\n" +
                        "   • Enter your SubSonic server URL (e.g., https://music.example.com)\n" +
                        "   • Enter your username and password\n\n" +
                        "2. Import CSV card files (easiest first):\n" +
                        "   • Navigate to \"Card Config\"\n" +
                        "   • Tap \"Add all CSV-Files from songseeker-hitster-playlists repository\" — the app fetches the index and every listed CSV in one go (internet required for this step)\n" +
                        "   • Alternatively: paste a CSV URL for one file, or add a local CSV from your device\n\n" +
                        "3. Check availability of songs:\n" +
                        "   • By clicking on \"Check availability\" the app checks which songs of this CSV-file are available on the configured SubSonic server\n\n" +
                        "4. Optional diagnostics:\n" +
                        "   • In \"Card Config\", enable the \"Enable Diagnostics\" switch at the bottom\n" +
                        "   • After scanning a card, you can open \"Show Diagnostics\" to see detailed debug information (CSV match vs SubSonic search result)"
            )
            
            // This section is built inline rather than with Section so a button can sit under the
            // body text. Its heading and body styles repeat Section's exactly, so keep both in
            // step if either style changes.
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = "CSV Card Files",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "The app uses CSV files to map QR codes to songs. The usual source is the songseeker-hitster-playlists repository (link below).\n\n" +
                            "The fastest setup is Card Config → \"Add all CSV-Files from songseeker-hitster-playlists repository\". That replaces hunting for individual file links: the app downloads playlists.csv from the repo, then each CSV it lists.\n\n" +
                            "These files contain the card-to-song mappings the app uses to know which song to play when you scan a QR code.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The context is read during composition so the click handler below can start an
                // activity with it.
                val context = LocalContext.current

                // remember(context) keeps the same click lambda across recompositions and rebuilds
                // it only if the context changes. The double braces make the remembered value
                // itself the lambda, so the intent is created on each click, not when remember
                // runs.
                OutlinedButton(
                    onClick = remember(context) { {
                        // ACTION_VIEW with a web URI leaves the choice of handling app to the
                        // system rather than opening a screen inside this app.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://repo.example/songseeker-hitster-playlists/tree/main"))
                        context.startActivity(intent)
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("songseeker-hitster-playlists (GitHub)")
                }
            }
            
            // These steps describe the scan-to-playback flow for users only; nothing on this
            // screen performs them.
            Section(
                title = "How It Works",
                content = "1. Scan a QR code from a Hitster card\n" +
                        "2. The app parses the URL to identify which CSV file to use and which song index to look up\n" +
                        "3. The app searches your SubSonic server for the matching song (title and artist)\n" +
                        "4. If found, the song starts playing automatically after buffering\n" +
                        "5. Use the Play/Pause button to control playback"
            )
            
            Section(
                title = "Requirements",
                content = "• Android 7.0 (API level 24) or higher\n" +
                        "• Camera permission (for QR code scanning)\n" +
                        "• SubSonic-compatible music server\n" +
                        "• Internet connection"
            )
        }
        // The back button sits outside the scrolling column, so it is always visible, and align
        // centres it horizontally within the outer column.
        BackButton(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            onClick = onNavigateBack
        )
    }
    }
}

/**
 * Renders a heading over body text with an 8dp gap, using the same styles as the inline section
 * above.
 */
@Composable
private fun Section(title: String, content: String) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = content,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
