/*
 * Adapts a per-item content type function to an index-based one by looking up the item at that
 * index.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

class ItemContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
