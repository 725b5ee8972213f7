package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Holds one exchange's identifiers and its current Market, and writes trades and market summaries
 * to the price database. The trade writers read the market field; the two market writers use their
 * Market argument, which shadows that field.
 */
public class ExchangeDataStore implements Serializable {

    public String exchange = null;
    public String exchangeCode = null;

    public Market market = null;

    /**
     * Runs only at REMOTE_DBMGR_LEVEL_4; every other update level returns before any statement is
     * prepared. Any failure while binding or executing is caught and dropped without logging, so
     * callers get no signal that the row was not written.
     */
    private void writeTradeToDB(Trade trade) {
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4)
            return;

        // The connector comes from the shared server instance and is not closed here; only the
        // statement is closed in the finally block. Setting dbCon to null later only clears the
        // local reference.
        DBConnector dbCon = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement cStmt = null;

        try {
            // Oracle and the other driver use different procedure names, but both take the same 13
            // parameters in the same order. A change to one binding must match both procedure
            // signatures.
            if (Settings.isOracleDriver) {
                cStmt = dbCon.getCallableStatement("{call SP_INS_INTRADAY_TRADES(?,?,?,?,?,?,?,?,?,?,?, ?,?)}");
            } else {
                cStmt = dbCon.getCallableStatement("{call ESP_INSERT_INTRADAY_TRADES(?,?,?,?,?,?,?,?,?,?,? ,?,?)}");
            }
            cStmt.setString(1, exchange);
            cStmt.setString(2, trade.symbol);
            // The timestamp is built from the field market's date plus the trade's own time, so
            // the market field must be set before any trade is written.
            cStmt.setTimestamp(3, new Timestamp(getTradeTime(market.marketDate, trade.tradeTime)));
            cStmt.setDouble(4, trade.getDecimalCorrectedTradePrice());
            cStmt.setLong(5, trade.tradeQuantity);
            // POSITIVE_INFINITY marks a net change that is not set. It is stored as 0 rather than
            // passed through as infinity.
            if (trade.netChange != Double.POSITIVE_INFINITY)
                cStmt.setDouble(6, trade.getDecimalCorrectedNetChange());
            else
                cStmt.setDouble(6, 0);

            // Same rule as net change: an infinite percent change is written as 0.
            if (trade.percentChange != Double.POSITIVE_INFINITY)
                cStmt.setDouble(7, trade.getDecimalCorrectedPercentChange());
            else
                cStmt.setDouble(7, 0);
            cStmt.setLong(8, trade.sequance);
            cStmt.setString(9, "T");
            cStmt.setInt(10, trade.isOddLotTrade);
            cStmt.setInt(11, 1);
            // Slots 12 and 13 are where this call differs from the combined-trade call, which
            // takes only 12 parameters and puts splits in slot 12.
            cStmt.setDouble(12, trade.getDecimalCorrectedVwap());
            cStmt.setString(13, trade.ticketNumber);
            cStmt.execute();
        } catch (Exception e) {
            dbCon = null;
        } finally {
            try {
                cStmt.close();
            } catch (SQLException sQe) {
                sQe = null;
            }
            dbCon = null;
            cStmt = null;
        }
    }

    /**
     * Same gate, binding order and silent error handling as writeTradeToDB, but against the
     * combined-trades procedure. It has 12 parameters: slot 12 is the trade's splits, and there is
     * no VWAP or ticket number.
     */
    private void writeCombinedTradeToDB(Trade trade) {
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4)
            return;

        DBConnector dbCon = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement cStmt = null;

        try {
            if (Settings.isOracleDriver) {
                cStmt = dbCon.getCallableStatement("{call SP_INS_INTRADAY_COMBINE_TRADES(?,?,?,?,?,?,?,?,?,?,?,?)}");
            } else {
                cStmt = dbCon.getCallableStatement("{call ESP_INSERT_INTRADAY_COMBINE_TRADES(?,?,?,?,?,?,?,?,?,?,?,?)}");
            }
            cStmt.setString(1, exchange);
            cStmt.setString(2, trade.symbol);
            cStmt.setTimestamp(3, new Timestamp(getTradeTime(market.marketDate, trade.tradeTime)));
            cStmt.setDouble(4, trade.getDecimalCorrectedTradePrice());
            cStmt.setLong(5, trade.tradeQuantity);
            if (trade.netChange != Double.POSITIVE_INFINITY)
                cStmt.setDouble(6, trade.getDecimalCorrectedNetChange());
            else
                cStmt.setDouble(6, 0);

            if (trade.percentChange != Double.POSITIVE_INFINITY)
                cStmt.setDouble(7, trade.getDecimalCorrectedPercentChange());
            else
                cStmt.setDouble(7, 0);
            cStmt.setLong(8, trade.sequance);
            cStmt.setString(9, "T");
            cStmt.setInt(10, trade.isOddLotTrade);
            cStmt.setInt(11, 1);
            // Last parameter; the procedure call declares exactly 12 placeholders.
            cStmt.setInt(12, trade.splits);
            cStmt.execute();
        } catch (Exception e) {
            dbCon = null;
        } finally {
            try {
                cStmt.close();
            } catch (SQLException sQe) {
                sQe = null;
            }
            dbCon = null;
            cStmt = null;
        }
    }

    /**
     * Runs at update levels 2, 3 and 4. A local server and a remote server with stored procedures
     * both call the same update procedure. Any other remote server uses plain SQL: it counts the
     * existing row and then inserts or updates it.
     */
    private void writeExchangeDetailsToDB(Market market) {
        if ((Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_2)
                || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_3)
                || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_4)) {

            int COUNT = 0;
            ResultSet rs = null;
            PreparedStatement pStmt = null;

            DBConnector dbCon = Pelrivo.getSharedInstance().getServer().getPriceDB();
            CallableStatement cStmt = null;

            // This check runs before the try block, so no statement or result set is open when it
            // returns early.
            if (getLongTime(market.marketDate, market.marketTime) == 0) {
                LogManager.addToServerLog("<EDS> LastActiveDate Not Updated 2 Ex:" + exchange + " Date:" + market.marketDate + " Time:" + market.marketTime);//use to avoid updating market status with invalid datetime
                return;
            }
            try {
                // When this branch or the next one closes cStmt but leaves it non-null, the
                // finally block closes it again. JDBC treats closing an already closed statement
                // as having no effect.
                if (!Settings.isRemoteServer) {
                    if (Settings.isOracleDriver) {
                        cStmt = dbCon.getCallableStatement("{call SP_UPD_EXCHANGE_MASTER(?,?,?,?,?,?,?,?,?,?)}");
                    } else {
                        cStmt = dbCon.getCallableStatement("{call ESP_UPDATE_EXCHANGE_MASTER(?,?,?,?,?,?,?,?,?,?)}");
                    }
                    cStmt.setString(1, exchange);
                    cStmt.setInt(2, market.marketStatus);
                    cStmt.setTimestamp(3, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                    cStmt.setInt(4, market.noOfTrades);
                    cStmt.setInt(5, market.noOfUps);
                    cStmt.setInt(6, market.noOfDown);
                    cStmt.setInt(7, market.noOfNoChange);
                    cStmt.setInt(8, market.symbolsTraded);
                    cStmt.setLong(9, market.volume);
                    cStmt.setDouble(10, market.getDecimalCorrectedTurnover());
                    cStmt.execute();
                    cStmt.close();
                } else if (Settings.isSQLDBWithSPs) {
                     if (Settings.isOracleDriver) {
                        cStmt = dbCon.getCallableStatement("{call SP_UPD_EXCHANGE_MASTER(?,?,?,?,?,?,?,?,?,?)}");
                    } else {
                        cStmt = dbCon.getCallableStatement("{call ESP_UPDATE_EXCHANGE_MASTER(?,?,?,?,?,?,?,?,?,?)}");
                    }
                    cStmt.setString(1, exchange);
                    cStmt.setInt(2, market.marketStatus);
                    cStmt.setTimestamp(3, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                    cStmt.setInt(4, market.noOfTrades);
                    cStmt.setInt(5, market.noOfUps);
                    cStmt.setInt(6, market.noOfDown);
                    cStmt.setInt(7, market.noOfNoChange);
                    cStmt.setInt(8, market.symbolsTraded);
                    cStmt.setLong(9, market.volume);
                    cStmt.setDouble(10, market.getDecimalCorrectedTurnover());
                    cStmt.execute();
                    cStmt.close();
                } else {

                    // Plain-SQL path. The row is keyed by exchange only. The count and the
                    // following insert or update are separate statements, so the existence check
                    // and the write are not one atomic step.
                    pStmt = dbCon.getConnection().prepareStatement("SELECT count(*) FROM ESP_EXCHANGEMASTER WHERE EXCHANGE=?");
                    try {
                        pStmt.setString(1, exchange);
                    } catch (Exception ex) {
                        pStmt.setString(1, " ");
                    }
                    rs = pStmt.executeQuery();
                    // count(*) returns a single row. The loop keeps that value, and COUNT stays 0
                    // if no row comes back.
                    while (rs.next()) {
                        COUNT = rs.getInt(1);
                    }
                    try {
                        rs.close();
                        pStmt.close();
                        // Nulling after close keeps the finally block from closing this statement
                        // a second time. Each later statement follows the same pattern.
                        pStmt = null;
                    } catch (Exception s) {
                        s.printStackTrace();
                    }

                    // First sighting of the exchange: insert a full row. Every later call only
                    // updates the status, time and counters.
                    if (COUNT == 0) {

                        // 22 placeholders, bound in the column order listed. Descriptions,
                        // currency, country code and parameters start as a single space.
                        pStmt = dbCon.getConnection().prepareStatement("INSERT INTO ESP_EXCHANGEMASTER (EXCHANGE, EXCHANGECODE,  DESCRIPTION_1, DESCRIPTION_2, PRIMARY_CURRENCY, MARKETSTATUS, LAST_EOD_DATE, LAST_ACTIVE_DATE,  LAST_INIT_DATE, ISDEFAULTS, IS_ACTIVE, TIMEZONECODE, PATH, COUNTRY_CODE, PARAMETERS, NOOFUPS, NOOFDOWNS, NOOFNOCHANGE, VOLUME, TURNOVER, SYMBOLS_TRADED, NOOFTRADES)  VALUES (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?)");
                        try {
                            // Each binding has its own try, so a failure is printed and the
                            // remaining slots are still bound. The later executeUpdate then
                            // decides whether the insert succeeds.
                            pStmt.setString(1, exchange);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(2, exchangeCode);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(3, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(4, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(5, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(6, market.marketStatus);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // The last EOD, last active and last init dates all start as the same
                            // market date and time.
                            pStmt.setTimestamp(7, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setTimestamp(8, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setTimestamp(9, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(10, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(11, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(12, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(13, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(14, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(15, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(16, market.noOfUps);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(17, market.noOfDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(18, market.noOfNoChange);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setLong(19, market.volume);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setDouble(20, market.getDecimalCorrectedTurnover());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(21, market.symbolsTraded);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(22, market.noOfTrades);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        pStmt.executeUpdate();
                        // The plain-SQL path commits explicitly on the shared connection. The
                        // stored-procedure paths above do not commit here.
                        dbCon.getConnection().commit();
                        try {
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception s) {
                        }

                    } else {
                        // Only Last_Active_Date is moved forward; the EOD and init dates set at
                        // insert are left as they were.
                        pStmt = dbCon.getConnection().prepareStatement("UPDATE ESP_EXCHANGEMASTER SET marketstatus=?, Last_Active_Date=?, SYMBOLS_TRADED=?, TURNOVER=?, VOLUME=?, NOOFNOCHANGE=?, NOOFDOWNS=?, NOOFUPS=?, NOOFTRADES=?" + "  WHERE EXCHANGE =?");
                        pStmt.setInt(1, market.marketStatus);
                        pStmt.setTimestamp(2, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                        pStmt.setInt(3, market.symbolsTraded);
                        pStmt.setDouble(4, market.getDecimalCorrectedTurnover());
                        pStmt.setLong(5, market.volume);
                        pStmt.setInt(6, market.noOfNoChange);
                        pStmt.setInt(7, market.noOfDown);
                        pStmt.setInt(8, market.noOfUps);
                        pStmt.setInt(9, market.noOfTrades);
                        pStmt.setString(10, exchange);
                        pStmt.executeUpdate();
                        dbCon.getConnection().commit();
                        try {
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception s) {
                            s.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (cStmt != null) {
                        cStmt.close();
                    }
                    if (pStmt != null) {
                        pStmt.close();
                    }
                } catch (SQLException sQe) {
                    sQe.printStackTrace();
                }
                dbCon = null;
                cStmt = null;
                pStmt = null;
            }
        }
    }

    /**
     * Mirrors writeExchangeDetailsToDB for one market within the exchange, keyed by exchange plus
     * marketID. It has no zero-time guard, because the timestamps it writes come from the local
     * clock rather than from the market date and time.
     */
    private void writeMarketToDB(Market market) {
        int COUNT = 0;
        ResultSet rs = null;
        PreparedStatement pStmt = null;


        if ((Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_2)
                || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_3)
                || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_4)) {

            DBConnector dbCon = Pelrivo.getSharedInstance().getServer().getPriceDB();
            CallableStatement cStmt = null;

            try {

                if (!Settings.isRemoteServer) {
                        if (Settings.isOracleDriver) {
                            cStmt = dbCon.getCallableStatement("{call SP_UPD_MARKET_DATA(?,?,?,?,?,?,?,?,?,?)}");
                        } else {
                            cStmt = dbCon.getCallableStatement("{call ESP_UPDATE_MARKET_DATA(?,?,?,?,?,?,?,?,?,?)}");
                        }
                        cStmt.setString(1, exchange);
                        cStmt.setString(2, market.marketID);
                        cStmt.setInt(3, market.marketStatus);
                        cStmt.setInt(4, market.noOfTrades);
                        cStmt.setInt(5, market.noOfUps);
                        cStmt.setInt(6, market.noOfDown);
                        cStmt.setInt(7, market.noOfNoChange);
                        cStmt.setInt(8, market.symbolsTraded);
                        cStmt.setLong(9, market.volume);
                        cStmt.setDouble(10, market.getDecimalCorrectedTurnover());
                        cStmt.execute();
                        cStmt.close();
                        cStmt = null;

                } else if (Settings.isSQLDBWithSPs) {
                        if (Settings.isOracleDriver) {
                            cStmt = dbCon.getCallableStatement("{call SP_UPD_MARKET_DATA(?,?,?,?,?,?,?,?,?,?)}");
                        } else {
                            cStmt = dbCon.getCallableStatement("{call ESP_UPDATE_MARKET_DATA(?,?,?,?,?,?,?,?,?,?)}");
                        }
                        cStmt.setString(1, exchange);
                        cStmt.setString(2, market.marketID);
                        cStmt.setInt(3, market.marketStatus);
                        cStmt.setInt(4, market.noOfTrades);
                        cStmt.setInt(5, market.noOfUps);
                        cStmt.setInt(6, market.noOfDown);
                        cStmt.setInt(7, market.noOfNoChange);
                        cStmt.setInt(8, market.symbolsTraded);
                        cStmt.setLong(9, market.volume);
                        cStmt.setDouble(10, market.getDecimalCorrectedTurnover());
                        cStmt.execute();
                        cStmt.close();
                        cStmt = null;

                } else {

                    // Both key parts are bound separately. If a binding throws, a single space is
                    // bound instead, so the count runs against that key.
                    pStmt = dbCon.getConnection().prepareStatement("SELECT count(*) FROM ESP_MARKETS WHERE EXCHANGE=? AND MARKET_CODE=?");
                    try {
                        pStmt.setString(1, exchange);
                    } catch (Exception ex) {
                        pStmt.setString(1, " ");
                    }
                    try {
                        pStmt.setString(2, market.marketID);
                    } catch (Exception ex) {
                        pStmt.setString(2, " ");
                    }
                    rs = pStmt.executeQuery();
                    while (rs.next()) {
                        COUNT = rs.getInt(1);
                    }
                    try {
                        rs.close();
                        pStmt.close();
                        pStmt = null;
                    } catch (Exception s) {
                        s.printStackTrace();
                    }

                    // The insert uses marketID as the market code and also as both descriptions.
                    if (COUNT == 0) {

                        pStmt = dbCon.getConnection().prepareStatement("INSERT INTO ESP_MARKETS (EXCHANGE, MARKET_CODE,  DESCRIPTION_1, DESCRIPTION_2, MARKETSTATUS, NOOFTRADES, NOOFUPS, NOOFDOWNS, NOOFNOCHANGE, SYMBOLS_TRADED, VOLUME, TURNOVER,  LAST_UPDATED)  VALUES (?,?,?,?,?,?,?,?,?,?, ?,?,?)");
                        pStmt.setString(1, exchange);
                        pStmt.setString(2, market.marketID);
                        pStmt.setString(3, market.marketID);
                        pStmt.setString(4, market.marketID);
                        pStmt.setInt(5, market.marketStatus);
                        pStmt.setInt(6, market.noOfTrades);
                        pStmt.setInt(7, market.noOfUps);
                        pStmt.setInt(8, market.noOfDown);
                        pStmt.setInt(9, market.noOfNoChange);
                        pStmt.setInt(10, market.symbolsTraded);
                        pStmt.setLong(11, market.volume);
                        pStmt.setDouble(12, market.getDecimalCorrectedTurnover());
                        try {
                            // LAST_UPDATED records when this server wrote the row, not the
                            // exchange's market time. If building it throws, epoch 0 is written
                            // instead.
                            pStmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
                        } catch (Exception e) {
                            pStmt.setTimestamp(13, new Timestamp(0));
                        }

                        pStmt.executeUpdate();
                        dbCon.getConnection().commit();
                        try {
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception s) {
                            s.printStackTrace();
                        }

                    } else {
                        // The WHERE clause binds exchange and marketID in slots 10 and 11, after
                        // the nine SET values.
                        pStmt = dbCon.getConnection().prepareStatement("UPDATE ESP_MARKETS SET MARKETSTATUS=?, SYMBOLS_TRADED=?, TURNOVER=?, VOLUME=?, NOOFNOCHANGE=?, NOOFDOWNS=?, NOOFUPS=?, NOOFTRADES=?, LAST_UPDATED=?  WHERE EXCHANGE =? AND MARKET_CODE=?");
                        pStmt.setInt(1, market.marketStatus);
                        pStmt.setInt(2, market.symbolsTraded);
                        pStmt.setDouble(3, market.getDecimalCorrectedTurnover());
                        pStmt.setLong(4, market.volume);
                        pStmt.setInt(5, market.noOfNoChange);
                        pStmt.setInt(6, market.noOfDown);
                        pStmt.setInt(7, market.noOfUps);
                        pStmt.setInt(8, market.noOfTrades);
                        try {
                            pStmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
                        } catch (Exception e) {
                            pStmt.setTimestamp(9, new Timestamp(0));
                        }
                        pStmt.setString(10, exchange);
                        pStmt.setString(11, market.marketID);
                        pStmt.executeUpdate();
                        // Committed on the shared connection, the same as the exchange master
                        // write.
                        dbCon.getConnection().commit();
                        try {
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception s) {
                            s.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are printed rather than rethrown. The finally block then closes
                // whichever result set or statement is still non-null.
                e.printStackTrace();
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (cStmt != null) {
                        cStmt.close();
                    }
                    if (pStmt != null) {
                        pStmt.close();
                    }
                } catch (SQLException sQe) {
                    sQe.printStackTrace();
                }
                dbCon = null;
                cStmt = null;
                pStmt = null;
            }
        }
    }

}
