/*
 * Shows a full-screen loading overlay while the playlist at the given URL is parsed into the
 * channel DAO, and tells the caller when that work ends. A coroutine tied to the URL collects the
 * parser's progress flow into a remembered float state. That state drives both the linear bar and
 * the percentage text. Errors in the flow are logged, reset the progress to zero and also invoke
 * the callback.
 */
package com.example.iptvplayer.ui

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.R
import com.example.iptvplayer.data.ChannelDao
import com.example.iptvplayer.network.RealStreamParser
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch

@Composable
fun CompilationProgressOverlay(
    playlistUrl: String,
    channelDao: ChannelDao,
    onCompilationComplete: () -> Unit
) {
    // The bar and the percent text both read this as a 0 to 1 fraction, and the text truncates it,
    // so 0.456 shows as 45%.
    var progressAmount by remember { mutableStateOf(0f) }
    // Remembered so the same parser instance is kept across recompositions instead of being
    // rebuilt on each one.
    val parser = remember { RealStreamParser() }
    // Lets the long-running effect call the newest callback the caller passed without restarting
    // the effect when that lambda changes.
    val updatedOnComplete by rememberUpdatedState(onCompilationComplete)

    // Keyed on the URL: a new URL cancels the current collection and starts a fresh sync, while
    // recompositions with the same URL leave it running.
    LaunchedEffect(playlistUrl) {
        Log.d("STREAM_INGEST", "Starting playlist sync for URL: $playlistUrl")
        // Runs the parse flow and mirrors its emitted progress fraction
        parser.parseAndCompilePlaylist(playlistUrl, channelDao)
            .catch { e ->
                Log.e("STREAM_INGEST", "Ingestion Exception for URL: $playlistUrl", e)
                // After an error the bar and the text drop back to 0%.
                progressAmount = 0f
                updatedOnComplete() // let the caller continue after a failure
            }
            .collect { currentProgress ->
                progressAmount = currentProgress
                Log.d("STREAM_INGEST", "Ingestion Progress: ${(currentProgress * 100).toInt()}%")
            }
        
        // Short pause before signalling completion
        delay(200L)
        // Reached once collect returns, which happens when the flow completes and also after catch
        // has handled an error, because catch does not rethrow.
        updatedOnComplete()
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Full-screen background image
        Image(
            painter = painterResource(R.drawable.loader_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        
        // The 40% black layer dims the cropped image behind the centered indicators and text.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            CircularProgressIndicator(
                color = Color(0xFF00FF66),
                strokeWidth = 4.dp
            )
            
            Spacer(modifier = Modifier.height(24.dp))
            
            Text(
                text = "Compiling Premium Media Hub...",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(32.dp))
            
            // The lambda reads the state when the bar draws, so each emitted fraction moves the
            // bar.
            LinearProgressIndicator(
                progress = { progressAmount },
                modifier = Modifier
                    .fillMaxWidth(0.7f)
                    .height(6.dp),
                color = Color(0xFF00FF66),
                trackColor = Color(0xFF2C2C2C)
            )
            
            Spacer(modifier = Modifier.height(12.dp))
            
            // Truncation means 0.999 still reads 99%, and only 1.0 reaches 100%.
            Text(
                text = "${(progressAmount * 100).toInt()}% Complete",
                color = Color(0xFF00FF66),
                fontSize = 14.sp
            )
        }
    }
}
