/*
 * Holds one supply-input record for the insumos table, with a name, a date string, a quantity and
 * a separate yearly total. It is a Room entity keyed by a string id and Serializable for transfer
 * between components. Detail setters flag the row as changed by refreshing ultimaActualizacion and
 * clearing sincronizado. id, userId and the sync fields are stored without that side effect.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "insumos")
public class Insumo implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String nombreInsumo;
    private String fecha;
    private double cantidad;
    /**
     * Stored on its own; setCantidad does not add to it. For example, cantidad 5 and an earlier
     * totalAnual 20 stay 5 and 20 until setTotalAnual(25) is called, so a caller that tracks the
     * yearly sum must update it separately.
     */
    private double totalAnual;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    // Constructor vacío
    public Insumo() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    // Constructor con parámetros completos
    public Insumo(@NonNull String id, String nombreInsumo, String fecha, 
                 double cantidad, double totalAnual, String userId) {
        this.id = id;
        this.nombreInsumo = nombreInsumo;
        this.fecha = fecha;
        this.cantidad = cantidad;
        this.totalAnual = totalAnual;
        this.userId = userId;
        this.sincronizado = false;
        // Construction counts as a change: the new object starts unsynced and is stamped with the
        // current time.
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

    public String getNombreInsumo() {
        return nombreInsumo;
    }

    public void setNombreInsumo(String nombreInsumo) {
        this.nombreInsumo = nombreInsumo;
        actualizarTimestamp();
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
        actualizarTimestamp();
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
        actualizarTimestamp();
    }

    public double getTotalAnual() {
        return totalAnual;
    }

    public void setTotalAnual(double totalAnual) {
        this.totalAnual = totalAnual;
        actualizarTimestamp();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Reassigning the owner does not mark the record unsynced.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getUltimaActualizacion() {
        return ultimaActualizacion;
    }

    /**
     * Lets a caller restore a saved timestamp. Any later detail setter overwrites it with the
     * current time.
     */
    public void setUltimaActualizacion(long ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }

    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Insumo insumo = (Insumo) o;
        // Only the id decides equality; quantity and dates are ignored.
        return id.equals(insumo.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // userId and ultimaActualizacion are not shown.
        return "Insumo{" +
                "id='" + id + '\'' +
                ", nombreInsumo='" + nombreInsumo + '\'' +
                ", fecha='" + fecha + '\'' +
                ", cantidad=" + cantidad +
                ", totalAnual=" + totalAnual +
                ", sincronizado=" + sincronizado +
                '}';
    }
}
