/*
 * Turns one raw exchange feed frame into a stock snapshot, a market summary, an optional trade, up
 * to ten index records and an optional announcement, and queues each one as a server message.
 * processFrame has the FeedAnalyzer split the frame into tag values, then processADSMFrame reads
 * those values by numeric tag and returns the frame's sequence number, which processFrame checks
 * against the previous one. Stock objects stay in stockMap across frames, so any tag missing from
 * a frame leaves that stock's earlier value in place. The previous best bid and ask and the last
 * queued market are held in fields: setCashFlowData uses the first two to classify trades, and
 * market totals are kept only while they keep growing.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.CashInOut;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Holds per-symbol state that carries over between frames, so frames must be processed one at a
 * time and in feed order for the previous-price and previous-market comparisons to mean anything.
 */
public class ADSMFrameProcessor extends Thread implements FeedAnalyzerInterface {

    private FeedAnalyzer feedAnalyzer = null;
    /**
     * Keyed by the raw feed symbol from tag 1001 or 101; entries are never removed, so each later
     * frame for a symbol updates the same Stock object.
     */
    private Hashtable<String, Stock> stockMap = null;//stock objects
    /**
     * Reset to -1 at the start of each frame and then loaded from the stock before this frame's
     * tag 109 overwrites it, so setCashFlowData sees the bid that stood before the trade.
     */
    private float prevBestBid = -1;
    /**
     * Same lifecycle as prevBestBid, but for the ask side (tag 110).
     */
    private float prevBestAsk = -1;
    /**
     * Replaced by the current frame's market whenever its market frame is queued; trade count,
     * volume and turnover are copied into a new market only when they exceed the values held here.
     */
    private Market prevMarket = null;

    public ADSMFrameProcessor(FeedAnalyzer feedAnalyzer) {
        this.feedAnalyzer = feedAnalyzer;
        this.stockMap = new Hashtable<String, Stock>();
        this.prevMarket = new Market();
    }

    /**
     * Entry point per raw frame; null frames and frames one character or shorter are ignored
     * without touching the stored sequence.
     */
    public void processFrame(String sFrame) {

        if (sFrame != null && sFrame.length() > 1) {
            int sequence = 0;

            try {
                // Must run first: it loads the tag value store that every getValue, getIntValue
                // and getBidAsk call in processADSMFrame reads from.
                feedAnalyzer.disintegrateFrame(sFrame, ";\n");

                sequence = processADSMFrame();

                // Logs a gap only when both sequences are positive and the new one is not exactly
                // one more than the last; e.g. last 41, new 43 logs "41 < 43", and last 50, new 10
                // logs "50 < 10". A first frame (stored 0) or a frame without tag 1 is never
                // logged.
                if (feedAnalyzer.getSequenceNo() != (sequence - 1) && feedAnalyzer.getSequenceNo() > 0 && sequence > 0) {
                    LogManager.addToServerLog("Frame out of sequence: " + feedAnalyzer.getSequenceNo() + " < " + sequence);
                }

                // Stored even when out of order, so the next frame is compared against this one
                // rather than against the last in-order frame.
                feedAnalyzer.setSequenceNo(sequence);
            } catch (Exception e) {
                // Any exception while splitting or processing drops the rest of the frame, pauses
                // this thread for 100 ms and leaves the stored sequence unchanged.
                sleepThread(100);
            }
            sFrame = null;
        }

    }

