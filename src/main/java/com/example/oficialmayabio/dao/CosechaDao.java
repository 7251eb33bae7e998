/*
 * Room access to the cosechas table, keyed by a String id: writes take a whole Cosecha and match
 * on primary key, getAllCosechas yields a LiveData list that Room refreshes when the table
 * changes, and the remaining reads block.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Cosecha;

import java.util.List;

@Dao
public interface CosechaDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Cosecha cosecha);

    @Delete
    void delete(Cosecha cosecha);

    @Update
    void update(Cosecha cosecha);

    @Query("SELECT * FROM cosechas")
    LiveData<List<Cosecha>> getAllCosechas();

    /**
     * Null when the id is absent.
     */
    @Query("SELECT * FROM cosechas WHERE id = :cosechaId")
    Cosecha getCosechaById(String cosechaId);

    /**
     * Matches sincronizado stored as 0, that is false.
     */
    @Query("SELECT * FROM cosechas WHERE sincronizado = 0")
    List<Cosecha> getCosechasNoSincronizadas();
}
