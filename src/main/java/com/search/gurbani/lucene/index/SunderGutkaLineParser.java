package com.search.gurbani.lucene.index;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses lines of the form "content (note) (Title:H1)". A tag token is treated as a title only
 * when it matches Title:H1 to H3.
 */
public class SunderGutkaLineParser extends LineParser
{
	private static final Pattern TITLE_REGX = Pattern.compile("\\s{0,}Title:H[1-3]\\s{0,}", Pattern.MULTILINE);

	private Matcher mTitleRegXMatcher = TITLE_REGX.matcher("");

	private boolean mIsTitle = false;
	private String mTagType = "";

	public SunderGutkaLineParser()
	{

	}

	public SunderGutkaLineParser(String line)
	{
		parse(line);
	}

	public void parse(String line)
	{
		// Resets every field first, so one parser can be reused across lines.
		mIsTitle = false;
		mTagType = "";
		mLineContent = "";
		mInitialLetters = "";
		mIsGurmukhiLine = true;

		// Line Processing
		// Lets tokenize the line
		String[] tokens = fastSplit(line, "()");

		// First, check for a line that carries a tag token
		if (tokens.length == 3 || tokens.length == 2)
		{
			// Determine the line content
			if (tokens.length == 3)
			{
				// A middle token is kept in parentheses in the line content
				mLineContent = tokens[0].trim() + " (" + tokens[1].trim() + ')';
			}
			else if (tokens.length == 2)
			{
				mLineContent = tokens[0].trim();
			}

			// The last token is the tag token
			String token = tokens.length == 3 ? tokens[2] : tokens[1];
			token = token.trim();

			// Determine if the line type is Title or not
			if (mTitleRegXMatcher.reset(token).matches())
			{
				mIsTitle = true;

				// For a title, the tag type is the part after the colon, for example "H2".
				tokens = fastSplit(token, ':');

				if (tokens.length == 2)
				{
					mTagType = tokens[1].trim();
				}
				else
				{
					// This is reached only if the tag holds an extra colon, which the title
					// pattern normally rules out.
					throw new RuntimeException("Parsing exception: Incorrect header token: " + token + " in line: " + line);
				}
			}
		}
		else if (tokens.length == 1)
		{
			mLineContent = tokens[0].trim();
		}
		else if (tokens.length == 0)
		{
			// Most likely an empty line, ignore
			return;
		}
		else
		{
			// Line is not usable
			throw new RuntimeException("Parsing exception: Line contains more that 2: " + line);
		}

		// Generate firstCharInd
		mInitialLetters = LineParser.generateFirstCharIndex(mLineContent);
	}

	public String getInitialLetters()
	{
		return mInitialLetters;
	}

	public boolean isTitle()
	{
		return mIsTitle;
	}

	public String getTagType()
	{
		return mTagType;
	}
}
