/*
 * Shows a titled screen with a back button and a grid of the VOD entries filtered from
 * allChannels, or a message when there are none. Back and entry clicks go straight to the caller's
 * callbacks, and the screen keeps no state beyond the remembered filter.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

/**
 * Grid of the VOD entries of allChannels. Going back and playing an entry are left to the caller.
 */
@Composable
fun MoviesAndSeriesScreen(
    allChannels: List<ChannelEntity>,
    onBackClick: () -> Unit,
    onMovieClick: (ChannelEntity) -> Unit
) {
    val colors = LocalSyncStreamColors.current
    // The filter runs again only when allChannels changes by equality, not on every recomposition.
    val vodEntries = remember(allChannels) { allChannels.filter { it.isVod } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("MOVIES & SERIES", color = colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Black)
            // The button only calls onBackClick, so navigation is left to the caller.
            Button(onClick = onBackClick, colors = ButtonDefaults.buttonColors(containerColor = colors.surface)) {
                Text("BACK", color = colors.textPrimary, fontSize = 12.sp)
            }
        }

        // An empty filter result shows a message instead of an empty grid.
        if (vodEntries.isEmpty()) {
            Text("No movies or series loaded", color = colors.textMuted, fontSize = 13.sp)
        } else {
            // Adaptive fits as many columns as allow at least 160dp each. For example, a
            // 700dp-wide grid with 8dp gaps gives (700 + 8) / (160 + 8) ≈ 4.2, so 4 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 160.dp),
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each tile passes its own entry to onMovieClick.
                items(vodEntries) { movie ->
                    DpadLiveStationTile(channel = movie, onClick = { onMovieClick(movie) })
                }
            }
        }
    }
}
