/*
 * Room access to the resumen_anual table keyed by String id: object writes matched on primary key,
 * a LiveData list of every summary, and blocking reads of one summary or of the summaries still
 * marked unsynchronised.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.ResumenAnual;

import java.util.List;

@Dao
public interface ResumenAnualDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ResumenAnual resumen);

    @Delete
    void delete(ResumenAnual resumen);

    @Update
    void update(ResumenAnual resumen);

    @Query("SELECT * FROM resumen_anual")
    LiveData<List<ResumenAnual>> getAllResumenes();

    @Query("SELECT * FROM resumen_anual WHERE id = :resumenId")
    ResumenAnual getResumenById(String resumenId);

    /**
     * Picks summaries whose sincronizado is false; an edited total clears that flag, so edited
     * rows reappear here.
     */
    @Query("SELECT * FROM resumen_anual WHERE sincronizado = 0")
    List<ResumenAnual> getResumenesNoSincronizados();
}
