package com.example.iptvplayer.ui

/** Invoked when the settings header button is clicked. */
internal class CloseSettingsAction(
    private val onCloseSettings: () -> Unit,
) : () -> Unit {
    /**
     * Forwards each call straight to the callback and keeps no state of its own.
     */
    override operator fun invoke() = onCloseSettings()
}
