/*
 * Exercises the settings palette reached by typing 242424 into the hub search: saving a custom
 * address or credentials, the cable link form, the licence page, and the Wi-Fi diagnostics
 * readout. A custom TrafficStats shadow gives the diagnostics a received-bytes counter that grows
 * by a step each test sets. Before each test the step is reset and a fresh provider serves a
 * three-entry playlist for the user alice, which launchSignedIn then loads. The After step closes
 * the activity, if one was started, before the provider.
 */
package com.example.iptvplayer

import android.content.Context
import android.net.TrafficStats
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Listing the shadow in Config makes Robolectric use it for TrafficStats within this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land", shadows = [SettingsTest.UidRx::class])
class SettingsTest {
    /** Robolectric's own shadow answers -1 (unsupported) for the uid counter: this one grows by [step] per read. */
    @Implements(TrafficStats::class)
    class UidRx {
        companion object {
            /**
             * Volatile because tests set it on the test thread while the counter may be read from
             * other threads.
             */
            @Volatile var step = 0L
            /**
             * The running total, read and changed only under the companion's lock.
             */
            private var bytes = 0L

            @JvmStatic @Implementation
            fun getUidRxBytes(uid: Int): Long = synchronized(this) { bytes += step; bytes }
        }
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var provider: Provider
    /**
     * Null until a test launches the app, so stop closes it only in that case.
     */
    private var app: ActivityScenario<MainActivity>? = null

    /**
     * Names ending in Movie go into the Movies group and the rest into News; spaces become
     * underscores in the stream URL.
     */
    private fun m3u(vararg names: String) = "#EXTM3U\n" + names.joinToString("\n") {
        val group = if (it.endsWith("Movie")) "Movies" else "News"
        "#EXTINF:-1 group-title=\"$group\",$it\nhttp://cdn.example/${it.replace(' ', '_')}.m3u8"
    }

    @Before
    fun start() {
        // The companion's state survives from one test to the next, so the rate is reset first.
        UidRx.step = 0
        provider = Provider()
        provider.routes["get.php?username=alice"] = { body(m3u("Alpha News", "Beta Sports", "Omega Movie")) }
    }

    @After
    fun stop() {
        app?.close()
        provider.close()
    }

    /**
     * Substring matching, because labels such as the channel count share a node with other text.
     */
    private fun waitFor(text: String) = compose.waitFor(text, substring = true)

    private fun openSettingsFromSearch() {
        app = launchSignedIn()
        waitFor("Alpha News")
        // The full code typed in one go opens the settings palette.
        compose.onNodeWithText("Search channels...").performTextInput("242424")
        waitFor("Playlist Configuration")
    }

    /**
     * Scrolls the scrollable container until a node containing the text is composed, for items
     * that start off screen.
     */
    private fun scrollTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    /**
     * Only non-empty arguments are typed, each into the field found by its placeholder text,
     * before SAVE is clicked.
     */
    private fun save(url: String = "", user: String = "", pass: String = "") {
        if (url.isNotEmpty()) compose.onNodeWithText("http://example.com/playlist.m3u").performTextInput(url)
        if (user.isNotEmpty()) compose.onNodeWithText("Playlist username").performTextInput(user)
        if (pass.isNotEmpty()) compose.onNodeWithText("Playlist password").performTextInput(pass)
        compose.onNodeWithText("SAVE").performClick()
    }

    /**
     * Reads the first value of the DAO's count flow, the number the screen's label should show.
     */
    private fun databaseCount() = runBlocking { database().channelDao().getTotalChannelCount().first() }

    @Test
    fun saveWithCustomAddressLoadsItsChannelsAndTheCountFollowsTheDatabase() {
        provider.routes["custom.example/list.m3u"] = { body(m3u("Custom Gamma")) }
        openSettingsFromSearch()
        // The expected label is computed from the database, then the count is pinned to the three
        // served entries.
        waitFor("Channels loaded: ${databaseCount()}")
        assertEquals(3, databaseCount())

        save(url = "http://custom.example/list.m3u")
        waitFor("Custom Gamma")
        compose.onNodeWithText("Alpha News").assertDoesNotExist()
        // The custom address is fetched as given, not the provider's get.php.
        assertTrue(provider.requests().any { it.contains("http://custom.example/list.m3u") })

        // Back in through the logo: the count now matches the reloaded database.
        compose.onNodeWithContentDescription("Sync Stream Logo").performTouchInput { doubleClick() }
        // After the reload the label and the database both show the single custom channel.
        waitFor("Channels loaded: 1")
        assertEquals(1, databaseCount())
    }

