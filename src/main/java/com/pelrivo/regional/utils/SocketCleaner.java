/*
 * Keeps the ServerSockets registered through addSocket and, when run as a thread, closes each one,
 * ignoring failures socket by socket. getSharedInstance lazily creates one shared instance, and
 * ThreadCounter.count is raised for the duration of run. The list is never cleared, so closed
 * sockets stay referenced.
 */
package com.pelrivo.regional.utils;

import com.pelrivo.regional.system.ThreadCounter;

import java.net.ServerSocket;
import java.util.ArrayList;

public class SocketCleaner extends Thread {

    private ArrayList socketList = new ArrayList();
    private static SocketCleaner self = null;

    public static SocketCleaner getSharedInstance() {
        if (self == null)
            self = new SocketCleaner();
        return self;
    }

    private SocketCleaner() {
    }

    public void addSocket(ServerSocket serverSocket) {
        socketList.add(serverSocket);
    }

    public void run() {
        ThreadCounter.count++;
        ServerSocket serverSocket = null;

        try {
            for (int i = 0; i < socketList.size(); i++) {
                try {
                    serverSocket = (ServerSocket) socketList.get(i);
                    if (serverSocket != null)
                        serverSocket.close();

                    serverSocket = null;
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
        }
        ThreadCounter.count--;
    }
}
