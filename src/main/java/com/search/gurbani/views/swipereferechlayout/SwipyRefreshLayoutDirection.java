package com.search.gurbani.views.swipereferechlayout;

/**
 * The edge a refresh was pulled from: TOP (pulled down at the start of the list) or BOTTOM (pulled
 * up at its end).
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM
}
