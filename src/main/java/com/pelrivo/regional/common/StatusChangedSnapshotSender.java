/*
 * Runs a one-shot thread that sends a status-change snapshot for a single exchange store. It waits
 * until the given timeout has passed since the thread started, checking once a second. Then it
 * takes symbols from the front of the store's status snapshot list and builds a type-3 frame for
 * each known stock, with its bid/ask data refreshed. Each frame is queued to ToClients. Finally
 * the thread clears the list, marks the store's snapshot as completed and exits.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

public class StatusChangedSnapshotSender extends Thread {
    /**
     * The constructor always overwrites this default with the time it is given.
     */
    private long timeout = 10000;
    private String exchange = null;
    private ExchangeDataStore eds = null;

    public StatusChangedSnapshotSender(long time, ExchangeDataStore exchdataStore) {
        super();
        exchange = exchdataStore.exchange;
        timeout = time;
        eds = exchdataStore;
        setName("StatusChangedSnapshotSender " + exchange);
        setPriority(5);
        start();
    }

    public void run() {
        LogManager.addToServerLog("Market Status Change Snapshot Sender started for " + exchange + " at status " + eds.getMarket().marketStatus + " with size " + eds.getStatusSnapshotSymbolList().size());
        boolean isActive = true;
        long startTime = System.currentTimeMillis();
        Stock stock = null;
        String symbol = null;
        String sOutFrame = null;
        int count = 0;
        while (isActive) {
            // The wait is checked once a second, so sending can start up to about a second late.
            // For example, a 2500 ms timeout is first met at the check near 3000 ms.
            if ((System.currentTimeMillis() - startTime) >= timeout) {
                // The list size is read again on every pass, so symbols added while sending is
                // under way are sent too.
                while (eds.getStatusSnapshotSymbolList().size() > 0) {
                    try {
                        symbol = (String) eds.getStatusSnapshotSymbolList().remove(0);
                        if (symbol == null) {
                            continue;
                        }

                        stock = (Stock) eds.getStockList().get(symbol);
                        // Symbols that are null or not in the stock list are skipped without
                        // affecting the rest.
                        if (stock == null) {
                            continue;
                        }

                        stock.setBidAskData(eds.isFullOrderBookBasedExchange());
                        sOutFrame = stock.getFrame(null, 3, Settings.forSattelite, false);
                        if (sOutFrame != null) {
                            ToClients.getSharedInstance().add(new ClientMessage(3, exchange, stock.symbol, sOutFrame, 0));
                        }
                        // Clearing isUpdated marks the stock as already sent.
                        stock.isUpdated = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogManager.addToServerLog("<StatusChangeSnapshotSender> Error sending snapshot for " + eds.exchange + " " + symbol + " " + e.getMessage());
                    }
                }
                try {
                    eds.getStatusSnapshotSymbolList().clear();
                } catch (Exception e) {
                }
                // Completion is flagged even when some symbols failed; those failures appear only
                // in the server log.
                eds.setStatusSnapshotCompleted(true);
                LogManager.addToServerLog("<StatusChangeSnapshotSender> Status changed snapshot sending completed" + eds.exchange);
                break;
            } else {
                sleepThread(1000);
            }
        }
    }

    private void sleepThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
