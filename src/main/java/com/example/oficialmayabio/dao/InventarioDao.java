/*
 * Room access to the inventario table by String id: object writes, deletion by key alone, and both
 * blocking and observable lookups. Blocking reads return one row or every row not yet synced,
 * stored as sincronizado 0; the LiveData reads are re-run by Room when the table changes.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Inventario;

import java.util.List;

@Dao
public interface InventarioDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Inventario inventario);

    @Delete
    void delete(Inventario inventario);

    @Update
    void update(Inventario inventario);

    @Query("SELECT * FROM inventario")
    LiveData<List<Inventario>> getAllInventario();

    @Query("SELECT * FROM inventario WHERE id = :inventarioId")
    Inventario getInventarioById(String inventarioId);

    /**
     * Deletes by key without loading the entity; zero rows are affected when the id is unknown.
     */
    @Query("DELETE FROM inventario WHERE id = :inventarioId")
    void deleteById(String inventarioId);

    @Query("SELECT * FROM inventario WHERE sincronizado = 0")
    List<Inventario> getInventarioNoSincronizado();

    /**
     * Observable form of getInventarioById: emits null while the row is missing and emits again
     * after each change to the table.
     */
    @Query("SELECT * FROM inventario WHERE id = :inventarioId")
    LiveData<Inventario> getInventarioByIdLiveData(String inventarioId);
}
