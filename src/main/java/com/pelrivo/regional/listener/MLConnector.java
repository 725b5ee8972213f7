package com.pelrivo.regional.listener;

import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;

import java.io.IOException;

public class MLConnector extends EFAConnector {

    private char lineEndCharacter = '\n';

    public MLConnector(String[] IPs, int port, String[] exchange, int timeOut, boolean serverMode) {
        super(IPs, port, exchange, timeOut, serverMode);
        if (exchange[0].equalsIgnoreCase("ASE")) {
            lineEndCharacter = 0x03;
        }
    }

    @Override
    public String readLine() throws Exception {
        if (in == null) {
            throw new IOException();
        }

        int iStatus = in.read();
        if (iStatus == -1) {
            throw new IOException();
        }
        if (Settings.analyser) {
            Settings.isServerReady = true;
        }
        char cChar = (char) iStatus;

        buffer = new com.pelrivo.regional.system.StringBuilder(64);

        while (true) {
            if (cChar == lineEndCharacter) {
                break;
            }
            buffer.append(cChar);
            iStatus = in.read();
            if (iStatus == -1) {
                throw new IOException();
            }
            cChar = (char) iStatus;
        }

        lLastUpdated = System.currentTimeMillis();

        iReceived++;
        if (g_bLogEnabled) {
            writeToLog((buffer.toString() + lineEndCharacter).getBytes());
        }

        return buffer.toString();
    }

    @Override
    public void run() {
        System.out.println("MLConnector.run");
        ThreadCounter.count++;

        while (true) {
            if (!isConnected) {
                connect();
            } else {
                sendPulse();
                sleepThread(1000);
            }
        }
    }

    @Override
    public void sendPulse() {
        long lTime = System.currentTimeMillis();
        if (((lTime - lLastPulseSentTime) >= 1000) || (lTime < lLastPulseSentTime)) {
            write("0\u00020");
            lLastPulseSentTime = System.currentTimeMillis();
        }
    }

    @Override
    public void checkTimer() {
        try {
            long lCurrTime = System.currentTimeMillis();
            if ((lCurrTime - lLastUpdated) >= (Settings.OPEN_TIMEOUT * 1000)) {
                close(sServerDescription + " Read Time Out " + (lCurrTime - lLastUpdated));
            }
        } catch (Exception e) {
        }
    }
}
