/*
 * Converts text typed as ASCII and Latin-1 keystrokes into Unicode Gurmukhi, reading the input one
 * character at a time and sometimes looking one or two characters ahead. convertInternal does all
 * the work and builds its result in a single StringBuilder. It calls isVowelSign to decide where
 * subjoined consonants go, and it calls isSign to drop repeated marks. Three static flags shape
 * every conversion. The only state that carries from one character to the next is the
 * pending-sihari counter and the output built so far.
 */
package com.search.gurbani.unicode;

public class AsciiToUnicodeMapper {
	/**
	 * When true, ASCII digits and the Latin-1 characters ñ to ú become Gurmukhi digits U+0A66 to
	 * U+0A6F. When false, ASCII digits are copied and the Latin-1 ones are turned back into ASCII
	 * digits.
	 */
	private static boolean convertNumbers = true;
	/**
	 * Turns on the repairs: Ay read as AY, aunkar or dulainkar moved in front of a trailing tippi
	 * or addak, and the per-character cleanup that removes doubled marks.
	 */
	private static boolean errorCorrection = true;
	/**
	 * Chooses between visarga U+0A03 and a plain colon for input 218.
	 */
	private static boolean unicode4 = true;
	
	/**
	 * Returns true for any dependent vowel sign, and also for nukta, virama, tippi, addak, U+0A01,
	 * bindi and visarga; the duplicate-removal step in convertInternal relies on it.
	 */
	public static final boolean isSign(int c) {
		if(isVowelSign(c) || c == '\u0a3c' || c == '\u0a4d' || c == '\u0a70' || c == '\u0a71' || c == '\u0a01' || c == '\u0a02' || c == '\u0a03')
			return true;
		return false;
	}
	
