/*
 * Lets a bookmark supply the id of its line and the content to display.
 */
package com.search.gurbani.lucene;

public interface Bookmark {
    long getLineId();

    CharSequence getFormattedContent();
}
