/*
 * Draws the start screen: a title, a tagline and a column of buttons that each call one navigation
 * callback. The screen keeps no state and does no navigation itself. The caller passes one lambda
 * per destination and decides what each one does.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each parameter is the onClick of exactly one button and is passed through unchanged, so the
 * caller's lambda runs on every tap.
 */
@Composable
fun HomeScreen(
    onNavigateToConfig: () -> Unit,
    onNavigateToCardConfig: () -> Unit,
    onNavigateToScanner: () -> Unit,
    onNavigateToHelp: () -> Unit,
    onNavigateToChangelog: () -> Unit,
    onNavigateToLicenses: () -> Unit,
    onNavigateToAbout: () -> Unit
) {
    // The Scaffold's padding is applied first and a fixed 16dp margin second, so the margin starts
    // inside whatever insets the Scaffold reports.
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This spacer and the weighted one at the bottom split all leftover height equally,
            // which centers the block vertically.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = "SubSonicSter",
                style = MaterialTheme.typography.displayMedium
            )

            Text(
                text = "Play music games with your own SubSonic server",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Spacers count as children of the spacedBy arrangement, so the gap above the scan
            // button is 16 + 32 + 16 = 64dp.
            Spacer(modifier = Modifier.height(32.dp))

            // The only filled and tallest button, at 72dp; the configuration buttons are 44dp and
            // the information buttons 40dp.
            Button(
                onClick = onNavigateToScanner,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
            ) {
                Text("Scan Remote")
            }

            // With the 16dp arrangement gap on each side, this leaves 40dp between the scan button
            // and the configuration group.
            Spacer(modifier = Modifier.height(8.dp))

            OutlinedButton(
                onClick = onNavigateToConfig,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
            ) {
                Text("Configure Server")
            }

            OutlinedButton(
                onClick = onNavigateToCardConfig,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
            ) {
                Text("Configure AbraFifi")
            }

            // Gives the same 40dp break before the information buttons.
            Spacer(modifier = Modifier.height(8.dp))

            OutlinedButton(
                onClick = onNavigateToHelp,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
            ) {
                Text("Help")
            }

            OutlinedButton(
                onClick = onNavigateToChangelog,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
            ) {
                Text("Changelog")
            }

            OutlinedButton(
                onClick = onNavigateToLicenses,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
            ) {
                Text("Licenses")
            }

            OutlinedButton(
                onClick = onNavigateToAbout,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
            ) {
                Text("About")
            }

            // Removing either weighted spacer lets the other take all free height and pushes the
            // content to one edge.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
