/*
 * Combines several index readers and can refresh them: openIfChanged reopens each DirectoryReader
 * sub-reader whose index changed and builds a new combined reader. When nothing changed, it
 * returns the same instance.
 */
package com.search.gurbani.lucene.core;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultiReader;

public class MultiDirectoryReader extends MultiReader
{
	public MultiDirectoryReader(IndexReader... subReaders)
	{
		super(subReaders);
	}
	
	public MultiDirectoryReader openIfChanged() throws IOException
	{
	    List<? extends IndexReader> subSequentialReaders = this.getSequentialSubReaders();
	    IndexReader[] subIndexReaders = new IndexReader[subSequentialReaders.size()];
	    
	    boolean changed=false;
	    
	    for(int i=0;i<subSequentialReaders.size();++i)
	    {
	    	IndexReader indexReader = subSequentialReaders.get(i);
	    	
	    	if(indexReader instanceof DirectoryReader )
	    	{
	    		DirectoryReader directoryReader  = (DirectoryReader)indexReader;
	    		
	    		DirectoryReader newReader = DirectoryReader.openIfChanged(directoryReader);
	    		if(null != newReader)
	    		{
	    			// The replaced sub-reader is closed here, so once a new instance is returned
	    			// the old one holds closed readers and callers must switch to the result.
	    			directoryReader.close(); // close previous reader.
	    			subIndexReaders[i]=newReader; // cycle new reader
	    			changed=true;
	    		}
	    		else
	    		{
	    			subIndexReaders[i]=indexReader;
	    		}
	    	}
	    	else
	    	{
	    		// Sub-readers that are not DirectoryReaders cannot be reopened this way and are
	    		// carried over as they are.
	    		subIndexReaders[i]=indexReader;
	    	}
	    }
	    	    
		return changed? new MultiDirectoryReader(subIndexReaders) : this;
	}
}
