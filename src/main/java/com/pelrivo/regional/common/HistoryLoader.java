/*
 * Loads exchange history in the background: callers push exchange names onto reqQueue, and one
 * thread, started by the constructor at raised priority, pops them one at a time and calls
 * MarketDataStore.loadHistory for each. When the queue is empty it polls once per second.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.ThreadCounter;
import com.objectspace.jgl.Queue;

public class HistoryLoader extends Thread {
    public Queue            reqQueue = null;

    private static HistoryLoader self = null;

    public HistoryLoader() {
        reqQueue = new Queue();
        setPriority(NORM_PRIORITY + 3);
        start();
    }

    /**
     * Creates and starts the loader on the first call; each direct use of the public constructor
     * also starts its own thread with its own queue.
     */
    public static HistoryLoader getSharedInstance() {
        if (self == null) {
            self = new HistoryLoader();
        }
        return self;
    }

    public void run() {
        // Raised for the life of the loop and lowered only when run returns.
        ThreadCounter.count++;
        String sExchange;
        boolean isActive = true;
        try {
            while (isActive) {
                if (reqQueue.size() > 0) {
                    // An exception while loading one exchange is ignored, so later requests are
                    // still loaded.
                    sExchange = (String) reqQueue.pop();
                    try {
                        MarketDataStore.getSharedInstance().loadHistory(sExchange);
                    } catch (Exception e) {
                        // ignored
                    }
                } else {
                    sleepThread();
                }
            }
        } catch (Exception e) {
            // ignored
        }
        ThreadCounter.count--;
    }

    private void sleepThread() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            // The thread will wake after 1 sec
        }
    }

}
