/*
 * Builds one media3 ExoPlayer per ViewModel, plays a StreamSource through it and publishes
 * progress as PlayerUiState on uiState. initializePlayer must run first; playStream then sets the
 * source, resets the quality fallback and starts a coroutine that polls the bandwidth estimate.
 * Player errors and low bandwidth readings both go to handlePlaybackFailure, which moves from the
 * backup URL to forced lowest bitrate and then to an Error state. currentSource, isUsingBackup and
 * appContext are shared by these paths, and onCleared stops the poller before releasing the
 * session and the player.
 */
package com.example.iptvplayer.ui.player

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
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
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Opts into media3 APIs marked unstable, which the builders below use.
 */
@UnstableApi
class PlayerViewModel : ViewModel() {

    /**
     * Starts as Loading and is written by the listener, playStream and handlePlaybackFailure.
     */
    private val _uiState = MutableStateFlow<PlayerUiState>(PlayerUiState.Loading)
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * Null until initializePlayer runs and again after onCleared; the UI can read it, but only
     * this class replaces it.
     */
    var player: ExoPlayer? = null
        private set

    private var mediaSession: MediaSession? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var bandwidthMeter: DefaultBandwidthMeter? = null
    private var currentSource: StreamSource? = null
    /**
     * True once the backup URL has been tried for the current source, so the next failure goes to
     * the bitrate step; playStream clears it.
     */
    private var isUsingBackup = false
    
    // THROTTLING DETECTION
    private var trafficMonitorJob: Job? = null
    
    /**
     * Starting bandwidth estimate in bits per second, used by the meter until real transfer
     * samples arrive, so it is also what track selection sees first.
     */
    private val INITIAL_BITRATE_ESTIMATE = 33_600_000L 

    /**
     * Kept so that handlePlaybackFailure, which receives no Context, can still build backup media
     * sources; only the application context is stored.
     */
    private var appContext: Context? = null

    /**
     * Builds the player once; later calls return at once, so the settings here last for the whole
     * ViewModel.
     */
    fun initializePlayer(context: Context) {
        if (player != null) return
        appContext = context.applicationContext

        val bandwidthMeter = DefaultBandwidthMeter.Builder(context.applicationContext)
            .setInitialBitrateEstimate(INITIAL_BITRATE_ESTIMATE)
            .build()
        this.bandwidthMeter = bandwidthMeter

        // Adaptive selection that may mix video MIME types; forceLowestBitrate starts false and is
        // later switched by the fallback path.
        val trackSelector = DefaultTrackSelector(context.applicationContext).apply {
            setParameters(
                buildUponParameters()
                    .setForceLowestBitrate(false)
                    .setAllowVideoMixedMimeTypeAdaptiveness(true)
                    .build()
            )
        }
        this.trackSelector = trackSelector

        // Keeps at least 15 s and at most 45 s buffered, starts after 7.5 s and after a rebuffer
        // waits for 15 s; time thresholds win over the byte budget.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                15_000,
                45_000, 
                7_500,  
                15_000
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        // The true flag after the audio attributes makes the player manage audio focus itself.
        val player = ExoPlayer.Builder(context.applicationContext)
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
            
        player.playWhenReady = true
        // Maps playback states to uiState and sends errors into the fallback steps.
        player.addListener(PlayerEventListener())
        
        this.player = player

        // Media session bound to the player
        this.player?.let {
            mediaSession = MediaSession.Builder(context.applicationContext, it)
                .setId("SyncStream_MediaSession")
                .build()
        }
    }

    /**
     * Restarts the fallback steps for this source by clearing the backup flag and undoing
     * lowest-bitrate forcing, so a retry gets all three steps again. If initializePlayer has not
     * run, only the state and the poller change, and the poller exits on its first tick because
     * player is null.
     */
    fun playStream(context: Context, source: StreamSource) {
        appContext = context.applicationContext
        this.currentSource = source
        this.isUsingBackup = false
        
        // Reset forced lowest quality via selector
        trackSelector?.let {
            val newParams = it.parameters.buildUpon()
                .setForceLowestBitrate(false)
                .build()
            it.setParameters(newParams)
        }
        
        _uiState.value = PlayerUiState.Loading
        
        // Start Traffic Analyzer
        startTrafficMonitor()

        // Always starts from primaryUrl; only handlePlaybackFailure uses the backup.
        val uri = source.primaryUrl
        val mediaSource = createMediaSource(context.applicationContext, uri, source.title)

        player?.let {
            it.setMediaSource(mediaSource)
            it.prepare()
        }
    }

