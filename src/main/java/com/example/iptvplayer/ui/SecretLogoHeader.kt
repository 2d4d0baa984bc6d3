/*
 * Draws a small rounded, bordered logo tile that reacts only to a double tap, which it reports
 * through the caller's callback.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.iptvplayer.R
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

@Composable
fun SecretLogoHeader(onLogoDoubleTapped: () -> Unit) {
    val syncColors = LocalSyncStreamColors.current

    // Padding comes before size, so the 16dp and 12dp spacing sits outside the 56dp tile; clip
    // comes before background so the fill follows the 12dp rounded corners, and the border reuses
    // that shape.
    Box(
        modifier = Modifier
            .padding(top = 16.dp, bottom = 12.dp)
            .size(56.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFF101926))
            .border(1.dp, Color(0xFF00E5FF), RoundedCornerShape(12.dp))
            .pointerInput(Unit) {
                // The Unit key keeps one gesture detector for the tile's lifetime instead of
                // restarting it on recomposition; with only onDoubleTap set, a lone tap does
                // nothing.
                detectTapGestures(
                    onDoubleTap = { onLogoDoubleTapped() }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // Fills the 56dp tile minus a 4dp inset, leaving 48dp for the logo.
        Image(
            painter = painterResource(id = R.drawable.app_logo),
            contentDescription = "Sync Stream Logo",
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp)
        )
    }
}
