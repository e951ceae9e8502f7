/*
 * Installs the packaged indexes, opens the Kosh directory, and runs LuceneSearch's dictionary
 * lookups against the two sample entries, with ids 0 and 1. A word search returns matching lines
 * that carry a group id. performKoshWordIdSearch expands that id into the full entry as typed
 * KoshLine rows, and the result also reports the neighbouring ids used for browsing.
 */
package com.search.gurbani.lucene.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.search.gurbani.DataSource;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.KoshWord;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.veltelin.LuceneIndexInstallViewModel;

import org.apache.lucene.store.Directory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Looking a word up in the Kosh (dictionary) index the app installs: a typed word finds its
 * entries (by the word or one of its other forms), and an entry's id gives the whole entry.
 */
@RunWith(RobolectricTestRunner.class)
public class KoshTest {

    /**
     * The Kosh index directory, opened again before each test.
     */
    private Directory kosh;

    @Before
    public void installIndexes() throws Exception {
        final GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        assertEquals(LuceneIndexInstallViewModel.OverallInstallState.SUCCEEDED, PackagedIndexes.install(app));
        kosh = app.getCompositeDirectory(DataSource.KOSH).getDirectory(DataSource.KOSH);
    }

    /**
     * Reduces an entry's lines to their types, so its whole layout can be checked in a single
     * assertion.
     */
    private static List<KoshLine.LineType> types(List<KoshLine> lines) {
        final List<KoshLine.LineType> types = new ArrayList<>();
        for (KoshLine line : lines) {
            types.add(line.mLineType);
        }
        return types;
    }

    @Test
    public void wordIsLookedUpAndShownWithItsMeanings() throws Exception {
        // The typed word goes through the app's query building with a trailing wildcard, so "nwm"
        // also matches words that start with it, such as the entry word "nwmu".
        final String query = new QueryBuilder().rawQuery(GurbaniSearchUtil.buildQuery("nwm"))
                .queryFormat(GurbaniSearchUtil.QueryFormat.TRAILING_WILDCARD).build();
        // At most 10 hits are requested; this entry yields two.
        final List<KoshLine> found = new LuceneSearch().performKoshWordLineSearch(query, kosh, DataSource.KOSH, 10);

        // The entry "nwmu" is found, with its other form "nwm" under the same id.
        assertEquals(2, found.size());
        assertEquals("nwmu", found.get(0).getContent());
        assertEquals(KoshLine.LineType.WORD, found.get(0).mLineType);
        assertEquals(KoshLine.LineType.ALTERNATE_WORD, found.get(1).mLineType);

        // The first hit's group id is the entry's word id, and it fetches the whole entry.
        final KoshWord word = new LuceneSearch().performKoshWordIdSearch(found.get(0).getGroupId(), kosh, DataSource.KOSH);
        final List<KoshLine> lines = word.getLines();
        // The expected order follows the order in which the entry was written. The first meaning
        // comes with its illustration and that illustration's meta, the second meaning has none,
        // and a WORD_HOR_RUP line comes before the alternate form. The also-see line comes last.
        assertEquals(java.util.Arrays.asList(
                KoshLine.LineType.WORD,
                KoshLine.LineType.WORD_ENGLISH_MEANING,
                KoshLine.LineType.WORD_MEANING,
                KoshLine.LineType.WORD_ILLUSTRATION,
                KoshLine.LineType.WORD_ILLUSTRATION_META,
                KoshLine.LineType.WORD_MEANING,
                KoshLine.LineType.WORD_HOR_RUP,
                KoshLine.LineType.ALTERNATE_WORD,
                KoshLine.LineType.WORD_ALSO_SEE), types(lines));
        // Index 1 is the English meaning and index 3 the first meaning's first illustration.
        assertEquals("name; the Divine Name", lines.get(1).getContent());
        assertEquals("<> siq nwmu krqw purKu", lines.get(3).getContent());
    }

    @Test
    public void wordsAreBrowsedInIdOrderWithinTheKosh() throws Exception {
        // Ids 0 and 1 are the only two entries. The first therefore has no previous entry and
        // points on to "1", while the last has a previous entry but no next.
        final KoshWord first = new LuceneSearch().performKoshWordIdSearch("0", kosh, DataSource.KOSH);
        final KoshWord last = new LuceneSearch().performKoshWordIdSearch("1", kosh, DataSource.KOSH);

        assertFalse(first.hasPrev());
        assertEquals("1", first.nextId());
        assertTrue(last.hasPrev());
        assertFalse(last.hasNext());
        assertEquals("scu", last.getLines().get(0).getContent());
    }

    @Test
    public void unknownWordIdGivesAnEmptyEntry() throws Exception {
        // An id with no document must give a KoshWord with an empty line list rather than
        // throwing.
        final KoshWord word = new LuceneSearch().performKoshWordIdSearch("99", kosh, DataSource.KOSH);

        assertTrue(word.getLines().isEmpty());
    }
}
