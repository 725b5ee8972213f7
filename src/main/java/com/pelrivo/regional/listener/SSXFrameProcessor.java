/*
 * Parses pipe-delimited "SSX" feed frames, drops any whose sequence number is not above the last
 * one accepted, and dispatches on the two-character command code to handlers for trading status,
 * stock summaries, trades, order depth, closing prices, symbol lists, indexes and announcements.
 * Handlers update shared Stock and Index objects held in Listener's hashes, plus an exchange-level
 * Market and per-market-ID sub-markets kept in this object. Each change is serialized and added to
 * FromServer's frame queue as a ServerMessage. The market, subMarkets and multiSubMStocks fields
 * are created only by a TS or PL frame, and the trade, summary, order and sub-market paths depend
 * on them existing. Stocks first appear under their bare symbol and move to a symbol`marketID key
 * on their first per-market frame.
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
import com.pelrivo.regional.listener.sne.SNEDepthAnalyzer;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Keeps the state that spans frames: trade sequence counters, the exchange Market, its sub-markets
 * by market ID, and the clone templates used to give one symbol a separate Stock per market ID;
 * the accepted frame sequence number lives in feedAnalyzer.
 */
public class SSXFrameProcessor implements
        com.pelrivo.regional.listener.FeedAnalyzerInterface {

    /**
     * Supplies exchange name, exchange code and currency for new objects, and stores the last
     * accepted frame sequence number that processFrame compares against.
     */
    private FeedAnalyzer feedAnalyzer;
    private boolean marketStatusB = false;
    /**
     * Exchange-wide totals (volume, turnover, trade count, up/down/unchanged counts, symbols
     * traded) accumulate here across frames; it is built by the first TS or PL frame and never
     * replaced afterwards in this class.
     */
    Market market = null;
    /**
     * Keyed by the market ID string taken from each frame; entries are created only through
     * addSubMarket and are never removed in this class.
     */
    Map<String, Market> subMarkets = null;
    /**
     * Keyed by bare symbol; holds a clone of a stock taken when the bare entry was moved to its
     * first symbol`marketID key, so later market IDs for the same symbol can start from a copy of
     * it.
     */
    Map<String, Stock> multiSubMStocks = null;
    /**
     * Counts accepted trades and numbers outgoing Trade objects, so outgoing numbers are
     * consecutive even when the feed's own trade numbers skip.
     */
    private int tradeSequenceNo;
    /**
     * Highest feed trade number accepted so far; starts at 0, so a trade whose number parses to 0
     * or less is never accepted.
     */
    private int lastTradeSequenceNo;

    /**
     * Configures the "test" logger used throughout this class; removing its current handlers first
     * means constructing another processor replaces the file handler instead of adding a second
     * one.
     */
    public SSXFrameProcessor(FeedAnalyzer feedAnalyzer) {
        this.feedAnalyzer = feedAnalyzer;
        this.feedAnalyzer.setMapSymbols(true);
        try {
            Handler ha[] = Logger.getLogger("test").getHandlers();
            for (int i = 0; i < ha.length; i++) {
                Handler handler = ha[i];
                Logger.getLogger("test").removeHandler(handler);
            }
            // java.util.logging rotates this file over ten generations of at most 1,048,576 bytes
            // each; if the file cannot be opened, the IOException is only printed and construction
            // still completes.
            FileHandler fh = new FileHandler("mylogs/ssxlistener.log", 1048576,
                    10);
            fh.setFormatter(new SimpleFormatter());
            Logger.getLogger("test").addHandler(fh);
            Logger.getLogger("test").setLevel(Level.ALL);
            Logger.getLogger("test").log(Level.INFO, "logging started......");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Frame fields by position: data[1] date, data[2] market time, data[3] frame sequence number,
     * data[4] command code, with command-specific fields from data[6] on. A frame that does not
     * start with "SSX" is rejected before any parsing; any exception after that is caught and
     * logged, and the frame is dropped.
     */
    public  void processFrame(String sFrame) {
        long newSeqNo = 0;
        int newTradeSeqNo = 0;
        String sCommandCode = null;
        String checkSum = null;
        String[] data = null;
        String marketTime = null;
        String symbol = null;
        int marketStatus = 0;
        Stock stock = null;
        Trade trade = null;
        Stock oldStock = null;
        Index index = null;
        Announcement ann = null;
        if (!sFrame.startsWith("SSX")) {
            System.out.println("Note : Not relevant information, " + sFrame);
            LogManager.addToServerLog("<SSXFrameProcessor>Note : "
                    + "Not relevant information, " + sFrame);
            return;
        }

        try {
            // The last '|' separates the checksum, which is cut off here; a frame with no '|'
            // gives -1, so substring throws and the outer catch logs it.
            int lastIndex = sFrame.lastIndexOf("|");
            sFrame = sFrame.substring(0, lastIndex); // CheckSum is not used or
            // validated
            data = sFrame.split("[|]", -2);
            // The negative split limit keeps trailing empty fields, so positions stay fixed; e.g.
            // "SSX|D|T|42|TS|x|M1|O|1|T" splits into ten fields with data[3]="42" and
            // data[4]="TS".
            sCommandCode = data[4];
            try {
                // A sequence field that cannot be read becomes -1, which the next check always
                // rejects.
                newSeqNo = SharedMethods.longValue(data[3]);
            } catch (Exception e) {
                newSeqNo = -1;
            }
            // Only a strictly larger sequence number is accepted: with last = 40, 39 is out of
            // sequence, 40 is a retransmission, and both 41 and 45 are accepted, so gaps pass
            // without notice.
            if (newSeqNo == -1 || feedAnalyzer.getSequenceNo() > newSeqNo) {

                LogManager.addToServerLog("<SSXFrameProcessor> "
                        + "Note : Frame Out of Sequence, received seq = "
                        + newSeqNo + ", last seq = "
                        + feedAnalyzer.getSequenceNo());
                return;

            } else if (feedAnalyzer.getSequenceNo() == newSeqNo) {
                LogManager.addToServerLog("<SSXFrameProcessor> Note : "
                        + "Possible Retransmission, ignoring frame; seq = "
                        + newSeqNo);
                return;
            }
            // The new sequence number is stored before dispatch, so a frame whose handler later
            // throws still counts as received and cannot be replayed.
            feedAnalyzer.setSequenceNo(newSeqNo);
            marketTime = data[2].trim();
            // The outer switch is on the second character and the inner on the first; e.g. "TR"
            // reaches case 'R' then case 'T'. First characters listed in empty cases are accepted
            // silently, and unknown ones are only logged.
            char one = sCommandCode.charAt(0);
            char two = sCommandCode.charAt(1);
            switch (two) {
                case 'C': {
                    switch (one) {
                        case 'F':
                        case 'B': {

                            break;
                        }
                        default: {
                            LogManager.addToServerLog("<SSXFrameProcessor> "
                                    + "Command = " + sCommandCode);
                            break;
                        }
                    }
                    break;
                }
                case 'X': {
                    switch (one) {
                        case 'F':
                        case 'B': {

                            break;
                        }
                        case 'I': {
                            // "IX" frames update or create an index.
                            processIndex(data, index);
                            break;
                        }
                        default: {
                            LogManager.addToServerLog("<SSXFrameProcessor> "
                                    + "Command = " + sCommandCode);
                            break;
                        }
                    }
                    break;
                }
                case 'O': {
                    switch (one) {
                        case 'F':
                        case 'A':
                        case 'D':
                        case 'G': {
                            break;
                        }
                        case 'R': {

                            // "RO" frames carry one side of the book: 'B' in data[11] rebuilds
                            // bids, 'S' rebuilds offers, and any other character changes nothing;
                            // an empty data[11] throws and is logged by the outer catch.
                            switch (data[11].charAt(0)) { // order side
                                case 'B': {
                                    // stock and symbol are still null here; each order handler
                                    // resolves its own stock from data[8] and data[10].
                                    updateBidOrder(data, stock, symbol);
                                    break;
                                }
                                case 'S': {
                                    updateOfferOrder(data, stock, symbol);
                                    break;
                                }
                            }

                            break;
                        }
                        default: {
                            LogManager.addToServerLog("<SSXFrameProcessor> "
                                    + "Command = " + sCommandCode);
                            break;
                        }
                    }
                    break;
                }
                case 'T': {
                    switch (one) {
                        case 'F':
                        case 'D':
                        case 'G':
                        case 'S': {

                            break;
                        }
                        default: {
                            LogManager.addToServerLog("<SSXFrameProcessor> "
                                    + "Command = " + sCommandCode);
                            break;
                        }
                    }
                    break;
                }
                case 'P': {
                    switch (one) {

                        case 'C': {
                            // "CP" sets today's close from data[7] on every market copy of the
                            // symbol in data[6]. For symbol "AB", keys "AB`M1" and "AB`M2" match;
                            // "ABC`M1" passes the prefix test but fails the equality test and is
                            // logged, and a bare "AB" key has no backtick, so limit is -1 and it
                            // is logged too.
                            symbol = data[6].trim();
                            Iterator keyIterator = Listener.getStocksHash().keySet().iterator();
                            while (keyIterator.hasNext()) {
                                Object key = keyIterator.next();
                                String keyStr = key.toString();
                                if (keyStr.startsWith(symbol)) {
                                    int limit = keyStr.indexOf('`');
                                    if (limit > 0 && symbol.equals(keyStr.substring(0, keyStr.indexOf('`')))) {
                                        stock = (Stock) Listener.getStocksHash().get(keyStr);
                                        if (stock == null) {
                                            LogManager.addToServerLog("<SSXFrameProcessor> Closing Price, stock object is null = " + keyStr);
                                            // This break leaves the key scan, not just the if, so
                                            // keys after a null entry are not updated by this
                                            // frame.
                                            break;
                                        }
                                        stock.todaysClose = SharedMethods.getFloatValue(data[7], 0);
                                        sendStockDataUpdate(stock,
                                                (short) 3);

                                    } else {
                                        Logger.getLogger("test").log(Level.SEVERE,
                                                "<SSXFrameProcessor> CP, invalid stock object = {0} , {1} {2}", new Object[]{symbol, limit, keyStr});
                                    }
                                }
                            }
                            break;
                        }
                        default: {
                            LogManager.addToServerLog("<SSXFrameProcessor> "
                                    + "Command = " + sCommandCode);
                            break;
                        }
                    }
                    break;
                }
                case 'S': {

                    switch (one) {
                        case 'F':
                        case 'D':
                        case 'B':
                        case 'G': {

                            break;
                        }

                        case 'T': {
                            // "TS" frames create the exchange market and both maps on first use.
                            // The same block appears under "PL", so whichever arrives first builds
                            // them and the other reuses them.
                            if (market == null) {

                                market = new Market();
                                market.init();
                                market.marketDate = data[1];
                                market.marketStatus = 3;
                                market.exchange = feedAnalyzer.getExchange();
                                market.exchangeCode = feedAnalyzer.getExchangeCode() + "";
                                subMarkets = new HashMap<String, Market>();
                                multiSubMStocks = new HashMap<String, Stock>();

                            }
                            processTradingStatus(data, market, marketTime, marketStatus);
                            break;
                        }

                        case 'N': {

                            // "NS" and "RS" frames share the same summary handler and field
                            // layout.
                            processStockSummary(data, stock, symbol);
                            break;
                        }
                        case 'R': {

                            processStockSummary(data, stock, symbol);
                            break;
                        }
                        default: {
                            LogManager.addToServerLog("<SSXFrameProcessor> "
                                    + "Command = " + sCommandCode);
                            break;
                        }
                    }
                    break;
                }
                case 'L': {

                    switch (one) {
                        case 'F':
                        case 'B':
                        case 'D':
                        case 'G': {

                            break;
                        }

                        case 'P': {
                            // "PL" frames only make sure the exchange market and maps exist; no
                            // other fields are read.
                            if (market == null) {

                                market = new Market();
                                market.init();
                                market.marketDate = data[1];
                                market.marketStatus = 3;
                                market.exchange = feedAnalyzer.getExchange();
                                market.exchangeCode = feedAnalyzer.getExchangeCode() + "";
                                subMarkets = new HashMap<String, Market>();
                                multiSubMStocks = new HashMap<String, Stock>();

                            }

                            break;
                        }

                        case 'S': {  // List Symbols
                            // "SL" frames add or refresh symbols under their bare symbol key.
                            processStockList(data, stock, symbol);
                            break;
                        }

                        default: {
                            LogManager.addToServerLog("<SSXFrameProcessor> "
                                    + "Command = " + sCommandCode);
                            break;
                        }
                    }
                    break;
                }
                case 'R': {
                    switch (one) {
                        case 'B':
                        case 'F': {

                            break;
                        }
                        case 'T': {
                            // "TR" frames are processed only when data[20] is exactly "M"; other
                            // values are dropped without logging. Fewer than 21 fields throws and
                            // is logged.
                            if (data[20].equals("M")) {
                                processTrades(data, trade, oldStock, symbol, newTradeSeqNo);
                            }
                            break;
                        }
                        default: {
                            LogManager.addToServerLog("<SSXFrameProcessor> "
                                    + "Command = " + sCommandCode);
                            break;
                        }
                    }
                    break;
                }
                case 'M': {

                    switch (one) {

                        case 'B': {

                            break;
                        }
                        default: {
                            LogManager.addToServerLog("<SSXFrameProcessor> "
                                    + "Command = " + sCommandCode);
                            break;
                        }
                    }
                    break;
                }
                case 'G': {
                    switch (one) {
                        case 'M': {
                            // "MG" frames become announcements; the command is also logged below
                            // for every command ending in 'G'.
                            processAnnouncement(data, ann);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    LogManager.addToServerLog("<SSXFrameProcessor> "
                            + "Command = " + sCommandCode);
                    break;
                }
                default: {
                    LogManager.addToServerLog("<SSXFrameProcessor> "
                            + "Command = " + sCommandCode);
                    break;
                }
            }
            // Every dispatched frame ends by stamping and broadcasting the exchange market and
            // setting the exchange clock. Before any TS or PL frame, market is null, so the
            // exception goes to the catch below and the clock is not set.
            market.marketTime = marketTime;
            sendMarketUpdateData(market);
            Timer.setTime(feedAnalyzer.getExchange(), marketTime);
        } catch (Exception e) {
            LogManager.addToServerLog(e);
        }
        stock = null;
        trade = null;
        index = null;
        marketTime = null;
        sCommandCode = null;
        checkSum = null;
        data = null;
        ann = null;
    }

    /**
     * Fields: data[6] market ID, data[7] instrument type, data[8] feed status, data[9] status
     * time. The marketTime and marketStatus parameters are local copies, so reassigning them here
     * affects only the log lines at the end of this method.
     */
    private void processTradingStatus(String[] data, Market market, String marketTime, int marketStatus) {
        Market subMarket = null;
        String marketID = data[6].trim();
        try {
            
            // Only frames whose type is "O", in any case, change status; other types return
            // without the closing broadcast.
            if (!data[7].trim().equalsIgnoreCase("O")) {
                LogManager.addToServerLog("<SSXFrameProcessor> Not an ordinary stock = " + data[7]);
                return;
            }

            marketStatus = SharedMethods.intValue(data[8]);
            // A zero or negative feed status is logged and the method returns early, so neither
            // sub-market nor exchange is broadcast.
            if (marketStatus <= 0) {
                marketStatus = 0;
                LogManager.addToServerLog("Market Status : " + marketStatus + " " + marketTime);
                return;
            }
            marketTime = data[9];
            // Feed status is mapped through getMarketStatus; e.g. feed 1 gives 2 and feed 2 gives
            // 3.
            int martketStat = getMarketStatus(marketStatus);
            market.marketTime = marketTime;
            Timer.setTime(feedAnalyzer.getExchange(), marketTime);
            // The subMarket argument is only a placeholder; addSubMarket stores any new entry in
            // subMarkets, so it is read back on the next line and is never null here.
            addSubMarket(subMarket, marketID, data);
            subMarket = subMarkets.get(marketID);
            subMarket.marketStatus = martketStat;
            subMarket.marketTime = market.marketTime;

            // A mapped status of 2 on any one sub-market sets the exchange to 2 at once, and only
            // that sub-market is broadcast.
            if (martketStat == 2) {
                market.marketStatus = 2;
                sendMarketUpdateData(subMarket);
            } else {
                // Otherwise the exchange takes a status only if every sub-market agrees: -1 means
                // none seen yet and -2 means they differ. E.g. M1=3 and M2=3 set the exchange to
                // 3; M1=3 and M2=2 leave it unchanged. Every sub-market is re-stamped and
                // broadcast either way.
                int status = -1;
                for (String key : subMarkets.keySet()) {
                    Market subMark = subMarkets.get(key);
                    subMark.marketTime = market.marketTime;
                    if (status == -1) {
                        status = subMark.marketStatus;
                    } else if (status != subMark.marketStatus) {
                        status = -2;
                    }
                    sendMarketUpdateData(subMark);
                    LogManager.addToServerLog("Market Status : " + subMark.marketStatus + " MarketID = " + key);
                }
                if (status > -1) {
                    market.marketStatus = status;
                    LogManager.addToServerLog("Exchange Status : " + status);
                }
            }
            
        } catch (Exception e) {
            // Failures are logged, and control still falls through to the status log lines and the
            // exchange broadcast below.
            Logger.getLogger("test").log(Level.WARNING, e.getMessage());
            LogManager.addToServerLog(e);
        }
        // marketStatus here is the raw feed value from data[8], not the mapped one.
        LogManager.addToServerLog("<SSXFrameProcessor> Market Status : "
                + marketStatus + " " + marketTime);
        System.out.println("Market Status : " + marketStatus + " "
                + marketTime);
        Logger.getLogger("test").warning("Market Status : " + marketStatus + " "
                + marketTime);
        sendMarketUpdateData(market);
    }

    /**
     * Fields: data[6] feed trade number, data[7] trade time, data[8] symbol, data[10] market ID,
     * data[15] price, data[16] quantity, data[17] trade amount. A trade number not above the last
     * one accepted is dropped before anything changes; e.g. after 10, another 10 is ignored and 11
     * is accepted.
     */
    private void processTrades(String[] data, Trade trade, Stock oldStock, String symbol, int newTradeSeqNo) {
        newTradeSeqNo = SharedMethods.getIntValue(data[6], 0);
        if (newTradeSeqNo <= this.lastTradeSequenceNo) {
            return;
        } else {
            this.lastTradeSequenceNo = newTradeSeqNo;
            this.tradeSequenceNo++;
        }
        String symbolShort = data[8].trim();
        Market subMarket = null;
        String marketID = data[10].trim();
        // stocks are keyed as symbol`marketID
        symbol = symbolShort + '`' + marketID;
        // Makes sure the sub-market exists, because subMarkets.get(marketID) below is used without
        // a null check.
        addSubMarket(subMarket, marketID, data);
        try {
            oldStock = (Stock) Listener.getStocksHash().get(symbol);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A bare-symbol entry is moved to the symbol`marketID key on its first trade, with a clone
        // kept as a template. Unlike the summary and order handlers, this path does not clone from
        // multiSubMStocks, so a trade for a market ID with no entry yet leaves oldStock null; the
        // trade is still counted in the market totals.
        if (oldStock == null) {
            if (Listener.getStocksHash().containsKey(symbolShort)) {
                oldStock = (Stock) Listener.getStocksHash().remove(symbolShort);
                try {
                    Stock clonedStock = (Stock) oldStock.clone();
                    this.multiSubMStocks.put(symbolShort, clonedStock);
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }
                oldStock.symbol = symbol;
                Listener.getStocksHash().put(symbol, oldStock);
                Logger.getLogger("test").log(Level.SEVERE, "Old stock is null for |{0}| update symbol = " + symbol, symbolShort);
                LogManager.addToServerLog("<SSXFrameProcessor> Old stock is null for " + symbol + " update symbol for = " + symbolShort);
            }
        }

        trade = new Trade();
        trade.exchange = feedAnalyzer.getExchange();
        trade.exchangeCode = feedAnalyzer.getExchangeCode() + "";
        trade.symbol = symbol;
        trade.tradePrice = SharedMethods.getFloatValue(data[15], 0);
        trade.sequance = this.tradeSequenceNo;
        trade.tradeQuantity = SharedMethods.getIntValue(data[16], 0);
        trade.tradeTime = data[7];
        // Change is measured against the previous close, and is skipped when that close is 0 to
        // avoid dividing by zero; e.g. price 10.5 with previous close 10 gives netChange 0.5 and
        // percentChange 5.0.
        if (oldStock != null) {
            if (oldStock.previousClosed != 0) {
                trade.netChange = trade.tradePrice
                        - oldStock.previousClosed;
                trade.percentChange = (trade.netChange / oldStock.previousClosed) * 100;
                oldStock.netChange = trade.netChange;
                oldStock.percentChange = trade.percentChange;
            }
            oldStock.lastTradeQuantity = trade.tradeQuantity;
            oldStock.tradeDate = data[1];
            oldStock.tradeTime = data[7];
            oldStock.tradePrice = trade.tradePrice;
            oldStock.noOfTrades++;
        }
        if (trade != null) {
            // Volume and trade counts accumulate on both the exchange and the sub-market, and
            // turnover adds the feed's trade amount from data[17] instead of price times quantity.
            market.volume += trade.tradeQuantity;
            market.turnover = market.turnover
                    + SharedMethods.getDoubleValue(data[17], 0); //17 -> Trade amount
            market.noOfTrades++;
            market.marketTime = data[2];
            Timer.setTime(feedAnalyzer.getExchange(), market.marketTime);
            subMarket = subMarkets.get(marketID);
            subMarket.volume = subMarket.volume + trade.tradeQuantity;
            subMarket.turnover = subMarket.turnover
                    + SharedMethods.getDoubleValue(data[17], 0); //17 -> Trade amount
            subMarket.noOfTrades++;
            subMarket.marketTime = data[2];

            // The updated flag makes a stock count once toward symbolsTraded; this class sets it
            // here and never clears it.
            if (oldStock != null && !oldStock.updated) {
                oldStock.updated = true;
                market.symbolsTraded++;
                subMarket.symbolsTraded++;
            }
            // Broadcast order is trade, sub-market, exchange, then the stock.
            sendTradeUpdateData(trade);
            sendMarketUpdateData(subMarket);
            sendMarketUpdateData(market);
            if (oldStock != null && oldStock.symbol != null) {
                sendStockDataUpdate(oldStock,
                        (short) 3);
            }
        }

    }

    /**
     * Fields: data[6] symbol, data[7] market ID, data[8] volume, data[9] last price, data[10] last
     * quantity, data[14] high, data[15] low, data[16] previous close, data[17] open, data[19]
     * turnover.
     */
    private void processStockSummary(String[] data, Stock stock, String symbol) {
        
        boolean marketUpdated = false;
        String symbolShort = data[6].trim();
        Market subMarket = null;
        String marketID = data[7].trim();
        symbol = symbolShort + '`' + marketID;
        addSubMarket(subMarket, marketID, data);
        // Stock lookup has three steps. E.g. after "SL" creates "AB", the first summary for AB on
        // M1 moves it to "AB`M1" and stores a clone under "AB"; a later summary for AB on M2 finds
        // neither key and clones that template into "AB`M2".
        if (Listener.getStocksHash().containsKey(symbol)) {
            stock = (Stock) Listener.getStocksHash().get(symbol);
        } else {
            if (Listener.getStocksHash().containsKey(symbolShort)) {
                stock = (Stock) Listener.getStocksHash().remove(symbolShort);
                try {
                    Stock clonedStock = (Stock) stock.clone();
                    this.multiSubMStocks.put(symbolShort, clonedStock);
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }
                stock.symbol = symbol;
                Listener.getStocksHash().put(symbol, stock);
                LogManager.addToServerLog("<SSXFrameProcessor> Update with market code" + symbol);
            } else if (this.multiSubMStocks.containsKey(symbolShort)) {
                Stock clonedStock = this.multiSubMStocks.get(symbolShort);
                try {
                    stock = (Stock) clonedStock.clone();
                    stock.symbol = symbol;
                    Listener.getStocksHash().put(symbol, stock);
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }
                LogManager.addToServerLog("<SSXFrameProcessor> Multi Sub market stock" + symbol);
            }
        }
        // With no bare entry, combined key or template, the frame is logged and ignored, and no
        // market counter changes.
        if (stock == null) {
            LogManager
                    .addToServerLog(Listener.getStocksHash().containsKey(symbolShort)
                            + ", Error : Stock Object is Null! , "
                            + Listener.getStocksHash().containsKey(symbol)
                            + ","
                            + symbol
                            + "," + symbolShort);
            LogManager.addToServerLog("<SSXFrameProcessor> processStockSummary Stock Object is Null! "
                    + symbol);
            return;
        }
        // A bad price field is logged, but volume, turnover, change and book fields below are
        // still processed.
        try {
            stock.tradePrice = SharedMethods.getFloatValue(data[9], 0);
            stock.todaysOpen = SharedMethods.getFloatValue(data[17], 0);
            stock.high = SharedMethods.getFloatValue(data[14], 0);
            stock.low = SharedMethods.getFloatValue(data[15], 0);
        } catch (Exception e) {
            LogManager.addToServerLog("<SSXFrameProcessor>" + e.getMessage());
        }
        try {
            stock.lastTradeQuantity = SharedMethods.getIntValue(data[10], 0);
        } catch (Exception ee) {
        }
        // Volume and turnover are overwritten with the feed's totals, unlike the trade path, which
        // adds to its counters.
        stock.volume = SharedMethods.getLongValue(data[8], 0);
        stock.turnover = SharedMethods.getDoubleValue(data[19], 0);
        Logger.getLogger("test").log(Level.INFO,
                "Stock volume {0} {1} {3} {4} set = {2} {5}",
                new Object[]{symbol, data[8], stock.volume, data[10], data[9], stock.turnover});
        // Both guards prevent division by zero; e.g. turnover 1000, volume 100 and 4 trades give
        // avgTradePrice (1000/100)/4 = 2.5 and avgTradeVolume 100/4 = 25.
        if (stock.volume > 0 && stock.noOfTrades > 0) {
            stock.avgTradePrice = (float) (stock.turnover / stock.volume)
                    / stock.noOfTrades;
            stock.avgTradeVolume = (int) stock.volume / stock.noOfTrades;
        }
        subMarket = subMarkets.get(marketID);
        try {
            stock.previousClosed = SharedMethods.getFloatValue(data[16], 0);
            stock.tradeDate = data[1];

            // For a stock with trades and a non-zero previous close, each such summary frame adds
            // one to exactly one of the up, down or unchanged counters on both the exchange and
            // the sub-market.
            if (stock.previousClosed != 0) {
                stock.netChange = stock.tradePrice
                        - stock.previousClosed;
                stock.percentChange = (stock.netChange / stock.previousClosed) * 100;
                if (stock.noOfTrades > 0) {
                    market.marketTime = data[2];
                    if (stock.netChange > 0) {
                        market.noOfUps++;
                        subMarket.noOfUps++;
                        subMarket.marketTime = data[2];
                    } else if (stock.netChange < 0) {
                        market.noOfDown++;
                        subMarket.noOfDown++;
                        subMarket.marketTime = data[2];
                    } else {
                        market.noOfNoChange++;
                        subMarket.noOfNoChange++;
                        subMarket.marketTime = data[2];
                    }
                    marketUpdated = true;
                }
            }

            Timer.setTime(feedAnalyzer.getExchange(), market.marketTime);
        } catch (Exception e) {
            LogManager.addToServerLog("<SSXFrameProcessor>" + e.getMessage());
        }
        // Keeps each side of the best quote consistent: a zero price or zero quantity clears both,
        // so a side is either fully set or fully zero.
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
        // A stock with no recorded trades is sent with last price, last quantity and change all
        // zero, even if data[9] held a price.
        if (stock.noOfTrades <= 0) {
            stock.noOfTrades = 0;
            stock.tradePrice = 0;
            stock.lastTradeQuantity = 0;
            stock.netChange = 0;
            stock.percentChange = 0;
        }
        if (stock != null && stock.symbol != null) {
            sendStockDataUpdate(stock, (short) 3);
        }
        // The market and sub-market are broadcast only when a counter changed in this frame.
        if (marketUpdated) {
            sendMarketUpdateData(market);
            sendMarketUpdateData(subMarket);
        }
    }

    /**
     * Status in data[11] must start with 'N' or 'A'. New symbols are stored under their bare
     * symbol from data[6]; existing ones only refresh listed shares (data[18]) and trade date
     * (data[14]). A symbol already moved to a symbol`marketID key is not found here, so a new bare
     * entry is created.
     */
    private void processStockList(String[] data, Stock stock, String symbol) {
        switch (data[11].charAt(0)) {
            case 'N':
            case 'A': {
                symbol = data[6].trim();
                if (!Listener.getStocksHash().containsKey(symbol)) {
                    stock = new Stock();
                    stock.symbol = symbol;
                    stock.lastTradeQuantity = 0;
                    stock.volume = 0;
                    stock.noOfTrades = 0;
                    stock.turnover = 0;
                    stock.exchange = feedAnalyzer.getExchange();
                    stock.currency = feedAnalyzer.getsCurrency();
                    stock.listedshares = SharedMethods.getLongValue(data[18], 0);
                    stock.tradeDate = data[14];
                    Listener.getStocksHash().put(symbol, stock);
                } else {
                    stock = (Stock) Listener.getStocksHash().get(symbol);
                    stock.listedshares = SharedMethods.getLongValue(data[18], 0);
                    stock.tradeDate = data[14];
                }
                // The ISIN from data[21] is set on new and existing stocks alike.
                stock.isinCode = data[21];
                break;
            }
            default: {
                LogManager.addToServerLog(" Not a active stock... FRAME = "
                        + getStringFromArray(data));
            }
        }
    }

    /**
     * A new index is seeded with data[9] as its value, open, high and low; an existing one updates
     * value and high/low. Either way it is stamped with data[2] and broadcast.
     */
    private void processIndex(String[] data, Index index) {
        String symbol = data[6].trim();
        if (Listener.getIndexesHash().containsKey(symbol)) {
            index = (Index) Listener.getIndexesHash().get(symbol);
            index.indexValue = SharedMethods.getFloatValue(data[9], 0);
            setIndexHighLow(index, index.indexValue);
            index.symbol = symbol;
            index.exchange = feedAnalyzer.getExchange();
            index.exchangeCode = feedAnalyzer.getExchangeCode() + "";
        } else {
            index = new Index();
            index.indexValue = SharedMethods.getFloatValue(data[9], 0);
            index.indexOpen = SharedMethods.getFloatValue(data[9], 0);
            index.indexHigh = SharedMethods.getFloatValue(data[9], 0);
            index.indexLow = SharedMethods.getFloatValue(data[9], 0);
            index.symbol = symbol;
            index.exchange = feedAnalyzer.getExchange();
            index.exchangeCode = feedAnalyzer.getExchangeCode() + "";
            Listener.getIndexesHash().put(symbol, index);
            Logger.getLogger("test").log(Level.INFO, "ssx index inserted = {0}", symbol);
        }
        index.indexTime = data[2];
        sendIndexUpdateData(index);
    }

    /**
     * Maps feed status to market status: 1 and 4 give 2; 2, 3 and any other value give 3.
     */
    public int getMarketStatus(int mktStatus) {
        switch (mktStatus) {
            case 1: {
                return 2;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 2;
            }

        }
        return 3;
    }

    /**
     * Fields: data[8] symbol, data[10] market ID, with stock lookup as in processStockSummary. The
     * bid book is rebuilt from scratch on each frame.
     */
    public void updateBidOrder(String data[], Stock stock, String symbol) {
        String symbolShort = data[8].trim();
        String marketID = data[10].trim();
        symbol = symbolShort + '`' + marketID;
        if (Listener.getStocksHash().containsKey(symbol)) {
            stock = (Stock) Listener.getStocksHash().get(symbol);
        } else {
            if (Listener.getStocksHash().containsKey(symbolShort)) {
                stock = (Stock) Listener.getStocksHash().remove(symbolShort);
                try {
                    Stock clonedStock = (Stock) stock.clone();
                    this.multiSubMStocks.put(symbolShort, clonedStock);
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }
                stock.symbol = symbol;
                Listener.getStocksHash().put(symbol, stock);
                LogManager.addToServerLog("<SSXFrameProcessor> BidOrder Update with market code" + symbol);
            } else if (this.multiSubMStocks.containsKey(symbolShort)) {
                Stock clonedStock = this.multiSubMStocks.get(symbolShort);
                try {
                    stock = (Stock) clonedStock.clone();
                    stock.symbol = symbol;
                    Listener.getStocksHash().put(symbol, stock);
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }
                LogManager.addToServerLog("<SSXFrameProcessor> BidOrder Multi Sub market stock" + symbol);
            }
        }
        if (stock == null) {
            LogManager.addToServerLog("<SSXFrameProcessor> Error BidOrder : Stock Object is Null!" + symbol);
            return;
        }
        int i = 16, orderNo = 0, counter = 0, noofZeros = 0;
        stock.bids.clear();
        stock.pricebids.clear();
        // Levels repeat every 8 fields from data[16]: price at i, splits at i+2, quantity at i+3;
        // e.g. 32 fields give levels at 16 and 24.
        for (; i < data.length; i += 8) {
            counter++;
            Order bidAOrder = new Order(stock.symbol);
            ++orderNo;
            bidAOrder.orderNo = orderNo;
            try {
                bidAOrder.orderPrice = SharedMethods.getFloatValue(data[i], 0);
            } catch (Exception e) {
                bidAOrder.orderPrice = 0f;
            }
            try {
                bidAOrder.volumeTraded = SharedMethods.getIntValue(data[i + 3], 0);
            } catch (Exception e) {
                bidAOrder.volumeTraded = 0;
            }
            bidAOrder.orderType = 66;
            bidAOrder.clientAction = 2;
            // Zero-price levels are counted rather than added, so a frame where every level has
            // zero price empties the book.
            if (bidAOrder.orderPrice == 0) {
                noofZeros++;

            } else {
                // A level with 1 split goes to the order list via addOrder; more than 1 goes to
                // the price-sorted list; 0 or fewer is dropped.
                int splits = SharedMethods.getIntValue(data[i + 2], 1);
                if (splits == 1) {
                    stock.addOrder(bidAOrder);
                } else if (splits > 1) {

                    BidAskOrder bidAskOrder = new BidAskOrder();
                    bidAskOrder.price = bidAOrder.orderPrice;
                    bidAskOrder.quantity = bidAOrder.volumeTraded;
                    bidAskOrder.orderNo = orderNo;
                    bidAskOrder.splits = splits;

                    int k = Collections
                            .binarySearch(
                                    stock.pricebids,
                                    bidAskOrder,
                                    SNEDepthAnalyzer
                                            .getSharedInstance()
                                            .getDepthByPriceComparator());
                    // A negative result encodes the insertion point as -(point + 1); e.g. k = -3
                    // inserts at index 2, keeping pricebids ordered by the depth comparator, and a
                    // level that compares equal replaces the existing one.
                    if (k >= 0) {
                        stock.pricebids.set(k, bidAskOrder);

                    } else {
                        stock.pricebids.add(-(k + 1), bidAskOrder);

                    }
                }
            }
            bidAOrder = null;
        }
        // If every level has a zero price, the book stays empty and the best bid keeps its
        // previous value. Otherwise, if pricebids has entries, the best bid is taken from its last
        // entry.
        if (counter == noofZeros && counter != 0) {
            stock.bids.clear();
            stock.pricebids.clear();
        } else if (!stock.pricebids.isEmpty()) {
            stock.bestBidPrice = stock.pricebids.get(stock.pricebids.size() - 1).price;
            stock.bestBidQuantity = stock.pricebids.get(stock.pricebids.size() - 1).quantity;
        }

        if (stock != null && stock.symbol != null) {
            sendStockDataUpdate(stock,
                    (short) 3);
            sendStockDataUpdate(stock,
                    (short) 7);
            sendStockDataUpdate(stock,
                    (short) 9);
        }
    }

    /**
     * Mirror of updateBidOrder for the offer side: the same field layout and stock lookup,
     * rebuilding asks and priceasks, with the best ask taken from the last priceasks entry.
     */
    private void updateOfferOrder(String data[], Stock stock, String symbol) {
        String symbolShort = data[8].trim();
        String marketID = data[10].trim();
        symbol = symbolShort + '`' + marketID;
        if (Listener.getStocksHash().containsKey(symbol)) {
            stock = (Stock) Listener.getStocksHash().get(symbol);
        } else {
            if (Listener.getStocksHash().containsKey(symbolShort)) {
                stock = (Stock) Listener.getStocksHash().remove(symbolShort);
                try {
                    Stock clonedStock = (Stock) stock.clone();
                    this.multiSubMStocks.put(symbolShort, clonedStock);
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }
                stock.symbol = symbol;
                Listener.getStocksHash().put(symbol, stock);
                LogManager.addToServerLog("<SSXFrameProcessor> OfferOrder Update with market code" + symbol);
            } else if (this.multiSubMStocks.containsKey(symbolShort)) {
                Stock clonedStock = this.multiSubMStocks.get(symbolShort);
                try {
                    stock = (Stock) clonedStock.clone();
                    stock.symbol = symbol;
                    Listener.getStocksHash().put(symbol, stock);
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }
                LogManager.addToServerLog("<SSXFrameProcessor> OfferOrder Multi Sub market stock" + symbol);
            }
        }
        if (stock == null) {
            LogManager.addToServerLog("<SSXFrameProcessor> Error OfferOrder : Stock Object is Null!" + symbol);
            return;
        }
        int i = 16, orderNo = 0, counter = 0, noofZeros = 0;
        stock.asks.clear();
        stock.priceasks.clear();
        for (; i < data.length; i += 8) {
            counter++;

            Order bidAOrder = new Order(stock.symbol);
            ++orderNo;
            bidAOrder.orderNo = orderNo;
            try {
                bidAOrder.orderPrice = SharedMethods.getFloatValue(data[i], 0);
            } catch (Exception e) {
                bidAOrder.orderPrice = 0f;
            }
            try {
                bidAOrder.volumeTraded = SharedMethods.getIntValue(data[i + 3], 0);
            } catch (Exception e) {
                bidAOrder.volumeTraded = 0;
            }
            bidAOrder.orderType = 83;
            bidAOrder.clientAction = 2;
            if (bidAOrder.orderPrice == 0) {
                noofZeros++;
            } else {

                int splits = SharedMethods.getIntValue(data[i + 2], 1);
                if (splits == 1) {
                    stock.addOrder(bidAOrder);
                } else if (splits > 1) {
                    BidAskOrder bidAskOrder = new BidAskOrder();
                    bidAskOrder.price = bidAOrder.orderPrice;
                    bidAskOrder.quantity = bidAOrder.volumeTraded;
                    bidAskOrder.orderNo = orderNo;
                    bidAskOrder.splits = splits;

                    int k = Collections
                            .binarySearch(
                                    stock.priceasks,
                                    bidAskOrder,
                                    SNEDepthAnalyzer
                                            .getSharedInstance()
                                            .getDepthByPriceComparator());
                    if (k >= 0) {
                        stock.priceasks.set(k, bidAskOrder);

                    } else {
                        stock.priceasks.add(-(k + 1), bidAskOrder);

                    }
                }
            }
            bidAOrder = null;
        }
        // As with bids, an all-zero-price frame leaves the book empty and the best ask unchanged;
        // levels with 1 split never affect the best ask.
        if (counter == noofZeros && counter != 0) {
            stock.asks.clear();
            stock.priceasks.clear();
        } else if (!stock.priceasks.isEmpty()) {
            stock.bestAskPrice = stock.priceasks.get(stock.priceasks.size() - 1).price;
            stock.bestAskQuantity = stock.priceasks.get(stock.priceasks.size() - 1).quantity;
        }

        if (stock != null && stock.symbol != null) {
            sendStockDataUpdate(stock,
                    (short) 3);
            sendStockDataUpdate(stock,
                    (short) 7);
            sendStockDataUpdate(stock,
                    (short) 9);
        }

    }

    /**
     * Walks the list from the end and, for each entry priced strictly above priceUp or strictly
     * below priceDown, adds an Order to the stock with that entry's number, price and quantity,
     * the given type and clientAction 3. The list itself is left unchanged; e.g. with bounds 9 to
     * 11, entries at 12 and 8 produce orders and one at 11 does not.
     */
    private void removeObsoleteOrders(char type, Stock stock, List list,
            float priceUp, float priceDown) {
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
     * Fields: data[6] news ID, whose part before the first '/' is the number, data[8] time,
     * data[9] symbol, data[10] headline, data[11] count of message fields. An ID with no '/' makes
     * substring throw, and processFrame logs it.
     */
    private void processAnnouncement(String[] data, Announcement ann) {
        ann = new Announcement(feedAnalyzer.getExchange());
        String newsId = data[6].trim();
        ann.announcementNo = SharedMethods.getIntValue(newsId.substring(0, newsId.indexOf('/')), 0);
        ann.announcementTime = data[8];
        ann.symbol = data[9];
        ann.headLine = data[10];
        ann.language = Settings.LANG_1_ID;
        // The message starts at data[13], and each loop pass replaces it; e.g. a count of 3 gives
        // limit 14, so with data[13] and data[14] both non-empty the message ends as data[14]. The
        // loop also stops at the first empty field.
        int limit = SharedMethods.getIntValue(data[11], 0) + 11;
        int counter = 12;
        counter++;
        ann.message = data[counter];
        while ((counter <= limit) && (data[counter] != null && data[counter].length() > 0)) {
            ann.message = data[counter++];
        }
        // Only announcements with a headline or URL are serialized and enqueued.
        if (ann != null && (ann.headLine != null || ann.url != null)) {
            String sData = ann.getFrame();
            if (sData != null) {
                LogManager.addToServerLog("ANN >> " + sData);
                FromServer.getFrameQueue().add(
                        new ServerMessage(1, sData));
                sData = null;
            }
        }

    }

    /**
     * Rebuilds the frame text with '|' separators for logging; e.g. {"a","b"} gives "a|b" and an
     * empty array gives "".
     */
    public String getStringFromArray(String[] data) {
        String res = "";
        for (int i = 0; i < data.length; i++) {
            res += i == 0 ? data[i] : "|" + data[i];
        }
        return res;
    }

    /**
     * Only positive prices move the range; an indexLow of -1 is replaced by the first positive
     * price. E.g. high 105 and low 98 with price 110 raise the high to 110, and a price of 0
     * changes nothing.
     */
    private void setIndexHighLow(Index index, float price) {
        if (price > index.indexHigh && price > 0) {
            index.indexHigh = price;
        }
        if ((price < index.indexLow && price > 0)
                || (index.indexLow == -1 && price > 0)) {
            index.indexLow = price;
        }
    }

    /**
     * Null markets are skipped, so callers can pass the exchange market before it exists; a null
     * frame from getFrame enqueues nothing.
     */
    public void sendMarketUpdateData(Market market) {
        if (market != null) {
            String sData = market
                    .getFrame(null, Settings.forSattelite);
            if (sData != null) {
                FromServer.getFrameQueue().add(
                        new ServerMessage(1, sData));
                sData = null;
            }
        }
    }

    /**
     * Trades use frame type 10; a null frame is not enqueued.
     */
    private void sendTradeUpdateData(Trade trade) {
        String sData = trade.getFrame(10, null, Settings.forSattelite);
        if (sData != null) {
            FromServer.getFrameQueue().add(
                    new ServerMessage(1, sData));
            sData = null;
        }

    }

    /**
     * The type argument selects which stock frame is built; callers pass 3, 7 or 9, and a null
     * result is not enqueued.
     */
    private void sendStockDataUpdate(Stock stock, short type) {
        String sData = stock.getFrame(null, type, Settings.forSattelite,false);
        if (sData != null) {
            FromServer.getFrameQueue().add(
                    new ServerMessage(1, sData));
            sData = null;
        }
    }

    /**
     * Indexes use frame type 4; null indexes and null frames are skipped.
     */
    private void sendIndexUpdateData(Index index) {
        if (index != null) {
            String sData = index.getFrame(4, null,
                    Settings.forSattelite, true);
            if (sData != null) {
                FromServer.getFrameQueue().add(
                        new ServerMessage(1, sData));
                sData = null;
            }
        }
    }

    /**
     * Creates a sub-market only for an unseen market ID, with status 3 and the frame's time and
     * date. The subMarket argument is overwritten, so callers read the entry from subMarkets
     * afterwards. subMarkets must already exist, which happens only after a TS or PL frame.
     */
    public void addSubMarket(Market subMarket, String marketID, String[] data) {
        if (!this.subMarkets.containsKey(marketID)) {
            subMarket = new Market();
            subMarket.init();
            subMarket.exchange = feedAnalyzer.getExchange();
            subMarket.exchangeCode = feedAnalyzer.getExchangeCode() + "";
            subMarket.marketStatus = 3;
            subMarket.marketTime = data[2].trim();
            subMarket.marketDate = data[1].trim();
            subMarket.isSubMarket = true;
            subMarket.marketID = marketID;
            this.subMarkets.put(marketID, subMarket);
            Logger.getLogger("test").log(Level.INFO, "Sub Market added marketID = " + marketID + "," + subMarket.marketStatus);
            LogManager.addToServerLog("<SSX FrameProcessor> 1 Sub Market added = " + marketID);
        }
    }
}
