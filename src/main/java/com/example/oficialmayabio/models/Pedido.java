/*
 * Room row for a customer order, Serializable, that records whether its content has been synced.
 * Edits to product, customer, amount or date stamp the time and clear sincronizado, which makes
 * the order show up in PedidoDao.getPedidosNoSincronizados; id, userId and the two sync fields
 * change without that side effect. Equality and hashing use id only.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Customer order of a product. Content setters update ultimaActualizacion and set sincronizado to
 * false.
 */
@Entity(tableName = "pedidos")
public class Pedido implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String producto;
    private String nombreCliente;
    /**
     * A double with no range check, so zero or negative amounts are stored as given.
     */
    private double cantidadPedido;
    /**
     * Kept as free text; its format is not checked here.
     */
    private String fecha;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    public Pedido() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    /**
     * Starts unsynchronised and stamped with the current time, so once inserted it is returned by
     * the unsynchronised query.
     */
    public Pedido(@NonNull String id, String producto, String nombreCliente, double cantidadPedido, String fecha, String userId) {
        this.id = id;
        this.producto = producto;
        this.nombreCliente = nombreCliente;
        this.cantidadPedido = cantidadPedido;
        this.fecha = fecha;
        this.userId = userId;
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
        actualizarTimestamp();
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
        actualizarTimestamp();
    }

    public double getCantidadPedido() {
        return cantidadPedido;
    }

    public void setCantidadPedido(double cantidadPedido) {
        this.cantidadPedido = cantidadPedido;
        actualizarTimestamp();
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
        actualizarTimestamp();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Not content: reassigning the owner leaves the flag and timestamp unchanged.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    /**
     * Only way to mark the order synced; content setters set it back to false.
     */
    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getUltimaActualizacion() {
        return ultimaActualizacion;
    }

    /**
     * Writes the time directly without clearing sincronizado.
     */
    public void setUltimaActualizacion(long ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }

    /**
     * Keeps the two fields in step: every content edit gets a new time and a cleared flag.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    /**
     * Compares class and id only; two orders with the same id but different amounts are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((Pedido) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
