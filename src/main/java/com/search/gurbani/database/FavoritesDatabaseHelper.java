/*
 * Defines the favourites schema once, through getDDL and createView. That one definition is used
 * for first creation, for the drop-and-recreate upgrade, for the schema recorded in XML backups
 * and for the tables rebuilt on restore, so all four stay in step. LINE_COLUMNS drives both the
 * FavoritesLines DDL and the view's column list, so a column added there appears in both. Backup
 * and restore each run the XML agents inside one transaction. restoreTempTablesDataToDb merges the
 * favourites held before a restore back into the restored tables, matching rows by content rather
 * than by _id.
 */
package com.search.gurbani.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.search.gurbani.Constants;
import com.search.gurbani.database.exchange.DataBackupAsXML;
import com.search.gurbani.database.exchange.DataBackupRestoreConstants.DatabaseBackupRestoreHelper;
import com.search.gurbani.database.exchange.DataRestoreFromXML;
import com.search.gurbani.database.exchange.DataType;
import com.search.gurbani.database.exchange.TableData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens favorites.db: FavoritesLines (one row per shabad and data source), FavoritesTags (label
 * plus language), FavoritesTaggedLines (links a line to a tag, with the time of linking) and the
 * view view_favorites, which joins the three so that each link gives one row.
 */
public class FavoritesDatabaseHelper extends SQLiteOpenHelper implements DatabaseBackupRestoreHelper {
	private static final String DATABASE_NAME = Constants.FAVORITES_DB_NAME.getValue();
	/**
	 * getDDL accepts this version alone, so raising it also needs a matching change there, or
	 * onCreate and onUpgrade throw IllegalArgumentException.
	 */
	private static final int DATABASE_VERSION = 16;

	/**
	 * Column names for the link time and the tag label; the nested column classes point at these
	 * same strings, so the SQL built here and by callers agrees.
	 */
	public static final String TIME = Constants.FAVORITES_DB_FIELD_TIME.getValue();
	public static final String TAG = Constants.FAVORITES_DB_FIELD_TAG.getValue();

	/**
	 * Table names appear unquoted in the SQL built below, and the restore merge looks for them by
	 * name in the destination table list.
	 */
	private static final String LINES_TABLE = "FavoritesLines";
	private static final String TAGS_TABLE = "FavoritesTags";
	private static final String TAGGED_LINES_TABLE = "FavoritesTaggedLines";
	private static final String VIEW_FAVORITES = "view_favorites";

	/**
	 * Columns of the FavoritesLines table.
	 */
	public static final class LineColumns {
		public static final String LINE_ID = Constants.FIELD_LINE_ID.getValue();
		public static final String SHABAD_ID = Constants.FIELD_SHABAD_ID.getValue();
		public static final String PREV_SHABAD_ID = Constants.FIELD_PREV_SHABAD_ID.getValue();
		public static final String NEXT_SHABAD_ID = Constants.FIELD_NEXT_SHABAD_ID.getValue();
		public static final String SHABAD_INDEX = Constants.FIELD_SHABAD_INDEX.getValue();
		public static final String FIRST_CHARS = Constants.FIELD_INITIAL_LETTERS.getValue();
		public static final String GURMUKHI_CONTENT = Constants.FIELD_DESCRIPTION_GURMUKHI.getValue();
		public static final String ENGLISH_CONTENT = Constants.FIELD_DESCRIPTION_ENG_TRANS.getValue();
		public static final String ENGLISH_TRANSLITERATION_CONTENT = Constants.FIELD_DESCRIPTION_ENG_TRANSLITERATION.getValue();
		public static final String PUNJABI_TRANS_CONTENT = Constants.FIELD_DESCRIPTION_PUNJABI_TRANS.getValue();
		public static final String PUNJABI_TEEKA_SHABAD_ARTH_CONTENT = Constants.FIELD_DESCRIPTION_PUNJABI_TEEKA_SHABAD_ARTH.getValue();
		public static final String PUNJABI_TEEKA_BHAV_ARTH_CONTENT = Constants.FIELD_DESCRIPTION_PUNJABI_TEEKA_BHAV_ARTH.getValue();
		public static final String RAAG = Constants.FIELD_RAAG.getValue();
		public static final String AUTHOR = Constants.FIELD_AUTHOR.getValue();
		public static final String LINE_NUMBER = Constants.FIELD_LINE_NUMBER.getValue();
		public static final String PAGE_NUMBER = Constants.FIELD_PAGE.getValue();
		public static final String BANI = Constants.FIELD_BANI.getValue();
		public static final String VAAR_INDEX = Constants.FIELD_VAAR_INDEX.getValue();
		public static final String PAURI_INDEX = Constants.FIELD_PAURI_INDEX.getValue();
		public static final String KABIT_INDEX = Constants.FIELD_KABIT_INDEX.getValue();
		public static final String PROSE_INDEX = Constants.FIELD_PROSE_INDEX.getValue();
	}

