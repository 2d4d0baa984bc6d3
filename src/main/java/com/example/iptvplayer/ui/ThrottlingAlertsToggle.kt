package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

/** Writes the toggled value into the throttling-alerts state. */
internal class ThrottlingAlertsToggle(
    private val isThrottlingAlertsEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        // Writing the state makes composables that read it recompose.
        isThrottlingAlertsEnabled.value = enabled
    }
}
