/*
 * Wraps a byte array of audio data in a public field.
 */
package com.search.gurbani.media.player.visualizer;

public class AudioData {
	public byte[] data = null;
	
	public AudioData(byte[] data) {
		this.data = data;
	}
}
