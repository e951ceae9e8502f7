/*
 * Implemented by views that search their content for a key using one of four search types; each
 * search returns a pair of integers.
 */
package com.search.gurbani.views;

import com.search.gurbani.Pair;

public interface SearchableView {
    public enum SearchType {
        SEARCH_BY_FIRST_CHAR,
        SEARCH_BY_PHRASE,
        SEARCH_BY_PAGE_NUMBER,
        SEARCH_BY_LINE_ID
    }
    Pair<Integer,Integer> findText(String searchKey, SearchableView.SearchType searchType);
}
