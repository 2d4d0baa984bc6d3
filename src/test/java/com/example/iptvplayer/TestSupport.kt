package com.example.iptvplayer

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.iptvplayer.data.AppDatabase
import com.example.iptvplayer.data.ChannelEntity
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.TimeUnit

/**
 * Shared set-up: the provider and guide hosts answered by a MockWebServer reached through the JVM's
 * http proxy properties, a fresh database for each test, and the app launched from its start.
 */
class Provider : AutoCloseable {
    /** Answers by a part of the address (e.g. "/get.php"); anything else is a 404. */
    val routes = mutableMapOf<String, () -> MockResponse>()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Through a proxy the request line holds the whole address.
                val address = request.requestLine
                return routes.entries.firstOrNull { address.contains(it.key) }?.value?.invoke()
                    ?: MockResponse().setResponseCode(404)
            }
        }
        start()
    }

    init {
        System.setProperty("http.proxyHost", server.hostName)
        System.setProperty("http.proxyPort", server.port.toString())
        resetDatabase()
    }

    private val seen = mutableListOf<String>()

    /** Every request's full URL so far, in order. */
    fun requests(): List<String> {
        while (true) seen += (server.takeRequest(0, TimeUnit.SECONDS) ?: break).requestLine
        return seen
    }

    override fun close() {
        server.shutdown()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }
}

fun body(text: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(text)

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** The database is a process-wide singleton: each Robolectric test gets a new one. */
fun resetDatabase() {
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

fun database() = AppDatabase.getDatabase(appContext)

fun seedChannels(vararg channels: ChannelEntity) = runBlocking { database().channelDao().insertAllChannels(channels.toList()) }

fun channel(name: String, url: String = "http://cdn.example/$name.m3u8", vod: Boolean = false, id: String = name,
            group: String = "News", region: String = "", favorite: Boolean = false) =
    ChannelEntity(url, id, name, group, "", vod, region, group, favorite)

/** Launches MainActivity as a start with saved credentials does: straight to the loader. */
fun launchSignedIn(user: String = "alice", pass: String = "secret"): ActivityScenario<MainActivity> {
    appContext.getSharedPreferences("SyncStreamPrefs", Context.MODE_PRIVATE).edit()
        .putString("saved_username", user).putString("saved_password", pass).commit()
    return ActivityScenario.launch(MainActivity::class.java)
}

fun ComposeTestRule.shown(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

/** Waits for async work (loader, Room flows, Dispatchers.IO) to show [text]. */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) = waitUntil(15_000) { shown(text, substring) }
