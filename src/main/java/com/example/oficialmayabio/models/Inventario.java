/*
 * Holds one inventory movement for the inventario table: a product, the quantity coming in, the
 * quantity going out, the remaining stock, a date and a responsible person. It is a Room entity
 * keyed by a string id and Serializable for passing between components. Each of the three
 * quantities is a separate stored value, and the class never computes one from the others. Detail
 * setters stamp the change time and clear the synced flag, while id, userId and the sync fields
 * are set plainly.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "inventario")
public class Inventario implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String producto;
    private double cantidadEntra;
    private double cantidadSale;
    /**
     * Not derived here. With cantidadEntra 10 and cantidadSale 4, it still holds whatever was set,
     * so code that wants 6 must compute it and call setQuedaInventario.
     */
    private double quedaInventario;
    private String fecha;
    private String responsable;
    private String userId;
    private boolean sincronizado;
    /**
     * Epoch milliseconds. Together with sincronizado, it shows whether the row changed after its
     * last sync mark.
     */
    private long ultimaActualizacion;

    // Constructor vacío
    public Inventario() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    // Constructor con parámetros completos
    public Inventario(@NonNull String id, String producto, double cantidadEntra, 
                     double cantidadSale, double quedaInventario, 
                     String fecha, String responsable, String userId) {
        this.id = id;
        this.producto = producto;
        this.cantidadEntra = cantidadEntra;
        this.cantidadSale = cantidadSale;
        this.quedaInventario = quedaInventario;
        this.fecha = fecha;
        this.responsable = responsable;
        this.userId = userId;
        this.sincronizado = false;
        // Quantities and stock passed here are stored without checks, so a negative or
        // inconsistent stock is kept as given.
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

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
        actualizarTimestamp();
    }

    public double getCantidadEntra() {
        return cantidadEntra;
    }

    public void setCantidadEntra(double cantidadEntra) {
        this.cantidadEntra = cantidadEntra;
        actualizarTimestamp();
    }

    public double getCantidadSale() {
        return cantidadSale;
    }

    public void setCantidadSale(double cantidadSale) {
        this.cantidadSale = cantidadSale;
        actualizarTimestamp();
    }

    public double getQuedaInventario() {
        return quedaInventario;
    }

    /**
     * Like the other detail setters, this resets sincronizado to false even when the new value
     * equals the old one.
     */
    public void setQuedaInventario(double quedaInventario) {
        this.quedaInventario = quedaInventario;
        actualizarTimestamp();
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
        actualizarTimestamp();
    }

    public String getResponsable() {
        return responsable;
    }

    public void setResponsable(String responsable) {
        this.responsable = responsable;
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
     * Any detail setter called after this sets the flag back to false.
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
     * Uses the wall clock, so timestamps follow changes to the device time.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Inventario inventario = (Inventario) o;
        // Identity is the id alone, consistent with hashCode.
        return id.equals(inventario.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // userId and ultimaActualizacion are left out.
        return "Inventario{" +
                "id='" + id + '\'' +
                ", producto='" + producto + '\'' +
                ", cantidadEntra=" + cantidadEntra +
                ", cantidadSale=" + cantidadSale +
                ", quedaInventario=" + quedaInventario +
                ", fecha='" + fecha + '\'' +
                ", responsable='" + responsable + '\'' +
                ", sincronizado=" + sincronizado +
                '}';
    }
}
