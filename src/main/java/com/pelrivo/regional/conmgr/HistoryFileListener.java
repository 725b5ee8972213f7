/*
 * Runs as a low-priority singleton thread that polls ESP_EXCHANGEMASTER for exchanges flagged
 * active and archive-generated. For each exchange whose ARCHIVE_GEN_TIME is later than the last
 * one seen, it reloads that exchange's history and then sends its history file list. The database
 * is queried on the first pass and then on every tenth pass, with the configured interval slept
 * between passes.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

public class HistoryFileListener extends Thread {

    private static HistoryFileListener instance = null;
    private boolean active = false;
    /**
     * Holds the last archive time handled per exchange; it starts empty, so the first query
     * reloads every exchange it returns.
     */
    private Hashtable<String, Long> exchangeMap = new Hashtable<String, Long>();

    public static HistoryFileListener getInstance() {
        if (instance == null) {
            instance = new HistoryFileListener();
        }
        return instance;
    }

    private HistoryFileListener() {
        setPriority(Thread.MIN_PRIORITY);
        active = true;
        start();
    }

    public void run() {
        int count = 0;
        while (active) {
            try {
                loadGlobalServerParameters();
                // count is 0 on the first pass and is reset and then incremented to 1, so loading
                // runs on passes 1, 11, 21, and so on.
                if (count % 10 == 0) {
                    count = 0;
                    loadFilesFromDB();
                }
                count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            sleepThread(Settings.INTERVAL_DEFAULT_CM_CONTENT_LOADING);
        }
    }

    private void loadGlobalServerParameters() {

    }

    private void loadFilesFromDB() {

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        String exchange = null;
        long updatedTime = 0;
        ExchangeDataStore eds = null;
        try {
            Statement stmt = dbConnector.getConnection().createStatement();
            ResultSet rs = null;
            try {
                rs = stmt.executeQuery("SELECT EXCHANGE, ARCHIVE_GEN_TIME FROM ESP_EXCHANGEMASTER WHERE ARCHIVE_GEN_STATUS='1' AND IS_ACTIVE='1'");
                while (rs.next()) {
                    exchange = rs.getString("EXCHANGE");
                    // A null ARCHIVE_GEN_TIME throws a NullPointerException; the finally still
                    // closes the result set and statement, and run's catch ends that pass.
                    updatedTime = rs.getTimestamp("ARCHIVE_GEN_TIME").getTime();
                    // The time is recorded before the data store lookup, so an exchange without a
                    // store is not retried until its time increases.
                    if (isHistoryToBeLoaded(exchange, updatedTime)) {
                        System.out.println("<HFL> Loading files for " + exchange);
                        eds = MarketDataStore.getSharedInstance().getExchangeDataStore(exchange);
                        if (eds != null) {
                            eds.loadHistory();
                            MarketDataStore.getSharedInstance().sendHistoryFileList(exchange);
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    rs.close();
                }
                stmt.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        dbConnector = null;
    }

    /**
     * Only a strictly later time triggers a reload; an equal time or a null exchange returns
     * false.
     */
    private boolean isHistoryToBeLoaded(String exchange, long updatedTime) {
        boolean retVal = false;
        if (exchange != null) {
            Long lastUpdated = exchangeMap.get(exchange);
            if (lastUpdated == null) {
                exchangeMap.put(exchange, updatedTime);
                retVal = true;
            } else if (updatedTime > lastUpdated) {
                exchangeMap.put(exchange, updatedTime);
                retVal = true;
            }
        }
        return retVal;
    }

    private void sleepThread(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
