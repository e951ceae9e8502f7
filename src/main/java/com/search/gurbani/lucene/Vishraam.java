/*
 * Removes or replaces the vishraam pause markers in a line of text, or records the span of the
 * word that follows each marker. Spans are measured in the line with all markers removed, so they
 * line up with the output of trimVishraams.
 */
package com.search.gurbani.lucene;

import java.util.ArrayList;

public class Vishraam
{
	public enum VishraamType
	{
		SHORT, LONG
	}

	public static CharSequence SHORT_VISHRAAM_TYPE = ";";
	public static CharSequence LONG_VISHRAAM_TYPE = ",";

	public VishraamType mType;
	public int mStartIndex;
	public int mEndIndex;

	public Vishraam(VishraamType type, int start, int end)
	{
		this.mType = type;
		this.mStartIndex = start;
		this.mEndIndex = end;
	}

	public static String trimVishraams(String line)
	{
		return line.replaceAll("[;,]", "");
	}

	public static String replaceVishraamsWithSpace(String line)
	{
		return line.replaceAll("[;,]", "\u00A0\u00A0");
	}
	
	public static String replaceVishraamsWith(String line, String with)
	{
		return line.replaceAll("[;,]", with);
	}

	public static ArrayList<Vishraam> getSortedVishraams(String line)
	{
		ArrayList<Vishraam> vishraams = new ArrayList<Vishraam>();
		// Counts the marker characters seen so far, including the current marker; subtracting it
		// turns an index in the raw line into an index in the marker-free line.
		int toTrimLength = 0;
		CharSequence shortVishraamChar = SHORT_VISHRAAM_TYPE;
		CharSequence longVishraamChar = LONG_VISHRAAM_TYPE;
		VishraamType vishraamType = VishraamType.LONG;

		for (int i = 0; i < line.length(); ++i)
		{
			int endVishraam = -1;
			int j=0;
			
			if (line.charAt(i) == longVishraamChar.charAt(0))
			{
				endVishraam = i;
				vishraamType = VishraamType.LONG;

				// Extends the match over the later characters of a multi-character marker; a
				// one-character marker stops at once and leaves j at i+1.
				for (j = i + 1; j < line.length(); ++j)
				{
					if (j - i < longVishraamChar.length() && line.charAt(j) == longVishraamChar.charAt(j - i))
					{
						endVishraam = j;
					}
					else
					{
						break;
					}
				}
			}
			else if (line.charAt(i) == shortVishraamChar.charAt(0))
			{
				endVishraam = i;
				vishraamType = VishraamType.SHORT;

				for (j = i + 1; j < line.length(); ++j)
				{
					if (j - i < shortVishraamChar.length() && line.charAt(j) == shortVishraamChar.charAt(j - i))
					{
						endVishraam = j;
					}
					else
					{
						break;
					}
				}
			}
			
			if(endVishraam != -1 && ((vishraamType == VishraamType.SHORT && endVishraam-i == shortVishraamChar.length()-1) || (vishraamType==VishraamType.LONG && endVishraam-i==longVishraamChar.length()-1)))
			{
				// Worked example: in "ab, cd ef" the comma at index 2 sets the count to 1 and the
				// next word spans 4..5. The recorded span is 3..4, which is "cd" in "ab cd ef".
				toTrimLength += (vishraamType == VishraamType.SHORT ? shortVishraamChar.length() : longVishraamChar.length());
				
				int l = j;
				
				for (; l < line.length(); ++l)
				{
					if(line.charAt(l) != ' ')
					{
						int k=l;
						int endK = l;
						
						// endK ends on the last character of the word that follows the vishraam
						do
						{
							if(k >= line.length())
							{
								break;
							}
							
							if(line.charAt(k) == ' ')
							{
								break;
							}
							
							if(line.indexOf(longVishraamChar.toString(), k) == k)
							{
								break;
							}
							
							if(line.indexOf(shortVishraamChar.toString(), k) == k)
							{
								break;
							}
							
							endK=k++;
						}
						while (true);
						
						Vishraam v = new Vishraam((vishraamType == VishraamType.LONG ? VishraamType.LONG : VishraamType.SHORT), l-toTrimLength , endK-toTrimLength);
						vishraams.add(v);
						
						break;
					}
				}
				
				// Scanning resumes after the marker; if only spaces follow it, no span is added
				// but the count has still grown.
				i=endVishraam;
			}
		}

		return vishraams;
	}
}
