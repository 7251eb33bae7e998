/*
 * Room row for a field activity, also Serializable, that tracks whether its content has been
 * synced. Every content edit stamps the time and flags the row, so
 * ActividadDao.getActividadesNoSincronizadas picks it up; only setSincronizado(true) marks it
 * synced again. Identity is the id alone.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Field activity done on a date. Content setters update ultimaActualizacion and set sincronizado
 * to false.
 */
@Entity(tableName = "actividades")
public class Actividad implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String fecha;
    private String actividad;
    private String detalles;
    private String userId;
    /**
     * False on creation and after any content edit; true only through setSincronizado.
     */
    private boolean sincronizado;
    /**
     * Milliseconds since the epoch, from System.currentTimeMillis, of creation or of the last
     * content edit.
     */
    private long ultimaActualizacion;

    /**
     * Leaves id null; setId must be called before storing, hashing or comparing, since equals and
     * hashCode dereference it.
     */
    public Actividad() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    public Actividad(@NonNull String id, String fecha, String actividad, String detalles, String userId) {
        this.id = id;
        this.fecha = fecha;
        this.actividad = actividad;
        this.detalles = detalles;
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

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
        actualizarTimestamp();
    }

    public String getActividad() {
        return actividad;
    }

    public void setActividad(String actividad) {
        this.actividad = actividad;
        actualizarTimestamp();
    }

    public String getDetalles() {
        return detalles;
    }

    public void setDetalles(String detalles) {
        this.detalles = detalles;
        actualizarTimestamp();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The owner is not treated as content: changing it keeps the flag and timestamp as they are.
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
     * Takes the time as given and leaves sincronizado alone, unlike the content setters.
     */
    public void setUltimaActualizacion(long ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }

    /**
     * Every content setter goes through here, so a newer timestamp always comes with a cleared
     * flag.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    /**
     * Equal only for the same class and id; all other fields are ignored, so two differing copies
     * of one row are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((Actividad) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
