/*
 * Wraps an already accepted socket in a thread that keeps reading newline-terminated lines until a
 * read fails, and offers a synchronized write that sends raw bytes. init opens both streams, sets
 * a read timeout and starts the thread only when a socket was given. With a null socket no thread
 * runs and isConnected stays false, so write does nothing. Any read error, timeout or end of
 * stream calls close, which clears isConnected and ends the loop.
 */
package com.pelrivo.regional.test.testCS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ComponentClient extends Thread {

    private InputStream in;
    private OutputStream out;
    private Socket cSocket;
    private boolean isConnected;
    private String compId;

    public ComponentClient(Socket socket) throws IOException {
        cSocket = socket;
        init();
    }

    private void init() throws IOException {
        if (cSocket != null) {
            in = cSocket.getInputStream();
            out = cSocket.getOutputStream();
            // 2 * 60 * 1000 = 120000 ms. A read that waits longer throws SocketTimeoutException,
            // which run handles like any other failure.
            cSocket.setSoTimeout(2 * 60 * 1000);
            isConnected = true;
            start();
        }
    }

    public void run() {
        while (isConnected) {
            try {
                // The line that is read is discarded.
                readLine();
            } catch (Exception e) {
                close();
                e.printStackTrace();
            }
        }
    }

    private String readLine() throws Exception {
        StringBuffer buffer = new StringBuffer();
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
        return buffer.toString();
    }


    public synchronized void write(String data) {
        if (isConnected) {
            try {
                // No newline is appended, so callers must supply their own terminator.
                out.write(data.getBytes());
            } catch (IOException e) {
                close();
            }
        }
    }

    private void close() {
        try {
            isConnected = false;
            cSocket.close();
        } catch (IOException e) {
        }
    }


    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }
}
