/*
 * Reads records from the inherited connection, each one ending at byte 0x02 instead of a line
 * break.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.system.Settings;

import java.io.IOException;

public class DGCXConnector extends EFAConnector {

    public static char rs = 0x02;


    /* Constructor */
    public DGCXConnector(String[] IPs, int port, String[] exchange, int timeOut, boolean serverMode) {
        super(IPs, port, exchange, timeOut, serverMode);

    }

    /* Over riding so that we can change the reading charcter*/
    public String readLine() throws Exception {
        StringBuilder buffer = null;

        // With the analyser setting on, every read first marks the server ready.
        if (Settings.analyser) {
            Settings.isServerReady = true;
        }
        int temp1 = bufferedIn.read();
        byte b = (byte) temp1;
        // A read of -1, at the start or partway through a record, raises IOException. Each byte
        // read is logged, and the 0x02 delimiter is dropped from the result. The received count
        // and last-update time are updated once per record.
        if (b == -1) throw new IOException();
        writeToLog(b);
        buffer = new StringBuilder(64);
        while (b != rs) {
            buffer.append((char) b);
            b = (byte) bufferedIn.read();
            if (b == -1) throw new IOException();
            writeToLog(b);
        }
        iReceived++;
        lLastUpdated = System.currentTimeMillis();
        return buffer.toString();
    }


}
