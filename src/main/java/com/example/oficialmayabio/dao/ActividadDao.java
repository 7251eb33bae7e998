/*
 * Room access to the actividades table, keyed by the String id: whole-object writes matched on
 * primary key, one observable list of all rows, and blocking reads for one row or for rows still
 * awaiting sync.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Actividad;

import java.util.List;

@Dao
public interface ActividadDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Actividad actividad);

    @Delete
    void delete(Actividad actividad);

    @Update
    void update(Actividad actividad);

    @Query("SELECT * FROM actividades")
    LiveData<List<Actividad>> getAllActividades();

    /**
     * Returns null when no row has this id; Room rejects such a blocking call on the main thread
     * unless the database allows it.
     */
    @Query("SELECT * FROM actividades WHERE id = :actividadId")
    Actividad getActividadById(String actividadId);

    /**
     * Booleans are stored as 0 or 1, so this selects the rows whose sincronizado is false.
     */
    @Query("SELECT * FROM actividades WHERE sincronizado = 0")
    List<Actividad> getActividadesNoSincronizadas();
}
