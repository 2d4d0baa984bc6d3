/*
 * Supplies a callback that does nothing, for places needing a handler.
 */
package com.example.iptvplayer.ui

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
