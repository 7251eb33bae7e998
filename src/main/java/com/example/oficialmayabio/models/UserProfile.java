/*
 * Holds a producer's profile as eleven fields that are set once through the full constructor and
 * read back only through getters, since there are no setters. Firebase serializes it by getter
 * name, so a stored profile carries keys such as productorName, encargadoName and superficieTotal,
 * which the account tests read back from users/<uid>/profile.
 */
package com.example.oficialmayabio.models;

import java.io.Serializable;

/**
 * The producer's profile, kept in Firebase under users/<uid>/profile (not in Room).
 */
public class UserProfile implements Serializable {
    private String userId;
    private String productorName;
    private String encargadoName;
    private String email;
    private String calle;
    private String numero;
    private String colonia;
    private String alcaldia;
    private String codigoPostal;
    /**
     * Kept as a double, so a surface typed as 12.5 is stored and read back from Firebase as the
     * number 12.5, not as text.
     */
    private double superficieTotal;
    /**
     * Kept as an int, unlike the surface, so a parcel count holds no fraction.
     */
    private int numeroParcelas;

    // Constructor vacío, para leerlo de Firebase
    public UserProfile() {
    }

    /**
     * Takes the address in five string parts and checks none of them, so any part may be null or
     * empty; one profile test stores a null codigoPostal and an empty alcaldia this way.
     */
    public UserProfile(String userId, String productorName, String encargadoName, String email,
                       String calle, String numero, String colonia, String alcaldia,
                       String codigoPostal, double superficieTotal, int numeroParcelas) {
        this.userId = userId;
        this.productorName = productorName;
        this.encargadoName = encargadoName;
        this.email = email;
        this.calle = calle;
        this.numero = numero;
        this.colonia = colonia;
        this.alcaldia = alcaldia;
        this.codigoPostal = codigoPostal;
        this.superficieTotal = superficieTotal;
        this.numeroParcelas = numeroParcelas;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductorName() {
        return productorName;
    }

    public String getEncargadoName() {
        return encargadoName;
    }

    public String getEmail() {
        return email;
    }

    public String getCalle() {
        return calle;
    }

    public String getNumero() {
        return numero;
    }

    public String getColonia() {
        return colonia;
    }

    public String getAlcaldia() {
        return alcaldia;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public double getSuperficieTotal() {
        return superficieTotal;
    }

    public int getNumeroParcelas() {
        return numeroParcelas;
    }
}