    /**
     * Reads the tags of the frame that was just split, updates or creates the Stock for tag 101,
     * and builds a fresh Market and Announcement plus, for certain ticker reasons, a Trade, then
     * queues each result. Nearly every tag read has its own try block, so a missing or malformed
     * tag skips only that field. Returns tag 1 as the sequence number, or 0 when it is absent.
     */
    private int processADSMFrame() {
        Stock stock = null;
        Trade trade = null;
        // Fixed at ten slots, matching the ten getIndex tag groups below; any slot getIndex leaves
        // null is skipped when queueing.
        Index indicies[] = new Index[10];
        Market market = null;
        Announcement ann = null;
        String sLine = null;

        String symbol = null;

        boolean NetChangeUpdated = false;
        boolean PctChangeUpdated = false;

        String marketTime = null;
        String marketDate = null;
        float tradePrice = 0;
        float oldTradePrice = 0;
        int lastTradeQuantity = 0;

        prevBestBid = -1;
        prevBestAsk = -1;

        market = new Market();
        market.exchange = feedAnalyzer.getExchange();
        market.exchangeCode = feedAnalyzer.getExchangeCode() + "";
        ann = new Announcement(feedAnalyzer.getExchange());
        ann.exchange = feedAnalyzer.getExchange();

        int sequence = 0;
        int marketStatus = 0;
        int tickerReason = 0;

        try {
            // Tag 1003 is taken as a market status only in the range 600 to 616; otherwise no
            // market time or date is read from tag 1005 and the status stays as new Market() set
            // it.
            marketStatus = feedAnalyzer.getIntValue("1003");
            if (marketStatus >= 600 && marketStatus <= 616) {
                market.marketStatus = feedAnalyzer.getMarketStatus(marketStatus);
                // Tag 1005 holds date then time in one value: the first 8 characters are the date
                // and characters 8 to 13 the time, so it must be at least 14 characters long, or
                // the substring throws and the time and date are skipped.
                marketTime = feedAnalyzer.getValue("1005").substring(8, 14);
                marketDate = feedAnalyzer.getValue("1005").substring(0, 8);
                market.marketTime = marketTime;
                Timer.setTime(feedAnalyzer.getExchange(), marketTime);
                market.marketDate = marketDate;
            } else {
                marketStatus = 0;
            }
        } catch (Exception e) {
        }

        try {
            tickerReason = feedAnalyzer.getIntValue("139");
        } catch (Exception e) {
        }

        // Forces status 2 only when the status is still -1 after the tag 1003 step, the ticker
        // reason is 371, the stored ADSM status is 3 or 4, and a tag 1005 date was read that
        // differs from the stored ADSM date.
        if ((market.marketStatus == -1)) {
            if (tickerReason == 371) {
                if ((MarketDataStore.getSharedInstance().getMarketStatus("ADSM") == 3)
                        || (MarketDataStore.getSharedInstance().getMarketStatus("ADSM") == 4)) {
                    if (marketDate != null && !marketDate.equals(MarketDataStore.getSharedInstance().getMarketDate("ADSM"))) {
                        market.marketStatus = 2;
                    }
                }
            }
        }

        try {
            // Tag 1 becomes the return value; a missing tag leaves 0, which processFrame treats as
            // "no sequence".
            sequence = feedAnalyzer.getIntValue("1");
        } catch (Exception e) {
        }
        try {
            // Tag 1001 carries a symbol state change separate from the main stock update below;
            // the symbol's Stock is created and stored if unseen, and its state is taken from tag
            // 1003, the same tag read above as a market status.
            symbol = feedAnalyzer.getValue("1001");

            if (symbol != null && symbol.length() > 0) {
                stock = (Stock) stockMap.get(symbol);
                if (stock == null) {
                    stock = new Stock();
                    if (symbol != null)
                        stockMap.put(symbol, stock);
                }

                stock.symbol = symbol;
                stock.symbolState = feedAnalyzer.getSymbolStatus(feedAnalyzer.getIntValue("1003"));

                System.out.println("State Change for : " + symbol + " State : " + stock.symbolState);
            }
        } catch (Exception e) {
        }

        // Cleared so the main update below looks up its stock only by tag 101, independent of any
        // tag 1001 symbol.
        symbol = null;
        stock = null;

        try {
            symbol = feedAnalyzer.getValue("101");
        } catch (Exception e) {
        }

        if (symbol != null)
            stock = stockMap.get(symbol);

        // Without tag 101 a new Stock is created but not stored, so its fields reach the queue for
        // this frame only and nothing carries to later frames.
        if (stock == null) {
            stock = new Stock();
            if (symbol != null)
                stockMap.put(symbol, stock);
        }

        stock.exchange = feedAnalyzer.getExchange();
        stock.currency = feedAnalyzer.getsCurrency();

        try {
            stock.symbol = feedAnalyzer.getValue("101");
            // With symbol mapping on, the Stock's own symbol is replaced by the mapped value while
            // the map key stays the raw feed symbol; if the mapping yields null, no stock or depth
            // frames are queued, because that step requires a non-null symbol.
            if (feedAnalyzer.isMapSymbols()) {
                stock.symbol = (String) feedAnalyzer.getSymbolMap().get(stock.symbol);
            }
        } catch (Exception e) {
        }

        try {
            // Captured before tags 110 and 109 overwrite these fields, so trade classification
            // compares against the quotes from before this frame.
            prevBestAsk = stock.bestAskPrice;
            prevBestBid = stock.bestBidPrice;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            stock.symbolState = feedAnalyzer.getSymbolStatus(feedAnalyzer.getIntValue("104"));
        } catch (Exception e) {
        }

        try {
            stock.turnover = feedAnalyzer.getDoubleValue("258");
        } catch (Exception e) {
        }
        try {
            stock.volume = feedAnalyzer.getLongValue("257");
        } catch (Exception e) {
        }
        try {
            stock.tradeDate = feedAnalyzer.getValue("267").substring(0, 8);
        } catch (Exception e) {
        }
        try {
            // Tag 117 uses the same 8-plus-6 layout as tag 1005 and, when present, replaces the
            // market time and date read earlier; these values later feed the trade and the index
            // records.
            marketTime = feedAnalyzer.getValue("117").substring(8, 14);
            marketDate = feedAnalyzer.getValue("117").substring(0, 8);
            stock.tradeTime = marketTime;
        } catch (Exception e) {
        }
        try {
            stock.symbolLastTradedPrice = (float) feedAnalyzer.getDoubleValue("281");
        } catch (Exception e) {
        }
        // Price before this frame's update, used by setCashFlowData to tell an uptick from a
        // downtick.
        oldTradePrice = stock.tradePrice;
        try {
            float floatValue = (float) feedAnalyzer.getDoubleValue("409");
            // Only a positive price replaces the stored one, so a frame carrying 0 keeps the last
            // real trade price on the stock.
            if (floatValue > 0) stock.tradePrice = floatValue;
        } catch (Exception e) {
        }
        try {
            // Read again, unfiltered, for the trade itself; the trade copies it only when it is
            // positive.
            tradePrice = (float) feedAnalyzer.getDoubleValue("409");
        } catch (Exception e) {
        }

        try {
            int lastQty = (int) feedAnalyzer.getLongValue("410");
            // As with the price, a zero or negative quantity does not overwrite the stock's last
            // trade quantity, while the raw value is kept separately for the trade.
            if (lastQty > 0) stock.lastTradeQuantity = lastQty;
        } catch (Exception e) {
        }
        try {
            lastTradeQuantity = (int) feedAnalyzer.getLongValue("410");
        } catch (Exception e) {
        }

        try {
            stock.noOfTrades = feedAnalyzer.getIntValue("256");
        } catch (Exception e) {
        }

        try {
            stock.high = (float) feedAnalyzer.getDoubleValue("279");
        } catch (Exception e) {
        }

        try {
            stock.low = (float) feedAnalyzer.getDoubleValue("280");
        } catch (Exception e) {
        }

        String sChangeDir = null;
        int iChangeDir = 1;
        try {
            sChangeDir = feedAnalyzer.getValue("129");
            // Tag 129 gives the sign separately from the unsigned change values; only "-" flips
            // it, and a missing or other value keeps +1. Example: tag 130 = 1.5 with tag 129 "-"
            // gives a net change of -1.5.
            if (sChangeDir.equals("-")) {
                iChangeDir = -1;
            }
        } catch (Exception e) {
        }
        sChangeDir = null;

        try {
            stock.netChange = (float) feedAnalyzer.getDoubleValue("130");
            stock.netChange = stock.netChange * iChangeDir;
            // Set only when tag 130 parsed, so a trade built from this frame gets 0 instead of a
            // stale net change left on the stock.
            NetChangeUpdated = true;
        } catch (Exception e) {
        }

        try {
            stock.percentChange = (float) feedAnalyzer.getDoubleValue("131");
            stock.percentChange = stock.percentChange * iChangeDir;
            PctChangeUpdated = true;
        } catch (Exception e) {
        }

        // Applies to the stored value too: if tag 130 is absent and the stock's earlier net change
        // is 0, any incoming percent change is cleared.
        if (stock.netChange == 0) {
            stock.percentChange = 0;
        }
        try {
            stock.previousClosed = (float) feedAnalyzer.getDoubleValue("259");
        } catch (Exception e) {
        }
        try {
            stock.todaysOpen = (float) feedAnalyzer.getDoubleValue("286");
        } catch (Exception e) {
        }
        try {
            stock.todaysClose = (float) feedAnalyzer.getDoubleValue("288");
        } catch (Exception e) {
        }
        try {
            stock.avgTradePrice = (float) feedAnalyzer.getDoubleValue("284");
        } catch (Exception e) {
        }
        try {
            stock.avgTradeVolume = (int) feedAnalyzer.getLongValue("283");
        } catch (Exception e) {
        }

        try {
            stock.minPrice = (float) feedAnalyzer.getDoubleValue("437");
        } catch (Exception e) {
        }
        try {
            stock.maxPrice = (float) feedAnalyzer.getDoubleValue("438");
        } catch (Exception e) {
        }
        try {
            stock.highPriceOf52Weeks = (float) feedAnalyzer.getDoubleValue("277");
        } catch (Exception e) {
        }
        try {
            stock.lowPriceOf52Weeks = (float) feedAnalyzer.getDoubleValue("278");
        } catch (Exception e) {
        }
        try {
            stock.PER = (float) feedAnalyzer.getDoubleValue("405");
        } catch (Exception e) {
        }
        try {
            stock.PBR = (float) feedAnalyzer.getDoubleValue("406");
        } catch (Exception e) {
        }
        try {
            stock.yield = (float) feedAnalyzer.getDoubleValue("407");
        } catch (Exception e) {
        }
        try {
            stock.bestAskPrice = (float) feedAnalyzer.getDoubleValue("110");
        } catch (Exception e) {
        }
        try {
            stock.bestAskQuantity = (int) feedAnalyzer.getLongValue("108");
        } catch (Exception e) {
        }
        try {
            stock.marketCap = (float) feedAnalyzer.getDoubleValue("408");
            // Scales the market cap down by 1000 to two decimals, rounding away from zero; e.g.
            // 1234567 becomes 1234.567 and then 1234.57.
            stock.marketCap = (float) new BigDecimal(stock.marketCap).divide(new BigDecimal(1000), 2, BigDecimal.ROUND_UP).doubleValue();
        } catch (Exception e) {
        }
        try {
            stock.bestBidPrice = (float) feedAnalyzer.getDoubleValue("109");
        } catch (Exception e) {
        }
        try {
            stock.bestBidQuantity = (int) feedAnalyzer.getLongValue("107");
        } catch (Exception e) {
        }

        // The four checks run in order so that a side with either its price or its quantity at
        // zero ends with both at zero; e.g. ask 5.2 with quantity 0 gives price 0, and ask price 0
        // with quantity 100 gives quantity 0.
        if (stock.bestAskQuantity == 0)
            stock.bestAskPrice = 0;
        if (stock.bestAskPrice == 0)
            stock.bestAskQuantity = 0;
        if (stock.bestBidQuantity == 0)
            stock.bestBidPrice = 0;
        if (stock.bestBidPrice == 0)
            stock.bestBidQuantity = 0;

        // --------------------------  Market--------------------------

        try {
            market.symbolsTraded = feedAnalyzer.getIntValue("245");
        } catch (Exception e) {
        }
        try {
            market.noOfUps = feedAnalyzer.getIntValue("413");
        } catch (Exception e) {
        }
        try {
            market.noOfDown = feedAnalyzer.getIntValue("416");
        } catch (Exception e) {
        }
        try {
            market.noOfNoChange = feedAnalyzer.getIntValue("419");
        } catch (Exception e) {
        }
        try {
            int noOfTrades = feedAnalyzer.getIntValue("242");
            // When the status is 3, or the count does not exceed the previous market's, the field
            // keeps whatever new Market() set; since prevMarket is then replaced by this market,
            // that value becomes the next baseline.
            if ((market.marketStatus != 3) && (noOfTrades > prevMarket.noOfTrades)) {
                market.noOfTrades = noOfTrades;
            }
        } catch (Exception e) {
        }
        try {
            long volume = feedAnalyzer.getLongValue("243");
            if ((market.marketStatus != 3) && (volume > prevMarket.volume)) {
                market.volume = volume;
            }
        } catch (Exception e) {
        }
        try {
            double turnover = feedAnalyzer.getDoubleValue("244");
            if ((market.marketStatus != 3) && (turnover > prevMarket.turnover)) {
                market.turnover = turnover;
            }
        } catch (Exception e) {
        }
        //---------------------Announcement -------------------------------------
        String announcementSymbol = null;

        try {
            announcementSymbol = feedAnalyzer.getValue("2000");
        } catch (Exception e) {
        }
        // Announcements without a symbol tag are filed under the exchange name.
        if (announcementSymbol != null && announcementSymbol.length() > 0) {
            ann.symbol = announcementSymbol;
        } else {
            ann.symbol = ann.exchange;
        }

        String announcementTime = null;
        try {
            announcementTime = feedAnalyzer.getValue("2001");
        } catch (Exception e) {
            // A missing or empty time tag falls back to the current GMT time in HHmmss form.
            announcementTime = Constants.getGMTHHmmss();
        }
        if (announcementTime != null && announcementTime.length() > 0) {
            ann.announcementTime = announcementTime;
        } else {
            ann.announcementTime = Constants.getGMTHHmmss();
        }
        try {
            ann.language = feedAnalyzer.getValue("2002");
        } catch (Exception e) {
            // A missing language tag falls back to the first configured language.
            ann.language = Settings.LANG_1_ID;
        }
        try {

            ann.url = feedAnalyzer.getValue("2003");
        } catch (Exception e) {
        }

        try {
            // The tag text is turned into bytes with the platform default charset and re-read as
            // Windows-1256 (Arabic) before conversion; tags 2004, 2005 and 2006 are appended in
            // that order to build one headline.
            sLine = UnicodeToNative.getUnicodeString(new String(feedAnalyzer.getValue("2004").getBytes(), "cp1256"));
        } catch (Exception e) {
            sLine = null;
        }
        if (sLine != null) {
            ann.headLine = sLine;
        }

        try {
            sLine = UnicodeToNative.getUnicodeString(new String(feedAnalyzer.getValue("2005").getBytes(), "cp1256"));
        } catch (Exception e) {
            sLine = null;
        }
        if (sLine != null) {
            ann.headLine = (ann.headLine == null) ? sLine : ann.headLine + sLine;
        }

        try {
            sLine = UnicodeToNative.getUnicodeString(new String(feedAnalyzer.getValue("2006").getBytes(), "cp1256"));
        } catch (Exception e) {
            sLine = null;
        }
        if (sLine != null) {
            ann.headLine = (ann.headLine == null) ? sLine : ann.headLine + sLine;
        }
        if (ann.headLine != null) {
            // A reference code is issued only for announcements that have headline text; URL-only
            // announcements get none.
            ann.refCode = Constants.getAnnRefCode(ann.exchange);
        }

        //----------------------- Create Trade Object From TAGs -----------------------

        if (tickerReason == 371
                || tickerReason == 376
                || tickerReason == 379
                || tickerReason == 372
                || tickerReason == 377) {

            // A Trade is built only for these five ticker reasons; its symbol comes from the
            // stock, so it carries the mapped symbol when mapping is on.
            trade = new Trade();
            trade.exchange = feedAnalyzer.getExchange();
            trade.exchangeCode = feedAnalyzer.getExchangeCode() + "";
            trade.symbol = stock.symbol;
            if (marketTime != null) {
                trade.tradeTime = marketTime;
            }
            if (tradePrice > 0) trade.tradePrice = tradePrice;
            if (lastTradeQuantity > 0) trade.tradeQuantity = lastTradeQuantity;
            // The sequence is copied into the trade, so it is the value of tag 1 or 0.
            trade.sequance = sequence;
            if (NetChangeUpdated) {
                trade.netChange = stock.netChange;
            } else {
                trade.netChange = 0;
            }
            if (PctChangeUpdated) {
                trade.percentChange = stock.percentChange;
            } else {
                trade.percentChange = 0;
            }
            // Overwrites the market's time and date with the values from tag 117 when read, or
            // with the tag 1005 values otherwise; both may be null if neither tag parsed.
            market.marketTime = marketTime;
            Timer.setTime(feedAnalyzer.getExchange(), marketTime);
            market.marketDate = marketDate;

            // Must run after the stock update above, because it reads the captured previous quotes
            // and the stock's previous close.
            setCashFlowData(trade, stock, oldTradePrice);
        }

        boolean regularDepthUpdated = false;
        boolean priceDepthUpdated = false;
        boolean specialDepthUpdated = false;

        // Regular Depth ----------------------------------------------------------------

        if (feedAnalyzer.getTagValueStore().get("1100") != null) {
            regularDepthUpdated = true;
            stock.asks = new LinkedList<>();
            stock.asks.add(feedAnalyzer.getBidAsk("1101", "1102", "###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1104", "1105", "###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1107", "1108", "###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1110", "1111", "###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1113", "1114", "###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1116", "1117", "###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1119", "1120", "###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1122", "1123", "###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1125", "1126", "###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1128", "1129", "###"));

            stock.bids = new LinkedList<>();
            stock.bids.add(feedAnalyzer.getBidAsk("1132", "1133", "###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1135", "1136", "###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1138", "1139", "###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1141", "1142", "###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1144", "1145", "###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1147", "1148", "###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1150", "1151", "###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1153", "1154", "###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1156", "1157", "###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1159", "1160", "###"));
        }

        // Price Depth ----------------------------------------------------------------

        if (feedAnalyzer.getTagValueStore().get("1250") != null) {
            // Tag 1250 marks a price depth update with five levels per side, each built from three
            // tags; the argument order puts the third tag of each group first.
            priceDepthUpdated = true;
            stock.pricebids = new LinkedList<>();
            stock.pricebids.add(feedAnalyzer.getBidAsk("1253", "1251", "1252"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1256", "1254", "1255"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1259", "1257", "1258"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1262", "1260", "1261"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1265", "1263", "1264"));

            stock.priceasks = new LinkedList<>();
            stock.priceasks.add(feedAnalyzer.getBidAsk("1269", "1267", "1268"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1272", "1270", "1271"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1275", "1273", "1274"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1278", "1276", "1277"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1281", "1279", "1280"));

        }

        // Special Depth ----------------------------------------------------------------

        if (feedAnalyzer.getTagValueStore().get("1162") != null) {
            // Tag 1162 marks a special depth update, built like the regular depth with ten levels
            // per side.
            specialDepthUpdated = true;

            stock.spasks = new LinkedList<>();
            stock.spasks.add(feedAnalyzer.getBidAsk("1163", "1164", "###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1166", "1167", "###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1169", "1170", "###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1172", "1173", "###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1175", "1176", "###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1178", "1179", "###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1181", "1182", "###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1184", "1185", "###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1187", "1188", "###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1190", "1191", "###"));

            stock.spbids = new LinkedList<>();
            stock.spbids.add(feedAnalyzer.getBidAsk("1194", "1195", "###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1197", "1198", "###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1200", "1201", "###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1203", "1204", "###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1206", "1207", "###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1209", "1210", "###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1212", "1213", "###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1215", "1216", "###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1218", "1219", "###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1221", "1222", "###"));
        }


        //---------------------- Indicies Data---------------------------------------

        indicies[0] = feedAnalyzer.getIndex("152", "153",
                "154", "160", "161", "162", "163", "164", "166", "167", "168", "169", marketTime);
        indicies[1] = feedAnalyzer.getIndex("170", "171",
                "172", "178", "179", "180", "181", "182", "184", "185", "186", "187", marketTime);

        indicies[2] = feedAnalyzer.getIndex("188", "189",
                "190", "196", "197", "198", "199", "200", "202", "203", "204", "205", marketTime);

        indicies[3] = feedAnalyzer.getIndex("206", "207",
                "208", "214", "215", "216", "217", "218", "220", "221", "222", "223", marketTime);

        indicies[4] = feedAnalyzer.getIndex("224", "225",
                "226", "232", "233", "234", "235", "236", "238", "239", "240", "241", marketTime);

        indicies[5] = feedAnalyzer.getIndex("500", "501",
                "502", "509", "510", "511", "512", "513", "515", "516", "517", "518", marketTime);

        indicies[6] = feedAnalyzer.getIndex("600", "601",
                "602", "609", "610", "611", "612", "613", "615", "616", "617", "618", marketTime);

        indicies[7] = feedAnalyzer.getIndex("700", "701",
                "702", "709", "710", "711", "712", "713", "715", "716", "717", "718", marketTime);

        indicies[8] = feedAnalyzer.getIndex("800", "801",
                "802", "809", "810", "811", "812", "813", "815", "816", "817", "818", marketTime);

        indicies[9] = feedAnalyzer.getIndex("900", "901",
                "902", "909", "910", "911", "912", "913", "915", "916", "917", "918", marketTime);

        String sData = null;

        // The market frame is queued first, and prevMarket advances only when a frame was actually
        // produced.
        sData = market.getFrame(null, Settings.forSattelite);
        if (sData != null) {
            FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            prevMarket = market;
        }
        sData = null;

        // Queue order per frame: market, stock (type 3), regular depth (7), price depth (9),
        // special depth (8), trade, indices, announcement; depth frames go out only when their
        // marker tag was present.
        if (stock != null && stock.symbol != null) {
            sData = stock.getFrame(null, 3, Settings.forSattelite, false);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;

            if (regularDepthUpdated) {
                sData = stock.getFrame(null, 7,
                        Settings.forSattelite, false);
                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }
            if (priceDepthUpdated) {
                sData = stock.getFrame(null, 9,
                        Settings.forSattelite, false);
                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }

            if (specialDepthUpdated) {
                sData = stock.getFrame(null, 8,
                        Settings.forSattelite, false);
                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }
        }

        if (trade != null) {
            sData = trade.getFrame(10, null,
                    Settings.forSattelite);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }

            sData = null;
        }

