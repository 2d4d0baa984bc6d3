/*
 * Declares two UI modes, STANDARD and VAULT, with no other members.
 */
package com.example.iptvplayer.ui

enum class AppUiMode {
    STANDARD, VAULT
}
