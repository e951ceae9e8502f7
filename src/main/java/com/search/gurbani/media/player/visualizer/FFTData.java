/*
 * Wraps a byte array of FFT data in a public field.
 */
package com.search.gurbani.media.player.visualizer;

public class FFTData {
	public byte[] data = null;
	
	public FFTData(byte[] data) {
		this.data = data;
	}
}
