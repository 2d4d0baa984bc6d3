package com.example.iptvplayer.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.graphics.Color
import com.example.iptvplayer.data.ChannelEntity

/**
 * Ribbon items for the dashboard LazyRow: one ChannelTileItem per channel, in list order.
 */
internal fun MainStreamingDashboardRibbonContent(
    mappedTop50Ribbon: List<ChannelEntity>,
    stationColorMap: Map<String, Color>,
    onChannelSelected: (ChannelEntity) -> Unit,
): LazyListScope.() -> Unit = {
    items(mappedTop50Ribbon) { channel -> ChannelTileItem(channel, stationColorMap, onChannelSelected) }
}
