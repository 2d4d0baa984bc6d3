package com.example.iptvplayer.ui

/**
 * Default for the dashboard's onRefreshClicked, so without a handler the REFRESH rail item
 * does nothing.
 * Body is empty, so a call returns Unit with no side effects.
 */
fun RefreshClickedDefaultAction() {}
