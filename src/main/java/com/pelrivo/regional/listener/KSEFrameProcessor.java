/*
 * Decodes pipe-delimited feed frames that begin with "$", dispatches on a two-character command
 * code, and turns each frame into market, stock, trade, index, depth or announcement updates that
 * are serialized and pushed onto the FromServer frame queue. processFrame is the only entry point:
 * it drops frames whose sequence number is unreadable, older than, or equal to the one last
 * recorded in the FeedAnalyzer. It then fills local objects in one command branch and publishes
 * whichever of them are non-null. Stock objects live in the shared Listener stocks hash keyed by
 * row number, and the FeedAnalyzer symbol map ties row numbers to symbols, so an LL listing frame
 * must arrive before QQ, KS or KB frames for that row can update anything. Announcements span
 * frames: an NI heading stores a pending Announcement in a field, and NN body rows append to it
 * until the row count from the heading is reached.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.BidAskOrder;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Order;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.util.List;

/**
 * The counters and the pending announcement held in fields carry state from one frame to the next,
 * so all frames of one feed must reach the same instance in arrival order.
 */
public class KSEFrameProcessor extends Thread implements FeedAnalyzerInterface {

    public static final String MARKET_REGULAR = "r";
    public static final String MARKET_REGULAR_ODDLOT = "o";
    public static final String MARKET_PARALLEL = "p";
    public static final String MARKET_PARALLEL_ODDLOT = "po";
    public static final String MARKET_FORWARD = "fo";
    public static final String MARKET_FUTURES = "fu";

    /**
     * Read once in the constructor; when true, the XX and QQ totals add the odd-lot trades, volume
     * and turnover fields to the regular-market figures.
     */
    private boolean includeOddLotDetails;
    /**
     * Reset to false by each NI heading and set true by the NN row whose number equals
     * noOfAnnRowsAssigned; the pending announcement is published and dropped only while this is
     * true.
     */
    private boolean isAnnouncementCompleted;
    private FeedAnalyzer feedAnalyzer;
    /**
     * Running counter stamped on every trade built from TT or TO frames, so both trade kinds share
     * one increasing numbering that is separate from the feed's own trade numbers.
     */
    private int tradeSequenceNo;
    /**
     * Highest feed trade number accepted so far for TT frames. It starts at 0, so a TT frame whose
     * trade number parses to 0 or less is dropped.
     */
    private int lastTradeSequenceNo;
    /**
     * Same rule as lastTradeSequenceNo, kept separately for odd-lot TO frames so the two trade
     * streams do not reject each other's numbers.
     */
    private int lastOLTradeSequenceNo;
    /**
     * Row count taken from the latest heading for its language; the NN row carrying this number
     * completes the announcement.
     */
    private int noOfAnnRowsAssigned;
    /**
     * Announcement under construction between an NI heading and its final NN row; a new NI
     * replaces any unfinished one.
     */
    private Announcement ann = null;
    private String sDateString;

    /**
     * Turns on symbol mapping in the shared FeedAnalyzer and reads the odd-lot setting once, so a
     * later change to that setting has no effect on an existing instance.
     */
    public KSEFrameProcessor(FeedAnalyzer feedAnalyzer) {
        this.feedAnalyzer = feedAnalyzer;
        feedAnalyzer.setMapSymbols(true);
        includeOddLotDetails = (Settings.getInt("ADD_ODD_LOT_DETAILS_TO_REGULAR_MARKET") == 1);
    }

