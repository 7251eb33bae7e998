/*
 * Room access to the insumos table keyed by String id: object writes matched on primary key, a
 * LiveData list of every row, and blocking reads of one row or of the rows with sincronizado
 * false.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Insumo;

import java.util.List;

@Dao
public interface InsumoDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Insumo insumo);

    @Delete
    void delete(Insumo insumo);

    @Update
    void update(Insumo insumo);

    @Query("SELECT * FROM insumos")
    LiveData<List<Insumo>> getAllInsumos();

    /**
     * Gives null if the id has no row; runs on the calling thread.
     */
    @Query("SELECT * FROM insumos WHERE id = :insumoId")
    Insumo getInsumoById(String insumoId);

    @Query("SELECT * FROM insumos WHERE sincronizado = 0")
    List<Insumo> getInsumosNoSincronizados();
}
