/*
 * Stores and reads user data for the app through LineBookmarkDatabaseHelper tables: line
 * bookmarks, plus the order, visibility and active format of banis. A bookmark flattens a Line
 * into one table row and tags it with a dataSource string chosen by the line's runtime type.
 * getBookmarkLine uses that tag to rebuild the matching Line subclass, so the tag strings written
 * on insert and update must match the ones read back. Bookmark type 0 is the per-group entry that
 * the last-opened methods look up, update in place and delete. Bani navigation reads a view
 * ordered by baniOrder and display name and works in terms of primary bani ids.
 */
package com.search.gurbani.database;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.search.gurbani.Constants;
import com.search.gurbani.format.FormattedLine;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.AmritKirtanLine;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.DasamGranthLine;
import com.search.gurbani.lucene.KabitBhaiGurdasJiLine;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.LineLineage;
import com.search.gurbani.lucene.PothiLine;
import com.search.gurbani.lucene.ProseVersesBhaiNandLalJiLine;
import com.search.gurbani.lucene.SGGSLine;
import com.search.gurbani.lucene.SunderGutkaBani;
import com.search.gurbani.lucene.SunderGutkaLine;
import com.search.gurbani.lucene.TranslatableLine;
import com.search.gurbani.lucene.VaarLine;
import com.search.gurbani.ui.BaniFlavour;
import com.search.gurbani.ui.GurbaniSearchApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods that take an SQLiteDatabase or GurbaniSearcherSQLiteDatabase work on whatever handle the
 * caller passes in. The overloads without one fetch the helper from the application context. The
 * insert and update paths build the same column layout, so a change to one usually needs the same
 * change in the other and in getBookmarkLine.
 */
public class LineBookmarkDatabaseManager {

    /**
     * Used only to reach the application object, whose LineBookmarkDatabaseHelper supplies the
     * database for the overloads without a database argument. getApplicationContext must return a
     * GurbaniSearchApplication, or those casts throw ClassCastException.
     */
    private Context mContext;

    /**
     * One handle is shared by all methods. dataChanged is called after bookmark and bani-setting
     * writes so the platform backup service schedules a fresh backup of the app data.
     */
    private final BackupManager mBackupManager;

    public LineBookmarkDatabaseManager(Context context) {
        mContext = context;
        mBackupManager = new BackupManager(context);
    }

