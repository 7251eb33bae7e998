/*
 * Room row for a parcel drawn on a map, Serializable, with the same dirty tracking as the other
 * models. The full constructor flattens a list of LatLng points into the coordenadas text, and
 * getCoordenadasList parses that text back into points, so both sides must agree on ';' between
 * points and ',' between latitude and longitude. Equality and hashing use the id only.
 */
package com.example.oficialmayabio.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parcel drawn on the map. Its outline is kept as "lat,lng;lat,lng;..." in coordenadas. Content
 * setters update ultimaActualizacion and set sincronizado to false.
 */
@Entity(tableName = "parcela")
public class Parcela implements Serializable {
    @PrimaryKey
    @NonNull
    private String id;
    private String nombre;
    private double hectareas;
    private String coordenadas;
    private String userId;
    private boolean sincronizado;
    private long ultimaActualizacion;

    public Parcela() {
        this.sincronizado = false;
        this.ultimaActualizacion = System.currentTimeMillis();
    }

    /**
     * The points list must be non-null, since it is iterated; its order is kept in the text.
     */
    public Parcela(@NonNull String id, String nombre, double hectareas, List<LatLng> coordenadas, String userId) {
        this.id = id;
        this.nombre = nombre;
        this.hectareas = hectareas;
        // Two points (19.5, -88.1) and (19.6, -88.2) become "19.5,-88.1;19.6,-88.2"; an empty list
        // gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (LatLng punto : coordenadas) {
            // The separator goes before every point but the first, so the text has no trailing
            // ';'.
            if (sb.length() > 0) sb.append(';');
            sb.append(punto.latitude).append(',').append(punto.longitude);
        }
        this.coordenadas = sb.toString();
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

    public double getHectareas() {
        return hectareas;
    }

    public void setHectareas(double hectareas) {
        this.hectareas = hectareas;
        actualizarTimestamp();
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    /**
     * Stores the raw text unchecked; it must follow the lat,lng;lat,lng form or getCoordenadasList
     * throws on reading it.
     */
    public void setCoordenadas(String coordenadas) {
        this.coordenadas = coordenadas;
        actualizarTimestamp();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The outline as a new list, in the order it was drawn. */
    public List<LatLng> getCoordenadasList() {
        List<LatLng> puntos = new ArrayList<>();
        // Null or empty text yields an empty list instead of a parse error.
        if (coordenadas == null || coordenadas.isEmpty()) return puntos;
        // Each ';' piece is one point: "19.5,-88.1" gives LatLng(19.5, -88.1). A piece without a
        // comma throws ArrayIndexOutOfBoundsException and a piece that is not a number throws
        // NumberFormatException.
        for (String par : coordenadas.split(";")) {
            String[] latLng = par.split(",");
            puntos.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
        }
        return puntos;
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

    /**
     * Shared by all content setters, hectareas and outline included, so every such edit re-flags
     * the parcel.
     */
    private void actualizarTimestamp() {
        this.ultimaActualizacion = System.currentTimeMillis();
        this.sincronizado = false;
    }

    /**
     * Equal only for the same class and id; name, area and outline are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((Parcela) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
