package com.search.gurbani.views;

/**
 * A view from which the user picks a colour. init gives the starting colour and the listener
 * that is told when the user confirms a colour on the view itself; getColor reads the colour
 * picked so far.
 */
public interface ColorPicker {

	interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	void init(int color, OnColorChangedListener listener);

	/**
	 * Returns the current pick, which may not yet have been confirmed through the listener.
	 */
	int getColor();
}
