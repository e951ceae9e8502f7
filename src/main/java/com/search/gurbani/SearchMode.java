/*
 * Lists every search mode with a string code: "0" to "16" across five corpora, plus "100" and
 * "101" for contextual search. For each mode it gives a label resource, the data source to query
 * and a help hint. getSearchMode turns a stored code back into its constant, so codes must stay
 * unique and unchanged once persisted.
 */
package com.search.gurbani;

import com.search.gurbani.ui.R;

public enum SearchMode {
    SEARCH_SGGS_BY_FIRST_CHAR("0"), SEARCH_SGGS_BY_WORD("1"), SEARCH_SGGS_BY_ANG("2"), SEARCH_SGGS_BY_RAAG("3"), SEARCH_SGGS_BY_AUTHOR("4"),
    SEARCH_VAAR_BY_FIRST_CHAR("5"), SEARCH_VAAR_BY_WORD("6"), SEARCH_VAAR_BY_VAAR("7"),
    SEARCH_DASAMGRANTH_BY_FIRST_CHAR("8"), SEARCH_DASAMGRANTH_BY_WORD("9"), SEARCH_DASAMGRANTH_BY_RAAG("10"), SEARCH_DASAMGRANTH_BY_BANI("11"),
    SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR("12"), SEARCH_KABITBHAIGURDASJI_BY_WORD("13"), SEARCH_KABITBHAIGURDASJI_BY_KABIT("14"),
    SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR("15"), SEARCH_PROSEBHAINANDLALJI_BY_WORD("16"),
    SEARCH_CONTEXT_BY_FIRST_CHAR("100"), SEARCH_CONTEXT_BY_WORD("101");

    /**
     * String code for this mode; getSearchMode matches against it with equals.
     */
    private String mValue;
    /**
     * Instantiates a new SearchMode
     * @param value
     */
    private SearchMode(String value) {
        this.mValue = value;
    }

    /**
     * Returns the code, for example "2" for SEARCH_SGGS_BY_ANG.
     */
    public String getSearchModeValue() {
        return mValue;
    }

    /**
     * Returns the string resource id for the mode's label, or -1 when there is none. A caller
     * resolving the id must treat -1 as no label.
     */
    public int getSearchModeTagResId() {
        switch (this) {
            case SEARCH_SGGS_BY_FIRST_CHAR:
                return R.string.entry_sggs_search_mode_first_char;
            case SEARCH_SGGS_BY_WORD:
                return R.string.entry_sggs_search_mode_word;
            case SEARCH_SGGS_BY_AUTHOR:
                // Author search has no label resource and returns the same -1 as the default
                // branch.
                return -1;
            case SEARCH_SGGS_BY_ANG:
                return R.string.entry_sggs_search_mode_ang;
            case SEARCH_SGGS_BY_RAAG:
                return R.string.entry_sggs_search_mode_raag;
            case SEARCH_VAAR_BY_FIRST_CHAR:
                return R.string.entry_vaar_search_mode_first_char;
            case SEARCH_VAAR_BY_WORD:
                return R.string.entry_vaar_search_mode_word;
            case SEARCH_VAAR_BY_VAAR:
                return R.string.entry_vaar_search_mode_vaar;
            case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR:
                return R.string.entry_kabitbhaigurdasji_search_mode_first_char;
            case SEARCH_KABITBHAIGURDASJI_BY_WORD:
                return R.string.entry_kabitbhaigurdasji_search_mode_word;
            case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
                return R.string.entry_kabitbhaigurdasji_search_mode_kabit;
            case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR:
                return R.string.entry_prosebhainandlalji_search_mode_first_char;
            case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
                return R.string.entry_prosebhainandlalji_search_mode_word;
            case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
                return R.string.entry_dasamgranth_search_mode_first_char;
            case SEARCH_DASAMGRANTH_BY_WORD:
                return R.string.entry_dasamgranth_search_mode_word;
            case SEARCH_DASAMGRANTH_BY_RAAG:
                return R.string.entry_dasamgranth_search_mode_raag;
            case SEARCH_DASAMGRANTH_BY_BANI:
                return R.string.entry_dasamgranth_search_mode_bani;
            case SEARCH_CONTEXT_BY_FIRST_CHAR:
                return R.string.entry_contextual_search_mode_first_char;
            case SEARCH_CONTEXT_BY_WORD:
                return R.string.entry_contextual_search_mode_word;
            // Every constant has a case above. This branch exists because Java requires a return
            // after a switch on an enum.
            default:
                return -1;
        }
    }

