package rocks.langhaarschneider.subsonicster.ui.screens

// Default content type for list items: always null
object DefaultItemContentType : (Any?) -> Void? {
    /**
     * The Void? return type allows only null, whatever the item.
     */
    override fun invoke(item: Any?) = null
}
