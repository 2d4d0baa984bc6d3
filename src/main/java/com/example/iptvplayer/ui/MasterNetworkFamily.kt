package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

/**
 * Core data holder representing a top-level network family and its channels.
 */
data class MasterNetworkFamily(
    val displayName: String,
    val categoryType: String,
    val currentProgramTitle: String,
    val itemsList: List<ChannelEntity>
)
