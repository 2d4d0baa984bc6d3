/*
 * Renders one lazy-list header row, with the logo on the left and a three-line text column on the
 * right; only the title reacts to whether the UI mode is VAULT.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.R

/** Dashboard header list item: app logo next to the title, maker line and tagline. */
@Composable
fun LazyItemScope.HeaderItemContent(uiMode: AppUiMode, textMutedGray: Color) {
    // Centring vertically keeps the 64dp logo level with the middle of the text stack, with 16dp
    // between them.
    Row(
        modifier = Modifier.padding(top = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clip and border use the same 12dp rounded shape, so the cyan outline follows the clipped
        // corners.
        Image(
            painter = painterResource(id = R.drawable.app_logo),
            contentDescription = "Sync Stream Official Logo",
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(12.dp))
                .border(1.dp, Color(0xFF00E5FF), RoundedCornerShape(12.dp))
        )
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // In VAULT mode the title shows the gateway wording in red; every other mode shows the
            // app name in white.
            Text(
                text = if (uiMode == AppUiMode.VAULT) "SECURE VAULT GATEWAY" else "SYNC STREAM",
                fontSize = 34.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.SansSerif,
                letterSpacing = 1.5.sp,
                color = if (uiMode == AppUiMode.VAULT) Color.Red else Color.White
            )
            // The maker line uses the same cyan as the logo border, tying the text to the image.
            Text(
                text = "BY EXAMPLE STUDIO",
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF00E5FF),
                letterSpacing = 2.sp
            )
            // The tagline is the only text whose colour comes from the caller, through
            // textMutedGray; the 2dp top padding separates it from the maker line.
            Text(
                text = "Your Premium AI Intelligent Streaming Hub",
                fontSize = 11.sp,
                color = textMutedGray,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }
}
