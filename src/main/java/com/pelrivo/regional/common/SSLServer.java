package com.pelrivo.regional.common;

import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS listener thread. The constructor blocks until the server socket is bound, and only then
 * starts the accept loop.
 */
public class SSLServer extends Thread {

    protected SSLServerSocket serverSocket;   // Server Socket
    protected int iServerPort = 0;   // Server Port Number
    protected boolean isServerRunning = false;   // boolean value to determine if the server is running
    protected String serverName = null;
    protected int iPath = 0;

    protected String errorMessage = null;

    public SSLServer(int port, String sName, int path) {
        iPath = path;
        iServerPort = port;
        serverName = sName;
        // This call retries every 5 seconds with no limit. The constructor does not return, and
        // the thread does not start, until the port is open.
        initializeServerSocket();
        setPriority(8);
        start();
    }


    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        try {
            // Each pass accepts at most one connection, then pauses 10 ms. Only IOException is
            // caught inside EstablishConnection. Any other exception leaves this loop and ends the
            // thread, with the thread count decremented.
            while (isActive) {
                EstablishConnection();
                sleepThread(10);
            }
        } catch (Exception e) {
        }
        ThreadCounter.count--;
    }

    /**
     * This Method tries to initialize the Server Socket, unless it is already initialized
     * It uses the given port number
     */
    public void initializeServerSocket() {

        // Repeated calls reuse the socket that is already bound instead of binding the port again.
        if (serverSocket != null) {
            isServerRunning = true;
            return;
        } else {
            SSLServerSocketFactory sf = null;

            // Create the TrustManager's KeyStore object
            KeyManagerFactory kmf = null;
            KeyStore ksTrust = null;
            char[] passphrase = null;
            char[] passphraseTrust = null;
            SSLContext context = null;

            // A failed load or bind is logged and retried after 5000 ms. Each attempt builds the
            // factories and context afresh.
            while (serverSocket == null) {
                try {
                    sf = null;
                    kmf = KeyManagerFactory.getInstance("SunX509");
                    ksTrust = KeyStore.getInstance("JKS");

                    // The keystore and key passwords come from the settings, not from the code.
                    passphrase = Settings.getString("SSL_STORE_PASSWORD").toCharArray();
                    passphraseTrust = Settings.getString("SSL_KEY_PASSWORD").toCharArray();
                    ksTrust.load(new FileInputStream("system/keystore"), passphrase);

                    // The same keystore supplies both the server key and the trusted certificates.
                    kmf.init(ksTrust, passphraseTrust);
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
                    tmf.init(ksTrust);
                    context = SSLContext.getInstance("TLS");

                    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                    sf = context.getServerSocketFactory();

                    serverSocket = (SSLServerSocket) sf.createServerSocket(iServerPort);

                    LogManager.addToServerLog("Server Connection Socket is Ready!");
                    isServerRunning = true;

                } catch (Exception e) {
                    serverSocket = null;
                    isServerRunning = false;
                    errorMessage = "Error @ ServerSocketListener -initializeServerSocket- " + e.getMessage() + "\n";
                    LogManager.addToServerLog(errorMessage);
                    sleepThread(5000);
                }
            }
            sf = null;
            kmf = null;
            ksTrust = null;
            passphrase = null;
            passphraseTrust = null;
            context = null;
        }
    }

    /**
     * This method listens to clients and establishes connections requests from clients.
     */
    public void EstablishConnection() {
        Client client = null;
        SSLSocket connection = null;
        // This guards against a call before the socket is bound. No accept is attempted then.
        if (serverSocket == null) {
            return;
        }
        try {
            if (Settings.isConsoleOutEnabled == true) {
                System.out.println("Waiting for Clients");
            }
            connection = (SSLSocket) serverSocket.accept();
            // When the realtime path is not authenticated, connections are accepted and closed at
            // once. The exception is a back office server. Clients can only stay connected once
            // the upstream login has succeeded.
            if (!Settings.isBackOfficeServer && !Settings.isRealtimePathAuthenticated) {//only accept connection, if realtime path authenticated.
                connection.close();
            } else {
                if (Settings.isConsoleOutEnabled == true) {
                    System.out.println("Client Connected : " + connection.getInetAddress().toString());
                }
                // Client runs on its own thread, per its comment. This listener keeps no reference
                // to it.
                client = new Client(connection, "REAL_TIME", Settings.CLIENT_TIMEOUT, iPath, false); // Start Client, as a new thread
            }
        } catch (IOException ioe) {
            errorMessage = "Error @ ServerSocketListener -EstablishConnection- " + ioe.getMessage() + "\n";
            LogManager.addToServerLog(errorMessage);
            if (Settings.isConsoleOutEnabled == true) {
                System.out.println("Error connecting Client to the Server... " + ioe);
            }
        }
        client = null;
        connection = null;
    }

    /**
     * This Method makes the listener thread sleep for the given number of milli seconds
     *
     * @param iTime The number of milli seconds the listener thread should sleep
     */
    private static void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }
}
