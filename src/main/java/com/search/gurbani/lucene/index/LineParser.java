/*
 * Shared helpers for line parsers: two splitting routines and the first-letters index builder,
 * plus content fields that the parse methods of subclasses fill in.
 */
package com.search.gurbani.lucene.index;

import com.search.gurbani.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public abstract class LineParser
{
	protected static final Pattern COMMA_REGX = Pattern.compile(",", Pattern.MULTILINE);
	protected static final Pattern DASH_REGX = Pattern.compile("-", Pattern.MULTILINE);
	protected static final Pattern STOP_CHAR_REGX = Pattern.compile("[iouwyHIMNORUWY\\[\\]!@\uf7a3<>\uf7a4\uf79c0123456789\u05e1\u05e2\u05e2\u05e4\u05e5\u05e6\u05e7\u05e8\u05e9\u05ea]", Pattern.MULTILINE);

	public static final Pattern WHITESPACE_REGX = StringUtils.WHITESPACE_REGX;

	public static final Pattern COLON_REGEX = Pattern.compile(":", Pattern.MULTILINE);
	
	protected String mInitialLetters = "";
	protected boolean mIsGurmukhiLine = true;

	/**
	 * Splits on any character of delim, trimming pieces and dropping empty ones, but the text
	 * after the last delimiter is kept untrimmed. For example, "ab (cd) ef" with "()" gives "ab",
	 * "cd" and " ef".
	 */
	protected String[] fastSplit(String str, String delim)
	{
		List<String> list = new ArrayList<String>();

		if ((str != null) && (str.length() > 0))
		{
			char[] chars = str.toCharArray();
			int lastIndex = 0;

			for (int i = 0; i < chars.length; ++i)
			{
				if (delim.indexOf(chars[i]) >= 0)
				{
					String word = str.substring(lastIndex, i).trim();

					if (word.length() > 0)
					{
						list.add(word);
					}

					lastIndex = i + 1;
				}
			}

			if (lastIndex < str.length())
			{
				list.add(str.substring(lastIndex));
			}
		}

		return list.toArray(new String[0]);
	}

	/**
	 * Keeps empty pieces between adjacent delimiters and trims nothing, so "a::b" gives "a", ""
	 * and "b"; a trailing delimiter adds no empty piece.
	 */
	protected String[] fastSplit(String str, char delim)
	{
		List<String> list = new ArrayList<String>();

		if ((str != null) && (str.length() > 0))
		{
			int lastIndex = 0;
			int currentIndex = str.indexOf(delim);

			while (currentIndex >= 0)
			{
				list.add(str.substring(lastIndex, currentIndex));
				lastIndex = currentIndex + 1;
				currentIndex = str.indexOf(delim, lastIndex);
			}

			if (lastIndex < str.length())
			{
				list.add(str.substring(lastIndex));
			}
		}

		return list.toArray(new String[0]);
	}

	private static Character getFirstSearchableChar(String word)
	{
		Character returnChar = null;
		// The pattern's source text serves as a plain character set, so its brackets and backslash
		// are skipped too. The result is null when no character of the word qualifies.
		String stopChars = STOP_CHAR_REGX.pattern();

		for (int i = 0; i < word.length(); ++i)
		{
			char c = word.charAt(i);

			if (stopChars.indexOf(c) < 0)
			{
				returnChar = c;
				break;
			}
		}

		return returnChar;
	}

	/**
	 * Joins the first searchable character of each space-separated word and skips words that have
	 * none. For example, "abc ide" gives "ad", since 'i' is in the stop set.
	 */
	public static String generateFirstCharIndex(String line)
	{
		StringTokenizer strSt = new StringTokenizer(line, " ");

		StringBuilder sb = new StringBuilder();

		while (strSt.hasMoreTokens())
		{
			String word = strSt.nextToken();

			if ( !"".equals(word))
			{
				Character c = getFirstSearchableChar(word);

				if (c != null)
				{
					sb.append(c);
				}
			}
		}

		return sb.toString().trim();
	}

	protected String mLineContent = "";

	public String getLineContent()
	{
		return mLineContent;
	}
}
