/*
 * Shows the bundled third-party license file as rendered markdown, with a back button below it. On
 * first composition an effect reads the asset and parses it with commonmark. It stores either the
 * root node or an error message in state, and that state change triggers recomposition. The
 * scrollable column then shows one of three states: the error text, the parsed content through
 * MarkdownContent, or a loading text while neither is set yet.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import java.io.BufferedReader
import java.io.InputStreamReader

import org.commonmark.node.Node
import org.commonmark.parser.Parser

import rocks.langhaarschneider.subsonicster.ui.components.BackButton

@Composable
fun LicensesScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    // Stays null until parsing succeeds; together with errorMessage it decides which of the three
    // branches renders.
    var markdownNodes by remember { mutableStateOf<Node?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // The constant Unit key makes the load run once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        try {
            val inputStream = context.assets.open("LICENSES_THIRD_PARTY.md")
            // use closes the reader and the asset stream even when reading throws; the
            // InputStreamReader has no explicit charset, so it decodes with the platform default.
            val markdownText = BufferedReader(InputStreamReader(inputStream)).use { it.readText() }
            val parser = Parser.builder().build()
            markdownNodes = parser.parse(markdownText)
        } catch (e: Exception) {
            errorMessage = "Error loading licenses: ${e.message}"
        }
    }

    Scaffold(
        topBar = {
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (errorMessage != null) {
                    Text(
                        text = errorMessage!!,
                        color = MaterialTheme.colorScheme.error,
                    )
                } else if (markdownNodes != null) {
                    // The !! is needed because a delegated var cannot be smart-cast after the null
                    // check.
                    MarkdownContent(markdownNodes!!)
                } else {
                    Text(
                        text = "Loading...",
                    )
                }
            }
            BackButton(onNavigateBack, Modifier.align(Alignment.CenterHorizontally))
        }
    }
}
