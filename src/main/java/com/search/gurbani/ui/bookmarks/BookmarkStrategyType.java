package com.search.gurbani.ui.bookmarks;

/**
 * Names which BookmarkStrategy the builder creates, chosen by whether a SehajPaath was given.
 */
public enum BookmarkStrategyType {
    READING_BOOKMARK_STRATEGY,
    SEHAJ_PAATH_BOOKMARK_STRATEGY,
}
