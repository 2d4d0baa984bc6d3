package com.example.iptvplayer.ui

/**
 * Body is empty, so a call returns Unit with no side effects.
 */
fun MainStreamingDashboardAction1() {}
