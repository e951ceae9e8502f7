/*
 * Implements LineDao by preparing fixed SQL for the lines table and binding a Line's fields to its
 * placeholders by position. Each public call gets a connection through DBUtil.performBlocking as a
 * blocking write inside a transaction, then passes the Line to the matching adapter. The
 * placeholder order in every bind method must follow the column order in its SQL text, so adding a
 * column means changing both the query and every later index. Date, data source and lineage values
 * pass through static converters to numbers, and any null value is bound as SQL NULL.
 */
package com.search.gurbani.database.room;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.search.gurbani.database.room.converters.DataSourceConverter;
import com.search.gurbani.database.room.converters.DateTypeConverter;
import com.search.gurbani.database.room.converters.LineLineageConverter;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LineDao_Impl implements LineDao {
  // Source of connections for every call; the adapters below hold only SQL and binding logic, no
  // connection.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by each insert call.
  private final EntityInsertAdapter<Line> __insertAdapterOfLine;

  private final EntityDeleteOrUpdateAdapter<Line> __deleteAdapterOfLine;

  // Binds all 26 columns plus the id again for the WHERE clause.
  private final EntityDeleteOrUpdateAdapter<Line> __updateAdapterOfLine;

  // Only builds the adapters; no SQL runs here, so construction needs no open connection.
  public LineDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The SQL text and the bind order below together define which field lands in which column.
    this.__insertAdapterOfLine = new EntityInsertAdapter<Line>() {
      @Override
      protected @NonNull String createQuery() {
        // OR ABORT makes a constraint failure, such as an existing _id, abort the statement with
        // an error instead of replacing the row. nullif(?, 0) turns id 0 into NULL so SQLite
        // assigns the rowid: a new Line with id 0 gets the next free id, while a Line with id 42
        // is inserted as 42.
        return "INSERT OR ABORT INTO `lines` (`_id`,`line_id`,`time`,`line_group_id`,`prev_shabad_id`,`next_shabad_id`,`shabad_index`,`first_chars`,`gurmukhi_content`,`punjabi_teeka_bhav_arth`,`punjabi_teeka_shabad_arth`,`punjabi_translation`,`faridkot_teeka`,`hindi_teeka_bhav_arth`,`hindi_teeka_shabad_arth`,`hindi_translation`,`formatted_line_content`,`english_content`,`english_transliteration`,`raag`,`bani_title`,`author`,`line_number`,`page_number`,`data_source`,`line_lineage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Line entity) {
        // Placeholder 1 feeds nullif, so binding 0 here is what triggers automatic id assignment.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.lineId);
        // A null converter result is bound as NULL; passing it to bindLong directly would fail on
        // unboxing.
        final Long _tmp = DateTypeConverter.dateToTimestamp(entity.time);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        // Every text column follows this rule: null binds SQL NULL, otherwise the string binds at
        // the placeholder matching its place in the column list, here 4 for line_group_id.
        if (entity.lineGroupId == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.lineGroupId);
        }
        if (entity.prevShabadId == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.prevShabadId);
        }
        if (entity.nextShabadId == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.nextShabadId);
        }
        if (entity.shabadIndex == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.shabadIndex);
        }
        if (entity.firstCharacters == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.firstCharacters);
        }
        if (entity.gurmukhiContent == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.gurmukhiContent);
        }
        if (entity.punjabiTeekaBhavArth == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.punjabiTeekaBhavArth);
        }
        if (entity.punjabiTeekaShabadArth == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.punjabiTeekaShabadArth);
        }
        if (entity.punjabiTranslation == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.punjabiTranslation);
        }
        if (entity.faridkotTeeka == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.faridkotTeeka);
        }
        if (entity.hindiTeekaBhavArth == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.hindiTeekaBhavArth);
        }
        if (entity.hindiTeekaShabadArth == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.hindiTeekaShabadArth);
        }
        if (entity.hindiTranslation == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.hindiTranslation);
        }
        if (entity.formattedLineContent == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.formattedLineContent);
        }
        if (entity.englishContent == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.englishContent);
        }
        if (entity.englishTransliteration == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.englishTransliteration);
        }
        if (entity.raag == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.raag);
        }
        if (entity.baniTitle == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.baniTitle);
        }
        if (entity.author == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.author);
        }
        // line_number and page_number are text columns, so they are bound as strings, not numbers.
        if (entity.lineNumber == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.lineNumber);
        }
        if (entity.pageNumber == null) {
          statement.bindNull(24);
        } else {
          statement.bindText(24, entity.pageNumber);
        }
        // The data source is stored as its integer value; a null result binds NULL rather than
        // being unboxed.
        final Integer _tmp_1 = DataSourceConverter.dataSourceToValue(entity.dataSource);
        if (_tmp_1 == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, _tmp_1);
        }
        // Lineage follows the same integer mapping at placeholder 26, the last one in the insert.
        final Integer _tmp_2 = LineLineageConverter.lineLineageToValue(entity.lineLineage);
        if (_tmp_2 == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, _tmp_2);
        }
      }
    };
    // Deletes by primary key alone, so only id is bound.
    this.__deleteAdapterOfLine = new EntityDeleteOrUpdateAdapter<Line>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `lines` WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Line entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfLine = new EntityDeleteOrUpdateAdapter<Line>() {
      @Override
      protected @NonNull String createQuery() {
        // Sets every column, including _id to the value it already has, and finds the row by _id;
        // OR ABORT stops the statement on a constraint violation rather than resolving it.
        return "UPDATE OR ABORT `lines` SET `_id` = ?,`line_id` = ?,`time` = ?,`line_group_id` = ?,`prev_shabad_id` = ?,`next_shabad_id` = ?,`shabad_index` = ?,`first_chars` = ?,`gurmukhi_content` = ?,`punjabi_teeka_bhav_arth` = ?,`punjabi_teeka_shabad_arth` = ?,`punjabi_translation` = ?,`faridkot_teeka` = ?,`hindi_teeka_bhav_arth` = ?,`hindi_teeka_shabad_arth` = ?,`hindi_translation` = ?,`formatted_line_content` = ?,`english_content` = ?,`english_transliteration` = ?,`raag` = ?,`bani_title` = ?,`author` = ?,`line_number` = ?,`page_number` = ?,`data_source` = ?,`line_lineage` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, final Line entity) {
        // Placeholders 1 through 26 match the insert binding, except that id is bound as is with
        // no nullif.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.lineId);
        // Same null handling as the insert: an absent timestamp is bound as NULL.
        final Long _tmp = DateTypeConverter.dateToTimestamp(entity.time);
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        if (entity.lineGroupId == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.lineGroupId);
        }
        if (entity.prevShabadId == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.prevShabadId);
        }
        if (entity.nextShabadId == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.nextShabadId);
        }
        if (entity.shabadIndex == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.shabadIndex);
        }
        if (entity.firstCharacters == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.firstCharacters);
        }
        if (entity.gurmukhiContent == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.gurmukhiContent);
        }
        if (entity.punjabiTeekaBhavArth == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.punjabiTeekaBhavArth);
        }
        if (entity.punjabiTeekaShabadArth == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.punjabiTeekaShabadArth);
        }
        if (entity.punjabiTranslation == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.punjabiTranslation);
        }
        if (entity.faridkotTeeka == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.faridkotTeeka);
        }
        if (entity.hindiTeekaBhavArth == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.hindiTeekaBhavArth);
        }
        if (entity.hindiTeekaShabadArth == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.hindiTeekaShabadArth);
        }
        if (entity.hindiTranslation == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.hindiTranslation);
        }
        if (entity.formattedLineContent == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.formattedLineContent);
        }
        if (entity.englishContent == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.englishContent);
        }
        if (entity.englishTransliteration == null) {
          statement.bindNull(19);
        } else {
          statement.bindText(19, entity.englishTransliteration);
        }
        if (entity.raag == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.raag);
        }
        if (entity.baniTitle == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.baniTitle);
        }
        if (entity.author == null) {
          statement.bindNull(22);
        } else {
          statement.bindText(22, entity.author);
        }
        if (entity.lineNumber == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.lineNumber);
        }
        if (entity.pageNumber == null) {
          statement.bindNull(24);
        } else {
          statement.bindText(24, entity.pageNumber);
        }
        // Converter results are checked for null before unboxing, as in the insert.
        final Integer _tmp_1 = DataSourceConverter.dataSourceToValue(entity.dataSource);
        if (_tmp_1 == null) {
          statement.bindNull(25);
        } else {
          statement.bindLong(25, _tmp_1);
        }
        final Integer _tmp_2 = LineLineageConverter.lineLineageToValue(entity.lineLineage);
        if (_tmp_2 == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, _tmp_2);
        }
        // Placeholder 27 is the WHERE key and equals placeholder 1, so a Line whose id has no
        // stored row, such as an unsaved one with id 0, changes nothing.
        statement.bindLong(27, entity.id);
      }
    };
  }

  @Override
  public long insert(final Line line) {
    // The arguments mark the work as a write, not read-only, run inside a transaction, and the
    // calling thread waits for it. Returns the stored row id, e.g. the value SQLite chose when the
    // Line's id was 0.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Prepares the INSERT on this connection, binds the Line through the adapter above and runs
      // it.
      return __insertAdapterOfLine.insertAndReturnId(_connection, line);
    });
  }

  @Override
  public int update(final Line line) {
    // Same blocking write in a transaction as insert; an abort under OR ABORT raises an error to
    // the caller.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // Accumulates changed rows; with one entity the result is 1 when a row with that _id exists
      // and 0 otherwise.
      int _result = 0;
      _result += __updateAdapterOfLine.handle(_connection, line);
      return _result;
    });
  }

  // Lists no converter classes; the binding code calls the converters' static methods directly.
  public static @NonNull List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
