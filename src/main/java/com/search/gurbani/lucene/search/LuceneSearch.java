/*
 * Runs Lucene searches over several separately indexed text sources and a word dictionary, and
 * turns the matching documents into line, shabad, page and word objects. Public perform* methods
 * wrap their inputs in query holders. parseQuery combines the holders into one BooleanQuery,
 * raw_search collects the top hits, and getSearchableBaniLine or search_words maps each hit's
 * stored fields into result objects. Every search gets its IndexSearcher through getSearcher,
 * which opens one reader and one searcher per data source on first use and keeps them in static
 * fields shared by all instances. Source metadata is read from one meta document per index and
 * cached per source in the same way.
 */
package com.search.gurbani.lucene.search;

import android.text.TextUtils;

import com.search.gurbani.Constants;
import com.search.gurbani.DataSource;
import com.search.gurbani.KoshSourceMeta;
import com.search.gurbani.ShabadSourceMeta;
import com.search.gurbani.SourceMeta;
import com.search.gurbani.VaarSourceMeta;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.AmritKirtanShabad;
import com.search.gurbani.lucene.DasamGranthShabad;
import com.search.gurbani.lucene.KabitBhaiGurdasJiShabad;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.KoshWord;
import com.search.gurbani.lucene.Page;
import com.search.gurbani.lucene.ProseVersesBhaiNandLalJiShabad;
import com.search.gurbani.lucene.SGGSShabad;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.lucene.VaarShabad;
import com.search.gurbani.lucene.core.MultiDirectoryReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.BaseCompositeReader;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocsCollector;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.Version;

public class LuceneSearch {
    /**
     * The analyzer and every query parser are built with this one version constant, so changing it
     * changes how every query in the class is analyzed and parsed.
     */
    private static final Version luceneVersion = Version.LUCENE_47;
    /**
     * WhitespaceAnalyzer splits only on whitespace and does not lowercase, so query tokens must
     * match indexed tokens exactly, letter case included. One instance is shared by every parser
     * the class creates.
     */
    private static final Analyzer analyzer = new WhitespaceAnalyzer(getVersion());

    /**
     * These searchers are static, so they are shared by every LuceneSearch instance and live
     * across calls. Each stays null until the first search against its source creates it;
     * CONTEXTUAL has its own composite searcher.
     */
    private static IndexSearcher mCompositeIndexSearcher = null;
    private static IndexSearcher mSGGSSearcher = null;
    private static IndexSearcher mVaarSearcher = null;
    private static IndexSearcher mKabitBhaiGurdasJiSearcher = null;
    private static IndexSearcher mDasamgranthSearcher = null;
    private static IndexSearcher mProseBhaiNandLalJiSearcher = null;
    private static IndexSearcher mKoshSearcher = null;
    private static IndexSearcher mAmritKirtanSearcher = null;

    /**
     * Readers wrapped by the searchers above. getIndexReader opens each one on first use and
     * replaces it when openIfChanged reports a newer index. The CONTEXTUAL composite reader is
     * built from these same per-source readers rather than opening its own.
     */
    private static DirectoryReader mSGGSReader = null;
    private static DirectoryReader mVaarReader = null;
    private static DirectoryReader mKabitBhaiGurdasJiReader = null;
    private static DirectoryReader mProseBhaiNandLalJiReader = null;
    private static DirectoryReader mDasamgranthReader = null;
    private static MultiDirectoryReader mCompositeReader = null;
    private static DirectoryReader mKoshReader = null;
    private static DirectoryReader mAmritKirtanReader = null;

    /**
     * Field names are resolved once from Constants. Every query string and every stored-field
     * lookup below goes through them, so they must equal the names used when the indices were
     * written.
     */
    private static final String FIELD_LINE_ID = Constants.FIELD_LINE_ID.getValue();
    private static final String FIELD_RAAG = Constants.FIELD_RAAG.getValue();
    private static final String FIELD_AUTHOR = Constants.FIELD_AUTHOR.getValue();
    private static final String FIELD_DESCRIPTION_GURMUKHI = Constants.FIELD_DESCRIPTION_GURMUKHI.getValue();
    private static final String FIELD_DESCRIPTION_ENG_TRANS = Constants.FIELD_DESCRIPTION_ENG_TRANS.getValue();
    private static final String FIELD_DESCRIPTION_ENG_TRANSLITERATION = Constants.FIELD_DESCRIPTION_ENG_TRANSLITERATION.getValue();
    private static final String FIELD_DESCRIPTION_PUNJABI_TRANS = Constants.FIELD_DESCRIPTION_PUNJABI_TRANS.getValue();
    private static final String FIELD_DESCRIPTION_PUNJABI_TEEKA_BHAV_ARTH = Constants.FIELD_DESCRIPTION_PUNJABI_TEEKA_BHAV_ARTH.getValue();
    private static final String FIELD_DESCRIPTION_PUNJABI_TEEKA_SHABAD_ARTH  = Constants.FIELD_DESCRIPTION_PUNJABI_TEEKA_SHABAD_ARTH.getValue();
    private static final String FIELD_FARIDKOT_TEEKA = Constants.FIELD_FARIDKOT_TEEKA.getValue();
    private static final String FIELD_HINDI_TRANSLATION = Constants.FIELD_HINDI_TRANSLATION.getValue();
    private static final String FIELD_HINDI_TEEKA_BHAV_ARTH = Constants.FIELD_HINDI_TEEKA_BHAV_ARTH.getValue();
    private static final String FIELD_HINDI_TEEKA_SHABAD_ARTH = Constants.FIELD_HINDI_TEEKA_SHABAD_ARTH.getValue();
    private static final String FIELD_LINE_NUMBER = Constants.FIELD_LINE_NUMBER.getValue();
    private static final String FIELD_PAGE = Constants.FIELD_PAGE.getValue();
    private static final String FIELD_VAAR_INDEX = Constants.FIELD_VAAR_INDEX.getValue();
    private static final String FIELD_PAURI_INDEX = Constants.FIELD_PAURI_INDEX.getValue();
    private static final String FIELD_INITIAL_LETTERS = Constants.FIELD_INITIAL_LETTERS.getValue();
    private static final String FIELD_SHABAD_ID = Constants.FIELD_SHABAD_ID.getValue();
    private static final String FIELD_PREV_SHABAD_ID = Constants.FIELD_PREV_SHABAD_ID.getValue();
    private static final String FIELD_NEXT_SHABAD_ID = Constants.FIELD_NEXT_SHABAD_ID.getValue();
    private static final String FIELD_SHABAD_INDEX = Constants.FIELD_SHABAD_INDEX.getValue();
    private static final String FIELD_BANI = Constants.FIELD_BANI.getValue();
    private static final String FIELD_KABIT_INDEX = Constants.FIELD_KABIT_INDEX.getValue();
    private static final String FIELD_PROSE_INDEX = Constants.FIELD_PROSE_INDEX.getValue();
    private static final String FIELD_DATA_SOURCE = Constants.FIELD_DATA_SOURCE.getValue();
    private static final String FIELD_SHABAD_NAME = Constants.FIELD_SHABAD_NAME.getValue();
    private static final String FIELD_SECTION = Constants.FIELD_SECTION.getValue();
    private static final String FIELD_SECTION_PAGE_NO = Constants.FIELD_SECTION_PAGE_NO.getValue();
    private static final String FIELD_LINE_NUMBER_IN_SHABAD = Constants.FIELD_LINE_NUMBER_IN_SHABAD.getValue();

    /**
     * Fields read only from the single meta document of an index. That document is found by
     * searching FIELD_META_DATA_SOURCE for the source's value.
     */
    private static final String FIELD_META_LINES_COUNT = Constants.FIELD_META_LINES_COUNT.getValue();
    private static final String FIELD_META_PAGE_COUNT = Constants.FIELD_META_PAGE_COUNT.getValue();
    private static final String FIELD_META_SHABAD_COUNT = Constants.FIELD_META_SHABAD_COUNT.getValue();
    private static final String FIELD_META_VAAR_COUNT = Constants.FIELD_META_VAAR_COUNT.getValue();
    private static final String FIELD_META_STARTING_PAGE_INDICES_OF_VAARS = Constants.FIELD_META_STARTING_PAGE_INDICES_OF_VAARS.getValue();
    private static final String FIELD_META_WORD_COUNT = Constants.FIELD_META_WORD_COUNT.getValue();

    /**
     * Dictionary word fields. Values for meaning i are stored under the field name followed by
     * "#i", and values for illustration j of meaning i under "#i#j"; search_words builds these
     * names at read time.
     */
    private static final String FIELD_WORD_ID = Constants.FIELD_WORD_ID.getValue();
    private static final String FIELD_WORD = Constants.FIELD_WORD.getValue();
    private static final String FIELD_WORD_ENGLISH_MEANING = Constants.FIELD_WORD_ENGLISH_MEANING.getValue();
    private static final String FIELD_WORD_ALSO_SEE = Constants.FIELD_WORD_ALSO_SEE.getValue();
    private static final String FIELD_WORD_INFO = Constants.FIELD_WORD_INFO.getValue();
    private static final String FIELD_WORD_MEANING_COUNT = Constants.FIELD_WORD_MEANING_COUNT.getValue();
    private static final String FIELD_WORD_MEANING = Constants.FIELD_WORD_MEANING.getValue();
    private static final String FIELD_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH = Constants.FIELD_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH.getValue();
    private static final String FIELD_WORD_MEANING_INFO = Constants.FIELD_WORD_MEANING_INFO.getValue();
    private static final String FIELD_WORD_MEANING_ILLUSTRATION_COUNT = Constants.FIELD_WORD_MEANING_ILLUSTRATION_COUNT.getValue();
    private static final String FIELD_WORD_MEANING_ILLUSTRATION = Constants.FIELD_WORD_MEANING_ILLUSTRATION.getValue();
    private static final String FIELD_WORD_MEANING_ILLUSTRATION_META = Constants.FIELD_WORD_MEANING_ILLUSTRATION_META.getValue();
    private static final String FIELD_WORD_MEANING_ILLUSTRATION_INFO_AFTER_LINE = Constants.FIELD_WORD_MEANING_ILLUSTRATION_INFO_AFTER_LINE.getValue();
    private static final String FIELD_WORD_MEANING_ILLUSTRATION_INFO_AFTER_META = Constants.FIELD_WORD_MEANING_ILLUSTRATION_INFO_AFTER_META.getValue();

