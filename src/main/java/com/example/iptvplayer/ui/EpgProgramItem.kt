/*
 * Draws one clickable guide entry as a fixed-width bordered card, with the time slot above the
 * title, using the palette the caller passes in.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.SyncStreamColors

/**
 * One guide block: the entry's time slot above its title.
 */
@Composable
fun EpgProgramItem(
    programInfo: EpgProgramEntry,
    onClick: () -> Unit,
    colors: SyncStreamColors
) {
    // The fixed 160dp width keeps blocks in a row aligned whatever their title length, and
    // clickable covers the whole card.
    Surface(
        modifier = Modifier
            .width(160.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(6.dp),
        color = colors.surface,
        border = BorderStroke(1.dp, colors.subtleBorder)
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            // The time slot is muted and smaller, so it reads as secondary to the title.
            Text(
                text = programInfo.timeSlot,
                color = colors.textMuted,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
            // maxLines = 1 keeps a long title to one line, so every block has the same height.
            Text(
                text = programInfo.programTitle,
                color = colors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}
