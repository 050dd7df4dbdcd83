/*
 * Collects unrelated static helpers that keep no state; the private constructor stops the class
 * from being instantiated.
 */
package com.BRADALOR.Lib;

/**
 * Static general helpers: sleeping a thread, bounding ints, hex digits, comparing doubles and
 * copying byte arrays.
 */
public class GenUtils {

    /** Two doubles closer than this are taken as equal by isSimilar. */
    private static final double SIMILAR_EPSILON = 0.000001;

    private GenUtils() {
    }

    /**
     * Sleeps the current thread; an interruption just ends the pause early.
     *
     * @param millis time to sleep in milliseconds (nothing for 0 or less)
     */
    public static void pause(long millis) {
        if (millis <= 0) {
            return;
        }
        // When sleep is interrupted, the exception clears the thread's interrupt status, so after
        // pause returns the caller cannot tell that an interrupt arrived.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // the pause is over
        }
    }

    /**
     * @return value limited to min..max, e.g. boundInt(150, 0, 100) is 100
     */
    public static int boundInt(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * @return the value 0..15 of a hex digit (either case), 0 for any other character
     */
    public static int hex2Byte(char c) {
        // Character.digit gives -1 for a non-hex character, which is turned into 0, so 'G' and '0'
        // both return 0.
        int val = Character.digit(c, 16);
        return (val < 0) ? 0 : val;
    }

    /** @return true when a and b differ by less than a millionth */
    public static boolean isSimilar(double a, double b) {
        // The tolerance is absolute, not relative to the size of the values, and a NaN on either
        // side always compares false.
        return Math.abs(a - b) < SIMILAR_EPSILON;
    }

    /** Copies len bytes from src[srcPos] to dst[dstPos]. */
    public static void byteArrayCopy(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
        // Overlapping ranges in one array are copied correctly, and out-of-range positions or
        // lengths throw IndexOutOfBoundsException.
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }
}