    /**
     * The assumed layout is "$", a two-character command at positions 1 and 2, fields split by "|"
     * with data[1] as the sequence number, and a separator plus a two-character checksum at the
     * end. All branch work runs inside one try whose catch discards every exception. A short or
     * malformed frame therefore stops its branch partway, yet any objects already created are
     * still published below.
     */
    public void processFrame(String sFrame) {
        long newSeqNo = 0;
        int newTradeSeqNo = 0;
        String sCommandCode = null;
        String checkSum = null;
        String[] data = null;
        String marketTime = null;
        String symbol = null;
        String stockRowNo = null;
        int marketStatus = 0;
        Market market = null;
        Stock stock = null, oldStock = null;
        Trade trade = null;
        Index index = null;
        // These flags decide which extra stock depth frames (types 7, 9 and 8) are sent after the
        // command branch; only the KS and KB branches set them.
        boolean regularDepthUpdated = false, priceDepthUpdated = false, specialDepthUpdated = false;
        // Frames without the leading "$" are reported on the console and discarded before any
        // state changes.
        if (!sFrame.startsWith("$")) {
            System.out.println("Note : Not relevant information, " + sFrame);
            return;
        }

        // Example: "$QQ|57|a|b|C7" gives command "QQ" and checksum "C7"; dropping the last three
        // characters leaves "$QQ|57|a|b", which splits into "$QQ", "57", "a" and "b".
        sCommandCode = sFrame.substring(1, 3);
        checkSum = sFrame.substring(sFrame.length() - 2);
        sFrame = sFrame.substring(0, sFrame.length() - 3);
        data = sFrame.split("\\|");
        try {
            try {
                // A sequence field that cannot be parsed becomes -1, which the check below treats
                // as out of sequence.
                newSeqNo = SharedMethods.longValue(data[1]);
            } catch (Exception e) {
                newSeqNo = -1;
            }
            // Example with a last recorded sequence of 100: 99 is logged as out of sequence, 100
            // as a retransmission, and 101 or any higher number is accepted, even across a gap.
            if (newSeqNo == -1 || feedAnalyzer.getSequenceNo() > newSeqNo) {
                LogManager.addToServerLog("<KSEFrameProcessor> Note : Frame Out of Sequence, received seq = "
                        + newSeqNo + ", last seq = " + feedAnalyzer.getSequenceNo());
                return;
            } else if (feedAnalyzer.getSequenceNo() == newSeqNo) {
                LogManager.addToServerLog("Note : Possible Retransmission, ignoring frame; seq = " + newSeqNo);
                System.out.println("<KSEFrameProcessor> Note : Possible Retransmission, ignoring frame; seq = "
                        + newSeqNo);
                return;
            }
            // The sequence number is recorded before the command is processed. A frame that fails
            // later in its branch is still counted, so a resend of it will be ignored.
            feedAnalyzer.setSequenceNo(newSeqNo);
            // Builds a Market carrying the exchange status and time. If parsing fails, the
            // exception is discarded and the market is still published with only its exchange
            // fields set.
            if (sCommandCode.equals("MM")) {
                market = new Market();
                market.exchange = feedAnalyzer.getExchange();
                market.exchangeCode = feedAnalyzer.getExchangeCode() + "";
                try {
                    marketTime = getUncompressedTimeString(data[2].getBytes(), true);
                    marketStatus = SharedMethods.intValue(data[3]);
                    // A negative feed status leaves status and time unset on the market; it is
                    // logged as 0.
                    if (marketStatus > -1) {
                        market.marketStatus = getMarketStatus(marketStatus);
                        market.marketTime = marketTime;
                        Timer.setTime(feedAnalyzer.getExchange(), marketTime);
                    } else {
                        marketStatus = 0;
                    }
                } catch (Exception e) {
                }
                LogManager.addToServerLog("<KSEFrameProcessor> Market Status : " + marketStatus + " " + marketTime);
                System.out.println("Market Status : " + marketStatus + " " + marketTime);
            } else if (sCommandCode.equals("TI")) {
                marketTime = getUncompressedTimeString(data[2].getBytes(), true);
                if (market != null) {
                    market.marketTime = marketTime;
                }
                Timer.setTime(feedAnalyzer.getExchange(), marketTime);
            } else if (sCommandCode.equals("CH")) {
                // Not Implemented
            } else if (sCommandCode.equals("LL")) {
                // A listing frame registers a row number against a symbol and creates a Stock in
                // the shared stocks hash the first time the row is seen. A repeat listing for a
                // known row keeps the original symbol and Stock and only refreshes the static
                // fields below.
                try {
                    stockRowNo = SharedMethods.intValue(data[2]) + "";
                } catch (Exception e) {
                    // A row number that cannot be parsed becomes "-1", and the frame is then
                    // dropped with a console error.
                    stockRowNo = "-1";
                }
                symbol = data[4];
                if (stockRowNo.equals("-1")) {
                    System.out.println("Error : Invalid Stock Row Number Found!");
                    return;
                }

                if (!feedAnalyzer.getSymbolMap().containsKey(stockRowNo + "")) {
                    feedAnalyzer.getSymbolMap().put(stockRowNo + "", symbol);
                    stock = new Stock();
                    stock.symbol = symbol;
                    stock.exchange = feedAnalyzer.getExchange();
                    stock.currency = feedAnalyzer.getsCurrency();
                    Listener.getStocksHash().put(stockRowNo, stock);
                } else {
                    stock = (Stock) Listener.getStocksHash().get(stockRowNo);
                }

                // The fields read here are data[3] symbol code, data[11] listed shares, data[16]
                // compressed trade date, data[24] ISIN and data[21] EPS; the stock is then
                // published as a type 3 frame.
                stock.symbolCode = data[3];
                stock.listedshares = SharedMethods.getLongValue(data[11], 0);
                stock.tradeDate = getUncompressedDateString(data[16].getBytes());
                stock.isinCode = data[24];
                stock.EPS = SharedMethods.getFloatValue(data[21], 0);
            } else if (sCommandCode.equals("D5") || sCommandCode.equals("FS")) {
                // Not handled
            } else if (sCommandCode.equals("TO")) { // ODD Lot Trade
                // Frames whose odd-lot trade number is not above the last accepted one are
                // dropped. With a last value of 50, numbers 50 and 49 are ignored and 51 is
                // accepted.
                newTradeSeqNo = SharedMethods.getIntValue(data[2], 0);
                if (newTradeSeqNo <= lastOLTradeSequenceNo) {
                    return;
                } else {
                    lastOLTradeSequenceNo = newTradeSeqNo;
                }
                tradeSequenceNo++;
                // data[4] is the row number; an unmapped row leaves the trade symbol null, but the
                // trade is still built and published.
                symbol = (String) feedAnalyzer.getSymbolMap().get(data[4]);
                oldStock = (Stock) Listener.getStocksHash().get(data[4]);
                trade = new Trade();
                trade.exchange = feedAnalyzer.getExchange();
                trade.exchangeCode = feedAnalyzer.getExchangeCode() + "";
                trade.symbol = symbol;
                // Prices arrive in tenths, so a raw 1234 becomes 123.4. Odd-lot quantities are
                // used as sent, unlike TT, which multiplies them by 100.
                trade.tradePrice = SharedMethods.getFloatValue(data[5], 0) * 0.1f;
                trade.sequance = tradeSequenceNo;
                trade.tradeQuantity = SharedMethods.getIntValue(data[6], 0);
                trade.tradeTime = getUncompressedTimeString(data[3].getBytes(), true);
                trade.isOddLotTrade = 1;

                // Example: previous close 120.0 and trade 123.4 give a net change of 3.4 and about
                // 2.83 percent. These values are also written to the cached stock, but this frame
                // does not republish that stock, because only the trade is assigned for output.
                if (oldStock != null && oldStock.previousClosed != 0) {
                    trade.netChange = trade.tradePrice - oldStock.previousClosed;
                    trade.percentChange = (trade.netChange / oldStock.previousClosed) * 100;
                    oldStock.netChange = trade.netChange;
                    oldStock.percentChange = trade.percentChange;
                }
            } else if (sCommandCode.equals("TT")) { // Normal Lot Trade
                // Same duplicate rule as TO, checked against the separate regular-trade counter.
                newTradeSeqNo = SharedMethods.getIntValue(data[2], 0);
                if (newTradeSeqNo <= lastTradeSequenceNo) {
                    return;
                } else {
                    lastTradeSequenceNo = newTradeSeqNo;
                }
                tradeSequenceNo++;

                symbol = (String) feedAnalyzer.getSymbolMap().get(data[4]);
                oldStock = (Stock) Listener.getStocksHash().get(data[4]);
                trade = new Trade();
                trade.exchange = feedAnalyzer.getExchange();
                trade.exchangeCode = feedAnalyzer.getExchangeCode() + "";
                trade.symbol = symbol;
                trade.tradePrice = SharedMethods.getFloatValue(data[5], 0) * 0.1f;
                trade.sequance = tradeSequenceNo;
                // Regular quantities are sent in lots of 100, so a raw 5 becomes 500; the cached
                // stock's last trade quantity is updated to match.
                trade.tradeQuantity = SharedMethods.getIntValue(data[6], 0) * 100;
                trade.tradeTime = getUncompressedTimeString(data[3].getBytes(), true);
                if (oldStock != null) {
                    oldStock.lastTradeQuantity = trade.tradeQuantity;
                }
                if (oldStock != null && oldStock.previousClosed != 0) {
                    trade.netChange = trade.tradePrice - oldStock.previousClosed;
                    trade.percentChange = (trade.netChange / oldStock.previousClosed) * 100;
                    oldStock.netChange = trade.netChange;
                    oldStock.percentChange = trade.percentChange;
                }
            } else if (sCommandCode.equals("XX")) {
                // Each total reads the regular field and, when odd-lot details are enabled, adds
                // the odd-lot field. If the odd-lot field is missing, the array index throws and
                // the catch falls back to the regular value alone.
                int totalTrades = 0;
                if (includeOddLotDetails) {
                    try {
                        totalTrades = SharedMethods.getIntValue(data[12], 0) + SharedMethods.getIntValue(data[15], 0);
                    } catch (Exception e) {
                        totalTrades = SharedMethods.getIntValue(data[12], 0);
                    }
                } else {
                    totalTrades = SharedMethods.getIntValue(data[12], 0);
                }
                float turnover = 0;
                if (includeOddLotDetails) {
                    try {
                        turnover = SharedMethods.getFloatValue(data[11], 0) + SharedMethods.getFloatValue(data[14], 0);
                    } catch (Exception e) {
                        turnover = SharedMethods.getFloatValue(data[11], 0);
                    }
                } else {
                    turnover = SharedMethods.getFloatValue(data[11], 0);
                }
                int volume = 0;
                if (includeOddLotDetails) {
                    try {
                        // Example: data[10]=30 and data[13]=2 give (30*100)+(2*100)=3200.
                        volume = (SharedMethods.getIntValue(data[10], 0) * 100) + (SharedMethods.getIntValue(data[13], 0) * 100);
                    } catch (Exception e) {
                        volume = (SharedMethods.getIntValue(data[10], 0) * 100);
                    }
                } else {
                    volume = (SharedMethods.getIntValue(data[10], 0) * 100);
                }
                index = new Index();
                // Row "0" is the whole-market summary: it is published as index "M" and also as a
                // Market carrying the trade, volume and turnover totals. Any other value is used
                // as the index symbol and published only as an index.
                if (data[2].equals("0")) {
                    index.symbol = "M";
                    market = new Market();
                    market.exchange = feedAnalyzer.getExchange();
                    market.exchangeCode = feedAnalyzer.getExchangeCode() + "";
                    market.noOfTrades = totalTrades;
                    market.volume = volume;
                    market.turnover = turnover;
                } else {
                    index.symbol = data[2];
                }
                index.exchange = feedAnalyzer.getExchange();
                index.exchangeCode = feedAnalyzer.getExchangeCode() + "";
                index.indexValue = SharedMethods.getFloatValue(data[5], 0) * 0.1f;
                index.indexOpen = SharedMethods.getFloatValue(data[6], 0) * 0.1f;
                index.indexHigh = SharedMethods.getFloatValue(data[7], 0) * 0.1f;
                index.indexLow = SharedMethods.getFloatValue(data[8], 0) * 0.1f;
                // data[5] is passed as the fallback for data[9]; if that fallback is used, the
                // adjusted previous close equals the current value and the change works out to 0.
                index.adjPrevClosed = SharedMethods.getFloatValue(data[9], SharedMethods.getFloatValue(data[5], 0)) * 0.1f;
                index.volume = volume;
                index.turnover = turnover;
                // Skipped when the adjusted close is 0, to avoid division by zero. Example: value
                // 1050.0 and adjusted close 1000.0 give a net change of 50.0 and 5 percent.
                if (index.adjPrevClosed != 0) {
                    index.netChange = index.indexValue - index.adjPrevClosed;
                    index.pcntChange = (index.netChange / index.adjPrevClosed) * 100;
                }
            } else if (sCommandCode.equals("QQ")) { // Stock information update
                try {
                    stockRowNo = SharedMethods.intValue(data[2]) + "";
                } catch (Exception e) {
                    stockRowNo = "-1";
                }
                if (stockRowNo.equals("-1")) {
                    System.out.println("Error : Invalid Stock Row Number Found!");
                    return;
                }

                if (feedAnalyzer.getSymbolMap().containsKey(stockRowNo + "")) {
                    stock = (Stock) Listener.getStocksHash().get(stockRowNo);
                }

                if (stock == null) {
                    System.out.println("Error : Stock Object is Null!");
                    return;
                }
                try {
                    stock.tradePrice = SharedMethods.getFloatValue(data[3], 0) * 0.1f;
                } catch (Exception e) {
                }
                stock.tradeTime = getUncompressedTimeString(data[4].getBytes(), true);
                try {
                    stock.bestBidPrice = SharedMethods.getFloatValue(data[5], 0) * 0.1f;
                } catch (Exception e) {
                }
                try {
                    stock.bestAskPrice = SharedMethods.getFloatValue(data[6], 0) * 0.1f;
                } catch (Exception e) {
                }
                try {
                    stock.todaysOpen = SharedMethods.getFloatValue(data[7], 0) * 0.1f;
                } catch (Exception e) {
                }
                try {
                    stock.high = SharedMethods.getFloatValue(data[8], 0) * 0.1f;
                } catch (Exception e) {
                }
                try {
                    stock.low = SharedMethods.getFloatValue(data[9], 0) * 0.1f;
                } catch (Exception e) {
                }

                try {
                    stock.referenceValue = SharedMethods.getFloatValue(data[17], 0) * 0.1f;
                } catch (Exception e) {
                }
                // The minimum price is taken from data[19] and the maximum from data[18].
                try {
                    stock.minPrice = SharedMethods.getFloatValue(data[19], 0) * 0.1f;
                } catch (Exception e) {
                }
                try {
                    stock.maxPrice = SharedMethods.getFloatValue(data[18], 0) * 0.1f;
                } catch (Exception e) {
                }

                int oddlotVolume = 0;
                try {
                    oddlotVolume = SharedMethods.getIntValue(data[22], 0) * 100;
                } catch (Exception e) {
                }
                // The last trade quantity is derived from the rise in cumulative volume, so the
                // difference must be taken before stock.volume is overwritten. Example: previous
                // volume 10000 and data[10]=120 give a new volume of 12000 and a last trade
                // quantity of 2000. A zero or negative difference leaves the last trade quantity
                // unchanged.
                try {
                    long tradeQty = 0;
                    if (includeOddLotDetails) {
                        tradeQty = (SharedMethods.getLongValue(data[10], 0) * 100) + oddlotVolume - stock.volume;
                        stock.volume = (SharedMethods.getLongValue(data[10], 0) * 100) + oddlotVolume;
                    } else {
                        tradeQty = (SharedMethods.getLongValue(data[10], 0) * 100) - stock.volume;
                        stock.volume = (SharedMethods.getLongValue(data[10], 0) * 100);
                    }
                    if (tradeQty > 0) {
                        stock.lastTradeQuantity = (int) tradeQty;
                    }
                } catch (Exception e) {
                }

                int oddlotTrades = 0;
                try {
                    oddlotTrades = SharedMethods.getIntValue(data[23], 0);
                } catch (Exception e) {
                }
                try {
                    if (includeOddLotDetails) {
                        stock.noOfTrades = SharedMethods.getIntValue(data[11], 0) + oddlotTrades;
                    } else {
                        stock.noOfTrades = SharedMethods.getIntValue(data[11], 0);
                    }
                } catch (Exception e) {
                }

                float oddlotValue = 0;
                try {
                    // The odd-lot value is scaled by 0.1 before being added; the regular turnover
                    // in data[12] is used unscaled.
                    oddlotValue = SharedMethods.getFloatValue(data[24], 0) * 0.1f;
                } catch (Exception e) {
                }
                try {
                    if (includeOddLotDetails) {
                        stock.turnover = SharedMethods.getDoubleValue(data[12], 0) + oddlotValue;
                    } else {
                        stock.turnover = SharedMethods.getDoubleValue(data[12], 0);
                    }
                } catch (Exception e) {
                }
                try {
                    stock.previousClosed = SharedMethods.getFloatValue(data[14], 0) * 0.1f;
                } catch (Exception e) {
                }
                try {
                    stock.tradeDate = getUncompressedDateString(data[15].getBytes());
                } catch (Exception e) {
                }
                try {
                    stock.bestBidQuantity = SharedMethods.getIntValue(data[27], 0) * 100;
                } catch (Exception e) {
                }
                try {
                    stock.bestAskQuantity = SharedMethods.getIntValue(data[29], 0) * 100;
                } catch (Exception e) {
                }

                // A quote side with a zero price or a zero quantity is cleared entirely. The
                // quantity test runs before the price test, so a zero on either one zeroes both.
                if (stock.bestBidQuantity == 0) {
                    stock.bestBidPrice = 0;
                }
                if (stock.bestBidPrice == 0) {
                    stock.bestBidQuantity = 0;
                }
                if (stock.bestAskQuantity == 0) {
                    stock.bestAskPrice = 0;
                }
                if (stock.bestAskPrice == 0) {
                    stock.bestAskQuantity = 0;
                }
                // A stock with no trades has its trade-derived fields cleared, so it shows no last
                // price, quantity or change.
                if (stock.noOfTrades <= 0) {
                    stock.noOfTrades = 0;
                    stock.tradePrice = 0;
                    stock.lastTradeQuantity = 0;
                    stock.netChange = 0;
                    stock.percentChange = 0;
                }
            } else if (sCommandCode.equals("KS")) {
                float priceUp = 0, priceDown = 0;
                stockRowNo = data[2];
                if (stockRowNo.equals("-1")) {
                    System.out.println("Error : Invalid Stock Row Number Found!");
                    return;
                }
                if (feedAnalyzer.getSymbolMap().containsKey(stockRowNo + "")) {
                    stock = (Stock) Listener.getStocksHash().get(stockRowNo);
                }

                if (stock == null) {
                    System.out.println("Error : Stock Object is Null!");
                    return;
                }

                Order bidAOrder = new Order(stock.symbol);
                bidAOrder.orderNo = SharedMethods.getLongValue(data[1], 0);
                try {
                    bidAOrder.orderPrice = SharedMethods.getFloatValue(data[3], 0) * 0.1f;
                } catch (Exception e) {
                    bidAOrder.orderPrice = 0;
                }
                try {
                    priceUp = SharedMethods.getFloatValue(data[4], 0) * 0.1f;
                } catch (Exception e) {
                    priceUp = 0;
                }
                try {
                    priceDown = SharedMethods.getFloatValue(data[5], 0) * 0.1f;
                } catch (Exception e) {
                    priceDown = 0;
                }
                try {
                    bidAOrder.volumeTraded = SharedMethods.getIntValue(data[7], 0) * 100;
                } catch (Exception e) {
                    bidAOrder.volumeTraded = 0;
                }

                // A zero band bound falls back to the order price. Example: price 10.5, upper
                // bound 11.0 and lower bound 0 give a band of 10.5 to 11.0; with both bounds at 0,
                // only asks priced exactly 10.5 are kept.
                if (priceUp == 0) {
                    priceUp = bidAOrder.orderPrice;
                }
                if (priceDown == 0) {
                    priceDown = bidAOrder.orderPrice;
                }
                // Asks outside the band are sent as deletions before the new order is added, so
                // the new order is never tested against its own band.
                removeObsoleteOrders('S', stock, stock.asks, priceUp, priceDown);
                bidAOrder.orderType = 83;
                bidAOrder.clientAction = 2;
                // A zero order price clears both ask lists instead of adding an order.
                if (bidAOrder.orderPrice == 0) {
                    stock.asks.clear();
                    stock.priceasks.clear();
                } else {
                    stock.addOrder(bidAOrder);
                }
                // Both flags make the publishing step send stock frames 7 and 9 in addition to the
                // type 3 frame.
                regularDepthUpdated = true;
                priceDepthUpdated = true;
                bidAOrder = null;
            } else if (sCommandCode.equals("KB")) {
                float priceUp = 0, priceDown = 0;
                stockRowNo = data[2];
                if (stockRowNo.equals("-1")) {
                    System.out.println("Error : Invalid Stock Row Number Found!");
                    return;
                }
                if (feedAnalyzer.getSymbolMap().containsKey(stockRowNo + "")) {
                    stock = (Stock) Listener.getStocksHash().get(stockRowNo);
                }

                if (stock == null) {
                    System.out.println("Error : Stock Object is Null!");
                    return;
                }

                Order bidAOrder = new Order(stock.symbol);
                bidAOrder.orderNo = SharedMethods.getLongValue(data[1], 0);
                try {
                    bidAOrder.orderPrice = SharedMethods.getFloatValue(data[3], 0) * 0.1f;
                } catch (Exception e) {
                    bidAOrder.orderPrice = 0;
                }
                try {
                    priceUp = SharedMethods.getFloatValue(data[4], 0) * 0.1f;
                } catch (Exception e) {
                    priceUp = 0;
                }
                try {
                    priceDown = SharedMethods.getFloatValue(data[5], 0) * 0.1f;
                } catch (Exception e) {
                    priceDown = 0;
                }
                try {
                    bidAOrder.volumeTraded = SharedMethods.getIntValue(data[7], 0) * 100;
                } catch (Exception e) {
                    bidAOrder.volumeTraded = 0;
                }

                if (priceUp == 0) {
                    priceUp = bidAOrder.orderPrice;
                }
                if (priceDown == 0) {
                    priceDown = bidAOrder.orderPrice;
                }
                removeObsoleteOrders('B', stock, stock.bids, priceUp, priceDown);
                bidAOrder.orderType = 66;
                bidAOrder.clientAction = 2;
                if (bidAOrder.orderPrice == 0) {
                    stock.bids.clear();
                    stock.pricebids.clear();
                } else {
                    stock.addOrder(bidAOrder);
                }
                regularDepthUpdated = true;
                priceDepthUpdated = true;
                bidAOrder = null;
            } else if (sCommandCode.equals("NI")) {
                // Starts a new pending announcement and discards any unfinished one.
                ann = processAnnouncementHeading(data);
                isAnnouncementCompleted = false;
            } else if (sCommandCode.equals("NN")) {
                // Appends one body row; if no heading is pending, the row is ignored.
                processAnnouncementBody(ann, data);
            }
        } catch (Exception e) {
        }
        // Objects are published in a fixed order: market, stock frames 3, 7, 9 and 8, trade frame
        // 10, index frame 4, then the announcement. Each serialized frame is queued as a
        // ServerMessage of type 1, and a null serialization is skipped.
        String sData = null;
        if (market != null) {
            sData = market.getFrame(null, Settings.forSattelite);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }

        // A stock without a symbol is not published, even if fields were updated.
        if (stock != null && stock.symbol != null) {
            sData = stock.getFrame(null, 3, Settings.forSattelite, false);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;

            if (regularDepthUpdated) {
                sData = stock.getFrame(null, 7, Settings.forSattelite, false);

                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }

            if (priceDepthUpdated) {
                sData = stock.getFrame(null, 9, Settings.forSattelite, false);
                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }

            if (specialDepthUpdated) {
                sData = stock.getFrame(null, 8, Settings.forSattelite, false);
                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }
        }
        if (trade != null) {
            sData = trade.getFrame(10, null, Settings.forSattelite);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }
        if (index != null) {
            sData = index.getFrame(4, null, Settings.forSattelite, true);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }
        // The announcement is sent only after its last row has arrived and only if it has a URL or
        // headline. It is then cleared so it is sent once.
        if (ann != null && isAnnouncementCompleted) {
            if (ann.url != null || ann.headLine != null) {
                sData = ann.getFrame();
                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
            }
            sData = null;
            ann = null;
        }

        stock = null;
        trade = null;
        index = null;
        market = null;
        marketTime = null;
        sCommandCode = null;
        checkSum = null;
        data = null;
        stock = null;
    }

