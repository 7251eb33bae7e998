/*
 * Room access to the personal table keyed by String id: object writes matched on primary key,
 * LiveData for the whole table and for one row, and blocking reads of one row or of rows with
 * sincronizado stored as 0.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Personal;

import java.util.List;

@Dao
public interface PersonalDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Personal personal);

    @Delete
    void delete(Personal personal);

    @Update
    void update(Personal personal);

    @Query("SELECT * FROM personal")
    LiveData<List<Personal>> getAllPersonal();

    /**
     * Null when no row has this id; blocking, so not for the main thread.
     */
    @Query("SELECT * FROM personal WHERE id = :personalId")
    Personal getPersonalById(String personalId);

    @Query("SELECT * FROM personal WHERE sincronizado = 0")
    List<Personal> getPersonalNoSincronizado();

    /**
     * Emits null while no row has this id, then the row, and emits again whenever the table
     * changes.
     */
    @Query("SELECT * FROM personal WHERE id = :personalId")
    LiveData<Personal> getPersonalByIdLiveData(String personalId);
}
