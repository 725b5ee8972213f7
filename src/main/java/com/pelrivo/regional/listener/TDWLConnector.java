/*
 * Reads feed frames ended by a newline or an ASCII record separator, and closes the connection
 * when nothing arrives within the configured timeout.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.system.Settings;

import java.io.IOException;

public class TDWLConnector extends EFAConnector {

    //record separator, ends a frame like '\n'
    public static char rs = '\u001E';

    public TDWLConnector(String[] IPs, int port,String []exchange, int timeOut, boolean serverMode) {
        super(IPs, port,exchange ,timeOut, serverMode);
    }

    /**
     * A missing stream or end of input at any point throws IOException and drops the partial line.
     * The terminator is never included. Example: "A;B" followed by the separator returns "A;B".
     */
    public String readLine()throws Exception {
        if (in == null){
            throw new IOException();
        }
        int i = in.read();
        if(i == -1){
            throw new IOException();
        }
        if (Settings.analyser) {
            Settings.isServerReady = true;
        }

        char ch = (char)i ;

        buffer = new com.pelrivo.regional.system.StringBuilder(64);
        while(ch != '\n' && ch != rs) {

            buffer.append(ch);
            i = in.read();
            ch =(char)i;
            if(i == -1){
                throw new IOException();
            }
        }

        // Each completed line refreshes the idle clock that checkTimer reads and adds one to the
        // received count.
        lLastUpdated = System.currentTimeMillis();
        iReceived ++;

        return buffer.toString();
    }

    public void checkTimer() {
        try{
            long now = System.currentTimeMillis();
            // Closes after OPEN_TIMEOUT seconds without a complete line. Example: with a value of
            // 30, a gap of 30000 ms or more closes the connection.
            if ( now - lLastUpdated >= Settings.OPEN_TIMEOUT * 1000 ){
                close(sServerDescription +" Read Time Out " + (now - lLastUpdated));
            }
        }catch(Exception e){;}
    }
}
