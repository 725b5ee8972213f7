/*
 * Runs a background thread that polls the price database for one exchange and turns its snapshot
 * rows into frames on the shared FromServer frame queue. Each frame raises
 * PelrivoServer.FRAME_RECIEVED by one. Per-symbol decimal correction factors are loaded once when
 * the thread starts. Each cycle then reads the exchange row first, then indices, then stocks, and
 * sleeps for the configured interval. Reading the exchange row first refreshes the exchange-wide
 * factor, which serves as the fallback for any symbol missing from the per-symbol map. Price and
 * value fields are multiplied by the chosen factor before being framed. Both constructors start
 * the thread themselves.
 */
package com.pelrivo.regional.datamgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Works on its own thread; the formatters, market and factor fields are touched only from run and
 * the methods it calls.
 */
public class GDRSymbolReader extends Thread {

    /**
     * Milliseconds handed to Thread.sleep between poll cycles.
     */
    private long delayPeriod;
    /**
     * Starts at 1 and is overwritten by each successful exchange-row read, so symbols without
     * their own factor use 1 until then.
     */
    private int exgDecCorrFactor = 1;
    /**
     * Symbol to factor map, filled once at thread start and only read afterwards; the first value
     * seen for a symbol is kept.
     */
    private Hashtable<String, Integer> decCorrFactors;
    /**
     * Renders trade and EOD dates as eight digits; SimpleDateFormat is not thread-safe, which is
     * fine because only this thread uses it.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    /**
     * Replaced with a new Market on every exchange-row read rather than updated in place.
     */
    private Market market;
    /**
     * Stays null with the delay-only constructor, and is then concatenated into each query as it
     * is.
     */
    private String exchange = null;

    /**
     * Sets up the map and formatters before start(), because run may begin as soon as start() is
     * called and reads them.
     */
    public GDRSymbolReader(long delay) {
        delayPeriod = delay;
        decCorrFactors = new Hashtable<String, Integer>();
        dateFormatter = new SimpleDateFormat("yyyyMMdd");
        timeFormatter = new SimpleDateFormat("HHmmss");
        start();
    }

    /**
     * Takes its poll interval from Settings.snapshotIntervalGDR instead of a caller-supplied
     * value.
     */
    public GDRSymbolReader(String exg) {

        exchange = exg;
        delayPeriod = Settings.snapshotIntervalGDR;
        decCorrFactors = new Hashtable<String, Integer>();
        dateFormatter = new SimpleDateFormat("yyyyMMdd");
        timeFormatter = new SimpleDateFormat("HHmmss");
        LogManager.addToServerLog("<GDR> GDR Symbol Reader started for " + exg);
        // Builds a companion reader for the same exchange; the reference is dropped at once and
        // not used again here.
        GDROhlcReader ohlcReader = new GDROhlcReader(exg);
        ohlcReader = null;
        // Called last, so every field is assigned before run can see it.
        start();
    }

