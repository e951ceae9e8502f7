/*
 * Turns user keywords into Lucene query strings and runs the search that a SearchMode selects.
 * buildQuery(String) escapes Lucene operator characters and maps two look-alike characters to
 * their ASCII forms. The four-argument buildQuery then, depending on the mode, quotes the text or
 * expands it through QueryBuilder. getResults picks a LuceneSearch method and index field from the
 * mode and runs it against the composite directory of a data source. It always returns a
 * ResultHolder with a non-null list; I/O or unmounted-media failures are absorbed only when
 * external storage is not mounted and a handler is present to be notified.
 */
package com.search.gurbani.lucene.search;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.veltelin.MediaNotMountedException;
import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.SearchMode;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.queryparser.classic.QueryParser;

public class GurbaniSearchUtil {
	
	/**
	 * Gurbani query formats:
	 *  1. TRAILING_WILDCARD: plain terms get a trailing wildcard.
	 * 	2. LEADING_TRAILING_WILDCARD: plain terms get a leading and a trailing wildcard.
	 * 	3. EXACT: terms are used as they are.
	 */
	   public enum QueryFormat {

	    	TRAILING_WILDCARD,
	    	
	    	LEADING_TRAILING_WILDCARD,
	    	
	    	EXACT
	   }
	
	   /**
	    * Result of getResults. list is non-null on every normal return, and consumedException is
	    * set only when a storage failure was absorbed and reported to the handler.
	    */
	   public static class ResultHolder {
	    	public List<AbstractSearchableTranslatableLine> list;
	    	public Throwable consumedException;
	    }
	 
	 public static String buildQuery(String word) {
		 // Only the exact empty string is rejected here; a null word fails with a
		 // NullPointerException at trim, and a whitespace-only word trims to "" and returns "".
		 if("".equals(word))
			 throw new NullPointerException("word param can't be empty");
		 
		 String currentWord = word.trim();
		 StringBuilder seq = new StringBuilder();
		 
	     for (int index = 0; index < currentWord.length(); index++) {
	    	 char c = currentWord.charAt(index);
	         // Each listed operator character gets a backslash before it, e.g. "a:b" becomes
	         // "a\:b"; characters not listed, such as '"', '*', '?', '(' and ')', pass through
	         // unescaped.
	         switch (c) {
	        	case '\\':
	            case '+':
	            case '-':
	            case '!':
	            case ':':
	            case '^':
	            case '[':
	            case ']':
	            case '{':
	            case '}':
				case '~':
				case '|':
				case '&':
	                    seq.append('\\');
	                    break;
				// The look-alike tilde becomes an unescaped '~', so it still acts as a Lucene
				// fuzzy or proximity marker, while a typed ASCII '~' is escaped above.
				case '∼':
					c = '~';
					break;
				// Likewise the double prime becomes an unescaped '"', so it can open or close a
				// phrase.
				case '″':
					c = '"';
	             }
	         seq.append(c);
	     }
	     return seq.toString();
	}
	    
	
	public static String buildQuery(Context context, String keyword, QueryFormat queryFormat, SearchMode searchMode) {
		// Empty input throws here; null input throws a NullPointerException inside
		// buildQuery(String).
		if("".equals(keyword)){
			  throw new NullPointerException("keyword param can't be empty");
		 }
		 
		String finalWord = buildQuery(keyword);	 
		switch(searchMode) {
			case SEARCH_SGGS_BY_ANG:
				break;
			case SEARCH_VAAR_BY_VAAR:
				break;
			case SEARCH_SGGS_BY_AUTHOR:
				// Author searches become one quoted phrase, e.g. keyword x y gives "x y".
				finalWord = new StringBuilder().append("\"").append(finalWord).append("\"").toString();
				break;
			case SEARCH_DASAMGRANTH_BY_RAAG:
			case SEARCH_SGGS_BY_RAAG:
			case SEARCH_DASAMGRANTH_BY_BANI:
				// Raag and bani searches go through QueryBuilder with the caller's format, exactly
				// as the first-character modes below do.
				finalWord = new QueryBuilder().queryFormat(queryFormat).rawQuery(finalWord).build();
				break;
			case SEARCH_CONTEXT_BY_FIRST_CHAR:
			case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
			case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR:
			case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR:
			case SEARCH_VAAR_BY_FIRST_CHAR:
			case SEARCH_SGGS_BY_FIRST_CHAR:
				finalWord = new QueryBuilder().queryFormat(queryFormat).rawQuery(finalWord).build();
				break;	
			// Modes not listed, such as the by-word modes, get only the escaping.
			default:
				break;
		}
		return finalWord;
	 }
	    
	  /**
	     * Performs the search in the Gurmukhi index of the application's current data source, according to the
	     * given search mode.
	     *
	     * @param keyword                             : the query to search for
	     * @param causeOfSearch                       : the search mode that decides which kind of search is done
	     * @return                                    : ResultHolder wrapper.
	     */
	    public static ResultHolder getResults(Context context, Handler statusHandler, String keyword, SearchMode causeOfSearch, 
	    										int dataLimit) {
	    	
	    	// Requires the application context to be a GurbaniSearchApplication, otherwise the
	    	// cast throws ClassCastException.
	    	return getResults(context,statusHandler,keyword,((GurbaniSearchApplication)context.getApplicationContext()).getDataSource(),
	    						causeOfSearch,dataLimit);
	    }
	
