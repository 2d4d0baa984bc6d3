package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

// Click handler that opens the Wi-Fi diagnostics modal.
internal class WifiDiagnosticsOpener(
    private val showWifiDiagnosticsModal: MutableState<Boolean>
) : () -> Unit {
    
    /**
     * Sets the flag only; closing the modal is up to its readers.
     */
    override operator fun invoke() {
        showWifiDiagnosticsModal.value = true
    }
}
