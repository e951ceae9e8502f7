/*
 * Breaks a group of lines into fixed-size pages of positioned, styled text rows ready for drawing.
 * getFormattedPages walks the lines and turns each enabled form of a line into a raw string with
 * getRawContent. That form can be script, transliteration, teeka or translation, or the line may
 * be a single dictionary row. Each string goes to the paging measureRawLineInRect, which styles
 * the shared Paint and word-wraps the text into a shared bounds Rect through measureTextInRect and
 * breakText. It then moves the Rect's top below what was placed. Text that does not fit closes the
 * page: the rows pending in FormattedLineHolder become a FormattedPage and the Rect is reset to
 * the full area under the header.
 */
package com.search.gurbani.format;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.search.gurbani.Constants;
import com.search.gurbani.Font;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.exceptions.IllegalTextBlockSizeException;
import com.search.gurbani.exceptions.TooBigLineException;
import com.search.gurbani.format.FormattedLine.LineMeta;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.SunderGutkaLine;
import com.search.gurbani.lucene.TranslatableLine;
import com.search.gurbani.lucene.Vishraam;
import com.search.gurbani.lucene.VishraamableLine;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.unicode.GurmukhiToHindiFontMapper;
import com.search.gurbani.util.ContextUtil;
import com.search.gurbani.util.MutableInteger;
import com.search.gurbani.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Page geometry is fixed when the object is built. Each getFormattedPages call starts with a new
 * page list, bounds Rect and holder. mPaint is shared by every call and keeps whatever style the
 * last laid-out piece gave it.
 */
public class PageFormatter {

	/**
	 * Supplies resources, whose display metrics convert dp sizes to pixels. It is also cast to
	 * GurbaniSearchApplication to read display settings, so its application context must be that
	 * class.
	 */
	private final Context mContext;
	/**
	 * Its enable flags are read once at the start of each getFormattedPages call and decide which
	 * translation and teeka pieces a line contributes.
	 */
	private final TranslationContext mTranslationContext;
	private final Theme mTheme;
	/**
	 * Built once in the constructor with the page size, paddings, header height and header line
	 * height. Every FormattedPage gets it, and it is used to reset the bounds after each page
	 * break.
	 */
	private final FormattedPage.PageMetrics pageMetrics;
	// do we need to draw invisible lines ?
	private final boolean mIsShowHiddenLines;
	/**
	 * One Paint is reused for every piece of content. preparePaintForContent or
	 * preparePaintForKoshLine overwrites its colour, typeface, slant, weight, size and alignment
	 * before each measurement. Strike-through is set per line in getFormattedPages and is kept
	 * because neither of those methods touches it.
	 */
	private final Paint mPaint;
	/**
	 * The alignment handed to preparePaintForContent for all non-dictionary content. Dictionary
	 * rows choose their own alignment by line type.
	 */
	private final Paint.Align mAlign;

	public PageFormatter(Context context, TranslationContext translationContext, Theme theme,
			int pageWidth, int pageHeight, int pageLeftPadding, int pageTopPadding,
			int pageRightPadding, int pageBottomPadding, float pHeaderHeight, Paint.Align align, boolean pIsShowHiddenLines) {

		mContext = context;
		mTranslationContext = translationContext;
		// Adding 0.5 before the int cast rounds a non-negative height to the nearest pixel, for
		// example 23.6 to 24 and 23.4 to 23.
		int pageHeaderHeight = (int) (pHeaderHeight + 0.5f);
		mAlign = align;
		mIsShowHiddenLines = pIsShowHiddenLines;

		final Resources resources = context.getResources();

		// Own Paint so that we can update color, typeface
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG |
				Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
		mPaint.setTextAlign(align);

		mTheme = theme;
		// The header size is set only for a moment, so that the metrics read next describe a
		// header row. The Gurmukhi size replaces it once the page metrics are built.
		mPaint.setTextSize(pageHeaderHeight);
		// use the distance from top to bottom of the font metrics as line height
		final Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// fmi.top is negative (above the baseline) and fmi.bottom positive, so their difference is
		// the full row height. For example, top -19 and bottom 5 give 24.
		int lineHeight = fmi.bottom - fmi.top;

		pageMetrics = new FormattedPage.PageMetrics(pageWidth, pageHeight,
				pageHeaderHeight, lineHeight, pageLeftPadding, pageTopPadding,
				pageRightPadding, pageBottomPadding);

		// The theme size is in dp; applyDimension scales it by the screen density, so 20 dp at
		// density 2.0 becomes 40 px. It is only a starting value, since every measurement prepares
		// the paint again.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, theme.getGurmukhiFontSize(), resources.getDisplayMetrics()));
	}

	// Lays out the raw line, adding new pages as long as the line does not fit on the current one
	private <T> MeasureRawLineResultsHolder<FormattedLine.LineMeta<T>> measureRawLineInRect (String pReadingListId, RawContentLine<FormattedLine.LineMeta<T>> rawLine,
	                                                boolean isAnchor, Rect rect, FormattedLineHolder<FormattedLine.LineMeta<T>> holder,
	                                                List<FormattedPage<FormattedLine.LineMeta<T>>> pages, int pCurrentPageIndex) {

		// Each pass places as much of the remaining text as fits below what the current page
		// already holds. If text is left over, the page is closed and the rest continues on a
		// fresh page. The holder, rect and pages list are all changed in place. The result carries
		// the holder's current row list and the index of the page still being filled; the caller
		// must take both before laying out its next piece.
		int lCurrentPageIndex = pCurrentPageIndex;
		RawContentLine<FormattedLine.LineMeta<T>> lRemainingLine = rawLine;

		// i counts the page breaks caused by this one raw piece, not the pages of the whole
		// layout.
		for (int i = 0; ; ++i) {

			// This call restyles mPaint for the piece's content type, adds the rows that fit to
			// the holder, and moves rect's top down to just below them.
			final RawContentHolder<FormattedLine.LineMeta<T>> lineMeasureresultsHolder = measureRawLineInRect(mTheme, mPaint,rect, lRemainingLine, isAnchor, holder);

			// A null result means the measured length came back as -1, so every character of the
			// piece was placed on the current page.
			if (lineMeasureresultsHolder == null) {
				// If full line was consumed then we are done!
				return new MeasureRawLineResultsHolder<FormattedLine.LineMeta<T>>(holder.mAddedTextLines, pages, lCurrentPageIndex);
			}
			else if (lineMeasureresultsHolder.state == RawLineCompletionState.FULL_COMPLETE) {
				// If full line was consumed then we are done!
				return new MeasureRawLineResultsHolder<FormattedLine.LineMeta<T>>(holder.mAddedTextLines, pages, lCurrentPageIndex);
			}

			// Give up on lines that need more than 500 pages
			if (i >= 500) {
				// Leaving the loop skips both return paths and reaches the TooBigLineException
				// below. A piece that still leaves text after 500 page breaks therefore fails the
				// whole layout instead of looping on.
				break;
			}

			// Create a new page
			final FormattedPage<FormattedLine.LineMeta<T>> newFormattedPage = new FormattedPage<FormattedLine.LineMeta<T>>(pReadingListId, lCurrentPageIndex, holder.mIsLinesContainAnchor,
					pageMetrics, holder.mAddedTextLines);
			// The new page takes the holder's current list object itself. A new list must
			// therefore be installed next; clearing this one would empty the page just added.
			pages.add(newFormattedPage);

			// create a new tmp line
			holder.mAddedTextLines = new ArrayList<FormattedLine<FormattedLine.LineMeta<T>>>(6);
			// Reset so the next page is marked as holding the anchor only if a row from the anchor
			// line actually lands on it.
			holder.mIsLinesContainAnchor = false;

			// Restores the full content area below the header. With width 1080, height 1920, every
			// padding 16 and header 48, this gives left 16, top 64, right 1064, bottom 1904.
			rect.set(pageMetrics.leftPadding, pageMetrics.topPadding + pageMetrics.headerHeight,
						pageMetrics.width - pageMetrics.rightPadding, pageMetrics.height - pageMetrics.bottomPadding);
			// The tail keeps its offset within the full content string, so vishraam ranges indexed
			// against the whole line still map onto rows of later pages.
			lRemainingLine = new RawContentLine<FormattedLine.LineMeta<T>>(lineMeasureresultsHolder.rawLine.metaData, lineMeasureresultsHolder.rawLine.text,
					lineMeasureresultsHolder.rawLine.mStartIndexInParent);

			// The next page flushed, whether here or at the end of getFormattedPages, is numbered
			// one higher.
			++lCurrentPageIndex;
		}

		// The message holds the parent line and the whole original raw text, not just the part
		// that failed to fit.
		throw new TooBigLineException("Too big line to fit in screen: " + rawLine.metaData.mParentLine.toString() + "\n"
				+ rawLine.toString());
	}

