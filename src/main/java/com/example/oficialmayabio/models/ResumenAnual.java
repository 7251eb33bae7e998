/*
 * Room row for a product's yearly summary, Serializable, that records whether its content has been
 * synced. Edits to the product name or either total stamp the time and clear sincronizado, so
 * ResumenAnualDao.getResumenesNoSincronizados returns the row again; id, userId and the sync
 * fields change without that effect. Identity is the id alone.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Yearly summary of one product: how much was produced and how much sold. Content setters update
 * ultimaActualizacion and set sincronizado to false.
 */
@Entity(tableName = "resumen_anual")
public class ResumenAnual implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String nombreProducto;
    /**
     * Independent of totalVendido: nothing here relates the two totals, so totalVendido may exceed
     * totalProducido or either may be negative.
     */
    private double totalProducido;
    private double totalVendido;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    public ResumenAnual() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    /**
     * New summaries start unsynchronised and stamped with the current time.
     */
    public ResumenAnual(@NonNull String id, String nombreProducto, double totalProducido, double totalVendido, String userId) {
        this.id = id;
        this.nombreProducto = nombreProducto;
        this.totalProducido = totalProducido;
        this.totalVendido = totalVendido;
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

    public String getNombreProducto() {
        return nombreProducto;
    }

    public void setNombreProducto(String nombreProducto) {
        this.nombreProducto = nombreProducto;
        actualizarTimestamp();
    }

    public double getTotalProducido() {
        return totalProducido;
    }

    public void setTotalProducido(double totalProducido) {
        this.totalProducido = totalProducido;
        actualizarTimestamp();
    }

    public double getTotalVendido() {
        return totalVendido;
    }

    public void setTotalVendido(double totalVendido) {
        this.totalVendido = totalVendido;
        actualizarTimestamp();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Owner is not content, so the flag and timestamp stay as they were.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    /**
     * Only this sets the flag to true; content setters reset it to false.
     */
    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public long getUltimaActualizacion() {
        return ultimaActualizacion;
    }

    /**
     * Direct write of the time, with no change to sincronizado.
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
     * Compares class and id only; summaries with the same id but different totals are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((ResumenAnual) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
