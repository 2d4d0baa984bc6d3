/*
 * Shows a centred sign-in card with a username field, a masked password field and two buttons. The
 * typed text is held in local state, and only the SIGN IN button sends it to onSubmit. DEMO calls
 * onDemoLogin and ignores the fields. Both field colour sets come from the current palette, except
 * the fixed brand title colour.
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

/**
 * Sign-in form. The raw field values go to onSubmit; trimming, saving and the demo fallback are
 * left to the caller.
 */
@Composable
fun PremiumAccessScreen(
    onSubmit: (String, String) -> Unit,
    onDemoLogin: () -> Unit
) {
    val colors = LocalSyncStreamColors.current
    // Held with remember, so the typed text is lost when the screen leaves composition or the
    // activity is recreated. Untouched fields stay empty strings.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // One colour set is shared by both fields, so they always look alike. The accent marks the
    // focused border and label.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = colors.textPrimary,
        unfocusedTextColor = colors.textPrimary,
        focusedContainerColor = colors.inputBackground,
        unfocusedContainerColor = colors.inputBackground,
        focusedBorderColor = colors.accentHighlight,
        unfocusedBorderColor = colors.subtleBorder,
        focusedLabelColor = colors.accentHighlight,
        unfocusedLabelColor = colors.textMuted
    )

    Box(
        modifier = Modifier.fillMaxSize().background(colors.background).padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // The card takes 60% of the available width. clip comes before background so the fill is
        // drawn with rounded corners, and the padding sits inside the border.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .clip(RoundedCornerShape(20.dp))
                .background(colors.surface)
                .border(BorderStroke(1.dp, colors.subtleBorder), RoundedCornerShape(20.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title uses a fixed colour rather than the palette, so it does not change when
            // the palette does.
            Text("SYNC STREAM", color = Color(0xFF00E5FF), fontSize = 22.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
            Text("PREMIUM ACCESS", color = colors.textMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Username") },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors
            )
            // PasswordVisualTransformation only masks what is displayed; the raw password is still
            // what onSubmit receives.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                shape = RoundedCornerShape(10.dp),
                colors = fieldColors
            )
            // The 0.4 and 0.6 weights split the row width between DEMO and SIGN IN after the 12dp
            // gap.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Calls onDemoLogin without the typed values.
                Button(
                    onClick = onDemoLogin,
                    modifier = Modifier.weight(0.4f).height(46.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = colors.inputBackground),
                    border = BorderStroke(1.dp, colors.subtleBorder)
                ) {
                    Text("DEMO", color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                // The values are read when the button is clicked, so the latest text is sent,
                // including empty strings.
                Button(
                    onClick = { onSubmit(username, password) },
                    modifier = Modifier.weight(0.6f).height(46.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = colors.actionButton)
                ) {
                    Text("SIGN IN", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Black)
                }
            }
        }
    }
}
