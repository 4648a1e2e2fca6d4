/*
 * Exposes the view model's download URL setter as a one-argument function value that also carries
 * its name and signature.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

import kotlin.jvm.internal.FunctionReferenceImpl

import rocks.langhaarschneider.subsonicster.ui.viewmodel.CardConfigViewModel

// Bound reference to CardConfigViewModel.updateDownloadUrl
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class UpdateDownloadUrlReference(viewModel: CardConfigViewModel) :
    FunctionReferenceImpl(1, viewModel, CardConfigViewModel::class.java, "updateDownloadUrl", "updateDownloadUrl(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    /**
     * The receiver given to the superclass is the view model, so this cast holds, and each string
     * is passed on unchanged.
     */
    override fun invoke(p1: String) {
        (receiver as CardConfigViewModel).updateDownloadUrl(p1)
    }
}
