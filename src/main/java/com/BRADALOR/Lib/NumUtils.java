/*
 * Pure static helpers over long bit masks and decimal rounding; nothing is kept between calls.
 */
package com.BRADALOR.Lib;

/**
 * Static number helpers: testing bits and rounding.
 */
public class NumUtils {

    private NumUtils() {
    }

    /**
     * @param bitNo bit number, 0 being the lowest
     * @return true when that bit of value is 1
     */
    public static boolean isBitSet(long value, int bitNo) {
        // Java takes shift distances modulo 64, so without this check bit 64 would read bit 0;
        // out-of-range bit numbers give false instead.
        if (bitNo < 0 || bitNo > 63) {
            return false;
        }
        return ((value >>> bitNo) & 1L) != 0;
    }

    /**
     * @param mask bit value(s), e.g. 4 for bit 2
     * @return true when value has any of the bits of mask
     */
    public static boolean isBitValueSet(long value, long mask) {
        return (value & mask) != 0;
    }

    /** @return value rounded half up to the given number of decimals */
    public static double roundDouble(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        // Math.round rounds halves toward positive infinity: roundDouble(1.25, 1) scales to 12.5,
        // rounds to 13 and gives 1.3, while -2.5 with 0 decimals gives -2.
        return Math.round(value * factor) / factor;
    }
}
