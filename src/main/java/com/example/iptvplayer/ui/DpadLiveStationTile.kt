/*
 * Draws one channel as a 44dp tile that can be clicked or selected with the D-pad. A single
 * interaction source is passed to both clickable and focusable. Its collected focus state decides
 * the border and how bold the name is. Favorite channels also get a small marker in the corner.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.data.ChannelEntity
import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

@Composable
fun DpadLiveStationTile(
    channel: ChannelEntity,
    onClick: () -> Unit
) {
    val themeColors = LocalSyncStreamColors.current
    // remember keeps the same source across recompositions. Without it, a new source each time
    // would lose the focus state collected below.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Focused tiles get a 2dp accent border. Unfocused tiles keep a 1dp transparent border, so a
    // border modifier is always applied and only its width and color change.
    val dynamicBorder = if (isFocused) {
        BorderStroke(
            width = 2.dp,
            color = themeColors.accentHighlight
        )
    } else {
        BorderStroke(
            width = 1.dp,
            color = Color.Transparent
        )
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .border(
                border = dynamicBorder,
                shape = RoundedCornerShape(6.dp)
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .focusable(interactionSource = interactionSource),
        shape = RoundedCornerShape(4.dp),
        color = themeColors.matrixTileColor
    ) {
        Box(modifier = Modifier.fillMaxSize().padding(4.dp)) {
            // The name is centered and cut to one line so it fits the fixed 44dp height.
            Text(
                text = channel.name,
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = if (isFocused) FontWeight.Black else FontWeight.Bold,
                maxLines = 1
            )
            // The gold "F" sits in the top-end corner over the padded box, on top of the centered
            // name.
            if (channel.isFavorite) {
                Text(
                    text = "F",
                    modifier = Modifier.align(Alignment.TopEnd),
                    color = themeColors.favoriteGold,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