	/**
	 * Walks str once from left to right and appends the Unicode form to out; a case that reads
	 * ahead advances pos past the characters it used. Characters found in exclude are skipped, and
	 * a null exclude skips nothing; a null str throws at the first length call.
	 */
	public static final String convertInternal(String str, String exclude) {
		char c;
		int pos = 0;
		StringBuilder out = new StringBuilder();
		out.ensureCapacity(str.length());
		// Pending-sihari state: 0 means none, 1 is set by i, 2 means append the sihari after this
		// step, and 4 or 3 count down across a virama. Tracing "ik": i sets 1, k raises it to 2,
		// and after k is written the sihari follows, giving U+0A15 U+0A3F.
		int toneCount = 0;
		char type = 0;
		
		while(pos < str.length()) {
			c = str.charAt(pos); 
			if(exclude != null) {
				if(exclude.indexOf(c) >= 0) {
					pos += 1;
					continue;
				}
			}
			// Counts a delayed sihari down by one step, so a value of 4 becomes 2 only after both
			// the @ and the letter after it have been read.
			if(toneCount > 2) {
				toneCount -= 1;
			}
			// One letter after i, this checks the next character. If it is @, the sihari must wait
			// until after the half-form and the letter that joins it: "ik@r" gives k, virama, ZWJ,
			// r, and then the sihari.
			if(toneCount == 1) {
				if(pos + 1 < str.length()) {
					if(str.charAt(pos + 1) != '@')
						toneCount += 1;
					else
						toneCount = 4;
				} else
					toneCount += 1;
			}
			
			switch (c) {
				case 65:  // A - aira
					// type holds the character after A, or 0 at the end of the input, so A alone
					// becomes the bare letter U+0A05.
					if(pos + 1 < str.length())
						type = str.charAt(pos + 1);
					else
						type = 0;
					// AwN takes two extra characters and gives U+0A06 U+0A02, so pos moves forward
					// three in total. This check has to come before the plain w case, or the N
					// would later be read as a separate bindi.
					if(pos + 2 < str.length() && type == 'w' && str.charAt(pos + 2) == 'N') {
						out.append('\u0a06');
						out.append('\u0a02');
						pos += 2;
					} else if(type == 'W') {
						out.append('\u0a06');
						out.append('\u0a02');
						pos += 1;
					} else if(type == 'w') {
						out.append('\u0a06');
						pos += 1;
					} else if(type == 'Y') {
						out.append('\u0a10');
						pos += 1;
					} else if(type == 'O') {
						out.append('\u0a14');
						pos += 1;
					} else if(type == 'o') {
						out.append('\u0a14');
						pos += 1;
					} else if(errorCorrection && type == 'y') {
						out.append('\u0a10');
						pos += 1;
					} else
						out.append('\u0a05');
					break;
					
				case 66:  // B - bhabha
					out.append('\u0a2d');
					break;
					
				case 67: // C - chacka
					out.append('\u0a1b');
					break;
					
				case 68: // D - dada
					out.append('\u0a27');
					break;
					
				case 69: // E - oora with hora
					out.append('\u0a13');
					break;
					
				case 70: // F - ddhadda
					out.append('\u0a22');
					break;
					
				case 71: // G - ghagga
					out.append('\u0a18');
					break;
					
				case 73: // I - bihari
					out.append('\u0a40');
					break;
					
				case 74: // J - jajja
					out.append('\u0a1d');
					break;
					
				case 75: // K - kakka
					out.append('\u0a16');
					break;
					
				case 76: // L - lulla
					out.append('\u0a33');
					break;
					
				case 78: // N - bindi
					out.append('\u0a02');
					break;
					
				case 79: // O - kanaura
					out.append('\u0a4c');
					break;
					
				case 80: // P - phapha
					out.append('\u0a2b');
					break;
					
				case 81: // Q - thatha
					out.append('\u0a25');
					break;
					
				case 83: // S - shasha
					out.append('\u0a36');
					break;
					
				case 84: // T - tatta
					out.append('\u0a20');
					break;
					
				case 86: // V - rarra
					out.append('\u0a5c');
					break;
					
				case 87: // W - kanna with bindi
					out.append('\u0a3e');
					out.append('\u0a02');
					break;
					
				case 88: // X - yayya
					out.append('\u0a2f');
					break;
					
				case 89: // Y - dulavan
					out.append('\u0a48');
					break;
					
				case 90: // Z - gagga with nukta
					out.append('\u0a5a');
					break;
					
				case 91: // [ - danda
					out.append('\u0964');
					break;
					
				case 92: // \ - nyanya
					out.append('\u0a1e');
					break;
					
				case 93: // ] - double danda
					out.append('\u0965');
					break;
					
				case 94: // ^ - khakh
					out.append('\u0a59');
					break;
					
				case 96: // ` - addak
					out.append('\u0a71');
					break;
					
				case 97: // a - oora
					// a followed by u or U gives the independent vowels U+0A09 or U+0A0A;
					// otherwise it gives the bare ura bearer U+0A73.
					if(pos + 1 < str.length() && str.charAt(pos + 1) == 'u') {
						out.append('\u0a09');
						pos += 1;
					} else if(pos + 1 < str.length() && str.charAt(pos + 1) == 'U') {
						out.append('\u0a0a');
						pos += 1;
					} else 
						out.append('\u0a73');
					break;
					
				case 98: // b - bagga
					out.append('\u0a2c');
					break;
					
				case 99: // c - chachha
					out.append('\u0a1a');
					break;
					
				case 100: // d - dada
					out.append('\u0a26');
					break;
					
				case 101: // e - iRRkar
					if(pos + 1 < str.length() && str.charAt(pos + 1) == 'I') {
						out.append('\u0a08');
						pos += 1;
					} else if(pos + 1 < str.length() && str.charAt(pos + 1) == 'y') {
						out.append('\u0a0f');
						pos += 1;
					} else
						out.append('\u0a72');
					break;
					
				case 102: // f - dadda
					out.append('\u0a21');
					break;
					
				case 103: // g - gagga
					out.append('\u0a17');
					break;
					
				case 104: // h - haha
					out.append('\u0a39');
					break;
					
				case 105: // i - sihari, written after the following letter
					// ie is the independent vowel U+0A07. When i is the last character, nothing
					// follows to carry the sihari, so it is written at once.
					if(pos + 1 < str.length() && str.charAt(pos + 1) == 'e') {
						out.append('\u0a07');
						pos += 1;
					} else if(pos + 1 < str.length()) {
						// Nothing is written yet; the sihari is added after the next letter,
						// through toneCount.
						toneCount = 1;
					} else 
						out.append('\u0a3f');
					break;
					
				case 106: // j - jajja
					out.append('\u0a1c');
					break;
					
				case 107: // k - kakka
					out.append('\u0a15');
					break;
					
				case 108: // l - lulla
					out.append('\u0a32');
					break;
					
				case 109: // m - mamma
					out.append('\u0a2e');
					break;
					
				case 110: // n - nana
					out.append('\u0a28');
					break;
					
				case 111: // o - hora
					out.append('\u0a4b');
					break;
					
				case 112: // p - pappa
					out.append('\u0a2a');
					break;
					
				case 113: // q - tatta
					out.append('\u0a24');
					break;
					
				case 114: // r - rara
					out.append('\u0a30');
					break;
					
				case 115: // s - sassa
					out.append('\u0a38');
					break;
					
				case 116: // t - tatta
					out.append('\u0a1f');
					break;
					
				case 117: // u - aunkar
					if(errorCorrection) {
						// Aunkar typed after a tippi or addak is put in front of that mark so that
						// it follows its consonant. "mMu" gives U+0A2E U+0A41 U+0A70.
						if(out.length() > 0 && 
								(out.codePointAt(out.length() - 1) == '\u0a70' || out.codePointAt(out.length() - 1) == '\u0a71'))
							out.insert(out.length() - 1, '\u0a41');
						else
							out.append('\u0a41');
					} else 
						out.append('\u0a41');
					break;
					
				case 118: // v - vava
					out.append('\u0a35');
					break;
					
				case 119: // w - kanna
					out.append('\u0a3e');
					break;
					
				case 120: // x - nahna
					out.append('\u0a23');
					break;
					
				case 121: // y - lavan
					out.append('\u0a47');
					break;
					
				case 122:  // z - zaza
					out.append('\u0a5b');
					break;
					
				case '|': // | - ngangga
					out.append('\u0a19');
					break;
					
				case '~': // ~ - addak
					out.append('\u0a71');
					break;
					
				case '&':  // & - pha with nukta
					out.append('\u0a5e');
					break;
					
				case '@':  // @ - virama with zero width joiner
					// The virama is followed by a zero width joiner.
					out.append("\u0a4d\u200d");
					break;
					
				case '<': // < - ik onkar, a following > is consumed
				// All three inputs give ik onkar.
				case '\u00A1':
				case 229:
					out.append('\u0a74');
					if(pos + 1 < str.length() && str.charAt(pos + 1) == '>')
						pos += 1;
					break;
					
				case 48:  // 0-->9
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
					if(convertNumbers) {
						// Shifts an ASCII digit into the Gurmukhi range. '5' (0x35) plus 0x0A36
						// gives 0x0A6B.
						c += 0x0a66 - 0x30;
						out.append(c);
					} else
						out.append(c);
					break;
								
				case 85: // U - dulainkar
				case 168:
					// Dulainkar follows the same placement rule as aunkar: it goes in front of a
					// trailing tippi or addak.
					if(errorCorrection && out.length() > 0 && 
							(out.codePointAt(out.length() - 1) == '\u0a70' || out.codePointAt(out.length() - 1) == '\u0a71'))
						out.insert(out.length() - 1, '\u0a42');
					else
						out.append('\u0a42');
					break;
					
				case 233: // AscII 233
					out.append('\u0a02');
					break;
		
				// One input character expands into three code points.
				case 402: // AscII 402
					out.append('\u0a28');
					out.append('\u0a42');
					out.append('\u0a70');
					break;
		
				case 205: // AscII 205 - pair vava
					// Subjoined vava (virama plus vava) is placed before a trailing kanna and
					// bindi pair, or else before a trailing vowel sign, so that it stays attached
					// to the consonant. For example k, W and then 205 gives k, virama, vava,
					// kanna, bindi. The length-1 > 0 check makes sure there are two characters to
					// look at.
					if(out.length() - 1 > 0 && out.codePointAt(out.length() - 2) == '\u0a3e' && out.codePointAt(out.length() - 1) == '\u0a02')
						out.insert(out.length() - 2, "\u0a4d\u0a35");
					else if(out.length() > 0 && isVowelSign(out.codePointAt(out.length() - 1)))
						out.insert(out.length() - 1, "\u0a4d\u0a35");
					else
						out.append("\u0a4d\u0a35");
					break;
		
				case 218: // AscII 218
					if(unicode4)
						out.append('\u0a03'); // AscII 218
					else
						out.append(':'); // AscII 218
					break;
					
				case 82: // R - pair rara
				case 174: // AscII 174
					// Subjoined rara uses the same placement rule as subjoined vava.
					if(out.length() - 1 > 0 && out.codePointAt(out.length() - 2) == '\u0a3e' && out.codePointAt(out.length() - 1) == '\u0a02')
						out.insert(out.length() - 2, "\u0a4d\u0a30");
					else if(out.length() > 0 && isVowelSign(out.codePointAt(out.length() - 1)))
						out.insert(out.length() - 1, "\u0a4d\u0a30");
					else
						out.append("\u0a4d\u0a30");
					break;
					
				case 72: // H - pair haha
				case 180:
					// Subjoined haha uses the same placement rule as subjoined vava.
					if(out.length() - 1 > 0 && out.codePointAt(out.length() - 2) == '\u0a3e' && out.codePointAt(out.length() - 1) == '\u0a02')
						out.insert(out.length() - 2, "\u0a4d\u0a39");
					else if(out.length() > 0 && isVowelSign(out.codePointAt(out.length() - 1)))
						out.insert(out.length() - 1, "\u0a4d\u0a39");
					else
						out.append("\u0a4d\u0a39");
					break;
					
				case 77: // M - tippi
				case 181: // AscII 181
					out.append('\u0a70');
					break;
					
				case 230: // AscII 230 - nukta
					out.append('\u0a3c');
					break;
					
				case 252: // AscII 252 - aunkar
					// Input 252 behaves exactly like u.
					if(errorCorrection) {
						if(out.length() > 0 && 
								(out.codePointAt(out.length() - 1) == '\u0a70' || out.codePointAt(out.length() - 1) == '\u0a71'))
							out.insert(out.length() - 1, '\u0a41');
						else
							out.append('\u0a41');
					} else
						out.append('\u0a41');
					break;
		
				case 206: // AscII 206 - pair yayya
					// Subjoined yayya uses the same placement rule as subjoined vava.
					if(out.length() - 1 > 0 && out.codePointAt(out.length() - 2) == '\u0a3e' && out.codePointAt(out.length() - 1) == '\u0a02')
						out.insert(out.length() - 2, "\u0a4d\u0a2f");
					else if(out.length() > 0 && isVowelSign(out.codePointAt(out.length() - 1)))
						out.insert(out.length() - 1, "\u0a4d\u0a2f");
					else
						out.append("\u0a4d\u0a2f");
					break;
					
				case 191:
					out.append('\u00d7');
					break;
					
				case 199:
					out.append('\u262c');
					break;
					
				case 8212:
					out.append('-');
					break;
		
				case 8249:
					out.append('÷');
					break;
		
				default:
						// Maps ñ to ù onto digits one to nine. ñ (0xF1) becomes 0x0A67, or '1'
						// when digits are not converted, since 0xF1 - 0xC0 = 0x31.
						if(c >= 'ñ' && c <= 'ù') {
							if(convertNumbers) {
								c += 0x0a66 - 0x00f0;
								out.append(c);
							} else {
								c = (char)(c - 0x00c0);
								out.append(c);
							}
						}
						else if(c == 'ú') {
							if(convertNumbers) {
								c += 0x0a66 - 0x00fa;
								out.append(c);
							} else {
								c = (char)(c - 0x00ca);
								out.append(c);
							}
						} else
							out.append(c);
						break;
					}
			// Moves past the current character; any characters a case read ahead were already
			// added to pos.
			pos++;
			// a pending sihari is placed after the letter that follows it
			if(toneCount == 2) {
				out.append('\u0a3f');
				toneCount = 0;
			}
				
			if(errorCorrection) { 
				// When the output ends with two kanna and bindi pairs, for example from WW, the
				// second pair is removed.
				if(out.length() > 3) {
					int[] strs0 = new int[2];
					int[] strs1 = new int[2];
					strs0[0] = out.codePointAt(out.length() - 4);
					strs0[1] = out.codePointAt(out.length() - 3);
					strs1[0] = out.codePointAt(out.length() - 2);
					strs1[1] = out.codePointAt(out.length() - 1);
					if(strs0[0] == '\u0a3e' && strs0[1] == '\u0a02' 
						&& strs1[0] == '\u0a3e' && strs1[1] == '\u0a02')
						out.delete(out.length() - 2, out.length());
				}
				// If the last two output characters are the same sign, one of them is dropped, so
				// "ww" gives a single kanna.
				if(out.length() > 1) {
					int prev = out.codePointAt(out.length() - 2);
					if(prev == out.codePointAt(out.length() - 1) && isSign(prev))
						out.delete(out.length() - 1, out.length());
				}
			}
		}
		return out.toString();
	}
	
	/**
	 * Matches the nine dependent vowel signs from kanna U+0A3E to kanaura U+0A4C. These are the
	 * marks a subjoined consonant has to go in front of.
	 */
	public static final boolean isVowelSign(int cc) {
		if(cc == '\u0a3e' || cc == '\u0a3f' || cc == '\u0a40' || cc == '\u0a41' || cc == '\u0a42' ||
			cc == '\u0a47' || cc == '\u0a48' || cc == '\u0a4b' || cc == '\u0a4c')
			return true;
		return false;
	}
}
