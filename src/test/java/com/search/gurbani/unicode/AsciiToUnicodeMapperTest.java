package com.search.gurbani.unicode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AsciiToUnicodeMapperTest {

	@Test
	public void mapsAsciiGurmukhiToUnicodeWithSihariAfterItsLetter() {
		// "vwihgurU": the sihari typed before h lands after it in Unicode
		assertEquals("\u0a35\u0a3e\u0a39\u0a3f\u0a17\u0a41\u0a30\u0a42",
				AsciiToUnicodeMapper.convertInternal("vwihgurU", null));
	}

	@Test
	public void dropsExcludedCharacters() {
		// The second argument lists characters to drop, so the semicolon disappears and only the
		// letter ka is left.
		assertEquals("\u0a15", AsciiToUnicodeMapper.convertInternal("k;", ";"));
	}
}
