package com.example.iptvplayer.telemetry

/**
 * Sealed-interface hierarchy for IPTV telemetry events.
 */
sealed interface NetworkTelemetryEvent {

    /**
     * Carries the measured throughput in kbps.
     */
    data class ThroughputMetrics(val kbps: Long) : NetworkTelemetryEvent

    /**
     * Signals critical network throttling.
     */
    object CriticalThrottleWarning : NetworkTelemetryEvent
}
