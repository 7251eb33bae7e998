/*
 * Implements the Cultivo data-access operations over a Room database, mapping the ten columns of
 * the cultivos table to and from Cultivo objects. Writes go through three entity adapters and one
 * shared delete statement, and each runs inside its own transaction that commits only if the
 * statement finishes without throwing. The non-LiveData reads run a blocking query and release the
 * query object in a finally block. The two LiveData reads keep their bound query for as long as
 * the LiveData lives, and the invalidation tracker re-runs that query whenever the cultivos table
 * changes.
 */
package com.example.oficialmayabio.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.oficialmayabio.models.Cultivo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CultivoDao_Impl implements CultivoDao {
  // Shared database handle: every adapter and statement below is built against it, and every
  // method uses it for transactions and queries.
  private final RoomDatabase __db;

  // Inserts use INSERT OR REPLACE, so an insert that hits a uniqueness conflict replaces the
  // existing row instead of failing.
  private final EntityInsertionAdapter<Cultivo> __insertionAdapterOfCultivo;

  // Deletes match on id alone, so the other fields of the passed Cultivo have no effect on which
  // row is removed.
  private final EntityDeletionOrUpdateAdapter<Cultivo> __deletionAdapterOfCultivo;

  // Updates bind id twice, once in SET and once in WHERE, so the row is found by its current id
  // and keeps it.
  private final EntityDeletionOrUpdateAdapter<Cultivo> __updateAdapterOfCultivo;

  // Reusable delete-by-id statement: deleteById acquires it, binds the id and must release it
  // afterwards so later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public CultivoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCultivo = new EntityInsertionAdapter<Cultivo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder positions must stay in step with bind(): 1 id, 2 productoCultivo, 3
        // variedad, 4 to 7 the four doubles, 8 userId, 9 sincronizado, 10 ultimaActualizacion.
        return "INSERT OR REPLACE INTO `cultivos` (`id`,`productoCultivo`,`variedad`,`hectareasAgroecologico`,`primerAnio`,`segundoAnio`,`tercerAnio`,`userId`,`sincronizado`,`ultimaActualizacion`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Cultivo entity) {
        // String fields are checked for null and bound as SQL NULL explicitly rather than passed
        // to bindString.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getProductoCultivo() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getProductoCultivo());
        }
        if (entity.getVariedad() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getVariedad());
        }
        // These getters return primitives, so no null branch is needed and the values are bound as
        // REAL.
        statement.bindDouble(4, entity.getHectareasAgroecologico());
        statement.bindDouble(5, entity.getPrimerAnio());
        statement.bindDouble(6, entity.getSegundoAnio());
        statement.bindDouble(7, entity.getTercerAnio());
        if (entity.getUserId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getUserId());
        }
        // The boolean is stored as an integer: true is bound as 1 and false as 0, which is what
        // the sincronizado = 0 query and the readers rely on.
        final int _tmp = entity.isSincronizado() ? 1 : 0;
        statement.bindLong(9, _tmp);
        // Bound as a 64-bit integer and read back with getLong, so the full long range
        // round-trips.
        statement.bindLong(10, entity.getUltimaActualizacion());
      }
    };
    this.__deletionAdapterOfCultivo = new EntityDeletionOrUpdateAdapter<Cultivo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With a null id the bound NULL makes `id = NULL` false in SQL, so no row is deleted.
        return "DELETE FROM `cultivos` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Cultivo entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfCultivo = new EntityDeletionOrUpdateAdapter<Cultivo>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement, and the exception then
        // propagates out of update() before the transaction is marked successful.
        return "UPDATE OR ABORT `cultivos` SET `id` = ?,`productoCultivo` = ?,`variedad` = ?,`hectareasAgroecologico` = ?,`primerAnio` = ?,`segundoAnio` = ?,`tercerAnio` = ?,`userId` = ?,`sincronizado` = ?,`ultimaActualizacion` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Cultivo entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getProductoCultivo() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getProductoCultivo());
        }
        if (entity.getVariedad() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getVariedad());
        }
        statement.bindDouble(4, entity.getHectareasAgroecologico());
        statement.bindDouble(5, entity.getPrimerAnio());
        statement.bindDouble(6, entity.getSegundoAnio());
        statement.bindDouble(7, entity.getTercerAnio());
        if (entity.getUserId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getUserId());
        }
        final int _tmp = entity.isSincronizado() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindLong(10, entity.getUltimaActualizacion());
        // Parameter 11 is the WHERE id: a null id matches no row, so the update silently changes
        // nothing.
        if (entity.getId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same SQL as the deletion adapter, but it takes a raw id string, so callers do not need a
        // Cultivo instance.
        final String _query = "DELETE FROM cultivos WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Cultivo cultivo) {
    // Rejects the call if this thread is inside a suspending transaction, because the blocking
    // transaction below cannot run there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCultivo.insert(cultivo);
      // Marking success before endTransaction commits the insert; if insert throws, this line is
      // skipped and endTransaction rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Cultivo cultivo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is discarded, so deleting a Cultivo that is
      // not stored is not reported.
      __deletionAdapterOfCultivo.handle(cultivo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Cultivo cultivo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update whose id matches no row affects zero rows and is not treated as an error.
      __updateAdapterOfCultivo.handle(cultivo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String cultivoId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts, and the finally block
    // releases it even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (cultivoId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cultivoId);
    }
    __db.beginTransaction();
    try {
      // The number of affected rows is ignored; a missing id simply deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Cultivo>> getAllCultivos() {
    // There is no ORDER BY, so the list order is whatever SQLite returns.
    final String _sql = "SELECT * FROM cultivos";
    // Acquired once and captured by the callable, so every re-run after a table change reuses this
    // query object.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only the cultivos table: any insert, update or delete on it makes the LiveData
    // re-run call() and emit a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"cultivos"}, false, new Callable<List<Cultivo>>() {
      @Override
      @Nullable
      public List<Cultivo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, and a missing column throws instead
          // of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProductoCultivo = CursorUtil.getColumnIndexOrThrow(_cursor, "productoCultivo");
          final int _cursorIndexOfVariedad = CursorUtil.getColumnIndexOrThrow(_cursor, "variedad");
          final int _cursorIndexOfHectareasAgroecologico = CursorUtil.getColumnIndexOrThrow(_cursor, "hectareasAgroecologico");
          final int _cursorIndexOfPrimerAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "primerAnio");
          final int _cursorIndexOfSegundoAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "segundoAnio");
          final int _cursorIndexOfTercerAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "tercerAnio");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
          final int _cursorIndexOfUltimaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ultimaActualizacion");
          // Presized to the row count; an empty table yields an empty list, not null.
          final List<Cultivo> _result = new ArrayList<Cultivo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Cultivo _item;
            _item = new Cultivo();
            final String _tmpId;
            // Only String columns get a NULL check; the numeric columns are read straight into
            // primitives.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpProductoCultivo;
            if (_cursor.isNull(_cursorIndexOfProductoCultivo)) {
              _tmpProductoCultivo = null;
            } else {
              _tmpProductoCultivo = _cursor.getString(_cursorIndexOfProductoCultivo);
            }
            _item.setProductoCultivo(_tmpProductoCultivo);
            final String _tmpVariedad;
            if (_cursor.isNull(_cursorIndexOfVariedad)) {
              _tmpVariedad = null;
            } else {
              _tmpVariedad = _cursor.getString(_cursorIndexOfVariedad);
            }
            _item.setVariedad(_tmpVariedad);
            final double _tmpHectareasAgroecologico;
            _tmpHectareasAgroecologico = _cursor.getDouble(_cursorIndexOfHectareasAgroecologico);
            _item.setHectareasAgroecologico(_tmpHectareasAgroecologico);
            final double _tmpPrimerAnio;
            _tmpPrimerAnio = _cursor.getDouble(_cursorIndexOfPrimerAnio);
            _item.setPrimerAnio(_tmpPrimerAnio);
            final double _tmpSegundoAnio;
            _tmpSegundoAnio = _cursor.getDouble(_cursorIndexOfSegundoAnio);
            _item.setSegundoAnio(_tmpSegundoAnio);
            final double _tmpTercerAnio;
            _tmpTercerAnio = _cursor.getDouble(_cursorIndexOfTercerAnio);
            _item.setTercerAnio(_tmpTercerAnio);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final boolean _tmpSincronizado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSincronizado);
            // Any nonzero stored value reads as true, so 1 maps to true and 0 to false.
            _tmpSincronizado = _tmp != 0;
            _item.setSincronizado(_tmpSincronizado);
            final long _tmpUltimaActualizacion;
            _tmpUltimaActualizacion = _cursor.getLong(_cursorIndexOfUltimaActualizacion);
            _item.setUltimaActualizacion(_tmpUltimaActualizacion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object must survive for later re-runs, so it
          // is released in finalize instead.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query object to Room's pool once the callable is garbage collected, that is,
        // after the LiveData is no longer referenced.
        _statement.release();
      }
    });
  }

  @Override
  public List<Cultivo> getCultivosNoSincronizados() {
    // Matches rows whose sincronizado was bound as 0, meaning entities saved with isSincronizado()
    // false.
    final String _sql = "SELECT * FROM cultivos WHERE sincronizado = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Checked after acquiring but before querying, so this blocking read is rejected inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductoCultivo = CursorUtil.getColumnIndexOrThrow(_cursor, "productoCultivo");
      final int _cursorIndexOfVariedad = CursorUtil.getColumnIndexOrThrow(_cursor, "variedad");
      final int _cursorIndexOfHectareasAgroecologico = CursorUtil.getColumnIndexOrThrow(_cursor, "hectareasAgroecologico");
      final int _cursorIndexOfPrimerAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "primerAnio");
      final int _cursorIndexOfSegundoAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "segundoAnio");
      final int _cursorIndexOfTercerAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "tercerAnio");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
      final int _cursorIndexOfUltimaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ultimaActualizacion");
      // The list is built eagerly and returned after the cursor is closed, so callers get a
      // detached snapshot.
      final List<Cultivo> _result = new ArrayList<Cultivo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Cultivo _item;
        _item = new Cultivo();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpProductoCultivo;
        if (_cursor.isNull(_cursorIndexOfProductoCultivo)) {
          _tmpProductoCultivo = null;
        } else {
          _tmpProductoCultivo = _cursor.getString(_cursorIndexOfProductoCultivo);
        }
        _item.setProductoCultivo(_tmpProductoCultivo);
        final String _tmpVariedad;
        if (_cursor.isNull(_cursorIndexOfVariedad)) {
          _tmpVariedad = null;
        } else {
          _tmpVariedad = _cursor.getString(_cursorIndexOfVariedad);
        }
        _item.setVariedad(_tmpVariedad);
        final double _tmpHectareasAgroecologico;
        _tmpHectareasAgroecologico = _cursor.getDouble(_cursorIndexOfHectareasAgroecologico);
        _item.setHectareasAgroecologico(_tmpHectareasAgroecologico);
        final double _tmpPrimerAnio;
        _tmpPrimerAnio = _cursor.getDouble(_cursorIndexOfPrimerAnio);
        _item.setPrimerAnio(_tmpPrimerAnio);
        final double _tmpSegundoAnio;
        _tmpSegundoAnio = _cursor.getDouble(_cursorIndexOfSegundoAnio);
        _item.setSegundoAnio(_tmpSegundoAnio);
        final double _tmpTercerAnio;
        _tmpTercerAnio = _cursor.getDouble(_cursorIndexOfTercerAnio);
        _item.setTercerAnio(_tmpTercerAnio);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final boolean _tmpSincronizado;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSincronizado);
        _tmpSincronizado = _tmp != 0;
        _item.setSincronizado(_tmpSincronizado);
        final long _tmpUltimaActualizacion;
        _tmpUltimaActualizacion = _cursor.getLong(_cursorIndexOfUltimaActualizacion);
        _item.setUltimaActualizacion(_tmpUltimaActualizacion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed because this query is used once, unlike the query
      // objects held by the LiveData methods.
      _statement.release();
    }
  }

  @Override
  public Cultivo getCultivoById(final String cultivoId) {
    final String _sql = "SELECT * FROM cultivos WHERE id = ?";
    // One argument slot; a null id binds NULL, which matches no row, so the method then returns
    // null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cultivoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cultivoId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProductoCultivo = CursorUtil.getColumnIndexOrThrow(_cursor, "productoCultivo");
      final int _cursorIndexOfVariedad = CursorUtil.getColumnIndexOrThrow(_cursor, "variedad");
      final int _cursorIndexOfHectareasAgroecologico = CursorUtil.getColumnIndexOrThrow(_cursor, "hectareasAgroecologico");
      final int _cursorIndexOfPrimerAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "primerAnio");
      final int _cursorIndexOfSegundoAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "segundoAnio");
      final int _cursorIndexOfTercerAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "tercerAnio");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
      final int _cursorIndexOfUltimaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ultimaActualizacion");
      final Cultivo _result;
      // Only the first row is mapped; if several rows shared an id, the rest would be ignored.
      if (_cursor.moveToFirst()) {
        _result = new Cultivo();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpProductoCultivo;
        if (_cursor.isNull(_cursorIndexOfProductoCultivo)) {
          _tmpProductoCultivo = null;
        } else {
          _tmpProductoCultivo = _cursor.getString(_cursorIndexOfProductoCultivo);
        }
        _result.setProductoCultivo(_tmpProductoCultivo);
        final String _tmpVariedad;
        if (_cursor.isNull(_cursorIndexOfVariedad)) {
          _tmpVariedad = null;
        } else {
          _tmpVariedad = _cursor.getString(_cursorIndexOfVariedad);
        }
        _result.setVariedad(_tmpVariedad);
        final double _tmpHectareasAgroecologico;
        _tmpHectareasAgroecologico = _cursor.getDouble(_cursorIndexOfHectareasAgroecologico);
        _result.setHectareasAgroecologico(_tmpHectareasAgroecologico);
        final double _tmpPrimerAnio;
        _tmpPrimerAnio = _cursor.getDouble(_cursorIndexOfPrimerAnio);
        _result.setPrimerAnio(_tmpPrimerAnio);
        final double _tmpSegundoAnio;
        _tmpSegundoAnio = _cursor.getDouble(_cursorIndexOfSegundoAnio);
        _result.setSegundoAnio(_tmpSegundoAnio);
        final double _tmpTercerAnio;
        _tmpTercerAnio = _cursor.getDouble(_cursorIndexOfTercerAnio);
        _result.setTercerAnio(_tmpTercerAnio);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final boolean _tmpSincronizado;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSincronizado);
        _tmpSincronizado = _tmp != 0;
        _result.setSincronizado(_tmpSincronizado);
        final long _tmpUltimaActualizacion;
        _tmpUltimaActualizacion = _cursor.getLong(_cursorIndexOfUltimaActualizacion);
        _result.setUltimaActualizacion(_tmpUltimaActualizacion);
      } else {
        // No matching row gives null rather than an exception, so callers must handle a null
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Cultivo> getCultivoByIdLiveData(final String cultivoId) {
    final String _sql = "SELECT * FROM cultivos WHERE id = ?";
    // The id is bound once here, so the returned LiveData always tracks this same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cultivoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cultivoId);
    }
    // Re-runs on any change to the cultivos table, including changes to other rows, so observers
    // may receive the same Cultivo again.
    return __db.getInvalidationTracker().createLiveData(new String[]{"cultivos"}, false, new Callable<Cultivo>() {
      @Override
      @Nullable
      public Cultivo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProductoCultivo = CursorUtil.getColumnIndexOrThrow(_cursor, "productoCultivo");
          final int _cursorIndexOfVariedad = CursorUtil.getColumnIndexOrThrow(_cursor, "variedad");
          final int _cursorIndexOfHectareasAgroecologico = CursorUtil.getColumnIndexOrThrow(_cursor, "hectareasAgroecologico");
          final int _cursorIndexOfPrimerAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "primerAnio");
          final int _cursorIndexOfSegundoAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "segundoAnio");
          final int _cursorIndexOfTercerAnio = CursorUtil.getColumnIndexOrThrow(_cursor, "tercerAnio");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
          final int _cursorIndexOfUltimaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ultimaActualizacion");
          final Cultivo _result;
          if (_cursor.moveToFirst()) {
            _result = new Cultivo();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpProductoCultivo;
            if (_cursor.isNull(_cursorIndexOfProductoCultivo)) {
              _tmpProductoCultivo = null;
            } else {
              _tmpProductoCultivo = _cursor.getString(_cursorIndexOfProductoCultivo);
            }
            _result.setProductoCultivo(_tmpProductoCultivo);
            final String _tmpVariedad;
            if (_cursor.isNull(_cursorIndexOfVariedad)) {
              _tmpVariedad = null;
            } else {
              _tmpVariedad = _cursor.getString(_cursorIndexOfVariedad);
            }
            _result.setVariedad(_tmpVariedad);
            final double _tmpHectareasAgroecologico;
            _tmpHectareasAgroecologico = _cursor.getDouble(_cursorIndexOfHectareasAgroecologico);
            _result.setHectareasAgroecologico(_tmpHectareasAgroecologico);
            final double _tmpPrimerAnio;
            _tmpPrimerAnio = _cursor.getDouble(_cursorIndexOfPrimerAnio);
            _result.setPrimerAnio(_tmpPrimerAnio);
            final double _tmpSegundoAnio;
            _tmpSegundoAnio = _cursor.getDouble(_cursorIndexOfSegundoAnio);
            _result.setSegundoAnio(_tmpSegundoAnio);
            final double _tmpTercerAnio;
            _tmpTercerAnio = _cursor.getDouble(_cursorIndexOfTercerAnio);
            _result.setTercerAnio(_tmpTercerAnio);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _result.setUserId(_tmpUserId);
            final boolean _tmpSincronizado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSincronizado);
            _tmpSincronizado = _tmp != 0;
            _result.setSincronizado(_tmpSincronizado);
            final long _tmpUltimaActualizacion;
            _tmpUltimaActualizacion = _cursor.getLong(_cursorIndexOfUltimaActualizacion);
            _result.setUltimaActualizacion(_tmpUltimaActualizacion);
          } else {
            // Emits null when the row does not exist or has been deleted since the last emission.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the bound query object when the callable is garbage collected, as in
        // getAllCultivos.
        _statement.release();
      }
    });
  }

  // Returns an empty list: every mapped field is a String, double, boolean or long, which the
  // binds and cursor reads above handle directly.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