    /**
     * Alternate-form fields use the same layout, with the form index x as the first suffix:
     * meaning i of form x is under "#x#i", and illustration j of that meaning under "#x#i#j".
     */
    private static final String FIELD_ALTERNATE_FORM_WORD_COUNT = Constants.FIELD_ALTERNATE_FORM_WORD_COUNT.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD = Constants.FIELD_ALTERNATE_FORM_WORD.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_ENGLISH_MEANING = Constants.FIELD_ALTERNATE_FORM_WORD_ENGLISH_MEANING.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_ALSO_SEE = Constants.FIELD_ALTERNATE_FORM_WORD_ALSO_SEE.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_INFO = Constants.FIELD_ALTERNATE_FORM_WORD_INFO.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_MEANING_COUNT = Constants.FIELD_ALTERNATE_FORM_WORD_MEANING_COUNT.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_MEANING = Constants.FIELD_ALTERNATE_FORM_WORD_MEANING.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH = Constants.FIELD_ALTERNATE_FORM_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_MEANING_INFO = Constants.FIELD_ALTERNATE_FORM_WORD_MEANING_INFO.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_COUNT = Constants.FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_COUNT.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION = Constants.FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_META = Constants.FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_META.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_INFO_AFTER_LINE = Constants.FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_INFO_AFTER_LINE.getValue();
    private static final String FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_INFO_AFTER_META = Constants.FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_INFO_AFTER_META.getValue();

    /**
     * Values held in a document's data source field. getSourceMeta searches the meta field for one
     * of them to find a source's meta document, and getSearchableBaniLine compares a line's stored
     * source against them.
     */
    private static final String DATA_SOURCE_SGGS = Constants.DATA_SOURCE_SGGS.getValue();
    private static final String DATA_SOURCE_VAAR = Constants.DATA_SOURCE_VAAR.getValue();
    private static final String DATA_SOURCE_KABIT_BHAI_GURDASJI = Constants.DATA_SOURCE_KABIT_BHAI_GURDASJI.getValue();
    private static final String DATA_SOURCE_DASAMGRANTH = Constants.DATA_SOURCE_DASAMGRANTH.getValue();
    private static final String DATA_SOURCE_PROSE_BHAI_NAND_LALJI = Constants.DATA_SOURCE_PROSE_BHAI_NAND_LALJI.getValue();
    private static final String DATA_SOURCE_KOSH = Constants.DATA_SOURCE_KOSH.getValue();
    private static final String DATA_SOURCE_AMRIT_KIRTAN = Constants.DATA_SOURCE_AMRIT_KIRTAN.getValue();
    private static final String FIELD_META_DATA_SOURCE = Constants.FIELD_META_DATA_SOURCE.getValue();

    public static int SGGS_METADATA_NUMBER_OF_LINES = 60401;
    public static int SGGS_METADATA_NUMBER_OF_PAGES = 1430;
    public static int SGGS_METADATA_NUMBER_OF_SHABADS = 4239;

    public static int VAAR_METADATA_NUMBER_OF_LINES = 7791;
    public static int VAAR_METADATA_NUMBER_OF_PAGES = 941;
    public static int VAAR_METADATA_NUMBER_OF_SHABADS = 941;
    public static int VAAR_METADATA_NUMBER_OF_VAARS = 41;

    public static int KABIT_BHAIGURDASJI_METADATA_NUMBER_OF_LINES = 2761;
    public static int KABIT_BHAIGURDASJI_METADATA_NUMBER_OF_PAGES = 675;
    public static int KABIT_BHAIGURDASJI_METADATA_NUMBER_OF_SHABADS = 675;

    public static int DASAM_GRANTH_METADATA_NUMBER_OF_LINES = 67688;
    public static int DASAM_GRANTH_METADATA_NUMBER_OF_PAGES = 2820;
    public static int DASAM_GRANTH_METADATA_NUMBER_OF_SHABADS = 4179;

    public static int PROSE_BHAINANDLALJI_METADATA_NUMBER_OF_LINES = 2999;
    public static int PROSE_BHAINANDLALJI_METADATA_NUMBER_OF_PAGES = 177;
    public static int PROSE_BHAINANDLALJI_METADATA_NUMBER_OF_SHABADS = 177;

    public static int KOSH_METADATA_NUMBER_OF_WORDS = 21100;
    public static int KOSH_METADATA_NUMBER_OF_PAGES = 21100;

    public static int AMRIT_KIRTAN_METADATA_NUMBER_OF_LINES = 186;
    public static int AMRIT_KIRTAN_METADATA_NUMBER_OF_PAGES = 338;
    public static int AMRIT_KIRTAN_METADATA_NUMBER_OF_SHABADS = 9;

    /**
     * Holds one query string, the default field it is parsed against, and the operator used
     * between unqualified terms. A null operator becomes OR, so "a b" then matches a document
     * containing either term.
     */
    private static class QueryHolder {
        String query;
        String field;
        QueryParser.Operator op;

        public QueryHolder(String query, String field, QueryParser.Operator op) {
            this.query = query;
            this.field = field;
            if(null == op) {
                this.op = QueryParser.Operator.OR;
            } else {
                this.op = op;
            }
        }
    }

    /**
     * Adds the BooleanClause occurrence used when this holder's parsed query joins the others in
     * parseQuery. A null flag becomes MUST, so a clause is required unless the caller asks for
     * SHOULD.
     */
    private static class BooleanQueryHolder extends QueryHolder {

        private final BooleanClause.Occur flag;

        public BooleanQueryHolder(QueryHolder holder, BooleanClause.Occur flag) {
            super(holder.query, holder.field, holder.op);
            this.flag = (null == flag) ? BooleanClause.Occur.MUST : flag;
        }
    }

    /**
     * Binds index directories to the DataSource that a search targets. A single source must map
     * exactly one directory. CONTEXTUAL may map several text sources, which getIndexReader
     * combines into one composite reader.
     */
    public static class CompositeDirectory {
        private final Map<DataSource, Directory> indices;
        private final DataSource dataSrc;

        public CompositeDirectory(Map<DataSource, Directory> indices, DataSource src) {
            this.indices = indices;
            this.dataSrc = src;

            // A null or empty map is rejected before any source-specific check, so the checks
            // below can assume at least one entry.
            if(null == indices || indices.size() < 1) {
                throw new IllegalArgumentException("zero length or null indices not supported.");
            }

            if(DataSource.SGGS == src || DataSource.VAAR == src
                    || DataSource.DASAM_GRANTH == src
                    || DataSource.KABIT_BHAIGURDASJI == src
                    || DataSource.PROSE_BHAINANDLALJI == src
                    || DataSource.KOSH == src
                    || DataSource.AMRIT_KIRTAN == src) {
                // Each single source needs exactly one entry. For example, a map with both SGGS
                // and VAAR entries is rejected when src is SGGS.
                if(indices.size() != 1) {
                    throw new IllegalArgumentException("indices length needs to be exactly 1 for data source : " + src.name());
                }
            }

            Set<DataSource> keys = indices.keySet();
            // CONTEXTUAL accepts any mix of the text sources but rejects KOSH. Every other src
            // value also accepts KOSH keys; the size check above has already limited those sources
            // to one entry.
            if(DataSource.CONTEXTUAL == src) {
                for(DataSource k : keys) {
                    if(DataSource.SGGS != k && DataSource.VAAR != k
                            && DataSource.DASAM_GRANTH != k
                            && DataSource.KABIT_BHAIGURDASJI != k
                            && DataSource.PROSE_BHAINANDLALJI != k
                            && DataSource.AMRIT_KIRTAN != k) {
                        throw new IllegalArgumentException("DataSource " + k.name() + " not supported");
                    }
                }
            } else {
                for(DataSource k : keys) {
                    if(DataSource.SGGS != k && DataSource.VAAR != k
                            && DataSource.DASAM_GRANTH != k
                            && DataSource.KABIT_BHAIGURDASJI != k
                            && DataSource.PROSE_BHAINANDLALJI != k
                            && DataSource.KOSH != k
                            && DataSource.AMRIT_KIRTAN != k) {
                        throw new IllegalArgumentException("DataSource " + k.name() + " not supported");
                    }
                }
            }
        }

        /**
         * Returns the directory mapped to a single source, or null if the map has no entry for it.
         * CONTEXTUAL is rejected here because it maps no single directory.
         */
        public Directory getDirectory(DataSource k) {
            if(DataSource.SGGS == k || DataSource.VAAR == k
                    || DataSource.DASAM_GRANTH == k
                    || DataSource.KABIT_BHAIGURDASJI == k
                    || DataSource.PROSE_BHAINANDLALJI == k
                    || DataSource.KOSH == k
                    || DataSource.AMRIT_KIRTAN == k) {
                return indices.get(k);
            } else {
                throw new IllegalArgumentException("DataSource " + k.name() + " not supported");
            }
        }
    }


    private static Analyzer getAnalyzer() {
        return analyzer;
    }

    public static Version getVersion() {
        return luceneVersion;
    }

    /**
     * Parses each holder and adds the result to one BooleanQuery with the holder's flag. For
     * example, two MUST holders require both parts, while SHOULD holders let either part match. A
     * null or empty array, or an empty query or field string, throws IllegalArgumentException
     * before any search runs.
     */
    private Query parseQuery(BooleanQueryHolder[] queryHolder)
            throws ParseException {
        if(null == queryHolder || 0 == queryHolder.length) {
            throw new IllegalArgumentException("queryHolder array can't be null");
        }

        Query parsedQuery = null;
        BooleanQuery retQuery  = new BooleanQuery();
        for(BooleanQueryHolder qh : queryHolder) {
            if("".equals(qh.query)) {
                throw new IllegalArgumentException("query can't be empty string");
            }

            if("".equals(qh.field)) {
                throw new IllegalArgumentException("field can't be empty string");
            }

            parsedQuery = parseQuery(qh.query, qh.field, qh.op);
            // A parse that yields a BooleanQuery with no clauses is left out instead of added, so
            // it places no requirement on the result. If every holder is left out, the returned
            // query itself has no clauses.
            if((null != parsedQuery) &&
                    !((parsedQuery instanceof BooleanQuery) && ((BooleanQuery)parsedQuery).getClauses().length <= 0)) {
                retQuery.add(parsedQuery, qh.flag);
            }
        }

        return retQuery;
    }

    /**
     * Builds a new parser on every call, so settings never carry over between searches. Leading
     * wildcards such as "*abc" are allowed. Expanded wildcard, prefix and fuzzy terms keep their
     * case, which must agree with the non-lowercasing analyzer. A "field:value" prefix inside the
     * query text overrides the default field.
     */
    private Query parseQuery(String query, String field, QueryParser.Operator op)
            throws ParseException {
        final QueryParserBase q = new QueryParser(getVersion(), field,
                getAnalyzer());

        q.setAllowLeadingWildcard(true);
        q.setDefaultOperator(op);
        q.setLowercaseExpandedTerms(false);

        return q.parse(query);
    }
    
    /**
     * Collects at most hitsPerPage hits from an already built query. With a sort, hits come back
     * in sort order and carry no scores. Without one, they come back in descending relevance
     * score. A null query throws before anything is searched.
     */
    private ScoreDoc[] raw_search(Query q, Sort sort, int hitsPerPage, IndexSearcher searcher)
            throws IOException {
        if(null == q) {
            throw new IllegalArgumentException("queryStr array can't be null");
        }

        TopDocsCollector<? extends ScoreDoc> collector;
        if(null != sort) {
            // scores and max score are not tracked when sorting by fields
            collector = TopFieldCollector.create(sort, hitsPerPage,
                    false, false, false,
                    true);
            searcher.search(q, null, collector);
            return ((TopFieldCollector)collector).topDocs().scoreDocs;
        } else {
            // The true flag tells the collector that documents arrive in order, which lets Lucene
            // choose its in-order collector.
            collector = TopScoreDocCollector.create(hitsPerPage, true);
            searcher.search(q, null, collector);
            return ((TopScoreDocCollector)collector).topDocs().scoreDocs;
        }
    }

