/*
 * Captures a file name so the preview navigation callback can be triggered without arguments, for
 * example from a click.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

internal class NavigateToPreviewAction(
    private val onNavigateToPreview: (String) -> Unit,
    private val fileName: String
) : () -> Unit {
    override fun invoke() = onNavigateToPreview(fileName)
}
