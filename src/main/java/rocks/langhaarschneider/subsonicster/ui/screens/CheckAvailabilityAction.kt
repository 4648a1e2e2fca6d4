/*
 * Binds one file name to the view model's availability check, so a row can pass it on as a plain
 * no-argument click handler.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

import rocks.langhaarschneider.subsonicster.ui.viewmodel.CardConfigViewModel

internal class CheckAvailabilityAction(
    private val viewModel: CardConfigViewModel,
    private val fileName: String
) : () -> Unit {
    override fun invoke() = viewModel.checkAvailability(fileName)
}
