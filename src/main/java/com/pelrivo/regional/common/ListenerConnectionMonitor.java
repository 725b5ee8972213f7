/*
 * Starts its own named thread on construction, then repeatedly calls observeListenerConnections
 * and sleeps 30 seconds; interrupted sleeps are ignored, so the loop never exits.
 */
package com.pelrivo.regional.common;

import java.util.Vector;

/**
 *
 *          This class periodically observes the Listener Channel connections.
 */
public class ListenerConnectionMonitor extends Thread {

    private Vector vecDirectCoupledExchanges = null;
    private Vector vecConnectedExchanges = null;

    public ListenerConnectionMonitor() {
        super ("<ListenerConnectionMonitor Thread>");
        //Start thread execution
        start();
    }

    public void run(){
        while (true) {
            observeListenerConnections();
            sleepMe();
        }
    }

    private void observeListenerConnections() {
    }

    public void sleepMe(){
        try {
            Thread.sleep (30000);
        }
        catch (Exception exception) {
            //Nothing to do
        }
    }
}
