/*
 * Runs a thread that waits until the shared ServerConnector reports it is authenticated, then
 * reads one line per pass and queues it on the FromServer frame queue as a type 1 ServerMessage.
 * While the connector is not authenticated, or after an error, the thread sleeps 1000 ms before
 * checking again.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.ThreadCounter;

public class Reader extends Thread {

    protected ServerConnector serverConnector = null;

    public Reader(ServerConnector server) {
        serverConnector = server;
        setPriority(8);
        start();
    }

    public void run() {
        int count = 0;

        ThreadCounter.count++;

        boolean isActive = true;

        while (isActive) {

            try {

                if (serverConnector.isAuthenticated) {
                    read();
                } else {
                    sleepThread(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sleepThread(1000);
            }
        }
        ThreadCounter.count--;
    }

    private void read() {

        String sFrame = null;

        try {
            // A read failure closes the connector. This normally clears authentication, so run
            // falls back to polling.
            sFrame = serverConnector.readLine();
        } catch (Exception e) {
            serverConnector.close("Read Error - " + serverConnector.sServerDescription + " - " + e.toString());
            return;
        }

        // A null line is dropped and is not counted in FRAME_RECIEVED.
        if (sFrame != null) {
            FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
            PelrivoServer.FRAME_RECIEVED++;
        }
        sFrame = null;
    }


    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }
}
