package rocks.langhaarschneider.subsonicster.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import rocks.langhaarschneider.subsonicster.ui.components.BackButton
import rocks.langhaarschneider.subsonicster.ui.viewmodel.CSVPreviewViewModel

@Composable
fun CSVPreviewScreen(
    fileName: String,
    onNavigateBack: () -> Unit,
    viewModel: CSVPreviewViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    LaunchedEffect(fileName) { viewModel.loadFile(fileName) }

    Scaffold(topBar = { AppTopBar(fileName) }) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding)
        ) {
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(16.dp)
            ) {
                uiState.error?.let { error ->
                    item { Text(error, color = MaterialTheme.colorScheme.error) }
                }
                items(uiState.rows) { row ->
                    Text(row, modifier = Modifier.padding(vertical = 4.dp))
                    HorizontalDivider()
                }
            }
            BackButton(onClick = onNavigateBack, modifier = Modifier.align(Alignment.CenterHorizontally))
        }
    }
}
