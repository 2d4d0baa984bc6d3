/*
 * Shows the channel directory by passing the list, selection callback and back handler unchanged
 * to AdaptiveChannelDirectoryScreen.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.Composable
import com.example.iptvplayer.data.ChannelEntity

@Composable
fun StateChannelsAccordionDialog(
    allChannels: List<ChannelEntity>,
    onSelectChannel: (ChannelEntity) -> Unit,
    handleBack: () -> Unit
) {
    // Delegate completely to the directory browser layout
    AdaptiveChannelDirectoryScreen(
        allChannels,
        onSelectChannel,
        handleBack
    )
}
