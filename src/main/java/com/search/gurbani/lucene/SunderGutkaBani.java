/*
 * Models one bani, a named text with an ordered list of lines, together with its id, display name,
 * asset file path and format. Its constants pair each id, the decimal strings "0" to "29", with a
 * display name and a path under gutka_data/. The static helpers and getAlternateBanis share one
 * pattern: they build a new LineBookmarkDatabaseManager, take a readable database from the
 * application's bookmark SQL helper, and pass the lookup on to the manager. Lookups by id throw
 * NullPointerException when nothing comes back, so callers get a bani or an exception, never null.
 */
package com.search.gurbani.lucene;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.search.gurbani.IEntity;
import com.search.gurbani.database.LineBookmarkDatabaseManager;
import com.search.gurbani.ui.BaniFlavour.BaniFormat;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lines live in the inherited lines list in the order they were appended, and the id lives in the
 * inherited mId field.
 */
public class SunderGutkaBani extends LineGroup<SunderGutkaLine> implements Serializable, IEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Each bani has three constants: an id, a display name and an asset path. The display names
     * are literal strings used exactly as given.
     */
    public static final String JAPJI_SAHIB_ID = "0";
    public static final String JAPJI_SAHIB_DISPLAY_NAME = "jpujI swihb";
    /**
     * Paths are relative and all begin with gutka_data/.
     */
    public static final String JAPJI_SAHIB_FILE_PATH = "gutka_data/japjiSahib.txt";

    public static final String JAAP_SAHIB_ID = "1";
    public static final String JAAP_SAHIB_DISPLAY_NAME = "jwpu swihb";
    public static final String JAAP_SAHIB_FILE_PATH = "gutka_data/jaapSahib.txt";

    public static final String TAV_PRASAD_SVAYEAE_ID = "2";
    public static final String TAV_PRASAD_SVAYEAE_DISPLAY_NAME = "q\u00cd p\u00aeswid sv`Xy (s\u00aewvg su`D)";
    public static final String TAV_PRASAD_SVAYEAE_FILE_PATH = "gutka_data/tavPrasadSvayeae.txt";

    public static final String KABYO_BACH_BAYNTI_ID = "3";
    public static final String KABYO_BACH_BAYNTI_DISPLAY_NAME = "kibXobwc bynqI cOpeI";
    public static final String KABYO_BACH_BAYNTI_FILE_PATH = "gutka_data/kabyo_bach_baynti.txt";

    public static final String ANAND_SAHIB_ID = "4";
    public static final String ANAND_SAHIB_DISPLAY_NAME = "AnMdu swihb";
    public static final String ANAND_SAHIB_FILE_PATH = "gutka_data/anandSahib.txt";

    public static final String REHRAS_SAHIB_ID = "5";
    public static final String REHRAS_SAHIB_DISPLAY_NAME = "rhrwis swihb";
    public static final String REHRAS_SAHIB_FILE_PATH = "gutka_data/rehraasSahib.txt";

    public static final String SOHILA_SAHIB_ID = "6";
    public static final String SOHILA_SAHIB_DISPLAY_NAME = "soihlw swihb";
    public static final String SOHILA_SAHIB_FILE_PATH = "gutka_data/sohilaSahib.txt";

    public static final String SUKHMANI_SAHIB_ID = "7";
    public static final String SUKHMANI_SAHIB_DISPLAY_NAME = "suKmnI swihb";
    public static final String SUKHMANI_SAHIB_FILE_PATH = "gutka_data/sukhmaniSahib.txt";

    public static final String ASA_DI_VAAR_ID = "8";
    public static final String ASA_DI_VAAR_DISPLAY_NAME = "Awsw dI vwr";
    public static final String ASA_DI_VAAR_FILE_PATH = "gutka_data/asaDiVaar.txt";

    public static final String SHABAD_HAZARE_ID = "9";
    public static final String SHABAD_HAZARE_DISPLAY_NAME = "Sbd hzwry";
    public static final String SHABAD_HAZARE_FILE_PATH = "gutka_data/shabadHazare.txt";

    public static final String DUKH_BHANJANI_ID = "10";
    public static final String DUKH_BHANJANI_DISPLAY_NAME = "duK BMjnI swihb";
    public static final String DUKH_BHANJANI_FILE_PATH = "gutka_data/dukhBhanjniSahib.txt";

    public static final String BAAVAN_AKHREE_ID = "11";
    public static final String BAAVAN_AKHREE_DISPLAY_NAME = "bwvn AKrI";
    public static final String BAAVAN_AKHREE_FILE_PATH = "gutka_data/baavanAkhree.txt";

    public static final String BARAAH_MAAH_ID = "12";
    public static final String BARAAH_MAAH_DISPLAY_NAME = "bwrh mwhw";
    public static final String BARAAH_MAAH_FILE_PATH = "gutka_data/baraahMaah.txt";

    public static final String DHAKANEE_OANKAAR_ID = "13";
    public static final String DHAKANEE_OANKAAR_DISPLAY_NAME = "dKxI EAMkwru";
    public static final String DHAKANEE_OANKAAR_FILE_PATH = "gutka_data/dhakaneeOankaar.txt";

    public static final String RAMKALI_SADH_ID = "14";
    public static final String RAMKALI_SADH_DISPLAY_NAME = "rwmklI sdu";
    public static final String RAMKALI_SADH_FILE_PATH = "gutka_data/ramkaliSadh.txt";

    public static final String SALOK_FAREED_JEE_ID = "15";
    public static final String SALOK_FAREED_JEE_DISPLAY_NAME = "slok syK PrId ky";
    public static final String SALOK_FAREED_JEE_FILE_PATH = "gutka_data/salokFareedJee.txt";

    public static final String SALOK_KABEER_JEE_ID = "16";
    public static final String SALOK_KABEER_JEE_DISPLAY_NAME = "slok Bgq kbIr jIau ky";
    public static final String SALOK_KABEER_JEE_FILE_PATH = "gutka_data/salokKabeerJee.txt";

    public static final String SALOK_MEHALLA_NAUVA_ID = "17";
    public static final String SALOK_MEHALLA_NAUVA_DISPLAY_NAME = "slok mhlw 9";
    public static final String SALOK_MEHALLA_NAUVA_FILE_PATH = "gutka_data/salokMehallaNauva.txt";

    public static final String SALOK_SEHSKRITHEE_ID = "18";
    public static final String SALOK_SEHSKRITHEE_DISPLAY_NAME = "slok shsik\u00aeqI";
    public static final String SALOK_SEHSKRITHEE_FILE_PATH = "gutka_data/salokSehskrithee.txt";

    public static final String SIDH_GOSHT_ID = "19";
    public static final String SIDH_GOSHT_DISPLAY_NAME = "isD gosit";
    public static final String SIDH_GOSHT_FILE_PATH = "gutka_data/sidhGosht.txt";

    public static final String SUKHMANA_SAHIB_ID = "20";
    public static final String SUKHMANA_SAHIB_DISPLAY_NAME = "suKmnw swihb";
    public static final String SUKHMANA_SAHIB_FILE_PATH = "gutka_data/sukhmanaSahib.txt";

    public static final String AARTEE_ID = "21";
    public static final String AARTEE_DISPLAY_NAME = "AwrqI";
    public static final String AARTEE_FILE_PATH = "gutka_data/aartee.txt";

    public static final String ARDAS_ID = "22";
    public static final String ARDAS_DISPLAY_NAME = "Ardws";
    public static final String ARDAS_FILE_PATH = "gutka_data/ardas.txt";

    /**
     * Long and short format variants get their own ids after the standard ones. For example, the
     * long Rehras is "23" and the standard one is "5".
     */
    public static final String REHRAS_SAHIB_LONG_FORMAT_ID = "23";
    public static final String REHRAS_SAHIB_LONG_FORMAT_DISPLAY_NAME = "rhrwis swihb smpUrn";
    public static final String REHRAS_SAHIB_LONG_FORMAT_FILE_PATH = "gutka_data/rehraasSahibLongFormat.txt";

    public static final String TAV_PRASAD_SVAYEAE_DEENAN_ID = "24";
    public static final String TAV_PRASAD_SVAYEAE_DEENAN_DISPLAY_NAME = "q\u00cd p\u00aeswid sv`Xy (dIinn kI)";
    public static final String TAV_PRASAD_SVAYEAE_DEENAN_FILE_PATH = "gutka_data/tavPrasadSvayeaeDeenan.txt";

    public static final String LAVAA_ID = "25";
    public static final String LAVAA_DISPLAY_NAME = "lwvW";
    public static final String LAVAA_FILE_PATH = "gutka_data/lavaa.txt";

    public static final String KABYO_BACH_BAYNTI_LONG_FORMAT_ID = "26";
    public static final String KABYO_BACH_BAYNTI_LONG_FORMAT_DISPLAY_NAME = "kibXobwc bynqI cOpeI smpUrn";
    public static final String KABYO_BACH_BAYNTI_LONG_FORMAT_FILE_PATH = "gutka_data/kabyo_bach_baynti_long_format.txt";

    public static final String SHABAD_HAZARE_PATHSHAI_10_ID = "27";
    public static final String SHABAD_HAZARE_PATHSHAI_10_DISPLAY_NAME = "Sbd hzwry pwiqSwhI 10";
    public static final String SHABAD_HAZARE_PATHSHAI_10_FILE_PATH = "gutka_data/shabadHazarePathshai10.txt";

    public static final String ANAND_SAHIB_SHORT_FORMAT_ID = "28";
    public static final String ANAND_SAHIB_SHORT_FORMAT_DISPLAY_NAME = "AnMdu swihb 6 pauVI";
    public static final String ANAND_SAHIB_SHORT_FORMAT_FILE_PATH = "gutka_data/anandSahibLongFormat.txt";

    public static final String RAMKALI_KI_VAAR_RAI_BALVAND_AND_SATTE_ID = "29";
    public static final String RAMKALI_KI_VAAR_RAI_BALVAND_AND_SATTE_DISPLAY_NAME = "rwmklI kI vwr (rwie blvMif qQw sqY)";
    public static final String RAMKALI_KI_VAAR_RAI_BALVAND_AND_SATTE_FILE_PATH = "gutka_data/ramkaliKiVaarRaiBlawandAndSatte.txt";


    /**
     * Both constructors assign all three of these fields, so passing a null argument replaces
     * these defaults with null.
     */
    private String mDisplayName = "";
    private String mFilePath = "";
    private BaniFormat mFormat = BaniFormat.STANDARD;

    /********************
     * Constructor
     *******************/
    public SunderGutkaBani(String displayName, String id, String filepath, BaniFormat baniFormat) {
        // Starts with an empty line list; content is added later through appendLine.
        this(displayName, id, filepath, baniFormat, null);
    }

    /**
     * Copies initLines in order through appendLine; a null list leaves the bani empty.
     */
    private SunderGutkaBani(String displayName, String id, String filepath, BaniFormat baniFormat,
                            List<SunderGutkaLine> initLines) {
        mDisplayName = displayName;
        // mId is the inherited field that getId returns and that getAlternateBanis passes to the
        // database as its key.
        mId = id;
        mFilePath = filepath;
        mFormat = baniFormat;
        if (initLines != null) {
            for (SunderGutkaLine line : initLines) {
                appendLine(line);
            }
        }
    }

    /**
     * Appends to the end with no duplicate or null check, so the list order is the reading order.
     */
    public final void appendLine(SunderGutkaLine line) {
        lines.add(line);
    }

    public final String getDisplayName() {
        return mDisplayName;
    }

    public final BaniFormat getBaniFormat() {
        return mFormat;
    }

    public final String getId() {
        return mId;
    }

    public final String getFilePath() {
        return mFilePath;
    }

    /**
     * Always false, as is hasPrev; moving between banis goes through the static getNextBani and
     * getPrevBani lookups instead.
     */
    public boolean hasNext() {
        return false;
    }

    public boolean hasPrev() {
        return false;
    }

    /**
     * Always null, as is prevId; neighbour banis come from getNextBani and getPrevBani.
     */
    public String nextId() {
        return null;
    }

    public String prevId() {
        return null;
    }

    /**
     * Casting the application context throws ClassCastException unless the app's Application is a
     * GurbaniSearchApplication; this holds for every helper below. hasSubscription is passed
     * through unchanged, and what it filters is decided by the manager.
     */
    public static SunderGutkaBani getNextBani(Context context, boolean hasSubscription,
                                              SunderGutkaBani currentBani) {
        LineBookmarkDatabaseManager dbManager = new LineBookmarkDatabaseManager(context);
        // A readable database is enough because every helper here only looks data up.
        SQLiteDatabase db = ((GurbaniSearchApplication) context.getApplicationContext())
                .getLineBookmarkDBSQLHelper().getReadableDatabase();
        return dbManager.getNextBani(db, hasSubscription, currentBani);
    }

    public static SunderGutkaBani getPrevBani(Context context, boolean hasSubscription,
                                              SunderGutkaBani currentBani) {
        LineBookmarkDatabaseManager dbManager = new LineBookmarkDatabaseManager(context);
        SQLiteDatabase db = ((GurbaniSearchApplication) context.getApplicationContext())
                .getLineBookmarkDBSQLHelper().getReadableDatabase();
        return dbManager.getPrevBani(db, hasSubscription, currentBani);
    }

    /**
     * Returns whatever list the manager builds for the given subscription state, with no null
     * check here.
     */
    public static List<SunderGutkaBani> getBaniList(Context context, boolean hasSubscription) {
        LineBookmarkDatabaseManager dbManager = new LineBookmarkDatabaseManager(context);
        SQLiteDatabase db = ((GurbaniSearchApplication) context.getApplicationContext())
                .getLineBookmarkDBSQLHelper().getReadableDatabase();
        return dbManager.getBaniList(db, hasSubscription);
    }

    /**
     * Works in two steps: it maps the id to its primary id, then loads that primary bani. A null
     * at either step throws NullPointerException with a message naming the id passed in, for
     * example "Bani with id:23 not found".
     */
    public static SunderGutkaBani getPrimaryBani(Context context, String id) {
        LineBookmarkDatabaseManager dbManager = new LineBookmarkDatabaseManager(context);
        SQLiteDatabase db = ((GurbaniSearchApplication) context.getApplicationContext())
                .getLineBookmarkDBSQLHelper().getReadableDatabase();
        String primaryId = dbManager.getPrimaryBaniId(db, id);

        if (primaryId != null) {
            SunderGutkaBani sunderGutkaBani = dbManager.getBani(db, primaryId);
            if (sunderGutkaBani != null) {
                return sunderGutkaBani;
            }
        }
        throw new NullPointerException("Bani with id:" + id + " not found");
    }

    /**
     * A single lookup with no primary-id mapping; a missing bani throws NullPointerException.
     */
    public static SunderGutkaBani getBani(Context context, String id) {
        LineBookmarkDatabaseManager dbManager = new LineBookmarkDatabaseManager(context);
        SQLiteDatabase db = ((GurbaniSearchApplication) context.getApplicationContext())
                .getLineBookmarkDBSQLHelper().getReadableDatabase();
        SunderGutkaBani sunderGutkaBani = dbManager.getBani(db, id);
        if (sunderGutkaBani != null) {
            return sunderGutkaBani;
        }
        throw new NullPointerException("Bani with id:" + id + " not found");
    }

    /**
     * Returns only the mapped id without loading the bani, and throws when the mapping is null.
     */
    public static String getPrimaryBaniID(Context context, String id) {
        LineBookmarkDatabaseManager dbManager = new LineBookmarkDatabaseManager(context);
        SQLiteDatabase db = ((GurbaniSearchApplication) context.getApplicationContext())
                .getLineBookmarkDBSQLHelper().getReadableDatabase();
        String primaryId = dbManager.getPrimaryBaniId(db, id);
        if (primaryId != null) {
            return primaryId;
        }
        throw new NullPointerException("Bani with id:" + id + " not found");
    }

    /**
     * Unlike the other helpers this is an instance method; it looks up alternates keyed on this
     * bani's own id.
     */
    public ArrayList<SunderGutkaBani> getAlternateBanis(Context context) {
        LineBookmarkDatabaseManager dbManager = new LineBookmarkDatabaseManager(context);
        SQLiteDatabase db = ((GurbaniSearchApplication) context.getApplicationContext())
                .getLineBookmarkDBSQLHelper().getReadableDatabase();
        return dbManager.getAlternateBanis(db, this.getId());
    }

    @Override
    public String toString() {
        // For example, display name "AwrqI" with path gutka_data/aartee.txt gives
        // "AwrqI@gutka_data/aartee.txt".
        return mDisplayName + '@' + mFilePath;
    }

    /**
     * Matching is exact and case-sensitive, so "short" or any other text gives STANDARD. A null
     * argument makes contentEquals throw NullPointerException.
     */
    public static BaniFormat getBaniFormat(String theFormat) {
        if ("SHORT".contentEquals(theFormat)) {
            return BaniFormat.SHORT;
        } else if ("LONG".contentEquals(theFormat)) {
            return BaniFormat.LONG;
        } else {
            return BaniFormat.STANDARD;
        }
    }
}