    /**
     * Groups each mode under the corpus it searches. Any constant without a case here, including a
     * newly added one, falls to CONTEXTUAL through the default branch.
     */
    public DataSource getDataSource() {
        switch (this) {
            case SEARCH_SGGS_BY_FIRST_CHAR:
            case SEARCH_SGGS_BY_WORD:
            case SEARCH_SGGS_BY_AUTHOR:
            case SEARCH_SGGS_BY_ANG:
            case SEARCH_SGGS_BY_RAAG:
                return DataSource.SGGS;

            case SEARCH_VAAR_BY_FIRST_CHAR:
            case SEARCH_VAAR_BY_WORD:
            case SEARCH_VAAR_BY_VAAR:
                return DataSource.VAAR;

            case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
            case SEARCH_DASAMGRANTH_BY_WORD:
            case SEARCH_DASAMGRANTH_BY_RAAG:
            case SEARCH_DASAMGRANTH_BY_BANI:
                return DataSource.DASAM_GRANTH;

            case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR:
            case SEARCH_KABITBHAIGURDASJI_BY_WORD:
            case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
                return DataSource.KABIT_BHAIGURDASJI;

            case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR:
            case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
                return DataSource.PROSE_BHAINANDLALJI;

            // Reached by SEARCH_CONTEXT_BY_FIRST_CHAR and SEARCH_CONTEXT_BY_WORD.
            default:
                return DataSource.CONTEXTUAL;
        }
    }

    /**
     * Returns a prompt with a sample query for each mode. The default empty string is only
     * reachable by a constant with no case here.
     */
    public String getSearchModeHelpText() {
        switch (this) {
            case SEARCH_SGGS_BY_FIRST_CHAR:
                return "Enter first Character e.g rjq for rasanā japatī tūhī tūhī.";
            case SEARCH_SGGS_BY_WORD:
                return "Enter the word to Search, e.g rsnw";
            case SEARCH_SGGS_BY_ANG:
                return "Enter the Ang, e.g 24";
            case SEARCH_SGGS_BY_RAAG:
                return "Enter the Melody (Raag), e.g Awsw";
            case SEARCH_SGGS_BY_AUTHOR:
                return "Enter the Author, e.g mÚ 1";
            case SEARCH_VAAR_BY_FIRST_CHAR:
                return "Enter first Character e.g jmBks for janam maraṇ bhau kaṭiā saṃsā rōgu viyōgu miṭāiā.";
            case SEARCH_VAAR_BY_WORD:
                return "Enter the word to Search, e.g jnm";
            case SEARCH_VAAR_BY_VAAR:
                return "Enter the Vaar number, e.g 24";
            case SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR:
                return "Enter first Character e.g ggkpe for Ghat Ghat Ka Parvas Ek Anek Bibak Sus.";
            case SEARCH_KABITBHAIGURDASJI_BY_WORD:
                return "Enter the word to Search, e.g ibbyk";
            case SEARCH_KABITBHAIGURDASJI_BY_KABIT:
                return "Enter the Kabit number, e.g 24";
            case SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR:
                return "Enter first Character e.g djbsm for Dilo Jaanma Ba-hara Sabaaho Masaa.";
            case SEARCH_PROSEBHAINANDLALJI_BY_WORD:
                return "Enter the word to Search, e.g murSd";
            case SEARCH_DASAMGRANTH_BY_FIRST_CHAR:
                return "Enter first Character e.g ccAbj for Chakkra chihan ar(u) baran jaat(i) ar(u) paat(i) nahin jeh.";
            case SEARCH_DASAMGRANTH_BY_WORD:
                return "Enter the word to Search, e.g ichn";
            case SEARCH_DASAMGRANTH_BY_RAAG:
                return "Enter the Melody, e.g qyrw joru";
            case SEARCH_DASAMGRANTH_BY_BANI:
                return "Enter the Bani, e.g Jwpu";
            case SEARCH_CONTEXT_BY_FIRST_CHAR:
                return "Enter first Character e.g rjq for shabad Rasna Japti Tuhi Tuhi.";
            case SEARCH_CONTEXT_BY_WORD:
                return "Enter the word to Search, e.g rsnw";
            default:
                return "";
        }
    }

