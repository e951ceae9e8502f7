/*
 * Mutable compound node that QueryBuilder fills through the setters. It inherits the term fields
 * of QueryImpl, but the builder never sets them: it renders this node only from left, right and
 * conjunction.
 */
package com.search.gurbani.lucene.search;

public class CompoundQueryImpl extends QueryImpl implements CompoundQuery {

	private Query left;
	private Query right;
	private Conjunction conjunction;
	
	public void setLeft(Query left) {
		this.left = left;
	}

	public void setRight(Query right) {
		this.right = right;
	}

	public void setConjunction(Conjunction conjenction) {
		this.conjunction = conjenction;
	}

	@Override
	public Query leftQuery() {
		return left;
	}

	@Override
	public Query rightQuery() {
		return right;
	}

	@Override
	public Conjunction conjunction() {
		return conjunction;
	}

}
