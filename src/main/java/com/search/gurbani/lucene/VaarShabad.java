/*
 * Shabad subtype for vaar lines that adds no state and passes both constructor forms straight to
 * Shabad.
 */
package com.search.gurbani.lucene;

import java.util.List;

public class VaarShabad extends Shabad
{
	private static final long serialVersionUID = -2673298913500672444L;

	public VaarShabad(String id, String name, String description, String bookId)
	{
		super(id, name, description, bookId);
	}

	public VaarShabad(List<AbstractSearchableTranslatableLine> lines)
	{
		super(lines);
	}
}
