/*
 * Places a WifiDiagnosticsCard inside a SettingsBlockFrame as a lazy list item, passing all four
 * constructor values through unchanged.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// List item that wraps the Wi-Fi diagnostics card in a settings block frame.
internal class WifiDiagnosticsItem(
    private val brightBlue: Color,
    private val textBlueGray: Color,
    private val showWifiDiagnosticsModal: MutableState<Boolean>,
    private val buttonContent: @Composable RowScope.() -> Unit
) {
    
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        SettingsBlockFrame {
            // A new card is built on each recomposition and run at once by the trailing (). It
            // keeps no state of its own, because the open flag lives in the shared MutableState.
            WifiDiagnosticsCard(
                brightBlue = this.brightBlue, 
                textBlueGray = this.textBlueGray, 
                showWifiDiagnosticsModal = this.showWifiDiagnosticsModal,
                buttonContent = this.buttonContent
            )()
        }
    }
    
}
