package com.example.iptvplayer.ui.player

/**
 * Represents playable stream metadata.
 */
data class StreamSource(
    val primaryUrl: String,
    val backupUrl: String? = null,
    val isLive: Boolean = true,
    val title: String = ""
)
