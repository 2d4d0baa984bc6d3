package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

// Click handler that opens the Wi-Fi diagnostics modal.
internal class WifiDiagnosticsOpenerAlt(
    private val showWifiDiagnosticsModal: MutableState<Boolean>
) : () -> Unit {
    
    /**
     * Same effect as WifiDiagnosticsOpener: sets the flag, never clears it.
     */
    override operator fun invoke() {
        showWifiDiagnosticsModal.value = true
    }
}
