/*
 * Drives the hub after a signed-in launch that loads a seven-entry playlist from the fake
 * provider. It checks the ribbon order and favourites, the search code that opens the vault
 * settings, the toast from a shortcut tile, Refresh going back through the loader, and the channel
 * directory with its filters. Before each test, the Before step waits for NBC 4 so the hub is
 * populated; the After step closes the scenario before the provider. Order on screen is read from
 * the x positions of semantics nodes, not from the order of the composition tree.
 */
package com.example.iptvplayer

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.iptvplayer.ui.AppUiMode
import com.example.iptvplayer.ui.HiddenVaultViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The main hub after loading a playlist: ribbon, vault trigger, shortcuts, Refresh, directory. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class MainHubTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val provider = Provider()
    private lateinit var scenario: ActivityScenario<MainActivity>

    // Playlist order differs from the ribbon's; the VOD entry would otherwise take the NBC slot.
    private val channels = listOf("NBC Movie Night" to "Movies", "ABC 7" to "News", "KMIR 6" to "Local",
        "HGTV" to "Lifestyle", "CBS 2" to "News", "ESPN" to "Sports", "NBC 4" to "News")

    /**
     * Each pair becomes an #EXTINF line with its group, and a stream URL with spaces turned into
     * underscores, the same form the favourite test updates by URL.
     */
    private fun m3u(list: List<Pair<String, String>>) = "#EXTM3U\n" + list.joinToString("") { (name, group) ->
        "#EXTINF:-1 group-title=\"$group\",$name\nhttp://cdn.example/${name.replace(' ', '_')}.m3u8\n"
    }

    /**
     * Sorts the given names by their node's x position in the root, so the result reads left to
     * right whatever order they are passed in; each name must match exactly one node.
     */
    private fun leftToRight(vararg names: String) =
        names.sortedBy { compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.x }.toList()

    @Before
    fun start() {
        provider.routes["/get.php"] = { body(m3u(channels)) }
        scenario = launchSignedIn()
        compose.waitFor("NBC 4")
    }

    @After
    fun stop() {
        scenario.close()
        provider.close()
    }

    @Test
    fun ribbonPutsFavouritesFirstThenNetworksInPriorityWithKmirThird() {
        // The expected ribbon order differs from the playlist order, with NBC 4 first and KMIR 6
        // third, while the VOD entry NBC Movie Night stays off the ribbon.
        assertEquals(listOf("NBC 4", "CBS 2", "KMIR 6", "ABC 7", "ESPN", "HGTV"),
            leftToRight("HGTV", "ESPN", "ABC 7", "KMIR 6", "CBS 2", "NBC 4"))
        assertEquals(false, compose.shown("NBC Movie Night"))

        // The favourite flag is written straight to the database; the ribbon has to pick up the
        // change without a reload.
        runBlocking { database().channelDao().updateFavoriteStatus("http://cdn.example/HGTV.m3u8", true) }
        val favouriteFirst = listOf("HGTV", "NBC 4", "CBS 2", "KMIR 6", "ABC 7")
        // The names are passed in reverse, so a match can only come from on-screen positions, not
        // from the order they were given in.
        compose.waitUntil(15_000) { leftToRight(*favouriteFirst.reversed().toTypedArray()) == favouriteFirst }

        compose.onNodeWithText("HGTV").performClick()
        // Clicking a ribbon tile opens the player, which is recognised by its Press Menu hint.
        compose.waitFor("Press Menu", substring = true)
    }

    @Test
    fun searchCode242424OpensSettingsInTheVaultPalette() {
        val search = compose.onNode(hasSetTextAction())
        // Only five digits of the code: the hub must still be showing, so a partial code opens
        // nothing.
        search.performTextInput("24242")
        compose.waitForIdle()
        assertEquals(true, compose.shown("SYNC STREAM"))

        // The sixth digit completes 242424 and opens the settings in the vault palette.
        search.performTextInput("4")
        compose.waitFor("🔗 Playlist Configuration")
        scenario.onActivity {
            // The view model is looked up through the activity as its owner, so this reads the
            // same instance the screen uses.
            assertEquals(AppUiMode.VAULT, ViewModelProvider(it)[HiddenVaultViewModel::class.java].uiMode.value)
        }

        // Back at the hub the header follows the mode and the shortcut rows are gone.
        compose.onNodeWithContentDescription("Back to Player").performClick()
        compose.waitFor("SECURE VAULT GATEWAY")
        // The hub in vault mode drops the shortcut tiles, so the shortcut label is gone.
        assertEquals(false, compose.shown("Netflix"))
    }

    @Test
    fun shortcutShowsAToastNamingTheService() {
        compose.onNodeWithText("Netflix").performClick()
        compose.waitForIdle()
        // Robolectric records toasts, so the text of the latest one can be read without drawing
        // it.
        assertEquals("Opening Sandbox Shortcut for: Netflix", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshGoesBackToTheLoaderWhichReloadsThePlaylist() {
        // The latch holds back the reload's answer until the loader screen has been seen, so the
        // test cannot miss that screen.
        val gate = CountDownLatch(1)
        // Replaces the route for the next fetch; the extra CNN entry only shows up if the playlist
        // really was fetched again.
        provider.routes["/get.php"] = { gate.await(15, TimeUnit.SECONDS); body(m3u(channels + ("CNN" to "News"))) }

        compose.onNodeWithText("REFRESH").performScrollTo().performClick()
        compose.waitFor("Compiling Premium Media Hub...")
        // Releasing the latch lets the blocked provider thread send its answer.
        gate.countDown()
        compose.waitFor("CNN")
        assertEquals(true, compose.shown("BROWSE ALL CHANNELS"))
    }

    @Test
    fun directoryTabKeepsItsFamiliesAndAFamilysChannelOpensThePlayer() {
        compose.onNodeWithText("BROWSE ALL CHANNELS").performClick()
        compose.waitFor("NBC NETWORK")

        compose.onNodeWithText("⚽ LIVE SPORTS").performClick()
        // Choosing the sports filter removes the NBC family from the directory.
        compose.waitUntil(15_000) { !compose.shown("NBC NETWORK") }
        assertEquals(false, compose.shown("Local"))

        // Opening the family lists its channels.
        compose.onNodeWithText("ESPN SPORTS PACK").performClick()
        // The ribbon below also has an "ESPN" tile; the directory's row carries the ▶ mark.
        compose.onNode(hasText("▶") and hasText("ESPN")).performClick()
        compose.waitFor("Press Menu", substring = true)
    }
}
