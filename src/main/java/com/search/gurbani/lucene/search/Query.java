/*
 * Read-only view of a query's terms and of the settings QueryBuilder uses to render each term.
 */
package com.search.gurbani.lucene.search;

import java.util.List;

public interface Query {

	List<Term> getTerms();
	
	GurbaniSearchUtil.QueryFormat getQueryFormat();
	
	boolean isFuzzyQuery();
	
	float getSimilarity();
}
