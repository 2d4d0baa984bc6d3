/*
 * Shows a full-screen end user agreement as a bordered card, with a fixed header, a scrollable
 * body of text and a row of two buttons, and reports the user's choice through two callbacks.
 * Focus state from two interaction sources drives the button borders, and a one-time effect tries
 * to put initial focus on the accept button so a remote or keyboard can act on it at once. Choices
 * arrive either through each Button's onClick or through its key handler on release of a center or
 * enter key, and both paths call the same callback.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

/**
 * The screen keeps no record of the choice: each callback may be invoked from a click or from a
 * key release, so the caller must decide what happens next, such as navigating or closing.
 */
@Composable
fun TermsOfServiceScreen(
    onAcceptAndContinue: () -> Unit,
    onDeclineApp: () -> Unit
) {
    val colors = LocalSyncStreamColors.current
    // Remembered so the same requester stays attached to the accept button across recompositions;
    // a new instance on each recomposition would be attached to nothing when the effect calls it.
    val acceptFocusRequester = remember { FocusRequester() }
    
    // Each button gets its own remembered interaction source, so its focus events feed only that
    // button's border state.
    val declineInteraction = remember { MutableInteractionSource() }
    val acceptInteraction = remember { MutableInteractionSource() }
    
    // Becomes true while the source holds an unmatched focus interaction, and each change
    // recomposes the border widths and colors below.
    val isAcceptFocused by acceptInteraction.collectIsFocusedAsState()
    val isDeclineFocused by declineInteraction.collectIsFocusedAsState()

    // Attempt to auto-focus the accept button on composition
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit runs once, after the first successful composition, and does
        // not run again on recomposition.
        try {
            // If the requester is not attached to a focusable node this throws; the catch below
            // only prints the stack trace, so the screen still shows, just without initial focus.
            acceptFocusRequester.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // trimIndent removes the shared leading indentation and the first and last blank lines, so
    // paragraphs render flush left while blank lines between sections stay as spacing.
    val termsText = """
        TERMS OF SERVICE & END USER LICENSE AGREEMENT
        
        1. APPLICATION NATURE & PURPOSE
        Sync Stream is a local-first software utility designed solely to render user-supplied playlist indices and media feeds. Acme Labs does not host, own, transmit, retransmit, or store any audio, video, or broadcast media content.
        
        2. USER RESPONSIBILITY & PLAYLIST CREDENTIALS
        Users maintain sole responsibility for all M3U playlists, server URLs, and authentication credentials entered into this application. You affirm that you hold valid access rights to any content feeds configured within the application.
        
        3. THIRD-PARTY CONTENT DISCLAIMER
        Acme Labs explicitly disclaims all liability for the availability, uptime, accuracy, audio/video quality, or copyright compliance of third-party streams accessed through user-provided server paths.
        
        4. ACCEPTABLE USE & PROHIBITED CONDUCT
        This software is licensed for private personal entertainment only. Any attempt to reverse engineer, decompile, redistribute, or use this application for unauthorized public broadcasting is strictly prohibited.
        
        5. SERVICE AVAILABILITY & NO WARRANTY
        This application is provided "AS IS" and "AS AVAILABLE" without warranties of any kind, express or implied. Performance may vary based on local network infrastructure, device hardware, and external server bandwidth.
        
        6. LIMITATION OF LIABILITY
        In no event shall Acme Labs, its owners, developers, or affiliates be held liable for direct, indirect, incidental, or consequential damages resulting from the use or inability to use this software utility.
        
        7. LOCAL DATA PRIVACY & ACKNOWLEDGMENT
        All playlist configurations, credentials, and favorite indices are saved strictly on local device storage. By tapping 'I Accept and Agree', you acknowledge having read, understood, and agreed to be bound by all terms outlined above.
    """.trimIndent()

    // The outer box fills the screen, and after its 16dp padding it centers the card in what
    // remains.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF030712))
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // The card takes 92% of the padded width and height; for example, a 1000px content width
        // gives a 920px card. The clip and the border use the same 20dp corner shape so the
        // background does not show past the rounded outline.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .fillMaxHeight(0.92f)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFF0F172A))
                .border(BorderStroke(1.dp, Color(0xFF00E5FF)), RoundedCornerShape(20.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header branding
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "SYNC STREAM",
                        color = Color(0xFF00E5FF),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.SansSerif,
                        letterSpacing = 1.sp
                    )
                    Text(
                        text = "by Acme Labs",
                        color = Color(0xFF94A3B8),
                        fontSize = 11.sp
                    )
                }
            }
            
            // The spacers keep fixed gaps, so the header and the controls have stable heights and
            // only the terms area changes size.
            Spacer(modifier = Modifier.height(10.dp))
            
            Text(
                text = "END USER AGREEMENT",
                color = Color(0xFF00E5FF),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(10.dp))
            
            // Scrollable Terms Section
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF030712))
                    .border(BorderStroke(1.dp, Color(0xFF1E293B)), RoundedCornerShape(10.dp))
                    .padding(12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The weighted box above takes all height left after the header, the spacers and
                // the buttons, so the buttons stay visible and long text scrolls inside this
                // column. The scroll position is remembered across recompositions.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The 16sp line height on 11sp text spaces the paragraphs out without changing
                    // the font size.
                    Text(
                        text = termsText,
                        color = Color(0xFFCBD5E1),
                        fontSize = 11.sp,
                        lineHeight = 16.sp
                    )
                }
            }
            
            // Row children use spacedBy, so the 12dp gap is taken out before the weights are
            // applied. For a 512dp row, 500dp remain, the decline button gets 200dp (0.4) and the
            // accept button gets 300dp (0.6).
            Spacer(modifier = Modifier.height(16.dp))
            
            // Controls
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Decline button
                Button(
                    onClick = onDeclineApp,
                    modifier = Modifier
                        .weight(0.4f)
                        .height(46.dp)
                        .onKeyEvent { keyEvent ->
                            if (keyEvent.type == KeyEventType.KeyUp) {
                                // Only KeyUp is checked, so holding the key down does nothing
                                // until it is released, and then the callback runs once for that
                                // release.
                                when (keyEvent.key) {
                                    // Center on a directional pad, Enter and the numeric keypad
                                    // Enter all count as activation, and returning true marks the
                                    // event as consumed.
                                    Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                                        onDeclineApp()
                                        true
                                    }
                                    else -> false
                                }
                            } else false
                        }
                        .border(
                            BorderStroke(
                                if (isDeclineFocused) 3.dp else 1.dp,
                                if (isDeclineFocused) Color.White else Color(0xFF334155)
                            ),
                            RoundedCornerShape(10.dp)
                        ),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B)),
                    interactionSource = declineInteraction
                ) {
                    // The decline button has no explicit focusable modifier; its focus border
                    // depends on the focus events that the Button reports through
                    // declineInteraction.
                    Text("DECLINE", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                
                // Accept button
                Button(
                    onClick = onAcceptAndContinue,
                    modifier = Modifier
                        .weight(0.6f)
                        .height(46.dp)
                        .focusRequester(acceptFocusRequester)
                        .focusable(interactionSource = acceptInteraction)
                        .onKeyEvent { keyEvent ->
                            if (keyEvent.type == KeyEventType.KeyUp) {
                                // This mirrors the decline handler, but here the accept callback
                                // is called on release of the same three keys.
                                when (keyEvent.key) {
                                    // Any other key returns false, so directional keys stay
                                    // unconsumed and can still move focus between the buttons.
                                    Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                                        onAcceptAndContinue()
                                        true
                                    }
                                    else -> false
                                }
                            } else false
                        }
                        .border(
                            BorderStroke(
                                if (isAcceptFocused) 3.dp else 1.dp,
                                if (isAcceptFocused) Color(0xFF00FF66) else Color(0xFF00E5FF)
                            ),
                            RoundedCornerShape(10.dp)
                        ),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00E5FF)),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                    interactionSource = acceptInteraction
                ) {
                    // The label is longer than DECLINE, so the contentPadding above cuts
                    // horizontal padding to 8dp and vertical padding to zero, which keeps the text
                    // inside the 46dp height and the wider 0.6 share of the row.
                    Text("I ACCEPT AND AGREE", color = Color(0xFF030712), fontSize = 13.sp, fontWeight = FontWeight.Black)
                }
            }
        }
    }
}
