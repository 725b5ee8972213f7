/*
 * Empties the shared ToServer alert queue and sends each queued frame through the inherited write
 * method, in the order pop returns them.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.queues.ToServer;

/**
 * <p>Title: AMConnector</p>
 * <p>Description: Extends Server Connector class.
 *  It is responsible for getting requests from ToServer alert queue
 * and sends to AM module</p>
 *
 **/
public class AMConnector extends ServerConnector {

    /**
     * AM Connector Class constructor which passes the parameters to super class
     *
     * @param IPs String Array of server IPs
     * @param port int
     * @param name String name
     * @param timeOut int
     * @param path int
     */
    public AMConnector(String[] IPs, int port, String name, int timeOut, int path) {
        // Passes the arguments on unchanged, with null for the superclass's sixth parameter.
        super(IPs, port, name, timeOut, path, null);
    }

    /**
     * Retrieves frames from alert queue and sends to AM module
     */
    @Override
    public void sendRealtimeRequest() {
        String sFrame = null;
        // The size is checked again on every pass, so frames queued while draining are also sent
        // before the method returns.
        while (ToServer.getAlertQueue().size() > 0) { //dispatch all single requests
            // The cast assumes the alert queue holds only String frames.
            sFrame = (String) ToServer.getAlertQueue().pop();
            write(sFrame);
            sFrame = null;
        }
        sFrame = null;
    }

}
