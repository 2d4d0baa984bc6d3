package com.example.iptvplayer.ui.theme

import androidx.compose.ui.graphics.Color

// Primary standard UI palettes
val SpaceVoidBg = Color(0xFF0C1425)          // Deep Space Backdrop
/**
 * Each value is 0xAARRGGBB, and the leading FF makes every color in this file fully opaque.
 */
val CardOnyxBg = Color(0xFF121E34)           // Channel tile background layer
val InputContainerBg = Color(0xFF192842)     // Subtle popup layer
val TextMutedGray = Color(0xFF8A9BB0)        // Gray description labels
val NeonGreenGlow = Color(0xFF00FF66)        // Active theme accent
val BrightActionBlue = Color(0xFF007FFF)     // Primary action buttons base
val VibrantCyan = Color(0xFF00E5FF)          // Accents and ring outlines
val GoldFavorite = Color(0xFFFFD700)         // Star Favorites Highlight
/**
 * Same value as TileBlue, but the two are separate constants, so changing one leaves the other as
 * it is.
 */
val StandardRowBlue = Color(0xFF0055FF)      // Background backing of Tile background element

// High-intensity Matrix Grid Tile colorways
val TileRed = Color(0xFFCC0000)
val TileCyan = Color(0xFF00A3FF)
val TileBlue = Color(0xFF0055FF)
val TileGreen = Color(0xFF008800)
val TilePurple = Color(0xFF5522AA)
val TileOrange = Color(0xFFFF5500)
val TileYellow = Color(0xFFD4A000)
val TilePink = Color(0xFFE5097F)
val TileDarkBlue = Color(0xFF0033AA)

// Channel directory colorways
val NeonBlue = Color(0xFF00A3FF)
val SurfaceDark = Color(0xFF0F172A)
val ArukkuBorder = Color(0xFF1E293B)
val TextGray = Color(0xFF94A3B8)
val NeonGold = Color(0xFFFFD700)
val BackgroundDeep = Color(0xFF030712)

// Vault / Special mode color sets
val AbsoluteBlackBg = Color(0xFF050505)
val DarkCharcoalBlock = Color(0xFF101010)
val DangerCrimson = Color(0xFFFF1744)
val DimMutedText = Color(0xFF222222)
