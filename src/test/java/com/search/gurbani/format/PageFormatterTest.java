/*
 * Lays out a real four-line shabad from the installed SGGS sample index and checks the pages that
 * come out. Setup installs the packaged indexes and loads shabad "3". Each test builds pages
 * through the shared format helper, with its own TranslationContext and anchor line, then walks
 * every formatted line on every page. From each line it reads the parent Line and the content
 * type, and from these it checks line order, translation inclusion, the bottom bound, the anchor
 * page and larivaar word joining. The larivaar test writes a shared preference before it calls
 * format.
 */
package com.search.gurbani.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.search.gurbani.DataSource;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.util.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reader lays a shabad out into fixed-size pages with PageFormatter: Gurmukhi lines and their
 * enabled translations in order, no line below the page's text area, the anchor's page marked.
 */
@RunWith(RobolectricTestRunner.class)
public class PageFormatterTest {

    /**
     * A 480 by 260 page with the same padding on all four sides, so the text area ends at HEIGHT -
     * PADDING = 250.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 260;
    private static final int PADDING = 10;

    private GurbaniSearchApplication app;
    private Shabad shabad;

    @Before
    public void loadShabad() throws Exception {
        // The install must succeed before the SGGS directory can be opened. The expected four
        // lines match the four sample SGGS rows that carry shabad id 3.
        app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        assertEquals(com.veltelin.LuceneIndexInstallViewModel.OverallInstallState.SUCCEEDED,
                com.search.gurbani.lucene.search.PackagedIndexes.install(app));
        shabad = new LuceneSearch().performShabadSearch("3",
                app.getCompositeDirectory(DataSource.SGGS).getDirectory(DataSource.SGGS), DataSource.SGGS);
        assertEquals(4, shabad.getLines().size());
    }

    /**
     * A fresh PageFormatter is built on each call with the fixed page size, equal padding, text
     * size 20 and centred alignment. The anchor is passed through so the formatter can flag the
     * page that holds it.
     */
    private List<FormattedPage<FormattedLine.LineMeta<Line>>> format(TranslationContext translations, Line anchor) {
        return new PageFormatter(app, translations, app.getAppearanceTheme(), WIDTH, HEIGHT, PADDING, PADDING,
                PADDING, PADDING, 20f, Paint.Align.CENTER, false).getFormattedPages(shabad, anchor);
    }

    @Test
    public void shabadIsLaidOutOverPagesInLineOrder() {
        // The anchor is the fourth and last line of the shabad.
        final Line anchor = shabad.getLines().get(3);
        // Only the English translation is switched on here; every other TranslationContext method
        // keeps its default.
        final List<FormattedPage<FormattedLine.LineMeta<Line>>> pages = format(new TranslationContext() {
            @Override
            public boolean isEnglishTranslationEnabled() {
                return true;
            }
        }, anchor);

        // With English enabled, the four lines and their translations must need at least two pages
        // of this size.
        assertTrue(pages.size() > 1);
        final List<Line> order = new ArrayList<>();
        boolean sawEnglish = false;
        int anchorPages = 0;
        for (FormattedPage<FormattedLine.LineMeta<Line>> page : pages) {
            for (FormattedLine<FormattedLine.LineMeta<Line>> line : page.getLines()) {
                // The half-pixel slack absorbs float rounding when a line's bottom is compared
                // with the 250 limit.
                assertTrue(line.getLineBottomY() <= HEIGHT - PADDING + 0.5f);
                final Line parent = FormattedLine.getParentLine(line);
                // A Gurmukhi line and its translation lines share one parent, so a parent is added
                // only when it differs from the last one added. The list must then equal the
                // shabad's lines in order, which fails if a line reappears after a different one.
                if (order.isEmpty() || order.get(order.size() - 1) != parent) {
                    order.add(parent);
                }
                sawEnglish |= FormattedLine.ContentType.ENGLISH == FormattedLine.getContentType(line);
            }
            // Every page flagged as holding the anchor must contain a formatted line whose parent
            // is the anchor. At least one such page must exist.
            if (page.hasAnchor()) {
                anchorPages++;
                assertTrue(pageHolds(page, anchor));
            }
        }
        assertEquals(shabad.getLines(), order);
        assertTrue(sawEnglish);
        assertTrue(anchorPages >= 1);
    }

    @Test
    public void disabledTranslationsAreLeftOut() {
        // No method is overridden, so English keeps its default; this test requires that default
        // to be off.
        final List<FormattedPage<FormattedLine.LineMeta<Line>>> pages = format(new TranslationContext() { },
                shabad.getLines().get(0));

        for (FormattedPage<FormattedLine.LineMeta<Line>> page : pages) {
            for (FormattedLine<FormattedLine.LineMeta<Line>> line : page.getLines()) {
                assertFalse(FormattedLine.ContentType.ENGLISH == FormattedLine.getContentType(line));
            }
        }
    }

    @Test
    public void larivaarLinesRunTheirWordsTogether() {
        // commit() writes the larivaar preference synchronously, so it is stored before the
        // formatter is built.
        app.getSharedPreferences().edit()
                .putBoolean(app.getString(com.search.gurbani.ui.R.string.key_settings_larivaar_text), true).commit();
        final List<FormattedPage<FormattedLine.LineMeta<Line>>> pages = format(new TranslationContext() { },
                shabad.getLines().get(0));

        final List<String> words = new ArrayList<>();
        for (FormattedPage<FormattedLine.LineMeta<Line>> page : pages) {
            for (FormattedLine<FormattedLine.LineMeta<Line>> line : page.getLines()) {
                // Only the Gurmukhi output of the third shabad line is checked. It may wrap over
                // several formatted lines, and their words are gathered in page order.
                if (FormattedLine.getParentLine(line) == shabad.getLines().get(2)
                        && FormattedLine.ContentType.GURMUKHI == FormattedLine.getContentType(line)) {
                    // A larivaar line must contain no plain space; tokenizeOnZLSP must still split
                    // it back into the seven separate words.
                    final String content = line.getContent().toString();
                    assertFalse(content, content.contains(" "));
                    words.addAll(asStrings(StringUtils.tokenizeOnZLSP(content)));
                }
            }
        }
        // "qum gwvhu myry inrBau kw sohilw ]" written without spaces, its words still told apart
        assertEquals(Arrays.asList("qum", "gwvhu", "myry", "inrBau", "kw", "sohilw", "]"), words);
    }

    private static List<String> asStrings(CharSequence[] chunks) {
        final List<String> strings = new ArrayList<>();
        for (CharSequence chunk : chunks) {
            strings.add(chunk.toString());
        }
        return strings;
    }

    /**
     * The parent is compared by identity, so it must be the very Line object taken from the
     * shabad.
     */
    private static boolean pageHolds(FormattedPage<FormattedLine.LineMeta<Line>> page, Line line) {
        for (FormattedLine<FormattedLine.LineMeta<Line>> formatted : page.getLines()) {
            if (FormattedLine.getParentLine(formatted) == line) {
                return true;
            }
        }
        return false;
    }
}
