/*
 * Loads one stored CSV file on request and publishes either its non-blank lines or a not-found
 * message as a single state that the preview screen observes.
 */
package rocks.langhaarschneider.subsonicster.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rocks.langhaarschneider.subsonicster.data.local.CSVFileManager

/**
 * Only loadFile writes this state, and it fills either rows or error. Each load replaces the whole
 * value, so an earlier error cannot remain beside new rows.
 */
data class CSVPreviewUiState(
    val rows: List<String> = emptyList(),
    val error: String? = null
)

/**
 * Reads the rows of one stored CSV file for the preview screen.
 */
@HiltViewModel
class CSVPreviewViewModel @Inject constructor(
    private val csvFileManager: CSVFileManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(CSVPreviewUiState())
    val uiState: StateFlow<CSVPreviewUiState> = _uiState.asStateFlow()

    fun loadFile(fileName: String) {
        viewModelScope.launch {
            val file = csvFileManager.getLocalFile(fileName)
            _uiState.value = if (file == null) {
                CSVPreviewUiState(error = "File not found: $fileName")
            } else {
                // The file is read on the IO dispatcher. Blank lines are then dropped, so a file
                // holding only blank lines shows no rows and no error.
                CSVPreviewUiState(rows = withContext(Dispatchers.IO) { file.readLines() }.filter { it.isNotBlank() })
            }
        }
    }
}
