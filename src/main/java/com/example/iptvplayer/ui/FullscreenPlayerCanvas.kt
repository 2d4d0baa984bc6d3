/*
 * Plays one channel full screen and shows the channel rail and guide on top of the video. The
 * player comes from the engine and is keyed on the stream address. The guide list is fetched for
 * each channelId using the credentials saved in preferences. A focusable Box takes the remote keys
 * and turns them into favourite, channel-switch, guide-toggle and back actions. Channel changes
 * are only reported through onChannelSwitch, and the caller passes back a new selectedChannel.
 */
package com.example.iptvplayer.ui

import android.content.Context
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.EpgSyncEngine
import com.example.iptvplayer.network.EpgSyncManager
import com.example.iptvplayer.telemetry.IptvPlayerEngine

/**
 * Plays the selected channel full screen with the guide overlay and the channel rail on top.
 * Remote keys follow the overlay's hint; Back leaves through onBackClick.
 */
@OptIn(UnstableApi::class)
@Composable
fun FullscreenPlayerCanvas(
    selectedChannel: ChannelEntity,
    allChannels: List<ChannelEntity>,
    playerEngine: IptvPlayerEngine,
    onToggleFavorite: (ChannelEntity) -> Unit,
    onChannelSwitch: (ChannelEntity) -> Unit,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so the same requester survives recomposition. The Box only gets key events while
    // it holds focus.
    val focusRequester = remember { FocusRequester() }
    // Not keyed on the channel, so a hidden guide stays hidden across channel switches.
    var isGuideVisible by remember { mutableStateOf(true) }
    // Keyed on channelId, so a channel switch starts from an empty list instead of showing the
    // previous channel's guide while the fetch runs.
    var epgEntries by remember(selectedChannel.channelId) { mutableStateOf(emptyList<EpgProgramEntry>()) }

    // Keyed on the address, so a favourite toggle (same address, new copy) does not reload the
    // stream. The engine keeps one player, so every channel returns the same instance.
    val exoPlayer = remember(selectedChannel.streamUrl) {
        // The mode string is chosen from isVod, so VOD entries and live channels go through the
        // engine as "VOD" and "LIVE".
        playerEngine.initializePipeline(if (selectedChannel.isVod) "VOD" else "LIVE", selectedChannel.streamUrl)
    }
    // Runs the cleanup returned by FullscreenPlayerCanvasOnDispose when the canvas leaves
    // composition, or when exoPlayer becomes a different instance.
    DisposableEffect(exoPlayer) { FullscreenPlayerCanvasOnDispose(exoPlayer) }

    // Same XMLTV address and credentials as the EPG sync started by MainActivity.
    LaunchedEffect(selectedChannel.channelId) {
        // Missing or blank saved values fall back to the demo names. For example, a saved username
        // of "  " fails isNotBlank and becomes "DEMO_USERNAME".
        val prefs = context.getSharedPreferences("SyncStreamPrefs", Context.MODE_PRIVATE)
        val user = prefs.getString("saved_username", "")?.takeIf { it.isNotBlank() } ?: "DEMO_USERNAME"
        val pass = prefs.getString("saved_password", "")?.takeIf { it.isNotBlank() } ?: "DEMO_PASSWORD"
        // This effect restarts whenever channelId changes, and the result replaces the empty list
        // that the keyed state starts with.
        epgEntries = EpgSyncEngine().fetchLiveEpgForChannel(
            EpgSyncManager.xmltvUrl(user, pass),
            selectedChannel.channelId
        )
    }

    // Keyed on Unit, so focus is requested once on first composition. Remote keys then reach the
    // Box without any prior click.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { keyEvent ->
                // Both halves of a handled key are consumed; the action runs on key-down.
                val isDown = keyEvent.type == KeyEventType.KeyDown
                // The index is looked up by address on every key event. If the channel is missing,
                // the index is -1: Up does nothing and Down selects the first channel, because
                // getOrNull(0) exists.
                val currentIndex = allChannels.indexOfFirst { it.streamUrl == selectedChannel.streamUrl }
                when (keyEvent.key) {
                    Key.Menu -> { if (isDown) onToggleFavorite(selectedChannel); true }
                    // There is no wrap-around. On the first channel the index 0 - 1 = -1 gives
                    // null from getOrNull, so Up does nothing, and Down behaves the same way on
                    // the last channel.
                    Key.DirectionUp -> { if (isDown) allChannels.getOrNull(currentIndex - 1)?.let(onChannelSwitch); true }
                    Key.DirectionDown -> { if (isDown) allChannels.getOrNull(currentIndex + 1)?.let(onChannelSwitch); true }
                    // Returning true for both the down and up events stops the key from reaching
                    // other handlers. The else branch returns false, so unhandled keys pass on.
                    Key.DirectionCenter, Key.Enter -> { if (isDown) isGuideVisible = !isGuideVisible; true }
                    Key.Back -> { if (isDown) onBackClick(); true }
                    else -> false
                }
            },
        contentAlignment = Alignment.BottomCenter
    ) {
        // useController = false hides the built-in player controls, so only this overlay draws on
        // the video. update reattaches the player on every recomposition.
        AndroidView(
            factory = { PlayerView(it).apply { useController = false } },
            update = { it.player = exoPlayer },
            modifier = Modifier.fillMaxSize()
        )

        // Hiding the guide removes only the overlay. Key handling stays on the Box, so Center/OK
        // can bring the guide back.
        if (isGuideVisible) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The rail lists every channel in 140dp tiles. A tile click reports the channel
                // but does not change selectedChannel here.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(allChannels) { channel ->
                        Box(modifier = Modifier.width(140.dp)) {
                            // Focus goes back to the canvas so Center/OK toggles the guide again.
                            DpadLiveStationTile(channel = channel, onClick = {
                                onChannelSwitch(channel)
                                focusRequester.requestFocus()
                            })
                        }
                    }
                }
                // IgnoreProgramBlockClick makes taps on guide blocks do nothing.
                PlayerEpgOverlay(selectedChannel.name, epgEntries, IgnoreProgramBlockClick)
            }
        }
    }
}
