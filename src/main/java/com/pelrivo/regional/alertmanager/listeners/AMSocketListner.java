/*
 * Accepts client connections for the alert manager on the socket opened by Server and hands each
 * accepted socket to a new AMClient.
 */
package com.pelrivo.regional.alertmanager.listeners;

import com.pelrivo.regional.alertmanager.AMClient;
import com.pelrivo.regional.common.Server;
import com.pelrivo.regional.utils.LogManager;

import java.net.Socket;

public class AMSocketListner extends Server {

    public AMSocketListner(int port, String sName, int path) {
        super (port, sName, path);
    }

    /**
     * Returns false only when there is no server socket or accept fails; a failure while building
     * the AMClient is logged and still returns true.
     */
    public boolean EstablishConnection() {
        if (serverSocket == null) {
            return false;
        }

        Socket socket;
        try {
            socket = serverSocket.accept();
        } catch (Exception e) {
            return false;
        }

        try {
            new AMClient(socket);
        } catch (Exception e) {
            LogManager.addToServerLog("Error @ " + serverName + " -EstablishConnection- " + e.getMessage() + "\n");
        }

        return true;
    }

}
