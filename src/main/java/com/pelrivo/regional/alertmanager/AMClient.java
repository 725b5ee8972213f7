package com.pelrivo.regional.alertmanager;

import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.DataDisintegrator;
import com.pelrivo.regional.utils.LogManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class AMClient implements Runnable {
    private InputStream in = null;
    private OutputStream out = null;
    private BufferedOutputStream gout = null;
    private BufferedInputStream gin = null;
    private Socket cSocket = null;
    private Socket gSocket = null;
    private InetAddress clientInetAddress;
    private String key;
    private Thread client;
    private long lConnectedTime = 0;
    private String g_sSessionID;
    private boolean g_bIsRootCM = false;
    private String clientID = null;
    public boolean isConnected = false;
    private boolean isAuthenticated = false;
    private com.pelrivo.regional.system.StringBuilder buffer = null;
    private long lLastUpdated = 0;

    public AMClient(Socket socket) {
        cSocket = socket;
        clientInetAddress = socket.getInetAddress();
        key = clientInetAddress.toString();
        try {
            isConnected = true;
            in = cSocket.getInputStream();
            out = cSocket.getOutputStream();
            gout = new BufferedOutputStream(out);
            gin = new BufferedInputStream(in);
            lConnectedTime = System.currentTimeMillis();
            client = new Thread(this);
            client.setPriority(Thread.NORM_PRIORITY + 1);
            client.start();
        } catch (Exception e) {
        }
    }

    public void run() {
        String sFrame = null;
        ThreadCounter.count++;
        if (isConnected) {
            try {
                sFrame = readLine();
                isAuthenticated = authenticate(sFrame);
                if (!isAuthenticated) {
                    close("Authentication Failed.");
                }
            } catch (Exception e) {
                close("Read Error - " + e.toString());
            }
        }
        while (isConnected) {
            try {
                sFrame = readLine();
                processFrame(sFrame);
                sFrame = null;
            } catch (Exception e) {
                close("Read Error - " + e.toString());
            }
        }
        ThreadCounter.count--;
    }

    public boolean authenticate(String sFrame) {
        DataDisintegrator ds = new DataDisintegrator("\u0002");
        String[] tokens;
        boolean bRetValue = false;
        try {
            tokens = sFrame.split("\u001c");
            for (int i = 0; i < tokens.length; i++) {
                ds.setDataWithoutTrim(tokens[i]);
                int iTag = Integer.parseInt(ds.getTag());
                String sValue = ds.getData();
                switch (iTag) {
                    case 20:
                        clientID = sValue;
                        break;
                }
            }
            AlertManager.getSharedInstance().addClient(clientID, this);
            write("30\u00021");
            bRetValue = true;
        } catch (Exception e) {
            bRetValue = false;
        }
        tokens = null;
        ds = null;
        String sValue = null;
        return bRetValue;
    }

    public void processFrame(String sFrame) {
        DataDisintegrator ds = new DataDisintegrator("\u0002");
        int iTag = 0;
        String[] tokens;
        String sValue = null;
        try {
            tokens = sFrame.split("\u001c");
            for (int i = 0; i < tokens.length; i++) {
                ds.setDataWithoutTrim(tokens[i]);
                iTag = Integer.parseInt(ds.getTag());
                sValue = ds.getData();

                switch (iTag) {
                    case 0: // ping packet from client
                        write("0\u0002");
                        break;
                    case 68:// update alert from client
                        AlertManager.getSharedInstance()
                                .addAlertMsg(
                                        new com.pelrivo.regional.alertmanager.alert.AlertFrame(
                                                sValue));
                        break;
                }
            }
        } catch (Exception e) {

        }
        tokens = null;
        ds = null;
        sValue = null;
    }

    public void close(String reason) {
        isConnected = false;
        LogManager.addToClientLog("<AMClient> Close Connection : " + reason);
        try {
            if (clientID != null) {
                AlertManager.getSharedInstance().removeClient(clientID);
            }

            if (out != null) {
                try {
                    out.flush();
                } catch (Exception ec) {
                }
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            out = null;
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            in = null;
            if (gout != null) {
                try {
                    gout.close();
                } catch (Exception e) {
                }
            }
            gout = null;
            if (cSocket != null) {
                try {
                    cSocket.close();
                } catch (Exception e) {
                }
            }
            cSocket = null;
            if (gSocket != null) {
                try {
                    gSocket.close();
                } catch (Exception e) {
                }
            }
            gSocket = null;
        } catch (Exception e) {
        }
    }

    public synchronized void write(String data) {

        if (data == null) {
            return;
        }

        if (isConnected) {
            data = data + "\n";
            try {
                out.write(data.getBytes());
            } catch (Exception e) {
                close("Write Error - " + e.toString());
            }
        }
    }

    public String readLine() throws Exception {
        buffer = new com.pelrivo.regional.system.StringBuilder(64);
        if (in == null) {
            throw new IOException();
        }
        int i = in.read();
        if (i == -1) {
            throw new IOException();
        }
        char ch = (char) i;
        while (ch != '\n') {
            buffer.append(ch);
            i = in.read();
            if (i == -1) {
                throw new IOException();
            }
            ch = (char) i;
        }
        lLastUpdated = System.currentTimeMillis();
        return buffer.toString();
    }
}
