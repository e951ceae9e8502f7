/*
 * Enumerates the five ways a showcase guide can be dismissed.
 */
package com.search.gurbani.showcase.config;

public enum DismissType {
    outside,
    anywhere,
    targetView,
    selfView,
    outsideTargetAndMessage
}
