/*
 * Draws the header row at the top of the settings list, with a bordered back button on the left
 * and a title and subtitle stacked beside it. Clicking the button runs the onCloseSettings
 * callback passed to the constructor. The callback is wrapped in a CloseSettingsAction that is
 * remembered per callback instance. The operator has a LazyItemScope receiver, so it is called
 * from inside a lazy list item's content.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Emits the settings header row inside the settings list. */
internal class SettingsItemContent(
    private val onCloseSettings: () -> Unit,
    private val textBlueGray: Color,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The outer row fills the width with SpaceBetween, but it has a single child, so that
        // inner row sits at the start edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keying remember on onCloseSettings reuses the same action across recompositions
                // and builds a new one only when a different callback instance arrives.
                Surface(
                    modifier = Modifier.clickable(
                        onClick = remember(onCloseSettings) { CloseSettingsAction(onCloseSettings) },
                    ),
                    shape = RoundedCornerShape(8.dp),
                    color = Color(0xFF0F1B2E),
                    border = BorderStroke(1.dp, Color(0xFF00E5FF)),
                ) {
                    // The 12 dp padding on each side around the 24 dp icon makes the clickable
                    // surface 48 dp square (12 + 24 + 12).
                    Icon(
                        Icons.Default.ArrowBack,
                        contentDescription = "Back to Player",
                        tint = Color(0xFF00E5FF),
                        modifier = Modifier.padding(12.dp).size(24.dp),
                    )
                }
                Column {
                    Text(
                        "Settings",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White,
                    )
                    // Only this subtitle takes the caller-supplied textBlueGray color; the title
                    // above is fixed white.
                    Text(
                        "Sync Stream — Secret Vault Configuration",
                        fontSize = 12.sp,
                        color = textBlueGray,
                    )
                }
            }
        }
    }
}
