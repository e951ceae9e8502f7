/*
 * Holds the colours, fonts and font sizes used to draw each kind of text: Gurmukhi, Hindi and
 * English lines, their translations and teekas, kosh entries and H1 to H3 headings. It also holds
 * the background, highlight, selector, border and bar tint colours. createTheme queries one theme
 * row by id through the ContentResolver, and initThemeFromDB copies that row's flags, colour
 * strings, base sizes, font scale and font choices into a new instance. Base sizes are multiplied
 * by the font scale first, and heading sizes are then computed from the scaled bases, so heading
 * values depend on the last scaling pass. Colours are stored as ARGB ints and read back as the
 * int, as an eight-digit hex string with alpha, and for some colours as a six-digit hex string
 * without alpha.
 */
package com.search.gurbani.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;

import com.search.gurbani.Font;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.R;
import com.search.gurbani.format.FormattedLine;

public class Theme {
    /**
     * Created here with the system sans serif typeface and never reassigned, because the field is
     * final and has no setter; getEnglishFont returns this instance and dump prints its family.
     */
    private final Font mEnglishFont = new Font(Typeface.SANS_SERIF);
    private final Font mEnglishTransliterationFont = new Font(Typeface.SANS_SERIF);
    /**
     * The Hindi translation and teeka fonts are also fixed to the system sans serif typeface with
     * no setter, unlike mHindiFont, which initThemeFromDB replaces with the font chosen by the
     * theme row.
     */
    private final Font mHindiTransFont = new Font(Typeface.SANS_SERIF);
    private final Font mHindiTeekaFont = new Font(Typeface.SANS_SERIF);

    /**
     * Theme id given to the constructor; createTheme passes the id it queried, and dump prints it.
     * It is protected, so subclasses can read or change it directly.
     */
    protected int mThemeId;
    /**
     * Copied from the theme row by initThemeFromDB; this class only stores and returns it.
     */
    private boolean mIsPresentationMode = false;

    /**
     * createTheme constructs the theme with a null name, and only initThemeFromDB sets one, so
     * this stays null when the query returns no row.
     */
    private String mThemeName;
    private boolean mIsCustomTheme;
    /**
     * Colour fields hold packed ARGB ints as produced by Color.parseColor. Their default of 0 has
     * an alpha of 0, so any colour never loaded is fully transparent black as a value.
     */
    private int mBackgroundColor = 0;
    private int mGurmukhiFontColor = 0;
    private int mEnglishTransFontColor = 0;
    private int mEnglishTransliterationFontColor = 0;
    private int mPunjabiTransFontColor = 0;
    private int mPunjabiTeekaBhavArthFontColor = 0;
    private int mPunjabiTeekaShabadArthFontColor = 0;
    private int mKoshWordTitleFontColor = 0;
    private int mKoshAlternateWordTitleFontColor = 0;
    private int mKoshWordDetailFontColor = 0;
    private int mKoshWordIllustrationFontColor = 0;
    private int mKoshWordIllustrationMetaFontColor = 0;
    private int mHindiFontColor = 0;
    private int mHindiTransFontColor = 0;
    private int mHindiTeekaBhavArthFontColor = 0;
    private int mHindiTeekaShabadArthFontColor = 0;

    private int mHighlightBackgroundColor = 0;
    private int mHighlightForegroundColor = 0;

    /**
     * The bar tint colours are exposed only as the int and the eight-digit hex string; there is no
     * RGB getter that drops alpha.
     */
    private int mNavBarTintColor = 0;
    private int mStatusBarTintColor = 0;

    /**
     * Base sizes before any scaling. scaleOtherFontsWithRespectToPrimaryFonts overwrites them with
     * the row's sizes times the font scale, and the kosh sizes are not stored at all but derived
     * from mGurmukhiFontSize on each read.
     */
    private int mGurmukhiFontSize = 26;

    private int mPunjabiTransFontSize = 16;
    private int mPunjabiTeekaBhavArthFontSize = 16;
    private int mPunjabiTeekaShabadArthFontSize = 16;

    private int mHindiFontSize = 26;
    private int mHindiTransFontSize = 16;
    private int mHindiTeekaBhavArthFontSize = 16;
    private int mHindiTeekaShabadArthFontSize = 16;

    private int mEnglishTransFontSize = 12;
    private int mEnglishTransliterationFontSize = 26;

    /**
     * Heading sizes start with fixed defaults, but each scaling pass overwrites them as a multiple
     * of the matching scaled base size. A heading size set through setTagFontSize before a scaling
     * pass is therefore replaced by that pass.
     */
    private int mGurmukhiH1FontSize = 30;
    private int mGurmukhiH2FontSize = 24;
    private int mGurmukhiH3FontSize = 22;

    private int mPunjabiTransH1FontSize = 24;
    private int mPunjabiTransH2FontSize = 22;
    private int mPunjabiTransH3FontSize = 20;

    private int mPunjabiTeekaBhavArthH1FontSize = 24;
    private int mPunjabiTeekaBhavArthH2FontSize = 22;
    private int mPunjabiTeekaBhavArthH3FontSize = 18;

    private int mPunjabiTeekaShabadArthH1FontSize = 24;
    private int mPunjabiTeekaShabadArthH2FontSize = 22;
    private int mPunjabiTeekaShabadArthH3FontSize = 18;

    private int mHindiH1FontSize = 30;
    private int mHindiH2FontSize = 24;
    private int mHindiH3FontSize = 22;

    private int mHindiTransH1FontSize = 24;
    private int mHindiTransH2FontSize = 22;
    private int mHindiTransH3FontSize = 18;

    private int mHindiTeekaBhavArthH1FontSize = 24;
    private int mHindiTeekaBhavArthH2FontSize = 22;
    private int mHindiTeekaBhavArthH3FontSize = 18;

    private int mHindiTeekaShabadArthH1FontSize = 24;
    private int mHindiTeekaShabadArthH2FontSize = 22;
    private int mHindiTeekaShabadArthH3FontSize = 18;

    private int mEnglishH1FontSize = 24;
    private int mEnglishH2FontSize = 22;
    private int mEnglishH3FontSize = 18;

    private int mEnglishTransliterationH1FontSize = 24;
    private int mEnglishTransliterationH2FontSize = 22;
    private int mEnglishTransliterationH3FontSize = 18;

    /**
     * These fonts start as null and are set only through their setters, which initThemeFromDB
     * calls. Their getters return null until then, and dump calls getFontFamily on five of them,
     * so dump needs them set first.
     */
    private Font mGurmukhiFont = null;
    private Font mPunjabiTransFont = null;
    private Font mPunjabiTeekaFont = null;
    private Font mKoshWordIllustrationFont = null;
    private Font mHindiFont = null;

    /**
     * Heading colours are independent of the body colours; initThemeFromDB fills each one from its
     * own column, and nothing derives one from another.
     */
    private int mGurmukhiH1FontColor = 0;
    private int mGurmukhiH2FontColor = 0;
    private int mGurmukhiH3FontColor = 0;

    private int mPunjabiTransH1FontColor = 0;
    private int mPunjabiTransH2FontColor = 0;
    private int mPunjabiTransH3FontColor = 0;

    private int mPunjabiTeekaBhavArthH1FontColor = 0;
    private int mPunjabiTeekaBhavArthH2FontColor = 0;
    private int mPunjabiTeekaBhavArthH3FontColor = 0;

    private int mPunjabiTeekaShabadArthH1FontColor = 0;
    private int mPunjabiTeekaShabadArthH2FontColor = 0;
    private int mPunjabiTeekaShabadArthH3FontColor = 0;

    private int mHindiH1FontColor = 0;
    private int mHindiH2FontColor = 0;
    private int mHindiH3FontColor = 0;

    private int mHindiTransH1FontColor = 0;
    private int mHindiTransH2FontColor = 0;
    private int mHindiTransH3FontColor = 0;

    private int mHindiTeekaBhavArthH1FontColor = 0;
    private int mHindiTeekaBhavArthH2FontColor = 0;
    private int mHindiTeekaBhavArthH3FontColor = 0;

    private int mHindiTeekaShabadArthH1FontColor = 0;
    private int mHindiTeekaShabadArthH2FontColor = 0;
    private int mHindiTeekaShabadArthH3FontColor = 0;

    private int mEnglishH1FontColor = 0;
    private int mEnglishH2FontColor = 0;
    private int mEnglishH3FontColor = 0;

    private int mEnglishTransliterationH1FontColor = 0;
    private int mEnglishTransliterationH2FontColor = 0;
    private int mEnglishTransliterationH3FontColor = 0;

    private int mSelectorColor = 0;
    private int mGranthViewBorderColor = 0;

    /**
     * Faridkot teeka keeps its own colour, font and size group, and setTagFontSize and
     * getTagFontSize handle it the same way as the other content types.
     */
    private int mFaridkotTeekaFontColor = 0;
    private int mFaridkotTeekaH1FontColor = 0;
    private int mFaridkotTeekaH2FontColor = 0;
    private int mFaridkotTeekaH3FontColor = 0;

    private Font mFaridkotTeekaFont = null;
    private int mFaridkotTeekaFontSize = 16;
    private int mFaridkotTeekaH1FontSize = 24;
    private int mFaridkotTeekaH2FontSize = 22;
    private int mFaridkotTeekaH3FontSize = 18;

    /**
     * Vishraam marker colours, loaded from the long and short marker columns of the theme row.
     */
    private int mLongVishraamColor = 0;
    private int mShortVishraamColor = 0;
    /**
     * Last scale stored by either scaling overload. It starts at 1, so a theme that was never
     * scaled reports 1 from getFontScale and dump.
     */
    private float mFontScale = 1;

    /**
     * Sets only the id, name and custom flag; every colour, size and font keeps its field default
     * until initThemeFromDB or the setters run.
     */
    public Theme(int themeId, String themeName, boolean isCustomTheme) {
        mThemeId = themeId;
        mThemeName = themeName;
        mIsCustomTheme = isCustomTheme;
    }

    public final void setIsCustomTheme(boolean isCustomTheme) {
        this.mIsCustomTheme = isCustomTheme;
    }

    public final boolean isPresentationMode() {
        return this.mIsPresentationMode;
    }

    public final void setPresentationMode(boolean isPresentationMode) {
        this.mIsPresentationMode = isPresentationMode;
    }

    /**
     * createTheme relies on this, through initThemeFromDB, to replace the null name it starts
     * with.
     */
    public final void setThemeName(String themeName) {
        this.mThemeName = themeName;
    }

