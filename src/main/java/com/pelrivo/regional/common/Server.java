/*
 * Listens on one port on its own thread and wraps each accepted socket in a Client. The client is
 * REAL_TIME for path 1 and BACK_LOG for path 2. The constructor binds the socket, except when the
 * server type is 5 and the CM is not ready, and then starts the thread. run calls
 * EstablishConnection in an endless loop. Whenever that returns false because there is no socket
 * or accept failed, run binds the socket again. Accepted sockets are closed straight away unless
 * the client limit, the authentication path and the server-ready flag all allow the connection.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.netmon.NetMonComponent;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Server extends Thread {
    protected ServerSocket serverSocket = null;
    protected int iServerPort = 0;
    protected boolean isServerRunning = false;
    protected boolean isWebInterfacedServer = false;

    protected String serverName = null;
    protected int iPath = 0;
    protected String Key = null;
    protected String serverBindIp = null;

    public Server(int port, String sName, int path) {
        this(port, sName, path, null);
    }

    public Server(int port, String sName, int path, String serverBindIp) {
        iPath = path;
        iServerPort = port;
        serverName = sName;
        this.serverBindIp = serverBindIp;
        // Key is the port followed by ":1", for example "8080:1" for port 8080.
        Key = iServerPort + ":" + 1;
        // Ports 80 and 443 mark the clients created here as web-interfaced.
        isWebInterfacedServer = (iServerPort == 80 || iServerPort == 443);

        // With server type 5 and the CM not ready, the constructor leaves serverSocket null. The
        // first EstablishConnection then returns false, and run retries the bind once the CM is
        // ready.
        if (Settings.server == 5) {
            if (Settings.isCMReady) {
                initializeServerSocket();
            }
        } else {
            initializeServerSocket();
        }

        this.setPriority(Thread.NORM_PRIORITY + 3);
        this.start();
    }

    private void initializeServerSocket() {
        // If a socket already exists, the method only sets the running flag again and does not
        // bind a second one.
        if (serverSocket != null) {
            isServerRunning = true;
            return;
        }

        // The loop blocks the calling thread until a socket is bound or the process exits.
        while (serverSocket == null) {
            try {
                if (serverBindIp != null) {
                    try {
                        // A backlog of 0 makes ServerSocket use its default queue length.
                        serverSocket = new ServerSocket(iServerPort, 0, InetAddress.getByName(serverBindIp));
                        LogManager.addToServerLog("Server Bind to IP [" + serverBindIp + "]");
                        System.out.println("Server Bind to IP [" + serverBindIp + "]");
                    } catch (BindException e) {
                        // A bind failure on the configured IP falls back to listening on every
                        // local address. A BindException from that fallback reaches the outer
                        // handler and ends the process.
                        LogManager.addToServerLog("Server BindException. May be Due to binding [" + serverBindIp + "]. Creating genaral Server socket " + e);
                        serverSocket = new ServerSocket(iServerPort);
                    }
                } else {
                    serverSocket = new ServerSocket(iServerPort);
                }
                LogManager.addToServerLog(serverName + " Server Connection Socket is Ready.");
                isServerRunning = true;
                if (Settings.netMonEnabled) {
                    NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
                    if (localComp != null) {
                        localComp.setConnectionInfo(Settings.componentIP, iServerPort, 1, 1); // local server port open
                    }
                }
            } catch (BindException e) {
                serverSocket = null;
                isServerRunning = false;
                LogManager.addToServerLog("Error @ " + serverName + " -initializeServerSocket- " + e.getMessage() + "\n");
                LogManager.addToServerLog("Error @ " + serverName + " - Shutting Down Due to BindException" + "\n");
                LogManager.closeServerLog();
                LogManager.closeClientLog();
                System.exit(0);
            } catch (Exception e) {
                serverSocket = null;
                isServerRunning = false;
                LogManager.addToServerLog("Error @ " + serverName + " -initializeServerSocket- " + e.getMessage() + "\n");

                if (Settings.netMonEnabled) {
                    NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
                    if (localComp != null) {
                        localComp.setConnectionInfo(Settings.componentIP, iServerPort, 1, 0);
                    }
                }
                sleepThread(5000);
            }
        }
    }

    //Returns false if serverSocket is null or accepting fails
    public boolean EstablishConnection() {
        if (serverSocket == null) {
            return false;
        }

        Socket socket = null;

        try {

            // For server types 5 and 8, accept is skipped while the CM is not ready or the client
            // limit is reached. socket stays null and the method still returns true, so run only
            // re-enters without rebinding.
            if (Settings.server == 5
                    || Settings.server == 8) {
                if (Settings.isCMReady && isAceptingClients()) {
                    socket = serverSocket.accept();
                }
            } else {
                socket = serverSocket.accept();
            }
        } catch (Exception e) {
            LogManager.addToServerLog(serverName + " Error in Accepting Client " + e.getMessage());

            socket = null;
            return false;
        }
        if (socket != null) {
            try {
                // A back-office server skips the authentication-path check, but every server still
                // refuses connections until Settings.isServerReady is set.
                if (!Settings.isBackOfficeServer && !isAuthPathAuthenticated()) {
                    socket.close();
                } else {
                    if (!Settings.isServerReady) {
                        socket.close();
                    } else {
                        setClient(socket);
                    }
                }
            } catch (Exception e) {
                LogManager.addToServerLog("Error @ " + serverName + " -EstablishConnection- " + e.getMessage() + "\n");
            }
        }
        socket = null;
        return true;
    }

    private boolean isAceptingClients() {
        // The count at index 1 of the array is left out of the sum. For example, counts {10, 99,
        // 5, 0, 0, 3} give 18, and that is compared with clientsLimitSize.
        int[] clientSizes = ClientStore.getSharedInstance().getNoOfTWsSCMs();
        int allUsers = clientSizes[0] + clientSizes[2] + clientSizes[3] + clientSizes[4] + clientSizes[5];
        if (allUsers >= Settings.clientsLimitSize) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isAuthPathAuthenticated() {
        boolean status = false;
        // The local auth server counts only if serverAConnector is authenticated. Otherwise an
        // authenticated serverRConnector or a data reader connection is enough (for the intl CM,
        // which has no serverRConnector, its authenticated realtime path).
        if (Settings.isConnectedToLocalAuthServer && Pelrivo.getSharedInstance().serverAConnector.isAuthenticated) {
            status = true;
        } else if (Settings.isInternationalServer ? Settings.isRealtimePathAuthenticated
                : Pelrivo.getSharedInstance().serverRConnector.isAuthenticated || Settings.isConnectedToDataReader) {
            status = true;
        }
        return status;
    }

    public void setClient(Socket socket) {
        // Any path other than 1 or 2 creates no Client for the accepted socket.
        if (iPath == 1) { //For Real Time Client
            new Client(socket, "REAL_TIME", Settings.CLIENT_TIMEOUT, iPath, isWebInterfacedServer);
        } else if (iPath == 2) { //For Back Log Client
            new Client(socket, "BACK_LOG", Settings.CLIENT_TIMEOUT, iPath, isWebInterfacedServer);
        }
    }

    public void run() {
        ThreadCounter.count++;
        String data = null;
        boolean isActive = true;
        int counter = 0;

        try {
            while (isActive) {
                if (!EstablishConnection()) {
                    if (Settings.netMonEnabled) {
                        NetMonComponent localComp = NetMonConnectorNew.getInstance().getLocalComponent();
                        if (localComp != null) {
                            localComp.setConnectionInfo(Settings.componentIP, iServerPort, 1, 0);
                        }
                    }

                    if (Settings.server == 5) {
                        if (Settings.isCMReady) {
                            initializeServerSocket();
                        }
                    } else {
                        initializeServerSocket();
                    }
                }
                // The counter check runs about every hundred passes and adds a 10 ms sleep. This
                // throttles the loop while accepts are being skipped.
                if (counter > 100) {
                    counter = 0;
                    sleepThread(10);
                }

                counter++;
            }
        } catch (Exception e) {
            LogManager.addToServerLog("Error @ " + serverName + " -run- " + e.getMessage() + "\n");

        }

        ThreadCounter.count--;
    }

    public void stopServer() {
        isServerRunning = false;
    }

    /**
     * Nulling the field makes the next EstablishConnection return false, which makes run bind a
     * fresh socket.
     */
    public void closeSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception e) {
            }
        }
        serverSocket = null;
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }
}
