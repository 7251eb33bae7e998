package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Parcela;

import java.util.List;

/**
 * Data Access Object (DAO) para la entidad Parcela.
 * Proporciona métodos para acceder a la base de datos de parcelas.
 */
@Dao
public interface ParcelaDao {
    /**
     * Inserta una parcela en la base de datos. Si ya existe, la reemplaza.
     * @param parcela Objeto Parcela a insertar
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Parcela parcela);

    /**
     * Elimina una parcela específica de la base de datos.
     * @param parcela Objeto Parcela a eliminar
     */
    @Delete
    void delete(Parcela parcela);

    /**
     * Actualiza una parcela existente en la base de datos.
     * @param parcela Objeto Parcela a actualizar
     */
    @Update
    void update(Parcela parcela);

    /** Elimina una parcela por su id */
    @Query("DELETE FROM parcela WHERE id = :parcelaId")
    void deleteById(String parcelaId);

    /** Devuelve una parcela por su id */
    @Query("SELECT * FROM parcela WHERE id = :id")
    Parcela getParcelaById(String id);

    /** Devuelve una parcela por su id como LiveData */
    @Query("SELECT * FROM parcela WHERE id = :parcelaId")
    LiveData<Parcela> getParcelaByIdLiveData(String parcelaId);

    /** Devuelve todas las parcelas (observable) */
    @Query("SELECT * FROM parcela")
    LiveData<List<Parcela>> getAllParcelas();

    /** Devuelve todas las parcelas que no están sincronizadas */
    @Query("SELECT * FROM parcela WHERE sincronizado = 0")
    List<Parcela> getParcelasNoSincronizadas();
}
