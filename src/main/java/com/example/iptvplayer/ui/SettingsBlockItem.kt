/*
 * Renders a weather settings card inside a lazy list: a bold title, a small caption, then a row
 * with a single-line text field and an UPDATE button. Colors come in through the constructor. The
 * field reads its text from the caller-owned weatherZip state and sends edits to a
 * WeatherZipChangeHandler built over that same state.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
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
 * weatherZip is a shared MutableState reference, so reading its value during composition makes
 * this block recompose when anyone writes it.
 */
internal class SettingsBlockItem(
    private val textBlueGray: Color,
    private val inputContainerBg: Color,
    private val brightBlue: Color,
    private val weatherZip: MutableState<String>,
) {

    // Weather settings block shown as a lazy list item
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SettingsBlockFrame {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text("☁ Weather", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Color.White)

                // The caption uses textBlueGray and a 4dp top gap so it sits apart from the white
                // title.
                Text("LOCATION (CITY OR ZIP)", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = textBlueGray, modifier = Modifier.padding(top = 4.dp))

                // Centering vertically lines up the 40dp button with the 46dp field, and spacedBy
                // leaves 12dp between them.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The field only shows weatherZip.value, so typed text appears only if the
                    // handler writes it back. remember keeps one handler instance across
                    // recompositions, and weight(1f) gives the field whatever width the button
                    // leaves.
                    TextField(
                        value = weatherZip.value,
                        onValueChange = remember { WeatherZipChangeHandler(weatherZip) },
                        modifier = Modifier.weight(1f).height(46.dp),
                        singleLine = true,
                        shape = RoundedCornerShape(6.dp),
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                            focusedContainerColor = inputContainerBg, unfocusedContainerColor = inputContainerBg,
                        ),
                    )

                    // Kept 6dp shorter than the field so it fits inside the row's centered height.
                    Button(
                        onClick = NoOpAction,
                        modifier = Modifier.height(40.dp),
                        shape = RoundedCornerShape(6.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = brightBlue),
                        content = { Text("UPDATE", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp) },
                    )
                }
            }
        }
    }
}
