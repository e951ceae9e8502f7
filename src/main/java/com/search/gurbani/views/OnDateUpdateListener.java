/*
 * Callback that receives a Date whenever a date is updated.
 */
package com.search.gurbani.views;

import java.util.Date;

public interface OnDateUpdateListener {
    void updateDate(Date date);
}
