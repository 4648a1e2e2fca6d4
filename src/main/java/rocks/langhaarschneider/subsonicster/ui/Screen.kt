/*
 * Defines the app's navigation destinations as a closed set of singletons, each holding the route
 * string the navigator matches against.
 */
package rocks.langhaarschneider.subsonicster.ui

sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Scanner : Screen("scanner")
    object Config : Screen("config")
    object Help : Screen("help")
    object About : Screen("about")
    object CardConfig : Screen("card_config")
    object Changelog : Screen("changelog")
    object Licenses : Screen("licenses")
    object CSVPreview : Screen("csv_preview/{fileName}") {
        /**
         * Fills the fileName placeholder, so "a.csv" yields "csv_preview/a.csv".
         */
        fun createRoute(fileName: String) = "csv_preview/$fileName"
    }
}
