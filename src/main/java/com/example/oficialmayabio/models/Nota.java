/*
 * Holds one note, with a title, a date string and content, as a row of the nota table and as a
 * Serializable object. The string id is the primary key and the sole basis of equals and hashCode.
 * The title, date and content setters refresh ultimaActualizacion and clear sincronizado. id,
 * userId and the sync fields are stored with no side effect. There is no toString override, so
 * logging shows the default Object form.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "nota")
public class Nota implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String titulo;
    private String fecha;
    /**
     * Free text of any length; no limit is applied in this class.
     */
    private String contenido;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    // Constructor vacío
    public Nota() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    // Constructor con parámetros
    public Nota(@NonNull String id, String titulo, String fecha, String contenido, String userId) {
        this.id = id;
        this.titulo = titulo;
        this.fecha = fecha;
        this.contenido = contenido;
        this.userId = userId;
        this.sincronizado = false;
        // Both constructors give a new note sincronizado false and the current time.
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

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
        actualizarTimestamp();
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
        actualizarTimestamp();
    }

    public String getContenido() {
        return contenido;
    }

    /**
     * Example: editing contenido on a synced note flips sincronizado back to false and moves
     * ultimaActualizacion to now.
     */
    public void setContenido(String contenido) {
        this.contenido = contenido;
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

    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getUltimaActualizacion() {
        return ultimaActualizacion;
    }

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
        Nota nota = (Nota) o;
        // Equality ignores title and content, so two notes with the same id are equal.
        return id.equals(nota.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
