/*
 * Splits a search query string into tokens and records, for each token, the query syntax it
 * carries: quotes, brackets, leading or trailing wildcards, and a trailing fuzzy or proximity
 * marker with its number. parse matches the text against TERM_REGEX and picks one of three private
 * constructors according to which alternative matched. The first two constructors strip a marker
 * or the outer brackets from value as they record them. The third takes a suffix that parse has
 * already read. The flag getters compute lazily and cache their answer in boxed fields, and
 * getValue and toString put a marker back onto the stripped text for output.
 */
package com.search.gurbani.lucene.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class Term {

  /**
   * Alternatives in order: a phrase in either accepted quote character with an optional non-space
   * suffix (group 3 content, group 5 suffix), a single-quoted text (group 6), a bracketed text
   * without nested brackets plus an optional suffix (groups 7 whole, 8 content, 9 suffix), and
   * otherwise any run of non-space characters.
   */
  private static final Pattern TERM_REGEX = Pattern.compile("(([\"\\u2033])([^\"\\u2033]*)([\"\\u2033])([^\\s]*)?)|'([^']*)'|([(]([^)(]*)[)]([^\\s]*)?)|[^\\s]+");
  /**
   * Matched against a whole phrase suffix: either marker character, then optional digits captured
   * in group 1; for example "~3" captures "3", and a bare "~" captures an empty group.
   */
  private static final Pattern PROXIMITY_REGEX = Pattern.compile("[~\\u223C](\\d*)");

  private String value;
  /**
   * Tri-state caches where null means not yet computed; the constructors preset some of them and
   * the lazy getters fill in the rest on first use.
   */
  private Boolean hasQuotes;
  private Boolean hasBrackets;
  private Boolean hasPrefixWildcard;
  private Boolean hasPostfixWildcard;
  private Boolean hasFuzzyMarker;
  private Boolean hasProximityMarker;
  /**
   * Integer part of the number after a marker, or the proximity distance of a quoted phrase; null
   * when no number was given, in which case getDistance reports 20.
   */
  private Integer distance;
  /**
   * Clamped to 0..1 by the marker scan, and 0.5 when no number follows the marker or the number
   * does not parse.
   */
  private float fuzzySimilarity = 0.5F;
  private Boolean hasCharsWithAltRepresentation;

  private Term(String value) {
    this.value = value;
    // Must run after initMetadataMarker, because the marker scan strips a trailing fuzzy or
    // proximity suffix from value and hasBrackets then finds the outer brackets in what remains.
    this.initMetadataMarker();
    this.hasBrackets();
    // Checks the text as it was passed in, not the field after stripping, because the parameter
    // shadows the field.
    this.hasCharsWithAltRepresentation = this.hasCharsFromAlternateGroups(value);
  }

  /**
   * Used for bracketed text without a suffix: value is already the bracket content, so hasBrackets
   * is preset and hasBrackets() never strips it a second time.
   */
  private Term(final String value, final boolean hasBrackets) {
    this.value = value;
    this.hasBrackets = hasBrackets;
    this.initMetadataMarker();
    this.hasCharsWithAltRepresentation = this.hasCharsFromAlternateGroups(value);
  }

  /**
   * Used for quoted phrases: parse has already split off and read the suffix, so the marker scan
   * is skipped and the quote, proximity and fuzzy flags are set directly.
   */
  private Term(final String value, final boolean hasProximityMarker, final Integer distance) {
    this.value = value;
    this.hasQuotes = true;
    this.hasProximityMarker = hasProximityMarker;
    this.distance = distance;
    this.hasFuzzyMarker = false;
    this.hasCharsWithAltRepresentation = this.hasCharsFromAlternateGroups(value);
  }

  private boolean hasCharsFromAlternateGroups(String term) {
    boolean hasChars = false;
    if (term != null && term.length() > 0) {
      Iterator<String> iterator = this.getAltCharGroups().iterator();
      while (iterator.hasNext()) {
        String group = iterator.next();
        Stream<Character> stringStream//
                = IntStream.range(0, group.length()).mapToObj(group::charAt);

        // A character counts only when its first occurrence lies after position 0, since indexOf
        // must return more than 0; an occurrence at position 0 or no occurrence both fail.
        boolean isAltChar = stringStream.anyMatch((chr) -> term.indexOf(chr) > 0);
        if (isAltChar) {
          hasChars = true;
          break;
        }
      }
    }
    return hasChars;
  }

  /**
   * Builds a new set on each call. The set holds one group, and the scan above stops at the first
   * group that has a hit.
   */
  public Set<String> getAltCharGroups() {
    Set<String> altCharGroups = new HashSet<>();
    altCharGroups.add("R\u00AE");
    return altCharGroups;
  }

  /**
   * Get count of consecutive escape chars from specific index in reverse direction
   *
   * @param lastIndex starting of the reverse search
   */
  private static int getConsecutiveEscapeCharCountFromEnd(final String str, final int lastIndex) {
    // A negative lastIndex passes this check, and the loop below then counts 0.
    if (lastIndex >= str.length()) {
      throw new IndexOutOfBoundsException("Last Index : " + lastIndex + " is greater than length of string : " + str);
    }
    int count = 0;
    // Example: for the characters a, b, backslash, backslash, star, with lastIndex 3, the loop
    // counts 2 and stops at b.
    for (int i = lastIndex; i >= 0 && str.charAt(i) == '\\'; i--) {
      count++;
    }

    return count;
  }

  /**
   * Check if character at specific index is not escaped, it will be considered escaped only when char lies between odd number of escape characters \\
   *
   * @return true when not escaped
   */
  private static boolean isNotEscaped(final String str, final int index) {
    // Callers pass the index just before the character in question; one backslash before a '*'
    // gives a count of 1, so the '*' is escaped, while two give 2 and the '*' stands.
    return getConsecutiveEscapeCharCountFromEnd(str, index) % 2 == 0;
  }

  public float getFuzzySimilarity() {
    return fuzzySimilarity;
  }

  public String getValue(boolean raw) {

    String result = this.value;

    // Quoted phrases take precedence: they get "~distance" only when a distance was parsed, and
    // never the similarity. For example, a phrase with distance 3 prints as the quoted text
    // followed by "~3", while a fuzzy term "word" prints as "word~0.5" by default.
    if(hasQuotes() && !raw) {
      if(hasDistance()) {
        return new StringBuilder().append(this.value).append('~').append(getDistance()).toString();
      } else {
        return this.value;
      }
    }
    else if (hasFuzzyMarker() && !raw) {
      return new StringBuilder().append(this.value).append('~').append(getFuzzySimilarity()).toString();
    }

    return result;
  }

  boolean hasQuotes() {
    if (hasQuotes == null) {
      hasQuotes = false;
      // Only the straight double quote counts here; parse rewraps both quote styles with it.
      if (value != null && value.length() > 1) {
        char start = value.charAt(0);
        char end = value.charAt(value.length() - 1);
        if ('"' == start && '"' == end)
          hasQuotes = true;
      }
    }
    return hasQuotes;
  }

  boolean hasPrefixWildcard() {
    if (hasPrefixWildcard == null) {
      hasPrefixWildcard = Boolean.FALSE;
      if (value != null && value.length() > 0) {
        char start = value.charAt(0);
        // A leading character cannot be preceded by an escape, so no escape check is needed here.
        hasPrefixWildcard = '*' == start || '?' == start;
      }
    }
    return hasPrefixWildcard;
  }

  public boolean hasCharsWithAltRepresentation() {
    if(hasCharsWithAltRepresentation == null) {
      hasCharsWithAltRepresentation = false;
    }
    return hasCharsWithAltRepresentation;
  }

  private void initPostFixFlags() {
    if (hasPostfixWildcard == null) {
      hasPostfixWildcard = Boolean.FALSE;
      int length = value != null ? value.length() : 0;
      if (length > 0) {
        char end = value.charAt(length - 1);
        if ('*' == end || '?' == end) {
          // length - 2 is the character before the wildcard. For a one-character value it is -1,
          // which counts as not escaped, so "*" on its own is a postfix wildcard.
          if (isNotEscaped(value, length - 2)) {
            hasPostfixWildcard = Boolean.TRUE;
          }
        }
      }
    }
  }

  boolean hasPostfixWildcard() {
    initPostFixFlags();
    if (hasPostfixWildcard.booleanValue()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The first call also strips the outer brackets from value, which changes what getValue returns.
   * For example, "(ab)" becomes "ab", while "(ab" followed by a backslash and ")" keeps its
   * brackets because the closing bracket is escaped.
   */
  boolean hasBrackets() {
    if (hasBrackets == null) {
      hasBrackets = false;
      if (value != null && value.length() > 0) {
        char start = value.charAt(0);
        int index = value.length() - 1;
        char end = value.charAt(index);
        //Check that if ends are brackets, if so don't consider as the brackets inside the term given by user as fugitives

        if ('(' == start && ')' == end) {
          //check for immediate previous character for index should not be escape
          if (isNotEscaped(value, index - 1)) {
            hasBrackets = true;
          }
        }

        if (hasBrackets && value.length() > 1) {
          value = value.substring(1, index);
        }
      }
    }
    return hasBrackets;
  }

  boolean hasWildcardOnEitherEnds() {
    return hasPrefixWildcard() || hasPostfixWildcard();
  }

  /**
   * Scans backwards from the last character over a run of digits and dots. The first other
   * character ends the scan, and it is a marker only if it is an unescaped '~' or the alternate
   * marker character. Position 0 is never examined, so a marker at the very start is not
   * recognised.
   */
  private void initMetadataMarker() {
    if (hasFuzzyMarker == null) {
      hasFuzzyMarker = false;
      int length = value != null ? value.length() : 0;
      if (length > 0) {
        length--;

        char chr;
        int index = length;
        int edIndex = -2;
        int stIndex = -2;
        // scan backwards over the trailing number until the fuzzy marker is reached
        while (index > 0) {
          chr = value.charAt(index);
          if ((chr >= '0' && chr <= '9') || '.' == chr) {
            if (length == index) {
              edIndex = index;
              stIndex = index;
              index--;
              continue;
            } else if (index == --stIndex) {
              stIndex = index;
              index--;
              continue;
            } else {
              edIndex = -2;
              stIndex = -2;
            }
          } else if ('~' == chr) {
            if (isNotEscaped(value, index - 1)) {
              hasFuzzyMarker = true;
            }
          } else if ('\u223C' == chr) {
            hasFuzzyMarker = true;
          }
          if (hasFuzzyMarker) {
            if (edIndex >= 0 && stIndex >= 0) {
              try {
                // Example: for "word~0.8" the run spans indexes 5 to 7, so the value parses as 0.8
                // with distance 0. For "word~2" it parses as 2.0, giving distance 2 and a
                // similarity clamped to 1.0.
                fuzzySimilarity = Float.parseFloat(value.substring(stIndex, edIndex + 1));
                distance = (int) fuzzySimilarity;
                if (fuzzySimilarity > 1.0F) {
                  fuzzySimilarity = 1.0F;//set it to max if value is greater than 1
                } else if (fuzzySimilarity < 0.0F) {
                  fuzzySimilarity = 0.0F;//set it to min if value is less than 0
                }
              } catch (NumberFormatException e) {
                //invalid number, take the default
                fuzzySimilarity = 0.5F;
              }
              // stIndex - 1 is the marker's index, so this cut removes both the marker and the
              // number; "word~0.8" becomes "word".
              value = value.substring(0, stIndex - 1);
            } else {
              //0.5F default distance
              value = value.substring(0, length);
            }
          }
          break;
        }
      }
    }

    // On a quoted value the marker found above moves to the proximity flag and the fuzzy state is
    // reset, while distance keeps the parsed integer.
    if(hasProximityMarker == null) {
      //Proximity has higher priority
      hasProximityMarker = false;
      if (hasQuotes()) {
        hasProximityMarker = hasFuzzyMarker;
        hasFuzzyMarker = false;
        fuzzySimilarity = 0.5F;
      }
    }

  }

  public Boolean hasProximityMarker() {
    return hasProximityMarker;
  }
  boolean hasFuzzyMarker() {
    return hasFuzzyMarker;
  }
  public boolean hasDistance() {
    return distance != null;
  }

  public int getDistance() {
    if(hasDistance()) {
      return distance;
    }
    // Fallback distance used when no number followed the marker.
    return 20;
  }

  public static List<Term> parse(final String queryString) {
    final List<Term> tokens = new ArrayList<>();
    Matcher m = TERM_REGEX.matcher(queryString);
    while (m.find()) {
      // The non-empty capture group tells which alternative matched; empty quotes and empty single
      // quotes fall through to the last branch as plain text.
      if(!TextUtils.isEmpty(m.group(3))) {
        String term_dist = m.group(5);
        if(term_dist != null && term_dist.length() > 0) {
          Matcher m_dist = PROXIMITY_REGEX.matcher(term_dist);
          // The whole suffix must match: "~3" gives distance 3 and a bare "~" gives proximity with
          // no distance. Anything else, such as "abc" or "~3x", is glued back after the closing
          // quote as plain phrase text.
          if(m_dist.matches()) {
            String distanceStr = m_dist.group(1);
            Integer distance = null;
            if(distanceStr != null && distanceStr.length() > 0)
              distance = Integer.parseInt(distanceStr.trim());
            // Rewrapping with the straight double quote normalises either opening quote character
            // so that hasQuotes recognises the phrase.
            tokens.add(new Term(wrap(m.group(3), '"'), true, distance));
          } else {
            tokens.add(new Term(wrap(m.group(3), '"') + term_dist, false, null));
          }
        } else {
          tokens.add(new Term(wrap(m.group(3), '"'), false, null));
        }

      } else if(!TextUtils.isEmpty(m.group(6))) {
        // Single-quoted text keeps its quotes and goes through the full constructor, so a trailing
        // marker inside it is still scanned.
        tokens.add(new Term(wrap(m.group(6), '\'')));
      } else if (!TextUtils.isEmpty(m.group(7))) {

        // Passes only the bracket content when there is no suffix; with a suffix the whole text
        // goes through the marker scan, which strips the suffix, and then the bracket check.
        if(!TextUtils.isEmpty(m.group(8)) && TextUtils.isEmpty(m.group(9))) {
          tokens.add(new Term(m.group(8), true));
        }
        else {
          tokens.add(new Term(m.group(7)));
        }
      }
      else if (!TextUtils.isEmpty(m.group())) {
        tokens.add(new Term(m.group(0)));
      }
    }
    return tokens;
  }

  private static String wrap(String value, final char ch) {
    return ch + value + ch;
  }

  @Override
  public String toString() {
    return getValue(false);
  }
}
