/*
 * Supplies a fixed list width fraction, 0.65, as a callable object.
 */
package com.example.iptvplayer.ui

object ListWidthFraction : () -> Float {
    override fun invoke(): Float = 0.65f
}
