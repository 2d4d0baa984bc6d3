/*
 * Downloads an XMLTV guide over HTTP on the IO dispatcher and stream-parses it with a pull parser,
 * collecting programme titles for one channel id. A flag is set on each matching programme start
 * tag and cleared at its end tag, and it decides which title tags are recorded. The time range
 * formatted at the start tag is paired with each title. Any network or parse failure is logged and
 * returns whatever was collected before it, and the result is capped to the first four entries in
 * document order.
 */
package com.example.iptvplayer.network

import android.util.Xml
import com.example.iptvplayer.ui.EpgProgramEntry
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

class EpgSyncEngine {
    suspend fun fetchLiveEpgForChannel(epgUrl: String, targetChannelId: String): List<EpgProgramEntry> = withContext(Dispatchers.IO) {
        val programList = mutableListOf<EpgProgramEntry>()
        // Blank inputs return an empty list without opening a connection.
        if (epgUrl.isBlank() || targetChannelId.isBlank()) return@withContext programList

        var connection: HttpURLConnection? = null
        try {
            val url = URL(epgUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 15000
            val inputStream = connection.inputStream

            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(inputStream, null)

            var eventType = parser.eventType
            var insideTargetProgramBlock = false
            var startTimeFormatted = ""
            var endTimeFormatted = ""

            // SimpleDateFormat is not thread-safe, so both formatters are created per call.
            val xmltvDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            val displayTimeFormat = SimpleDateFormat("hh:mm a", Locale.US)

            while (eventType != XmlPullParser.END_DOCUMENT) {
                val tagName = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (tagName == "programme") {
                            val currentChannelContextId = parser.getAttributeValue(null, "channel")
                            if (currentChannelContextId == targetChannelId) {
                                insideTargetProgramBlock = true
                                // Only the text before the first space is kept, so any trailing
                                // zone offset is dropped and the digits are read in the device's
                                // default time zone.
                                val rawStart = parser.getAttributeValue(null, "start")?.substringBefore(" ") ?: ""
                                val rawEnd = parser.getAttributeValue(null, "stop")?.substringBefore(" ") ?: ""
                                
                                try {
                                    val startDate = xmltvDateFormat.parse(rawStart)
                                    val endDate = xmltvDateFormat.parse(rawEnd)
                                    startTimeFormatted = displayTimeFormat.format(startDate!!)
                                    endTimeFormatted = displayTimeFormat.format(endDate!!)
                                } catch (e: Exception) {
                                    startTimeFormatted = "--:--"
                                    endTimeFormatted = "--:--"
                                }
                            }
                        } else if (insideTargetProgramBlock && tagName == "title") {
                            // nextText moves past the title's end tag, so the loop's next() call
                            // continues after it.
                            val showTitle = parser.nextText()
                            programList.add(EpgProgramEntry("$startTimeFormatted - $endTimeFormatted", showTitle))
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (tagName == "programme") {
                            insideTargetProgramBlock = false
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }
        return@withContext programList.take(4) // Return at most 4 entries
    }
}
