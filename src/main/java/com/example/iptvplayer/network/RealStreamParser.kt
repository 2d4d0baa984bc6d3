/*
 * Downloads a playlist from a URL, turns it into ChannelEntity rows from either M3U text or an
 * Xtream-style JSON array, and replaces the database contents with them while reporting progress
 * as a Flow<Float>. parseAndCompilePlaylist drives the whole path: a primary fetch, a choice of
 * parser based on the first non-space character of the body, a fallback to two player_api.php
 * endpoints when nothing was parsed and the URL carries credentials, then a clear and a chunked
 * insert. Every parse helper appends to the single list owned by one collection of the flow. URLs
 * are passed through redactCredentials before they are logged.
 */
package com.example.iptvplayer.network

import android.util.Log
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.data.ChannelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray

/**
 * M3U & Xtream JSON playlist parser.
 * 1. NETWORK INGEST: Fetches playlists and Xtream endpoints via OkHttp.
 * 2. PARSES BOTH: Parses standard .m3u playlists and Xtream JSON array responses.
 * 3. PROGRESS: Emits ingest progress (0..1) back to the collector.
 */
class RealStreamParser {

    /**
     * Group 1 captures the text between the quotes of an #EXTINF attribute. An attribute written
     * as group-title="" yields "" rather than null, so the "General" fallback applies only when
     * the attribute is absent altogether.
     */
    private val regexId = Regex("tvg-id=\"([^\"]*)\"")
    private val regexGroup = Regex("group-title=\"([^\"]*)\"")
    private val regexLogo = Regex("tvg-logo=\"([^\"]*)\"")
    private val regexTvgName = Regex("tvg-name=\"([^\"]*)\"")

