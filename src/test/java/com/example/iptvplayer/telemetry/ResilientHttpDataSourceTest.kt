/*
 * Checks that a data source from ResilientHttpDataSourceFactory, facing a server that keeps
 * answering 503, stops after four requests and throws the last HTTP error.
 */
package com.example.iptvplayer.telemetry

import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import com.example.iptvplayer.body
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResilientHttpDataSourceTest {
    @Test
    fun theFactoryGivesUpAfterThreeRetriesWithTheLastHttpError() {
        MockWebServer().use { server ->
            repeat(5) { server.enqueue(body("busy", 503)) }
            val source = ResilientHttpDataSourceFactory().createDataSource()
            val error = assertThrows(HttpDataSource.InvalidResponseCodeException::class.java) {
                source.open(DataSpec(Uri.parse(server.url("/live.m3u8").toString())))
            }
            // The thrown exception carries the status code of the final response.
            assertEquals(503, error.responseCode)
            // One first attempt plus three retries makes four, so the fifth queued 503 is never
            // taken.
            assertEquals(4, server.requestCount)
        }
    }
}
