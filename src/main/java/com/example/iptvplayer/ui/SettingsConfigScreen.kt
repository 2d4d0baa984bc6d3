/*
 * Hosts the settings list and swaps it for the licence screen or the diagnostics panel while their
 * flags are set. Every field, toggle and the scroll state are remembered at this level and passed
 * down as MutableState, so the sub-blocks write straight into them and an overlay can close
 * itself. The save action in the playlist block reads the playlist fields together with the
 * provider picked in the cable block and sends all four values to onSaveConfig. The diagnostics
 * panel starts a traffic monitor when it opens and stops it when it closes.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.telemetry.NetworkTelemetryEvent
import com.example.iptvplayer.telemetry.TrafficStatsMonitor
import com.example.iptvplayer.ui.theme.DangerCrimson
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors
import kotlinx.coroutines.flow.onSubscription

/**
 * Settings list. The licence screen and the diagnostics panel take the place of the list while
 * their flags are set; every state lives here, so closing them returns to the same values.
 */
@Composable
fun SettingsConfigScreen(
    onBackClick: () -> Unit,
    onSaveConfig: (String, String, String, String) -> Unit,
    channelCount: Int
) {
    val colors = LocalSyncStreamColors.current
    val textBlueGray = colors.textMuted
    val brightBlue = colors.actionButton
    val inputContainerBg = colors.inputBackground
    // When this flag is set, the licence screen takes the place of the whole list.
    val showLicenseModal = remember { mutableStateOf(false) }
    val showWifiDiagnosticsModal = remember { mutableStateOf(false) }
    // Throttling alerts start switched on. The value lives here, so it survives closing and
    // reopening the diagnostics panel.
    val isThrottlingAlertsEnabled = remember { mutableStateOf(true) }
    // These values are held with remember and are not restored from saved settings, so every field
    // starts empty each time this screen enters composition.
    val weatherZip = remember { mutableStateOf("") }
    val isMarketLockEnabled = remember { mutableStateOf(false) }
    val cableCompany = remember { mutableStateOf("") }
    val cableUser = remember { mutableStateOf("") }
    val cablePass = remember { mutableStateOf("") }
    val customUrl = remember { mutableStateOf("") }
    val playlistUser = remember { mutableStateOf("") }
    val playlistPass = remember { mutableStateOf("") }
    // Remembered here rather than in the list, so the scroll position comes back after the licence
    // screen or the panel closes.
    val listState = rememberLazyListState()

    // The licence flag is checked first, so if both flags are true the licence screen is shown.
    when {
        showLicenseModal.value -> LicenseScopeScreen(onBack = { showLicenseModal.value = false })
        // The MutableStates are passed themselves, not their values, so the panel can clear its
        // own flag and flip the alert toggle.
        showWifiDiagnosticsModal.value -> WifiDiagnosticsPanel(showWifiDiagnosticsModal, isThrottlingAlertsEnabled)
        else -> Box(
            modifier = Modifier.fillMaxSize().background(colors.background).padding(16.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(ListWidthFraction()),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // SettingsItemContent returns a value whose invoke is then called with that value
                // as the receiver.
                item { with(SettingsItemContent(onBackClick, textBlueGray)) { invoke() } }
                item {
                    // The first value is the provider picked in the cable block.
                    PlaylistConfigBlock(textBlueGray, inputContainerBg, brightBlue, channelCount, customUrl, playlistUser, playlistPass) {
                        // All four values are read when SAVE is clicked, and the first comes from
                        // the cable block further down the list.
                        onSaveConfig(cableCompany.value, customUrl.value, playlistUser.value, playlistPass.value)
                    }
                }
                item {
                    // LicenseButtonItem returns a lambda, which is invoked with this item scope.
                    LicenseButtonItem(showLicenseModal, buttonContent = {
                        Text("📜 License & Scope of Use", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                    })(this)
                }
                item { SettingsConfigItemContent(textBlueGray, brightBlue, showWifiDiagnosticsModal) }
                item { WifiDiagnosticsItem(brightBlue, textBlueGray, showWifiDiagnosticsModal, buttonContent = { Text("Open") })(this) }
                item { SettingsBlockItem(textBlueGray, inputContainerBg, brightBlue, weatherZip)(this) }
                item { MarketLockItemContent(textBlueGray, brightBlue, isMarketLockEnabled)(this) }
                item {
                    // Edits here write into cableCompany, which the playlist block's save action
                    // reads.
                    SettingsBlockFrame {
                        CableLinkSection(textBlueGray, colors.subtleBorder, inputContainerBg, brightBlue, cableCompany, cableUser, cablePass)
                    }
                }
            }
        }
    }
}

/** Rounded card that every settings block is drawn in. */
@Composable
internal fun SettingsBlockFrame(content: @Composable () -> Unit) {
    val colors = LocalSyncStreamColors.current
    // Passing content straight to the Surface means the block alone sets the inner padding.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = colors.surface,
        border = BorderStroke(1.dp, colors.subtleBorder),
        content = content
    )
}

