/*
 * The two operators QueryBuilder writes between joined groups, as "OR" or "AND".
 */
package com.search.gurbani.lucene.search;

public enum Conjunction {
	OR,
	AND;
}
