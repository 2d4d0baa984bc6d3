/*
 * Lays out a two-line description next to an action button. The Column takes weight 1f, so it gets
 * all width the button does not need, and SpaceBetween keeps the button at the end of the row. The
 * description and button colors come in as constructor values, and the caller supplies the
 * button's inner content. Clicking only writes true into the shared showWifiDiagnosticsModal
 * state, so displaying and dismissing the modal rest with whatever code reads that state.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Row with the Wi-Fi diagnostics description and a button that opens the diagnostics modal.
internal class WifiDiagnosticsCard(
    private val brightBlue: Color,
    private val textBlueGray: Color,
    private val showWifiDiagnosticsModal: MutableState<Boolean>,
    private val buttonContent: @Composable RowScope.() -> Unit
) {
    
    /**
     * Takes no scope parameter, so it can be called from any composable. WifiDiagnosticsItem calls
     * it inside SettingsBlockFrame.
     */
    @Composable
    operator fun invoke() {
        // Modifier.weight is only available in RowScope, which is why the Column sits inside this
        // Row's content lambda. The button is measured first and the weighted Column gets the
        // width that is left, so long description text wraps instead of pushing the button out of
        // the row.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
            content = {
                Column(
                    modifier = Modifier.weight(1f),
                    content = {
                        Text(
                            text = "Wi-Fi Analytics & Service Evaluation",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            fontSize = 14.sp
                        )
                        Text(
                            text = "Verify bandwidth, latency, hops, and check for ISP throttling.",
                            color = textBlueGray,
                            fontSize = 11.sp
                        )
                    }
                )
                
                Button(
                    onClick = {
                        showWifiDiagnosticsModal.value = true
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = brightBlue
                    ),
                    shape = RoundedCornerShape(6.dp),
                    content = buttonContent
                )
            }
        )
    }
}
