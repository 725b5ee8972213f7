/*
 * Polls the shared Server's terminal list on its own thread every ten seconds. Clients that report
 * they are no longer connected are disconnected and removed; connected, authenticated ones are
 * written "1;IM server" while compHashtable has elements. The list comes through
 * Server.getInstance, so it is the same object the server clears on each bind. The constructor
 * starts the thread at once.
 */
package com.pelrivo.regional.test.testCS;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TerminalProcessor extends Thread {
    private static TerminalProcessor instance = null;
    private Hashtable compHashtable = new Hashtable();

    public static TerminalProcessor getInstance() {
        if (instance == null) {
            instance = new TerminalProcessor();
        }
        return instance;
    }

    public TerminalProcessor() {
        start();
    }

    public void run() {
        Client terminal = null;
        long currentTime = 0;
        boolean terminalUpdated = false;

        ArrayList terminalList;
        boolean isActive = true;
        // If no server exists yet, this call creates one, which binds port 8003 before returning.
        terminalList = Server.getInstance().getTerminalList();
        while (isActive) {
            currentTime = System.currentTimeMillis();
            for (int i = 0; i < terminalList.size(); i++) {
                terminal = (Client) terminalList.get(i);
                if (terminal.isConnected()) {
                    if (terminal.isAuthenticated()) {
                        Enumeration elements = compHashtable.elements();
                        while (elements.hasMoreElements()) {
                            terminal.write("1;IM server");
                        }
                    }
                } else {
                    terminal.disconnect();
                    // After a removal the next entry shifts into index i, and i++ passes over it
                    // until the next pass. With [A,B], removing A moves B to index 0, the loop
                    // ends at i=1, and B is checked ten seconds later.
                    terminalList.remove(terminal);
                }
                terminal = null;
            }
            // 10 seconds between passes.
            sleepThread(10000);
        }
    }

    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
