/*
 * Builds the main dashboard screen: a fixed left navigation rail, a scrolling column with clock,
 * header, search, optional service shortcut rows and a ranked channel ribbon, plus a state channel
 * dialog drawn on top when opened. MainStreamingDashboard owns the screen state (the ticking clock
 * text and the accordion open flag) and computes the ribbon order from allChannels. The small
 * composables below it draw single pieces from values passed down, so nothing else holds state.
 * Channel selection, search edits and shortcut taps are reported upward through callbacks rather
 * than handled here.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.ClientDisplaySanitizer
import com.example.iptvplayer.ui.theme.*
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Screen entry point; uiMode decides whether the background image and both service rows appear.
 * Every user action is forwarded through the callback parameters, and the only local state is the
 * clock text and the accordion flag.
 */
@Composable
fun MainStreamingDashboard(
    searchQuery: String,
    onSearchChanged: (String) -> Unit,
    allChannels: List<ChannelEntity>,
    uiMode: AppUiMode,
    onLogoDoubleTapped: () -> Unit,
    onChannelSelected: (ChannelEntity) -> Unit,
    onShortcutSelected: (String) -> Unit,
    onMoviesSelected: () -> Unit = ::MoviesSelectedDefaultAction,
    onRefreshClicked: () -> Unit = ::RefreshClickedDefaultAction
) {
    val dashboardBg = Color(0xFF030712)
    val textMutedGray = Color(0xFF94A3B8)
    val activeNeonGreen = Color(0xFF00FF66)

    // Starts empty, so the clock area is blank until the effect below runs its first format.
    var liveClockTime by remember { mutableStateOf("") }
    // Kept as a MutableState object rather than a plain delegate so the same instance can be
    // handed to the ribbon composable; the delegated var on the next line reads and writes that
    // same state, so either side can open or close the dialog.
    val stateAccordion = remember { mutableStateOf(false) }
    var showStateAccordion by stateAccordion

    // Live Ticking Clock
    LaunchedEffect(Unit) {
        // The formatter is built once per effect launch and gives 12-hour time with seconds and an
        // AM/PM marker in the device locale. LaunchedEffect(Unit) runs for as long as this
        // composable is in the composition; delay is where the loop is cancelled when it leaves.
        val formatter = SimpleDateFormat("hh:mm:ss a", Locale.getDefault())
        while (true) {
            liveClockTime = formatter.format(Date())
            delay(1000L)
        }
    }

    // These two lists are only shown in STANDARD mode; each entry's text is the value handed to
    // onShortcutSelected.
    val freeServices = listOf("Pluto TV", "Tubi TV", "Xumo Play", "The Roku Channel", "Plex Live TV", "Sling Freestream")
    val paidServices = listOf("Spectrum TV", "Netflix", "Disney+", "Prime Video", "Apple TV+", "Hulu", "Peacock", "Paramount+", "YouTube", "ESPN+")

    // Station name to tile color
    val stationColorMap = mapOf(
        "CNN" to TileRed, "FOX NEWS" to TileBlue, "KMIR" to TileCyan, "MSNBC" to TileDarkBlue,
        "NBC NEWS" to TileBlue, "ABC NEWS" to TileBlue, "CBS NEWS" to TileBlue, "BLOOMBERG" to TileRed, "NEWSMAX" to TileGreen, "TELEMUNDO" to TileGreen,
        "ESPN" to TileRed, "ESPN2" to TileRed, "FS1" to TileRed, "FS2" to TileRed,
        "NFL NETWORK" to TileBlue, "NBA TV" to TileBlue, "MLB NETWORK" to TileBlue, "GOLF CHANNEL" to TileGreen,
        "HGTV" to TileGreen, "FOOD NETWORK" to TileRed, "DISCOVERY" to TileCyan, "HISTORY" to TilePurple,
        "A&E" to TilePurple, "AMC" to TilePurple, "LIFETIME" to TileRed, "TLC" to TileCyan,
        "DISNEY CHANNEL" to TileBlue, "CARTOON NETWORK" to TileOrange, "NICKELODEON" to TileOrange, "NICK JR" to TileYellow,
        "DISNEY XD" to TileCyan, "PBS KIDS" to TileGreen, "MTV" to TilePink, "VH1" to TilePurple,
        "BET" to TileDarkBlue, "BRAVO" to TilePurple, "SHOWTIME" to TileYellow, "TCM" to TileYellow
    )

    // Network priority order for the top ribbon; KMIR takes the third network slot when available
    val top50USNetworkOrder = listOf(
        "NBC", "CBS", "KMIR", "ABC", "FOX", "FOX NEWS", "ESPN", "CNN", "MSNBC", "TNT", 
        "TBS", "USA NETWORK", "HGTV", "FOOD NETWORK", "DISCOVERY", "HISTORY", "BRAVO", "A&E", 
        "HALLMARK", "TLC", "FX", "AMC", "COMEDY CENTRAL", "INVS", "TCM", "OWN", 
        "ID", "BET", "CMT", "VH1", "NICKELODEON", "DISNEY", "CARTOON NETWORK", 
        "SYFY", "CNBC", "CSPAN", "HLN", "WE TV", "IFC", "NAT GEO", "ANIMAL PLANET", 
        "TRAVEL CHANNEL", "OXYGEN", "BBC AMERICA", "REELZ", "WGN", "METV", "ION", "CW"
    )

    // Keyed only on allChannels, so the ranking is rebuilt when the channel list changes and
    // reused across clock ticks. Result order: live favorites, then at most one channel per
    // network entry in list order, then every other live channel, cut to 50 overall.
    val mappedTop50Ribbon = remember(allChannels) {
        // VOD entries are dropped first, so neither favorites nor the fallback fill can put them
        // in the ribbon.
        val liveChannels = allChannels.filter { !it.isVod }
        val favoritesList = liveChannels.filter { it.isFavorite }
        // First live channel whose uppercased name contains "KMIR"; when null, the KMIR entry
        // below is matched like any other entry.
        val kmirChannel = liveChannels.find { it.name.uppercase(Locale.ROOT).contains("KMIR") }
        val matchedList = mutableListOf<ChannelEntity>()

        // Favorites go first in their original list order; the contains check stops duplicates.
        favoritesList.forEach { if (!matchedList.contains(it)) matchedList.add(it) }

        top50USNetworkOrder.forEachIndexed { index, networkPrefix ->
            // The KMIR slot (index 2) uses the KMIR channel directly when one exists
            if (index == 2 && kmirChannel != null) {
                if (!matchedList.contains(kmirChannel)) matchedList.add(kmirChannel)
            } else {
                // Matching runs both ways: the name contains the entry, or the entry contains the
                // whole name. For example, a channel named "FOX" can fill the "FOX NEWS" entry if
                // it was not already taken by the "FOX" entry. Channels already placed, favorites
                // included, are skipped, so a favorite "CNN HD" leaves the CNN entry to the next
                // CNN channel or to nothing.
                val networkNode = liveChannels.find { channel ->
                    val uppercaseName = channel.name.uppercase(Locale.ROOT)
                    (uppercaseName.contains(networkPrefix) || networkPrefix.contains(uppercaseName)) &&
                    !matchedList.contains(channel) // Skips channels already placed
                }
                if (networkNode != null) {
                    matchedList.add(networkNode)
                }
            }
        }

        // Keeps the remaining live channels in their original order after the ranked ones;
        // take(50) then caps the combined list.
        val remainingChannels = liveChannels.filter { !matchedList.contains(it) }
        (matchedList + remainingChannels).take(50)
    }

    Box(modifier = Modifier.fillMaxSize().background(dashboardBg)) {
        // In STANDARD mode the cropped image is covered by an overlay in the dashboard color so
        // text stays readable; in any other mode only the solid background shows.
        if (uiMode == AppUiMode.STANDARD) {
            Image(painterResource(R.drawable.app_bg), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            Box(Modifier.fillMaxSize().background(Color(0xE6030712)))
        }

        Row(modifier = Modifier.fillMaxSize()) {
            // Rail is a fixed 84dp wide; the LazyColumn takes all remaining width through
            // weight(1f).
            Column(
                modifier = Modifier.width(84.dp).fillMaxHeight().background(Color(0xFF0F172A)).border(BorderStroke(1.dp, Color(0xFF1E293B))),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SecretLogoHeader(onLogoDoubleTapped)
                Spacer(modifier = Modifier.height(12.dp))
                Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // HOME is always drawn as selected; the other rail items never are.
                    RailItem(Icons.Default.Home, "HOME", true, ::HomeRailAction)
                    RailItem(Icons.Default.PlayArrow, "MOVIES &\nSERIES", false, onMoviesSelected)
                    RailItem(Icons.Default.Share, "MIRROR/\nCAST", false, ::MirrorCastRailAction)
                    RailItem(Icons.Default.Email, "CUSTOMER\nSERVICE", false, ::CustomerServiceRailAction)
                    RailItem(Icons.Default.AccountCircle, "ASK ELENA", false, ::AskElenaRailAction)
                    RailItem(Icons.Default.Refresh, "REFRESH", false, onRefreshClicked)
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxHeight().weight(1f).padding(horizontal = 20.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                item { ClockHeaderSection(textMutedGray, liveClockTime, activeNeonGreen) }
                item { HeaderItemContent(uiMode, textMutedGray) }
                item { SearchSection(searchQuery, onSearchChanged) }

                // Service rows are emitted as LazyColumn items only in STANDARD mode, so the
                // ribbon moves up when they are absent.
                if (uiMode == AppUiMode.STANDARD) {
                    item { ServiceRow(textMutedGray, freeServices, onShortcutSelected) }
                    item { ServiceRow(textMutedGray, paidServices, onShortcutSelected) }
                }

                // Top 50 channel ribbon
                item {
                    // The ribbon gets both the ranked list and the full allChannels. The full list
                    // can drive the state accordion, which opens through the shared
                    // stateAccordion flag.
                    MainStreamingDashboardItemContent(
                        itemScope = this,
                        mappedTop50Ribbon = mappedTop50Ribbon,
                        activeNeonGreen = activeNeonGreen,
                        allChannels = allChannels,
                        showStateAccordion = stateAccordion,
                        stationColorMap = stationColorMap,
                        onChannelSelected = onChannelSelected
                    )
                }
            }
        }

        // Drawn after the Row inside the Box, so the dialog sits above the whole dashboard. A pick
        // closes the dialog before forwarding the channel, and back only closes it.
        if (showStateAccordion) {
            StateChannelsAccordionDialog(
                allChannels = allChannels,
                onSelectChannel = { selected -> showStateAccordion = false; onChannelSelected(selected) },
                handleBack = { showStateAccordion = false }
            )
        }
    }
}

/**
 * Draws one fixed-size channel tile whose color comes from the first stationColorMap key found in
 * the cleaned, uppercased name; names with no match stay TileBlue. Example: "FOX NEWS HD" skips
 * "CNN", matches "FOX NEWS" and gets TileBlue.
 */
@Composable
fun ChannelTileItem(channel: ChannelEntity, stationColorMap: Map<String, Color>, onSelect: (ChannelEntity) -> Unit) {
    val cleanName = ClientDisplaySanitizer.cleanChannelTitle(channel.name)
    // Locale.ROOT keeps uppercasing independent of the device language, so keys like "HISTORY"
    // still match in locales with special casing rules.
    val uppercaseName = cleanName.uppercase(Locale.ROOT)

    // The first station key contained in the name picks the tile color
    var assignedColor = TileBlue
    // Stops at the first contained key; "DISNEY XD" does not contain "DISNEY CHANNEL", so it
    // reaches its own key and gets TileCyan.
    for (entry in stationColorMap) {
        if (uppercaseName.contains(entry.key)) {
            assignedColor = entry.value
            break
        }
    }

    Surface(
        modifier = Modifier.width(130.dp).height(44.dp).clickable { onSelect(channel) },
        shape = RoundedCornerShape(6.dp),
        color = assignedColor
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(4.dp), contentAlignment = Alignment.Center) {
            // The cleaned name is shown on a single line; longer names are cut to fit the 130dp
            // tile.
            Text(
                text = cleanName,
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1
            )

            // Corner marker for favorite channels
            if (channel.isFavorite) {
                // Full-size Box inside the padded box puts the gold marker in the top-end corner
                // inside the 4dp padding, with only its bottom-start corner rounded.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
                    Surface(modifier = Modifier.size(8.dp), shape = RoundedCornerShape(bottomStart = 4.dp), color = Color(0xFFFFD700)) {
                    }
                }
            }
        }
    }
}

