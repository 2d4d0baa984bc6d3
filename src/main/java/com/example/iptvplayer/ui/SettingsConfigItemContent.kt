/*
 * Draws one settings entry that opens the stream diagnostics modal. The entry does not show the
 * modal itself: its only effect is to set a caller-owned flag to true, and whoever reads that flag
 * shows the modal.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Settings list item describing stream diagnostics, with a button that
 * opens the diagnostics modal.
 */
@Composable
internal fun LazyItemScope.SettingsConfigItemContent(
    textBlueGray: Color,
    brightBlue: Color,
    showWifiDiagnosticsModal: MutableState<Boolean>
) {
    SettingsBlockFrame {
        // SpaceBetween pushes the text column and the button to opposite ends, and vertical
        // centering keeps the button level with the two-line text block.
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the button be measured first, and this column takes all the width
            // left over, so a long description wraps instead of pushing the button out of the row.
            Column(
                modifier = Modifier.weight(1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Stream Diagnostics & Data Analysis",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // The title color is fixed to white, but the description takes its color from the
                // caller.
                Text(
                    text = "Monitor daily data limits, bitrate, resolution, and stream stats.",
                    color = textBlueGray,
                    fontSize = 11.sp
                )
            }
            // The click only sets the flag to true and never clears it, so whoever shows the modal
            // must set it back to false to close it.
            Button(
                onClick = { showWifiDiagnosticsModal.value = true },
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults
                    .buttonColors(
                        containerColor = brightBlue
                    )
            ) {
                Text(text = "Open")
            }
        }
    }
}
