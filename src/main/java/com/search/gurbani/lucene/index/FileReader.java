/*
 * Line source for the parsers; callers treat a null line as end of input.
 */
package com.search.gurbani.lucene.index;

import java.io.IOException;

public interface FileReader
{
    public String readLine() throws IOException;

}