        // Indices use the same check on null slots, and each non-null index whose frame is not
        // null is queued in slot order.
        for (int i = 0; i < indicies.length; i++) {
            if (indicies[i] != null) {
                sData = indicies[i].getFrame(4,
                        null, Settings.forSattelite, true);
                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }
        }

        // An announcement is queued only if it has a URL or a headline; the symbol, time and
        // language defaults alone do not produce one.
        if (ann.url != null || ann.headLine != null) {
            sData = ann.getFrame();
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }

        stock = null;
        trade = null;
        indicies = null;
        market = null;
        ann = null;
        sLine = null;

        // Returns the tag 1 value even if some tags above failed to parse.
        return sequence;

    }


    /**
     * Create/Update the cashIn/Out Data
     *
     * @param trade Trade
     * @param stock Stock
     */
    private void setCashFlowData(Trade trade, Stock stock, float oldTradePrice) {
        // Sets the trade's buy or sell side, then adds the trade to the cash flow totals. With a
        // previous trade price, it tests against the bid and ask from before this frame: at or
        // above the ask is a buy, at or below the bid is a sell, and a price strictly between them
        // uses the tick test. If only the ask is 0 the trade is a sell, if only the bid is 0 it is
        // a buy, and if both are 0 the tick test applies. Example: bid 10.0, ask 10.2, trade 10.1,
        // previous 10.05 gives a buy.
        CashInOut cashInOut = null;
        CashInOut cashInOutTot = null;
        Stock mainStock = null;
        String symbol = trade.symbol;

        // Held as a double because it is the price key into the main stock's cash flow map; the
        // totals entry uses the key 0.0 instead.
        double tradePrice = trade.tradePrice;
        //-------------get the transaction type-----------------
        if (oldTradePrice > 0) {
            if ((prevBestAsk == 0) && ((prevBestBid == 0))) {
                if (trade.tradePrice >= oldTradePrice) {
                    trade.transactionType = 'B';
                } else {
                    trade.transactionType = 'S';
                }
            } else if (prevBestAsk == 0) {
                trade.transactionType = 'S';
            } else if (prevBestBid == 0) {
                trade.transactionType = 'B';
            } else {
                if (tradePrice >= prevBestAsk) {
                    trade.transactionType = 'B';
                } else if (tradePrice <= prevBestBid) {
                    trade.transactionType = 'S';
                } else if ((tradePrice > prevBestBid) && (tradePrice < prevBestAsk)) {
                    if (tradePrice >= oldTradePrice) {
                        trade.transactionType = 'B';
                    } else {
                        trade.transactionType = 'S';
                    }
                }
            }
        } else {
            // With no previous trade price, the side comes from comparing against the previous
            // close: a price equal to or above it counts as a buy.
            if (stock.previousClosed <= tradePrice) {
                trade.transactionType = 'B';
            } else {
                trade.transactionType = 'S';
            }
        }

        try {
            switch (trade.transactionType) {
                case 'B':
                    //getting main exchange cashflow

                    mainStock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getStockList().get(symbol);
                    if (mainStock != null) {
                        cashInOut = (CashInOut) mainStock.cashFlowMap.get(tradePrice);

                        if (cashInOut == null) {
                            cashInOut = new CashInOut();
                            cashInOut.init();
                            cashInOut.price = tradePrice;
                            mainStock.cashFlowMap.put(tradePrice, cashInOut);
                        }
                        cashInOut.cashInNoOfOrders++;
                        cashInOut.cashInVolume = cashInOut.cashInVolume + trade.tradeQuantity;
                        // Each trade counts as one order; e.g. 200 shares at 10.1 adds 1 order,
                        // 200 to volume and 2020 to turnover.
                        cashInOut.cashInTurnover = cashInOut.cashInTurnover + (tradePrice * trade.tradeQuantity);


                    }

                    //getting overall cash in out

                    cashInOutTot = (CashInOut) stock.cashFlowMap.get(0.0);

                    if (cashInOutTot == null) {
                        cashInOutTot = new CashInOut();
                        cashInOutTot.init();
                        cashInOutTot.price = 0.0;
                        stock.cashFlowMap.put(0.0, cashInOutTot);
                    }
                    cashInOutTot.cashInNoOfOrders++;
                    cashInOutTot.cashInVolume = cashInOutTot.cashInVolume + trade.tradeQuantity;
                    cashInOutTot.cashInTurnover = cashInOutTot.cashInTurnover + (tradePrice * trade.tradeQuantity);
                    break;

                case 'S':
                    //getting main exchange cashflow

                    mainStock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getStockList().get(symbol);
                    if (mainStock != null) {
                        cashInOut = (CashInOut) mainStock.cashFlowMap.get(tradePrice);

                        if (cashInOut == null) {
                            cashInOut = new CashInOut();
                            cashInOut.init();
                            cashInOut.price = tradePrice;
                            mainStock.cashFlowMap.put(tradePrice, cashInOut);
                        }
                        cashInOut.cashOutNoOfOrders++;
                        cashInOut.cashOutVolume = cashInOut.cashOutVolume + trade.tradeQuantity;
                        cashInOut.cashOutTurnover = cashInOut.cashOutTurnover + (tradePrice * trade.tradeQuantity);

                    }

                    //getting overall cash in out

                    cashInOutTot = (CashInOut) stock.cashFlowMap.get(0.0);

                    if (cashInOutTot == null) {
                        cashInOutTot = new CashInOut();
                        cashInOutTot.init();
                        cashInOutTot.price = 0.0;
                        stock.cashFlowMap.put(0.0, cashInOutTot);
                    }
                    cashInOutTot.cashOutNoOfOrders++;
                    cashInOutTot.cashOutVolume = cashInOutTot.cashOutVolume + trade.tradeQuantity;
                    cashInOutTot.cashOutTurnover = cashInOutTot.cashOutTurnover + (tradePrice * trade.tradeQuantity);
                    break;
                default:
                    // Logged when neither branch above set a side; the cash flow totals are left
                    // unchanged.
                    LogManager.addToClientLog("<ADSMMFrameProcessor.setCashFlowData()> Missing trade type for the Symbol [" + symbol + "]");
                    break;

            }
            cashInOut = null;
            cashInOutTot = null;
        } catch (Exception e) {
            // A failure here is printed but does not reach the caller, so the trade still goes out
            // with whatever side was set.
            e.printStackTrace();
        }
    }


    /**
     * Pauses the calling thread; any exception from sleep, including interruption, is ignored.
     */
    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

}
