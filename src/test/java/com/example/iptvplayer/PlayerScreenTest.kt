/*
 * Tests the full-screen player opened from the hub: a retried 503 on the first media-playlist
 * open, the OK key toggling the guide, Menu storing a favourite, Down moving to the next channel,
 * and Back stopping playback. openZetaOne gives the provider two live channels, a guide, HLS media
 * playlists and a segment route that never answers, then opens Zeta One and waits for its guide
 * title. The waits idle the Robolectric main looper on each poll, so posted work and player
 * callbacks run while the Compose rule is waiting.
 */
package com.example.iptvplayer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The full-screen player as MainActivity opens it from the hub's ribbon. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class PlayerScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val provider = Provider()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * A one-segment media playlist closed with EXT-X-ENDLIST; the relative seg0.ts resolves
     * against the channel URL, so it reaches the /seg0.ts route.
     */
    private val hls = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n"
    /**
     * Fixed start and stop times; the tests expect the player's guide to show these titles
     * whatever the current date is.
     */
    private fun programme(id: String, title: String) =
        "<programme channel=\"$id\" start=\"20240101100000 +0000\" stop=\"20240101110000 +0000\"><title>$title</title></programme>"

    /** Two live channels on cdn.example; segments never answer, so the player stays buffering. */
    private fun openZetaOne(firstOpen: () -> MockResponse = { body(hls) }) {
        provider.routes["/get.php"] = {
            body("#EXTM3U\n#EXTINF:-1 tvg-id=\"zeta.one\" group-title=\"News\",Zeta One\nhttp://cdn.example/a.m3u8\n" +
                "#EXTINF:-1 tvg-id=\"zeta.two\" group-title=\"News\",Zeta Two\nhttp://cdn.example/b.m3u8\n")
        }
        provider.routes["/xmltv.php"] = {
            body("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv>" + programme("zeta.one", "Morning Bulletin") +
                programme("zeta.two", "Evening Report") + "</tv>")
        }
        // The first channel's answer can be swapped, so a test can fail the first open.
        provider.routes["/a.m3u8"] = firstOpen
        provider.routes["/b.m3u8"] = { body(hls) }
        // NO_RESPONSE keeps the socket open without replying, so playback stays in buffering and
        // no media is ever decoded.
        provider.routes["/seg0.ts"] = { MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE) }
        scenario = launchSignedIn()
        waitFor("Zeta One")
        compose.onNodeWithText("Zeta One").performClick()
        waitFor("Morning Bulletin")
    }

    @After
    fun tearDown() {
        // scenario is set only once openZetaOne runs, so the teardown checks for that before
        // closing it.
        if (::scenario.isInitialized) scenario.close()
        provider.close()
    }

    /**
     * With present = false it waits for the text to disappear, which the guide toggle test uses.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun waitForRequest(part: String) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        provider.requests().any { it.contains(part) }
    }

    private fun press(key: Key) = compose.onRoot().performKeyInput { pressKey(key) }

    /**
     * PlayerView is an Android view inside the Compose tree, so it is found by walking the decor
     * view; it returns null once no PlayerView is attached.
     */
    private fun playerView(): PlayerView? {
        var found: PlayerView? = null
        fun walk(v: View) {
            if (v is PlayerView) found = v else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        scenario.onActivity { walk(it.window.decorView) }
        return found
    }

    @Test
    fun openingAChannelRetriesA503AndShowsOnlyItsGuide() {
        // Arrival time of each open of the first channel's media playlist, in nanoseconds.
        val opens = mutableListOf<Long>()
        openZetaOne {
            opens += System.nanoTime()
            // The first open gets 503 and later ones get the playlist, so the segment can only be
            // requested after a retry.
            if (opens.size == 1) body("busy", 503) else body(hls)
        }
        // A request for the segment means the retried open succeeded.
        waitForRequest("/seg0.ts")
        // Exactly two opens: the failed one and a single retry.
        assertEquals(2, provider.requests().count { it.contains("http://cdn.example/a.m3u8") })
        // ResilientHttpDataSource waits at least 360 ms; ExoPlayer's own loader would retry at once.
        assertTrue((opens[1] - opens[0]) / 1_000_000 >= 350)
        // The second channel's programme must not appear in this channel's guide.
        assertTrue(compose.onAllNodesWithText("Evening Report").fetchSemanticsNodes().isEmpty())

        // The first Center press hides the guide and the second one shows it again.
        press(Key.DirectionCenter)
        waitFor("Morning Bulletin", present = false)
        press(Key.DirectionCenter)
        waitFor("Morning Bulletin")
    }

    @Test
    fun menuStoresTheFavouriteAndDownSwitchesToTheNextChannel() {
        openZetaOne()
        // Menu marks the current channel as favourite; the poll reads the database until the flag
        // is stored.
        press(Key.Menu)
        compose.waitUntil(15_000) {
            runBlocking { database().channelDao().getAllChannelsList() }.first { it.name == "Zeta One" }.isFavorite
        }

        press(Key.DirectionDown)
        // Down moves to Zeta Two, shown by the player asking for its media playlist.
        waitForRequest("http://cdn.example/b.m3u8")
        waitFor("Evening Report")
        assertTrue(compose.onAllNodesWithText("Morning Bulletin").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun backReturnsToTheHubAndStopsPlayback() {
        openZetaOne()
        // The player is taken before leaving the screen, so its state can still be read after the
        // view has gone.
        val player = playerView()!!.player!!
        assertEquals(Player.STATE_BUFFERING, player.playbackState)

        press(Key.Back)
        waitFor("BROWSE ALL CHANNELS")
        assertNull(playerView())
        // After Back the player is expected to be idle, with no error and not playing: stopped
        // rather than failed.
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertNull(player.playerError)
        assertFalse(player.isPlaying)
    }
}
