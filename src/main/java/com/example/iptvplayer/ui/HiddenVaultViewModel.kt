package com.example.iptvplayer.ui

import androidx.lifecycle.ViewModel
import com.example.iptvplayer.data.ChannelEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HiddenVaultViewModel : ViewModel() {
    // The Current UI Context Mode (Standard or Hidden Vault)
    private val _uiMode = MutableStateFlow(AppUiMode.STANDARD)
    val uiMode: StateFlow<AppUiMode> = _uiMode.asStateFlow()

    // Manual Search Field State Monitor for Text Input Triggers
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Mock vault dataset
    val vaultChannels: List<ChannelEntity> = listOf(
        ChannelEntity("http://vault1.com", "v1", "Adult Action Channel 1", "Adult", "", false, "VAULT", ""),
        ChannelEntity("http://vault2.com", "v2", "Adult Premium Live 2", "Adult", "", false, "VAULT", "")
    )

    /**
     * Every query is stored first. Only an exact match switches to VAULT, then clears the field so
     * the trigger text does not stay shown.
     */
    fun onSearchChanged(query: String) {
        _searchQuery.value = query

        // SECRET TRIGGER DETECTION: Checks for specific search phrase to unlock vault channels
        if (query == "242424") {
            _uiMode.value = AppUiMode.VAULT
            _searchQuery.value = "" // Clear the search field
        }
    }

    // Switches to vault mode directly
    fun triggerVaultModeWithSecretGesture() {
        // Reaches the same end state as the search trigger without needing a query.
        _uiMode.value = AppUiMode.VAULT
        _searchQuery.value = ""
    }

    // Returns to the standard mode, clears the search and requests garbage collection
    fun emergencyEscape() {
        _uiMode.value = AppUiMode.STANDARD
        _searchQuery.value = ""
        // This only requests collection. The runtime may ignore it, and vaultChannels stays
        // referenced by this view model.
        System.gc()
    }
}
