/*
 * Runs real Lucene searches on the indexes that PackagedIndexes.install unpacks before each test.
 * The search helper works as the search screen does. GurbaniSearchUtil.buildQuery turns typed
 * text, a query format and a search mode into a query string. getResults then runs that query over
 * one data source's index, capped at ten hits, and the test fails if an exception was consumed.
 * Tests check how many lines come back, their type and their text. The last test also follows a
 * found line into the search history queue and its database.
 */
package com.search.gurbani.lucene.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.search.gurbani.DataSource;
import com.search.gurbani.SearchMode;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.KabitBhaiGurdasJiLine;
import com.search.gurbani.lucene.SGGSLine;
import com.search.gurbani.lucene.VaarLine;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.veltelin.LuceneIndexInstallViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Searching Gurbani in the indexes the app installs from its package, as the search screen does:
 * the typed text is made a query for the search mode, then run over the data source's index.
 */
@RunWith(RobolectricTestRunner.class)
public class GurbaniSearchTest {

    private GurbaniSearchApplication app;

    @Before
    public void installIndexes() throws Exception {
        app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // Every test needs the indexes, so a failed install stops it here.
        assertEquals(LuceneIndexInstallViewModel.OverallInstallState.SUCCEEDED, PackagedIndexes.install(app));
    }

    private List<AbstractSearchableTranslatableLine> search(String typed, GurbaniSearchUtil.QueryFormat format,
                                                            DataSource dataSource, SearchMode mode) {
        final String query = GurbaniSearchUtil.buildQuery(app, typed, format, mode);
        // null is passed as getResults's second argument, and 10 caps the number of lines
        // returned.
        final GurbaniSearchUtil.ResultHolder result = GurbaniSearchUtil.getResults(app, null, query, dataSource, mode, 10);
        // A non-null consumedException means the search ran into an error; every search here must
        // finish without one.
        assertEquals(null, result.consumedException);
        return result.list;
    }

    /**
     * Maps lines to their text so assertion messages print what was found.
     */
    private static List<String> contents(List<AbstractSearchableTranslatableLine> lines) {
        final List<String> contents = new ArrayList<>();
        for (AbstractSearchableTranslatableLine line : lines) {
            contents.add(line.getContent());
        }
        return contents;
    }

    @Test
    public void firstLettersFindTheLineWithItsTranslation() {
        // s(iq) n(wmu) k(rqw) p(urKu): the first letters of the Mool Mantar
        final List<AbstractSearchableTranslatableLine> lines = search("snkp",
                GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD, DataSource.SGGS, SearchMode.SEARCH_SGGS_BY_FIRST_CHAR);

        // With only a trailing wildcard the letters must match from the line's start, and exactly
        // one line begins with these four.
        assertEquals(1, lines.size());
        final AbstractSearchableTranslatableLine line = lines.get(0);
        assertTrue(line instanceof SGGSLine);
        assertTrue(line.getContent(), line.getContent().startsWith("<> siq nwmu krqw purKu"));
        assertTrue(line.getEngTranslation(), line.getEngTranslation().startsWith("One Creator."));
        // Page numbers are strings; this line is on ang 1.
        assertEquals("1", line.getPageNumber());
    }

    @Test
    public void firstLettersFromInsideALineNeedTheLeadingWildcard() {
        // s(cu) j(ugwid) s(cu): the 2nd to 4th words of "Awid scu; jugwid scu ]"
        assertTrue(search("sjs", GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD, DataSource.SGGS,
                SearchMode.SEARCH_SGGS_BY_FIRST_CHAR).isEmpty());

        // Adding the leading wildcard lets the first-letter pattern start at any word, so the run
        // inside the line is found once.
        final List<String> found = contents(search("sjs", GurbaniSearchUtil.QueryFormat.LEADING_TRAILING_WILDCARD,
                DataSource.SGGS, SearchMode.SEARCH_SGGS_BY_FIRST_CHAR));
        assertEquals(found.toString(), 1, found.size());
        assertTrue(found.get(0), found.get(0).contains("jugwid scu"));
    }

    @Test
    public void wholeWordFindsEveryLineHoldingIt() {
        final List<String> found = contents(search("sohilw", GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD,
                DataSource.SGGS, SearchMode.SEARCH_SGGS_BY_WORD));

        // Two SGGS lines hold the word, and each result is checked to contain it.
        assertEquals(found.toString(), 2, found.size());
        for (String content : found) {
            assertTrue(content, content.contains("sohilw"));
        }
    }

