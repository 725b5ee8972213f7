/*
 * Declares the getter for how many clients a pool thread serves.
 */
package com.pelrivo.regional.threadpool;

public interface TPClientInterface {

    public int getCurrentPopulation();
}
