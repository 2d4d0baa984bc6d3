/*
 * Declares two JNI entry points into the syncstream_core library, which the init block loads on
 * first access to the object.
 */
package com.example.iptvplayer.network

import android.util.Log

object NativeVectorBridge {

    external fun initEngine(modelPath: String, vocabPath: String): Boolean

    external fun querySemanticIndex(queryVector: FloatArray, topK: Int): IntArray

    init {
        // A load failure is logged as a warning and not rethrown, so the object still initializes.
        try {
            System.loadLibrary("syncstream_core")
            Log.i("NativeVectorBridge", "Successfully loaded native library syncstream_core")
        } catch (e: UnsatisfiedLinkError) {
            Log.w("NativeVectorBridge", "Native library syncstream_core not linked in fallback mode", e)
        }
    }
}
