package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.data.ChannelEntity

/**
 * Live TV header with live channel and movie counts, a clickable surface that toggles the state
 * accordion, and either a horizontal ribbon of channels or a hint when no channels are loaded.
 *
 * @param itemScope Scope of the enclosing lazy list item.
 * @param mappedTop50Ribbon Channels shown in the horizontal ribbon.
 * @param activeNeonGreen Color of the live indicator.
 * @param allChannels All loaded entries, used for the channel and movie counts.
 * @param showStateAccordion Whether the state accordion is expanded.
 * @param stationColorMap Colors per station, passed to the ribbon.
 * @param onChannelSelected Called when a channel in the ribbon is selected.
 */
@Composable
internal fun MainStreamingDashboardItemContent(
    itemScope: LazyItemScope,
    mappedTop50Ribbon: List<ChannelEntity>,
    activeNeonGreen: Color,
    allChannels: List<ChannelEntity>,
    showStateAccordion: MutableState<Boolean>,
    stationColorMap: Map<String, Color>,
    onChannelSelected: (ChannelEntity) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("LIVE TV (ISS)", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            Text("● LIVE", color = activeNeonGreen, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            // Every entry is counted under exactly one label because isVod splits the list in two.
            // For example, 5 entries with 2 VOD give "Channels: 3" and "Movies: 2". Both counts
            // walk the full list again on each recomposition.
            Text("✓ Channels: ${allChannels.count { !it.isVod }}", color = Color(0xFF00E5FF), fontSize = 11.sp, fontWeight = FontWeight.Medium)
            Text("Movies: ${allChannels.count { it.isVod }}", color = Color.Yellow, fontSize = 11.sp, fontWeight = FontWeight.Medium)
        }

        // The click writes to the caller's MutableState, so the composable that owns
        // showStateAccordion recomposes with the flipped value. This function keeps no copy of the
        // flag.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showStateAccordion.value = !showStateAccordion.value },
            shape = RoundedCornerShape(4.dp),
            color = Color(0xFF1A0505),
            border = BorderStroke(1.dp, Color(0xFF551111)),
        ) {
            Text("BROWSE ALL CHANNELS", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))
        }

        // The hint depends only on the ribbon list, not on allChannels. Loaded movies or channels
        // left out of the ribbon still show this message when the ribbon is empty.
        if (mappedTop50Ribbon.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 12.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    "No Live Channels Loaded — Please Log In with Subscription Credentials",
                    color = Color(0xFF53647C),
                    fontSize = 12.sp,
                )
            }
        } else {
            // The ribbon receives the same onChannelSelected callback unchanged, so a selection
            // there reaches the caller directly.
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                content = MainStreamingDashboardRibbonContent(
                    mappedTop50Ribbon = mappedTop50Ribbon,
                    stationColorMap = stationColorMap,
                    onChannelSelected = onChannelSelected,
                ),
            )
        }
    }
}
