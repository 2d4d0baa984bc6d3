/*
 * Renders a settings card holding a labeled switch bound to a shared MutableState, with an
 * explanation text below it. The class itself is the composable item content, so a lazy list can
 * take an instance directly. The switch reads the state on each composition and passes changes to
 * a handler built from that same state. The colors for the secondary text and the checked thumb
 * come from the constructor.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implementing the composable function type lets an instance stand in for an item lambda; the
 * LazyItemScope argument is not used.
 */
class MarketLockItemContent(
    private val textBlueGray: Color,
    private val brightBlue: Color,
    private val isMarketLockEnabled: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        SettingsBlockFrame {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // SpaceBetween pushes the title to the start and the switch to the end of the
                // full-width row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "\uD83D\uDCCD Local TV Market Lock",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Switch(
                        checked = isMarketLockEnabled.value,
                        onCheckedChange = remember { MarketLockToggleHandler(isMarketLockEnabled) },
                        colors =
                            SwitchDefaults.colors(
                                checkedThumbColor = brightBlue,
                                checkedTrackColor = Color(0xFF0F2B48),
                            ),
                    )
                }
                Text(
                    text = "When enabled, the app automatically filters the live TV guide to show only local broadcast affiliates such as NBC, CBS, ABC, FOX, CW, PBS matching your detected city or ZIP code. Broadcast stations from other markets are hidden to prevent list clutter.",
                    modifier = Modifier.padding(top = 6.dp),
                    color = textBlueGray,
                    fontSize = 11.sp,
                    lineHeight = 15.sp,
                )
            }
        }
    }
}
