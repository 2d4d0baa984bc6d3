/*
 * Player screen states: loading, ready with a live flag, or an error with a message and
 * recoverability flag.
 */
package com.example.iptvplayer.ui.player

sealed interface PlayerUiState {
    object Loading : PlayerUiState
    data class Ready(val isLive: Boolean) : PlayerUiState
    data class Error(val message: String, val isRecoverable: Boolean) : PlayerUiState
}
