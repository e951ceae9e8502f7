/*
 * Plain holder of a query's terms and rendering settings, filled by QueryBuilder. Its similarity
 * default of 0.5 matches the builder's own default.
 */
package com.search.gurbani.lucene.search;

import java.util.List;

public class QueryImpl implements Query {
	private List<Term> terms;
	private GurbaniSearchUtil.QueryFormat queryFormat;
	private boolean fuzzyQuery;
	private float similarity = .5f;

	public void setTerms(List<Term> terms) {
		// Keeps the caller's list itself; the builder stops referencing it after handing it over.
		this.terms = terms;
	}

	public void setQueryFormat(GurbaniSearchUtil.QueryFormat queryFormat) {
		this.queryFormat = queryFormat;
	}

	public void setFuzzyQuery(boolean fuzzyQuery) {
		this.fuzzyQuery = fuzzyQuery;
	}

	public void setSimilarity(float similarity) {
		this.similarity = similarity;
	}

	@Override
	public List<Term> getTerms() {
		return terms;
	}

	@Override
	public GurbaniSearchUtil.QueryFormat getQueryFormat() {
		return queryFormat;
	}

	@Override
	public boolean isFuzzyQuery() {
		return fuzzyQuery;
	}

	@Override
	public float getSimilarity() {
		return similarity;
	}
	
}
