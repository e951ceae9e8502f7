/*
 * Converts Unicode Gurmukhi text into a string of Latin-range glyph characters, one code point at
 * a time. convertToAscii walks the input and handles each code point in one of three ways: a
 * virama together with the letter after it goes to getMappedPaireenString, other Gurmukhi-block
 * and listed code points go to getMappedString, and every other character is copied, dropped or
 * replaced inline. Both helpers return null for a code point they do not map, and the caller then
 * appends nothing. Output already built is edited in place: a bindi or nukta can replace the
 * previous output letter, and a sihari is inserted before the letter group it follows. When a
 * writer is given, unmapped code points are reported to it, with standard output used if that
 * write fails.
 */
package com.search.gurbani.views.keyboard;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Has only static methods and no fields, so each call is independent and all conversion state
 * lives in local variables of convertToAscii.
 */
public class GurmukhiUnicodeToASCII {

    //returns a string mapped to the correct ASCII character for the respective code point
    private static String getMappedString(int cp, Character previousCharacter, String msgPrefix, BufferedWriter writer) {
        String str = null;
        // Zero is used when there is no previous output so the comparisons have a value; each
        // comparison is also guarded by previousCharacter != null.
        char cp1 = previousCharacter != null ? previousCharacter : (char) 0;
        switch (cp) {
            case 0x0020:
                str = " ";
                break;
            case 0x0021:
                str = "!";
                break;
            case 0x00A0:
                str = " ";
                break;
            case 0x0903:
                str = "Ú";
                break;
            case 0x0971:
                str = "N";
                break;
            case 0x262C: //☬
                str = "Ç";
                break;
            case 0x0964:
                str = "[";
                break;
            case 0x0965:
                str = "]";
                break;
            // code points of the Gurmukhi block without a mapping
            case 0x0A00:
            case 0x0A04:
            case 0x0A0B:
            case 0x0A0C:
            case 0x0A0D:
            case 0x0A0E:
            case 0x0A11:
            case 0x0A12:
            case 0x0A29:
            case 0x0A31:
            case 0x0A34:
            case 0x0A37:
            case 0x0A3A:
            case 0x0A3B:
            case 0x0A3D:
            case 0x0A43:
            case 0x0A44:
            case 0x0A45:
            case 0x0A46:
            case 0x0A49:
            case 0x0A4A:
            case 0x0A4E:
            case 0x0A4F:
            case 0x0A50:
            case 0x0A52:
            case 0x0A53:
            case 0x0A54:
            case 0x0A55:
            case 0x0A56:
            case 0x0A57:
            case 0x0A58:
            case 0x0A5D:
            case 0x0A5F:
            case 0x0A60:
            case 0x0A61:
            case 0x0A62:
            case 0x0A63:
            case 0x0A64:
            case 0x0A65:
            case 0x0A76:
            case 0x0A77:
            case 0x0A78:
            case 0x0A79:
            case 0x0A7A:
            case 0x0A7B:
            case 0x0A7C:
            case 0x0A7D:
            case 0x0A7E:
            case 0x0A7F:
                break;
            case 0x0A01:
                str = "`\u0088";
                break;
            case 0x0A02:
                str = "N";
                break;
            case 0x0A03:
                str = "Ú";
                break;
            case 0x0A05:
                str = "A";
                break;
            case 0x0A06:
                str = "Aw";
                break;
            case 0x0A07:
                str = "ie";
                break;
            case 0x0A08:
                str = "eI";
                break;
            case 0x0A09:
                str = "au";
                break;
            case 0x0A0A:
                str = "aU";
                break;
            case 0x0A0F:
                str = "ey";
                break;
            case 0x0A10:
                str = "AY";
                break;
            case 0x0A13:
                str = "E";
                break;
            case 0x0A14:
                str = "AO";
                break;
            //consonants
            case 0x0A15:
                str = "k";
                break;
            case 0x0A16:
                str = "K";
                break;
            case 0x0A17:
                str = "g";
                break;
            case 0x0A18:
                str = "G";
                break;
            case 0x0A19:
                str = "|";
                break;
            case 0x0A1A:
                str = "c";
                break;
            case 0x0A1B:
                str = "C";
                break;
            case 0x0A1C:
                str = "j";
                break;
            case 0x0A1D:
                str = "J";
                break;
            case 0x0A1E:
                str = "\\";
                break;
            case 0x0A1F:
                str = "t";
                break;
            case 0x0A20:
                str = "T";
                break;
            case 0x0A21:
                str = "f";
                break;
            case 0x0A22:
                str = "F";
                break;
            case 0x0A23:
                str = "x";
                break;
            case 0x0A24:
                str = "q";
                break;
            case 0x0A25:
                str = "Q";
                break;
            case 0x0A26:
                str = "d";
                break;
            case 0x0A27:
                str = "D";
                break;
            case 0x0A28:
                str = "n";
                break;
            case 0x0A2A:
                str = "p";
                break;
            case 0x0A2B:
                str = "P";
                break;
            case 0x0A2C:
                str = "b";
                break;
            case 0x0A2D:
                str = "B";
                break;
            case 0x0A2E:
                str = "m";
                break;
            case 0x0A2F:
                str = "X";
                break;
            case 0x0A30:
                str = "r";
                break;
            case 0x0A32:
                str = "l";
                break;
            case 0x0A33:
                str = "L";
                break;
            case 0x0A35:
                str = "v";
                break;
            case 0x0A36:
                str = "S";
                break;
            case 0x0A38:
                str = "s";
                break;
            case 0x0A39:
                str = "h";
                break;
            case 0x0A3C:
                str = "\u00E6";
                break;
            case 0x0A3E:
                str = "w";
                break;
            case 0x0A3F:
                str = "i";
                break;
            case 0x0A40:
                str = "I";
                break;

            // The ü form is chosen after a subjoined glyph. For example 'ਪ੍ਰੁ' builds 'p', then
            // 'pR' from the virama branch, and the aunkar sees 'R' and gives 'pRü'.
            case 0x0A41:
                if (previousCharacter != null && ('R' == cp1 || '@' == cp1
                        || '®' == cp1 || '´' == cp1 || 'H' == cp1)) {
                    str = "ü";
                } else if (previousCharacter != null && ")(+=.></?".indexOf(cp1) != -1) {
                    str = " u";
                } else {
                    str = "u";
                }
                break;

            case 0x0A42:
                // The set here is narrower than the one for 0x0A41: after '@' or '´' this case
                // gives plain "U".
                if (previousCharacter != null && ('R' == cp1 || '®' == cp1 || 'H' == cp1)) {
                    str = "¨";
                } else {
                    str = "U";
                }
                break;

            case 0x0A47:
                str = "y";
                break;

            case 0x0A48:
                str = "Y";
                break;
            case 0x0A4B:
                str = "o";
                break;
            case 0x0A4C:
                str = "O";
                break;
            case 0x0A4D:
                // Both 0x0A4D and 0x0A51 give "@". convertToAscii sends a virama here only when it
                // skips its own virama branch, which happens right after a sihari has been
                // inserted.
                str = "@";
                break;
            case 0x0A51:
                str = "@";
                break;
            case 0x0A59:
                str = "^";
                break;
            case 0x0A5A:
                str = "Z";
                break;
            case 0x0A5B:
                str = "z";
                break;
            case 0x0A5C:
                str = "V";
                break;
            case 0x0A5E:
                str = "&";
                break;
            // digits
            case 0x0A66:
                str = "0";
                break;
            case 0x0A67:
                str = "1";
                break;
            case 0x0A68:
                str = "2";
                break;
            case 0x0A69:
                str = "3";
                break;
            case 0x0A6A:
                str = "4";
                break;
            case 0x0A6B:
                str = "5";
                break;
            case 0x0A6C:
                str = "6";
                break;
            case 0x0A6D:
                str = "7";
                break;
            case 0x0A6E:
                str = "8";
                break;
            case 0x0A6F:
                str = "9";
                break;
            case 0x0A70:
                str = "M";
                break;
            case 0x0A71:
                str = "`";
                break;
            case 0x0A72:
                str = "e";
                break;
            case 0x0A73:
                str = "a";
                break;
            case 0x0A74:
                str = "<>";
                break;
            case 0x0A75:
                str = "´";
                break;
            case 0xF02B:
                str = "ou";
                break;
            case 0xF02C:
                str = "u";
                break;
            // Any code point that reaches here returns null. When a writer is given, the code
            // point is also reported in hex, prefixed with msgPrefix if that is non-null.
            default:
                if (writer != null) {
                    try {
                        writer.write((msgPrefix != null ? msgPrefix + ", " : "") + "Code Point:" + Integer.toHexString(cp) + " is missing in the map");
                        writer.newLine();
                    } catch (IOException ex) {
                        System.out.println((msgPrefix != null ? msgPrefix + ", " : "") + "Code Point:" + Integer.toHexString(cp) + " is missing in the map");
                    }
                }
                break;
        }


        return str;
    }