/** Custom playlist address and credentials, the loaded channel count and the save button. */
@Composable
private fun PlaylistConfigBlock(
    textBlueGray: Color,
    inputContainerBg: Color,
    brightBlue: Color,
    channelCount: Int,
    customUrl: MutableState<String>,
    playlistUser: MutableState<String>,
    playlistPass: MutableState<String>,
    onSave: () -> Unit
) {
    SettingsBlockFrame {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text("🔗 Playlist Configuration", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            // Shows channelCount exactly as the caller passes it. The screen does not update it
            // after a save.
            Text("Channels loaded: $channelCount", color = textBlueGray, fontSize = 11.sp)
            Spacer(Modifier.height(12.dp))
            // The placeholder is only a hint; the field writes every edit into customUrl.
            SettingsInputField("CUSTOM PLAYLIST URL", "http://example.com/playlist.m3u", customUrl, textBlueGray, inputContainerBg)
            Spacer(Modifier.height(12.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Weight 1f on both fields splits the row width equally after the 12dp gap.
                SettingsInputField("PLAYLIST USERNAME", "Playlist username", playlistUser, textBlueGray, inputContainerBg, Modifier.weight(1f))
                SettingsInputField("PLAYLIST PASSWORD", "Playlist password", playlistPass, textBlueGray, inputContainerBg, Modifier.weight(1f), masked = true)
            }
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = onSave,
                colors = ButtonDefaults.buttonColors(containerColor = brightBlue),
                shape = RoundedCornerShape(6.dp)
            ) {
                Text("SAVE", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp)
            }
        }
    }
}

/** Labelled single-line field of the playlist and cable provider blocks. */
@Composable
internal fun SettingsInputField(
    label: String,
    placeholder: String,
    state: MutableState<String>,
    textBlueGray: Color,
    inputContainerBg: Color,
    modifier: Modifier = Modifier,
    masked: Boolean = false
) {
    // The caller's modifier goes on the Column, which is how the Row weights at the call sites
    // reach the field.
    Column(modifier = modifier) {
        Text(label, color = textBlueGray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        // Every edit goes straight into the shared state. Text is always white, whatever the
        // palette.
        TextField(
            value = state.value,
            onValueChange = { state.value = it },
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp).height(46.dp),
            placeholder = { Text(placeholder, color = Color.Gray, fontSize = 12.sp) },
            visualTransformation = if (masked) PasswordVisualTransformation() else VisualTransformation.None,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = inputContainerBg,
                unfocusedContainerColor = inputContainerBg,
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White
            ),
            shape = RoundedCornerShape(6.dp),
            singleLine = true
        )
    }
}

/**
 * Live throughput from TrafficStatsMonitor and its throttling warning. The monitor runs only while
 * this panel is composed: closing it cancels the collector, which stops the sampling.
 */
@Composable
private fun WifiDiagnosticsPanel(
    showWifiDiagnosticsModal: MutableState<Boolean>,
    isThrottlingAlertsEnabled: MutableState<Boolean>
) {
    val colors = LocalSyncStreamColors.current
    // Null until the first reading arrives, so the text shows the measuring message.
    var throughputKbps by remember { mutableStateOf<Long?>(null) }
    var isThrottled by remember { mutableStateOf(false) }

    // Keyed on Unit, so the effect starts once when the panel enters composition. The monitor gets
    // this coroutine scope, tying its work to the panel.
    LaunchedEffect(Unit) {
        val monitor = TrafficStatsMonitor(this)
        try {
            // Sampling starts once the collector is subscribed, so no event is dropped.
            monitor.telemetryEvents.onSubscription { monitor.startMonitoring() }.collect { event ->
                when (event) {
                    // A warning always follows its own reading, so each reading clears the last one.
                    is NetworkTelemetryEvent.ThroughputMetrics -> { throughputKbps = event.kbps; isThrottled = false }
                    // The warning stays shown until the next throughput reading clears it.
                    NetworkTelemetryEvent.CriticalThrottleWarning -> isThrottled = true
                }
            }
        } finally {
            // The finally block runs when the effect is cancelled, which happens when the panel
            // leaves composition, so monitoring stops on close.
            monitor.stopMonitoring()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(colors.background).padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Uses the same width fraction as the settings list, so the panel lines up with it.
        Box(modifier = Modifier.fillMaxWidth(ListWidthFraction())) {
            SettingsBlockFrame {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("Wi-Fi Analytics & Stream Diagnostics", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text(
                        text = throughputKbps?.let { "Throughput: $it Kbps" } ?: "Measuring throughput…",
                        color = colors.textMuted,
                        fontSize = 12.sp
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Throttling alerts", color = Color.White, fontSize = 12.sp)
                        // The handler is remembered once and works on the shared state, so the
                        // toggle writes to the value kept in SettingsConfigScreen.
                        Switch(
                            checked = isThrottlingAlertsEnabled.value,
                            onCheckedChange = remember { ThrottlingAlertsToggle(isThrottlingAlertsEnabled) },
                            colors = SwitchDefaults.colors(checkedThumbColor = colors.actionButton, checkedTrackColor = Color(0xFF0F2B48))
                        )
                    }
                    // Turning alerts off hides the warning without clearing isThrottled, so
                    // turning them back on shows it again if the last event was a warning.
                    if (isThrottlingAlertsEnabled.value && isThrottled) {
                        Text("⚠ ISP throttling suspected: throughput is too low for smooth streaming", color = DangerCrimson, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                    // Clearing the flag makes SettingsConfigScreen show the list again. The panel
                    // then leaves composition, which cancels the monitoring effect.
                    Button(
                        onClick = { showWifiDiagnosticsModal.value = false },
                        colors = ButtonDefaults.buttonColors(containerColor = colors.actionButton),
                        shape = RoundedCornerShape(6.dp)
                    ) {
                        Text("CLOSE", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
