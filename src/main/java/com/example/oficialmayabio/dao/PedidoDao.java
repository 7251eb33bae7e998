/*
 * Room access to the pedidos table keyed by String id: object writes matched on primary key, a
 * LiveData list of all orders, and blocking reads of one order or of those with sincronizado
 * false.
 */
package com.example.oficialmayabio.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.example.oficialmayabio.models.Pedido;

import java.util.List;

@Dao
public interface PedidoDao {

    /**
     * REPLACE overwrites a stored row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Pedido pedido);

    @Delete
    void delete(Pedido pedido);

    @Update
    void update(Pedido pedido);

    @Query("SELECT * FROM pedidos")
    LiveData<List<Pedido>> getAllPedidos();

    @Query("SELECT * FROM pedidos WHERE id = :pedidoId")
    Pedido getPedidoById(String pedidoId);

    /**
     * Returns the orders whose content changed since the last setSincronizado(true), or new ones
     * never marked synced.
     */
    @Query("SELECT * FROM pedidos WHERE sincronizado = 0")
    List<Pedido> getPedidosNoSincronizados();
}
