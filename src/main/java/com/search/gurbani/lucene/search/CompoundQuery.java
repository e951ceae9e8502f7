/*
 * Query node that joins a left and a right query with an AND or OR conjunction.
 */
package com.search.gurbani.lucene.search;

public interface CompoundQuery extends Query {
	
	Query leftQuery();
	
	Query rightQuery();
	
	Conjunction conjunction();

}
