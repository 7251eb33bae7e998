/*
 * Room row for a sowing, Serializable, that records whether its content has been synced. Edits to
 * crop, sowing date or seed amount stamp the time and clear sincronizado, so
 * SiembraDao.getSiembrasNoSincronizadas returns the row; id, userId and the sync fields change
 * without that effect. Identity is the id alone.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Sowing date of a crop and the amount of seed used. Content setters update ultimaActualizacion
 * and set sincronizado to false.
 */
@Entity(tableName = "siembras")
public class Siembra implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    /**
     * Plain text with no declared foreign key, so Room does not check that it names an existing
     * crop.
     */
    private String cultivo;
    private String fechaSiembra;
    /**
     * A double with no unit or range check.
     */
    private double cantidadSemilla;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    public Siembra() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    /**
     * The record starts unsynchronised and stamped with the current time.
     */
    public Siembra(@NonNull String id, String cultivo, String fechaSiembra, double cantidadSemilla, String userId) {
        this.id = id;
        this.cultivo = cultivo;
        this.fechaSiembra = fechaSiembra;
        this.cantidadSemilla = cantidadSemilla;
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

    public String getCultivo() {
        return cultivo;
    }

    public void setCultivo(String cultivo) {
        this.cultivo = cultivo;
        actualizarTimestamp();
    }

    public String getFechaSiembra() {
        return fechaSiembra;
    }

    public void setFechaSiembra(String fechaSiembra) {
        this.fechaSiembra = fechaSiembra;
        actualizarTimestamp();
    }

    public double getCantidadSemilla() {
        return cantidadSemilla;
    }

    public void setCantidadSemilla(double cantidadSemilla) {
        this.cantidadSemilla = cantidadSemilla;
        actualizarTimestamp();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Owner is not content, so the flag and timestamp stay as they are.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    /**
     * The only place the flag becomes true; content setters clear it again.
     */
    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getUltimaActualizacion() {
        return ultimaActualizacion;
    }

    /**
     * Sets the time as given without clearing sincronizado.
     */
    public void setUltimaActualizacion(long ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }

    /**
     * Shared by the three content setters so each edit both restamps and flags the row.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    /**
     * Equal only for the same class and id; crop, date and amount are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((Siembra) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
