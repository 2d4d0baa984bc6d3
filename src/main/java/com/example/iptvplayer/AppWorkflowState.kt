/*
 * Enumerates the stages the app workflow can be in.
 */
package com.example.iptvplayer

enum class AppWorkflowState {
    TOS, LOGIN, RECOMPILING_LOADER, MAIN_HUB, SETTINGS, FULLSCREEN_PLAYER, MOVIES_AND_SERIES
}
