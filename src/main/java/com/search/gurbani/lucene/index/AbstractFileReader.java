/*
 * Base for line readers: both constructors wrap their source in a reader that decodes it with the
 * named charset and buffers 8192 characters. Subclasses implement readLine on bufferedReader.
 */
package com.search.gurbani.lucene.index;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public abstract class AbstractFileReader implements FileReader
{
    protected BufferedReader bufferedReader = null;

    /**
     * The caller's stream is wrapped, not opened here; an unknown charset name throws
     * UnsupportedEncodingException.
     */
    public AbstractFileReader(InputStream fileInputStream, String charset) throws FileNotFoundException, UnsupportedEncodingException
    {
    	DataInputStream inputStream = new DataInputStream( fileInputStream );
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, charset),
                                               8192 );

        bufferedReader = br;
    }

    public AbstractFileReader(String filePath, String charset) throws FileNotFoundException, UnsupportedEncodingException
    {
    	// Opens the file itself and throws FileNotFoundException if the path cannot be opened.
    	FileInputStream fstream = new FileInputStream(filePath);
        // Get the object of DataInputStream
        DataInputStream in = new DataInputStream(fstream);
        BufferedReader br = new BufferedReader(new InputStreamReader(in, charset),
                                               8192);

        bufferedReader = br;

    }

}
