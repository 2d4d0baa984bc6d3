/*
 * Builds the HTTP data sources used for media playback. Each createDataSource call takes a new
 * DefaultHttpDataSource from one shared upstream factory and wraps it, and request properties set
 * here are stored on that same upstream factory.
 */
package com.example.iptvplayer.telemetry

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource

/**
 * Hands out DefaultHttpDataSource instances wrapped in ResilientHttpDataSource, each retrying a
 * failed open up to 3 times.
 */
@OptIn(UnstableApi::class)
class ResilientHttpDataSourceFactory : HttpDataSource.Factory {
    /**
     * One upstream factory serves every data source this factory creates, so all of them read the
     * request properties it holds.
     */
    private val upstreamFactory = DefaultHttpDataSource.Factory()

    override fun createDataSource(): HttpDataSource =
        ResilientHttpDataSource(upstreamFactory.createDataSource(), maxRetries = 3)

    /**
     * apply returns this wrapper rather than the upstream factory, so chained calls keep producing
     * wrapped sources.
     */
    override fun setDefaultRequestProperties(defaultRequestProperties: Map<String, String>): HttpDataSource.Factory =
        apply { upstreamFactory.setDefaultRequestProperties(defaultRequestProperties) }
}
