package com.example.iptvplayer.ui

// Default content type for lazy items: none
object ItemContentTypeProvider : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
