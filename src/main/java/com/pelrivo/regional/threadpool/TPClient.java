/*
 * Base thread that exposes how many clients it currently serves.
 */
package com.pelrivo.regional.threadpool;

public class TPClient extends Thread {


    protected int currentPopulation;


    public int getCurrentPopulation() {
        return currentPopulation;
    }

}
