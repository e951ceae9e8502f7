/*
 * Maps each named constant to a fixed string, which callers read through getValue instead of
 * repeating literals such as field keys, index folder and file names, database and table names,
 * preference keys and intent extras. The constructor interns every string, and equals(Constants)
 * compares those strings, so two constants carrying the same text count as equal even though they
 * are distinct enum values. A few plain static String and int fields follow the constant list for
 * callers that need compile-time strings or notification numbers.
 */
package com.search.gurbani;

public enum Constants {
	EOF("EOF"),
	LUCENE_INDEX_PATH("lucene_index"),

	/**
	 * Values starting with field are the keys callers read through getValue, so editing one string
	 * here changes the key for every caller that uses this constant.
	 */
	FIELD_DESCRIPTION_GURMUKHI("fieldDesGurmukhi"),
	FIELD_DESCRIPTION_ENG_TRANS("fieldDesEngTrans"),
	FIELD_DESCRIPTION_ENG_TRANSLITERATION("fieldDesEngTranslitration"),
	FIELD_DESCRIPTION_PUNJABI_TRANS("fieldDesPunjabiTrans"),
	FIELD_DESCRIPTION_PUNJABI_TEEKA_SHABAD_ARTH("fieldDesPunjabiTeekaShabadArth"),
	FIELD_DESCRIPTION_PUNJABI_TEEKA_BHAV_ARTH("fieldDesPunjabiTeekaBhavArth"),
	FIELD_FARIDKOT_TEEKA("fieldFaridkotTeeka"),
	/**
	 * Marked deprecated, so any use compiles with a deprecation warning, but the constant and its
	 * string remain available.
	 */
	@Deprecated FIELD_DESCRIPTION_PUNJABI_TEEKA("fieldDesPunjabiTeeka"),
	FIELD_HINDI_TRANSLATION("fieldHindiTranslation"),
	FIELD_HINDI_TEEKA_SHABAD_ARTH("fieldHindiTeekaShabadArth"),
	FIELD_HINDI_TEEKA_BHAV_ARTH("fieldHindiTeekaBhavArth"),
	FIELD_AUTHOR("fieldAuthor"),
	FIELD_PAGE("fieldPage"),
	FIELD_RAAG("fieldRaag"),
	FIELD_INITIAL_LETTERS("fieldInitialLetters"),
	FIELD_LINE_NUMBER("fieldLineNumber"),
	FIELD_BANI("fieldBani"),
	FIELD_KABIT_INDEX("fieldKabitIndex"),

	/**
	 * The string carried here is fieldShabadNumber, not a text ending in Id, so code that spells
	 * the key by hand must match that exact text.
	 */
	FIELD_SHABAD_ID("fieldShabadNumber"),
	/**
	 * Both neighbour constants are deprecated: any use compiles with a warning, and their strings
	 * stay unchanged.
	 */
	@Deprecated FIELD_PREV_SHABAD_ID("fieldPrevShabadId"),
	@Deprecated FIELD_NEXT_SHABAD_ID("fieldNextShabadId"),
	FIELD_SHABAD_INDEX("fieldShabadIndex"),

	FIELD_LINE_ID("fieldLineId"),
	FIELD_VAAR_INDEX("fieldVaarIndex"),
	FIELD_PAURI_INDEX("fieldPauriIndex"),
	FIELD_DATA_SOURCE("fieldDataSource"),

	FIELD_PROSE_INDEX("fieldProseIndex"),
	FIELD_PROSE_TYPE("fieldProseType"),

	FIELD_META_DATA_SOURCE("fieldMetaDataSource"),
	FIELD_META_LINES_COUNT("fieldMetaLinesCount"),
	FIELD_META_SHABAD_COUNT("fieldMetaShabadCount"),
	FIELD_META_STARTING_PAGE_INDICES_OF_VAARS("fieldMetaStartingPageIndicesVaars"),
	FIELD_META_VAAR_COUNT("fieldMetaVaarCount"),

