package com.example.iptvplayer.ui

import androidx.compose.runtime.MutableState

/**
 * Can be passed directly as a (String) -> Unit callback.
 */
internal class WeatherZipChangeHandler(
    private val weatherZip: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        weatherZip.value = it
    }
}
