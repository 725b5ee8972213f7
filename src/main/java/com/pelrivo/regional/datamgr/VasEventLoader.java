/*
 * Runs a background polling thread, with its own VAS database connection built from Settings, that
 * once a minute fetches event rows per exchange changed since a per-exchange watermark. Each row
 * becomes a VasEvent whose frame is queued; if the event's id is higher than the matching stock's
 * vasEventId, a stock frame carrying the new id is queued too. On the first pass isInitial is sent
 * to the stored procedure, and after each exchange is read the watermark is replaced by the
 * database's current clock instead of the latest row timestamp. isInitial is cleared once that
 * pass has covered all exchanges, so later passes send false and resume from the stored watermark.
 */
package com.pelrivo.regional.datamgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.VasEvent;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

public class VasEventLoader extends Thread {
    public Hashtable<String, Long> lastUpdatedTimes = new Hashtable<>();
    private DBConnector vasDB = null;
    /**
     * True only while the first readVasEventUpdates pass runs; cleared after every exchange has
     * been visited once.
     */
    private boolean isInitial = true;

    public VasEventLoader() {
        vasDB = new DBConnector(Settings.VASDatabaseDriver, "VAS_DB_CONENCTION", Settings.VASDBURL, Settings.VASDBUser, Settings.VASDBPassword, Settings.isOracleVasDB);
        this.setPriority(Thread.MAX_PRIORITY - 2);
        this.start();
    }

    public void run() {
        ThreadCounter.count++;
        boolean alive = true;
        while (alive) {
            try {
                readVasEventUpdates();
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.addToServerLog("<VasEventLoader-run> " + e.getMessage());
            }
            // Outside the try, so the one-minute pause happens on every iteration, including after
            // an exception.
            sleepThread(60 * 1000);
        }
        ThreadCounter.count--;
    }

    private void readVasEventUpdates() {
        Enumeration en = MarketDataStore.getSharedInstance().getExchangeDataStores().elements();
        ExchangeDataStore eds = null;
        while (en.hasMoreElements()) {
            eds = (ExchangeDataStore) en.nextElement();
            if (eds == null)
                continue;
            getVasEventUpdatesForExchange(eds);
            if(isInitial){
                // Overwrites the watermark just saved by the finally block with the database
                // clock; because getDbTime returns 0 on failure, that case stores 0.
                setLastUpdatedTime(eds.exchange, getDbTime());
            }
        }
        isInitial = false;
        eds = null;
        en = null;
    }

