/*
 * Room row for a stock of seed, Serializable, that records whether its content has been synced.
 * Edits to name, amount, unit, acquisition date or origin stamp the time and clear sincronizado,
 * so SemillaDao.getSemillasNoSincronizadas returns it; id, userId and the sync fields change
 * without that effect. Equality and hashing use the id only.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Seed stock: amount, unit, date of acquisition and origin. Content setters update
 * ultimaActualizacion and set sincronizado to false.
 */
@Entity(tableName = "semillas")
public class Semilla implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String nombre;
    /**
     * Read together with unidadMedida, since the number alone has no unit; no range is checked, so
     * zero or negative amounts are kept.
     */
    private double cantidad;
    /**
     * Free text; changing the unit does not rescale cantidad.
     */
    private String unidadMedida;
    /**
     * Kept as text with no date parsing or format check.
     */
    private String fechaAdquisicion;
    private String origen;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    public Semilla() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    /**
     * Full constructor; the record starts unsynchronised and stamped with the current time.
     */
    public Semilla(@NonNull String id, String nombre, double cantidad, String unidadMedida, String fechaAdquisicion, String origen, String userId) {
        this.id = id;
        this.nombre = nombre;
        this.cantidad = cantidad;
        this.unidadMedida = unidadMedida;
        this.fechaAdquisicion = fechaAdquisicion;
        this.origen = origen;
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

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
        actualizarTimestamp();
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
        actualizarTimestamp();
    }

    public String getUnidadMedida() {
        return unidadMedida;
    }

    public void setUnidadMedida(String unidadMedida) {
        this.unidadMedida = unidadMedida;
        actualizarTimestamp();
    }

    public String getFechaAdquisicion() {
        return fechaAdquisicion;
    }

    public void setFechaAdquisicion(String fechaAdquisicion) {
        this.fechaAdquisicion = fechaAdquisicion;
        actualizarTimestamp();
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
        actualizarTimestamp();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Owner is not content: no restamp and no change to the flag.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    /**
     * Only way to set the flag to true; any later content edit sets it back to false.
     */
    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getUltimaActualizacion() {
        return ultimaActualizacion;
    }

    /**
     * Writes the time directly, leaving sincronizado as it is.
     */
    public void setUltimaActualizacion(long ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }

    /**
     * Used by all five content setters, so a newer timestamp always comes with a cleared flag.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    /**
     * Same class and id is enough; amounts and units are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((Semilla) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