	/**
	 * Columns and content URIs of the FavoritesTags table (served by FavoritesContentProvider).
	 */
	public static final class TagsColumns {
		public static final String TAG = FavoritesDatabaseHelper.TAG;
		public static final Uri CONTENT_URI = Uri.parse("content://com.search.gurbani.provider.favorites/tag/all");
		public static final Uri CONTENT_ALL_WITH_SELECTION_URI = Uri.parse("content://com.search.gurbani.provider.favorites/tag/all/selection");
		public static final Uri CONTENT_TAGID_URI = Uri.parse("content://com.search.gurbani.provider.favorites/tag");
	}

	/**
	 * Columns of the FavoritesTaggedLines table.
	 */
	public static final class TaggedLineColumns {
		public static final String TIME = FavoritesDatabaseHelper.TIME;
	}

	/**
	 * Columns of view_favorites.
	 */
	public static final class FavViewColumns {
		public static final String TIME = FavoritesDatabaseHelper.TIME;
	}

	/** Every column of FavoritesLines after _id, in table order. */
	private static final String[] LINE_COLUMNS = {LineColumns.LINE_ID, LineColumns.SHABAD_ID, LineColumns.PREV_SHABAD_ID,
			LineColumns.NEXT_SHABAD_ID, LineColumns.SHABAD_INDEX, LineColumns.FIRST_CHARS, LineColumns.GURMUKHI_CONTENT,
			LineColumns.ENGLISH_CONTENT, LineColumns.ENGLISH_TRANSLITERATION_CONTENT, LineColumns.PUNJABI_TRANS_CONTENT,
			LineColumns.PUNJABI_TEEKA_SHABAD_ARTH_CONTENT, LineColumns.PUNJABI_TEEKA_BHAV_ARTH_CONTENT, "faridkotTeeka",
			"hindiTranslation", "hindiTeekaShabadArth", "hindiTeekaBhavArth", LineColumns.RAAG, LineColumns.AUTHOR,
			LineColumns.LINE_NUMBER, LineColumns.PAGE_NUMBER, LineColumns.BANI, LineColumns.VAAR_INDEX,
			LineColumns.PAURI_INDEX, LineColumns.KABIT_INDEX, LineColumns.PROSE_INDEX, "section", "sectionPageNumber",
			"shabadName", "shabadLineNumber", "dataSource"};

	/**
	 * Shared instance handed out by getInstance; the public constructors still allow separate
	 * instances.
	 */
	private static FavoritesDatabaseHelper sSingleton = null;

	/**
	 * Synchronized so concurrent first calls get one helper; it is built from the application
	 * context, so the singleton keeps no reference to the caller's own context.
	 */
	public static synchronized FavoritesDatabaseHelper getInstance(Context context) {
		if (sSingleton == null) {
			sSingleton = new FavoritesDatabaseHelper(context.getApplicationContext());
		}
		return sSingleton;
	}

	/**
	 * Version handed to SQLiteOpenHelper; onCreate and backupDb build their DDL for it, so it must
	 * equal DATABASE_VERSION or getDDL throws.
	 */
	private final int mNewVersion;

	public FavoritesDatabaseHelper(Context context) {
		this(context, DATABASE_VERSION);
	}

