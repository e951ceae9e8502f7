package com.search.gurbani.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers for Gurmukhi text: whitespace splitting, the Ik Onkar correction ('>' removed)
 * and Larivaar text, where the words run together joined by a zero-width space (ZLWP/ZLSP) so that
 * the line can still be broken and the words told apart.
 */
public final class StringUtils
{
    /** The zero-width space that joins the words of a Larivaar line. */
    private static final char ZERO_LENGTH_WHITE_SPACE = '\u200b';

    /**
     * Any run of whitespace, newlines included, counts as one word separator.
     */
    public static final Pattern WHITESPACE_REGX = Pattern.compile("\\s+", Pattern.MULTILINE);

    private static final Pattern GREATER_THAN_REGX = Pattern.compile(">");

    /** A matcher of '>' per thread, reset to the text before use. */
    public static final ThreadLocal<Matcher> GREATER_THAN_MATCHER_THREADLOCAL = new ThreadLocal<Matcher>()
    {
        @Override
        protected Matcher initialValue()
        {
            // Starts on an empty input; each use resets it to the real text first.
            return GREATER_THAN_REGX.matcher("");
        }
    };

    private StringUtils()
    {
    }

    /**
     * A Larivaar line: the content with its words joined by zero-width spaces, and the words
     * themselves, in order.
     */
    public static final class StringWithZLWP
    {
        public final String mContent;
        public final List<CharSequence> mTokens;

        StringWithZLWP(String content, List<CharSequence> tokens)
        {
            mContent = content;
            mTokens = tokens;
        }
    }

    /**
     * Replaces what the matcher matches (if a matcher is given) with replacement, then joins the
     * words of the text by a single zero-width space each.
     */
    public static StringWithZLWP replaceAllAndStripWhiteSpaceWithZLWP(Matcher matcher, String text, String replacement)
    {
        String content = text;
        if (matcher != null)
        {
            // Reset so a reused matcher, such as the thread-local one, matches from the start of
            // this text and not a previous one.
            matcher.reset(content);
            content = matcher.replaceAll(replacement);
        }
        final List<CharSequence> tokens = new ArrayList<CharSequence>();
        final StringBuilder sb = new StringBuilder(content.length());
        // trim keeps split from giving a leading empty word. Example: "  a  b " gives content "a",
        // zero-width space, "b" and tokens [a, b].
        for (String word : WHITESPACE_REGX.split(content.trim()))
        {
            // An empty or all-whitespace text still splits into one empty string, which is dropped
            // here, giving "" and no tokens.
            if (word.length() == 0)
            {
                continue;
            }
            // The separator goes only between words, so the content never starts or ends with one.
            if (sb.length() > 0)
            {
                sb.append(ZERO_LENGTH_WHITE_SPACE);
            }
            sb.append(word);
            tokens.add(word);
        }
        return new StringWithZLWP(sb.toString(), tokens);
    }

    /**
     * Splits a Larivaar text on its zero-width spaces.
     */
    public static CharSequence[] tokenizeOnZLSP(CharSequence text)
    {
        final List<CharSequence> tokens = new ArrayList<CharSequence>();
        int start = 0;
        final int length = text.length();
        for (int i = 0; i < length; i++)
        {
            if (text.charAt(i) == ZERO_LENGTH_WHITE_SPACE)
            {
                // Leading, trailing or doubled zero-width spaces give no empty tokens: "a", two
                // separators, "b" gives [a, b].
                if (i > start)
                {
                    tokens.add(text.subSequence(start, i));
                }
                start = i + 1;
            }
        }
        if (length > start)
        {
            tokens.add(text.subSequence(start, length));
        }
        return tokens.toArray(new CharSequence[tokens.size()]);
    }
}
