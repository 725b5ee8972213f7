/*
 * Runs a background polling thread that starts itself on construction and, about once a minute,
 * walks every exchange store and asks the VAS database for content rows changed since that
 * exchange's watermark in lastUpdatedTimes. For each returned symbol found in the store, it sets
 * book value, listed shares and EPS on a clone of the stored stock, builds a frame from it and
 * queues it on the server frame queue. The watermark moves to the largest LAST_UPDATED seen and is
 * written back in a finally block, so the next pass resumes from there.
 */
package com.pelrivo.regional.datamgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

public class VASContentLoader extends Thread {
    /**
     * Per-exchange watermark in epoch milliseconds, keyed by exchange code; a missing key is read
     * as 0, so the first query asks for everything since the epoch.
     */
    public Hashtable<String, Long> lastUpdatedTimes = new Hashtable<>();
    private DBConnector vasDB = null;

    public VASContentLoader() {
        // Uses the server's shared VAS connection rather than opening its own.
        vasDB = Pelrivo.getSharedInstance().getServer().getVASDB();
        this.setPriority(Thread.MAX_PRIORITY - 2);
        // Starting inside the constructor means creating the object begins polling; vasDB is
        // assigned first so run() sees it.
        this.start();
    }

    public void run() {
        ThreadCounter.count++;
        boolean alive = true;
        while (alive) {
            try {
                readVASUpdates();
                // The sleep sits inside the try, so it only runs after readVASUpdates returns
                // normally.
                sleepThread(60 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.addToServerLog("<VASContentLoader-run> " + e.getMessage());
            }
        }
        ThreadCounter.count--;
    }

    private void readVASUpdates() {
        Enumeration en = MarketDataStore.getSharedInstance().getExchangeDataStores().elements();
        ExchangeDataStore eds = null;
        while (en.hasMoreElements()) {
            eds = (ExchangeDataStore) en.nextElement();
            if (eds == null)
                continue;
            getVasUpdatesForExchange(eds);
        }
        eds = null;
        en = null;
    }

    private void getVasUpdatesForExchange(ExchangeDataStore eds) {
        String symbol = null;
        CallableStatement call = null;
        ResultSet rs = null;
        int count = 0;
        long lastUpdatedTime = getLastUpdatedTime(eds.exchange);
        // Starts as the exchange's factor but is replaced per row by the stock's own factor before
        // any scaling.
        int decCorrectionFactor = eds.excgDecimalCorrFactor;

        try {
            if (Settings.isOracleVasDB) {
                // The Oracle form returns its rows through a cursor OUT parameter at index 3; the
                // other form returns the result set directly from executeQuery.
                call = vasDB.getCallableStatement("{call VAC_GET_VAS_CONTENT_UPDATES(?,?,?)}");
                call.setString(1, eds.exchange);
                call.setTimestamp(2, new Timestamp(lastUpdatedTime));
                call.registerOutParameter(3, oracle.jdbc.OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(3);
            } else {
                call = vasDB.getCallableStatement("{call VAC_GET_VAS_CONTENT_UPDATES(?,?)}");
                call.setString(1, eds.exchange);
                call.setTimestamp(2, new Timestamp(lastUpdatedTime));
                rs = call.executeQuery();
            }
            while(rs.next()){
                symbol = rs.getString("SYMBOL");
                Stock tmpStock = (Stock) eds.getStockList().get(symbol);
                if (tmpStock == null)
                    continue;
                // Fields below are set on the clone, not on tmpStock.
                Stock stock = (Stock)tmpStock.clone();
                decCorrectionFactor = tmpStock.decimalCorrFactor;

                try{
                    // Each column is read in its own try so a missing or unreadable column leaves
                    // that field as cloned while the others still apply; e.g. BookValue 12.5 with
                    // factor 100 gives PBR 1250.
                    stock.PBR = rs.getFloat("BookValue") * decCorrectionFactor;
                } catch (Exception e) {
                }
                try{
                    stock.listedshares = rs.getLong("TotalStocks");
                } catch (Exception e) {
                }
                try{
                    stock.EPS = rs.getFloat("EPS") * decCorrectionFactor;
                } catch (Exception e) {
                }
                try{
                    // A null LAST_UPDATED throws here and is swallowed, leaving the watermark
                    // unchanged for that row.
                    long lastUpdatedTimeDB = rs.getTimestamp("LAST_UPDATED").getTime();
                    if (lastUpdatedTimeDB > lastUpdatedTime){
                        lastUpdatedTime = lastUpdatedTimeDB;
                    }
                } catch (Exception e) {
                }
                count++;
                String sFrame = stock.getFrame(null, 3, Settings.forSattelite, false);
                if (sFrame != null)
                    FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
                sFrame = null;
            }
        } catch (Exception e) {
            LogManager.addToServerLog("<VASContentLoader-getVasUpdatesForExchange> Error : " + e.getMessage());
            e.printStackTrace();
            // Zeroing count suppresses the summary log after a failure, while rows already handled
            // stay queued.
            count = 0;
        } finally {
            // Runs even after a failure, keeping the highest timestamp reached before the error.
            setLastUpdatedTime(eds.exchange, lastUpdatedTime);
            try {rs.close();}catch (Exception e){}
            try {call.close();}catch (Exception e){}
            call = null;
        }
        if (count > 0)
            LogManager.addToServerLog("<VASContentLoader-getVasUpdatesForExchange> No Of VAS Updates : " + count + " Ex:" + eds.exchange );
    }

    /**
     * The first lookup for an exchange also seeds its key with 0.
     */
    private long getLastUpdatedTime(String exchange) {
        if (lastUpdatedTimes.containsKey(exchange)) {
            return lastUpdatedTimes.get(exchange);
        } else {setLastUpdatedTime(exchange, 0);}
        return 0;
    }

    private void setLastUpdatedTime(String exchange, long lastUpdatedTime) {
        lastUpdatedTimes.put(exchange, lastUpdatedTime);
    }

    private void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

}
