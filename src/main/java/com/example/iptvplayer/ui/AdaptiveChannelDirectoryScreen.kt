/*
 * Shows live channels as a searchable grid of grouped network cards, filtered by tabs, where one
 * card at a time can expand to list its channels for playback. The composable holds three pieces
 * of state: the search text, the selected category key and the name of the expanded card. The
 * first two feed a remembered computation that drops VOD entries, applies the search and passes
 * the rest to groupChannelsIntoFamilies. That helper buckets channels by keywords in their names,
 * works out each bucket's category and current-program text, and keeps only the buckets that match
 * the chosen tab. Tapping a channel row passes its entity to onSelectChannel.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.theme.*

@Composable
fun AdaptiveChannelDirectoryScreen(
    allChannels: List<ChannelEntity>,
    onSelectChannel: (ChannelEntity) -> Unit,
    onBackToHub: () -> Unit
) {
    // An empty or whitespace-only query disables the search filter entirely, so the directory
    // starts with every live channel.
    var searchQuery by remember { mutableStateOf("") }
    // Must hold one of the keys in categories below; "ALL" is the only value that skips category
    // filtering in groupChannelsIntoFamilies.
    var selectedCategory by remember { mutableStateOf("ALL") }
    // Holds a family displayName rather than an index, so the expanded card stays tied to its
    // family when the grid's order or size changes. Since displayNames come from map keys they are
    // unique, so at most one card is open. This state survives search and tab changes, so a family
    // that disappears and later reappears comes back expanded.
    var expandedNetworkName by remember { mutableStateOf<String?>(null) }

    // Each key, other than "ALL", must equal a catType string produced in
    // groupChannelsIntoFamilies, or its tab would always show an empty grid.
    val categories = listOf(
        "ALL" to "ALL CHANNELS",
        "SPORTS" to "⚽ LIVE SPORTS",
        "NEWS" to "📰 NEWS",
        "KIDS" to "🎨 KIDS & FAMILY",
        "MOVIES" to "🎬 MOVIES",
        "LOCAL" to "📍 LOCAL AFFILIATES"
    )

    // --- CONSOLIDATE LIVE CHANNELS (EXCLUDE VODS) INTO MASTER NETWORKS ---
    val masterNetworkFamilies = remember(allChannels, searchQuery, selectedCategory) {
        // VOD entries are removed before searching and grouping, so they can never appear in any
        // card.
        val rawChannels = allChannels.filter { !it.isVod }
        
        // Matching ignores case and checks both the channel name and its group title. For example,
        // the query "news" keeps a channel with the group title "World News" even if the channel's
        // name lacks the word.
        val filteredRaw = rawChannels.filter { ch ->
            searchQuery.isBlank() || 
                ch.name.contains(searchQuery, ignoreCase = true) || 
                ch.groupTitle.contains(searchQuery, ignoreCase = true)
        }

        // Grouping runs after the search, so each family holds only the matching channels, and
        // families with no matches never get created.
        groupChannelsIntoFamilies(filteredRaw, selectedCategory)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF030712))
            .padding(16.dp)
    ) {
        // Top header: back button and app title
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Button(
                onClick = onBackToHub,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0F172A)),
                border = BorderStroke(1.dp, Color(0xFF8B5CF6)),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text("⬅ BACK TO HUB", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
            }

            Column(horizontalAlignment = Alignment.End) {
                Text(
                    "SYNC STREAM",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    "BY EXAMPLE STUDIOS",
                    color = Color(0xFF00E5FF),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // Search Typing Box
        ArukkuPillTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            placeholder = "Search channels, networks, or programs...",
            modifier = Modifier.fillMaxWidth(0.6f),
            { Text("🔍", fontSize = 14.sp) }
        )

        Spacer(Modifier.height(14.dp))

        // Switchable Genre Filter Tabs
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Tapping a tab only replaces selectedCategory; that change is a remember key above,
            // so the family list is recomputed for the new tab.
            items(categories) { (catKey, catLabel) ->
                val isSelected = selectedCategory == catKey
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (isSelected) NeonBlue else SurfaceDark)
                        .border(
                            1.dp,
                            if (isSelected) Color.Transparent else ArukkuBorder,
                            RoundedCornerShape(20.dp)
                        )
                        .clickable { selectedCategory = catKey }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        catLabel,
                        color = if (isSelected) Color.White else TextGray,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Grid listing of consolidated Network Pack Cards
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 240.dp),
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // At 600dp of grid width with 12dp spacing, Adaptive(240dp) fits two columns, because
            // (600 + 12) / (240 + 12) is about 2.4 and the remainder is spread across both
            // columns.
            items(masterNetworkFamilies) { family ->
                val isExpanded = expandedNetworkName == family.displayName

                // The thicker, highlighted border is the only sign on the collapsed header area
                // that this card is the open one.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(SurfaceDark)
                        .border(
                            if (isExpanded) 2.dp else 1.dp,
                            if (isExpanded) NeonBlue else ArukkuBorder,
                            RoundedCornerShape(10.dp)
                        )
                ) {
                    // Card Header Summary items
                    Column(
                        modifier = Modifier
                            .clickable {
                                // Toggling accordion view: tapping again collapses grouping
                                expandedNetworkName = if (isExpanded) null else family.displayName
                            }
                            .padding(14.dp)
                    ) {
                        // Network label tag
                        Box(
                            modifier = Modifier
                                .background(Color(0xFF1F2937), RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text(
                                family.categoryType,
                                color = NeonGold,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                        Spacer(Modifier.height(6.dp))

                        // Network Name
                        Text(
                            family.displayName,
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )

                        // Current Show preview (if available from EPG)
                        if (family.currentProgramTitle.isNotBlank()) {
                            // The line is skipped when no channel in the family carried an EPG
                            // title, because the helper then supplies an empty string.
                            Spacer(Modifier.height(2.dp))
                            Text(
                                "📺 Live: ${family.currentProgramTitle}",
                                color = TextGray,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }

                        Spacer(Modifier.height(8.dp))

                        // Toggle indicator
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            val toggleLabel = if (isExpanded) "▲ HIDE CHANNELS" else "▼ EXPLORE CHANNEL PACK"
                            Text(
                                toggleLabel,
                                color = NeonBlue,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                    }

                    // Expanded Lower Sub-chips containing all associated streams hierarchy
                    if (isExpanded) {
                        Box(modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(ArukkuBorder))
                        
                        Column(modifier = Modifier.padding(12.dp)) {
                            // Rows are sorted by name on every composition, and the ordering is
                            // case-sensitive, so names starting with uppercase letters come before
                            // those starting with lowercase ones.
                            family.itemsList.sortedBy { it.name }.forEach { channel ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(BackgroundDeep)
                                        .border(1.dp, ArukkuBorder, RoundedCornerShape(6.dp))
                                        .clickable { onSelectChannel(channel) }
                                        .padding(8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    Text("▶", color = Color.White, fontSize = 10.sp)
                                    Column {
                                        Text(
                                            channel.name,
                                            color = Color.White,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                        // The group title is cut to 24 characters before layout,
                                        // so a 30-character title shows only its first 24 with no
                                        // ellipsis unless those 24 still overflow the row.
                                        Text(
                                            channel.groupTitle.take(24),
                                            color = TextGray,
                                            fontSize = 9.sp,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                }
                                Spacer(Modifier.height(6.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}

// Groups channels into network families by name, then filters them by category
private fun groupChannelsIntoFamilies(
    rawChannels: List<ChannelEntity>,
    categoryFilter: String
): List<MasterNetworkFamily> {
    // mutableMapOf keeps insertion order, so families appear in the grid in the order their first
    // channel occurred in the filtered list.
    val familyMap = mutableMapOf<String, MutableList<ChannelEntity>>()

    // Loop and match each channel against family definitions
    for (channel in rawChannels) {
        val nameUpper = channel.name.uppercase()
        // Branches are checked top to bottom and the first match wins, so a name containing
        // keywords from two families lands in the earlier one. Matching uses plain substrings, so
        // a short keyword such as the four-letter one in the second branch also catches any longer
        // name that happens to contain it.
        val assignedFamilyName = when {
            nameUpper.contains("DISNEY") -> "DISNEY NETWORK PACK"
            nameUpper.contains("NICKELODEON") || nameUpper.contains("NICK") -> "NICKELODEON PACK"
            nameUpper.contains("CARTOON") || nameUpper.contains("BOOMERANG") -> "CARTOON NETWORK PACK"
            nameUpper.contains("NBC") -> "NBC NETWORK"
            nameUpper.contains("CBS") -> "CBS AFFILIATES"
            nameUpper.contains("ABC") -> "ABC LOCAL NETWORK"
            nameUpper.contains("FOX") -> "FOX NETWORK PACK"
            nameUpper.contains("ESPN") -> "ESPN SPORTS PACK"
            nameUpper.contains("HBO") || nameUpper.contains("CINEMAX") -> "HBO / CINEMAX PACK"
            nameUpper.contains("DISCOVERY") || nameUpper.contains("NAT GEO") -> "DOCUMENTARY & NATURE PACK"
            else -> channel.groupTitle.ifBlank { "GENERAL PROVIDER GUIDE" }
        }

        // A channel whose group title equals one of the fixed family names above is merged into
        // that same family's list.
        familyMap.getOrPut(assignedFamilyName) { mutableListOf() }.add(channel)
    }

    // Convert groups into network family entries
    val allFamilies = familyMap.map { (name, list) ->
        val catType = when {
            // Matching here is case-sensitive on the family name, which is the channel's original
            // group title when no keyword branch applied. A group title "World News" therefore
            // does not match "NEWS" and falls through to LOCAL, while "ESPN SPORTS PACK" and "FOX
            // NETWORK PACK" both become SPORTS.
            name.contains("SPORTS") || name.contains("ESPN") || name.contains("FOX") -> "SPORTS"
            // Any family name containing one of these three-letter keys counts as NEWS, including
            // "ABC LOCAL NETWORK", which never reaches the LOCAL branch.
            name.contains("NEWS") || name.contains("NBC") || name.contains("CBS") || name.contains("ABC") -> "NEWS"
            name.contains("DISNEY") || name.contains("NICKELODEON") || name.contains("CARTOON") -> "KIDS"
            // "DOCUMENTARY & NATURE PACK" and "GENERAL PROVIDER GUIDE" match none of these
            // keywords and so are categorised as LOCAL.
            name.contains("HBO") || name.contains("CINEMAX") -> "MOVIES"
            else -> "LOCAL"
        }

        // Extract metadata from EPG payloads if available
        val primaryEpg = list.firstOrNull { !it.epgNowTitle.isNullOrBlank() }
        // The title is taken from the first channel in list order that has a non-blank EPG title,
        // and every "Now: " inside it is removed, so "Now: Evening Report" becomes "Evening
        // Report". If no channel has a title, the result is an empty string.
        val topProgramTitle = primaryEpg?.epgNowTitle?.replace("Now: ", "") ?: ""

        // itemsList keeps the channels in their original input order; the UI sorts them by name
        // only when the card is expanded.
        MasterNetworkFamily(
            displayName = name,
            categoryType = catType,
            currentProgramTitle = topProgramTitle,
            itemsList = list
        )
    }

    // Filter by selected category tab
    return allFamilies.filter { family ->
        if (categoryFilter == "ALL") true
        else family.categoryType == categoryFilter
    }
}