	FIELD_META_PAGE_COUNT("fieldMetaPageCount"),
	FIELD_META_WORD_COUNT("fieldMetaWordCount"),
	FIELD_SECTION("fieldSection"),
	FIELD_SECTION_PAGE_NO("fieldSectionPageNo"),
	FIELD_SHABAD_NAME("fieldShabadName"),
	FIELD_LINE_NUMBER_IN_SHABAD("fieldLineNumberInShabad"),

	FIELD_WORD_ID("fieldWordId"),
	FIELD_WORD("fieldWord"),
	FIELD_WORD_ROMAN("fieldWordRoman"),
	FIELD_WORD_ENGLISH_MEANING("fieldWordEnglishMeaning"),
	FIELD_WORD_ALSO_SEE("fieldWordAlsoSee"),
	FIELD_WORD_INFO("fieldWordInfo"),

	FIELD_WORD_MEANING_COUNT("fieldWordMeaningCount"),
	FIELD_WORD_MEANING("fieldWordMeaning"),
	FIELD_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH("fieldWordMeaningShabadArthGuruGranthKosh"),
	FIELD_WORD_MEANING_INFO("fieldWordMeaningInfo"),

	FIELD_WORD_MEANING_ILLUSTRATION_COUNT("fieldWordMeaningIllCount"),
	FIELD_WORD_MEANING_ILLUSTRATION("fieldWordMeaningIll"),
	FIELD_WORD_MEANING_ILLUSTRATION_META("fieldWordMeaningIllMeta"),
	FIELD_WORD_MEANING_ILLUSTRATION_INFO_AFTER_LINE("fieldWordMeaningIllInfoAfterLine"),
	FIELD_WORD_MEANING_ILLUSTRATION_INFO_AFTER_META("fieldWordMeaningIllInfoAfterMeta"),

	FIELD_ALTERNATE_FORM_WORD_COUNT("fieldAltFWordCount"),
	FIELD_ALTERNATE_FORM_WORD("fieldAltFWord"),
	FIELD_ALTERNATE_FORM_WORD_ROMAN("fieldAltFWordRoman"),
	FIELD_ALTERNATE_FORM_WORD_ENGLISH_MEANING("fieldAltFWordEnglishMeaning"),
	FIELD_ALTERNATE_FORM_WORD_ALSO_SEE("fieldAltFWordAlsoSee"),
	FIELD_ALTERNATE_FORM_WORD_INFO("fieldAltFWordInfo"),

	FIELD_ALTERNATE_FORM_WORD_MEANING_COUNT("fieldAltFWordMeaningCount"),
	FIELD_ALTERNATE_FORM_WORD_MEANING("fieldAltFWordMeaning"),
	FIELD_ALTERNATE_FORM_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH("fieldAltFWordMeaningShabadArthGuruGranthKosh"),
	FIELD_ALTERNATE_FORM_WORD_MEANING_INFO("fieldAltFWordMeaningInfo"),

	FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_COUNT("fieldAltFWordMeaningIllCount"),
	FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION("fieldAltFWordMeaningIll"),
	FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_META("fieldAltFWordMeaningIllMeta"),
	FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_INFO_AFTER_LINE("fieldAltFWordMeaningIllInfoAfterLine"),
	FIELD_ALTERNATE_FORM_WORD_MEANING_ILLUSTRATION_INFO_AFTER_META("fieldAltFWordMeaningIllInfoAfterMeta"),

	/**
	 * Holds the one-character text "0", not the number zero, so it compares only with strings.
	 */
	ZERO("0"),

