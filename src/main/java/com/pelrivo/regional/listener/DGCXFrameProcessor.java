/*
 * Turns pipe-delimited exchange frames into market, stock, depth, trade and index frames and
 * queues them for sending. The feed analyzer splits each frame, and its numbered fields are then
 * read one by one into a Stock cached per instrument key, so any field whose read throws keeps the
 * value from an earlier frame. Prices arrive as integers and are divided by a fixed factor of 100,
 * while a per-symbol factor from a config file scales percent change and market turnover. A new
 * trade is detected when a symbol's trade time changes; the code then rebuilds the market totals
 * over all cached stocks, builds a Trade and adds its quantity and turnover to buy or sell
 * cash-flow buckets. State lives in instance fields between frames, so each frame's output depends
 * on the frames before it.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.CashInOut;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

public class DGCXFrameProcessor extends Thread implements FeedAnalyzerInterface {
    private FeedAnalyzer feedAnalyzer;
    /**
     * Divisor for every raw price field; the constructor sets it to 100, so a raw 12345 becomes
     * 123.45.
     */
    private int decimalFactor = -1;
    /**
     * Last status given to a Market, 2 or 3; a Market gets a status only when it differs from
     * this.
     */
    private int currentMarketStatus=-1;
    /**
     * Market totals; all but the trade count are reset at the start of each frame and rebuilt in
     * setMarketSummary.
     */
    private long marketVolume;
    private double marketTurnover;
    /**
     * Running count of detected trades; unlike the other totals it is never reset.
     */
    private int marketNoofTrades;
    private int marketNoofUps;
    private int marketNoofDowns;
    private int marketNoofNoChange;
    private int marketSymbolsTraded;
    /**
     * Symbol to last seen trade time; a frame counts as a new trade only when its time differs
     * from this.
     */
    private Hashtable<String, String> stockTradeTimeList;
    /**
     * Instrument key (symbol and expiry, plus strike and type for options) to its cached Stock,
     * reused across frames and summed for market totals.
     */
    private Hashtable<String, Stock> stockList;
    /**
     * Symbol to per-symbol trade count, stored as a decimal string.
     */
    private Hashtable<String, String> stockTradeList;
    /**
     * Local map of last trade dates per key, used to fill tradeDate when a frame has no usable
     * trade timestamp.
     */
    private Hashtable<String, String> stockLastTradedDatesList;
    /**
     * Incremented once per detected trade and stamped on each Trade.
     */
    private int tradeSequence;
    /**
     * Set by setMarketSummary and read back in processFrame for the same frame.
     */
    private boolean isTrade;
    /**
     * Symbol to decimal correction factor, loaded from the config file.
     */
    private Properties decFactors;

    public DGCXFrameProcessor(FeedAnalyzer feedAnalyzer) {
        marketVolume = 0L;
        marketTurnover = 0.0D;
        marketNoofTrades = 0;
        marketNoofUps = 0;
        marketNoofDowns = 0;
        marketNoofNoChange = 0;
        marketSymbolsTraded = 0;
        stockTradeTimeList = null;
        stockList = null;
        stockTradeList = null;
        stockLastTradedDatesList = null;
        tradeSequence = 0;
        this.feedAnalyzer = feedAnalyzer;
        stockTradeTimeList = new Hashtable();
        stockTradeList = new Hashtable();
        stockList = new Hashtable();
        // Seeded with the dates the listener already knows; later updates are written to both
        // maps.
        stockLastTradedDatesList = (Hashtable) Listener.getLastTradeDatesHash().clone();
        decimalFactor = 100;
        decFactors = new Properties();
        // Ends the process if the factor file cannot be read, so construction never leaves
        // decFactors unloaded.
        loadSymbolDecimalFactors();
    }

    /**
     * Ignores null frames and frames of one character or less. If splitting or processing throws,
     * the frame is dropped and the caller pauses 100 ms.
     */
    public void processFrame(String sFrame) {
        if (sFrame != null && sFrame.length() > 1) {
            try {
                feedAnalyzer.disintegrateFrame(sFrame, "|");
                processFrame(sFrame, 1);
            } catch (Exception e) {
                sleepThread(100);
            }
            sFrame = null;
            return;
        }
    }


    // processes the frame already split into fields by the feed analyzer
    public void processFrame(String sFrame, int iCountVal) {
        // Tag 101 picks the message type: 210 fills an Index, 209 and 211 can carry trades, 211
        // also carries five-level depth, and 155 changes the market status and the previous-close
        // tag.
        String sVer = null;
        int sMsgType = 0;
        int iLen = -1;
        int iTemp1 = 0;
        int instrType = 0;
        String sMsgTime = null;
        Index oIndex = null;
        Stock oStock = null;
        Market oMarket = null;
        Trade oTrade = null;
        // isTrade is per frame; reset here and again at the end.
        isTrade = false;
        float fLastP = -1;
        double dLastTurnOver = 0;
        String sUserDefSym = null;
        String sSymbol = null;
        String sExp = null;
        String sOptTyp = null;
        String sStrkPrc = null;
        String sOptSym = null;
        boolean regularDepthUpdated=false;
        int symbolDrivenDecFactor=1;
        oMarket = new Market();
        oMarket.exchange = feedAnalyzer.getExchange();
        oMarket.exchangeCode = "" + feedAnalyzer.getExchangeCode();
        oIndex = new Index();
        oIndex.exchange = feedAnalyzer.getExchange();
        oIndex.exchangeCode = "" + feedAnalyzer.getExchangeCode();
        oIndex.currency = feedAnalyzer.getsCurrency();

        // Totals start from zero each frame because setMarketSummary sums them afresh over all
        // cached stocks.
        marketTurnover = 0.0;
        marketVolume = 0L;

        marketNoofUps = 0;
        marketNoofDowns = 0;
        marketNoofNoChange = 0;
        marketSymbolsTraded = 0;

        try {
            sVer = feedAnalyzer.getValue("100");
        } catch (Exception e) {
        }
        try {
            sMsgType = feedAnalyzer.getIntValue("101");
            // Any type other than 155 means status 2, and 155 means status 3; after the first
            // frame of a run of same-status frames, the Market keeps its default status.
            if (sMsgType != 155) {
                if (currentMarketStatus != 2) {
                    oMarket.marketStatus = 2;
                    currentMarketStatus = oMarket.marketStatus;
                }
            } else {
                if (currentMarketStatus != 3) {
                    oMarket.marketStatus = 3;
                    currentMarketStatus = oMarket.marketStatus;
                }
                LogManager.addToServerLog("Market Statistics Message Recieved");
            }
        } catch (Exception e) {
        }
        try {
            iLen = feedAnalyzer.getIntValue("102");
        } catch (Exception e) {
        }
        try {
            // The time is shifted 4 hours back by getGMT, and getDGCXDate rolls the date back a
            // day for hours before 04 to match.
            sMsgTime = getDGCXTime(feedAnalyzer.getValue("103"));
            oMarket.marketTime = sMsgTime;
            Timer.setTime(feedAnalyzer.getExchange(), sMsgTime);
            oMarket.marketDate = getDGCXDate(feedAnalyzer.getValue("103"));
        } catch (Exception e) {
        }
        try {
            // Index frames put the symbol on the Index; otherwise it is both the stock key base
            // and equitySymbol. Either way the per-symbol factor is looked up, defaulting to 1.
            if (sMsgType != 210) {

                sUserDefSym = feedAnalyzer.getValue("31");
                sSymbol = feedAnalyzer.getValue("31");
                symbolDrivenDecFactor=getInt(sSymbol);
            } else {
                oIndex.symbol = feedAnalyzer.getValue("31");
                symbolDrivenDecFactor=getInt(oIndex.symbol);
            }
        } catch (Exception e) {
        }
        try {
            sExp = feedAnalyzer.getValue("33");
        } catch (Exception e) {
        }
        // The cache key starts as symbol followed by expiry text.
        sUserDefSym = sUserDefSym + sExp;
        try {
            sStrkPrc = feedAnalyzer.getValue("34");
        } catch (Exception e) {
        }

        try {
            sOptTyp = feedAnalyzer.getValue("35");
        } catch (Exception e) {
        }
        try {
            sOptSym = feedAnalyzer.getValue("36");
        } catch (Exception e) {
        }

        // A non-empty option type marks instrument type 10 and appends strike and type to the key;
        // otherwise the type is 68.
        if (!sOptTyp.equalsIgnoreCase("")) {
            sUserDefSym = sUserDefSym + sStrkPrc + sOptTyp;
            instrType = 10;
        } else {
            instrType = 68;
        }

        // Reusing the cached Stock keeps fields absent from this frame and holds the previous
        // trade price and turnover until they are overwritten below.
        oStock = stockList.get(sUserDefSym);
        if (oStock == null) {
            oStock = new Stock();
            stockList.put(sUserDefSym, oStock);
        }
        oStock.exchange = feedAnalyzer.getExchange();
        oStock.exchangeCode = "" + feedAnalyzer.getExchangeCode();
        oStock.currency = feedAnalyzer.getsCurrency();
        oStock.symbol = sUserDefSym;
        oStock.equitySymbol = sSymbol;
        oStock.expiryDate = sExp;
        oStock.optionType = getOptionType(sOptTyp);
        oStock.instrumentType = (byte) instrType;
        oStock.decimalCorrFactor=symbolDrivenDecFactor;

        try {
            oStock.isinCode = feedAnalyzer.getValue("7");
        } catch (Exception e) {
        }
        try {
            // The strike is scaled like prices: raw 150000 gives 1500.0.
            oStock.strikePrice = Float.parseFloat(sStrkPrc) / decimalFactor;
        } catch (Exception e) {
        }
        try {
            oStock.bestBidQuantity = feedAnalyzer.getIntValue("203");
        } catch (Exception e) {
        }
        try {
            oStock.bestBidPrice = (float) feedAnalyzer.getDoubleValue("205") / decimalFactor;
        } catch (Exception e) {
        }
        try {
            oStock.bestAskQuantity = feedAnalyzer.getIntValue("204");
        } catch (Exception e) {
        }
        try {
            oStock.bestAskPrice = (float) feedAnalyzer.getDoubleValue("206") / decimalFactor;
        } catch (Exception e) {
        }

        if (sMsgType != 210) {
            try {
                oStock.todaysOpen = (float) feedAnalyzer.getDoubleValue("211") / decimalFactor;
            } catch (Exception e) {
            }
            try {
                oStock.high = (float) feedAnalyzer.getDoubleValue("213") / decimalFactor;
            } catch (Exception e) {
            }
            try {
                oStock.low = (float) feedAnalyzer.getDoubleValue("214") / decimalFactor;
            } catch (Exception e) {
            }
            try {
                oStock.todaysClose = (float) feedAnalyzer.getDoubleValue("212") / decimalFactor;
            } catch (Exception e) {
            }
            // The previous trade price is saved before being overwritten; setCashflowDetails uses
            // it to classify trades that fall between bid and ask.
            fLastP = oStock.tradePrice;
            try {
                oStock.tradePrice = (float) feedAnalyzer.getDoubleValue("207") / decimalFactor;
            } catch (Exception e) {
            }
        } else {
            // Index frames put open, high, low, close and value on the Index instead, leaving the
            // Stock's prices unchanged.
            try {
                oIndex.indexOpen = (float) feedAnalyzer.getDoubleValue("211") / decimalFactor;
            } catch (Exception e) {
            }
            try {
                oIndex.indexHigh = (float) feedAnalyzer.getDoubleValue("213") / decimalFactor;
            } catch (Exception e) {
            }
            try {
                oIndex.indexLow = (float) feedAnalyzer.getDoubleValue("214") / decimalFactor;
            } catch (Exception e) {
            }
            try {
                oIndex.indexClose = (float) feedAnalyzer.getDoubleValue("212") / decimalFactor;
            } catch (Exception e) {
            }
            try {
                oIndex.indexValue = (float) feedAnalyzer.getDoubleValue("207") / decimalFactor;
            } catch (Exception e) {
            }
        }
        try {
            oStock.lastTradeQuantity = feedAnalyzer.getIntValue("208");
        } catch (Exception e) {
        }
        try {
            // When tag 209 parses, its date goes to both the listener's map and the local copy.
            oStock.tradeTime = getDGCXTime(feedAnalyzer.getValue("209"));
            oStock.tradeDate = getDGCXDate(feedAnalyzer.getValue("209"));
            Listener.getLastTradeDatesHash().put(oStock.symbol, oStock.tradeDate);
            stockLastTradedDatesList.put(oStock.symbol, oStock.tradeDate);
        } catch (Exception e) {
        }

        // Always read back from the local map, so a frame without a usable 209 still carries the
        // last known trade date for the key.
        oStock.tradeDate = stockLastTradedDatesList.get(oStock.symbol);

        try {
            oStock.avgTradePrice = (float) feedAnalyzer.getDoubleValue("216") / decimalFactor;
        } catch (Exception e) {
        }
        try {
            oStock.volume = feedAnalyzer.getIntValue("215");
        } catch (Exception e) {
        }
        // The prior cumulative turnover is kept so the trade's turnover is the difference, e.g.
        // 5000.0 to 5600.0 gives 600.0.
        dLastTurnOver = oStock.turnover;
        try {
            oStock.turnover = (double) feedAnalyzer.getDoubleValue("225") / decimalFactor;
        } catch (Exception e) {
        }
        try {
            // Open interest is not divided by the decimal factor.
            oStock.openInterest = (float) feedAnalyzer.getDoubleValue("222");
        } catch (Exception e) {
        }
        try {
            oStock.highPriceOf52Weeks = (float) feedAnalyzer.getIntValue("227") / decimalFactor;
        } catch (Exception e) {
        }
        try {
            oStock.lowPriceOf52Weeks = (float) feedAnalyzer.getIntValue("228") / decimalFactor;
        } catch (Exception e) {
        }
        try {
            // Previous close comes from tag 212 for types 209 and 211 and from tag 226 for type
            // 155; other types keep the cached value.
            if (sMsgType == 209 || sMsgType == 211) {
                oStock.previousClosed = (float) feedAnalyzer.getIntValue("212") / decimalFactor;
            } else if (sMsgType == 155) {
                oStock.previousClosed = (float) feedAnalyzer.getIntValue("226") / decimalFactor;
            }
        } catch (Exception e) {
        }


        // Change is computed only when tradePrice is not -1; percent change is then multiplied by
        // the per-symbol factor, so a factor of 10 turns 1.5 into 15.0.
        if (oStock.tradePrice != -1) {
            oStock.calculateChange();
            oStock.percentChange=oStock.percentChange *oStock.decimalCorrFactor;
        }

        // Expiry becomes MMddyy or null; a null expiry keeps the stock and depth frames from being
        // queued below.
        oStock.expiryDate=getFormattedDate(oStock.expiryDate);
        setMarketSummary(oStock, sMsgType, sFrame);
        // On a new trade the totals from setMarketSummary are copied to the Market, a Trade is
        // built, the symbol's count is bumped and the cash flow is recorded.
        if (isTrade) {
            oMarket.noOfTrades = marketNoofTrades;

            oMarket.volume = marketVolume;
            oMarket.turnover = marketTurnover;
            oMarket.noOfUps = marketNoofUps;
            oMarket.noOfDown = marketNoofDowns;
            oMarket.noOfNoChange = marketNoofNoChange;
            oMarket.symbolsTraded = marketSymbolsTraded;
            oTrade = setTrade(oStock, oMarket);
            try {
                // A missing or non-numeric count leaves 0, so the first trade records 1.
                iTemp1 = Integer.parseInt(stockTradeList.get(oStock.symbol));
            } catch (Exception e) {
            }
            iTemp1 = iTemp1 + 1;
            oStock.noOfTrades = iTemp1;
            stockTradeList.put(oStock.symbol, "" + iTemp1);
            setCashflowDetails(oTrade, oStock, fLastP, dLastTurnOver);
        }

        // Five levels per side: level 0 uses the plain tags 203/205 and 204/206, and levels 1 to 4
        // put that digit in front of the same tags.
        if (sMsgType == 211) {
            oStock.bids = new LinkedList();
            oStock.bids.add(feedAnalyzer.getDGCXBidAsk("203", "205", "###", decimalFactor));
            oStock.bids.add(feedAnalyzer.getDGCXBidAsk("1203", "1205", "###", decimalFactor));
            oStock.bids.add(feedAnalyzer.getDGCXBidAsk("2203", "2205", "###", decimalFactor));
            oStock.bids.add(feedAnalyzer.getDGCXBidAsk("3203", "3205", "###", decimalFactor));
            oStock.bids.add(feedAnalyzer.getDGCXBidAsk("4203", "4205", "###", decimalFactor));
            oStock.asks = new LinkedList();
            oStock.asks.add(feedAnalyzer.getDGCXBidAsk("204", "206", "###", decimalFactor));
            oStock.asks.add(feedAnalyzer.getDGCXBidAsk("1204", "1206", "###", decimalFactor));
            oStock.asks.add(feedAnalyzer.getDGCXBidAsk("2204", "2206", "###", decimalFactor));
            oStock.asks.add(feedAnalyzer.getDGCXBidAsk("3204", "3206", "###", decimalFactor));
            oStock.asks.add(feedAnalyzer.getDGCXBidAsk("4204", "4206", "###", decimalFactor));
            regularDepthUpdated=true;
        }

        // Queued in this order: market, stock (frame type 3), depth (7) when rebuilt, trade (10),
        // and index (4) only for type 210.
        String sData = null;
        sData = oMarket.getFrame(null, Settings.forSattelite);
        if (sData != null) {
            FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            sData = null;
        }
        if (oStock != null && oStock.symbol != null && oStock.expiryDate != null) {

            sData = oStock.getFrame(null, 3, Settings.forSattelite,false);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
            if(regularDepthUpdated){
                sData = oStock.getFrame(null, 7, Settings.forSattelite,false);
                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }
        }

        if (oTrade != null) {
            sData = oTrade.getFrame(10, null, Settings.forSattelite);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }


        if (oIndex != null && sMsgType == 210) {
            sData = oIndex.getFrame(4, null, Settings.forSattelite, true);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }

        sVer = null;
        sMsgTime = null;
        oIndex = null;
        oMarket = null;
        oTrade = null;
        sUserDefSym = null;
        sSymbol = null;
        sExp = sStrkPrc = sOptTyp = sOptSym = null;
        instrType = 0;
        isTrade = false;
        regularDepthUpdated=false;
    }


    /**
     * Reads characters 0-3, 5-6 and 8-9 as year, month and day, and 11-12 as the hour, and returns
     * yyyyMMdd. For hours 00 to 03 the date moves back one day, matching getGMT's wrap of those
     * hours to 20 to 23; if parsing fails the unshifted date is kept.
     */
    private String getDGCXDate(String sDateTime) {
        String sDate = sDateTime.substring(0, 4) + sDateTime.substring(5, 7) + sDateTime.substring(8, 10);
        try {
            if (Integer.parseInt(sDateTime.substring(11, 13)) < 4) {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                Calendar cal = Calendar.getInstance();
                cal.setTime(fmt.parse(sDate));
                cal.add(Calendar.DATE, -1);
                sDate = fmt.format(cal.getTime());
            }
        } catch (Exception e) {
        }
        return sDate;
    }

    private String getDGCXTime(String sDateTime) {
        // Passes characters 11-18 (HH:mm:ss) through getGMT and drops the colons: 13:05:00 gives
        // 090500.
        String tempTime = getGMT(sDateTime.substring(11, 19));
        return tempTime.substring(0, 2) + tempTime.substring(3, 5) + tempTime.substring(6, 8);
    }

    private void sleepThread(int iTime) {
        try {
            // An interrupted sleep is swallowed, so the pause may end early.
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

    /**
     * Only types 209 and 211 can be trades: price and quantity must be positive, and the trade
     * time must differ from the one stored for the symbol. On a trade, volume, turnover, the
     * traded-symbol count and the up, down and unchanged counts are summed over every cached
     * Stock, skipping a volume or turnover of -1.
     */
    private void setMarketSummary(Stock currentStock, int msgType, String frame) {
        String oldTime = null;
        Stock tempStock = null;
        Enumeration en = null;
        try {
            if (msgType == 209 || msgType == 211) {
                oldTime = stockTradeTimeList.get(currentStock.symbol);
                if (currentStock.tradePrice > 0 && currentStock.lastTradeQuantity > 0 && !currentStock.tradeTime.equalsIgnoreCase(oldTime)) {
                    isTrade = true;
                    marketNoofTrades = marketNoofTrades + 1;

                    en = stockList.elements();
                    while (en.hasMoreElements()) {
                        tempStock = (Stock) en.nextElement();
                        int decFactor = tempStock.decimalCorrFactor;
                        if (tempStock.volume != -1) {
                            marketVolume = marketVolume +tempStock.volume;
                        }
                        if (tempStock.turnover != -1) {
                            // Each stock's turnover is divided by its own factor before being
                            // added.
                            marketTurnover = marketTurnover + (tempStock.turnover / decFactor);
                        }
                        // Only stocks with a positive last quantity count as traded and are split
                        // by the sign of netChange.
                        if (tempStock.lastTradeQuantity > 0) {
                            marketSymbolsTraded++;

                            if (tempStock.netChange > 0) {
                                marketNoofUps++;
                            } else if (tempStock.netChange < 0) {
                                marketNoofDowns++;
                            } else {
                                marketNoofNoChange++;
                            }
                        }

                        tempStock = null;
                    }

                }


            }
        } catch (Exception e) {
            System.out.println("Error calculating market summary: " + e.getMessage());
        }
        en = null;
        tempStock = null;
        oldTime = null;
        // The time is stored after the check, whether or not a trade was found, so a later frame
        // with the same time is not counted again.
        try {
            if (currentStock.tradeTime != null)
                stockTradeTimeList.put(currentStock.symbol, currentStock.tradeTime);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a Trade from the stock with the next sequence number; time, price and quantity keep
     * the Trade defaults when null or not positive, and a change of -1 becomes 0.
     */
    private Trade setTrade(Stock currentStock, Market currentMarket) {
        Trade trade = null;

        tradeSequence++;

        trade = new Trade();
        trade.exchange = feedAnalyzer.getExchange();
        trade.exchangeCode = "" + feedAnalyzer.getExchangeCode();
        trade.symbol = currentStock.symbol;
        trade.decimalCorrFactor = currentStock.decimalCorrFactor;
        if (currentStock.tradeTime != null)
            trade.tradeTime = currentStock.tradeTime;
        if (currentStock.tradePrice > 0)
            trade.tradePrice = currentStock.tradePrice;
        if (currentStock.lastTradeQuantity > 0)
            trade.tradeQuantity = currentStock.lastTradeQuantity;
        trade.sequance = tradeSequence;
        if (currentStock.netChange != -1) {
            trade.netChange = currentStock.netChange;
        } else {
            trade.netChange = 0;
        }
        if (currentStock.percentChange != -1) {
            trade.percentChange = currentStock.percentChange;
        } else {
            trade.percentChange = 0;
        }
        Timer.setTime(feedAnalyzer.getExchange(), currentMarket.marketTime);

        return trade;
    }

    /**
     * Subtracts 4 hours with wrap-around, so 13 becomes 09 and 02 becomes 22, and pads the hour to
     * two digits. A non-numeric hour prints the stack trace and returns the input unchanged.
     */
    private static String getGMT(String hhmmss) {
        try {
            int h = Integer.parseInt(hhmmss.substring(0, 2));
            if (h > 3) {
                h -= 4;
            } else {
                h += 20;
            }
            if (h > 9)
                return h + hhmmss.substring(2);
            else
                return "0" + h + hhmmss.substring(2);
        } catch (Exception e) {
            e.printStackTrace();
            return (hhmmss);
        }
    }


    /**
     * Turns ddMMMyyyy (characters 0-1 day, 2-4 month name, 7-8 last two year digits) into MMddyy;
     * an unknown month or a short or null string gives null.
     */
    private String getFormattedDate(String expiryDate) {
        try {
            String month = expiryDate.substring(2, 5);
            String monthInNumber = null;
            if (month.trim().equalsIgnoreCase("JAN"))
                monthInNumber = "01";
            else if (month.trim().equalsIgnoreCase("FEB"))
                monthInNumber = "02";
            else if (month.trim().equalsIgnoreCase("MAR"))
                monthInNumber = "03";
            else if (month.trim().equalsIgnoreCase("APR"))
                monthInNumber = "04";
            else if (month.trim().equalsIgnoreCase("MAY"))
                monthInNumber = "05";
            else if (month.trim().equalsIgnoreCase("JUN"))
                monthInNumber = "06";
            else if (month.trim().equalsIgnoreCase("JUL"))
                monthInNumber = "07";
            else if (month.trim().equalsIgnoreCase("AUG"))
                monthInNumber = "08";
            else if (month.trim().equalsIgnoreCase("SEP"))
                monthInNumber = "09";
            else if (month.trim().equalsIgnoreCase("OCT"))
                monthInNumber = "10";
            else if (month.trim().equalsIgnoreCase("NOV"))
                monthInNumber = "11";
            else if (month.trim().equalsIgnoreCase("DEC"))
                monthInNumber = "12";
            if (monthInNumber == null)
                return null;

            return monthInNumber + expiryDate.substring(0, 2) + expiryDate.substring(7, 9);

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * PA maps to 0, CA to 1, and anything else, null included, to -1.
     */
    private int getOptionType(String optType) {
        try {
            if (optType.equalsIgnoreCase("PA"))
                return 0;
            if (optType.equalsIgnoreCase("CA"))
                return 1;
        } catch (Exception e) {
        }
        return -1;

    }

    /**
     * A trade at or above the best ask is a buy and one at or below the best bid is a sell.
     * Between them the price is compared with the previous trade price, or with the previous close
     * when that is not positive: a rise buys, a fall sells. Each order, its quantity and the
     * turnover change then go to a per-price bucket and a total bucket.
     */
    private void setCashflowDetails(Trade trade, Stock stock, float lastPrice, double lastTurnover) {
        String symbol = trade.symbol;
        double tradePrice = trade.tradePrice;
        // With bid 10.0 and ask 10.5, a trade at 10.5 is B, one at 10.0 is S, and 10.2 after 10.1
        // is B.
        if (trade.tradePrice >= stock.bestAskPrice) {
            trade.transactionType = 'B';
        } else if (trade.tradePrice <= stock.bestBidPrice) {
            trade.transactionType = 'S';
        } else {
            float change = trade.tradePrice - (lastPrice > 0 ? lastPrice : stock.previousClosed);
            if (change > 0) {
                trade.transactionType = 'B';
                stock.buyOrSell = 'B';
            } else if (change < 0) {
                trade.transactionType = 'S';
                stock.buyOrSell = 'S';
            } else {
                // An unchanged price repeats the side stored on the stock; a value other than B or
                // S falls to the default case, which records nothing.
                trade.transactionType = stock.buyOrSell;
            }
        }
        try {
            CashInOut cashInOut = null, cashInOutTot = null;
            Stock mainStock = null;

            switch (trade.transactionType) {
                case 'B':
                    // The per-price bucket lives on the Stock held by the shared MarketDataStore
                    // for this exchange and symbol; if none is found, only the total bucket is
                    // updated.
                    mainStock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getStockList().get(symbol);
                    if (mainStock != null) {
                        cashInOut = mainStock.cashFlowMap.get(tradePrice);
                        if (cashInOut == null) {
                            cashInOut = new CashInOut();
                            cashInOut.init();
                            cashInOut.price = tradePrice;
                            mainStock.cashFlowMap.put(tradePrice, cashInOut);
                        }
                        cashInOut.cashInNoOfOrders++;
                        cashInOut.cashInVolume += trade.tradeQuantity;
                        cashInOut.cashInTurnover += stock.turnover - lastTurnover;
                    }

                    // The total bucket is kept under key 0.00 on the locally cached Stock.
                    cashInOutTot = stock.cashFlowMap.get(0.00);
                    if (cashInOutTot == null) {
                        cashInOutTot = new CashInOut();
                        cashInOutTot.init();
                        cashInOutTot.price = 0.00;

                        stock.cashFlowMap.put(0.00, cashInOutTot);
                    }

                    cashInOutTot.cashInNoOfOrders++;
                    cashInOutTot.cashInVolume += trade.tradeQuantity;
                    cashInOutTot.cashInTurnover += stock.turnover - lastTurnover;
                    break;
                case 'S':
                    mainStock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getStockList().get(symbol);

                    if (mainStock != null) {
                        cashInOut = mainStock.cashFlowMap.get(tradePrice);
                        if (cashInOut == null) {
                            cashInOut = new CashInOut();
                            cashInOut.init();
                            cashInOut.price = tradePrice;

                            mainStock.cashFlowMap.put(tradePrice, cashInOut);
                        }
                        cashInOut.cashOutNoOfOrders++;
                        cashInOut.cashOutVolume += trade.tradeQuantity;
                        cashInOut.cashOutTurnover += stock.turnover - lastTurnover;
                    }

                    cashInOutTot = stock.cashFlowMap.get(0.00);
                    if (cashInOutTot == null) {
                        cashInOutTot = new CashInOut();
                        cashInOutTot.init();
                        cashInOutTot.price = 0.00;

                        stock.cashFlowMap.put(0.00, cashInOutTot);
                    }

                    cashInOutTot.cashOutNoOfOrders++;
                    cashInOutTot.cashOutVolume += trade.tradeQuantity;
                    cashInOutTot.cashOutTurnover += stock.turnover - lastTurnover;
                    break;
                default:
                    break;
            }

            cashInOut = null;
            cashInOutTot = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load the symbol decimal factors from a file of key value pairs (key = symbol, value = decimal factor).
     * The server exits if the file cannot be loaded.
     */
    private void loadSymbolDecimalFactors() {
        // The path is resolved against the working directory.
        String dbFile = "./config/symbolmap.db";
        InputStream oIn = null;
        try {
            oIn = new FileInputStream(dbFile);
            decFactors.load(oIn);
            oIn.close();
        } catch (Exception e) {
            // Logs are closed before System.exit(0) ends the process.
            LogManager.addToServerLog("SERVER EXIT LOADING " + dbFile);
            LogManager.closeServerLog();
            LogManager.closeClientLog();
            LogManager.closeDBLog();
            System.exit(0);
        }

        oIn = null;
        dbFile = null;
    }

    /**
     * get the decimal factor of a symbol as int
     *
     * @param s the key to get value for
     * @return the value as integer, or 1 if it is missing or not a number
     */
    private int getInt(String s) {
        try {
            String sData = decFactors.getProperty(s);
            return Integer.parseInt(sData);
        } catch (Exception e) {
            return 1;
        }
    }


}
