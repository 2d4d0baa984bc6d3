package com.example.iptvplayer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * A unified color token structure for the application's custom design language.
 */
data class SyncStreamColors(
    val background: Color,
    val surface: Color,
    val inputBackground: Color,
    val textPrimary: Color,
    val textMuted: Color,
    val accentHighlight: Color,
    val actionButton: Color,
    val subtleBorder: Color,
    val matrixTileColor: Color,  // Backdrop for standard layout tiles
    val favoriteGold: Color = GoldFavorite
)
