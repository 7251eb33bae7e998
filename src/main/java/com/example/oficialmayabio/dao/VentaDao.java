/*
 * Room access to the ventas table: writes single Venta rows, watches every row through LiveData,
 * and reads one row by id or the rows whose sincronizado flag is 0.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Venta;

import java.util.List;

@Dao
public interface VentaDao {

    /**
     * REPLACE overwrites a stored row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Venta venta);

    @Delete
    void delete(Venta venta);

    @Update
    void update(Venta venta);

    @Query("SELECT * FROM ventas")
    LiveData<List<Venta>> getAllVentas();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM ventas WHERE id = :ventaId")
    Venta getVentaById(String ventaId);

    @Query("SELECT * FROM ventas WHERE sincronizado = 0")
    List<Venta> getVentasNoSincronizadas();
}
