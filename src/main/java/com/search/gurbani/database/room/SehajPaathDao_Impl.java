/*
 * Maps rows of the sehaj_paaths table, and the related sehaj_paath_entries and lines tables, to
 * and from SehajPaath objects and the composite result types that combine a paath with its entries
 * and lines. Writes go through prepared insert and update adapters built once in the constructor.
 * Reads run SQL on a connection that DBUtil.performBlocking or the invalidation tracker's LiveData
 * supplies. Reads that attach related rows step their statement twice: the first pass collects
 * foreign keys into a LongSparseArray, the private fetch helpers fill that map with one IN query,
 * and the second pass builds the results from the filled map. Time columns pass through the static
 * converter methods, so every reader and writer has to use the same timestamp encoding.
 */
package com.search.gurbani.database.room;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.search.gurbani.DataSource;
import com.search.gurbani.database.room.converters.DataSourceConverter;
import com.search.gurbani.database.room.converters.DateTypeConverter;
import com.search.gurbani.database.room.converters.LineLineageConverter;
import com.search.gurbani.database.room.converters.ZonedDateTimeTypeConverter;
import com.search.gurbani.lucene.LineLineage;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * Implements SehajPaathDao over a single RoomDatabase instance. Blocking methods run on the
 * caller's thread, and LiveData methods re-run their query whenever a listed table changes.
 */
public final class SehajPaathDao_Impl implements SehajPaathDao {
  /**
   * Database that every query uses, both to get connections through DBUtil.performBlocking and to
   * reach the invalidation tracker for the LiveData queries.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement and the binding of all six sehaj_paaths columns that insert uses.
   */
  private final EntityInsertAdapter<SehajPaath> __insertAdapterOfSehajPaath;

  /**
   * Holds a DELETE keyed only on _id, so the entity's other fields play no part in which row is
   * removed.
   */
  private final EntityDeleteOrUpdateAdapter<SehajPaath> __deleteAdapterOfSehajPaath;

  /**
   * Holds the UPDATE that update uses. It rewrites every column of the row whose _id matches the
   * entity's id.
   */
  private final EntityDeleteOrUpdateAdapter<SehajPaath> __updateAdapterOfSehajPaath;

