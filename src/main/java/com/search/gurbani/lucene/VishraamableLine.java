package com.search.gurbani.lucene;

/**
 * Renders a line with its vishraam markers turned into display text.
 */
public interface VishraamableLine
{
	/**
	 * This method is capable of returning the user specified Vishraam decorated approved line for a given line object. 
	 */
	public String getVishraamDecoratedLine(String replaceVisharaamWith);
	
	/**
	 * This method is capable of returning the Vishraam decorated approved line for a given line object. 
	 */
	public String getVishraamDecoratedLine();
}
