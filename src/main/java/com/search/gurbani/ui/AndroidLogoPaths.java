package com.search.gurbani.ui;

/**
 * The glyphs of the logo that the branding screen draws, as SVG path data in a 512 by 512 box:
 * placeholder art of fifteen rings on a circle, one glyph each.
 */
final class AndroidLogoPaths {
	/**
	 * Each path starts at the left edge of a ring and draws two 180 degree arcs of radius 28 back
	 * to it, so the ring's centre is 28 to the right. For example "M228.0,76.0" is a ring centred
	 * at (256, 76). The rings run clockwise on screen from the top.
	 */
	static final String[] ANDROID_GLYPHS = {
			"M228.0,76.0 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M301.2,91.6 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M361.8,135.6 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M399.2,200.4 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M407.0,274.8 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M383.9,346.0 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M333.8,401.6 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M265.4,432.1 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M190.6,432.1 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M122.2,401.6 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M72.1,346.0 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M49.0,274.8 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M56.8,200.4 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M94.2,135.6 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z",
			"M154.8,91.6 a28,28 0 1,0 56,0 a28,28 0 1,0 -56,0 Z"
	};

	/**
	 * Only holds constants; never instantiated.
	 */
	private AndroidLogoPaths() {
	}
}