    /**
     * Convenience overload: parses the holders into one BooleanQuery and then delegates to the
     * Query overload.
     */
    private ScoreDoc[] raw_search(BooleanQueryHolder[] queryHolder, Sort sort, int hitsPerPage, IndexSearcher searcher)
            throws IOException, ParseException {
        if(null == queryHolder || 0 == queryHolder.length) {
            throw new IllegalArgumentException("queryHolder array can't be null");
        }
        Query q = parseQuery(queryHolder);
        return raw_search(q, sort, hitsPerPage, searcher);
    }

    /**
     * Parses queryStr across all of the given fields at once. An unqualified term t with fields
     * {a, b} becomes (a:t b:t), and op joins those groups, so with AND every term must appear in
     * at least one of the fields. Collection then works as in the Query overload.
     */
    private ScoreDoc[] raw_search(String queryStr, String []fields,  Sort sort, int hitsPerPage, QueryParser.Operator op, IndexSearcher searcher)
            throws IOException, ParseException {

        final QueryParserBase q = new MultiFieldQueryParser(getVersion(), fields,
                                                    getAnalyzer());
        q.setAllowLeadingWildcard(true);
        q.setDefaultOperator(op);
        q.setLowercaseExpandedTerms(false);
        // Sets the default minimum similarity of 0.5 for fuzzy terms written with "~" and no
        // explicit value.
        q.setFuzzyMinSim(0.5f);
        Query query  = q.parse(queryStr);

        TopDocsCollector<? extends ScoreDoc> collector;
        if(null != sort) {
            // scores and max score are not tracked when sorting by fields
            collector = TopFieldCollector.create(sort, hitsPerPage,
                    false, false, false,
                    true);
            searcher.search(query, null, collector);
            return ((TopFieldCollector)collector).topDocs().scoreDocs;
        } else {
            collector = TopScoreDocCollector.create(hitsPerPage, true);
            searcher.search(query, null, collector);
            return ((TopScoreDocCollector)collector).topDocs().scoreDocs;
        }
    }

    /**
     * Fixed metadata supplied by the DataSource itself. getSourceMeta falls back to it when an
     * index holds no meta document.
     */
    public static SourceMeta getStaticSourceMeta(DataSource src) {
        return src.getStaticSourceMeta();
    }

