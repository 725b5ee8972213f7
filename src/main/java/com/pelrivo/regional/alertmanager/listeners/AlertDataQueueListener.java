/*
 * Moves market data from a shared queue into the matching Exchange, looked up by the data's
 * exchange code in the repositories map. Data for an unknown exchange is dropped. When
 * Exchange.addAlertData reports no unlocked container, the data is pushed back on the queue and
 * tried again after the other items.
 */
package com.pelrivo.regional.alertmanager.listeners;

import com.pelrivo.regional.alertmanager.exchange.Exchange;
import com.pelrivo.regional.data.AlertData;
import com.pelrivo.regional.system.ThreadCounter;
import com.objectspace.jgl.Queue;

import java.util.HashMap;

public class AlertDataQueueListener extends Thread {
    private Queue listentQueue;
    private HashMap repositaries;


    public AlertDataQueueListener(Queue listentQueue, HashMap repositaries) {
        this.listentQueue = listentQueue;
        this.repositaries = repositaries;
    }

    public void run() {
        System.out.println("I am running (BusinessListener) " + this);

        int count = 0;

        ThreadCounter.count++;

        while (true) {
            Exchange exchange;
            AlertData ad;

            try {
                exchange = null;
                ad = (AlertData) listentQueue.pop();
                if (ad != null) {
                    exchange = getExchange(ad.getExchange());
                    if (exchange != null) {
                        if (!exchange.addAlertData(ad)) {
                            listentQueue.push(ad);
                        }
                    }
                }
            } catch (Exception e) {
            }

            exchange = null;
            ad = null;

            // After every 100 loop passes the thread pauses 10 ms, which limits how hard it spins
            // on the queue, including while it keeps pushing back data for a locked container.
            if (++count >= 100) {
                sleepThread(10);
                count = 0;
            }
        }
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

    private Exchange getExchange(String exchengecode) {
        Exchange exchange = (Exchange) repositaries.get(exchengecode);
        return exchange;
    }
    
}
