/*
 * Opens the SQLite file behind the Room database and keeps it in the shape of the Formula entity.
 * On a fresh file the open helper creates the Formula table and a master table that records the
 * schema's identity hash. On every later open it compares the table on disk with the expected
 * columns. Room calls createOpenHelper and createInvalidationTracker while it builds the database.
 * After that, formulaDao lazily builds the one DAO that all callers share, and clearAllTables
 * empties the table and shrinks the file.
 */
package sk.aldadex.gox.support;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation that Room.databaseBuilder finds by name. It creates and validates
 * the Formula table that FormulaDao_Impl reads and writes, and hands out one FormulaDao_Impl.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so a thread that sees a non-null value in formulaDao's unlocked check also sees a
  // fully built DAO.
  private volatile FormulaDao _formulaDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 and the identity hash passed after the delegate describe this schema. Room
    // compares them with what the file records to decide whether to open the file, migrate it or
    // reject it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `Formula` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `formula` TEXT, `datetime` TEXT, `caption` TEXT, `found` INTEGER NOT NULL, `fileName` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string given to RoomOpenHelper below, and the two must
        // stay equal or the next open reports a schema mismatch.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b11a21bec73302af37bf26062aa56ca1')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs when Room rebuilds the file destructively. The callbacks are told only after the
        // table has been dropped.
        db.execSQL("DROP TABLE IF EXISTS `Formula`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker is initialised and before any onOpen
        // callback runs, so both work on the opened database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The table found on disk must have the same columns as the entity, or Room refuses it.
        final HashMap<String, TableInfo.Column> _columnsFormula = new HashMap<String, TableInfo.Column>(6);
        // The arguments are name, SQL type, not-null flag and primary-key position. id is the only
        // key column, at position 1, found is the only other not-null column, and every TEXT
        // column may be null.
        _columnsFormula.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormula.put("formula", new TableInfo.Column("formula", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormula.put("datetime", new TableInfo.Column("datetime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormula.put("caption", new TableInfo.Column("caption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormula.put("found", new TableInfo.Column("found", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFormula.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormula = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormula = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormula = new TableInfo("Formula", _columnsFormula, _foreignKeysFormula, _indicesFormula);
        final TableInfo _existingFormula = TableInfo.read(db, "Formula");
        // Any difference, such as an extra column or a changed not-null flag, fails validation,
        // and the message prints the expected and found shapes side by side.
        if (!_infoFormula.equals(_existingFormula)) {
          return new RoomOpenHelper.ValidationResult(false, "Formula(sk.aldadex.gox.support.Formula).\n"
                  + " Expected:\n" + _infoFormula + "\n"
                  + " Found:\n" + _existingFormula);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b11a21bec73302af37bf26062aa56ca1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the Formula table is watched for changes, and there are no shadow tables or views to
    // map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Formula");
  }

  @Override
  public void clearAllTables() {
    // This is blocking disk work, so the call throws if it is made on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Formula`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint flushes the deleted rows out of the write-ahead log so that VACUUM can
      // shrink the file. VACUUM is skipped while an outer transaction is still open, because
      // SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FormulaDao.class, FormulaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto migrations, so this set and the migration list below are both empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public FormulaDao formulaDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock stops two threads that both saw null from building two DAOs.
    if (_formulaDao != null) {
      return _formulaDao;
    } else {
      synchronized(this) {
        if(_formulaDao == null) {
          _formulaDao = new FormulaDao_Impl(this);
        }
        return _formulaDao;
      }
    }
  }
}
