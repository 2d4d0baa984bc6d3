// Stand-in for media3-exoplayer-rtsp, which no registry here serves at any version. It holds only the
// members the app calls; its sources fail to prepare with an error saying RTSP isn't available, so the
// player reports an RTSP address as it reports any stream it can't play.
package androidx.media3.exoplayer.rtsp

import androidx.media3.common.MediaItem
import androidx.media3.common.Timeline
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.Allocator
import java.io.IOException

class RtspMediaSource private constructor(private val mediaItem: MediaItem) : BaseMediaSource() {

    class Factory {
        fun setDebugLoggingEnabled(debugLoggingEnabled: Boolean): Factory = this
        fun setForceUseRtpTcp(forceUseRtpTcp: Boolean): Factory = this
        fun createMediaSource(mediaItem: MediaItem): MediaSource = RtspMediaSource(mediaItem)
    }

    override fun getMediaItem(): MediaItem = mediaItem
    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {}
    override fun maybeThrowSourceInfoRefreshError() {
        throw IOException("RTSP isn't available in this build: ${mediaItem.localConfiguration?.uri}")
    }
    override fun createPeriod(id: MediaSource.MediaPeriodId, allocator: Allocator, startPositionUs: Long): MediaPeriod =
        throw IllegalStateException("RTSP source never prepares")
    override fun releasePeriod(mediaPeriod: MediaPeriod) {}
    override fun releaseSourceInternal() {}
}
