/*
 * Renders one CSV file row of a lazy list: it looks up the file name by index, wraps the three row
 * actions in small callable objects and passes them to CSVFileItem.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import rocks.langhaarschneider.subsonicster.ui.viewmodel.CardConfigViewModel

class CardConfigItemContent(
    private val items: List<String>,
    private val onNavigateToPreview: (String) -> Unit,
    private val viewModel: CardConfigViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val fileName = items[index]
        // Each action is remembered and keyed on its inputs, so recomposing with the same
        // callback, view model and name reuses the same instances.
        val onPreview = remember(onNavigateToPreview, fileName) {
            NavigateToPreviewAction(onNavigateToPreview, fileName)
        }
        val onRemove = remember(viewModel, fileName) {
            RemoveCsvAction(viewModel, fileName)
        }
        val onCheck = remember(viewModel, fileName) {
            CheckAvailabilityAction(viewModel, fileName)
        }
        CSVFileItem(fileName, onPreview, onRemove, onCheck)
    }
}