    @Test
    public void bracketedGroupWithAFuzzyMarkerIsSearchedAsAGroup() {
        // the typed U+223C tilde is the fuzzy marker after the group
        final List<String> found = contents(search("(sohilw)\u223C", GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD,
                DataSource.SGGS, SearchMode.SEARCH_SGGS_BY_WORD));

        // the two lines holding sohilw and, one letter off, the line holding sohilY
        assertEquals(found.toString(), 3, found.size());
    }

    /**
     * Nothing is asserted about the results; the test passes when the search finishes with no
     * consumed exception.
     */
    @Test
    public void phraseEndingInASpaceIsSearched() {
        // R has another spelling, so the phrase is searched as a regular expression
        search("\"pRswid \"", GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD, DataSource.SGGS,
                SearchMode.SEARCH_SGGS_BY_WORD);
    }

    @Test
    public void allSourcesAreSearchedTogetherInContextualMode() {
        // j(nm) m(rx) B(au) k(tieAw) s(Msw): a line of the first Vaar of Bhai Gurdas Ji
        final List<AbstractSearchableTranslatableLine> vaar = search("jmBks",
                GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD, DataSource.CONTEXTUAL, SearchMode.SEARCH_CONTEXT_BY_FIRST_CHAR);
        // The first-letter pattern matches one line, and it comes back as a VaarLine although the
        // search ran over the contextual source.
        assertEquals(1, vaar.size());
        assertTrue(vaar.get(0) instanceof VaarLine);

        // A second pattern over the same contextual source finds a Kabit line, so that source
        // covers more than one collection.
        final List<AbstractSearchableTranslatableLine> kabit = search("GGkp",
                GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD, DataSource.CONTEXTUAL, SearchMode.SEARCH_CONTEXT_BY_FIRST_CHAR);
        assertEquals(1, kabit.size());
        assertTrue(kabit.get(0) instanceof KabitBhaiGurdasJiLine);
    }

    @Test
    public void rahauLineStandsForItsShabadInAngSearch() {
        // The ang search for page 3 returns a single line, the one holding rhwau, rather than
        // every line on the page.
        final List<AbstractSearchableTranslatableLine> lines = search("3", GurbaniSearchUtil.QueryFormat.EXACT,
                DataSource.SGGS, SearchMode.SEARCH_SGGS_BY_ANG);

        assertEquals(1, lines.size());
        assertTrue(lines.get(0).getContent(), lines.get(0).getContent().contains("rhwau"));
    }

    @Test
    public void emptyQueryGivesNoLinesWithoutSearching() {
        // An empty query string goes straight to getResults, bypassing buildQuery; it yields an
        // empty list and no exception.
        final GurbaniSearchUtil.ResultHolder result = GurbaniSearchUtil.getResults(app, null, "", DataSource.SGGS,
                SearchMode.SEARCH_SGGS_BY_FIRST_CHAR, 10);

        assertTrue(result.list.isEmpty());
        assertEquals(null, result.consumedException);
    }

    @Test(expected = NullPointerException.class)
    public void emptyTypedTextCannotBeMadeAQuery() {
        // buildQuery with empty typed text throws NullPointerException, and the expected attribute
        // turns that into a pass.
        GurbaniSearchUtil.buildQuery(app, "", GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD, SearchMode.SEARCH_SGGS_BY_WORD);
    }

    @Test
    public void foundLineIsKeptInSearchHistoryAndOfferedAgain() throws Exception {
        final AbstractSearchableTranslatableLine line = search("snkp", GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD,
                DataSource.SGGS, SearchMode.SEARCH_SGGS_BY_FIRST_CHAR).get(0);

        // The Mool Mantar line found above goes into the in-memory queue, and getAll sees it at
        // once.
        app.getSearchHistoryQueue().add(line, null);

        assertTrue(app.getSearchHistoryQueue().getAll().contains(line));
        // The queue writes through to the search history database in the background.
        final com.search.gurbani.database.SearchHistoryDatabaseHelper.SearchHistoryDatabaseManager manager =
                new com.search.gurbani.database.SearchHistoryDatabaseHelper.SearchHistoryDatabaseManager();
        List<String> stored = new ArrayList<>();
        // Polls up to 200 times with 20 ms sleeps, about four seconds, idling the main looper each
        // round so work posted back from the background can finish.
        for (int i = 0; i < 200 && stored.isEmpty(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            stored = manager.getSearchHistory(app.getSearchHistoryDatabaseHelper().getReadableDatabase());
            Thread.sleep(20);
        }
        // Only this one line was added, so exactly one stored history entry, holding its text, is
        // expected.
        assertEquals(1, stored.size());
        assertTrue(stored.get(0), stored.get(0).contains("siq nwmu"));
    }
}
