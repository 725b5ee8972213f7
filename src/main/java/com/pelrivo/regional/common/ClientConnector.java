/*
 * Runs a thread, started from the constructor, that opens a server socket connection whenever
 * ClientStore is empty and otherwise checks again every 100 ms. Each successful connect hands the
 * socket to a new ServerClient marked REAL_TIME and requests its snapshot send. Failures are
 * passed to close with a message naming the server, address and port. The connection fields it
 * sets are inherited from ServerConnector.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

public class ClientConnector extends ServerConnector {

    public ClientConnector(String[] IPs, int port, String name, int timeOut) {
        serverIPs = IPs;
        serverPort = port;
        serverName = name;
        iTimeOut = timeOut;
        isConnected = false;
        // With name "feed" and port 9000, Key becomes "feed:9000:0".
        Key = serverName + ":" + serverPort + ":" + 0;
        this.setPriority(Thread.MAX_PRIORITY - 2);
        start();
    }

    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        try {
            while (isActive) {
                // A new connection is attempted only while ClientStore holds no entries, so an
                // active client suppresses reconnects.
                if (ClientStore.getSharedInstance().size() == 0) {
                    connect();
                } else {
                    sleepThread(100);
                }
            }
        } catch (Exception ex) {
        }
        ThreadCounter.count--;
    }

    public void connect() {
        IP = getServerIP();
        ServerClient client;
        try {
            cSocket = createSocket(IP, serverPort);
            in = cSocket.getInputStream();
            out = cSocket.getOutputStream();
            lLastUpdated = System.currentTimeMillis();
            isConnected = true;
            iReceived = 0;

            sServerDescription = serverName + " @ " + IP + ":" + serverPort;
            LogManager.addToServerLog(sServerDescription + " Connected");
            client = new ServerClient(cSocket, "REAL_TIME", Settings.CLIENT_TIMEOUT);
            client.setSnapshotSend();
        } catch (Exception e) {
            close("Error Connecting to Server " + serverName + " @ " + IP + ":" + serverPort + ". - " + e.toString());
        }
        // Only the local reference is dropped; the ServerClient keeps its own reference to the
        // socket.
        client = null;
    }
}
