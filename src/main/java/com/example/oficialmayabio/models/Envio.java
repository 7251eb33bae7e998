/*
 * Holds one shipment record in the envios table: a harvested product, a recipient, a quantity and
 * a date string. It is a Room entity keyed by a caller-supplied string id and Serializable for
 * transfer between components. Changes made through the detail setters refresh ultimaActualizacion
 * and set sincronizado to false. Together the pair records when the row last changed and whether
 * that change is marked synced.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "envios")
public class Envio implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String productoCosechado;
    private String destinatario;
    /**
     * A plain double with no unit or range check, so negative or zero values are stored as given.
     */
    private double cantidad;
    /**
     * Kept as free text; no parsing or format check happens in this class.
     */
    private String fecha;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    // Constructor vacío
    public Envio() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    // Constructor con parámetros completos
    public Envio(@NonNull String id, String productoCosechado, String destinatario, 
                 double cantidad, String fecha, String userId) {
        this.id = id;
        this.productoCosechado = productoCosechado;
        this.destinatario = destinatario;
        this.cantidad = cantidad;
        this.fecha = fecha;
        this.userId = userId;
        // A new shipment starts unsynced, with the construction time as its timestamp.
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    // Getters y Setters
    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getProductoCosechado() {
        return productoCosechado;
    }

    public void setProductoCosechado(String productoCosechado) {
        this.productoCosechado = productoCosechado;
        actualizarTimestamp();
    }

    public String getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(String destinatario) {
        this.destinatario = destinatario;
        actualizarTimestamp();
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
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
     * Does not touch the timestamp, so setting this to true after edits leaves ultimaActualizacion
     * unchanged.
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
     * Shared by all detail setters. For example, setDestinatario then setCantidad within the same
     * millisecond give one timestamp and leave sincronizado false.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Envio envio = (Envio) o;
        // Equality uses id alone, matching hashCode below.
        return id.equals(envio.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out userId and ultimaActualizacion.
        return "Envio{" +
                "id='" + id + '\'' +
                ", productoCosechado='" + productoCosechado + '\'' +
                ", destinatario='" + destinatario + '\'' +
                ", cantidad=" + cantidad +
                ", fecha='" + fecha + '\'' +
                ", sincronizado=" + sincronizado +
                '}';
    }
}
