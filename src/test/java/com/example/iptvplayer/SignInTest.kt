/*
 * Walks the first-run flow: accepting or declining the terms, signing in with typed credentials,
 * and the demo account, each time checking the playlist request the loader sends to the fake
 * provider. The rule launches MainActivity itself, so every test starts on the terms screen, and
 * the provider is created as a field so it exists before the app's first request.
 */
package com.example.iptvplayer

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 3: terms, then sign-in or the demo account, then the loader asks the provider. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    // Built with the test object, so before the rule starts the activity.
    private val provider = Provider()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun close() = provider.close()

    private fun acceptTerms() {
        compose.onNodeWithText("I ACCEPT AND AGREE").performClick()
        // The sign-in screen counts as shown once a SIGN IN node exists.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("SIGN IN").fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Picks a text field by its index in semantics order: 0 is the user name and 1 the password.
     */
    private fun typeIn(field: Int, text: String) =
        compose.onAllNodes(hasSetTextAction())[field].performTextInput(text)

    /** Waits for the loader's playlist request to the provider and returns it. */
    private fun playlistRequest(): String {
        compose.waitUntil(15_000) { provider.requests().any { "/get.php" in it } }
        // The first get.php request is the one the loader made after sign-in.
        return provider.requests().first { "/get.php" in it }
    }

    @Test
    fun acceptLeadsToSignIn() {
        acceptTerms()
        compose.onNodeWithText("END USER AGREEMENT").assertDoesNotExist()
        // The sign-in screen has exactly two text fields.
        assertEquals(2, compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
    }

    @Test
    fun declineFinishesTheActivity() {
        // The activity is taken before the click, so it can still be checked once it is finishing.
        val activity = compose.activity
        compose.onNodeWithText("DECLINE").performClick()
        compose.waitForIdle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signInSavesTrimmedCredentialsAndLoaderAsksForThem() {
        acceptTerms()
        // Spaces on both sides must be gone from the request and from the saved prefs.
        typeIn(0, "  bob ")
        typeIn(1, " pw1  ")
        compose.onNodeWithText("SIGN IN").performClick()

        // The trailing & in the pattern makes sure nothing follows the trimmed password in its
        // query value.
        assertTrue(playlistRequest(), "get.php?username=bob&password=pw1&" in playlistRequest())
        val prefs = appContext.getSharedPreferences("SyncStreamPrefs", Context.MODE_PRIVATE)
        assertEquals("bob", prefs.getString("saved_username", null))
        assertEquals("pw1", prefs.getString("saved_password", null))
        // The guide sync after the loader uses the credentials just saved.
        compose.waitUntil(15_000) { provider.requests().any { "/xmltv.php?username=bob&password=pw1" in it } }
    }

    @Test
    fun blankPasswordAsksForTheDemoAccount() {
        acceptTerms()
        typeIn(0, "bob")
        // A password made only of spaces counts as blank and switches the sign-in to the demo
        // account.
        typeIn(1, "   ")
        compose.onNodeWithText("SIGN IN").performClick()

        // The request carries the demo account's placeholders instead of the typed user name.
        assertTrue(playlistRequest(), "username=DEMO_USERNAME&password=DEMO_PASSWORD" in playlistRequest())
    }

    @Test
    fun demoButtonAsksForTheDemoAccount() {
        acceptTerms()
        compose.onNodeWithText("DEMO").performClick()

        assertTrue(playlistRequest(), "username=DEMO_USERNAME&password=DEMO_PASSWORD" in playlistRequest())
    }
}
