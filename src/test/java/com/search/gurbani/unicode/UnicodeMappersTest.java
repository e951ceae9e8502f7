package com.search.gurbani.unicode;

import static org.junit.Assert.assertEquals;

import com.search.gurbani.views.keyboard.GurmukhiUnicodeToASCII;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app keeps Gurmukhi in its ASCII font encoding and converts it for display and typing: to
 * Devanagari (Hindi script), to Unicode Gurmukhi, and Unicode typed by a keyboard back to ASCII.
 */
@RunWith(RobolectricTestRunner.class)
public class UnicodeMappersTest {

    @Test
    public void asciiGurmukhiIsWrittenInDevanagari() {
        // "vwihgurU": the sihari typed before h is written after it
        assertEquals("\u0935\u093e\u0939\u093f\u0917\u0941\u0930\u0942",
                AsciiToDevnagariUnicodeMapper.convertInternal("vwihgurU", null));
    }

    @Test
    public void shortUOnItsCarrierStaysShortInDevanagari() {
        // "aupjY": upjai begins with the short u letter
        assertEquals("\u0909\u092a\u091c\u0948", AsciiToDevnagariUnicodeMapper.convertInternal("aupjY", null));
    }

    @Test
    public void subjoinedMaAfterABareConsonantMakesAConjunct() {
        // "bRhŸ": brahm ends in ma written under ha
        assertEquals("\u092c\u094d\u0930\u0939\u094d\u092e", AsciiToDevnagariUnicodeMapper.convertInternal("bRh\u0178", null));
    }

    @Test
    public void ikOnkarStaysGurmukhiInDevanagariText() {
        assertEquals("\u0a74 \u0938\u0924\u093f", AsciiToDevnagariUnicodeMapper.convertInternal("<> siq", null));
    }

    @Test
    public void subjoinedHaAtTheEndIsKeptInTheAsciiEncoding() {
        // "iqnH": tinh ends in ha written under na
        assertEquals("iqnH", GurmukhiUnicodeToASCII.convertToAscii("\u0a24\u0a3f\u0a28\u0a4d\u0a39"));
    }

    @Test
    public void unicodeGurmukhiIsTurnedBackIntoTheAsciiEncoding() {
        final String ascii = "siq nwmu";
        final String unicode = AsciiToUnicodeMapper.convertInternal(ascii, null);

        assertEquals("\u0a38\u0a24\u0a3f \u0a28\u0a3e\u0a2e\u0a41", unicode);
        assertEquals(ascii, GurmukhiUnicodeToASCII.convertToAscii(unicode));
    }
}
