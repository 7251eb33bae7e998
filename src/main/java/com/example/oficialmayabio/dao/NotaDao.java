package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Nota;

import java.util.List;

/**
 * Data Access Object (DAO) para la entidad Nota.
 * Proporciona métodos para acceder a la base de datos de notas.
 */
@Dao
public interface NotaDao {
    /**
     * Inserta una nota en la base de datos. Si ya existe, la reemplaza.
     * @param nota Objeto Nota a insertar
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Nota nota);

    /**
     * Elimina una nota específica de la base de datos.
     * @param nota Objeto Nota a eliminar
     */
    @Delete
    void delete(Nota nota);

    /**
     * Actualiza una nota existente en la base de datos.
     * @param nota Objeto Nota a actualizar
     */
    @Update
    void update(Nota nota);

    /** Elimina una nota por su id */
    @Query("DELETE FROM nota WHERE id = :notaId")
    void deleteById(String notaId);

    /** Devuelve una nota por su id */
    @Query("SELECT * FROM nota WHERE id = :id")
    Nota getNotaById(String id);

    /** Devuelve una nota por su id como LiveData */
    @Query("SELECT * FROM nota WHERE id = :notaId")
    LiveData<Nota> getNotaByIdLiveData(String notaId);

    /** Devuelve todas las notas (observable) */
    @Query("SELECT * FROM nota")
    LiveData<List<Nota>> getAllNotas();

    /** Devuelve todas las notas que no están sincronizadas */
    @Query("SELECT * FROM nota WHERE sincronizado = 0")
    List<Nota> getNotasNoSincronizadas();
}