	DATA("data"),
	GUTKA_DATA("gutka_data"),
	PRE_CANNED_BANIS("pre-canned-banis-ver1-0.gs"),
	INDEX("index"),
	CALENDAR("calender"),
	GURBANI("gurbani"),
	VERSION("VERSION"),
	VERSION_CODE("VERSION_CODE"),
	OLD_VERSION_CODE("OLD_VERSION_CODE"),
	NEW_VERSION_CODE("NEW_VERSION_CODE"),
	SIKHI_CALENDAR_VERSION("SIKHI_CALENDAR_VERSION"),
	NANAKSHAI_CALENDAR_VERSION("NANAKSHAI_CALENDAR_VERSION"),
	JANTRI_IMPORT_CALENDAR_OVERRIDE_STORED_VERSION("JANTRI_IMPORT_CALENDAR_OVERRIDE_STORED_VERSION"),
	UTF8("utf-8"),
	/**
	 * URL prefix the Android platform uses for assets packed into the application, so appending a
	 * relative name gives a file URL, e.g. this value followed by "gsearcher.properties".
	 */
	ASSET_PATH("file:///android_asset/"),
	PREFERENCE_FILE_NAME("prefFile"),
	INTENT_DATA_LINE("IntentDataLine"),
	INTENT_RESUME_FROM_META("IntentResumeFromMeta"),
	INTENT_SUNDERGUTKA_BANI_REORDER("com.gurbanisearcher.extra.intentSunderGutkaBaniReorder"),
	FAVORITES_DB_FIELD_TIME("time"),
	FAVORITES_DB_FIELD_TAG("tag"),
	FAVORITES_DB_NAME("favorites.db"),
	IME_GURMUKHI_FONT("ime_gurmukhi_font"),
	IME_ACTION_GET_CURRENT_LANGUAGE("com.search.gurbani.ui.GurbaniSearchActivity.get_current_language"),
	/**
	 * Both values embed the locale codes pa_IN and hi_IN after the same prefix.
	 */
	IME_PUNJABI_LANGUAGE("l:pa_IN"),
	IME_HINDI_LANGUAGE("l:hi_IN"),
	IME_SUPORTED_LANGUAGES("ime_supported_languages"),

	/**
	 * Starts and ends with a slash, so a root such as "/sdcard" concatenated with it gives
	 * "/sdcard/Android/data/" with no extra separator needed.
	 */
	EXTERNAL_STORAGE_PATH("/Android/data/"),

	FILES("files"),
	/**
	 * Some folder names repeat texts used further down ("sggs" in SRI_GURU_GRANTH_SAHIB, "kosh" in
	 * SHABAD_KOSH); after interning each pair shares one String object and equals(Constants)
	 * treats the pair as equal.
	 */
	LUCENE_SGGS_INDEX_PATH("sggs"),
	LUCENE_VAAR_INDEX_PATH("vaar"),
	LUCENE_DASAMGRANTH_INDEX_PATH("dasamgranth"),
	LUCENE_KABITBHAIGURDASJI_INDEX_PATH("kabitbhaigurdasji"),
	LUCENE_PROSEBHAINANDLALJI_INDEX_PATH("prosebhainandlalji"),
	LUCENE_KOSH_INDEX_PATH("kosh"),
	LUCENE_AMRIT_KIRTAN_INDEX_PATH("amritkirtan"),

	/**
	 * Lucene file names for an index whose only segment is _0: compound file, its entry table,
	 * segment info, and the commit files for generation 1; these constant names are lower case, so
	 * they are referenced as Constants.cfs and so on.
	 */
	cfs("_0.cfs"),
	cfe("_0.cfe"),
	si("_0.si"),
	SEGMENTS_1("segments_1"),
	SEGMENTS_GEN("segments.gen"),

	/**
	 * These texts differ in case from the folder names, e.g. "SGGS" against "sggs", and
	 * String.equals is case-sensitive, so DATA_SOURCE_SGGS.equals(LUCENE_SGGS_INDEX_PATH) returns
	 * false.
	 */
	DATA_SOURCE_SGGS("SGGS"),
	DATA_SOURCE_VAAR("Vaar"),
	DATA_SOURCE_KABIT_BHAI_GURDASJI("kabitBhaiGurdasJi"),
	DATA_SOURCE_DASAMGRANTH("DasamGranth"),
	DATA_SOURCE_PROSE_BHAI_NAND_LALJI("proseBhaiNandLalJi"),
	DATA_SOURCE_KOSH("Kosh"),
	DATA_SOURCE_AMRIT_KIRTAN("AmritKirtan"),

	INTENT_DATA_BANI("IntentDataBani"),

	TITLE_TYPE_H1("H1"),
	TITLE_TYPE_H2("H2"),
	TITLE_TYPE_H3("H3"),
	TITLE_TYPE_NONE("NONE"),

	LINE_BOOKMARK_DB_NAME("linesbookmark.db"),
	LINE_BOOKMARK_DB_TABLE("linesbookmark"),
	LINE_BOOKMARK_DB_FIELD_TITLE_TYPE("titletype"),