    /**
     * Loops forever; nothing here exits the loop or the thread.
     */
    @Override
    public void run() {
        // Loaded only once, so factor changes in ESP_SYMBOLMAP are not picked up until a new
        // reader is created.
        loadDecimalCorrectionFactorsForSymbols(exchange);
        while (true) {
            // The three reads catch their own exceptions; if one still reached this catch, the
            // next cycle would start at once without sleeping.
            try {
                readExchangeDetails(exchange);
                readIndices(exchange);
                readStocks(exchange);
                sleepThread(delayPeriod);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets exgDecCorrFactor from the exchange master row and leaves the previous value in place
     * when no row matches or the query fails.
     */
    private void loadDecimalCorrectionFactorsForExchange(String exchange) {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        Statement stmt = null;
        ResultSet rs = null;
        try {

            stmt = dbConnector.getConnection().createStatement();
            rs = stmt.executeQuery("SELECT DEC_CORRECTION_FACTOR FROM ESP_EXCHANGEMASTER WHERE EXCHANGE = '" + exchange + "'");

            while (rs.next()) {
                try {
                    exgDecCorrFactor = rs.getInt("DEC_CORRECTION_FACTOR");
                    // Stops after the first row, so only one factor is taken even if several rows
                    // match.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If the query failed, rs or stmt is still null; the resulting exception from close is
            // swallowed by the empty catch.
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        // Logged whether or not a factor was actually read.
        LogManager.addToServerLog("<GDRSymbolReader> Exchange Decimal Correction Factors Loaded for " + exchange);
        dbConnector = null;
        stmt = null;
        rs = null;
    }

    /**
     * Fills decCorrFactors from the active symbol-map rows of the exchange and logs how many rows
     * were processed.
     */
    private void loadDecimalCorrectionFactorsForSymbols(String exchange) {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        Statement stmt = null;
        ResultSet rs = null;
        String symbol = null;
        int count = 0;
        int decCorrFactor = 0;
        try {

            stmt = dbConnector.getConnection().createStatement();
            // Gives up on the query after 30 seconds; the map then keeps whatever rows were
            // already read, which may be none.
            stmt.setQueryTimeout(30);
            rs = stmt.executeQuery("SELECT SYMBOL, DEC_CORRECTION_FACTOR FROM ESP_SYMBOLMAP WHERE EXCHANGE = '" + exchange + "' AND IS_ACTIVE = 1");

            while (rs.next()) {
                try {
                    decCorrFactor = rs.getInt("DEC_CORRECTION_FACTOR");
                    symbol = rs.getString("SYMBOL");
                    // Duplicate symbols keep their first factor, yet still add to count, so the
                    // logged number can exceed the map size.
                    if (!decCorrFactors.containsKey(symbol)) {
                        decCorrFactors.put(symbol, new Integer(decCorrFactor));
                    }
                    symbol = null;
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        LogManager.addToServerLog("<GDRSymbolReader> No of Decimal Correction Factors Loaded = " + count + ", for " + exchange);
        dbConnector = null;
        stmt = null;
        rs = null;
    }

    /**
     * Reads the first exchange-master row, refreshes the exchange factor, builds a Market from it
     * and enqueues one frame for it.
     */
    private void readExchangeDetails(String exchange) {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        Statement stmt = null;
        ResultSet rs = null;
        try {

            stmt = dbConnector.getConnection().createStatement();
            rs = stmt.executeQuery("SELECT EXCHANGECODE, MARKETSTATUS, LAST_EOD_DATE, LAST_ACTIVE_DATE, NOOFUPS, NOOFDOWNS, NOOFNOCHANGE, VOLUME, TURNOVER, SYMBOLS_TRADED, NOOFTRADES, DEC_CORRECTION_FACTOR FROM ESP_EXCHANGEMASTER WHERE EXCHANGE = '" + exchange + "'");

            while (rs.next()) {
                // Assigned before the Market is built, so it stays updated even if a later column
                // in this row throws.
                exgDecCorrFactor = rs.getInt("DEC_CORRECTION_FACTOR");
                market = new Market(exchange, rs.getString("EXCHANGECODE"), exgDecCorrFactor);
                market.marketStatus = rs.getInt("MARKETSTATUS");
                // A null LAST_EOD_DATE or LAST_ACTIVE_DATE makes getTimestamp return null, and
                // getTime then throws; the catch below logs it and no market frame is queued this
                // cycle.
                market.lastEODDate = dateFormatter.format(new Date(rs.getTimestamp("LAST_EOD_DATE").getTime()));
                market.marketDate = dateFormatter.format(new Date(rs.getTimestamp("LAST_ACTIVE_DATE").getTime()));
                market.noOfUps = rs.getInt("NOOFUPS");
                market.noOfDown = rs.getInt("NOOFDOWNS");
                market.noOfNoChange = rs.getInt("NOOFNOCHANGE");
                // Counts such as volume and trades are not scaled; only turnover is.
                market.volume = rs.getInt("VOLUME");
                // Turnover is multiplied by the factor, for example 1234.5 with a factor of 100
                // becomes 123450.0.
                market.turnover = rs.getDouble("TURNOVER") * exgDecCorrFactor;
                market.symbolsTraded = rs.getInt("SYMBOLS_TRADED");
                market.noOfTrades = rs.getInt("NOOFTRADES");
                // Message type 1 wraps the market frame, built with the satellite setting from
                // Settings.
                FromServer.getFrameQueue().add(new ServerMessage(1, market.getFrame(null,Settings.forSattelite)));
                PelrivoServer.FRAME_RECIEVED++;
                // Only the first matching row is ever framed.
                break;
            }

        } catch (Exception e) {
            LogManager.addToDBLog("Error loading GDR exchange details for " + exchange + " - " + e);
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        dbConnector = null;
        stmt = null;
        rs = null;
    }

    /**
     * Builds one Index frame per ESP_INDICIES row of the exchange, scaling value fields by the
     * factor looked up for each index symbol.
     */
    private void readIndices(String exchange) {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        Statement stmt = null;
        ResultSet rs = null;
        Index index = null;
        String symbol = null;
        int decimalCorrFactor = -1;
        int count = 0;
        try {

            stmt = dbConnector.getConnection().createStatement();
            rs = stmt.executeQuery("SELECT * FROM ESP_INDICIES WHERE EXCHANGECODE = '" + exchange + "'");

            // There is no per-row catch, so one failing row, for example one with a null SYMBOL,
            // aborts the rest of the indices for this cycle.
            while (rs.next()) {
                symbol = rs.getString("SYMBOL").trim();
                // Falls back to exgDecCorrFactor, which the exchange read earlier in the same
                // cycle has just refreshed.
                decimalCorrFactor = getDecimalCorrectionFactor(symbol);
                index = new Index(decimalCorrFactor);
                index.exchange = exchange;
                index.symbol = symbol;
                // Every price field and percent change is scaled; with a factor of 100, an
                // INDEXVALUE of 7.5 becomes 750.0.
                index.indexValue = rs.getFloat("INDEXVALUE") * decimalCorrFactor;
                index.indexOpen = rs.getFloat("TODAYINTINDEX") * decimalCorrFactor;
                index.adjPrevClosed = rs.getFloat("ADVPREVCLOSEIDXVAL") * decimalCorrFactor;
                index.netChange = rs.getFloat("NETCHANGE") * decimalCorrFactor;
                index.pcntChange = rs.getFloat("PERCE_CHANGE") * decimalCorrFactor;
                index.indexHigh = rs.getFloat("HIGH") * decimalCorrFactor;
                index.indexLow = rs.getFloat("LOW") * decimalCorrFactor;
                // Volume is copied as is.
                index.volume = rs.getInt("VOLUME");
                index.turnover = rs.getFloat("TURNOVER") * decimalCorrFactor;

                FromServer.getFrameQueue().add(new ServerMessage(1, index.getFrame(4, null, true, false)));
                PelrivoServer.FRAME_RECIEVED++;
                count++;
                index = null;
                symbol = null;
                // Reset so a stale value from one row cannot carry over into the next.
                decimalCorrFactor = -1;
            }

            // Closed here on success and again in finally; JDBC treats closing an already closed
            // ResultSet or Statement as a no-op.
            rs.close();
            stmt.close();
        } catch (Exception e) {
            LogManager.addToDBLog("Error loading GDR Index details for " + exchange + " - " + e);
        } finally {
            try {
                rs.close();
            } catch (Exception ex) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }

        dbConnector = null;
        stmt = null;
        rs = null;
        index = null;
    }

    /**
     * Builds one Stock frame per active snapshot row of the exchange; each row is wrapped in its
     * own try, so a bad row is logged and skipped while the others are still sent.
     */
    private void readStocks(String exchange) {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        String sTradeTick = null;
        Statement stmt = null;
        ResultSet rs = null;
        Stock stock = null;
        String symbol = null;
        int decimalCorrFactor = -1;
        long dateTime = 0;
        int count = 0;
        String equitySymbol = null;
        byte instrumentType = -1;
        try {

            stmt = dbConnector.getConnection().createStatement();
            rs = stmt.executeQuery("SELECT * FROM ESP_TODAYS_SNAPSHOTS WHERE EXCHANGECODE = '" + exchange + "' AND IS_ACTIVE = 1");

            while (rs.next()) {
                try {
                    // A null SYMBOL throws here and skips only this row.
                    symbol = rs.getString("SYMBOL").trim();
                    //EQUITYSYMBOL
                    try {
                        equitySymbol = rs.getString("EQUITYSYMBOL").trim();
                    } catch (Exception ex) {
                        equitySymbol = null;
                    }
                    // On SQLException instrumentType keeps the value from the previous row, or -1
                    // for the first row, because it is declared outside the loop.
                    try {
                        instrumentType = rs.getByte("INSTRUMENTTYPE");
                    } catch (SQLException e) {
                    }
                    decimalCorrFactor = getDecimalCorrectionFactor(symbol);
                    stock = new Stock(decimalCorrFactor);
                    stock.exchange = exchange;
                    stock.symbol = symbol;
                    stock.volume = rs.getLong("VOLUME");
                    stock.turnover = rs.getDouble("TURNOVER") * decimalCorrFactor;
                    // A null LASTTRADETIME throws here, so the whole row is dropped.
                    dateTime = rs.getTimestamp("LASTTRADETIME").getTime();
                    // Timestamps at or before the epoch leave tradeTime unset.
                    if (dateTime > 0) {
                        stock.tradeTime = timeFormatter.format(new Date(dateTime));
                    }
                    // The float cast applies to the column value, and the product is float; for
                    // example, a price of 12.34 with a factor of 100 gives about 1234.0.
                    stock.tradePrice = (float) rs.getDouble("LASTTRADEPRICE") * decimalCorrFactor;
                    stock.lastTradeQuantity = (int)rs.getLong("LASTTRADEQUANTITY");
                    stock.noOfTrades = rs.getInt("NOOFTRADES");
                    stock.high = (float) rs.getDouble("HIGH") * decimalCorrFactor;
                    stock.low = (float) rs.getDouble("LOW") * decimalCorrFactor;
                    stock.netChange = (float) rs.getDouble("CHANGE") * decimalCorrFactor;
                    stock.percentChange = (float) rs.getDouble("PERCENTCHANGED") * decimalCorrFactor;
                    stock.previousClosed = (float) rs.getDouble("PREVIOUSCLOSED") * decimalCorrFactor;
                    stock.todaysClose = (float) rs.getDouble("TODAYSCLOSED") * decimalCorrFactor;
                    stock.todaysOpen = (float) rs.getDouble("TODAYSOPEN") * decimalCorrFactor;
                    // The int cast binds to the long value alone, so the product with the factor
                    // is computed in int arithmetic.
                    stock.avgTradeVolume = (int) rs.getLong("AVGVOLUME") * decimalCorrFactor;
                    stock.avgTradePrice = (float) rs.getDouble("VWAP") * decimalCorrFactor;
                    stock.minPrice = (float) rs.getDouble("MINPRICE") * decimalCorrFactor;
                    stock.maxPrice = (float) rs.getDouble("MAXPRICE") * decimalCorrFactor;
                    stock.highPriceOf52Weeks = (float) rs.getDouble("HIGHPRICEOF52WEEKS") * decimalCorrFactor;
                    stock.lowPriceOf52Weeks = (float) rs.getDouble("LOWPRICEOF52WEEKS") * decimalCorrFactor;
                    // Optional columns are read in their own try blocks, so a missing column
                    // leaves the Stock's default and the frame is still sent.
                    try {
                        stock.PER = (float) rs.getDouble("PER") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.PBR = (float) rs.getDouble("PBR") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.marketCap = (float) rs.getDouble("MARKETCAP") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.yield = (float) rs.getDouble("YIELD") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.listedshares = rs.getLong("LISTED_SHARES");
                    } catch (Exception e) {
                    }
                    try {
                        stock.paidshares = (int) rs.getLong("PAID_SHARES");
                    } catch (Exception e) {
                    }
                    try {
                        // Face value and coupon value are copied without scaling.
                        stock.faceValue = (float) rs.getDouble("FACE_VALUE");
                    } catch (Exception e) {
                    }
                    try {
                        stock.couponValue = (float) rs.getDouble("COUPON_VALUE");
                    } catch (Exception e) {
                    }
                    try {
                        stock.EPS = (float) rs.getDouble("EPS") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    // Best bid and ask prices are scaled, but their quantities are only narrowed
                    // to int.
                    stock.bestAskPrice = (float) rs.getDouble("BESTASKPRICE") * decimalCorrFactor;
                    stock.bestAskQuantity = (int) rs.getLong("BESTASKQUANTITY");
                    stock.bestBidPrice = (float) rs.getDouble("BESTBIDPRICE") * decimalCorrFactor;
                    stock.bestBidQuantity = (int) rs.getLong("BESTBIDQUANTITY");;
                    stock.noOfBids = rs.getInt("NOOFBIDS");
                    stock.noOfAsks = rs.getInt("NOOFASKS");
                    stock.totalBidQty = (int) rs.getLong("TOTALBIDQTY");
                    stock.totalAskQty = (int) rs.getLong("TOTALASKQTY");
                    stock.highAsk = (float) rs.getDouble("HIGHASK") * decimalCorrFactor;
                    stock.lowBid = (float) rs.getDouble("LOWBID") * decimalCorrFactor;

                    stock.lastAskPrice = (float) rs.getDouble("LASTASKPRICE") * decimalCorrFactor;
                    try {
                        stock.lastBidPrice = (float) rs.getDouble("LASTBIDPRICE") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        // The ratio is left unscaled.
                        stock.bidAskRatio = (float) rs.getDouble("BIDASKRATIO");
                    } catch (Exception e) {
                    }
                    try {
                        stock.simpleAverageAsk = (float) rs.getDouble("SIMPLEAVGASK") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.weightedAverageAsk = (float) rs.getDouble("WEIGHTEDAVGASK") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.simpleAverageBid = (float) rs.getDouble("SIMPLEAVGBID") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.weightedAverageBid = (float) rs.getDouble("WEIGHTEDAVGBID") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.referenceValue = (float) rs.getDouble("REF_PRICE") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    // If this read fails, dateTime still holds LASTTRADETIME from above, and
                    // tradeDate is then formatted from that value.
                    try {
                        dateTime = rs.getTimestamp("LASTTRADEDDATE").getTime();
                    } catch (Exception e) {
                    }
                    if (dateTime > 0) {
                        try {
                            stock.tradeDate = dateFormatter.format(new Date(dateTime));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // Copied without scaling, unlike tradePrice.
                        stock.symbolLastTradedPrice = (float) rs.getDouble("LASTTRADEDPRICE");
                    } catch (Exception e) {
                    }
                    try {
                        // A null TRADETICK throws on equals and is swallowed, leaving tradeTick at
                        // the Stock default; any other value than U or D maps to N.
                        sTradeTick = rs.getString("TRADETICK");
                        if (sTradeTick.equals("U")) {
                            stock.tradeTick = 'U';
                        } else if (sTradeTick.equals("D")) {
                            stock.tradeTick = 'D';
                        } else {
                            stock.tradeTick = 'N';
                        }
                    } catch (Exception e) {
                    }

                    // Only SQLException is caught here; any other exception falls through to the
                    // row catch and drops the row.
                    try {
                        stock.strikePrice = (float) rs.getDouble("STRIKEPRICE") * decimalCorrFactor;
                    } catch (SQLException e) {
                    }
                    try {
                        stock.openInterest = (float) rs.getDouble("OPENINTEREST") * decimalCorrFactor;
                    } catch (SQLException e) {
                    }
                    try {
                        stock.expiryDate = rs.getString("EXPIRYDATE");
                    } catch (SQLException e) {
                    }
                    //set option type
                    try {
                        stock.optionType = rs.getInt("OPTIONTYPE");;
                    } catch (SQLException e) {
                    }
                    // Set here so the value carried from the earlier read, or from the previous
                    // row, is what the frame gets.
                    stock.instrumentType = instrumentType;
                    stock.equitySymbol = equitySymbol;
                    
                    try {
                        stock.benchmark = rs.getString("BENCHMARK");
                    } catch (SQLException e) {
                    }
                    
                    try {
                        // The performance figures and the management fee are copied without
                        // scaling.
                        stock.performanceYTD = rs.getFloat("PERFORMANCE_YTD");
                    } catch (SQLException e) {
                    }
                    
                    try {
                        stock.performance12M = rs.getFloat("PERFORMANCE_12M");
                    } catch (SQLException e) {
                    }
                    
                    try {
                        stock.performance3Y = rs.getFloat("PERFORMANCE_3Y");
                    } catch (SQLException e) {
                    }
                    
                    try {
                        stock.performance5Y = rs.getFloat("PERFORMANCE_5Y");
                    } catch (SQLException e) {
                    }
                    
                    try {
                        stock.managementFee = rs.getFloat("MANAGEMENT_FEE");
                    } catch (SQLException e) {
                    }
                    
                    try {
                        stock.dealingDeadline = rs.getString("DEALING_DEADLINE");
                    } catch (SQLException e) {
                    }
                    
                    try{
                        // Turnovers are scaled, while order counts and volumes are not; a failure
                        // is printed and the row is still sent without cash in and out data.
                        stock.addCashInOut(rs.getInt("CASHINNOOFORDERS"), rs.getDouble("CASHINTURNOVER")*decimalCorrFactor,rs.getLong("CASHINVOLUME"),
                        rs.getInt("CASHOUTNOOFORDERS"), rs.getDouble("CASHOUTTURNOVER")*decimalCorrFactor,rs.getLong("CASHOUTVOLUME"));
                    }
                    catch(Exception e){
                    e.printStackTrace();
                    }
                    
                    try {
                        // The averages over 7, 30 and 90 days are copied without scaling.
                        stock.avgVolume7Days = rs.getDouble("AVG_VOLUME_7DAY");
                    } catch (Exception e) {
                    }
                    try {
                        stock.avgVolume30Days = rs.getDouble("AVG_VOLUME_30DAY");
                    } catch (Exception e) {
                    }
                    try {
                        stock.avgVolume90Days = rs.getDouble("AVG_VOLUME_90DAY");
                    } catch (Exception e) {
                    }

                    // Queued as message type 1 with the stock frame's arguments fixed as shown.
                    FromServer.getFrameQueue().add(new ServerMessage(1, stock.getFrame(null, 3, true, true)));
                    PelrivoServer.FRAME_RECIEVED++;
                    count++;
                    // Reset for the next row, so a factor from this row cannot be reused by
                    // mistake.
                    decimalCorrFactor = -1;
                    symbol = null;
                } catch (Exception e) {
                    LogManager.addToDBLog("<GDRSymbolReader> loadStocks from result set: " + e);
                }
                // Cleared whether the row succeeded or failed.
                stock = null;
            }
        } catch (Exception e) {
            // Reached when the statement or query itself fails; in that case no stock frames are
            // queued this cycle.
            LogManager.addToDBLog("<GDRSymbolReader> loadStocks : " + e);
        } finally {
            try {
                rs.close();
            } catch (Exception ex) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }

        dbConnector = null;
        stmt = null;
        rs = null;
        stock = null;
    }

    /**
     * Returns the symbol's own factor when the map holds one, for example 1000 for a mapped
     * symbol, and otherwise the current exchange factor, for example 100.
     */
    private int getDecimalCorrectionFactor(String symbol) {
        int factor = exgDecCorrFactor;
        if (decCorrFactors.containsKey(symbol)) {
            factor = decCorrFactors.get(symbol).intValue();
        }
        return factor;
    }

    /**
     * An interrupt only cuts the current sleep short and is swallowed, so run keeps looping and
     * cannot be stopped this way.
     */
    private void sleepThread(long period) {
        try {
            sleep(period);
        } catch (InterruptedException ex) {
        }
    }
}
