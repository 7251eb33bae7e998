/*
 * Room row for a staff member, Serializable, that records whether its content has been synced.
 * Changes to name, role, type or date stamp the time and clear sincronizado, so
 * PersonalDao.getPersonalNoSincronizado returns the row; id, userId and the sync fields change
 * without that effect. Equality and hashing use id only.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Staff member with a role, a type (temporal or permanente) and the date of the record. Content
 * setters update ultimaActualizacion and set sincronizado to false.
 */
@Entity(tableName = "personal")
public class Personal implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String nombre;
    private String funcion;
    /**
     * Free text; nothing here restricts it to a fixed set of values.
     */
    private String tipo;
    private String fecha;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    public Personal() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    /**
     * Takes no owner, so userId stays null until setUserId is called.
     */
    public Personal(@NonNull String id, String nombre, String funcion, String tipo, String fecha) {
        this.id = id;
        this.nombre = nombre;
        this.funcion = funcion;
        this.tipo = tipo;
        this.fecha = fecha;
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

    public String getFuncion() {
        return funcion;
    }

    public void setFuncion(String funcion) {
        this.funcion = funcion;
        actualizarTimestamp();
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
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
     * Owner is not content: changing it keeps the flag and timestamp.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    /**
     * The only path that sets the flag to true; any later content edit clears it again.
     */
    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getUltimaActualizacion() {
        return ultimaActualizacion;
    }

    /**
     * Sets the time as given and does not touch sincronizado.
     */
    public void setUltimaActualizacion(long ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }

    /**
     * Both fields change together, so a newer timestamp always means the row is flagged for sync.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    /**
     * Same class and same id is enough; name, role and type are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((Personal) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
