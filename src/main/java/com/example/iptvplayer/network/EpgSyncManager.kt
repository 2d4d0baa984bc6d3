/*
 * Downloads an XMLTV guide for the given credentials and streams it through a pull parser. It
 * keeps only the programmes airing at the moment of the sync, then writes "Now: <title>" into
 * every stored channel it can match. Per-programme state lives in four local variables: they are
 * filled at a programme start tag and its title, then read and cleared at the programme end tag.
 * Every error is logged and swallowed, so callers get Unit whether or not any row changed.
 */
package com.example.iptvplayer.network

import android.content.Context
import android.net.Uri
import android.util.Log
import com.example.iptvplayer.data.ChannelDao
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object EpgSyncManager {

    /**
     * Pure pass-through to syncAndMapEpg with the same arguments.
     */
    suspend fun syncEpgData(
        context: Context,
        channelDao: ChannelDao,
        username: String,
        password: String
    ): Unit = syncAndMapEpg(context, channelDao, username, password)

    /** The provider's XMLTV address for these credentials; the player's guide reads it too. */
    fun xmltvUrl(username: String, password: String): String =
        "http://epg-provider.example/xmltv.php?username=${Uri.encode(username)}&password=${Uri.encode(password)}"

    /**
     * Downloads, parses, and filters XMLTV show schedules matching a provider's credentials.
     */
    suspend fun syncAndMapEpg(
        context: Context,
        channelDao: ChannelDao,
        username: String,
        password: String
    ): Unit = withContext(Dispatchers.IO) {
        // Declared outside the try so the finally block can disconnect even when a read or parse
        // throws midway.
        var urlConnection: HttpURLConnection? = null
        try {
            val xmltvUrlString = xmltvUrl(username, password)
            // The password is left out of the log line
            Log.d("EPG_ENGINE", "Initiating EPG Sync Task from URL: ${xmltvUrlString.substringBefore("&password=")}")

            val url = URL(xmltvUrlString)
            urlConnection = url.openConnection() as HttpURLConnection
            // Values are milliseconds: 15 s to connect and 30 s per read; a timeout throws and
            // ends in the catch block.
            urlConnection.connectTimeout = 15000
            urlConnection.readTimeout = 30000
            urlConnection.requestMethod = "GET"
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/122.0.0.0")

            val responseCode = urlConnection.responseCode
            // Any status other than 200 ends the sync with no database work; finally still
            // disconnects.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("EPG_ENGINE", "EPG HTTP Error: Received Code $responseCode from xmltv.php")
                return@withContext
            }

            Log.d("EPG_ENGINE", "HTTP 200 OK Response confirmed from xmltv.php. Content-Length: ${urlConnection.contentLength}")

            // XmlPullParser mapping for fast, low-memory stream processing
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = false
            val parser = factory.newPullParser()
            // The parser pulls straight from the response stream, so the whole feed is consumed
            // before the disconnect below.
            parser.setInput(urlConnection.inputStream, "UTF-8")

            // Captured once, so every programme is tested against the same instant.
            val currentTimeMillis = System.currentTimeMillis()
            // The Z offset inside each stamp decides the instant, so digits ending in "+0100"
            // parse to one hour earlier than the same digits ending in "+0000".
            val xmltvFormatter = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
            xmltvFormatter.timeZone = TimeZone.getTimeZone("UTC")

            // State variables for parsing
            var currentChannelId: String? = null
            var currentStart: String? = null
            var currentStop: String? = null
            var currentProgramTitle: String? = null

            // active programs map: Key (normalized channel id) -> Title
            val activeProgramsMap = mutableMapOf<String, String>()

            var eventType = parser.eventType
            var programmeItemsParsed = 0

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        // A new programme tag overwrites channel, start and stop; the title is
                        // cleared only at the end tag.
                        if (parser.name.equals("programme", ignoreCase = true)) {
                            // Extract programme attributes
                            currentChannelId = parser.getAttributeValue(null, "channel")
                            currentStart = parser.getAttributeValue(null, "start")
                            currentStop = parser.getAttributeValue(null, "stop")
                        } else if (parser.name.equals("title", ignoreCase = true)) {
                            // Titles outside a programme block are skipped because the channel id
                            // is null there. nextText leaves the parser on the title's end tag,
                            // and the loop's next() moves past it. With several titles, the last
                            // one wins.
                            if (currentChannelId != null) {
                                // Extract text title of the current programme
                                currentProgramTitle = parser.nextText()
                            }
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        if (parser.name.equals("programme", ignoreCase = true)) {
                            // Full programme block parsed
                            if (!currentChannelId.isNullOrBlank() && !currentProgramTitle.isNullOrBlank()) {
                                // Counts every programme that has a channel and a title, airing or
                                // not.
                                programmeItemsParsed++

                                // Check if show time range encompasses the current time
                                val isCurrentlyAiring = isProgramActiveNow(currentStart, currentStop, currentTimeMillis, xmltvFormatter)

                                if (isCurrentlyAiring) {
                                    // Two airing programmes with the same normalized key leave the
                                    // later one's title. The map keeps insertion order, so the
                                    // containment search below finds earlier feed entries first.
                                    val cleanKey = ClientDisplaySanitizer.normalizeForMatching(currentChannelId)
                                    if (cleanKey.isNotBlank()) {
                                        activeProgramsMap[cleanKey] = currentProgramTitle
                                    }
                                }
                            }

                            // Reset state variables
                            currentChannelId = null
                            currentStart = null
                            currentStop = null
                            currentProgramTitle = null
                        }
                    }
                }
                eventType = parser.next()
            }

            urlConnection.disconnect()

            Log.d("EPG_ENGINE", "XMLTV Feed Ingestion Complete. Total Items Parsed: $programmeItemsParsed, Active Live Programs Found: ${activeProgramsMap.size}")

            // Execute database persistence updates within IO thread
            val dbChannels = channelDao.getAllChannelsList()
            var updatedChannelsCount = 0

            dbChannels.forEach { dbChan ->
                val normalizedDbId = ClientDisplaySanitizer.normalizeForMatching(dbChan.channelId)
                val normalizedDbName = ClientDisplaySanitizer.normalizeForMatching(dbChan.name)

                // Match logic: First, look up by normalized database ID.
                // If missing, look up by normalized Channel Name.
                // If still missing, look for key containment in either direction.
                val matchedTitle = activeProgramsMap[normalizedDbId]
                    ?: activeProgramsMap[normalizedDbName]
                    ?: activeProgramsMap.entries.find { entry ->
                        entry.key.isNotBlank() && normalizedDbName.isNotBlank() &&
                            (entry.key.contains(normalizedDbName) || normalizedDbName.contains(entry.key))
                    }?.value

                if (!matchedTitle.isNullOrBlank()) {
                    val formattedEpg = "Now: $matchedTitle"
                    // Rows are addressed by streamUrl; channels without a match are not touched
                    // here.
                    channelDao.updateEpgNowTitle(dbChan.streamUrl, formattedEpg)
                    updatedChannelsCount++
                }
            }

            Log.d("EPG_ENGINE", "EPG Persistence Complete! Updated $updatedChannelsCount channels in DB out of ${dbChannels.size} records.")
        } catch (e: Exception) {
            Log.e("EPG_ENGINE", "EPG Processing Exception: ${e.message}", e)
        } finally {
            // Second disconnect covers early returns and exceptions; it also runs after the
            // normal-path disconnect above.
            urlConnection?.disconnect()
        }
    }

    /**
     * Missing start or stop, or a parse that throws, counts as airing. A null parse opens that end
     * of the range. Both ends are inclusive: with a 12:00 start and a 13:00 stop, a now of exactly
     * 13:00 matches.
     */
    private fun isProgramActiveNow(startStr: String?, stopStr: String?, nowMillis: Long, dateFormat: SimpleDateFormat): Boolean {
        if (startStr.isNullOrBlank() || stopStr.isNullOrBlank()) return true
        return try {
            val startTime = dateFormat.parse(startStr)?.time ?: 0L
            val stopTime = dateFormat.parse(stopStr)?.time ?: Long.MAX_VALUE
            nowMillis in startTime..stopTime
        } catch (e: Exception) {
            true // Default to matching if format parsing balks
        }
    }
}