	/**
	 * Lays out every line of pParent and returns the pages in order, numbered from 1. Each visible
	 * line adds one raw piece per enabled content form, in a fixed order. All pieces flow through
	 * one shared bounds Rect and holder, so several short lines can share a page. Rows whose line
	 * compares equal to pAnchor are marked, as are pages holding them. An empty group, or one
	 * whose lines are all hidden, returns an empty list.
	 */
	public List<FormattedPage<FormattedLine.LineMeta<Line>>> getFormattedPages(LineGroup<? extends Line> pParent, Line pAnchor) {

		// The cast throws ClassCastException unless the application context is a
		// GurbaniSearchApplication. Its settings decide whether Gurmukhi and Hindi are shown and
		// which teekas are supported.
		GurbaniSearchApplication context = (GurbaniSearchApplication) mContext.getApplicationContext();

		// Pages to return
		List<FormattedPage<FormattedLine.LineMeta<Line>>> pages = new ArrayList<FormattedPage<FormattedLine.LineMeta<Line>>>();

		final List<? extends Line> lines = pParent.getLines();

		// Text draw bounds
		Rect rect = new Rect(pageMetrics.leftPadding, pageMetrics.topPadding +  pageMetrics.headerHeight,
				pageMetrics.width - pageMetrics.rightPadding, pageMetrics.height - pageMetrics.bottomPadding);

		// Whether ik onkar characters must be removed depends only on the theme font of each
		// content type, so it is worked out once per call. Hindi, English and transliteration
		// pieces always pass false.
		final boolean isGurmukhiNeedsIkOnkarFix = Font.isFontNeedsCorrectionForIkOnkar(mContext, getFontFamily(mTheme, FormattedLine.ContentType.GURMUKHI));
        final boolean isPunjabiTranslationNeedsIkOnkarFix = Font.isFontNeedsCorrectionForIkOnkar(mContext, getFontFamily(mTheme, FormattedLine.ContentType.PUNJABI_TRANSLATION));
        final boolean isPunjabiTeekaBhavArthNeedsIkOnkarFix = Font.isFontNeedsCorrectionForIkOnkar(mContext, getFontFamily(mTheme, FormattedLine.ContentType.PUNJABI_TEEKA_BHAV_ARTH));
        final boolean isPunjabiTeekaShabadArthNeedsIkOnkarFix = Font.isFontNeedsCorrectionForIkOnkar(mContext, getFontFamily(mTheme, FormattedLine.ContentType.PUNJABI_TEEKA_SHABAD_ARTH));
        final boolean isFaridkotTeekaNeedsIkOnkarFix = Font.isFontNeedsCorrectionForIkOnkar(mContext, getFontFamily(mTheme, FormattedLine.ContentType.FARIDKOT_TEEKA));

		// The holder starts with an empty row list and no anchor. It carries pending rows from one
		// line to the next until a page break or the end of the method flushes them.
		final FormattedLineHolder<FormattedLine.LineMeta<Line>> holder = new FormattedLineHolder<FormattedLine.LineMeta<Line>>(new ArrayList<FormattedLine<FormattedLine.LineMeta<Line>>>(),
                false);

        // Settings are read once per call, so a change made while the layout is running is not
        // seen until the next call.
        final boolean lIsGurmukhiEnabled = context.isGurmukhiTextEnabled();
        final boolean lIsHindiEnabled = context.isHindiTextEnabled();
        final boolean lIsTranslationEnabled = mTranslationContext.isEnglishTranslationEnabled();
        final boolean lIsRomanizedEnabled = mTranslationContext.isEnglishTransliterationEnabled();
        final boolean lIsPunjabiTeekaEnabled = mTranslationContext.isPunjabiTeekaEnabled();
        final boolean lIsFaridkotTeekaEnabled = mTranslationContext.isFaridkotTeekaEnabled();
        final boolean lIsPunjabiTranslationEnabled = mTranslationContext.isPunjabiRegularTranslationEnabled();
        final boolean lIsHindiTranslationEnabled = mTranslationContext.isHindiRegularTranslationEnabled();
        final boolean lIsHindiTeekaEnabled = mTranslationContext.isHindiTeekaEnabled();

        // The first page is numbered 1. Each page break in the paging measureRawLineInRect adds
        // one, and the returned index must be kept after every piece.
        int currentPageIndex = 1;

		for (int i = 0, n = lines.size(); i < n; ++i) {
			final Line line = lines.get(i);

            // With hidden lines not shown, an invisible line contributes nothing, not even an
            // empty row.
            if (!mIsShowHiddenLines && !line.isVisible()) {
                continue;
            }

			final boolean isTranslatablePObject = line instanceof TranslatableLine;

            final boolean isKoshLine = line instanceof KoshLine;
            // A line is the anchor when compareTo returns 0, so equality follows Line's ordering
            // rather than object identity.
            final boolean isAnchor = line.compareTo(pAnchor) == 0;

            // Set for every line, so a visible line turns strike-through off again after a hidden
            // one has been drawn.
            mPaint.setStrikeThruText(!line.isVisible());

            // A dictionary line becomes exactly one piece. Its ik onkar check uses the font family
            // chosen by its line type, because its content type alone does not tell which font its
            // row uses.
            if (isKoshLine) {
                // Append Raw line content to memory
                final KoshLine kline = (KoshLine) line;
                // The kosh content type only chooses the dictionary branch in getRawContent and
                // measureRawLineInRect. The real styling comes from the line type in
                // preparePaintForKoshLine.
                final FormattedLine.ContentType contentType = getContentTypeForKoshLine(kline);
                final boolean isFontNeedsCorrectionForIkOnkar = Font.isFontNeedsCorrectionForIkOnkar(mContext, getFontFamilyForKoshLine(mTheme, kline));

                final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                        contentType, isFontNeedsCorrectionForIkOnkar), isAnchor, rect, holder, pages, currentPageIndex);
                // results.addedTextLines is the holder's own current list, so this keeps the
                // holder in step. currentPageIndex must come from the result, because page breaks
                // inside the call advance it.
                holder.mAddedTextLines = results.addedTextLines;
                currentPageIndex = results.index;
            }
            else {
                // Pieces of a scripture line stack down the page in this order: Gurmukhi, Hindi,
                // transliteration, Punjabi teekas, Punjabi translation, Faridkot teeka, Hindi
                // teekas, Hindi translation, then English translation.
                if (lIsGurmukhiEnabled) {
                    final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                            FormattedLine.ContentType.GURMUKHI, isGurmukhiNeedsIkOnkarFix), isAnchor, rect, holder, pages, currentPageIndex);
                    holder.mAddedTextLines = results.addedTextLines;
                    currentPageIndex = results.index;
                }

                // The Hindi text comes from the Gurmukhi content through a font mapper in
                // getRawContent, so it never takes the ik onkar removal.
                if (lIsHindiEnabled) {
                    final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                            FormattedLine.ContentType.HINDI, false), isAnchor, rect, holder, pages, currentPageIndex);
                    holder.mAddedTextLines = results.addedTextLines;
                    currentPageIndex = results.index;

                }

                // now append the transliteration
                if (lIsRomanizedEnabled &&  isTranslatablePObject && ((TranslatableLine) line).hasEngTransliteration()) {
                    // Transliteration needs a TranslatableLine that has one. Otherwise the line
                    // simply adds no transliteration row.
                    final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                            FormattedLine.ContentType.ENGLISH_TRANSLITERATION, false), isAnchor, rect, holder, pages, currentPageIndex);
                    holder.mAddedTextLines = results.addedTextLines;
                    currentPageIndex = results.index;
                }

                // Append Teeka after transliteration
                if (lIsGurmukhiEnabled) {
                    // Punjabi teekas are shown only while Gurmukhi display is on. The shabad arth
                    // form is placed before the bhav arth form.
                    if (lIsPunjabiTeekaEnabled && isTranslatablePObject) {

                        TranslatableLine lTransLine = (TranslatableLine) line;

                        if (lTransLine.hasPunjabiTeekaShabadArth()) {
                            final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                                    FormattedLine.ContentType.PUNJABI_TEEKA_SHABAD_ARTH, isPunjabiTeekaShabadArthNeedsIkOnkarFix), isAnchor, rect, holder,
                                    pages, currentPageIndex);
                            holder.mAddedTextLines = results.addedTextLines;
                            currentPageIndex = results.index;
                        }

                        if (lTransLine.hasPunjabiTeekaBhavArth()) {
                            final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                                    FormattedLine.ContentType.PUNJABI_TEEKA_BHAV_ARTH, isPunjabiTeekaBhavArthNeedsIkOnkarFix), isAnchor, rect, holder,
                                    pages, currentPageIndex);
                            holder.mAddedTextLines = results.addedTextLines;
                            currentPageIndex = results.index;
                        }
                    }

                    // Punjabi translation is also tied to Gurmukhi display and needs the line to
                    // carry a translation.
                    if (lIsPunjabiTranslationEnabled && isTranslatablePObject  && ((TranslatableLine) line).hasPunjabiTranslation()) {
                        final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                                FormattedLine.ContentType.PUNJABI_TRANSLATION, isPunjabiTranslationNeedsIkOnkarFix), isAnchor, rect, holder, pages, currentPageIndex);
                        holder.mAddedTextLines = results.addedTextLines;
                        currentPageIndex = results.index;
                    }

                    // The Faridkot teeka also needs the application to report support for it, on
                    // top of the user setting and the line's own text.
                    if (lIsFaridkotTeekaEnabled && isTranslatablePObject  && ((TranslatableLine) line).hasFaridkotTeeka() && context.isFaridkotTeekaSupported()) {
                            final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                                    FormattedLine.ContentType.FARIDKOT_TEEKA, isFaridkotTeekaNeedsIkOnkarFix), isAnchor, rect, holder, pages, currentPageIndex);
                            holder.mAddedTextLines = results.addedTextLines;
                            currentPageIndex = results.index;
                    }
                }

                // Hindi teekas and Hindi translation are tied to Hindi display, just as the
                // Punjabi pieces are tied to Gurmukhi.
                if (lIsHindiEnabled) {
                    // Hindi teeka rows need both the user setting and application support. Shabad
                    // arth comes before bhav arth, as in the Punjabi block.
                    if (lIsHindiTeekaEnabled && isTranslatablePObject &&  context.isHindiTeekaSupported()) {

                        TranslatableLine lTransLine = (TranslatableLine) line;
                        if (lTransLine.hasHindiTeekaShabadArth()) {
                            final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                                    FormattedLine.ContentType.HINDI_TEEKA_SHABAD_ARTH, false), isAnchor, rect, holder, pages, currentPageIndex);
                            holder.mAddedTextLines = results.addedTextLines;
                            currentPageIndex = results.index;
                        }

                        if (lTransLine.hasHindiTeekaBhavArth() && context.isHindiTeekaSupported()) {
                            final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                                    FormattedLine.ContentType.HINDI_TEEKA_BHAV_ARTH, false), isAnchor, rect, holder, pages, currentPageIndex);
                            holder.mAddedTextLines = results.addedTextLines;
                            currentPageIndex = results.index;
                        }
                    }

                    // Append Hindi translation
                    if (lIsHindiTranslationEnabled && isTranslatablePObject  && ((TranslatableLine) line).hasHindiTranslation() &&
                            context.isHindiTranslationSupported()) {
                        // Hindi translation needs the setting, the line's own text and application
                        // support.
                        final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                                FormattedLine.ContentType.HINDI_TRANSLATION, false), isAnchor, rect, holder, pages, currentPageIndex);
                        holder.mAddedTextLines = results.addedTextLines;
                        currentPageIndex = results.index;
                    }
                }


                // Append translation last
                if ((lIsRomanizedEnabled || lIsGurmukhiEnabled || lIsHindiEnabled) && lIsTranslationEnabled &&
                        isTranslatablePObject) {
                    // Append Raw line content to memory
                    final MeasureRawLineResultsHolder<FormattedLine.LineMeta<Line>> results = measureRawLineInRect(pParent.getId(), getRawContent(line, 0,
                            FormattedLine.ContentType.ENGLISH, false), isAnchor, rect, holder, pages, currentPageIndex);
                    // The English translation above is placed only when at least one of Gurmukhi,
                    // Hindi or transliteration display is on, so it never stands alone on a page.
                    holder.mAddedTextLines = results.addedTextLines;
                    currentPageIndex = results.index;
                }
            }
		}

		// add remaining text
		if (holder.mAddedTextLines.size() != 0) {
			// Rows still pending after the last line form the final page under the current index.
			// An empty holder adds no page.
			pages.add(new FormattedPage<FormattedLine.LineMeta<Line>>(pParent.getId(), currentPageIndex, holder.mIsLinesContainAnchor,
					pageMetrics, holder.mAddedTextLines));
		}

		return pages;
	}

    /**
     * Styles pPaint for one dictionary row purely by its line type. The theme gives colour, font
     * and dp size, which is scaled by device density. Word and alternate-word titles differ only
     * in colour. Info, also-see and guru granth kosh rows use the detail style slanted. English
     * meanings use the English translation style slanted. Illustration meta is right-aligned;
     * every other listed type is centred. A line type without a case leaves the paint as it was.
     */
    public static void preparePaintForKoshLine (Context pContext, Theme pTheme, Paint pPaint, KoshLine pLine) {
        DisplayMetrics dm =  pContext.getResources().getDisplayMetrics();
        switch (pLine.mLineType) {
            case ALTERNATE_WORD:
            case WORD: {
                // Both title kinds share typeface, size and centring; only the colour tells an
                // alternate word from the main word.
                if (KoshLine.LineType.ALTERNATE_WORD == pLine.mLineType) {
                    pPaint.setColor(pTheme.getIntKoshAlternateWordTitleFontColor());
                }
                else {
                    pPaint.setColor(pTheme.getIntKoshWordTitleFontColor());
                }
                pPaint.setTypeface(pTheme.getKoshWordTitleFont().getTypeface());
                pPaint.setTextSkewX(0);
                pPaint.setFakeBoldText(false);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getKoshWordTitleFontSize(), dm));
                pPaint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            case ALTERNATE_WORD_MEANING:
            case WORD_MEANING: {
                pPaint.setColor(pTheme.getIntKoshWordDetailFontColor());
                pPaint.setTypeface(pTheme.getKoshWordDetailFont().getTypeface());
                pPaint.setTextSkewX(0);
                pPaint.setFakeBoldText(false);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , pTheme.getKoshWordDetailFontSize(), dm));
                pPaint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            case ALTERNATE_WORD_ADDITIONAL_INFO:
            case WORD_ADDITIONAL_INFO:
            case ALTERNATE_WORD_ALSO_SEE:
            case WORD_ALSO_SEE:
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE:
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE:
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META:
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META:
            case ALTERNATE_WORD_MEANING_ADDITIONAL_INFO:
            case WORD_MEANING_ADDITIONAL_INFO:
            case ALTERNATE_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH:
            case WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH: {
                    pPaint.setColor(pTheme.getIntKoshWordDetailFontColor());
                    pPaint.setTypeface(pTheme.getKoshWordDetailFont().getTypeface());
                    // A negative skew leans glyphs sideways as a synthetic italic. These rows
                    // otherwise share the plain meaning's colour, font and size, so the slant is
                    // what sets them apart.
                    pPaint.setTextSkewX(-0.25f);
                    pPaint.setFakeBoldText(false);
                    pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , pTheme.getKoshWordDetailFontSize(), dm));
                    pPaint.setTextAlign(Paint.Align.CENTER);
                    break;

                }
            case ALTERNATE_WORD_ENGLISH_MEANING:
            case WORD_ENGLISH_MEANING: {
                pPaint.setColor(pTheme.getIntEnglishTransFontColor());
                pPaint.setTypeface(pTheme.getEnglishFont().getTypeface());
                pPaint.setTextSkewX(-0.25f);
                pPaint.setFakeBoldText(false);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getEnglishTransFontSize(), dm));
                pPaint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            case ALTERNATE_WORD_ILLUSTRATION:
            case WORD_ILLUSTRATION: {
                pPaint.setColor(pTheme.getIntKoshWordIllustrationFontColor());
                pPaint.setTypeface(pTheme.getKoshWordIllustrationFont().getTypeface());
                pPaint.setTextSkewX(0);
                pPaint.setFakeBoldText(false);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP ,pTheme.getKoshWordIllustrationFontSize(), dm));
                pPaint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            case ALTERNATE_WORD_ILLUSTRATION_META:
            case WORD_ILLUSTRATION_META: {
                pPaint.setColor(pTheme.getIntKoshWordIllustrationMetaFontColor());
                pPaint.setTypeface(pTheme.getKoshWordIllustrationMetaFont().getTypeface());
                pPaint.setTextSkewX(0);
                pPaint.setFakeBoldText(false);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getKoshWordIllustrationMetaFontSize(),
                        dm));
                // measureTextInRect takes each row's x from the paint's alignment, so right
                // alignment puts the row's x at the right edge of the bounds.
                pPaint.setTextAlign(Paint.Align.RIGHT);
                break;

            }
            case WORD_HOR_RUP: {
                pPaint.setColor(pTheme.getIntKoshWordDetailFontColor());
                pPaint.setTypeface(pTheme.getKoshWordDetailFont().getTypeface());
                pPaint.setTextSkewX(0);
                // The hor rup row is the only dictionary row drawn in fake bold, and it has its
                // own theme size.
                pPaint.setFakeBoldText(true);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getKoshHorRoopFontSize(), dm));
                pPaint.setTextAlign(Paint.Align.CENTER);
                break;
            }
        }
    }

	/**
	 * Styles pPaint for one kind of non-dictionary content. It sets alignment first, then colour,
	 * typeface, slant, weight and dp size from pTheme. Gurmukhi and Hindi stay upright; every
	 * teeka, translation and transliteration leans by -0.25. A tag other than NONE overrides size
	 * and colour with the H1 to H3 values and forces bold. Dictionary content types throw
	 * RuntimeException here, so callers send those to preparePaintForKoshLine.
	 */
	public static void preparePaintForContent(Context pContext, Theme pTheme, Paint pPaint,
			FormattedLine.ContentType pContentType, FormattedLine.TagType pTagType, Paint.Align pAlign) {

		final Resources resources = pContext.getResources();
        final DisplayMetrics dm =  resources.getDisplayMetrics();

        // No branch changes the alignment again, so pAlign holds for every content type, headings
        // included.
        pPaint.setTextAlign(pAlign);

		switch (pContentType) {
			case GURMUKHI: {
				// Prepare Gurmukhi paint
				pPaint.setColor(pTheme.getIntGurmukhiFontColor());
				pPaint.setTypeface(pTheme.getGurmukhiFont().getTypeface());
				pPaint.setTextSkewX(0);
				pPaint.setFakeBoldText(false);
				pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getGurmukhiFontSize(), dm));
				// All three heading sizes are worked out whenever the tag is not NONE, although
				// only one is used. A tag type other than H1 to H3 falls to the default and keeps
				// the base style.
				if (FormattedLine.TagType.NONE != pTagType) {

					final FormattedLine.ContentType contentType = FormattedLine.ContentType.GURMUKHI;
					final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
					final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
					final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);


					switch (pTagType) {
						case H1: {
							// break here and return in the next cases have the same effect, since
							// nothing follows the outer switch.
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h1TextSize);
							pPaint.setColor(pTheme.getIntGurmukhiH1FontColor());
							break;
						}
						case H2: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h2TextSize);
							pPaint.setColor(pTheme.getIntGurmukhiH2FontColor());
							return;
						}
						case H3: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h3TextSize);
							pPaint.setColor(pTheme.getIntGurmukhiH3FontColor());
							return;
						}
						default:
							// NO Op.
					}
				}
				break;
			}
			case HINDI: {
				// Prepare Hindi paint
				pPaint.setColor(pTheme.getIntHindiFontColor());
				pPaint.setTypeface(pTheme.getHindiFont().getTypeface());
				pPaint.setTextSkewX(0);
				pPaint.setFakeBoldText(false);
				// The display metrics are read from resources again here; they are the same
				// metrics held in dm.
				pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						pTheme.getHindiFontSize() ,resources.getDisplayMetrics()));
				if (FormattedLine.TagType.NONE != pTagType) {

					final FormattedLine.ContentType contentType = FormattedLine.ContentType.HINDI;
					final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
					final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
					final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

					switch (pTagType) {
						case H1: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h1TextSize);
							pPaint.setColor(pTheme.getIntHindiH1FontColor());
							break;
						}
						case H2: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h2TextSize);
							pPaint.setColor(pTheme.getIntHindiH2FontColor());
							return;
						}
						case H3: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h3TextSize);
							pPaint.setColor(pTheme.getIntHindiH3FontColor());
							return;
						}
						default:
							// NO Op.
					}
				}
				break;
			}
			case PUNJABI_TEEKA_BHAV_ARTH: {
				// Prepare Punjabi teeka paint
				pPaint.setColor(pTheme.getIntPunjabiTeekaBhavArthFontColor());
				pPaint.setTypeface(pTheme.getPunjabiTeekaFont().getTypeface());
				pPaint.setTextSkewX(-0.25f);
				pPaint.setFakeBoldText(false);
				pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getPunjabiTeekaBhavArthFontSize(), dm));
				if (FormattedLine.TagType.NONE != pTagType) {

					final FormattedLine.ContentType contentType = FormattedLine.ContentType.PUNJABI_TEEKA_BHAV_ARTH;
					final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
					final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
					final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

					switch (pTagType) {
						case H1: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h1TextSize);
							pPaint.setColor(pTheme.getIntPunjabiTeekaBhavArthH1FontColor());
							return;
						}
						case H2: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h2TextSize);
							pPaint.setColor(pTheme.getIntPunjabiTeekaBhavArthH2FontColor());
							return;
						}
						case H3: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h3TextSize);
							pPaint.setColor(pTheme.getIntPunjabiTeekaBhavArthH3FontColor());
							return;
						}
						default:
							// NO Op
					}
				}
				break;
			}
			case PUNJABI_TEEKA_SHABAD_ARTH: {
				// Prepare Punjabi teeka paint
				pPaint.setColor(pTheme.getIntPunjabiTeekaShabadArthFontColor());
				pPaint.setTypeface(pTheme.getPunjabiTeekaFont().getTypeface());
				pPaint.setTextSkewX(-0.25f);
				pPaint.setFakeBoldText(false);
				pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getPunjabiTeekaShabadArthFontSize(), dm));
				if (FormattedLine.TagType.NONE != pTagType) {

					final FormattedLine.ContentType contentType = FormattedLine.ContentType.PUNJABI_TEEKA_SHABAD_ARTH;
					final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
					final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
					final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

					switch (pTagType) {
						case H1: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h1TextSize);
							pPaint.setColor(pTheme.getIntPunjabiTeekaShabadArthH1FontColor());
							return;
						}
						case H2: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h2TextSize);
							pPaint.setColor(pTheme.getIntPunjabiTeekaShabadArthH2FontColor());
							return;
						}
						case H3: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h3TextSize);
							pPaint.setColor(pTheme.getIntPunjabiTeekaShabadArthH3FontColor());
							return;
						}
						default:
							// NO Op
					}
				}
				break;
			}
            case FARIDKOT_TEEKA: {
                // Prepare Faridkot Teeka paint
                pPaint.setColor(pTheme.getIntFaridkotTeekaFontColor());
                pPaint.setTypeface(pTheme.getFaridkotTeekaFont().getTypeface());
                pPaint.setTextSkewX(-0.25f);
                pPaint.setFakeBoldText(false);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getFaridkotTeekaFontSize(), dm));
                if (FormattedLine.TagType.NONE != pTagType) {

                    final FormattedLine.ContentType contentType = FormattedLine.ContentType.FARIDKOT_TEEKA;
                    final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
                    final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
                    final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

                    switch (pTagType) {
                        case H1: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h1TextSize);
                            pPaint.setColor(pTheme.getIntFaridkotTeekaH1FontColor());
                            return;
                        }
                        case H2: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h2TextSize);
                            pPaint.setColor(pTheme.getIntFaridkotTeekaH2FontColor());
                            return;
                        }
                        case H3: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h3TextSize);
                            pPaint.setColor(pTheme.getIntFaridkotTeekaH3FontColor());
                            return;
                        }
                        default:
                            // NO Op
                    }
                }
                break;
            }
			case PUNJABI_TRANSLATION: {
				// Prepare Punjabi Translation paint
				pPaint.setColor(pTheme.getIntPunjabiTransFontColor());
				pPaint.setTypeface(pTheme.getPunjabiTransFont().getTypeface());
				pPaint.setTextSkewX(-0.25f);
				pPaint.setFakeBoldText(false);
				pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getPunjabiTransFontSize(), dm));
				if (FormattedLine.TagType.NONE != pTagType) {

					final FormattedLine.ContentType contentType = FormattedLine.ContentType.PUNJABI_TRANSLATION;
					final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
					final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
					final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

					switch (pTagType) {
						case H1: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h1TextSize);
							pPaint.setColor(pTheme.getIntPunjabiTransH1FontColor());
							return;
						}
						case H2: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h2TextSize);
							pPaint.setColor(pTheme.getIntPunjabiTransH2FontColor());
							return;
						}
						case H3: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h3TextSize);
							pPaint.setColor(pTheme.getIntPunjabiTransH3FontColor());
							return;
						}
						default:
							// NO Op
					}
				}
				break;
			}
            case HINDI_TEEKA_SHABAD_ARTH: {
                // Prepare Hindi teeka paint
                pPaint.setColor(pTheme.getIntHindiTeekaShabadArthFontColor());
                pPaint.setTypeface(pTheme.getHindiTeekaFont().getTypeface());
                pPaint.setTextSkewX(-0.25f);
                pPaint.setFakeBoldText(false);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getHindiTeekaShabadArthFontSize(), dm));
                if (FormattedLine.TagType.NONE != pTagType) {

                    final FormattedLine.ContentType contentType =  FormattedLine.ContentType.HINDI_TEEKA_SHABAD_ARTH;
                    final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
                    final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
                    final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

                    switch (pTagType) {
                        case H1: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h1TextSize);
                            pPaint.setColor(pTheme.getIntHindiTeekaShabadArthH1FontColor());
                            return;
                        }
                        case H2: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h2TextSize);
                            pPaint.setColor(pTheme.getIntHindiTeekaShabadArthH2FontColor());
                            return;
                        }
                        case H3: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h3TextSize);
                            pPaint.setColor(pTheme.getIntHindiTeekaShabadArthH3FontColor());
                            return;
                        }
                        default:
                            // NO Op
                    }
                }
                break;
            }
            case HINDI_TEEKA_BHAV_ARTH: {
                // Prepare Hindi teeka paint
                pPaint.setColor(pTheme.getIntHindiTeekaBhavArthFontColor());
                pPaint.setTypeface(pTheme.getHindiTeekaFont().getTypeface());
                pPaint.setTextSkewX(-0.25f);
                pPaint.setFakeBoldText(false);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getHindiTeekaBhavArthFontSize(), dm));
                if (FormattedLine.TagType.NONE != pTagType) {

                    final FormattedLine.ContentType contentType = FormattedLine.ContentType.HINDI_TEEKA_BHAV_ARTH;
                    final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
                    final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
                    final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

                    switch (pTagType) {
                        case H1: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h1TextSize);
                            pPaint.setColor(pTheme.getIntHindiTeekaBhavArthH1FontColor());
                            return;
                        }
                        case H2: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h2TextSize);
                            pPaint.setColor(pTheme.getIntHindiTeekaBhavArthH2FontColor());
                            return;
                        }
                        case H3: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h3TextSize);
                            pPaint.setColor(pTheme.getIntHindiTeekaBhavArthH3FontColor());
                            return;
                        }
                        default:
                            // NO Op
                    }
                }
                break;
            }
            case HINDI_TRANSLATION: {
                // Prepare Hindi Translation paint
                pPaint.setColor(pTheme.getIntHindiTransFontColor());
                pPaint.setTypeface(pTheme.getHindiTransFont().getTypeface());
                pPaint.setTextSkewX(-0.25f);
                pPaint.setFakeBoldText(false);
                pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getHindiTransFontSize(), dm));
                if (FormattedLine.TagType.NONE != pTagType) {

                    final FormattedLine.ContentType contentType = FormattedLine.ContentType.HINDI_TRANSLATION;
                    final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
                    final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
                    final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

                    switch (pTagType) {
                        case H1: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h1TextSize);
                            pPaint.setColor(pTheme.getIntHindiTransH1FontColor());
                            return;
                        }
                        case H2: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h2TextSize);
                            pPaint.setColor(pTheme.getIntHindiTransH2FontColor());
                            return;
                        }
                        case H3: {
                            pPaint.setFakeBoldText(true);
                            pPaint.setTextSize(h3TextSize);
                            pPaint.setColor(pTheme.getIntHindiTransH3FontColor());
                            return;
                        }
                        default:
                            // NO Op
                    }
                }
                break;
            }
			case ENGLISH: {
				// Prepare translation paint
				pPaint.setColor(pTheme.getIntEnglishTransFontColor());
				pPaint.setTypeface(pTheme.getEnglishFont().getTypeface());
				pPaint.setTextSkewX(-0.25f);
				pPaint.setFakeBoldText(false);
				pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getEnglishTransFontSize(),
                        resources.getDisplayMetrics()));
				if (FormattedLine.TagType.NONE != pTagType) {

					final FormattedLine.ContentType contentType = FormattedLine.ContentType.ENGLISH;
					final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
					final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
					final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

					switch (pTagType) {
						case H1: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h1TextSize);
							// The English H1 colour is a fixed literal, not a theme colour. H2 and
							// H3 change only size and weight, keeping the base English colour.
							pPaint.setColor(Color.parseColor("#74899A"));
							break;
						}
						case H2: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h2TextSize);
							break;
						}
						case H3: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h3TextSize);
							break;
						}
						default:
							// NO Op
					}
				}
				break;
			}
			case ENGLISH_TRANSLITERATION: {
				// Prepare romanized paint
				pPaint.setColor(pTheme.getIntEnglishTransliterationFontColor());
				pPaint.setTypeface(pTheme.getEnglishTransliterationFont().getTypeface());
				pPaint.setTextSkewX(-0.25f);
				pPaint.setFakeBoldText(false);
				pPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getEnglishTransliterationFontSize(),
                        resources.getDisplayMetrics()));
				if (FormattedLine.TagType.NONE != pTagType) {

					final FormattedLine.ContentType contentType = FormattedLine.ContentType.ENGLISH_TRANSLITERATION;
					final float h1TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H1), dm);
					final float h2TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H2), dm);
					final float h3TextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pTheme.getTagFontSize(contentType, FormattedLine.TagType.H3), dm);

					switch (pTagType) {
						case H1: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h1TextSize);
							pPaint.setColor(pTheme.getIntEnglishTransliterationH1FontColor());
							return;
						}
						case H2: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h2TextSize);
							pPaint.setColor(pTheme.getIntEnglishTransliterationH2FontColor());
							return;
						}
						case H3: {
							pPaint.setFakeBoldText(true);
							pPaint.setTextSize(h3TextSize);
							pPaint.setColor(pTheme.getIntEnglishTransliterationH3FontColor());
							return;
						}
						default:
							// NO Op
					}
				}
				break;
			}
			// Every dictionary content type reaches this default and throws, as does any type not
			// listed above.
			default: {
				throw new RuntimeException("Content type " + pContentType.name() + " not supported");
			}
		}
	}

    /**
     * Sorts dictionary line types into the four kosh content types. Titles become KOSH_WORD_TITLE;
     * illustration and illustration meta get their own types. Every meaning, info, also-see,
     * English meaning and hor rup row becomes KOSH_WORD_DETAIL, even though English meanings are
     * drawn in the English font. Within this class the four values are handled alike. A line type
     * not listed throws RuntimeException.
     */
    private FormattedLine.ContentType getContentTypeForKoshLine (KoshLine pKoshLine) {
        switch (pKoshLine.mLineType) {
            case ALTERNATE_WORD:
            case WORD: {
                return FormattedLine.ContentType.KOSH_WORD_TITLE;
            }
            case ALTERNATE_WORD_ADDITIONAL_INFO:
            case WORD_ADDITIONAL_INFO:
            case ALTERNATE_WORD_ALSO_SEE:
            case WORD_ALSO_SEE:
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE:
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE:
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META:
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META:
            case ALTERNATE_WORD_MEANING_ADDITIONAL_INFO:
            case WORD_MEANING_ADDITIONAL_INFO:
            case ALTERNATE_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH:
            case WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH:
            case ALTERNATE_WORD_MEANING:
            case WORD_MEANING:
            case ALTERNATE_WORD_ENGLISH_MEANING:
            case WORD_ENGLISH_MEANING:
            case WORD_HOR_RUP: {
                return FormattedLine.ContentType.KOSH_WORD_DETAIL;
            }
            case ALTERNATE_WORD_ILLUSTRATION:
            case WORD_ILLUSTRATION: {
                return FormattedLine.ContentType.KOSH_WORD_ILLUSTRATION;
            }
            case ALTERNATE_WORD_ILLUSTRATION_META:
            case WORD_ILLUSTRATION_META: {
                return FormattedLine.ContentType.KOSH_WORD_ILLUSTRATION_META;
            }
            default: {
                throw new RuntimeException("LineType " + pKoshLine.mLineType.name() + " not supported");
            }
        }
    }

    // Just return the position where the text should be broken
    private int breakText(Paint paint, CharSequence text, int start, int end,
                         boolean forwards, float maxWidth) {
        // Counts how many characters from start fit in maxWidth by calling Paint.breakText, and
        // never returns more than end - start. Empty text or an empty range gives 0. The
        // two-character reserve is not taken from the width given to Paint.breakText. It only
        // decides whether a further pass may add characters into the width still left after the
        // previous pass.
        int ret = 0;
        // One-element array that Paint.breakText fills with the measured width of the characters
        // it counted.
        float[] tmp = new float[1];
        if (text == null) {
            throw new IllegalArgumentException("text cannot be null");
        }
        final int length = end - start;
        // An OR of ints is negative exactly when at least one operand is. This single test catches
        // a negative start or end, end before start (start 5, end 3 gives length -2) and end
        // beyond the text.
        if ((start | end | length | text.length() - end) < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (text.length() == 0 || start == end) {
            return 0;
        }
        // for safety we keep a width of two text characters in reserve
        final float reservedWidth = paint.measureText("tq", 0, 2);
        // For example, with maxWidth 300 and a reserve of 20, the first pass might fit 40
        // characters measuring 295. That leaves 5, which is below the reserve, so the loop ends
        // and 40 is returned.
        while (maxWidth - reservedWidth > 0 && start < end) {
            int count = paint.breakText(text, start, end, forwards, maxWidth, tmp);
            // A count of 0 means not even one more character fits. Stopping here keeps start from
            // standing still inside the loop.
            if (count <= 0) {
                break;
            }
            ret += (count);
            // Both the width and the start move on by what was just counted, so any later pass
            // measures only the text after it.
            maxWidth -= tmp[0];
            start += count;
        }

        // Keeps the count within the requested range, since the passes add up separately.
        if (ret > length) {
            return length;
        }

        return ret;
    }


	// Lays out the text in the rectangle and returns the bounds used by it
	private <T> Rect measureTextInRect(Paint paint, Rect rect, RawContentLine<FormattedLine.LineMeta<T>> pParentLine, boolean
			pIsParentAnchorLine,
                               FormattedLineHolder<FormattedLine.LineMeta<T>> pLineHolder, MutableInteger pMeasuredTextLength, boolean
			pIsConsumeNewLine) {

		// Word-wraps pParentLine's text into rows inside rect and appends one FormattedLine per
		// row to pLineHolder. It returns the band it used, from the first baseline down to the
		// bottom of the last row. pMeasuredTextLength is set to -1 when all text was placed,
		// otherwise to the offset of the first unplaced character (0 if nothing fit). It draws
		// with the paint's current style, so the paint must be prepared first.
		final Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		final LineMeta<T> metaData = pParentLine.metaData;
		final CharSequence text = pParentLine.text;
		final int lineStartIndexInParent = pParentLine.mStartIndexInParent;

		// start is the offset of the next unplaced character. The last index computed next is -1
		// for empty text, so the loop never runs and the result is -1.
		int start = 0;
		// index of the last character
		final int trimmedLength = text.length() - 1;

		int currentLineX = rect.left;
		// fmi.top is the negative distance from baseline to the tallest glyph, so this is the
		// first row's baseline. With rect.top 100 and fmi.top -30, it is 130.
		int currentLineTop = rect.top + Math.abs(fmi.top);
        // The default row x is the anchor point for the paint's alignment: the left edge, the
        // centre or the right edge of rect.
        float currentLineCenterX = getLeftForAlignment(paint.getTextAlign(), rect);
        // Holds the baseline of the row about to be placed, and is also the y given to each
        // FormattedLine.
        float lastBottom = currentLineTop;

		// get the available width and height of the rectangle
		int realLineWidth = rect.width();
        int realHeight = rect.height();

		// Too narrow a block throws before any row is added, so the holder is left unchanged.
		if (realLineWidth < Constants.MIN_SUPPORTED_BLOCK_WIDTH) {
			throw new IllegalTextBlockSizeException("Text block size: " + realLineWidth + " is too small");
		}

		// Rows are spaced by the full font extent. With top -30 and bottom 8, baselines fall 38
		// pixels apart.
		int lineHeight = fmi.bottom - fmi.top;

		// word wrap the text
		while (start <= trimmedLength) {

			// Stops before a row whose lowest point would reach the bottom. With top 100, bottom
			// 200 and metrics -30 and 8, rows fit at baselines 130 and 168. At 206 the lowest
			// point would be 214, so layout stops after two rows.
			if (lastBottom + fmi.bottom >= rect.top + realHeight) {
				break;
			}

			// Number of characters not yet placed; the range passed to breakText covers them all.
			int subStringLength = trimmedLength - start + 1;

			int measuredCount = breakText(paint, text, start, start + subStringLength, true, realLineWidth);
			int wrappedCount = measuredCount;

			// When the text does not all fit, the row is trimmed back to a whitespace or
			// zero-width space. The check lags one step behind the index. For "ab cd" with 4
			// characters fitting, the search passes 'c' twice and stops at the space at index 2.
			// That gives "ab", and the next row starts with " cd". If the last fitting character
			// is already whitespace, the row keeps it.
			if (measuredCount < subStringLength) {
				// check whether, the measured characters are apt to display
				// if not, then the remaining characters should be drawn in the next line in a good way!'
				char ch = text.charAt(start + measuredCount - 1);
				while (wrappedCount > 0) {
					if (!Character.isWhitespace(ch) && !isZeroWidthSpaceChar(ch)) {
						ch = text.charAt(start + wrappedCount - 1);
						wrappedCount--;
					} else {
						break;
					}
				}
			}

            boolean isLineConsumed = false;
			// in any case, honor text with new line.
			if (pIsConsumeNewLine) {
                // Only used when newlines are honoured; measureRawLineInRect passes false. The row
                // is cut at the first '\n' within the wrapped span. A newline at the very start
                // gives an empty row that still uses up the newline and advances one row.
                for (int i = 0; i < wrappedCount; ++i) {
                    char ch = text.charAt(start + i);
                    if (ch == '\n') { // ASCII newline
                        wrappedCount = i;
                        isLineConsumed = true;
                        break;
                    }
                }
            }

			// When no word boundary was found, keep the measured characters
			if ((wrappedCount >= 1) || isLineConsumed) {
				// If the search found no break point (wrappedCount reached 0) and no newline ended
				// the row, the hard cut at measuredCount is kept. A long word is then split rather
				// than dropped.
				measuredCount = wrappedCount;
			}

			// sub string from start to length
			if (measuredCount > 0) {

				// With no list to add to, rows are not recorded, but start and the baseline still
				// advance as if they were.
				if (pLineHolder.mAddedTextLines != null) {
					final Paint.Align lineAlignment = paint.getTextAlign();
					ArrayList<Vishraam> lineVishraams = null;
					if (metaData.mVishraams != null && metaData.mVishraams.size() > 0) {
						// Vishraam ranges apply only to Gurmukhi and Hindi rows whose metadata has
						// any. For those, the paint is left-aligned while the FormattedLine is
						// built, and x becomes the row's computed left edge.
						if (FormattedLine.ContentType.GURMUKHI == metaData.mContentType || FormattedLine.ContentType.HINDI == metaData.mContentType) {
							// We are changing alignment to left
							paint.setTextAlign(Paint.Align.LEFT);

							// Row bounds as indices into the full content string. With the piece
							// starting at 0, start 20 and 15 characters, the row covers 20 through
							// 34, inclusive.
							final int textLineStartIndexInLine = start + lineStartIndexInParent;
							final int textLineEndIndexInLine = textLineStartIndexInLine + measuredCount - 1;// inclusive end index

							lineVishraams = new ArrayList<Vishraam>();

							// The left edge is taken from the requested alignment and the row's
							// measured width, so a centred row of width 100 in a 300-wide rect at
							// left 20 starts at 120.
							currentLineCenterX = getLeftForAlignment(lineAlignment, rect, paint.measureText(text, start, start + measuredCount));

							// Each range is clipped to this row and made row-relative by
							// subtracting the row's start. For the row covering 20 through 34, a
							// vishraam at 30 to 38 becomes 10 to 14. One at 15 to 22 becomes 0 to
							// 2. One at 5 to 10 is dropped.
							for (final Vishraam vishraam : metaData.mVishraams) {
								if (textLineStartIndexInLine <= vishraam.mStartIndex) {
									// The whole range lies inside the row, so both ends move by
									// the same offset.
									if (vishraam.mEndIndex <= textLineEndIndexInLine) {
										// the entire vishraam start to end is consumed
										lineVishraams.add(new Vishraam(vishraam.mType, vishraam.mStartIndex - lineStartIndexInParent -
												start, vishraam.mEndIndex - lineStartIndexInParent - start));
									}
									else {
										// The range starts in this row but runs past its end, so
										// its end is clipped to the row's last character.
										if (vishraam.mStartIndex <= textLineEndIndexInLine) {
											// the vishraam need to be split for this line because it goes over the line end
											lineVishraams.add(new Vishraam(vishraam.mType, vishraam.mStartIndex -
													lineStartIndexInParent - start, textLineEndIndexInLine - lineStartIndexInParent - start));
										}
									}
								}
								else {
									// The range began in an earlier row and reaches into this one,
									// so its start is clipped to the row's first character
									// (relative 0).
									if (textLineStartIndexInLine <= vishraam.mEndIndex) {
										// the vishraam needs to be split in this line because it starts in this line
										lineVishraams.add(new Vishraam(vishraam.mType, textLineStartIndexInLine - lineStartIndexInParent -
												start, vishraam.mEndIndex - lineStartIndexInParent - start));
									}
								}
							}
						}
					}

                    // The row is placed at x currentLineCenterX and baseline y lastBottom, and
                    // keeps the same metadata as every other row of its piece.
                    final FormattedLine<FormattedLine.LineMeta<T>> textLine = new FormattedLine<FormattedLine.LineMeta<T>>(metaData,
                            paint, text.subSequence(start, start + measuredCount), lineVishraams,
                            pIsParentAnchorLine, currentLineCenterX, lastBottom);


					// Add line to parent
					pLineHolder.mAddedTextLines.add(textLine);
					// Once any row in the holder comes from the anchor line, the flag stays set
					// until the page is flushed.
					pLineHolder.mIsLinesContainAnchor = pLineHolder.mIsLinesContainAnchor || pIsParentAnchorLine;
					 // restore current alignment
					paint.setTextAlign(lineAlignment);
				}
			}

			// A newline that ended the row is counted as used up but is not part of the row's
			// text.
			final int consumedCount = measuredCount + (isLineConsumed ? 1 : 0);
			start += consumedCount;

			// The baseline moves down even for an empty newline row, so blank lines take vertical
			// space.
			currentLineTop += (lineHeight);
			lastBottom = currentLineTop;

			// To avoid infinite loop, when nothing could be consumed
			if (consumedCount < 1) {
				// Nothing placed and nothing used up means another pass would repeat the same
				// state, so the loop ends.
				break;
			}
		}

		// -1 means everything was placed; any other value is the offset of the first character
		// left for the next page.
		if ((pMeasuredTextLength == null) || (trimmedLength < start)) {
			pMeasuredTextLength.setValue(-1);
		} else {
			pMeasuredTextLength.setValue(start);
		}

		// lastBottom is the baseline of the next, unused row. Taking away one row height gives the
		// last drawn baseline, and fmi.bottom adds its descent. From 206 that is 206 - 38 + 8 =
		// 176. With no rows, the bottom works out to exactly rect.top.
		return new Rect(currentLineX, rect.top + Math.abs(fmi.top), rect.right, (int) Math.ceil(lastBottom - (lineHeight) + fmi.bottom));
	}

	// Get left x coordinate for the given alignment and input rect
	public static int getLeftForAlignment(Paint.Align align, Rect r) {
		// Returns the x a Paint with this alignment should draw from: left edge, centre, or right
		// edge. For left 20 and width 300, these are 20, 170 and 320.
		int left = r.left;
		switch (align) {
			case LEFT:
				return r.left;
			case CENTER:
				return left + (r.width() / 2);
			case RIGHT:
				return left + r.width();
		}
		// Reached only if the alignment matches none of the three cases.
		return left;
	}

	// Get left x coordinate for the given alignment and content width inside the input rect
	private static int getLeftForAlignment(Paint.Align align, Rect r, float content_length) {
		// Returns the left x at which content of the given width, drawn left-aligned, appears
		// aligned as asked. For left 20, width 300 and content 100, centre gives 120 and right
		// gives 220. The int cast drops any fraction.
		int left = r.left;
		switch (align) {
			case LEFT:
				return r.left;
			case CENTER:
				return (int) (left + (r.width() - content_length) / 2.0f);
			case RIGHT:
				return (int) (left + r.width() - content_length);
		}

		return left;
	}

    /**
     * Returns the family name of the font preparePaintForKoshLine uses for the same line type,
     * including the English font for English meanings. getFormattedPages uses it only for the ik
     * onkar check. An unlisted type gives an empty name.
     */
    public static String getFontFamilyForKoshLine (Theme pTheme, KoshLine pLine) {
        switch (pLine.mLineType) {
            case ALTERNATE_WORD:
            case WORD: {
                return pTheme.getKoshWordTitleFont().getFontFamily();
            }
            case ALTERNATE_WORD_ADDITIONAL_INFO:
            case WORD_ADDITIONAL_INFO:
            case ALTERNATE_WORD_ALSO_SEE:
            case WORD_ALSO_SEE:
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE:
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE:
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META:
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META:
            case ALTERNATE_WORD_MEANING_ADDITIONAL_INFO:
            case WORD_MEANING_ADDITIONAL_INFO:
            case ALTERNATE_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH:
            case WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH:
            case ALTERNATE_WORD_MEANING:
            case WORD_MEANING:
            case WORD_HOR_RUP: {
                return pTheme.getKoshWordDetailFont().getFontFamily();
            }
            case ALTERNATE_WORD_ENGLISH_MEANING:
            case WORD_ENGLISH_MEANING: {
                return pTheme.getEnglishFont().getFontFamily();
            }
            case ALTERNATE_WORD_ILLUSTRATION:
            case WORD_ILLUSTRATION: {
                return pTheme.getKoshWordIllustrationFont().getFontFamily();
            }
            case ALTERNATE_WORD_ILLUSTRATION_META:
            case WORD_ILLUSTRATION_META: {
                return pTheme.getKoshWordIllustrationMetaFont().getFontFamily();
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Returns the family name of the font each content type is drawn with, so the ik onkar check
     * in getFormattedPages tests the font actually used. Teeka shabad and bhav arth forms share
     * one teeka font per language.
     */
    private String getFontFamily (Theme pTheme, FormattedLine.ContentType pTextType) {
        switch (pTextType) {
            case GURMUKHI: {
                return pTheme.getGurmukhiFont().getFontFamily();
            }
            case HINDI: {
                return pTheme.getHindiFont().getFontFamily();
            }
            case PUNJABI_TRANSLATION: {
                return pTheme.getPunjabiTransFont().getFontFamily();
            }
            case PUNJABI_TEEKA_BHAV_ARTH:
            case PUNJABI_TEEKA_SHABAD_ARTH: {
                return pTheme.getPunjabiTeekaFont().getFontFamily();
            }
            case HINDI_TEEKA_BHAV_ARTH:
            case HINDI_TEEKA_SHABAD_ARTH: {
                return pTheme.getHindiTeekaFont().getFontFamily();
            }
            case FARIDKOT_TEEKA: {
                return pTheme.getFaridkotTeekaFont().getFontFamily();
            }
            case HINDI_TRANSLATION: {
                return pTheme.getHindiTransFont().getFontFamily();
            }
            case ENGLISH: {
                return pTheme.getEnglishFont().getFontFamily();
            }
            case ENGLISH_TRANSLITERATION: {
                return pTheme.getEnglishTransliterationFont().getFontFamily();
            }
            case KOSH_WORD_TITLE: {
                return pTheme.getKoshWordTitleFont().getFontFamily();
            }
            case KOSH_WORD_DETAIL: {
                return pTheme.getKoshWordDetailFont().getFontFamily();
            }
            case KOSH_WORD_ILLUSTRATION: {
                return pTheme.getKoshWordIllustrationFont().getFontFamily();
            }
            case KOSH_WORD_ILLUSTRATION_META: {
                return pTheme.getKoshWordIllustrationMetaFont().getFontFamily();
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Rows waiting for the page now being filled, plus whether any of them belongs to the anchor
     * line. One instance is shared by every piece of a getFormattedPages call.
     */
    private static class FormattedLineHolder<T> {
        /**
         * Once a page is built from this list, the page holds it, and a new list must be put in
         * its place.
         */
        List<FormattedLine<T>> mAddedTextLines;
        boolean mIsLinesContainAnchor;

        FormattedLineHolder (List<FormattedLine<T>> pAddedTextLines, boolean pIsLinesContainAnchor) {
            mAddedTextLines = pAddedTextLines;
            mIsLinesContainAnchor = pIsLinesContainAnchor;
        }
    }

    /**
     * What the paging measureRawLineInRect hands back: the holder's current row list, the shared
     * pages list and the index of the page still being filled.
     */
    private static class MeasureRawLineResultsHolder<T> {
        List<FormattedLine<T>> addedTextLines;
        List<FormattedPage<T>> pages;
        /**
         * The number the next flushed page will get; the caller must take it after each piece.
         */
        int index;

        MeasureRawLineResultsHolder (List<FormattedLine<T>> pAddedTextLines, List<FormattedPage<T>> pPages, int pIndex) {
            addedTextLines = pAddedTextLines;
            pages = pPages;
            index = pIndex;
        }
    }

    /**
     * How much of a piece is left after one measurement. FULL_REMAINING means nothing fitted,
     * PARTIAL_REMAINING means some did, and FULL_COMPLETE means the reported offset reached the
     * text length.
     */
    private enum RawLineCompletionState {
        FULL_REMAINING,
        PARTIAL_REMAINING,
        FULL_COMPLETE
    }

    /**
     * Pairs the part of a piece not yet placed with how much of it is left.
     */
    private static class RawContentHolder<T> {
        RawContentLine<T> rawLine;
        public RawLineCompletionState state;

        public RawContentHolder(RawContentLine<T> pRawLine, RawLineCompletionState pState) {
            rawLine = pRawLine;
            state = pState;
        }
    }

    /**
     * A piece of text waiting for layout, with its metadata and where it starts in the line's full
     * content string.
     */
    private static class RawContentLine<T> {
        T metaData;
        CharSequence text;
        /**
         * The offset of text's first character in the full content. Vishraam ranges are indexed
         * against the full content, so this keeps them aligned after a piece is split across
         * pages.
         */
        int mStartIndexInParent;

        RawContentLine(T pMetaData, CharSequence pText, int pStartIndexInParent) {
            metaData = pMetaData;
            text = pText;
            mStartIndexInParent = pStartIndexInParent;
        }

        @Override
        public String toString() {
            // Used in the TooBigLineException message to show the whole text that could not be
            // paged.
            return text.toString();
        }
    }

    /**
     * Builds the raw text for one content form of pLine, along with its metadata, and takes the
     * tag type from Sunder Gutka lines. It removes '>' characters when the ik onkar flag is set.
     * For Gurmukhi and Hindi it may also pull out vishraam ranges. A positive start index inside
     * the text returns only the tail; every call in this class passes 0. A translation getter that
     * returns null would make the string calls fail.
     */
    private RawContentLine<FormattedLine.LineMeta<Line>> getRawContent(Line pLine, int pStartIndexInParent, FormattedLine
            .ContentType pContentType, boolean pIsIkOnkarFixNeeded) {

		FormattedLine.TagType tt = FormattedLine.TagType.NONE;
		// Only Sunder Gutka lines carry a heading tag; every other line uses NONE, so
		// preparePaintForContent applies the base style.
		if (pLine instanceof SunderGutkaLine) {
			SunderGutkaLine sl = (SunderGutkaLine) pLine;
			tt = sl.getTagType();
		}

		// One metadata object is shared by every row and every page-split tail of this piece.
		final LineMeta<Line> meta = new LineMeta<Line>(pLine, pContentType, tt);

		switch (pContentType) {
            case GURMUKHI: {
				// Larivaar and vishraam settings are read on each call, so Gurmukhi and Hindi
				// pieces of the same line see the same values only if the settings do not change
				// between them.
				final GurbaniSearchApplication context = (GurbaniSearchApplication) mContext.getApplicationContext();
                final boolean lIsLarivaarText = context.isLarivaarTextEnabled();

                String content;
                // Vishraam-marked text is used only when vishraams are on, larivaar is off and the
                // line reports vishraams. The cast then expects such a line to be a
                // VishraamableLine.
                if (context.isVishraamsEnabled() && !lIsLarivaarText && pLine.haveVishraams()) {
					content = ((VishraamableLine)pLine).getVishraamDecoratedLine();
				}
				else {
					content = pLine.getContent();
				}

                // The matcher is taken from a thread-local only when ik onkar removal is needed.
                // In larivaar mode without it, null is passed to the helper.
                Matcher matcher = null;
                if (pIsIkOnkarFixNeeded) {
                    matcher = StringUtils.GREATER_THAN_MATCHER_THREADLOCAL.get();

                }

                // Larivaar text always goes through the StringUtils helper, which receives the
                // matcher when ik onkar removal is needed. Otherwise the removal uses the matcher
                // directly.
                if (lIsLarivaarText) {
                    content = StringUtils.replaceAllAndStripWhiteSpaceWithZLWP(matcher, content, "").mContent;
                } else if (pIsIkOnkarFixNeeded && matcher != null) {
					matcher.reset(content);
					content = matcher.replaceAll("");
				}

				// With vishraams shown as colour, their ranges go on the metadata and the marks
				// are cut from the text. measureTextInRect later slices these ranges per row.
				if (context.isVishraamsEnabled() && !lIsLarivaarText && pLine.haveVishraams() && ContextUtil.isVishraamsAsColorEnabled()) {
					meta.mVishraams = Vishraam.getSortedVishraams(content);
					content = Vishraam.trimVishraams(content);
				}

                // The text is cut only when the start is inside it. A start of 0 or past the end
                // keeps the whole text but still records the given offset.
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
			}
            case HINDI: {
                final GurbaniSearchApplication context = (GurbaniSearchApplication) mContext.getApplicationContext();
                final boolean lIsLarivaarText = context.isLarivaarTextEnabled();

                String content;
                if (context.isVishraamsEnabled() && !lIsLarivaarText && pLine.haveVishraams()) {
                    content = ((VishraamableLine)pLine).getVishraamDecoratedLine();
                }
                else {
                    content = pLine.getContent();
                }

                // The Hindi text is derived from the Gurmukhi content, including any vishraam
                // marks. Ranges are therefore pulled out after the conversion, so they index into
                // the Hindi string.
                String hindiContent = GurmukhiToHindiFontMapper.convert(content);

                if (context.isVishraamsEnabled() && !lIsLarivaarText && pLine.haveVishraams() && ContextUtil.isVishraamsAsColorEnabled()) {
                    meta.mVishraams = Vishraam.getSortedVishraams(hindiContent);
                    hindiContent = Vishraam.trimVishraams(hindiContent);
                }

                if (pStartIndexInParent > 0 && pStartIndexInParent < hindiContent.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, hindiContent.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, hindiContent, pStartIndexInParent);
                }
            }
			case PUNJABI_TRANSLATION: {
				String content = ((TranslatableLine) pLine).getPunjabiTranslation();
				if (pIsIkOnkarFixNeeded) {
					// Every '>' is removed only when the theme's font for this content needs ik
					// onkar correction.
					content = content.replace(">", "");
				}
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
			}
			case PUNJABI_TEEKA_SHABAD_ARTH: {
				String content = ((TranslatableLine) pLine).getPunjabiTeekaShabadArth();
				if (pIsIkOnkarFixNeeded) {
					content = content.replace(">", "");
				}
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
			}
			case PUNJABI_TEEKA_BHAV_ARTH: {
				String content = ((TranslatableLine) pLine).getPunjabiTeekaBhavArth();
				if (pIsIkOnkarFixNeeded) {
					content = content.replace(">", "");
				}
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
			}
            case FARIDKOT_TEEKA: {
                String content = ((TranslatableLine) pLine).getFaridkotTeeka();
                if (pIsIkOnkarFixNeeded) {
                    content = content.replace(">", "");
                }
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
            }
            case HINDI_TRANSLATION: {
                String content = ((TranslatableLine) pLine).getHindiTranslation();
                if (pIsIkOnkarFixNeeded) {
                    content = content.replace(">", "");
                }
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
            }
            case HINDI_TEEKA_BHAV_ARTH: {
                String content = ((TranslatableLine) pLine).getHindiTeekaBhavArth();
                if (pIsIkOnkarFixNeeded) {
                    content = content.replace(">", "");
                }
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
            }
            case HINDI_TEEKA_SHABAD_ARTH: {
                String content = ((TranslatableLine) pLine).getHindiTeekaShabadArth();
                if (pIsIkOnkarFixNeeded) {
                    content = content.replace(">", "");
                }
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
            }
			case ENGLISH: {
				// English translation is used as stored, with no ik onkar handling.
				final String content = ((TranslatableLine) pLine).getEngTranslation();
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
			}
			case ENGLISH_TRANSLITERATION: {
				final String content = ((TranslatableLine) pLine).getEngTransliteration();
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
			}
            case KOSH_WORD_TITLE:
			case KOSH_WORD_DETAIL:
            case KOSH_WORD_ILLUSTRATION:
            case KOSH_WORD_ILLUSTRATION_META: {
				// Dictionary rows read the line's own content. The '>' removal depends on the font
				// chosen for the row's line type.
				String content = pLine.getContent();
				if (pIsIkOnkarFixNeeded) {
					content = content.replace(">", "");
				}
                if (pStartIndexInParent > 0 && pStartIndexInParent < content.length()) {
                    return new RawContentLine<LineMeta<Line>>(meta, content.substring(pStartIndexInParent), pStartIndexInParent);
                }
                else {
                    return new RawContentLine<LineMeta<Line>>(meta, content, pStartIndexInParent);
                }
			}
			// Any content type without a case throws, so adding a type needs a branch here, in
			// measureRawLineInRect and in a preparePaint method.
			default:
				throw new RuntimeException("Content type " + pContentType.name() + " not supported");
		}
	}

	/**
	 * Lays out one piece in the current bounds without paging. It styles pPaint for the content
	 * type and places the rows that fit into holder. It then moves rect's top to the bottom of
	 * those rows so the next piece stacks below. It returns null when everything fit, otherwise
	 * the tail still to place and how much remains.
	 */
	private <T> RawContentHolder<LineMeta<T>> measureRawLineInRect(Theme pTheme, Paint pPaint,
			Rect rect, RawContentLine<LineMeta<T>> rawLine,
			boolean isParentRawLineAnchor, FormattedLineHolder<LineMeta<T>> holder) {

		// -1 until measureTextInRect stores either -1 (all placed) or the offset of the first
		// unplaced character.
		final MutableInteger mi = new MutableInteger(-1);

        // Prepare Paint for drawing as per content type
        switch (rawLine.metaData.mContentType) {
            case GURMUKHI: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.GURMUKHI, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case HINDI: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.HINDI, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case PUNJABI_TRANSLATION: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.PUNJABI_TRANSLATION, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case PUNJABI_TEEKA_BHAV_ARTH: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.PUNJABI_TEEKA_BHAV_ARTH, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case PUNJABI_TEEKA_SHABAD_ARTH: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.PUNJABI_TEEKA_SHABAD_ARTH, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case FARIDKOT_TEEKA: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.FARIDKOT_TEEKA, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case HINDI_TRANSLATION: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.HINDI_TRANSLATION, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case HINDI_TEEKA_BHAV_ARTH: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.HINDI_TEEKA_BHAV_ARTH, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case HINDI_TEEKA_SHABAD_ARTH: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.HINDI_TEEKA_SHABAD_ARTH, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case ENGLISH: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.ENGLISH, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case ENGLISH_TRANSLITERATION: {
                preparePaintForContent(mContext, pTheme, pPaint, FormattedLine.ContentType.ENGLISH_TRANSLITERATION, rawLine.metaData.mTagType, mAlign);
                break;
            }
            case KOSH_WORD_TITLE:
            case KOSH_WORD_DETAIL:
            case KOSH_WORD_ILLUSTRATION:
            case KOSH_WORD_ILLUSTRATION_META: {
                // Every dictionary content type is styled by its parent line's type, so the parent
                // must be a KoshLine.
                preparePaintForKoshLine(mContext, pTheme, pPaint, (KoshLine) rawLine.metaData.mParentLine);
                break;
            }
            default: {
                throw new RuntimeException("Content type " + rawLine.metaData.mContentType.name() + " not supported");
            }
        }

		// Newlines are not honoured here, so a '\n' in the text is measured like any other
		// character.
		final Rect contentBounds = measureTextInRect(pPaint, rect, rawLine, isParentRawLineAnchor, holder, mi, false);

		// Only the top moves; left, right and bottom stay as they were. For example, a top of 100
		// becomes 176 after two 38-pixel rows.
		rect.set(contentBounds.left, contentBounds.bottom, contentBounds.right, rect.bottom);

		if (mi.getValue() >= 0) { // there is some text still left to be drawn
            // An offset of 0 means no character fitted in the space left. The caller then flushes
            // the page and retries the whole piece on a new one.
            final RawLineCompletionState state = ((mi.getValue() == 0) ? RawLineCompletionState.FULL_REMAINING :
                    RawLineCompletionState.PARTIAL_REMAINING);

            final RawLineCompletionState completionState = (mi.getValue() >= rawLine.text.length() ? RawLineCompletionState.FULL_COMPLETE : state);

            // The tail is a subsequence from the first unplaced character. Its offset in the full
            // content grows by that amount so vishraam clipping stays correct.
            final RawContentLine<LineMeta<T>> remainingLine = new RawContentLine<LineMeta<T>> (rawLine.metaData, rawLine.text.subSequence
                    (mi.getValue(), rawLine.text.length()), rawLine.mStartIndexInParent + mi.getValue());
			return new RawContentHolder<LineMeta<T>>(remainingLine, completionState);
		}
		// Reached when measureTextInRect reported -1, meaning the whole piece was placed.
		return null;
	}

    /**
     * 0x200B is U+200B ZERO WIDTH SPACE, which is treated as a break point just like whitespace.
     */
    private static boolean isZeroWidthSpaceChar (int pCh) {
        return (pCh == 0x200B);
    }
}
