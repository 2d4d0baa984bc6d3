package com.example.iptvplayer.telemetry

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer

@UnstableApi
class AudioTrackOptimizer(private val player: ExoPlayer) {

    /**
     * Optimizes the Audio Track Selection dynamically.
     * If packet loss is high, switches to the lowest-bitrate mono/stereo track of the first audio group.
     */
    fun optimizeAudioTracks(tracks: Tracks, packetLossRate: Double) {
        // Only the first audio group is considered; with no audio group, the selection is left
        // unchanged.
        val audioGroup = tracks.groups.firstOrNull { it.type == C.TRACK_TYPE_AUDIO } ?: return

        // At or below 15% loss nothing is done, and an override set earlier stays in force.
        if (packetLossRate > 0.15) {
            // Loss is climbing! Select the narrowest mono / stereo format in the audio group.
            var targetTrackIndex = 0
            var lowestBitrateFound = Int.MAX_VALUE

            for (i in 0 until audioGroup.length) {
                val format = audioGroup.getTrackFormat(i)
                // The strict comparison keeps the earliest track when bitrates tie; a track with
                // no declared bitrate is never taken for the lowest.
                if (format.bitrate != Format.NO_VALUE && format.bitrate < lowestBitrateFound && format.channelCount <= 2) {
                    lowestBitrateFound = format.bitrate
                    targetTrackIndex = i
                }
            }

            // Existing audio overrides are cleared first so that only this one applies.
            val parameters = player.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .addOverride(
                    TrackSelectionOverride(
                        audioGroup.mediaTrackGroup,
                        targetTrackIndex
                    )
                )
                .build()

            player.trackSelectionParameters = parameters
        }
    }
}
