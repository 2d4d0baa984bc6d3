/*
 * Process-wide chunk counters, with volatile fields readable across threads.
 */
package com.example.iptvplayer.telemetry

object StreamTelemetryTracker {
    @Volatile
    var totalChunks: Int = 0
    @Volatile
    var droppedChunks: Int = 0
    @Volatile
    var lastChunkLatency: Long = 0

    val packetDropRate: Double
        get() {
            // Read once so the zero check and the divisor agree; 3 dropped of 20 gives 0.15.
            val total = totalChunks
            return if (total == 0) 0.0 else droppedChunks.toDouble() / total
        }

    @Volatile
    var currentPrefix: String = "https://origin.example"
}
