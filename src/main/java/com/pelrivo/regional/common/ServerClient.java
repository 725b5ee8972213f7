/*
 * Wraps an already connected socket as a Client that is treated as authenticated from the start
 * and fixed to path 1. The constructor sets up the preference tables, both outboxes and the
 * streams, registers the client in ClientStore, then starts this reading thread and a Sender for
 * the outbound side. Any failure during setup closes the client instead. run reads lines and
 * discards them until the connection is closed or a read error closes it.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.system.ThreadCounter;

import java.net.Socket;
import java.util.Hashtable;
import java.util.LinkedList;

public class ServerClient extends Client {

    public ServerClient(Socket socket, String name, int timeOut) {
        try {
            exchangePreferences = new Hashtable<>();
            symbolPreferences = new Hashtable<>();
            existingExchanges = new Hashtable<>();
            iPath = 1;
            outBox = new LinkedList<>();
            fastOutBox = new LinkedList<>();
            cSocket = socket;
            sName = name;
            iTimeOut = timeOut;
            lLastUpdated = System.currentTimeMillis();
            in = cSocket.getInputStream();
            out = cSocket.getOutputStream();
            sIP = this.cSocket.getInetAddress().toString();
            // Registration happens before the connected flag is set, and the Sender is started
            // last, after the outboxes and streams it polls have been assigned.
            ClientStore.getSharedInstance().add(this);
            isConnected = true;
            isAuthenticated = true;
            this.setPriority(Thread.NORM_PRIORITY + 3);
            this.start();
            new Sender(this);
        } catch (Exception e) {
            close("Establish Connection Failed! - " + e.toString());
        }
    }

    public void run() {
        String sFrame = null;
        ThreadCounter.count++;

        try {
            while (isConnected && isAuthenticated) {
                try {
                    // Each line is read into a new 64-character buffer. The frame returned is
                    // dropped, because incoming data only keeps the connection being read.
                    readBuffer = new com.pelrivo.regional.system.StringBuilder(64);
                    sFrame = readLine();
                    sFrame = null;
                } catch (Exception e) {
                    close("Read Error - " + e.toString());
                }
            }
        } catch (Exception e) {
        }

        ThreadCounter.count--;
    }

}
