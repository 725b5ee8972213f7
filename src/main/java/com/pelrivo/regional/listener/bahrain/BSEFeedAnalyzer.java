/*
 * Runs as a polling thread that takes raw BSE feed frames from the exchange's inbound queue and
 * turns each one into client frames on the shared ToClients queue. disintegrateFrame first splits
 * a frame into a tag-to-value table, and processFrame() then reads that table through the getValue
 * family to fill a Market, a Stock, an optional Trade, up to ten Index objects and an
 * Announcement. The tag table is shared state rebuilt for every frame, so the parse step must
 * always run before the build step. sequenceNo keeps the highest frame sequence seen, and frames
 * at or below it are dropped before anything is published.
 */
package com.pelrivo.regional.listener.bahrain;

import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.BidAsk;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.utils.DataDisintegrator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class BSEFeedAnalyzer extends Thread{

    /**
     * Holds the tag-to-value pairs of the current frame only. It is cleared and refilled by
     * disintegrateFrame, and every getValue-based helper reads it.
     */
    private Hashtable g_oTagValueStore = new Hashtable();
    /**
     * Highest sequence number accepted so far. It starts at 0, so a frame whose sequence tag is
     * missing (read as 0) or not above this value is never published.
     */
    private long sequenceNo = 0;

    /**
     * Splits each token of a frame into a tag and a value; it is built with "=" as its argument.
     */
    private DataDisintegrator g_oDisintegrator;
    private String g_sExchangeCode = null;

    /**
     * The exchange name, code letter and currency set in the constructor are stamped onto every
     * Market, Stock, Trade and Index built here.
     */
    private String sExchange = null;
    private char cExchangeCode = ' ';
    private String sCurrency = null;

    /**
     * When mapSymbols is true, each feed symbol is replaced by its symbolMap entry. A symbol with
     * no entry becomes null, and then no stock or depth frames are sent for that frame.
     */
    private boolean mapSymbols = false;
    private Hashtable symbolMap = null;

    private Hashtable assetClasses = new Hashtable();

    private int tradeSequence = 0;

    private SimpleDateFormat formatter = null;

    /**
     * Used only by convertToDouble. The pattern keeps at most three decimals and no leading zero,
     * so 0.5 formats as ".5".
     */
    private DecimalFormat df = new DecimalFormat(".###");

    /**
     * Fixes the BSE settings and starts the thread at the end of the constructor, so every field
     * is set before run can begin. MAX_PRIORITY - 2 gives a priority of 8.
     */
    public BSEFeedAnalyzer() {
        formatter = new SimpleDateFormat("yyyyMMdd");
        tradeSequence = 0;
        sExchange = "BSE";
        cExchangeCode = 'B';
        sCurrency = "BHD";
        mapSymbols = false;
        g_oDisintegrator = new DataDisintegrator("=");
        this.setPriority(Thread.MAX_PRIORITY - 2);
        this.start();
    }

    /**
     * Loops forever with no exit condition. It pops one frame at a time while the BSE inbound
     * queue is non-empty and sleeps 20 ms whenever the queue is empty.
     */
    public void run() {
        System.out.println("BSEFeedAnalyzer.run " + sExchange);
        int count = 0;

        com.pelrivo.regional.system.ThreadCounter.count++;
        while (true) {
            if (com.pelrivo.regional.queues.FromExchange.getInQueue(
                    sExchange).size() > 0) {
                String sFrame = (String) com.pelrivo.regional.queues.
                        FromExchange.getInQueue(sExchange).pop();
                processFrame(sFrame);
                count++;
                // After every 100 frames processed back to back, the thread sleeps 2 ms so that a
                // long backlog does not hold the CPU without a break.
                if (count % 100 == 0) {
                    count = 0;
                    sleepThread(2);
                }
            }
            else {
                count = 0;
                sleepThread(20);
            }
        }
    }

    /**
     * Any exception from sleep, including an interrupt, is swallowed, so interrupting this thread
     * neither stops the loop nor shortens it.
     */
    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

    /**
     * Frames that are null or at most one character long are ignored. Any exception escaping the
     * parse or build step drops the frame and pauses the thread for 100 ms.
     */
    private void processFrame(String sFrame) {
        if (sFrame == null || sFrame.length() <= 1) {
            return;
        }
        int sequence = 0;
        try {
            disintegrateFrame(sFrame);
            sequence = processFrame();

            // Logs a gap when the new sequence is not exactly one above the last. With sequenceNo
            // 41, a frame numbered 43 logs "41 < 43". A repeated or older number also passes this
            // test and is logged.
            if ((sequenceNo != (sequence - 1)) && sequenceNo > 0 &&
                sequence > 0) {
                com.pelrivo.regional.utils.LogManager.addToServerLog(
                        "Frame out of sequence: " + sequenceNo + " < " +
                        sequence);
            }
            // sequenceNo only moves forward, so a late or stale frame never lowers it.
            if (sequence > sequenceNo) {
                sequenceNo = sequence;
            }

        } catch (Exception e) {
            sleepThread(100);
        }
        sFrame = null;
    }

    /**
     * Tokens are split on ';' and newline after trimming the frame. When a tag repeats, the later
     * value overwrites the earlier one.
     */
    private void disintegrateFrame(String sFrame) {
        StringTokenizer oTokens = new StringTokenizer(sFrame.trim(), ";\n");
        // Clearing first stops tags from the previous frame from leaking into this one.
        g_oTagValueStore.clear();
        while (oTokens.hasMoreTokens()) {
            g_oDisintegrator.setData(oTokens.nextToken());
            // The null check matters because Hashtable.put throws on a null key or value.
            if (g_oDisintegrator.getTag() != null &&
                g_oDisintegrator.getData() != null) {
                g_oTagValueStore.put(g_oDisintegrator.getTag(),
                                     g_oDisintegrator.getData());
            }
        }
        oTokens = null;
    }

    /**
     * Builds and publishes every object for the frame in the tag table and returns the frame's
     * sequence. Each field is read in its own try block, so a missing or unparsable tag leaves
     * only that field unset.
     */
    private int processFrame() {
        Stock stock = null;
        Trade trade = null;
        // Ten fixed slots, each filled from one tag group. A slot stays null when its group has no
        // usable identifier.
        Index[] indicies = new Index[10];
        Market market = null;
        Announcement ann = null;
        String sLine = null;
        boolean NetChangeUpdated = false;
        boolean PctChangeUpdated = false;
        String marketTime = null;
        String marketDate = null;
        float tradePrice = 0;
        int lastTradeQuantity = 0;

        //Creating The market at the start.
        market = new Market();
        market.exchange = sExchange;
        market.exchangeCode = "" + cExchangeCode;

        ann = new Announcement(sExchange);
        ann.exchange = sExchange;

        int sequence = 0;
        int marketStatus = 0;
        int tickerReason = 0;
        try {
            marketStatus = getIntValue("1003");
            // The status is accepted only for codes 600 to 616 and is set before the time parse.
            // If the time value is shorter than 14 characters, substring throws, and the status is
            // kept while the time and date stay unset.
            if ((marketStatus >= 600) && (marketStatus <= 616)) {
                market.marketStatus = getMarketStatus(marketStatus);
                // The first eight characters of tag 1005 become the date and characters 8 to 13
                // become the time.
                marketTime = getValue("1005").substring(8, 14);
                marketDate = getValue("1005").substring(0, 8);
                market.marketTime = marketTime;
                com.pelrivo.regional.listener.Timer.setTime(sExchange,
                        marketTime);
                market.marketDate = marketDate;
            }
            else {
                marketStatus = 0;
            }

        } catch (Exception e) {}
        try {
            tickerReason = getIntValue("139");
        } catch (Exception e) {}
        if (market.marketStatus == -1 && tickerReason == 371) {
            // Ticker changes without a known status are treated as open
            market.marketStatus = 2;
        }
        try {
            sequence = getIntValue("1");
        } catch (Exception e) {}
        // The early return skips every publish step. With sequenceNo at 50, a frame numbered 50
        // returns 50 and sends nothing.
        if (sequence <= sequenceNo) {
            return sequence;
        }

        stock = new Stock();
        stock.exchange = sExchange;
        stock.exchangeCode = "" + cExchangeCode;
        stock.currency = sCurrency;
        try {
            stock.symbol = getValue("101");
            if (mapSymbols) {
                stock.symbol = (String) symbolMap.get(stock.symbol);
            }
        } catch (Exception e) {}
        try {
            stock.turnover = getDoubleValue("258");
        } catch (Exception e) {}
        try {
            stock.volume = getLongValue("257");
        } catch (Exception e) {}
        try {
            stock.tradeDate = getValue("267").substring(0, 8);
        } catch (Exception e) {}
        try {
            // When tag 117 is present, it replaces the time and date taken from tag 1005. These
            // local values later stamp the trade, the market time set by a trade and every index.
            marketTime = getValue("117").substring(8, 14);
            marketDate = getValue("117").substring(0, 8);
            stock.tradeTime = marketTime;
        } catch (Exception e) {}
        try {
            // Both fields share one try block, so if tag 409 is missing, tag 281 is not read
            // either.
            stock.tradePrice = (float) getDoubleValue("409");
            stock.symbolLastTradedPrice = (float)getDoubleValue("281");
        } catch (Exception e) {}
        /* SET trade variables for trade object */
        try {
            // The price and quantity are also kept in locals so that the Trade built later can
            // copy them.
            tradePrice = (float) getDoubleValue("409");
        } catch (Exception e) {}
        try {
            stock.lastTradeQuantity = (int) getLongValue("410");
        } catch (Exception e) {}
        try {
            lastTradeQuantity = (int) getLongValue("410");
        } catch (Exception e) {}
        /* END SET trade variables for trade object */
        try {
            stock.noOfTrades = getIntValue("256");
        } catch (Exception e) {}
        try {
            stock.high = (float) getDoubleValue("279");
        } catch (Exception e) {}
        try {
            stock.low = (float) getDoubleValue("280");
        } catch (Exception e) {}
        String sChangeDir = null;
        int iChangeDir = 1;
        // Only the exact value "-" makes the direction negative. A missing tag or any other value
        // keeps the changes positive.
        try {
            sChangeDir = getValue("129");
            if (sChangeDir.equals("-")) {
                iChangeDir = -1;
            }
        } catch (Exception e) {}
        sChangeDir = null;

        try {
            stock.netChange = (float) getDoubleValue("130");
            // With tag 129 set to "-" and tag 130 set to "0.015", netChange becomes -0.015.
            stock.netChange *= iChangeDir;
            NetChangeUpdated = true;
        } catch (Exception e) {
        }
        try {
            stock.percentChange = (float) getDoubleValue("131");
            stock.percentChange *= iChangeDir;
            PctChangeUpdated = true;
        } catch (Exception e) {
        }

        // Reads the field rather than the flag, so the percent change is also zeroed when no net
        // change was read and the field still holds zero.
        if (stock.netChange == 0) {
            stock.percentChange = 0;
        }

        try {
            stock.previousClosed = (float) getDoubleValue("261");
        } catch (Exception e) {}
        try {
            stock.todaysOpen = (float) getDoubleValue("285");
        } catch (Exception e) {}
        try {
            stock.todaysClose = (float) getDoubleValue("288");
        } catch (Exception e) {}
        try {
            stock.avgTradePrice = (float) getDoubleValue("284");
        } catch (Exception e) {}
        try {
            stock.avgTradeVolume = (int) getLongValue("283");
        } catch (Exception e) {}
        try {
            stock.minPrice = (float) getDoubleValue("437");
        } catch (Exception e) {}
        try {
            stock.maxPrice = (float) getDoubleValue("438");
        } catch (Exception e) {}
        try {
            stock.highPriceOf52Weeks = (float) getDoubleValue("277");
        } catch (Exception e) {}
        try {
            stock.lowPriceOf52Weeks = (float) getDoubleValue("278");
        } catch (Exception e) {}
        try {
            stock.PER = (float) getDoubleValue("405");
        } catch (Exception e) {}
        try {
            stock.PBR = (float) getDoubleValue("406");
        } catch (Exception e) {}
        try {
            stock.yield = (float) getDoubleValue("407");
        } catch (Exception e) {}
        try {
            stock.bestAskPrice = (float) getDoubleValue("110");
        } catch (Exception e) {}
        try {
            stock.bestAskQuantity = (int) getLongValue("108");
        } catch (Exception e) {}
        try {
            stock.marketCap = (float) getDoubleValue("408");
            // Scales the cap down by 1000 and rounds away from zero to two decimals. For example,
            // 1234567 becomes 1234.567 and then 1234.57.
            stock.marketCap = (float) (new BigDecimal(stock.marketCap)).divide(
                    new BigDecimal(1000), 2, BigDecimal.ROUND_UP).
                              doubleValue();
        } catch (Exception e) {}
        try {
            stock.bestBidPrice = (float) getDoubleValue("109");
        } catch (Exception e) {}
        try {
            stock.bestBidQuantity = (int) getLongValue("107");
        } catch (Exception e) {}

        try {
            market.symbolsTraded = getIntValue("245");
        } catch (Exception e) {}
        try {
            market.noOfUps = getIntValue("413");
        } catch (Exception e) {}
        try {
            market.noOfDown = getIntValue("416");
        } catch (Exception e) {}
        try {
            market.noOfNoChange = getIntValue("419");
        } catch (Exception e) {}
        try {
            market.noOfTrades = getIntValue("242");
        } catch (Exception e) {}
        try {
            market.volume = getLongValue("243");
        } catch (Exception e) {}
        try {
            market.turnover = getDoubleValue("244");
        } catch (Exception e) {}

        try {
            ann.symbol = getValue("2000");
        } catch (Exception v) {}
        try {
            ann.announcementTime = getValue("2001");
        } catch (Exception v) {}
        try {
            ann.language = getValue("2002");
        } catch (Exception v) {}
        try {
            ann.url = getValue("2003");
        } catch (Exception v) {}
        // The headline parts come from tags 2004, 2005 and 2006, in that order. Each part's bytes,
        // taken in the platform default charset, are reread as cp1256 and then passed through
        // UnicodeToNative. A part that is missing or fails to decode is skipped.
        try {
            sLine = com.pelrivo.regional.utils.UnicodeToNative.
                    getUnicodeString(
                            new String(getValue("2004").getBytes(), "cp1256"));
        } catch (Exception v) {
            sLine = null;
        }
        if (sLine != null) {
            ann.headLine = sLine;
        }
        try {
            sLine = com.pelrivo.regional.utils.UnicodeToNative.
                     getUnicodeString(
                             new String(getValue("2005").getBytes(), "cp1256"));
        } catch (Exception v) {
            sLine = null;
        }
        if (sLine != null) {
            ann.headLine += sLine;
        }
        try {
            sLine = com.pelrivo.regional.utils.UnicodeToNative.
                     getUnicodeString(
                             new String(getValue("2006").getBytes(), "cp1256"));
        } catch (Exception v) {
            sLine = null;
        }
        if (sLine != null) {
            ann.headLine += sLine;
        }

        // A Trade is built only for these five ticker reason codes. A price or quantity that is
        // not above zero is left at the Trade's own default.
        if (tickerReason == 371 || tickerReason == 376 ||
            tickerReason == 379 || tickerReason == 372 ||
            tickerReason == 377) {
            trade = new Trade();
            trade.exchange = sExchange;
            trade.exchangeCode = "" + cExchangeCode;
            trade.symbol = stock.symbol;
            if (marketTime != null) {
                trade.tradeTime = marketTime;
            }
            if (tradePrice > 0) {
                trade.tradePrice = tradePrice;
            }
            if (lastTradeQuantity > 0) {
                trade.tradeQuantity = lastTradeQuantity;
            }
            // The trade carries this frame's sequence number.
            trade.sequance = sequence;

            // The flags, not the stock fields, decide the change values. An unread net or percent
            // change is sent as 0.
            if (NetChangeUpdated) {
                trade.netChange = stock.netChange;
            }
            else {
                trade.netChange = 0;
            }
            if (PctChangeUpdated) {
                trade.percentChange = stock.percentChange;
            }
            else {
                trade.percentChange = 0;
            }
            // For a trade frame, the market time and date are overwritten with the local values,
            // which may have come from tag 117.
            market.marketTime = marketTime;
            com.pelrivo.regional.listener.Timer.setTime(sExchange, marketTime);
            market.marketDate = marketDate;
        }

        // These flags decide which of the three depth frames are sent after the stock frame.
        boolean regularDepthUpdated = false;
        boolean priceDepthUpdated = false;
        boolean specialDepthUpdated = false;

        // When tag 1100 is present, the code builds ten ask levels and then ten bid levels. Each
        // level pairs a quantity tag with the price tag that follows it. The order tag "###" falls
        // back to 0 splits when the table has no such key.
        if (g_oTagValueStore.get("1100") != null) {
            regularDepthUpdated = true;
            stock.asks = new LinkedList();
            stock.asks.add(getBidAsk("1101", "1102", "###"));
            stock.asks.add(getBidAsk("1104", "1105", "###"));
            stock.asks.add(getBidAsk("1107", "1108", "###"));
            stock.asks.add(getBidAsk("1110", "1111", "###"));
            stock.asks.add(getBidAsk("1113", "1114", "###"));
            stock.asks.add(getBidAsk("1116", "1117", "###"));
            stock.asks.add(getBidAsk("1119", "1120", "###"));
            stock.asks.add(getBidAsk("1122", "1123", "###"));
            stock.asks.add(getBidAsk("1125", "1126", "###"));
            stock.asks.add(getBidAsk("1128", "1129", "###"));

            stock.bids = new LinkedList();
            stock.bids.add(getBidAsk("1132", "1133", "###"));
            stock.bids.add(getBidAsk("1135", "1136", "###"));
            stock.bids.add(getBidAsk("1138", "1139", "###"));
            stock.bids.add(getBidAsk("1141", "1142", "###"));
            stock.bids.add(getBidAsk("1144", "1145", "###"));
            stock.bids.add(getBidAsk("1147", "1148", "###"));
            stock.bids.add(getBidAsk("1150", "1151", "###"));
            stock.bids.add(getBidAsk("1153", "1154", "###"));
            stock.bids.add(getBidAsk("1156", "1157", "###"));
            stock.bids.add(getBidAsk("1159", "1160", "###"));
        }

        // The argument order differs here. At the first bid level, for example, quantity comes
        // from 1253, price from 1251 and splits from 1252. Bids are filled before asks, the
        // reverse of the regular book.
        if (g_oTagValueStore.get("1250") != null) {
            priceDepthUpdated = true;
            stock.pricebids = new LinkedList();
            stock.pricebids.add(getBidAsk("1253", "1251", "1252"));
            stock.pricebids.add(getBidAsk("1256", "1254", "1255"));
            stock.pricebids.add(getBidAsk("1259", "1257", "1258"));
            stock.pricebids.add(getBidAsk("1262", "1260", "1261"));
            stock.pricebids.add(getBidAsk("1265", "1263", "1264"));

            stock.priceasks = new LinkedList();
            stock.priceasks.add(getBidAsk("1269", "1267", "1268"));
            stock.priceasks.add(getBidAsk("1272", "1270", "1271"));
            stock.priceasks.add(getBidAsk("1275", "1273", "1274"));
            stock.priceasks.add(getBidAsk("1278", "1276", "1277"));
            stock.priceasks.add(getBidAsk("1281", "1279", "1280"));

        }

        // Tag 1162 triggers the special book, built the same way as the regular one: ten ask
        // levels, then ten bid levels, each with the "###" order tag.
        if (g_oTagValueStore.get("1162") != null) {
            specialDepthUpdated = true;
            stock.spasks = new LinkedList();
            stock.spasks.add(getBidAsk("1163", "1164", "###"));
            stock.spasks.add(getBidAsk("1166", "1167", "###"));
            stock.spasks.add(getBidAsk("1169", "1170", "###"));
            stock.spasks.add(getBidAsk("1172", "1173", "###"));
            stock.spasks.add(getBidAsk("1175", "1176", "###"));
            stock.spasks.add(getBidAsk("1178", "1179", "###"));
            stock.spasks.add(getBidAsk("1181", "1182", "###"));
            stock.spasks.add(getBidAsk("1184", "1185", "###"));
            stock.spasks.add(getBidAsk("1187", "1188", "###"));
            stock.spasks.add(getBidAsk("1190", "1191", "###"));

            stock.spbids = new LinkedList();
            stock.spbids.add(getBidAsk("1194", "1195", "###"));
            stock.spbids.add(getBidAsk("1197", "1198", "###"));
            stock.spbids.add(getBidAsk("1200", "1201", "###"));
            stock.spbids.add(getBidAsk("1203", "1204", "###"));
            stock.spbids.add(getBidAsk("1206", "1207", "###"));
            stock.spbids.add(getBidAsk("1209", "1210", "###"));
            stock.spbids.add(getBidAsk("1212", "1213", "###"));
            stock.spbids.add(getBidAsk("1215", "1216", "###"));
            stock.spbids.add(getBidAsk("1218", "1219", "###"));
            stock.spbids.add(getBidAsk("1221", "1222", "###"));
        }

        // Each call passes one index group's tags in parameter order: identifier, two close
        // values, value, opening value, direction, net change, percent change, high, low, volume
        // and turnover. The first five groups are spaced 18 tags apart, and the last five start at
        // 500, 600, 700, 800 and 900.
        indicies[0] = getIndex("152", "153", "154", "160", "161", "162", "163",
                               "164", "166", "167", "168", "169", marketTime);
        indicies[1] = getIndex("170", "171", "172", "178", "179", "180", "181",
                               "182", "184", "185", "186", "187", marketTime);
        indicies[2] = getIndex("188", "189", "190", "196", "197", "198", "199",
                               "200", "202", "203", "204", "205", marketTime);
        indicies[3] = getIndex("206", "207", "208", "214", "215", "216", "217",
                               "218", "220", "221", "222", "223", marketTime);
        indicies[4] = getIndex("224", "225", "226", "232", "233", "234", "235",
                               "236", "238", "239", "240", "241", marketTime);

        indicies[5] = getIndex("500", "501", "502", "509", "510", "511", "512",
                               "513", "515", "516", "517", "518", marketTime);
        indicies[6] = getIndex("600", "601", "602", "609", "610", "611", "612",
                               "613", "615", "616", "617", "618", marketTime);
        indicies[7] = getIndex("700", "701", "702", "709", "710", "711", "712",
                               "713", "715", "716", "717", "718", marketTime);
        indicies[8] = getIndex("800", "801", "802", "809", "810", "811", "812",
                               "813", "815", "816", "817", "818", marketTime);
        indicies[9] = getIndex("900", "901", "902", "909", "910", "911", "912",
                               "913", "915", "916", "917", "918", marketTime);

        String sData = null;

        // The market frame is queued for every frame that passes the sequence check, even one that
        // carries only stock data.
        sData = market.getFrame(null, com.pelrivo.regional.system.Settings.
                                forSattelite);
        if (sData != null) {
            com.pelrivo.regional.queues.ToClients.getSharedInstance().add(new
                    com.pelrivo.regional.data.ClientMessage(0, null,
                    null, sData, 0));
        }
        sData = null;

        // Stock and depth frames need a symbol. The stock frame uses type argument 3, and the
        // regular, price and special depth frames use 7, 9 and 8.
        if (stock != null) {
            if (stock != null && stock.symbol != null) {
                sData = stock.getFrame(null, 3, com.pelrivo.regional.system.
                                       Settings.forSattelite, false);
                if (sData != null) {

                    com.pelrivo.regional.queues.ToClients.getSharedInstance().add(new
                            com.pelrivo.regional.data.ClientMessage(0, null,
                            null, sData, 0));
                }
                sData = null;

                if (regularDepthUpdated) {
                    sData = stock.getFrame(null, 7,
                                           com.pelrivo.regional.system.Settings
                                           .forSattelite, false);
                    if (sData != null) {
                        com.pelrivo.regional.queues.ToClients.
                                getSharedInstance().
                                add(new com.pelrivo.regional.data.
                                    ClientMessage(0,
                                                  null, null, sData, 0));
                    }
                    sData = null;
                }

                if (priceDepthUpdated) {
                    sData = stock.getFrame(null, 9,
                                           com.pelrivo.regional.system.Settings
                                           .forSattelite, false);

                    if (sData != null) {
                        com.pelrivo.regional.queues.ToClients.
                                getSharedInstance().
                                add(new com.pelrivo.regional.data.
                                    ClientMessage(0,
                                                  null, null, sData, 0));
                    }
                    sData = null;
                }
                if (specialDepthUpdated) {
                    sData = stock.getFrame(null, 8,
                                           com.pelrivo.regional.system.Settings
                                           .forSattelite, false);
                    if (sData != null) {
                        com.pelrivo.regional.queues.ToClients.
                                getSharedInstance().
                                add(new com.pelrivo.regional.data.
                                    ClientMessage(0,
                                                  null, null, sData, 0));
                    }
                    sData = null;
                }

            }
        }

        // The trade frame uses type argument 10 and is queued after the stock and depth frames.
        if (trade != null) {
            sData = trade.getFrame(10, null, com.pelrivo.regional.system.
                                   Settings.forSattelite);
            if (sData != null) {
                com.pelrivo.regional.queues.ToClients.getSharedInstance().add(new
                        com.pelrivo.regional.data.ClientMessage(0, null,
                        null, sData, 0));
            }
            sData = null;

        }
        // Every non-null index is sent with type argument 4. Empty slots are skipped.
        for (int i = 0; i < indicies.length; i++) {
            if (indicies[i] != null) {
                sData = indicies[i].getFrame(4, null, com.pelrivo.regional.
                                             system.Settings.forSattelite, true);
                if (sData != null) {
                    com.pelrivo.regional.queues.ToClients.getSharedInstance().
                            add(new com.pelrivo.regional.data.ClientMessage(0,
                            null, null, sData, 0));
                }
                sData = null;
            }
        }
        // An announcement is queued only when it has a URL or a headline.
        if (ann.url != null || ann.headLine != null) {
            sData = ann.getFrame();
            if (sData != null) {
                com.pelrivo.regional.queues.ToClients.getSharedInstance().
                        add(new com.pelrivo.regional.data.ClientMessage(0,
                        null, null, sData, 0));
            }
            sData = null;
        }
        stock = null;
        trade = null;
        indicies = null;
        market = null;
        ann = null;
        sLine = null;

        return sequence;
    }

    /**
     * Returns null when the group's identifier tag is missing or blank. The missing case throws in
     * getValue and is caught by the outer block. Each other field is optional on its own, and the
     * sign rule matches the one used for the stock.
     */
    private Index getIndex(String sID, String sYestClose, String sYestCloseAdj,
                           String sIndex, String sTodaysInitIndex,
                           String sChangeDir, String sNetChange,
                           String sPercentChange, String sHigh, String sLow,
                           String sVolume, String sTurnover,
                           String marketTime) {
        Index oIndex = null;
        String sSymbol = "";
        int iChangeDir = 1;
        try {
            sSymbol = getValue(sID);
            if (sSymbol.trim().equals("")) {
                return null;
            }
            oIndex = new Index();
            oIndex.symbol = sSymbol;
            oIndex.exchange = sExchange;
            oIndex.exchangeCode = "" + cExchangeCode;

            oIndex.indexTime = marketTime;

            try {
                oIndex.adjPrevClosed = (float) getDoubleValue(sYestCloseAdj);

            } catch (Exception e) {}
            try {
                oIndex.indexValue = (float) getDoubleValue(sIndex);
            } catch (Exception e) {}
            try {
                oIndex.indexOpen = (float) getDoubleValue(sTodaysInitIndex);
            } catch (Exception e) {}
            try {
                String sChangeDirValue = getValue(sChangeDir);
                if (sChangeDirValue.equals("-")) {
                    iChangeDir = -1;
                }
            } catch (Exception e) {}
            try {
                oIndex.netChange = (float) getDoubleValue(sNetChange);
                oIndex.netChange *= iChangeDir;
            } catch (Exception e) {}
            try {
                oIndex.pcntChange = (float) getDoubleValue(sPercentChange);
                oIndex.pcntChange *= iChangeDir;
            } catch (Exception e) {}
            try {
                oIndex.indexHigh = (float) getDoubleValue(sHigh);
            } catch (Exception e) {}
            try {
                oIndex.indexLow = (float) getDoubleValue(sLow);
            } catch (Exception e) {}
            try {
                oIndex.volume = (int) getLongValue(sVolume);
            } catch (Exception e) {}
            try {
                oIndex.turnover = (float) getDoubleValue(sTurnover);
            } catch (Exception e) {}

        } catch (Exception e) {
            return null;
        }
        return oIndex;
    }

    /**
     * Never fails. A missing or non-numeric tag gives 0, so every book list always has its full
     * count of levels (ten or five), even when a level is empty. Quantity and splits use plain
     * integer parsing, while price also accepts the letter-marked forms.
     */
    private BidAsk getBidAsk(String volume, String price, String order) {
        BidAsk bidask = new BidAsk();
        try {
            bidask.quantity = getIntValue(volume);
        } catch (Exception e) {
            bidask.quantity = 0;
        }
        try {
            bidask.price = (float) getDoubleValue(price);
        } catch (Exception e) {
            bidask.price = 0;
        }
        try {
            bidask.splits = getIntValue(order);
        } catch (Exception e) {
            bidask.splits = 0;
        }

        return bidask;

    }

    /**
     * Tries a plain parse first. On failure, it looks for A, then B, then C, then D anywhere in
     * the text and acts on the first letter found. "12A7" becomes 12, "12B5" becomes 12.5, "12C25"
     * becomes 12.25 and "12D125" becomes 12.125. Text with none of these letters becomes 0.
     */
    private double doubleValue(String sValue) throws Exception {
        try {
            return Double.parseDouble(sValue);
        } catch (Exception e) {
            int pos = -1;
            pos = sValue.indexOf("A");
            if (pos >= 0) {
                sValue = sValue.substring(0, pos);
            }
            else {
                pos = sValue.indexOf("B");
                if (pos >= 0) {
                    sValue = convertToDouble(sValue, pos, 10);
                }
                else {
                    pos = sValue.indexOf("C");
                    if (pos >= 0) {
                        sValue = convertToDouble(sValue, pos, 100);
                    }
                    else {
                        pos = sValue.indexOf("D");
                        if (pos >= 0) {
                            sValue = convertToDouble(sValue, pos, 1000);
                        }
                        else {
                            sValue = "0";
                        }
                    }
                }
            }
        }
        // Any text still unparsable after the rewrite makes this parse throw, and the caller then
        // skips the field.
        return Double.parseDouble(sValue);
    }

    /**
     * Keeps the text before the marker and appends the digits after it divided by div and
     * formatted by df. For "12C25", 25 / 100 = 0.25 formats as ".25", which gives "12.25".
     */
    private String convertToDouble(String sValue, int pos, int div) throws
            Exception {
        return sValue.substring(0, pos) +
                df.format(Double.parseDouble(sValue.substring(pos + 1)) / div);
    }

    private double getDoubleValue(String sTag) throws Exception {
        String sValue = getValue(sTag);
        return doubleValue(sValue);
    }

    /**
     * A missing tag throws a plain Exception, which every caller uses to skip the field. An empty
     * value is returned as is and fails later in parsing.
     */
    private String getValue(String sTag) throws Exception {
        String sValue = (String) g_oTagValueStore.get(sTag);
        if (sValue == null) {
            throw new Exception();
        }
        return sValue;
    }

    /**
     * Unlike doubleValue, this has no letter handling, so an integer tag holding "12B5" throws and
     * the field is skipped.
     */
    private int intValue(String sValue) throws Exception {
        return Integer.parseInt(sValue);
    }

    private long longValue(String sValue) throws Exception {
        return Long.parseLong(sValue);
    }

    private int getIntValue(String sTag) throws Exception {
        String sValue = getValue(sTag);
        return intValue(sValue);
    }

    private long getLongValue(String sTag) throws Exception {
        String sValue = getValue(sTag);
        return longValue(sValue);
    }

    /**
     * Codes 600 to 616 map to the code minus 600, except that 603 and 604 swap to give 4 and 3.
     * Any code outside the range gives -1.
     */
    private int getMarketStatus(int mktStatus) {
        // Maps feed status codes 600-616 to client status values
        switch (mktStatus) {
        case 600:
            return 0;
        case 601:
            return 1;
        case 602:
            return 2;
        case 603:
            return 4;
        case 604:
            return 3;
        case 605:
            return 5;
        case 606:
            return 6;
        case 607:
            return 7;
        case 608:
            return 8;
        case 609:
            return 9;
        case 610:
            return 10;
        case 611:
            return 11;
        case 612:
            return 12;
        case 613:
            return 13;
        case 614:
            return 14;
        case 615:
            return 15;
        case 616:
            return 16;
        default:
            return -1;
        }
    }

    private int getSymbolMarketStatus(int mktStatus) {
        switch (mktStatus) {
        case 541:
            return 1;
        case 543:
            return 2;
        case 544:
            return 4;
        case 545:
            return 3;
        default:
            return -1;
        }
    }
}
