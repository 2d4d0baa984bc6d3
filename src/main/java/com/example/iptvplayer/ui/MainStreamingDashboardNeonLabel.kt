/*
 * Shows a fixed network status label as small bold text, tinted with the color the caller passes
 * in.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only the color changes from call to call; font size, weight and padding are constant.
 */
@Composable
fun MainStreamingDashboardNeonLabel(activeNeonGreen: Color) {
    // The percentage is part of a literal string, so the label always reads the same.
    Text(
        text = "91% Connected Network",
        color = activeNeonGreen,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
