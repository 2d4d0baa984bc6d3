package com.example.iptvplayer.ui

/**
 * Click action of the dashboard rail's MIRROR/CAST item.
 * Body is empty, so a call returns Unit with no side effects.
 */
fun MirrorCastRailAction() {}