    /**
     * First of the three views of each colour: this hex form keeps alpha, the RGB variant drops
     * it, and the Int variant returns the raw ARGB value unchanged.
     */
    public final String getBackgroundColor() {
        // Returns ARGB as eight lowercase hex digits. For example, 0xFF4B0082 gives "#ff4b0082"
        // and 0x0A4B0082 gives "#0a4b0082".
        return String.format("#%08x", this.mBackgroundColor);
    }

    public final String getRGBBackgroundColor() {
        String hexString = Integer.toHexString(this.mBackgroundColor | 0xFF000000);
        // Forces the alpha byte to ff so toHexString always yields eight digits, then drops the
        // first two. For example, 0xFF112233 gives "ff112233", which becomes "#112233".
        return '#' + hexString.substring(2);
    }

    public final int getIntBackgroundColor() {
        return this.mBackgroundColor;
    }

    /**
     * Stores the ARGB int as given, with no alpha forced; the RGB getter is the only place alpha
     * is discarded.
     */
    public final void setBackgroundColor(int backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public final String getGurmukhiFontColor() {
        return String.format("#%08x", this.mGurmukhiFontColor);
    }

    /**
     * Alpha is dropped from the output, so a half transparent 0x80123456 and an opaque 0xFF123456
     * both come back as "#123456".
     */
    public final String getRGBGurmukhiFontColor() {
        // The OR sets the top bit, making the int negative, and toHexString prints it as unsigned,
        // which is what guarantees eight digits. Without it, 0x00000005 would print as just "5"
        // and substring(2) would throw.
        String hexString = Integer.toHexString(this.mGurmukhiFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    /**
     * Raw ARGB value as loaded from the row; getDefaultIntGurmukhiFontColor gives a fallback of
     * the same form for a theme id, but this getter does not consult it.
     */
    public final int getIntGurmukhiFontColor() {
        return this.mGurmukhiFontColor;
    }

    public final void setGurmukhiFontColor(int mGurmukhiFontColor) {
        this.mGurmukhiFontColor = mGurmukhiFontColor;
    }

    public final String getPunjabiTransFontColor() {
        return String.format("#%08x", this.mPunjabiTransFontColor);
    }

    public final String getRGBPunjabiTransFontColor() {
        String hexString = Integer.toHexString(this.mPunjabiTransFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntPunjabiTransFontColor() {
        return this.mPunjabiTransFontColor;
    }

    public final void setPunjabiTransFontColor(int mPunjabiTransFontColor) {
        this.mPunjabiTransFontColor = mPunjabiTransFontColor;
    }

    /**
     * Bhav arth and shabad arth text have separate colours and separate sizes, but both use the
     * single mPunjabiTeekaFont.
     */
    public final String getPunjabiTeekaBhavArthFontColor() {
        return String.format("#%08x", this.mPunjabiTeekaBhavArthFontColor);
    }

    public final String getRGBPunjabiTeekaBhavArthFontColor() {
        String hexString = Integer.toHexString(this.mPunjabiTeekaBhavArthFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntPunjabiTeekaBhavArthFontColor() {
        return this.mPunjabiTeekaBhavArthFontColor;
    }

    public final void setPunjabiTeekaBhavArthFontColor(int mPunjabiTeekaBhavArthFontColor) {
        this.mPunjabiTeekaBhavArthFontColor = mPunjabiTeekaBhavArthFontColor;
    }

    public final String getPunjabiTeekaShabadArthFontColor() {
        return String.format("#%08x", this.mPunjabiTeekaShabadArthFontColor);
    }

    public final String getRGBPunjabiTeekaShabadArthFontColor() {
        String hexString = Integer.toHexString(this.mPunjabiTeekaShabadArthFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntPunjabiTeekaShabadArthFontColor() {
        return this.mPunjabiTeekaShabadArthFontColor;
    }

    public final void setPunjabiTeekaShabadArthFontColor(int mPunjabiTeekaShabadArthFontColor) {
        this.mPunjabiTeekaShabadArthFontColor = mPunjabiTeekaShabadArthFontColor;
    }

    /**
     * The Faridkot colour follows the same three-form pattern, with alpha dropped only by the RGB
     * getter.
     */
    public final String getFaridkotTeekaFontColor() {
        return String.format("#%08x", this.mFaridkotTeekaFontColor);
    }

    public final String getRGBFaridkotTeekaFontColor() {
        String hexString = Integer.toHexString(this.mFaridkotTeekaFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntFaridkotTeekaFontColor() {
        return this.mFaridkotTeekaFontColor;
    }

    public final void setFaridkotTeekaFontColor(int mFaridkotTeekaFontColor) {
        this.mFaridkotTeekaFontColor = mFaridkotTeekaFontColor;
    }

    /**
     * Kosh colours have no RGB variant; only the alpha-keeping hex string and the int are exposed.
     */
    public final String getKoshWordTitleFontColor() {
        return String.format("#%08x", this.mKoshWordTitleFontColor);
    }

    public final int getIntKoshWordTitleFontColor() {
        return this.mKoshWordTitleFontColor;
    }

    public final void setKoshWordTitleFontColor(int mKoshWordTitleFontColor) {
        this.mKoshWordTitleFontColor = mKoshWordTitleFontColor;
    }

    /**
     * The alternate title colour is separate from the title colour, while the font and size
     * getters offer a single kosh word title font and size.
     */
    public final String getKoshAlternateWordTitleFontColor() {
        return String.format("#%08x", this.mKoshAlternateWordTitleFontColor);
    }

    public final int getIntKoshAlternateWordTitleFontColor() {
        return this.mKoshAlternateWordTitleFontColor;
    }

    public final void setKoshAlternateWordTitleFontColor(int alternate_title_font_color) {
        this.mKoshAlternateWordTitleFontColor = alternate_title_font_color;
    }

    public final String getKoshWordDetailFontColor() {
        return String.format("#%08x", this.mKoshWordDetailFontColor);
    }

    public final int getIntKoshWordDetailFontColor() {
        return this.mKoshWordDetailFontColor;
    }

    public final void setKoshWordDetailFontColor(int mKoshWordDetailFontColor) {
        this.mKoshWordDetailFontColor = mKoshWordDetailFontColor;
    }

    public final String getKoshWordIllustrationFontColor() {
        return String.format("#%08x", this.mKoshWordIllustrationFontColor);
    }

    public final int getIntKoshWordIllustrationFontColor() {
        return this.mKoshWordIllustrationFontColor;
    }

    public final void setKoshWordIllustrationFontColor(int mKoshWordIllustrationFontColor) {
        this.mKoshWordIllustrationFontColor = mKoshWordIllustrationFontColor;
    }

    /**
     * Meta text has its own colour but uses the Gurmukhi font and a size derived from the Gurmukhi
     * base size.
     */
    public final String getKoshWordIllustrationMetaFontColor() {
        return String.format("#%08x", this.mKoshWordIllustrationMetaFontColor);
    }

    public final int getIntKoshWordIllustrationMetaFontColor() {
        return this.mKoshWordIllustrationMetaFontColor;
    }

    public final void setKoshWordIllustrationMetaFontColor(int mKoshWordIllustrationMetaFontColor) {
        this.mKoshWordIllustrationMetaFontColor = mKoshWordIllustrationMetaFontColor;
    }

    public final String getEnglishTransFontColor() {
        return String.format("#%08x", this.mEnglishTransFontColor);
    }

    public final String getRGBEnglishTransFontColor() {
        String hexString = Integer.toHexString(this.mEnglishTransFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntEnglishTransFontColor() {
        return this.mEnglishTransFontColor;
    }

    public final void setEnglishTransFontColor(int mEnglishTransFontColor) {
        this.mEnglishTransFontColor = mEnglishTransFontColor;
    }

    public final String getEnglishTransliterationFontColor() {
        return String.format("#%08x", this.mEnglishTransliterationFontColor);
    }

    public final String getRGBEnglishTransliterationFontColor() {
        String hexString = Integer.toHexString(this.mEnglishTransliterationFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntEnglishTransliterationFontColor() {
        return this.mEnglishTransliterationFontColor;
    }

    public final void setEnglishTransliterationFontColor(int mEnglishTransliterationFontColor) {
        this.mEnglishTransliterationFontColor = mEnglishTransliterationFontColor;
    }

    /**
     * Loaded from the hindi_font_color column; getDefaultIntHindiFontColor offers a theme-id based
     * fallback, but this getter returns only the loaded value.
     */
    public final String getHindiFontColor() {
        return String.format("#%08x", this.mHindiFontColor);
    }

    public final String getRGBHindiFontColor() {
        String hexString = Integer.toHexString(this.mHindiFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntHindiFontColor() {
        return this.mHindiFontColor;
    }

    public final void setHindiFontColor(int mHindiFontColor) {
        this.mHindiFontColor = mHindiFontColor;
    }

    public final String getHindiTransFontColor() {
        return String.format("#%08x", this.mHindiTransFontColor);
    }

    public final String getRGBHindiTransFontColor() {
        String hexString = Integer.toHexString(this.mHindiTransFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntHindiTransFontColor() {
        return this.mHindiTransFontColor;
    }

    public final void setHindiTransFontColor(int mHindiTransFontColor) {
        this.mHindiTransFontColor = mHindiTransFontColor;
    }

    public final String getHindiTeekaBhavArthFontColor() {
        return String.format("#%08x", this.mHindiTeekaBhavArthFontColor);
    }

    public final String getRGBHindiTeekaBhavArthFontColor() {
        String hexString = Integer.toHexString(this.mHindiTeekaBhavArthFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntHindiTeekaBhavArthFontColor() {
        return this.mHindiTeekaBhavArthFontColor;
    }

    public final void setHindiTeekaBhavArthFontColor(int mHindiTeekaBhavArthFontColor) {
        this.mHindiTeekaBhavArthFontColor = mHindiTeekaBhavArthFontColor;
    }

    public final String getHindiTeekaShabadArthFontColor() {
        return String.format("#%08x", this.mHindiTeekaShabadArthFontColor);
    }

    public final String getRGBHindiTeekaShabadArthFontColor() {
        String hexString = Integer.toHexString(this.mHindiTeekaShabadArthFontColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntHindiTeekaShabadArthFontColor() {
        return this.mHindiTeekaShabadArthFontColor;
    }

    public final void setHindiTeekaShabadArthFontColor(int mHindiTeekaShabadArthFontColor) {
        this.mHindiTeekaShabadArthFontColor = mHindiTeekaShabadArthFontColor;
    }

    /**
     * The highlight pair is loaded from its own two columns and does not depend on the background
     * colour.
     */
    public final String getHighlightBackgroundColor() {
        return String.format("#%08x", this.mHighlightBackgroundColor);
    }

    public final String getRGBHighlightBackgroundColor() {
        String hexString = Integer.toHexString(this.mHighlightBackgroundColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntHighlightBackgroundColor() {
        return this.mHighlightBackgroundColor;
    }

    public final void setHighlightBackgroundColor(int mHighlightBackgroundColor) {
        this.mHighlightBackgroundColor = mHighlightBackgroundColor;
    }

    public final String getHighlightForegroundColor() {
        return String.format("#%08x", this.mHighlightForegroundColor);
    }

    public final String getRGBHighlightForegroundColor() {
        String hexString = Integer.toHexString(this.mHighlightForegroundColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final void setHighlightForegroundColor(int mHighlightForegroundColor) {
        this.mHighlightForegroundColor = mHighlightForegroundColor;
    }

    public final String getNavBarTintColor() {
        return String.format("#%08x", this.mNavBarTintColor);
    }

    public final int getIntNavBarTintColor() {
        return this.mNavBarTintColor;
    }

    public final void setNavBarTintColor(int mNavBarTintColor) {
        this.mNavBarTintColor = mNavBarTintColor;
    }

    public final String getStatusBarTintColor() {
        return String.format("#%08x", this.mStatusBarTintColor);
    }

    public final int getIntStatusBarTintColor() {
        return this.mStatusBarTintColor;
    }

    public final void setStatusBarTintColor(int mStatusBarTintColor) {
        this.mStatusBarTintColor = mStatusBarTintColor;
    }

    public final Font getEnglishFont() {
        return mEnglishFont;
    }

    public final Font getEnglishTransliterationFont() {
        return mEnglishTransliterationFont;
    }

    /**
     * Null until setGurmukhiFont runs; the kosh title, detail and meta font getters return this
     * same object.
     */
    public final Font getGurmukhiFont() {
        return mGurmukhiFont;
    }

    /**
     * Also changes the kosh title, detail and meta fonts, since their getters read this field.
     */
    public final void setGurmukhiFont(Font mGurmukhiFont) {
        this.mGurmukhiFont = mGurmukhiFont;
    }

    public final Font getPunjabiTransFont() {
        return mPunjabiTransFont;
    }

    public final void setPunjabiTransFont(Font mPunjabiTransFont) {
        this.mPunjabiTransFont = mPunjabiTransFont;
    }

    public final Font getPunjabiTeekaFont() {
        return mPunjabiTeekaFont;
    }

    public final void setPunjabiTeekaFont(Font mPunjabiTeekaFont) {
        this.mPunjabiTeekaFont = mPunjabiTeekaFont;
    }

    public final Font getFaridkotTeekaFont() {
        return mFaridkotTeekaFont;
    }

    public final void setFaridkotTeekaFont(Font mFaridkotTeekaFont) {
        this.mFaridkotTeekaFont = mFaridkotTeekaFont;
    }

    /**
     * Kosh word titles reuse the Gurmukhi font rather than a field of their own, as do the detail
     * and meta fonts; only the illustration font is stored separately.
     */
    public final Font getKoshWordTitleFont() {
        return mGurmukhiFont;
    }

    public final Font getKoshWordDetailFont() {
        return mGurmukhiFont;
    }

    /**
     * The one kosh font with its own field and column; it is null until
     * setKoshWordIllustrationFont runs.
     */
    public final Font getKoshWordIllustrationFont() {
        return mKoshWordIllustrationFont;
    }

    public final void setKoshWordIllustrationFont(Font mKoshWordIllustrationFont) {
        this.mKoshWordIllustrationFont = mKoshWordIllustrationFont;
    }

    public final Font getKoshWordIllustrationMetaFont() {
        return mGurmukhiFont;
    }

    public final Font getHindiFont() {
        return mHindiFont;
    }

    public final void setHindiFont(Font mHindiFont) {
        this.mHindiFont = mHindiFont;
    }

    /**
     * Fixed sans serif instance with no setter, so a theme row cannot change the Hindi translation
     * font.
     */
    public final Font getHindiTransFont() {
        return mHindiTransFont;
    }

    public final Font getHindiTeekaFont() {
        return mHindiTeekaFont;
    }

    /**
     * Returns the scaled base size; getTagFontSize returns the same value for Gurmukhi with a
     * non-heading tag, and the kosh sizes are derived from it.
     */
    public int getGurmukhiFontSize() {
        return mGurmukhiFontSize;
    }

    /**
     * Writes the base only: H1 to H3 keep their old values until a scaling pass recomputes them,
     * while the kosh sizes follow at once because they are derived on each read.
     */
    public void setGurmukhiFontSize(int gurmukhiFontSize) {
        this.mGurmukhiFontSize = gurmukhiFontSize;
    }

    public int getPunjabiTransFontSize() {
        return mPunjabiTransFontSize;
    }

    public void setPunjabiTransFontSize(int punjabiTransFontSize) {
        this.mPunjabiTransFontSize = punjabiTransFontSize;
    }

    public int getPunjabiTeekaBhavArthFontSize() {
        return mPunjabiTeekaBhavArthFontSize;
    }

    public void setPunjabiTeekaBhavArthFontSize(int punjabiTeekaBhavArthFontSize) {
        this.mPunjabiTeekaBhavArthFontSize = punjabiTeekaBhavArthFontSize;
    }

    public int getPunjabiTeekaShabadArthFontSize() {
        return mPunjabiTeekaShabadArthFontSize;
    }

    public void setPunjabiTeekaShabadArthFontSize(int punjabiTeekaShabadArthFontSize) {
        this.mPunjabiTeekaShabadArthFontSize = punjabiTeekaShabadArthFontSize;
    }

    public int getFaridkotTeekaFontSize() {
        return mFaridkotTeekaFontSize;
    }

    public void setFaridkotTeekaFontSize(int faridkotTeekaFontSize) {
        this.mFaridkotTeekaFontSize = faridkotTeekaFontSize;
    }

    /**
     * Derived on each call from the Gurmukhi base with float math and truncation; a base of 26
     * gives (int)(31.2) = 31.
     */
    public int getKoshWordTitleFontSize() {
        return (int) (mGurmukhiFontSize * 1.2f);
    }

    /**
     * Builds on the detail size, which equals the Gurmukhi base, so a base of 26 gives (int)(28.6)
     * = 28.
     */
    public int getKoshHorRoopFontSize() {
        return (int) (getKoshWordDetailFontSize() * 1.1f);
    }

    /**
     * No separate field exists, so kosh detail text is always the same size as the Gurmukhi base.
     */
    public int getKoshWordDetailFontSize() {
        return mGurmukhiFontSize;
    }

    /**
     * A Gurmukhi base of 26 gives (int)(23.4) = 23.
     */
    public int getKoshWordIllustrationFontSize() {
        return (int) (mGurmukhiFontSize * 0.9f);
    }

    /**
     * A Gurmukhi base of 26 gives (int)(18.2) = 18, and a base of 1 truncates to 0.
     */
    public int getKoshWordIllustrationMetaFontSize() {
        return (int) (mGurmukhiFontSize * 0.7f);
    }

    public int getHindiFontSize() {
        return mHindiFontSize;
    }

    /**
     * Direct setter: the Hindi heading sizes keep their old values until a scaling pass recomputes
     * them from the new base.
     */
    public void setHindiFontSize(int hindiMainFontSize) {
        this.mHindiFontSize = hindiMainFontSize;
    }

    public int getHindiTransFontSize() {
        return mHindiTransFontSize;
    }

    public void setHindiTransFontSize(int hindiTransFontSize) {
        this.mHindiTransFontSize = hindiTransFontSize;
    }

    public int getHindiTeekaBhavArthFontSize() {
        return mHindiTeekaBhavArthFontSize;
    }

    public void setHindiTeekaBhavArthFontSize(int hindiTeekaBhavArthFontSize) {
        this.mHindiTeekaBhavArthFontSize = hindiTeekaBhavArthFontSize;
    }

    public int getHindiTeekaShabadArthFontSize() {
        return mHindiTeekaShabadArthFontSize;
    }

    public void setHindiTeekaShabadArthFontSize(int hindiTeekaShabadArthFontSize) {
        this.mHindiTeekaShabadArthFontSize = hindiTeekaShabadArthFontSize;
    }

    /**
     * Also the base size for the ENGLISH content type: getTagFontSize returns it for non-heading
     * English tags, and setTagFontSize with NONE writes it.
     */
    public int getEnglishTransFontSize() {
        return mEnglishTransFontSize;
    }

    public void setEnglishTransFontSize(int englishFontSize) {
        this.mEnglishTransFontSize = englishFontSize;
    }

    public int getEnglishTransliterationFontSize() {
        return mEnglishTransliterationFontSize;
    }

    public void setEnglishTransliterationFontSize(int englishTransliterationFontSize) {
        this.mEnglishTransliterationFontSize = englishTransliterationFontSize;
    }

    /**
     * Writes one size chosen by content type and tag type. H1 to H3 write the heading fields
     * directly, NONE goes through the matching base size setter, and any other tag type is
     * ignored. A null contentType or tagType makes the enum switch throw NullPointerException. For
     * example, (GURMUKHI, H2, 30) sets the Gurmukhi H2 size, and a later getTagFontSize with the
     * same pair returns 30 until a scaling pass replaces it.
     */
    public void setTagFontSize(FormattedLine.ContentType contentType, FormattedLine.TagType tagType,
                               int size) {
        // Unlike getTagFontSize, a content type without a case here reaches the outer default and
        // changes nothing instead of throwing.
        switch (contentType) {
            case GURMUKHI:
                switch (tagType) {
                    case H1:
                        mGurmukhiH1FontSize = size;
                        break;
                    case H2:
                        mGurmukhiH2FontSize = size;
                        break;
                    case H3:
                        mGurmukhiH3FontSize = size;
                        break;
                    case NONE:
                        // NONE updates the Gurmukhi base, from which the kosh size getters derive,
                        // so this also changes every kosh text size.
                        setGurmukhiFontSize(size);
                    default:
                        break;
                }
                break;
            case PUNJABI_TRANSLATION:
                switch (tagType) {
                    case H1:
                        mPunjabiTransH1FontSize = size;
                        break;
                    case H2:
                        mPunjabiTransH2FontSize = size;
                        break;
                    case H3:
                        mPunjabiTransH3FontSize = size;
                        break;
                    case NONE:
                        setPunjabiTransFontSize(size);
                    default:
                        break;
                }
                break;
            case PUNJABI_TEEKA_BHAV_ARTH:
                switch (tagType) {
                    case H1:
                        mPunjabiTeekaBhavArthH1FontSize = size;
                        break;
                    case H2:
                        mPunjabiTeekaBhavArthH2FontSize = size;
                        break;
                    case H3:
                        mPunjabiTeekaBhavArthH3FontSize = size;
                        break;
                    case NONE:
                        setPunjabiTeekaBhavArthFontSize(size);
                    default:
                        break;
                }
                break;
            case PUNJABI_TEEKA_SHABAD_ARTH:
                switch (tagType) {
                    case H1:
                        mPunjabiTeekaShabadArthH1FontSize = size;
                        break;
                    case H2:
                        mPunjabiTeekaShabadArthH2FontSize = size;
                        break;
                    case H3:
                        mPunjabiTeekaShabadArthH3FontSize = size;
                        break;
                    case NONE:
                        setPunjabiTeekaShabadArthFontSize(size);
                    default:
                        break;
                }
                break;
            case FARIDKOT_TEEKA:
                switch (tagType) {
                    case H1:
                        mFaridkotTeekaH1FontSize = size;
                        break;
                    case H2:
                        mFaridkotTeekaH2FontSize = size;
                        break;
                    case H3:
                        mFaridkotTeekaH3FontSize = size;
                        break;
                    case NONE:
                        setFaridkotTeekaFontSize(size);
                    default:
                        break;
                }
                break;
            case HINDI:
                switch (tagType) {
                    case H1:
                        mHindiH1FontSize = size;
                        break;
                    case H2:
                        mHindiH2FontSize = size;
                        break;
                    case H3:
                        mHindiH3FontSize = size;
                        break;
                    case NONE:
                        setHindiFontSize(size);
                    default:
                        break;
                }
                break;
            case HINDI_TRANSLATION:
                switch (tagType) {
                    case H1:
                        mHindiTransH1FontSize = size;
                        break;
                    case H2:
                        mHindiTransH2FontSize = size;
                        break;
                    case H3:
                        mHindiTransH3FontSize = size;
                        break;
                    case NONE:
                        setHindiTransFontSize(size);
                    default:
                        break;
                }
                break;
            case HINDI_TEEKA_BHAV_ARTH:
                switch (tagType) {
                    case H1:
                        mHindiTeekaBhavArthH1FontSize = size;
                        break;
                    case H2:
                        mHindiTeekaBhavArthH2FontSize = size;
                        break;
                    case H3:
                        mHindiTeekaBhavArthH3FontSize = size;
                        break;
                    case NONE:
                        setHindiTeekaBhavArthFontSize(size);
                    default:
                        break;
                }
                break;
            case HINDI_TEEKA_SHABAD_ARTH:
                switch (tagType) {
                    case H1:
                        mHindiTeekaShabadArthH1FontSize = size;
                        break;
                    case H2:
                        mHindiTeekaShabadArthH2FontSize = size;
                        break;
                    case H3:
                        mHindiTeekaShabadArthH3FontSize = size;
                        break;
                    case NONE:
                        setHindiTeekaShabadArthFontSize(size);
                    default:
                        break;
                }
                break;
            case ENGLISH:
                switch (tagType) {
                    case H1:
                        mEnglishH1FontSize = size;
                        break;
                    case H2:
                        mEnglishH2FontSize = size;
                        break;
                    case H3:
                        mEnglishH3FontSize = size;
                        break;
                    case NONE:
                        // For ENGLISH, NONE writes the English translation base, which is what
                        // getTagFontSize returns for non-heading English tags.
                        setEnglishTransFontSize(size);
                    default:
                        break;
                }
                break;
            case ENGLISH_TRANSLITERATION:
                switch (tagType) {
                    case H1:
                        mEnglishTransliterationH1FontSize = size;
                        break;
                    case H2:
                        mEnglishTransliterationH2FontSize = size;
                        break;
                    case H3:
                        mEnglishTransliterationH3FontSize = size;
                        break;
                    case NONE:
                        setEnglishTransliterationFontSize(size);
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the size for one content type and tag type, testing content types in order by
     * identity. Within a match, H1 to H3 return the heading fields and any other tag type, NONE
     * included, falls back to the base size. A null tagType throws NullPointerException from the
     * switch once a content type matches, and a content type with no branch reaches the throw at
     * the end.
     */
    public int getTagFontSize(FormattedLine.ContentType contentType,
                              FormattedLine.TagType tagType) {
        if (FormattedLine.ContentType.GURMUKHI == contentType) {
            switch (tagType) {
                case H1:
                    return mGurmukhiH1FontSize;
                case H2:
                    return mGurmukhiH2FontSize;
                case H3:
                    return mGurmukhiH3FontSize;
                default:
                    // For example, after setTagFontSize(GURMUKHI, NONE, 30), a non-heading
                    // Gurmukhi tag returns 30 here.
                    return mGurmukhiFontSize;
            }
        }

        if (FormattedLine.ContentType.PUNJABI_TRANSLATION == contentType) {
            switch (tagType) {
                case H1:
                    return mPunjabiTransH1FontSize;
                case H2:
                    return mPunjabiTransH2FontSize;
                case H3:
                    return mPunjabiTransH3FontSize;
                default:
                    return mPunjabiTransFontSize;
            }
        }

        if (FormattedLine.ContentType.PUNJABI_TEEKA_BHAV_ARTH == contentType) {
            switch (tagType) {
                case H1:
                    return mPunjabiTeekaBhavArthH1FontSize;
                case H2:
                    return mPunjabiTeekaBhavArthH2FontSize;
                case H3:
                    return mPunjabiTeekaBhavArthH3FontSize;
                default:
                    return mPunjabiTeekaBhavArthFontSize;
            }
        }

        if (FormattedLine.ContentType.PUNJABI_TEEKA_SHABAD_ARTH == contentType) {
            switch (tagType) {
                case H1:
                    return mPunjabiTeekaShabadArthH1FontSize;
                case H2:
                    return mPunjabiTeekaShabadArthH2FontSize;
                case H3:
                    return mPunjabiTeekaShabadArthH3FontSize;
                default:
                    return mPunjabiTeekaShabadArthFontSize;
            }
        }

        if (FormattedLine.ContentType.FARIDKOT_TEEKA == contentType) {
            switch (tagType) {
                case H1:
                    return mFaridkotTeekaH1FontSize;
                case H2:
                    return mFaridkotTeekaH2FontSize;
                case H3:
                    return mFaridkotTeekaH3FontSize;
                default:
                    return mFaridkotTeekaFontSize;
            }
        }

        if (FormattedLine.ContentType.HINDI == contentType) {
            switch (tagType) {
                case H1:
                    return mHindiH1FontSize;
                case H2:
                    return mHindiH2FontSize;
                case H3:
                    return mHindiH3FontSize;
                default:
                    return mHindiFontSize;
            }
        }

        if (FormattedLine.ContentType.HINDI_TRANSLATION == contentType) {
            switch (tagType) {
                case H1:
                    return mHindiTransH1FontSize;
                case H2:
                    return mHindiTransH2FontSize;
                case H3:
                    return mHindiTransH3FontSize;
                default:
                    return mHindiTransFontSize;
            }
        }

        if (FormattedLine.ContentType.HINDI_TEEKA_BHAV_ARTH == contentType) {
            switch (tagType) {
                case H1:
                    return mHindiTeekaBhavArthH1FontSize;
                case H2:
                    return mHindiTeekaBhavArthH2FontSize;
                case H3:
                    return mHindiTeekaBhavArthH3FontSize;
                default:
                    return mHindiTeekaBhavArthFontSize;
            }
        }

        if (FormattedLine.ContentType.HINDI_TEEKA_SHABAD_ARTH == contentType) {
            switch (tagType) {
                case H1:
                    return mHindiTeekaShabadArthH1FontSize;
                case H2:
                    return mHindiTeekaShabadArthH2FontSize;
                case H3:
                    return mHindiTeekaShabadArthH3FontSize;
                default:
                    return mHindiTeekaShabadArthFontSize;
            }
        }

        if (FormattedLine.ContentType.ENGLISH == contentType) {
            switch (tagType) {
                case H1:
                    return mEnglishH1FontSize;
                case H2:
                    return mEnglishH2FontSize;
                case H3:
                    return mEnglishH3FontSize;
                default:
                    return mEnglishTransFontSize;
            }
        }

        if (FormattedLine.ContentType.ENGLISH_TRANSLITERATION == contentType) {
            switch (tagType) {
                case H1:
                    return mEnglishTransliterationH1FontSize;
                case H2:
                    return mEnglishTransliterationH2FontSize;
                case H3:
                    return mEnglishTransliterationH3FontSize;
                default:
                    return mEnglishTransliterationFontSize;
            }
        }

        // Reached only when no branch matched. A null contentType also arrives here, and then
        // contentType.name() throws NullPointerException instead of the IllegalArgumentException.
        throw new IllegalArgumentException("Content Type: " + contentType.name() + " not supported");
    }

    /**
     * Heading colour getters offer only the alpha-keeping hex string and the int; there is no RGB
     * variant for any H1 to H3 colour.
     */
    public final String getGurmukhiH1FontColor() {
        return String.format("#%08x", this.mGurmukhiH1FontColor);
    }

    public final int getIntGurmukhiH1FontColor() {
        return this.mGurmukhiH1FontColor;
    }

    public final void setGurmukhiH1FontColor(int mGurmukhiH1FontColor) {
        this.mGurmukhiH1FontColor = mGurmukhiH1FontColor;
    }

    public final String getGurmukhiH2FontColor() {
        return String.format("#%08x", this.mGurmukhiH2FontColor);
    }

    public final int getIntGurmukhiH2FontColor() {
        return this.mGurmukhiH2FontColor;
    }

    public final void setGurmukhiH2FontColor(int mGurmukhiH2FontColor) {
        this.mGurmukhiH2FontColor = mGurmukhiH2FontColor;
    }

    public final String getGurmukhiH3FontColor() {
        return String.format("#%08x", this.mGurmukhiH3FontColor);
    }

    public final int getIntGurmukhiH3FontColor() {
        return this.mGurmukhiH3FontColor;
    }

    public final void setGurmukhiH3FontColor(int mGurmukhiH3FontColor) {
        this.mGurmukhiH3FontColor = mGurmukhiH3FontColor;
    }

    public final String getPunjabiTransH1FontColor() {
        return String.format("#%08x", this.mPunjabiTransH1FontColor);
    }

    public final int getIntPunjabiTransH1FontColor() {
        return this.mPunjabiTransH1FontColor;
    }

    public final void setPunjabiTransH1FontColor(int mPunjabiTransH1FontColor) {
        this.mPunjabiTransH1FontColor = mPunjabiTransH1FontColor;
    }

    public final String getPunjabiTransH2FontColor() {
        return String.format("#%08x", this.mPunjabiTransH2FontColor);
    }

    public final int getIntPunjabiTransH2FontColor() {
        return this.mPunjabiTransH2FontColor;
    }

    public final void setPunjabiTransH2FontColor(int mPunjabiTransH2FontColor) {
        this.mPunjabiTransH2FontColor = mPunjabiTransH2FontColor;
    }

    public final String getPunjabiTransH3FontColor() {
        return String.format("#%08x", this.mPunjabiTransH3FontColor);
    }

    public final int getIntPunjabiTransH3FontColor() {
        return this.mPunjabiTransH3FontColor;
    }

    public final void setPunjabiTransH3FontColor(int mPunjabiTransH3FontColor) {
        this.mPunjabiTransH3FontColor = mPunjabiTransH3FontColor;
    }

    public final String getPunjabiTeekaBhavArthH1FontColor() {
        return String.format("#%08x", this.mPunjabiTeekaBhavArthH1FontColor);
    }

    public final int getIntPunjabiTeekaBhavArthH1FontColor() {
        return this.mPunjabiTeekaBhavArthH1FontColor;
    }

    public final void setPunjabiTeekaBhavArthH1FontColor(int mPunjabiTeekaBhavArthH1FontColor) {
        this.mPunjabiTeekaBhavArthH1FontColor = mPunjabiTeekaBhavArthH1FontColor;
    }

    public final String getPunjabiTeekaBhavArthH2FontColor() {
        return String.format("#%08x", this.mPunjabiTeekaBhavArthH2FontColor);
    }

    public final int getIntPunjabiTeekaBhavArthH2FontColor() {
        return this.mPunjabiTeekaBhavArthH2FontColor;
    }

    public final void setPunjabiTeekaBhavArthH2FontColor(int mPunjabiTeekaBhavArthH2FontColor) {
        this.mPunjabiTeekaBhavArthH2FontColor = mPunjabiTeekaBhavArthH2FontColor;
    }

    public final String getPunjabiTeekaBhavArthH3FontColor() {
        return String.format("#%08x", this.mPunjabiTeekaBhavArthH3FontColor);
    }

    public final int getIntPunjabiTeekaBhavArthH3FontColor() {
        return this.mPunjabiTeekaBhavArthH3FontColor;
    }

    public final void setPunjabiTeekaBhavArthH3FontColor(int mPunjabiTeekaBhavArthH3FontColor) {
        this.mPunjabiTeekaBhavArthH3FontColor = mPunjabiTeekaBhavArthH3FontColor;
    }

    public final String getPunjabiTeekaShabadArthH1FontColor() {
        return String.format("#%08x", this.mPunjabiTeekaShabadArthH1FontColor);
    }

    public final int getIntPunjabiTeekaShabadArthH1FontColor() {
        return this.mPunjabiTeekaShabadArthH1FontColor;
    }

    public final void setPunjabiTeekaShabadArthH1FontColor(int mPunjabiTeekaShabadArthH1FontColor) {
        this.mPunjabiTeekaShabadArthH1FontColor = mPunjabiTeekaShabadArthH1FontColor;
    }

    public final String getPunjabiTeekaShabadArthH2FontColor() {
        return String.format("#%08x", this.mPunjabiTeekaShabadArthH2FontColor);
    }

    public final int getIntPunjabiTeekaShabadArthH2FontColor() {
        return this.mPunjabiTeekaShabadArthH2FontColor;
    }

    public final void setPunjabiTeekaShabadArthH2FontColor(int mPunjabiTeekaShabadArthH2FontColor) {
        this.mPunjabiTeekaShabadArthH2FontColor = mPunjabiTeekaShabadArthH2FontColor;
    }

    public final String getPunjabiTeekaShabadArthH3FontColor() {
        return String.format("#%08x", this.mPunjabiTeekaShabadArthH3FontColor);
    }

    public final int getIntPunjabiTeekaShabadArthH3FontColor() {
        return this.mPunjabiTeekaShabadArthH3FontColor;
    }

    public final void setPunjabiTeekaShabadArthH3FontColor(int mPunjabiTeekaShabadArthH3FontColor) {
        this.mPunjabiTeekaShabadArthH3FontColor = mPunjabiTeekaShabadArthH3FontColor;
    }

    public final String getFaridkotTeekaH1FontColor() {
        return String.format("#%08x", this.mFaridkotTeekaH1FontColor);
    }

    public final int getIntFaridkotTeekaH1FontColor() {
        return this.mFaridkotTeekaH1FontColor;
    }

    public final void setFaridkotTeekaH1FontColor(int mFaridkotTeekaH1FontColor) {
        this.mFaridkotTeekaH1FontColor = mFaridkotTeekaH1FontColor;
    }

    public final String getFaridkotTeekaH2FontColor() {
        return String.format("#%08x", this.mFaridkotTeekaH2FontColor);
    }

    public final int getIntFaridkotTeekaH2FontColor() {
        return this.mFaridkotTeekaH2FontColor;
    }

    public final void setFaridkotTeekaH2FontColor(int mFaridkotTeekaH2FontColor) {
        this.mFaridkotTeekaH2FontColor = mFaridkotTeekaH2FontColor;
    }

    public final String getFaridkotTeekaH3FontColor() {
        return String.format("#%08x", this.mFaridkotTeekaH3FontColor);
    }

    public final int getIntFaridkotTeekaH3FontColor() {
        return this.mFaridkotTeekaH3FontColor;
    }

    public final void setFaridkotTeekaH3FontColor(int mFaridkotTeekaH3FontColor) {
        this.mFaridkotTeekaH3FontColor = mFaridkotTeekaH3FontColor;
    }

    public final String getHindiH1FontColor() {
        return String.format("#%08x", this.mHindiH1FontColor);
    }

    public final int getIntHindiH1FontColor() {
        return this.mHindiH1FontColor;
    }

    public final void setHindiH1FontColor(int mHindiH1FontColor) {
        this.mHindiH1FontColor = mHindiH1FontColor;
    }

    public final String getHindiH2FontColor() {
        return String.format("#%08x", this.mHindiH2FontColor);
    }

    public final int getIntHindiH2FontColor() {
        return this.mHindiH2FontColor;
    }

    public final void setHindiH2FontColor(int mHindiH2FontColor) {
        this.mHindiH2FontColor = mHindiH2FontColor;
    }

    public final String getHindiH3FontColor() {
        return String.format("#%08x", this.mHindiH3FontColor);
    }

    public final int getIntHindiH3FontColor() {
        return this.mHindiH3FontColor;
    }

    public final void setHindiH3FontColor(int mHindiH3FontColor) {
        this.mHindiH3FontColor = mHindiH3FontColor;
    }

    public final String getHindiTransH1FontColor() {
        return String.format("#%08x", this.mHindiTransH1FontColor);
    }

    public final int getIntHindiTransH1FontColor() {
        return this.mHindiTransH1FontColor;
    }

    public final void setHindiTransH1FontColor(int mHindiTransH1FontColor) {
        this.mHindiTransH1FontColor = mHindiTransH1FontColor;
    }

    public final String getHindiTransH2FontColor() {
        return String.format("#%08x", this.mHindiTransH2FontColor);
    }

    public final int getIntHindiTransH2FontColor() {
        return this.mHindiTransH2FontColor;
    }

    public final void setHindiTransH2FontColor(int mHindiTransH2FontColor) {
        this.mHindiTransH2FontColor = mHindiTransH2FontColor;
    }

    public final String getHindiTransH3FontColor() {
        return String.format("#%08x", this.mHindiTransH3FontColor);
    }

    public final int getIntHindiTransH3FontColor() {
        return this.mHindiTransH3FontColor;
    }

    public final void setHindiTransH3FontColor(int mHindiTransH3FontColor) {
        this.mHindiTransH3FontColor = mHindiTransH3FontColor;
    }

    public final String getHindiTeekaBhavArthH1FontColor() {
        return String.format("#%08x", this.mHindiTeekaBhavArthH1FontColor);
    }

    public final int getIntHindiTeekaBhavArthH1FontColor() {
        return this.mHindiTeekaBhavArthH1FontColor;
    }

    public final void setHindiTeekaBhavArthH1FontColor(int mHindiTeekaBhavArthH1FontColor) {
        this.mHindiTeekaBhavArthH1FontColor = mHindiTeekaBhavArthH1FontColor;
    }

    public final String getHindiTeekaBhavArthH2FontColor() {
        return String.format("#%08x", this.mHindiTeekaBhavArthH2FontColor);
    }

    public final int getIntHindiTeekaBhavArthH2FontColor() {
        return this.mHindiTeekaBhavArthH2FontColor;
    }

    public final void setHindiTeekaBhavArthH2FontColor(int mHindiTeekaBhavArthH2FontColor) {
        this.mHindiTeekaBhavArthH2FontColor = mHindiTeekaBhavArthH2FontColor;
    }

    public final String getHindiTeekaBhavArthH3FontColor() {
        return String.format("#%08x", this.mHindiTeekaBhavArthH3FontColor);
    }

    public final int getIntHindiTeekaBhavArthH3FontColor() {
        return this.mHindiTeekaBhavArthH3FontColor;
    }

    public final void setHindiTeekaBhavArthH3FontColor(int mHindiTeekaBhavArthH3FontColor) {
        this.mHindiTeekaBhavArthH3FontColor = mHindiTeekaBhavArthH3FontColor;
    }

    public final String getHindiTeekaShabadArthH1FontColor() {
        return String.format("#%08x", this.mHindiTeekaShabadArthH1FontColor);
    }

    public final int getIntHindiTeekaShabadArthH1FontColor() {
        return this.mHindiTeekaShabadArthH1FontColor;
    }

    public final void setHindiTeekaShabadArthH1FontColor(int mHindiTeekaShabadArthH1FontColor) {
        this.mHindiTeekaShabadArthH1FontColor = mHindiTeekaShabadArthH1FontColor;
    }

    public final String getHindiTeekaShabadArthH2FontColor() {
        return String.format("#%08x", this.mHindiTeekaShabadArthH2FontColor);
    }

    public final int getIntHindiTeekaShabadArthH2FontColor() {
        return this.mHindiTeekaShabadArthH2FontColor;
    }

    public final void setHindiTeekaShabadArthH2FontColor(int mHindiTeekaShabadArthH2FontColor) {
        this.mHindiTeekaShabadArthH2FontColor = mHindiTeekaShabadArthH2FontColor;
    }

    public final String getHindiTeekaShabadArthH3FontColor() {
        return String.format("#%08x", this.mHindiTeekaShabadArthH3FontColor);
    }

    public final int getIntHindiTeekaShabadArthH3FontColor() {
        return this.mHindiTeekaShabadArthH3FontColor;
    }

    public final void setHindiTeekaShabadArthH3FontColor(int mHindiTeekaShabadArthH3FontColor) {
        this.mHindiTeekaShabadArthH3FontColor = mHindiTeekaShabadArthH3FontColor;
    }

    public final String getEnglishH1FontColor() {
        return String.format("#%08x", this.mEnglishH1FontColor);
    }

    public final int getIntEnglishH1FontColor() {
        return this.mEnglishH1FontColor;
    }

    public final void setEnglishH1FontColor(int mEnglishH1FontColor) {
        this.mEnglishH1FontColor = mEnglishH1FontColor;
    }

    public final String getEnglishH2FontColor() {
        return String.format("#%08x", this.mEnglishH2FontColor);
    }

    public final int getIntEnglishH2FontColor() {
        return this.mEnglishH2FontColor;
    }

    public final void setEnglishH2FontColor(int mEnglishH2FontColor) {
        this.mEnglishH2FontColor = mEnglishH2FontColor;
    }

    public final String getEnglishH3FontColor() {
        return String.format("#%08x", this.mEnglishH3FontColor);
    }

    public final int getIntEnglishH3FontColor() {
        return this.mEnglishH3FontColor;
    }

    public final void setEnglishH3FontColor(int mEnglishH3FontColor) {
        this.mEnglishH3FontColor = mEnglishH3FontColor;
    }

    public final String getEnglishTransliterationH1FontColor() {
        return String.format("#%08x", this.mEnglishTransliterationH1FontColor);
    }

    public final int getIntEnglishTransliterationH1FontColor() {
        return this.mEnglishTransliterationH1FontColor;
    }

    public final void setEnglishTransliterationH1FontColor(int mEnglishTransliterationH1FontColor) {
        this.mEnglishTransliterationH1FontColor = mEnglishTransliterationH1FontColor;
    }

    public final String getEnglishTransliterationH2FontColor() {
        return String.format("#%08x", this.mEnglishTransliterationH2FontColor);
    }

    public final int getIntEnglishTransliterationH2FontColor() {
        return this.mEnglishTransliterationH2FontColor;
    }

    public final void setEnglishTransliterationH2FontColor(int mEnglishTransliterationH2FontColor) {
        this.mEnglishTransliterationH2FontColor = mEnglishTransliterationH2FontColor;
    }

    public final String getEnglishTransliterationH3FontColor() {
        return String.format("#%08x", this.mEnglishTransliterationH3FontColor);
    }

    public final int getIntEnglishTransliterationH3FontColor() {
        return this.mEnglishTransliterationH3FontColor;
    }

    public final void setEnglishTransliterationH3FontColor(int mEnglishTransliterationH3FontColor) {
        this.mEnglishTransliterationH3FontColor = mEnglishTransliterationH3FontColor;
    }

    /**
     * Selector colour from the theme row, exposed only as hex with alpha and as the raw int.
     */
    public final String getSelectorColor() {
        return String.format("#%08x", this.mSelectorColor);
    }

    public final int getIntSelectorColor() {
        return this.mSelectorColor;
    }

    public final void setSelectorColor(int mSelectorColor) {
        this.mSelectorColor = mSelectorColor;
    }

    public final String getGranthViewBorderColor() {
        return String.format("#%08x", this.mGranthViewBorderColor);
    }

    public final int getIntGranthViewBorderColor() {
        return this.mGranthViewBorderColor;
    }

    public final void setGranthViewBorderColor(int mGranthViewBorderColor) {
        this.mGranthViewBorderColor = mGranthViewBorderColor;
    }

    /**
     * The long and short vishraam colours are among the colours that also have an RGB getter,
     * which drops alpha.
     */
    public final String getLongVishraamColor() {
        return String.format("#%08x", this.mLongVishraamColor);
    }

    public final String getRGBLongVishraamColor() {
        String hexString = Integer.toHexString(this.mLongVishraamColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntLongVishraamColor() {
        return this.mLongVishraamColor;
    }

    public final void setLongVishraamColor(int mLongVishraamColor) {
        this.mLongVishraamColor = mLongVishraamColor;
    }

    public final String getShortVishraamColor() {
        return String.format("#%08x", this.mShortVishraamColor);
    }

    public final String getRGBShortVishraamColor() {
        String hexString = Integer.toHexString(this.mShortVishraamColor | 0xFF000000);
        return '#' + hexString.substring(2);
    }

    public final int getIntShortVishraamColor() {
        return this.mShortVishraamColor;
    }

    public final void setShortVishraamColor(int mShortVishraamColor) {
        this.mShortVishraamColor = mShortVishraamColor;
    }

    /**
     * Sets the eleven base sizes to the given sizes times fontScale, truncated to int, then sets
     * H1, H2 and H3 for each content type as a fixed multiple of a scaled base. Gurmukhi, Hindi
     * and English use 1.4, 1.18 and 1.1, and the other content types use 1.3, 1.15 and 1.1.
     * Because headings are rewritten on every call, sizes set earlier through setTagFontSize are
     * lost. A scale of 0 makes every base and heading size 0.
     */
    public final void scaleOtherFontsWithRespectToPrimaryFonts(int gurmukhiFontSize,
                                                               int punjabiTranslationFontSize,
                                                               int punjabiTeekaBhavArthFontSize,
                                                               int punjabiTeekaShabadArthFontSize,
                                                               int faridkotFontSize,
                                                               int hindiFontSize,
                                                               int hindiTranslationFontSize,
                                                               int hindiTeekaBhavArthFontSize,
                                                               int hindiTeekaShabadArthFontSize,
                                                               int englishTranslationFontSize,
                                                               int englishTranslitrationFontSize,
                                                               float fontScale) {
        // Stored before any multiplication, because every base size computed below reads this
        // field rather than the fontScale parameter.
        this.mFontScale = fontScale;
        // The cast truncates toward zero, so a size of 16 at scale 1.1f is (int)(17.6) = 17, not
        // 18.
        setGurmukhiFontSize((int) (gurmukhiFontSize * this.mFontScale));
        setPunjabiTransFontSize((int) (punjabiTranslationFontSize * this.mFontScale));
        setPunjabiTeekaBhavArthFontSize((int) (punjabiTeekaBhavArthFontSize * this.mFontScale));
        setPunjabiTeekaShabadArthFontSize((int) (punjabiTeekaShabadArthFontSize * this.mFontScale));
        setFaridkotTeekaFontSize((int) (faridkotFontSize * this.mFontScale));
        setHindiFontSize((int) (hindiFontSize * this.mFontScale));
        setHindiTransFontSize((int) (hindiTranslationFontSize * this.mFontScale));
        setHindiTeekaBhavArthFontSize((int) (hindiTeekaBhavArthFontSize * this.mFontScale));
        setHindiTeekaShabadArthFontSize((int) (hindiTeekaShabadArthFontSize * this.mFontScale));
        setEnglishTransFontSize((int) (englishTranslationFontSize * this.mFontScale));
        setEnglishTransliterationFontSize((int) (englishTranslitrationFontSize * this.mFontScale));

        // Headings derive from the already scaled base, so the scale applies once. For example,
        // Gurmukhi 26 at scale 1.5 gives a base of 39, and H1 becomes (int)(39 * 1.4) = 54.
        setTagFontSize(FormattedLine.ContentType.GURMUKHI,
                FormattedLine.TagType.H1,
                (int) (getGurmukhiFontSize() * 1.4));
        // A Punjabi translation base of 16 gives an H1 of (int)(20.8) = 20.
        setTagFontSize(FormattedLine.ContentType.PUNJABI_TRANSLATION,
                FormattedLine.TagType.H1,
                (int) (getPunjabiTransFontSize() * 1.3));
        setTagFontSize(FormattedLine.ContentType.PUNJABI_TEEKA_BHAV_ARTH,
                FormattedLine.TagType.H1,
                (int) (getPunjabiTeekaBhavArthFontSize() * 1.3));
        setTagFontSize(FormattedLine.ContentType.PUNJABI_TEEKA_SHABAD_ARTH,
                FormattedLine.TagType.H1,
                (int) (getPunjabiTeekaShabadArthFontSize() * 1.3));
        setTagFontSize(FormattedLine.ContentType.FARIDKOT_TEEKA,
                FormattedLine.TagType.H1,
                (int) (getFaridkotTeekaFontSize() * 1.3));
        setTagFontSize(FormattedLine.ContentType.HINDI,
                FormattedLine.TagType.H1,
                (int) (getHindiFontSize() * 1.4));
        setTagFontSize(FormattedLine.ContentType.HINDI_TRANSLATION,
                FormattedLine.TagType.H1,
                (int) (getPunjabiTransFontSize() * 1.3));
        setTagFontSize(FormattedLine.ContentType.HINDI_TEEKA_BHAV_ARTH,
                FormattedLine.TagType.H1,
                (int) (getPunjabiTeekaBhavArthFontSize() * 1.3));
        setTagFontSize(FormattedLine.ContentType.HINDI_TEEKA_SHABAD_ARTH,
                FormattedLine.TagType.H1,
                (int) (getPunjabiTeekaShabadArthFontSize() * 1.3));
        setTagFontSize(FormattedLine.ContentType.ENGLISH,
                FormattedLine.TagType.H1,
                (int) (getEnglishTransFontSize() * 1.4));
        setTagFontSize(FormattedLine.ContentType.ENGLISH_TRANSLITERATION,
                FormattedLine.TagType.H1,
                (int) (getEnglishTransliterationFontSize() * 1.3));

        // H2 pass: a Gurmukhi base of 26 gives (int)(30.68) = 30, and a base of 16 at 1.15 gives
        // (int)(18.4) = 18.
        setTagFontSize(FormattedLine.ContentType.GURMUKHI,
                FormattedLine.TagType.H2,
                (int) (getGurmukhiFontSize() * 1.18));
        setTagFontSize(FormattedLine.ContentType.PUNJABI_TRANSLATION,
                FormattedLine.TagType.H2,
                (int) (getPunjabiTransFontSize() * 1.15));
        setTagFontSize(FormattedLine.ContentType.PUNJABI_TEEKA_BHAV_ARTH,
                FormattedLine.TagType.H2,
                (int) (getPunjabiTeekaBhavArthFontSize() * 1.15));
        setTagFontSize(FormattedLine.ContentType.PUNJABI_TEEKA_SHABAD_ARTH,
                FormattedLine.TagType.H2,
                (int) (getPunjabiTeekaShabadArthFontSize() * 1.15));
        setTagFontSize(FormattedLine.ContentType.FARIDKOT_TEEKA,
                FormattedLine.TagType.H2,
                (int) (getFaridkotTeekaFontSize() * 1.15));
        setTagFontSize(FormattedLine.ContentType.HINDI,
                FormattedLine.TagType.H2,
                (int) (getHindiFontSize() * 1.18));
        setTagFontSize(FormattedLine.ContentType.HINDI_TRANSLATION,
                FormattedLine.TagType.H2,
                (int) (getPunjabiTransFontSize() * 1.15));
        setTagFontSize(FormattedLine.ContentType.HINDI_TEEKA_BHAV_ARTH,
                FormattedLine.TagType.H2,
                (int) (getPunjabiTeekaBhavArthFontSize() * 1.15));
        setTagFontSize(FormattedLine.ContentType.HINDI_TEEKA_SHABAD_ARTH,
                FormattedLine.TagType.H2,
                (int) (getPunjabiTeekaShabadArthFontSize() * 1.15));
        setTagFontSize(FormattedLine.ContentType.ENGLISH,
                FormattedLine.TagType.H2,
                (int) (getEnglishTransFontSize() * 1.18));
        setTagFontSize(FormattedLine.ContentType.ENGLISH_TRANSLITERATION,
                FormattedLine.TagType.H2,
                (int) (getEnglishTransliterationFontSize() * 1.15));

        // H3 pass uses 1.1 for every content type; a base of 26 gives (int)(28.6) = 28, and a base
        // of 16 gives (int)(17.6) = 17.
        setTagFontSize(FormattedLine.ContentType.GURMUKHI,
                FormattedLine.TagType.H3,
                (int) (getGurmukhiFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.PUNJABI_TRANSLATION,
                FormattedLine.TagType.H3,
                (int) (getPunjabiTransFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.PUNJABI_TEEKA_BHAV_ARTH,
                FormattedLine.TagType.H3,
                (int) (getPunjabiTeekaBhavArthFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.PUNJABI_TEEKA_SHABAD_ARTH,
                FormattedLine.TagType.H3,
                (int) (getPunjabiTeekaShabadArthFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.FARIDKOT_TEEKA,
                FormattedLine.TagType.H3,
                (int) (getFaridkotTeekaFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.HINDI,
                FormattedLine.TagType.H3,
                (int) (getHindiFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.HINDI_TRANSLATION,
                FormattedLine.TagType.H3,
                (int) (getPunjabiTransFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.HINDI_TEEKA_BHAV_ARTH,
                FormattedLine.TagType.H3,
                (int) (getPunjabiTeekaBhavArthFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.HINDI_TEEKA_SHABAD_ARTH,
                FormattedLine.TagType.H3,
                (int) (getPunjabiTeekaShabadArthFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.ENGLISH,
                FormattedLine.TagType.H3,
                (int) (getEnglishTransFontSize() * 1.1));
        setTagFontSize(FormattedLine.ContentType.ENGLISH_TRANSLITERATION,
                FormattedLine.TagType.H3,
                (int) (getEnglishTransliterationFontSize() * 1.1));
    }

    /**
     * Re-runs scaling with the current base sizes as input. Those bases already include any
     * earlier scale, so the new factor multiplies them again: a Gurmukhi base of 39 at scale 1.5
     * becomes (int)(58.5) = 58. A scale of 1 leaves the bases as they are but still recomputes
     * every heading size.
     */
    public final void scaleOtherFontsWithRespectToPrimaryFonts(float fontScale) {
        this.mFontScale = fontScale;
        scaleOtherFontsWithRespectToPrimaryFonts(
                getGurmukhiFontSize(),
                getPunjabiTransFontSize(),
                getPunjabiTeekaBhavArthFontSize(),
                getPunjabiTeekaShabadArthFontSize(),
                getFaridkotTeekaFontSize(),
                getHindiFontSize(),
                getHindiTransFontSize(),
                getHindiTeekaBhavArthFontSize(),
                getHindiTeekaShabadArthFontSize(),
                getEnglishTransFontSize(),
                getEnglishTransliterationFontSize(),
                fontScale
        );
    }

    public final float getFontScale() {
        return this.mFontScale;
    }

    /**
     * Appends one line per group in the form "Label: value" ending in a newline, covering the id,
     * scale, font families and base and heading sizes but no colours. It calls getFontFamily on
     * the Gurmukhi, Punjabi translation, Punjabi teeka, Faridkot and Hindi fonts, which are null
     * until set, so it expects initThemeFromDB or the font setters to have run first.
     */
    public final void dump(StringBuilder buffer) {
        buffer.append("Theme Type: ").append(this.mThemeId).append('\n');
        buffer.append("Theme Font Scale: ").append(this.mFontScale).append('\n');
        // Reads the fields directly rather than through getters; the sizes shown are the values
        // after the last scaling pass.
        buffer.append("Theme Gurmukhi Font Family: ").append(mGurmukhiFont.getFontFamily())
                .append(", Size:").append(mGurmukhiFontSize).append('\n');
        buffer.append("Theme Gurmukhi H1 Font Size: ").append(mGurmukhiH1FontSize)
                .append(", H2 Size:").append(mGurmukhiH2FontSize)
                .append(", H3 Size:").append(mGurmukhiH3FontSize).append('\n');

        buffer.append("Theme Punjabi Translation Font Family: ").append(mPunjabiTransFont.getFontFamily())
                .append(", Size:").append(mPunjabiTransFontSize).append('\n');
        buffer.append("Theme Punjabi Translation H1 Font Size: ").append(mPunjabiTransH1FontSize)
                .append(", H2 Size:").append(mPunjabiTransH2FontSize)
                .append(", H3 Size:").append(mPunjabiTransH3FontSize).append('\n');

        // Punjabi teeka prints one font line carrying both the bhav arth and shabad arth sizes,
        // since both use the single mPunjabiTeekaFont.
        buffer.append("Theme Punjabi Teeka Font Family: ").append(mPunjabiTeekaFont.getFontFamily())
                .append(", Bhav Arth Size:").append(mPunjabiTeekaBhavArthFontSize)
                .append(", Shabad Arth Size:").append(mPunjabiTeekaShabadArthFontSize).append('\n');
        buffer.append("Theme Punjabi Teeka Bhav Arth H1 Font Size: ").append(mPunjabiTeekaBhavArthH1FontSize)
                .append(", H2 Size:").append(mPunjabiTeekaBhavArthH2FontSize)
                .append(", H3 Size:").append(mPunjabiTeekaBhavArthH3FontSize).append('\n');
        buffer.append("Theme Punjabi Teeka Shabad Arth H1 Font Size: ").append(mPunjabiTeekaShabadArthH1FontSize)
                .append(", H2 Size:").append(mPunjabiTeekaShabadArthH2FontSize)
                .append(", H3 Size:").append(mPunjabiTeekaShabadArthH3FontSize).append('\n');

        buffer.append("Theme Faridkot Teeka Font Family: ").append(mFaridkotTeekaFont.getFontFamily())
                .append(", Size:").append(mFaridkotTeekaFontSize).append('\n');
        buffer.append("Theme Faridkot Teeka H1 Font Size: ").append(mFaridkotTeekaH1FontSize)
                .append(", H2 Size:").append(mFaridkotTeekaH2FontSize)
                .append(", H3 Size:").append(mFaridkotTeekaH3FontSize).append('\n');

        // Labelled English, but it prints the English translation base size, which is also the
        // base used for the ENGLISH content type.
        buffer.append("Theme English Font Family: ").append(mEnglishFont.getFontFamily())
                .append(", Size:").append(mEnglishTransFontSize).append('\n');
        buffer.append("Theme English H1 Font Size: ").append(mEnglishH1FontSize)
                .append(", H2 Size:").append(mEnglishH2FontSize)
                .append(", H3 Size:").append(mEnglishH3FontSize).append('\n');

        buffer.append("Theme English Transliteration Font Family: ").append(mEnglishTransliterationFont.getFontFamily())
                .append(", Size:").append(mEnglishTransliterationFontSize).append('\n');
        buffer.append("Theme English Transliteration H1 Font Size: ").append(mEnglishTransliterationH1FontSize)
                .append(", H2 Size:").append(mEnglishTransliterationH2FontSize)
                .append(", H3 Size:").append(mEnglishTransliterationH3FontSize).append('\n');

        // The Hindi translation and teeka fonts printed here are the fixed sans serif instances,
        // which cannot be null.
        buffer.append("Theme Hindi Font Family: ").append(mHindiFont.getFontFamily())
                .append(", Size:").append(mHindiFontSize).append('\n');
        buffer.append("Theme Hindi Trans Font Family: ").append(mHindiTransFont.getFontFamily())
                .append(", Size:").append(mHindiTransFontSize).append('\n');
        buffer.append("Theme Hindi Teeka Font Family: ").append(mHindiTeekaFont.getFontFamily())
                .append(", Bhav Arth Size:").append(mHindiTeekaBhavArthFontSize)
                .append(", Shabad Arth Size:").append(mHindiTeekaShabadArthFontSize).append('\n');

        buffer.append("Theme Hindi H1 Font Size: ").append(mHindiH1FontSize)
                .append(", H2 Size:").append(mHindiH2FontSize)
                .append(", H3 Size:").append(mHindiH3FontSize).append('\n');
        buffer.append("Theme Hindi Translation H1 Font Size: ").append(mHindiTransH1FontSize)
                .append(", H2 Size:").append(mHindiTransH2FontSize)
                .append(", H3 Size:").append(mHindiTransH3FontSize).append('\n');
        buffer.append("Theme Hindi Teeka Bhav Arth H1 Font Size: ").append(mHindiTeekaBhavArthH1FontSize)
                .append(", H2 Size:").append(mHindiTeekaBhavArthH2FontSize)
                .append(", H3 Size:").append(mHindiTeekaBhavArthH3FontSize).append('\n');
        buffer.append("Theme Hindi Teeka Shabad Arth H1 Font Size: ").append(mHindiTeekaShabadArthH1FontSize)
                .append(", H2 Size:").append(mHindiTeekaShabadArthH2FontSize)
                .append(", H3 Size:").append(mHindiTeekaShabadArthH3FontSize).append('\n');
    }

    /**
     * createTheme starts every theme as custom, and this stays true until a loaded row sets the
     * flag from its is_custom_theme column.
     */
    public final boolean isCustomTheme() {
        return this.mIsCustomTheme;
    }

    /**
     * Copies the row the cursor is on into theme in four stages: flags and name, colours, sizes
     * through the scaling method, then fonts. Every column is found with getColumnIndexOrThrow, so
     * a missing column throws IllegalArgumentException and leaves the theme partly filled. The
     * cursor must already be positioned on the row, because this method never moves it.
     */
    private static void initThemeFromDB(final Context applicationContext, final Cursor cursor,
                                        final Theme theme) {
        // Any positive stored int counts as true; 0 and negative values count as false.
        theme.setIsCustomTheme(0 < cursor.getInt(cursor.getColumnIndexOrThrow("is_custom_theme")));
        theme.setThemeName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        // Column names are looked up exactly as spelled here, so they must match the provider's
        // column names character for character.
        theme.setPresentationMode(0 < cursor.getInt(cursor.getColumnIndexOrThrow("is_presentataion_mode")));

        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse, which aborts the rest of the load.
        theme.setBackgroundColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("background_color"))));
        theme.setEnglishTransFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("english_trans_font_color"))));
        theme.setEnglishTransliterationFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("english_translitration_font_color"))));
        theme.setGurmukhiFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("gurmukhi_font_color"))));
        theme.setPunjabiTransFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_trans_font_color"))));
        theme.setPunjabiTeekaBhavArthFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_color"))));
        theme.setPunjabiTeekaShabadArthFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_color"))));
        theme.setFaridkotTeekaFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("faridkot_teeka_font_color"))));
        theme.setKoshWordTitleFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("kosh_word_title_font_color"))));
        theme.setKoshAlternateWordTitleFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("kosh_alternate_word_title_font_color"))));
        theme.setKoshWordDetailFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("kosh_word_detail_font_color"))));
        theme.setKoshWordIllustrationFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("kosh_word_illustration_font_color"))));
        theme.setKoshWordIllustrationMetaFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("kosh_word_illustration_meta_font_color"))));
        theme.setHindiFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_font_color"))));
        theme.setHindiTransFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_trans_font_color"))));
        theme.setHindiTeekaBhavArthFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_color"))));
        theme.setHindiTeekaShabadArthFontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_color"))));
        theme.setHighlightBackgroundColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("highlight_background_color"))));
        theme.setHighlightForegroundColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("highlight_foreground_color"))));

        // Each heading colour has its own column; none falls back to the body colour when its
        // value is absent.
        theme.setGurmukhiH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("gurmukhi_h1_font_color"))));
        theme.setGurmukhiH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("gurmukhi_h2_font_color"))));
        theme.setGurmukhiH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("gurmukhi_h3_font_color"))));

        theme.setPunjabiTransH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_trans_h1_font_color"))));
        theme.setPunjabiTransH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_trans_h2_font_color"))));
        theme.setPunjabiTransH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_trans_h3_font_color"))));

        theme.setPunjabiTeekaBhavArthH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h1_font_color"))));
        theme.setPunjabiTeekaBhavArthH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h2_font_color"))));
        theme.setPunjabiTeekaBhavArthH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_h3_font_color"))));

        theme.setPunjabiTeekaShabadArthH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h1_font_color"))));
        theme.setPunjabiTeekaShabadArthH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h2_font_color"))));
        theme.setPunjabiTeekaShabadArthH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_h3_font_color"))));

        theme.setFaridkotTeekaH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("faridkot_teeka_h1_font_color"))));
        theme.setFaridkotTeekaH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("faridkot_teeka_h2_font_color"))));
        theme.setFaridkotTeekaH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("faridkot_teeka_h3_font_color"))));

        theme.setHindiH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_h1_font_color"))));
        theme.setHindiH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_h2_font_color"))));
        theme.setHindiH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_h3_font_color"))));

        theme.setHindiTransH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_trans_h1_font_color"))));
        theme.setHindiTransH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_trans_h2_font_color"))));
        theme.setHindiTransH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_trans_h3_font_color"))));

        theme.setHindiTeekaBhavArthH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h1_font_color"))));
        theme.setHindiTeekaBhavArthH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h2_font_color"))));
        theme.setHindiTeekaBhavArthH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_h3_font_color"))));

        theme.setHindiTeekaShabadArthH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h1_font_color"))));
        theme.setHindiTeekaShabadArthH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h2_font_color"))));
        theme.setHindiTeekaShabadArthH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_h3_font_color"))));

        theme.setEnglishH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("english_h1_font_color"))));
        theme.setEnglishH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("english_h2_font_color"))));
        theme.setEnglishH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("english_h3_font_color"))));

        theme.setEnglishTransliterationH1FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("english_translitration_h1_font_color"))));
        theme.setEnglishTransliterationH2FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("english_translitration_h2_font_color"))));
        theme.setEnglishTransliterationH3FontColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("english_translitration_h3_font_color"))));

        theme.setGranthViewBorderColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("granth_view_border_color"))));
        theme.setSelectorColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("selector_color"))));

        // Bar tints are loaded here but only stored; this class does not apply them to any window.
        theme.setNavBarTintColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("nav_bar_tint_color"))));
        theme.setStatusBarTintColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("status_bar_tint_color"))));

        theme.setLongVishraamColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("long_vishraam_marker_color"))));
        theme.setShortVishraamColor(Color.parseColor(cursor.getString(cursor.getColumnIndexOrThrow("short_vishraam_marker_color"))));

        // Scale all the fonts with respective to main font
        theme.scaleOtherFontsWithRespectToPrimaryFonts(
                cursor.getInt(cursor.getColumnIndexOrThrow("gurmukhi_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("punjabi_trans_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("punjabi_teeka_bhav_arth_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("punjabi_teeka_shabad_arth_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("faridkot_teeka_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("hindi_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("hindi_trans_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("hindi_teeka_bhav_arth_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("hindi_teeka_shabad_arth_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("english_trans_font_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("english_translitration_font_size")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("font_scale")));

        // Override the fonts as per parsed
        theme.setGurmukhiFont(new Font(applicationContext, R.string.font_class_gurmukhi, cursor.getInt(cursor.getColumnIndexOrThrow("gurmukhi_font"))));
        // Each Font is built from a font class string resource plus the int stored in the row,
        // which the Font constructor interprets; these calls replace the null font fields.
        theme.setPunjabiTransFont(new Font(applicationContext, R.string.font_class_punjabi_translation, cursor.getInt(cursor.getColumnIndexOrThrow("punjabi_trans_font"))));
        theme.setPunjabiTeekaFont(new Font(applicationContext, R.string.font_class_punjabi_teeka, cursor.getInt(cursor.getColumnIndexOrThrow("punjabi_teeka_font"))));
        theme.setFaridkotTeekaFont(new Font(applicationContext, R.string.font_class_faridkot_teeka, cursor.getInt(cursor.getColumnIndexOrThrow("faridkot_teeka_font"))));
        // The kosh illustration font is the one kosh font with its own column; the title, detail
        // and meta fonts follow the Gurmukhi font set just above.
        theme.setKoshWordIllustrationFont(new Font(applicationContext, R.string.font_class_kosh_word_illustration, cursor.getInt(cursor.getColumnIndexOrThrow("kosh_word_illustration_font"))));
        theme.setHindiFont(new Font(applicationContext, R.string.font_class_hindi, cursor.getInt(cursor.getColumnIndexOrThrow("hindi_font"))));
    }

    /**
     * Builds a new Hindi Font from the Hindi font class resource with 0 as the stored value, so
     * each call returns a separate instance.
     */
    public static Font getDefaultHindiFont(Context context, int themeType) {
        return new Font(context, R.string.font_class_hindi, 0);
    }

    /**
     * Same as the Hindi default but with the Gurmukhi font class resource, again passing 0 and
     * returning a new instance on each call.
     */
    public static Font getDefaultGurmukhiFont(Context context, int themeType) {
        return new Font(context, R.string.font_class_gurmukhi, 0);
    }

    /**
     * Loads the theme with the given id from the themes content provider and returns a new Theme.
     * It starts as a custom theme with a null name, and initThemeFromDB overwrites both when the
     * query returns a row. If the cursor is empty, the field defaults remain and every nullable
     * font stays null. If the provider returns a null cursor, a RuntimeException naming the id is
     * thrown.
     */
    public static Theme createTheme(Context context, int themeType) {
        // The cast requires the application object to be a GurbaniSearchApplication and throws
        // ClassCastException otherwise.
        final Context applicationContext = (GurbaniSearchApplication) context.getApplicationContext();
        final ContentResolver cr = applicationContext.getContentResolver();
        Theme theme = new Theme(themeType, null, true);
        // The id is appended to the content URI path, and a null projection asks for all columns,
        // which initThemeFromDB needs because it reads dozens by name. try-with-resources closes
        // the cursor on normal return and when initThemeFromDB throws.
        try (Cursor cursor = cr.query(
                Uri.parse("content://com.search.gurbani.provider.themes/themes/" + themeType),
                null,
                null,
                null,
                null)) {
            // ContentResolver.query may return null, and that case is turned into an exception
            // here instead of a NullPointerException on moveToFirst.
            if (cursor == null) {
                throw new RuntimeException("The Theme Id: " + themeType + " doesn't exists!");
            }
            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToFirst()) {
                initThemeFromDB(applicationContext, cursor, theme);
            }
        }
        return theme;
    }

    /**
     * Theme ids 1 and 2 share one default Gurmukhi colour, and every other id, including 0 and
     * negative ids, gets the other. parseColor gives six-digit strings an alpha of ff, so the
     * result is opaque.
     */
    public static int getDefaultIntGurmukhiFontColor(int themeType) {
        switch (themeType) {
            case 1:
            case 2:
                return Color.parseColor("#FFF8DC");
            default:
                return Color.parseColor("#4B0082");
        }
    }

    /**
     * Uses the same grouping as the Gurmukhi default, ids 1 and 2 against all others, and also
     * returns an opaque ARGB int.
     */
    public static int getDefaultIntHindiFontColor(int themeType) {
        switch (themeType) {
            case 1:
            case 2:
                return Color.parseColor("#D2B48C");
            default:
                return Color.parseColor("#800000");
        }
    }

    /**
     * Returns the shared system sans serif typeface, the same one behind the English, English
     * transliteration and Hindi translation and teeka fonts.
     */
    public static Typeface getUtf8HindiFontTypeface() {
        return Typeface.SANS_SERIF;
    }
}