    /**
     * Maps the letter after a virama to its subjoined glyph. case_ picks the alternate glyph for
     * 0xA30, 0xA2F and 0xA39, and convertToAscii sets it for ra after 'k' and for a doubled
     * letter. Unlisted letters are reported and return null.
     */
    private static String getMappedPaireenString(int cp, boolean case_, String msgPrefix, BufferedWriter writer) {
        String str = null;
        switch (cp) {
            case 0xA30:
                if (case_) {
                    str = "®";
                } else {
                    str = "R";
                }
                break;
            case 0xA2F:
                if (case_) {
                    str = "Ï";
                } else {
                    str = "Î";
                }
                break;
            case 0xA1F:
                str = "†";
                break;
            case 0xA28:
                str = "˜";
                break;
            case 0xA24:
                str = "œ";
                break;
            // A virama followed by a space keeps both as "@ ", because the caller also consumes
            // the space.
            case 0x20:
                str = "@ ";
                break;
            case 0xA35:
                str = "Í";
                break;
            case 0xA39:
                if (case_) {
                    str = "@";
                } else {
                    str = "H";
                }
                break;
            case 0xA1A:
                str = "ç";
                break;
            default:
                if (writer != null) {
                    try {
                        writer.write((msgPrefix != null ? msgPrefix + ", " : "") + "Code Point:" + Integer.toHexString(cp) + " is missing in the map");
                        writer.newLine();
                    } catch (IOException ex) {
                        System.out.println((msgPrefix != null ? msgPrefix + ", " : "") + "Code Point:" + Integer.toHexString(cp) + " is missing in the map");
                    }
                }
                break;

        }
        return str;
    }

