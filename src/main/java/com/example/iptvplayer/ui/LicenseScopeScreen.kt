/*
 * Shows a full-screen, read-only terms and license page in Compose. A header row holds the title
 * and two back buttons, and below it a bordered panel fills the remaining height and scrolls the
 * terms text. Both buttons call the caller's onBack, so navigating away is left to the caller. The
 * only state kept here is the panel's scroll position.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The function is stateless apart from scroll position, and each tap on either back button calls
 * onBack once.
 */
@Composable
fun LicenseScopeScreen(onBack: () -> Unit) {
    // These palette values are local to this function and shared by the header and the terms
    // panel, so a colour change here affects both.
    val neonCyan = Color(0xFF00E5FF)
    val panelBg = Color(0xFF030712)
    val textMuted = Color(0xFF94A3B8)
    val boxInterior = Color(0xFF0F172A)
    val lightSilver = Color(0xFFCBD5E1)

    // This is a raw triple-quoted string with no trimIndent, so its line breaks and blank lines
    // render exactly as written, and clause lines must stay at column zero or the spaces will
    // show.
    val termsText = """TERMS OF SERVICE & END USER LICENSE AGREEMENT

1. APPLICATION NATURE & PURPOSE
Sync Stream is a local-first software utility designed solely to render user-supplied playlist indices and media feeds. Brightfield Studio does not host, own, transmit, retransmit, or store any audio, video, or broadcast media content.

2. USER RESPONSIBILITY & PLAYLIST CREDENTIALS
Users maintain sole responsibility for all M3U playlists, server URLs, and authentication credentials entered into this application. You affirm that you hold valid access rights to any content feeds configured within the application.

3. THIRD-PARTY CONTENT DISCLAIMER
Brightfield Studio explicitly disclaims all liability for the availability, uptime, accuracy, audio/video quality, or copyright compliance of third-party streams accessed through user-provided server paths.

4. ACCEPTABLE USE & PROHIBITED CONDUCT
This software is licensed for private personal entertainment only. Any attempt to reverse engineer, decompile, redistribute, or use this application for unauthorized public broadcasting is strictly prohibited.

5. SERVICE AVAILABILITY & NO WARRANTY
This application is provided "AS IS" and "AS AVAILABLE" without warranties of any kind, express or implied. Performance may vary based on local network infrastructure, device hardware, and external server bandwidth.

6. LIMITATION OF LIABILITY
In no event shall Brightfield Studio, its owners, developers, or affiliates be held liable for direct, indirect, incidental, or consequential damages resulting from the use or inability to use this software utility.

7. LOCAL DATA PRIVACY & ACKNOWLEDGMENT
All playlist configurations, credentials, and favorite indices are saved strictly on local device storage. By tapping 'I Accept and Agree', you acknowledge having read, understood, and agreed to be bound by all terms outlined above."""

    // The outer column spaces the header and the terms panel 16dp apart on the dark panel
    // background.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(panelBg)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Header title layout
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The left group places an inline back button beside the two-line title block, 12dp
            // apart.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = textMuted)
                }
                Column {
                    Text(
                        text = "SYNC STREAM",
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.sp
                    )
                    // The clause count in this subtitle is fixed text, so adding or removing a
                    // numbered clause in termsText means updating it by hand.
                    Text(
                        text = "License & Scope of Use — 7 Clauses",
                        color = neonCyan,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // The bordered box draws a 1dp rounded outline around a second back button that calls
            // the same onBack as the first one.
            Box(
                modifier = Modifier
                    .border(BorderStroke(1.dp, neonCyan), RoundedCornerShape(8.dp))
                    .padding(2.dp)
            ) {
                // Sizing the button to 36dp keeps it compact inside the 2dp-padded border, and its
                // icon is scaled to 18dp to match.
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.size(36.dp)
                ) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = neonCyan, modifier = Modifier.size(18.dp))
                }
            }
        }

        // Legal Terms container box
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(boxInterior)
                .border(BorderStroke(1.dp, Color(0xFF1E293B)), RoundedCornerShape(12.dp))
                .padding(20.dp)
        ) {
            // rememberScrollState keeps the scroll offset across recompositions. Because the
            // enclosing box is given weight(1f) and clipped before its background and border are
            // drawn, it takes only the height the header leaves and shows rounded corners. The
            // text then scrolls inside that bounded area instead of pushing the layout taller.
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // All clauses sit in one Text, so the column's 16dp spacing adds no gaps between
                // them. An 18sp line height on 12sp text gives a 1.5 line-spacing ratio.
                Text(
                    text = termsText,
                    color = lightSilver,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }
}
