/*
 * Declares a single dismissal callback that receives one int argument.
 */
package com.search.gurbani.showcase;

public interface GuideListener {
    void onDismiss(int showCaseTypeOrdinal);
}
