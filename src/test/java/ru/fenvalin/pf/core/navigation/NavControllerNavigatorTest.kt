/*
 * Drives NavControllerNavigator over a real NavHostController with three typed routes. The tests
 * check route arguments, results handed back, back-stack trimming and separate tab stacks. Each
 * test gets a fresh controller whose start destination is Feed.
 */
package ru.fenvalin.pf.core.navigation

import android.app.Application
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.navigation.toRoute
import androidx.test.core.app.ApplicationProvider
import kotlinx.serialization.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.fenvalin.pf.core.api.model.OperationKindFilter
import ru.fenvalin.pf.core.api.model.OperationsFilter

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NavControllerNavigatorTest {
    @Serializable object Feed
    @Serializable object Profile
    @Serializable data class Search(val filter: OperationsFilter = OperationsFilter())

    /**
     * Compose destinations need ComposeNavigator registered before the graph is set. An entry's
     * savedStateHandle needs the controller's ViewModelStore.
     */
    private val controller = NavHostController(ApplicationProvider.getApplicationContext<Application>()).apply {
        setViewModelStore(ViewModelStore())
        navigatorProvider.addNavigator(ComposeNavigator())
        graph = createGraph(startDestination = Feed) {
            composable<Feed> {}
            composable<Profile> {}
            // Search carries an OperationsFilter, so its argument type comes from PfNavTypes.MAP.
            composable<Search>(typeMap = PfNavTypes.MAP) {}
        }
    }
    private val navigator = NavControllerNavigator(controller)

    /**
     * Fails with a null-pointer error if no destination is current.
     */
    private inline fun <reified T : Any> isCurrent() = controller.currentDestination!!.hasRoute<T>()

    @Test fun routeCarriesItsFilterAndBackReturns() {
        // Search text with & and non-Latin letters must come back from the route unchanged.
        val filter = OperationsFilter(searchText = "кофе & чай", kind = OperationKindFilter.EXPENSE)
        navigator.navigate(Search(filter))
        assertEquals(filter, controller.currentBackStackEntry!!.toRoute<Search>().filter)
        navigator.back()
        assertTrue(isCurrent<Feed>())
    }

    @Test fun resultReachesThePreviousScreenAndFinishToLeavesOnlyTheRoute() {
        navigator.navigate(Profile)
        navigator.navigate(Search())
        // returnResult pops Search and writes the value into the savedStateHandle of the entry
        // beneath it, Profile.
        navigator.returnResult("assistant.consent", "true")
        assertTrue(isCurrent<Profile>())
        assertEquals("true", controller.currentBackStackEntry!!.savedStateHandle.get<String>("assistant.consent"))
        // The stack Feed, Profile becomes Feed, Search: popUpTo removes Profile too because
        // inclusive is true.
        navigator.navigate(Search()) { popUpTo<Profile> { inclusive = true } }
        assertTrue(isCurrent<Search>() && controller.previousBackStackEntry!!.destination.hasRoute<Feed>())
        // finishTo removes every entry, Feed included, and leaves Profile as the only one.
        navigator.finishTo(Profile)
        assertTrue(isCurrent<Profile>())
        assertNull(controller.previousBackStackEntry)
    }

    @Test fun tabsKeepTheirOwnStacks() {
        navigator.openTab(Profile)
        navigator.navigate(Search())
        // Switching to Feed shows it alone. Reopening the Profile tab later restores Search on top
        // of it.
        navigator.openTab(Feed)
        assertTrue(isCurrent<Feed>())
        assertNull(controller.previousBackStackEntry)
        navigator.openTab(Profile)
        assertTrue(isCurrent<Search>())
    }
}
