package com.pelrivo.regional.common;

import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.ThreadCounter;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PriceDataLoader extends Thread {
    private SimpleDateFormat dateFormatter = null;

    /**
     * Default Constructor
     */
    public PriceDataLoader() {
        dateFormatter = new SimpleDateFormat("yyyyMMdd");
        //load the stored data of all exchanges
        LoadExchangeData(true);
        setPriority(NORM_PRIORITY + 3);
        start();
    }

    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        try {
            //send exchange rate list to clients
            try {
                sendExchangeRateList();
            } catch (Exception e) {
                //ignore
            }
            while (isActive) {
                sleepThread(600000); 	// 10 min
                //load the stored data periodically
                LoadExchangeData(false);
                try {
                    MarketDataStore.getSharedInstance().writeDailyTradesToDB();//save daily trades regularly
                } catch (Exception e) {
                    // ignored
                }
            }
        } catch (Exception e) {
            // ignored
        }
        ThreadCounter.count--;
    }

    /**
     * Reads the exchange-rate list from the database and sends it to the clients.
     * <p/>
     * The list is built as "TARGET_CURRENCY,BASE_CURRENCY,RATE" entries separated by '|'.
     */
    private void sendExchangeRateList() {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        Statement stmt = null;
        ResultSet rs = null;
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();

        try {
            stmt = dbConnector.getConnection().createStatement();
            rs = stmt.executeQuery("SELECT TARGET_CURRENCY, BASE_CURRENCY, RATE FROM ESP_EXCHANGE_RATES");
            if (rs.next()) {
                sb.append(rs.getString("TARGET_CURRENCY") + "," + rs.getString("BASE_CURRENCY") + "," + rs.getDouble("RATE"));
                while (rs.next()) {
                    sb.append("|" + rs.getString("TARGET_CURRENCY") + "," + rs.getString("BASE_CURRENCY") + "," + rs.getDouble("RATE"));
                }
            } else {
                sb = null;
            }
        } catch (Exception exce) {
            sb = null;
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                // ignored
            }
            try {
                stmt.close();
            } catch (Exception e) {
                // ignored
            }
            dbConnector = null;
        }
        stmt = null;
        rs = null;
        String sOutFrame = null;

        if (sb != null) {
            sOutFrame = "57" + "\u0002" +  sb.toString();
            MarketDataStore.getSharedInstance().setCurrencyList(sb.toString());
            ToClients.getSharedInstance().add(new ClientMessage(1, null, null, sOutFrame, 0));
            sOutFrame = null;
        }
        sb = null;
    }

    private void LoadExchangeData(boolean sOut) {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dbConnector.getConnection().createStatement();
            rs = stmt.executeQuery("SELECT EXCHANGE, EXCHANGECODE, MARKETSTATUS, LAST_EOD_DATE, LAST_ACTIVE_DATE, " +
                    "NOOFUPS, NOOFDOWNS, NOOFNOCHANGE, VOLUME, TURNOVER, SYMBOLS_TRADED, NOOFTRADES, DEC_CORRECTION_FACTOR FROM ESP_EXCHANGEMASTER " +
                    "WHERE IS_ACTIVE = 1 AND ISDEFAULTS = 1");
            while (rs.next()) {
                Market market = new Market(rs.getInt("DEC_CORRECTION_FACTOR"));
                market.exchange = rs.getString("EXCHANGE");
                market.exchangeCode = rs.getString("EXCHANGECODE");
                market.marketStatus = rs.getInt("MARKETSTATUS");
                Timestamp eodDate = rs.getTimestamp("LAST_EOD_DATE");
                if (eodDate != null) {
                    market.lastEODDate = getDate(eodDate.getTime());
                }
                Timestamp activeDate = rs.getTimestamp("LAST_ACTIVE_DATE");
                if (activeDate != null) {
                    market.marketDate = getDate(activeDate.getTime());
                }
                market.noOfUps = rs.getInt("NOOFUPS");
                market.noOfDown = rs.getInt("NOOFDOWNS");
                market.noOfNoChange = rs.getInt("NOOFNOCHANGE");
                market.volume = rs.getLong("VOLUME");
                market.turnover = rs.getDouble("TURNOVER") * market.decimalCorrFactor;
                market.symbolsTraded = rs.getInt("SYMBOLS_TRADED");
                market.noOfTrades = rs.getInt("NOOFTRADES");

                MarketDataStore.getSharedInstance().addToExchangePaths(market.exchange, 1);
                MarketDataStore.getSharedInstance().updateMarket(market, sOut);

                market = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                // ignored
            }
            try {
                stmt.close();
            } catch (Exception e) {
                // ignored
            }
            dbConnector = null;
        }
        stmt = null;
        rs = null;
        Market market = null;
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
            // ignored
        }
    }


    private String getDate(long lDate) {
        Date oToday = new Date(lDate);
        return dateFormatter.format(oToday);
    }
}
