/*
 * Declares the Room operations for the envios table: inserts that replace conflicting rows, delete
 * and update by entity, lookup and deletion by id, a query for rows with sincronizado = 0, and
 * LiveData views that refresh when the table changes.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Envio;

import java.util.List;

@Dao
public interface EnvioDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Envio envio);

    @Delete
    void delete(Envio envio);

    @Update
    void update(Envio envio);

    @Query("SELECT * FROM envios")
    LiveData<List<Envio>> getAllEnvios();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM envios WHERE id = :envioId")
    Envio getEnvioById(String envioId);

    @Query("DELETE FROM envios WHERE id = :envioId")
    void deleteById(String envioId);

    @Query("SELECT * FROM envios WHERE sincronizado = 0")
    List<Envio> getEnviosNoSincronizados();

    @Query("SELECT * FROM envios WHERE id = :envioId")
    LiveData<Envio> getEnvioByIdLiveData(String envioId);
}