    /**
     * Reverse of getSearchModeValue: tests each constant's code in turn. Calling equals on the
     * constant's code keeps a null val from throwing. Because codes are distinct, the test order
     * does not matter; "100" gives SEARCH_CONTEXT_BY_FIRST_CHAR. A new constant needs its own line
     * here to be found.
     */
    public static SearchMode getSearchMode(String val) {
        if(SEARCH_SGGS_BY_FIRST_CHAR.getSearchModeValue().equals(val)) return SEARCH_SGGS_BY_FIRST_CHAR;
        if(SEARCH_SGGS_BY_WORD.getSearchModeValue().equals(val)) return SEARCH_SGGS_BY_WORD;
        if(SEARCH_SGGS_BY_AUTHOR.getSearchModeValue().equals(val)) return SEARCH_SGGS_BY_AUTHOR;
        if(SEARCH_SGGS_BY_ANG.getSearchModeValue().equals(val)) return SEARCH_SGGS_BY_ANG;
        if(SEARCH_SGGS_BY_RAAG.getSearchModeValue().equals(val)) return SEARCH_SGGS_BY_RAAG;

        if(SEARCH_VAAR_BY_FIRST_CHAR.getSearchModeValue().equals(val)) return SEARCH_VAAR_BY_FIRST_CHAR;
        if(SEARCH_VAAR_BY_WORD.getSearchModeValue().equals(val)) return SEARCH_VAAR_BY_WORD;
        if(SEARCH_VAAR_BY_VAAR.getSearchModeValue().equals(val)) return SEARCH_VAAR_BY_VAAR;

        if(SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR.getSearchModeValue().equals(val)) return SEARCH_KABITBHAIGURDASJI_BY_FIRST_CHAR;
        if(SEARCH_KABITBHAIGURDASJI_BY_WORD.getSearchModeValue().equals(val)) return SEARCH_KABITBHAIGURDASJI_BY_WORD;
        if(SEARCH_KABITBHAIGURDASJI_BY_KABIT.getSearchModeValue().equals(val)) return SEARCH_KABITBHAIGURDASJI_BY_KABIT;

        if(SEARCH_DASAMGRANTH_BY_FIRST_CHAR.getSearchModeValue().equals(val)) return SEARCH_DASAMGRANTH_BY_FIRST_CHAR;
        if(SEARCH_DASAMGRANTH_BY_WORD.getSearchModeValue().equals(val)) return SEARCH_DASAMGRANTH_BY_WORD;
        if(SEARCH_DASAMGRANTH_BY_RAAG.getSearchModeValue().equals(val)) return SEARCH_DASAMGRANTH_BY_RAAG;
        if(SEARCH_DASAMGRANTH_BY_BANI.getSearchModeValue().equals(val)) return SEARCH_DASAMGRANTH_BY_BANI;

        if(SEARCH_CONTEXT_BY_FIRST_CHAR.getSearchModeValue().equals(val)) return SEARCH_CONTEXT_BY_FIRST_CHAR;
        if(SEARCH_CONTEXT_BY_WORD.getSearchModeValue().equals(val)) return SEARCH_CONTEXT_BY_WORD;

        if(SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR.getSearchModeValue().equals(val)) return SEARCH_PROSEBHAINANDLALJI_BY_FIRST_CHAR;
        if(SEARCH_PROSEBHAINANDLALJI_BY_WORD.getSearchModeValue().equals(val)) return SEARCH_PROSEBHAINANDLALJI_BY_WORD;

        // Null or an unmatched code such as "17" ends here.
        return null;
    }

}
