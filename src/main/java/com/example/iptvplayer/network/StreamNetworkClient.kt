package com.example.iptvplayer.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object StreamNetworkClient {
    // Shared by every playlist fetch; same limits as the XMLTV download in EpgSyncManager.
    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
}
