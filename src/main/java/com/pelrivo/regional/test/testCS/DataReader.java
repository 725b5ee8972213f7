/*
 * Runs a reconnecting client thread. It connects to the given host and port, greets the server
 * with "1;Hello server", then reads newline-terminated lines and replies "1;Im Darta Reader" to
 * each line whose second ';' field is 1. The static successConnection flag switches run between
 * connecting and reading: createConnection sets it, and closeConnection, called after any read or
 * write failure, clears it so the next pass reconnects. While unconnected, the loop retries after
 * a 2 ms pause; while connected, readLine blocks for up to five minutes per line. The constructor
 * stores its arguments and starts the thread at once.
 */
package com.pelrivo.regional.test.testCS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class DataReader extends Thread {
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    /**
     * Static, so every DataReader in one JVM reads and overwrites this single connection flag.
     */
    public static boolean successConnection;
    private String ip;
    private int port;
    private String user; //login name
    private String pass; //login pass
    private boolean overallStatusCritical;
    private int authErrorCount;
    private boolean active = false;
    private int count = 0;


    public DataReader(String user, String pass, String ip, int port) {
        // Appends a suffix to the default thread name, e.g. "Thread-0" becomes
        // "Thread-0-DataReader".
        this.setName(this.getName() + "-DataReader");
        this.user = user;
        this.pass = pass;
        this.ip = ip;
        this.port = port;
        active = true;
        start();
    }

    public void run() {
        // Reset at start so the first pass always connects.
        successConnection = false;
        // Never changed, so run loops for the life of the process.
        boolean isActive = true;

        while (isActive == true) {
            try {
                if (!successConnection) {
                    if (createConnection()) {
                        // The greeting goes out after every successful connect, reconnects
                        // included.
                        write("1;Hello server\n");
                    }
                } else {
                    readUpdates();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No pause while connected, because readLine blocks instead.
            if (!successConnection) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void readUpdates() {
        String sData = null;
         try {
            if (successConnection) {
                sData = readLine();

          if (sData != null) {
                analyseRealData(sData);
                sData = null; //set null for Garbage Collection
                } else {
                    System.out.println("****Update Null****");
                }
            } else {
                System.out.println("No Connection available to readLine()");
            }
        } catch (Exception e) {
            // A timeout, end of stream or any other read or parse error drops the connection, and
            // the next pass of run reconnects.
            closeConnection();
            System.out.println("****ReadTimeout****");
            e.printStackTrace();
        }
    }

    private void analyseRealData(String sData) {

        if (sData == null || sData.equals("")) {
            return;
        }
        System.out.println("sData = " + sData);

        if (sData != null && sData.length() >= 1) {
            // The limit of 100 keeps trailing empty fields and caps the split at 100 parts. "x;1"
            // gives ["x","1"], so msgType is 1. A line with no ';' gives one field, so record[1]
            // throws ArrayIndexOutOfBoundsException, which readUpdates catches before closing the
            // connection.
            String[] record = sData.split(";", 100);

            int msgType = 0;
            try {
                // A non-numeric second field leaves msgType at 0, which matches no case.
                msgType = Integer.parseInt(record[1]);
            } catch (NumberFormatException e) {
            }
            switch (msgType) {

                case 1:
                    write("1;Im Darta Reader\n");
                    break;
            }
        }
    }


    public synchronized void write(String data) {
        try {
            if (successConnection) {
                // Writes are dropped silently while unconnected. Bytes use the platform default
                // charset and no newline is added.
                out.write(data.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeConnection();
        }
    }

    public String readLine() throws Exception {
        StringBuilder buffer = new StringBuilder();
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
            // stream ended before the line was complete
            if (i == -1) {
                throw new IOException();
            }
            ch = (char) i;
        }
        // Each complete line advances the console spinner before the line is echoed.
        displayCursor();
        System.out.println(">> " + buffer.toString());
        return buffer.toString();
    }

    private void displayCursor() {
        count++;
        String[] chars = new String[]{"|", "/", "-", "\\"};
        // Fourteen backspaces step back over earlier output, so the spinner symbol overwrites
        // itself on terminals that honour '\b'.
        System.out.print("\b\b\b\b\b\b\b\b\b\b\b\b\b\b");
        // count mod 4 cycles 1, 2, 3, 0, so the first call shows "/" and the fourth shows "|".
        System.out.print(chars[count % 4]);
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public boolean isActive() {
        return active;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }

    /*
       * Creates initial connection between server & client and
       * creates Input & Output streams in order to communicate periodically.
       */
    public boolean createConnection() {
        try {
            socket = new Socket(ip, port);
            // 5 * 60000 = 300000 ms. readUpdates turns a timeout into a reconnect.
            socket.setSoTimeout(5 * 60000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // Set only after both streams are open.
            successConnection = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("<DataReader> Socket Connecion Failed!" + e);
            System.out.println("****SuccessConnection False5****");
            // On failure run tries again after its 2 ms pause.
            return false;
        }
    }

    /*
      * Close the communication by using output & input streams and
      * also closes the socket.
      * Here we have to take care of most null cases too, sicnce the connection may terminate
      * due to various reasons
     */
    public void closeConnection() {
        try {
            // Each resource is nulled after closing, so a repeated call skips it. If one close
            // throws, the later ones are skipped, but the flag below is still cleared.
            if (in != null) {
                in.close();
                in = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when a close failed, so run always goes back to connecting.
        successConnection = false;
        System.out.println("Closed Connection to Server IP=" + ip + " PORT=" + port);
    }

}
