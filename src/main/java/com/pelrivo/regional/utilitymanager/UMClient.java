package com.pelrivo.regional.utilitymanager;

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
import java.util.Hashtable;

public class UMClient implements Runnable {

    private InputStream in;
    private OutputStream out;
    private BufferedOutputStream gout;
    private BufferedInputStream gin;
    private Socket socket;
    private InetAddress clientInetAddress;
    private String key;
    private String ip;    
    private Thread client;
    private long connectedTime = 0;
    private String clientID = null;
    public boolean isConnected = false;    
    private boolean isAuthenticated = false;
    private StringBuilder buffer = null;
    // Far longer than the login line, a pulse or an exchange request, the only frames a connection manager sends here.
    private static final int MAX_LINE_LENGTH = 65536;
    private long lLastUpdated = 0;    
    public Hashtable<String, String> exchanges;

    public UMClient(Socket socket) {
        super();
        this.socket = socket;
        this.clientInetAddress = socket.getInetAddress();
        this.ip = clientInetAddress.toString();
        exchanges = new Hashtable<String, String>();
        try {
            this.isConnected = true;
            this.in = this.socket.getInputStream();
            this.out = this.socket.getOutputStream();
            gout = new BufferedOutputStream(this.out);
            gin = new BufferedInputStream(this.in);
            connectedTime = System.currentTimeMillis();
            client = new Thread(this);
            client.setPriority(Thread.NORM_PRIORITY + 1);
            client.start();
        } catch (Exception e) {
        }
    }

    public void run() {
        String sFrame = null;
        ThreadCounter.count++;
        if (this.isConnected) {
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
        while (this.isConnected) {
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
        boolean bRetValue = false;
        int iTag;
        String sValue;
        String[] tokens;
        try {
            tokens = sFrame.split("\u001c");
            for (int i = 0; i < tokens.length; i++) {
                ds.setDataWithoutTrim(tokens[i]);
                iTag = Integer.parseInt(ds.getTag());
                sValue = ds.getData();
                switch (iTag) {                                            
                    case 20:
                        clientID = sValue;
                        break;
                }
            }
            key = clientID + ip;
            UMClientStore.getInstance().addClient(key, this);
            write("30\u00021");            
            bRetValue = true;
        } catch (Exception e) {
            bRetValue = false;
        }
        tokens = null;
        ds = null;
        sValue = null;
        return bRetValue;
    }

    public void processFrame(String sFrame) {
        DataDisintegrator ds = new DataDisintegrator("\u0002");
        int iTag = 0;
        String[] tokens;
        try {
            tokens = sFrame.split("\u001c");
            for (int i = 0; i < tokens.length; i++) {
                ds.setDataWithoutTrim(tokens[i]);
                iTag = Integer.parseInt(ds.getTag());
                String sValue = ds.getData();
                switch (iTag) {
                    case 0:
                        write("0\u0002");
                        break;
                    case 219:
                        exchanges.put(sValue, sValue);
                        break;
                }
            }
        } catch (Exception e) {
        }
        tokens = null;
        ds = null;
    }

    public void close(String reason) {
        isConnected = false;
        LogManager.addToClientLog("<UMClient> Close Connection : " + reason);
        try {
            if (clientID != null) {
                UMClientStore.getInstance().removeClient(key);
            }            
            if (out != null) {
                try {
                    this.out.flush();
                } catch (Exception ec) {
                }
                try {
                    this.out.close();
                } catch (Exception e) {
                }
            }
            this.out = null;

            if (in != null) {
                try {
                    this.in.close();
                } catch (Exception e) {
                }
            }
            this.in = null;

            if (gout != null) {
                try {
                    this.gout.close();
                } catch (Exception e) {
                }
            }
            this.gout = null;
            if (socket != null) {
                try {
                    this.socket.close();
                } catch (Exception e) {
                }
            }
            this.socket = null;
        } catch (Exception e) {
        }
    }  

    public synchronized void write(String data) {
        if (data == null) {
            return;
        }
        if (isConnected) {
            data += "\n";
            try {
                this.out.write(data.getBytes());
            } catch (Exception e) {
                close("Write Error - " + e.toString());
            }
        }
    }   

    public String readLine() throws Exception {
        buffer = new StringBuilder(64);
        if (this.in == null) {
            throw new IOException();
        }
        int i = in.read();
        if (i == -1) {
            throw new IOException();
        }
        char ch = (char) i;
        while (ch != '\n') {
            buffer.append(ch);
            // A line that never ends is not kept growing; the connection is closed instead.
            if (buffer.length() > MAX_LINE_LENGTH) {
                throw new IOException();
            }
            i = in.read();
            // stream ended before the line was complete
            if (i == -1) {
                throw new IOException();
            }
            ch = (char) i;
        }
        lLastUpdated = System.currentTimeMillis();
        return buffer.toString();
    }  

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\t");
        sb.append("User : ");
        sb.append(clientID);
        sb.append(" ");        
        sb.append("IP : ");
        sb.append(ip);
        sb.append(" ");
        sb.append("isConnected : ");
        sb.append(isConnected);
        return sb.toString();
    }
}
