/*
 * Samples the app's cumulative received-byte counter on an IO coroutine, turns each increase into
 * kilobits per second and publishes it on a shared flow, plus a warning when the rate is positive
 * but under a floor. startMonitoring cancels any running loop before launching a new one, and
 * stopMonitoring cancels it through the shared job field.
 */
package com.example.iptvplayer.telemetry

import android.net.TrafficStats
import android.os.Process
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Periodically samples this app's received byte counter (TrafficStats.getUidRxBytes)
 * and emits throughput metrics and throttle warnings.
 */
class TrafficStatsMonitor(private val coroutineScope: CoroutineScope) {

    private var monitorJob: Job? = null

    /**
     * With no replay or buffer, events emitted while nobody collects are dropped, and emit
     * suspends the loop until collectors take each one.
     */
    private val _telemetryEvents = MutableSharedFlow<NetworkTelemetryEvent>()
    val telemetryEvents: SharedFlow<NetworkTelemetryEvent> = _telemetryEvents.asSharedFlow()

    /**
     * Start polling network throughput counters at specified sampling intervals.
     */
    fun startMonitoring(samplingMs: Long = 2500L, throttleFloorKbps: Long = 900L) {
        // Cancelling first means a restart replaces the previous sampler instead of running beside
        // it.
        stopMonitoring()
        
        monitorJob = coroutineScope.launch(Dispatchers.IO) {
            val uid = Process.myUid()
            
            // Initial sample setup
            var lastBytes = TrafficStats.getUidRxBytes(uid)
            var lastTime = System.currentTimeMillis()
            
            while (isActive) {
                delay(samplingMs)
                
                val currentBytes = TrafficStats.getUidRxBytes(uid)
                val currentTime = System.currentTimeMillis()
                
                if (lastBytes != TrafficStats.UNSUPPORTED.toLong() && currentBytes > lastBytes) {
                    val bytesDiff = currentBytes - lastBytes
                    // For example, 625,000 bytes over 2.5 s gives 5,000,000 bits, then 5,000 after
                    // integer division by 1000, then 2,000 kbps.
                    val timeDiffSeconds = (currentTime - lastTime) / 1000.0
                    
                    if (timeDiffSeconds > 0) {
                        // Calculate channel throughput: (bytes * 8 bits / 1000) / seconds = Kbps
                        val kbps = (((bytesDiff * 8) / 1000) / timeDiffSeconds).toLong()
                        
                        // Broadcast bitrate telemetry metrics
                        _telemetryEvents.emit(NetworkTelemetryEvent.ThroughputMetrics(kbps))
                        
                        // Verify throttle threshold
                        if (kbps in 1 until throttleFloorKbps) {
                            // With the default floor, rates from 1 to 899 kbps warn, but 0 kbps
                            // does not.
                            _telemetryEvents.emit(NetworkTelemetryEvent.CriticalThrottleWarning)
                        }
                    }
                }
                
                // The baseline moves even when a sample is skipped, so a counter drop starts a
                // fresh comparison.
                lastBytes = currentBytes
                lastTime = currentTime
            }
        }
    }

    /**
     * Stops running the telemetry coroutines loop.
     */
    fun stopMonitoring() {
        monitorJob?.cancel()
        monitorJob = null
    }
}
