/*
 * Wraps an Android Typeface with its family name, its asset path when bundled, and an index, and
 * applies it to TextViews. Bundled Gurmukhi and Hindi fonts are resolved from parallel resource
 * arrays of family names and asset paths, either by font class plus position or by path lookup.
 * System typefaces are accepted only for five known family names. Two fonts are equal when
 * Typeface and family match.
 */
package com.search.gurbani;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.search.gurbani.ui.R;

import java.util.Objects;

public class Font {
    private final Typeface mTypeface;
    private final int mFontIndx; // Typeface.hashcode if not custom
    private final String mFontRelativeFilePath;
    private final String mFontFamily;

    /**
     * Set only by the two Typeface constructors; asset-based fonts keep false and carry a relative
     * path.
     */
    private boolean isSystemFont = false;

    /**
     * Gurmukhi-script classes (text, Punjabi translation and teekas, kosh parts) read the Gurmukhi
     * arrays, the Hindi class reads the Hindi arrays, and any other class throws. Family and path
     * arrays share the index fontNumber, so they must keep the same length and order, and
     * fontNumber must lie from 0 to length minus one.
     */
    public Font(@NonNull final Context context, final int fontClass, final int fontNumber) {
        if (R.string.font_class_gurmukhi == fontClass ||
            R.string.font_class_punjabi_translation == fontClass ||
            R.string.font_class_punjabi_teeka == fontClass ||
            R.string.font_class_faridkot_teeka == fontClass ||
            R.string.font_class_kosh_word_title == fontClass ||
            R.string.font_class_kosh_word_detail == fontClass ||
            R.string.font_class_kosh_word_illustration == fontClass ||
            R.string.font_class_kosh_word_illustration_meta == fontClass) {

            final String[] fontFamilies = context.getResources().getStringArray(R.array.family_gurmukhi_fonts);
            final String[] fontPaths = context.getResources().getStringArray(R.array.files_gurmukhi_fonts);

            if (fontNumber >= fontPaths.length)
                throw new IllegalArgumentException("Font @[" + fontNumber + "] not supported for " + fontClass);
            mFontRelativeFilePath = fontPaths[fontNumber];
            mFontFamily = fontFamilies[fontNumber];
        }
        else if (R.string.font_class_hindi == fontClass) {
            final String[] hindiFontFamilies = context.getResources().getStringArray(R.array.family_hindi_fonts);
            final String[] hindiFontPaths = context.getResources().getStringArray(R.array.files_hindi_fonts);

            if (fontNumber >= hindiFontPaths.length)
                throw new IllegalArgumentException("Font @[" + fontNumber + "] not supported for " + fontClass);
            mFontRelativeFilePath = hindiFontPaths[fontNumber];
            mFontFamily = hindiFontFamilies[fontNumber];
        }
        else
            throw new RuntimeException("Font Class :" + fontClass + ", not supported");
        mTypeface = Typeface.createFromAsset(context.getAssets(), mFontRelativeFilePath);
        mFontIndx = fontNumber;
    }
    /**
     * Searches the Gurmukhi arrays, then the Hindi arrays, keeping the first match. Example: a
     * path at position 2 of the Hindi list gives index 2; a path in neither list leaves the family
     * null and throws.
     */
    public Font(@NonNull final Context context, @NonNull final String fontRelativeFilePath) {
        if (null == fontRelativeFilePath)
            throw new IllegalArgumentException("\"fontRelativeFilePath\" can't be null");

        // Check Gurmukhi Font Paths First
        final String[] fontFamilies = context.getResources().getStringArray(R.array.family_gurmukhi_fonts);
        final Pair<String, Integer> gurmukhiFontAttribs = getFontFamily(fontRelativeFilePath,
            context.getResources().getStringArray(R.array.files_gurmukhi_fonts), fontFamilies);

        // Check Hindi Font Paths Next
        if (null == gurmukhiFontAttribs.first) {
            final String[] hindiFontFamilies = context.getResources().getStringArray(R.array.family_hindi_fonts);
            final Pair<String, Integer> hindiFontAttribs = getFontFamily(fontRelativeFilePath,
                context.getResources().getStringArray(R.array.files_hindi_fonts), hindiFontFamilies);

            mFontFamily = hindiFontAttribs.first;
            // An unknown path is caught through the null family below, since getFontFamily returns
            // an index even when nothing matches.
            mFontIndx = hindiFontAttribs.second == null ? -1 : hindiFontAttribs.second;
        } else {
            mFontFamily = gurmukhiFontAttribs.first;
            mFontIndx = gurmukhiFontAttribs.second == null ? -1 : gurmukhiFontAttribs.second;
        }
        mFontRelativeFilePath = fontRelativeFilePath;

        if (null == mFontFamily || -1 == mFontIndx) {
            throw new IllegalArgumentException("\"fontRelativeFilePath\" is not supported font path");
        }

        // Loads the path as passed, although matching above compared trimmed strings.
        mTypeface = Typeface.createFromAsset(context.getAssets(), fontRelativeFilePath);
    }

