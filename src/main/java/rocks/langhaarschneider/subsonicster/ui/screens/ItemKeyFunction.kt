/*
 * Turns a per-item key function into an index-based one; the index must lie within items.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
