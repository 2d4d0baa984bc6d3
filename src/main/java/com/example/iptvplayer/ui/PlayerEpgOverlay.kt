/*
 * Draws a rounded, bordered card for the playback screen with the active channel's name, a LIVE
 * badge, a horizontally scrolling row of guide entries, a divider and a line of remote-control
 * hints. The caller supplies the name and entry list and gets each clicked entry back through the
 * callback. All theme colours except the fixed background, badge and divider colours come from
 * LocalSyncStreamColors, read once and shared with every program block.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

/**
 * Holds no state of its own, so the card redraws only from the arguments the caller passes in.
 */
@Composable
fun PlayerEpgOverlay(
    activeChannelName: String,
    currentEpgProgramList: List<EpgProgramEntry>,
    onProgramBlockClicked: (EpgProgramEntry) -> Unit
) {
    // Reading the composition local once here lets every EpgProgramItem get the same palette as a
    // parameter instead of each reading it.
    val colors = LocalSyncStreamColors.current

    // Modifier order matters: clip comes before background so the fill takes the 14.dp corners,
    // and the border reuses that shape. Padding comes last, so the 16.dp inset sits inside the
    // border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
           .clip(RoundedCornerShape(14.dp))
    .background(Color(0xFF040B16))
    .border(width = 1.dp, color = colors.subtleBorder, shape = RoundedCornerShape(14.dp))
    .padding(16.dp)
        ,contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Channel name and LIVE indicator
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // There is no maxLines limit, so a long channel name wraps onto more lines.
                // SpaceBetween keeps the badge pinned to the right edge.
                Text(
                    text = activeChannelName,
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Black
                )
                // The badge is shown unconditionally, whatever the entry list holds.
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color.Red
                ) {
                    Text(
                        text = "LIVE",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Horizontally scrolling guide blocks
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // No key is given, so items are tracked by position. The lambda captures each
                // programInfo so a click reports that exact entry. An empty list shows no blocks,
                // but the header, divider and hints still appear.
                items(currentEpgProgramList) { programInfo ->
                    EpgProgramItem(
                        programInfo = programInfo,
                        onClick = {
                            onProgramBlockClicked(programInfo)
                        },
                        colors = colors
                    )
                }
            }

            // Separates the guide row from the hint text below it.
            HorizontalDivider(color = Color(0xFF0D1624))

            // Remote control hints
            Text(
                text = "Press Menu: Favorite  •  D-Pad Up/Down: Change Channel  •  Center/OK: Toggle Guide",
                color = colors.textMuted,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}
