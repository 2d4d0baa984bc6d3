/*
 * Usable as an on-change callback that stores each Boolean it receives into
 * isMarketLockEnabled.value.
 */
package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

internal class MarketLockToggleHandler(
    private val isMarketLockEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        isMarketLockEnabled.value = it
    }
}
