/*
 * Holds one harvest record as a Room row in the cosechas table and as a Serializable object that
 * can be passed between components. Its string id is the primary key and the only input to equals
 * and hashCode. Each setter for a harvest detail stamps ultimaActualizacion with the current time
 * and clears sincronizado, marking the row as changed. id, userId and the two sync fields are set
 * without that side effect.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "cosechas")
public class Cosecha implements Serializable {
    /**
     * The caller must supply the key. Nothing here generates one, and the empty constructor leaves
     * it unset.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String nombreParcela;
    private String nombreProducto;
    private double cantidadCosechada;
    private String fecha;
    private String responsableCosecha;
    private String userId;
    /**
     * false means the row has local changes not yet marked as synced. Both constructors and every
     * detail setter set it to false.
     */
    private boolean sincronizado;
    /**
     * Epoch milliseconds from System.currentTimeMillis, taken at construction or at the last
     * detail change.
     */
    private long ultimaActualizacion;

    // Constructor vacío
    public Cosecha() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    // Constructor con parámetros completos
    public Cosecha(@NonNull String id, String nombreParcela, String nombreProducto, 
                  double cantidadCosechada, String fecha, String responsableCosecha, 
                  String userId) {
        this.id = id;
        this.nombreParcela = nombreParcela;
        this.nombreProducto = nombreProducto;
        this.cantidadCosechada = cantidadCosechada;
        this.fecha = fecha;
        this.responsableCosecha = responsableCosecha;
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

    public String getNombreParcela() {
        return nombreParcela;
    }

    public void setNombreParcela(String nombreParcela) {
        this.nombreParcela = nombreParcela;
        actualizarTimestamp();
    }

    public String getNombreProducto() {
        return nombreProducto;
    }

    public void setNombreProducto(String nombreProducto) {
        this.nombreProducto = nombreProducto;
        actualizarTimestamp();
    }

    public double getCantidadCosechada() {
        return cantidadCosechada;
    }

    public void setCantidadCosechada(double cantidadCosechada) {
        this.cantidadCosechada = cantidadCosechada;
        actualizarTimestamp();
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
        actualizarTimestamp();
    }

    public String getResponsableCosecha() {
        return responsableCosecha;
    }

    public void setResponsableCosecha(String responsableCosecha) {
        this.responsableCosecha = responsableCosecha;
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
     * Stores the flag as given. Calling any detail setter afterwards resets it to false, so mark a
     * row synced only after its last edit.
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
     * Example: setCantidadCosechada(12.5) stores 12.5, then this sets ultimaActualizacion to the
     * current millis and sincronizado to false.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Cosecha cosecha = (Cosecha) o;
        // Compares ids only, so two copies of one row with different quantities or dates are
        // equal. hashCode matches, so sets and maps key on id.
        return id.equals(cosecha.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // Omits userId and ultimaActualizacion.
        return "Cosecha{" +
                "id='" + id + '\'' +
                ", nombreParcela='" + nombreParcela + '\'' +
                ", nombreProducto='" + nombreProducto + '\'' +
                ", cantidadCosechada=" + cantidadCosechada +
                ", fecha='" + fecha + '\'' +
                ", responsableCosecha='" + responsableCosecha + '\'' +
                ", sincronizado=" + sincronizado +
                '}';
    }
}
