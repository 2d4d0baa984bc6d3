package com.example.iptvplayer.ui

/**
 * Click action of the dashboard rail's HOME item, which is the screen already shown.
 * Body is empty, so a call returns Unit with no side effects.
 */
fun HomeRailAction() {}