    /**
     * Per-source meta cache, written only by cacheSourceMeta. A null entry means that source's
     * meta document has not yet been read successfully.
     */
    private static SourceMeta mSGGSMeta = null;
    private static SourceMeta mDasamgranthMeta = null;
    private static SourceMeta mVaarMeta = null;
    private static SourceMeta mKabitBhaiGurdasJiMeta = null;
    private static SourceMeta mProseBhaiNandLalJiMeta = null;
    private static SourceMeta mKoshMeta = null;
    private static SourceMeta mAmritKirtanMeta = null;
    /**
     * Returns a source's page, line, shabad, vaar or word counts. A cached object is returned at
     * once. Otherwise the method creates the meta type for the source, searches the source's own
     * index for its meta document, parses the counts with Long.parseLong, and caches the filled
     * object. CONTEXTUAL and any other unlisted source throw IllegalArgumentException.
     */
    public SourceMeta getSourceMeta(CompositeDirectory c)
            throws IOException, ParseException {
        final String meta_uniq_type;
        SourceMeta sourceMeta = null;
        DataSource dataSrc = c.dataSrc;
        if (DataSource.SGGS == dataSrc) {
            if (null != mSGGSMeta) {
                return mSGGSMeta;
            }
            meta_uniq_type = DATA_SOURCE_SGGS;
            sourceMeta = new ShabadSourceMeta(dataSrc);
            // The meta object is cached only after it is filled, so if reading the meta document
            // throws, later calls read it again.
        } else if (DataSource.VAAR == dataSrc) {
            if (null != mVaarMeta) {
                return mVaarMeta;
            }
            meta_uniq_type = DATA_SOURCE_VAAR;
            sourceMeta = new VaarSourceMeta(dataSrc);
        } else if (DataSource.KABIT_BHAIGURDASJI == dataSrc) {
            if (null != mKabitBhaiGurdasJiMeta) {
                return mKabitBhaiGurdasJiMeta;
            }
            meta_uniq_type = DATA_SOURCE_KABIT_BHAI_GURDASJI;
            sourceMeta = new ShabadSourceMeta(dataSrc);
        } else if (DataSource.DASAM_GRANTH == dataSrc) {
            if (null != mDasamgranthMeta) {
                return mDasamgranthMeta;
            }
            meta_uniq_type = DATA_SOURCE_DASAMGRANTH;
            sourceMeta = new ShabadSourceMeta(dataSrc);
        } else if (DataSource.PROSE_BHAINANDLALJI == dataSrc) {
            if (null != mProseBhaiNandLalJiMeta) {
                return mProseBhaiNandLalJiMeta;
            }
            meta_uniq_type = DATA_SOURCE_PROSE_BHAI_NAND_LALJI;
            sourceMeta = new ShabadSourceMeta(dataSrc);
        } else if (DataSource.KOSH == dataSrc) {
            if(null != mKoshMeta) {
                return mKoshMeta;
            }
            meta_uniq_type = DATA_SOURCE_KOSH;
            sourceMeta = new KoshSourceMeta(dataSrc);
        } else if (DataSource.AMRIT_KIRTAN == dataSrc) {
            if (null != mAmritKirtanMeta) {
                return mAmritKirtanMeta;
            }
            meta_uniq_type = DATA_SOURCE_AMRIT_KIRTAN;
            sourceMeta = new ShabadSourceMeta(dataSrc);
        } else {
            throw new IllegalArgumentException("Data Source " + dataSrc.name() + " not supported");
        }

        IndexSearcher searcher = getSearcher(c);

        // A single MUST clause on the meta data source field, asking for one hit, because only the
        // top match is read.
        ScoreDoc[] hits = raw_search(new BooleanQueryHolder[] {
                            new BooleanQueryHolder(
                                    new QueryHolder(meta_uniq_type, FIELD_META_DATA_SOURCE, QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                                    null, 1, searcher);
        // A count field that is absent or not numeric makes Long.parseLong throw. The exception
        // leaves the cache unset, so a later call tries again.
        if(hits.length > 0) {
            Document meta_doc = searcher.doc(hits[0].doc);
            sourceMeta.mNumberOfPages = Long.parseLong(meta_doc.get(FIELD_META_PAGE_COUNT));
            // The vaar case is tested first. It reads the vaar count and starting page indices,
            // and also fills the line and shabad counts through the ShabadSourceMeta view. The
            // plain ShabadSourceMeta branch serves SGGS, Kabit, Dasam Granth, prose and Amrit
            // Kirtan.
            if(sourceMeta instanceof VaarSourceMeta) {
                ((ShabadSourceMeta)sourceMeta).mNumberOfLines = Long.parseLong(meta_doc.get(FIELD_META_LINES_COUNT));
                ((ShabadSourceMeta)sourceMeta).mNumberOfShabads = Long.parseLong(meta_doc.get(FIELD_META_SHABAD_COUNT));
                ((VaarSourceMeta)sourceMeta).mNumberOfVaars = Long.parseLong(meta_doc.get(FIELD_META_VAAR_COUNT));
                ((VaarSourceMeta)sourceMeta).setStartingPageIndicesOfVaars(meta_doc.get(FIELD_META_STARTING_PAGE_INDICES_OF_VAARS));
            } else if(sourceMeta instanceof KoshSourceMeta) {
                ((KoshSourceMeta)sourceMeta).mNumberOfWords = Long.parseLong(meta_doc.get(FIELD_META_WORD_COUNT));
            } else if(sourceMeta instanceof ShabadSourceMeta) {
                ((ShabadSourceMeta)sourceMeta).mNumberOfLines = Long.parseLong(meta_doc.get(FIELD_META_LINES_COUNT));
                ((ShabadSourceMeta)sourceMeta).mNumberOfShabads = Long.parseLong(meta_doc.get(FIELD_META_SHABAD_COUNT));
            }
        } else {
            /**
             * meta not found. use defaults instead and return
             */
            return LuceneSearch.getStaticSourceMeta(dataSrc);
        }

        // Only an object filled from a meta document reaches this point. The static fallback above
        // is not cached, so a source without a meta document is searched again on every call.
        cacheSourceMeta(dataSrc, sourceMeta);
        return sourceMeta;
    }

    /**
     * Stores a filled meta object in its source's static slot. A source outside the listed ones is
     * not stored anywhere, and no exception is thrown.
     */
    private static void cacheSourceMeta(DataSource dataSrc, SourceMeta sourceMeta) {
        if (DataSource.SGGS == dataSrc) {
            mSGGSMeta = sourceMeta;
        } else if (DataSource.VAAR == dataSrc) {
            mVaarMeta = sourceMeta;
        } else if (DataSource.KABIT_BHAIGURDASJI == dataSrc) {
            mKabitBhaiGurdasJiMeta = sourceMeta;
        } else if (DataSource.DASAM_GRANTH == dataSrc) {
            mDasamgranthMeta = sourceMeta;
        } else if (DataSource.PROSE_BHAINANDLALJI == dataSrc) {
            mProseBhaiNandLalJiMeta = sourceMeta;
        } else if (DataSource.KOSH == dataSrc) {
            mKoshMeta = sourceMeta;
        } else if (DataSource.AMRIT_KIRTAN == dataSrc) {
            mAmritKirtanMeta = sourceMeta;
        }
    }

    /**
     * Joins the values into one string and puts the separator only after the second-to-last value.
     * For ["a","b"] the result is "a/b", for ["a","b","c"] it is "ab/c", a single value comes back
     * unchanged, and an empty array gives "".
     */
    private String getAppendedString(String[] arr, char separator) {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i < arr.length; i++) {
            String word = arr[i];
            if(i == arr.length - 2) {
                sb.append(word).append(separator);
            } else {
                sb.append(word);
            }
        }

        return sb.toString();
    }

    /**
     * Builds one KoshWord per hit, with lines numbered from 0 in display order. The order is the
     * word, its English meaning, each meaning block, then an alternate-forms label and blocks when
     * there are any, then the word's info and also-see lines. Every line carries the document's
     * word id as its group id. prefetchedKoshMeta must be non-null, because its word count is read
     * for every hit.
     */
    private List<KoshWord> search_words(BooleanQueryHolder[] queryHolder,
                                        Sort sort,
                                        int hitsPerPage,
                                        CompositeDirectory cindex,
                                        KoshSourceMeta prefetchedKoshMeta)
                                                            throws IOException, ParseException {

        if(null == queryHolder || 0 == queryHolder.length) {
            throw new IllegalArgumentException("queryHolder array can't be null");
        }

        IndexSearcher searcher = getSearcher(cindex);
        ScoreDoc[] hits = raw_search(queryHolder, sort, hitsPerPage, searcher);

        List<KoshWord> koshWordList;
        koshWordList = new ArrayList<>(hits.length);


        for (ScoreDoc hit : hits) {
            Document doc = searcher.doc(hit.doc);

            /**
             * Id is a string that is used to group words and lines for that word
             */
            String wordId = doc.get(FIELD_WORD_ID).trim();

            // The word is added to the list before it is filled. Lines appended afterwards still
            // reach it, because the list holds the same object.
            KoshWord koshWord = new KoshWord(prefetchedKoshMeta.mNumberOfWords);

            koshWordList.add(koshWord);

            // Multiple stored spellings of the headword are merged into one line by
            // getAppendedString.
            String wordLine = getAppendedString(doc.getValues(FIELD_WORD), '/');
            String wordEngMeaningLine = doc.get(FIELD_WORD_ENGLISH_MEANING);
            String wordAlsoSeeLine = doc.get(FIELD_WORD_ALSO_SEE);
            String[] wordAdditiopnalInfoLines = doc.getValues(FIELD_WORD_INFO);

            KoshLine line;
            int displayLineNo = 0;
            line = new KoshLine(displayLineNo, wordLine, KoshLine.LineType.WORD);
            line.setGroupId(wordId);
            koshWord.appendLine(line);
            displayLineNo++;

            // Optional lines are added only when non-empty, and displayLineNo grows only when a
            // line is added, so numbering has no gaps. For example, with no English meaning, the
            // first meaning line gets number 1 instead of 2.
            if(!TextUtils.isEmpty(wordEngMeaningLine)) {
                line = new KoshLine(displayLineNo, wordEngMeaningLine,
                                            KoshLine.LineType.WORD_ENGLISH_MEANING);
                line.setGroupId(wordId);
                koshWord.appendLine(line);
                displayLineNo++;
            }

            // Count fields are required. A missing or non-numeric count makes Integer.parseInt
            // throw, which ends the whole search rather than skipping the word.
            int meaningCount = Integer.parseInt(doc.get(FIELD_WORD_MEANING_COUNT));
            final String sep = "#";
            String meaningLine;
            String meaningShabadArthGuruGranthKoshLine;
            for(int i=0; i < meaningCount; i++) {
                // Meaning i is read from the field name plus "#i", so the third meaning is under
                // "#2".
                meaningLine = doc.get(FIELD_WORD_MEANING+sep+i);
                meaningShabadArthGuruGranthKoshLine = doc.get(FIELD_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH+sep+i);
                if(!TextUtils.isEmpty(meaningLine)) {
                    line = new KoshLine(displayLineNo, meaningLine, KoshLine.LineType.WORD_MEANING);
                    line.setGroupId(wordId);
                    koshWord.appendLine(line);
                    displayLineNo++;
                }
                if(!TextUtils.isEmpty(meaningShabadArthGuruGranthKoshLine)) {
                    line = new KoshLine(displayLineNo, meaningShabadArthGuruGranthKoshLine,
                                        KoshLine.LineType.WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH);
                    line.setGroupId(wordId);
                    koshWord.appendLine(line);
                    displayLineNo++;
                }

                // Illustration j of meaning i is read from the field name plus "#i#j". For
                // example, "#1#0" is the first illustration of the second meaning.
                int illustrationCount = Integer.parseInt(doc.get(FIELD_WORD_MEANING_ILLUSTRATION_COUNT+sep+i));
                String illustrationLine;
                String[] illustrationLineAdditionalInfos;
                String illustrationMetaLine;
                String[] illustrationMetaLineAddtionalInfos;
                for(int j=0; j<illustrationCount; j++) {
                    illustrationLine = doc.get(FIELD_WORD_MEANING_ILLUSTRATION+sep+i+sep+j);
                    illustrationLineAdditionalInfos =
                                        doc.getValues(FIELD_WORD_MEANING_ILLUSTRATION_INFO_AFTER_LINE+sep+i+sep+j);
                    illustrationMetaLine = doc.get(FIELD_WORD_MEANING_ILLUSTRATION_META+sep+i+sep+j);
                    illustrationMetaLineAddtionalInfos =
                                        doc.getValues(FIELD_WORD_MEANING_ILLUSTRATION_INFO_AFTER_META+sep+i+sep+j);

                    // The illustration line is appended without an emptiness check, unlike the
                    // meaning lines above, so it always uses one display number.
                    line = new KoshLine(displayLineNo, illustrationLine, KoshLine.LineType.WORD_ILLUSTRATION);
                    line.setGroupId(wordId);
                    koshWord.appendLine(line);
                    displayLineNo++;

                    // getValues returns an empty array for an absent field, so these loops add
                    // nothing when an illustration has no extra info.
                    for(String lineAddtionalInfo: illustrationLineAdditionalInfos) {
                        line = new KoshLine(displayLineNo, lineAddtionalInfo,
                                KoshLine.LineType.WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE);
                        line.setGroupId(wordId);
                        koshWord.appendLine(line);
                        displayLineNo++;
                    }

                    if(!TextUtils.isEmpty(illustrationMetaLine)) {
                        line = new KoshLine(displayLineNo, illustrationMetaLine, KoshLine.LineType.WORD_ILLUSTRATION_META);
                        line.setGroupId(wordId);
                        koshWord.appendLine(line);
                        displayLineNo++;
                    }

                    for(String metaAddtionalInfo: illustrationMetaLineAddtionalInfos) {
                        line = new KoshLine(displayLineNo, metaAddtionalInfo,
                                KoshLine.LineType.WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META);
                        line.setGroupId(wordId);
                        koshWord.appendLine(line);
                        displayLineNo++;
                    }
                }

                // Info lines for a meaning come after all of that meaning's illustrations and
                // before the next meaning.
                String[] meaningAdditionalInfoLines = doc.getValues(FIELD_WORD_MEANING_INFO+sep+i);
                for(String meaningAddtionalInfoLine : meaningAdditionalInfoLines) {
                    line = new KoshLine(displayLineNo, meaningAddtionalInfoLine, KoshLine.LineType.WORD_MEANING_ADDITIONAL_INFO);
                    line.setGroupId(wordId);
                    koshWord.appendLine(line);
                    displayLineNo++;
                }
            }

            // The fixed label line is added once, before the first alternate form, and only when
            // the count is positive.
            int alternateFormWordCount = Integer.parseInt(doc.get(FIELD_ALTERNATE_FORM_WORD_COUNT));
            if(alternateFormWordCount > 0) {
                line = new KoshLine(displayLineNo, "hor rUp:", KoshLine.LineType.WORD_HOR_RUP);
                line.setGroupId(wordId);
                koshWord.appendLine(line);
                displayLineNo++;
            }
            for(int x=0; x<alternateFormWordCount; x++) {
                String alternateWordLine = getAppendedString(doc.getValues(FIELD_ALTERNATE_FORM_WORD+sep+x), '/');
                String alternateWordEngMeaningLine = doc.get(FIELD_ALTERNATE_FORM_WORD_ENGLISH_MEANING+sep+x);
                String alternateWordAlsoSeeLine = doc.get(FIELD_ALTERNATE_FORM_WORD_ALSO_SEE+sep+x);
                String[] alternateWordInfoLines = doc.getValues(FIELD_ALTERNATE_FORM_WORD_INFO);

                line = new KoshLine(displayLineNo, alternateWordLine, KoshLine.LineType.ALTERNATE_WORD);
                line.setGroupId(wordId);
                koshWord.appendLine(line);
                displayLineNo++;

                if(!TextUtils.isEmpty(alternateWordEngMeaningLine)) {
                    line = new KoshLine(displayLineNo, alternateWordEngMeaningLine,
                            KoshLine.LineType.ALTERNATE_WORD_ENGLISH_MEANING);
                    line.setGroupId(wordId);
                    koshWord.appendLine(line);
                    displayLineNo++;
                }

                // Meanings of alternate form x mirror the word's own meanings, with x as an extra
                // leading suffix. For example, meaning 1 of form 0 is read from "#0#1".
                int alternateWordMeaningCount = Integer.parseInt(doc.get(FIELD_ALTERNATE_FORM_WORD_MEANING_COUNT+sep+x));
                for(int i=0; i < alternateWordMeaningCount; i++) {
                    String alternateWordMeaningLine = doc.get(FIELD_ALTERNATE_FORM_WORD_MEANING+sep+x+sep+i);
                    String alternateWordMeaningShabadArthGuruGranthKoshLine = doc.get(FIELD_ALTERNATE_FORM_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH+sep+x+sep+i);
                    if(!TextUtils.isEmpty(alternateWordMeaningLine)) {
                        line = new KoshLine(displayLineNo, alternateWordMeaningLine, KoshLine.LineType.ALTERNATE_WORD_MEANING);
                        line.setGroupId(wordId);
                        koshWord.appendLine(line);
                        displayLineNo++;
                    }
                    if(!TextUtils.isEmpty(alternateWordMeaningShabadArthGuruGranthKoshLine)) {
                        line = new KoshLine(displayLineNo, alternateWordMeaningShabadArthGuruGranthKoshLine,
                                KoshLine.LineType.ALTERNATE_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH);
                        line.setGroupId(wordId);
                        koshWord.appendLine(line);
                        displayLineNo++;
                    }

                    int illustrationCount = Integer.parseInt(doc.get(FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_COUNT+sep+x+sep+i));
                    String illustrationLine;
                    String[] illustrationLineAdditionalInfos;
                    String illustrationMetaLine;
                    String[] illustrationMetaLineAddtionalInfos;
                    for(int j=0; j<illustrationCount; j++) {
                        illustrationLine = doc.get(FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION+sep+x+sep+i+sep+j);
                        illustrationLineAdditionalInfos =
                                doc.getValues(FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_INFO_AFTER_LINE+sep+x+sep+i+sep+j);
                        illustrationMetaLine = doc.get(FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_META+sep+x+sep+i+sep+j);
                        illustrationMetaLineAddtionalInfos =
                                doc.getValues(FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_INFO_AFTER_META+sep+x+sep+i+sep+j);

                        line = new KoshLine(displayLineNo, illustrationLine, KoshLine.LineType.ALTERNATE_WORD_ILLUSTRATION);
                        line.setGroupId(wordId);
                        koshWord.appendLine(line);
                        displayLineNo++;

                        for(String lineAddtionalInfo: illustrationLineAdditionalInfos) {
                            line = new KoshLine(displayLineNo, lineAddtionalInfo,
                                    KoshLine.LineType.ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE);
                            line.setGroupId(wordId);
                            koshWord.appendLine(line);
                            displayLineNo++;
                        }

                        if(!TextUtils.isEmpty(illustrationMetaLine)) {
                            line = new KoshLine(displayLineNo, illustrationMetaLine, KoshLine.LineType.ALTERNATE_WORD_ILLUSTRATION_META);
                            line.setGroupId(wordId);
                            koshWord.appendLine(line);
                            displayLineNo++;
                        }

                        for(String metaAddtionalInfo: illustrationMetaLineAddtionalInfos) {
                            line = new KoshLine(displayLineNo, metaAddtionalInfo,
                                    KoshLine.LineType.ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META);
                            line.setGroupId(wordId);
                            koshWord.appendLine(line);
                            displayLineNo++;
                        }
                    }

                    String[] alternateWordMeaninginfoliens =
                                doc.getValues(FIELD_ALTERNATE_FORM_WORD_MEANING_INFO+sep+x+sep+i);
                    for(String meaningAddtionalInfoLine : alternateWordMeaninginfoliens) {
                        line = new KoshLine(displayLineNo, meaningAddtionalInfoLine,
                                KoshLine.LineType.ALTERNATE_WORD_MEANING_ADDITIONAL_INFO);
                        line.setGroupId(wordId);
                        koshWord.appendLine(line);
                        displayLineNo++;
                    }
                }

                for(String alternateWordInfolien : alternateWordInfoLines) {
                    line = new KoshLine(displayLineNo, alternateWordInfolien,
                            KoshLine.LineType.ALTERNATE_WORD_ADDITIONAL_INFO);
                    line.setGroupId(wordId);
                    koshWord.appendLine(line);
                    displayLineNo++;
                }

                // This also-see line is added whenever the field exists, even when its text is
                // empty. The word's own also-see line below requires non-empty text.
                if(null != alternateWordAlsoSeeLine) {
                    line = new KoshLine(displayLineNo, alternateWordAlsoSeeLine,
                            KoshLine.LineType.ALTERNATE_WORD_ALSO_SEE);
                    line.setGroupId(wordId);
                    koshWord.appendLine(line);
                    displayLineNo++;
                }
            }

            // Word-level info and also-see lines close the word, after every alternate form, so
            // they get the highest display numbers.
            for(String wordAdditionalInfoLine : wordAdditiopnalInfoLines) {
                line = new KoshLine(displayLineNo, wordAdditionalInfoLine, KoshLine.LineType.WORD_ADDITIONAL_INFO);
                line.setGroupId(wordId);
                koshWord.appendLine(line);
                displayLineNo++;
            }

            if(!TextUtils.isEmpty(wordAlsoSeeLine)) {
                line = new KoshLine(displayLineNo, wordAlsoSeeLine, KoshLine.LineType.WORD_ALSO_SEE);
                line.setGroupId(wordId);
                koshWord.appendLine(line);
                displayLineNo++;
            }
        }

        return koshWordList;
    }

    /**
     * Returns a flat list of headword lines for dictionary matches in the given fields. For each
     * hit it adds the merged word spellings, then one line for each stored alternate-form value.
     * All of these lines are numbered 0 and grouped by the hit's word id. Terms are joined with
     * OR, so a hit needs only one term in one field. A null query throws; an empty one is passed
     * on to the parser.
     */
    private List<KoshLine> search_word_line(String queryStr,
                                           String []fields,
                                           Sort sort,
                                           int hitsPerPage,
                                           CompositeDirectory cindex)
            throws IOException, ParseException {

        if(null == queryStr) {
            throw new IllegalArgumentException("queryStr array can't be null");
        }

        IndexSearcher searcher = getSearcher(cindex);
        final QueryParser.Operator op = QueryParser.Operator.OR;
        ScoreDoc[] hits = raw_search(queryStr, fields, sort, hitsPerPage, op, searcher);

        List<KoshLine> koshWordList;
        koshWordList = new ArrayList<>(hits.length);


        for (ScoreDoc hit : hits) {
            Document doc = searcher.doc(hit.doc);

            /**
             * Id is a string that is used to group words and lines for that word
             */
            String wordId = doc.get(FIELD_WORD_ID).trim();


            String wordLine = getAppendedString(doc.getValues(FIELD_WORD), '/');
            int displayLineNo = 0;

            KoshLine line = new KoshLine(displayLineNo, wordLine, KoshLine.LineType.WORD);
            line.setGroupId(wordId);
            koshWordList.add(line);

            String[] alternateWordLines = doc.getValues(FIELD_ALTERNATE_FORM_WORD);
            for(String alternateWordLine: alternateWordLines) {
                line = new KoshLine(displayLineNo, alternateWordLine, KoshLine.LineType.ALTERNATE_WORD);
                line.setGroupId(wordId);
                koshWordList.add(line);
            }
        }

        return koshWordList;
    }

    /**
     * Runs q on the searcher for cindex and maps every hit, in hit order, to a typed line through
     * getSearchableBaniLine.
     */
    private List<AbstractSearchableTranslatableLine> search_lines(Query q, Sort sort,
                                                                                int hitsPerPage, CompositeDirectory cindex)
            throws IOException {

        IndexSearcher searcher = getSearcher(cindex);
        ScoreDoc[] hits = raw_search(q, sort, hitsPerPage, searcher);
        List<AbstractSearchableTranslatableLine> lines = new ArrayList<>(hits.length);
        for (ScoreDoc hit : hits) {
            lines.add(getSearchableBaniLine(searcher, hit));
        }

        return lines;
    }

    /**
     * queryHolder must be non-null, and an empty array is rejected before parsing.
     */
    private List<AbstractSearchableTranslatableLine> search_lines(BooleanQueryHolder[] queryHolder,
                                                                                Sort sort,
                                                                                int hitsPerPage, CompositeDirectory cindex)
            throws IOException, ParseException {
        if(0 == queryHolder.length) {
            throw new IllegalArgumentException("queryHolders length shouldn't be null");
        }

        Query q = parseQuery(queryHolder);
        return search_lines(q, sort, hitsPerPage, cindex);
    }

    /**
     * Reads a hit's stored fields and builds the typed line for its source. The line id field must
     * be present and numeric. Optional fields that are absent come back as null and are passed on
     * as null.
     */
    private AbstractSearchableTranslatableLine getSearchableBaniLine(IndexSearcher searcher,
                                                                                   ScoreDoc hit) throws IOException {

        Document doc = searcher.doc(hit.doc);
        /**
         * Primary/unique key of the line.
         */
        long id = Long.parseLong(doc.get(FIELD_LINE_ID).trim());
        String raag = doc.get(FIELD_RAAG);
        String author = doc.get(FIELD_AUTHOR);
        String descriptionGurmukhi = doc.get(FIELD_DESCRIPTION_GURMUKHI);
        String descriptionEngTrans = doc.get(FIELD_DESCRIPTION_ENG_TRANS);
        String descriptionUnicodeRoman = doc.get(FIELD_DESCRIPTION_ENG_TRANSLITERATION);
        String descriptionPunjabiTrans = doc.get(FIELD_DESCRIPTION_PUNJABI_TRANS);
        String descriptionPunjabiTeekaShabadArth = doc.get(FIELD_DESCRIPTION_PUNJABI_TEEKA_SHABAD_ARTH);
        String descriptionPunjabiTeekaBhavArth = doc.get(FIELD_DESCRIPTION_PUNJABI_TEEKA_BHAV_ARTH);
        String descriptionFaridkotTeeka = doc.get(FIELD_FARIDKOT_TEEKA);
        String descriptionHindiTrans = doc.get(FIELD_HINDI_TRANSLATION);
        String descriptionHindiTeekaShabadArth = doc.get(FIELD_HINDI_TEEKA_SHABAD_ARTH);
        String descriptionHindiTeekaBhavArth = doc.get(FIELD_HINDI_TEEKA_BHAV_ARTH);

        String lineNo = doc.get(FIELD_LINE_NUMBER);
        String page = doc.get(FIELD_PAGE);
        String vaarIndex = doc.get(FIELD_VAAR_INDEX);
        String pauriIndex = doc.get(FIELD_PAURI_INDEX);
        String initialLetters = doc.get(FIELD_INITIAL_LETTERS);
        String shabadId = doc.get(FIELD_SHABAD_ID);
        String prevShabadId = doc.get(FIELD_PREV_SHABAD_ID);
        String nextShabadId = doc.get(FIELD_NEXT_SHABAD_ID);
        String shabadIndex = doc.get(FIELD_SHABAD_INDEX);
        String bani = doc.get(FIELD_BANI);
        String kabitIndex = doc.get(FIELD_KABIT_INDEX);
        String proseIndex = doc.get(FIELD_PROSE_INDEX);
        String dataSource = doc.get(FIELD_DATA_SOURCE);
        String shabadName = doc.get(FIELD_SHABAD_NAME);
        String section = doc.get(FIELD_SECTION);
        String sectionPageNo = doc.get(FIELD_SECTION_PAGE_NO);
        String lineNumberInShabad = doc.get(FIELD_LINE_NUMBER_IN_SHABAD);

        // The source starts as SGGS and changes only for a recognised stored source value, so a
        // missing or unknown value means SGGS. Entity fields then override it, tested in the order
        // vaar, kabit, bani, prose, and the first present one wins. For example, a document with a
        // bani field and no vaar or kabit index becomes DASAM_GRANTH, whatever its stored source
        // says.
        DataSource dataSrc = DataSource.SGGS;
        if(DATA_SOURCE_VAAR.equals(dataSource)) {
            dataSrc = DataSource.VAAR;
        } else if(DATA_SOURCE_KABIT_BHAI_GURDASJI.equals(dataSource)) {
            dataSrc = DataSource.KABIT_BHAIGURDASJI;
        } else if(DATA_SOURCE_PROSE_BHAI_NAND_LALJI.equals(dataSource)) {
            dataSrc = DataSource.PROSE_BHAINANDLALJI;
        } else if(DATA_SOURCE_AMRIT_KIRTAN.equals(dataSource)) {
            dataSrc = DataSource.AMRIT_KIRTAN;
        }

        // override data source with entity attributes
        if(null != vaarIndex) {
            dataSrc = DataSource.VAAR;
        } else if(null != kabitIndex) {
            dataSrc = DataSource.KABIT_BHAIGURDASJI;
        } else if(null != bani) {
            dataSrc = DataSource.DASAM_GRANTH;
        } else if(null != proseIndex) {
            dataSrc = DataSource.PROSE_BHAINANDLALJI;
        }

        // Each case passes only the fields its line type uses. For example, only Amrit Kirtan
        // lines get shabad name, section and section page, and only SGGS lines get the teeka and
        // Hindi texts.
        switch(dataSrc) {
            case SGGS:
                return AbstractSearchableTranslatableLine.getSGGSLine(id, descriptionGurmukhi, descriptionEngTrans, descriptionUnicodeRoman,
                        descriptionPunjabiTrans, descriptionPunjabiTeekaBhavArth, descriptionPunjabiTeekaShabadArth,
                        descriptionFaridkotTeeka, descriptionHindiTrans, descriptionHindiTeekaBhavArth, descriptionHindiTeekaShabadArth,
                        author, raag, lineNo, initialLetters, shabadId, prevShabadId, nextShabadId, shabadIndex, page);
            case VAAR:
                return AbstractSearchableTranslatableLine.getVaarLine(id, descriptionGurmukhi, descriptionEngTrans, descriptionUnicodeRoman,
                        descriptionPunjabiTrans,  author, raag, lineNo, initialLetters,
                        shabadId, prevShabadId, nextShabadId, pauriIndex, vaarIndex,
                        shabadIndex, page);
            case KABIT_BHAIGURDASJI:
                return AbstractSearchableTranslatableLine.getKabitBhaiGurdasJiLine(id, descriptionGurmukhi, descriptionEngTrans, descriptionUnicodeRoman,
                                                descriptionPunjabiTrans,  author, raag, lineNo, initialLetters,
                                                shabadId, prevShabadId, nextShabadId, kabitIndex,
                                                shabadIndex, page);
            case DASAM_GRANTH:
                return AbstractSearchableTranslatableLine.getDasamGranthLine(id, descriptionGurmukhi, descriptionEngTrans, descriptionUnicodeRoman,
                        descriptionPunjabiTrans, author, bani, raag, lineNo, initialLetters, shabadId, prevShabadId, nextShabadId,
                        shabadIndex, page);
            case PROSE_BHAINANDLALJI:
                return AbstractSearchableTranslatableLine.getProseBhaiNandLalJiLine(id, descriptionGurmukhi, descriptionEngTrans, descriptionUnicodeRoman,
                        author, raag, lineNo, initialLetters, shabadId, prevShabadId, nextShabadId, proseIndex,
                        shabadIndex, page);
            case AMRIT_KIRTAN:
                return AbstractSearchableTranslatableLine.getAmritKirtanLine(id, descriptionGurmukhi, descriptionEngTrans, descriptionUnicodeRoman,
                                                 author, raag, lineNo, initialLetters, shabadId, prevShabadId, nextShabadId,
                                                 shabadIndex, page, shabadName, lineNumberInShabad, section, sectionPageNo);
        }

        // Reached only for a source with no case in the switch; the assignments above produce
        // none.
        throw new IllegalArgumentException("Data Source " + dataSrc.name() + " not supported");
    }

    /**
     * Picks about one line per group id from the hits, in hit order. Consecutive hits with the
     * same group form a run. A line matching RAHAAU_REGX is taken directly; a run without one
     * gives its second line, or its first if it has only one. Example: runs A[a1, a2 matching,
     * a3], B[b1, b2], C[c1] give [a2, b2, c1], where the last run gives its last line. hitsPerPage
     * raw hits are read to fill up to desiredMaxDocs lines.
     */
    private List<AbstractSearchableTranslatableLine> search_lines_one_line_per_shabad(BooleanQueryHolder[] queryHolder,
                                         Sort sort, int desiredMaxDocs, int hitsPerPage,
                                         CompositeDirectory cindex)
                                                    throws IOException, ParseException {

        IndexSearcher searcher = getSearcher(cindex);
        ScoreDoc[] hits = raw_search(queryHolder, sort, hitsPerPage, searcher);
        List<AbstractSearchableTranslatableLine> prevLines = new ArrayList<>(20);
        List<AbstractSearchableTranslatableLine> lines = new ArrayList<>(desiredMaxDocs);

        String lastHitShabadId = "";
        String lastLineGroupId = "";
        boolean rahau = true;
        if(hits.length > 0) {
            // Shabad id of the last hit. Once a matching line whose group id equals this value is
            // added, the loop stops even if hits remain.
            lastHitShabadId = searcher.doc(hits[hits.length-1].doc).get(FIELD_SHABAD_ID);
        }
        for (ScoreDoc hit : hits) {
            AbstractSearchableTranslatableLine sline = getSearchableBaniLine(searcher, hit);
            // A new group id closes the previous run. rahau starts true, so closing the empty run
            // before the first hit adds nothing. After that, a closed run with no match gives its
            // second line if it has one, else its first. prevLines is never empty at that point,
            // because every non-matching line of the run was added to it.
            if(!sline.getGroupId().equals(lastLineGroupId)) {
                if(!rahau) {
                    //this 'if' block deals when we couldnt find rahaau in a shabad
                    if(prevLines.size() > 1) {
                        lines.add(prevLines.get(1)); // second line is preferred
                    } else {
                        lines.add(prevLines.get(0));
                    }
                }
                prevLines.clear();
                rahau = false;
                lastLineGroupId = sline.getGroupId();
            }

            // Uses this thread's reusable matcher. matches() requires the whole content to fit the
            // pattern, not just a part of it.
            Matcher matcher = RAHAAU_REGX_MATCHER_THREADLOCAL.get().reset(sline.getContent());
            if(matcher.matches()) {
                // A matching line is taken directly and is not added to prevLines. Another
                // matching line later in the same run would also be taken.
                lines.add(sline);
                rahau = true;

                if(sline.getGroupId().equals(lastHitShabadId)) {
                    break; //stop at the rahau line of the last hit's shabad
                }

                // After a match, the size cap is checked before moving to the next hit.
                if(lines.size() >= desiredMaxDocs) {
                    break;
                } else {
                    continue;
                }
            }
            // Non-matching lines are kept as the run's fallback candidates, and the cap is checked
            // after each one.
            prevLines.add(sline);
            if (lines.size() >= desiredMaxDocs) {
                break;
            }
        }

        // The final run has no later group change to close it. When it had no match and the cap is
        // not yet reached, its last collected line is used here, not the second line as inside the
        // loop.
        if(!rahau && lines.size() < desiredMaxDocs && prevLines.size() > 0) {
            //this 'if' block deals when we couldnt find rahaau in a shabad
            lines.add(prevLines.get(prevLines.size()-1));
        }

        return lines;
    }

    /**
     * Finds anchor lines for vaar or vaar-and-pauri pairs listed in one string. Each
     * whitespace-separated token becomes one SHOULD clause, so a line matching any token
     * qualifies. A null or empty string or separator throws before any search.
     */
    public List<AbstractSearchableTranslatableLine> performVaarPaudiLineSearch(String vaarPaudiTokensStr,
                                                                               String separator,
                                                                               CompositeDirectory index,
                                                                               int maxResults)
                                                                    throws IOException, ParseException {

        if(null == vaarPaudiTokensStr || "".equals(vaarPaudiTokensStr) ||
                null == separator || "".equals(separator)) {
            throw new IllegalArgumentException("queryStr array can't be null");
        }
        // Splits on each single whitespace character. The separator is used as a regular
        // expression by String.split, so a separator such as "." or "|" matches differently from
        // its literal character.
        String vaarPaudiTokens[] = vaarPaudiTokensStr.split("\\s");
        BooleanQueryHolder[] queryHolder = new BooleanQueryHolder[vaarPaudiTokens.length];

        String vaarPaudiToken[];
        String query;
        for(int i=0; i < vaarPaudiTokens.length; i++) {
            vaarPaudiToken = vaarPaudiTokens[i].split(separator);
            // A token with exactly two parts matches both indices: "3:5" with separator ":"
            // requires vaar 3 AND pauri 5. Any other part count uses only the first part, so "7"
            // or "1:2:3" matches vaar 7 or vaar 1.
            if(2 == vaarPaudiToken.length) {
                query = FIELD_VAAR_INDEX + ":" + vaarPaudiToken[0] + " " +
                        FIELD_PAURI_INDEX + ":" + vaarPaudiToken[1];
                queryHolder[i] = new BooleanQueryHolder(
                                    new QueryHolder(query, FIELD_VAAR_INDEX, QueryParser.Operator.AND),
                                    BooleanClause.Occur.SHOULD);
            } else {
                query = FIELD_VAAR_INDEX + ":" + vaarPaudiToken[0];
                queryHolder[i] = new BooleanQueryHolder(
                                    new QueryHolder(query, FIELD_VAAR_INDEX, QueryParser.Operator.AND),
                                    BooleanClause.Occur.SHOULD);
            }
        }

        // Fetches maxResults*30 raw hits, for example 300 hits for 10 results, from which the
        // anchor lines are picked.
        return search_lines_one_line_per_shabad(queryHolder, null, maxResults, maxResults*30, index);
    }

    /**
     * Single-clause search: queryStr is parsed against field with op and required as MUST, and up
     * to hitsPerPage lines come back in score order.
     */
    public List<AbstractSearchableTranslatableLine> performLineSearch(String queryStr, String field,
                                                                                    CompositeDirectory cindex,
                                                                                    int hitsPerPage, QueryParser.Operator op)
                                                                                  throws IOException, ParseException {
        return search_lines(new BooleanQueryHolder[]{
                                new BooleanQueryHolder(
                                        new QueryHolder(queryStr, field, op), BooleanClause.Occur.MUST)},
                                null, hitsPerPage, cindex);
    }

    /**
     * Searches for lines by words. A null or empty input, or text that parses to no terms, gives
     * an empty list. One term searches inField directly. Several terms search in steps: lines
     * matching the first term set the context, and each later term is searched only inside the
     * context's shabads. The collected lines are cut to linesToGet.
     */
    public List<AbstractSearchableTranslatableLine> performWordsSearch(String wordStr,
                                                                       final GurbaniSearchUtil.QueryFormat queryFormat,
                                                                       String inField,
                                                                       CompositeDirectory cindex,
                                                                       int linesToGet)
                                                                       throws IOException, ParseException {
        if(null == wordStr || wordStr.length() == 0) {
            return  new ArrayList<>();
        }

        List<Term> terms = Term.parse(wordStr);
        if(terms.size() == 1) {
            /** single word search **/
            String query = new QueryBuilder().terms(terms).queryFormat(queryFormat).build();
            return search_lines(new BooleanQueryHolder[]{
                            new BooleanQueryHolder(
                                    new QueryHolder(query, inField, QueryParserBase.OR_OPERATOR), BooleanClause.Occur.MUST)},
                            null, linesToGet, cindex);
        } else if(terms.size() > 1) {
            /** phrase search **/
            //First get the context
            String query = new QueryBuilder().rawQuery(terms.get(0).getValue(false)).queryFormat(queryFormat).build();
            // Up to 500 lines matching the first term define the context groups for the later
            // terms.
            List<AbstractSearchableTranslatableLine> result = search_lines(new BooleanQueryHolder[]{
                            new BooleanQueryHolder(
                                    new QueryHolder(query, inField, QueryParserBase.OR_OPERATOR), BooleanClause.Occur.MUST)},
                            null, 500, cindex);

            //Then search in the context
            List<AbstractSearchableTranslatableLine> res = new ArrayList<>();
            Term term;
            // Results are appended term by term, so a shabad that matches two later terms appears
            // once for each term.
            for(int i=1; i < terms.size(); i++) {
                term = terms.get(i);
                query = new QueryBuilder().rawQuery(term.getValue(false)).queryFormat(queryFormat).build();
                res.addAll(search_lines_form_given_lines_result_one_line_per_shabad(cindex, result, inField, query));
            }

            // subList returns a view of res that holds its first linesToGet entries.
            if(res.size() > linesToGet) {
                return res.subList(0, linesToGet);
            } else {
                return res;
            }
        }

        return new ArrayList<>();

    }

    /**
     * Searches query only within the groups of the given lines and keeps the first found line per
     * group id. Empty input lines give an empty list without a search.
     */
    private List<AbstractSearchableTranslatableLine> search_lines_form_given_lines_result_one_line_per_shabad(CompositeDirectory cindex,
                                                                                 List<AbstractSearchableTranslatableLine> lines,
                                                                                 String inField,
                                                                                 String query)
                                                                                    throws IOException, ParseException {

        // The hit budget scales with the number of context lines: 0 lines give 6000 but return
        // early below, 3 lines give 18000, and more than 5 lines give a flat 30000.
        int maxHits = 6000;
        if(lines.size() > 0) {
            if(lines.size() > 5) {
                maxHits = 30000;
            } else {
                maxHits = (6000 * lines.size());
            }
        }

        // Group ids are joined with spaces. For example, ids A, B and C become "A B C", which is
        // parsed against the shabad id field with OR so any one of them matches. Repeated ids stay
        // repeated in the string.
        String containerShabadIds = "";
        AbstractSearchableTranslatableLine aLine;
        for(int i=0; i < lines.size(); i++) {
            aLine = lines.get(i);
            if(0 == i) {
                containerShabadIds = aLine.getGroupId();
            } else {
                containerShabadIds = containerShabadIds + " " + aLine.getGroupId();
            }
        }

        if("".equals(containerShabadIds)) {
            return new ArrayList<>();
        }

        // Both clauses are MUST, so a line must lie in one of the listed groups and also match the
        // query in inField.
        List<AbstractSearchableTranslatableLine> foundLines =
                search_lines(new BooleanQueryHolder[]{
                        new BooleanQueryHolder(
                                new QueryHolder(containerShabadIds, FIELD_SHABAD_ID, QueryParser.Operator.OR), BooleanClause.Occur.MUST),
                        new BooleanQueryHolder(
                                new QueryHolder(query, inField,
                                        QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                        null, maxHits, cindex);

        //Only return lines with unique shabad ids
        Set<String> uniqueIds = new LinkedHashSet<>(foundLines.size());
        List<AbstractSearchableTranslatableLine> uniqueShabadIdLine = new ArrayList<>(foundLines.size());
        // Keeps the first line seen for each group id, in hit order. The set only records which
        // ids are already taken.
        for(AbstractSearchableTranslatableLine line : foundLines) {
            if(!uniqueIds.contains(line.getGroupId())) {
                uniqueIds.add(line.getGroupId());
                uniqueShabadIdLine.add(line);
            }
        }

        return uniqueShabadIdLine;
    }

    /**
     * Anchor lines for one kabit index, drawn from maxLines*30 raw hits, for example 600 hits for
     * 20 lines.
     */
    public List<AbstractSearchableTranslatableLine> performSearchAnchorLinePerShabadForKabit(String kabitIndex,
                                                                        CompositeDirectory cindex, int maxLines)
                                                                         throws IOException, ParseException {
        List<AbstractSearchableTranslatableLine> lines =
                search_lines_one_line_per_shabad(new BooleanQueryHolder[]{
                                new BooleanQueryHolder(
                                        new QueryHolder(kabitIndex, FIELD_KABIT_INDEX, QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                                null, maxLines, maxLines*30, cindex);

        return lines;
    }

    /**
     * Anchor lines for one raag, drawn from maxLines*25 raw hits.
     */
    public List<AbstractSearchableTranslatableLine> performSearchAnchorLinePerShabadForRaag(String raag,
                                                                         CompositeDirectory cindex,  int maxLines)
                                                                          throws IOException, ParseException {
        List<AbstractSearchableTranslatableLine> lines =
                search_lines_one_line_per_shabad(new BooleanQueryHolder[]{
                                new BooleanQueryHolder(
                                        new QueryHolder(raag, FIELD_RAAG, QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                                null, maxLines, maxLines*25, cindex);

        return lines;
    }

    /**
     * Anchor lines for one bani, drawn from maxLines*25 raw hits.
     */
    public List<AbstractSearchableTranslatableLine> performSearchAnchorLinePerShabadForBani(String bani,
                                                                         CompositeDirectory cindex,  int maxLines)
                                                                         throws IOException, ParseException {
        List<AbstractSearchableTranslatableLine> lines =
                search_lines_one_line_per_shabad(new BooleanQueryHolder[]{
                                new BooleanQueryHolder(
                                        new QueryHolder(bani, FIELD_BANI, QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                                null, maxLines, maxLines*25, cindex);

        return lines;
    }

    /**
     * Anchor lines for one page value in inField. A fixed budget of 100 raw hits is used whatever
     * maxLines is.
     */
    public List<AbstractSearchableTranslatableLine> performSearchAnchorLinePerShabadForPage(String page,
                                                                        String inField,
                                                                        CompositeDirectory cindex,
                                                                        int maxLines)
                                                                    throws IOException, ParseException {
        List<AbstractSearchableTranslatableLine> lines =
                search_lines_one_line_per_shabad(new BooleanQueryHolder[]{
                                new BooleanQueryHolder(
                                        new QueryHolder(page, inField, QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                                null, maxLines, 100, cindex);

        return lines;
    }

    /**
     * Wraps the lines in the Shabad subtype for the source. KOSH, CONTEXTUAL and any other
     * unlisted source throw IllegalArgumentException.
     */
    public static Shabad getShabad(DataSource dataSource, List<AbstractSearchableTranslatableLine> lines) {
        if(DataSource.SGGS == dataSource) {
            return new SGGSShabad(lines);
        } else if(DataSource.VAAR == dataSource) {
            return new VaarShabad(lines);
        } else if(DataSource.KABIT_BHAIGURDASJI == dataSource) {
            return new KabitBhaiGurdasJiShabad(lines);
        } else if(DataSource.DASAM_GRANTH == dataSource) {
            return new DasamGranthShabad(lines);
        } else if(DataSource.PROSE_BHAINANDLALJI == dataSource) {
            return new ProseVersesBhaiNandLalJiShabad(lines);
        }  else if(DataSource.AMRIT_KIRTAN == dataSource) {
            return new AmritKirtanShabad(lines);
        } else {
            throw new IllegalArgumentException("Data Source " + dataSource.name() + " not supported");
        }
    }

    /**
     * Wraps the one directory in a single-source CompositeDirectory, fetches up to 6000 lines
     * whose shabad id field matches shabadId, and builds the Shabad for src.
     */
    public Shabad performShabadSearch(String shabadId, Directory index, DataSource src)
                                                               throws IOException, ParseException {

        Map<DataSource, Directory> indices  = new HashMap<>(1);
        indices.put(src, index);
        CompositeDirectory cIndex = new CompositeDirectory(indices, src);
        List<AbstractSearchableTranslatableLine> lines =
                search_lines(new BooleanQueryHolder[]{
                                new BooleanQueryHolder(
                                        new QueryHolder(FIELD_SHABAD_ID + ":" + shabadId, FIELD_SHABAD_ID, QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                                null, 6000, cIndex);

        return getShabad(src, lines);
    }

    /**
     * Returns up to 6000 lines whose shabad index field matches shabadIndex, as a plain list in
     * hit order.
     */
    public List<AbstractSearchableTranslatableLine> performShabadIndexSearch(String shabadIndex,
                                                                    CompositeDirectory cindex)
            throws IOException, ParseException {

        List<AbstractSearchableTranslatableLine> lines =
                search_lines(new BooleanQueryHolder[]{
                                new BooleanQueryHolder(
                                        new QueryHolder(
                                                FIELD_SHABAD_INDEX + ":" + shabadIndex,
                                                FIELD_SHABAD_INDEX, QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                                null, 6000, cindex);

        return lines;
    }

    /**
     * Same search as the list overload, run on a single-source CompositeDirectory built from
     * index, with the lines wrapped as a Shabad for src.
     */
    public Shabad performShabadIndexSearch(String shabadIndex, Directory index, DataSource src)
            throws IOException, ParseException {

        Map<DataSource, Directory> indices  = new HashMap<>(1);
        indices.put(src, index);
        CompositeDirectory cIndex = new CompositeDirectory(indices, src);
        List<AbstractSearchableTranslatableLine> lines =
                    search_lines(new BooleanQueryHolder[]{
                                new BooleanQueryHolder(
                                    new QueryHolder(
                                        FIELD_SHABAD_INDEX + ":" + shabadIndex, FIELD_SHABAD_INDEX,
                                            QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                            null, 6000, cIndex);

        return getShabad(src, lines);
    }

    /**
     * Returns up to 500 lines of one page, together with previous and next page numbers. The
     * neighbour numbers are bounded by the source's page count from getSourceMeta, and an empty
     * string marks a missing neighbour. page must parse as an integer after trimming.
     */
    public Page performPageSearch(String page, Directory index, DataSource src)
            throws IOException, ParseException {

        Map<DataSource, Directory> indices  = new HashMap<>(1);
        indices.put(src, index);
        CompositeDirectory cIndex = new CompositeDirectory(indices, src);
        List<AbstractSearchableTranslatableLine> lines =
                            search_lines(new BooleanQueryHolder[] {
                                    new BooleanQueryHolder(new QueryHolder(
                                            FIELD_PAGE + ":" + page, FIELD_PAGE,
                                            QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                                    null, 500, cIndex);

        SourceMeta meta = getSourceMeta(cIndex);

        // Example: page "1" gives no previous page and next "2". A page equal to the meta page
        // count gives a previous page and no next page.
        int pageNo = Integer.parseInt(page.trim());
        String prevPage = "";
        String nextPage = "";

        if(pageNo > 1) {
            prevPage = Integer.toString((pageNo - 1));
        }

        if(pageNo < meta.mNumberOfPages) {
            nextPage = Integer.toString(pageNo + 1);
        }

        return new Page(lines, page, prevPage, nextPage);
    }

    /**
     * Looks up one dictionary word by its id. For a non-KOSH source nothing is searched and null
     * is returned.
     */
    public KoshWord performKoshWordIdSearch(String wordId, Directory index, DataSource src)
                                                        throws IOException, ParseException {

        KoshWord koshWord = null;
        KoshSourceMeta meta = null;
        List<KoshWord> koshWordList;
        Map<DataSource, Directory> indices  = new HashMap<>(1);

        if(DataSource.KOSH == src) {
            indices.put(src, index);
            CompositeDirectory cIndex = new CompositeDirectory(indices, src);
            // getSourceMeta returns the cached or freshly read KOSH meta, or the static KOSH meta
            // when the index holds no meta document.
            meta = (KoshSourceMeta)getSourceMeta(cIndex);
            koshWordList =
                        search_words(new BooleanQueryHolder[] {
                                        new BooleanQueryHolder(new QueryHolder(
                                                FIELD_WORD_ID + ":" + wordId, FIELD_WORD_ID,
                                                    QueryParser.Operator.OR), BooleanClause.Occur.MUST)},
                                null, 500, cIndex, meta);

            // When the id matches nothing, an empty KoshWord sized by the meta word count is
            // returned, not null.
            if(koshWordList.size() > 0) {
                koshWord = koshWordList.get(0);
            } else {
                koshWord = new KoshWord(meta.mNumberOfWords);
            }

        }

        return koshWord;
    }

    /**
     * Returns headword lines for a dictionary query matched against the word and alternate-form
     * fields. A non-KOSH source gives an empty list without a search.
     */
    public List<KoshLine> performKoshWordLineSearch(String wordQuery, Directory index,
                                                    DataSource src, int toReturn)
                                                        throws IOException, ParseException {
        List<KoshLine> koshLines;
        Map<DataSource, Directory> indices  = new HashMap<>(1);

        if(DataSource.KOSH == src) {
            indices.put(src, index);
            CompositeDirectory cIndex = new CompositeDirectory(indices, src);
            koshLines =
                    search_word_line(wordQuery, new String[]{
                                                            FIELD_WORD, FIELD_ALTERNATE_FORM_WORD},
                                     null, toReturn, cIndex);
        } else {
            return new ArrayList<>();
        }

        return koshLines;
    }

    /**
     * Returns the reader for c's source. On first use it opens the directory mapped to that
     * source. Readers are kept per source, not per directory, so after the first open a different
     * directory passed for the same source is not read. Later calls refresh through the existing
     * reader instead.
     */
    private BaseCompositeReader<? extends IndexReader> getIndexReader(CompositeDirectory c) throws IOException {
        DataSource dataSource = c.dataSrc;
        if(DataSource.SGGS == dataSource) {
            Directory dir = c.indices.get(c.dataSrc);
            if(null == mSGGSReader) {
                mSGGSReader = DirectoryReader.open(dir);
            } else {
                // openIfChanged returns null when the index is unchanged. Otherwise the old reader
                // is closed and the newer one takes its static slot.
                DirectoryReader directoryReader = DirectoryReader.openIfChanged(mSGGSReader);
                if(null != directoryReader) {
                    mSGGSReader.close();
                    mSGGSReader = directoryReader;
                }
            }
            return mSGGSReader;
        } else if(DataSource.VAAR == dataSource) {
            Directory dir = c.indices.get(c.dataSrc);
            if(null == mVaarReader) {
                mVaarReader = DirectoryReader.open(dir);
            } else {
                DirectoryReader directoryReader = DirectoryReader.openIfChanged(mVaarReader);
                if(null != directoryReader) {
                    mVaarReader.close();
                    mVaarReader = directoryReader;
                }
            }

            return mVaarReader;
        } else if(DataSource.KABIT_BHAIGURDASJI == dataSource) {
            Directory dir = c.indices.get(c.dataSrc);
            if(null == mKabitBhaiGurdasJiReader) {
                mKabitBhaiGurdasJiReader = DirectoryReader.open(dir);
            } else {
                DirectoryReader directoryReader = DirectoryReader.openIfChanged(mKabitBhaiGurdasJiReader);
                if(null != directoryReader) {
                    mKabitBhaiGurdasJiReader.close();
                    mKabitBhaiGurdasJiReader = directoryReader;
                }
            }
            return mKabitBhaiGurdasJiReader;
        } else if(DataSource.DASAM_GRANTH == dataSource) {
            Directory dir = c.indices.get(c.dataSrc);
            if(null == mDasamgranthReader) {
                mDasamgranthReader= DirectoryReader.open(dir);
            } else {
                DirectoryReader directoryReader = DirectoryReader.openIfChanged(mDasamgranthReader);
                if(null != directoryReader) {
                    mDasamgranthReader.close();
                    mDasamgranthReader = directoryReader;
                }
            }

            return mDasamgranthReader;
        } else if(DataSource.PROSE_BHAINANDLALJI == dataSource) {
            Directory dir = c.indices.get(c.dataSrc);
            if(null == mProseBhaiNandLalJiReader) {
                mProseBhaiNandLalJiReader = DirectoryReader.open(dir);
            } else {
                DirectoryReader directoryReader = DirectoryReader.openIfChanged(mProseBhaiNandLalJiReader);
                if(null != directoryReader) {
                    mProseBhaiNandLalJiReader.close();
                    mProseBhaiNandLalJiReader = directoryReader;
                }
            }
            return mProseBhaiNandLalJiReader;
        } else if(DataSource.KOSH == dataSource) {
            Directory dir = c.indices.get(c.dataSrc);
            if(null == mKoshReader) {
                mKoshReader = DirectoryReader.open(dir);
            } else {
                DirectoryReader directoryReader = DirectoryReader.openIfChanged(mKoshReader);
                if(null != directoryReader) {
                    mKoshReader.close();
                    mKoshReader = directoryReader;
                }
            }
            return mKoshReader;
        } else if(DataSource.AMRIT_KIRTAN == dataSource) {
            Directory dir = c.indices.get(c.dataSrc);
            if(null == mAmritKirtanReader) {
               mAmritKirtanReader = DirectoryReader.open(dir);
            } else {
                DirectoryReader directoryReader = DirectoryReader.openIfChanged(mAmritKirtanReader);
                if(null != directoryReader) {
                    mAmritKirtanReader.close();
                    mAmritKirtanReader = directoryReader;
                }
            }
            return mAmritKirtanReader;
        } else if(DataSource.CONTEXTUAL == dataSource) {
            // On first use, each listed source is wrapped in its own single-entry
            // CompositeDirectory and its reader is fetched recursively. The composite therefore
            // shares the per-source cached readers, ordered by the map's iteration order.
            if(null == mCompositeReader) {
                BaseCompositeReader<? extends IndexReader>[] directoryReaders = new BaseCompositeReader[c.indices.size()];
                int i =0;
                IndexReader iReader;
                CompositeDirectory cDirectory;
                for (Map.Entry<DataSource, Directory> entry: c.indices.entrySet()) {
                    Map<DataSource, Directory> indices
                            = new LinkedHashMap<>(1);
                    indices.put(entry.getKey(), entry.getValue());
                    cDirectory = new CompositeDirectory(indices, entry.getKey());
                    iReader = getIndexReader(cDirectory);
                    // DirectoryReader extends BaseCompositeReader in this Lucene line, so each
                    // per-source reader fits the array.
                    directoryReaders[i] = (BaseCompositeReader<? extends IndexReader>)iReader;
                    i++;
                }
                mCompositeReader = new MultiDirectoryReader(directoryReaders);
            } else {
                // Later calls refresh the composite through its own openIfChanged. When that
                // returns a new reader, the old composite is closed and replaced.
                MultiDirectoryReader directoryReader = mCompositeReader.openIfChanged();
                if(null != directoryReader) {
                    mCompositeReader.close();
                    mCompositeReader = directoryReader;
                }
            }
            return mCompositeReader;
        } else {
            throw new IllegalArgumentException("DataSource " +dataSource.name() + " not supported");
        }
    }

    /**
     * Returns the searcher for c's source. CONTEXTUAL gets one composite searcher backed by a
     * thread pool. Each single source is served by getIndexSearcher. Any other source throws
     * IllegalArgumentException.
     */
    private IndexSearcher getSearcher(CompositeDirectory c) throws IOException {
        if(c.dataSrc == DataSource.CONTEXTUAL) {
            if(null == mCompositeIndexSearcher) {
                // Four threads per listed index, for example 12 threads for three indices.
                // IndexSearcher uses the pool to search index slices in parallel.
                ExecutorService es = Executors.newFixedThreadPool(c.indices.size()*4);
                mCompositeIndexSearcher = new IndexSearcher(getIndexReader(c), es);
            }

            return mCompositeIndexSearcher;

        } else if(c.dataSrc == DataSource.SGGS ||
                  c.dataSrc == DataSource.VAAR ||
                  c.dataSrc == DataSource.KABIT_BHAIGURDASJI ||
                  c.dataSrc == DataSource.DASAM_GRANTH ||
                  c.dataSrc == DataSource.PROSE_BHAINANDLALJI ||
                  c.dataSrc == DataSource.KOSH ||
                  c.dataSrc == DataSource.AMRIT_KIRTAN) {
            return getIndexSearcher(c);
        } else {
            throw new IllegalArgumentException("DataSource " + c.dataSrc.name() + " not supported");
        }
    }

    /**
     * Searchers are created once per data source and cached in static fields.
     */
    private IndexSearcher getIndexSearcher(CompositeDirectory c) throws IOException {
        // getIndexReader runs only when a source's searcher is first created. Later calls return
        // the stored searcher with the reader it was built on.
        DataSource dataSource = c.dataSrc;
        if(DataSource.SGGS == dataSource) {
            if(null == mSGGSSearcher) {
                mSGGSSearcher = new IndexSearcher(getIndexReader(c));
            }
            return mSGGSSearcher;
        } else if(DataSource.VAAR == dataSource) {
            if(null == mVaarSearcher) {
                mVaarSearcher = new IndexSearcher(getIndexReader(c));
            }
            return mVaarSearcher;
        } else if(DataSource.KABIT_BHAIGURDASJI == dataSource) {
            if(null == mKabitBhaiGurdasJiSearcher) {
                mKabitBhaiGurdasJiSearcher = new IndexSearcher(getIndexReader(c));
            }
            return mKabitBhaiGurdasJiSearcher;
        }else if(DataSource.DASAM_GRANTH == dataSource) {
            if(null == mDasamgranthSearcher) {
                mDasamgranthSearcher = new IndexSearcher(getIndexReader(c));
            }
            return mDasamgranthSearcher;
        } else if(DataSource.PROSE_BHAINANDLALJI == dataSource) {
            if(null == mProseBhaiNandLalJiSearcher) {
                mProseBhaiNandLalJiSearcher = new IndexSearcher(getIndexReader(c));
            }
            return mProseBhaiNandLalJiSearcher;
        } else if(DataSource.KOSH == dataSource) {
            if(null == mKoshSearcher) {
                mKoshSearcher = new IndexSearcher(getIndexReader(c));
            }
            return mKoshSearcher;
        } else if(DataSource.AMRIT_KIRTAN == dataSource) {
            if(null == mAmritKirtanSearcher) {
                mAmritKirtanSearcher = new IndexSearcher(getIndexReader(c));
            }
            return mAmritKirtanSearcher;
        } else {
            throw new IllegalArgumentException("DataSource " +dataSource.name() + " not supported");
        }
    }

    /**
     * Matches content that contains the marker text. MULTILINE affects only ^ and $, which this
     * pattern lacks, and "." does not cross line terminators, so content with a line break does
     * not match.
     */
    public static final Pattern RAHAAU_REGX = Pattern.compile(".*rhwau.*", Pattern.MULTILINE);
    /**
     * Matcher is not thread-safe, so each thread gets its own. It is created once on an empty
     * string and is reset with each line's content before use.
     */
    public static final ThreadLocal<Matcher> RAHAAU_REGX_MATCHER_THREADLOCAL = new ThreadLocal<Matcher>() {
        @Override
        protected Matcher initialValue() {
            return RAHAAU_REGX.matcher("");
        }
    };
}
