package com.example.oficialmayabio.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class AreaCalculator {

    // Raio médio da Terra em metros
    private static final double EARTH_RADIUS = 6371000.0;

    /**
     * Returns square meters on a sphere of radius EARTH_RADIUS. Vertices are taken in order and
     * the last joins back to the first, so the first point need not be repeated.
     */
    public static double computeArea(List<LatLng> path) {
        // A null path or fewer than three vertices encloses no area, so the result is zero.
        if (path == null || path.size() < 3) {
            return 0;
        }

        double area = 0.0;
        int numPoints = path.size();

        for (int i = 0; i < numPoints; i++) {
            // Pega o ponto atual e o próximo (lógica de fechar o polígono)
            int j = (i + 1) % numPoints;

            // Converte Lat/Lng de Graus para Radianos
            double lat1 = Math.toRadians(path.get(i).latitude);
            double lat2 = Math.toRadians(path.get(j).latitude);
            double lng1 = Math.toRadians(path.get(i).longitude);
            double lng2 = Math.toRadians(path.get(j).longitude);

            // Soma: (Lng2 - Lng1) * (2 + sin(Lat1) + sin(Lat2))
            area += (lng2 - lng1) * (2 + Math.sin(lat1) + Math.sin(lat2));
        }

        // Multiplica pelo raio da terra ao quadrado e divide por 2
        area = area * EARTH_RADIUS * EARTH_RADIUS / 2.0;

        // O resultado pode ser negativo dependendo do sentido (horário/anti-horário), usamos absoluto
        return Math.abs(area);
    }

    // Converte metros quadrados para hectares
    public static double convertToHectares(double squareMeters) {
        // One hectare is 10,000 square meters, so 25,000 becomes 2.5.
        return squareMeters / 10000.0;
    }
}
