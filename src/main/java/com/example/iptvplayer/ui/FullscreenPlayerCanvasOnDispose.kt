/*
 * When the owning DisposableEffect leaves composition, its dispose call stops the given ExoPlayer.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class FullscreenPlayerCanvasOnDispose(val exoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() { exoPlayer.stop() }
}
