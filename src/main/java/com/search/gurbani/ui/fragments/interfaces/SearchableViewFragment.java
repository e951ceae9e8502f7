/*
 * Lets a fragment be told to show or leave its favourites view.
 */
package com.search.gurbani.ui.fragments.interfaces;

public interface SearchableViewFragment {
    void setFavouritesViewState(boolean isRequested);
}
