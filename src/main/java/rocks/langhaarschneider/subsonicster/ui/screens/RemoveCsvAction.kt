/*
 * Wraps the removal of one CSV file by name in a no-argument function, ready to serve as a button
 * click handler.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

import rocks.langhaarschneider.subsonicster.ui.viewmodel.CardConfigViewModel

internal class RemoveCsvAction(
    private val viewModel: CardConfigViewModel,
    private val fileName: String
) : () -> Unit {
    override fun invoke() = viewModel.removeCSV(fileName)
}
