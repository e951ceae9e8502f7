/*
 * Converts a string of single-character glyph codes into Unicode text, mostly in the Devanagari
 * block, one input character per loop step. convertInternal runs one switch per character. Most
 * cases append one or more code points. Some look ahead to merge a following character, and some
 * insert just before the tail of the output. A small counter carries the short i vowel sign
 * forward so it is written after the next character, and an optional cleanup after each step trims
 * repeated signs. isSign and isVowelSign classify output code points for that cleanup and for
 * placing subjoined consonants.
 */
package com.search.gurbani.unicode;

public class AsciiToDevnagariUnicodeMapper {
	/************************************************
	 * Formatting Schemes
	 ************************************************/
	// Clean up repeated signs and place u/uu signs before U+0970/U+0971
	private static boolean errorCorrection = true;
	// Use the visarga sign instead of ':'
	private static boolean unicode4 = true;
	// Convert numbers
	private static boolean convertNumbers = true;


	/**
	 * Converts input text to Unicode Devnagari
	 * @param tekst Input text to convert
	 * @param ignore Characters to skip, may be null
	 * @return Output Devnagari text in Unicode
	 */
	public final static String convertInternal(String tekst, String ignore) {
		// tekst must not be null, since its length is read straight away; only ignore may be null.
		int inputLen = tekst.length();
		StringBuilder fullText = new StringBuilder();
		// This is only a starting size: many cases append two to five code points per input
		// character, so the builder may still grow.
		fullText.ensureCapacity(inputLen);

		// Pending-i state: 0 means nothing is pending, 1 means an 'i' was just read, 2 means write
		// the i sign after this step's output, and 3 or 4 count down while an '@' delays it.
		int lastIpVowelType = 0;

		for (int ipIndex = 0; ipIndex < inputLen; ipIndex++) {
			int current = tekst.charAt(ipIndex);

			// Skipped characters never reach the countdown, so they do not move the i sign. The
			// lookaheads elsewhere (charAt(ipIndex + 1)) still read the raw text, ignored
			// characters included.
			if (ignore != null && ignore.indexOf(current) != -1) {
				continue;
			}

			// Walk through "ik@t". The 'k' step sets 4, the '@' step drops it to 3, and the 't'
			// step drops it to 2, so the i sign lands after ta rather than after the halant.
			if (lastIpVowelType > 2) {
				// Counting down a delayed i sign
				lastIpVowelType--;
			}

			// Runs on the step right after 'i' set the state to 1. For "ik", the 'k' step finds no
			// further character, moves to 2, writes 2325 and then the i sign 2367.
			if (lastIpVowelType == 1) {
				if (ipIndex + 1 < inputLen) {
					if (tekst.charAt(ipIndex + 1) != '@') {
						// Place the pending i after this character
						lastIpVowelType += 1;
					} else {
						// A following '@' delays the i further
						lastIpVowelType = 4;
					}
				} else {
					// Last character, place the pending i after it
					lastIpVowelType += 1;
				}
			}

			// Encode
			switch (current) {
			case 'a' :
				// Both branches write 2313; a following 'u' is consumed here, so "au" gives a
				// single code point instead of 2313 plus a u sign.
				if (ipIndex + 1 < tekst.length() && tekst.charAt(ipIndex + 1) == 'u') {
					// Collapse au
					fullText.appendCodePoint(2313);
					ipIndex++;
				} else {
					fullText.appendCodePoint(2313);
				}
				break;

			// Code point 225 is copied to the output as-is and then handled exactly like 'A' by
			// falling into the next case.
			case 225 :
				fullText.appendCodePoint(current);
				// fall through
			case 'A' : {
				// Independent vowels written on the A carrier
				char next = ipIndex + 1 < tekst.length() ? tekst.charAt(ipIndex + 1) : '\0';
				// The "w~" test must come before the plain 'w' test. Otherwise "Aw~" would give
				// 2310 and then handle '~' separately as 2389 instead of giving 2310 2305.
				if (ipIndex + 2 < tekst.length() && next == 'w' && tekst.charAt(ipIndex + 2) == '~') {
					fullText.appendCodePoint(2310);
					fullText.appendCodePoint(2305);
					ipIndex += 2;
				} else if (next == 'W') {
					fullText.appendCodePoint(2310);
					fullText.appendCodePoint(2305);
					ipIndex++;
				} else if (next == 'w') {
					fullText.appendCodePoint(2310);
					ipIndex++;
				} else if (next == 'Y') {
					fullText.appendCodePoint(2320);
					ipIndex++;
				} else if (next == 'O') {
					fullText.appendCodePoint(2324);
					ipIndex++;
				} else if (next == 'o') {
					fullText.appendCodePoint(2323);
					ipIndex++;
				} else if (errorCorrection && next == 'y') {
					fullText.appendCodePoint(2320);
					ipIndex++;
				} else {
					// No recognised follower, so 2309 is written and the next character is handled
					// on its own step.
					fullText.appendCodePoint(2309);
				}
				break;
			}

			case 'e' :
				fullText.appendCodePoint(2311);
				break;

			case 'E' :
				fullText.appendCodePoint(2319);
				break;

			case 'u' :
			case 252 :
				// When the output ends in 0x0970 or 0x0971, the u sign goes in front of that mark.
				// A buffer ending [..., 0x0970] becomes [..., 0x0941, 0x0970].
				if (errorCorrection && fullText.length() > 0
				        && (fullText.codePointAt(fullText.length() - 1) == 0x0970
				            || fullText.codePointAt(fullText.length() - 1) == 0x0971)) {
					fullText.insert(fullText.length() - 1, '\u0941');
					break;
				}

				fullText.appendCodePoint(0x0941);
				break;

			case 'U' :
			case 168 :
				// Same rule as 'u' above, with 0x0942 as the inserted sign.
				if (errorCorrection && fullText.length() > 0
				        && (fullText.codePointAt(fullText.length() - 1) == 0x0970
				            || fullText.codePointAt(fullText.length() - 1) == 0x0971)) {
					fullText.insert(fullText.length() - 1, '\u0942');
					break;
				}

				fullText.appendCodePoint(0x0942);
				break;

			case 163 :
				fullText.appendCodePoint(2369);
				break;

			case 162 :
				fullText.appendCodePoint(2370);
				break;

			// Writes nothing here unless 'i' is the last character; the loop-head check and the
			// check after the switch place 2367 after the next character's output.
			case 'i' :
				// Ask if we're at the end
				if (ipIndex + 1 < tekst.length()) {
					// The i sign goes after the next character
					lastIpVowelType = 1;
				} else {
					// On the final character, add it right away
					fullText.appendCodePoint(2367);
				}
				break;

			case 'I' :
				fullText.appendCodePoint(2368);
				break;

			case 'o' :
				fullText.appendCodePoint(2379);
				break;

			case 'O' :
				fullText.appendCodePoint(2380);
				break;

			case 'k' :
				fullText.appendCodePoint(2325);
				break;

			case 'K' :
				fullText.appendCodePoint(2326);
				break;

			case 'g' :
				fullText.appendCodePoint(2327);
				break;

			case 'G' :
				fullText.appendCodePoint(2328);
				break;

			case 'm' :
				fullText.appendCodePoint(2350);
				break;

			case 'M' :
			case 'N' :
			case 181 :
			case 233 :
				fullText.appendCodePoint(2306);
				break;

			case 'c' :
				fullText.appendCodePoint(2330);
				break;

			case 'C' :
				fullText.appendCodePoint(2331);
				break;

			case 'j' :
				fullText.appendCodePoint(2332);
				break;

			case 'J' :
				fullText.appendCodePoint(2333);
				break;

			case 'x' :
				fullText.appendCodePoint(2339);
				break;

			case 'X' :
				fullText.appendCodePoint(2351);
				break;

			case 't' :
				fullText.appendCodePoint(2335);
				break;

			case 'T' :
				fullText.appendCodePoint(2336);
				break;

			case 'f' :
				fullText.appendCodePoint(2337);
				break;

			case 'F' :
				fullText.appendCodePoint(2338);
				break;

			case 'q' :
				fullText.appendCodePoint(2340);
				break;

			case 'Q' :
				fullText.appendCodePoint(2341);
				break;

			case 'd' :
				fullText.appendCodePoint(2342);
				break;

			case 'D' :
				fullText.appendCodePoint(2343);
				break;

			case 'n' :
				fullText.appendCodePoint(2344);
				break;

			case 'p' :
				fullText.appendCodePoint(2346);
				break;

			case 'P' :
				fullText.appendCodePoint(2347);
				break;

			case 'b' :
				fullText.appendCodePoint(2348);
				break;

			case 'B' :
				fullText.appendCodePoint(2349);
				break;

			case 'y' :
				fullText.appendCodePoint(2375);
				break;
			case 'Y' :
				fullText.appendCodePoint(2376);
				break;

			case 'r' :
				fullText.appendCodePoint(2352);
				break;

			case 174 :
			case 'R' :
				// Subjoined ra goes before a trailing vowel sign
				if (fullText.length() - 1 > 0
				        && fullText.codePointAt(fullText.length() - 2) == 0x093E
				        && fullText.codePointAt(fullText.length() - 1) == 0x0901) {
					// Tail is aa sign plus candrabindu (2366 2305 per isVowelSign/isSign), so
					// halant+ra goes before both. For example, 2325 2366 2305 becomes 2325 2381
					// 2352 2366 2305.
					fullText.insert(fullText.length() - 2, "\u094D\u0930");
				} else if (fullText.length() > 0
				           && isVowelSign(fullText.codePointAt(fullText.length() - 1))) {
					// isVowelSign also returns true for halant 2381, so a trailing halant is kept
					// after the inserted pair as well.
					fullText.insert(fullText.length() - 1, "\u094D\u0930");
				} else if (fullText.length() > 0) {
					// Only reached when the buffer is not empty and its tail is neither case
					// above, so halant+ra is simply appended.
					fullText.append("\u094D\u0930");
				} else {
					// For the start
					fullText.append("\u0930\u094D\u200D");
				}
				break;

			case 'l' :
				fullText.appendCodePoint(2354);
				break;

			case 'L' :
				fullText.appendCodePoint(2355);
				break;

			case 'v' :
				fullText.appendCodePoint(2357);
				break;

			case 'V' :
				fullText.appendCodePoint(2396);
				break;

			case 'h' :
				fullText.appendCodePoint(2361);
				break;

			case 's' :
				fullText.appendCodePoint(2360);
				break;

			case 'S' :
				fullText.appendCodePoint(2358);
				break;

			case 'w' :
				fullText.appendCodePoint(2366);
				break;

			case 'W' :
				fullText.appendCodePoint(2366);
				fullText.appendCodePoint(2305);
				break;

			case 'z' :
				fullText.appendCodePoint(2332);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2334);
				break;

			case 'Z' :
			case 187 :
				fullText.appendCodePoint(2340);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2352);
				break;

			case '[' :
				fullText.appendCodePoint(2404);
				break;

			case ']' :
				fullText.appendCodePoint(2405);
				break;

			case '\\' :
				fullText.appendCodePoint(2334);
				break;

			case '|' :
				fullText.appendCodePoint(2329);
				break;

			case '{' :
				fullText.appendCodePoint(2352);
				fullText.appendCodePoint(2369);
				break;

			case '}' :
				fullText.appendCodePoint(2352);
				fullText.appendCodePoint(2370);
				break;

			case '~' :
			case '`' :
				fullText.appendCodePoint(2389);
				break;

			case '#' :
				fullText.appendCodePoint(2325);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case '$' :
				fullText.appendCodePoint(2326);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case '%' :
				fullText.appendCodePoint(2328);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case '&' :
				fullText.appendCodePoint(2339);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case '^' :
				fullText.appendCodePoint(2332);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case '>' :
				fullText.appendCodePoint(2358);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2330);
				break;

