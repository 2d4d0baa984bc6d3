/*
 * Maps a lazy-list index to the key computed for that item.
 */
package com.example.iptvplayer.ui

class ItemKeyProvider(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
