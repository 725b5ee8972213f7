/*
 * Runs a thread that only sleeps in 20-second steps without end, and raises ThreadCounter.count
 * when it starts.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.system.ThreadCounter;

public class ServerTerminal extends Thread {

    public ServerTerminal() {
        this.setPriority(Thread.NORM_PRIORITY + 3);
        this.start();
    }

    public void run() {
        boolean isActive = true;

        ThreadCounter.count++;
        while (isActive) {
            sleepThread(20000);
        }
    }

    public void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }
}
