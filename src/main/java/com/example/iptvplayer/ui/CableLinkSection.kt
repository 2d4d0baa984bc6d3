/*
 * Renders a Compose settings section where the user picks a cable provider from a fixed dropdown
 * list and enters account credentials. The provider name, username and password live in three
 * MutableState<String> holders owned by the caller, so every edit is written straight back to the
 * caller's state. The menu's open flag is the only local state. Tapping the provider surface opens
 * the menu, and choosing an item stores its label and closes the menu.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Because the caller passes state holders rather than plain strings and callbacks, it sees edits
 * at once, but it must keep those holders alive across recompositions, for example with remember.
 */
@Composable
internal fun CableLinkSection(textBlueGray: Color, thinBorderColor: Color, inputContainerBg: Color, brightBlue: Color, cableCompany: MutableState<String>, cableUser: MutableState<String>, cablePass: MutableState<String>) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("📺 Link Local Cable Provider", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
        Text("Link your television provider subscription to synchronize local channel access.", color = textBlueGray, fontSize = 11.sp)
        Spacer(Modifier.height(12.dp))

        Text("PICK YOUR PROVIDER", color = textBlueGray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        // This flag is remembered only while the section stays in composition, so it starts again
        // at false if the section is removed and re-added.
        var providerMenuOpen by remember { mutableStateOf(false) }
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp)
                .border(1.dp, thinBorderColor, RoundedCornerShape(6.dp))
                .clickable { providerMenuOpen = true },
            shape = RoundedCornerShape(6.dp),
            color = inputContainerBg
        ) {
            Box(modifier = Modifier.padding(horizontal = 12.dp), contentAlignment = Alignment.CenterStart) {
                // An empty company value shows the placeholder, so a blank string means no
                // provider is selected yet.
                Text(cableCompany.value.ifEmpty { "Select provider" }, color = Color.White, fontSize = 12.sp)
            }
            // Dismissing the menu by tapping outside it only closes it and leaves the stored
            // provider unchanged.
            DropdownMenu(expanded = providerMenuOpen, onDismissRequest = { providerMenuOpen = false }) {
                // Each item stores its exact label as the company value and closes the menu in the
                // same click.
                listOf("Optimum", "Spectrum", "Charter", "Cox", "Comcast", "AT&T U-verse", "DIRECTV", "Dish TV").forEach { comp ->
                    DropdownMenuItem(
                        text = { Text(comp, color = Color.Black, fontSize = 12.sp) },
                        onClick = {
                            cableCompany.value = comp
                            providerMenuOpen = false
                        }
                    )
                }
            }
        }
        Spacer(Modifier.height(12.dp))

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Both fields use weight(1f), so they split the width left after the 12.dp gap
            // equally. For example, a 300.dp row gives each field 144.dp.
            SettingsInputField("USERNAME", "Enter username", cableUser, textBlueGray, inputContainerBg, Modifier.weight(1f))
            // Only the password field gets masked = true, and both fields write directly into the
            // caller's holders.
            SettingsInputField("PASSWORD", "Enter password", cablePass, textBlueGray, inputContainerBg, Modifier.weight(1f), masked = true)
        }
        Spacer(Modifier.height(12.dp))

        Button(
            onClick = { },
            modifier = Modifier,
            colors = ButtonDefaults.buttonColors(containerColor = brightBlue),
            shape = RoundedCornerShape(6.dp)
        ) {
            Text("LINK & FETCH PACKAGE", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        }
    }
}
