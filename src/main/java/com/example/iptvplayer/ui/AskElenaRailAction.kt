package com.example.iptvplayer.ui

/**
 * Click action of the dashboard rail's ASK ELENA item.
 * Body is empty, so a call returns Unit with no side effects.
 */
fun AskElenaRailAction() {}
