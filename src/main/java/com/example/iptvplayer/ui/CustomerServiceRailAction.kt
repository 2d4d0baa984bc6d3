package com.example.iptvplayer.ui

/**
 * Click action of the dashboard rail's CUSTOMER SERVICE item.
 * Body is empty, so a call returns Unit with no side effects.
 */
fun CustomerServiceRailAction() {}