			case '@' :
				fullText.appendCodePoint(0x094D); //halant
				break;

			case 241 :
				fullText.appendCodePoint(2344);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 8249 :
				fullText.appendCodePoint(2348);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 8230 :
				fullText.appendCodePoint(2342);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2353);
				break;

			case 8482 :
				fullText.appendCodePoint(2349);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 229 :
				fullText.appendCodePoint(2314);
				break;

			case 8225 :
				fullText.appendCodePoint(2347);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 8250 :
				fullText.appendCodePoint(2351);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 8218 :
				fullText.appendCodePoint(2346);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 247 :
				fullText.appendCodePoint(2332);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2334);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 48 :
			case 49 :
			case 50 :
			case 51 :
			case 52 :
			case 53 :
			case 54 :
			case 55 :
			case 56 :
			case 57 :
				if (convertNumbers) {
					// ASCII '0' (48) becomes 2406 and '5' (53) becomes 2411, so the ten digits map
					// onto ten consecutive code points.
					current += 2358;
					fullText.appendCodePoint((char) current);
				} else {
					fullText.appendCodePoint(current);
				}
				break;

			// Writes 0x0A74 once, and a directly following '>' is consumed so "<>" does not also
			// produce a second character.
			case 60 : //'<'
				fullText.appendCodePoint(0x0A74);
				if (ipIndex + 1 < tekst.length() && tekst.charAt(ipIndex + 1) == '>') {
					// "<>" is a single symbol
					ipIndex++;
				}
				break;

			case 230 :
				fullText.appendCodePoint(2364);
				break;

			case 231 :
				fullText.appendCodePoint(2330);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 234 :
				fullText.appendCodePoint(2359);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				fullText.appendCodePoint(2371);
				break;

			case 236 :
				fullText.appendCodePoint(2337);
				break;

			case 8212 :
				fullText.appendCodePoint(0x0915);
				fullText.appendCodePoint(0x094D);
				fullText.appendCodePoint(0x0937);
				fullText.appendCodePoint(0x094D);
				fullText.appendCodePoint(8205);
				break;

			case 8211 :
				fullText.appendCodePoint(0x0915);
				fullText.appendCodePoint(0x094D);
				fullText.appendCodePoint(0x0937);
				break;

			case 177 :
				fullText.appendCodePoint(2357);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 167 :
				fullText.appendCodePoint(2315);
				break;

			case 191 : //'¿'
				fullText.appendCodePoint(2334);
				fullText.appendCodePoint(2381);
				break;

			case 192 :
				fullText.appendCodePoint(2359);
				break;

			case 196 :
				fullText.appendCodePoint(2340);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2340);
				break;

			case 197 :
				fullText.appendCodePoint(2384);
				break;

			case 195 : //'Ã'
				fullText.appendCodePoint(2359);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 207 : //'Ï'
				fullText.appendCodePoint(2325);
				fullText.appendCodePoint(2371);
				break;

			case 180 : //'´'
			case 'H' :
				// Subjoined ha goes before a trailing vowel sign
				if (fullText.length() - 1 > 0
				        && fullText.codePointAt(fullText.length() - 2) == 0x093E
				        && fullText.codePointAt(fullText.length() - 1) == 0x0901) {
					fullText.insert(fullText.length() - 2, "\u094D\u0939");
				} else if (fullText.length() > 0
				           && isVowelSign(fullText.codePointAt(fullText.length() - 1))) {
					fullText.insert(fullText.length() - 1, "\u094D\u0939");
				} else if (fullText.length() > 0) {
					fullText.append("\u094D\u0939");
				} else {
					// For the start
					fullText.append("\u0939\u094D\u200D");
				}
				break;

			case 220 : //'Ü'
				fullText.appendCodePoint(2342);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2352);
				break;

			case 201 : //'É'
				fullText.appendCodePoint(0x0960);
				break;

			case 212 : //'Ô'
				fullText.appendCodePoint(2333);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 203 : //'Ë'
				fullText.appendCodePoint(2325);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2340);
				break;

			case 204 : //'Ì'
				fullText.appendCodePoint(2342);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2342);
				break;

			case 218 : //'Ú'
				// unicode4 decides between 0x0903 and a plain ASCII colon for this input.
				if (unicode4) {
					fullText.appendCodePoint(0x0903);
				} else {
					fullText.appendCodePoint(':');
				}

				break;

			case 246 : //'ö'
				fullText.appendCodePoint(2351);
				break;

			case 402 : //'ƒ'
				fullText.appendCodePoint(2371);
				break;

			case 224 : //'à'
				fullText.appendCodePoint(2359);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2336);
				break;

			case 165 : //'¥'
				fullText.appendCodePoint(2375);
				break;

			case 8224 : //'†'
				fullText.appendCodePoint(2335);
				break;

			// Unlike ra and ha, the empty-buffer form is ma+virama with no zero-width joiner.
			case 376 : //'Ÿ'
				// Subjoined ma goes before a trailing vowel sign
				if (fullText.length() - 1 > 0
				        && fullText.codePointAt(fullText.length() - 2) == 0x093E
				        && fullText.codePointAt(fullText.length() - 1) == 0x0901) {
					fullText.insert(fullText.length() - 2, "\u094D\u092E");
				} else if (fullText.length() > 0
				           && isVowelSign(fullText.codePointAt(fullText.length() - 1))) {
					fullText.insert(fullText.length() - 1, "\u094D\u092E");
				} else if (fullText.length() > 0) {
					fullText.append("\u094D\u092E");
				} else {
					fullText.append("\u092E\u094D");
				}
				break;

			case 199 : //'Ç'
			    // The output depends on the character after this one. With no next character, or
			    // one matching neither test, 9772 is written.
			    if(ipIndex + 1 < tekst.length()) {
			        if(tekst.charAt(ipIndex + 1) == 'Í') {
			            fullText.appendCodePoint(2358);
			            fullText.appendCodePoint(2381);
			            fullText.appendCodePoint(2357);
			        }
			        else if(tekst.charAt(ipIndex + 1) == '˜') {
			            fullText.appendCodePoint(2358);
			            fullText.appendCodePoint(2381);
			            fullText.appendCodePoint(2344);
			        }
			        else {
			            fullText.appendCodePoint(9772);
			        }
			    }
			    else {
			        fullText.appendCodePoint(9772);
			    }
				break;

			case 200 :
				fullText.appendCodePoint(2340);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2340);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 198 :
				fullText.appendCodePoint(2360);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 170 :
				fullText.appendCodePoint(2358);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2352);
				break;

			case 248 : //'ø'
				fullText.appendCodePoint(2378);
				break;

			case 249 :
				fullText.appendCodePoint(2342);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2357);
				break;

			case 169 :
				fullText.appendCodePoint(2327);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 171 :
				fullText.appendCodePoint(2334);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 172 :
				fullText.appendCodePoint(2354);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 338 :
				fullText.appendCodePoint(2341);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 339 :
				fullText.appendCodePoint(2340);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(8205);
				break;

			case 205 :
				// Subjoined va goes before a trailing vowel sign
				if (fullText.length() - 1 > 0
				        && fullText.codePointAt(fullText.length() - 2) == 0x093E
				        && fullText.codePointAt(fullText.length() - 1) == 0x0901) {
					// Same placement rules as the 'R' case: before aa+candrabindu, before a
					// trailing vowel sign or halant, appended otherwise, and with ZWJ when the
					// buffer is empty.
					fullText.insert(fullText.length() - 2, "\u094D\u0935");
				} else if (fullText.length() > 0
				           && isVowelSign(fullText.codePointAt(fullText.length() - 1))) {
					fullText.insert(fullText.length() - 1, "\u094D\u0935");
				} else if (fullText.length() > 0) {
					fullText.append("\u094D\u0935");
				} else {
					// For the start
					fullText.append("\u0935\u094D\u200D");
				}
				break;

			case 206 :
				// Subjoined dha goes before a trailing vowel sign
				if (fullText.length() - 1 > 0
				        && fullText.codePointAt(fullText.length() - 2) == 0x093E
				        && fullText.codePointAt(fullText.length() - 1) == 0x0901) {
					fullText.insert(fullText.length() - 2, "\u094D\u0927");
				} else if (fullText.length() > 0
				           && isVowelSign(fullText.codePointAt(fullText.length() - 1))) {
					fullText.insert(fullText.length() - 1, "\u094D\u0927");
				} else if (fullText.length() > 0) {
					fullText.append("\u094D\u0927");
				} else {
					// For the start
					fullText.append("\u0927\u094D\u200D");
				}
				break;

			case 242 :
			case 243 :
			case 244 :
			case 245 :
				// Dropped from the output
				break;

			case 250 :
				fullText.appendCodePoint(2335);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2335);
				break;

			case 251 :
				fullText.appendCodePoint(2335);
				fullText.appendCodePoint(2381);
				fullText.appendCodePoint(2336);
				break;

			default :
				fullText.appendCodePoint(current);
			}

			// State 2 is reached only after the character following 'i' (or after '@' and one
			// more) has been written. Resetting to 0 ends the pending i.
			if (lastIpVowelType == 2) {
				// Now we add the i for real
				fullText.appendCodePoint(2367);
				lastIpVowelType = 0;
			}

			// Runs after every input character, so only the newest tail is ever checked. Earlier
			// output has already been cleaned on its own step.
			if (errorCorrection) {
				// Check for double vowel references
				if (fullText.length() > 3) {
					int[] lastTwo = new int[] {
					    fullText.codePointAt(fullText.length() - 4),
					    fullText.codePointAt(fullText.length() - 3)
					};

					int[] thisTwo = new int[] {
					    fullText.codePointAt(fullText.length() - 2),
					    fullText.codePointAt(fullText.length() - 1)
					};

					// Collapses a doubled aa+candrabindu tail. For "WW", the second 'W' makes the
					// tail 2366 2305 2366 2305 and its last two code points are deleted.
					if (lastTwo[0] == 0x093E
					        && lastTwo[1] == 0x0901
					        && thisTwo[0] == 0x093E
					        && thisTwo[1] == 0x0901) {
						fullText.delete(fullText.length() - 2, fullText.length());
					}
				}

				// Drop a sign repeated twice in a row
				if (fullText.length() > 1) {
					// Compares only the last two code points. "MM" leaves one 2306 and "@@" leaves
					// one halant, while "kk" keeps both 2325, since consonants are not signs.
					int last = fullText.codePointAt(fullText.length() - 2);

					if (last == fullText.codePointAt(fullText.length() - 1)) {
						if (isSign(last)) {
							fullText.delete(fullText.length() - 1, fullText.length());
						}
					}
				}
			}
		}

		// Leftover pending state is discarded here. When 'i' is the last character, 2367 was
		// already written directly, so no case is left waiting at the end.
		return fullText.toString();
	}

	/**
	 * Used by the duplicate-sign cleanup; every code point accepted by isVowelSign also counts,
	 * plus the marks listed here.
	 */
	public static final boolean isSign(int find) {
		return isVowelSign(find)
		       || find == 2304 // inverted candrabindu
		       || find == 2305 // candrabindu
		       || find == 2306 // anusvara
		       || find == 2307 // visarga
		       || find == 2364 // nukta
		       || find == 2365 // avagraha
		       || find == 2381 // halant
		       || find == 2384 // om
		       || find == 2416 // abbreviation sign
		       || find == 2417 // high spacing dot
		       || find == 2385 // udatta
		       || find == 2386; // anudatta
	}

	/**
	 * Used to decide where subjoined ra, ha, ma, va and dha go. Because it accepts halant 2381 as
	 * well, those consonants are inserted before a trailing halant too.
	 */
	public static final boolean isVowelSign(int find) {
		return find == 2366 // aa ki mattra
		       || find == 2367 // chootti i
		       || find == 2368 // I ki mattra
		       || find == 2369 // u ki mattra
		       || find == 2370 // U ki mattra
		       || find == 2371 // vocalic r
		       || find == 2372
		       || find == 2373
		       || find == 2374
		       || find == 2375 // e ki mattra
		       || find == 2376 // Ai ki mattra
		       || find == 2377
		       || find == 2378 // short o
		       || find == 2379 // O ki mattra
		       || find == 2380 // AU
		       || find == 2381 // halant
		       || find == 2382
		       || find == 2383
		       || find == 2389
		       || find == 2362
		       || find == 2363
		       || find == 2390
		       || find == 2391;
	}
}
