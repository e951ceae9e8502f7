/*
 * Builds complete XHTML pages as strings for display in an Android web view: a head with scripts
 * and a stylesheet, and a body with one block per scripture line. generateHTML writes the head
 * through getHtmlScript, generateSelector, generateFontFace and generateSelectors, then
 * generateBody writes each line's Gurmukhi, Hindi, teeka, translation and English parts as nested
 * divs whose class names match the stylesheet. The enablement rules for each text kind are
 * evaluated separately in the stylesheet, the font rules, the Cufon script and the body, so they
 * must stay in step. The returned ResultHolder carries the page and the list positions of the
 * highlighted line and the auxiliary anchor line, which the page's scripts find by the ids
 * "anchor" and "aux_anchor".
 */
package com.search.gurbani.util;

import android.content.Context;

import androidx.core.util.Supplier;

import com.search.gurbani.Font;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.TranslatableLine;
import com.search.gurbani.lucene.Vishraam;
import com.search.gurbani.lucene.VishraamableLine;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.unicode.AsciiToDevnagariUnicodeMapper;
import com.search.gurbani.unicode.AsciiToUnicodeMapper;
import com.search.gurbani.unicode.GurmukhiToHindiFontMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class HtmlUtil {

    /**
     * Convenience entry that renders the lines of a line group; every argument but the group is
     * passed through unchanged to the list-based overload.
     */
    public static ResultHolder generateHTML(Context context, TranslationContext translationContext, Theme theme, Long highlightedLineId, Long auxillaryAnchorLineId, LineGroup<? extends Line> lineGroup, boolean useCufon, boolean convertAsciiText) {
        return generateHTML(context, translationContext, theme, highlightedLineId, auxillaryAnchorLineId, lineGroup.getLines(), useCufon, convertAsciiText);
    }

    /**
     * Builds the page in a fixed order: head scripts, then the stylesheet, then the body, then the
     * closing tag. The styles are written before the body exists, so the class names used by
     * generateSelectors must match those generateBody assigns. Both line indexes in the result are
     * positions in lines, or -1 when no line matched the given id, including when the id is null.
     */
    static ResultHolder generateHTML(Context context, TranslationContext translationContext, Theme theme, Long highlightedLineId, Long auxillaryAnchorLineId, List<? extends Line> lines, boolean useCufon, boolean convertAsciiText) {
        // Starting capacity is an estimate of 45 characters per line plus ten lines of slack; for
        // 20 lines that is 45 * 30 = 1350. The builder grows past it as needed, so the figure
        // affects only reallocation, not output.
        StringBuilder html = new StringBuilder(45 * (lines.size() + 10));

        html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        html.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        html.append("<head> <title>Gurbani Search</title><meta name=\"viewport\" content=\"user-scalable=yes, width=device-width\" /><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
        // Script tags go into the head ahead of the stylesheet; with useCufon they include the
        // Cufon library and its replace calls, and in every case the scrolling and viewport helper
        // functions.
        getHtmlScript(context, translationContext, html, useCufon, theme);

        html.append("<style type=\"text/css\">");
        html.append(" body div {text-align: center}");
        // Highlighted lines are wrapped in em elements inside divs, so this rule gives every block
        // marked as highlighted by appendDiv the theme's highlight foreground and background
        // colors.
        html.append(generateSelector("div em", null, null, theme.getRGBHighlightForegroundColor(), theme.getRGBHighlightBackgroundColor(), null, null));
        // @font-face rules are written only on the non-Cufon path; with Cufon the fonts come from
        // the script files loaded in getHtmlScript instead.
        if (!useCufon)
            html.append(generateFontFace(context, translationContext, theme));
        generateSelectors(context, translationContext, html, theme);
        html.append("</style>");
        html.append("</head>");

        // generateBody both writes the body into html and reports where the highlighted and
        // auxiliary anchor lines fell in the list, which is all this method needs from it besides
        // the text.
        HighlightedLineIndexes highligtedLineIndexes = generateBody(context, translationContext, theme, html, useCufon, convertAsciiText, theme.getRGBBackgroundColor(), highlightedLineId, auxillaryAnchorLineId, lines);
        html.append("</html>");

        // Only the page text and the two indexes leave this method; a caller can use them together
        // with the page's positionAnchorAtTop and positionAuxAnchorAtTop functions.
        return new ResultHolder(html.toString(), highligtedLineIndexes.indxOfHighlightedLine, highligtedLineIndexes.indxOfAuxAnchorLine);
    }

    public static String generateHTML(Context context, TranslationContext translationContext, Theme theme, String htmlBodyContent) {
        // Capacity is the body length plus 450 characters for the surrounding head markup; for a
        // 1000-character body it starts at 1450.
        StringBuilder html = new StringBuilder(htmlBodyContent.length() + 450);

        html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        html.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
        html.append("<head> <title>Gurbani Search</title><meta name=\"viewport\" content=\"user-scalable=yes, width=device-width\" /><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
        getHtmlScript(context, translationContext, html, false, theme);

        html.append("<style type=\"text/css\">");
        html.append(" body div {text-align: center}");
        html.append(generateSelector("div em", null, null, theme.getRGBHighlightForegroundColor(), theme.getRGBHighlightBackgroundColor(), null, null));
        generateSelectors(context, translationContext, html, theme);
        html.append("</style>");
        html.append("</head>");

        html.append("<body>");
        html.append("<div style = \"background-color:").append(theme.getRGBBackgroundColor()).append(";\">");
        // The content is appended as it is, without escaping, so it must already be markup that
        // fits inside a div.
        html.append(htmlBodyContent);
        html.append("</div>");
        html.append("</body>");
        html.append("</html>");

        return html.toString();
    }

    /**
     * Appends one CSS rule per enabled text kind, keyed by class names read from string resources.
     * The enablement tests here repeat those in getHtmlScript and generateFontFace, and
     * generateBody uses the same class names, so a text kind added or changed in one place needs
     * the same change in the others.
     */
    private static void generateSelectors(Context context, TranslationContext translationContext, StringBuilder html, Theme theme) {
        // The application object supplies the global text switches, so the context's application
        // must be a GurbaniSearchApplication or this cast throws ClassCastException.
        GurbaniSearchApplication gsApp = (GurbaniSearchApplication) context.getApplicationContext();
        Font gurmukhiFont = theme.getGurmukhiFont();
        Font gurmukhiTranslationFont = theme.getPunjabiTransFont();
        Font gurmukhiTeekaFont = theme.getPunjabiTeekaFont();
        Font faridkotTeekaFont = theme.getFaridkotTeekaFont();
        Font hindiFont = theme.getHindiFont();
        Font hindiTranslationFont = theme.getHindiTransFont();
        Font hindiTeekaFont = theme.getHindiTeekaFont();

        boolean gurmukhiTextEnabled = gsApp.isGurmukhiTextEnabled();
        // Punjabi translation and teeka count as enabled only when Gurmukhi text itself is on; the
        // Faridkot teeka additionally needs the application to report support.
        boolean gurmukhiTranslationEnabled = gurmukhiTextEnabled ? translationContext.isPunjabiRegularTranslationEnabled() : false;
        boolean gurmukhiTeekaEnabled = gurmukhiTextEnabled ? translationContext.isPunjabiTeekaEnabled() : false;
        boolean faridkotTeekaEnabled = gsApp.isFaridkotTeekaSupported() ? (gurmukhiTextEnabled ? translationContext.isFaridkotTeekaEnabled() : false) : false;
        boolean hindiTextEnabled = gsApp.isHindiTextEnabled();
        // Hindi translation and teeka need three things: application support, Hindi text switched
        // on, and the per-context setting. When support is false the other two are not consulted.
        boolean hindiTranslationEnabled = gsApp.isHindiTranslationSupported() ? (!hindiTextEnabled ? false : translationContext.isHindiRegularTranslationEnabled()) : false;
        boolean hindiTeekaEnabled = gsApp.isHindiTeekaSupported() ? (!hindiTextEnabled ? false : translationContext.isHindiTeekaEnabled()) : false;

        if (gurmukhiTextEnabled) {
            // Font sizes are theme numbers turned into pixel values; main Gurmukhi text gets a
            // 125% line height, while the translations and teekas below use 120% and italic style.
            html.append(generateSelector("." + context.getResources().getString(R.string.font_class_gurmukhi), gurmukhiFont.getFontFamily(), theme.getGurmukhiFontSize() + "px", theme.getRGBGurmukhiFontColor(), null, "125%", null));
            if (gurmukhiTranslationEnabled) {
                html.append(generateSelector("." + context.getResources().getString(R.string.font_class_punjabi_translation), gurmukhiTranslationFont.getFontFamily(), theme.getPunjabiTransFontSize() + "px", theme.getRGBPunjabiTransFontColor(), null, "120%", "font-style: italic;"));
            }
            if (gurmukhiTeekaEnabled) {
                // The teeka has two rules built from one resource name with the suffixes
                // _bhav_arth and _shabad_arth; generateBody and getHtmlScript build the same
                // suffixed names.
                html.append(generateSelector("." + context.getResources().getString(R.string.font_class_punjabi_teeka) + "_bhav_arth", gurmukhiTeekaFont.getFontFamily(), theme.getPunjabiTeekaBhavArthFontSize() + "px", theme.getRGBPunjabiTeekaBhavArthFontColor(), null, "120%", "font-style: italic;"));
                html.append(generateSelector("." + context.getResources().getString(R.string.font_class_punjabi_teeka) + "_shabad_arth", gurmukhiTeekaFont.getFontFamily(), theme.getPunjabiTeekaShabadArthFontSize() + "px", theme.getRGBPunjabiTeekaShabadArthFontColor(), null, "120%", "font-style: italic;"));
            }
            if (faridkotTeekaEnabled) {
                html.append(generateSelector("." + context.getResources().getString(R.string.font_class_faridkot_teeka), faridkotTeekaFont.getFontFamily(), theme.getFaridkotTeekaFontSize() + "px", theme.getRGBFaridkotTeekaFontColor(), null, "120%", "font-style: italic;"));
            }
        }

        if (hindiTextEnabled) {
            // The Hindi block mirrors the Gurmukhi one and does not depend on it, so a page can
            // carry rules for both scripts at once.
            html.append(generateSelector("." + context.getResources().getString(R.string.font_class_hindi), hindiFont.getFontFamily(), theme.getHindiFontSize() + "px", theme.getRGBHindiFontColor(), null, "125%", null));
            if (hindiTranslationEnabled) {
                html.append(generateSelector("." + context.getResources().getString(R.string.font_class_hindi_translation), hindiTranslationFont.getFontFamily(), theme.getHindiTransFontSize() + "px", theme.getRGBHindiTransFontColor(), null, "120%", "font-style: italic;"));
            }
            if (hindiTeekaEnabled) {
                html.append(generateSelector("." + context.getResources().getString(R.string.font_class_hindi_teeka) + "_bhav_arth", hindiTeekaFont.getFontFamily(), theme.getHindiTeekaBhavArthFontSize() + "px", theme.getRGBHindiTeekaBhavArthFontColor(), null, "120%", "font-style: italic;"));
                html.append(generateSelector("." + context.getResources().getString(R.string.font_class_hindi_teeka) + "_shabad_arth", hindiTeekaFont.getFontFamily(), theme.getHindiTeekaShabadArthFontSize() + "px", theme.getRGBHindiTeekaShabadArthFontColor(), null, "120%", "font-style: italic;"));
            }
        }

        // English transliteration and translation depend only on the translation context, not on
        // whether Gurmukhi or Hindi text is enabled.
        if (translationContext.isEnglishTransliterationEnabled()) {
            html.append(generateSelector("." + context.getResources().getString(R.string.font_class_english_transliteration), theme.getEnglishTransliterationFont().getFontFamily(), theme.getEnglishTransliterationFontSize() + "px", theme.getRGBEnglishTransliterationFontColor(), null, "125%", "font-style: italic;"));
        }

        if (translationContext.isEnglishTranslationEnabled()) {
            html.append(generateSelector("." + context.getResources().getString(R.string.font_class_english_translation), theme.getEnglishFont().getFontFamily(), theme.getEnglishTransFontSize() + "px", theme.getRGBEnglishTransFontColor(), null, "120%", "font-style: italic;"));
        }
    }

    /**
     * Builds one CSS rule, skipping any property whose value is null or empty. For example,
     * selector 'div em' with only colors '#fff' and '#000' gives ' div em {color:
     * #fff;background-color: #000;}'. The leading space separates it from earlier rules in the
     * same style element; line-height is the only property followed by a trailing space.
     */
    private static String generateSelector(String selector, String fontFamily, String fontSize, String fontColor, String backgroundColor, String lineHeight, String additionalStyle) {
        StringBuilder sb = new StringBuilder();
        sb.append(" ").append(selector).append(" {");
        sb.append(fontFamily != null && !"".equals(fontFamily) ? "font-family: " + fontFamily + ";" : "");
        sb.append(fontSize != null && !"".equals(fontSize) ? "font-size: " + fontSize + ";" : "");
        sb.append(fontColor != null && !"".equals(fontColor) ? "color: " + fontColor + ";" : "");
        sb.append(backgroundColor != null && !"".equals(backgroundColor) ? "background-color: " + backgroundColor + ";" : "");
        sb.append(lineHeight != null && !"".equals(lineHeight) ? "line-height: " + lineHeight + "; " : "");
        sb.append(additionalStyle != null && !"".equals(additionalStyle) ? additionalStyle : "");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Wraps content in span elements, giving each vishraam range its own span with a title of LONG
     * or SHORT and the theme color for that kind. The list must be sorted by position with
     * non-overlapping ranges inside content; an out-of-order or out-of-range entry makes substring
     * throw StringIndexOutOfBoundsException.
     */
    public static String getSpannedTextContent(Theme theme, String content, ArrayList<Vishraam> vishraams) {
        // No vishraams, either null or an empty list, means the whole content goes into one plain
        // span.
        if (vishraams == null || vishraams.size() <= 0) {
            return "<span>" + content + "</span>";
        }

        String longVishraamColor = theme.getRGBLongVishraamColor();
        String shortVishraamColor = theme.getRGBShortVishraamColor();

        // The capacity is only the content length; the added tags make the result longer, so the
        // builder will grow.
        StringBuilder sBuilder = new StringBuilder(content.length());
        int nextVishraamStartIndex = 0;
        // Each pass writes the plain text since the previous vishraam, then the vishraam itself.
        // Example: content 'abcdef' with one LONG vishraam from 2 to 3 gives <span>ab</span>, then
        // a span titled LONG in the long color holding 'cd', and the tail check below adds
        // <span>ef</span>. A vishraam starting right after the previous one ends yields an empty
        // plain span between them.
        for (Vishraam vishraam : vishraams) {
            sBuilder.append("<span>");
            sBuilder.append(content.substring(nextVishraamStartIndex, vishraam.mStartIndex));
            sBuilder.append("</span>");
            // Any type other than LONG is treated as short, both for the title and for the color.
            String vishraamType = (Vishraam.VishraamType.LONG == vishraam.mType) ? "LONG" : "SHORT";
            String vishraamColor = (Vishraam.VishraamType.LONG == vishraam.mType) ? longVishraamColor : shortVishraamColor;
            sBuilder.append("<span title=\"");
            sBuilder.append(vishraamType);
            sBuilder.append("\" ");
            sBuilder.append("style=\"color:");
            sBuilder.append(vishraamColor);
            sBuilder.append("\">");
            // The end index is inclusive, hence the +1; the next plain segment starts just after
            // it.
            sBuilder.append(content.substring(vishraam.mStartIndex, vishraam.mEndIndex + 1));
            sBuilder.append("</span>");
            nextVishraamStartIndex = vishraam.mEndIndex + 1;
        }
        // Text after the last vishraam is added only when some remains, so a vishraam ending on
        // the last character leaves no trailing empty span.
        if (nextVishraamStartIndex < content.length()) {
            sBuilder.append("<span>");
            sBuilder.append(content.substring(nextVishraamStartIndex));
            sBuilder.append("</span>");
        }

        return sBuilder.toString();
    }

    /**
     * Positions in the rendered line list of the highlighted line and the auxiliary anchor line;
     * generateBody starts both at -1, which stays when no line matches.
     */
    private static class HighlightedLineIndexes {
        int indxOfHighlightedLine;
        int indxOfAuxAnchorLine;

        public HighlightedLineIndexes(int indxOfHighlightedLine, int indxOfAuxAnchorLine) {
            this.indxOfHighlightedLine = indxOfHighlightedLine;
            this.indxOfAuxAnchorLine = indxOfAuxAnchorLine;
        }
    }

    /**
     * Lets the body-building supplier return its buffer and the found indexes together, since a
     * Supplier can return only one object.
     */
    private static class DivData {
        StringBuilder htmlBuffer;
        HighlightedLineIndexes highlightedLineIndexes;

        public DivData(StringBuilder html, int indxOfHighlightedLine, int indxOfAuxAnchorLine) {
            this.htmlBuffer = html;
            this.highlightedLineIndexes = new HighlightedLineIndexes(indxOfHighlightedLine, indxOfAuxAnchorLine);
        }
    }

    /**
     * Opens a background-colored div, runs the supplier, copies the buffer it returns into html
     * and closes the div. The supplier builds into its own buffer, so its content lands between
     * the tags whatever it does; the indexes it reports are passed straight back.
     */
    public static HighlightedLineIndexes appendDiv(StringBuilder html, String bgcolor, Supplier<DivData> builder) {
        html.append("<div style = \"background-color:").append(bgcolor).append(";\">");
        DivData divData = builder.get();
        html.append(divData.htmlBuffer);
        html.append("</div>");

        return divData.highlightedLineIndexes;
    }

    /**
     * Callback that appends a block's inner content to the builder it is given; appendDiv calls it
     * once, after opening the wrapping tags and before closing them.
     */
    private interface OnContentListener {
        void onGetContentHtml(StringBuilder contentHtml);
    }

    /**
     * Writes one block as a div, then an optional em with id anchor, then a span, then the content
     * from the callback, and closes them in reverse order so the nesting stays balanced. The
     * span's title records whichever of the shabad and line ids are non-null, and the span takes
     * id aux_anchor when isAuxAnchor is set.
     */
    public static void appendDiv(StringBuilder html, boolean isHighlighted, String fontClass, String fontColor, boolean isAuxAnchor, boolean isItalicFont, String groupId, String lineId, OnContentListener contentListener) {
        // Without a font class the div has no class attribute; the outer per-line div from
        // generateBody is written this way, while the inner per-text divs carry a class that the
        // stylesheet matches.
        if (fontClass != null)
            html.append("<div class = \"").append(fontClass).append("\"");
        else
            html.append("<div");
        html.append(">");
        // The em carries id anchor, which the page scripts look up with getElementById; that
        // returns the first such element in document order, so with nested highlighted blocks the
        // outer one is found and its parent div is the one scrolled to.
        if (isHighlighted)
            html.append("<em id=\"anchor\" >");
        // When fontColor is null the attribute stays empty and the span keeps the color set by its
        // class rule.
        String colorAttr = "";
        if (fontColor != null)
            colorAttr = "style=\"color:" + fontColor + "\"";
        // The title lists whichever of the shabad id and line id are present; for group G and line
        // L it reads 'shabad_id:G, line_id:L'. The four branches differ only in that text, and the
        // two outer branches only in the aux_anchor id.
        if (isAuxAnchor) {
            if (groupId != null && lineId != null)
                html.append("<span id=\"aux_anchor\" title=\"shabad_id:" + groupId + ", line_id:" + lineId + "\" " + colorAttr + ">");
            else if (groupId != null)
                html.append("<span id=\"aux_anchor\" title=\"shabad_id:" + groupId + "\" " + colorAttr + ">");
            else if (lineId != null)
                html.append("<span id=\"aux_anchor\" title=\"line_id:" + lineId + "\" " + colorAttr + ">");
            else
                html.append("<span id=\"aux_anchor\" " + colorAttr + ">");
        } else {
            if (groupId != null && lineId != null)
                html.append("<span title=\"shabad_id:" + groupId + ", line_id:" + lineId + "\" " + colorAttr + ">");
            else if (groupId != null)
                html.append("<span title=\"shabad_id:" + groupId + "\" " + colorAttr + ">");
            else if (lineId != null)
                html.append("<span title=\"line_id:" + lineId + "\" " + colorAttr + ">");
            else
                html.append("<span " + colorAttr + ">");
        }
        // Italic blocks are wrapped in an i element inside the span; the calls made from
        // generateBody pass false and leave italics to the stylesheet's font-style.
        if (isItalicFont) {
            html.append("<i>");
            contentListener.onGetContentHtml(html);
            html.append("</i>");
        } else {
            contentListener.onGetContentHtml(html);
        }
        html.append("</span>");
        if (isHighlighted)
            html.append("</em>");
        html.append("</div>");
    }

    /**
     * Variant with no class, no color and no italics, used by generateBody for the outer wrapper
     * of each line, which is where the auxiliary anchor gets marked.
     */
    public static void appendDiv(StringBuilder html, boolean isHighlighted, boolean isAuxAnchor, String groupId, String lineId, OnContentListener contentListener) {
        appendDiv(html, isHighlighted, null, null, isAuxAnchor, false, groupId, lineId, contentListener);
    }

    /**
     * Variant for a fixed content string, which it appends unchanged; it never marks the auxiliary
     * anchor.
     */
    public static void appendDiv(StringBuilder html, boolean isHighlighted, String fontClass, String fontColor, String content, boolean isItalicFont, String groupId, String lineId) {
        appendDiv(html, isHighlighted, fontClass, fontColor, false, isItalicFont, groupId, lineId, (html1) -> html1.append(content));
    }

    /**
     * Writes the body element and returns the indexes of the highlighted and auxiliary anchor
     * lines. Each line becomes an outer div holding, in order, the Gurmukhi text, the Hindi text,
     * the Punjabi teeka parts, the Punjabi translation, the Faridkot teeka, the Hindi teeka parts,
     * the Hindi translation, and the English transliteration and translation, each in its own
     * classed div and each present only when its setting is on and the line has that content.
     */
    private static HighlightedLineIndexes generateBody(Context context, TranslationContext translationContext, Theme theme, StringBuilder html, boolean useCufon, boolean convertAsciiText, String bgcolor, Long highlightedLineId, Long auxillaryAnchorLineId, List<? extends Line> lines) {
        GurbaniSearchApplication gsApp = (GurbaniSearchApplication) context.getApplicationContext();
        html.append("<body>");
        // The supplier builds the whole line list into its own buffer and returns it with the
        // indexes; appendDiv places it inside a div with the page background color.
        HighlightedLineIndexes highlightedLineIndexes = appendDiv(html, bgcolor, () -> {
            int indxOfHighlightedLine = -1;
            int indxOfAuxAnchorLine = -1;

            // Same 45-characters-per-line estimate as the page builder, sized for this inner
            // buffer.
            StringBuilder htmlBody = new StringBuilder(45 * (lines.size() + 10));

            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);
                // A line is the anchor only when an id was given and equals the line's id; a null
                // id marks no line.
                boolean isAnchorLine = highlightedLineId != null ? (line.getLineId() == highlightedLineId) : false;
                boolean isAuxAnchorLine = auxillaryAnchorLineId != null ? (line.getLineId() == auxillaryAnchorLineId) : false;

                // Each match overwrites the stored index, so if several lines share the id the
                // last one wins; with no match the index stays -1.
                indxOfHighlightedLine = isAnchorLine ? i : indxOfHighlightedLine;
                indxOfAuxAnchorLine = isAuxAnchorLine ? i : indxOfAuxAnchorLine;

                String groupId = line.getGroupId();
                String lineId = line.getId();
                // The outer block for a line gets the anchor em when the line is highlighted and
                // the aux_anchor id when it is the auxiliary anchor; the inner blocks written by
                // the callback repeat the highlight but never the auxiliary anchor.
                appendDiv(htmlBody, isAnchorLine, isAuxAnchorLine, groupId, lineId, (html1) -> {
                    // Text settings are read from the application inside the callback, once per
                    // line, rather than once for the page.
                    boolean gurmukhiTextEnabled = gsApp.isGurmukhiTextEnabled();
                    boolean hindiTextEnabled = gsApp.isHindiTextEnabled();

                    if (gurmukhiTextEnabled) {
                        // The thread-local matcher is fetched only when the theme's Gurmukhi font
                        // is flagged by Font.isFontNeedsCorrectionForIkOnkar, and it is used only
                        // by the larivaar branch; the teeka and translation paths below handle
                        // flagged fonts by deleting every '>' character.
                        Matcher gtMatcher = Font.isFontNeedsCorrectionForIkOnkar(context, theme.getGurmukhiFont().getFontFamily()) ? StringUtils.GREATER_THAN_MATCHER_THREADLOCAL.get() : null;
                        String gurmukhiLine;
                        // Larivaar mode takes precedence: when it is on, the vishraam decoration
                        // branch is skipped and the content goes through
                        // replaceAllAndStripWhiteSpaceWithZLWP with an empty string as the
                        // replacement argument.
                        if (gsApp.isLarivaarTextEnabled()) {
                            gurmukhiLine = StringUtils.replaceAllAndStripWhiteSpaceWithZLWP(gtMatcher, line.getContent(), "").mContent;
                        } else {
                            // Decoration needs both the global vishraam setting and vishraam data
                            // on the line; only then is the cast to VishraamableLine made.
                            if (gsApp.isVishraamsEnabled() && line.haveVishraams()) {
                                if (ContextUtil.isVishraamsAsGapEnabled() && !convertAsciiText) {
                                    // Gap mode passes two non-breaking-space entities as the
                                    // separator; it is chosen only when the text is not being
                                    // ASCII-converted.
                                    gurmukhiLine = ((VishraamableLine) line).getVishraamDecoratedLine("&nbsp;&nbsp;");
                                } else {
                                    gurmukhiLine = ((VishraamableLine) line).getVishraamDecoratedLine();
                                }
                            } else {
                                gurmukhiLine = line.getContent();
                            }
                        }

                        // ASCII conversion runs after vishraam decoration, so it sees the
                        // decorated text; its gaps are then no-break space characters, which
                        // it leaves as they are.
                        if (convertAsciiText) {
                            gurmukhiLine = AsciiToUnicodeMapper.convertInternal(gurmukhiLine, null);
                        }

                        // Vishraams as colors are not applied on anchor lines
                        boolean applyVishraamsAsColor = gsApp.isVishraamsEnabled() && line.haveVishraams() && !isAnchorLine && ContextUtil.isVishraamsAsColorEnabled();
                        // Positions come from the line before trimming and are applied to the
                        // trimmed line, so getSortedVishraams must return indexes that are valid
                        // for the text trimVishraams produces, or getSpannedTextContent will
                        // throw.
                        if (applyVishraamsAsColor) {
                            ArrayList<Vishraam> vishraams = Vishraam.getSortedVishraams(gurmukhiLine);
                            gurmukhiLine = Vishraam.trimVishraams(gurmukhiLine);
                            gurmukhiLine = getSpannedTextContent(theme, gurmukhiLine, vishraams);
                        } else {
                            // Without color the line still goes through getSpannedTextContent, so
                            // it ends up inside a single span like the colored case.
                            gurmukhiLine = getSpannedTextContent(theme, gurmukhiLine, null);
                        }

                        // The Gurmukhi block uses the Gurmukhi class and color and repeats the
                        // line's highlight.
                        appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_gurmukhi), theme.getRGBGurmukhiFontColor(), gurmukhiLine, false, groupId, lineId);
                    }

                    if (hindiTextEnabled) {
                        // Repurposing the gurmukhi vishraams for hindi lines
                        boolean applyVishraamsAsSpaceStrip = gsApp.isVishraamsEnabled() && !gsApp.isLarivaarTextEnabled() && line.haveVishraams();
                        String hindiLine;
                        // When vishraams will be applied the raw content is converted, otherwise
                        // getContent; with convertAsciiText the Devanagari mapper is used,
                        // otherwise GurmukhiToHindiFontMapper.
                        if (convertAsciiText) {
                            hindiLine = AsciiToDevnagariUnicodeMapper.convertInternal(applyVishraamsAsSpaceStrip ? line.getRawContent() : line.getContent(), null);
                        } else {
                            hindiLine = GurmukhiToHindiFontMapper.convert(applyVishraamsAsSpaceStrip ? line.getRawContent() : line.getContent());
                        }
                        if (applyVishraamsAsSpaceStrip) {
                            // Unlike the Gurmukhi path, the gap replacement here does not depend
                            // on convertAsciiText; it runs on the converted Hindi text before any
                            // coloring.
                            if (ContextUtil.isVishraamsAsGapEnabled())
                                hindiLine = Vishraam.replaceVishraamsWith(hindiLine, "&nbsp;&nbsp;");

                            // Vishraams as colors are not applied on anchor lines
                            boolean applyVishraamsAsColor = !isAnchorLine && ContextUtil.isVishraamsAsColorEnabled();
                            // Coloring reuses the same find, trim and span steps as the Gurmukhi
                            // line, applied to the Hindi text after any gap replacement.
                            if (applyVishraamsAsColor) {
                                ArrayList<Vishraam> vishraams = Vishraam.getSortedVishraams(hindiLine);
                                hindiLine = Vishraam.trimVishraams(hindiLine);
                                hindiLine = getSpannedTextContent(theme, hindiLine, vishraams);
                            } else {
                                hindiLine = getSpannedTextContent(theme, hindiLine, null);
                            }
                        } else {
                            // Lines without vishraam handling, including every line in larivaar
                            // mode, become one plain span.
                            hindiLine = getSpannedTextContent(theme, hindiLine, null);
                        }
                        appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_hindi), theme.getRGBHindiFontColor(), hindiLine, false, groupId, lineId);
                    }

                    // Computed once and checked by every translation flag below, so the
                    // TranslatableLine casts are reached only for lines of that type.
                    boolean isTranslatableLine = line instanceof TranslatableLine;

                    if (gurmukhiTextEnabled) {
                        // These flags are computed inside the Gurmukhi test, matching
                        // generateSelectors where Punjabi parts also require Gurmukhi text; the
                        // teeka is written before the translation, which comes before the Faridkot
                        // teeka.
                        boolean gurmukhiTranslationEnabled = translationContext.isPunjabiRegularTranslationEnabled() ? isTranslatableLine : false;
                        boolean gurmukhiTeekaEnabled = translationContext.isPunjabiTeekaEnabled() ? isTranslatableLine : false;
                        boolean faridkotTeekaEnabled = gsApp.isFaridkotTeekaSupported() ? (translationContext.isFaridkotTeekaEnabled() ? isTranslatableLine : false) : false;

                        if (gurmukhiTeekaEnabled) {
                            TranslatableLine gurmukhiTranslatableLine = (TranslatableLine) line;
                            if (gurmukhiTranslatableLine.hasPunjabiTeekaBhavArth()) {
                                String punjabiTeekaBhavArth = gurmukhiTranslatableLine.getPunjabiTeekaBhavArth();
                                // For fonts flagged by isFontNeedsCorrectionForIkOnkar every '>'
                                // is removed before any ASCII conversion; the same step is
                                // repeated for each Punjabi and Hindi part, each checking its own
                                // font.
                                punjabiTeekaBhavArth = Font.isFontNeedsCorrectionForIkOnkar(context, theme.getPunjabiTeekaFont().getFontFamily()) ? punjabiTeekaBhavArth.replace(">", "") : punjabiTeekaBhavArth;
                                if (convertAsciiText) {
                                    punjabiTeekaBhavArth = AsciiToUnicodeMapper.convertInternal(punjabiTeekaBhavArth, null);
                                }
                                // Teeka parts are written only when the line reports having them,
                                // so an enabled teeka on a line without one adds nothing.
                                appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_punjabi_teeka) + "_bhav_arth", theme.getRGBPunjabiTeekaBhavArthFontColor(), punjabiTeekaBhavArth, false, groupId, lineId);
                            }
                            // The shabad arth follows the bhav arth and uses its own class suffix
                            // and theme color.
                            if (gurmukhiTranslatableLine.hasPunjabiTeekaShabadArth()) {
                                String punjabiTeekaShabadArth = gurmukhiTranslatableLine.getPunjabiTeekaShabadArth();
                                punjabiTeekaShabadArth = Font.isFontNeedsCorrectionForIkOnkar(context, theme.getPunjabiTeekaFont().getFontFamily()) ? punjabiTeekaShabadArth.replace(">", "") : punjabiTeekaShabadArth;
                                if (convertAsciiText) {
                                    punjabiTeekaShabadArth = AsciiToUnicodeMapper.convertInternal(punjabiTeekaShabadArth, null);
                                }
                                appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_punjabi_teeka) + "_shabad_arth", theme.getRGBPunjabiTeekaShabadArthFontColor(), punjabiTeekaShabadArth, false, groupId, lineId);
                            }
                        }
                        if (gurmukhiTranslationEnabled) {
                            TranslatableLine gurmukhiTranslatableLine = (TranslatableLine) line;
                            if (gurmukhiTranslatableLine.hasPunjabiTranslation()) {
                                String punjabiTranslation = gurmukhiTranslatableLine.getPunjabiTranslation();
                                // Uses the translation font's own flag, which can differ from the
                                // teeka font's.
                                punjabiTranslation = Font.isFontNeedsCorrectionForIkOnkar(context, theme.getPunjabiTransFont().getFontFamily()) ? punjabiTranslation.replace(">", "") : punjabiTranslation;
                                if (convertAsciiText) {
                                    punjabiTranslation = AsciiToUnicodeMapper.convertInternal(punjabiTranslation, null);
                                }
                                appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_punjabi_translation), theme.getRGBPunjabiTransFontColor(), punjabiTranslation, false, groupId, lineId);
                            }
                        }
                        // The Faridkot teeka needs application support as well as the setting, as
                        // in generateSelectors.
                        if (faridkotTeekaEnabled) {
                            TranslatableLine gurmukhiTranslatableLine = (TranslatableLine) line;
                            if (gurmukhiTranslatableLine.hasFaridkotTeeka()) {
                                String faridkotTeeka = gurmukhiTranslatableLine.getFaridkotTeeka();
                                faridkotTeeka = Font.isFontNeedsCorrectionForIkOnkar(context, theme.getFaridkotTeekaFont().getFontFamily()) ? faridkotTeeka.replace(">", "") : faridkotTeeka;
                                if (convertAsciiText) {
                                    faridkotTeeka = AsciiToUnicodeMapper.convertInternal(faridkotTeeka, null);
                                }
                                appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_faridkot_teeka), theme.getRGBFaridkotTeekaFontColor(), faridkotTeeka, false, groupId, lineId);
                            }
                        }
                    }

                    if (hindiTextEnabled) {
                        // The Hindi flags also require isTranslatableLine before the casts
                        // below.
                        boolean hindiTranslationEnabled = gsApp.isHindiTranslationSupported() ? (translationContext.isHindiRegularTranslationEnabled() && isTranslatableLine) : false;
                        boolean hindiTeekaEnabled = gsApp.isHindiTeekaSupported() ? (translationContext.isHindiTeekaEnabled() && isTranslatableLine) : false;
                        // The Hindi teeka parts come before the Hindi translation, mirroring the
                        // Punjabi order, with bhav arth ahead of shabad arth.
                        if (hindiTeekaEnabled) {
                            TranslatableLine hindiTranslatableLine = (TranslatableLine) line;
                            if (hindiTranslatableLine.hasHindiTeekaBhavArth()) {
                                String hindiTeekaBhavArth = hindiTranslatableLine.getHindiTeekaBhavArth();
                                hindiTeekaBhavArth = Font.isFontNeedsCorrectionForIkOnkar(context, theme.getHindiTeekaFont().getFontFamily()) ? hindiTeekaBhavArth.replace(">", "") : hindiTeekaBhavArth;
                                if (convertAsciiText) {
                                    hindiTeekaBhavArth = AsciiToUnicodeMapper.convertInternal(hindiTeekaBhavArth, null);
                                }
                                appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_hindi_teeka) + "_bhav_arth", theme.getRGBHindiTeekaBhavArthFontColor(), hindiTeekaBhavArth, false, groupId, lineId);
                            }
                            if (hindiTranslatableLine.hasHindiTeekaShabadArth()) {
                                String hindiTeekaShabadArrth = hindiTranslatableLine.getHindiTeekaShabadArth();
                                hindiTeekaShabadArrth = Font.isFontNeedsCorrectionForIkOnkar(context, theme.getHindiTeekaFont().getFontFamily()) ? hindiTeekaShabadArrth.replace(">", "") : hindiTeekaShabadArrth;
                                if (convertAsciiText) {
                                    hindiTeekaShabadArrth = AsciiToUnicodeMapper.convertInternal(hindiTeekaShabadArrth, null);
                                }
                                appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_hindi_teeka) + "_shabad_arth", theme.getRGBHindiTeekaShabadArthFontColor(), hindiTeekaShabadArrth, false, groupId, lineId);
                            }
                        }
                        // Written last among the Hindi parts, and only when the line has a Hindi
                        // translation.
                        if (hindiTranslationEnabled) {
                            TranslatableLine hindiTranslatableLine = (TranslatableLine) line;
                            if (hindiTranslatableLine.hasHindiTranslation()) {
                                String hindiTranslation = hindiTranslatableLine.getHindiTranslation();
                                hindiTranslation = Font.isFontNeedsCorrectionForIkOnkar(context, theme.getHindiTransFont().getFontFamily()) ? hindiTranslation.replace(">", "") : hindiTranslation;
                                if (convertAsciiText) {
                                    hindiTranslation = AsciiToUnicodeMapper.convertInternal(hindiTranslation, null);
                                }
                                appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_hindi_translation), theme.getRGBHindiTransFontColor(), hindiTranslation, false, groupId, lineId);
                            }
                        }

                    }

                    // English parts are written as stored, with no '>' removal and no ASCII
                    // conversion, and they appear whether or not either script is enabled.
                    if (translationContext.isEnglishTransliterationEnabled() && isTranslatableLine) {
                        appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_english_transliteration), theme.getRGBEnglishTransliterationFontColor(), ((TranslatableLine) line).getEngTransliteration(), false, groupId, lineId);
                    }
                    if (translationContext.isEnglishTranslationEnabled() && isTranslatableLine) {
                        appendDiv(html1, isAnchorLine, context.getResources().getString(R.string.font_class_english_translation), theme.getRGBEnglishTransFontColor(), ((TranslatableLine) line).getEngTranslation(), false, groupId, lineId);
                    }
                });
            }
            // The indexes found during the loop travel back through DivData to appendDiv and then
            // to generateBody's caller.
            return new DivData(htmlBody, indxOfHighlightedLine, indxOfAuxAnchorLine);
        });

        // Cufon.now is appended after all content so the replacements set up in the head apply to
        // the text above it.
        if (useCufon)
            html.append("<script type=\"text/javascript\"> Cufon.now(); </script>");
        html.append("</body>");

        // Either index is -1 when its line was not found.
        return highlightedLineIndexes;
    }

    /**
     * Writes script elements into the head. With useCufon it first loads the Cufon library and a
     * fixed set of font scripts from the app's assets, then calls Cufon.replace for each enabled
     * class using the same enablement tests as generateSelectors. The helper functions after that
     * are always written; they are globals meant to be called by the host view, and several report
     * back through a global object named myInterface that the host must provide.
     */
    private static void getHtmlScript(Context context, TranslationContext translationContext, StringBuilder html, boolean useCufon, Theme theme) {
        if (useCufon) {
            GurbaniSearchApplication gsApp = (GurbaniSearchApplication) context.getApplicationContext();
            boolean gurmukhiTextEnabled = gsApp.isGurmukhiTextEnabled();
            boolean gurmukhiTranslationEnabled = gurmukhiTextEnabled ? translationContext.isPunjabiRegularTranslationEnabled() : false;
            boolean gurmukhiTeekaEnabled = gurmukhiTextEnabled ? translationContext.isPunjabiTeekaEnabled() : false;
            boolean faridkotTeekaEnabled = gsApp.isFaridkotTeekaSupported() ? (gurmukhiTextEnabled ? translationContext.isFaridkotTeekaEnabled() : false) : false;
            boolean hindiTextEnabled = gsApp.isHindiTextEnabled();
            boolean hindiTranslationEnabled = gsApp.isHindiTranslationSupported() ? (!hindiTextEnabled ? false : translationContext.isHindiRegularTranslationEnabled()) : false;
            boolean hindiTeekaEnabled = gsApp.isHindiTeekaSupported() ? (!hindiTextEnabled ? false : translationContext.isHindiTeekaEnabled()) : false;
            // Accumulates one Cufon.replace call per enabled class; for class c and family f the
            // call reads Cufon.replace('.c', { fontFamily: 'f' });.
            String selectors = "";
            if (gurmukhiTextEnabled) {
                Font gurmukhiFont = theme.getGurmukhiFont();
                Font gurmukhiTranslationFont = theme.getPunjabiTransFont();
                Font gurmukhiTeekaFont = theme.getPunjabiTeekaFont();
                Font faridkotTeekaFont = theme.getFaridkotTeekaFont();
                String selector = "." + context.getResources().getString(R.string.font_class_gurmukhi);
                selectors += "Cufon.replace('" + selector + "', { fontFamily: '" + gurmukhiFont.getFontFamily() + "' });";
                if (gurmukhiTranslationEnabled) {
                    selector = "." + context.getResources().getString(R.string.font_class_punjabi_translation);
                    selectors += "Cufon.replace('" + selector + "', { fontFamily: '" + gurmukhiTranslationFont.getFontFamily() + "' });";
                }
                if (gurmukhiTeekaEnabled) {
                    selector = "." + context.getResources().getString(R.string.font_class_punjabi_teeka) + "_bhav_arth";
                    selectors += "Cufon.replace('" + selector + "', { fontFamily: '" + gurmukhiTeekaFont.getFontFamily() + "' });";
                    selector = "." + context.getResources().getString(R.string.font_class_punjabi_teeka) + "_shabad_arth";
                    selectors += "Cufon.replace('" + selector + "', { fontFamily: '" + gurmukhiTeekaFont.getFontFamily() + "' });";
                }
                if (faridkotTeekaEnabled) {
                    selector = "." + context.getResources().getString(R.string.font_class_faridkot_teeka);
                    selectors += "Cufon.replace('" + selector + "', { fontFamily: '" + faridkotTeekaFont.getFontFamily() + "' });";
                }
            }
            if (hindiTextEnabled) {
                Font hindiFont = theme.getHindiFont();
                Font hindiTranslationFont = theme.getHindiTransFont();
                Font hindiTeekaFont = theme.getHindiTeekaFont();
                String selector = "." + context.getResources().getString(R.string.font_class_hindi);
                selectors += "Cufon.replace('" + selector + "', { fontFamily: '" + hindiFont.getFontFamily() + "' });";
                if (hindiTranslationEnabled) {
                    selector = "." + context.getResources().getString(R.string.font_class_hindi_translation);
                    selectors += "Cufon.replace('" + selector + "', { fontFamily: '" + hindiTranslationFont.getFontFamily() + "' });";
                }
                if (hindiTeekaEnabled) {
                    selector = "." + context.getResources().getString(R.string.font_class_hindi_teeka) + "_bhav_arth";
                    selectors += "Cufon.replace('" + selector + "', { fontFamily: '" + hindiTeekaFont.getFontFamily() + "' });";
                    selector = "." + context.getResources().getString(R.string.font_class_hindi_teeka) + "_shabad_arth";
                    selectors += "Cufon.replace('" + selector + "', { fontFamily: '" + hindiTeekaFont.getFontFamily() + "' });";
                }
            }
            // The library script comes first because the font scripts and the replace calls that
            // follow use it; every listed font script is loaded whichever fonts the theme uses.
            html.append("<script src=\"file:///android_asset/js/cufon-yui.js\" type=\"text/javascript\"></script>"
                    + "<script src=\"file:///android_asset/js/gurbanilipi_400.font.js\" type=\"text/javascript\"></script>"
                    + "<script src=\"file:///android_asset/js/anmol_400.font.js\" type=\"text/javascript\"></script>"
                    + "<script src=\"file:///android_asset/js/amarlipi_400.font.js\" type=\"text/javascript\"></script>"
                    + "<script src=\"file:///android_asset/js/prabhki_400.font.js\" type=\"text/javascript\"></script>"
                    + "<script src=\"file:///android_asset/js/raaj_400.font.js\" type=\"text/javascript\"></script>"
                    + "<script src=\"file:///android_asset/js/raajaa_400.font.js\" type=\"text/javascript\"></script>"
                    + "<script src=\"file:///android_asset/js/gurbanihindi_400.font.js\" type=\"text/javascript\"></script>"
                    + "<script src=\"file:///android_asset/js/amarhindi_400.font.js\" type=\"text/javascript\"></script>"
                    + "<script src=\"file:///android_asset/js/apanihindi_400.font.js\" type=\"text/javascript\"></script>"
                    + "<script type=\"text/javascript\">" + selectors + "</script>");
        }

        // These functions read the DOM produced by generateBody: positionAnchorAtTop,
        // getAnchorPositionHtml and positionScreen look up the element with id anchor and use its
        // parent div, and positionAuxAnchorAtTop does the same with aux_anchor, so they fail with
        // an error when the page has no such element, as when the requested line id matched no
        // line. positionScreen keeps lastVisitedPos only while the anchor is at least partly in
        // view, otherwise scrolls to anchorLineOffset, or, failing both, puts the anchor at the
        // top.
        html.append("<script type=\"text/javascript\">"
                        // Use this method to get the position of an element relative to document
                        // Useful for figuring out by how much document is scrolled.
                        // One can supply this position to scrollTo method to position an element at top.
                        + "function findPos(obj) {"
                        + "var curleft = curtop = 0;"
                        + "if (obj.offsetParent) {"
                        + "do {"
                        + "curleft += obj.offsetLeft;"
                        + "curtop += obj.offsetTop;"
                        + "} while (obj = obj.offsetParent);"
                        + "}"
                        + "return [curleft, curtop];"
                        + "}"

                        // Use this method to get the scroll position and scrolled pixel of the document.
                        // Can be used along with findPos method to calculate an element's top
                        // position when the entire document was at the top of the scroll.
                        + "function getPageScroll() {"
                        + "var xScroll, yScroll;"
                        + "if (self.pageYOffset) {"
                        + "yScroll = self.pageYOffset;"
                        + "xScroll = self.pageXOffset;"
                        + "} else if (document.documentElement && document.documentElement.scrollTop) {"
                        // Explorer 6 Strict
                        + "yScroll = document.documentElement.scrollTop;"
                        + "xScroll = document.documentElement.scrollLeft;"
                        + "} else if (document.body) {"
                        // all other Explorers
                        + "yScroll = document.body.scrollTop;"
                        + "xScroll = document.body.scrollLeft;"
                        + "}"
                        + "return [xScroll, yScroll];"
                        + "}"

                        // Use this method to get the position of an element relative to viewport
                        + "function findPosRelativeToViewport(obj) {"
                        + "var objPos = this.findPos(obj);"
                        + "var scroll = this.getPageScroll();"
                        + "return [ objPos[0]-scroll[0], objPos[1]-scroll[1] ];"
                        + "}"

                        // Method to call from the java script to position the document to view the auxillary anchor
                        + "function positionAuxAnchorAtTop(){var obj= document.getElementById(\"aux_anchor\").parentNode;var res = findPos(obj);window.scrollTo(0, res[1]);}"

                        // Method to call from the java script to position the document to view the anchor
                        + "function positionAnchorAtTop(){var obj= document.getElementById(\"anchor\").parentNode;var res = findPos(obj);window.scrollTo(0, res[1]);}"

                        // Client dimensions
                        + "function getClientDimensions(){"
                        + "var myWidth = 0, myHeight = 0;"
                        + "if( typeof( window.innerWidth ) == 'number' ) {"
                        // Non-IE
                        + "myWidth = window.innerWidth;"
                        + "myHeight = window.innerHeight;"
                        + "} else if( document.documentElement "
                        + "&& ( document.documentElement.clientWidth || document.documentElement.clientHeight ) ) {"
                        // IE 6+ in 'standards compliant mode'
                        + "myWidth = document.documentElement.clientWidth;"
                        + "myHeight = document.documentElement.clientHeight;"
                        + "} else if( document.body && ( document.body.clientWidth || document.body.clientHeight ) ) {"
                        // IE 4 compatible
                        + "myWidth = document.body.clientWidth;"
                        + "myHeight = document.body.clientHeight;"
                        + "}" + "return [myWidth, myHeight];" + "}"

                        // Returns true if an element is visible in the currently viewable area of the device.
                        // An element whose top is above the viewport still counts as visible
                        // as long as its bottom is inside the viewport.
                        + "function elementInViewport(el) {"
                        + "var pos = findPosRelativeToViewport(el);"
                        + "var clientHeight = getClientDimensions()[1];"
                        + "if(pos[1] < 0){"
                        + "var rect = el.getBoundingClientRect();"
                        + "if(rect.bottom - rect.top + pos[1] < 0){"
                        + "return false;"
                        + "}else{"
                        + "return true;"
                        + "}"
                        + "}else{"
                        + "if(pos[1] <= clientHeight){"
                        + "return true;"
                        + "}else{"
                        + "return false;"
                        + "}"
                        + "}"
                        + "}"

                        // Method to call from the java script to send html for visible lines i.e. shabad or sggs lines that are currently within the view port
                        + "function shareVisibleHtml(){var nodes = document.body.childNodes;var foundFirst = false;var firstHtml=\"undefined\";var lastHtml=\"undefined\";var myHtml = new Array();var i = 0;for( var x = 0; x<nodes.length; x++ ){var classAttr = nodes[x].getAttribute(\"class\");var inViewPort = elementInViewport(nodes[x]);if(inViewPort){myHtml[i++] = nodes[x].outerHTML;}if(classAttr == 'gurmukhi'){if(inViewPort){lastHtml = nodes[x].innerHTML;if(!foundFirst){foundFirst = true;firstHtml = nodes[x].innerHTML;}}else if(foundFirst){break;}}}myInterface.shareVisibleHtml(myHtml);}"

                        // Finds the html of the first line that is currently within the view port
                        + "function getFirstVisibleLineHtml(){var nodes = document.body.childNodes;var foundFirst = false;var scannedViewPort = false;var firstHtml=\"undefined\";var i = 0;for( var x = 0; x<nodes.length; x++ ){var classAttr = nodes[x].getAttribute(\"class\");var inViewPort = elementInViewport(nodes[x]);if(inViewPort){scannedViewPort = true;if(!foundFirst){foundFirst = true;firstHtml = nodes[x].outerHTML;break;}}else if(scannedViewPort){break;}}}"

                        // Method to call from the java script to adjust document body dimension to the currently changed view port dimension
                        + "function recalculateWidth() {document.getElementsByTagName('body')[0].style.width=window.innerWidth+'px';}"

                        // Returns the relative position of an element to the viewport:
                        // -1 the element lies entirely above the top of the viewport
                        // 0 the element is at least partly inside the viewport
                        // 1 the top of the element is below the bottom of the viewport
                        + "function elementRelPositionInViewport(el) {"
                        + "var pos = findPosRelativeToViewport(el);"
                        + "var clientHeight = getClientDimensions()[1];"
                        + "if(pos[1] < 0){"
                        + "var rect = el.getBoundingClientRect();"
                        + "if(rect.bottom - rect.top + pos[1] < 0){"
                        + "return -1;"
                        + "}else{"
                        + "return 0;"
                        + "}"
                        + "}else{"
                        + "if(pos[1] <= clientHeight){"
                        + "return 0;"
                        + "}else{"
                        + "return 1;"
                        + "}"
                        + "}"
                        + "}"

                        // Sends the viewport size, the scroll position and the anchor's relative position to the java side
                        + "function getAnchorPositionHtml(l, t, oldl, oldt) {var obj= document.getElementById(\"anchor\").parentNode;var relPos = this.elementRelPositionInViewport(obj);var scroll = this.getPageScroll();var viewPortDim = getClientDimensions();myInterface.getAnchorPositionHtml(viewPortDim[0], viewPortDim[1], scroll[0], scroll[1], relPos);}"

                        + "function positionScreen(lastVisitedPos, anchorLineOffset) {"
                        + "var obj= document.getElementById(\"anchor\").parentNode;"
                        + "var relPos = this.elementRelPositionInViewport(obj);"
                        + "if(relPos == 0 && lastVisitedPos != null){"
                        + "window.scrollTo(0, lastVisitedPos);"
                        + "} else if(anchorLineOffset != null){"
                        + "window.scrollTo(0, anchorLineOffset);"
                        + "} else {"
                        + "this.positionAnchorAtTop();"
                        + "}}"

                        + "</script>");
    }

    private static String generateFontFace(Context context, TranslationContext translationContext, Theme theme) {
        StringBuilder fontface = new StringBuilder();
        GurbaniSearchApplication gsApp = (GurbaniSearchApplication) context.getApplicationContext();
        // Duplicate entries collapse according to Font's equals and hashCode, or by identity if it
        // does not override them.
        Set<Font> fonts = new HashSet<Font>();
        Font gurmukhiFont = theme.getGurmukhiFont();
        Font gurmukhiTranslationFont = theme.getPunjabiTransFont();
        Font gurmukhiTeekaFont = theme.getPunjabiTeekaFont();
        Font faridkotTeekaFont = theme.getFaridkotTeekaFont();
        Font hindiFont = theme.getHindiFont();
        Font hindiTranslationFont = theme.getHindiTransFont();
        Font hindiTeekaFont = theme.getHindiTeekaFont();

        boolean gurmukhiTextEnabled = gsApp.isGurmukhiTextEnabled();
        boolean gurmukhiTranslationEnabled = gurmukhiTextEnabled ? translationContext.isPunjabiRegularTranslationEnabled() : false;
        boolean gurmukhiTeekaEnabled = gurmukhiTextEnabled ? translationContext.isPunjabiTeekaEnabled() : false;
        boolean faridkotTeekaEnabled = (gsApp.isFaridkotTeekaSupported()) ? (gurmukhiTextEnabled ? translationContext.isFaridkotTeekaEnabled() : false) : false;
        boolean hindiTextEnabled = gsApp.isHindiTextEnabled();
        boolean hindiTranslationEnabled = gsApp.isHindiTranslationSupported() ? (!hindiTextEnabled ? false : translationContext.isHindiRegularTranslationEnabled()) : false ;
        boolean hindiTeekaEnabled = gsApp.isHindiTeekaSupported() ? (!hindiTextEnabled ? false : translationContext.isHindiTeekaEnabled()) : false;

        if (gurmukhiTextEnabled) {
            fonts.add(gurmukhiFont);
        }
        if (gurmukhiTranslationEnabled) {
            fonts.add(gurmukhiTranslationFont);
        }
        if (gurmukhiTeekaEnabled) {
            fonts.add(gurmukhiTeekaFont);
        }
        if (faridkotTeekaEnabled) {
            fonts.add(faridkotTeekaFont);
        }
        if (hindiTextEnabled) {
            fonts.add(hindiFont);
        }
        if (hindiTranslationEnabled) {
            fonts.add(hindiTranslationFont);
        }
        if (hindiTeekaEnabled) {
            fonts.add(hindiTeekaFont);
        }

        for (Font font: fonts) {
            // System fonts are skipped; only fonts whose isSystemFont is false get a rule that
            // loads them from getFontFullPath.
            if (!font.isSystemFont()) {
                fontface.append(generateFontFace(font.getFontFamily(), font.getFontFullPath()));
            }
        }

        return fontface.toString();
    }

    private static String generateFontFace(String fontFamily, String fontPath) {
        return "@font-face {font-family: '" + fontFamily + "'" + ";src: url('" + fontPath + "') format('truetype');}";
    }

    /**
     * Immutable result of the line-based generateHTML: the page text and the list positions of the
     * highlighted line and the auxiliary anchor line, each -1 when absent.
     */
    public static class ResultHolder {
        private final String mHtml;
        private final int mIndxOfHighlightedLine;
        private final int mIndxOfAuxAnchorLine;

        public ResultHolder(String html, int indxOfHighlightedLine, int indxOfAuxAnchorLine) {
            mHtml = html;
            mIndxOfHighlightedLine = indxOfHighlightedLine;
            mIndxOfAuxAnchorLine = indxOfAuxAnchorLine;
        }

        public int getIndxOfAuxAnchorLine() {
            return mIndxOfAuxAnchorLine;
        }

        public int getIndxOfHighlightedLine() {
            return mIndxOfHighlightedLine;
        }

        public String getHtml() {
            return mHtml;
        }
    }
}
