/*
 * Keeps one outbound connection to a server alive from its own thread, trying the configured
 * addresses in turn until one accepts and authenticates, then sending every frame waiting on the
 * real-time request queue every 100 ms. The constructor starts this thread and builds a
 * MarketDataReader on the same instance. The two sides share the connection flags:
 * setAuthentictionStatus ends the authentication wait inside connect. close resets those flags,
 * shuts the backlog connector and the streams, and pauses so that run can reconnect.
 */
package com.pelrivo.intl.conmgr;

import com.pelrivo.regional.datastore.GlobalPreferenceStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class RealTimeConnector extends Thread{
    protected String []serverIPs = null;
    protected int serverPort = 0;
    protected String serverName = null;
    /**
     * Starts at -1 so that the first getServerIP call moves it to 0 and picks the first address.
     */
    protected int currentServer = -1;

    protected Socket cSocket = null;
    protected InputStream in = null;
    protected OutputStream out = null;
    /**
     * A limit in milliseconds that checkTimer compares against the age of lLastUpdated.
     */
    protected int iTimeOut = 0;
    protected long lLastUpdated = 0;
    protected long lLastPulseSentTime = 0;
    protected boolean isConnected = false;
    public String sServerDescription = null;

    protected boolean isAuthenticated = false;
    /**
     * connect sets this back to true on every attempt, and only setAuthentictionStatus clears it,
     * which stops the wait loop in connect.
     */
    protected boolean isAuthenticating = true;
    public BackLogConnector blConnector = null;


    public RealTimeConnector(String []IPs, int port, String name, int timeOut) {
        this.serverIPs = IPs;
        this.serverPort = port;
        this.serverName = name;
        this.iTimeOut = timeOut;
        this.isConnected = false;
        this.setPriority(Thread.MAX_PRIORITY-2);
        this.start();
        new MarketDataReader(this);
    }

    public void run(){
        ThreadCounter.count++;
        while(true){
            // run never returns; connect itself sleeps after a failed attempt, so this loop does
            // not spin while no server is reachable.
            if (!isConnected){
                this.connect();
            } else {
                sendServerRequests();
                sleepThread(100);
            }
        }
    }

    public void sendServerRequests(){

        String sFrame = null;
        // Sends frames in the order they are popped and keeps going until the queue is empty, so a
        // burst of requests goes out in one pass.
        while(ToServer.getRealTimeRequestQueue().size() >0){
            sFrame = (String) ToServer.getRealTimeRequestQueue().pop();
            System.out.println(sFrame+"");
            write(sFrame);
            sFrame = null;
        }
        sFrame = null;
    }



    private void sendPulse(){
    }


    /**
     * Clears isAuthenticating for a failed reply as well, so connect stops waiting on any reply
     * and then reads isAuthenticated.
     */
    public void setAuthentictionStatus(boolean status){
        isAuthenticated = status;
        isAuthenticating = false;
    }

    public void connect() {
        String IP = getServerIP();
        int count = 0;
        try {
            cSocket = new Socket(IP,serverPort);
            in = cSocket.getInputStream();
            out = cSocket.getOutputStream();
            lLastUpdated = System.currentTimeMillis();
            isConnected = true;
            sServerDescription = serverName+" @ "+IP+":"+serverPort;

            LogManager.addToServerLog(sServerDescription+" Connected");

            isAuthenticating = true;
            write(getAuthenticationString());
            // wait up to 60 seconds for the authentication reply
            while (count<600 && isAuthenticating){
                count++;
                sleepThread(100);
            }

            // Runs whether or not a reply came; with no reply within the wait, isAuthenticated is
            // still false from close or from its initial value, so the socket is closed below.
            MarketDataStore.getSharedInstance().initExchangeStatus();
            Settings.isRealtimePathAuthenticated = isAuthenticated;
            if (!isAuthenticated){
                close("Authentication Failed... ");
            } else {
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("Authentication Successful !!! ");
                }
                // Preferences go out only after a successful login.
                GlobalPreferenceStore.getSharedInstance().sendPreferences();
            }
        } catch (Exception e) {
            // close only logs and waits for a socket that was opened, so a failed open is logged and waited for here.
            if (!isConnected) {
                LogManager.addToServerLog("Error Connecting to Server "+serverName+" @ "+IP+":"+serverPort+". - "+e.toString());
                sleepThread(5000);
            }
            close("Error Connecting to Server "+serverName+" @ "+IP+":"+serverPort+". - "+e.toString());
        }
        IP = null;
    }

    private String getAuthenticationString(){
        StringBuilder sbRequestBody = new StringBuilder();
        sbRequestBody.append("\u001b84\u0019");
        sbRequestBody.append(Settings.serverName);
        sbRequestBody.append("\u0019");
        sbRequestBody.append(Settings.serverName);
        sbRequestBody.append("\u0019");
        sbRequestBody.append(0);
        sbRequestBody.append("\u0019");
        sbRequestBody.append(Settings.serverVersion);
        sbRequestBody.append("\u0019");
        sbRequestBody.append(Settings.twVersion);
        sbRequestBody.append("\u0019");
        sbRequestBody.append("ABCDEFGHIJKL");
        sbRequestBody.append("\u0019");
        sbRequestBody.append(Settings.sessionID);
        sbRequestBody.append("\u001a");
        String frame = sbRequestBody.toString();
        sbRequestBody=null;
        return frame;
    }

    public void checkTimer(){
        long now = System.currentTimeMillis();
        // For example, with iTimeOut 30000 and lLastUpdated 31000 ms old, the connection closes.
        if ((now - lLastUpdated) >= iTimeOut){
            close(sServerDescription+" Read Time Out "+(now-lLastUpdated));
        }
    }


    public void close(String reason) {
        // Does nothing after the first call, including the pause, so repeated failures trigger
        // only one teardown.
        if (isConnected){
            LogManager.addToServerLog(reason);
            isConnected = false;
            isAuthenticated = false;
            MarketDataStore.getSharedInstance().initExchangeStatus();
            Settings.isRealtimePathAuthenticated = isAuthenticated;
            if (blConnector != null) {
                blConnector.close(reason);
            }
            blConnector = null;
            if (in != null) {
                try {
                    in.close();
                }catch (Exception e) {
                }
            }
            in = null;
            if (out != null) {
                try {
                    out.close();
                }catch (Exception e) {
                }
            }
            out = null;
            if (cSocket != null) {
                try {
                    cSocket.close();
                }catch (Exception e) {
                }
            }
            cSocket = null;
            // This pause is the reconnect back-off before run calls connect again.
            sleepThread(5000);
        }
    }

    public void sleepThread(int iTime){
        try{
            Thread.sleep(iTime);
        }catch (Exception e){
        }
    }

    public void write(String data) {
        if (data == null) {
            return;
        }
        // Every frame ends with a newline; getBytes uses the platform default charset.
        data = data + "\n";
        try {
            out.write(data.getBytes());
        } catch (Exception e) {
            close("Write Error - "+sServerDescription+" - "+e.toString());
        }
    }

    /**
     * Round-robin selection: with three addresses, successive calls return indexes 0, 1, 2, 0. A
     * null or empty list throws inside the try, so the method returns null. The chosen address is
     * also published in Settings.currentServerIP.
     */
    public String getServerIP(){
        currentServer++;
        try {
            if (currentServer == serverIPs.length) {
                currentServer = 0;
            }
            Settings.currentServerIP = serverIPs[currentServer];
            return Settings.currentServerIP;
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns one byte in the range 0–255; a missing stream or end of stream raises IOException.
     */
    public int readInt() throws IOException {
        if (in == null) {
            throw new IOException();
        }
        int i = in.read();
        if (i == -1) {
            throw new IOException();
        }
        return i;
    }

    public boolean isActive(){
        if (blConnector == null){
            return false;
        } else {
            return blConnector.isActive;
        }
    }
}
