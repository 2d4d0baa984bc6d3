/*
 * Wraps another HttpDataSource and retries only its open step when it throws
 * HttpDataSourceException, sleeping between tries; every other call, including read and close,
 * goes straight to the wrapped source. open blocks the calling thread while waiting, and any other
 * IOException propagates at once.
 */
package com.example.iptvplayer.telemetry

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import java.io.IOException
import kotlin.math.pow
import kotlin.random.Random

/**
 * Decorator around an HttpDataSource that retries failed opens
 * with exponential backoff and random jitter.
 */
@OptIn(UnstableApi::class)
class ResilientHttpDataSource(
    private val upstream: HttpDataSource,
    private val maxRetries: Int
) : HttpDataSource {

    override fun open(dataSpec: DataSpec): Long {
        var attempts = 0
        var lastException: IOException? = null

        // Allows maxRetries + 1 opens: with maxRetries = 3 there are four tries and three sleeps;
        // a negative maxRetries skips the loop and throws the generic IOException below.
        while (attempts <= maxRetries) {
            try {
                return upstream.open(dataSpec)
            } catch (e: HttpDataSource.HttpDataSourceException) {
                lastException = e
                attempts++
                if (attempts > maxRetries) throw e

                // The delay grows by a factor of 1.8 per failure: 360 ms after the first, 648 ms
                // after the second, 1166 ms after the third, plus 25 to 149 ms of jitter.
                val backoffDelay = (200 * 1.8.pow(attempts.toDouble())).toLong()
                val jitter = Random.nextLong(25, 150)

                Thread.sleep(backoffDelay + jitter)
            } catch (e: IOException) {
                throw e
            }
        }
        throw lastException ?: IOException("Stream connection failed after maximum retries")
    }

    override fun addTransferListener(transferListener: TransferListener) =
        upstream.addTransferListener(transferListener)

    override fun clearAllRequestProperties() = upstream.clearAllRequestProperties()

    override fun clearRequestProperty(name: String) = upstream.clearRequestProperty(name)

    override fun close() = upstream.close()

    override fun getResponseCode(): Int = upstream.responseCode

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    override fun getUri(): Uri? = upstream.uri

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
        upstream.read(buffer, offset, length)

    override fun setRequestProperty(name: String, value: String) =
        upstream.setRequestProperty(name, value)
}
