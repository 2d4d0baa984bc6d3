/*
 * Renders a bordered dark card that lists every channel in the family's itemsList as a tappable
 * row, in list order. Each row puts the cleaned channel name beside the current programme title.
 * Tapping a row passes that ChannelEntity to onSelectChannel. The rows sit in a plain Column, so
 * every item is composed at once rather than lazily.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer

@Composable fun ChannelDirectoryAnimatedContent(family: MasterNetworkFamily, onSelectChannel: (ChannelEntity) -> Unit) {
    // The border uses the same colour as the programme-title text in each row, so the two read as
    // one accent.
    Card(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), shape = RoundedCornerShape(8.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF030712)), border = BorderStroke(1.dp, Color(0xFF00FF66))) {
        Column(modifier = Modifier.padding(8.dp)) {
            // An empty itemsList leaves a card that holds only its inner padding.
            family.itemsList.forEach { chan ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onSelectChannel(chan) }.padding(horizontal = 4.dp, vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With weight(1f), the name gets only the width left after the programme title
                    // is measured, so a long title squeezes the name. With maxLines of 1 and no
                    // overflow set, the name is clipped rather than ellipsized.
                    Text(
                        text = "• " + ClientDisplaySanitizer.cleanChannelTitle(chan.name),
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    // Current programme title, or "Live" when the EPG has none
                    Text(
                        text = if (chan.epgNowTitle.isNotBlank()) chan.epgNowTitle else "Live",
                        color = Color(0xFF00FF66),
                        fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
