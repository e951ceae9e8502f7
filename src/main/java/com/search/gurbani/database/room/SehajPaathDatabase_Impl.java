/*
 * Builds, opens and checks the SQLite schema behind SehajPaathDatabase, and hands out one lazily
 * created instance of each DAO. The anonymous RoomOpenDelegate creates the three tables and their
 * indices, switches foreign keys on for every connection it opens, and compares the live schema
 * with the expected one, table by table. The invalidation tracker and clearAllTables both work
 * over the same three table names. Each DAO implementation receives this database so that its
 * statements run through it.
 */
package com.search.gurbani.database.room;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SehajPaathDatabase_Impl extends SehajPaathDatabase {
  // Each DAO field is volatile so that a DAO built inside the synchronized block of its getter is
  // seen fully built by threads that read the field without locking. It stays null until its
  // getter is first called.
  private volatile LineDao _lineDao;

  private volatile SehajPaathDao _sehajPaathDao;

  private volatile SehajPaathEntryDao _sehajPaathEntryDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // The 2 is the schema version. The first hash must equal the one that createAllTables writes
    // into room_master_table, because the stored value is compared on open to tell whether the
    // file still matches this schema.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "66301ee83725fbc51920a8d2730c267c", "178f9837345284ea941435248e74aebc") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sehaj_paaths` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `start_time` INTEGER NOT NULL, `completed` INTEGER NOT NULL DEFAULT 0, `completion_time` INTEGER)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sehaj_paaths_title` ON `sehaj_paaths` (`title`)");
        // This table references lines before lines is created, and SQLite accepts that because a
        // foreign key target is only checked when rows are written. Deleting a sehaj_paaths row,
        // or either referenced lines row, deletes the entry through ON DELETE CASCADE, but only on
        // connections where onOpen has turned foreign keys on.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sehaj_paath_entries` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sehaj_paath_id` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `start_line_id` INTEGER NOT NULL, `end_line_id` INTEGER NOT NULL, FOREIGN KEY(`sehaj_paath_id`) REFERENCES `sehaj_paaths`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`start_line_id`) REFERENCES `lines`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`end_line_id`) REFERENCES `lines`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sehaj_paath_entries_sehaj_paath_id` ON `sehaj_paath_entries` (`sehaj_paath_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sehaj_paath_entries_start_line_id` ON `sehaj_paath_entries` (`start_line_id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sehaj_paath_entries_end_line_id` ON `sehaj_paath_entries` (`end_line_id`)");
        // Many text columns default to an empty string so that a row inserted without them still
        // meets NOT NULL. The validation map below repeats each of these defaults as the quoted
        // literal ''.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `lines` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `line_id` INTEGER NOT NULL, `time` INTEGER, `line_group_id` TEXT NOT NULL, `prev_shabad_id` TEXT NOT NULL DEFAULT '', `next_shabad_id` TEXT NOT NULL DEFAULT '', `shabad_index` TEXT NOT NULL DEFAULT '', `first_chars` TEXT NOT NULL, `gurmukhi_content` TEXT NOT NULL, `punjabi_teeka_bhav_arth` TEXT NOT NULL DEFAULT '', `punjabi_teeka_shabad_arth` TEXT NOT NULL DEFAULT '', `punjabi_translation` TEXT NOT NULL DEFAULT '', `faridkot_teeka` TEXT NOT NULL DEFAULT '', `hindi_teeka_bhav_arth` TEXT NOT NULL DEFAULT '', `hindi_teeka_shabad_arth` TEXT NOT NULL DEFAULT '', `hindi_translation` TEXT NOT NULL DEFAULT '', `formatted_line_content` TEXT NOT NULL DEFAULT '', `english_content` TEXT NOT NULL, `english_transliteration` TEXT NOT NULL DEFAULT '', `raag` TEXT NOT NULL DEFAULT '', `bani_title` TEXT NOT NULL DEFAULT '', `author` TEXT NOT NULL DEFAULT '', `line_number` TEXT NOT NULL, `page_number` TEXT NOT NULL DEFAULT '', `data_source` INTEGER NOT NULL, `line_lineage` INTEGER NOT NULL)");
        // Row 42 of room_master_table holds the identity hash, and INSERT OR REPLACE keeps exactly
        // one such row however often this runs.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '66301ee83725fbc51920a8d2730c267c')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sehaj_paaths`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sehaj_paath_entries`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `lines`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection so that writes to the three tables
        // can be observed.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Checks the tables in the order sehaj_paaths, sehaj_paath_entries, lines, and returns at
      // the first one whose columns, foreign keys or indices differ from what the entities
      // declare. The message carries both the expected and the found description.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsSehajPaaths = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are the name, the declared type, the NOT NULL flag, the position in the
        // primary key (1 for _id, 0 otherwise), the default as SQL text, and the origin. For
        // example, completed is INTEGER NOT NULL with default 0, matching the CREATE TABLE
        // statement.
        _columnsSehajPaaths.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaaths.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaaths.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaaths.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaaths.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaaths.put("completion_time", new TableInfo.Column("completion_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets are compared too, so a foreign key or an extra index found on the live table
        // would fail validation.
        final Set<TableInfo.ForeignKey> _foreignKeysSehajPaaths = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSehajPaaths = new HashSet<TableInfo.Index>(1);
        _indicesSehajPaaths.add(new TableInfo.Index("index_sehaj_paaths_title", false, Arrays.asList("title"), Arrays.asList("ASC")));
        final TableInfo _infoSehajPaaths = new TableInfo("sehaj_paaths", _columnsSehajPaaths, _foreignKeysSehajPaaths, _indicesSehajPaaths);
        // TableInfo.read builds the same kind of description from the live database, so equality
        // compares the declared schema with the actual one.
        final TableInfo _existingSehajPaaths = TableInfo.read(connection, "sehaj_paaths");
        if (!_infoSehajPaaths.equals(_existingSehajPaaths)) {
          return new RoomOpenDelegate.ValidationResult(false, "sehaj_paaths(com.search.gurbani.database.room.SehajPaath).\n"
                  + " Expected:\n" + _infoSehajPaaths + "\n"
                  + " Found:\n" + _existingSehajPaaths);
        }
        // The child table must show all three foreign keys and all three single-column indices for
        // validation to pass.
        final Map<String, TableInfo.Column> _columnsSehajPaathEntries = new HashMap<String, TableInfo.Column>(6);
        _columnsSehajPaathEntries.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaathEntries.put("sehaj_paath_id", new TableInfo.Column("sehaj_paath_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaathEntries.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaathEntries.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaathEntries.put("start_line_id", new TableInfo.Column("start_line_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSehajPaathEntries.put("end_line_id", new TableInfo.Column("end_line_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSehajPaathEntries = new HashSet<TableInfo.ForeignKey>(3);
        // ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE action,
        // then the child and parent columns. Two of the three keys point at lines._id, one from
        // each line id column.
        _foreignKeysSehajPaathEntries.add(new TableInfo.ForeignKey("sehaj_paaths", "CASCADE", "NO ACTION", Arrays.asList("sehaj_paath_id"), Arrays.asList("_id")));
        _foreignKeysSehajPaathEntries.add(new TableInfo.ForeignKey("lines", "CASCADE", "NO ACTION", Arrays.asList("start_line_id"), Arrays.asList("_id")));
        _foreignKeysSehajPaathEntries.add(new TableInfo.ForeignKey("lines", "CASCADE", "NO ACTION", Arrays.asList("end_line_id"), Arrays.asList("_id")));
        final Set<TableInfo.Index> _indicesSehajPaathEntries = new HashSet<TableInfo.Index>(3);
        _indicesSehajPaathEntries.add(new TableInfo.Index("index_sehaj_paath_entries_sehaj_paath_id", false, Arrays.asList("sehaj_paath_id"), Arrays.asList("ASC")));
        _indicesSehajPaathEntries.add(new TableInfo.Index("index_sehaj_paath_entries_start_line_id", false, Arrays.asList("start_line_id"), Arrays.asList("ASC")));
        _indicesSehajPaathEntries.add(new TableInfo.Index("index_sehaj_paath_entries_end_line_id", false, Arrays.asList("end_line_id"), Arrays.asList("ASC")));
        final TableInfo _infoSehajPaathEntries = new TableInfo("sehaj_paath_entries", _columnsSehajPaathEntries, _foreignKeysSehajPaathEntries, _indicesSehajPaathEntries);
        final TableInfo _existingSehajPaathEntries = TableInfo.read(connection, "sehaj_paath_entries");
        if (!_infoSehajPaathEntries.equals(_existingSehajPaathEntries)) {
          return new RoomOpenDelegate.ValidationResult(false, "sehaj_paath_entries(com.search.gurbani.database.room.SehajPaathEntry).\n"
                  + " Expected:\n" + _infoSehajPaathEntries + "\n"
                  + " Found:\n" + _existingSehajPaathEntries);
        }
        // lines has 26 columns and no foreign keys or indices; references into it from
        // sehaj_paath_entries use its integer primary key _id.
        final Map<String, TableInfo.Column> _columnsLines = new HashMap<String, TableInfo.Column>(26);
        _columnsLines.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("line_id", new TableInfo.Column("line_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("line_group_id", new TableInfo.Column("line_group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("prev_shabad_id", new TableInfo.Column("prev_shabad_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("next_shabad_id", new TableInfo.Column("next_shabad_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("shabad_index", new TableInfo.Column("shabad_index", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("first_chars", new TableInfo.Column("first_chars", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("gurmukhi_content", new TableInfo.Column("gurmukhi_content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("punjabi_teeka_bhav_arth", new TableInfo.Column("punjabi_teeka_bhav_arth", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("punjabi_teeka_shabad_arth", new TableInfo.Column("punjabi_teeka_shabad_arth", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("punjabi_translation", new TableInfo.Column("punjabi_translation", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("faridkot_teeka", new TableInfo.Column("faridkot_teeka", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("hindi_teeka_bhav_arth", new TableInfo.Column("hindi_teeka_bhav_arth", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("hindi_teeka_shabad_arth", new TableInfo.Column("hindi_teeka_shabad_arth", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("hindi_translation", new TableInfo.Column("hindi_translation", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("formatted_line_content", new TableInfo.Column("formatted_line_content", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("english_content", new TableInfo.Column("english_content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("english_transliteration", new TableInfo.Column("english_transliteration", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("raag", new TableInfo.Column("raag", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("bani_title", new TableInfo.Column("bani_title", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("author", new TableInfo.Column("author", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("line_number", new TableInfo.Column("line_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("page_number", new TableInfo.Column("page_number", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("data_source", new TableInfo.Column("data_source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLines.put("line_lineage", new TableInfo.Column("line_lineage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysLines = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesLines = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLines = new TableInfo("lines", _columnsLines, _foreignKeysLines, _indicesLines);
        final TableInfo _existingLines = TableInfo.read(connection, "lines");
        if (!_infoLines.equals(_existingLines)) {
          return new RoomOpenDelegate.ValidationResult(false, "lines(com.search.gurbani.database.room.Line).\n"
                  + " Expected:\n" + _infoLines + "\n"
                  + " Found:\n" + _existingLines);
        }
        // Reached only when all three tables compared equal; a null message marks success.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no shadow tables or views are declared, so only the three named
    // tables are watched.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sehaj_paaths","sehaj_paath_entries","lines");
  }

  @Override
  public void clearAllTables() {
    // Clears the same three tables that the invalidation tracker watches.
    super.performClear(false, "sehaj_paaths","sehaj_paath_entries","lines");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys each DAO interface to the converter classes its implementation reports.
    // SehajPaathEntryDao_Impl reports an empty list while calling ZonedDateTimeTypeConverter
    // through static methods.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LineDao.class, LineDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SehajPaathDao.class, SehajPaathDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SehajPaathEntryDao.class, SehajPaathEntryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto migrations are declared, so this set and the list below are
    // always empty.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking: the unlocked read returns an existing DAO cheaply, and the second null
  // check inside the lock stops two threads that both saw null from building two instances. The
  // other two getters follow the same pattern.
  @Override
  public LineDao getLineDao() {
    if (_lineDao != null) {
      return _lineDao;
    } else {
      synchronized(this) {
        if(_lineDao == null) {
          _lineDao = new LineDao_Impl(this);
        }
        return _lineDao;
      }
    }
  }

  @Override
  public SehajPaathDao getSehajPaathDao() {
    if (_sehajPaathDao != null) {
      return _sehajPaathDao;
    } else {
      synchronized(this) {
        if(_sehajPaathDao == null) {
          _sehajPaathDao = new SehajPaathDao_Impl(this);
        }
        return _sehajPaathDao;
      }
    }
  }

  @Override
  public SehajPaathEntryDao getSehajPaathEntryDao() {
    if (_sehajPaathEntryDao != null) {
      return _sehajPaathEntryDao;
    } else {
      synchronized(this) {
        if(_sehajPaathEntryDao == null) {
          _sehajPaathEntryDao = new SehajPaathEntryDao_Impl(this);
        }
        return _sehajPaathEntryDao;
      }
    }
  }
}
