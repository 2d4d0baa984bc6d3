/*
 * Room row for one playlist entry, live or VOD, keyed by its stream URL, so the same URL never
 * appears twice.
 */
package com.example.iptvplayer.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "channels")
data class ChannelEntity(
    @PrimaryKey 
    val streamUrl: String,
    val channelId: String,
    val name: String,
    val groupTitle: String,
    val logoUrl: String,
    val isVod: Boolean,
    val stateOrRegion: String, 
    val genreCategory: String, 
    val isFavorite: Boolean = false,
    val epgNowTitle: String = ""
)
