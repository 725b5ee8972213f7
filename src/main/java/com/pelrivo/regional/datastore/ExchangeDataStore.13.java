package com.pelrivo.regional.datastore;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.BidAsk;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Writes exchange data (board summaries, market depth, indices and intraday OHLC) to the price
 * database that the shared server instance returns. Every write binds the exchange field as its
 * exchange code.
 */
public class ExchangeDataStore implements Serializable{

    /**
     * Bound as the exchange code in every write and stays null until assigned.
     */
    public String exchange = null;


    /*
     * Writes the boards summary to the database
     */
    private void writeBoardToDB(Board board){
        // A null board is skipped silently.
        if (board == null)
            return;

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;

        try {
            // Nine parameters are bound in order: exchange, board ID, ups, downs, unchanged,
            // volume, turnover, trades and symbols traded.
            call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_BOARDS_SUMMARY(?,?,?,?,?,?,?,?,?)}");
            call.setString(1, exchange);
            call.setString(2, board.boardID);
            call.setInt(3, board.noOfUps);
            call.setInt(4, board.noOfDown);
            call.setInt(5, board.noOfNoChange);
            call.setLong(6, board.volume);
            call.setDouble(7, board.turnover);
            call.setLong(8, board.noOfTrades);
            call.setLong(9, board.symbolsTraded);
            call.execute();
        } catch (Exception e) {
            // Failures are only printed, so a failed write never reaches the caller.
            e.printStackTrace();
        }
        dbConnector= null;
        call = null;
    }

    /*
     * Writes the market depth data to database
     */
    private void writeDepthBySpecialOrderToDB(Stock stock){
        // Market depth is written only at REMOTE_DBMGR_LEVEL_4.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) return;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        BidAsk bidask = null;
        Object[] depthArray = null;

        try {
            int decimalCorrFactor = stock.decimalCorrFactor;
            // Oracle and non-Oracle databases expose the same depth procedure under different
            // names with the same 42-parameter layout.
            if(Settings.isOraclePriceDB){
                call = dbConnector.getCallableStatement("{call SP_INS_UPD_MKT_DEPTH_MBPS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            }else{
                call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_MARKET_DEPTH_MBPS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            }
            call.setString(1, exchange);
            call.setString(2, stock.symbol);
            /////////////////////// SPECIAL ORDER BOOK DATA ///////////////////////////
            depthArray = stock.spbids.toArray();
            // Bid levels fill parameters 3 to 22 as price/quantity pairs at 3+2i and 4+2i, so
            // level 0 uses 3 and 4 and level 9 uses 21 and 22. The procedure takes 42 parameters,
            // and all of them must be bound on every call.
            for (int i=0; i<10; i++){
                try{
                    // A book with fewer than ten entries throws an index exception here. It is
                    // caught and turned into null, so the missing levels are padded with zero
                    // price and zero quantity. Entries past the tenth are never sent.
                    bidask = (BidAsk) depthArray[i];
                } catch (Exception e){
                    bidask = null;
                }
                if (bidask != null){
                    // Prices are divided by the stock's decimalCorrFactor before binding.
                    // Quantities are bound as they are.
                    call.setDouble((3 + i * 2), bidask.price/decimalCorrFactor);
                    call.setLong(((3 + i*2) +1), bidask.quantity);
                }else{
                    call.setDouble((3 + i * 2), 0.0);
                    call.setLong(((3 + i*2) +1), 0);
                }
            }
            depthArray = stock.spasks.toArray();
            // Ask levels start at 23, right after the last bid pair, so ask level 0 uses 23 and 24
            // and ask level 9 uses 41 and 42. Keep this in step with the bid offset if the depth
            // changes.
            for (int i=0; i<10; i++){
                try{
                    bidask = (BidAsk)depthArray[i];
                } catch (Exception e){
                    bidask = null;
                }
                if (bidask != null){
                    call.setDouble((23 + i * 2), bidask.price/decimalCorrFactor);
                    call.setLong(((23 + i*2) + 1), bidask.quantity);
                }else{
                    call.setDouble((23 + i * 2), 0.0);
                    call.setLong(((23 + i*2) + 1), 0);
                }
            }
            call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                call.close();
            } catch (SQLException e) {
            }
            dbConnector = null;
            call = null;
        }
        bidask = null;
        depthArray = null;
    }

    private void writeIndexToDB(Index index){
        // Indices are written at both REMOTE_DBMGR_LEVEL_3 and REMOTE_DBMGR_LEVEL_4.
        if ((Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_3) || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_4)) {
            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
            CallableStatement call = null;
            PreparedStatement pStmt = null;
            int noOfRecords = 0;
            ResultSet rs = null;

            try {
                // A local server always uses the stored procedure. A remote server uses it only
                // when isSQLDBWithSPs is set, and otherwise falls back to plain SQL. Both
                // procedure branches bind the same 15 parameters in the same order.
                if(!Settings.isRemoteServer){
                    if(Settings.isOracleDriver){
                        call = dbConnector.getCallableStatement("{call SP_INS_UPD_INDICIES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
                    }else{
                        call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_INDICIES(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)}");
                    }
                    call.setString(1, exchange);
                    call.setString(2, index.symbol);
                    // A negative field is stored as 0.0 instead of its corrected value. The same
                    // rule applies to every value and volume column below.
                    if(index.indexValue < 0) call.setDouble(3, 0.0);
                    else call.setDouble(3, index.getDecimalCorrectedIndexValue());
                    if(index.indexOpen < 0) call.setDouble(4, 0.0);
                    else call.setDouble(4, index.getDecimalCorrectedIndexOpen());
                    // Previous close is always 0.0. Only the adjusted previous close in parameter
                    // 6 carries a value.
                    call.setDouble(5, 0.0); //no prev close
                    if(index.adjPrevClosed < 0) call.setDouble(6, 0.0);
                    else call.setDouble(6, index.getDecimalCorrectedAdjPrevClosed());
                    // Net change and percent change can legitimately be negative, so
                    // POSITIVE_INFINITY rather than a negative value marks them as unset and
                    // stores 0.0.
                    if(index.netChange != Double.POSITIVE_INFINITY) call.setDouble(7, index.getDecimalCorrectedNetChange());
                    else call.setDouble(7, 0.0);
                    if(index.pcntChange != Double.POSITIVE_INFINITY) call.setDouble(8, index.getDecimalCorrectedPcntChange());
                    else call.setDouble(8, 0.0);
                    if(index.indexHigh < 0) call.setDouble(9, 0.0);
                    else call.setDouble(9, index.getDecimalCorrectedIndexHigh());
                    if(index.indexLow < 0) call.setDouble(10, 0.0);
                    else call.setDouble(10, index.getDecimalCorrectedIndexLow());
                    if(index.volume < 0) call.setLong(11, 0);
                    else call.setLong(11, index.volume);
                    if(index.turnover < 0) call.setDouble(12, 0.0);
                    else call.setDouble(12, index.getDecimalCorrectedTurnover());
                    // The sequence number column is always 0 on this path.
                    call.setLong(13, 0);  // to pass sequence numbers
                    if(index.weightedIndexValue < 0) call.setDouble(14, 0.0);
                    else call.setDouble(14, index.getDecimalCorrectedWeightedIndexValue());
                    if(index.indexClose < 0) call.setDouble(15, 0.0);
                    else call.setDouble(15, index.getDecimalCorrectedIndexClose());
                    call.execute();
                }else{ //if dbmanager application is running in remote server then use remote stored procedures else use simple update/insert calls
                    if (Settings.isSQLDBWithSPs){
                        if(Settings.isOracleDriver){
                            call = dbConnector.getCallableStatement("{call SP_INS_UPD_INDICIES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
                        }else{
                            call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_INDICIES(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)}");
                        }
                        call.setString(1, exchange);
                        call.setString(2, index.symbol);
                        if(index.indexValue < 0) call.setDouble(3, 0.0);
                        else call.setDouble(3, index.getDecimalCorrectedIndexValue());
                        if(index.indexOpen < 0) call.setDouble(4, 0.0);
                        else call.setDouble(4, index.getDecimalCorrectedIndexOpen());
                        call.setDouble(5, 0.0); //no prev close
                        if(index.adjPrevClosed < 0) call.setDouble(6, 0.0);
                        else call.setDouble(6, index.getDecimalCorrectedAdjPrevClosed());
                        if(index.netChange != Double.POSITIVE_INFINITY) call.setDouble(7, index.getDecimalCorrectedNetChange());
                        else call.setDouble(7, 0.0);
                        if(index.pcntChange != Double.POSITIVE_INFINITY) call.setDouble(8, index.getDecimalCorrectedPcntChange());
                        else call.setDouble(8, 0.0);
                        if(index.indexHigh < 0) call.setDouble(9, 0.0);
                        else call.setDouble(9, index.getDecimalCorrectedIndexHigh());
                        if(index.indexLow < 0) call.setDouble(10, 0.0);
                        else call.setDouble(10, index.getDecimalCorrectedIndexLow());
                        if(index.volume < 0) call.setLong(11, 0);
                        else call.setLong(11, index.volume);
                        if(index.turnover < 0) call.setDouble(12, 0.0);
                        else call.setDouble(12, index.getDecimalCorrectedTurnover());
                        call.setLong(13, 0);  // to pass sequence numbers
                        if(index.weightedIndexValue < 0) call.setDouble(14, 0.0);
                        else call.setDouble(14, index.getDecimalCorrectedWeightedIndexValue());
                        if(index.indexClose < 0) call.setDouble(15, 0.0);
                        else call.setDouble(15, index.getDecimalCorrectedIndexClose());
                        call.execute();
                    }else{ // used when no stored procedures
                        // Without stored procedures the row is upserted by hand: count the rows
                        // for exchange and symbol, then insert when there are none and update
                        // otherwise.
                        pStmt = dbConnector.getConnection().prepareStatement("SELECT count(*) FROM ESP_INDICIES WHERE EXCHANGECODE=? AND SYMBOL=?");
                        try {
                            pStmt.setString(1, exchange);
                        }catch (Exception e) {
                            // If binding the key throws, a single space is bound so the query
                            // still runs.
                            pStmt.setString(1, " ");
                        }
                        try {
                            pStmt.setString(2, index.symbol);
                        } catch (Exception e) {
                            pStmt.setString(2, " ");
                        }
                        rs = pStmt.executeQuery();
                        // COUNT(*) returns one row, so noOfRecords ends up holding that count.
                        while (rs.next()) {
                            noOfRecords = rs.getInt(1);
                        }
                        try {
                            rs.close();
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(noOfRecords == 0){  // record does not exist - insert into database
                            if(Settings.isOraclePriceDB){
                                pStmt = dbConnector.getConnection().prepareStatement("INSERT INTO ESP_INDICIES (EXCHANGECODE, SYMBOL,  INDEXVALUE, TODAYINTINDEX, PREVCLOSEIDXVAL, ADVPREVCLOSEIDXVAL, NETCHANGE, PERCE_CHANGE,  HIGH, LOW, VOLUME, TURNOVER, LASTSEQUENCENO, WEIGHTEDINDEXVALUE, CLOSE)  VALUES (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)");
                            }else{
                                // CLOSE is a reserved word in SQL Server, so it is bracket-quoted
                                // there. The Oracle statement names the column bare.
                                pStmt = dbConnector.getConnection().prepareStatement("INSERT INTO ESP_INDICIES (EXCHANGECODE, SYMBOL,  INDEXVALUE, TODAYINTINDEX, PREVCLOSEIDXVAL, ADVPREVCLOSEIDXVAL, NETCHANGE, PERCE_CHANGE,  HIGH, LOW, VOLUME, TURNOVER, LASTSEQUENCENO, WEIGHTEDINDEXVALUE, [CLOSE])  VALUES (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)");
                            }
                            pStmt.setString(1, exchange);
                            pStmt.setString(2, index.symbol);
                            if(index.indexValue < 0) pStmt.setDouble(3, 0.0);
                            else pStmt.setDouble(3, index.getDecimalCorrectedIndexValue());
                            if(index.indexOpen < 0) pStmt.setDouble(4, 0.0);
                            else pStmt.setDouble(4, index.getDecimalCorrectedIndexOpen());
                            pStmt.setDouble(5, 0.0); //no prev close
                            if(index.adjPrevClosed < 0) pStmt.setDouble(6, 0.0);
                            else pStmt.setDouble(6, index.getDecimalCorrectedAdjPrevClosed());
                            if(index.netChange != Double.POSITIVE_INFINITY) pStmt.setDouble(7, index.getDecimalCorrectedNetChange());
                            else pStmt.setDouble(7, 0.0);
                            if(index.pcntChange != Double.POSITIVE_INFINITY) pStmt.setDouble(8, index.getDecimalCorrectedPcntChange());
                            else pStmt.setDouble(8, 0.0);
                            if(index.indexHigh < 0) pStmt.setDouble(9, 0.0);
                            else pStmt.setDouble(9, index.getDecimalCorrectedIndexHigh());
                            if(index.indexLow < 0) pStmt.setDouble(10, 0.0);
                            else pStmt.setDouble(10, index.getDecimalCorrectedIndexLow());
                            if(index.volume < 0) pStmt.setLong(11, 0);
                            else pStmt.setLong(11, index.volume);
                            if(index.turnover < 0) pStmt.setDouble(12, 0.0);
                            else pStmt.setDouble(12, index.getDecimalCorrectedTurnover());
                            pStmt.setLong(13, 0);
                            if(index.weightedIndexValue < 0) pStmt.setDouble(14, 0.0);
                            else pStmt.setDouble(14, index.getDecimalCorrectedWeightedIndexValue());
                            if(index.indexClose < 0) pStmt.setDouble(15, 0.0);
                            else pStmt.setDouble(15, index.getDecimalCorrectedIndexClose());
                            pStmt.executeUpdate();
                            // The plain SQL path commits explicitly after each insert or update.
                            // The stored procedure paths leave transaction handling to the
                            // procedure and the connection.
                            dbConnector.getConnection().commit();
                            try {
                                pStmt.close();
                                pStmt = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{ // record exist - update record
                            if(Settings.isOraclePriceDB){
                                pStmt = dbConnector.getConnection().prepareStatement("UPDATE ESP_INDICIES "+
                                        "SET INDEXVALUE=?, TODAYINTINDEX=?, PREVCLOSEIDXVAL=?, ADVPREVCLOSEIDXVAL=?, NETCHANGE=?, PERCE_CHANGE=?, HIGH=?, LOW=?, VOLUME=?, TURNOVER=?, LASTSEQUENCENO=?, WEIGHTEDINDEXVALUE=?, CLOSE=? "+
                                        " WHERE EXCHANGECODE =? AND SYMBOL =?");
                            }else{
                                // Same SQL Server bracket quoting of CLOSE as in the insert.
                                pStmt = dbConnector.getConnection().prepareStatement("UPDATE ESP_INDICIES "+
                                        "SET INDEXVALUE=?, TODAYINTINDEX=?, PREVCLOSEIDXVAL=?, ADVPREVCLOSEIDXVAL=?, NETCHANGE=?, PERCE_CHANGE=?, HIGH=?, LOW=?, VOLUME=?, TURNOVER=?, LASTSEQUENCENO=?, WEIGHTEDINDEXVALUE=?, [CLOSE]=? "+
                                        " WHERE EXCHANGECODE =? AND SYMBOL =?");
                            }
                            if(index.indexValue < 0) pStmt.setDouble(1, 0.0);
                            else pStmt.setDouble(1, index.getDecimalCorrectedIndexValue());
                            if(index.indexOpen < 0) pStmt.setDouble(2, 0.0);
                            else pStmt.setDouble(2, index.getDecimalCorrectedIndexOpen());
                            pStmt.setDouble(3, 0.0); //no prev close
                            if(index.adjPrevClosed < 0) pStmt.setDouble(4, 0.0);
                            else pStmt.setDouble(4, index.getDecimalCorrectedAdjPrevClosed());
                            if(index.netChange != Double.POSITIVE_INFINITY) pStmt.setDouble(5, index.getDecimalCorrectedNetChange());
                            else pStmt.setDouble(5, 0.0);
                            if(index.pcntChange != Double.POSITIVE_INFINITY) pStmt.setDouble(6, index.getDecimalCorrectedPcntChange());
                            else pStmt.setDouble(6, 0.0);
                            if(index.indexHigh < 0) pStmt.setDouble(7, 0.0);
                            else pStmt.setDouble(7, index.getDecimalCorrectedIndexHigh());
                            if(index.indexLow < 0) pStmt.setDouble(8, 0.0);
                            else pStmt.setDouble(8, index.getDecimalCorrectedIndexLow());
                            if(index.volume < 0) pStmt.setLong(9, 0);
                            else pStmt.setLong(9, index.volume);
                            if(index.turnover < 0) pStmt.setDouble(10, 0.0);
                            else pStmt.setDouble(10, index.getDecimalCorrectedTurnover());
                            pStmt.setLong(11, 0);
                            if(index.weightedIndexValue < 0) pStmt.setDouble(12, 0.0);
                            else pStmt.setDouble(12, index.getDecimalCorrectedWeightedIndexValue());
                            if(index.indexClose < 0) pStmt.setDouble(13, 0.0);
                            else pStmt.setDouble(13, index.getDecimalCorrectedIndexClose());
                            // The key is bound last because the WHERE clause comes after the 13
                            // SET columns, so exchange is 14 and symbol is 15. This differs from
                            // the insert, where they are 1 and 2.
                            pStmt.setString(14, exchange);
                            pStmt.setString(15, index.symbol);
                            pStmt.executeUpdate();
                            dbConnector.getConnection().commit();
                            try {
                                pStmt.close();
                                pStmt = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Each resource is closed only when it was opened, since the branches above
                    // open different ones.
                    if (rs != null) rs.close();
                    if (call != null) call.close();
                    if (pStmt != null) pStmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                dbConnector= null;
                call = null;
                pStmt = null;
            }
        }
    }

    private void writeOHLCToDB(OHLC ohlc) {
        // OHLC rows are written only at REMOTE_DBMGR_LEVEL_4.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) return;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        try {
            if(Settings.isOraclePriceDB){
                call = dbConnector.getCallableStatement("{call SP_INS_OHLC_INTRADAY_TRADES(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?)}");
            }else{
                call = dbConnector.getCallableStatement("{call ESP_INSERT_OHLC_INTRADAY_TRADES(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?)}");
            }
            call.setString(1, exchange);
            call.setString(2, ohlc.symbol);
            // ohlc.time holds minutes, and the L suffix keeps the product in long arithmetic. For
            // example, 28,000,000 minutes gives 1,680,000,000,000 ms, far above the int maximum,
            // so an int multiply would overflow.
            call.setTimestamp(3, new Timestamp(ohlc.time * 60000L));  //minutes to milliseconds
            call.setDouble(4, ohlc.getDecimalCorrectedOpen());
            call.setDouble(5, ohlc.getDecimalCorrectedHigh());
            call.setDouble(6, ohlc.getDecimalCorrectedLow());
            call.setDouble(7, ohlc.getDecimalCorrectedClose());
            call.setLong(8, ohlc.volume);
            call.setInt(9, ohlc.noOfTrades);
            call.setDouble(10, ohlc.getDecimalCorrectedTurnover());
            call.setDouble(11, ohlc.getDecimalCorrectedVwap());
            call.setInt(12, ohlc.cashInNoOfTrades);     //cashInNoOfTrades
            call.setDouble(13, ohlc.getDecimalCorrectedOHLCCashInTurnover());      //cashInTurnover
            call.setLong(14, ohlc.cashInVolume);        //cashInVolume
            call.setInt(15, ohlc.cashOutNoOfTrades);    //cashOutNoOfTrades
            call.setDouble(16, ohlc.getDecimalCorrectedOHLCCashOutTurnover());     //cashOutTurnover
            call.setLong(17, ohlc.cashOutVolume);
            // No trade sequence number is available for OHLC rows, so -1 is always passed.
            call.setLong(18, -1); //Fake Trade Sequence number
            call.execute();
        } catch (Exception e) {
        } finally {
            try {
                call.close();
            } catch (SQLException e) {
            }
            dbConnector = null;
            call = null;
        }
    }
}
