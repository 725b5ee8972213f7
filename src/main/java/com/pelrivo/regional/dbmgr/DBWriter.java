package com.pelrivo.regional.dbmgr;

import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.ThreadCounter;

public class DBWriter extends Thread {

    public DBWriter() {
        setPriority(Thread.NORM_PRIORITY + 3);
        start();
    }

    @Override
    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        try {
            // isActive is never cleared; an exception from writeToDB is logged and the loop
            // carries on with the next write.
            while (isActive) {
                try {
                    MarketDataStore.getSharedInstance().writeToDB();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sleepThread(5000);

            }
        } catch (Exception e) {
        }
        ThreadCounter.count--;
    }//run

    private void sleepThread(int t) {
        try {
            // An interrupt is swallowed here and does not stop the writer.
            Thread.sleep(t);
        } catch (Exception e) {
        }
    }
}