	GAZAL_PROSE_TYPE_BHAI_NAND_LAL_JI("gazal"),
	RUBAAYEE_PROSE_TYPE_BHAI_NAND_LAL_JI("rubaayee"),
	ZINDGINAMA_PROSE_TYPE_BHAI_NAND_LAL_JI("zindginama"),
	GANJNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI("ganjnama"),
	JOT_BIKAS_PUNJABI_PROSE_TYPE_BHAI_NAND_LAL_JI("jot_bikas_punjabi"),
	JOT_BIKAS_PERSIAN_PROSE_TYPE_BHAI_NAND_LAL_JI("jot_bikas_persian"),
	RAHITNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI("rahitnama"),
	TANKAHNAMA_PROSE_TYPE_BHAI_NAND_LAL_JI("tankahnama"),

	SRI_GURU_GRANTH_SAHIB("sggs"),
	SRI_DASAM_GRANTH("sri_dasam_granth"),
	VAARAN("vaaran"),
	KABIT_BHAI_GURDAS_JI("kabit_bhai_gurdasji"),
	AKAL_USTAT("akal_ustat"),
	ZAFARNAMA("zafarnama"),
	SHABAD_KOSH("kosh"),

	CACHE_FILE("cache"),

	BANI_ORDER_VISIBILITY_DB_TABLE("baniordervisibility"),
	BANI_TO_OPEN_DB_TABLE("bani_to_open"),
	BANI_DETAILS_DB_TABLE("bani_details"),

	POTHI_COMPILED_BANIS_ORDER_VISIBILITY_TABLE("pothi_compiled_bani_order_visibility"),
	POTHI_COMPILED_BANIS_DB_TABLE("pothi_compiled_banis"),
	POTHI_SHABAD_ENTRY_DB_TABLE("pothi_shabad_entry"),
	POTHI_LINES_DETAILS_DB_TABLE("pothi_lines_details"),

	SIKH_JANTRI_CAL_NAME("Sikh Calendar (Jantri)"),
	SGPC_JANTRI_CAL_NAME("SGPC NanakShahi Calendar"),
	SGPC_NANAKSHAI_JANTRI_ICS("nanakshaijantri.ics"),
	SIKHI_JANTRI_ICS("sikhijantri.ics"),

	CHANNELS_DB_NAME("channels.db"),
	THEMES_DB_NAME("themes.db"),

	GURBANI_SEARCHER_PROPERTIES_FILE("gsearcher.properties"),
	ICAL4J_PROPERTIES_FILE("ical4j.properties"),

	RADIO_CHANNELS_XML("channels.xml"),
	RADIO_CHANNELS_DATA_VERSION("RADIO_CHANNELS_DATA_VERSION"),
	RADIO("radio"),
	RADIO_CHANNELS_IMPORT_OVERRIDE_STORED_VERSION("RADIO_CHANNELS_IMPORT_OVERRIDE_STORED_VERSION"),

	/**
	 * For these keys the string equals the constant name, so name() and getValue() return the same
	 * text; that does not hold everywhere, e.g. ENABLE_ADS carries "KEY_ENABLE_ADS".
	 */
	SGGS_INDEX_VERSION("SGGS_INDEX_VERSION"),
	VAAR_INDEX_VERSION("VAAR_INDEX_VERSION"),
	DASAM_GRANTH_INDEX_VERSION("DASAM_GRANTH_INDEX_VERSION"),
	KABIT_BHAI_GURDAS_JI_INDEX_VERSION("KABIT_BHAI_GURDAS_JI_INDEX_VERSION"),
	PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION("PROSE_BHAI_NAND_LAL_JI_INDEX_VERSION"),
	KOSH_INDEX_VERSION("KOSH_INDEX_VERSION"),
	AMRIT_KIRTAN_INDEX_VERSION("AMRIT_KIRTAN_INDEX_VERSION"),

	ENABLE_ADS("KEY_ENABLE_ADS"),

