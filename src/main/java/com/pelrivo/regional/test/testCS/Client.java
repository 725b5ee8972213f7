/*
 * Serves one accepted socket connection on its own thread: it reads newline-terminated frames,
 * splits them on ';' and answers a frame whose first field is 1 with a "Hello" line. The
 * constructor opens the socket streams before it starts the thread, so run finds them in place, or
 * finds active already cleared if they could not be opened. The active flag is shared between the
 * reading thread and callers of write and disconnect. A read or write failure calls disconnect,
 * which clears the flag and ends the loop, and isConnected reports the flag to other threads.
 */
package com.pelrivo.regional.test.testCS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

public class Client extends Thread {

    private OutputStream out;
    private InputStream in;
    private Socket socket;
    private boolean active = true;
    private boolean authenticated = false;
    private long lastUpdated, lastXmlUpdated;
    private String cmpID, loginName;
    private Hashtable timeStampTable = new Hashtable();
    public String cmID;
    private int type;
    /**
     * Request code for the one frame type processFrame answers; it is final so it can serve as a
     * switch case label.
     */
    private final byte GET_LOG = 1;

    public Client(Socket socket) {
        this.socket = socket;
        // The connection thread runs one step above normal priority.
        this.setPriority(Thread.NORM_PRIORITY + 1);
        // init must run before start; if it fails, active is already false and run exits at once.
        init();
        start();
    }

    private void init() {
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            active = false;
        }
    }

    public void run() {
        // Parse errors are swallowed and the loop goes on while active. A read error, including
        // end of stream, disconnects the client, which clears active and ends the loop.
        while (active == true) {
            try {
                String frame = readLine();
                if (frame != null && !frame.equals("")) {
                    System.out.println("frame = " + frame);
                    processFrame(frame);
                }
            } catch (IOException e) {
                disconnect();
            } catch (Exception e) {
            }
            // Waits a second after every frame or error, so at most about one frame a second is
            // handled.
            sleepThread(1000);
        }
    }

    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*Recieves Frames as 
     * XXXX;1;2;3;4;5;6....
     * XXXX is the message type and the rest of them are the parameters 
     */

    private void processFrame(String frame) {
        String[] terminalReq = frame.split(";");
        // Byte.parseByte throws NumberFormatException on a non-numeric first field or one outside
        // -128..127, e.g. "300;x", and run swallows it. Empty frames never reach this point.
        byte req = Byte.parseByte(terminalReq[0]);
        switch (req) {
            case GET_LOG:
                write("Hello");
                break;
        }
    }

    private String readLine() throws Exception {
        StringBuffer buffer = new StringBuffer();

        if (in == null) {
            throw new IOException();
        }
        // Each byte is cast straight to a char of the same value (0..255), with no charset
        // decoding. A '\r' before the '\n' stays in the returned text.
        int i = in.read();
        if (i == -1) {
            throw new IOException();
        }
        char ch = (char) i;

        while (ch != '\n') {
            buffer.append(ch);
            i = in.read();
            // stream ended before the line was complete
            if (i == -1) {
                throw new IOException();
            }
            ch = (char) i;
        }
        return buffer.toString();
    }


    public synchronized void write(String data) {
        try {
            // The '\n' terminator is appended only while the client is active.
            if (active == true) {
                data = data + "\n";
            }
            if (data != null && !data.equals("")) {
                // getBytes uses the platform default charset.
                out.write(data.getBytes());
            }
            out.flush();
        } catch (Exception e) {
            // Any write failure, including one on a closed socket, ends the session.
            disconnect();
        }
    }

    public void disconnect() {
        // Cleared first, so the reading loop stops even if close throws.
        active = false;
        try {
            if (socket != null) {
                socket.close();
                // Nulling the socket makes a second disconnect skip the close.
                socket = null;
            }
        } catch (Exception e) {
        }
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isConnected() {
        return active;
    }
}
