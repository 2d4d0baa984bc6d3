/*
 * Covers the hub's MOVIES & SERIES rail item: a list of VOD entries only, playing one of them,
 * going back to the hub, and the message shown when there is none. Every test goes through
 * openMovies, which serves a playlist built from the live and vod fragments, signs in, waits for
 * the hub and clicks the rail item. The rail label has a line break and the screen title does not,
 * which is how the tests tell the two apart.
 */
package com.example.iptvplayer

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 6: the hub's MOVIES & SERIES rail item, its VOD list, playing an entry and going back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class MoviesAndSeriesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val provider = Provider()

    @After
    fun close() = provider.close()

    /**
     * One live channel; it must never appear on the movies screen.
     */
    private val live = "#EXTINF:-1 tvg-id=\"n1\" group-title=\"News\",News One\nhttp://cdn.example/news1.m3u8\n"
    /**
     * Two entries expected to count as VOD, one through its MOVIES group and one through its .mp4
     * URL.
     */
    private val vod = "#EXTINF:-1 group-title=\"MOVIES\",Film Alpha\nhttp://cdn.example/alpha.m3u8\n" +
        "#EXTINF:-1 group-title=\"Drama\",Film Beta\nhttp://cdn.example/beta.mp4\n"

    /**
     * Counts the matching nodes instead of asserting, so a test can say exactly how many copies of
     * a title are on screen.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size


    /** Signs in with the provider serving [playlist], waits for the hub, opens MOVIES & SERIES. */
    private fun openMovies(playlist: String) {
        provider.routes["/get.php"] = { body("#EXTM3U\n$playlist") }
        launchSignedIn()
        compose.waitFor("News One")
        compose.onNodeWithText("MOVIES &\nSERIES").performClick()
        compose.waitFor("MOVIES & SERIES")
    }

    @Test
    fun listsOnlyVodEntriesAndBackReturnsToTheHub() {
        openMovies(live + vod)
        compose.waitFor("Film Alpha")
        compose.waitFor("Film Beta")
        assertEquals(0, shows("News One"))
        assertEquals(0, shows("No movies or series loaded"))

        compose.onNodeWithText("BACK").performClick()
        compose.waitFor("News One")
        // The title without a line break belongs to the movies screen and the one with it to the
        // rail, so these two checks show the hub is back.
        compose.onNodeWithText("MOVIES & SERIES").assertDoesNotExist()
        compose.onNodeWithText("MOVIES &\nSERIES").assertExists()
    }

    @Test
    fun tappingAnEntryPlaysItWithTheVodRail() {
        openMovies(live + vod)
        compose.waitFor("Film Alpha")
        compose.onNodeWithText("Film Alpha").performClick()

        compose.waitFor("Press Menu: Favorite  •  D-Pad Up/Down: Change Channel  •  Center/OK: Toggle Guide")
        // The entry's rail tile and the guide's title.
        assertEquals(2, shows("Film Alpha"))
        // The other film stays as a rail tile while the live channel is absent, so the player's
        // rail holds only VOD entries.
        assertEquals(1, shows("Film Beta"))
        assertEquals(0, shows("News One"))
    }

    @Test
    fun withNoVodEntryTheEmptyLineShows() {
        openMovies(live)
        compose.waitFor("No movies or series loaded")
        assertEquals(0, shows("News One"))
    }
}
