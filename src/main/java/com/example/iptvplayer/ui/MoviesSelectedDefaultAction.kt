package com.example.iptvplayer.ui

/**
 * Default for the dashboard's onMoviesSelected, so without a handler the MOVIES & SERIES rail item
 * does nothing.
 * Body is empty, so a call returns Unit with no side effects.
 */
fun MoviesSelectedDefaultAction() {}