    /**
     * Passes no prefix and no writer, so unmapped code points are converted or dropped without any
     * report.
     */
    public static String convertToAscii(String utf16LEStr) {
        return convertToAscii(utf16LEStr, null, null);
    }

    /**
     * utf16LEStr must not be null, because its length is read in the loop condition. Each
     * character is consumed once, except where the virama branch advances i past the letters it
     * has joined.
     */
    public static String convertToAscii(String utf16LEStr, String msgPrefix, BufferedWriter writer) {
        StringBuilder asciiStr = new StringBuilder();
        // Set right after a sihari has been inserted. While it is set, a second sihari is not
        // moved, and a virama skips the joining branch and maps to "@". It is cleared whenever a
        // mapped value is appended.
        boolean modifyWi = false;
        // The output index where the latest appended letter group starts, which is where a sihari
        // is inserted. The virama branch never moves it, so a sihari after a conjunct lands before
        // the base letter: 'ਪ੍ਰਿ' gives 'p', then 'pR', then 'ipR'.
        int wi_cp_pos = 0;
        for (int i = 0; i < utf16LEStr.length(); i++) {
            int cp = utf16LEStr.codePointAt(i);
            // The Gurmukhi block plus the listed extra code points take the mapping path;
            // everything else goes to the switch below.
            if (cp <= 0xA7F && cp >= 0xA00 || cp == 0x0020 || cp == 0x964 || cp == 0x965
                    || cp == 0x0021 || cp == 0x262C || cp == 0x971 || cp == 0x903
                    || cp == 0xF02C
                    || cp == 0xF02B
                    || cp == 0x00A0 //NoBreak Space
            ) {
                // A virama joins the next code point as a subjoined glyph. The letter is read here
                // and skipped over, so the loop never maps it as a full letter.
                if (cp == 0xA4D && !modifyWi) {
                    String val = null;
                    // A virama at the very end leaves val null, and nothing is appended for it.
                    if (i + 1 < utf16LEStr.length()) {
                        int ncp = utf16LEStr.codePointAt(i + 1);
                        if (ncp != 0xA2F && ncp != 0xA39) {
                            // Ra after 'k' uses the alternate glyph, so 'ਕ੍ਰ' becomes 'k®' where
                            // other letters get 'R'.
                            if (ncp == 0xA30 && asciiStr.length() > 0 && asciiStr.charAt(asciiStr.length() - 1) == 'k') {
                                val = getMappedPaireenString(ncp, true, msgPrefix, writer);
                            } else {
                                val = getMappedPaireenString(ncp, false, msgPrefix, writer);
                            }
                            i += 1;
                        } else if (i + 3 >= utf16LEStr.length()) {
                            val = getMappedPaireenString(ncp, false, msgPrefix, writer);
                            i += 1;
                        } else if (0xA4D == (char) utf16LEStr.codePointAt(i + 2)
                                && ncp == utf16LEStr.codePointAt(i + 3)) {
                            // doubled subjoined letter
                            val = getMappedPaireenString(ncp, true, msgPrefix, writer);
                            // Skips the letter, the second virama and the repeated letter, so
                            // virama, ha, virama, ha produces a single '@', and a doubled ya
                            // produces 'Ï'.
                            i += 3;
                        } else {
                            val = getMappedPaireenString(ncp, false, msgPrefix, writer);
                            i += 1;
                        }
                    }
                    // If the helper returned null, i has already moved past the letter, so both
                    // the virama and that letter are dropped from the output.
                    if (val != null) {
                        asciiStr.append(val);
                        modifyWi = false;
                    }
                } else {
                    String val = null;
                    // A bindi directly after the 'w' glyph merges with it: the 'w' is removed and
                    // 'W' is appended in its place.
                    if (cp == 0xA02 && asciiStr.length() != 0 && asciiStr.charAt(asciiStr.length() - 1) == 'w') {
                        asciiStr.deleteCharAt(asciiStr.length() - 1);
                        val = "W";
                    } else if (cp == 0xA3C && asciiStr.length() != 0 && asciiStr.charAt(asciiStr.length() - 1) == 'g') {
                        asciiStr.deleteCharAt(asciiStr.length() - 1);
                        val = "Z";
                    } else if (cp == 0xA3C && asciiStr.length() != 0 && asciiStr.charAt(asciiStr.length() - 1) == 'j') {
                        asciiStr.deleteCharAt(asciiStr.length() - 1);
                        val = "z";
                    } else if (cp == 0xA3C && asciiStr.length() != 0 && asciiStr.charAt(asciiStr.length() - 1) == 's') {
                        asciiStr.deleteCharAt(asciiStr.length() - 1);
                        val = "S";
                    } else if (cp == 0xA3C && asciiStr.length() != 0 && asciiStr.charAt(asciiStr.length() - 1) == 'P') {
                        asciiStr.deleteCharAt(asciiStr.length() - 1);
                        val = "&";
                    } else if (cp == 0xA3C && asciiStr.length() != 0 && asciiStr.charAt(asciiStr.length() - 1) == 'K') {
                        asciiStr.deleteCharAt(asciiStr.length() - 1);
                        val = "^";
                    } else if (cp == 0xA3C && asciiStr.length() != 0 && asciiStr.charAt(asciiStr.length() - 1) == 'l') {
                        asciiStr.deleteCharAt(asciiStr.length() - 1);
                        val = "L";
                    } else {
                        // Passes the last output character so the vowel-sign cases can choose
                        // their variant; an empty output passes null.
                        val = getMappedString(cp,
                                asciiStr.length() > 0 ? asciiStr.charAt(asciiStr.length() - 1) : null, msgPrefix, writer);
                    }
                    // sihari is written before the letter it follows
                    if (0xA3F == cp && !modifyWi && asciiStr.length() > 0

                            && " )(+=><./?".indexOf(asciiStr.charAt(asciiStr.length() - 1)) == -1) {

                        // Inserts instead of appending, so 'ਕਿ' gives 'k' and then 'ik'. The move
                        // is skipped when the output is empty, after a sihari already moved, or
                        // when the output ends in a space or one of the listed signs; in those
                        // cases the sihari is appended in order.
                        asciiStr.insert(wi_cp_pos, val);
                        modifyWi = true;
                        // Moving the insert point to the end and skipping to the next code point
                        // keeps the sihari from also being appended below.
                        wi_cp_pos = asciiStr.length();
                        continue;
                    }

                    if (val != null) {
                        asciiStr.append(val);
                        // For 0xA75 the insert point stays on the letter before it, so a later
                        // sihari goes before that letter rather than between the letter and '´'.
                        if (0xA75 != cp) {
                            wi_cp_pos = asciiStr.length() - val.length();
                        }
                        modifyWi = false;
                    }
                }
            } else {
                // Characters outside the mapped set are copied, dropped or normalised here. Unlike
                // the mapping path, this path never returns null.
                switch (cp) {
                    // Special Characters:
                    case 0x003A:
                        // A colon gets the same glyph as the visarga code points 0x903 and 0xA03.
                        asciiStr.append("Ú");
                        break;
                    case 0x003B:
                        asciiStr.append((char) cp);
                        break;
                    case 0x2018:
                    case 0x2019:
                    case 0x201C:
                    case 0x201D:
                        asciiStr.append((char) cp);
                        break;
                    // Invisible and listed characters are dropped so they leave no mark in the
                    // output.
                    case 0xFEFF: // Byte Order Mark
                    case 0x200B: // Zero Width Space
                    case 0x200D: // Zero Width Joiner
                    case 0x202F: // Narrow No-Break Space
                    case 0xC0:
                    case 0xEB:
                    case 0xED:
                        break;
                    // Each of these width-specific spaces becomes one plain space.
                    case 0x2000: // En Quad
                    case 0x2001: // Em Quad
                    case 0x2002: // En Space
                    case 0x2003: // Em Space
                    case 0x2004: // Three-Per-Em Space
                    case 0x2005: // Four-Per-Em Space
                    case 0x2006: // Six-Per-Em Space
                    case 0x2007: // Figure Space
                    case 0x2008: // Punctuation Space
                    case 0x2009: // Thin Space
                    case 0x200a: // Hair Space
                    case 0x3000:
                    case 0x205F: // Medium Mathematical Space
                        asciiStr.append(" ");
                        break;
                    // All of these dash-like characters become the same em dash.
                    case 0x1680:
                    case 0x2012:
                    case 0x2013:
                    case 0x2014:
                    case 0x2015:
                        asciiStr.append("—");
                        break;
                    case 0x0021:
                    case 0x0022:
                    case 0x0023:
                    case 0x0024:
                    case 0x0025:
                    case 0x0027:
                    case 0x0028:
                    case 0x0029:
                    case 0x002a:
                    case 0x002b:
                    case 0x002c:
                    case 0x002d:
                    case 0x002e:
                    case 0x002f:
                    case 0x003D:
                    case 0x003F:
                    case 0x005F:
                    case 0x007B:
                    case 0x007D:
                    case 0x0091:
                    case 0x0092:
                    case 0x0093:
                    case 0x0094:
                            asciiStr.append((char) cp);
                        break;
                    case 0x2026:
                        asciiStr.append("…");
                        break;
                    // These private-use code points are dropped by appending an empty string.
                    case 0xF02E:
                    case 0xF034:
                    case 0xF03D:
                    case 0xF045:
                    case 0xF046:
                    case 0xF047:
                    case 0xF048:
                    case 0xF049:
                    case 0xF04A:
                    case 0xF04B:
                    case 0xF04C:
                    case 0xF04D:
                    case 0xF04E:
                    case 0xF04F:
                    case 0xF050:
                    case 0xF051:
                        asciiStr.append("");
                        break;
                    // Any other character is copied through as a single char. When a writer is
                    // given, it is also reported as replicated rather than missing.
                    default:
                        asciiStr.append((char) cp);
                        if (writer != null) {
                            try {
                                writer.write((msgPrefix != null ? msgPrefix + ", " : "") + "Code Point:" + Integer.toHexString(cp) + " is not mapped and is being replicated");
                                writer.newLine();
                            } catch (IOException ex) {
                                System.out.println((msgPrefix != null ? msgPrefix + ", " : "") + "Code Point:" + Integer.toHexString(cp) + " is not mapped and is being replicated");
                            }
                        }
                        break;
                }

            }
        }
        // The result is the builder's content, including all insertions and replacements made
        // while scanning.
        return asciiStr.toString();
    }
}
