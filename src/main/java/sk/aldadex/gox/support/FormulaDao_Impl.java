/*
 * Implements FormulaDao on a Room database, writing Formula rows to the `Formula` table and
 * reading them back as lists. The constructor builds three entity adapters (insert, delete by id,
 * update by id) and one shared delete-everything statement, all against the database held in __db.
 * Each write method wraps one adapter or statement call in a transaction that is marked successful
 * only after the call returns, so an exception ends it without committing. Read methods build the
 * SQL, run it through DBUtil.query and copy each cursor row field by field into a new Formula,
 * turning the integer `found` column into a boolean.
 */
package sk.aldadex.gox.support;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FormulaDao_Impl implements FormulaDao {
  // Every adapter and statement below is created against this instance, and every method runs its
  // transaction or query through it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Formula> __insertionAdapterOfFormula;

  private final EntityDeletionOrUpdateAdapter<Formula> __deletionAdapterOfFormula;

  private final EntityDeletionOrUpdateAdapter<Formula> __updateAdapterOfFormula;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FormulaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameters are bound in the column order of the INSERT text (id, formula, datetime, caption,
    // found, fileName), so reordering one without the other would store values in the wrong
    // columns.
    this.__insertionAdapterOfFormula = new EntityInsertionAdapter<Formula>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, leaving the key to the database. A nonzero id
        // is inserted as given, and with OR ABORT a clash with an existing id fails the statement.
        return "INSERT OR ABORT INTO `Formula` (`id`,`formula`,`datetime`,`caption`,`found`,`fileName`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Formula value) {
        stmt.bindLong(1, value.id);
        // Each nullable string is bound with bindNull when null, because bindString is only called
        // with a non-null value.
        if (value.formula == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.formula);
        }
        if (value.datetime == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.datetime);
        }
        if (value.caption == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.caption);
        }
        final int _tmp;
        // found is stored as 1 or 0, and the read methods turn it back into a boolean with != 0.
        _tmp = value.found ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.fileName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.fileName);
        }
      }
    };
    // The row is matched by primary key only, so every other field of the passed Formula is
    // ignored.
    this.__deletionAdapterOfFormula = new EntityDeletionOrUpdateAdapter<Formula>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Formula` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Formula value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfFormula = new EntityDeletionOrUpdateAdapter<Formula>(__db) {
      @Override
      public String createQuery() {
        // Parameter 7, the WHERE id, is bound from the same field as parameter 1. The row is
        // matched and rewritten under its current id, and a Formula whose id is in no row changes
        // nothing.
        return "UPDATE OR ABORT `Formula` SET `id` = ?,`formula` = ?,`datetime` = ?,`caption` = ?,`found` = ?,`fileName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Formula value) {
        stmt.bindLong(1, value.id);
        if (value.formula == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.formula);
        }
        if (value.datetime == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.datetime);
        }
        if (value.caption == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.caption);
        }
        final int _tmp;
        _tmp = value.found ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.fileName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.fileName);
        }
        // This must stay at index 7, the last placeholder in the UPDATE text.
        stmt.bindLong(7, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Lowercase `formula` still names the `Formula` table because SQLite table names are
        // case-insensitive.
        final String _query = "DELETE FROM formula";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<Formula> formulas) {
    // This is Room's check that the blocking call is not made from inside a suspending
    // transaction. It runs before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All elements are inserted in list order inside one transaction, so if any element fails,
      // the rows inserted before it are not committed.
      __insertionAdapterOfFormula.insert(formulas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final Formula formula) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // This is the rowid of the new row. For a Formula with id 0, it is the key the database
      // picked.
      long _result = __insertionAdapterOfFormula.insertAndReturnId(formula);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Formula formula) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The DELETE runs once. A Formula whose id matches no row deletes nothing and raises no
      // error.
      __deletionAdapterOfFormula.handle(formula);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Formula formula) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFormula.handle(formula);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared compiled statement is acquired before the transaction and released in finally
    // after endTransaction, so it goes back for reuse even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Formula> getAll() {
    final String _sql = "SELECT * FROM formula";
    // The argument count is zero because this query has no placeholders. The pooled statement is
    // released in finally with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // instead of letting a field be read from the wrong position.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormula = CursorUtil.getColumnIndexOrThrow(_cursor, "formula");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
      final int _cursorIndexOfFound = CursorUtil.getColumnIndexOrThrow(_cursor, "found");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      // The list is presized to the row count. An empty table yields an empty list, not null.
      final List<Formula> _result = new ArrayList<Formula>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Formula _item;
        _item = new Formula();
        // id and found are primitives, so they are read directly, without the isNull checks the
        // string columns get.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFormula)) {
          _item.formula = null;
        } else {
          _item.formula = _cursor.getString(_cursorIndexOfFormula);
        }
        if (_cursor.isNull(_cursorIndexOfDatetime)) {
          _item.datetime = null;
        } else {
          _item.datetime = _cursor.getString(_cursorIndexOfDatetime);
        }
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _item.caption = null;
        } else {
          _item.caption = _cursor.getString(_cursorIndexOfCaption);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFound);
        // Any nonzero stored value becomes true, not only 1.
        _item.found = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.fileName = null;
        } else {
          _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Formula> getFilteredSortedByDate(final List<Boolean> valuesOfFound) {
    // The IN list gets one placeholder per element. For [true, false] the SQL becomes "SELECT *
    // FROM formula WHERE found IN (?,?) ORDER BY datetime DESC", with 1 bound at index 1 and 0 at
    // index 2.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM formula WHERE found IN (");
    final int _inputSize = valuesOfFound.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // datetime is read as text, so DESC orders rows by string comparison of that column.
    _stringBuilder.append(") ORDER BY datetime DESC");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size because the IN list holds the only placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Boolean _item : valuesOfFound) {
      final Integer _tmp;
      // A null element is bound as NULL. Under SQL comparison rules, found IN (NULL) matches no
      // row, so a null contributes nothing to the result.
      _tmp = _item == null ? null : (_item ? 1 : 0);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // The row mapping that follows matches getAll's exactly. Only the SQL and its bound arguments
    // differ.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormula = CursorUtil.getColumnIndexOrThrow(_cursor, "formula");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
      final int _cursorIndexOfFound = CursorUtil.getColumnIndexOrThrow(_cursor, "found");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final List<Formula> _result = new ArrayList<Formula>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Formula _item_1;
        _item_1 = new Formula();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFormula)) {
          _item_1.formula = null;
        } else {
          _item_1.formula = _cursor.getString(_cursorIndexOfFormula);
        }
        if (_cursor.isNull(_cursorIndexOfDatetime)) {
          _item_1.datetime = null;
        } else {
          _item_1.datetime = _cursor.getString(_cursorIndexOfDatetime);
        }
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _item_1.caption = null;
        } else {
          _item_1.caption = _cursor.getString(_cursorIndexOfCaption);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFound);
        _item_1.found = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item_1.fileName = null;
        } else {
          _item_1.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Formula> getFilteredSortedByName(final List<Boolean> valuesOfFound) {
    // This method is the same as getFilteredSortedByDate except for the ORDER BY clause, which
    // sorts by caption.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM formula WHERE found IN (");
    final int _inputSize = valuesOfFound.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Ascending text order on caption. In SQLite, rows with a NULL caption come first.
    _stringBuilder.append(") ORDER BY caption ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Boolean _item : valuesOfFound) {
      final Integer _tmp;
      _tmp = _item == null ? null : (_item ? 1 : 0);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFormula = CursorUtil.getColumnIndexOrThrow(_cursor, "formula");
      final int _cursorIndexOfDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "caption");
      final int _cursorIndexOfFound = CursorUtil.getColumnIndexOrThrow(_cursor, "found");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final List<Formula> _result = new ArrayList<Formula>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Formula _item_1;
        _item_1 = new Formula();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfFormula)) {
          _item_1.formula = null;
        } else {
          _item_1.formula = _cursor.getString(_cursorIndexOfFormula);
        }
        if (_cursor.isNull(_cursorIndexOfDatetime)) {
          _item_1.datetime = null;
        } else {
          _item_1.datetime = _cursor.getString(_cursorIndexOfDatetime);
        }
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _item_1.caption = null;
        } else {
          _item_1.caption = _cursor.getString(_cursorIndexOfCaption);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFound);
        _item_1.found = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item_1.fileName = null;
        } else {
          _item_1.fileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because every Formula column is bound and read as a plain long, int or
  // string, with no type converter involved.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