    /**
     * Accepts only the five Typeface constants, compared by identity. The index becomes the
     * typeface hash code and there is no asset path, so getFontFullPath throws for this font.
     */
    public Font(@NonNull Typeface typeface) {
        mTypeface = typeface;
        mFontRelativeFilePath = null;
        mFontIndx = typeface.hashCode();
        isSystemFont = true;
        if (Typeface.SERIF == typeface) mFontFamily = "serif";
        else if (Typeface.SANS_SERIF == typeface) mFontFamily = "sans-serif";
        else if (Typeface.MONOSPACE == typeface) mFontFamily = "monospace";
        else if (Typeface.DEFAULT == typeface) mFontFamily = "default";
        else if (Typeface.DEFAULT_BOLD == typeface) mFontFamily = "default_bold";
        else {
            throw new IllegalArgumentException(typeface.toString() + " is not System font and hence not supported, " +
                "Use other constructor!");
        }
    }

    /**
     * Takes any typeface but requires fontFamily to be one of the same five system names,
     * otherwise it throws.
     */
    public Font(@NonNull Typeface typeface, @NonNull final String fontFamily) {
        mTypeface = typeface;
        mFontFamily = fontFamily;
        mFontRelativeFilePath = null;
        mFontIndx = typeface.hashCode();
        isSystemFont = "serif".equals(fontFamily) ||
            "sans-serif".equals(fontFamily) ||
            "monospace".equals(fontFamily) ||
            "default".equals(fontFamily) ||
            "default_bold".equals(fontFamily);

        if (!isSystemFont)
                throw new IllegalArgumentException(typeface.toString() + " is not System font and hence not supported, " +
                    "Use other constructor!");
    }

    /**
     * Finds the first path equal to fontRelativeFilePath after trimming both. With no match the
     * index equals fontFilePaths.length and the family is null; three paths and no match give
     * (null, 3).
     */
    private Pair<String, Integer> getFontFamily(final String fontRelativeFilePath,
                                                final String[] fontFilePaths,
                                                final String[] fontFamilies) {
        int i =0;
        while (i < fontFilePaths.length &&
            !fontFilePaths[i].trim().equals(fontRelativeFilePath.trim())) {
            ++i;
        }
        final String fontFamily = i < fontFilePaths.length ? fontFamilies[i] : null;
        return new Pair<>(fontFamily, i);
    }

    public void setFont(@NonNull TextView view) {
        view.setTypeface(mTypeface);
    }

    public Typeface getTypeface() { return mTypeface; }

    /**
     *  Use this method instead of {@link TextView#setTextSize(int, float)}
     * @param view view to which the font has to be set
     * @param unit size unit
     * @param textSize size
    */
    public void setFontSize(@NonNull TextView view, int unit, float textSize) {
        // Reapplies the typeface before setting the size.
        setFont(view);
        view.setTextSize(unit, textSize);
    }

    private String getFontRelativePath() {
        return mFontRelativeFilePath;
    }

    /**
     * Prefixes the relative path with Constants.ASSET_PATH; system fonts have no path and throw
     * IllegalArgumentException.
     */
    public String getFontFullPath () {
        if (getFontRelativePath() == null)
            throw new IllegalArgumentException("This font '" + getFontFamily() + "' is not a custom font.");
        return Constants.ASSET_PATH.getValue() + getFontRelativePath();
    }

    public String getFontFamily() { return mFontFamily; }

    public int getFontIndx() { return mFontIndx; }

    /**
     * Returns true unless the font family is AmarLipi, Anmol or Prabhki.
     */
    public static boolean isFontNeedsCorrectionForIkOnkar(@NonNull final Context context, final @NonNull String fontFamily) {
        final String amar = context.getResources().getString(R.string.family_amarlipi);
        final String anmol = context.getResources().getString(R.string.family_anmol);
        final String prabhki = context.getResources().getString(R.string.family_prabhki);

        // Exact, case-sensitive matches against three family strings from resources.
        return !(fontFamily.contentEquals(amar) || fontFamily.contentEquals(anmol) || fontFamily.contentEquals(prabhki));
    }

    public boolean isSystemFont() { return isSystemFont; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Font)) return false;
        Font font = (Font) o;
        // Path and index are ignored, so fonts differing only there compare equal; hashCode uses
        // the same two fields.
        return mTypeface.equals(font.mTypeface) &&
            mFontFamily.equals(font.mFontFamily);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTypeface, mFontFamily);
    }
}
