package com.example.iptvplayer.ui

import com.example.iptvplayer.data.ChannelEntity

/**
 * Core data holder representing a top-level network family and its channels.
 */
data class MasterNetworkFamily(
    val networkName: String,
    val categoryType: String,
    val flagshipProgram: String,
    val channels: List<ChannelEntity>
)
