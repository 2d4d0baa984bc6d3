/*
 * Declares the Room queries over the channels table: Flow reads that emit again whenever the table
 * changes, one-shot suspend reads, bulk upserts, per-URL updates and a full wipe. Live channels
 * and VOD entries share one table and are told apart by the isVod flag, where 1 means VOD and 0
 * means live. The updates match on streamUrl, the primary key, so each one touches at most one
 * row.
 */
package com.example.iptvplayer.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao {
    @Query("SELECT * FROM channels")
    fun getAllChannelsFlow(): Flow<List<ChannelEntity>>

    @Query("SELECT * FROM channels ORDER BY stateOrRegion ASC, name ASC")
    suspend fun getAllChannelsList(): List<ChannelEntity>

    @Query("SELECT COUNT(*) FROM channels")
    fun getTotalChannelCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM channels WHERE isVod = 1")
    fun getVodMovieCount(): Flow<Int>

    @Query("SELECT DISTINCT stateOrRegion FROM channels WHERE isVod = 1 ORDER BY stateOrRegion ASC")
    fun getAllAvailableStates(): Flow<List<String>>

    @Query("SELECT DISTINCT genreCategory FROM channels WHERE isVod = 1 ORDER BY genreCategory ASC")
    fun getAllAvailableGenres(): Flow<List<String>>

    @Query("SELECT * FROM channels WHERE isVod = 0 ORDER BY stateOrRegion ASC, name ASC")
    fun getAllLiveChannels(): Flow<List<ChannelEntity>>

    /**
     * channelId is a text column, so the order is lexical; for example "10" sorts before "9".
     */
    @Query("SELECT * FROM channels WHERE isVod = 0 AND stateOrRegion = :state ORDER BY channelId ASC")
    fun getLiveChannelsByState(state: String): Flow<List<ChannelEntity>>

    @Query("SELECT * FROM channels WHERE isVod = 0 AND isFavorite = 1 ORDER BY name ASC")
    fun getAllFavorites(): Flow<List<ChannelEntity>>

    @Query("SELECT * FROM channels WHERE isVod = 1 AND genreCategory = :category ORDER BY name ASC")
    fun getMoviesByCategory(category: String): Flow<List<ChannelEntity>>

    /**
     * With REPLACE, an entity whose streamUrl already exists overwrites the old row, so its stored
     * isFavorite and epgNowTitle are replaced by whatever the new entity carries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllChannels(channels: List<ChannelEntity>)

    @Query("UPDATE channels SET isFavorite = :favState WHERE streamUrl = :url")
    suspend fun updateFavoriteStatus(url: String, favState: Boolean)

    @Query("UPDATE channels SET epgNowTitle = :epgTitle WHERE streamUrl = :url")
    suspend fun updateEpgNowTitle(url: String, epgTitle: String)

    @Query("DELETE FROM channels")
    suspend fun clearDatabase()
}
