/*
 * Room access to the cultivos table by String id: object writes, deletion by key alone, and both
 * blocking and observable lookups. The blocking reads return one row or all rows with sincronizado
 * false; the LiveData reads are refreshed by Room whenever the table changes.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Cultivo;

import java.util.List;

@Dao
public interface CultivoDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Cultivo cultivo);

    @Delete
    void delete(Cultivo cultivo);

    @Update
    void update(Cultivo cultivo);

    @Query("SELECT * FROM cultivos")
    LiveData<List<Cultivo>> getAllCultivos();

    @Query("SELECT * FROM cultivos WHERE id = :cultivoId")
    Cultivo getCultivoById(String cultivoId);

    /**
     * Needs only the key, so no Cultivo object has to be loaded first; an unknown id deletes
     * nothing.
     */
    @Query("DELETE FROM cultivos WHERE id = :cultivoId")
    void deleteById(String cultivoId);

    @Query("SELECT * FROM cultivos WHERE sincronizado = 0")
    List<Cultivo> getCultivosNoSincronizados();

    /**
     * Observable twin of getCultivoById: it emits null while the row is missing and emits again
     * after changes to the table.
     */
    @Query("SELECT * FROM cultivos WHERE id = :cultivoId")
    LiveData<Cultivo> getCultivoByIdLiveData(String cultivoId);
}
