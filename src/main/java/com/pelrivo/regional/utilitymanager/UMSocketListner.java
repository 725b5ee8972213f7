/*
 * Accepts one connection per call and gives the socket to a new UMClient, whose constructor starts
 * that client's own reader thread. It returns false when there is no server socket or accept
 * fails, and true otherwise, even if client setup failed.
 */
package com.pelrivo.regional.utilitymanager;

import com.pelrivo.regional.common.Server;
import com.pelrivo.regional.utils.LogManager;

import java.net.Socket;

public class UMSocketListner extends Server {

    public UMSocketListner(int port, String sName, int path) {
        super(port, sName, path);
        LogManager.addToServerLog("UMSocketListner started...");        
    }

    public boolean EstablishConnection() {
        if (serverSocket == null) {
            return false;
        }
        Socket socket = null;
        try {
            socket = serverSocket.accept();
        } catch (Exception e) {
            return false;
        }
        try {
            new UMClient(socket);
        } catch (Exception ace) {
            LogManager.addToServerLog("Error @ " + serverName + " -EstablishConnection- " + ace.getMessage() + "\n");
        }
        return true;
    }
}
