/*
 * Maps each AppUiMode to a full SyncStreamColors token set and exposes it through a static
 * CompositionLocal whose fallback is the STANDARD set, so a provider can swap the whole palette by
 * mode.
 */
package com.example.iptvplayer.ui.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.example.iptvplayer.ui.AppUiMode

/**
 * CompositionLocal holding custom color tokens, defaulting to the standard mode palette.
 */
val LocalSyncStreamColors: ProvidableCompositionLocal<SyncStreamColors> = staticCompositionLocalOf {
    // Used only when no provider sets a value higher up; being static, a changed provided value
    // recomposes the whole subtree below the provider.
    getThemePaletteColors(AppUiMode.STANDARD)
}

/**
 * Resolves colors depending on the specified mode or vault states.
 */
fun getThemePaletteColors(mode: AppUiMode): SyncStreamColors {
    // Any new AppUiMode value needs a branch here or this when stops compiling.
    return when (mode) {
        AppUiMode.STANDARD -> {
            // favoriteGold keeps its GoldFavorite default in both modes.
            SyncStreamColors(
                background = SpaceVoidBg,
                surface = CardOnyxBg,
                inputBackground = InputContainerBg,
                textPrimary = Color.White,
                textMuted = TextMutedGray,
                accentHighlight = NeonGreenGlow,
                actionButton = BrightActionBlue,
                subtleBorder = Color(0xFF16253B),
                matrixTileColor = StandardRowBlue
            )
        }
        AppUiMode.VAULT -> {
            // Input background and border equal the background here, so they blend into it.
            SyncStreamColors(
                background = AbsoluteBlackBg,
                surface = DarkCharcoalBlock,
                inputBackground = AbsoluteBlackBg,
                textPrimary = DangerCrimson,
                textMuted = DimMutedText,
                accentHighlight = DangerCrimson,
                actionButton = DarkCharcoalBlock,
                subtleBorder = AbsoluteBlackBg,
                matrixTileColor = DarkCharcoalBlock
            )
        }
    }
}
