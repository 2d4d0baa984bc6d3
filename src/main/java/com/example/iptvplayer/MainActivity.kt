/*
 * Runs the whole app from one activity as a screen state machine: the composable content picks a
 * screen from currentScreen, and each screen's callbacks change that state, the playlist URL or
 * the selected channel. The database, channel DAO, player engine and stored credentials are set up
 * once in onCreate and captured by every callback below. Channel rows come from a DAO flow
 * collected as state, so a screen recomposes whenever rows change. The loader fills the rows
 * first, and then an EPG sync runs in the background while the hub is shown.
 */
package com.example.iptvplayer

import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.iptvplayer.data.AppDatabase
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.network.EpgSyncManager
import com.example.iptvplayer.telemetry.IptvPlayerEngine
import com.example.iptvplayer.ui.CompilationProgressOverlay
import com.example.iptvplayer.ui.FullscreenPlayerCanvas
import com.example.iptvplayer.ui.HiddenVaultViewModel
import com.example.iptvplayer.ui.MainStreamingDashboard
import com.example.iptvplayer.ui.MoviesAndSeriesScreen
import com.example.iptvplayer.ui.PremiumAccessScreen
import com.example.iptvplayer.ui.SettingsConfigScreen
import com.example.iptvplayer.ui.TermsOfServiceScreen
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import com.example.iptvplayer.ui.theme.getThemePaletteColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Owns all navigation state in Compose, so moving between screens swaps composables inside one
 * activity and does not start other activities.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Uses the application context for the database and engine so they are not tied to this
        // activity instance; a recreated activity runs onCreate again and gets a fresh engine.
        val database = AppDatabase.getDatabase(applicationContext)
        val channelDao = database.channelDao()
        val coreEngine = IptvPlayerEngine(applicationContext)

        // Credentials are read once here to choose the start screen and the first URL; later
        // callbacks read the preferences again so they see values saved after startup.
        val sharedPrefs = getSharedPreferences("SyncStreamPrefs", MODE_PRIVATE)
        // Both the default and the null fallback are empty, so missing credentials count as blank
        // below.
        val savedUser = sharedPrefs.getString("saved_username", "") ?: ""
        val savedPass = sharedPrefs.getString("saved_password", "") ?: ""

        setContent {
            // The URL is built only when both credentials are present; Uri.encode percent-encodes
            // them, so a user name such as a&b becomes a%26b and cannot split the query string.
            var targetedPlaylistUrl by remember {
                mutableStateOf(
                    if (savedUser.isNotBlank() && savedPass.isNotBlank()) {
                        "http://pro.streamhost.example/get.php?username=${Uri.encode(savedUser)}&password=${Uri.encode(savedPass)}&type=m3u_plus&output=ts"
                    } else ""
                )
            }
            
            // Stored credentials skip the terms and login screens and go straight to the loader,
            // which reloads the playlist on every start.
            var currentScreen by remember { 
                mutableStateOf(
                    if (savedUser.isNotBlank() && savedPass.isNotBlank()) AppWorkflowState.RECOMPILING_LOADER else AppWorkflowState.TOS
                ) 
            }
            
            // Stays null until a channel or movie is picked; the player branch renders nothing
            // while it is null.
            var selectedChannelEntity by remember { mutableStateOf<ChannelEntity?>(null) }

            // The view model comes from the activity's ViewModelStore, so uiMode and the search
            // text survive recreation, unlike the remember state above.
            val vaultViewModel: HiddenVaultViewModel = viewModel()
            val uiMode by vaultViewModel.uiMode.collectAsState()
            val searchQuery by vaultViewModel.searchQuery.collectAsState()
            
            // Starts as an empty list, so the first frames show no channels until the DAO flow
            // emits.
            val allChannelsList by channelDao.getAllChannelsFlow().collectAsState(initial = emptyList())
            // Keyed on the list, so live channels are filtered again only when the flow emits a
            // new list, not on every recomposition.
            val liveChannelsList = remember(allChannelsList) { allChannelsList.filter { !it.isVod } }

            // The palette is looked up again on each recomposition from the current uiMode and
            // given to every screen through the composition local.
            val activePaletteScheme = getThemePaletteColors(uiMode)

            CompositionLocalProvider(LocalSyncStreamColors provides activePaletteScheme) {
                when (currentScreen) {
                    AppWorkflowState.TOS -> {
                        // Accepting moves on to login; declining finishes the activity.
                        TermsOfServiceScreen(
                            onAcceptAndContinue = { currentScreen = AppWorkflowState.LOGIN },
                            onDeclineApp = { finish() }
                        )
                    }
                    AppWorkflowState.LOGIN -> {
                        // Trimmed values are saved even when blank, which overwrites stored
                        // credentials. If either value is blank, the demo URL is used. For
                        // example, user " bob " is stored as "bob".
                        PremiumAccessScreen(
                            onSubmit = { user, pass ->
                                val cleanUser = user.trim()
                                val cleanPass = pass.trim()
                                sharedPrefs.edit()
                                    .putString("saved_username", cleanUser)
                                    .putString("saved_password", cleanPass)
                                    .apply()
                                targetedPlaylistUrl = if (cleanUser.isNotBlank() && cleanPass.isNotBlank()) {
                                    "http://pro.streamhost.example/get.php?username=${Uri.encode(cleanUser)}&password=${Uri.encode(cleanPass)}&type=m3u_plus&output=ts"
                                } else {
                                    "http://pro.streamhost.example/get.php?username=DEMO_USERNAME&password=DEMO_PASSWORD&type=m3u_plus&output=ts"
                                }
                                currentScreen = AppWorkflowState.RECOMPILING_LOADER
                            },
                            onDemoLogin = {
                                targetedPlaylistUrl = "http://pro.streamhost.example/get.php?username=DEMO_USERNAME&password=DEMO_PASSWORD&type=m3u_plus&output=ts"
                                currentScreen = AppWorkflowState.RECOMPILING_LOADER
                            }
                        )
                    }
                    AppWorkflowState.RECOMPILING_LOADER -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                            // The loader gets the URL and the DAO. Its completion callback reads
                            // the preferences again and falls back to the demo keys for any blank
                            // value, so the EPG sync always gets a user name and a password.
                            CompilationProgressOverlay(
                                playlistUrl = targetedPlaylistUrl,
                                channelDao = channelDao,
                                onCompilationComplete = { 
                                    val userKey = sharedPrefs.getString("saved_username", "")?.takeIf { it.isNotBlank() } ?: "DEMO_USERNAME"
                                    val passKey = sharedPrefs.getString("saved_password", "")?.takeIf { it.isNotBlank() } ?: "DEMO_PASSWORD"
                                    
                                    lifecycleScope.launch(Dispatchers.IO) {
                                        // Launched on the IO dispatcher in lifecycleScope and not
                                        // awaited. The hub opens at once and guide data arrives
                                        // later, and the job is cancelled if the activity is
                                        // destroyed.
                                        EpgSyncManager.syncAndMapEpg(
                                            context = applicationContext,
                                            channelDao = channelDao,
                                            username = userKey,
                                            password = passKey
                                        )
                                    }
                                    currentScreen = AppWorkflowState.MAIN_HUB 
                                }
                            )
                        }
                    }
                    AppWorkflowState.MAIN_HUB -> {
                        // Refresh goes back to the loader with the current targetedPlaylistUrl. A
                        // shortcut tap only shows a toast.
                        MainStreamingDashboard(
                            searchQuery = searchQuery,
                            onSearchChanged = { query ->
                                vaultViewModel.onSearchChanged(query)
                                if (query == "242424") {
                                    // The view model gets the query before this check. An exact
                                    // match on this fixed string opens settings, and a double tap
                                    // on the logo is the other way in.
                                    currentScreen = AppWorkflowState.SETTINGS
                                }
                            },
                            allChannels = allChannelsList,
                            uiMode = uiMode,
                            onLogoDoubleTapped = { currentScreen = AppWorkflowState.SETTINGS },
                            onChannelSelected = { clickedChannel ->
                                selectedChannelEntity = clickedChannel
                                currentScreen = AppWorkflowState.FULLSCREEN_PLAYER
                            },
                            onShortcutSelected = { serviceName ->
                                Toast.makeText(applicationContext, "Opening Sandbox Shortcut for: $serviceName", Toast.LENGTH_SHORT).show()
                            },
                            onMoviesSelected = { currentScreen = AppWorkflowState.MOVIES_AND_SERIES },
                            onRefreshClicked = { currentScreen = AppWorkflowState.RECOMPILING_LOADER }
                        )
                    }
                    
                    AppWorkflowState.MOVIES_AND_SERIES -> {
                        // Receives the full list, VOD and live alike; back returns to the hub, and
                        // a pick opens the player.
                        MoviesAndSeriesScreen(
                            allChannels = allChannelsList,
                            onBackClick = { currentScreen = AppWorkflowState.MAIN_HUB },
                            onMovieClick = { clickedMovie ->
                                selectedChannelEntity = clickedMovie
                                currentScreen = AppWorkflowState.FULLSCREEN_PLAYER
                            }
                        )
                    }

                    AppWorkflowState.SETTINGS -> {
                        // The first argument is ignored. Unlike login, credentials are saved only
                        // when both are non-blank, so a half-filled form keeps the stored pair.
                        SettingsConfigScreen(
                            onBackClick = { currentScreen = AppWorkflowState.MAIN_HUB },
                            onSaveConfig = { _, customUrl, user, pass ->
                                val cleanUser = user.trim()
                                val cleanPass = pass.trim()
                                if (cleanUser.isNotBlank() && cleanPass.isNotBlank()) {
                                    sharedPrefs.edit()
                                        .putString("saved_username", cleanUser)
                                        .putString("saved_password", cleanPass)
                                        .apply()
                                }
                                targetedPlaylistUrl = if (customUrl.isNotBlank()) {
                                    // A custom URL takes priority over credentials and is used
                                    // exactly as entered, without encoding. With no custom URL and
                                    // user "a" but a blank password, the demo URL is chosen.
                                    customUrl
                                } else if (cleanUser.isNotBlank() && cleanPass.isNotBlank()) {
                                    "http://pro.streamhost.example/get.php?username=${Uri.encode(cleanUser)}&password=${Uri.encode(cleanPass)}&type=m3u_plus&output=ts"
                                } else {
                                    "http://pro.streamhost.example/get.php?username=DEMO_USERNAME&password=DEMO_PASSWORD&type=m3u_plus&output=ts"
                                }
                                currentScreen = AppWorkflowState.RECOMPILING_LOADER 
                            },
                            channelCount = allChannelsList.size
                        )
                    }

                    AppWorkflowState.FULLSCREEN_PLAYER -> {
                        // With no selection nothing is drawn, so this screen relies on callers
                        // setting selectedChannelEntity before switching here.
                        selectedChannelEntity?.let { channel ->
                            val contextualRail = if (channel.isVod) {
                                // VOD items get the other VOD items as their rail, filtered on
                                // each recomposition, while live channels reuse the remembered
                                // live list.
                                allChannelsList.filter { it.isVod }
                            } else {
                                liveChannelsList
                            }
                            // The engine is shared across every visit to the player, since it is
                            // created once in onCreate rather than here.
                            FullscreenPlayerCanvas(
                                selectedChannel = channel,
                                allChannels = contextualRail,
                                playerEngine = coreEngine,
                                onToggleFavorite = { targetChannel ->
                                    // Set at once, so a channel switch made while the row is written is not undone.
                                    val newFavState = !targetChannel.isFavorite
                                    selectedChannelEntity = targetChannel.copy(isFavorite = newFavState)
                                    lifecycleScope.launch(Dispatchers.IO) {
                                        // The row is matched by stream URL; its change comes back
                                        // through the DAO flow, which refreshes allChannelsList
                                        // and the rail.
                                        channelDao.updateFavoriteStatus(url = targetChannel.streamUrl, favState = newFavState)
                                    }
                                },
                                onChannelSwitch = { switchedChannel ->
                                    selectedChannelEntity = switchedChannel
                                },
                                onBackClick = { currentScreen = AppWorkflowState.MAIN_HUB }
                            )
                        }
                    }
                }
            }
        }
    }
}