	OMNI_SDK_ENABLED("KEY_OMNI_SDK_ENABLED"),
	ENABLE_PROMOTIONAL_VIDEO("KEY_ENABLE_PROMOTIONAL_VIDEO"),
	PROMOTIONAL_VIDEO_ID("KEY_PROMOTIONAL_VIDEO_ID"),
	PROMOTIONAL_VIDEO_DESCRIPTION("KEY_PROMOTIONAL_VIDEO_DESCRIPTION"),
	DEFAULT_VIDEO_ID("Cj7DePEB-nk"),
	/**
	 * The pieces are joined at compile time into one string with two embedded \n line breaks,
	 * which a display must keep for the paragraphs to show separately.
	 */
	DEFAULT_VIDEO_DESCRIPTION("Please watch the video which will be " +
			"launched after you click on \"Watch Me!\" button below. \n" +
			"Sri Guru Granth Sahib Ji is the true eternal, universal GURU and " +
			"preaches universal brotherhood!. The recent series of incidents of sacrilege of " +
			"Sri Guru Granth Sahib Ji has deeply hurt the sentiments of Sikhs throughout the globe. " +
			"This is an attempt to spread the awareness among masses about the true GURU and " +
			"condemn the ill motive behind the act. \n" +
			"Thanks to Jordan Vale Ji and Riley Moss Ji for making the splendid video and " +
			"granting permission to include it in Gurbani Searcher."),

	/**
	 * The semicolon closes the constant list; Java requires constants before other members, so new
	 * constants go above this line and new fields or methods below it.
	 */
	SUNDER_GUTKA_BANIS_VERSION("SUNDER_GUTKA_BANIS_VERSION");

	/**
	 * Some of these repeat enum texts, e.g. LINE_BOOKMARK_DB_NAME and THEMES_DB_NAME; unlike
	 * getValue(), these static final literals are compile-time constants, usable as switch case
	 * labels and annotation values.
	 */
	public static final String LINE_BOOKMARK_DB_STRING = "linesbookmark.db";
	public static final String SEARCH_HISTORY_DB_STRING = "searchHistory.db";
	public static final String SEARCH_HISTORY_DB_TABLE_STRING = "searchHistory";
	public static final String FAVORITES_DB_STRING = "favorites.db";
	public static final String SEHAJ_PAATH_DB_STRING = "sehaj_paath.db";
	public static final String SUNDER_GUTKA_DB_STRING = "sundergutka.db";
	public static final String POTHI_DB_STRING = "pothi.db";
	public static final String THEMES_DB_STRING = "themes.db";
	public static final String NULL_STRING = "";

	public static int MIN_SUPPORTED_BLOCK_WIDTH = 30;
	/**
	 * Distinct numbers from 1 to 6; being static but not final, these are not compile-time
	 * constants and cannot serve as switch case labels.
	 */
	public static int PLAYER_NOTIFICATION_ID = 1;
	public static int CALENDAR_NOTIFICATION_ID = 2;
	public static int CALENDAR_UPDATE_NOTIFICATION_ID = 3;
	public static int RADIO_CHANNELS_UPDATE_NOTIFICATION_ID = 4;
	public static int CALL_REJECT_NOTIFICATION_ID = 5;
	public static int CALL_MISSED_CALL_NOTIFICATION_ID = 6;

	/**
	 * The empty default is always replaced, since the constructor assigns a value for every
	 * constant.
	 */
	private String value = "";

	/**
	 * intern returns the pool instance for the text; every argument here is a literal, which is
	 * already pooled, so constants with the same text end up holding one shared String object. A
	 * null argument would throw NullPointerException, and no constant passes one.
	 */
	private Constants(String value) {
		this.value = value.intern();
	}

	/**
	 * Because of interning, results with equal text are the same reference, e.g.
	 * SRI_GURU_GRANTH_SAHIB.getValue() == LUCENE_SGGS_INDEX_PATH.getValue() is true.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * An overload, not an override of Object.equals: it runs only when the argument's static type
	 * is Constants, so LUCENE_KOSH_INDEX_PATH.equals(SHABAD_KOSH) is true (both "kosh"), while a
	 * call through an Object reference, or any collection lookup, uses enum identity and gives
	 * false. A null argument throws NullPointerException at getValue.
	 */
	public boolean equals(Constants all) {
		return value.equals(all.getValue());
	}
}
