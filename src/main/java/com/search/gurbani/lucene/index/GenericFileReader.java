/*
 * FileReader that returns each line of the underlying buffered reader with leading and trailing
 * whitespace removed.
 */
package com.search.gurbani.lucene.index;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class GenericFileReader extends AbstractFileReader
{
	public GenericFileReader(String filePath, String charset) throws FileNotFoundException, UnsupportedEncodingException
	{
		super(filePath, charset);
	}
	
	public GenericFileReader(InputStream inputStream, String charset) throws FileNotFoundException, UnsupportedEncodingException
	{
		super(inputStream, charset);
	}

	@Override
	public String readLine() throws IOException
	{
		// Read the next line, trimmed
		String line = bufferedReader.readLine();
		// Null marks the end of input and is passed through untouched, so callers can stop their
		// read loop on it.
		if (line != null)
		{
			line = line.trim();
		}

		return line;
	}
}
