package com.pelrivo.intl.conmgr;

import com.pelrivo.intl.common.INTLRequest;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class BackLogConnector extends Thread {

    private RealTimeConnector rtConnector;
    private boolean isConnected = false;
    private String connectKey = null;
    public String sServerDescription = null;
    private Socket cSocket = null;
    private InputStream in = null;
    private OutputStream out = null;
    protected String serverName = null;
    protected long lLastUpdated = 0;
    public boolean isActive = false;

    public BackLogConnector(RealTimeConnector rtConnector, String key) {
        serverName = "BackLogConnector";
        this.rtConnector = rtConnector;
        this.rtConnector.blConnector = this;
        this.connectKey = key;
        this.isConnected = false;
        setPriority(Thread.NORM_PRIORITY + 3);
        start();
    }

    @Override
    public void run() {
        ThreadCounter.count++;
        connect();
        read();
        sleepThread(5000);
        ThreadCounter.count--;
    }

    /**
     * This method makes a socket connection to the given server.
     */
    public void connect() {
        String IP = Settings.currentServerIP;
        int count = 0;
        try {
            cSocket = new Socket(IP, Settings.serverBLPort);
            in = cSocket.getInputStream();
            out = cSocket.getOutputStream();
            lLastUpdated = System.currentTimeMillis();
            isConnected = true;
            sServerDescription = serverName + " @ " + IP + ":" + Settings.serverBLPort;
            LogManager.addToServerLog(sServerDescription + " Connected");
            write(getAuthenticationString());
        } catch (Exception e) {
            close("Error Connecting to Server " + serverName + " @ " + IP + ":" + Settings.serverBLPort + ". - " +
                    e.toString());
        }
        IP = null;
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

    /**
     * This methods closes a socket connection to the server.
     */
    public void close(String reason) {
        if (isConnected) {
            isActive = false;
            LogManager.addToServerLog(reason);
            isConnected = false;
            MarketDataStore.getSharedInstance().initExchangeStatus();
            if (rtConnector != null) {
                rtConnector.close(reason);
            }
            rtConnector = null;
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            in = null;
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            out = null;
            if (cSocket != null) {
                try {
                    cSocket.close();
                } catch (Exception e) {
                }
            }
            cSocket = null;
            sleepThread(5000);
        }
    }

    /**
     * This method writes data to the Server.
     */
    public void write(String data) {
        if (data == null) {
            return;
        }
        data += "\n";
        try {
            out.write(data.getBytes()); // Writing data with LF added
        } catch (Exception e) {
            close("Write Error - " + sServerDescription + " - " + e.toString());
        }
    }

    private String getAuthenticationString() {
        return "\u001b84\u0019" +
                connectKey + "\u001a";
    }

    private void read() { //Reading data From Server Graph Data Port
        if (Settings.isConsoleOutEnabled) {
            System.out.println("Start Reading Data from Graph Data Port...");
        }
        int iAscii;
        int iSize;
        com.pelrivo.regional.system.StringBuilder token;
        byte[] bData;
        while (isConnected) {
            try {
                // 27 starts a frame, 25 ends a field, 26 ends a record
                iAscii = readInt();
                if (iAscii != 27) {
                    continue;
                }
                iAscii = readInt();
                token = new com.pelrivo.regional.system.StringBuilder();
                while (iAscii != 25) {
                    token.append((char) iAscii);
                    iAscii = readInt();
                }
                int objType = Integer.parseInt(token.toString());
                isActive = true;
                token = null;
                switch (objType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 26:

                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = readInt();
                        while (iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = readInt();
                        }
                        break;

                    case 45:
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = readInt();
                        while (iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = readInt();
                        }
                        processSymbolSearchResponse(token.toString());
                        break;
                    case 103:
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = readInt();
                        while (iAscii != 25) {
                            token.append((char) iAscii);
                            iAscii = readInt();
                        }
                        token = null;
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = readInt();
                        while (iAscii != 25 && iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = readInt();
                        }

                        iSize = Integer.parseInt(token.toString());
                        token = null;
                        bData = null;
                        int i;
                        if (iSize > 0) {
                            ByteArrayOutputStream received = new ByteArrayOutputStream();
                            for (i = 0; i < iSize; i++) {
                                received.write(readInt());
                                if ((i % 1000) == 0 && Settings.isConsoleOutEnabled) {
                                    System.out.print("\b\b\b\b\b\b" + (i * 100 / iSize) + "%");
                                }
                            }
                            bData = received.toByteArray();
                            received = null;
                            if (Settings.isConsoleOutEnabled) {
                                System.out.println("\b\b\b\b\b\b" + (i * 100 / iSize) + "%");
                            }
                        }
                        break;
                    case 104:
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = readInt();
                        while (iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = readInt();
                        }
                        break;
                    default: //else discard the characters
                        token = new com.pelrivo.regional.system.StringBuilder();
                        iAscii = readInt();
                        while (iAscii != 26) {
                            token.append((char) iAscii);
                            iAscii = readInt();
                        }

                }
            } catch (IOException ioe) {
                close("IO EXCEPTION while Reading Data from Server Graph Data Port");
            } catch (Exception e) {
                LogManager.addToServerLog("Error - Formating data from Server Graph Data Port.");
            }
        }
        System.out.println("Finish Reading Data from Graph Data Port...");
        token = null;
        bData = null;
    }

    public int readInt() throws java.io.IOException {
        if (in == null) {
            throw new java.io.IOException();
        }
        int i = in.read();
        if (i == -1) {
            throw new java.io.IOException();
        }
        return i;
    }

    private void processSymbolSearchResponse(String sFrame){
        String fields[] = sFrame.split("\u0019");
        String sFields[] = null;
        INTLRequest intlReq = (INTLRequest) RequestManager.serverRequests.remove(fields[0]);
        int more = 0;
        if (fields[1].equals("99")) {
            more = 1;
        }
        com.pelrivo.regional.system.StringBuilder response = new com.pelrivo.regional.system.StringBuilder(16);
        com.pelrivo.regional.system.StringBuilder body = new com.pelrivo.regional.system.StringBuilder(16);
        for (int i = 2; i < fields.length; i++) {
            sFields = fields[i].split("\u0018");
            body.append("\u0019");
            body.append(sFields[0]);
            body.append("\u0018");
            body.append(sFields[1]);
            body.append("\u0018");
            body.append(sFields[5]);
            body.append("\u0018");
            body.append("\u0018");
            body.append(sFields[2] + "|" + sFields[2]);
            body.append("\u0018");
            body.append("\u0018");
            body.append("\u0018");
            body.append("");
            body.append(sFields[1]);
            body.append("\u0018");
            body.append(sFields[1] + "|" + sFields[1]);
        }
        response.append("69\u0002" + more);
        response.append(body.toString());
        intlReq.client.addToOutBox(intlReq.sPrefix + response.toString());
        fields = null;
        sFields = null;
        intlReq = null;
        response = null;
        body = null;
    }
}
