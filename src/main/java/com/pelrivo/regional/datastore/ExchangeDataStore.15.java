package com.pelrivo.regional.datastore;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Stock;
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
 * Holds one exchange's code and market, and writes per-stock snapshot rows for that exchange to
 * the price database.
 */
public class ExchangeDataStore implements Serializable {
    /**
     * Bound as the exchange code on every write path. Together with the stock symbol it is the key
     * that the direct SQL path uses to tell an insert from an update.
     */
    public String exchange = null;

    /**
     * Only marketDate is read from this field, to build each stock's last trade timestamp. If it
     * is null, the write throws, is caught below, and that stock is only logged, not written.
     */
    public Market market = null;

    /**
     * Writes one stock's snapshot to the price database, either through stored
     * procedures or through direct SQL statements.
     */
    private void writeEquityToDB(Stock stock) {
        // The connector comes from the shared server instance. This method opens statements on it
        // but never closes the connection, and the finally block only drops the local reference.
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        // Starts at 0, so if the count query returns no row the direct SQL path takes the insert
        // branch.
        int noOfRecords = 0;
        ResultSet rs = null;
        PreparedStatement pStmt = null;

        try {
            // The write path is picked by settings. A non-remote server always calls a stored
            // procedure that includes the cash-in and cash-out figures. A remote server calls a
            // stored procedure only when isSQLDBWithSPs is set, and otherwise uses a SELECT count
            // followed by an INSERT or UPDATE.
            if (!Settings.isRemoteServer) {
                if (Settings.isOraclePriceDB) {
                    // Both procedure names are called with 65 positional placeholders, 6 rows of
                    // 10 plus 5. Every index bound below must match the procedure's parameter
                    // order, because binding is by position, not by name.
                    call = dbConnector.getCallableStatement("{call SP_INS_UPD_SNAPSHOTS(?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?)}");
                } else {
                    call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_SNAPSHOTS(?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?)}");
                }

                // Indices 1 to 3 are exchange code, symbol and symbol status. Symbol status is
                // always bound as SQL null here.
                call.setString(1, exchange);
                call.setString(2, stock.symbol);
                call.setString(3, null);// TODO : SYMBOL STATUS NOT HANDLED
                // Across all paths, a negative numeric field is written as 0 rather than passed
                // through. For example, a turnover of -1 is stored as 0, while 0 or any positive
                // value is stored after decimal correction.
                if (stock.turnover < 0) {
                    call.setDouble(4, 0);
                } else {
                    call.setDouble(4, stock.getDecimalCorrectedTurnover());
                }
                if (stock.volume < 0) {
                    call.setLong(5, 0);
                } else {
                    call.setLong(5, stock.volume);
                }
                call.setInt(6, 0);// TODO : ASSET CLASS NOT HANDLED
                // The last trade time combines the market's date with the stock's trade time. Here
                // it has no fallback, so a failure aborts the whole row.
                call.setTimestamp(7, new Timestamp(getTradeTime(market.marketDate, stock.tradeTime)));
                if (stock.tradePrice < 0) {
                    call.setDouble(8, 0);
                } else {
                    call.setDouble(8, stock.getDecimalCorrectedTradePrice());
                }
                if (stock.lastTradeQuantity < 0) {
                    call.setLong(9, 0);
                } else {
                    call.setLong(9, stock.lastTradeQuantity);
                }
                // Only this path sends a real tick direction. 'U' and 'D' pass through, and any
                // other character, including an unset one, becomes "N". The other two paths always
                // send "*".
                if (stock.tradeTick == 'U') {
                    call.setString(10, "U");
                } else if (stock.tradeTick == 'D') {
                    call.setString(10, "D");
                } else {
                    call.setString(10, "N");
                }
                if (stock.noOfTrades < 0) {
                    call.setInt(11, 0);
                } else {
                    call.setInt(11, stock.noOfTrades);
                }
                if (stock.high < 0) {
                    call.setDouble(12, 0);
                } else {
                    call.setDouble(12, stock.getDecimalCorrectedHigh());
                }
                if (stock.low < 0) {
                    call.setDouble(13, 0);
                } else {
                    call.setDouble(13, stock.getDecimalCorrectedLow());
                }
                // Net change and percent change can legitimately be negative, so they are not
                // clamped at 0. Only positive infinity is replaced by 0, and a negative infinity
                // or NaN would reach the decimal correction unchanged.
                if (stock.netChange == Double.POSITIVE_INFINITY) {
                    call.setDouble(14, 0);
                } else {
                    call.setDouble(14, stock.getDecimalCorrectedNetChange());
                }
                if (stock.percentChange == Double.POSITIVE_INFINITY) {
                    call.setDouble(15, 0);
                } else {
                    call.setDouble(15, stock.getDecimalCorrectedPercentChange());
                }
                if (stock.previousClosed < 0) {
                    call.setDouble(16, 0);
                } else {
                    call.setDouble(16, stock.getDecimalCorrectedPrevClosed());
                }
                if (stock.todaysOpen < 0) {
                    call.setDouble(17, 0);
                } else {
                    call.setDouble(17, stock.getDecimalCorrectedTodaysOpen());
                }
                if (stock.avgTradePrice < 0) {
                    call.setDouble(18, 0);
                } else {
                    call.setDouble(18, stock.getDecimalCorrectedAvgTradePrice());
                }
                // Average trade volume is bound raw, without the decimal correction that the price
                // fields get.
                if (stock.avgTradeVolume < 0) {
                    call.setDouble(19, 0);
                } else {
                    call.setDouble(19, stock.avgTradeVolume);
                }
                if (stock.minPrice < 0) {
                    call.setDouble(20, 0);
                } else {
                    call.setDouble(20, stock.getDecimalCorrectedMinPrice());
                }
                if (stock.maxPrice < 0) {
                    call.setDouble(21, 0);
                } else {
                    call.setDouble(21, stock.getDecimalCorrectedMaxPrice());
                }
                if (stock.highPriceOf52Weeks < 0) {
                    call.setDouble(22, 0);
                } else {
                    call.setDouble(22, stock.getDecimalCorrectedHighPriceOf52Weeks());
                }
                // Timestamp(0) is the epoch instant. It is used as the placeholder for both
                // 52-week dates, at indices 23 and 25, on every path.
                call.setTimestamp(23, new Timestamp(0));// TODO: 52 WEEK HIGH DATE IS NOT RETRIEVING
                if (stock.lowPriceOf52Weeks < 0) {
                    call.setDouble(24, 0);
                } else {
                    call.setDouble(24, stock.getDecimalCorrectedLowPriceOf52Weeks());
                }
                call.setTimestamp(25, new Timestamp(0));
                // Always false on every path.
                call.setBoolean(26, false);// TODO 52 WEEK HIGH CONSIST LAST TRADE - NO PROPERTY TO HANDLE
                // PER, PBR, market cap and yield have no negative or infinity guard, so whatever
                // the corrected getters return is written, including negative values.
                call.setDouble(27, stock.getDecimalCorrectedPER());
                call.setDouble(28, stock.getDecimalCorrectedPBR());
                call.setDouble(29, stock.getDecimalCorrectedMarketCap());
                call.setDouble(30, stock.getDecimalCorrectedYield());
                if (stock.bestAskPrice < 0) {
                    call.setDouble(31, 0);
                } else {
                    call.setDouble(31, stock.getDecimalCorrectedBestAskPrice());
                }
                if (stock.bestAskQuantity < 0) {
                    call.setLong(32, 0);
                } else {
                    call.setLong(32, stock.bestAskQuantity);
                }
                if (stock.bestBidPrice < 0) {
                    call.setDouble(33, 0);
                } else {
                    call.setDouble(33, stock.getDecimalCorrectedBestBidPrice());
                }
                if (stock.bestBidQuantity < 0) {
                    call.setLong(34, 0);
                } else {
                    call.setLong(34, stock.bestBidQuantity);
                }
                if (stock.noOfBids < 0) {
                    call.setInt(35, 0);
                } else {
                    call.setInt(35, stock.noOfBids);
                }
                if (stock.noOfAsks < 0) {
                    call.setInt(36, 0);
                } else {
                    call.setInt(36, stock.noOfAsks);
                }
                if (stock.totalBidQty < 0) {
                    call.setLong(37, 0);
                } else {
                    call.setLong(37, stock.totalBidQty);
                }
                if (stock.totalAskQty < 0) {
                    call.setLong(38, 0);
                } else {
                    call.setLong(38, stock.totalAskQty);
                }
                if (stock.highAsk < 0) {
                    call.setDouble(39, 0);
                } else {
                    call.setDouble(39, stock.getDecimalCorrectedHighAsk());
                }
                if (stock.lowBid < 0) {
                    call.setDouble(40, 0);
                } else {
                    call.setDouble(40, stock.getDecimalCorrectedLowBid());
                }
                if (stock.lastAskPrice < 0) {
                    call.setDouble(41, 0);
                } else {
                    call.setDouble(41, stock.getDecimalCorrectedLastAskPrice());
                }
                if (stock.lastBidPrice < 0) {
                    call.setDouble(42, 0);
                } else {
                    call.setDouble(42, stock.getDecimalCorrectedLastBidPrice());
                }
                // An infinite bid/ask ratio is written as -1, not 0, so that a consumer can tell
                // "no asks" apart from a real zero ratio. Finite values are bound raw with no
                // decimal correction.
                if (stock.bidAskRatio == Double.POSITIVE_INFINITY) {
                    call.setDouble(43, -1);
                } else {
                    call.setDouble(43, stock.bidAskRatio);
                }
                if (stock.simpleAverageAsk < 0) {
                    call.setDouble(44, 0);
                } else {
                    call.setDouble(44, stock.getDecimalCorrectedSimpleAverageAsk());
                }
                if (stock.weightedAverageAsk < 0) {
                    call.setDouble(45, 0);
                } else {
                    call.setDouble(45, stock.getDecimalCorrectedWeightedAverageAsk());
                }
                if (stock.simpleAverageBid < 0) {
                    call.setDouble(46, 0);
                } else {
                    call.setDouble(46, stock.getDecimalCorrectedSimpleAverageBid());
                }
                if (stock.weightedAverageBid < 0) {
                    call.setDouble(47, 0);
                } else {
                    call.setDouble(47, stock.getDecimalCorrectedWeightedAverageBid());
                }
                if (stock.todaysClose < 0) {
                    call.setDouble(48, 0);
                } else {
                    call.setDouble(48, stock.getDecimalCorrectedClosed());
                }
                // The last traded date is derived from the stock's trade date alone, unlike index
                // 7, which also uses the market date.
                call.setTimestamp(49, new Timestamp(getTradeTime(stock.tradeDate)));
                if (stock.symbolLastTradedPrice < 0) {
                    call.setDouble(50, 0);
                } else {
                    call.setDouble(50, stock.getDecimalCorrectedSymbolLastTradedPrice());
                }
                // Always true on every path.
                call.setBoolean(51, true);// TODO UPDATED FIELD IS NOT HANDLED
                // The sequence number is bound as-is, with no negative check.
                call.setLong(52, stock.sequenceNo);
                if (stock.referenceValue < 0) {
                    call.setDouble(53, 0);
                } else {
                    call.setDouble(53, stock.getDecimalCorrectedReferenceValue());
                }
                if (stock.strikePrice < 0) {
                    call.setDouble(54, 0);
                } else {
                    call.setDouble(54, stock.getDecimalCorrectedStrikePrice());
                }
                if (stock.openInterest < 0) {
                    call.setDouble(55, 0);
                } else {
                    call.setDouble(55, stock.getDecimalCorrectedOpenInterest());
                }
                // Expiry date, option type, instrument type and equity symbol are bound unguarded.
                // A null expiry date or equity symbol is passed straight to the driver.
                call.setString(56, stock.expiryDate);
                call.setInt(57, stock.optionType);
                call.setByte(58, stock.instrumentType);
                call.setString(59, stock.equitySymbol);
                // Indices 60 to 65 carry the cash-in and cash-out figures and are bound only on
                // this path. Each getter is wrapped separately, so a failure in one binds 0 for
                // that field alone and the rest of the row is still written.
                try {
                    call.setInt(60, stock.getCashInNoOfOrders());
                } catch (Exception e) {
                    call.setInt(60, 0);
                }
                try {
                    call.setDouble(61, stock.getDecimalCorrectedCashInTurnover());
                } catch (Exception e) {
                    call.setDouble(61, 0);
                }
                try {
                    call.setLong(62, stock.getCashInVolume());
                } catch (Exception e) {
                    call.setLong(62, 0);
                }
                try {
                    call.setInt(63, stock.getCashOutNoOfOrders());
                } catch (Exception e) {
                    call.setInt(63, 0);
                }
                try {
                    call.setDouble(64, stock.getDecimalCorrectedCashOutTurnover());
                } catch (Exception e) {
                    call.setDouble(64, 0);
                }
                try {
                    call.setLong(65, stock.getCashOutVolume());
                } catch (Exception e) {
                    call.setLong(65, 0);
                }
                // The statement is closed and nulled right after execution, so the finally block
                // does not close it a second time.
                call.execute();
                call.close();
                call = null;

            } else if (Settings.isSQLDBWithSPs) {
                if (Settings.isOraclePriceDB) {
                    call = dbConnector.getCallableStatement("{call SP_INS_UPD_SNAPSHOTS(?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?)}");
                } else {
                    call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_SNAPSHOTS(?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?)}");
                }
                call.setString(1, exchange);
                call.setString(2, stock.symbol);
                call.setString(3, null);// TODO : SYMBOL STATUS NOT HANDLED
                if (stock.turnover < 0) {
                    call.setDouble(4, 0);
                } else {
                    call.setDouble(4, stock.getDecimalCorrectedTurnover());
                }
                if (stock.volume < 0) {
                    call.setLong(5, 0);
                } else {
                    call.setLong(5, stock.volume);
                }
                call.setInt(6, 0);// TODO : ASSET CLASS NOT HANDLED
                call.setTimestamp(7, new Timestamp(getTradeTime(market.marketDate, stock.tradeTime)));
                if (stock.tradePrice < 0) {
                    call.setDouble(8, 0);
                } else {
                    call.setDouble(8, stock.getDecimalCorrectedTradePrice());
                }
                if (stock.lastTradeQuantity < 0) {
                    call.setLong(9, 0);
                } else {
                    call.setLong(9, stock.lastTradeQuantity);
                }
                // On this path the tick is always "*", whatever stock.tradeTick holds.
                call.setString(10, "*");
                if (stock.noOfTrades < 0) {
                    call.setInt(11, 0);
                } else {
                    call.setInt(11, stock.noOfTrades);
                }
                if (stock.high < 0) {
                    call.setDouble(12, 0);
                } else {
                    call.setDouble(12, stock.getDecimalCorrectedHigh());
                }
                if (stock.low < 0) {
                    call.setDouble(13, 0);
                } else {
                    call.setDouble(13, stock.getDecimalCorrectedLow());
                }
                if (stock.netChange == Double.POSITIVE_INFINITY) {
                    call.setDouble(14, 0);
                } else {
                    call.setDouble(14, stock.getDecimalCorrectedNetChange());
                }
                if (stock.percentChange == Double.POSITIVE_INFINITY) {
                    call.setDouble(15, 0);
                } else {
                    call.setDouble(15, stock.getDecimalCorrectedPercentChange());
                }
                if (stock.previousClosed < 0) {
                    call.setDouble(16, 0);
                } else {
                    call.setDouble(16, stock.getDecimalCorrectedPrevClosed());
                }
                if (stock.todaysOpen < 0) {
                    call.setDouble(17, 0);
                } else {
                    call.setDouble(17, stock.getDecimalCorrectedTodaysOpen());
                }
                if (stock.avgTradePrice < 0) {
                    call.setDouble(18, 0);
                } else {
                    call.setDouble(18, stock.getDecimalCorrectedAvgTradePrice());
                }
                if (stock.avgTradeVolume < 0) {
                    call.setDouble(19, 0);
                } else {
                    call.setDouble(19, stock.avgTradeVolume);
                }
                if (stock.minPrice < 0) {
                    call.setDouble(20, 0);
                } else {
                    call.setDouble(20, stock.getDecimalCorrectedMinPrice());
                }
                if (stock.maxPrice < 0) {
                    call.setDouble(21, 0);
                } else {
                    call.setDouble(21, stock.getDecimalCorrectedMaxPrice());
                }
                if (stock.highPriceOf52Weeks < 0) {
                    call.setDouble(22, 0);
                } else {
                    call.setDouble(22, stock.getDecimalCorrectedHighPriceOf52Weeks());
                }
                call.setTimestamp(23, new Timestamp(0));// TODO: 52 WEEK HIGH DATE IS NOT RETRIEVING
                if (stock.lowPriceOf52Weeks < 0) {
                    call.setDouble(24, 0);
                } else {
                    call.setDouble(24, stock.getDecimalCorrectedLowPriceOf52Weeks());
                }
                call.setTimestamp(25, new Timestamp(0));
                call.setBoolean(26, false);// TODO 52 WEEK HIGH CONSIST LAST TRADE - NO PROPERTY TO HANDLE
                call.setDouble(27, stock.getDecimalCorrectedPER());
                call.setDouble(28, stock.getDecimalCorrectedPBR());
                call.setDouble(29, stock.getDecimalCorrectedMarketCap());
                call.setDouble(30, stock.getDecimalCorrectedYield());
                if (stock.bestAskPrice < 0) {
                    call.setDouble(31, 0);
                } else {
                    call.setDouble(31, stock.getDecimalCorrectedBestAskPrice());
                }
                if (stock.bestAskQuantity < 0) {
                    call.setLong(32, 0);
                } else {
                    call.setLong(32, stock.bestAskQuantity);
                }
                if (stock.bestBidPrice < 0) {
                    call.setDouble(33, 0);
                } else {
                    call.setDouble(33, stock.getDecimalCorrectedBestBidPrice());
                }
                if (stock.bestBidQuantity < 0) {
                    call.setLong(34, 0);
                } else {
                    call.setLong(34, stock.bestBidQuantity);
                }
                if (stock.noOfBids < 0) {
                    call.setInt(35, 0);
                } else {
                    call.setInt(35, stock.noOfBids);
                }
                if (stock.noOfAsks < 0) {
                    call.setInt(36, 0);
                } else {
                    call.setInt(36, stock.noOfAsks);
                }
                if (stock.totalBidQty < 0) {
                    call.setLong(37, 0);
                } else {
                    call.setLong(37, stock.totalBidQty);
                }
                if (stock.totalAskQty < 0) {
                    call.setLong(38, 0);
                } else {
                    call.setLong(38, stock.totalAskQty);
                }
                if (stock.highAsk < 0) {
                    call.setDouble(39, 0);
                } else {
                    call.setDouble(39, stock.getDecimalCorrectedHighAsk());
                }
                if (stock.lowBid < 0) {
                    call.setDouble(40, 0);
                } else {
                    call.setDouble(40, stock.getDecimalCorrectedLowBid());
                }
                if (stock.lastAskPrice < 0) {
                    call.setDouble(41, 0);
                } else {
                    call.setDouble(41, stock.getDecimalCorrectedLastAskPrice());
                }
                if (stock.lastBidPrice < 0) {
                    call.setDouble(42, 0);
                } else {
                    call.setDouble(42, stock.getDecimalCorrectedLastBidPrice());
                }
                if (stock.bidAskRatio == Double.POSITIVE_INFINITY) {
                    call.setDouble(43, -1);
                } else {
                    call.setDouble(43, stock.bidAskRatio);
                }
                if (stock.simpleAverageAsk < 0) {
                    call.setDouble(44, 0);
                } else {
                    call.setDouble(44, stock.getDecimalCorrectedSimpleAverageAsk());
                }
                if (stock.weightedAverageAsk < 0) {
                    call.setDouble(45, 0);
                } else {
                    call.setDouble(45, stock.getDecimalCorrectedWeightedAverageAsk());
                }
                if (stock.simpleAverageBid < 0) {
                    call.setDouble(46, 0);
                } else {
                    call.setDouble(46, stock.getDecimalCorrectedSimpleAverageBid());
                }
                if (stock.weightedAverageBid < 0) {
                    call.setDouble(47, 0);
                } else {
                    call.setDouble(47, stock.getDecimalCorrectedWeightedAverageBid());
                }
                if (stock.todaysClose < 0) {
                    call.setDouble(48, 0);
                } else {
                    call.setDouble(48, stock.getDecimalCorrectedClosed());
                }
                call.setTimestamp(49, new Timestamp(getTradeTime(stock.tradeDate)));
                if (stock.symbolLastTradedPrice < 0) {
                    call.setDouble(50, 0);
                } else {
                    call.setDouble(50, stock.getDecimalCorrectedSymbolLastTradedPrice());
                }
                call.setBoolean(51, true);// TODO UPDATED FIELD IS NOT HANDLED
                call.setLong(52, stock.sequenceNo);
                if (stock.referenceValue < 0) {
                    call.setDouble(53, 0);
                } else {
                    call.setDouble(53, stock.getDecimalCorrectedReferenceValue());
                }
                if (stock.strikePrice < 0) {
                    call.setDouble(54, 0);
                } else {
                    call.setDouble(54, stock.getDecimalCorrectedStrikePrice());
                }
                if (stock.openInterest < 0) {
                    call.setDouble(55, 0);
                } else {
                    call.setDouble(55, stock.getDecimalCorrectedOpenInterest());
                }
                call.setString(56, stock.expiryDate);
                call.setInt(57, stock.optionType);
                call.setByte(58, stock.instrumentType);
                call.setString(59, stock.equitySymbol);
                call.execute();
                call.close();
                call = null;

            } else {
                // Direct SQL path. It first counts the existing rows for this exchange and symbol,
                // then inserts when there are none and updates otherwise.
                pStmt = dbConnector.getConnection().prepareStatement("SELECT count(*) FROM ESP_TODAYS_SNAPSHOTS " +
                                                                          "WHERE EXCHANGECODE=? AND SYMBOL=?");
                // If binding the value throws, a single space is bound instead, so the query still
                // runs. The same fallback is used for exchange and symbol in the INSERT and in the
                // UPDATE key.
                try {
                    pStmt.setString(1, exchange);
                } catch (Exception e) {
                    pStmt.setString(1, " ");
                }
                try {
                    pStmt.setString(2, stock.symbol);
                } catch (Exception e) {
                    pStmt.setString(2, " ");
                }

                rs = pStmt.executeQuery();

                // count(*) returns exactly one row. The loop leaves noOfRecords holding that
                // count, and any non-zero count leads to an update.
                while (rs.next()) {
                    noOfRecords = rs.getInt(1);
                }
                // A failure while closing is only printed. Execution still goes on to the insert
                // or update, and any statement left open is closed again in finally.
                try {
                    rs.close();
                    pStmt.close();
                    pStmt = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (noOfRecords == 0) {

                    // The INSERT lists 60 columns and 60 placeholders. Compared with the stored
                    // procedure, it adds LASTUPDATEDTIME at index 53, so every field after it sits
                    // one index higher than in the procedure call. For example, REF_PRICE is 53 in
                    // the procedure and 54 here.
                    pStmt = dbConnector.getConnection().prepareStatement("INSERT INTO ESP_TODAYS_SNAPSHOTS " +
                                                                              "(EXCHANGECODE, " +
                                                                              "SYMBOL, " +
                                                                              "SYMBOLSTATUS, " +
                                                                              "TURNOVER, " +
                                                                              "VOLUME, " +
                                                                              "ASSETCLASS, " +
                                                                              "LASTTRADETIME, " +
                                                                              "LASTTRADEPRICE, " +
                                                                              "LASTTRADEQUANTITY, " +
                                                                              "TRADETICK, " +
                                                                              "NOOFTRADES, " +
                                                                              "HIGH, " +
                                                                              "LOW, " +
                                                                              "CHANGE, " +
                                                                              "PERCENTCHANGED, " +
                                                                              "PREVIOUSCLOSED, " +
                                                                              "TODAYSOPEN, " +
                                                                              "VWAP, " +
                                                                              "AVGVOLUME, " +
                                                                              "MINPRICE, " +
                                                                              "MAXPRICE, " +
                                                                              "HIGHPRICEOF52WEEKS, " +
                                                                              "HIGHPRICEOF52WEEKSDATE, " +
                                                                              "LOWPRICEOF52WEEKS, " +
                                                                              "LOWPRICEOF52WEEKSDATE, " +
                                                                              "IS52WEEKSCONSISTSOFLASTTRADE, " +
                                                                              "PER, " +
                                                                              "PBR, " +
                                                                              "MARKETCAP, " +
                                                                              "YIELD, " +
                                                                              "BESTASKPRICE, " +
                                                                              "BESTASKQUANTITY, " +
                                                                              "BESTBIDPRICE, " +
                                                                              "BESTBIDQUANTITY, " +
                                                                              "NOOFBIDS, " +
                                                                              "NOOFASKS, " +
                                                                              "TOTALBIDQTY, " +
                                                                              "TOTALASKQTY, " +
                                                                              "HIGHASK, " +
                                                                              "LOWBID, " +
                                                                              "LASTASKPRICE, " +
                                                                              "LASTBIDPRICE, " +
                                                                              "BIDASKRATIO, " +
                                                                              "SIMPLEAVGASK, " +
                                                                              "WEIGHTEDAVGASK, " +
                                                                              "SIMPLEAVGBID, " +
                                                                              "WEIGHTEDAVGBID, " +
                                                                              "TODAYSCLOSED, " +
                                                                              "LASTTRADEDDATE, " +
                                                                              "LASTTRADEDPRICE, " +
                                                                              "UPDATED, " +
                                                                              "LASTSEQUENCENO, " +
                                                                              "LASTUPDATEDTIME, " +
                                                                              "REF_PRICE, " +
                                                                              "STRIKEPRICE, " +
                                                                              "OPENINTEREST, " +
                                                                              "EXPIRYDATE, " +
                                                                              "OPTIONTYPE, " +
                                                                              "INSTRUMENTTYPE, " +
                                                                              "EQUITYSYMBOL " +
                                                                              ") " +
                                                                              " VALUES (?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?)");
                    try {
                        pStmt.setString(1, exchange);
                    } catch (Exception e) {
                        pStmt.setString(1, " ");
                    }
                    try {
                        pStmt.setString(2, stock.symbol);
                    } catch (Exception e) {
                        pStmt.setString(2, " ");
                    }
                    // Symbol status is inserted as SQL null.
                    pStmt.setString(3, null);// TODO SYMBOL STATUS NO PROPERTY TO HANDLE
                    if (stock.turnover < 0) {
                        pStmt.setDouble(4, 0);
                    } else {
                        pStmt.setDouble(4, stock.getDecimalCorrectedTurnover());
                    }
                    if (stock.volume < 0) {
                        pStmt.setLong(5, 0);
                    } else {
                        pStmt.setLong(5, stock.volume);
                    }
                    pStmt.setInt(6, 0);// TODO ASSET CLASS NO PROPERTY TO HANDLE
                    // Unlike the UPDATE and the procedure paths, the INSERT falls back to the
                    // epoch when the trade time cannot be built, so the row is still created.
                    try {
                        pStmt.setTimestamp(7, new Timestamp(getTradeTime(market.marketDate, stock.tradeTime)));
                    } catch (Exception e) {
                        pStmt.setTimestamp(7, new Timestamp(0));
                    }
                    if (stock.tradePrice < 0) {
                        pStmt.setDouble(8, 0);
                    } else {
                        pStmt.setDouble(8, stock.getDecimalCorrectedTradePrice());
                    }
                    if (stock.lastTradeQuantity < 0) {
                        pStmt.setLong(9, 0);
                    } else {
                        pStmt.setLong(9, stock.lastTradeQuantity);
                    }
                    // The inserted trade tick is always "*".
                    pStmt.setString(10, "*");
                    if (stock.noOfTrades < 0) {
                        pStmt.setInt(11, 0);
                    } else {
                        pStmt.setInt(11, stock.noOfTrades);
                    }
                    if (stock.high < 0) {
                        pStmt.setDouble(12, 0);
                    } else {
                        pStmt.setDouble(12, stock.getDecimalCorrectedHigh());
                    }
                    if (stock.low < 0) {
                        pStmt.setDouble(13, 0);
                    } else {
                        pStmt.setDouble(13, stock.getDecimalCorrectedLow());
                    }
                    if (stock.netChange == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(14, 0);
                    } else {
                        pStmt.setDouble(14, stock.getDecimalCorrectedNetChange());
                    }
                    if (stock.percentChange == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(15, 0);
                    } else {
                        pStmt.setDouble(15, stock.getDecimalCorrectedPercentChange());
                    }
                    if (stock.previousClosed < 0) {
                        pStmt.setDouble(16, 0);
                    } else {
                        pStmt.setDouble(16, stock.getDecimalCorrectedPrevClosed());
                    }
                    if (stock.todaysOpen < 0) {
                        pStmt.setDouble(17, 0);
                    } else {
                        pStmt.setDouble(17, stock.getDecimalCorrectedTodaysOpen());
                    }
                    if (stock.avgTradePrice < 0) {
                        pStmt.setDouble(18, 0);
                    } else {
                        pStmt.setDouble(18, stock.getDecimalCorrectedAvgTradePrice());
                    }
                    if (stock.avgTradeVolume < 0) {
                        pStmt.setDouble(19, 0);
                    } else {
                        pStmt.setDouble(19, stock.avgTradeVolume);
                    }
                    if (stock.minPrice < 0) {
                        pStmt.setDouble(20, 0);
                    } else {
                        pStmt.setDouble(20, stock.getDecimalCorrectedMinPrice());
                    }
                    if (stock.maxPrice < 0) {
                        pStmt.setDouble(21, 0);
                    } else {
                        pStmt.setDouble(21, stock.getDecimalCorrectedMaxPrice());
                    }
                    if (stock.highPriceOf52Weeks < 0) {
                        pStmt.setDouble(22, 0);
                    } else {
                        pStmt.setDouble(22, stock.getDecimalCorrectedHighPriceOf52Weeks());
                    }
                    pStmt.setTimestamp(23, new Timestamp(0));// TODO: 52 WEEK HIGH DATE IS NOT RETRIEVING
                    if (stock.lowPriceOf52Weeks < 0) {
                        pStmt.setDouble(24, 0);
                    } else {
                        pStmt.setDouble(24, stock.getDecimalCorrectedLowPriceOf52Weeks());
                    }
                    pStmt.setTimestamp(25, new Timestamp(0));
                    pStmt.setBoolean(26, false);// TODO 52 WEEK HIGH CONSIST LAST TRADE - NO PROPERTY TO HANDLE
                    pStmt.setDouble(27, stock.getDecimalCorrectedPER());
                    pStmt.setDouble(28, stock.getDecimalCorrectedPBR());
                    pStmt.setDouble(29, stock.getDecimalCorrectedMarketCap());
                    pStmt.setDouble(30, stock.getDecimalCorrectedYield());
                    if (stock.bestAskPrice < 0) {
                        pStmt.setDouble(31, 0);
                    } else {
                        pStmt.setDouble(31, stock.getDecimalCorrectedBestAskPrice());
                    }
                    if (stock.bestAskQuantity < 0) {
                        pStmt.setLong(32, 0);
                    } else {
                        pStmt.setLong(32, stock.bestAskQuantity);
                    }
                    if (stock.bestBidPrice < 0) {
                        pStmt.setDouble(33, 0);
                    } else {
                        pStmt.setDouble(33, stock.getDecimalCorrectedBestBidPrice());
                    }
                    if (stock.bestBidQuantity < 0) {
                        pStmt.setLong(34, 0);
                    } else {
                        pStmt.setLong(34, stock.bestBidQuantity);
                    }
                    if (stock.noOfBids < 0) {
                        pStmt.setInt(35, 0);
                    } else {
                        pStmt.setInt(35, stock.noOfBids);
                    }
                    if (stock.noOfAsks < 0) {
                        pStmt.setInt(36, 0);
                    } else {
                        pStmt.setInt(36, stock.noOfAsks);
                    }
                    if (stock.totalBidQty < 0) {
                        pStmt.setLong(37, 0);
                    } else {
                        pStmt.setLong(37, stock.totalBidQty);
                    }
                    if (stock.totalAskQty < 0) {
                        pStmt.setLong(38, 0);
                    } else {
                        pStmt.setLong(38, stock.totalAskQty);
                    }
                    if (stock.highAsk < 0) {
                        pStmt.setDouble(39, 0);
                    } else {
                        pStmt.setDouble(39, stock.getDecimalCorrectedHighAsk());
                    }
                    if (stock.lowBid < 0) {
                        pStmt.setDouble(40, 0);
                    } else {
                        pStmt.setDouble(40, stock.getDecimalCorrectedLowBid());
                    }
                    if (stock.lastAskPrice < 0) {
                        pStmt.setDouble(41, 0);
                    } else {
                        pStmt.setDouble(41, stock.getDecimalCorrectedLastAskPrice());
                    }
                    if (stock.lastBidPrice < 0) {
                        pStmt.setDouble(42, 0);
                    } else {
                        pStmt.setDouble(42, stock.getDecimalCorrectedLastBidPrice());
                    }
                    if (stock.bidAskRatio == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(43, -1);
                    } else {
                        pStmt.setDouble(43, stock.bidAskRatio);
                    }
                    if (stock.simpleAverageAsk < 0) {
                        pStmt.setDouble(44, 0);
                    } else {
                        pStmt.setDouble(44, stock.getDecimalCorrectedSimpleAverageAsk());
                    }
                    if (stock.weightedAverageAsk < 0) {
                        pStmt.setDouble(45, 0);
                    } else {
                        pStmt.setDouble(45, stock.getDecimalCorrectedWeightedAverageAsk());
                    }
                    if (stock.simpleAverageBid < 0) {
                        pStmt.setDouble(46, 0);
                    } else {
                        pStmt.setDouble(46, stock.getDecimalCorrectedSimpleAverageBid());
                    }
                    if (stock.weightedAverageBid < 0) {
                        pStmt.setDouble(47, 0);
                    } else {
                        pStmt.setDouble(47, stock.getDecimalCorrectedWeightedAverageBid());
                    }
                    if (stock.todaysClose < 0) {
                        pStmt.setDouble(48, 0);
                    } else {
                        pStmt.setDouble(48, stock.getDecimalCorrectedClosed());
                    }
                    // Same epoch fallback for the last traded date, but only on insert.
                    try {
                        pStmt.setTimestamp(49, new Timestamp(getTradeTime(stock.tradeDate)));
                    } catch (Exception e) {
                        pStmt.setTimestamp(49, new Timestamp(0));
                    }
                    if (stock.symbolLastTradedPrice < 0) {
                        pStmt.setDouble(50, 0);
                    } else {
                        pStmt.setDouble(50, stock.getDecimalCorrectedSymbolLastTradedPrice());
                    }
                    pStmt.setBoolean(51, true);// TODO UPDATED FIELD NO PROPERTY TO HANDLE
                    pStmt.setLong(52, stock.sequenceNo);
                    // LASTUPDATEDTIME is the application's wall-clock time when the row is
                    // written, not a value from the feed.
                    try {
                        pStmt.setTimestamp(53, new Timestamp(System.currentTimeMillis()));
                    } catch (Exception e) {
                        pStmt.setTimestamp(53, new Timestamp(0));
                    }
                    // From this index on, the positions are one higher than in the procedure call
                    // because of LASTUPDATEDTIME at index 53.
                    if (stock.referenceValue < 0) {
                        pStmt.setDouble(54, 0);
                    } else {
                        pStmt.setDouble(54, stock.getDecimalCorrectedReferenceValue());
                    }
                    if (stock.strikePrice < 0) {
                        pStmt.setDouble(55, 0);
                    } else {
                        pStmt.setDouble(55, stock.getDecimalCorrectedStrikePrice());
                    }
                    if (stock.openInterest < 0) {
                        pStmt.setDouble(56, 0);
                    } else {
                        pStmt.setDouble(56, stock.getDecimalCorrectedOpenInterest());
                    }
                    pStmt.setString(57, stock.expiryDate);
                    pStmt.setInt(58, stock.optionType);
                    pStmt.setByte(59, stock.instrumentType);
                    pStmt.setString(60, stock.equitySymbol);
                    // Each direct write is committed on its own right after it executes, so rows
                    // for earlier stocks stay committed even if a later stock fails.
                    pStmt.executeUpdate();
                    dbConnector.getConnection().commit();
                    try {
                        pStmt.close();
                        pStmt = null;
                    } catch (Exception e) {
                    }

                } else {
                    // The UPDATE sets 57 columns and binds the key last, at 58 and 59. Exchange
                    // code, symbol and symbol status are not in the SET list, so each column's
                    // index is 3 lower than in the INSERT. For example, TURNOVER is 1 here and 4
                    // in the INSERT, and REF_PRICE is 51 here and 54 in the INSERT. Symbol status
                    // is never changed by an update.
                    pStmt = dbConnector.getConnection().prepareStatement("UPDATE ESP_TODAYS_SNAPSHOTS " +
                                                                              "SET TURNOVER=?, " +
                                                                              "VOLUME=?, " +
                                                                              "ASSETCLASS=?, " +
                                                                              "LASTTRADETIME=?, " +
                                                                              "LASTTRADEPRICE=?, " +
                                                                              "LASTTRADEQUANTITY=?, " +
                                                                              "TRADETICK=?, " +
                                                                              "NOOFTRADES=?, " +
                                                                              "HIGH=?, " +
                                                                              "LOW=?, " +
                                                                              "CHANGE=?, " +
                                                                              "PERCENTCHANGED=?, " +
                                                                              "PREVIOUSCLOSED=?, " +
                                                                              "TODAYSOPEN=?, " +
                                                                              "VWAP=?, " +
                                                                              "AVGVOLUME=?, " +
                                                                              "MINPRICE=?, " +
                                                                              "MAXPRICE=?, " +
                                                                              "HIGHPRICEOF52WEEKS=?, " +
                                                                              "HIGHPRICEOF52WEEKSDATE=?, " +
                                                                              "LOWPRICEOF52WEEKS=?, " +
                                                                              "LOWPRICEOF52WEEKSDATE=?, " +
                                                                              "IS52WEEKSCONSISTSOFLASTTRADE=?, " +
                                                                              "PER=?, " +
                                                                              "PBR=?, " +
                                                                              "MARKETCAP=?, " +
                                                                              "YIELD=?, " +
                                                                              "BESTASKPRICE=?, " +
                                                                              "BESTASKQUANTITY=?, " +
                                                                              "BESTBIDPRICE=?, " +
                                                                              "BESTBIDQUANTITY=?, " +
                                                                              "NOOFBIDS=?, " +
                                                                              "NOOFASKS=?, " +
                                                                              "TOTALBIDQTY=?, " +
                                                                              "TOTALASKQTY=?, " +
                                                                              "HIGHASK=?, " +
                                                                              "LOWBID=?, " +
                                                                              "LASTASKPRICE=?, " +
                                                                              "LASTBIDPRICE=?, " +
                                                                              "BIDASKRATIO=?, " +
                                                                              "SIMPLEAVGASK=?, " +
                                                                              "WEIGHTEDAVGASK=?, " +
                                                                              "SIMPLEAVGBID=?, " +
                                                                              "WEIGHTEDAVGBID=?, " +
                                                                              "TODAYSCLOSED=?, " +
                                                                              "LASTTRADEDDATE=?, " +
                                                                              "LASTTRADEDPRICE=?, " +
                                                                              "UPDATED=?, " +
                                                                              "LASTSEQUENCENO=?, " +
                                                                              "LASTUPDATEDTIME=?, " +
                                                                              "REF_PRICE=?, " +
                                                                              "STRIKEPRICE=?, " +
                                                                              "OPENINTEREST=?, " +
                                                                              "EXPIRYDATE=?, " +
                                                                              "OPTIONTYPE=?, " +
                                                                              "INSTRUMENTTYPE=?, " +
                                                                              "EQUITYSYMBOL=? " +
                                                                              " WHERE EXCHANGECODE =? AND " +
                                                                              "SYMBOL =?");
                    if (stock.turnover < 0) {
                        pStmt.setDouble(1, 0);
                    } else {
                        pStmt.setDouble(1, stock.getDecimalCorrectedTurnover());
                    }
                    if (stock.volume < 0) {
                        pStmt.setLong(2, 0);
                    } else {
                        pStmt.setLong(2, stock.volume);
                    }
                    pStmt.setInt(3, 0);// TODO ASSET CLASS NO PROPERTY TO HANDLE
                    // There is no epoch fallback here. A failure building the trade time aborts
                    // the update and is only logged.
                    pStmt.setTimestamp(4, new Timestamp(getTradeTime(market.marketDate, stock.tradeTime)));
                    if (stock.tradePrice < 0) {
                        pStmt.setDouble(5, 0);
                    } else {
                        pStmt.setDouble(5, stock.getDecimalCorrectedTradePrice());
                    }
                    if (stock.lastTradeQuantity < 0) {
                        pStmt.setLong(6, 0);
                    } else {
                        pStmt.setLong(6, stock.lastTradeQuantity);
                    }
                    // The updated trade tick is always "*".
                    pStmt.setString(7, "*");
                    if (stock.noOfTrades < 0) {
                        pStmt.setInt(8, 0);
                    } else {
                        pStmt.setInt(8, stock.noOfTrades);
                    }
                    if (stock.high < 0) {
                        pStmt.setDouble(9, 0);
                    } else {
                        pStmt.setDouble(9, stock.getDecimalCorrectedHigh());
                    }
                    if (stock.low < 0) {
                        pStmt.setDouble(10, 0);
                    } else {
                        pStmt.setDouble(10, stock.getDecimalCorrectedLow());
                    }
                    if (stock.netChange == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(11, 0);
                    } else {
                        pStmt.setDouble(11, stock.getDecimalCorrectedNetChange());
                    }
                    if (stock.percentChange == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(12, 0);
                    } else {
                        pStmt.setDouble(12, stock.getDecimalCorrectedPercentChange());
                    }
                    if (stock.previousClosed < 0) {
                        pStmt.setDouble(13, 0);
                    } else {
                        pStmt.setDouble(13, stock.getDecimalCorrectedPrevClosed());
                    }
                    if (stock.todaysOpen < 0) {
                        pStmt.setDouble(14, 0);
                    } else {
                        pStmt.setDouble(14, stock.getDecimalCorrectedTodaysOpen());
                    }
                    if (stock.avgTradePrice < 0) {
                        pStmt.setDouble(15, 0);
                    } else {
                        pStmt.setDouble(15, stock.getDecimalCorrectedAvgTradePrice());
                    }
                    if (stock.avgTradeVolume < 0) {
                        pStmt.setDouble(16, 0);
                    } else {
                        pStmt.setDouble(16, stock.avgTradeVolume);
                    }
                    if (stock.minPrice < 0) {
                        pStmt.setDouble(17, 0);
                    } else {
                        pStmt.setDouble(17, stock.getDecimalCorrectedMinPrice());
                    }
                    if (stock.maxPrice < 0) {
                        pStmt.setDouble(18, 0);
                    } else {
                        pStmt.setDouble(18, stock.getDecimalCorrectedMaxPrice());
                    }
                    if (stock.highPriceOf52Weeks < 0) {
                        pStmt.setDouble(19, 0);
                    } else {
                        pStmt.setDouble(19, stock.getDecimalCorrectedHighPriceOf52Weeks());
                    }
                    pStmt.setTimestamp(20, new Timestamp(0));// TODO: 52 WEEK HIGH DATE IS NOT RETRIEVING
                    if (stock.lowPriceOf52Weeks < 0) {
                        pStmt.setDouble(21, 0);
                    } else {
                        pStmt.setDouble(21, stock.getDecimalCorrectedLowPriceOf52Weeks());
                    }
                    pStmt.setTimestamp(22, new Timestamp(0));
                    pStmt.setBoolean(23, false);// TODO 52 WEEK HIGH CONSIST LAST TRADE - NO PROPERTY TO HANDLE
                    pStmt.setDouble(24, stock.getDecimalCorrectedPER());
                    pStmt.setDouble(25, stock.getDecimalCorrectedPBR());
                    pStmt.setDouble(26, stock.getDecimalCorrectedMarketCap());
                    pStmt.setDouble(27, stock.getDecimalCorrectedYield());
                    if (stock.bestAskPrice < 0) {
                        pStmt.setDouble(28, 0);
                    } else {
                        pStmt.setDouble(28, stock.getDecimalCorrectedBestAskPrice());
                    }
                    if (stock.bestAskQuantity < 0) {
                        pStmt.setLong(29, 0);
                    } else {
                        pStmt.setLong(29, stock.bestAskQuantity);
                    }
                    if (stock.bestBidPrice < 0) {
                        pStmt.setDouble(30, 0);
                    } else {
                        pStmt.setDouble(30, stock.getDecimalCorrectedBestBidPrice());
                    }
                    if (stock.bestBidQuantity < 0) {
                        pStmt.setLong(31, 0);
                    } else {
                        pStmt.setLong(31, stock.bestBidQuantity);
                    }
                    if (stock.noOfBids < 0) {
                        pStmt.setInt(32, 0);
                    } else {
                        pStmt.setInt(32, stock.noOfBids);
                    }
                    if (stock.noOfAsks < 0) {
                        pStmt.setInt(33, 0);
                    } else {
                        pStmt.setInt(33, stock.noOfAsks);
                    }
                    if (stock.totalBidQty < 0) {
                        pStmt.setLong(34, 0);
                    } else {
                        pStmt.setLong(34, stock.totalBidQty);
                    }
                    if (stock.totalAskQty < 0) {
                        pStmt.setLong(35, 0);
                    } else {
                        pStmt.setLong(35, stock.totalAskQty);
                    }
                    if (stock.highAsk < 0) {
                        pStmt.setDouble(36, 0);
                    } else {
                        pStmt.setDouble(36, stock.getDecimalCorrectedHighAsk());
                    }
                    if (stock.lowBid < 0) {
                        pStmt.setDouble(37, 0);
                    } else {
                        pStmt.setDouble(37, stock.getDecimalCorrectedLowBid());
                    }
                    if (stock.lastAskPrice < 0) {
                        pStmt.setDouble(38, 0);
                    } else {
                        pStmt.setDouble(38, stock.getDecimalCorrectedLastAskPrice());
                    }
                    if (stock.lastBidPrice < 0) {
                        pStmt.setDouble(39, 0);
                    } else {
                        pStmt.setDouble(39, stock.getDecimalCorrectedLastBidPrice());
                    }
                    if (stock.bidAskRatio == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(40, -1);
                    } else {
                        pStmt.setDouble(40, stock.bidAskRatio);
                    }
                    if (stock.simpleAverageAsk < 0) {
                        pStmt.setDouble(41, 0);
                    } else {
                        pStmt.setDouble(41, stock.getDecimalCorrectedSimpleAverageAsk());
                    }
                    if (stock.weightedAverageAsk < 0) {
                        pStmt.setDouble(42, 0);
                    } else {
                        pStmt.setDouble(42, stock.getDecimalCorrectedWeightedAverageAsk());
                    }
                    if (stock.simpleAverageBid < 0) {
                        pStmt.setDouble(43, 0);
                    } else {
                        pStmt.setDouble(43, stock.getDecimalCorrectedSimpleAverageBid());
                    }
                    if (stock.weightedAverageBid < 0) {
                        pStmt.setDouble(44, 0);
                    } else {
                        pStmt.setDouble(44, stock.getDecimalCorrectedWeightedAverageBid());
                    }
                    if (stock.todaysClose < 0) {
                        pStmt.setDouble(45, 0);
                    } else {
                        pStmt.setDouble(45, stock.getDecimalCorrectedClosed());
                    }
                    // There is no fallback here either, unlike index 49 of the INSERT.
                    pStmt.setTimestamp(46, new Timestamp(getTradeTime(stock.tradeDate)));
                    if (stock.symbolLastTradedPrice < 0) {
                        pStmt.setDouble(47, 0);
                    } else {
                        pStmt.setDouble(47, stock.getDecimalCorrectedSymbolLastTradedPrice());
                    }
                    pStmt.setBoolean(48, true);// TODO UPDATED FIELD NO PROPERTY TO HANDLE
                    pStmt.setLong(49, stock.sequenceNo);
                    // LASTUPDATEDTIME is refreshed to the current wall-clock time on every update.
                    pStmt.setTimestamp(50, new Timestamp(System.currentTimeMillis()));
                    if (stock.referenceValue < 0) {
                        pStmt.setDouble(51, 0);
                    } else {
                        pStmt.setDouble(51, stock.getDecimalCorrectedReferenceValue());
                    }
                    if (stock.strikePrice < 0) {
                        pStmt.setDouble(52, 0);
                    } else {
                        pStmt.setDouble(52, stock.getDecimalCorrectedStrikePrice());
                    }
                    if (stock.openInterest < 0) {
                        pStmt.setDouble(53, 0);
                    } else {
                        pStmt.setDouble(53, stock.getDecimalCorrectedOpenInterest());
                    }
                    pStmt.setString(54, stock.expiryDate);
                    pStmt.setInt(55, stock.optionType);
                    pStmt.setByte(56, stock.instrumentType);
                    pStmt.setString(57, stock.equitySymbol);
                    // The WHERE key is bound after all SET values because the placeholders are
                    // numbered in textual order.
                    try {
                        pStmt.setString(58, exchange);
                    } catch (Exception e) {
                        pStmt.setString(58, " ");
                    }
                    try {
                        pStmt.setString(59, stock.symbol);
                    } catch (Exception e) {
                        pStmt.setString(59, " ");
                    }
                    pStmt.executeUpdate();
                    // Committed immediately, as with the INSERT.
                    dbConnector.getConnection().commit();
                    try {
                        pStmt.close();
                        pStmt = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            // Any exception from any path, SQL or otherwise, is swallowed. The stock's record is
            // written to the DB log and the method returns without rethrowing, so callers cannot
            // tell that the row was not stored. The finally block still runs.
            LogManager.addToDBLog("ERROR Updating Todays Snapshot Record >> " + stock.getRecord());
            return;
        } finally {
            // Closes whatever the failed or finished path left open. Statements that were closed
            // normally were already set to null, so they are skipped here.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (call != null) {
                    call.close();
                }
                if (pStmt != null) {
                    pStmt.close();
                }
            } catch (SQLException e) {
            }
            // Dropping these local references has no effect on the shared connection, which stays
            // open.
            dbConnector = null;
            call = null;
            pStmt = null;
        }
    }
}
