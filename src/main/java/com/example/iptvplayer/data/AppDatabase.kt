/*
 * Defines the Room database that holds only the channels table, and hands out one shared instance
 * per process, built lazily the first time it is requested.
 */
package com.example.iptvplayer.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ChannelEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): ChannelDao
    
    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null
        
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Building from the application context keeps the database from holding on to a
                // shorter-lived activity context.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "sync_stream_db"
                ).build()
                INSTANCE = instance
                instance
            }
        }
    }
}