  public SehajPaathDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds the entity in the order of the column list in createQuery. Keep both in the same order
    // if a column is added, because parameters are bound by position.
    this.__insertAdapterOfSehajPaath = new EntityInsertAdapter<SehajPaath>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid for a new
        // paath. For example, an entity with id 0 is stored under the next free _id, while id 7 is
        // stored as 7. OR ABORT makes a constraint violation, such as an existing id 7, fail the
        // statement with an exception.
        return "INSERT OR ABORT INTO `sehaj_paaths` (`_id`,`title`,`description`,`start_time`,`completed`,`completion_time`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final SehajPaath entity) {
        // id is a primitive long, so it is always bound and never null. Only the value 0 becomes
        // NULL, through nullif in the SQL.
        statement.bindLong(1, entity.id);
        if (entity.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.title);
        }
        if (entity.description == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.description);
        }
        // ZonedDateTime values are stored as Long timestamps. When the converter returns null, the
        // column is bound as SQL NULL instead of a number.
        final Long _tmp = ZonedDateTimeTypeConverter.toTimestamp(entity.startTime);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        // SQLite has no boolean type, so completion is stored as 1 or 0 and read back as true for
        // any nonzero value.
        final int _tmp_1 = entity.isCompleted ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        // completion_time goes through the same converter as start_time, so an unfinished paath
        // can keep a NULL here.
        final Long _tmp_2 = ZonedDateTimeTypeConverter.toTimestamp(entity.completionTime);
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_2);
        }
      }
    };
    this.__deleteAdapterOfSehajPaath = new EntityDeleteOrUpdateAdapter<SehajPaath>() {
      @Override
      protected String createQuery() {
        // Matches the row on its primary key only.
        return "DELETE FROM `sehaj_paaths` WHERE `_id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final SehajPaath entity) {
        // The single parameter is the _id in the WHERE clause.
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfSehajPaath = new EntityDeleteOrUpdateAdapter<SehajPaath>() {
      @Override
      protected String createQuery() {
        // _id appears twice: once in SET, where it writes the same value back, and once in WHERE
        // to pick the row. Parameters 1 to 6 mirror the insert binding, and parameter 7 is the
        // key.
        return "UPDATE OR ABORT `sehaj_paaths` SET `_id` = ?,`title` = ?,`description` = ?,`start_time` = ?,`completed` = ?,`completion_time` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final SehajPaath entity) {
        statement.bindLong(1, entity.id);
        if (entity.title == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.title);
        }
        if (entity.description == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.description);
        }
        final Long _tmp = ZonedDateTimeTypeConverter.toTimestamp(entity.startTime);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        final int _tmp_1 = entity.isCompleted ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final Long _tmp_2 = ZonedDateTimeTypeConverter.toTimestamp(entity.completionTime);
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_2);
        }
        // Binds the key for the WHERE clause. It is the same id as parameter 1, so the row keeps
        // its _id.
        statement.bindLong(7, entity.id);
      }
    };
  }

  @Override
  public long insert(final SehajPaath paath) {
    // Runs as a writable transaction (read-only flag false, transaction flag true) and returns the
    // new rowid from the insert adapter. A constraint violation throws instead of returning a
    // value.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfSehajPaath.insertAndReturnId(_connection, paath);
    });
  }

  @Override
  public int update(final SehajPaath paath) {
    // handle returns the number of rows the UPDATE changed. It is 0 when no row has the entity's
    // id and 1 when one does, since _id is the key.
    final int _result = DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __updateAdapterOfSehajPaath.handle(_connection, paath);
    });
    return _result;
  }

  @NonNull
  @Override
  public List<SehajPaathWithEntries> getSehajPaathsWithEntriesBlocking() {
    // Read-only transaction, so the paath rows and their entry rows are read from one consistent
    // state of the database.
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final String _sql = "SELECT `sehaj_paaths`.`_id` AS `_id`, `sehaj_paaths`.`title` AS `title`, `sehaj_paaths`.`description` AS `description`, `sehaj_paaths`.`start_time` AS `start_time`, `sehaj_paaths`.`completed` AS `completed`, `sehaj_paaths`.`completion_time` AS `completion_time` FROM sehaj_paaths";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Maps each paath _id to the list that will hold its entries. The fetch helper appends
        // into these same list objects, so the second pass can read them back by key.
        final LongSparseArray<ArrayList<SehajPaathEntryWithStartAndEndLines>> _collectionEntries = new LongSparseArray<ArrayList<SehajPaathEntryWithStartAndEndLines>>();
        // First pass: only column 0, the paath _id, is read, to gather the keys whose entries must
        // be loaded.
        while (_stmt.step()) {
          final Long _tmpKey;
          if (_stmt.isNull(0)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getLong(0);
          }
          if (_tmpKey != null) {
            // The containsKey check leaves an existing list in place if the same _id shows up more
            // than once.
            if (!_collectionEntries.containsKey(_tmpKey)) {
              _collectionEntries.put(_tmpKey, new ArrayList<SehajPaathEntryWithStartAndEndLines>());
            }
          }
        }
        // Rewinds the statement so the same result rows can be stepped again once the related
        // entries are loaded.
        _stmt.reset();
        // Loads every entry for the collected ids with one IN query (split into batches above 999
        // keys) and fills the lists in _collectionEntries, together with each entry's start and
        // end Line objects.
        __fetchRelationshipsehajPaathEntriesAscomSearchGurbaniDatabaseRoomSehajPaathEntryWithStartAndEndLines(_connection, _collectionEntries);
        final List<SehajPaathWithEntries> _result = new ArrayList<SehajPaathWithEntries>();
        // Second pass: builds one SehajPaathWithEntries per paath row, in the order the table
        // returns its rows.
        while (_stmt.step()) {
          final SehajPaathWithEntries _item;
          final SehajPaath _tmpSehajPaath;
          // The paath object is left null only when all six columns are NULL. Any non-null column
          // is enough to build it.
          if (_stmt.isNull(0) && _stmt.isNull(1) && _stmt.isNull(2) && _stmt.isNull(3) && _stmt.isNull(4) && _stmt.isNull(5)) {
            _tmpSehajPaath = null;
          } else {
            final String _tmpTitle;
            if (_stmt.isNull(1)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _stmt.getText(1);
            }
            // The title goes through the constructor, and the other fields are assigned
            // afterwards.
            _tmpSehajPaath = new SehajPaath(_tmpTitle);
            _tmpSehajPaath.id = _stmt.getLong(0);
            if (_stmt.isNull(2)) {
              _tmpSehajPaath.description = null;
            } else {
              _tmpSehajPaath.description = _stmt.getText(2);
            }
            final Long _tmp;
            if (_stmt.isNull(3)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getLong(3);
            }
            _tmpSehajPaath.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp);
            final int _tmp_1;
            // The completed column is read as a long, narrowed to int, then compared with 0. For
            // example, stored 1 gives true and stored 0 gives false.
            _tmp_1 = (int) (_stmt.getLong(4));
            _tmpSehajPaath.isCompleted = _tmp_1 != 0;
            final Long _tmp_2;
            if (_stmt.isNull(5)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _stmt.getLong(5);
            }
            _tmpSehajPaath.completionTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_2);
          }
          final ArrayList<SehajPaathEntryWithStartAndEndLines> _tmpEntriesCollection;
          final Long _tmpKey_1;
          if (_stmt.isNull(0)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getLong(0);
          }
          // A non-null key always finds a list here, because the first pass created one for every
          // non-null _id.
          if (_tmpKey_1 != null) {
            _tmpEntriesCollection = _collectionEntries.get(_tmpKey_1);
          } else {
            // A row without an _id gets a new empty list, so entries is never null.
            _tmpEntriesCollection = new ArrayList<SehajPaathEntryWithStartAndEndLines>();
          }
          _item = new SehajPaathWithEntries();
          _item.sehajPaath = _tmpSehajPaath;
          _item.entries = _tmpEntriesCollection;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public SehajPaath getSehajPaathFromStartDateBlocking(final ZonedDateTime startDate) {
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      // Matches on the stored timestamp exactly. A start time that differs only below the
      // converter's precision would match a different row or none.
      final String _sql = "SELECT * FROM sehaj_paaths WHERE start_time = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // When the converter yields null, NULL is bound, and start_time = NULL is never true in
        // SQL, so the method then returns null.
        final Long _tmp = ZonedDateTimeTypeConverter.toTimestamp(startDate);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindLong(1, _tmp);
        }
        // SELECT * gives no fixed column order, so each index is looked up by name. A missing
        // column throws instead of reading the wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_time");
        final int _columnIndexOfCompleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completed");
        final int _columnIndexOfCompletionTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completion_time");
        final SehajPaath _result;
        // Only the first matching row is read. If several paaths share the start time, which one
        // comes back depends on SQLite's row order.
        if (_stmt.step()) {
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result = new SehajPaath(_tmpTitle);
          _result.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _result.description = null;
          } else {
            _result.description = _stmt.getText(_columnIndexOfDescription);
          }
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfStartTime);
          }
          _result.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_1);
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCompleted));
          _result.isCompleted = _tmp_2 != 0;
          final Long _tmp_3;
          if (_stmt.isNull(_columnIndexOfCompletionTime)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCompletionTime);
          }
          _result.completionTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_3);
        } else {
          // No matching row gives null, not an exception.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public SehajPaath getSehajPaathBlocking(final long id) {
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      // Looks up one paath by primary key, so at most one row can match.
      final String _sql = "SELECT * FROM sehaj_paaths WHERE _id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The id is bound directly as a long. No converter is needed for the key.
        _stmt.bindLong(1, id);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_time");
        final int _columnIndexOfCompleted = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completed");
        final int _columnIndexOfCompletionTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "completion_time");
        final SehajPaath _result;
        // A missing id gives a null result. Otherwise the row is mapped field by field, the same
        // way as in the start-date lookup.
        if (_stmt.step()) {
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          _result = new SehajPaath(_tmpTitle);
          _result.id = _stmt.getLong(_columnIndexOfId);
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _result.description = null;
          } else {
            _result.description = _stmt.getText(_columnIndexOfDescription);
          }
          final Long _tmp;
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfStartTime);
          }
          _result.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp);
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfCompleted));
          _result.isCompleted = _tmp_1 != 0;
          final Long _tmp_2;
          if (_stmt.isNull(_columnIndexOfCompletionTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCompletionTime);
          }
          _result.completionTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_2);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<SehajPaathWithLastEntry> getSehajPaathWithLastEntry(final long id) {
    // The LiveData re-runs this block whenever lines, sehaj_paaths or sehaj_paath_entries changes,
    // and each run uses its own connection and transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"lines",
        "sehaj_paaths",
        "sehaj_paath_entries"}, true, (_connection) -> {
      // The inner join makes one row per entry of this paath, newest entry first. The same id
      // fills both parameters. A paath with no entries yields no rows, so the result is null, not
      // a paath with a null entry.
      final String _sql = "SELECT s._id, s.title, s.description, s.start_time, s.start_time, s.completed, s.completion_time, e._id as entry__id, e.sehaj_paath_id as entry_sehaj_paath_id, e.start_time as entry_start_time, e.end_time as entry_end_time, e.start_line_id as entry_start_line_id, e.end_line_id as entry_end_line_id FROM sehaj_paaths as s, sehaj_paath_entries as e WHERE s._id = ? AND e.sehaj_paath_id = ? ORDER BY e.start_time DESC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, id);
        // Parameter 2 restricts the entries to the same paath that parameter 1 selects.
        _stmt.bindLong(2, id);
        // The column list is fixed, so indexes are constants. Index 4 holds the second copy of
        // s.start_time and is never read, which is why the completed column is at 5.
        final int _cursorIndexOfId = 0;
        final int _cursorIndexOfTitle = 1;
        final int _cursorIndexOfDescription = 2;
        final int _cursorIndexOfStartTime = 3;
        final int _cursorIndexOfCompleted = 5;
        final int _cursorIndexOfCompletionTime = 6;
        final int _cursorIndexOfId_1 = 7;
        final int _cursorIndexOfSehajPaathId = 8;
        final int _cursorIndexOfStartTime_1 = 9;
        final int _cursorIndexOfEndTime = 10;
        final int _cursorIndexOfStartLineId = 11;
        final int _cursorIndexOfEndLineId = 12;
        // Two maps of line _id to Line, one for start lines and one for end lines. Keys go in
        // first with null values, and the fetch helper replaces those values.
        final LongSparseArray<Line> _collectionStartLine = new LongSparseArray<Line>();
        final LongSparseArray<Line> _collectionEndLine = new LongSparseArray<Line>();
        // First pass: collects the start and end line ids of every entry row, even though only the
        // first row becomes the result.
        while (_stmt.step()) {
          final Long _tmpKey;
          if (_stmt.isNull(_cursorIndexOfStartLineId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getLong(_cursorIndexOfStartLineId);
          }
          if (_tmpKey != null) {
            // Storing a null value just records the key. A line id that repeats across entries is
            // kept once, because a key stores one value.
            _collectionStartLine.put(_tmpKey, null);
          }
          final Long _tmpKey_1;
          if (_stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          if (_tmpKey_1 != null) {
            _collectionEndLine.put(_tmpKey_1, null);
          }
        }
        // Rewinds the statement so the mapping pass can start again from the newest entry.
        _stmt.reset();
        // Two separate fetches fill the start-line and end-line maps. A line referenced by both is
        // loaded twice, once into each map.
        __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(_connection, _collectionStartLine);
        __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(_connection, _collectionEndLine);
        final SehajPaathWithLastEntry _result;
        // Only the first row is used. Because of ORDER BY e.start_time DESC, that row is the entry
        // with the latest start time.
        if (_stmt.step()) {
          final SehajPaath _tmpSehajPaath;
          // Columns 0 to 3, 5 and 6 form the paath. The repeated start_time at index 4 takes no
          // part in this all-null test.
          if (_stmt.isNull(_cursorIndexOfId) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfDescription) && _stmt.isNull(_cursorIndexOfStartTime) && _stmt.isNull(_cursorIndexOfCompleted) && _stmt.isNull(_cursorIndexOfCompletionTime)) {
            _tmpSehajPaath = null;
          } else {
            final String _tmpTitle;
            if (_stmt.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
            }
            _tmpSehajPaath = new SehajPaath(_tmpTitle);
            _tmpSehajPaath.id = _stmt.getLong(_cursorIndexOfId);
            if (_stmt.isNull(_cursorIndexOfDescription)) {
              _tmpSehajPaath.description = null;
            } else {
              _tmpSehajPaath.description = _stmt.getText(_cursorIndexOfDescription);
            }
            final Long _tmp;
            if (_stmt.isNull(_cursorIndexOfStartTime)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getLong(_cursorIndexOfStartTime);
            }
            _tmpSehajPaath.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp);
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfCompleted));
            _tmpSehajPaath.isCompleted = _tmp_1 != 0;
            final Long _tmp_2;
            if (_stmt.isNull(_cursorIndexOfCompletionTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _stmt.getLong(_cursorIndexOfCompletionTime);
            }
            _tmpSehajPaath.completionTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_2);
          }
          final SehajPaathEntry _tmpLastEntry;
          // The entry is left null only when every entry column is NULL. The inner join returns
          // only rows that have an entry.
          if (_stmt.isNull(_cursorIndexOfId_1) && _stmt.isNull(_cursorIndexOfSehajPaathId) && _stmt.isNull(_cursorIndexOfStartTime_1) && _stmt.isNull(_cursorIndexOfEndTime) && _stmt.isNull(_cursorIndexOfStartLineId) && _stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpLastEntry = null;
          } else {
            _tmpLastEntry = new SehajPaathEntry();
            _tmpLastEntry.id = _stmt.getLong(_cursorIndexOfId_1);
            _tmpLastEntry.sehajPaathId = _stmt.getLong(_cursorIndexOfSehajPaathId);
            final Long _tmp_3;
            if (_stmt.isNull(_cursorIndexOfStartTime_1)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getLong(_cursorIndexOfStartTime_1);
            }
            _tmpLastEntry.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_3);
            final Long _tmp_4;
            if (_stmt.isNull(_cursorIndexOfEndTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _stmt.getLong(_cursorIndexOfEndTime);
            }
            _tmpLastEntry.endTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_4);
            // start_line_id and end_line_id are read as plain longs. Whether the line object is
            // null is decided separately below, from the NULL check on the same column.
            _tmpLastEntry.startLineId = _stmt.getLong(_cursorIndexOfStartLineId);
            _tmpLastEntry.endLineId = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          final Line _tmpStartLine;
          final Long _tmpKey_2;
          if (_stmt.isNull(_cursorIndexOfStartLineId)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getLong(_cursorIndexOfStartLineId);
          }
          // The line comes from the map the fetch filled. It stays null if the lines table has no
          // row with that id.
          if (_tmpKey_2 != null) {
            _tmpStartLine = _collectionStartLine.get(_tmpKey_2);
          } else {
            _tmpStartLine = null;
          }
          final Line _tmpEndLine;
          final Long _tmpKey_3;
          if (_stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          if (_tmpKey_3 != null) {
            _tmpEndLine = _collectionEndLine.get(_tmpKey_3);
          } else {
            _tmpEndLine = null;
          }
          _result = new SehajPaathWithLastEntry();
          _result.sehajPaath = _tmpSehajPaath;
          _result.lastEntry = _tmpLastEntry;
          _result.startLine = _tmpStartLine;
          _result.endLine = _tmpEndLine;
        } else {
          // No rows means the paath is missing or has no entries, and the observer receives null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public SehajPaathWithLastEntry getSehajPaathWithLastEntryBlocking(final long id) {
    // Same query and mapping as the LiveData version, but run once on the caller's thread in a
    // read-only transaction.
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final String _sql = "SELECT s._id, s.title, s.description, s.start_time, s.start_time, s.completed, s.completion_time, e._id as entry__id, e.sehaj_paath_id as entry_sehaj_paath_id, e.start_time as entry_start_time, e.end_time as entry_end_time, e.start_line_id as entry_start_line_id, e.end_line_id as entry_end_line_id FROM sehaj_paaths as s, sehaj_paath_entries as e WHERE s._id = ? AND e.sehaj_paath_id = ? ORDER BY e.start_time DESC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, id);
        _stmt.bindLong(2, id);
        final int _cursorIndexOfId = 0;
        final int _cursorIndexOfTitle = 1;
        final int _cursorIndexOfDescription = 2;
        final int _cursorIndexOfStartTime = 3;
        final int _cursorIndexOfCompleted = 5;
        final int _cursorIndexOfCompletionTime = 6;
        final int _cursorIndexOfId_1 = 7;
        final int _cursorIndexOfSehajPaathId = 8;
        final int _cursorIndexOfStartTime_1 = 9;
        final int _cursorIndexOfEndTime = 10;
        final int _cursorIndexOfStartLineId = 11;
        final int _cursorIndexOfEndLineId = 12;
        final LongSparseArray<Line> _collectionStartLine = new LongSparseArray<Line>();
        final LongSparseArray<Line> _collectionEndLine = new LongSparseArray<Line>();
        while (_stmt.step()) {
          final Long _tmpKey;
          if (_stmt.isNull(_cursorIndexOfStartLineId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getLong(_cursorIndexOfStartLineId);
          }
          if (_tmpKey != null) {
            _collectionStartLine.put(_tmpKey, null);
          }
          final Long _tmpKey_1;
          if (_stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          if (_tmpKey_1 != null) {
            _collectionEndLine.put(_tmpKey_1, null);
          }
        }
        _stmt.reset();
        __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(_connection, _collectionStartLine);
        __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(_connection, _collectionEndLine);
        final SehajPaathWithLastEntry _result;
        if (_stmt.step()) {
          final SehajPaath _tmpSehajPaath;
          if (_stmt.isNull(_cursorIndexOfId) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfDescription) && _stmt.isNull(_cursorIndexOfStartTime) && _stmt.isNull(_cursorIndexOfCompleted) && _stmt.isNull(_cursorIndexOfCompletionTime)) {
            _tmpSehajPaath = null;
          } else {
            final String _tmpTitle;
            if (_stmt.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
            }
            _tmpSehajPaath = new SehajPaath(_tmpTitle);
            _tmpSehajPaath.id = _stmt.getLong(_cursorIndexOfId);
            if (_stmt.isNull(_cursorIndexOfDescription)) {
              _tmpSehajPaath.description = null;
            } else {
              _tmpSehajPaath.description = _stmt.getText(_cursorIndexOfDescription);
            }
            final Long _tmp;
            if (_stmt.isNull(_cursorIndexOfStartTime)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getLong(_cursorIndexOfStartTime);
            }
            _tmpSehajPaath.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp);
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfCompleted));
            _tmpSehajPaath.isCompleted = _tmp_1 != 0;
            final Long _tmp_2;
            if (_stmt.isNull(_cursorIndexOfCompletionTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _stmt.getLong(_cursorIndexOfCompletionTime);
            }
            _tmpSehajPaath.completionTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_2);
          }
          final SehajPaathEntry _tmpLastEntry;
          if (_stmt.isNull(_cursorIndexOfId_1) && _stmt.isNull(_cursorIndexOfSehajPaathId) && _stmt.isNull(_cursorIndexOfStartTime_1) && _stmt.isNull(_cursorIndexOfEndTime) && _stmt.isNull(_cursorIndexOfStartLineId) && _stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpLastEntry = null;
          } else {
            _tmpLastEntry = new SehajPaathEntry();
            _tmpLastEntry.id = _stmt.getLong(_cursorIndexOfId_1);
            _tmpLastEntry.sehajPaathId = _stmt.getLong(_cursorIndexOfSehajPaathId);
            final Long _tmp_3;
            if (_stmt.isNull(_cursorIndexOfStartTime_1)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getLong(_cursorIndexOfStartTime_1);
            }
            _tmpLastEntry.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_3);
            final Long _tmp_4;
            if (_stmt.isNull(_cursorIndexOfEndTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _stmt.getLong(_cursorIndexOfEndTime);
            }
            _tmpLastEntry.endTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_4);
            _tmpLastEntry.startLineId = _stmt.getLong(_cursorIndexOfStartLineId);
            _tmpLastEntry.endLineId = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          final Line _tmpStartLine;
          final Long _tmpKey_2;
          if (_stmt.isNull(_cursorIndexOfStartLineId)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getLong(_cursorIndexOfStartLineId);
          }
          if (_tmpKey_2 != null) {
            _tmpStartLine = _collectionStartLine.get(_tmpKey_2);
          } else {
            _tmpStartLine = null;
          }
          final Line _tmpEndLine;
          final Long _tmpKey_3;
          if (_stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          if (_tmpKey_3 != null) {
            _tmpEndLine = _collectionEndLine.get(_tmpKey_3);
          } else {
            _tmpEndLine = null;
          }
          _result = new SehajPaathWithLastEntry();
          _result.sehajPaath = _tmpSehajPaath;
          _result.lastEntry = _tmpLastEntry;
          _result.startLine = _tmpStartLine;
          _result.endLine = _tmpEndLine;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<Integer> getSehajPaathsCount() {
    // Observes only sehaj_paaths, because the count depends on no other table.
    return __db.getInvalidationTracker().createLiveData(new String[] {"sehaj_paaths"}, true, (_connection) -> {
      final String _sql = "SELECT COUNT() FROM sehaj_paaths ";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT() always returns exactly one row, so the null branches never apply in practice.
        // The value is narrowed from long to int.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<SehajPaathWithLastEntry>> getAllSehajPaathsWithLastEntry() {
    return __db.getInvalidationTracker().createLiveData(new String[] {"lines",
        "sehaj_paaths",
        "sehaj_paath_entries"}, true, (_connection) -> {
      // LEFT OUTER JOIN keeps paaths that have no entries. Their entry columns come back NULL, and
      // GROUP BY gives one row per paath; MAX(e.start_time) makes its entry columns the latest
      // entry's. Rows sort unfinished (completed 0) before finished (1).
      final String _sql = "SELECT s._id, s.title, s.description, s.start_time, s.start_time, s.completed, s.completion_time, e._id as entry__id, e.sehaj_paath_id as entry_sehaj_paath_id, MAX(e.start_time) as entry_start_time, e.end_time as entry_end_time, e.start_line_id as entry_start_line_id, e.end_line_id as entry_end_line_id FROM sehaj_paaths as s LEFT OUTER JOIN sehaj_paath_entries as e ON e.sehaj_paath_id = s._id GROUP BY s._id ORDER BY s.completed ASC, e.start_time DESC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cursorIndexOfId = 0;
        final int _cursorIndexOfTitle = 1;
        final int _cursorIndexOfDescription = 2;
        final int _cursorIndexOfStartTime = 3;
        // Index 4 is the repeated s.start_time. Skipping it puts completed at 5 and everything
        // after it one place further on.
        final int _cursorIndexOfCompleted = 5;
        final int _cursorIndexOfCompletionTime = 6;
        final int _cursorIndexOfId_1 = 7;
        final int _cursorIndexOfSehajPaathId = 8;
        final int _cursorIndexOfStartTime_1 = 9;
        final int _cursorIndexOfEndTime = 10;
        final int _cursorIndexOfStartLineId = 11;
        final int _cursorIndexOfEndLineId = 12;
        final LongSparseArray<Line> _collectionStartLine = new LongSparseArray<Line>();
        final LongSparseArray<Line> _collectionEndLine = new LongSparseArray<Line>();
        // First pass gathers the start and end line ids from each paath's row. Paaths without
        // entries have NULL there and add no keys.
        while (_stmt.step()) {
          final Long _tmpKey;
          if (_stmt.isNull(_cursorIndexOfStartLineId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _stmt.getLong(_cursorIndexOfStartLineId);
          }
          if (_tmpKey != null) {
            _collectionStartLine.put(_tmpKey, null);
          }
          final Long _tmpKey_1;
          if (_stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          if (_tmpKey_1 != null) {
            _collectionEndLine.put(_tmpKey_1, null);
          }
        }
        _stmt.reset();
        __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(_connection, _collectionStartLine);
        __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(_connection, _collectionEndLine);
        // Results keep the SQL order: unfinished paaths first, and within each group those with
        // the most recent entry first.
        final List<SehajPaathWithLastEntry> _result = new ArrayList<SehajPaathWithLastEntry>();
        // Second pass: each grouped row gives one SehajPaathWithLastEntry, with line objects
        // looked up in the maps filled above.
        while (_stmt.step()) {
          final SehajPaathWithLastEntry _item;
          final SehajPaath _tmpSehajPaath;
          if (_stmt.isNull(_cursorIndexOfId) && _stmt.isNull(_cursorIndexOfTitle) && _stmt.isNull(_cursorIndexOfDescription) && _stmt.isNull(_cursorIndexOfStartTime) && _stmt.isNull(_cursorIndexOfCompleted) && _stmt.isNull(_cursorIndexOfCompletionTime)) {
            _tmpSehajPaath = null;
          } else {
            final String _tmpTitle;
            if (_stmt.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
            }
            _tmpSehajPaath = new SehajPaath(_tmpTitle);
            _tmpSehajPaath.id = _stmt.getLong(_cursorIndexOfId);
            if (_stmt.isNull(_cursorIndexOfDescription)) {
              _tmpSehajPaath.description = null;
            } else {
              _tmpSehajPaath.description = _stmt.getText(_cursorIndexOfDescription);
            }
            final Long _tmp;
            if (_stmt.isNull(_cursorIndexOfStartTime)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getLong(_cursorIndexOfStartTime);
            }
            _tmpSehajPaath.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp);
            final int _tmp_1;
            _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfCompleted));
            _tmpSehajPaath.isCompleted = _tmp_1 != 0;
            final Long _tmp_2;
            if (_stmt.isNull(_cursorIndexOfCompletionTime)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _stmt.getLong(_cursorIndexOfCompletionTime);
            }
            _tmpSehajPaath.completionTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_2);
          }
          final SehajPaathEntry _tmpLastEntry;
          // For a paath with no entries every entry column is NULL, so lastEntry stays null while
          // the paath itself is still returned.
          if (_stmt.isNull(_cursorIndexOfId_1) && _stmt.isNull(_cursorIndexOfSehajPaathId) && _stmt.isNull(_cursorIndexOfStartTime_1) && _stmt.isNull(_cursorIndexOfEndTime) && _stmt.isNull(_cursorIndexOfStartLineId) && _stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpLastEntry = null;
          } else {
            _tmpLastEntry = new SehajPaathEntry();
            _tmpLastEntry.id = _stmt.getLong(_cursorIndexOfId_1);
            _tmpLastEntry.sehajPaathId = _stmt.getLong(_cursorIndexOfSehajPaathId);
            final Long _tmp_3;
            if (_stmt.isNull(_cursorIndexOfStartTime_1)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _stmt.getLong(_cursorIndexOfStartTime_1);
            }
            _tmpLastEntry.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_3);
            final Long _tmp_4;
            if (_stmt.isNull(_cursorIndexOfEndTime)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _stmt.getLong(_cursorIndexOfEndTime);
            }
            _tmpLastEntry.endTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_4);
            _tmpLastEntry.startLineId = _stmt.getLong(_cursorIndexOfStartLineId);
            _tmpLastEntry.endLineId = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          final Line _tmpStartLine;
          final Long _tmpKey_2;
          // A NULL start_line_id, as with a paath without entries, leaves startLine null and skips
          // the map lookup.
          if (_stmt.isNull(_cursorIndexOfStartLineId)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _stmt.getLong(_cursorIndexOfStartLineId);
          }
          if (_tmpKey_2 != null) {
            _tmpStartLine = _collectionStartLine.get(_tmpKey_2);
          } else {
            _tmpStartLine = null;
          }
          final Line _tmpEndLine;
          final Long _tmpKey_3;
          if (_stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          if (_tmpKey_3 != null) {
            _tmpEndLine = _collectionEndLine.get(_tmpKey_3);
          } else {
            _tmpEndLine = null;
          }
          _item = new SehajPaathWithLastEntry();
          _item.sehajPaath = _tmpSehajPaath;
          _item.lastEntry = _tmpLastEntry;
          _item.startLine = _tmpStartLine;
          _item.endLine = _tmpEndLine;
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public LiveData<List<HistogramEntry>> linesReadHistogram(final long sehajPaathId) {
    // Re-runs when entries or lines change. sehaj_paaths is not listed, because the query reads
    // only those two tables.
    return __db.getInvalidationTracker().createLiveData(new String[] {"sehaj_paath_entries",
        "lines"}, true, (_connection) -> {
      // Each subquery maps an entry to the line_id and page of its start line or its end line. The
      // outer WHERE pairs the two on the same entry id, and GROUP BY buckets the entries by local
      // calendar day. start_time/1000 treats the stored value as milliseconds, since 'unixepoch'
      // expects seconds. Example: on one day, entries reading line_id 100 to 130 and 130 to 150
      // give a frequency of 30 + 20 = 50.
      final String _sql = "SELECT SUM(end_line_id - start_line_id) as frequency, date(start_time/1000, 'unixepoch', 'localtime') as start_date, MIN(start_page_number) as start_page_number, end_page_number, MAX(start_time) as start_time FROM (SELECT sehaj_paath_entries._id as s_entry_id, line_id as start_line_id, start_time, page_number as start_page_number FROM sehaj_paath_entries INNER JOIN lines ON lines._id = start_line_id  WHERE sehaj_paath_id = ? ), (SELECT sehaj_paath_entries._id as e_entry_id, line_id as end_line_id, page_number as end_page_number FROM sehaj_paath_entries INNER JOIN lines ON lines._id = end_line_id WHERE sehaj_paath_id = ?)  WHERE s_entry_id = e_entry_id GROUP BY start_date ORDER BY start_date ASC";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Both subqueries filter on the same paath, so the same id is bound to both placeholders.
        _stmt.bindLong(_argIndex, sehajPaathId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sehajPaathId);
        // start_date (index 1) is not mapped, because the day is rebuilt from the MAX(start_time)
        // value at index 4.
        final int _cursorIndexOfFrequency = 0;
        final int _cursorIndexOfStartPageNumber = 2;
        final int _cursorIndexOfEndPageNumber = 3;
        final int _cursorIndexOfStartTime = 4;
        final List<HistogramEntry> _result = new ArrayList<HistogramEntry>();
        while (_stmt.step()) {
          final HistogramEntry _item;
          _item = new HistogramEntry();
          // frequency is the summed line_id difference. An entry that starts and ends on the same
          // line adds 0.
          _item.frequency = _stmt.getLong(_cursorIndexOfFrequency);
          // Page numbers are read with getLong. The Line mapping below reads page_number as text,
          // and SQLite converts the stored value to an integer here.
          _item.startPageNumber = _stmt.getLong(_cursorIndexOfStartPageNumber);
          _item.endPageNumber = _stmt.getLong(_cursorIndexOfEndPageNumber);
          final Long _tmp;
          if (_stmt.isNull(_cursorIndexOfStartTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_cursorIndexOfStartTime);
          }
          // The histogram time uses DateTypeConverter, not the ZonedDateTime converter the
          // entities use, so it builds a different time type from the same millisecond column.
          _item.time = DateTypeConverter.fromTimestamp(_tmp);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills the values of _map in place: for each key that matches a lines._id, the null placeholder
   * is replaced by a Line built from that row. Keys without a matching row keep a null value.
   */
  private void __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(
      @NonNull final SQLiteConnection _connection,
      @NonNull final LongSparseArray<Line> _map) {
    // No keys means nothing to load. Returning early also avoids building an invalid empty IN ()
    // clause.
    if (_map.isEmpty()) {
      return;
    }
    // Keeps each IN list within SQLite's classic limit of 999 bound parameters. RelationUtil calls
    // this method back on smaller key maps and carries the loaded Line values into the original
    // map.
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchLongSparseArray(_map, false, (map) -> {
        __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _sb = new StringBuilder();
    // Columns are listed explicitly so the fixed indexes below stay correct even if the table
    // gains columns.
    _sb.append("SELECT `_id`,`line_id`,`time`,`line_group_id`,`prev_shabad_id`,`next_shabad_id`,`shabad_index`,`first_chars`,`gurmukhi_content`,`punjabi_teeka_bhav_arth`,`punjabi_teeka_shabad_arth`,`punjabi_translation`,`faridkot_teeka`,`hindi_teeka_bhav_arth`,`hindi_teeka_shabad_arth`,`hindi_translation`,`formatted_line_content`,`english_content`,`english_transliteration`,`raag`,`bani_title`,`author`,`line_number`,`page_number`,`data_source`,`line_lineage` FROM `lines` WHERE `_id` IN (");
    final int _inputSize = _map.size();
    // Appends one ? per key, separated by commas. For example, 3 keys give "?,?,?" inside the
    // parentheses.
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    // Binds the keys in the map's sorted key order. Parameters are 1-based, so parameter n gets
    // the key at index n - 1.
    for (int _cursorIndex = 0; _cursorIndex < _map.size(); _cursorIndex++) {
      final long _item = _map.keyAt(_cursorIndex);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    try {
      // The row key is located by name. If the _id column is not present, the method returns and
      // every value stays null.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfLineId = 1;
      final int _cursorIndexOfTime = 2;
      final int _cursorIndexOfLineGroupId = 3;
      final int _cursorIndexOfPrevShabadId = 4;
      final int _cursorIndexOfNextShabadId = 5;
      final int _cursorIndexOfShabadIndex = 6;
      final int _cursorIndexOfFirstChars = 7;
      final int _cursorIndexOfGurmukhiContent = 8;
      final int _cursorIndexOfPunjabiTeekaBhavArth = 9;
      final int _cursorIndexOfPunjabiTeekaShabadArth = 10;
      final int _cursorIndexOfPunjabiTranslation = 11;
      final int _cursorIndexOfFaridkotTeeka = 12;
      final int _cursorIndexOfHindiTeekaBhavArth = 13;
      final int _cursorIndexOfHindiTeekaShabadArth = 14;
      final int _cursorIndexOfHindiTranslation = 15;
      final int _cursorIndexOfFormattedLineContent = 16;
      final int _cursorIndexOfEnglishContent = 17;
      final int _cursorIndexOfEnglishTransliteration = 18;
      final int _cursorIndexOfRaag = 19;
      final int _cursorIndexOfBaniTitle = 20;
      final int _cursorIndexOfAuthor = 21;
      final int _cursorIndexOfLineNumber = 22;
      final int _cursorIndexOfPageNumber = 23;
      final int _cursorIndexOfDataSource = 24;
      final int _cursorIndexOfLineLineage = 25;
      // Rows come back in whatever order SQLite chooses, so each row is matched to its placeholder
      // by key.
      while (_stmt.step()) {
        final long _key = _stmt.getLong(_itemKeyIndex);
        // Skips rows whose key the map does not hold. That cannot happen for keys bound above, but
        // the check keeps the put from adding new keys.
        if (_map.containsKey(_key)) {
          final Line _item_1;
          final long _tmpLineId;
          _tmpLineId = _stmt.getLong(_cursorIndexOfLineId);
          final String _tmpLineGroupId;
          if (_stmt.isNull(_cursorIndexOfLineGroupId)) {
            _tmpLineGroupId = null;
          } else {
            _tmpLineGroupId = _stmt.getText(_cursorIndexOfLineGroupId);
          }
          final String _tmpFirstChars;
          if (_stmt.isNull(_cursorIndexOfFirstChars)) {
            _tmpFirstChars = null;
          } else {
            _tmpFirstChars = _stmt.getText(_cursorIndexOfFirstChars);
          }
          final String _tmpGurmukhiContent;
          if (_stmt.isNull(_cursorIndexOfGurmukhiContent)) {
            _tmpGurmukhiContent = null;
          } else {
            _tmpGurmukhiContent = _stmt.getText(_cursorIndexOfGurmukhiContent);
          }
          final String _tmpEnglishContent;
          if (_stmt.isNull(_cursorIndexOfEnglishContent)) {
            _tmpEnglishContent = null;
          } else {
            _tmpEnglishContent = _stmt.getText(_cursorIndexOfEnglishContent);
          }
          final String _tmpLineNumber;
          if (_stmt.isNull(_cursorIndexOfLineNumber)) {
            _tmpLineNumber = null;
          } else {
            _tmpLineNumber = _stmt.getText(_cursorIndexOfLineNumber);
          }
          final Integer _tmp;
          if (_stmt.isNull(_cursorIndexOfDataSource)) {
            _tmp = null;
          } else {
            // Integer codes are narrowed to int. A NULL column passes null on to the converter
            // instead of 0.
            _tmp = (int) (_stmt.getLong(_cursorIndexOfDataSource));
          }
          final DataSource _tmpDataSource;
          // DataSourceConverter turns the stored integer, or null, into the DataSource enum value
          // that the Line constructor needs.
          _tmpDataSource = DataSourceConverter.fromValue(_tmp);
          final LineLineage _tmpLineLineage;
          final Integer _tmp_1;
          if (_stmt.isNull(_cursorIndexOfLineLineage)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfLineLineage));
          }
          _tmpLineLineage = LineLineageConverter.fromValue(_tmp_1);
          // The eight values the Line constructor needs are read first. The remaining columns are
          // assigned to fields after construction.
          _item_1 = new Line(_tmpLineId, _tmpLineGroupId, _tmpFirstChars, _tmpGurmukhiContent, _tmpEnglishContent, _tmpLineNumber, _tmpDataSource, _tmpLineLineage);
          _item_1.id = _stmt.getLong(_cursorIndexOfId);
          final Long _tmp_2;
          if (_stmt.isNull(_cursorIndexOfTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getLong(_cursorIndexOfTime);
          }
          // The line's time uses DateTypeConverter, which is a different converter from the
          // ZonedDateTime one used for paath times.
          _item_1.time = DateTypeConverter.fromTimestamp(_tmp_2);
          if (_stmt.isNull(_cursorIndexOfPrevShabadId)) {
            _item_1.prevShabadId = null;
          } else {
            _item_1.prevShabadId = _stmt.getText(_cursorIndexOfPrevShabadId);
          }
          if (_stmt.isNull(_cursorIndexOfNextShabadId)) {
            _item_1.nextShabadId = null;
          } else {
            _item_1.nextShabadId = _stmt.getText(_cursorIndexOfNextShabadId);
          }
          if (_stmt.isNull(_cursorIndexOfShabadIndex)) {
            _item_1.shabadIndex = null;
          } else {
            _item_1.shabadIndex = _stmt.getText(_cursorIndexOfShabadIndex);
          }
          if (_stmt.isNull(_cursorIndexOfPunjabiTeekaBhavArth)) {
            _item_1.punjabiTeekaBhavArth = null;
          } else {
            _item_1.punjabiTeekaBhavArth = _stmt.getText(_cursorIndexOfPunjabiTeekaBhavArth);
          }
          if (_stmt.isNull(_cursorIndexOfPunjabiTeekaShabadArth)) {
            _item_1.punjabiTeekaShabadArth = null;
          } else {
            _item_1.punjabiTeekaShabadArth = _stmt.getText(_cursorIndexOfPunjabiTeekaShabadArth);
          }
          if (_stmt.isNull(_cursorIndexOfPunjabiTranslation)) {
            _item_1.punjabiTranslation = null;
          } else {
            _item_1.punjabiTranslation = _stmt.getText(_cursorIndexOfPunjabiTranslation);
          }
          if (_stmt.isNull(_cursorIndexOfFaridkotTeeka)) {
            _item_1.faridkotTeeka = null;
          } else {
            _item_1.faridkotTeeka = _stmt.getText(_cursorIndexOfFaridkotTeeka);
          }
          if (_stmt.isNull(_cursorIndexOfHindiTeekaBhavArth)) {
            _item_1.hindiTeekaBhavArth = null;
          } else {
            _item_1.hindiTeekaBhavArth = _stmt.getText(_cursorIndexOfHindiTeekaBhavArth);
          }
          if (_stmt.isNull(_cursorIndexOfHindiTeekaShabadArth)) {
            _item_1.hindiTeekaShabadArth = null;
          } else {
            _item_1.hindiTeekaShabadArth = _stmt.getText(_cursorIndexOfHindiTeekaShabadArth);
          }
          if (_stmt.isNull(_cursorIndexOfHindiTranslation)) {
            _item_1.hindiTranslation = null;
          } else {
            _item_1.hindiTranslation = _stmt.getText(_cursorIndexOfHindiTranslation);
          }
          if (_stmt.isNull(_cursorIndexOfFormattedLineContent)) {
            _item_1.formattedLineContent = null;
          } else {
            _item_1.formattedLineContent = _stmt.getText(_cursorIndexOfFormattedLineContent);
          }
          if (_stmt.isNull(_cursorIndexOfEnglishTransliteration)) {
            _item_1.englishTransliteration = null;
          } else {
            _item_1.englishTransliteration = _stmt.getText(_cursorIndexOfEnglishTransliteration);
          }
          if (_stmt.isNull(_cursorIndexOfRaag)) {
            _item_1.raag = null;
          } else {
            _item_1.raag = _stmt.getText(_cursorIndexOfRaag);
          }
          if (_stmt.isNull(_cursorIndexOfBaniTitle)) {
            _item_1.baniTitle = null;
          } else {
            _item_1.baniTitle = _stmt.getText(_cursorIndexOfBaniTitle);
          }
          if (_stmt.isNull(_cursorIndexOfAuthor)) {
            _item_1.author = null;
          } else {
            _item_1.author = _stmt.getText(_cursorIndexOfAuthor);
          }
          if (_stmt.isNull(_cursorIndexOfPageNumber)) {
            _item_1.pageNumber = null;
          } else {
            _item_1.pageNumber = _stmt.getText(_cursorIndexOfPageNumber);
          }
          // Replaces the null placeholder for this key, which is how the caller receives its Line
          // objects.
          _map.put(_key, _item_1);
        }
      }
    } finally {
      _stmt.close();
    }
  }

  /**
   * Appends entries to the list stored under each paath id in _map, and resolves each entry's
   * start and end Line in a nested fetch. The lists already in _map are changed in place, and no
   * keys are added.
   */
  private void __fetchRelationshipsehajPaathEntriesAscomSearchGurbaniDatabaseRoomSehajPaathEntryWithStartAndEndLines(
      @NonNull final SQLiteConnection _connection,
      @NonNull final LongSparseArray<ArrayList<SehajPaathEntryWithStartAndEndLines>> _map) {
    // With no paath ids there are no entries to load, and an empty IN () clause is never built.
    if (_map.isEmpty()) {
      return;
    }
    // The true flag marks the values as lists. The callback runs this method on chunks of at most
    // 999 keys, and each chunk fills the same list objects.
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipsehajPaathEntriesAscomSearchGurbaniDatabaseRoomSehajPaathEntryWithStartAndEndLines(_connection, map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _sb = new StringBuilder();
    // Selects entries by their parent paath id. Each entry row is then sent to its parent's list
    // by the sehaj_paath_id column.
    _sb.append("SELECT `_id`,`sehaj_paath_id`,`start_time`,`end_time`,`start_line_id`,`end_line_id` FROM `sehaj_paath_entries` WHERE `sehaj_paath_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    int _argIndex = 1;
    for (int _cursorIndex = 0; _cursorIndex < _map.size(); _cursorIndex++) {
      final long _item = _map.keyAt(_cursorIndex);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    try {
      // The grouping key is the parent id column. If it is not present, the lists stay empty.
      final int _itemKeyIndex = SQLiteStatementUtil.getColumnIndex(_stmt, "sehaj_paath_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfSehajPaathId = 1;
      final int _cursorIndexOfStartTime = 2;
      final int _cursorIndexOfEndTime = 3;
      final int _cursorIndexOfStartLineId = 4;
      final int _cursorIndexOfEndLineId = 5;
      final LongSparseArray<Line> _collectionStartLine = new LongSparseArray<Line>();
      final LongSparseArray<Line> _collectionEndLine = new LongSparseArray<Line>();
      // First pass over the entries gathers the line ids they point to, so the lines can be loaded
      // in bulk, not one query per entry.
      while (_stmt.step()) {
        final Long _tmpKey;
        if (_stmt.isNull(_cursorIndexOfStartLineId)) {
          _tmpKey = null;
        } else {
          _tmpKey = _stmt.getLong(_cursorIndexOfStartLineId);
        }
        if (_tmpKey != null) {
          _collectionStartLine.put(_tmpKey, null);
        }
        final Long _tmpKey_1;
        if (_stmt.isNull(_cursorIndexOfEndLineId)) {
          _tmpKey_1 = null;
        } else {
          _tmpKey_1 = _stmt.getLong(_cursorIndexOfEndLineId);
        }
        if (_tmpKey_1 != null) {
          _collectionEndLine.put(_tmpKey_1, null);
        }
      }
      // Rewinds so the entries can be mapped once their lines have been loaded.
      _stmt.reset();
      // Start and end lines are loaded into separate maps, so an entry whose start and end point
      // to the same line still gets both objects.
      __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(_connection, _collectionStartLine);
      __fetchRelationshiplinesAscomSearchGurbaniDatabaseRoomLine(_connection, _collectionEndLine);
      // Second pass: each entry row becomes a SehajPaathEntryWithStartAndEndLines appended to its
      // paath's list, in the order SQLite returns the rows.
      while (_stmt.step()) {
        final long _tmpKey_2 = _stmt.getLong(_itemKeyIndex);
        // The list comes from the caller's map. A row whose parent id is not among the keys is
        // ignored.
        final ArrayList<SehajPaathEntryWithStartAndEndLines> _tmpRelation = _map.get(_tmpKey_2);
        if (_tmpRelation != null) {
          final SehajPaathEntryWithStartAndEndLines _item_1;
          final SehajPaathEntry _tmpSehajPaathEntry;
          // The entry object is left null only when all six entry columns are NULL. The line
          // objects are still looked up below.
          if (_stmt.isNull(_cursorIndexOfId) && _stmt.isNull(_cursorIndexOfSehajPaathId) && _stmt.isNull(_cursorIndexOfStartTime) && _stmt.isNull(_cursorIndexOfEndTime) && _stmt.isNull(_cursorIndexOfStartLineId) && _stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpSehajPaathEntry = null;
          } else {
            _tmpSehajPaathEntry = new SehajPaathEntry();
            _tmpSehajPaathEntry.id = _stmt.getLong(_cursorIndexOfId);
            _tmpSehajPaathEntry.sehajPaathId = _stmt.getLong(_cursorIndexOfSehajPaathId);
            final Long _tmp;
            if (_stmt.isNull(_cursorIndexOfStartTime)) {
              _tmp = null;
            } else {
              _tmp = _stmt.getLong(_cursorIndexOfStartTime);
            }
            _tmpSehajPaathEntry.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp);
            final Long _tmp_1;
            if (_stmt.isNull(_cursorIndexOfEndTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _stmt.getLong(_cursorIndexOfEndTime);
            }
            _tmpSehajPaathEntry.endTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_1);
            _tmpSehajPaathEntry.startLineId = _stmt.getLong(_cursorIndexOfStartLineId);
            _tmpSehajPaathEntry.endLineId = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          final Line _tmpStartLine;
          final Long _tmpKey_3;
          if (_stmt.isNull(_cursorIndexOfStartLineId)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _stmt.getLong(_cursorIndexOfStartLineId);
          }
          if (_tmpKey_3 != null) {
            _tmpStartLine = _collectionStartLine.get(_tmpKey_3);
          } else {
            _tmpStartLine = null;
          }
          final Line _tmpEndLine;
          final Long _tmpKey_4;
          if (_stmt.isNull(_cursorIndexOfEndLineId)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _stmt.getLong(_cursorIndexOfEndLineId);
          }
          if (_tmpKey_4 != null) {
            _tmpEndLine = _collectionEndLine.get(_tmpKey_4);
          } else {
            _tmpEndLine = null;
          }
          _item_1 = new SehajPaathEntryWithStartAndEndLines();
          _item_1.sehajPaathEntry = _tmpSehajPaathEntry;
          _item_1.startLine = _tmpStartLine;
          _item_1.endLine = _tmpEndLine;
          // Appending to the shared list is how getSehajPaathsWithEntriesBlocking receives each
          // paath's entries.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _stmt.close();
    }
  }
}
