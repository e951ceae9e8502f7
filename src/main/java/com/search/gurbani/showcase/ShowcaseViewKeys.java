/*
 * Holds a nested enum listing the nine showcase types in a fixed declaration order, which sets
 * their ordinals.
 */
package com.search.gurbani.showcase;

public class ShowcaseViewKeys {

    public enum ShowcaseType {
        CONTEXTUAL_SETTINGS,
        OVER_FLOW_MENU,
        LEFT_TO_RIGHT_DRAG,
        SCROLL_TO_ANCHOR,
        HISTORY_POP_SEARCH,
        SEARCH,
        HISTORY_PUSH_SEARCH,
        WAHEGURU_ANIMATION,
        HIDE
    }
}