    /**
     * Each of the three bytes holds one part: the year is 1922 plus the first byte, and the month
     * and day are their bytes minus 48, padded to two digits. Example: a month byte of 51 gives
     * "03". Fewer than three bytes makes the array index throw, and the method returns "".
     */
    private String getUncompressedDateString(byte[] data) {
        try {
            String year = 1922 + data[0] + "";
            String month = data[1] - 48 + "";
            String day = data[2] - 48 + "";
            if (year.length() == 1) {
                year = "0" + year;
            }
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (day.length() == 1) {
                day = "0" + day;
            }
            return year + month + day;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Each byte minus 48 gives hours, minutes and seconds, and the hour is lowered by 3 more when
     * isGMTTimeNeed is set, as at every call in this class. Example: bytes 60, 53, 48 with the
     * flag set give "090500". Fewer than three bytes returns "".
     */
    private String getUncompressedTimeString(byte[] data, boolean isGMTTimeNeed) {
        try {
            String hour = null;
            if (isGMTTimeNeed) {
                hour = (data[0] - 48 - 3) + "";
            } else {
                hour = (data[0] - 48) + "";
            }
            String min = data[1] - 48 + "";
            String seconds = data[2] - 48 + "";
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            if (min.length() == 1) {
                min = "0" + min;
            }
            if (seconds.length() == 1) {
                seconds = "0" + seconds;
            }
            return hour + min + seconds;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Maps feed statuses 1 and 2 to 1, 3 and 4 to 2, and 5 or any other value to 3.
     */
    public int getMarketStatus(int mktStatus) {
        switch (mktStatus) {
            case 1:
            case 2:
                return 1;
            case 3:
            case 4:
                return 2;
            case 5:
                return 3;
            default:
                return 3;
        }
    }

    /**
     * Adds the char codes of the body and takes the sum modulo 256, padding single digits.
     * Example: a sum of 263 gives 7, returned as "07"; "AB" sums to 131 and is returned as "131".
     */
    public String calculateCheckSum(String sBody) {
        String sCheckSum = "";
        int totByteValue = 0;
        char[] charArray = new char[sBody.length()];
        sBody.getChars(0, sBody.length(), charArray, 0);

        for (int i = 0; i < charArray.length; i++) {
            totByteValue += charArray[i];
        }
        sCheckSum = (totByteValue % 256) + "";
        if (sCheckSum.length() == 1) {
            sCheckSum = "0" + sCheckSum;
        }
        return sCheckSum;
    }

    /**
     * Walks the list from the last index down to 0. For every entry priced above priceUp or below
     * priceDown, it passes a deletion order (client action 3) with that entry's number, price and
     * quantity to stock.addOrder. Example: with a band of 10 to 11, entries at 9.5, 10.5 and 11.5
     * produce deletions for 9.5 and 11.5. isObsolete is reset after each deletion so the next
     * entry is judged on its own.
     */
    private void removeObsoleteOrders(char type, Stock stock, List list, float priceUp, float priceDown) {
        BidAskOrder bidAsk = null;
        Order bidAOrder = null;
        boolean isObsolete = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            bidAsk = (BidAskOrder) list.get(i);
            if (bidAsk.price > priceUp) {
                isObsolete = true;
            } else if (bidAsk.price < priceDown) {
                isObsolete = true;
            }
            if (isObsolete) {
                bidAOrder = new Order(stock.symbol);
                bidAOrder.orderNo = bidAsk.orderNo;
                bidAOrder.orderPrice = bidAsk.price;
                bidAOrder.volumeTraded = bidAsk.quantity;
                bidAOrder.clientAction = 3;
                bidAOrder.orderType = type;
                stock.addOrder(bidAOrder);
                isObsolete = false;
                bidAOrder = null;
            }
            bidAsk = null;
        }
    }

    /**
     * Reads the time from data[2], the language from data[3] and the row counts from data[5] and
     * data[6]. Language 1 takes its headline from data[7] and the first count. Any other language
     * re-reads data[8] as cp1256 text and takes the second count. An exception after construction
     * returns a partly filled announcement, and one before it returns null.
     */
    private Announcement processAnnouncementHeading(String[] data) {
        Announcement ann = null;
        String sHeadLine = "";
        int langID = 0;
        int noOfRowsEng = 0;
        int noOfRowsAr = 0;
        try {
            langID = SharedMethods.intValue(data[3]);
            noOfRowsEng = SharedMethods.intValue(data[5]);
            noOfRowsAr = SharedMethods.intValue(data[6]);
            ann = new Announcement(feedAnalyzer.getExchange());
            try {
                // An unparsable announcement number is printed and left at its default, and the
                // heading is still processed.
                ann.announcementNo = Integer.parseInt(data[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (langID == 1) {
                sHeadLine = UnicodeToNative.getUnicodeString(data[7]);
                noOfAnnRowsAssigned = noOfRowsEng;
                ann.language = Settings.LANG_1_ID;
            } else {
                // The field's bytes, produced in the platform default charset, are decoded as
                // cp1256 before conversion through UnicodeToNative.
                sHeadLine = new String(data[8].getBytes(), "cp1256");
                sHeadLine = UnicodeToNative.getUnicodeString(sHeadLine);
                noOfAnnRowsAssigned = noOfRowsAr;
                ann.language = Settings.LANG_2_ID;
            }
            ann.headLine = sHeadLine;
            // The heading carries only the time, so the date string is today's date.
            sDateString = Constants.getYYYYMMDD(System.currentTimeMillis());
            // Only the first four characters of the decoded time, hours and minutes, are appended
            // to the yyyyMMdd date.
            ann.announcementTime = sDateString + (getUncompressedTimeString(data[2].getBytes(), true)).substring(0, 4);
            // The message starts as a single space so that body rows can be appended to it.
            ann.message = " ";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ann;
    }

    /**
     * Appends data[5] to the message in arrival order, without reordering rows or checking for
     * gaps; the language of the last row received wins. The announcement is marked complete when
     * the row number in data[4] equals the count from the heading. Rows arriving after completion
     * go to an announcement that has already been published and cleared, so they are ignored.
     */
    private void processAnnouncementBody(Announcement ann, String[] data) {
        int langID = 0;
        int currentRow = 0;
        String sLine = "";
        if (ann == null) {
            return;
        }
        try {
            langID = SharedMethods.intValue(data[3]);
            currentRow = SharedMethods.intValue(data[4]);
            if (langID == 1) {
                ann.message = ann.message + UnicodeToNative.getUnicodeString(data[5]);
                ann.language = Settings.LANG_1_ID;
            } else {
                sLine = new String(data[5].getBytes(), "cp1256");
                ann.message = ann.message + UnicodeToNative.getUnicodeString(sLine);
                ann.language = Settings.LANG_2_ID;
            }
            if (currentRow == noOfAnnRowsAssigned) {
                isAnnouncementCompleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
