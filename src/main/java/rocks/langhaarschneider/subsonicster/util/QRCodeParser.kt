package rocks.langhaarschneider.subsonicster.util

object QRCodeParser {
    
    /**
     * Parses a Hitster QR code URL.
     * Returns the fifth and sixth "/"-separated parts joined by "/", the whole content
     * if there are fewer than six parts, or null if it is not a Hitster URL.
     */
    fun parseHitsterUrl(qrCodeContent: String): String? {
        if (!qrCodeContent.contains("hitstergame.com")) {
            return null
        }
        
        val parts = qrCodeContent.split("/")
        if (parts.size >= 6) {
            return "${parts[4]}/${parts[5]}"
        }
        
        return qrCodeContent
    }
    
    /**
     * Converts a cardId to a JSON file name.
     * Example: "it/3102" -> "it_3102.json"
     */
    fun cardIdToFileName(cardId: String): String {
        return "${cardId.replace("/", "_")}.json"
    }
    
    /**
     * Converts a JSON file name back to a cardId.
     * Example: "it_3102.json" -> "it/3102"
     */
    fun fileNameToCardId(fileName: String): String {
        // Every "_" becomes "/", so this reverses cardIdToFileName only for ids without "_".
        return fileName.removeSuffix(".json").replace("_", "/")
    }
}
