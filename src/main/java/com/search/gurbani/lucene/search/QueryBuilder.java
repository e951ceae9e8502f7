/*
 * Renders parsed terms into a Lucene query string. Callers add terms with rawQuery or terms and
 * set queryFormat. Optionally, withConjunction closes the pending terms into a query and joins it
 * to the next group. build() folds any pending terms into the tree and renders it. Rendering walks
 * the tree: a compound node renders as left, operator, right, parenthesising multi-term or
 * compound sides. Each term of a simple node passes through enhanceTerm, which adds wildcards,
 * proximity distance or fuzzy similarity. Terms with alternative characters are then rewritten
 * into /regex/ form. The fields terms, query and conjunction are shared state, and the order of
 * calls decides how groups are joined.
 */
package com.search.gurbani.lucene.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QueryBuilder {
	/**
	 * Pending terms of the group being built; handed to a QueryImpl and nulled by buildQuery(),
	 * then recreated by rawQuery.
	 */
	private List<Term> terms;
	private GurbaniSearchUtil.QueryFormat queryFormat;
	private boolean fuzzyQuery;
	private float similarity;
	/**
	 * Operator waiting to join query with the next group of terms; build() clears it once used.
	 */
	private Conjunction conjunction;
	/**
	 * Root of the query tree built so far; null until the first group is closed.
	 */
	private Query query;
	public QueryBuilder() {
		similarity = .5f;
	}
	
	public QueryBuilder terms(List<Term> terms) {
		this.terms = terms;
		return this;
	}
	
	/**
	 * Repeated calls accumulate terms into the same pending group.
	 */
	public QueryBuilder rawQuery(String q) {
		if(null == terms) {
			terms = new ArrayList<Term>();
		}
		terms.addAll(Term.parse(q));
		return this;
	}
	
	/**
	 * The stored conjunction, not the argument, joins the existing query with the pending terms;
	 * the argument is kept for the next join. E.g.
	 * rawQuery(a).withConjunction(AND).rawQuery(b).withConjunction(OR).rawQuery(c).build() renders
	 * as (a AND b) OR c. A null argument only clears the stored conjunction.
	 */
	public QueryBuilder withConjunction(Conjunction conjunction) {
		if(null != query && null != this.conjunction && null != conjunction 
				&& null != terms && terms.size() > 0) {
			Query left = query;
			Query right = buildQuery();
			CompoundQueryImpl compoundQueryImpl = new CompoundQueryImpl();
			query = compoundQueryImpl;
			compoundQueryImpl.setLeft(left);
			compoundQueryImpl.setRight(right);
			compoundQueryImpl.setConjunction(this.conjunction);
		} else if(null != conjunction && null != terms && terms.size() > 0) {
			query = buildQuery();
		}
		this.conjunction = conjunction;
		return this;
	}
	
	public QueryBuilder queryFormat(GurbaniSearchUtil.QueryFormat queryFormat) {
		this.queryFormat = queryFormat;
		return this;
	}
	
	private String applySeparator(String str) {
		// Adds a space only after non-empty text, so the first term gets no leading space.
		return new StringBuilder().append(str).append(!TextUtils.isEmpty(str) ? " " : "").toString();
	}
	
	private String applyConjunction(String str, Conjunction conjunction) {
		// E.g. "x" with AND gives "x AND "; an empty left side stays empty and drops the operator.
		if(!TextUtils.isEmpty(str)) {
			str = new StringBuilder().append(str).append(" ").toString();
			if(null != conjunction) {
				if(Conjunction.OR == conjunction) {
					str = new StringBuilder().append(str).append("OR").append(" ").toString();	
				} else if(Conjunction.AND == conjunction) {
					str = new StringBuilder().append(str).append("AND").append(" ").toString();
				}
			}
		}
		return str;
	}

	/**
	 * Snapshots the builder's current format, fuzziness and similarity into a new simple query
	 * node.
	 */
	private Query buildQuery() {
		QueryImpl queryImpl = new QueryImpl();
		queryImpl.setTerms(terms);
		queryImpl.setFuzzyQuery(fuzzyQuery);
		queryImpl.setSimilarity(similarity);
		queryImpl.setQueryFormat(queryFormat);
		// The list now belongs to the QueryImpl; nulling it makes the next rawQuery start a fresh
		// group instead of adding to the closed one.
		terms = null;
		return queryImpl;
	}
	private boolean isTermQueryCanBeEnhanced(boolean isFuzzyQuery, Term term) {
		// Automatic wildcards go only to plain terms: not already wildcarded at an end, not fuzzy,
		// not proximity and not quoted.
		return !term.hasWildcardOnEitherEnds() && !term.hasFuzzyMarker() && !isFuzzyQuery && !term.hasProximityMarker() && 
				!term.hasQuotes();
	}
	
	
	private String applyBrackets(String str) {
		// Each whitespace-separated word is parsed and enhanced by a nested builder with the same
		// format, then the rendered group is wrapped in parentheses.
		String[] terms = str.split("\\s");
		QueryBuilder builder = new QueryBuilder().queryFormat(queryFormat);
		for(String term : terms) {
			builder.rawQuery(term);
		}
			
		return new StringBuilder().append("(").append(builder.build()).append(")").toString();
	}
	
	private String escapeForRegexKeywords(String str) {
		// '|', '[' and ']' come escaped from GurbaniSearchUtil.buildQuery, so these three leave
		// them as they are; only '.' is escaped here.
		return str.replaceAll("\\|", "\\|")
					.replaceAll("\\[", "\\[")
					.replaceAll("]", "\\]")
					.replaceAll("\\.", "\\\\.");
	}
	
	private String prepareLuceneQueryForRegExConversion(String str) {
		// Dots are escaped first so the dots produced from wildcards stay unescaped: "a.b*"
		// becomes "a\.b.*" and '?' becomes '.'.
		return escapeForRegexKeywords(str).replaceAll("\\*", "\\.*")
										.replaceAll("\\?", "\\.");
	}
	
	private String applyAlternationAndConvertToRegExQuery(String strWithTermQueryEnhancementAndWithoutRegExKeywords,
															Set<String> altCharGroups) {
		String regExQuery = strWithTermQueryEnhancementAndWithoutRegExKeywords;
		for(String eachAltCharGroup : altCharGroups) {
			// Every character of a group is replaced by the whole group as a character class, e.g.
			// group "ab" turns "abc" into "[ab][ab]c"; the slashes make Lucene parse the result as
			// a regex query.
			regExQuery = regExQuery.replaceAll("["+eachAltCharGroup+"]", "["+eachAltCharGroup+"]");
		}
		return "/"+regExQuery+"/";
	}
	
	private String convertPlainTermQueryToRegExQuery(String strWithTermQueryEnhancement, Set<String> altCharGroups) {
		String strWithTermQueryEnhancementAndWithoutRegExKeywords = prepareLuceneQueryForRegExConversion(
																			strWithTermQueryEnhancement);
		return applyAlternationAndConvertToRegExQuery(strWithTermQueryEnhancementAndWithoutRegExKeywords,altCharGroups);
	}
	
	/**
	 * Each run of spaces becomes \s{n} followed by the next character; e.g. "a  b" gives
	 * "a\s{2}b". A trailing run of spaces gets no following character.
	 */
	private String replaceSpaceWithRegex(String str) {
		StringBuilder buffer = new StringBuilder();
		for(int i=0; i<str.length(); i++) {
			char currentLetter = str.charAt(i);
			if(currentLetter == ' ') {
				int j = i;
				while(j < str.length() && str.charAt(j) == ' ') {
					j++;
				}				
				int numberOfConsecutiveSpaces = j - i;
				buffer.append("\\s{");
				buffer.append(numberOfConsecutiveSpaces);
				buffer.append("}");
				if(j < str.length()) {
					buffer.append(str.charAt(j));
				}
				// Setting i to j, plus the loop increment, skips the character already appended
				// after the spaces.
				i=j;				
			} else {
				buffer.append(currentLetter);
			}
		}
		return buffer.toString();
	}
	
	private String convertPhraseQueryToRegExQuery(String strWithTermQueryEnhancement, Set<String> altCharGroups) {
		String strWithTermQueryEnhancementPhaseQueryWithoutUnwantedQuotesAndWithoutRegExKeywords = prepareLuceneQueryForRegExConversion(
				strWithTermQueryEnhancement.substring(1,strWithTermQueryEnhancement.length()-1));
		String strWithTermQueryEnhancementAndPhaseQueryWithOnlyOneSpaceDelimiterAndWithoutRegExKeywords =
				replaceSpaceWithRegex(strWithTermQueryEnhancementPhaseQueryWithoutUnwantedQuotesAndWithoutRegExKeywords);
		return applyAlternationAndConvertToRegExQuery(strWithTermQueryEnhancementAndPhaseQueryWithOnlyOneSpaceDelimiterAndWithoutRegExKeywords,
														altCharGroups);
	}
	
	private String convertProximityQueryToRegExQuery(String strWithTermQueryEnhancementProximityQuery, 
											Set<String> altCharGroups, int distance) {
		String strWithTermQueryEnhancementPhaseQuery = strWithTermQueryEnhancementProximityQuery.substring(1,strWithTermQueryEnhancementProximityQuery.length()-1);
		String[] strWithTermQueryEnhancementPhaseQueryTerms = strWithTermQueryEnhancementPhaseQuery.split("\\s");
		// With distance 2 and words a and b this builds a\W+(?:\w+\W+){0,2}?b, allowing zero to
		// two words between them.
		if(2 == strWithTermQueryEnhancementPhaseQueryTerms.length) {
			
			String leftTerm = prepareLuceneQueryForRegExConversion(strWithTermQueryEnhancementPhaseQueryTerms[0]);
			String rightTerm = prepareLuceneQueryForRegExConversion(strWithTermQueryEnhancementPhaseQueryTerms[1]);
			StringBuilder buffer = new StringBuilder();
			buffer.append(leftTerm);
			// Allow up to 'distance' words between the two terms
			buffer.append("\\W+");
			buffer.append("(?:\\w+\\W+){0,");
			buffer.append(distance);
			buffer.append("}?");
			buffer.append(rightTerm);			
			return applyAlternationAndConvertToRegExQuery(buffer.toString(),altCharGroups);
		} else if(1 == strWithTermQueryEnhancementPhaseQueryTerms.length) {
			// A single word is handled like a phrase.
			String singleTermRegExCapablePhrase = prepareLuceneQueryForRegExConversion(strWithTermQueryEnhancementPhaseQuery);
			singleTermRegExCapablePhrase = replaceSpaceWithRegex(singleTermRegExCapablePhrase);
			return applyAlternationAndConvertToRegExQuery(singleTermRegExCapablePhrase,altCharGroups);
		}
		// With more than two words the proximity query is returned with its distance, without regex
		// conversion.
		return strWithTermQueryEnhancementProximityQuery+"~"+distance;
	}
	
	//Term query enhancement is done in the sequence prefix/suffix wildcard, proximity search and fuzzy search
	//REGEX enhancement is done after term query enhancement
	private String enhanceTerm(GurbaniSearchUtil.QueryFormat queryFormat, boolean isFuzzyQuery, float similarityThresholdQuotient, Term term) {
		// Bracketed groups are rendered recursively and skip all other enhancement below.
		if(term.hasBrackets()) {
			return applyBrackets(term.getValue(false));
		}			
		//Prefix/Suffix wildcard and fuzzy marker
		String str;
		// Branch order matters: wildcards win for plain terms, then proximity, then fuzzy. EXACT
		// or a null format goes straight to the later branches.
		if(GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD == queryFormat && isTermQueryCanBeEnhanced(isFuzzyQuery,term)) {//wildcard suffix enhancement
				str = term.getValue(true)+"*";
			} else if(GurbaniSearchUtil.QueryFormat.LEADING_TRAILING_WILDCARD == queryFormat && isTermQueryCanBeEnhanced(isFuzzyQuery,term)) {//wildcard prefix and suffix enhancement
					str = "*" + term.getValue(true) + "*";
			} else if(term.hasProximityMarker()) {//proximity distance
				str = term.getValue(true)+"~"+term.getDistance();
			} else if(!term.hasQuotes() && (isFuzzyQuery || term.hasFuzzyMarker())) {//fuzzy marker value overrides the similicarityThreshold for isFuzzyQuery = true
				// A quoted term never gets a fuzzy suffix, and a term's own fuzzy marker overrides
				// the query-wide similarity.
				str = term.getValue(true)+"~"+(term.hasFuzzyMarker()? term.getFuzzySimilarity():similarityThresholdQuotient);			
			} else {//Plain term query, e.g. hari
				str = term.getValue(true);
			}
			
			//Term Query REGEX enhancement on Prefix/Suffix wildcard or Fuzzy queries
			if(term.hasCharsWithAltRepresentation()) {
				if(!term.hasFuzzyMarker() && !isFuzzyQuery && !term.hasProximityMarker() && !term.hasQuotes()) {//Plain term query
					str = convertPlainTermQueryToRegExQuery(str, term.getAltCharGroups());
				} else if(term.hasQuotes() && !term.hasProximityMarker()) {//Phrase query
					str = convertPhraseQueryToRegExQuery(str, term.getAltCharGroups());
				} else if(term.hasQuotes() && term.hasProximityMarker()) {//Proximity query
					// Works from the raw value, because str already carries the ~distance suffix.
					str = convertProximityQueryToRegExQuery(term.getValue(true),term.getAltCharGroups(),term.getDistance());
				}
			}
			return str;
	}
	
	/**
	 * Terms are joined by single spaces with no explicit operator; a null query or null term list
	 * renders as "".
	 */
	private String buildSimpleQuery(Query query) {
		String str = "";
		if(null != query && null != query.getTerms()) {
			for(Term term : query.getTerms()) {
						str = applySeparator(str)
								+ enhanceTerm(query.getQueryFormat(),query.isFuzzyQuery(),query.getSimilarity(),term);
			}
		}	
		return str;
	}
	
	private String wrapWithBrackets(Query query) {
		String queryAsString = buildQuery(query);
		// Checking instanceof first keeps getTerms from being called on a compound node, whose
		// terms are never set.
		if(query instanceof CompoundQuery || query.getTerms().size() > 1) {
			//ANDs and/or ORs in query string must be wrapped in parenthesis for correct search results.
			queryAsString = new StringBuilder().append("(")
					.append(queryAsString).append(")")
					.toString();
		}
		return queryAsString;
	}
	
	private String buildQuery(Query query) {
		if(query instanceof CompoundQuery) {
			CompoundQuery compoundQuery = (CompoundQuery)query;
			StringBuilder buffer = new StringBuilder();
			String leftQueryString = wrapWithBrackets(compoundQuery.leftQuery());
			// Renders as left, operator, right; each side recurses through wrapWithBrackets, so
			// nesting depth follows the join order.
			buffer.append(applyConjunction(leftQueryString, compoundQuery.conjunction()));
			String rightQueryString = wrapWithBrackets(compoundQuery.rightQuery());		
			buffer.append(rightQueryString);
			return buffer.toString();
		} else {
			return buildSimpleQuery(query); 
		}
	}
	
	public String build() {
		// Closes pending terms into the right side using the stored conjunction, then clears it,
		// so a second build() renders the same tree again.
		if(null != query && null != conjunction && null != terms && terms.size() > 0) {
			Query left = query;
			Query right = buildQuery();
			CompoundQueryImpl compoundQueryImpl = new CompoundQueryImpl();
			query = compoundQueryImpl;
			compoundQueryImpl.setLeft(left);
			compoundQueryImpl.setRight(right);
			compoundQueryImpl.setConjunction(conjunction);
			conjunction = null;
		} else if(null == query) {
			query = buildQuery();
		}
		return buildQuery(query);
	}
	
}