    @Test
    fun saveWithCredentialsOnlyStoresThemAndAsksTheProvider() {
        provider.routes["get.php?username=bob&password=pw2"] = { body(m3u("Delta Bob")) }
        openSettingsFromSearch()
        // The trailing space in the user name has to be trimmed, both in the saved prefs and in
        // the request.
        save(user = "bob ", pass = "pw2")
        waitFor("Delta Bob")

        val prefs = appContext.getSharedPreferences("SyncStreamPrefs", Context.MODE_PRIVATE)
        assertEquals("bob", prefs.getString("saved_username", null))
        assertEquals("pw2", prefs.getString("saved_password", null))
        assertTrue(provider.requests().any { it.contains("http://pro.streamhost.example/get.php?username=bob&password=pw2") })
    }

    @Test
    fun cableLinkShowsThePickedProviderAndMasksThePassword() {
        openSettingsFromSearch()
        scrollTo("LINK & FETCH PACKAGE")
        // Picking a provider closes the dropdown, leaving only the chosen name on screen.
        compose.onNodeWithText("Select provider").performClick()
        compose.onNodeWithText("Cox").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Cox").assertExists()
        compose.onNodeWithText("Spectrum").assertDoesNotExist()

        compose.onNodeWithText("Enter password").performTextInput("hunter2")
        // The typed password never appears as visible text; a node carrying the Password semantics
        // property holds it instead.
        compose.onNodeWithText("hunter2").assertDoesNotExist()
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.Password)).assertExists()
    }

    @Test
    fun licenceOpensAndClosesThenHeaderBackReturnsToHub() {
        openSettingsFromSearch()
        scrollTo("License & Scope of Use")
        compose.onNodeWithText("License & Scope of Use", substring = true).performClick()
        waitFor("END USER LICENSE AGREEMENT")

        // The licence page's own Back button, the first of the nodes with that description.
        compose.onAllNodesWithContentDescription("Back").onFirst().performClick()
        waitFor("License & Scope of Use")
        compose.onNodeWithText("END USER LICENSE AGREEMENT", substring = true).assertDoesNotExist()

        // The header's back control leaves the settings and returns to the hub.
        compose.onNodeWithContentDescription("Back to Player").performClick()
        waitFor("Alpha News")
        compose.onNodeWithText("Playlist Configuration", substring = true).assertDoesNotExist()
    }

    @Test
    fun diagnosticsShowKbpsAndTheThrottlingWarningOnlyWhileAlertsAreOn() {
        UidRx.step = 100_000 // 800 kilobits per 2.5 s sample: about 320 Kbps, under the 900 Kbps floor
        openSettingsFromSearch()
        scrollTo("Wi-Fi Analytics & Service Evaluation")
        // The first Open button in the list opens the diagnostics panel.
        compose.onAllNodesWithText("Open").onFirst().performClick()

        val warning = "ISP throttling suspected"
        waitFor(warning)
        // single() also fails if the reading appears more than once.
        val reading = compose.onAllNodesWithText("Kbps", substring = true).fetchSemanticsNodes().single()
        // The node's text values are joined and matched whole, so the reading has to be exactly
        // Throughput: followed by digits and Kbps.
        assertTrue(Regex("Throughput: \\d+ Kbps").matches(reading.config[SemanticsProperties.Text].joinToString()))

        // The alerts switch is the only toggleable node: turning it off hides the warning, and
        // turning it on again brings it back at the same rate.
        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()
        compose.onNodeWithText(warning, substring = true).assertDoesNotExist()
        compose.onNode(isToggleable()).performClick()
        waitFor(warning)

        // Closing returns to the list where it was left.
        compose.onNodeWithText("CLOSE").performClick()
        waitFor("Wi-Fi Analytics & Service Evaluation")
        // Back in the list the live reading has gone.
        compose.onNodeWithText("Kbps", substring = true).assertDoesNotExist()
    }
}
