/*
 * Draws a rounded single-line text field. Its colours come from the palette provided above it, and
 * the text is owned by the caller through value and onValueChange.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

/**
 * Single-line pill-shaped text field in the current palette. The placeholder shows only while the
 * value is empty.
 */
@Composable
fun ArukkuPillTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    leadingIcon: @Composable () -> Unit
) {
    // Read from the composition local, so the field follows whichever palette an enclosing
    // provider supplies.
    val colors = LocalSyncStreamColors.current
    // State is hoisted: the field shows only value and reports edits, so typed text stays only if
    // the caller feeds the new value back. RoundedCornerShape(50) is a percentage, which rounds
    // the ends fully. Container colours are the same in both focus states, so only the border
    // changes on focus.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { Text(placeholder, color = colors.textMuted, fontSize = 12.sp) },
        leadingIcon = leadingIcon,
        singleLine = true,
        shape = RoundedCornerShape(50),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colors.textPrimary,
            unfocusedTextColor = colors.textPrimary,
            focusedContainerColor = colors.inputBackground,
            unfocusedContainerColor = colors.inputBackground,
            focusedBorderColor = colors.accentHighlight,
            unfocusedBorderColor = colors.subtleBorder
        )
    )
}
