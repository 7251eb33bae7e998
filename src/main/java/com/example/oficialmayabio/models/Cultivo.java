/*
 * Holds one crop record for the cultivos table: product and variety names, an area figure and
 * three per-year numbers, each a double. It is a Room entity keyed by a string id and Serializable
 * for passing between components. Detail setters update ultimaActualizacion and clear sincronizado
 * through actualizarTimestamp. id, userId and the sync fields are plain stores that leave the
 * row's changed state alone. Identity in equals and hashCode rests on id alone.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "cultivos")
public class Cultivo implements Serializable {
    /**
     * Must be set by the caller before the object is saved or compared, since both equals and
     * hashCode read it directly.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String productoCultivo;
    private String variedad;
    /**
     * Primitive doubles default to 0.0 when the empty constructor is used, so an unset area reads
     * as zero rather than missing.
     */
    private double hectareasAgroecologico;
    private double primerAnio;
    private double segundoAnio;
    private double tercerAnio;
    private String userId;      // Campo para el usuario asociado
    private boolean sincronizado;
    private long ultimaActualizacion;

    // Constructor vacío
    public Cultivo() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    // Constructor con parámetros completos
    public Cultivo(@NonNull String id, String productoCultivo, String variedad, 
                  double hectareasAgroecologico, double primerAnio, double segundoAnio, 
                  double tercerAnio, String userId) {
        this.id = id;
        this.productoCultivo = productoCultivo;
        this.variedad = variedad;
        this.hectareasAgroecologico = hectareasAgroecologico;
        this.primerAnio = primerAnio;
        this.segundoAnio = segundoAnio;
        this.tercerAnio = tercerAnio;
        this.userId = userId;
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

    public String getProductoCultivo() {
        return productoCultivo;
    }

    public void setProductoCultivo(String productoCultivo) {
        this.productoCultivo = productoCultivo;
        actualizarTimestamp();
    }

    public String getVariedad() {
        return variedad;
    }

    public void setVariedad(String variedad) {
        this.variedad = variedad;
        actualizarTimestamp();
    }

    public double getHectareasAgroecologico() {
        return hectareasAgroecologico;
    }

    public void setHectareasAgroecologico(double hectareasAgroecologico) {
        this.hectareasAgroecologico = hectareasAgroecologico;
        actualizarTimestamp();
    }

    public double getPrimerAnio() {
        return primerAnio;
    }

    /**
     * Each of the three year values is stored independently. Nothing here sums them or checks them
     * against hectareasAgroecologico.
     */
    public void setPrimerAnio(double primerAnio) {
        this.primerAnio = primerAnio;
        actualizarTimestamp();
    }

    public double getSegundoAnio() {
        return segundoAnio;
    }

    public void setSegundoAnio(double segundoAnio) {
        this.segundoAnio = segundoAnio;
        actualizarTimestamp();
    }

    public double getTercerAnio() {
        return tercerAnio;
    }

    public void setTercerAnio(double tercerAnio) {
        this.tercerAnio = tercerAnio;
        actualizarTimestamp();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * userId is not a tracked detail, so reassigning it does not flag the row for sync.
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
     * Takes the timestamp as given, which lets a row loaded from storage keep its saved time
     * instead of the time the object was built.
     */
    public void setUltimaActualizacion(long ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }

    /**
     * Called after every detail change. For example, setVariedad at 1000 ms epoch time leaves
     * ultimaActualizacion at 1000 and sincronizado false, even if it was true before.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Cultivo cultivo = (Cultivo) o;
        return id.equals(cultivo.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // Includes every field except userId and ultimaActualizacion.
        return "Cultivo{" +
                "id='" + id + '\'' +
                ", productoCultivo='" + productoCultivo + '\'' +
                ", variedad='" + variedad + '\'' +
                ", hectareasAgroecologico=" + hectareasAgroecologico +
                ", primerAnio=" + primerAnio +
                ", segundoAnio=" + segundoAnio +
                ", tercerAnio=" + tercerAnio +
                ", sincronizado=" + sincronizado +
                '}';
    }
}
