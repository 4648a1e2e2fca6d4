/*
 * Immutable card set whose string-keyed song mappings default to an empty map.
 */
package rocks.langhaarschneider.subsonicster.domain.model

data class CardSet(
    val id: String,
    val name: String,
    val gitRepoUrl: String,
    val songMappings: Map<String, SongMapping> = emptyMap()
)
