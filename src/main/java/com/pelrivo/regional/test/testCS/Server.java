/*
 * Listens on TCP port 8003 in its own thread and hands each accepted socket to a new Client, which
 * runs its own reading thread. getInstance lazily creates one shared Server. Its constructor binds
 * the port, retrying every five seconds until it succeeds, and then starts the accept loop.
 * isServerRunning chooses between accepting and rebinding: stopService closes the socket and
 * clears the flag, so the next pass of run binds the port again. terminalList is the list
 * TerminalProcessor polls, and it is cleared on each bind.
 */
package com.pelrivo.regional.test.testCS;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class Server extends Thread {
    /**
     * Set on the first getInstance call and returned on every later one.
     */
    private static Server instance = null;
    private ArrayList terminalList;
    private boolean isServerRunning = false;
    private ServerSocket serverSocket;

    public static Server getInstance() {
        if (instance == null) {
            instance = new Server();
        }
        return instance;
    }

    public Server() {
        terminalList = new ArrayList(5);
        // Blocks the caller until the port is bound.
        createServerSocket();
        start();
    }

    private void createServerSocket() {
        if (serverSocket != null) {
            isServerRunning = true;
            return;
        }
        while (serverSocket == null) {
            try {
                serverSocket = new ServerSocket(8003);
                isServerRunning = true;
                terminalList.clear();
            } catch (Exception e) {
                isServerRunning = false;
                serverSocket = null;
                // A failed bind is retried after 5 seconds.
                sleepThread(5000);
            }
        }
    }

    public void run() {
        while (true) {
            if (isServerRunning) {
                establishConnection();
            } else {
                createServerSocket();
            }
        }
    }

    private void establishConnection() {
        try {
            System.out.println("Server Started..");
            // Blocks until a connection arrives. An IOException, including one caused by
            // stopService closing the socket, is swallowed and run loops again.
            Socket socket = serverSocket.accept();
            // The Client starts its own thread in its constructor.
            Client terminal = new Client(socket);
        } catch (IOException e) {
        }
    }

    public ArrayList getTerminalList() {
        return terminalList;
    }

    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
        }
    }

    public void stopService() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
                isServerRunning = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