    /**
     * Flattens one line into a new bookmark row, inserts it and returns the insert result, which
     * addBookmark treats as failed when it is -1. It opens no transaction itself; addBookmark
     * wraps it. Common columns are written first, then translation columns for a TranslatableLine,
     * then the type-specific columns and the dataSource tag that getBookmarkLine uses to pick a
     * factory when reading the row back.
     */
    private long addBookmarkInTransaction(GurbaniSearcherSQLiteDatabase gurbaniSearcherSQLiteDatabase, String lineGroupId,Line bookmarkLine, String formattedBookmarkContent, int bookmarkType, String bookmarkTagTitle, String bookmarkTagTitleLanguage) {
        // Computed once and reused by each of the translation blocks below.
        boolean isLineTranslatable = bookmarkLine instanceof TranslatableLine;
        ContentValues contentValues = new ContentValues();
        // Wall-clock milliseconds at insert time; updateLastBookmarkedLineInTransaction overwrites
        // it with the time of the update.
        contentValues.put(LineBookmarkDatabaseHelper.TIME, System.currentTimeMillis());
        contentValues.put(LineBookmarkDatabaseHelper.LINE_ID, bookmarkLine.getLineId());
        contentValues.put(LineBookmarkDatabaseHelper.SHABAD_ID, bookmarkLine.getGroupId());
        // lineGroupId is the caller's key for the bookmark's group, and it is the column the
        // delete, update and lookup queries filter on. It is separate from the line's own group
        // id, which is stored under SHABAD_ID.
        contentValues.put("lineGroupId", lineGroupId);
        contentValues.put(LineBookmarkDatabaseHelper.FIRST_CHARS, bookmarkLine.getFirstChars());
        contentValues.put(LineBookmarkDatabaseHelper.GURMUKHI_CONTENT, bookmarkLine.getRawContent());
        contentValues.put(LineBookmarkDatabaseHelper.LINE_NUMBER, bookmarkLine.getLineNumber());
        // A null formatted content is stored as an empty string rather than as NULL.
        contentValues.put("formatedLineContent", formattedBookmarkContent == null ? "" : formattedBookmarkContent);
        contentValues.put("bookmarkType", bookmarkType);
        contentValues.put("bookmarkTagTitle", bookmarkTagTitle);
        contentValues.put("bookmarkTagTitleLanguage", bookmarkTagTitleLanguage);
        // Stored as the lineage's numeric value; getBookmarkLine turns it back with
        // LineLineage.getLineLineage, but only when rebuilding pothi lines.
        contentValues.put("lineLineage", bookmarkLine.getLineLineage().getValue());
        // Lines that cannot be translated still get an empty English column, so every inserted row
        // carries that column.
        if (isLineTranslatable) {
            contentValues.put(LineBookmarkDatabaseHelper.ENGLISH_CONTENT, ((TranslatableLine) bookmarkLine).getEngTranslation());
        } else {
            contentValues.put(LineBookmarkDatabaseHelper.ENGLISH_CONTENT, "");
        }

        // Each optional translation below is written only when the line reports having it, and,
        // through putIfNotNull, only when the value is non-null. Otherwise the key is left out of
        // the insert and the row gets that column's default.
        if (isLineTranslatable) {
            if(((TranslatableLine) bookmarkLine).hasEngTransliteration()) {
                contentValues.put(LineBookmarkDatabaseHelper.ENGLISH_TRANSLITERATION_CONTENT, ((TranslatableLine) bookmarkLine).getEngTransliteration());
            }
        }

        if(isLineTranslatable) {
            if(((TranslatableLine) bookmarkLine).hasPunjabiTranslation()) {
                putIfNotNull(contentValues, LineBookmarkDatabaseHelper.PUNJABI_TRANSLATION, ((TranslatableLine) bookmarkLine).getPunjabiTranslation());
            }
        }

        if(isLineTranslatable) {
            if(((TranslatableLine) bookmarkLine).hasPunjabiTeekaBhavArth()) {
                putIfNotNull(contentValues, LineBookmarkDatabaseHelper.PUNJABI_TEEKA_BHAV_ARTH, ((TranslatableLine) bookmarkLine).getPunjabiTeekaBhavArth());
            }
        }

        if(isLineTranslatable) {
            if(((TranslatableLine) bookmarkLine).hasPunjabiTeekaShabadArth()) {
                putIfNotNull(contentValues, LineBookmarkDatabaseHelper.PUNJABI_TEEKA_SHABAD_ARTH, ((TranslatableLine) bookmarkLine).getPunjabiTeekaShabadArth());
            }
        }

        if(isLineTranslatable) {
            if(((TranslatableLine) bookmarkLine).hasFaridkotTeeka()) {
                putIfNotNull(contentValues, "faridkotTeeka", ((TranslatableLine) bookmarkLine).getFaridkotTeeka());
            }
        }

        if(isLineTranslatable) {
            if(((TranslatableLine) bookmarkLine).hasHindiTranslation()) {
                putIfNotNull(contentValues, "hindiTranslation", ((TranslatableLine) bookmarkLine).getHindiTranslation());
            }
        }

        if(isLineTranslatable) {
            if(((TranslatableLine) bookmarkLine).hasHindiTeekaBhavArth()) {
                putIfNotNull(contentValues, "hindiTeekaBhavArth", ((TranslatableLine) bookmarkLine).getHindiTeekaBhavArth());
            }
        }

        if(isLineTranslatable) {
            if(((TranslatableLine) bookmarkLine).hasHindiTeekaShabadArth()) {
                putIfNotNull(contentValues, "hindiTeekaShabadArth", ((TranslatableLine) bookmarkLine).getHindiTeekaShabadArth());
            }
        }

        // The searchable-line subclasses share shabad index, raag, author and page number. Which
        // subclass the line is decides the extra index columns and the dataSource tag.
        if (bookmarkLine instanceof AbstractSearchableTranslatableLine) {
            contentValues.put(LineBookmarkDatabaseHelper.SHABAD_INDEX, ((AbstractSearchableTranslatableLine) bookmarkLine).getShabadIndex());
            contentValues.put(LineBookmarkDatabaseHelper.RAAG, ((AbstractSearchableTranslatableLine) bookmarkLine).getRaag());
            contentValues.put(LineBookmarkDatabaseHelper.AUTHOR, ((AbstractSearchableTranslatableLine) bookmarkLine).getAuthor());
            contentValues.put(LineBookmarkDatabaseHelper.PAGE_NUMBER, ((AbstractSearchableTranslatableLine) bookmarkLine).getPageNumber());
            if (bookmarkLine instanceof SGGSLine) {
                // DasamGranthLine is tested inside the SGGSLine branch, so such a line is tagged
                // dasamgranth and keeps its bani title instead of being tagged sggs.
                if (bookmarkLine instanceof DasamGranthLine) {
                    contentValues.put("dataSource", "dasamgranth");
                    contentValues.put(LineBookmarkDatabaseHelper.BANI_TITLE, ((DasamGranthLine) bookmarkLine).getBani());
                } else {
                    contentValues.put("dataSource", "sggs");
                }
            } else if (bookmarkLine instanceof VaarLine) {
                contentValues.put(LineBookmarkDatabaseHelper.VAAR_INDEX, ((VaarLine) bookmarkLine).getVaarIndex());
                contentValues.put(LineBookmarkDatabaseHelper.PAURI_INDEX, ((VaarLine) bookmarkLine).getPauriIndex());
                contentValues.put("dataSource", "vaar");
            } else if (bookmarkLine instanceof KabitBhaiGurdasJiLine) {
                contentValues.put(LineBookmarkDatabaseHelper.KABIT_INDEX, ((KabitBhaiGurdasJiLine) bookmarkLine).getKabitIndex());
                contentValues.put("dataSource", "kabitBhaiGurdasJi");
            } else if (bookmarkLine instanceof ProseVersesBhaiNandLalJiLine) {
                contentValues.put(LineBookmarkDatabaseHelper.PROSE_INDEX, ((ProseVersesBhaiNandLalJiLine) bookmarkLine).getProseIndex());
                contentValues.put("dataSource", "proseBhaiNandLalJi");
            } else if (bookmarkLine instanceof AmritKirtanLine) {
                // Amrit kirtan lines store their chapter's section and page number, plus the
                // shabad name and the line number within the shabad. getBookmarkLine passes these
                // to getAmritKirtanLine.
                contentValues.put("section", ((AmritKirtanLine) bookmarkLine).getChapter().getSection());
                contentValues.put("sectionPageNumber", ((AmritKirtanLine) bookmarkLine).getChapter().getPageNo());
                contentValues.put("shabadName", ((AmritKirtanLine) bookmarkLine).getShabadName());
                contentValues.put("shabadLineNumber", ((AmritKirtanLine) bookmarkLine).getLineNumberInShabad());
                contentValues.put("dataSource", "amritKirtan");
            } else {
                // Throwing here, before the insert, means the caller's transaction ends without a
                // commit, so no partial bookmark row is left.
                throw new IllegalArgumentException("Line of Type " + bookmarkLine.getClass().getName() + " not supported");
            }
        } else if(bookmarkLine instanceof SunderGutkaLine) {
            // Maps the line's heading tag to the stored title type. H1, H2 and H3 map to their
            // constants, and any other tag stays TITLE_TYPE_NONE. getBookmarkLine later treats
            // only the three heading values as meaning the line has a title.
            String titleType = Constants.TITLE_TYPE_NONE.getValue();
            if(((SunderGutkaLine)bookmarkLine).getTagType() == FormattedLine.TagType.H1) {
                titleType = Constants.TITLE_TYPE_H1.getValue();
            } else if(((SunderGutkaLine)bookmarkLine).getTagType() == FormattedLine.TagType.H2) {
                titleType = Constants.TITLE_TYPE_H2.getValue();
            } else if(((SunderGutkaLine)bookmarkLine).getTagType() == FormattedLine.TagType.H3) {
                titleType = Constants.TITLE_TYPE_H3.getValue();
            }
            contentValues.put(LineBookmarkDatabaseHelper.TITLE_TYPE, titleType);
            // PothiLine is tested inside the SunderGutkaLine branch, so pothi lines get the
            // pothiBanis tag along with their source-location fields. Each nullable field is
            // written only when present.
            if(bookmarkLine instanceof PothiLine) {
                contentValues.put("shabadEntryLineId",((PothiLine) bookmarkLine).mShabadEntryLineId);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.RAAG,((PothiLine) bookmarkLine).mRaag);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.AUTHOR,((PothiLine) bookmarkLine).mAuthor);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.PAGE_NUMBER,((PothiLine) bookmarkLine).mAng);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.BANI_TITLE,((PothiLine) bookmarkLine).mDasamGranthCompositionTitle);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.VAAR_INDEX,((PothiLine) bookmarkLine).mVaarIndex);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.PAURI_INDEX,((PothiLine) bookmarkLine).mPauriIndex);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.KABIT_INDEX,((PothiLine) bookmarkLine).mKabitIndex);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.PROSE_INDEX,((PothiLine) bookmarkLine).mProseIndex);
                contentValues.put("dataSource", "pothiBanis");
            } else {
                contentValues.put("dataSource", "banis");
            }
        } else if(bookmarkLine instanceof KoshLine) {
            contentValues.put("dataSource", "kosh");
            contentValues.put("columnKoshLineType", getStringValueLineTypeForKoshLine((KoshLine)bookmarkLine));
        }

        // Returns the new row id from the wrapped database's insert.
        return gurbaniSearcherSQLiteDatabase.insert(LineBookmarkDatabaseHelper.LINE_BOOKMARK_TABLE, contentValues);
    }

    /**
     * Leaves the key out entirely when the value is null, so an insert falls back to the column
     * default. Compare put below, which writes a default value instead.
     */
    private void putIfNotNull(ContentValues contentValues, String key, String value) {
        if(value != null) {
            contentValues.put(key, value);
        }
    }

    /**
     * Always writes the key, substituting defaultValueIfNull for a null value. The update path
     * uses it so that a column still holding an earlier line's text gets overwritten instead of
     * kept.
     */
    private void put(ContentValues contentValues, String key, String value, String defaultValueIfNull) {
        if(value != null) {
            contentValues.put(key, value);
        } else {
            contentValues.put(key, defaultValueIfNull);
        }
    }

    /**
     * Encodes a kosh line type as the string stored in columnKoshLineType. Each case must match
     * the literal that getLineTypeForKoshLine compares against; for example, WORD_HOR_RUP is
     * stored as wordHorRup and read back as WORD_HOR_RUP. A type with no case here falls out of
     * the switch into the exception, so a new enum constant needs a case in both methods.
     */
    private String getStringValueLineTypeForKoshLine(KoshLine koshLine) {
        switch (koshLine.mLineType) {
            case WORD: return "word";
            case WORD_HOR_RUP: return "wordHorRup";
            case WORD_ENGLISH_MEANING: return "wordEnglishMeaning";
            case WORD_ALSO_SEE: return "wordAlsoSee";
            case WORD_ADDITIONAL_INFO: return "wordAdditionalInfo";
            case WORD_MEANING: return "wordMeaning";
            case WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH: return "wordMeaningShabadArthGuruGranthKosh";
            case WORD_MEANING_ADDITIONAL_INFO: return "wordMeaningAdditionalInfo";
            case WORD_ILLUSTRATION: return "wordIllustration";
            case WORD_ILLUSTRATION_META: return "wordIllustrationMeta";
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE: return "wordIllustrationAdditionalInfoAfterLine";
            case WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META: return "wordIllustrationAdditionalInfoAfterMeta";
            case ALTERNATE_WORD: return "alternateWord";
            case ALTERNATE_WORD_ENGLISH_MEANING: return "alternateWordEnglishMeaning";
            case ALTERNATE_WORD_ALSO_SEE: return "alternateWordAlsoSee";
            case ALTERNATE_WORD_ADDITIONAL_INFO: return "alternateWordAdditionalInfo";
            case ALTERNATE_WORD_MEANING: return "alternateWordMeaning";
            case ALTERNATE_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH: return "alternateWordMeaningShabadArthGuruGranthKosh";
            case ALTERNATE_WORD_MEANING_ADDITIONAL_INFO: return "alternateWordMeaningAdditionalInfo";
            case ALTERNATE_WORD_ILLUSTRATION: return "alternateWordIllustration";
            case ALTERNATE_WORD_ILLUSTRATION_META: return "alternateWordIllustrationMeta";
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE: return "alternateWordIllustrationAdditionalInfoAfterLine";
            case ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META: return "alternateWordIllustrationAdditionalInfoAfterMeta";
        }
        throw new RuntimeException("Line type " + koshLine.mLineType.name() + " not supported");
    }

    /**
     * Inserts a bookmark in its own transaction on the given database and returns the row id. It
     * returns -1 when the input or its line is null, or when the insert fails. Backup is not
     * notified here; the overload without a database does that. The formatted content, mTitle and
     * mTitleLanguage all have toString called on them, so they must be non-null.
     */
    public long addBookmark(GurbaniSearcherSQLiteDatabase gurbaniSearcherSQLiteDatabase, String lineGroupId, BookmarkedLine lineToBookmark) {
        if(lineToBookmark == null || lineToBookmark.mLine == null) {
            return -1;
        }
        long bookmarkId = -1;
        gurbaniSearcherSQLiteDatabase.beginTransaction();
        try {
            bookmarkId = addBookmarkInTransaction(gurbaniSearcherSQLiteDatabase, lineGroupId, lineToBookmark.mLine, lineToBookmark.getFormattedContent().toString(), lineToBookmark.mType, lineToBookmark.mTitle.toString(), lineToBookmark.mTitleLanguage.toString());
            // Only a successful insert is marked for commit. A -1 result, or an exception for an
            // unsupported line type, leaves the transaction to roll back.
            if(-1 != bookmarkId) {
                gurbaniSearcherSQLiteDatabase.setTransactionSuccessful();
            }
        } finally {
            // endTransaction in the finally block commits only if setTransactionSuccessful ran, so
            // any exception thrown during the insert rolls it back.
            gurbaniSearcherSQLiteDatabase.endTransaction();
        }
        return bookmarkId;
    }

    /**
     * Uses the application's writable database wrapped in GurbaniSearcherSQLiteDatabase. It tells
     * the backup manager only when a row was actually inserted, meaning an id above -1.
     */
    public long addBookmark(String lineGroupId, BookmarkedLine lineToBookmark) {
        LineBookmarkDatabaseHelper lineBookmarkSQLtHelper = ((GurbaniSearchApplication) mContext.getApplicationContext()).getLineBookmarkDBSQLHelper();
        long bookmarkId = addBookmark(lineBookmarkSQLtHelper.getGurbaniSearcherSQLiteDatabase(lineBookmarkSQLtHelper.getWritableDatabase()), lineGroupId, lineToBookmark);
        if(bookmarkId > -1) {
            mBackupManager.dataChanged();
        }
        return bookmarkId;
    }

    /**
     * Deletes every bookmark, of any type, whose lineGroupId matches the unique id of one of the
     * given groups, using one statement inside one transaction. An empty list does nothing and
     * opens no transaction.
     */
    public void removeBookmarks(SQLiteDatabase sqLiteDatabase, List<? extends LineGroup<? extends Line>> lineGroupsList) {
        if(lineGroupsList.size() > 0) {
            StringBuilder whereClause = new StringBuilder();
            String[] params = new String[lineGroupsList.size()];
            for (int i = 0; i < lineGroupsList.size(); i++) {
                LineGroup<? extends Line> lineGroup = lineGroupsList.get(i);
                String uniqueIdentifier = lineGroup.getUniqueId();

                // Builds one placeholder per group, joined by OR. For three groups the clause
                // becomes lineGroupId =? OR lineGroupId =? OR lineGroupId =?, and params holds the
                // three ids in list order.
                if (i == 0) {
                    whereClause.append("lineGroupId =?");
                } else {
                    whereClause.append(" OR lineGroupId =?");
                }
                // String concatenation turns a null id into the text null rather than a null
                // argument.
                params[i] = "" + uniqueIdentifier;
            }

            sqLiteDatabase.beginTransaction();
            try {
                // delete returns the number of rows removed, and that count decides whether backup
                // is told about the change.
                int result = sqLiteDatabase.delete(LineBookmarkDatabaseHelper.LINE_BOOKMARK_TABLE, whereClause.toString(), params);
                // The transaction is committed even when no row matched; backup is notified only
                // when something was deleted.
                sqLiteDatabase.setTransactionSuccessful();
                if (result > 0) {
                    mBackupManager.dataChanged();
                }
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * Deletes the group's type 0 bookmark rows and returns how many were removed, which is 0 when
     * there were none. Backup is notified only on a non-zero count.
     */
    public int removeLastOpenedLineBookmark(String lineGroupId) {
        int rowsDeleted = 0;
        LineBookmarkDatabaseHelper lineBookmarkSQLtHelper = ((GurbaniSearchApplication) mContext.getApplicationContext()).getLineBookmarkDBSQLHelper();
        SQLiteDatabase database = lineBookmarkSQLtHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            String[] params = new String[]{lineGroupId, "0"};
            // The type is passed as the string 0. Only rows of that type in the group are removed;
            // other bookmark types of the same group remain.
            rowsDeleted = database.delete(LineBookmarkDatabaseHelper.LINE_BOOKMARK_TABLE, "lineGroupId = ? AND bookmarkType=?", params);
            database.setTransactionSuccessful();
            if (rowsDeleted > 0) {
                mBackupManager.dataChanged();
            }
        } finally {
            database.endTransaction();
        }
        return rowsDeleted;
    }

    /**
     * Type 0 is the same bookmark type that the last-opened update, lookup and delete methods in
     * this class use.
     */
    public boolean checkIfBaniBookmarkedOfTypeLastOpenedPage(String lineGroupId) {
        return checkIfLineGroupIsBookmarkedOfGivenType(lineGroupId, 0);
    }

    /**
     * Returns true when at least one row has this group id and bookmark type. Only the row count
     * is used, so the projection is limited to the two filter columns.
     */
    public boolean checkIfLineGroupIsBookmarkedOfGivenType(GurbaniSearcherSQLiteDatabase gurbaniSearcherSQLiteDatabase, String lineGroupId, int lineBookmarkType) {
        String[] projection = {
                "lineGroupId",
                "bookmarkType"
        };

        // The int type is turned into a string because selection arguments are passed as strings.
        String[] selectionArgs = {lineGroupId, lineBookmarkType + ""};
        Cursor cursor = null;
        boolean bookmarkTypeExists = false;
        try {
            cursor = gurbaniSearcherSQLiteDatabase.query(
                    LineBookmarkDatabaseHelper.LINE_BOOKMARK_TABLE,   // The table to query
                    projection,            // The columns to return
                    "lineGroupId=? AND bookmarkType=?",                  // The columns for the WHERE clause
                    selectionArgs,                  // The values for the WHERE clause
                    null,                  // Don't group the rows
                    null,                  // Don't filter by row groups
                    null);
            // Any matching row is enough; duplicate rows do not change the result.
            bookmarkTypeExists = cursor.getCount() > 0;
        } finally {
            // The cursor is closed in the finally block even if counting throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return bookmarkTypeExists;
    }

    /**
     * Convenience overload that reads through the application's readable database.
     */
    public boolean checkIfLineGroupIsBookmarkedOfGivenType(String lineGroupId, int lineBookmarkType) {
        LineBookmarkDatabaseHelper lineBookmarkSQLtHelper = ((GurbaniSearchApplication) mContext.getApplicationContext()).getLineBookmarkDBSQLHelper();
        return checkIfLineGroupIsBookmarkedOfGivenType(lineBookmarkSQLtHelper.getGurbaniSearcherSQLiteDatabase(lineBookmarkSQLtHelper.getReadableDatabase()), lineGroupId, lineBookmarkType);
    }

    /**
     * Rewrites a group's existing type 0 bookmark with the given line's data and returns the
     * number of rows changed. Unlike the insert path, bookmarkType is fixed at 0 and every
     * translation column is written, empty when absent. This way no translation from the
     * previously stored line survives in those columns. The type-specific block mirrors
     * addBookmarkInTransaction, including the dataSource tags.
     */
    private int updateLastBookmarkedLineInTransaction(SQLiteDatabase sqLiteDatabase, String lineGroupId, Line lineToUpdate, String formattedBookmarkedContent, String bookmarkTagTitle, String bookmarkTagTitleLanguage) {
        boolean isLineTranslatable = lineToUpdate instanceof TranslatableLine;
        ContentValues contentValues = new ContentValues();
        contentValues.put(LineBookmarkDatabaseHelper.TIME, System.currentTimeMillis());
        contentValues.put(LineBookmarkDatabaseHelper.LINE_ID, lineToUpdate.getLineId());
        contentValues.put(LineBookmarkDatabaseHelper.SHABAD_ID, lineToUpdate.getGroupId());
        contentValues.put("lineGroupId", lineGroupId);
        contentValues.put(LineBookmarkDatabaseHelper.FIRST_CHARS, lineToUpdate.getFirstChars());
        contentValues.put(LineBookmarkDatabaseHelper.GURMUKHI_CONTENT, lineToUpdate.getRawContent());
        contentValues.put(LineBookmarkDatabaseHelper.LINE_NUMBER, lineToUpdate.getLineNumber());
        contentValues.put("formatedLineContent", formattedBookmarkedContent);
        // The row being replaced is type 0, so its type is kept at 0.
        contentValues.put("bookmarkType", 0);
        contentValues.put("bookmarkTagTitle", bookmarkTagTitle);
        contentValues.put("bookmarkTagTitleLanguage", bookmarkTagTitleLanguage);
        contentValues.put("lineLineage", lineToUpdate.getLineLineage().getValue());
        // put writes an empty string for each missing translation, which clears any translation
        // the previously stored line had.
        if (isLineTranslatable) {
            put(contentValues, LineBookmarkDatabaseHelper.ENGLISH_CONTENT, ((TranslatableLine) lineToUpdate).getEngTranslation(), "");
            put(contentValues, LineBookmarkDatabaseHelper.ENGLISH_TRANSLITERATION_CONTENT, ((TranslatableLine) lineToUpdate).getEngTransliteration(), "");
            put(contentValues, LineBookmarkDatabaseHelper.PUNJABI_TRANSLATION, ((TranslatableLine) lineToUpdate).getPunjabiTranslation(), "");
            put(contentValues, LineBookmarkDatabaseHelper.PUNJABI_TEEKA_SHABAD_ARTH, ((TranslatableLine) lineToUpdate).getPunjabiTeekaShabadArth(), "");
            put(contentValues, LineBookmarkDatabaseHelper.PUNJABI_TEEKA_BHAV_ARTH, ((TranslatableLine) lineToUpdate).getPunjabiTeekaBhavArth(), "");
            put(contentValues, "faridkotTeeka", ((TranslatableLine) lineToUpdate).getFaridkotTeeka(), "");
            put(contentValues, "hindiTranslation", ((TranslatableLine) lineToUpdate).getHindiTranslation(), "");
            put(contentValues, "hindiTeekaShabadArth", ((TranslatableLine) lineToUpdate).getHindiTeekaShabadArth(), "");
            put(contentValues, "hindiTeekaBhavArth", ((TranslatableLine) lineToUpdate).getHindiTeekaBhavArth(), "");
        } else {
            contentValues.put(LineBookmarkDatabaseHelper.ENGLISH_CONTENT, "");
        }

        if (lineToUpdate instanceof AbstractSearchableTranslatableLine) {
            contentValues.put(LineBookmarkDatabaseHelper.SHABAD_INDEX, ((AbstractSearchableTranslatableLine) lineToUpdate).getShabadIndex());
            contentValues.put(LineBookmarkDatabaseHelper.RAAG, ((AbstractSearchableTranslatableLine) lineToUpdate).getRaag());
            contentValues.put(LineBookmarkDatabaseHelper.AUTHOR, ((AbstractSearchableTranslatableLine) lineToUpdate).getAuthor());
            contentValues.put(LineBookmarkDatabaseHelper.PAGE_NUMBER, ((AbstractSearchableTranslatableLine) lineToUpdate).getPageNumber());
            if (lineToUpdate instanceof SGGSLine) {
                if (lineToUpdate instanceof DasamGranthLine) {
                    contentValues.put(LineBookmarkDatabaseHelper.BANI_TITLE, ((DasamGranthLine) lineToUpdate).getBani());
                    contentValues.put("dataSource", "dasamgranth");
                } else {
                    contentValues.put("dataSource", "sggs");
                }
            } else if (lineToUpdate instanceof VaarLine) {
                contentValues.put(LineBookmarkDatabaseHelper.VAAR_INDEX, ((VaarLine) lineToUpdate).getVaarIndex());
                contentValues.put(LineBookmarkDatabaseHelper.PAURI_INDEX, ((VaarLine) lineToUpdate).getPauriIndex());
                contentValues.put("dataSource", "vaar");
            } else if (lineToUpdate instanceof KabitBhaiGurdasJiLine) {
                contentValues.put(LineBookmarkDatabaseHelper.KABIT_INDEX, ((KabitBhaiGurdasJiLine) lineToUpdate).getKabitIndex());
                contentValues.put("dataSource", "kabitBhaiGurdasJi");
            } else if (lineToUpdate instanceof ProseVersesBhaiNandLalJiLine) {
                contentValues.put(LineBookmarkDatabaseHelper.PROSE_INDEX, ((ProseVersesBhaiNandLalJiLine) lineToUpdate).getProseIndex());
                contentValues.put("dataSource", "proseBhaiNandLalJi");
            } else if (lineToUpdate instanceof AmritKirtanLine) {
                contentValues.put("section", ((AmritKirtanLine) lineToUpdate).getChapter().getSection());
                contentValues.put("sectionPageNumber", ((AmritKirtanLine) lineToUpdate).getChapter().getPageNo());
                contentValues.put("shabadName", ((AmritKirtanLine) lineToUpdate).getShabadName());
                contentValues.put("shabadLineNumber", ((AmritKirtanLine) lineToUpdate).getLineNumberInShabad());
                contentValues.put("dataSource", "amritKirtan");
            } else {
                // As on insert, the exception is thrown before the update runs, so the caller's
                // transaction has nothing to commit.
                throw new IllegalArgumentException("Line of Type " + lineToUpdate.getClass().getName() + " not supported");
            }
        } else if(lineToUpdate instanceof SunderGutkaLine) {
            String titleType = Constants.TITLE_TYPE_NONE.getValue();
            if(((SunderGutkaLine)lineToUpdate).getTagType() == FormattedLine.TagType.H1) {
                titleType = Constants.TITLE_TYPE_H1.getValue();
            } else if(((SunderGutkaLine)lineToUpdate).getTagType() == FormattedLine.TagType.H2) {
                titleType = Constants.TITLE_TYPE_H2.getValue();
            } else if(((SunderGutkaLine)lineToUpdate).getTagType() == FormattedLine.TagType.H3) {
                titleType = Constants.TITLE_TYPE_H3.getValue();
            }
            contentValues.put(LineBookmarkDatabaseHelper.TITLE_TYPE, titleType);
            if(lineToUpdate instanceof PothiLine) {
                contentValues.put("shabadEntryLineId",((PothiLine) lineToUpdate).mShabadEntryLineId);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.RAAG,((PothiLine) lineToUpdate).mRaag);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.AUTHOR,((PothiLine) lineToUpdate).mAuthor);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.PAGE_NUMBER,((PothiLine) lineToUpdate).mAng);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.BANI_TITLE,((PothiLine) lineToUpdate).mDasamGranthCompositionTitle);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.VAAR_INDEX,((PothiLine) lineToUpdate).mVaarIndex);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.PAURI_INDEX,((PothiLine) lineToUpdate).mPauriIndex);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.KABIT_INDEX,((PothiLine) lineToUpdate).mKabitIndex);
                putIfNotNull(contentValues,LineBookmarkDatabaseHelper.PROSE_INDEX,((PothiLine) lineToUpdate).mProseIndex);
                contentValues.put("dataSource", "pothiBanis");
            } else {
                contentValues.put("dataSource", "banis");
            }
        } else if(lineToUpdate instanceof KoshLine) {
            contentValues.put("dataSource", "kosh");
            contentValues.put("columnKoshLineType", getStringValueLineTypeForKoshLine((KoshLine)lineToUpdate));
        }

        // Matches the same group and type 0 rows as the last-opened lookup and delete. If no such
        // row exists, the update changes nothing and returns 0.
        String whereClause = "lineGroupId=? AND bookmarkType=?";
        String[] params = new String[] {lineGroupId, "0"};
        return sqLiteDatabase.update(LineBookmarkDatabaseHelper.LINE_BOOKMARK_TABLE, contentValues, whereClause, params);
    }

    /**
     * Update Last Bookmarked Line, will return the numbers of rows affected
     */
    public int updateLastBookmarkedLine(String lineGroupId, BookmarkedLine bookmarkedLine) {
        // Returns 0 without touching the database unless the bookmark, its line and type 0 are all
        // present. It never inserts: when the group has no type 0 row, it returns 0 and the caller
        // needs addBookmark instead.
        int rowsAffected = 0;
        if(bookmarkedLine != null && bookmarkedLine.mLine != null && bookmarkedLine.mType == 0) {
            LineBookmarkDatabaseHelper lineBookmarkSQLtHelper = ((GurbaniSearchApplication) mContext.getApplicationContext()).getLineBookmarkDBSQLHelper();
            SQLiteDatabase database = lineBookmarkSQLtHelper.getReadableDatabase();
            database.beginTransaction();
            try {
                // These toString calls require the formatted content, title and title language to
                // be non-null.
                String formattedBookmarkedContent = bookmarkedLine.getFormattedContent().toString();
                String tageTitle = bookmarkedLine.mTitle.toString();
                String tageTitleLanguage = bookmarkedLine.mTitleLanguage.toString();
                rowsAffected = updateLastBookmarkedLineInTransaction(database, lineGroupId, bookmarkedLine.mLine, formattedBookmarkedContent, tageTitle, tageTitleLanguage);
                // Commits and notifies backup only when a row was actually rewritten; otherwise
                // endTransaction discards the empty update.
                if(rowsAffected > 0) {
                    database.setTransactionSuccessful();
                    //Notifies the back up manager of the changes.
                    mBackupManager.dataChanged();
                }
            } finally {
                database.endTransaction();
            }
        }
        return rowsAffected;
    }

    /**
     * Inverse of getStringValueLineTypeForKoshLine, matched by exact string comparison. An unknown
     * string throws, so a stored row whose type string is missing from this chain cannot be read
     * back.
     */
    private KoshLine.LineType getLineTypeForKoshLine(String stringValue) {
        if("word".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD;
        } else if("wordHorRup".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_HOR_RUP;
        } else if("wordEnglishMeaning".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_ENGLISH_MEANING;
        } else if("wordAlsoSee".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_ALSO_SEE;
        } else if("wordAdditionalInfo".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_ADDITIONAL_INFO;
        } else if("wordMeaning".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_MEANING;
        } else if("wordMeaningShabadArthGuruGranthKosh".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH;
        } else if("wordMeaningAdditionalInfo".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_MEANING_ADDITIONAL_INFO;
        } else if("wordIllustration".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_ILLUSTRATION;
        } else if("wordIllustrationMeta".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_ILLUSTRATION_META;
        } else if("wordIllustrationAdditionalInfoAfterLine".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE;
        } else if("wordIllustrationAdditionalInfoAfterMeta".contentEquals(stringValue)) {
            return KoshLine.LineType.WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META;
        } else if("alternateWord".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD;
        } else if("alternateWordEnglishMeaning".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_ENGLISH_MEANING;
        } else if("alternateWordAlsoSee".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_ALSO_SEE;
        } else if("alternateWordAdditionalInfo".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_ADDITIONAL_INFO;
        } else if("alternateWordMeaning".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_MEANING;
        } else if("alternateWordMeaningShabadArthGuruGranthKosh".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_MEANING_SHABAD_ARTH_GURU_GRANTH_KOSH;
        } else if("alternateWordMeaningAdditionalInfo".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_MEANING_ADDITIONAL_INFO;
        } else if("alternateWordIllustration".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_ILLUSTRATION;
        } else if("alternateWordIllustrationMeta".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_ILLUSTRATION_META;
        } else if("alternateWordIllustrationAdditionalInfoAfterLine".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_LINE;
        } else if("alternateWordIllustrationAdditionalInfoAfterMeta".contentEquals(stringValue)) {
            return KoshLine.LineType.ALTERNATE_WORD_ILLUSTRATION_ADDITIONAL_INFO_AFTER_META;
        } else {
            throw new RuntimeException("No Line type for " + stringValue + " can be mapped");
        }
    }

    /**
     * Builds a BookmarkedLine from the row the cursor is positioned on, without moving or closing
     * the cursor. It returns null only for a null cursor. Every column is looked up with
     * getColumnIndexOrThrow, so the cursor must select the full bookmark row, as SELECT * does, or
     * an IllegalArgumentException is thrown.
     */
    BookmarkedLine getBookmarkLine(Cursor cursor) {
        if(cursor != null) {
            // Only the ids and integer flags are read as numbers. Fields such as line number and
            // page number are read as strings because the factories below take them as strings.
            long lineId = cursor.getLong(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.LINE_ID));

            // A NULL value, as in rows whose insert left this column unset, is read as -1.
            long shabadEntryLineId = -1;
            int shabadEntryLineIdColumnIndex = cursor.getColumnIndexOrThrow("shabadEntryLineId");
            if(!cursor.isNull(shabadEntryLineIdColumnIndex)) {
                shabadEntryLineId = cursor.getLong(shabadEntryLineIdColumnIndex);
            }

            String shabadId = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.SHABAD_ID));
            String prevShabadId = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.PREV_SHABAD_ID));
            String nextShabadId = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.NEXT_SHABAD_ID));
            String shabadIndex = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.SHABAD_INDEX));
            String firstChars = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.FIRST_CHARS));
            String rawContent = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.GURMUKHI_CONTENT));
            String engContent = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.ENGLISH_CONTENT));
            String engTransliterationContent = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.ENGLISH_TRANSLITERATION_CONTENT));
            String raag = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.RAAG));
            String author = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.AUTHOR));
            String lineNumber = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.LINE_NUMBER));
            String pageNumber = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.PAGE_NUMBER));
            String titleType = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.TITLE_TYPE));
            String vaarIndex = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.VAAR_INDEX));
            String pauriIndex = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.PAURI_INDEX));
            String dataSource = cursor.getString(cursor.getColumnIndexOrThrow("dataSource"));
            String baniTitle = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.BANI_TITLE));
            String kabitIndex = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.KABIT_INDEX));
            String proseIndex = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.PROSE_INDEX));
            String punjabiTranslation = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.PUNJABI_TRANSLATION));
            String punjabiTeekaShabadArth = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.PUNJABI_TEEKA_SHABAD_ARTH));
            String punjabiTeekaBhavArth = cursor.getString(cursor.getColumnIndexOrThrow(LineBookmarkDatabaseHelper.PUNJABI_TEEKA_BHAV_ARTH));
            String faridkotTeeka = cursor.getString(cursor.getColumnIndexOrThrow("faridkotTeeka"));

            String hindiTranslation = cursor.getString(cursor.getColumnIndexOrThrow("hindiTranslation"));
            String hindiTeekaShabadArth = cursor.getString(cursor.getColumnIndexOrThrow("hindiTeekaShabadArth"));
            String hindiTeekaBhavArth = cursor.getString(cursor.getColumnIndexOrThrow("hindiTeekaBhavArth"));

            String formattedLineContent = cursor.getString(cursor.getColumnIndexOrThrow("formatedLineContent"));
            String koshLineType = cursor.getString(cursor.getColumnIndexOrThrow("columnKoshLineType"));

            int bookmarkType = cursor.getInt(cursor.getColumnIndexOrThrow("bookmarkType"));
            String bookmarkTitle = cursor.getString(cursor.getColumnIndexOrThrow("bookmarkTagTitle"));
            String bookmarkTitleLanguage = cursor.getString(cursor.getColumnIndexOrThrow("bookmarkTagTitleLanguage"));
            int lineLineageValue = cursor.getInt(cursor.getColumnIndexOrThrow("lineLineage"));

            String section = cursor.getString(cursor.getColumnIndexOrThrow("section"));
            String sectionPageNumber = cursor.getString(cursor.getColumnIndexOrThrow("sectionPageNumber"));
            String shabadName = cursor.getString(cursor.getColumnIndexOrThrow("shabadName"));
            String shabadLineNumber = cursor.getString(cursor.getColumnIndexOrThrow("shabadLineNumber"));

            Line line;

            // Dispatches on the dataSource tag written by the insert or update path, and each
            // branch passes only the columns that source's factory accepts. For example, a row
            // tagged vaar is rebuilt through getVaarLine with its pauri and vaar indexes and
            // ignores the teeka and Hindi columns. An unknown or NULL tag throws.
            if("banis".equals(dataSource)) {
                // hasTitle is true only when the stored title type is one of the three heading
                // values, so TITLE_TYPE_NONE and NULL both give false.
                boolean hasTitle = Constants.TITLE_TYPE_H1.getValue().equals(titleType) || Constants.TITLE_TYPE_H2.getValue().equals(titleType) || Constants.TITLE_TYPE_H3.getValue().equals(titleType);
                line = SunderGutkaLine.getSunderGutkaLine(lineId, rawContent, punjabiTranslation, punjabiTeekaShabadArth, punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, hindiTeekaShabadArth, hindiTeekaBhavArth, engContent, engTransliterationContent, lineNumber, firstChars, shabadId, hasTitle, titleType);
            } else if("pothiBanis".equals(dataSource)) {
                boolean hasTitle = Constants.TITLE_TYPE_H1.getValue().equals(titleType) || Constants.TITLE_TYPE_H2.getValue().equals(titleType) || Constants.TITLE_TYPE_H3.getValue().equals(titleType);
                // Only pothi lines restore their lineage from the stored value, along with their
                // shabad entry line id.
                line = PothiLine.getPothiLine(lineId, LineLineage.getLineLineage(lineLineageValue), shabadEntryLineId, rawContent, punjabiTranslation, punjabiTeekaShabadArth, punjabiTeekaBhavArth, faridkotTeeka, hindiTranslation, hindiTeekaShabadArth, hindiTeekaBhavArth, engContent, engTransliterationContent, lineNumber, firstChars, shabadId, hasTitle, titleType, raag, author, pageNumber, vaarIndex, pauriIndex, kabitIndex, proseIndex, baniTitle,true);
            } else if("sggs".equals(dataSource)) {
                line = AbstractSearchableTranslatableLine.getSGGSLine(lineId, rawContent, engContent, engTransliterationContent, punjabiTranslation, punjabiTeekaBhavArth, punjabiTeekaShabadArth, faridkotTeeka, hindiTranslation, hindiTeekaBhavArth, hindiTeekaShabadArth, author, raag, lineNumber, firstChars, shabadId, prevShabadId, nextShabadId, shabadIndex, pageNumber);
            } else if("vaar".equals(dataSource)) {
                line = AbstractSearchableTranslatableLine.getVaarLine(lineId, rawContent, engContent, engTransliterationContent, punjabiTranslation, author, raag, lineNumber, firstChars, shabadId, prevShabadId, nextShabadId, pauriIndex, vaarIndex, shabadIndex, pageNumber);
            }  else if("dasamgranth".equals(dataSource)) {
                line = AbstractSearchableTranslatableLine.getDasamGranthLine(lineId, rawContent, engContent, engTransliterationContent, punjabiTranslation, author, baniTitle, raag, lineNumber, firstChars, shabadId, prevShabadId, nextShabadId, shabadIndex, pageNumber);
            } else if("kabitBhaiGurdasJi".equals(dataSource)) {
                line = AbstractSearchableTranslatableLine.getKabitBhaiGurdasJiLine(lineId, rawContent, engContent, engTransliterationContent, punjabiTranslation, author, raag, lineNumber, firstChars, shabadId, prevShabadId, nextShabadId, kabitIndex, shabadIndex, pageNumber);
            } else if("proseBhaiNandLalJi".equals(dataSource)) {
                line = AbstractSearchableTranslatableLine.getProseBhaiNandLalJiLine(lineId, rawContent, engContent, engTransliterationContent, author, raag, lineNumber, firstChars, shabadId, prevShabadId, nextShabadId, proseIndex, shabadIndex, pageNumber);
            } else if("kosh".equals(dataSource)) {
                // The stored kosh line type string is parsed back into the enum here.
                line = KoshLine.getKoshLine(lineId, rawContent, lineNumber, firstChars, shabadId, getLineTypeForKoshLine(koshLineType));
            } else if("amritKirtan".equals(dataSource)) {
                line = AbstractSearchableTranslatableLine.getAmritKirtanLine(lineId, rawContent, engContent, engTransliterationContent, author, raag, lineNumber, firstChars, shabadId, prevShabadId, nextShabadId, shabadIndex, pageNumber, shabadName, shabadLineNumber, section, sectionPageNumber);
            } else {
                throw new IllegalArgumentException("DataSource " + dataSource + " not supported");
            }

            // The formatted content, bookmark type and title come from the row itself, not from
            // the rebuilt line.
            return new BookmarkedLine(line, formattedLineContent, bookmarkType, bookmarkTitle, bookmarkTitleLanguage);
        }
        return null;
    }

    /**
     * Returns the group's type 0 bookmark, or null when none exists. The cursor is closed here
     * after getBookmarkLine(Cursor) has read it.
     */
    private BookmarkedLine getBookmarkLine(SQLiteDatabase database, String lineGroupId) {
        BookmarkedLine bookmarkedLine = null;
        Cursor cursor = null;
        try {
            // SELECT * is needed because getBookmarkLine(Cursor) looks up every bookmark column by
            // name.
            String getBookmarkLineIDFromDB = "SELECT * FROM " + LineBookmarkDatabaseHelper.LINE_BOOKMARK_TABLE + " WHERE lineGroupId = ? AND bookmarkType = ?";
            String[] selectionArgs = new String[] {lineGroupId, "0"};
            cursor = database.rawQuery(getBookmarkLineIDFromDB, selectionArgs);
            // moveToNext moves from before the first row onto the first row. If several type 0
            // rows exist for the group, the rest are ignored.
            if(cursor.moveToNext()) {
                bookmarkedLine = getBookmarkLine(cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bookmarkedLine;
    }

    /**
     * Convenience overload that reads through the application's readable database.
     */
    public BookmarkedLine getBookmarkLine(String lineGroupId) {
        LineBookmarkDatabaseHelper lineBookmarkSQLtHelper = ((GurbaniSearchApplication) mContext.getApplicationContext()).getLineBookmarkDBSQLHelper();
        return getBookmarkLine(lineBookmarkSQLtHelper.getReadableDatabase(), lineGroupId);
    }

    /**
     * Upserts a bani's position. It first updates baniOrder on an existing row, and only when no
     * row matched does it insert a new row with that order and visibility 1. It returns true when
     * the row exists afterwards and false when the insert failed. It opens no transaction, so
     * saveOrder wraps a batch of these calls in one.
     */
    public boolean setOrUpdateOrderFlagForBaniInTransaction(SQLiteDatabase sqLiteDatabase, String baniId, int orderFlag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("baniOrder", orderFlag);
        boolean baniAvailable;
        String whereClause = "_id=?";
        String whereArgs[] = new String[]{baniId};
        // The update returns the count of changed rows; zero means the bani has no order row yet.
        int rowsAffected = sqLiteDatabase.update(LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE, contentValues, whereClause, whereArgs);
        if(rowsAffected <= 0) {
            // contentValues already holds baniOrder from the failed update; the new row's id is
            // added to it.
            contentValues.put("_id", baniId);
            contentValues.put("baniOrder", orderFlag);
            //By default the newly added bani become visible
            contentValues.put("baniVisibility", 1);
            // SQLiteDatabase.insert returns -1 on failure, which makes the result false.
            long id = sqLiteDatabase.insert(LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE, null, contentValues);
            baniAvailable = id != -1 ? true : false;
        } else {
            baniAvailable = true;
        }
        return baniAvailable;
    }

    /**
     * Returns the stored baniOrder for the id, or -1 when no row exists. getPrevBani and
     * getNextBani use this value as their comparison bound.
     */
    public int getOrderFlagForBani(SQLiteDatabase sqLiteDatabase, String baniId) {
        Cursor cursor = null;
        int orderFlag = -1;
        try {
            String[] projection = new String[]{"_id", "baniOrder"};
            String whereClause = "_id = ?";
            String[] selectionArgs = new String[]{baniId};
            cursor = sqLiteDatabase.query(LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE, projection, whereClause, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                orderFlag = cursor.getInt(cursor.getColumnIndexOrThrow("baniOrder"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orderFlag;
    }

    /**
     * Writes each list index as the order flag for the banis between the two positions, inclusive.
     * That covers every bani whose position changes when one item moves from startIndex to
     * toIndex. For example, moving from 5 to 2 rewrites positions 2, 3, 4 and 5 with flags 2 to 5
     * and leaves the rest unchanged. The bounds are put in ascending order first. When the larger
     * index is past the end of the list, nothing is written; a negative smaller index makes get
     * throw.
     */
    public void saveOrder(SQLiteDatabase sqLiteDatabase, final List<? extends SunderGutkaBani> baniList, int startIndex, int toIndex) {
        boolean result = true;

        int from = Math.min(startIndex, toIndex);
        int to = Math.max(startIndex, toIndex);

        if(to < baniList.size()) {
            sqLiteDatabase.beginTransaction();
            try {
                // result is part of the loop condition, so the loop stops right after the first
                // failed upsert, and the batch is then rolled back without a commit.
                for (int i = from; result && i <= to; i++) {
                    String baniID = baniList.get(i).getId();
                    result = setOrUpdateOrderFlagForBaniInTransaction(sqLiteDatabase, baniID, i);
                }
                if (result) {
                    sqLiteDatabase.setTransactionSuccessful();
                    //Notifies the back up manager of the changes.
                    mBackupManager.dataChanged();
                }
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * Sets baniVisibility to 1 or 0 on an existing order row only. When the bani has no row,
     * nothing is inserted, the transaction is not committed and false is returned.
     */
    public boolean setVisibilityFlagForBani(SQLiteDatabase sqLiteDatabase, String baniId, boolean visible) {
        boolean baniAvailable = false;
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("baniVisibility", visible ? 1 : 0);
            String whereClause = "_id=?";
            String whereArgs[] = new String[]{baniId};
            int rowsAffected = sqLiteDatabase.update(LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE, contentValues, whereClause, whereArgs);
            baniAvailable = rowsAffected > 0;
            if(baniAvailable) {
                sqLiteDatabase.setTransactionSuccessful();
                //Notifies the back up manager of the changes.
                mBackupManager.dataChanged();
            }
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return baniAvailable;
    }

    /**
     * Defaults to visible: it returns true when no row exists, and otherwise any positive stored
     * flag counts as visible.
     */
    public boolean getVisibilityFlagForBani(SQLiteDatabase sqLiteDatabase, String baniId) {
        Cursor cursor = null;
        boolean baniVisibile = true;
        try {
            String getOrderFlag = "SELECT * FROM " + LineBookmarkDatabaseHelper.BANI_ORDER_VISIBILITY_TABLE + " WHERE _id = ?";
            String[] selectionArgs = new String[] {baniId};
            cursor = sqLiteDatabase.rawQuery(getOrderFlag, selectionArgs);
            if(cursor.moveToNext()) {
                int visibilityFlag = cursor.getInt(cursor.getColumnIndexOrThrow("baniVisibility"));
                baniVisibile = visibilityFlag > 0 ? true : false;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return baniVisibile;
    }

    /**
     * Returns the _id of the details row marked active for this primary id, or null when none is
     * marked. If several rows are marked, the first row the query returns wins.
     */
    public String getBaniToOpen(SQLiteDatabase sqLiteDatabase, String primaryBaniID) {
        String activeFormatBaniID = null;
        Cursor cursor = null;
        try {
            String getOrderFlag = "SELECT * FROM " + LineBookmarkDatabaseHelper.BANI_DETAILS_TABLE + " WHERE primaryBaniID = ? AND isActiveFormat = ?";
            String[] selectionArgs = new String[] {primaryBaniID, 1 + ""};
            cursor = sqLiteDatabase.rawQuery(getOrderFlag, selectionArgs);
            if(cursor.moveToNext()) {
                activeFormatBaniID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return activeFormatBaniID;
    }

    /**
     * Marks baniID as active for its primary id, then clears the flag on any other active row with
     * the same primary id, all in one transaction. The set runs first and the clear excludes
     * baniID, so the chosen row stays active. If baniID does not belong to primaryBaniID, the
     * first update matches nothing while the second still clears the others, leaving no row
     * active.
     */
    public boolean setOrUpdateBaniToOpen(SQLiteDatabase sqLiteDatabase, String primaryBaniID, String baniID) {
        sqLiteDatabase.beginTransaction();
        try {
            //Setting The Active Format Bani
            ContentValues contentValues = new ContentValues();
            contentValues.put("isActiveFormat", 1);
            String whereClause = "primaryBaniID=? AND _id=?";
            String whereArgs[] = new String[]{primaryBaniID, baniID};
            sqLiteDatabase.update(LineBookmarkDatabaseHelper.BANI_DETAILS_TABLE, contentValues, whereClause, whereArgs);
            //Reseting the previous active bani
            contentValues.clear();
            contentValues.put("isActiveFormat", 0);
            String nwhereClause = "primaryBaniID=? AND _id!=? AND isActiveFormat=?";
            String nwhereArgs[] = new String[]{primaryBaniID, baniID, 1 + ""};
            sqLiteDatabase.update(LineBookmarkDatabaseHelper.BANI_DETAILS_TABLE, contentValues, nwhereClause, nwhereArgs);
            // Backup is notified inside the try block, before the transaction is committed.
            mBackupManager.dataChanged();
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return false;
    }

    /**
     * Loads a bani's display name, file path and format from the details table by exact id. It
     * returns null when no row has that id.
     */
    public SunderGutkaBani getBani(SQLiteDatabase sqLiteDatabase, String baniId) {
        SunderGutkaBani bani = null;
        Cursor cursor = null;
        try {
            String getOrderFlag = "SELECT * FROM " + LineBookmarkDatabaseHelper.BANI_DETAILS_TABLE + " WHERE _id =?";
            String[] selectionArgs = new String[] {baniId};
            cursor = sqLiteDatabase.rawQuery(getOrderFlag, selectionArgs);
            if(cursor.moveToNext()) {
                String baniDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("baniDisplayName"));
                String baniFilePath = cursor.getString(cursor.getColumnIndexOrThrow("baniFilePath"));
                // SunderGutkaBani.getBaniFormat turns the stored format string into a BaniFormat.
                BaniFlavour.BaniFormat baniFormat = SunderGutkaBani.getBaniFormat(cursor.getString(cursor.getColumnIndexOrThrow("baniFormat")));
                bani = new SunderGutkaBani(baniDisplayName, baniId, baniFilePath, baniFormat);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bani;
    }

    /**
     * Looks up which primary bani this id belongs to, returning null when the id has no details
     * row. getBaniList keeps only rows whose id equals this value.
     */
    public String getPrimaryBaniId(SQLiteDatabase sqLiteDatabase, String baniId) {
        String primaryBaniId = null;
        Cursor cursor = null;
        try {
            String getOrderFlag = "SELECT * FROM " + LineBookmarkDatabaseHelper.BANI_DETAILS_TABLE + " WHERE _id =?";
            String[] selectionArgs = new String[] {baniId};
            cursor = sqLiteDatabase.rawQuery(getOrderFlag, selectionArgs);
            if(cursor.moveToNext()) {
                primaryBaniId = cursor.getString(cursor.getColumnIndexOrThrow("primaryBaniID"));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return primaryBaniId;
    }

    /**
     * Lists the other formats that share the primary id, in query order. An unknown primary id
     * gives an empty list.
     */
    public ArrayList<SunderGutkaBani> getAlternateBanis(SQLiteDatabase sqLiteDatabase, String primaryBaniId) {
        ArrayList<SunderGutkaBani> alternateBanis = new ArrayList<>();
        Cursor cursor = null;
        try {
            String getOrderFlag = "SELECT * FROM " + LineBookmarkDatabaseHelper.BANI_DETAILS_TABLE + " WHERE primaryBaniID =?";
            String[] selectionArgs = new String[] {primaryBaniId};
            cursor = sqLiteDatabase.rawQuery(getOrderFlag, selectionArgs);
            while(cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                // The primary's own details row carries the same primaryBaniID as its alternates,
                // so it is excluded by comparing ids.
                if(!id.contentEquals(primaryBaniId)) {
                    String baniDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("baniDisplayName"));
                    String baniFilePath = cursor.getString(cursor.getColumnIndexOrThrow("baniFilePath"));
                    BaniFlavour.BaniFormat baniFormat = SunderGutkaBani.getBaniFormat(cursor.getString(cursor.getColumnIndexOrThrow("baniFormat")));
                    SunderGutkaBani bani = new SunderGutkaBani(baniDisplayName, id, baniFilePath, baniFormat);
                    alternateBanis.add(bani);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return alternateBanis;
    }

    /**
     * Finds the bani just before the given one in display order. The given bani is first mapped to
     * its primary id, whose order flag becomes the bound. Rows with the same flag are excluded by
     * the strict comparison. The view is sorted ascending by baniOrder and then display name, so
     * the last row below the bound is the nearest one before it. For example, with flags 0 to 5
     * and the current bani at 3, rows 0, 1 and 2 match and moveToLast picks 2.
     */
    public SunderGutkaBani getPrevBani(SQLiteDatabase sqLiteDatabase, boolean ignoreVisibility, SunderGutkaBani bani) {
        String primaryBaniId = getPrimaryBaniId(sqLiteDatabase,bani.getId());
        int orderFlag = getOrderFlagForBani(sqLiteDatabase, primaryBaniId);
        SunderGutkaBani prevBani = null;
        Cursor cursor = null;
        try {
            // With ignoreVisibility true, hidden banis are also considered; otherwise only rows
            // with baniVisibility 1 qualify, so hidden banis are skipped over.
            if(ignoreVisibility) {
                String selectionQuery = "baniOrder< ?";
                String[] selectionArgs = new String[]{ orderFlag + ""};
                cursor = sqLiteDatabase.query("bani_details_order_visibility_view", null, selectionQuery, selectionArgs, null, null, "baniOrder, baniDisplayName ASC");
            } else {
                String selectionQuery = "baniOrder< ?" + " AND " + "baniVisibility" + " =? ";
                String[] selectionArgs = new String[]{ orderFlag + "", 1 + ""};
                cursor = sqLiteDatabase.query("bani_details_order_visibility_view", null, selectionQuery, selectionArgs, null, null, "baniOrder, baniDisplayName ASC");
            }
            if(cursor.moveToLast()) {
                String baniIDByOrder = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                // The found row's id is mapped to its primary id again before loading, so the
                // primary format is what gets returned.
                prevBani = getBani(sqLiteDatabase,getPrimaryBaniId(sqLiteDatabase, baniIDByOrder));
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return prevBani;
    }

    /**
     * Mirror of getPrevBani: it takes rows whose baniOrder is above the bound, in the same
     * ascending sort, and uses the first one. With flags 0 to 5 and the current bani at 3, rows 4
     * and 5 match and moveToNext picks 4. It returns null when no later row qualifies.
     */
    public SunderGutkaBani getNextBani(SQLiteDatabase sqLiteDatabase, boolean ignoreVisibility, SunderGutkaBani bani) {
        String primaryBaniId = getPrimaryBaniId(sqLiteDatabase,bani.getId());
        int orderFlag = getOrderFlagForBani(sqLiteDatabase, primaryBaniId);
        SunderGutkaBani nextBani = null;
        Cursor cursor = null;
        try {
            if(ignoreVisibility) {
                String selectionQuery = "baniOrder> ?";
                String[] selectionArgs = new String[]{ orderFlag + ""};
                cursor = sqLiteDatabase.query("bani_details_order_visibility_view", null, selectionQuery, selectionArgs, null, null, "baniOrder, baniDisplayName ASC");
            } else {
                String selectionQuery = "baniOrder> ?" + " AND " + "baniVisibility" + " =? ";
                String[] selectionArgs = new String[]{ orderFlag + "", 1 + ""};
                cursor = sqLiteDatabase.query("bani_details_order_visibility_view", null, selectionQuery, selectionArgs, null, null, "baniOrder, baniDisplayName ASC");
            }
            if(cursor.moveToNext()) {
                String baniIDByOrder = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                // As in getPrevBani, the row is resolved to its primary id before the bani is
                // loaded.
                nextBani = getBani(sqLiteDatabase,getPrimaryBaniId(sqLiteDatabase, baniIDByOrder));
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return nextBani;
    }

    /**
     * Returns the primary banis in display order, sorted by baniOrder and then by display name.
     * When ignoreVisibility is false, hidden banis are left out.
     */
    public List<SunderGutkaBani> getBaniList(SQLiteDatabase sqLiteDatabase, boolean ignoreVisibility) {
        ArrayList<SunderGutkaBani> baniArrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            if(ignoreVisibility) {
                // The where clause 1 matches every row and takes an empty argument array; the
                // visible-only branch appends the baniVisibility filter to the same clause.
                cursor = sqLiteDatabase.query("bani_details_order_visibility_view", null, "1", new String[]{}, null, null, "baniOrder, baniDisplayName ASC");
            } else {
                String whereClause = "1" + " AND " + "baniVisibility" + " =? ";
                String[] whereArgs = new String[]{ 1 + ""};
                cursor = sqLiteDatabase.query("bani_details_order_visibility_view", null, whereClause, whereArgs, null, null, "baniOrder, baniDisplayName ASC");
            }
            while(cursor.moveToNext()) {
                String baniId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                String primaryBaniID = cursor.getString(cursor.getColumnIndexOrThrow("primaryBaniID"));
                //Adds the bani only if it is primary version of the bani
                if(baniId.contentEquals(primaryBaniID)) {
                    String baniDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("baniDisplayName"));
                    String baniFilePath = cursor.getString(cursor.getColumnIndexOrThrow("baniFilePath"));
                    BaniFlavour.BaniFormat baniFormat = SunderGutkaBani.getBaniFormat(cursor.getString(cursor.getColumnIndexOrThrow("baniFormat")));
                    SunderGutkaBani sunderGutkaBani = new SunderGutkaBani(baniDisplayName, baniId, baniFilePath, baniFormat);
                    baniArrayList.add(sunderGutkaBani);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return baniArrayList;
    }
}
