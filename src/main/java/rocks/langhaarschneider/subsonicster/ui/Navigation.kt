/*
 * Wires the app's screens into one Compose navigation graph that starts at the home screen. Home
 * gets one callback per destination, and each callback pushes that destination's route onto the
 * controller's back stack. Every other screen gets a back callback that pops its own entry. The
 * card configuration screen sends a file name forward inside the route, and the preview entry
 * reads it back out as an argument. Each callback is remembered against the controller, so its
 * instance stays the same across recompositions.
 */
package rocks.langhaarschneider.subsonicster.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import rocks.langhaarschneider.subsonicster.ui.screens.AboutScreen
import rocks.langhaarschneider.subsonicster.ui.screens.CSVPreviewScreen
import rocks.langhaarschneider.subsonicster.ui.screens.CardConfigScreen
import rocks.langhaarschneider.subsonicster.ui.screens.ChangelogScreen
import rocks.langhaarschneider.subsonicster.ui.screens.ConfigScreen
import rocks.langhaarschneider.subsonicster.ui.screens.HelpScreen
import rocks.langhaarschneider.subsonicster.ui.screens.HomeScreen
import rocks.langhaarschneider.subsonicster.ui.screens.LicensesScreen
import rocks.langhaarschneider.subsonicster.ui.screens.ScannerScreen

/**
 * A caller may pass its own controller, for example to drive navigation from outside. Otherwise
 * one is created and kept for as long as this composable stays in the composition.
 */
@Composable
fun AppNavigation(
    navController: NavHostController = rememberNavController()
) {
    NavHost(
        navController = navController,
        startDestination = Screen.Home.route
    ) {
        composable(Screen.Home.route) {
            // Keyed on navController, so a new lambda is built only when a different controller is
            // supplied. The same pattern repeats for every callback in this graph.
            val onNavigateToConfig = remember(navController) {
                { navController.navigate(Screen.Config.route) }
            }
            val onNavigateToCardConfig = remember(navController) {
                { navController.navigate(Screen.CardConfig.route) }
            }
            val onNavigateToScanner = remember(navController) {
                { navController.navigate(Screen.Scanner.route) }
            }
            val onNavigateToHelp = remember(navController) {
                { navController.navigate(Screen.Help.route) }
            }
            val onNavigateToChangelog = remember(navController) {
                { navController.navigate(Screen.Changelog.route) }
            }
            val onNavigateToLicenses = remember(navController) {
                { navController.navigate(Screen.Licenses.route) }
            }
            val onNavigateToAbout = remember(navController) {
                { navController.navigate(Screen.About.route) }
            }
            HomeScreen(
                onNavigateToConfig = onNavigateToConfig,
                onNavigateToCardConfig = onNavigateToCardConfig,
                onNavigateToScanner = onNavigateToScanner,
                onNavigateToHelp = onNavigateToHelp,
                onNavigateToChangelog = onNavigateToChangelog,
                onNavigateToLicenses = onNavigateToLicenses,
                onNavigateToAbout = onNavigateToAbout
            )
        }
        
        composable(Screen.Config.route) {
            // The explicit () -> Unit type makes the lambda discard the Boolean that popBackStack
            // returns, which would otherwise become the lambda's result type.
            val onNavigateBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            ConfigScreen(
                onNavigateBack = onNavigateBack
            )
        }
        
        composable(Screen.CardConfig.route) {
            val onNavigateBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            // Builds the concrete preview route from the chosen file name, so the name reaches the
            // preview screen only through the route, not through shared state.
            val onNavigateToPreview = remember(navController) {
                { fileName: String -> navController.navigate(Screen.CSVPreview.createRoute(fileName)) }
            }
            CardConfigScreen(
                onNavigateBack = onNavigateBack,
                onNavigateToPreview = onNavigateToPreview
            )
        }

        // The argument name declared here must agree with the placeholder in
        // Screen.CSVPreview.route and with the key read just below. Otherwise the file name is not
        // found in the entry's arguments.
        composable(
            Screen.CSVPreview.route,
            arguments = listOf(navArgument("fileName") { type = NavType.StringType })
        ) { backStackEntry ->
            val fileName = backStackEntry.arguments?.getString("fileName") ?: ""
            val onNavigateBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            CSVPreviewScreen(
                fileName = fileName,
                onNavigateBack = onNavigateBack
            )
        }
        
        composable(Screen.Scanner.route) {
            val onNavigateBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            ScannerScreen(
                onNavigateBack = onNavigateBack
            )
        }
        
        composable(Screen.Help.route) {
            val onNavigateBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            HelpScreen(
                onNavigateBack = onNavigateBack
            )
        }
        
        composable(Screen.Changelog.route) {
            val onNavigateBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            ChangelogScreen(
                onNavigateBack = onNavigateBack
            )
        }
        
        composable(Screen.Licenses.route) {
            val onNavigateBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            LicensesScreen(
                onNavigateBack = onNavigateBack
            )
        }
        
        // Like the other screens reached from home, About receives only a back callback. Leaving
        // it pops its entry and returns to whatever lies beneath on the stack.
        composable(Screen.About.route) {
            val onNavigateBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            AboutScreen(
                onNavigateBack = onNavigateBack
            )
        }
    }
}
