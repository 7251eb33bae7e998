/*
 * Room access to the siembras table keyed by String id: object writes matched on primary key,
 * LiveData for the whole table and for one row, and blocking reads of one row or of rows still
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

import com.example.oficialmayabio.models.Siembra;

import java.util.List;

@Dao
public interface SiembraDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Siembra siembra);

    @Delete
    void delete(Siembra siembra);

    @Update
    void update(Siembra siembra);

    @Query("SELECT * FROM siembras")
    LiveData<List<Siembra>> getAllSiembras();

    /**
     * Blocking lookup; null if no row has that id.
     */
    @Query("SELECT * FROM siembras WHERE id = :siembraId")
    Siembra getSiembraById(String siembraId);

    @Query("SELECT * FROM siembras WHERE sincronizado = 0")
    List<Siembra> getSiembrasNoSincronizadas();

    /**
     * Emits null while no row has this id and emits again whenever the siembras table changes.
     */
    @Query("SELECT * FROM siembras WHERE id = :siembraId")
    LiveData<Siembra> getSiembraByIdLiveData(String siembraId);
}
