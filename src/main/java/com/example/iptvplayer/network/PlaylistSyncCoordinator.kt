/*
 * Syncs a playlist in the background: an IO coroutine collects the parser's flow of progress
 * fractions and hands each one to the caller on the main dispatcher. Completion is reported as 1
 * at full progress, -1 if the flow fails, or 0 for a blank URL.
 */
package com.example.iptvplayer.network

import android.content.Context
import android.util.Log
import com.example.iptvplayer.data.ChannelDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch

object PlaylistSyncCoordinator {
    private const val TAG = "SyncStream_Loader"

    fun executeTestDriveSync(
        context: Context,
        playlistUrl: String,
        channelDao: ChannelDao,
        scope: CoroutineScope,
        onProgressUpdate: (Float) -> Unit,
        onComplete: (Int) -> Unit
    ) {
        // A blank URL returns code 0 at once, with no coroutine and no progress call.
        if (playlistUrl.isBlank()) {
            onComplete(0)
            return
        }

        // Parsing runs on IO, while callbacks switch to Main so they may update UI.
        scope.launch(Dispatchers.IO) {
            val parser = RealStreamParser()
            
            Log.d(TAG, "Starting socket connection to provider stream server: $playlistUrl")
            
            parser.parseAndCompilePlaylist(playlistUrl, channelDao)
                .catch { exception ->
                    Log.e(TAG, "Critical socket drop or injection block detected: ${exception.message}")
                    // A flow failure resets progress to 0, then reports -1; catch sees only
                    // upstream errors, not ones thrown in collect.
                    withContext(Dispatchers.Main) {
                        onProgressUpdate(0f)
                        onComplete(-1)
                    }
                }
                .collect { progress ->
                    withContext(Dispatchers.Main) {
                        onProgressUpdate(progress)
                        // Only a value of 1 or more, such as 1.0, triggers completion; 0.5 just
                        // updates progress.
                        if (progress >= 1f) {
                            // Full progress reached: report completion from a fresh IO job
                            scope.launch(Dispatchers.IO) {
                                Log.d(TAG, "Compilation processing pass finished successfully.")
                                withContext(Dispatchers.Main) {
                                    onComplete(1)
                                }
                            }
                        }
                    }
                }
        }
    }
}
