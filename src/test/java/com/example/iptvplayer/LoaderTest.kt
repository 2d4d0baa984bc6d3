/*
 * Checks the playlist loader and the guide sync against a local fake provider whose routes are
 * keyed by parts of the request URL. Some tests launch the signed-in app and watch the loading
 * screen and the hub. Others call RealStreamParser or EpgSyncManager directly with the app
 * database's channel DAO, then read the rows back keyed by stream URL. The cases cover an M3U
 * playlist, an Xtream-style JSON array, an empty first answer that triggers the per-action
 * fallback, a failed fetch, and guide titles matched by id or by name.
 */
package com.example.iptvplayer

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.example.iptvplayer.network.EpgSyncManager
import com.example.iptvplayer.network.RealStreamParser
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Default address handed to the parser; its username u and password p reappear in the stream URLs
 * the JSON cases expect, such as /live/u/p/101.ts.
 */
private const val PLAYLIST = "http://pro.streamhost.example/get.php?username=u&password=p&type=m3u_plus&output=ts"

/** An XMLTV feed; each programme is (channel, title, start and stop in hours from now). */
private fun xmltv(vararg programmes: List<Any>): String {
    // Times are formatted in UTC with an explicit +0000 offset, so the feed's airing windows do
    // not depend on the machine's time zone.
    val f = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    // Offsets are hours from the wall clock when the feed is built: (-1, 1) spans now, while (-3,
    // -2) ended an hour before the sync reads it.
    fun at(h: Int) = f.format(System.currentTimeMillis() + h * 3_600_000L)
    // Each programme list is destructured by position, so it needs channel, title, start hour and
    // stop hour in that order, with the two hours as Int or the casts throw.
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv>" + programmes.joinToString("") { (ch, title, from, to) ->
        "<programme start=\"${at(from as Int)}\" stop=\"${at(to as Int)}\" channel=\"$ch\"><title>$title</title></programme>"
    } + "</tv>"
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class LoaderTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * A fresh fake provider for each test instance, closed in the After step.
     */
    private val provider = Provider()
    /**
     * A getter, so every use asks database() again instead of keeping one DAO for the whole test.
     */
    private val dao get() = database().channelDao()

    @After
    fun close() = provider.close()

    /**
     * Keyed by stream URL, so two rows with the same URL would collapse into one map entry.
     */
    private fun rows() = runBlocking { dao.getAllChannelsList() }.associateBy { it.streamUrl }
    /**
     * Collects every progress value the parser's flow emits; the tests check that the last one is
     * 1f.
     */
    private fun ingest(url: String = PLAYLIST) = runBlocking { RealStreamParser().parseAndCompilePlaylist(url, dao).toList() }

    @Test
    fun signedInStartIngestsM3uShowsFullProgressThenHubAndMapsTheGuide() {
        // The key carries the credentials given to launchSignedIn, and the lines are joined with
        // CRLF, so the parser has to cope with that line ending.
        provider.routes["/get.php?username=alice&password=secret"] = { body(listOf(
            "#EXTM3U",
            "#EXTINF:-1 tvg-id=\"\" group-title=\"\",US | WKRC Local 12", "http://cdn.example/wkrc.m3u8",
            "#EXTINF:-1 tvg-id=\"cnn.us\" tvg-name=\"CNN\" group-title=\"News\",USA: CNN HD", "http://cdn.example/cnn.m3u8",
            "#EXTINF:-1 group-title=\"News\",Test Channel 4", "http://cdn.example/test.m3u8",
            "#EXTINF:-1 group-title=\"Action\",Heat", "http://cdn.example/heat.mp4",
            "#EXTINF:-1 group-title=\"MOVIES | Drama\",Up", "http://cdn.example/up.m3u8",
            "#EXTINF:-1 tvg-logo=\"http://img.example/nick.png\" group-title=\"Kids\",Nick Kids", "http://cdn.example/nick.m3u8",
        ).joinToString("\r\n")) }
        // One programme for the cnn.us channel, running from an hour before now to an hour after,
        // so it is airing when the sync runs after the load.
        provider.routes["/xmltv.php"] = { body(xmltv(listOf("cnn.us", "Morning News", -1, 1))) }
        // The loader waits 200 ms of the composition clock after 100%: step frames by hand to see it.
        compose.mainClock.autoAdvance = false
        launchSignedIn("alice", "secret")
        // With autoAdvance off, each poll steps one frame, so the progress display and the 200 ms
        // hold move forward only as the wait runs.
        compose.waitUntil(15_000) { compose.mainClock.advanceTimeByFrame(); compose.shown("100% Complete") }
        // Handing the clock back lets the hold and the move to the hub play out without manual
        // stepping.
        compose.mainClock.autoAdvance = true
        // Six playlist entries produce three live channels and two movies on the hub; the first
        // entry's name appears without its US | prefix.
        compose.waitUntil(15_000) { compose.shown("✓ Channels: 3") && compose.shown("Movies: 2") && compose.shown("WKRC Local 12") }

        val rows = rows()
        // Five URLs out of six: the Test Channel 4 stream is expected not to be stored.
        assertEquals(setOf("wkrc.m3u8", "cnn.m3u8", "heat.mp4", "up.m3u8", "nick.m3u8").map { "http://cdn.example/$it" }.toSet(), rows.keys)
        val wkrc = rows.getValue("http://cdn.example/wkrc.m3u8")
        // An entry with a blank tvg-id takes its cleaned display name as channelId, a blank group
        // becomes General Stream Pack, and a logo URL built from the callsign replaces the missing
        // tvg-logo.
        assertEquals(listOf("WKRC Local 12", "General Stream Pack", false, "https://githubusercontent.com/affiliates/wkrc.png"),
            listOf(wkrc.channelId, wkrc.stateOrRegion, wkrc.isVod, wkrc.logoUrl))
        val cnn = rows.getValue("http://cdn.example/cnn.m3u8")
        // A given tvg-id is kept as channelId, and for live rows the group title goes into
        // stateOrRegion.
        assertEquals(listOf("cnn.us", "News", false), listOf(cnn.channelId, cnn.stateOrRegion, cnn.isVod))
        val heat = rows.getValue("http://cdn.example/heat.mp4")
        // For VOD rows the group goes into genreCategory and stateOrRegion stays empty; here the
        // .mp4 URL is what sets the entry apart from the live ones.
        assertEquals(listOf(true, "Action", ""), listOf(heat.isVod, heat.genreCategory, heat.stateOrRegion))
        // An .m3u8 entry counts as VOD too when its group is MOVIES | Drama.
        assertEquals(true, rows.getValue("http://cdn.example/up.m3u8").isVod)
        // A capitalised word like "Kids" is no callsign: the playlist's own logo stays.
        assertEquals("http://img.example/nick.png", rows.getValue("http://cdn.example/nick.m3u8").logoUrl)

        // Then the guide: fetched with the saved credentials, its airing title put on the channel.
        compose.waitUntil(15_000) { rows().getValue("http://cdn.example/cnn.m3u8").epgNowTitle == "Now: Morning News" }
        // The guide request carries the same user name and password that the playlist request
        // used.
        assert(provider.requests().any { "/xmltv.php?username=alice&password=secret" in it })
    }

    @Test
    fun xtreamJsonArrayIsStoredAsLiveStreamsWithoutTheFallback() {
        // A JSON array instead of M3U text: each object becomes a live row whose URL is built from
        // the playlist host, the credentials and the stream_id.
        provider.routes["/get.php"] = { body("""[{"name":"US: HBO East","stream_id":101,"category_name":"Premium"},
            {"name":"Offline Stream 2","stream_id":102},{"name":"Local 5","stream_id":103}]""") }
        assertEquals(1f, ingest().last())
        val rows = rows().values.map { listOf(it.streamUrl, it.channelId, it.name, it.stateOrRegion, it.isVod) }.toSet()
        val live = "http://pro.streamhost.example/live/u/p"
        // The US: prefix is dropped from the name, stream_id becomes channelId, a missing category
        // becomes General Stream Pack, and the stream named Offline Stream 2 is expected to be
        // left out.
        assertEquals(setOf(listOf("$live/101.ts", "101", "HBO East", "Premium", false),
            listOf("$live/103.ts", "103", "Local 5", "General Stream Pack", false)), rows)
        // A single request shows that a non-empty JSON answer does not start the action= fallback.
        assertEquals(1, provider.requests().size)
    }

    @Test
    fun emptyFirstAnswerFallsBackToPlayerApiLiveThenVod() {
        // An empty body to the first request is what sends the parser on to the action= requests.
        provider.routes["/get.php"] = { body("") }
        provider.routes["action=get_live_streams"] = { body("""[{"name":"Live One","stream_id":1,"category_name":"Sports"}]""") }
        provider.routes["action=get_vod_streams"] = { body("""[{"name":"US: Film One","stream_id":7,"container_extension":"mkv"}]""") }
        assertEquals(1f, ingest().last())
        // Each request is cut down to get.php or its action= part, so the order of the three calls
        // is checked without comparing full URLs.
        assertEquals(listOf("get.php", "action=get_live_streams", "action=get_vod_streams"),
            provider.requests().map { Regex("get\\.php|action=\\w+").find(it)!!.value })
        val base = "http://pro.streamhost.example"
        val rows = runBlocking { dao.getAllChannelsList() }.map { listOf(it.streamUrl, it.name, it.isVod, it.stateOrRegion, it.genreCategory) }
        // Live rows get /live/u/p/<id>.ts, VOD rows get /movie/u/p/<id>.<container_extension>, and
        // a VOD entry with no category gets genreCategory Movies.
        assertEquals(setOf(listOf("$base/live/u/p/1.ts", "Live One", false, "Sports", ""),
            listOf("$base/movie/u/p/7.mkv", "Film One", true, "", "Movies")), rows.toSet())
    }

    @Test
    fun failedFetchKeepsTheEarlierRows() {
        // The row seeded before the fetch has to survive the 500 answer, and the flow still ends
        // at 1f instead of throwing.
        seedChannels(channel("Kept"))
        provider.routes["/get.php"] = { body("down", 500) }
        assertEquals(1f, ingest().last())
        assertEquals(listOf("Kept"), rows().values.map { it.name })
    }

    @Test
    fun guideSetsOnlyTheTitleAiringNowMatchedByIdOrName() {
        // The row with id 9001 matches no programme's channel, so its title has to come from
        // matching on the name once the US: and HD parts are set aside.
        seedChannels(channel("CNN", id = "cnn.us"), channel("US: ESPN HD", id = "9001"), channel("Weather", id = "wx"))
        provider.routes["/xmltv.php"] = { body(xmltv(listOf("cnn.us", "Morning News", -1, 1),
            listOf("cnn.us", "Overnight", -3, -2), listOf("ESPN", "Game Night", -2, 2), listOf("wx", "Old Forecast", -5, -4))) }
        // Called directly with explicit credentials instead of going through the loader.
        runBlocking { EpgSyncManager.syncAndMapEpg(appContext, dao, "alice", "secret") }
        assertEquals(mapOf("CNN" to "Now: Morning News", "US: ESPN HD" to "Now: Game Night", "Weather" to ""),
            rows().values.associate { it.name to it.epgNowTitle })
    }
}
