/*
 * Rewrites a character sequence one character at a time, copying most characters unchanged and
 * replacing a fixed set of letters with other characters. For many letters the code peeks at the
 * next character, and sometimes the one after it. When they form a known pair or triple, it writes
 * the replacement and advances the index past the characters it used. A single static method does
 * all the work with no shared state, so calls are independent of each other.
 */
package com.search.gurbani.unicode;

/**
 * Maps text typed in the Gurmukhi font encoding to the Hindi font encoding,
 * handling letters that combine with the following character.
 */
public class GurmukhiToHindiFontMapper {

    /**
     * Throws NullPointerException on null input, since s.length() is called at once; an empty
     * sequence returns an empty string. Every lookahead is guarded by i < s.length() - 1, so a
     * letter in the last position always falls to its else branch and is copied or mapped alone.
     */
    public static String convert(CharSequence s) {
        // Capacity starts at the input length only as a hint: expansions such as 'Z' to two
        // characters make the output longer, and the StringBuffer grows as needed.
        StringBuffer buf = new StringBuffer(s.length());
        // Cases also advance i themselves (i++ or i += 2) to consume lookahead characters, so a
        // consumed character is never examined again as a lead character.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case 'm':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('\u00b5');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;
                case 0xB5:
                case 0x3BC:
                    buf.append('M');
                    break;
                case 'n':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('\u00f1');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;
                case 'B':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('\u2122');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                // 'Z', 'L', '&', '^' and 'z' each expand to two characters without looking ahead.
                case 'Z':
                    buf.append("g\u00e6");
                    break;

                case 'A':
                    // Only the pair "AY" is rewritten, to "Ey"; 'A' before anything else is
                    // copied.
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 'Y'))) {
                        buf.append("Ey");
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'L':
                    buf.append("l\u00e6");
                    break;
                case '&':
                    buf.append("P\u00e6");
                    break;
                case 'K':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('$');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case '^':
                    buf.append("K\u00e6");
                    break;

                case '~':
                    if (i < s.length() - 1 && s.charAt(i + 1) == 'C') {
                        buf.append("\u00e7C");
                        i++;
                    } else {
                        buf.append("");
                    }
                    break;

                // '>' is always removed from the output.
                case '>':
                    buf.append("");
                    break;

                case 'j':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('^');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'z':
                    buf.append("j\u00e6");
                    break;

                case 'k':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('#');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case '|':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('|');
                        buf.append('\u0178');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                // The four lookahead tests are tried in order, and the first match wins. The inner
                // break statements leave the switch just as the final break does.
                case 's':
                    if (i < s.length() - 1) {
                        if (s.charAt(i + 1) == 0x2020) {
                            buf.append("\u00c6t");
                            i++;
                            break;
                        } else if (s.charAt(i + 1) == 0xE7) {
                            buf.append("\u00c6c");
                            i++;
                            break;
                        } else if ((s.charAt(i + 1) == 0xCE) || (s.charAt(i + 1) == 0xB4)) {
                            buf.append('\u00c6');
                            buf.append('X');
                            i++;
                        } else if ((s.charAt(i + 1) == '~') && (i < s.length() - 2)) {
                            if (s.charAt(i + 2) == 'K') {  // s~K
                                // "s~K" becomes "s#K" and all three characters are consumed.
                                buf.append("s#K");
                                i += 2;
                            } else {
                                buf.append(c);
                            }
                        } else {
                            buf.append(c);
                        }
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'f':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('f');
                        buf.append('\u0178');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 0x0153:  // \u0153
                    buf.append('\u00D5');
                    break;

                // Only a following 'y' or 'I' combines with 'e'. An 'e' consumed by the 'i' case
                // never reaches here: "iey" gives "e" then 'y', so the result is "ey".
                case 'e':
                    if (i < s.length() - 1 && s.charAt(i + 1) == 'y') {
                        buf.append("E");
                        i++;
                    } else if (i < s.length() - 1 && s.charAt(i + 1) == 'I') {
                        buf.append("e\u00E9");
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                // Capital 'E' always expands to "Ao", while "ey" collapses to a single 'E' in the
                // case above.
                case 'E':
                    buf.append("Ao");
                    break;

                case 'x':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('&');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'i':
                    if (i < s.length() - 1 && s.charAt(i + 1) == 'e') {
                        buf.append("e");
                        i++;
                    } else if (i < s.length() - 1 && s.charAt(i + 1) == 'q') {
                        if (i < s.length() - 2) {
                            if ((s.charAt(i + 2) == 'R') || (s.charAt(i + 2) == '\u00ae')) {
                                buf.append("i\u00BB");
                                i += 2;
                            } else {
                                buf.append(c);
                            }
                        } else {
                            buf.append(c);
                        }
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'g':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('\u00a9');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                // 'H' is lowered to 'h', while "hR" is rewritten to "HR" in the next case.
                case 'H':
                    buf.append('h');
                    break;

                case 'h':
                    if (i < s.length() - 1 && s.charAt(i + 1) == 'R') {
                        buf.append("HR");
                        i++;
                    } else if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('h');
                        buf.append('\u0178');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'q':
                    if (i < s.length() - 1 && s.charAt(i + 1) == 'R') {
                        buf.append('\u00BB');
                        i++;
                    } else if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('\u0153');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'Q':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('\u0152');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'V':
                    if (i < s.length() - 1 && s.charAt(i + 1) == 'u') {
                        buf.append("V\u00a3");
                        i++;
                    } else if (i < s.length() - 1 && s.charAt(i + 1) == 'U') {
                        buf.append("V\u00a2");
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case '`':
                    if (i < s.length() - 1 && s.charAt(i + 1) == 'C') {
                        buf.append("\u00e7C");
                        i++;
                    } else {
                        buf.append("");
                    }
                    break;

                case 'd':
                    // 0xCD is tested before 0xB4 and 0xCE. Unlike most letters, the 0xB4/0xCE
                    // branch here emits one character with no 'X' after it.
                    if (i < s.length() - 1 && s.charAt(i + 1) == 0xCD) {    // dÍ = ù
                        buf.append('\u00f9');
                        i++;
                    } else if (i < s.length() - 1 && s.charAt(i + 1) == 'R') {    // dR = d‰
                        buf.append("d\u2030");
                        i++;
                    } else if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {    // dÎ = Ö
                        buf.append('\u00D6');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'p':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('\u201a');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'a':
                    if (i < s.length() - 1 && s.charAt(i + 1) == 'u') {    // au = a
                        buf.append('a');
                        i++;
                    } else if (i < s.length() - 1 && s.charAt(i + 1) == 'U') {    // aU = å
                        buf.append('\u00e5');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'b':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('\u2039');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'r':
                    // 'r' absorbs a following 'u' or 'U' into '{' or '}' respectively.
                    if (i < s.length() - 1 && s.charAt(i + 1) == 'u') {
                        buf.append('{');
                        i++;
                    } else if (i < s.length() - 1 && s.charAt(i + 1) == 'U') {
                        buf.append('}');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                case 'D':
                    if (i < s.length() - 1 && ((s.charAt(i + 1) == 0xB4) || (s.charAt(i + 1) == 0xCE))) {
                        buf.append('\u00ce');
                        buf.append('X');
                        i++;
                    } else {
                        buf.append(c);
                    }
                    break;

                // Characters with no case, including digits, spaces and any non-Latin text, pass
                // through unchanged.
                default:
                    buf.append(c);
                    break;
            }
        }
        // The buffer's contents are returned as a new String; the input sequence is never
        // modified.
        return buf.toString();
    }
}
