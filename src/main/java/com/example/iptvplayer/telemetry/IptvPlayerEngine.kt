/*
 * Builds one shared ExoPlayer with a tuned bandwidth meter, track selector and load control, wraps
 * it in a MediaSession, and feeds it a stream whose media source type is chosen from the URL text.
 * getOrCreatePlayer builds the player and session on its first call and returns that same player
 * afterward; loadStream and initializePipeline go through it before attaching a source, preparing
 * and starting playback. release frees the session, then the player, and clears both fields so the
 * next getOrCreatePlayer call builds fresh ones.
 */
package com.example.iptvplayer.telemetry

import android.content.Context
import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.session.MediaSession

@UnstableApi
class IptvPlayerEngine(private val context: Context) {

    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null
    
    // Fallback baseline throughput estimate
    private val INITIAL_BITRATE_ESTIMATE = 4200000L * 8

    /**
     * Prepares an optimal custom engine targeting low-latency or VOD optimization.
     */
    @OptIn(UnstableApi::class)
    fun getOrCreatePlayer(isLive: Boolean = true): ExoPlayer {
        // Later calls return the existing player unchanged, so the isLive buffer sizes below take
        // effect only on the call that creates it.
        if (player != null) return player!!

        // BandwidthMeter starting from a high initial estimate
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context)
            .setInitialBitrateEstimate(INITIAL_BITRATE_ESTIMATE)
            .build()

        // The selector keeps adaptive selection instead of forcing the lowest bitrate, and lets
        // video adapt across tracks of differing MIME types.
        val trackSelector = DefaultTrackSelector(context).apply {
            setParameters(
                buildUponParameters()
                    .setForceLowestBitrate(false)
                    .setAllowVideoMixedMimeTypeAdaptiveness(true)
                    .build()
            )
        }

        // Live streams keep a shorter buffer and start once 3.5 s is buffered; VOD waits for 8 s
        // and may hold up to 60 s.
        val minBufferMs = if (isLive) 12000 else 20000
        val maxBufferMs = if (isLive) 30000 else 60000
        val bufferForPlaybackMs = if (isLive) 3500 else 8000

        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                5000 // buffer for playback after rebuffer
            )
            // Buffer duration thresholds take priority over size thresholds
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        val newPlayer = ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector)
            .setBandwidthMeter(bandwidthMeter)
            .setLoadControl(loadControl)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .setUsage(C.USAGE_MEDIA)
                    .build(),
                true
            )
            .build()

        // The field is set before the session is built, and the two stay paired until release
        // clears both.
        player = newPlayer

        // Coordinate background controls & system integration
        mediaSession = MediaSession.Builder(context, newPlayer)
            .setId("SyncStream_MediaSession_${System.currentTimeMillis()}")
            .build()

        return newPlayer
    }

    /**
     * Loads a stream through the resilient HTTP data source factory and starts playback.
     */
    @OptIn(UnstableApi::class)
    fun loadStream(primaryUrl: String, isLive: Boolean = true) {
        val exo = getOrCreatePlayer(isLive)

        // Bind ResilientHttpDataSource under a custom Factory
        val baseHttpFactory = ResilientHttpDataSourceFactory()
        val customDataSourceFactory = DefaultDataSource.Factory(
            context,
            baseHttpFactory
        )

        val mediaSource = createProtocolMediaSource(primaryUrl, customDataSourceFactory)
        // Setting a new source replaces whatever was loaded before; prepare starts loading, and
        // playWhenReady begins playback once enough is buffered.
        exo.setMediaSource(mediaSource)
        exo.prepare()
        exo.playWhenReady = true
    }

    /**
     * Initializes pipeline by wiring player and loading resolved media source streams.
     */
    @OptIn(UnstableApi::class)
    fun initializePipeline(streamType: String, streamUrl: String): ExoPlayer {
        // Any type other than exactly "VOD" counts as live, so "vod" gets the live buffers; the
        // second getOrCreatePlayer call only returns the player that loadStream created.
        val isLive = streamType != "VOD"
        loadStream(streamUrl, isLive)
        return getOrCreatePlayer(isLive)
    }

    /**
     * Picks the media source type from the URL.
     */
    @OptIn(UnstableApi::class)
    private fun createProtocolMediaSource(
        url: String,
        dataSourceFactory: DefaultDataSource.Factory
    ): MediaSource {
        val uri = Uri.parse(url)

        return when {
            // HLS
            url.contains(".m3u8", ignoreCase = true) || url.contains("hls", ignoreCase = true) -> {
                HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(MediaItem.fromUri(uri))
            }

            // MPEG-DASH
            url.contains(".mpd", ignoreCase = true) || url.contains("dash", ignoreCase = true) -> {
                DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
            }

            // RTSP
            url.startsWith("rtsp://", ignoreCase = true) -> {
                // This factory is built without the data source factory passed in, so RTSP streams
                // do not use that HTTP chain.
                RtspMediaSource.Factory()
                    .setDebugLoggingEnabled(false)
                    .setForceUseRtpTcp(true) // Force RTP over TCP
                    .createMediaSource(MediaItem.fromUri(uri))
            }

            // Progressive container fallback
            else -> {
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
            }
        }
    }

    /**
     * The session is released before the player it wraps; a second call does nothing because both
     * fields are already null.
     */
    fun release() {
        mediaSession?.release()
        mediaSession = null
        player?.release()
        player = null
    }

    /**
     * Same effect as release.
     */
    fun releasePlayer() {
        release()
    }
}
