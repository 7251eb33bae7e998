/*
 * Describes one sale row in the Room table ventas, keyed by its string id, together with two sync
 * fields, sincronizado and ultimaActualizacion. Both constructors start a sale as unsynced and
 * stamp it with the current time in milliseconds. Each setter for the lot, product, quantity,
 * customer or date goes through actualizarTimestamp, which restamps the row and marks it unsynced
 * again. setId, setUserId, setSincronizado and setUltimaActualizacion leave both flags as they
 * are, so restoring a stored timestamp or sync state through them does not mark the row changed.
 * Equality and hashing use only the id.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Sale of one lot to a customer. Content setters update ultimaActualizacion and set sincronizado
 * to false.
 */
@Entity(tableName = "ventas")
public class Venta implements Serializable {
    /**
     * Room's primary key. The no-argument constructor leaves it null, so it must be set before
     * insert, and equals and hashCode dereference it.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String numeroLote;
    private String producto;
    private double cantidadVendida;
    private String nombreCliente;
    private String fecha;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    /**
     * Room's no-argument path: only the two sync fields get values here, and every other field
     * stays null or zero until set.
     */
    public Venta() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    public Venta(@NonNull String id, String numeroLote, String producto, double cantidadVendida, String nombreCliente, String fecha, String userId) {
        this.id = id;
        this.numeroLote = numeroLote;
        this.producto = producto;
        this.cantidadVendida = cantidadVendida;
        this.nombreCliente = nombreCliente;
        this.fecha = fecha;
        this.userId = userId;
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    @NonNull
    public String getId() {
        return id;
    }

    /**
     * Changes the key without touching the timestamp or the sync flag, unlike the content setters.
     */
    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getNumeroLote() {
        return numeroLote;
    }

    public void setNumeroLote(String numeroLote) {
        this.numeroLote = numeroLote;
        actualizarTimestamp();
    }

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
        actualizarTimestamp();
    }

    public double getCantidadVendida() {
        return cantidadVendida;
    }

    public void setCantidadVendida(double cantidadVendida) {
        this.cantidadVendida = cantidadVendida;
        actualizarTimestamp();
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    /**
     * Sets the flag without restamping, so a row marked synced keeps the time of its last content
     * change.
     */
    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getUltimaActualizacion() {
        return ultimaActualizacion;
    }

    public void setUltimaActualizacion(long ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }

    /**
     * Shared by every content setter. For example, setCantidadVendida(5.0) at time T sets
     * ultimaActualizacion to T and sincronizado to false, even when 5.0 was already stored.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares ids only, so two Venta objects with the same id but different contents are
        // equal. A null id on this side throws NullPointerException.
        return id.equals(((Venta) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
