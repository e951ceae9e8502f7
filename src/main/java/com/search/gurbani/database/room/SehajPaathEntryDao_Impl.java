/*
 * Carries out SehajPaathEntryDao against the database passed to the constructor. The constructor
 * builds the statement adapters once, and each method runs its work through DBUtil.performBlocking
 * on the calling thread. Insert and update bind the six columns in the same order, turning the two
 * ZonedDateTime fields into nullable Long timestamps. The query reverses that conversion when it
 * reads a row back.
 */
package com.search.gurbani.database.room;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.search.gurbani.database.room.converters.ZonedDateTimeTypeConverter;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SehajPaathEntryDao_Impl implements SehajPaathEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<SehajPaathEntry> __insertAdapterOfSehajPaathEntry;

  private final EntityDeleteOrUpdateAdapter<SehajPaathEntry> __deleteAdapterOfSehajPaathEntry;

  private final EntityDeleteOrUpdateAdapter<SehajPaathEntry> __updateAdapterOfSehajPaathEntry;

  public SehajPaathEntryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSehajPaathEntry = new EntityInsertAdapter<SehajPaathEntry>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so that SQLite picks the next AUTOINCREMENT
        // value. A new entry with id 0 gets a fresh id, while an entry with id 7 is inserted as 7
        // and aborts if 7 already exists.
        return "INSERT OR ABORT INTO `sehaj_paath_entries` (`_id`,`sehaj_paath_id`,`start_time`,`end_time`,`start_line_id`,`end_line_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final SehajPaathEntry entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.sehajPaathId);
        // A null timestamp is bound as NULL, which the NOT NULL start_time and end_time columns
        // reject, aborting the statement.
        final Long _tmp = ZonedDateTimeTypeConverter.toTimestamp(entity.startTime);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        final Long _tmp_1 = ZonedDateTimeTypeConverter.toTimestamp(entity.endTime);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        statement.bindLong(5, entity.startLineId);
        statement.bindLong(6, entity.endLineId);
      }
    };
    this.__deleteAdapterOfSehajPaathEntry = new EntityDeleteOrUpdateAdapter<SehajPaathEntry>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `sehaj_paath_entries` WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final SehajPaathEntry entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfSehajPaathEntry = new EntityDeleteOrUpdateAdapter<SehajPaathEntry>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The id is written back to itself and also drives the WHERE clause, so binding index 7
        // repeats entity.id. A row is changed only when that id exists.
        return "UPDATE OR ABORT `sehaj_paath_entries` SET `_id` = ?,`sehaj_paath_id` = ?,`start_time` = ?,`end_time` = ?,`start_line_id` = ?,`end_line_id` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          final SehajPaathEntry entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.sehajPaathId);
        final Long _tmp = ZonedDateTimeTypeConverter.toTimestamp(entity.startTime);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        final Long _tmp_1 = ZonedDateTimeTypeConverter.toTimestamp(entity.endTime);
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        statement.bindLong(5, entity.startLineId);
        statement.bindLong(6, entity.endLineId);
        statement.bindLong(7, entity.id);
      }
    };
  }

  @Override
  public long insert(final SehajPaathEntry entry) {
    // The flags ask for a writable connection inside a transaction; the returned value is the
    // rowid that SQLite assigned.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapterOfSehajPaathEntry.insertAndReturnId(_connection, entry);
    });
  }

  @Override
  public int update(final SehajPaathEntry entry) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle returns the number of rows changed, so the result is 1 when an entry with that id
      // exists and 0 otherwise.
      int _result = 0;
      _result += __updateAdapterOfSehajPaathEntry.handle(_connection, entry);
      return _result;
    });
  }

  @Override
  public SehajPaathEntry getSehajPaathEntryBlocking(final long sehajPaathId, final long id) {
    // Matching both sehaj_paath_id and the primary key means that an id belonging to another sehaj
    // paath yields null rather than that row.
    final String _sql = "SELECT * FROM sehaj_paath_entries where sehaj_paath_id = ? AND _id = ?";
    // Runs on a read-only connection inside a transaction; the lambda's return value becomes the
    // method's result.
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sehajPaathId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        // Column positions are looked up by name once, before stepping, so the mapping does not
        // depend on the column order that SELECT * yields.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "_id");
        final int _columnIndexOfSehajPaathId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sehaj_paath_id");
        final int _columnIndexOfStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_time");
        final int _columnIndexOfEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "end_time");
        final int _columnIndexOfStartLineId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_line_id");
        final int _columnIndexOfEndLineId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "end_line_id");
        final SehajPaathEntry _result;
        // One step is enough because _id is unique; when no row matches, the method returns null.
        if (_stmt.step()) {
          _result = new SehajPaathEntry();
          _result.id = _stmt.getLong(_columnIndexOfId);
          _result.sehajPaathId = _stmt.getLong(_columnIndexOfSehajPaathId);
          final Long _tmp;
          // A NULL column passes null to fromTimestamp, mirroring the null handling on write.
          if (_stmt.isNull(_columnIndexOfStartTime)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getLong(_columnIndexOfStartTime);
          }
          _result.startTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp);
          final Long _tmp_1;
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfEndTime);
          }
          _result.endTime = ZonedDateTimeTypeConverter.fromTimestamp(_tmp_1);
          _result.startLineId = _stmt.getLong(_columnIndexOfStartLineId);
          _result.endLineId = _stmt.getLong(_columnIndexOfEndLineId);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding or reading throws.
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // This DAO needs no converter instances from the database, so the list is empty.
    return Collections.emptyList();
  }
}
