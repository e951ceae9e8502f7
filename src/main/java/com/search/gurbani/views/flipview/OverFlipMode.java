package com.search.gurbani.views.flipview;

/**
 * How a FlipView shows an attempt to flip past its first or last page.
 */
public enum OverFlipMode {
    GLOW, RUBBER_BAND
}