	/**
	 * A version other than DATABASE_VERSION is accepted here but fails later, when onCreate,
	 * onUpgrade or backupDb ask getDDL for it.
	 */
	public FavoritesDatabaseHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
		mNewVersion = version;
	}

	/**
	 * Wraps the framework database in the androidx adapter on each call, so the create, upgrade,
	 * backup and restore code runs against the GurbaniSearcherSQLiteDatabase interface alone.
	 */
	public GurbaniSearcherSQLiteDatabase getGurbaniSearcherSQLiteDatabase(SQLiteDatabase sqLiteDatabase) {
		return new FrameworkGurbaniSearcherSQLiteDatabase(sqLiteDatabase);
	}

	/**
	 * Returns the CREATE TABLE text for one of the three tables and throws for any other name or
	 * any version but DATABASE_VERSION; the restore meta providers pass on whatever dbVersion the
	 * restore agent gives them, so any other version is rejected here.
	 */
	private static String getDDL(String table, int version) {
		if (version != DATABASE_VERSION) {
			throw new IllegalArgumentException(table + " is not supported in db version:" + version);
		}
		switch (table) {
			case LINES_TABLE: {
				// Every line column is TEXT: the text starts with the _id primary key, and each of
				// the 30 LINE_COLUMNS names adds ", name TEXT" before the closing bracket.
				StringBuilder ddl = new StringBuilder("CREATE TABLE " + LINES_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (String column : LINE_COLUMNS) {
					ddl.append(", ").append(column).append(" TEXT");
				}
				return ddl.append(")").toString();
			}
			case TAGS_TABLE:
				return "CREATE TABLE " + TAGS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TAG + " TEXT, language TEXT)";
			case TAGGED_LINES_TABLE:
				// LineId and TagId hold _id values of FavoritesLines and FavoritesTags; no foreign
				// key is declared, so the schema itself never removes links when a line or tag row
				// goes.
				return "CREATE TABLE " + TAGGED_LINES_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, LineId INTEGER, TagId INTEGER, "
						+ TIME + " INTEGER)";
			default:
				throw new IllegalArgumentException("Unknown table " + table);
		}
	}

	/**
	 * Built from the same LINE_COLUMNS list as the table, so each line column keeps its own name
	 * beside the link's _id, LineId, TagId and time and the tag's label and language.
	 */
	private static void createView(GurbaniSearcherSQLiteDatabase db) {
		StringBuilder view = new StringBuilder("CREATE VIEW " + VIEW_FAVORITES + " AS SELECT "
				+ TAGGED_LINES_TABLE + "._id AS _id, LineId, TagId, " + TAGGED_LINES_TABLE + "." + TIME + " AS " + TIME
				+ ", " + TAG + ", language");
		for (String column : LINE_COLUMNS) {
			view.append(", ").append(LINES_TABLE).append(".").append(column).append(" AS ").append(column);
		}
		// Inner joins: a line left without links gives no row.
		view.append(" FROM " + TAGGED_LINES_TABLE + " INNER JOIN " + LINES_TABLE + " ON ( " + LINES_TABLE + "._id = "
				+ TAGGED_LINES_TABLE + ".LineId ) INNER JOIN " + TAGS_TABLE + " ON ( " + TAGS_TABLE + "._id = "
				+ TAGGED_LINES_TABLE + ".TagId )");
		// Dropping first lets this run on a database that already has the view, as at the end of a
		// restore merge, and makes the view pick up the current column list.
		db.execSQL("DROP VIEW IF EXISTS " + VIEW_FAVORITES);
		db.execSQL(view.toString());
	}

	/**
	 * The three tables are created before the view, which reads all of them.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		GurbaniSearcherSQLiteDatabase db = getGurbaniSearcherSQLiteDatabase(sqLiteDatabase);
		db.execSQL(getDDL(LINES_TABLE, mNewVersion));
		db.execSQL(getDDL(TAGS_TABLE, mNewVersion));
		db.execSQL(getDDL(TAGGED_LINES_TABLE, mNewVersion));
		createView(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		onUpgradeWithoutTransactions(getGurbaniSearcherSQLiteDatabase(sqLiteDatabase), oldVersion, newVersion);
	}

	/**
	 * Only version 16 is known; any other stored version is dropped and created anew.
	 */
	@Override
	public void onUpgradeWithoutTransactions(GurbaniSearcherSQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a higher new version does anything; then every favourite is discarded, because the
		// tables are dropped and recreated empty rather than migrated.
		if (oldVersion < newVersion) {
			// The view goes first and is rebuilt last by createView, once the tables it joins
			// exist again.
			db.execSQL("DROP VIEW IF EXISTS " + VIEW_FAVORITES);
			db.execSQL("DROP TABLE IF EXISTS " + TAGGED_LINES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TAGS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + LINES_TABLE);
			db.execSQL(getDDL(LINES_TABLE, newVersion));
			db.execSQL(getDDL(TAGS_TABLE, newVersion));
			db.execSQL(getDDL(TAGGED_LINES_TABLE, newVersion));
			createView(db);
		}
	}

	/**
	 * Bit 0 of tablesToBackup selects all three tables together: a mask of 3 gives 3 & 1 = 1 and
	 * backs them up, while a mask of 2 gives 0 and hands the agent an empty map. Each entry
	 * records the current DDL as its schema, and the LinkedHashMap keeps the order lines, tags,
	 * links.
	 */
	public void backupDb(XmlSerializer xmlSerializer, long tablesToBackup) throws IOException {
		GurbaniSearcherSQLiteDatabase db = getGurbaniSearcherSQLiteDatabase(getReadableDatabase());
		try {
			// The transaction spans the whole backup, and endTransaction in finally closes it
			// whether the agent finishes or throws.
			db.beginTransaction();
			Map<String, TableData> tables = new LinkedHashMap<>();
			if ((tablesToBackup & 1L) == 1L) {
				tables.put(LINES_TABLE, new TableData(LINES_TABLE).setSchema(getDDL(LINES_TABLE, mNewVersion)));
				tables.put(TAGS_TABLE, new TableData(TAGS_TABLE).setSchema(getDDL(TAGS_TABLE, mNewVersion)));
				tables.put(TAGGED_LINES_TABLE, new TableData(TAGGED_LINES_TABLE).setSchema(getDDL(TAGGED_LINES_TABLE, mNewVersion)));
			}
			new DataBackupAsXML.DataBackupAgent().onBackup(db, xmlSerializer, tables, DATABASE_NAME);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Registers a meta provider for each of the three tables only when bit 0 of tablesMask is set,
	 * then restores inside one transaction. If onRestore or onPostRestore throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls all of it back.
	 */
	public void restoreDb(XmlPullParser parser, int version, long tablesMask, DataRestoreFromXML.onDataRestoreListener listener)
			throws IOException, XmlPullParserException {
		DataRestoreFromXML.DatabaseRestorerAgent agent = new DataRestoreFromXML.DatabaseRestorerAgent(this);
		if ((tablesMask & 1L) == 1L) {
			for (final String table : new String[]{LINES_TABLE, TAGS_TABLE, TAGGED_LINES_TABLE}) {
				agent.addTableMetaProvider(table, new DataRestoreFromXML.TableMetaProvider() {
					@Override
					public DataType getColumnDataType(int dbVersion, String column) {
						// Matches the DDL types: _id, LineId, TagId and the time column are
						// INTEGER, everything else TEXT. One rule serves all three tables because
						// each of these names has the same type wherever it occurs.
						return column.equals("_id") || column.equals("LineId") || column.equals("TagId") || column.equals(TIME)
								? DataType.INTEGER : DataType.TEXT;
					}

					@Override
					public String getDDL(int dbVersion) {
						// Qualified with the class name because this anonymous class's own
						// getDDL(int) hides the outer static two-argument method by name.
						return FavoritesDatabaseHelper.getDDL(table, dbVersion);
					}
				}, true);
			}
		}
		GurbaniSearcherSQLiteDatabase db = getGurbaniSearcherSQLiteDatabase(getWritableDatabase());
		try {
			db.beginTransaction();
			agent.onRestore(db, version, parser);
			agent.onPostRestore(db, version, listener);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Merges the favourites that were in the database before the restore (now in the prefixed
	 * tables) into the restored tables: tags by label and language, lines by shabad id and data
	 * source, links by line and tag. Then drops the prefixed tables and recreates the view.
	 */
	@Override
	public void restoreTempTablesDataToDb(GurbaniSearcherSQLiteDatabase db, String prefix, List<String> mainTables) {
		// The merge writes into all three main tables, so it refuses to run unless the destination
		// list names each of them.
		if (!mainTables.contains(LINES_TABLE) || !mainTables.contains(TAGS_TABLE) || !mainTables.contains(TAGGED_LINES_TABLE)) {
			throw new RuntimeException("Destination tables do not contain desired tables");
		}
		// Reads one row per link in the prefixed copies. The link time, tag label and tag language
		// are aliased so they cannot clash with the line columns brought in by .*. The inner joins
		// mean a link whose line or tag row is missing gives no row.
		String query = "SELECT " + prefix + TAGGED_LINES_TABLE + "." + TIME + " AS linkTime, " + prefix + TAGS_TABLE + "." + TAG
				+ " AS tagLabel, " + prefix + TAGS_TABLE + ".language AS tagLanguage, " + prefix + LINES_TABLE + ".* FROM "
				+ prefix + TAGGED_LINES_TABLE + " INNER JOIN " + prefix + LINES_TABLE + " ON ( " + prefix + LINES_TABLE + "._id = "
				+ prefix + TAGGED_LINES_TABLE + ".LineId ) INNER JOIN " + prefix + TAGS_TABLE + " ON ( " + prefix + TAGS_TABLE
				+ "._id = " + prefix + TAGGED_LINES_TABLE + ".TagId )";
		try (Cursor cursor = db.rawQuery(query, null)) {
			while (cursor.moveToNext()) {
				String tag = cursor.getString(cursor.getColumnIndexOrThrow("tagLabel"));
				String language = cursor.getString(cursor.getColumnIndexOrThrow("tagLanguage"));
				// Tags are matched by label and language together, so the same label in another
				// language gets a new tag row rather than reusing this one.
				long tagId = findId(db, "SELECT _id FROM " + TAGS_TABLE + " WHERE " + TAG + " =? AND language =?",
						new String[]{tag, language});
				if (-1 == tagId) {
					ContentValues values = new ContentValues();
					values.put(TAG, tag);
					values.put("language", language);
					tagId = db.insert(TAGS_TABLE, values);
				}
				String shabadId = cursor.getString(cursor.getColumnIndexOrThrow(LineColumns.SHABAD_ID));
				String dataSource = cursor.getString(cursor.getColumnIndexOrThrow("dataSource"));
				// Lines are matched by shabad id and data source, not by _id, since _id values of
				// the prefixed copy and the restored table need not agree. An unmatched line is
				// copied with all its LINE_COLUMNS values and gets a new _id.
				long lineId = findId(db, "SELECT _id FROM " + LINES_TABLE + " WHERE " + LineColumns.SHABAD_ID + " =? AND dataSource =?",
						new String[]{shabadId, dataSource});
				if (-1 == lineId) {
					ContentValues values = new ContentValues();
					for (String column : LINE_COLUMNS) {
						values.put(column, cursor.getString(cursor.getColumnIndexOrThrow(column)));
					}
					lineId = db.insert(LINES_TABLE, values);
				}
				// A link is added only when this line and tag pair is not linked yet, so a pair
				// already present, or met twice in the copy, adds no duplicate.
				if (-1 == findId(db, "SELECT _id FROM " + TAGGED_LINES_TABLE + " WHERE LineId =? AND TagId =?",
						new String[]{"" + lineId, "" + tagId})) {
					ContentValues values = new ContentValues();
					values.put("LineId", lineId);
					values.put("TagId", tagId);
					// The merged link keeps the time it had in the prefixed copy, not the time of
					// the merge.
					values.put(TIME, cursor.getLong(cursor.getColumnIndexOrThrow("linkTime")));
					db.insert(TAGGED_LINES_TABLE, values);
				}
			}
		}
		// The prefixed copies are removed once merged, then the view is rebuilt over the main
		// tables.
		db.execSQL("DROP TABLE IF EXISTS '" + prefix + TAGGED_LINES_TABLE + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + prefix + TAGS_TABLE + "'");
		db.execSQL("DROP TABLE IF EXISTS '" + prefix + LINES_TABLE + "'");
		createView(db);
	}

	/**
	 * Returns the first column of the first row, or -1 when the query finds nothing; callers read
	 * -1 as not found, which AUTOINCREMENT _id values starting at 1 never collide with.
	 */
	private static long findId(GurbaniSearcherSQLiteDatabase db, String query, String[] args) {
		try (Cursor cursor = db.rawQuery(query, args)) {
			return cursor.moveToNext() ? cursor.getLong(0) : -1;
		}
	}
}
