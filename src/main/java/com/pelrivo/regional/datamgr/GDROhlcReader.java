/*
 * Polls the price database on a background thread for per-minute OHLC rows of one exchange and
 * forwards each row as a server frame. The constructor stores the exchange and poll interval, then
 * starts the thread, whose run method calls readOHLC repeatedly and sleeps the configured interval
 * between polls. The field lastUpdated carries the time of the last row read into the next query,
 * and on the first poll it reaches back five days. Each row's prices are scaled by the symbol's
 * decimal correction factor, then framed and added to the outbound frame queue.
 */
package com.pelrivo.regional.datamgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.datastore.ExchangeDataStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

public class GDROhlcReader extends Thread {
    private String    exchange = null;

    private long ohlcDelayTime = 0;
    /**
     * Zero means no start time has been set yet; readOHLC overwrites it with each row's minute.
     */
    private long      lastUpdated = 0;

    public GDROhlcReader(String exchage) {
        this.exchange = exchage;
        ohlcDelayTime = Settings.ohlcIntervalGDR;
        setPriority(Thread.MAX_PRIORITY - 2);
        // The thread starts only after the exchange and interval are assigned, so run sees both
        // already set.
        start();
        LogManager.addToServerLog("<GDR> GDR OHLC Reader started for " + exchage);
    }

    public void run() {
        while (true) {
            try {

                if (lastUpdated == 0){
                    long currentTime = System.currentTimeMillis();
                    // Five days is 432,000,000 ms, which still fits in the int arithmetic before
                    // it is subtracted from the long time.
                    lastUpdated = currentTime - (5*24*60*60*1000); // last 5 days
                }
                readOHLC(exchange, new Timestamp(lastUpdated));
                sleep(ohlcDelayTime);
            } catch (Exception e) {
                // After a failed cycle the loop waits one minute instead of the normal interval
                // before retrying.
                LogManager.addToDBLog("<GDR> OHLC Read Error");
                sleepThread(1000 * 60);
            }
        }
    }

    private void readOHLC(String exchange, Timestamp lastUpdatedTime) {
        DBConnector dbConnector = null;
        ResultSet rs = null;
        CallableStatement call = null;

        int tempType=0;
        int decCorrFactor = 1;

        try {
            dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
            // With an Oracle price database nothing is read, and this message is logged again on
            // every poll.
            if (Settings.isOraclePriceDB) {
                LogManager.addToServerLog("<GDR> Oracle SP doesn't exist");
            } else {
                call = dbConnector.getCallableStatement("{call DELAYED_GET_OHLC_DATA(?,?)}");
                call.setString(1, exchange);
                call.setTimestamp(2, lastUpdatedTime);
                rs = call.executeQuery();
                while (rs.next()) {
                    Timestamp refTime = rs.getTimestamp("TRADE_MIN");
                    String tempExchange = rs.getString("EXCHANGECODE");
                    String tempSymbol = rs.getString("SYMBOL");
                    tempType = rs.getInt("INSTRUMENT_TYPE");
                    String marketID = rs.getString("MARKET_CODE");
                    if (marketID == null) {
                        marketID = "";
                    }

                    boolean isDefualtExchange = MarketDataStore.getSharedInstance().isDefualtExchange(tempExchange);
                    ExchangeDataStore dataStore = MarketDataStore.getSharedInstance().getExchangeDataStore(tempExchange.trim(), isDefualtExchange);
                    // The factor scales each price below, so a stored open of 12.5 with a factor
                    // of 100 becomes 1250.0.
                    decCorrFactor = dataStore.getDecimalCorrectionFactor(tempSymbol);

                    OHLC ohlc = new OHLC(tempExchange, null,tempSymbol,decCorrFactor,tempType);
                    ohlc.exchange = tempExchange;
                    ohlc.symbol = tempSymbol;
                    ohlc.instrumentType = tempType;
                    ohlc.open = rs.getFloat("OPEN") * decCorrFactor;
                    ohlc.high = rs.getFloat("HIGH") * decCorrFactor;
                    ohlc.low = rs.getFloat("LOW") * decCorrFactor;
                    ohlc.close = rs.getFloat("CLOSE") * decCorrFactor;
                    ohlc.volume= rs.getInt("VOLUME");
                    ohlc.type= '\u0011';

                    // Each row moves the shared start time forward, so the last row's time becomes
                    // the parameter of the next query.
                    lastUpdated = refTime.getTime();

                    // This converts milliseconds to minutes since the epoch, so 120,000 ms gives
                    // 2.
                    ohlc.time= (int)(lastUpdated / (60*1000));

                    String sOutFrame = ohlc.getFrame(null, Settings.forSattelite);
                    FromServer.getFrameQueue().add(new ServerMessage(1, sOutFrame));
                }
            }
        } catch (Exception e) {
            LogManager.addToDBLog("<GDR OHLC> Error Loading OHLC" + e);
            LogManager.addToDBLog("<GDR OHLC> Parameters Passed : " + exchange + "," + lastUpdatedTime.getTime());
        } finally {
            // Close errors are ignored, including when the Oracle branch left rs and call null.
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                call.close();
            } catch (Exception e) {
            }
            rs = null;
            call = null;
        }
    }

    /**
     * An interruption is swallowed, so the loop in run simply continues.
     */
    private void sleepThread(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

}
