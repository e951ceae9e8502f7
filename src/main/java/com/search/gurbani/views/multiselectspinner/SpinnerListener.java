package com.search.gurbani.views.multiselectspinner;

import java.util.List;
import java.util.Set;

/**
 * Returning null reverts every changed item.
 */
public interface SpinnerListener<T> {
    /*
    Return the set of changed items whose new selection should be kept;
    the selection of every other changed item is reverted.
     */
    Set<SpinnerData<T>> onItemsClicked(List<SpinnerData<T>> originalValues, List<SpinnerData<T>> changedValues);
}