/**
 * Rail entry with icon over label; selected switches both icon tint and label color away from the
 * shared gray.
 */
@Composable
fun RailItem(icon: ImageVector, label: String, selected: Boolean, onClick: () -> Unit) {
    // clickable is applied before padding, so the padded area around the icon and label also takes
    // the tap.
    Column(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, null, Modifier.size(22.dp), tint = if (selected) NeonGreenGlow else Color(0xFF6E8098))
        Spacer(modifier = Modifier.height(2.dp))
        Text(label, color = if (selected) Color.White else Color(0xFF6E8098), fontSize = 8.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 10.sp)
    }
}

/**
 * Same 130x44dp shape as channel tiles, but the title has no line limit, so long names can wrap
 * inside the card.
 */
@Composable
fun ShortcutSandboxCard(title: String, accentColor: Color, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.width(130.dp).height(44.dp).clickable { onClick() },
        shape = RoundedCornerShape(6.dp),
        color = accentColor
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(4.dp), contentAlignment = Alignment.Center) {
            Text(title, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}

/**
 * SpaceBetween puts the clock text at the start edge and the neon label at the end edge of the
 * row.
 */
@Composable
fun ClockHeaderSection(textMutedGray: Color, liveClockTime: String, activeNeonGreen: Color) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(liveClockTime, color = textMutedGray, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        MainStreamingDashboardNeonLabel(activeNeonGreen)
    }
}

@Composable
fun SearchSection(searchQuery: String, onSearchChanged: (String) -> Unit) {
    ArukkuPillTextField(searchQuery, onSearchChanged, "Search channels...", Modifier.fillMaxWidth()) { Text("🔍", fontSize = 14.sp) }
}

/**
 * Horizontal lazy row of shortcut cards, all filled with the muted gray; each card reports its own
 * service string to onShortcutSelected.
 */
@Composable
fun ServiceRow(textMutedGray: Color, services: List<String>, onShortcutSelected: (String) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(services) { service -> ShortcutSandboxCard(service, textMutedGray) { onShortcutSelected(service) } }
    }
}
