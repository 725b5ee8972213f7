/*
 * Runs one endless dispatch loop. Each pass sends combined trades, then sleeps
 * COMBINED_TRADES_DISPATCHING_FREQUENCY milliseconds.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;

public class SnapshotSender extends Thread {
    public SnapshotSender() {
        this.setPriority(Thread.NORM_PRIORITY + 3);
        this.start();
    }

    public void run() {
        int counter = 0;
        ThreadCounter.count++;
        boolean isActive = true;
        while (isActive) {
            MarketDataStore.getSharedInstance().sendCombinedTrades();

            counter++;
            // Full data goes out on every tenth pass. For example, a 100 ms frequency sends it
            // about once a second, plus the time the sends take.
            if (counter % 10 == 0) {
                MarketDataStore.getSharedInstance().sendData();
                counter = 0;
            }

            sleepThread(Settings.COMBINED_TRADES_DISPATCHING_FREQUENCY);
        }
        ThreadCounter.count--;
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }
}