    /**
     * Reads the current time from the database server, with SYSDATE on Oracle and getdate()
     * otherwise; returns 0 if the query fails or yields no row.
     */
    private long getDbTime(){
        Statement stmt = null;
        ResultSet rs = null;
        long time = 0;
        try {
            stmt = vasDB.getConnection().createStatement();
            if (Settings.isOracleVasDB) {
                rs = stmt.executeQuery("select SYSDATE from dual");
            } else {
                rs = stmt.executeQuery("select getdate()");
            }
            if (rs.next()) {
                time = rs.getTimestamp(1).getTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return time;

    }

    private void getVasEventUpdatesForExchange(ExchangeDataStore eds) {
        CallableStatement call = null;
        ResultSet rs = null;
        int count = 0;
        long lastUpdatedTime = getLastUpdatedTime(eds.exchange);
        try {
            if (Settings.isOracleVasDB) {
                call = vasDB.getCallableStatement("{call VAC_GET_VAS_EVENT_UPDATES(?,?,?,?)}");
                call.setString(1, eds.exchange);
                call.setTimestamp(2, new Timestamp(lastUpdatedTime));
                // The procedure receives whether this is the first pass alongside the watermark.
                call.setBoolean(3, isInitial);
                call.registerOutParameter(4, oracle.jdbc.OracleTypes.CURSOR);
                call.executeQuery();
                rs = (ResultSet) call.getObject(4);
            } else {
                call = vasDB.getCallableStatement("{call VAC_GET_VAS_EVENT_UPDATES(?,?,?)}");
                call.setString(1, eds.exchange);
                call.setTimestamp(2, new Timestamp(lastUpdatedTime));
                call.setBoolean(3, isInitial);
                rs = call.executeQuery();
            }

            while (rs.next()) {
                // EVENT_ID is read outside any inner try, so failing to read it ends the whole
                // loop through the outer catch.
                VasEvent vasEvent = new VasEvent(eds.exchange, rs.getInt("EVENT_ID"));
                // Each optional column has its own try; a null value throws on trim() or getTime()
                // and leaves that field at its default.
                try {vasEvent.symbol = rs.getString("SYMBOL").trim();} catch (Exception e) {}
                try{vasEvent.refCode = rs.getInt("REF_CODE");} catch (Exception e) {}
                try{vasEvent.eventType = rs.getInt("EVENT_TYPE_ID");} catch (Exception e) {}
                try{vasEvent.eventNameEn = UnicodeToNative.getCompressedUnicodeString(rs.getString("EVENT_NAME_1").trim());
                } catch (Exception e) {}
                try{vasEvent.eventNameAr = UnicodeToNative.getCompressedUnicodeString(rs.getString("EVENT_NAME_2").trim());
                } catch (Exception e) {}
                try{vasEvent.fromDate = rs.getTimestamp("FROM_DATE").getTime();} catch (Exception e) {}
                try{vasEvent.toDate = rs.getTimestamp("TO_DATE").getTime();} catch (Exception e) {}
                try{vasEvent.descriptionEn = UnicodeToNative.getCompressedUnicodeString(rs.getString("EVENT_DESCR_1").trim());} catch (Exception e) {}
                try{vasEvent.descriptionAr = UnicodeToNative.getCompressedUnicodeString(rs.getString("EVENT_DESCR_2").trim());} catch (Exception e) {}
                try{vasEvent.url = rs.getString("URL").trim();} catch (Exception e) {}
                try{vasEvent.lastUpdatedDate = rs.getTimestamp("LAST_UPDATED").getTime();} catch (Exception e) {}
                try{
                    // LAST_UPDATED is read a second time here only to advance the watermark;
                    // failures are printed rather than logged.
                    long lastUpdatedTimeDB = rs.getTimestamp("LAST_UPDATED").getTime();
                    if (lastUpdatedTimeDB > lastUpdatedTime)
                        lastUpdatedTime = lastUpdatedTimeDB;
                } catch (Exception e) {e.printStackTrace();}

                // The event frame is queued before the symbol lookup, so it goes out even when no
                // stock matches.
                String sFrame = vasEvent.getFrame(null);
                if (sFrame != null)
                    FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
                sFrame = null;
                try{
                    String symbol = vasEvent.symbol;
                    if (symbol != null){
                        Stock oldStock = (Stock) eds.getStockList().get(symbol);
                        // This continue skips count++ below, so events whose symbol is not in the
                        // store are not counted although their frame was already queued.
                        if (oldStock == null)
                            continue;
                        Stock stock = (Stock)oldStock.clone();
                        // Only a higher event id updates the stock: with vasEventId 40, event 42
                        // sets it to 42 and queues a frame, while event 40 or 38 queues nothing.
                        if(vasEvent.eventId > stock.vasEventId){
                            stock.vasEventId = vasEvent.eventId;
                            // The stored stock is passed along with the updated clone when
                            // building the frame.
                            sFrame = stock.getFrame(oldStock, 3, Settings.forSattelite, false);
                            if (sFrame != null)
                                FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
                        }
                        stock = null;
                        oldStock = null;
                    }
                }catch (Exception e){
                    LogManager.addToServerLog("<VasEventLoader-getVasEventUpdatesForExchange> Error Updaing symbol : " + e );
                }
                sFrame = null;
                count++;
            }
        } catch (Exception e) {
            LogManager.addToServerLog("<VasEventLoader-getVasEventUpdatesForExchange> Error : " + e.getMessage());
            e.printStackTrace();
            // Zeroing count suppresses the summary log after a failure.
            count = 0;
        } finally {
            // Runs even after a failure, keeping the highest timestamp reached before the error.
            setLastUpdatedTime(eds.exchange, lastUpdatedTime);
            try {
                if (rs != null)
                    rs.close();
                if (call != null)
                    call.close();
            } catch (SQLException e) {}
            call = null;
            rs = null;
        }
        if (count > 0)
            LogManager.addToServerLog("<VasEventLoader-getVasEventUpdatesForExchange> No Of VAS Event Updates : " + count + " Ex:" + eds.exchange);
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
