package com.search.gurbani.media.player;

import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Audio for the player tests: silent mp3 frames, and the device's mp3 decoder (Robolectric has no
 * codecs, so one that turns each frame into silence is given, as a device would have one).
 */
final class TestAudio {
	private TestAudio() {
	}

	/** One silent MPEG-1 layer III frame: 128 kbit/s, 44.1 kHz, 417 bytes. */
	static byte[] mp3Frame() {
		// Only the four header bytes are set; the rest of the frame stays zero.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		return frame;
	}

	/** Writes an mp3 file of the given number of frames (26 ms each). */
	static File mp3File(File file, int frames) throws IOException {
		// The result of mkdirs is ignored; the directory may already exist.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			byte[] frame = mp3Frame();
			for (int i = 0; i < frames; i++) {
				out.write(frame);
			}
		}
		return file;
	}

	/**
	 * The codec info and the decoder must use the same name: lookup by "audio/mpeg" finds the
	 * name, and addDecoder supplies what that name does.
	 */
	static void installMp3Decoder() {
		MediaFormat mp3 = new MediaFormat();
		mp3.setString(MediaFormat.KEY_MIME, "audio/mpeg");
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
				.setName("test.mp3.decoder")
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build())
				.build());
		// Each mp3 frame decodes to 1152 stereo 16 bit samples.
		ShadowMediaCodec.addDecoder("test.mp3.decoder", new ShadowMediaCodec.CodecConfig(8192, 8192,
				(in, out) -> {
					if (in.hasRemaining()) {
						// The whole input buffer is consumed, so each frame is taken in one call.
						in.position(in.limit());
						// 1152 samples × 2 channels × 2 bytes = 4608 zero bytes per frame.
						out.put(new byte[1152 * 4]);
					}
				}));
	}
}
