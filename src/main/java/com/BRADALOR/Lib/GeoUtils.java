/*
 * Converts distances with one fixed factor; e.g. milesToKm(10) gives 16.09344.
 */
package com.BRADALOR.Lib;

/**
 * Static geographic helpers (distance units).
 */
public class GeoUtils {

    /** Kilometres in one statute mile. */
    private static final double KM_PER_MILE = 1.609344;

    private GeoUtils() {
    }

    public static double milesToKm(double miles) {
        return miles * KM_PER_MILE;
    }
}
