/*
 * Shows a back button and a scrollable accordion of US state sections, each listing that state's
 * channels from the supplied map. The section labels come from a fixed list, and one piece of
 * remembered state, expandedStateName, decides which single section is open. Each label's
 * two-letter code, taken from inside its parentheses, is the key used to look up channels in
 * channelsByStateMap. Tapping a channel row passes that ChannelEntity to onChannelClick, and the
 * BACK button calls onCloseGuide; the screen does no navigation or playback itself.
 */
package com.example.iptvplayer.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

/**
 * Everything is rendered from the three parameters plus local expand state, so the caller owns the
 * grouping of channels by state code.
 */
@Composable
fun StateLiveTvGuideScreen(
    channelsByStateMap: Map<String, List<ChannelEntity>>,
    onCloseGuide: () -> Unit,
    onChannelClick: (ChannelEntity) -> Unit
) {
    // Reads the theme palette from a composition local, so the screen expects to sit under a
    // provider that supplies LocalSyncStreamColors.
    val colors = LocalSyncStreamColors.current

    // Only these six sections are ever shown, in this order; map entries for any other code are
    // ignored. Each label must end in "(XX)" for the code lookup below to work.
    val statesList = listOf(
        "ALABAMA (AL)", "ALASKA (AK)", "ARIZONA (AZ)", 
        "ARKANSAS (AR)", "CALIFORNIA (CA)", "FLORIDA (FL)"
    )

    // California starts expanded. The empty string means no section is open, because no label
    // equals "". Plain remember keeps the choice across recompositions but not across a
    // configuration change.
    var expandedStateName by remember { mutableStateOf("CALIFORNIA (CA)") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Topic Title & close button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "US LIVE CHANNELS BY ALL U.S. STATES & TERRITORIES",
                color = colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black
            )
            
            // The button's container uses the surface color so it matches the section cards
            // instead of the default primary color.
            Button(
                onClick = onCloseGuide,
                colors = ButtonDefaults.buttonColors(containerColor = colors.surface)
            ) {
                Text("BACK", color = colors.textPrimary, fontSize = 12.sp)
            }
        }

        // Scrollable Expandable State Groups
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Every item reads expandedStateName, so a change to it recomposes the headers and
            // panels to match.
            items(statesList) { stateLabel ->
                val isExpanded = expandedStateName == stateLabel
                // Takes the text between the first "(" and the next ")", e.g. "CALIFORNIA (CA)"
                // gives "CA". A label without "(" would pass through whole and be used as the key
                // unchanged.
                val stateCode = stateLabel.substringAfter("(").substringBefore(")")
                // A missing key gives an empty list, so the header still shows and opens onto an
                // empty panel instead of failing.
                val channelsForThisState = channelsByStateMap[stateCode] ?: emptyList()

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .background(colors.surface)
                        .border(1.dp, colors.subtleBorder, RoundedCornerShape(6.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // State Tab Header Row
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Tapping the open section sets "" and collapses it. Tapping
                                // another section replaces the name, which closes the previous
                                // one, so at most one section is open at a time.
                                expandedStateName = if (isExpanded) "" else stateLabel
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stateLabel,
                            color = colors.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The arrow points up while the section is open and down while it is
                        // closed, mirroring isExpanded.
                        Icon(
                            imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                            contentDescription = "",
                            tint = colors.textMuted
                        )
                    }

                    // Expandable channels slide drop-down
                    AnimatedVisibility(visible = isExpanded) {
                        // The panel's darker fixed background sets the channel list apart from the
                        // surface-colored header above it.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFF040810))
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Channels are drawn in the list's own order, and all at once inside a
                            // single lazy item, so a long state list is composed in full when
                            // opened.
                            channelsForThisState.forEach { ch ->
                                Surface(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(50.dp)
                                        .clickable { onChannelClick(ch) },
                                    color = Color(0xFF070E1A)
                                ) {
                                    // SpaceBetween pushes the channel name to the left and the
                                    // play badge to the right edge of the 50dp row.
                                    Row(
                                        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = ch.name,
                                            color = colors.textPrimary,
                                            fontSize = 13.sp
                                        )
                                        // The badge only marks the row as playable; taps anywhere
                                        // on the row, badge included, go through the Surface's
                                        // clickable.
                                        Box(
                                            modifier = Modifier
                                                .size(24.dp)
                                                .background(Color(0xFF2575FC), RoundedCornerShape(4.dp)),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Icon(
                                                imageVector = Icons.Default.PlayArrow,
                                                contentDescription = "",
                                                modifier = Modifier.size(14.dp),
                                                tint = Color.White
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
