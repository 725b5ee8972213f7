/*
 * Runs a TCP accept loop in its own thread that wraps each incoming socket in a RemoteClient and
 * keeps it in a shared list, and lets other code queue or write messages to clients picked by ID.
 * The constructor binds the server socket before starting the thread, so it blocks until the port
 * is bound. run() keeps calling EstablishConnection(), and rebuilds the socket whenever accept
 * fails. The send methods and removeClient all lock remoteClientLists, which is the one lock
 * guarding the list against the accept thread.
 */
package com.pelrivo.regional.xremote.remote;

import com.pelrivo.regional.utils.LogManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class RemoteConsoleListener extends Thread {

    /**
     * Set to the most recently constructed listener; getSharedInstance() returns it, or null
     * before any listener has been built.
     */
    private static RemoteConsoleListener self = null;
    public int port = 9020;
    /**
     * Passed unchanged to every RemoteClient this listener creates.
     */
    public int timeOut = 30000;
    protected ServerSocket serverSocket = null;
    protected boolean isServerRunning = false;
    /**
     * Every read or change of this list is done while holding the list itself as the lock.
     */
    public  ArrayList<RemoteClient> remoteClientLists = null;
    public ArrayList<RemoteClient> cmdReqClients = null;

    public RemoteConsoleListener(int port, int timeout, boolean useServer) {
        System.out.println("RemoteConsoleListener=" + port);
        ConsoleExecutor.isServer = useServer;
        this.port = port;
        timeOut = timeout;
        remoteClientLists = new ArrayList<RemoteClient>();
        cmdReqClients = new ArrayList<RemoteClient>(30);
        this.setName("<> Remote Console Listener");
        // The instance is published before the socket is bound and the thread is started, so
        // getSharedInstance() can see a listener that is not yet accepting.
        self = this;

        initializeServerSocket();

        this.start();
    }

    /**
     * Retries every 5 seconds until the port binds, and blocks the caller meanwhile. That caller
     * is the constructor at startup, and the listener thread after a failed accept.
     */
    public void initializeServerSocket() {
        if (serverSocket != null) {
            isServerRunning = true;
            return;
        }
        while (serverSocket == null) {
            try {
                serverSocket = new ServerSocket(port);
                LogManager.addToServerLog(getName() + " Server Connection Socket is Ready.");
                isServerRunning = true;
            } catch (IOException e) {
                serverSocket = null;
                isServerRunning = false;
                LogManager.addToServerLog("Error @ " + getName() + " -initializeServerSocket- " + e.getMessage() + "\n");
                sleepThread(5000);
            }
        }
    }


    /**
     * Returns false only when there is no server socket or accept() throws, which makes run()
     * close and rebind. A failure while wrapping the accepted socket is only logged and still
     * returns true, so the listener stays up.
     */
    public boolean EstablishConnection() {
        if (serverSocket == null)
            return false;

        Socket socket = null;
        try {
            // Blocks until a client connects.
            socket = serverSocket.accept();
        } catch (Exception e) {
            socket = null;
            return false;
        }
        if (socket != null) {
            try {
                setClient(socket);
            } catch (Exception e) {
                LogManager.addToServerLog("Error @ " + this.getName() + " -EstablishConnection- " + e.getMessage() + "\n");
            }
        }
        socket = null;
        return true;

    }


    public void setClient(Socket socket) {
        synchronized (remoteClientLists) {
            // "REMOTE_LISTENER" and timeOut are the same for every client accepted here.
            remoteClientLists.add(new RemoteClient(socket, "REMOTE_LISTENER", timeOut));
        }
    }



    /**
     * Loops forever. An exception thrown during one pass is printed and the next accept follows
     * straight away.
     */
    public void run() {
        boolean isActive = true;
        while (isActive) {
            try {
                if (!EstablishConnection()) {       // Server Socket fail
                    closeSocket();
                    initializeServerSocket();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }


    public void closeSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception e) {
            }	
        }
        serverSocket = null;
    }

    public static RemoteConsoleListener getSharedInstance() {
        return self;
    }


    public void removeClient(RemoteClient remoteClient) {
        synchronized (remoteClientLists) {
            remoteClientLists.remove(remoteClient);
        }
        // Logged after the lock is released, so the log call does not hold up the accept thread.
        LogManager.addToClientLog("Remote remoteClient removed = " + remoteClient.loginTime + ", name = " + remoteClient.name);
    }
    
    public  void sendToSelectedClient(String id, String msg) {
          RemoteClient client = null;
        synchronized (remoteClientLists) {
        // Nothing is sent when 100 or more clients are connected. IDs are matched ignoring case
        // and surrounding spaces in id, and every matching client gets the message, not just the
        // first.
        if (remoteClientLists.size() < 100) {
            for (int i = 0; i < remoteClientLists.size(); i++) {
                try {
                    client = remoteClientLists.get(i);
                    if (client.getClientID().equalsIgnoreCase(id.trim())) {
                        client.getClientOutQueue().add(ConsoleExecutor.prepareRemoteData(msg));

                    }
                    }  catch(Exception e){
                        e.printStackTrace();
                    }
                }
        }
        }
    }

    public  void sendZipToSelectedClient(String id, String msg) {
        System.out.println("New Zip File request written to Remote Client.....");
        System.out.println("msg.length() = "+msg.length());
        RemoteClient client = null;
        synchronized (remoteClientLists) {
        if (remoteClientLists.size() < 100) {
            for (int i = 0; i < remoteClientLists.size(); i++) {
                try {
                    client = remoteClientLists.get(i);
                    if (client.getClientID().equalsIgnoreCase(id.trim())) {
                        // Same lookup as sendToSelectedClient, but the text is wrapped by
                        // prepareRemoteLogData instead of prepareRemoteData.
                        client.getClientOutQueue().add(ConsoleExecutor.prepareRemoteLogData(msg));

                    }
                }  catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        }
    }

    public  void sendZipToSelectedClientFile(String id, Object msg) {
        System.out.println("New Zip File request written to Remote Client.....");
        RemoteClient client = null;
        synchronized (remoteClientLists) {
        if (remoteClientLists.size() < 100) {
            for (int i = 0; i < remoteClientLists.size(); i++) {
                try {
                    client = remoteClientLists.get(i);
                    if (client.getClientID().equalsIgnoreCase(id.trim())) {
                        // The object is queued as given. RemoteSender writes only String and
                        // byte[] items from an out queue, and skips any other type.
                        client.getClientOutQueue().add(msg);

                    }
                }  catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        }
    }
	
    /**
     * Unlike the other senders, this writes directly on the calling thread rather than through the
     * out queue. It locks the client so the writes are not split by other code that also locks it.
     */
    public void sendToSelectedClient(String id, byte[] zipFile) {
        RemoteClient client = null;
        synchronized (remoteClientLists) {
        if (remoteClientLists.size() < 100) {
            for (int i = 0; i < remoteClientLists.size(); i++) {
                try {
                    client = remoteClientLists.get(i);
                    if (client.getClientID().equalsIgnoreCase(id.trim())) {
                        System.out.println("Writing zip file to remote client..>>>");
                        if(zipFile != null) {
                            synchronized (client) {
                                client.writeZip(zipFile.length, zipFile, "MDS.sendPropertyFile", 56, null);
                                client.writeZip(0, zipFile, "sendPropertyFile", 56, null);
                            }
                        } else {
                            synchronized (client) {
                                client.writeZip(0, null, "sendPropertyFile", 56, null);
                            }
                        }

                    }
                }  catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        }
    }

}
