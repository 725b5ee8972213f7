/*
 * Holds public static int counters, all starting at zero, that any class may read or change.
 */
package com.pelrivo.regional.system;

public class ThreadCounter {
    public static int count = 0;
    public static int clientcount = 0;
    public static int clientcount2 = 0;
    public static int clientcount3 = 0;
    public static int clientcount4 = 0;
}
