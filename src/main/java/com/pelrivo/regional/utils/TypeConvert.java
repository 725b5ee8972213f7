/*
 * Converts long and int values to big-endian byte arrays, most significant byte first, and reads
 * them back with the first byte sign-extended and later bytes taken as unsigned.
 */
package com.pelrivo.regional.utils;

/**
 * byte array conversion utilities.
 * Uses Big-Endian byte order.
 */
public class TypeConvert {
    public static byte[] asByteArray(long num) {
        byte[] array = new byte[8];

        /* working copy */
        long workingNum = num;
        // Fills from the last index backwards, shifting right by 8 on each pass; 0x0102L yields 00
        // 00 00 00 00 00 01 02.
        for (int i = array.length - 1; i >= 0; i--) {
            /* working byte */
            long byt = workingNum & 0xFF;
            // Convert any value > 127 to -128 -> 127
            byt = byt > 127 ? -256 + byt : byt;
            array[i] = (byte)byt;
            workingNum = workingNum >> 8;
        }
        return array;
    }
    public static long byteArrayToLong(byte[] b, int StartPos, int Len) {
                
        long longVal = 0;
        long tmpLong = 0;
        for (int i = 0; i < Len; i++) {
            tmpLong = (long) b[StartPos + i];
            // Only the first byte keeps its sign, so {-1, -1} gives -1*256+255 = -1. A Len above 8
            // overflows, Len 0 returns 0, and StartPos+Len beyond b.length throws
            // ArrayIndexOutOfBoundsException.
            tmpLong = (i > 0) & (tmpLong < 0) ? tmpLong + 256: tmpLong;
            longVal *= 256;
            longVal += tmpLong;
        }
        return longVal;

    }
    public static byte[] asByteArray(int num) {
        byte[] array = new byte[4];

        /* working copy */
        int workingNum = num;
        for (int i = array.length - 1; i >= 0; i--) {
            /* working byte */
            long byt = workingNum & 0xFF;
            // Convert any value > 127 to -128 -> 127
            byt = byt > 127 ? -256 + byt : byt;
            array[i] = (byte)byt;
            workingNum = workingNum >> 8;
        }
        return array;
    }
    public static int byteArrayToInt(byte[] b, int StartPos, int Len) {
        
        int intVal = 0;
        long tmpLong = 0;
        for (int i = 0; i < Len; i++) {
            tmpLong = (long) b[StartPos + i];
            tmpLong = (i > 0) & (tmpLong < 0) ? tmpLong + 256: tmpLong;
            intVal *= 256;
            // Compound += narrows the long sum to int; the bytes {1, 2} give 258.
            intVal += tmpLong;
        }
        return intVal;

    }

}