    /**
     * The flow is cold, so each collection fetches again and rewrites the database. It emits 0.01
     * first, then one value per inserted chunk, then 1f. flowOn(Dispatchers.IO) moves the blocking
     * execute() call and the DAO work off the collector's dispatcher.
     */
    fun parseAndCompilePlaylist(
        playlistUrl: String,
        channelDao: ChannelDao
    ): Flow<Float> = flow {
        // Emit baseline progress
        emit(0.01f)

        if (playlistUrl.isBlank() || !playlistUrl.startsWith("http")) {
            emit(1f)
            return@flow
        }

        var targetUrl = playlistUrl
        
        // If the user provides a credential endpoint, we auto-append standard M3U type parameters
        if (targetUrl.contains("username=") && !targetUrl.contains("action=") && !targetUrl.contains("type=")) {
            targetUrl = "$targetUrl&type=m3u_plus&output=ts"
        }

        Log.i("STREAM_INGEST", "Initiating real network stream ingest from URL: ${redactCredentials(targetUrl)}")

        // This list is shared by every parse path below. It is the only place results collect
        // before the database write.
        val channelBatch = mutableListOf<ChannelEntity>()
        
        // Any exception, network or parse, is logged and swallowed here. Control then falls
        // through to the secondary Xtream fetch instead of ending the flow.
        try {
            // Prepare OkHttp Request
            val request = Request.Builder()
                .url(targetUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()

            // Execute Network Call Synchronously inside IO coroutine
            val response = StreamNetworkClient.okHttpClient.newCall(request).execute()
            
            // use closes the response even when parsing throws.
            response.use { res: Response ->
                if (!res.isSuccessful) {
                    Log.e("STREAM_INGEST", "HTTP Error: ${res.code} ${res.message} for URL: ${redactCredentials(targetUrl)}")
                } else {
                    // string() reads the entire body into memory before any parsing starts.
                    val body = res.body?.string()
                    if (body != null) {
                        val trimmed = body.trim()
                        // trimmed is used only to pick the parser; the untrimmed body is what gets
                        // parsed. A body starting with "{" goes to the M3U parser and produces
                        // entries only if it contains #EXTINF lines followed by http lines.
                        if (trimmed.startsWith("[")) {
                            // Parse Xtream JSON Array
                            parseXtreamJson(body, channelBatch, targetUrl)
                        } else if (trimmed.isNotBlank()) {
                            // Parse standard M3U text lines
                            parseM3uText(body, channelBatch)
                        }
                    } else {
                        Log.e("STREAM_INGEST", "Response body was null for URL: ${redactCredentials(targetUrl)}")
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("STREAM_INGEST", "Failed to fetch stream playlist from primary endpoint: ${redactCredentials(targetUrl)}", e)
        }

        // SECONDARY XTREAM FETCH (If Primary Endpoint Empty or Failed)
        if (channelBatch.isEmpty() && targetUrl.contains("username=") && targetUrl.contains("password=")) {
            val baseUrl = targetUrl.substringBefore("/get.php").substringBefore("/player_api.php")
            val user = targetUrl.substringAfter("username=").substringBefore("&")
            val pass = targetUrl.substringAfter("password=").substringBefore("&")

            // Proactively hit standard Xtream panel get_live_streams endpoint
            val liveJsonUrl = "$baseUrl/player_api.php?username=$user&password=$pass&action=get_live_streams"
            // Live streams are fetched before VOD, so live rows come first in the batch. Each call
            // catches its own errors, so a failed live fetch does not prevent the VOD fetch.
            fetchAndParseXtreamJsonEndpoint(liveJsonUrl, channelBatch, false, user, pass, baseUrl)

            // Proactively hit standard Xtream panel get_vod_streams endpoint
            val vodJsonUrl = "$baseUrl/player_api.php?username=$user&password=$pass&action=get_vod_streams"
            fetchAndParseXtreamJsonEndpoint(vodJsonUrl, channelBatch, true, user, pass, baseUrl)
        }

        // Returning here, before clearDatabase, keeps the previously stored channels when nothing
        // could be parsed.
        if (channelBatch.isEmpty()) {
            Log.e("STREAM_INGEST", "ZERO STREAMS PARSED. Server returned empty payload or rejected credentials.")
            emit(1f)
            return@flow
        }

        // Clear old database entries
        channelDao.clearDatabase()

        // Batch insert new channels
        // We chunk insertion to keep progress index responsive
        val chunkSize = 500
        // With 1200 channels the chunks hold 500, 500 and 200 rows, and progress reads 0.33, 0.67,
        // then 1.0 clamped to 0.99, before the final 1f. The 0.05 floor only takes effect when
        // there are more than 20 chunks.
        val chunks = channelBatch.chunked(chunkSize)
        
        for ((index, chunk) in chunks.withIndex()) {
            channelDao.insertAllChannels(chunk)
            val progress = (index + 1).toFloat() / chunks.size.toFloat()
            emit(progress.coerceIn(0.05f, 0.99f))
        }

        val totalParsed = channelBatch.size
        Log.i("STREAM_INGEST", "SUCCESS: Committed $totalParsed real streams into SQLite DB (sync_stream_db)")
        
        // Complete
        emit(1f)

    }.flowOn(Dispatchers.IO)

    // Masks the password query value so credentials do not end up in logs
    private fun redactCredentials(url: String): String =
        url.replace(Regex("password=[^&]*"), "password=***")

    /**
     * Lines are split on "\n", and trim removes the "\r" of CRLF files. currentExtInf pairs the
     * most recent #EXTINF with the next http line. Other lines in between, such as #EXTGRP or
     * blank lines, neither clear nor replace it. A second #EXTINF before a URL overwrites the
     * first, and a URL with no pending #EXTINF is skipped.
     */
    private fun parseM3uText(m3uContent: String, outputList: MutableList<ChannelEntity>) {
        val lines = m3uContent.split("\n")
        var currentExtInf: String? = null

        for (line in lines) {
            val cleanLine = line.trim()
            if (cleanLine.startsWith("#EXTINF:")) {
                currentExtInf = cleanLine
                continue
            }

            if (cleanLine.startsWith("http") && currentExtInf != null) {
                // The name is the text after the last comma. For example #EXTINF:-1
                // tvg-id="x",News, HD yields " HD". With no comma, the whole line is used.
                val rawName = currentExtInf.substringAfterLast(",")
                // Resetting currentExtInf on a skip stops the filtered entry's metadata from being
                // paired with a later URL.
                if (ClientDisplaySanitizer.isFillerChannel(rawName)) {
                    currentExtInf = null
                    continue
                }

                val channelId = regexId.find(currentExtInf)?.groups?.get(1)?.value ?: ""
                val rawGroup = regexGroup.find(currentExtInf)?.groups?.get(1)?.value ?: "General"
                val rawLogo = regexLogo.find(currentExtInf)?.groups?.get(1)?.value ?: ""
                val tvgName = regexTvgName.find(currentExtInf)?.groups?.get(1)?.value ?: ""

                // Initial EPG text shown for the channel
                val rawDescription = if (tvgName.isNotBlank()) "Now Playing: $tvgName" else "Live Broadcast Stream"

                // Sanitize and clean
                val cleanTitle = ClientDisplaySanitizer.cleanChannelTitle(rawName)
                // The filler check runs a second time on the cleaned title, so a name can pass the
                // raw check and still be dropped here.
                if (ClientDisplaySanitizer.isFillerChannel(cleanTitle)) {
                    currentExtInf = null
                    continue
                }

                // channelId falls back from tvg-id to tvg-name to the cleaned title.
                val backupId = if (channelId.isNotBlank()) channelId else if (tvgName.isNotBlank()) tvgName else cleanTitle
                val cleanGroup = ClientDisplaySanitizer.extractCleanGroup(rawGroup, cleanTitle)
                val finalLogo = LogoMatchingEngine.resolveHighResLogo(cleanTitle, rawLogo)
                
                // The VOD test checks the raw group case-insensitively but the URL suffix
                // case-sensitively. A URL ending in ".MP4", or one with a query string after
                // ".mp4", counts as live unless its group matches.
                val isVod = rawGroup.contains("MOVIES", ignoreCase = true) || rawGroup.contains("VOD", ignoreCase = true) || cleanLine.endsWith(".mp4") || cleanLine.endsWith(".mkv")
                
                // name keeps the trimmed raw name here, while both JSON paths store the cleaned
                // title. cleanGroup fills stateOrRegion for live entries and genreCategory for VOD
                // entries.
                outputList.add(
                    ChannelEntity(
                        streamUrl = cleanLine,
                        channelId = backupId,
                        name = rawName.trim(),
                        groupTitle = rawGroup,
                        logoUrl = finalLogo,
                        isVod = isVod,
                        stateOrRegion = if (!isVod) cleanGroup else "",
                        genreCategory = if (isVod) cleanGroup else "",
                        epgNowTitle = rawDescription
                    )
                )
                currentExtInf = null
            }
        }
    }

    /**
     * The whole array shares one try block. If an element is not an object, getJSONObject throws,
     * the remaining elements are skipped, and entries already added stay in outputList. Every
     * entry from this path has isVod set to false.
     */
    private fun parseXtreamJson(jsonContent: String, outputList: MutableList<ChannelEntity>, targetUrl: String) {
        try {
            val jsonArray = JSONArray(jsonContent)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                
                // The "Channel $i" default uses the array index, so it applies only when "name" is
                // missing.
                val rawName = obj.optString("name", "Channel $i")
                if (ClientDisplaySanitizer.isFillerChannel(rawName)) {
                    continue
                }

                // optString returns a numeric stream_id as its string form. The index is used only
                // when the key is absent.
                val streamId = obj.optString("stream_id", i.toString())
                val rawLogo = obj.optString("stream_icon", "")
                // The group falls back from category_name to category_id to "General".
                val rawGroup = obj.optString("category_name", obj.optString("category_id", "General"))
                
                val cleanTitle = ClientDisplaySanitizer.cleanChannelTitle(rawName)
                if (ClientDisplaySanitizer.isFillerChannel(cleanTitle)) {
                    continue
                }
                
                // Construct Xtream channel playback endpoint URL
                // Format: [domain]/live/[username]/[password]/[stream_id].[container_extension]
                val streamFormat = obj.optString("container_extension", "ts")
                
                // If targetUrl carries credentials, build the stream URL from them
                val playUrl = if (targetUrl.contains("username=") && targetUrl.contains("password=")) {
                    val baseUrl = targetUrl.substringBefore("/get.php").substringBefore("/player_api.php")
                    val user = targetUrl.substringAfter("username=").substringBefore("&")
                    val pass = targetUrl.substringAfter("password=").substringBefore("&")
                    "$baseUrl/live/$user/$pass/$streamId.$streamFormat"
                } else {
                    targetUrl
                }
                
                // Extract clean group
                val cleanGroup = ClientDisplaySanitizer.extractCleanGroup(rawGroup, cleanTitle)

                outputList.add(
                    ChannelEntity(
                        streamUrl = playUrl,
                        channelId = streamId,
                        name = cleanTitle,
                        groupTitle = rawGroup,
                        logoUrl = rawLogo,
                        isVod = false,
                        stateOrRegion = cleanGroup,
                        genreCategory = "",
                        epgNowTitle = "Live Broadcast Stream"
                    )
                )
            }
        } catch (e: Exception) {
            Log.e("STREAM_INGEST", "Error parsing Xtream JSON array", e)
        }
    }

    /**
     * Used only by the secondary fetch. Unlike parseXtreamJson it builds "movie" or "live" paths
     * from isVod, defaults the group to "Movies" and the container to "mp4" for VOD, and ignores
     * bodies that do not start with "[" without logging them.
     */
    private fun fetchAndParseXtreamJsonEndpoint(
        jsonUrl: String,
        outputList: MutableList<ChannelEntity>,
        isVod: Boolean,
        user: String,
        pass: String,
        baseUrl: String
    ) {
        try {
            val request = Request.Builder()
                .url(jsonUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()

            val response = StreamNetworkClient.okHttpClient.newCall(request).execute()
            response.use { res: Response ->
                if (res.isSuccessful) {
                    val body = res.body?.string() ?: run {
                        Log.e("STREAM_INGEST", "Response body was null for Xtream JSON endpoint: ${redactCredentials(jsonUrl)}")
                        // This return leaves fetchAndParseXtreamJsonEndpoint itself, because run
                        // and use are inline, and use still closes the response.
                        return
                    }
                    val trimmed = body.trim()
                    if (trimmed.startsWith("[")) {
                        // A parse error here is caught by the outer catch, and entries added
                        // before it remain in outputList.
                        val jsonArray = JSONArray(body)
                        for (i in 0 until jsonArray.length()) {
                            val obj = jsonArray.getJSONObject(i)
                            
                            val rawName = obj.optString("name", "Stream $i")
                            if (ClientDisplaySanitizer.isFillerChannel(rawName)) {
                                continue
                            }

                            val streamId = obj.optString("stream_id", i.toString())
                            val rawLogo = obj.optString("stream_icon", "")
                            val defaultGroupId = if (isVod) "Movies" else "General"
                            val rawGroup = obj.optString("category_name", obj.optString("category_id", defaultGroupId))
                            val container = obj.optString("container_extension", if (isVod) "mp4" else "ts")
                            
                            val cleanTitle = ClientDisplaySanitizer.cleanChannelTitle(rawName)
                            if (ClientDisplaySanitizer.isFillerChannel(cleanTitle)) {
                                continue
                            }
                            
                            val cleanGroup = ClientDisplaySanitizer.extractCleanGroup(rawGroup, cleanTitle)
                            
                            val pathType = if (isVod) "movie" else "live"
                            val playUrl = "$baseUrl/$pathType/$user/$pass/$streamId.$container"

                            outputList.add(
                                ChannelEntity(
                                    streamUrl = playUrl,
                                    channelId = streamId,
                                    name = cleanTitle,
                                    groupTitle = rawGroup,
                                    logoUrl = rawLogo,
                                    isVod = isVod,
                                    stateOrRegion = if (!isVod) cleanGroup else "",
                                    genreCategory = if (isVod) cleanGroup else "",
                                    epgNowTitle = if (isVod) "VOD On-Demand Release" else "Live Broadcast Stream"
                                )
                            )
                        }
                    }
                } else {
                    Log.e("STREAM_INGEST", "HTTP Error: ${res.code} fetching Xtream JSON endpoint: ${redactCredentials(jsonUrl)}")
                }
            }
        } catch (e: Exception) {
            Log.e("STREAM_INGEST", "Error fetching Xtream JSON endpoint: ${redactCredentials(jsonUrl)}", e)
        }
    }
}
