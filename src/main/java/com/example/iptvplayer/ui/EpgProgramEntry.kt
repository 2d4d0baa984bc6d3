/*
 * Holds one guide row: a time-slot label and a program title, both plain strings.
 */
package com.example.iptvplayer.ui

data class EpgProgramEntry(
    val timeSlot: String,
    val programTitle: String
)
