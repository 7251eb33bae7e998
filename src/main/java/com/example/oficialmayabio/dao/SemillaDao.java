/*
 * Room access to the semillas table keyed by String id: object writes matched on primary key,
 * LiveData for the whole table and for one row, and blocking reads of one row or of the rows with
 * sincronizado false.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Semilla;

import java.util.List;

@Dao
public interface SemillaDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Semilla semilla);

    @Delete
    void delete(Semilla semilla);

    @Update
    void update(Semilla semilla);

    @Query("SELECT * FROM semillas")
    LiveData<List<Semilla>> getAllSemillas();

    /**
     * Blocking lookup; null if the id has no row.
     */
    @Query("SELECT * FROM semillas WHERE id = :semillaId")
    Semilla getSemillaById(String semillaId);

    @Query("SELECT * FROM semillas WHERE sincronizado = 0")
    List<Semilla> getSemillasNoSincronizadas();

    /**
     * Observable form of getSemillaById; it emits null while the row is missing and emits again
     * after each table change.
     */
    @Query("SELECT * FROM semillas WHERE id = :semillaId")
    LiveData<Semilla> getSemillaByIdLiveData(String semillaId);
}
