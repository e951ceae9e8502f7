/*
 * Describes each text collection the app can show, keyed by an integer code, and answers
 * per-collection questions for the UI: which translations, transliterations, teekas and vishraams
 * exist, which credit to print, which display name or tag resource to use, and which static counts
 * apply. Static lookups map a Line subtype, an int code or a numeric string back to a constant.
 * Most switches list the supporting sources and fall through to a default, so a new constant gets
 * the default answer in every switch it is not added to.
 */
package com.search.gurbani;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.search.gurbani.license.api.Feature;
import com.search.gurbani.lucene.AmritKirtanLine;
import com.search.gurbani.lucene.DasamGranthLine;
import com.search.gurbani.lucene.KabitBhaiGurdasJiLine;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.ProseVersesBhaiNandLalJiLine;
import com.search.gurbani.lucene.SGGSLine;
import com.search.gurbani.lucene.Shabad;
import com.search.gurbani.lucene.VaarLine;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

public enum DataSource {
    /**
     * Sri Guru Granth Sahib Ji
     */
    SGGS(0),
    /**
     * Vaaran
     */
    VAAR(1),
    /**
     * Sri Dasam Granth Sahib Ji
     */
    DASAM_GRANTH(2),
    /**
     * Kabit Bhai Gurdas Ji
     */
    KABIT_BHAIGURDASJI(3),
    /**
     * Prose Verses of Bhai Nand Lal Ji
     */
    PROSE_BHAINANDLALJI(4),
    /**
     *  Sunder Gutka Shabads (Compiled)
     */
    SUNDERGUTKA_PRECOMPILED_BANI(5),
    /**
     *  Kosh
     */
    KOSH(6),
    /**
     *  Pothi: Compiled Shabads
     */
    POTHI_COMPILED_BANI(7),
    /**
     * Sunder Gutka Shabads (From Pothi)
     */
    SUNDERGUTKA_PRECOMPILED_POTHI_BANI(8),
    /**
     * Bani loaded from asset files
     */
    ASSET_FILE_BASED_BANI(9),
    /**
     * Amrit Kirtan
     */
    AMRIT_KIRTAN(10),
    /**
     * Contextual
     */
    CONTEXTUAL(100);

    /**
     * Numeric code per constant: 0 to 10 in declaration order, then 100 for CONTEXTUAL. The int
     * and String lookups return the first constant whose code matches, so codes must stay unique.
     */
    private final int mValue;

    DataSource(int value) {
        this.mValue = value;
    }

    public int getDataSource() {
        return mValue;
    }

    /**
     * Seven sources map to a tag string. SUNDERGUTKA_PRECOMPILED_BANI, KOSH,
     * SUNDERGUTKA_PRECOMPILED_POTHI_BANI, POTHI_COMPILED_BANI and, through default,
     * ASSET_FILE_BASED_BANI throw IllegalArgumentException.
     */
    public int getDataSourceTagResId() {
        switch (this) {
            case SGGS:
                return R.string.entry_data_source_sggs;
            case VAAR:
                return R.string.entry_data_source_vaar;
            case DASAM_GRANTH:
                return R.string.entry_data_source_dasamgranth;
            case KABIT_BHAIGURDASJI:
                return R.string.entry_data_source_kabitbhaigurdasji;
            case PROSE_BHAINANDLALJI:
                return R.string.entry_data_source_prosebhainandlalji;
            case CONTEXTUAL:
                return R.string.entry_data_source_contextual;
            case AMRIT_KIRTAN:
                return R.string.data_source_amrit_kirtan;
            case SUNDERGUTKA_PRECOMPILED_BANI:
            case KOSH:
            case SUNDERGUTKA_PRECOMPILED_POTHI_BANI:
            case POTHI_COMPILED_BANI:
            default:
                throw new IllegalArgumentException("Resource ID for DataSource " + name() + " not supported");
        }
    }

    /**
     * Throws for the same sources that getDataSourceTagResId rejects, since it resolves that id.
     */
    public String toEnglishString(final @NonNull Context context) {
        return context.getResources().getString(getDataSourceTagResId());
    }

    /**
     * KOSH alone hides settings; every other constant, CONTEXTUAL included, returns true.
     */
    public boolean isSettingsEnabled() {
        switch(this) {
            case KOSH:
                return false;
            default:
                return true;
        }
    }

