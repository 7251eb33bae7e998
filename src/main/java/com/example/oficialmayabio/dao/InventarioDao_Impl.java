/*
 * Implements the InventarioDao contract against a RoomDatabase for the inventario table. Writes go
 * through prebuilt insertion, deletion and update adapters or a shared delete statement, and each
 * write runs in its own transaction. Reads turn each cursor row into an Inventario, column by
 * column. The constructor builds all four write helpers up front on the same database instance, so
 * they share its connection and transaction state. The two list and single-row reads that return
 * plain values run on the caller's thread, while the two LiveData reads hand their query to the
 * invalidation tracker, which reruns it whenever the inventario table changes.
 */
package com.example.oficialmayabio.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.oficialmayabio.models.Inventario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InventarioDao_Impl implements InventarioDao {
  // Database that every adapter, shared statement and query in this class runs against; its
  // beginTransaction, setTransactionSuccessful and endTransaction calls bracket each write.
  private final RoomDatabase __db;

  // Prepared INSERT OR REPLACE helper used by insert, so inserting an Inventario whose id matches
  // an existing row replaces that row instead of failing on the conflict.
  private final EntityInsertionAdapter<Inventario> __insertionAdapterOfInventario;

  // Deletion helper used by delete; it matches rows only by the entity's id, so the other fields
  // of the passed object play no part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<Inventario> __deletionAdapterOfInventario;

  // Update helper used by update; it uses UPDATE OR ABORT, so a constraint conflict throws and
  // aborts the statement instead of being ignored or replacing rows.
  private final EntityDeletionOrUpdateAdapter<Inventario> __updateAdapterOfInventario;

  // Reusable DELETE statement for deleteById, acquired and released around each call so the
  // compiled statement can be shared rather than rebuilt every time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public InventarioDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInventario = new EntityInsertionAdapter<Inventario>(__db) {
      @Override
      public String createQuery() {
        // The ten placeholders follow the column order listed here, and bind below fills them by
        // position 1 to 10; reordering either side without the other would store values in the
        // wrong columns.
        return "INSERT OR REPLACE INTO `inventario` (`id`,`producto`,`cantidadEntra`,`cantidadSale`,`quedaInventario`,`fecha`,`responsable`,`userId`,`sincronizado`,`ultimaActualizacion`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Inventario value) {
        // String fields are checked for null and bound as SQL NULL in that case, so a missing id,
        // producto, fecha, responsable or userId is stored as NULL rather than passed to
        // bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getProducto() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProducto());
        }
        // The three quantities are primitive doubles, so they are bound directly as REAL values
        // with no null branch.
        stmt.bindDouble(3, value.getCantidadEntra());
        stmt.bindDouble(4, value.getCantidadSale());
        stmt.bindDouble(5, value.getQuedaInventario());
        if (value.getFecha() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFecha());
        }
        if (value.getResponsable() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResponsable());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserId());
        }
        // SQLite has no boolean type, so sincronizado is stored as an integer: true becomes 1 and
        // false becomes 0, which is the value getInventarioNoSincronizado filters on.
        final int _tmp = value.isSincronizado() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        // The update timestamp is a primitive long and is bound as an INTEGER without conversion.
        stmt.bindLong(10, value.getUltimaActualizacion());
      }
    };
    this.__deletionAdapterOfInventario = new EntityDeletionOrUpdateAdapter<Inventario>(__db) {
      @Override
      public String createQuery() {
        // If the entity's id is null, bind sets the parameter to NULL, and since id = NULL is
        // never true in SQL, no row is deleted.
        return "DELETE FROM `inventario` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Inventario value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfInventario = new EntityDeletionOrUpdateAdapter<Inventario>(__db) {
      @Override
      public String createQuery() {
        // There are eleven placeholders: the first ten set every column, including id itself, and
        // the eleventh in the WHERE clause picks the row to change.
        return "UPDATE OR ABORT `inventario` SET `id` = ?,`producto` = ?,`cantidadEntra` = ?,`cantidadSale` = ?,`quedaInventario` = ?,`fecha` = ?,`responsable` = ?,`userId` = ?,`sincronizado` = ?,`ultimaActualizacion` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Inventario value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getProducto() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProducto());
        }
        stmt.bindDouble(3, value.getCantidadEntra());
        stmt.bindDouble(4, value.getCantidadSale());
        stmt.bindDouble(5, value.getQuedaInventario());
        if (value.getFecha() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFecha());
        }
        if (value.getResponsable() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResponsable());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserId());
        }
        final int _tmp = value.isSincronizado() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.getUltimaActualizacion());
        // Parameter 11 is the WHERE key and comes from the same getId as parameter 1, so the row
        // found is rewritten with the same key; a null id matches no row and the update changes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same deletion as the entity adapter, but keyed by a plain id string so callers need not
        // build an Inventario just to delete it.
        final String _query = "DELETE FROM inventario WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Inventario inventario) {
    // Room asserts that no suspending transaction is active on this thread before it opens a
    // blocking one here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInventario.insert(inventario);
      // Success is marked only after the insert returns; if it throws, this line is skipped and
      // endTransaction in the finally block rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Inventario inventario) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this entity; a missing row is not an error and simply affects
      // zero rows.
      __deletionAdapterOfInventario.handle(inventario);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Inventario inventario) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If UPDATE OR ABORT hits a constraint conflict, handle throws before the transaction is
      // marked successful, so the finally block rolls back.
      __updateAdapterOfInventario.handle(inventario);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String inventarioId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and must be released in the finally block,
    // or later deleteById calls could not reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL, and because id = NULL never matches, the delete then removes
    // nothing.
    if (inventarioId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, inventarioId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of affected rows, but that count is dropped, so
      // callers cannot tell whether anything was deleted.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs after endTransaction and also on failure, which returns the statement for
      // reuse whether or not the delete succeeded.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Inventario>> getAllInventario() {
    final String _sql = "SELECT * FROM inventario";
    // The query takes no arguments, so the statement is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches the inventario table through the invalidation tracker and reruns the
    // Callable below after each change to it; the false flag means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"inventario"}, false, new Callable<List<Inventario>>() {
      @Override
      public List<Inventario> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, so the mapping does not depend on
          // the column order SELECT * returns; a missing column throws instead of reading the
          // wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProducto = CursorUtil.getColumnIndexOrThrow(_cursor, "producto");
          final int _cursorIndexOfCantidadEntra = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadEntra");
          final int _cursorIndexOfCantidadSale = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadSale");
          final int _cursorIndexOfQuedaInventario = CursorUtil.getColumnIndexOrThrow(_cursor, "quedaInventario");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfResponsable = CursorUtil.getColumnIndexOrThrow(_cursor, "responsable");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
          final int _cursorIndexOfUltimaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ultimaActualizacion");
          // The list is sized to the row count, and an empty table yields an empty list rather
          // than null.
          final List<Inventario> _result = new ArrayList<Inventario>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Inventario _item;
            _item = new Inventario();
            final String _tmpId;
            // Each nullable text column is checked with isNull first, so a stored NULL becomes a
            // null field instead of going through getString.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpProducto;
            if (_cursor.isNull(_cursorIndexOfProducto)) {
              _tmpProducto = null;
            } else {
              _tmpProducto = _cursor.getString(_cursorIndexOfProducto);
            }
            _item.setProducto(_tmpProducto);
            final double _tmpCantidadEntra;
            _tmpCantidadEntra = _cursor.getDouble(_cursorIndexOfCantidadEntra);
            _item.setCantidadEntra(_tmpCantidadEntra);
            final double _tmpCantidadSale;
            _tmpCantidadSale = _cursor.getDouble(_cursorIndexOfCantidadSale);
            _item.setCantidadSale(_tmpCantidadSale);
            final double _tmpQuedaInventario;
            _tmpQuedaInventario = _cursor.getDouble(_cursorIndexOfQuedaInventario);
            _item.setQuedaInventario(_tmpQuedaInventario);
            final String _tmpFecha;
            if (_cursor.isNull(_cursorIndexOfFecha)) {
              _tmpFecha = null;
            } else {
              _tmpFecha = _cursor.getString(_cursorIndexOfFecha);
            }
            _item.setFecha(_tmpFecha);
            final String _tmpResponsable;
            if (_cursor.isNull(_cursorIndexOfResponsable)) {
              _tmpResponsable = null;
            } else {
              _tmpResponsable = _cursor.getString(_cursorIndexOfResponsable);
            }
            _item.setResponsable(_tmpResponsable);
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
            // Any non-zero stored value counts as synchronized, which matches the 1 or 0 written
            // by the insert and update adapters.
            _tmpSincronizado = _tmp != 0;
            _item.setSincronizado(_tmpSincronizado);
            final long _tmpUltimaActualizacion;
            _tmpUltimaActualizacion = _cursor.getLong(_cursorIndexOfUltimaActualizacion);
            _item.setUltimaActualizacion(_tmpUltimaActualizacion);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement stays acquired because the
          // LiveData may rerun this Callable many times.
          _cursor.close();
        }
      }

      // The statement is released only when this Callable is finalized, since it has to outlive
      // every requery the LiveData performs.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Inventario> getInventarioNoSincronizado() {
    // The filter keeps rows whose sincronizado is 0, that is, entities written with isSincronizado
    // false.
    final String _sql = "SELECT * FROM inventario WHERE sincronizado = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This read runs synchronously on the calling thread and returns a snapshot, with no change
    // tracking like the LiveData variants.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProducto = CursorUtil.getColumnIndexOrThrow(_cursor, "producto");
      final int _cursorIndexOfCantidadEntra = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadEntra");
      final int _cursorIndexOfCantidadSale = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadSale");
      final int _cursorIndexOfQuedaInventario = CursorUtil.getColumnIndexOrThrow(_cursor, "quedaInventario");
      final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
      final int _cursorIndexOfResponsable = CursorUtil.getColumnIndexOrThrow(_cursor, "responsable");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
      final int _cursorIndexOfUltimaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ultimaActualizacion");
      // With no unsynchronized rows the loop never runs and the method returns an empty list, not
      // null.
      final List<Inventario> _result = new ArrayList<Inventario>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Inventario _item;
        _item = new Inventario();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpProducto;
        if (_cursor.isNull(_cursorIndexOfProducto)) {
          _tmpProducto = null;
        } else {
          _tmpProducto = _cursor.getString(_cursorIndexOfProducto);
        }
        _item.setProducto(_tmpProducto);
        final double _tmpCantidadEntra;
        _tmpCantidadEntra = _cursor.getDouble(_cursorIndexOfCantidadEntra);
        _item.setCantidadEntra(_tmpCantidadEntra);
        final double _tmpCantidadSale;
        _tmpCantidadSale = _cursor.getDouble(_cursorIndexOfCantidadSale);
        _item.setCantidadSale(_tmpCantidadSale);
        final double _tmpQuedaInventario;
        _tmpQuedaInventario = _cursor.getDouble(_cursorIndexOfQuedaInventario);
        _item.setQuedaInventario(_tmpQuedaInventario);
        final String _tmpFecha;
        if (_cursor.isNull(_cursorIndexOfFecha)) {
          _tmpFecha = null;
        } else {
          _tmpFecha = _cursor.getString(_cursorIndexOfFecha);
        }
        _item.setFecha(_tmpFecha);
        final String _tmpResponsable;
        if (_cursor.isNull(_cursorIndexOfResponsable)) {
          _tmpResponsable = null;
        } else {
          _tmpResponsable = _cursor.getString(_cursorIndexOfResponsable);
        }
        _item.setResponsable(_tmpResponsable);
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
      // Unlike the LiveData reads, the statement here serves exactly one query, so it is released
      // along with the cursor as soon as mapping ends.
      _statement.release();
    }
  }

  @Override
  public Inventario getInventarioById(final String inventarioId) {
    final String _sql = "SELECT * FROM inventario WHERE id = ?";
    // One bind slot is reserved for the id parameter of the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, so the lookup finds no row and the method returns null.
    if (inventarioId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, inventarioId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProducto = CursorUtil.getColumnIndexOrThrow(_cursor, "producto");
      final int _cursorIndexOfCantidadEntra = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadEntra");
      final int _cursorIndexOfCantidadSale = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadSale");
      final int _cursorIndexOfQuedaInventario = CursorUtil.getColumnIndexOrThrow(_cursor, "quedaInventario");
      final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
      final int _cursorIndexOfResponsable = CursorUtil.getColumnIndexOrThrow(_cursor, "responsable");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
      final int _cursorIndexOfUltimaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ultimaActualizacion");
      final Inventario _result;
      // Only the first row is mapped; if several rows share the id, any after the first are
      // ignored.
      if (_cursor.moveToFirst()) {
        _result = new Inventario();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpProducto;
        if (_cursor.isNull(_cursorIndexOfProducto)) {
          _tmpProducto = null;
        } else {
          _tmpProducto = _cursor.getString(_cursorIndexOfProducto);
        }
        _result.setProducto(_tmpProducto);
        final double _tmpCantidadEntra;
        _tmpCantidadEntra = _cursor.getDouble(_cursorIndexOfCantidadEntra);
        _result.setCantidadEntra(_tmpCantidadEntra);
        final double _tmpCantidadSale;
        _tmpCantidadSale = _cursor.getDouble(_cursorIndexOfCantidadSale);
        _result.setCantidadSale(_tmpCantidadSale);
        final double _tmpQuedaInventario;
        _tmpQuedaInventario = _cursor.getDouble(_cursorIndexOfQuedaInventario);
        _result.setQuedaInventario(_tmpQuedaInventario);
        final String _tmpFecha;
        if (_cursor.isNull(_cursorIndexOfFecha)) {
          _tmpFecha = null;
        } else {
          _tmpFecha = _cursor.getString(_cursorIndexOfFecha);
        }
        _result.setFecha(_tmpFecha);
        final String _tmpResponsable;
        if (_cursor.isNull(_cursorIndexOfResponsable)) {
          _tmpResponsable = null;
        } else {
          _tmpResponsable = _cursor.getString(_cursorIndexOfResponsable);
        }
        _result.setResponsable(_tmpResponsable);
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
        // A missing id is reported as a null result rather than an exception, so callers must
        // null-check.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Inventario> getInventarioByIdLiveData(final String inventarioId) {
    final String _sql = "SELECT * FROM inventario WHERE id = ?";
    // The id is bound once, here, when the LiveData is created, so every rerun triggered by a
    // table change queries the same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (inventarioId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, inventarioId);
    }
    // Observers are notified after any change to the inventario table, including changes to rows
    // with other ids, and each notification rereads this one row.
    return __db.getInvalidationTracker().createLiveData(new String[]{"inventario"}, false, new Callable<Inventario>() {
      @Override
      public Inventario call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProducto = CursorUtil.getColumnIndexOrThrow(_cursor, "producto");
          final int _cursorIndexOfCantidadEntra = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadEntra");
          final int _cursorIndexOfCantidadSale = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidadSale");
          final int _cursorIndexOfQuedaInventario = CursorUtil.getColumnIndexOrThrow(_cursor, "quedaInventario");
          final int _cursorIndexOfFecha = CursorUtil.getColumnIndexOrThrow(_cursor, "fecha");
          final int _cursorIndexOfResponsable = CursorUtil.getColumnIndexOrThrow(_cursor, "responsable");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
          final int _cursorIndexOfUltimaActualizacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ultimaActualizacion");
          final Inventario _result;
          if (_cursor.moveToFirst()) {
            _result = new Inventario();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpProducto;
            if (_cursor.isNull(_cursorIndexOfProducto)) {
              _tmpProducto = null;
            } else {
              _tmpProducto = _cursor.getString(_cursorIndexOfProducto);
            }
            _result.setProducto(_tmpProducto);
            final double _tmpCantidadEntra;
            _tmpCantidadEntra = _cursor.getDouble(_cursorIndexOfCantidadEntra);
            _result.setCantidadEntra(_tmpCantidadEntra);
            final double _tmpCantidadSale;
            _tmpCantidadSale = _cursor.getDouble(_cursorIndexOfCantidadSale);
            _result.setCantidadSale(_tmpCantidadSale);
            final double _tmpQuedaInventario;
            _tmpQuedaInventario = _cursor.getDouble(_cursorIndexOfQuedaInventario);
            _result.setQuedaInventario(_tmpQuedaInventario);
            final String _tmpFecha;
            if (_cursor.isNull(_cursorIndexOfFecha)) {
              _tmpFecha = null;
            } else {
              _tmpFecha = _cursor.getString(_cursorIndexOfFecha);
            }
            _result.setFecha(_tmpFecha);
            final String _tmpResponsable;
            if (_cursor.isNull(_cursorIndexOfResponsable)) {
              _tmpResponsable = null;
            } else {
              _tmpResponsable = _cursor.getString(_cursorIndexOfResponsable);
            }
            _result.setResponsable(_tmpResponsable);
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
            // If the row is missing or is later deleted, the LiveData emits null, so observers
            // must handle a null value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing the statement only at finalization keeps its bound id available for every
        // requery while the LiveData is in use.
        _statement.release();
      }
    });
  }

  // The empty list tells Room that this DAO needs no type converters, because every Inventario
  // field maps directly to a TEXT, REAL or INTEGER column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
