package com.example.iptvplayer

import android.app.Application
import com.example.iptvplayer.data.AppDatabase

/**
 * Holds the app-wide database handle that components read from here.
 */
class MainApplication : Application() {
    // Database instance, created on first access
    val database by lazy { AppDatabase.getDatabase(this) }
}