    /**
     * Every constant except KOSH is listed, so KOSH is the only one that returns false.
     */
    public boolean isLarivaarTextSelectionEnabled() {
        switch (this) {
            case ASSET_FILE_BASED_BANI:
            case POTHI_COMPILED_BANI:
            case PROSE_BHAINANDLALJI:
            case VAAR:
            case KABIT_BHAIGURDASJI:
            case DASAM_GRANTH:
            case SGGS:
            case CONTEXTUAL:
            case AMRIT_KIRTAN:
            case SUNDERGUTKA_PRECOMPILED_BANI:
            case SUNDERGUTKA_PRECOMPILED_POTHI_BANI:
                return true;
            default:
                return false;
        }
    }

    public boolean isLanguageSelectionAvailable() {
        switch  (this) {
            case KOSH:
                return false;
            default:
                return true;
        }
    }

    /**
     * Eight sources have an English translation; KOSH, POTHI_COMPILED_BANI and both Sunder Gutka
     * sources return false.
     */
    public boolean isEnglishTranslationAvailable() {
        switch  (this) {
            case ASSET_FILE_BASED_BANI:
            case AMRIT_KIRTAN:
            case SGGS:
            case VAAR:
            case KABIT_BHAIGURDASJI:
            case PROSE_BHAINANDLALJI:
            case DASAM_GRANTH:
            case CONTEXTUAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Narrower than the translation list: KABIT_BHAIGURDASJI and CONTEXTUAL have a translation but
     * return false here.
     */
    public boolean isEnglishTransliterationAvailable() {
        switch  (this) {
            case ASSET_FILE_BASED_BANI:
            case SGGS:
            case VAAR:
            case AMRIT_KIRTAN:
            case DASAM_GRANTH:
            case PROSE_BHAINANDLALJI:
                return true;
            default:
                return false;
        }
    }

    /**
     * SGGS, VAAR and KABIT_BHAIGURDASJI always return true, and all sources other than
     * DASAM_GRANTH return false. DASAM_GRANTH returns true when withSub is false or the feature
     * has a free subscription; otherwise the answer comes from hasSubscription() on the Activity's
     * application. Example: withSub true, no free subscription and a null context ends in the
     * RuntimeException below.
     */
    public boolean isPunjabiTranslationAvailable(Activity context, boolean withSub){
        switch  (this) {
            case SGGS:
            case VAAR:
            case KABIT_BHAIGURDASJI:
                return true;
            case DASAM_GRANTH:
                if (!withSub | GurbaniSearchApplication.hasFreeSubscription(Feature.DASAMGRANTH_PUNJABI_TRANSLATION))
                    return true;
                else {
                    // The subscription check reaches the application through the Activity, so a
                    // null context is rejected here with a message instead of failing at
                    // getApplication().
                    if (context == null)
                        throw new RuntimeException("Context can't be null. Please file a defect with Developer.");
                    return ((GurbaniSearchApplication)context.getApplication()).hasSubscription();
                }
            default:
                return false;
        }
    }

    /**
     * Hindi translation and the three teeka checks below hold for SGGS only; their author getters
     * return an empty string for every other source.
     */
    public boolean isHindiTranslationAvailable() {
        switch (this) {
            case SGGS:
                return true;
            default:
                return false;
        }
    }

    public boolean isHindiTeekaAvailable() {
        switch (this) {
            case SGGS:
                return true;
            default:
                return false;
        }
    }

    public boolean isFaridkotTeekaAvailable() {
        switch (this) {
            case SGGS:
                return true;
            default:
                return false;
        }
    }

    public boolean isPunjabiTeekaAvailable() {
        switch (this) {
            case SGGS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only SGGS and DASAM_GRANTH return true.
     */
    public boolean haveVishraams(){
        switch (this) {
            case SGGS:
            case DASAM_GRANTH:
                return true;
            default:
                return false;
        }
    }

    /**
     * Each author getter names a credit only for the sources listed in its matching availability
     * check and returns an empty string otherwise.
     */
    public String getPunjabiTeekaAuthor() {
        switch (this) {
            case SGGS:
                return "Prof. Sahib Singh";
            default:
                return "";
        }
    }

    public String getFaridkotTeekaAuthor() {
        switch (this) {
            case SGGS:
                return "Sant Giani Badan Singh Ji, Reviewed by Mahant Shamer Singh of Patna";
            default:
                return "";
        }
    }

    public String getHindiTeekaAuthor() {
        switch (this) {
            case SGGS:
                return "Prof. Sahib Singh, (Edited by Sardar S.S.Chhabra)";
            default:
                return "";
        }
    }

    public String getHindiTranslationAuthor() {
        switch (this) {
            case SGGS:
                return "Dr. Sant Singh Khalsa, (Edited by Sardar S.S.Chhabra)";
            default:
                return "";
        }
    }

    /**
     * Credits exist for the four sources that isPunjabiTranslationAvailable can report true for;
     * DASAM_GRANTH gets its credit whether or not the subscription check passes.
     */
    public String getPunjabiTranslationAuthor() {
        switch (this) {
            case SGGS:
                return "Bhai Manmohan Singh";
            case VAAR:
                return "Giani Hazara Singh, (Edited by Bhai Veer Singh)";
            case DASAM_GRANTH:
                return "Rattan Singh Jaggi";
            case KABIT_BHAIGURDASJI:
                return "Sant Sampuran Singh";
            default:
                return "";
        }
    }

    /**
     * Passes a null title, so PROSE_BHAINANDLALJI falls back to its generic resource name.
     */
    public String getDisplayName(Context context) {
        return getDisplayName(context, null);
    }

    /**
     * Most sources map to a fixed string resource. PROSE_BHAINANDLALJI alone uses gurmukhiTitle,
     * formatting it through Shabad.getProseTitleGurmukhi when non-null. ASSET_FILE_BASED_BANI and
     * CONTEXTUAL (via default) return the literal "...".
     */
    public String getDisplayName(Context context, String gurmukhiTitle) {
        switch (this) {
            case SGGS:
                return context.getString(R.string.sri_guru_granth_sahib_gurmukhi);
            case VAAR:
                return context.getString(R.string.vaaran_gurmukhi);
            case DASAM_GRANTH:
                return context.getString(R.string.sri_dasam_granth_gurmukhi);
            case KABIT_BHAIGURDASJI:
                return context.getString(R.string.kabit_bhai_gurdasji_gurmukhi);
            case PROSE_BHAINANDLALJI:
                if (gurmukhiTitle != null) return Shabad.getProseTitleGurmukhi(gurmukhiTitle, true);
                else return context.getResources().getString(R.string.prose_bhai_nand_lalji_gurmukhi);
            case SUNDERGUTKA_PRECOMPILED_POTHI_BANI:
            case SUNDERGUTKA_PRECOMPILED_BANI:
                return context.getResources().getString(R.string.datasource_english_name_sunder_gutka_compositions);
            case POTHI_COMPILED_BANI:
                return context.getResources().getString(R.string.datasource_english_name_compiled_compositions);
            case ASSET_FILE_BASED_BANI:
                return "...";
            case KOSH:
                return context.getString(R.string.shabad_kosh_gurmukhi);
            case AMRIT_KIRTAN:
                return context.getString(R.string.amrit_kirtan_gurmukhi);
            default:
                return "...";
        }
    }

    /**
     * Chooses by runtime type. The DasamGranthLine test sits inside the SGGSLine branch, so
     * DASAM_GRANTH is returned only for a line passing both tests, and it is checked before SGGS
     * is chosen. Any other Line type throws IllegalArgumentException; a null line reaches
     * line.getClass() and throws NullPointerException.
     */
    public static DataSource getDataSource(Line line) {
        if (line instanceof SGGSLine)
            if (line instanceof DasamGranthLine)
                return DASAM_GRANTH;
            else
                return SGGS;
        else if (line instanceof VaarLine)
            return VAAR;
        else if (line instanceof KabitBhaiGurdasJiLine)
            return KABIT_BHAIGURDASJI;
        else if (line instanceof ProseVersesBhaiNandLalJiLine)
            return PROSE_BHAINANDLALJI;
        else if (line instanceof KoshLine)
            return KOSH;
        else if (line instanceof AmritKirtanLine)
            return AMRIT_KIRTAN;
        else
            throw new IllegalArgumentException("DataSource for Line Type" + line.getClass().getName() + " not supported");
    }

    /**
     * Linear scan over values(): 10 gives AMRIT_KIRTAN, 100 gives CONTEXTUAL, and 11 or -1 throw
     * IllegalArgumentException.
     */
    public static DataSource getDataSource(int dataSource) {
        for (DataSource ds : DataSource.values())
            if (ds.mValue == dataSource) {
                return ds;
            }
        throw new IllegalArgumentException("DataSource for Value " + dataSource + " not supported");
    }

    /**
     * Same scan for a decimal string, e.g. "7" gives POTHI_COMPILED_BANI. Integer.parseInt runs on
     * every pass, so a null or non-numeric string throws NumberFormatException before any
     * comparison rather than the IllegalArgumentException below.
     */
    public static DataSource getDataSource(String dataSource) {
        for (DataSource ds : DataSource.values())
            if (ds.mValue == Integer.parseInt(dataSource)) {
                return ds;
            }
        throw new IllegalArgumentException("DataSource for Value " + dataSource + " not supported");
    }

    /**
     * Builds a new metadata object on each call from LuceneSearch constants. Shabad-based sources
     * get line, page and shabad counts, VAAR also gets a vaar count, and KOSH gets pages and words
     * through its constructor. The Sunder Gutka, Pothi, asset-file and contextual sources throw
     * RuntimeException.
     */
    public SourceMeta getStaticSourceMeta() {
        SourceMeta meta;
        switch (this) {
            case SGGS:
                meta = new ShabadSourceMeta(SGGS);
                ((ShabadSourceMeta) meta).mNumberOfLines = LuceneSearch.SGGS_METADATA_NUMBER_OF_LINES;
                // mNumberOfPages is reachable through the SourceMeta type, so it is set without a
                // cast; line and shabad counts need the ShabadSourceMeta cast.
                meta.mNumberOfPages = LuceneSearch.SGGS_METADATA_NUMBER_OF_PAGES;
                ((ShabadSourceMeta) meta).mNumberOfShabads = LuceneSearch.SGGS_METADATA_NUMBER_OF_SHABADS;
                break;
            case VAAR:
                meta = new VaarSourceMeta(VAAR);
                ((ShabadSourceMeta) meta).mNumberOfLines = LuceneSearch.VAAR_METADATA_NUMBER_OF_LINES;
                meta.mNumberOfPages = LuceneSearch.VAAR_METADATA_NUMBER_OF_PAGES;
                ((ShabadSourceMeta) meta).mNumberOfShabads = LuceneSearch.VAAR_METADATA_NUMBER_OF_SHABADS;
                ((VaarSourceMeta) meta).mNumberOfVaars = LuceneSearch.VAAR_METADATA_NUMBER_OF_VAARS;
                break;
            case DASAM_GRANTH:
                meta = new ShabadSourceMeta(DASAM_GRANTH);
                ((ShabadSourceMeta) meta).mNumberOfLines = LuceneSearch.DASAM_GRANTH_METADATA_NUMBER_OF_LINES;
                meta.mNumberOfPages = LuceneSearch.DASAM_GRANTH_METADATA_NUMBER_OF_PAGES;
                ((ShabadSourceMeta) meta).mNumberOfShabads = LuceneSearch.DASAM_GRANTH_METADATA_NUMBER_OF_SHABADS;
                break;
            case KABIT_BHAIGURDASJI:
                meta = new ShabadSourceMeta(KABIT_BHAIGURDASJI);
                ((ShabadSourceMeta) meta).mNumberOfLines = LuceneSearch.KABIT_BHAIGURDASJI_METADATA_NUMBER_OF_LINES;
                meta.mNumberOfPages = LuceneSearch.KABIT_BHAIGURDASJI_METADATA_NUMBER_OF_PAGES;
                ((ShabadSourceMeta) meta).mNumberOfShabads = LuceneSearch.KABIT_BHAIGURDASJI_METADATA_NUMBER_OF_SHABADS;
                break;
            case PROSE_BHAINANDLALJI:
                meta = new ShabadSourceMeta(PROSE_BHAINANDLALJI);
                ((ShabadSourceMeta) meta).mNumberOfLines = LuceneSearch.PROSE_BHAINANDLALJI_METADATA_NUMBER_OF_LINES;
                meta.mNumberOfPages = LuceneSearch.PROSE_BHAINANDLALJI_METADATA_NUMBER_OF_PAGES;
                ((ShabadSourceMeta) meta).mNumberOfShabads = LuceneSearch.PROSE_BHAINANDLALJI_METADATA_NUMBER_OF_SHABADS;
                break;
            case AMRIT_KIRTAN:
                meta = new ShabadSourceMeta(AMRIT_KIRTAN);
                ((ShabadSourceMeta) meta).mNumberOfLines = LuceneSearch.AMRIT_KIRTAN_METADATA_NUMBER_OF_LINES;
                meta.mNumberOfPages = LuceneSearch.AMRIT_KIRTAN_METADATA_NUMBER_OF_PAGES;
                ((ShabadSourceMeta) meta).mNumberOfShabads = LuceneSearch.AMRIT_KIRTAN_METADATA_NUMBER_OF_SHABADS;
                break;
            case KOSH:
                meta = new KoshSourceMeta(KOSH, LuceneSearch.KOSH_METADATA_NUMBER_OF_PAGES, LuceneSearch.KOSH_METADATA_NUMBER_OF_WORDS);
                break;
            default:
                throw new RuntimeException("Meta for " + name() + " not found");
        }
        return meta;
    }
}
