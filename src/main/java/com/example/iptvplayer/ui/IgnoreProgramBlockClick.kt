/*
 * Provides one shared handler for program-entry clicks that does nothing when invoked.
 */
package com.example.iptvplayer.ui

internal object IgnoreProgramBlockClick : (EpgProgramEntry) -> Unit {
    override fun invoke(entry: EpgProgramEntry) { }
}