    /**
     * Every 3 s while the player is playing, reads the meter estimate. A value from 1 to 999_999
     * bps, such as 800_000 (logged as 800 Kbps), is passed to handlePlaybackFailure as a network
     * error and ends the loop. An estimate of 0 is ignored, a null player ends the loop, and other
     * exceptions are logged while polling continues.
     */
    private fun startTrafficMonitor() {
        // Cancelling the previous job first keeps a single poller running.
        trafficMonitorJob?.cancel()
        trafficMonitorJob = viewModelScope.launch {
            while (isActive) {
                try {
                    delay(3000) // check every 3 seconds
                    
                    player?.let { p ->
                        if (p.isPlaying) {
                            val currentBitrate = bandwidthMeter?.getBitrateEstimate() ?: 0L
                            
                            if (currentBitrate in 1..999_999) {
                                Log.w("PlayerAgent", "THROTTLING DETECTED: ${currentBitrate / 1000} Kbps")
                                // The fallback may cancel this job itself through
                                // stopTrafficMonitor; break ends the loop in either case.
                                handlePlaybackFailure(PlaybackException("ISP Throttling Detected", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
                                break
                            }
                        }
                    } ?: break
                } catch (e: CancellationException) {
                    // Stop on cancellation
                    break
                } catch (e: Exception) {
                    Log.e("PlayerAgent", "Traffic Monitor Exception: ${e.message}")
                }
            }
        }
    }

    private fun stopTrafficMonitor() {
        trafficMonitorJob?.cancel()
        trafficMonitorJob = null
    }

    private fun createMediaSource(context: Context, url: String, title: String?): MediaSource {
        val uri = Uri.parse(url)
        val userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
        
        // HTTP loads follow http/https redirects, time out after 10 s connecting and 15 s reading,
        // and send a fixed desktop browser user agent.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(10_000) 
            .setReadTimeoutMs(15_000)
            .setUserAgent(userAgent)
            
        // DefaultDataSource also serves file, content and asset URIs and uses the HTTP factory
        // only for network schemes.
        val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)

        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(title).build())
            .build()

        return when {
            // Chunkless preparation lets HLS prepare from playlist data without first loading
            // media segments.
            url.contains(".m3u8", ignoreCase = true) || 
            url.contains("hls", ignoreCase = true) ->
                HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(mediaItem)
            
            url.contains(".mpd", ignoreCase = true) || 
            url.contains("dash", ignoreCase = true) ->
                DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
            
            // RTSP skips the HTTP factory, so the timeouts and user agent do not apply; RTP is
            // forced over TCP.
            url.startsWith("rtsp://", ignoreCase = true) ->
                RtspMediaSource.Factory()
                    .setDebugLoggingEnabled(false)
                    .setForceUseRtpTcp(true)
                    .createMediaSource(mediaItem)

            else -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        }
    }

    private inner class PlayerEventListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> _uiState.value = PlayerUiState.Loading
                // With no current source the stream is reported as live.
                Player.STATE_READY -> _uiState.value = PlayerUiState.Ready(
                    isLive = currentSource?.isLive ?: true
                )
                // Idle and ended keep the previous state, so an Error set after a failure stays
                // visible.
                Player.STATE_IDLE -> {}
                Player.STATE_ENDED -> {}
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // handlePlaybackFailure runs in a viewModelScope coroutine after this callback
            // returns.
            viewModelScope.launch {
                handlePlaybackFailure(error)
            }
        }
    }

    /**
     * Each call takes the next untried step: the backup URL once, then forced lowest bitrate once,
     * then Error. With a backup: the primary fails, so the backup plays; the backup fails, so the
     * lowest bitrate is forced on it; a further failure gives Error. Without a backup the first
     * failure goes straight to the lowest bitrate.
     */
    private fun handlePlaybackFailure(error: PlaybackException) {
        val source = currentSource ?: run {
            _uiState.value = PlayerUiState.Error("Unknown Stream Error", false)
            return
        }
        
        // Without a stored context nothing happens and uiState stays as it was.
        val context = appContext ?: return

        // 1. Try Backup
        if (!isUsingBackup && !source.backupUrl.isNullOrEmpty()) {
            isUsingBackup = true
            // The poller is not restarted for the backup; only playStream starts it again.
            stopTrafficMonitor()
            _uiState.value = PlayerUiState.Loading
            player?.let {
                val backupSource = createMediaSource(context, source.backupUrl, source.title)
                it.setMediaSource(backupSource)
                it.prepare()
            }
            return
        }
        
        // 2. Try Lowest Quality via Selector
        trackSelector?.let {
            // The selector's own flag marks this step as tried; prepare re-prepares whichever
            // source is set now, primary or backup.
            if (!it.parameters.forceLowestBitrate) {
                val newParams = it.parameters.buildUpon()
                    .setForceLowestBitrate(true)
                    .build()
                it.setParameters(newParams)
                player?.prepare()
                return
            }
        }

        // 3. Give Up (Notify UI)
        stopTrafficMonitor()
        // Uses the fixed text when the exception has no message.
        _uiState.value = PlayerUiState.Error(
            message = error.message ?: "Stream Unavailable", 
            isRecoverable = false
        )
    }
    
    /**
     * Does nothing if no stream was ever played; otherwise replays from the primary URL with fresh
     * fallback steps.
     */
    fun retryPlayback(context: Context) {
        currentSource?.let { 
            stopTrafficMonitor()
            playStream(context, it) 
        }
    }

    /**
     * The poller stops first so it cannot touch the player during release, and the session is
     * released before the player it wraps.
     */
    override fun onCleared() {
        super.onCleared()
        stopTrafficMonitor()
        mediaSession?.release()
        mediaSession = null
        player?.release()
        player = null
    }
}