	    public static ResultHolder getResults(Context context, Handler statusHandler, String keyword, DataSource dataSource, 
	    													SearchMode causeOfSearch,int dataLimit) {
	    	ResultHolder holder = new ResultHolder();
	        List<AbstractSearchableTranslatableLine> searchableTranslatableLineList = null;
	        holder.list = null;
	        holder.consumedException = null;
	        
		    try{
		    	// A null keyword throws inside the try; the catch rethrows it unchanged because it
		    	// is a RuntimeException.
		    	if (null == keyword) {
		            throw new NullPointerException("Query can't be null string");
		        }
	        	// Empty keyword short-circuits with an empty list before any index is opened.
	        	if("".equals(keyword)) {
	        		holder.list = new ArrayList<AbstractSearchableTranslatableLine>();
		        	return holder;
		        }
	        	   
		        LuceneSearch luceneSearch = new LuceneSearch();
		        GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication)context.getApplicationContext();
		        LuceneSearch.CompositeDirectory compositeDirectory = gurbaniSearchApplication.getCompositeDirectory(dataSource);
		        switch (causeOfSearch) {
		            case SEARCH_SGGS_BY_FIRST_CHAR:
		            case SEARCH_VAAR_BY_FIRST_CHAR:
		            case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR:
		            case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
		            case SEARCH_CONTEXT_BY_FIRST_CHAR:
		            case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR:
		               // First-character modes match against the initial-letters field, combining
		               // terms with OR.
		               searchableTranslatableLineList = luceneSearch.performLineSearch(keyword, Constants.FIELD_INITIAL_LETTERS.getValue(), compositeDirectory, dataLimit, QueryParser.Operator.OR);
		               break;
		            case SEARCH_SGGS_BY_WORD:
		            case SEARCH_VAAR_BY_WORD:
		            case SEARCH_KABITBHAIGURDASJI_BY_WORD:
		            case SEARCH_DASAMGRANTH_BY_WORD:
		            case SEARCH_CONTEXT_BY_WORD:
		            case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
		            	// Word modes use the application's configured query format against the
		            	// Gurmukhi description field.
		            	searchableTranslatableLineList = luceneSearch.performWordsSearch(keyword,gurbaniSearchApplication.getQueryFormat(),
		        				Constants.FIELD_DESCRIPTION_GURMUKHI.getValue(), compositeDirectory, dataLimit);
		                break;
		            case SEARCH_VAAR_BY_VAAR:
		            	// This mode reads the directory of the application's current data source
		            	// rather than the dataSource argument, and passes a regex that matches a
		            	// literal dot as the separator.
		            	searchableTranslatableLineList = luceneSearch.performVaarPaudiLineSearch(keyword,"\\.",
		            			gurbaniSearchApplication.getCompositeDirectory(gurbaniSearchApplication.getDataSource()),dataLimit);
		            		break;
		            case SEARCH_SGGS_BY_AUTHOR:
		                searchableTranslatableLineList = luceneSearch.performSearchAnchorLinePerShabadForPage( keyword, Constants.FIELD_AUTHOR.getValue(), compositeDirectory, dataLimit);
		                break;
		            
		            case SEARCH_SGGS_BY_RAAG:
		            case SEARCH_DASAMGRANTH_BY_RAAG:
		            	searchableTranslatableLineList = luceneSearch.performSearchAnchorLinePerShabadForRaag(keyword, compositeDirectory, dataLimit);
		                break;
		            case SEARCH_DASAMGRANTH_BY_BANI:
                            searchableTranslatableLineList = luceneSearch.performSearchAnchorLinePerShabadForBani(keyword, compositeDirectory, dataLimit);
		                break;
		           case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
		            	searchableTranslatableLineList = luceneSearch.performSearchAnchorLinePerShabadForKabit(keyword, compositeDirectory, dataLimit);
		            	break;
		            case SEARCH_SGGS_BY_ANG:
		                // Ang search reuses the same per-shabad page method as author search, only
		                // against the page field instead of the author field.
		                searchableTranslatableLineList = luceneSearch.performSearchAnchorLinePerShabadForPage(keyword, Constants.FIELD_PAGE.getValue(), compositeDirectory, dataLimit);
		                break;
		            default:
		            	// Unlisted modes fall back to the same initial-letters search as the
		            	// first-character modes.
		            	searchableTranslatableLineList = luceneSearch.performLineSearch( keyword, Constants.FIELD_INITIAL_LETTERS.getValue(), compositeDirectory, dataLimit, QueryParser.Operator.OR );
		        }
		    } catch (Exception e) {
		        // Non-IO runtime failures are rethrown as is and other checked exceptions are
		        // wrapped, so only IOException or MediaNotMountedException continue past this
		        // point.
		        if (e instanceof RuntimeException && !(e instanceof MediaNotMountedException)) {
		                throw (RuntimeException) e;
		        } else if (!(e instanceof IOException) && !(e instanceof MediaNotMountedException)) {
		                throw new RuntimeException(e);
		        }
		        // With external storage mounted, the failure is not blamed on missing media and is
		        // rethrown wrapped.
		        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		                throw new RuntimeException(e);
		        }
		        if(null == statusHandler) {
		        	// This compiles with no throws clause, so MediaNotMountedException is
		        	// unchecked.
		        	throw new MediaNotMountedException(e);
		        }
		        // Removing pending messages with code 5 before sending means repeated failures
		        // queue only one such message.
		        statusHandler.removeMessages(5);
		        statusHandler.sendEmptyMessage(5);
		        holder.consumedException = e;
		    }
		    // After an absorbed failure the search result was never assigned, so the caller gets
		    // an empty list.
		    holder.list = searchableTranslatableLineList == null ? new ArrayList<AbstractSearchableTranslatableLine>(): searchableTranslatableLineList;
		    return holder;
	    }
}
