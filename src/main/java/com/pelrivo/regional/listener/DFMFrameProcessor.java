/*
 * Turns tagged DFM feed frames into outgoing display frames for market status, stock quotes, order
 * depth, trades, indices and announcements. The public processFrame hands the raw text to the
 * shared FeedAnalyzer, and the private processFrame then reads tag values from it. It updates
 * per-symbol Stock objects that are cached across frames, and adds each encoded frame to
 * FromServer's frame queue as a ServerMessage of type 1. Trades are classified as buys or sells in
 * setCashFlowData, using the best bid and ask that stood before the current frame, and their cash
 * flow is summed per price. The sequence number read from each frame is stored back on the
 * analyzer so the next frame can be checked for gaps.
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
 * Frames are handled one at a time. The stock cache, the previous best prices and the previous
 * market snapshot carry over between calls, so results depend on frames arriving in feed order.
 */
public class DFMFrameProcessor extends Thread implements FeedAnalyzerInterface
{
    /**
     * Shared parser: each frame is loaded into it first, and every tag lookup in this class then
     * reads from that last loaded frame.
     */
    private FeedAnalyzer feedAnalyzer;
    /**
     * Stock objects keyed by the raw tag 101 value, before any symbol mapping; fields that are
     * absent from a frame keep their values from earlier frames.
     */
    private Hashtable<String, Stock> stockMap;
    /**
     * Best ask and bid are copied from the stock just before the current frame overwrites them, so
     * setCashFlowData judges a trade against the quote that stood before it.
     */
    private float prevBestBid = -1;
    private float prevBestAsk = -1;
    /**
     * Last market object whose frame was queued; its trade count, volume and turnover are the
     * floor that new market totals must exceed.
     */
    private Market prevMarket;

    public DFMFrameProcessor(FeedAnalyzer feedAnalyzer)
    {
        this.feedAnalyzer = feedAnalyzer;
        stockMap = new Hashtable<String, Stock>();
        // Starts with a fresh Market, so the first frame's totals are compared with whatever
        // values a new Market holds.
        prevMarket = new Market();
    }

    /**
     * Decodes a raw data frame and places the resulting market, quote, depth,
     * trade, index and announcement frames on the queue.
     */
    public void processFrame(String sFrame)
    {
        // Null frames and frames of at most one character are dropped without touching the stored
        // sequence.
        if (null == sFrame || sFrame.length() <= 1)
        {
            return;
        }

        int sequence = 0;
        try
        {
            // Loads the frame into the analyzer with semicolon and newline as the delimiter
            // string; this must happen before any tag lookup in processFrame().
            feedAnalyzer.disintegrateFrame(sFrame, ";\n");

            sequence = processFrame();
            // Gap check: logs when the stored number is not exactly one below the new one, and is
            // skipped when either number is 0 or less. Example: stored 41 and new 43 logs "41 <
            // 43"; a stored 0 left by a frame without tag 1 skips the check.
            if (feedAnalyzer.getSequenceNo() != sequence - 1 && feedAnalyzer.getSequenceNo() > 0 && sequence > 0)
            {
                LogManager.addToServerLog("Frame out of sequence: " + feedAnalyzer.getSequenceNo() + " < " + sequence);
            }

            // set the current sequence
            feedAnalyzer.setSequenceNo(sequence);
        }
        catch (Exception e)
        {
            // Any exception from loading or decoding skips the sequence update and pauses this
            // thread for 100 ms before returning.
            sleepThread(100);
        }
        sFrame = null;
    }

    /**
     * Reads every known tag of the current frame into a Stock, Market, Trade, Announcement and up
     * to ten Index objects, then queues their frames. Each tag is read in its own try block, so a
     * missing or malformed tag only leaves that field unchanged. Returns the frame's tag 1
     * sequence number, or 0 when that tag is missing or unreadable.
     */
    private int processFrame()
    {
        // temporary references
        Stock stock = null;
        Trade trade = null;
        // Ten fixed index slots; entries the analyzer returns as null are skipped when queuing.
        Index[] indicies = new Index[10];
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

        // init common references
        market = new Market();
        market.exchange = feedAnalyzer.getExchange();
        // Concatenating with an empty string turns the analyzer's exchange code into text.
        market.exchangeCode = feedAnalyzer.getExchangeCode() + "";

        ann = new Announcement(feedAnalyzer.getExchange());
        ann.exchange = feedAnalyzer.getExchange();

        // needed to verify sequence of frames
        int sequence = 0;

        // declared for use later
        int marketStatus = 0;
        int tickerReason = 0;

        // get market status
        try
        {
            // Tag 1003 counts as a market status only within 600 to 616; other values zero the
            // local copy and leave market.marketStatus as the new Market holds it.
            marketStatus = feedAnalyzer.getIntValue("1003");
            if (marketStatus >= 600 && marketStatus <= 616)
            {
                market.marketStatus = feedAnalyzer.getMarketStatus(marketStatus);
                // Tag 1005 is a timestamp: its first eight characters are the date and characters
                // 8 to 13 the time. A value shorter than 14 characters throws here after the
                // status is already set, which leaves the time and date unset.
                marketTime = feedAnalyzer.getValue("1005").substring(8, 14);
                marketDate = feedAnalyzer.getValue("1005").substring(0, 8);

                market.marketTime = marketTime;
                Timer.setTime(feedAnalyzer.getExchange(), marketTime);
                market.marketDate = marketDate;
            }
            else
            {
                marketStatus = 0;
            }
        }
        catch (Exception e)
        {
        }

        // get ticker reason
        try
        {
            // Tag 139 is the ticker reason; it stays 0 when absent, which matches none of the
            // trade reasons checked later.
            tickerReason = feedAnalyzer.getIntValue("139");
        }
        catch (Exception e)
        {
        }

        // switch to status 2 when a trade arrives on a new date while DFM is in status 3 or 4
        if (market.marketStatus == -1 && tickerReason == 371
                && (MarketDataStore.getSharedInstance().getMarketStatus("DFM") == 3 || MarketDataStore
                .getSharedInstance().getMarketStatus("DFM") == 4)
                && marketDate != null && !marketDate.equals(MarketDataStore.getSharedInstance().getMarketDate("DFM")))
        {
            // Reached only when market.marketStatus is -1, the reason is 371, the stored DFM
            // status is 3 or 4, and tag 1005 gave a date that differs from the stored DFM date.
            market.marketStatus = 2;
        }

        // get sequence no
        try
        {
            // Tag 1 sequence number; it is left at 0 when missing, which also disables the gap
            // check in the caller.
            sequence = feedAnalyzer.getIntValue("1");
        }
        catch (Exception e)
        {
        }

        // ****************************************************
        // extract general info
        // ****************************************************

        // get the symbol code
        try
        {
            // Tag 1001 marks a symbol-status frame. The cached stock for that symbol gets a new
            // state and its quote frame (type 3) is queued at once, separately from the tag 101
            // handling below.
            symbol = feedAnalyzer.getValue("1001");
            if (null != symbol && symbol.length() > 0)
            {
                stock = (Stock) stockMap.get(symbol);
                if (stock == null)
                {
                    stock = new Stock();
                    if (null != symbol)
                    {
                        stockMap.put(symbol, stock);
                    }
                }
                stock.symbol = symbol;
                // The symbol state is derived from tag 1003, the same tag read above as the market
                // status.
                stock.symbolState = feedAnalyzer.getSymbolStatus(feedAnalyzer.getIntValue("1003"));
                String msg = stock.getFrame(null, 3, Settings.forSattelite, false);
                if (msg != null)
                {
                    FromServer.getFrameQueue().add(new ServerMessage(1, msg));
                }
                msg = null;
                System.out.println("State Change for : " + symbol + " State : " + stock.symbolState);
            }
        }
        catch (Exception e)
        {
        }
        // Cleared so the tag 101 lookup below starts fresh and cannot reuse the stock from tag
        // 1001.
        symbol = null;
        stock = null;

        // get the symbol code from tag 101
        try
        {
            symbol = feedAnalyzer.getValue("101");
        }
        catch (Exception e)
        {
        }

        if (symbol != null)
        {
            stock = (Stock) stockMap.get(symbol);
        }

        // Without tag 101, a new Stock is built but not cached, so it takes this frame's fields
        // and is not kept after this frame.
        if (stock == null)
        {
            stock = new Stock();
            if (null != symbol)
            {
                stockMap.put(symbol, stock);
            }
        }

        stock.exchange = feedAnalyzer.getExchange();
        stock.currency = feedAnalyzer.getsCurrency();

        try
        {
            // Reset from tag 101 even for a cached stock, so the symbol mapping is applied again
            // on every frame.
            stock.symbol = feedAnalyzer.getValue("101");

            // When mapping is on, the outgoing symbol is the mapped name while the cache key stays
            // the raw tag 101 value.
            if (feedAnalyzer.isMapSymbols())
            {
                stock.symbol = (String) feedAnalyzer.getSymbolMap().get(stock.symbol);
            }
        }
        catch (Exception e)
        {
        }

        // keep the previous best bid and best ask
        try
        {
            // Must run before tags 110 and 109 are read below; for a newly created stock these are
            // its initial prices.
            prevBestAsk = stock.bestAskPrice;
            prevBestBid = stock.bestBidPrice;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // get the state
        try
        {
            // The tag 104 state replaces any state set earlier on this stock.
            stock.symbolState = feedAnalyzer.getSymbolStatus(feedAnalyzer.getIntValue("104"));
        }
        catch (Exception e)
        {
        }

        //############## Quote Update Parsing ############################

        // get the turnover
        try
        {
            stock.turnover = feedAnalyzer.getDoubleValue("258");
        }
        catch (Exception e)
        {
        }

        // get the volume
        try
        {
            stock.volume = feedAnalyzer.getLongValue("257");
        }
        catch (Exception e)
        {
        }

        // get the trade date
        try
        {
            // The first eight characters of tag 267 are the trade date.
            stock.tradeDate = feedAnalyzer.getValue("267").substring(0, 8);
        }
        catch (Exception e)
        {
        }

        // get the trade time
        try
        {
            // Tag 117 replaces the market time and date taken from 1005, so the trade and index
            // frames use the trade's own timestamp when it is present.
            marketTime = feedAnalyzer.getValue("117").substring(8, 14);
            marketDate = feedAnalyzer.getValue("117").substring(0, 8);
            stock.tradeTime = marketTime;
        }
        catch (Exception e)
        {
        }

        // get the last traded price
        try
        {
            stock.symbolLastTradedPrice = (float) feedAnalyzer.getDoubleValue("281");
        }
        catch (Exception e)
        {
        }

        // Last trade price before this frame, kept for the buy/sell test in setCashFlowData; a
        // value of 0 or less sends that test to the previous-close rule.
        oldTradePrice = stock.tradePrice;

        // get the trade price
        try
        {
            float floatValue = (float) feedAnalyzer.getDoubleValue("409");
            // Zero or negative prices do not overwrite the cached trade price, so quote-only
            // frames keep the last trade price.
            if (floatValue > 0)
            {
                stock.tradePrice = floatValue;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            // Raw tag 409 is read again, unfiltered, for the Trade built below; that Trade takes
            // it only when it is above 0.
            tradePrice = (float) feedAnalyzer.getDoubleValue("409");
        }
        catch (Exception e)
        {
        }

        // get last trade quantity
        try
        {
            int lastQty = (int) feedAnalyzer.getLongValue("410");
            if (lastQty > 0)
            {
                stock.lastTradeQuantity = lastQty;
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            // Unfiltered copy of tag 410 for the Trade record; the cached quantity above changes
            // only on positive values.
            lastTradeQuantity = (int) feedAnalyzer.getLongValue("410");
        }
        catch (Exception e)
        {
        }

        // get the no of trades
        try
        {
            stock.noOfTrades = feedAnalyzer.getIntValue("256");
        }
        catch (Exception e)
        {
        }

        // get the high
        try
        {
            stock.high = (float) feedAnalyzer.getDoubleValue("279");
        }
        catch (Exception e)
        {
        }

        // get the low
        try
        {
            stock.low = (float) feedAnalyzer.getDoubleValue("280");
        }
        catch (Exception e)
        {
        }

        // get the change direction
        String sChangeDir = null;
        // The direction defaults to +1, so a frame with tag 130 or 131 but no tag 129 yields
        // positive changes even if the cached values were negative.
        int iChangeDir = 1;
        try
        {
            sChangeDir = feedAnalyzer.getValue("129");
            if (sChangeDir.equals("-"))
            {
                iChangeDir = -1;
            }
        }
        catch (Exception e)
        {
        }
        sChangeDir = null;

        // net change
        try
        {
            // Tags 130 and 131 carry magnitudes and tag 129 supplies the sign; for example, 129
            // "-" with 130 "0.25" gives -0.25. The flag is set only when the tag was read, so
            // otherwise the Trade reports 0.
            stock.netChange = (float) feedAnalyzer.getDoubleValue("130");
            stock.netChange *= iChangeDir;
            NetChangeUpdated = true;
        }
        catch (Exception e)
        {
        }

        // percent change
        try
        {
            stock.percentChange = (float) feedAnalyzer.getDoubleValue("131");
            stock.percentChange *= iChangeDir;
            PctChangeUpdated = true;
        }
        catch (Exception e)
        {
        }

        // A zero net change, whether from this frame or from the cache, forces the percent change
        // to 0.
        if (stock.netChange == 0)
        {
            stock.percentChange = 0;
        }

        // get the previous close
        try
        {
            stock.previousClosed = (float) feedAnalyzer.getDoubleValue("259");
        }
        catch (Exception e)
        {
        }

        // get today's open
        try
        {
            stock.todaysOpen = (float) feedAnalyzer.getDoubleValue("286");
        }
        catch (Exception e)
        {
        }

        // get today's Close
        try
        {
            stock.todaysClose = (float) feedAnalyzer.getDoubleValue("288");
        }
        catch (Exception e)
        {
        }

        // get Average price
        try
        {
            stock.avgTradePrice = (float) feedAnalyzer.getDoubleValue("284");
        }
        catch (Exception e)
        {
        }

        // get Average Trade Volume
        try
        {
            stock.avgTradeVolume = (int) feedAnalyzer.getLongValue("283");
        }
        catch (Exception e)
        {
        }

        // get min price
        try
        {
            stock.minPrice = (float) feedAnalyzer.getDoubleValue("437");
        }
        catch (Exception e)
        {
        }

        // get max price
        try
        {
            stock.maxPrice = (float) feedAnalyzer.getDoubleValue("438");
        }
        catch (Exception e)
        {
        }

        // get high price of 52 weeks
        try
        {
            stock.highPriceOf52Weeks = (float) feedAnalyzer.getDoubleValue("277");
        }
        catch (Exception e)
        {
        }

        // get low price of 52 weeks
        try
        {
            stock.lowPriceOf52Weeks = (float) feedAnalyzer.getDoubleValue("278");
        }
        catch (Exception e)
        {
        }

        try
        {
            stock.PER = (float)feedAnalyzer.getDoubleValue("405");
        }
        catch (Exception e)
        {
        }

        try
        {
            stock.PBR = (float)feedAnalyzer.getDoubleValue("406");
        }
        catch (Exception e)
        {
        }

        try
        {
            stock.yield = (float)feedAnalyzer.getDoubleValue("407");
        }
        catch (Exception e)
        {
        }

        try
        {
            stock.bestAskPrice = (float)feedAnalyzer.getDoubleValue("110");
        }
        catch (Exception e)
        {
        }

        try
        {
            stock.bestAskQuantity = (int)feedAnalyzer.getLongValue("108");
        }
        catch (Exception e)
        {
        }

        try
        {
            stock.marketCap = (float)feedAnalyzer.getDoubleValue("408");
            // The market cap is divided by 1000 and rounded away from zero to two decimals; for
            // example, 1234567 becomes 1234.567 and then 1234.57.
            stock.marketCap = (float)new BigDecimal(stock.marketCap).divide(new BigDecimal(1000), 2, BigDecimal.ROUND_UP).doubleValue();
        }
        catch (Exception e)
        {
        }

        try
        {
            stock.bestBidPrice = (float)feedAnalyzer.getDoubleValue("109");
        }
        catch (Exception e)
        {
        }

        try
        {
            stock.bestBidQuantity = (int)feedAnalyzer.getLongValue("107");
        }
        catch (Exception e)
        {
        }

        // Each side is kept consistent: a zero quantity zeroes the price and a zero price zeroes
        // the quantity, so a side is either fully present or fully 0. Example: an ask at 5.10 with
        // quantity 0 ends with price 0 and quantity 0.
        if (stock.bestAskQuantity == 0)
        {
            stock.bestAskPrice = 0;
        }

        if (stock.bestAskPrice == 0)
        {
            stock.bestAskQuantity = 0;
        }

        if (stock.bestBidQuantity == 0)
        {
            stock.bestBidPrice = 0;
        }

        if (stock.bestBidPrice == 0)
        {
            stock.bestBidQuantity = 0;
        }

        // market overview
        try
        {
            // Market breadth counts are taken as sent; only the cumulative totals below are
            // filtered.
            market.symbolsTraded = feedAnalyzer.getIntValue("245");
        }
        catch (Exception e)
        {
        }

        try
        {
            market.noOfUps = feedAnalyzer.getIntValue("413");
        }
        catch (Exception e)
        {
        }

        try
        {
            market.noOfDown = feedAnalyzer.getIntValue("416");
        }
        catch (Exception e)
        {
        }

        try
        {
            market.noOfNoChange = feedAnalyzer.getIntValue("419");
        }
        catch (Exception e)
        {
        }

        // No of trades of market; only increasing values are taken, and none in status 3
        try
        {
            // Accepted only when above the last queued market's value and this frame's status is
            // not 3; otherwise the field keeps the value a new Market starts with. Example: a
            // previous count of 1500 with 1490 in this frame drops the 1490.
            int noOfTrades = feedAnalyzer.getIntValue("242");
            if (market.marketStatus != 3 && noOfTrades > prevMarket.noOfTrades)
            {
                market.noOfTrades = noOfTrades;
            }
        }
        catch (Exception e)
        {
        }

        // Volume of market
        try
        {
            long volume = feedAnalyzer.getLongValue("243");
            // Same rule as the trade count: the volume must rise above prevMarket's and the status
            // must not be 3.
            if (market.marketStatus != 3 && volume > prevMarket.volume)
            {
                market.volume = volume;
            }
        }
        catch (Exception e)
        {
        }

        // Turnover of market
        try
        {
            double turnover = feedAnalyzer.getDoubleValue("244");
            // Same rule again for turnover.
            if (market.marketStatus != 3 && turnover > prevMarket.turnover)
            {
                market.turnover = turnover;
            }
        }
        catch (Exception e)
        {
        }

        //###### Announcement Update Parsing  ###########################
        String annSymbol = null;
        try
        {
            annSymbol = feedAnalyzer.getValue("2000");
        }
        catch (Exception e)
        {
        }

        // Announcements without tag 2000 are filed under the exchange itself.
        if (annSymbol != null && annSymbol.length() > 0)
        {
            ann.symbol = annSymbol;
        }
        else
        {
            ann.symbol = ann.exchange;
        }

        String annTime = null;

        // If reading tag 2001 throws, the current GMT time is used; a null or empty value falls
        // back to the same time below.
        try
        {
            annTime = feedAnalyzer.getValue("2001");
        }
        catch (Exception e)
        {
            annTime = Constants.getGMTHHmmss();
        }

        if (annTime != null && annTime.length() > 0)
        {
            ann.announcementTime = annTime;
        }
        else
        {
            ann.announcementTime = Constants.getGMTHHmmss();
        }

        try
        {
            // The default language applies only when reading tag 2002 throws; a null value is kept
            // as it is.
            ann.language = feedAnalyzer.getValue("2002");
        }
        catch (Exception e)
        {
            ann.language = Settings.LANG_1_ID;
        }

        try
        {
            ann.url = feedAnalyzer.getValue("2003");
        }
        catch (Exception e)
        {
        }

        // ****************************************************
        // extract headline
        // ****************************************************
        // get the 3 parts of the headline
        try
        {
            // The tag 2004 text is turned into bytes in the platform default charset, reread as
            // cp1256 and passed through UnicodeToNative; any failure drops that part of the
            // headline.
            sLine = UnicodeToNative.getUnicodeString(new String(feedAnalyzer.getValue("2004").getBytes(), "cp1256"));
        }
        catch (Exception e)
        {
            sLine = null;
        }

        if (sLine != null)
        {
            ann.headLine = sLine;
        }

        // Parts 2005 and 2006 are appended in order, and each missing part is skipped.
        try
        {
            sLine = UnicodeToNative.getUnicodeString(new String(feedAnalyzer.getValue("2005").getBytes(), "cp1256"));
        }
        catch (Exception e)
        {
            sLine = null;
        }

        if (sLine != null)
        {
            ann.headLine += sLine;
        }

        try
        {
            sLine = UnicodeToNative.getUnicodeString(new String(feedAnalyzer.getValue("2006").getBytes(), "cp1256"));
        }
        catch (Exception e)
        {
            sLine = null;
        }

        if (sLine != null)
        {
            ann.headLine += sLine;
        }

        // A reference code is assigned only to announcements that have a headline.
        if (ann.headLine != null)
        {
            ann.refCode = Constants.getAnnRefCode(ann.exchange);
        }

        //###### Trade and fresh quote updates ############################
        // if trades exist
        if (tickerReason == 371 || tickerReason == 376 || tickerReason == 379 || tickerReason == 372 || tickerReason == 377)
        {
            // Ticker reasons 371, 372, 376, 377 and 379 produce a Trade; any other reason,
            // including a missing tag 139, produces none.
            trade = new Trade();
            trade.exchange = feedAnalyzer.getExchange();
            trade.exchangeCode = feedAnalyzer.getExchangeCode() + "";

            // Uses the symbol after any mapping, not the raw cache key.
            trade.symbol = stock.symbol;

            if (marketTime != null)
            {
                trade.tradeTime = marketTime;
            }

            // A price or quantity that is not positive leaves the Trade's own initial value.
            if (tradePrice > 0)
            {
                trade.tradePrice = tradePrice;
            }

            if (lastTradeQuantity > 0)
            {
                trade.tradeQuantity = lastTradeQuantity;
            }
            trade.sequance = sequence;

            // The changes come from the stock only when this frame carried tag 130 or 131;
            // otherwise the trade reports 0 rather than a stale cached change.
            if (NetChangeUpdated)
            {
                trade.netChange = stock.netChange;
            }
            else
            {
                trade.netChange = 0;
            }
            if (PctChangeUpdated)
            {
                trade.percentChange = stock.percentChange;
            }
            else
            {
                trade.percentChange = 0;
            }
            // Market time and date are overwritten with the trade's timestamp, so the market frame
            // carries the trade time.
            market.marketTime = marketTime;
            Timer.setTime(feedAnalyzer.getExchange(), marketTime);
            market.marketDate = marketDate;
            // Must follow the trade fields above, because the classification and the cash amounts
            // read the trade's price, quantity and symbol.
            setCashFlowData(trade, stock, oldTradePrice);
        }

        // ****************************************************
        // extract bids and asks
        // ****************************************************
        boolean regularDepthUpdated = false,
                priceDepthUpdated = false,
                specialDepthUpdated = false;
        // 1100 = asks
        if (feedAnalyzer.getTagValueStore().get("1100") != null)
        {
            // The presence of tag 1100 alone triggers a full rebuild of ten ask and ten bid
            // levels; each level reads two tags, and successive levels are three tag numbers
            // apart.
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

            // bids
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

        // 1250 = price depth
        if (feedAnalyzer.getTagValueStore().get("1250") != null)
        {
            // Five price-depth levels per side, each built from three tags, with successive levels
            // three tag numbers apart.
            priceDepthUpdated = true;
            stock.pricebids = new LinkedList<>();
            stock.pricebids.add(feedAnalyzer.getBidAsk("1253", "1251", "1252"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1256", "1254", "1255"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1259", "1257", "1258"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1262", "1260", "1261"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1265", "1263", "1264"));

            // price asks
            stock.priceasks = new LinkedList<>();
            stock.priceasks.add(feedAnalyzer.getBidAsk("1269", "1267", "1268"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1272", "1270", "1271"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1275", "1273", "1274"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1278", "1276", "1277"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1281", "1279", "1280"));
        }

        // 1162 = special asks
        if (feedAnalyzer.getTagValueStore().get("1162") != null)
        {
            // Ten special ask and ten special bid levels, rebuilt whenever tag 1162 is present.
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

            // special bids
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

        // ****************************************************
        // extract index values
        // ****************************************************

        // declare and init index objects
        indicies[0] = feedAnalyzer.getIndex("152", "153", "154", "160", "161", "162", "163", "164", "166", "167", "168", "169", marketTime);
        // As with the first slot, each index reads twelve tags from a fixed block, plus the market
        // time; the blocks run from 152 to 169 for the first and from 900 to 918 for the last.
        indicies[1] = feedAnalyzer.getIndex("170", "171", "172", "178", "179", "180", "181", "182", "184", "185", "186", "187", marketTime);
        indicies[2] = feedAnalyzer.getIndex("188", "189", "190", "196", "197", "198", "199", "200", "202", "203", "204", "205", marketTime);
        indicies[3] = feedAnalyzer.getIndex("206", "207", "208", "214", "215", "216", "217", "218", "220", "221", "222", "223", marketTime);
        indicies[4] = feedAnalyzer.getIndex("224", "225", "226", "232", "233", "234", "235", "236", "238", "239", "240", "241", marketTime);
        indicies[5] = feedAnalyzer.getIndex("500", "501", "502", "509", "510", "511", "512", "513", "515", "516", "517", "518", marketTime);
        indicies[6] = feedAnalyzer.getIndex("600", "601", "602", "609", "610", "611", "612", "613", "615", "616", "617", "618", marketTime);
        indicies[7] = feedAnalyzer.getIndex("700", "701", "702", "709", "710", "711", "712", "713", "715", "716", "717", "718", marketTime);
        indicies[8] = feedAnalyzer.getIndex("800", "801", "802", "809", "810", "811", "812", "813", "815", "816", "817", "818", marketTime);
        indicies[9] = feedAnalyzer.getIndex("900", "901", "902", "909", "910", "911", "912", "913", "915", "916", "917", "918", marketTime);

        // ****************************************************
        // setup final data frames and queue them
        // ****************************************************

        String sData = null;

        // The market frame is queued first. prevMarket advances only when a market frame was
        // produced, so the total filters compare against the last queued market.
        sData = market.getFrame(null, Settings.forSattelite);
        if (sData != null)
        {
            FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            prevMarket = market;
        }

        sData = null;

        // add stock data to the display queue
        if (null != stock && null != stock.symbol)
        {
            // The quote frame (type 3) is always queued, then depth frames only for books rebuilt
            // in this frame: type 7 regular, 9 price and 8 special.
            sData = stock.getFrame(null, 3, Settings.forSattelite, false);
            if (null != sData)
            {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;

            if (regularDepthUpdated)
            {
                sData = stock.getFrame(null, 7, Settings.forSattelite, false);
                if (null != sData)
                {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }

            if (priceDepthUpdated)
            {
                sData = stock.getFrame(null, 9, Settings.forSattelite, false);
                if (null != sData)
                {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }

            if (specialDepthUpdated)
            {
                sData = stock.getFrame(null, 8, Settings.forSattelite, false);
                if (null != sData)
                {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }
        }

        // add trade data to the display queue
        if (null != trade)
        {
            // The trade frame, type 10, goes after the stock frames and before the index frames.
            sData = trade.getFrame(10, null, Settings.forSattelite);
            if (null != sData)
            {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }

        // add index data to the display queue
        for (int i = 0; i < indicies.length; i++)
        {
            if (null != indicies[i])
            {
                // Index frames use type 4.
                sData = indicies[i].getFrame(4, null, Settings.forSattelite, true);
                if (null != sData)
                {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }
        }

        // add announcement to the queue
        if (ann.url != null || ann.headLine != null)
        {
            // Queued only if a URL or headline was read; time, symbol and language alone do not
            // produce an announcement.
            sData = ann.getFrame();
            if (null != sData)
            {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }

            sData = null;
        }

        // dispose current references
        stock = null;
        trade = null;
        indicies = null;
        market = null;
        ann = null;
        sLine = null;

        // Returned even when later fields failed to parse, since every tag read above swallows its
        // own exceptions.
        return sequence;
    }

    /**
     * Sets trade.transactionType to 'B' or 'S' and adds the trade's quantity and value to
     * per-price cash-in or cash-out buckets. Buckets keyed by trade price live on the stock that
     * MarketDataStore holds for this exchange; a running total keyed 0.0 lives on mainStock, the
     * cached stock.
     */
    private void setCashFlowData(Trade trade, Stock mainStock, float oldTradePrice)
    {
        String symbol = trade.symbol;
        // Widened to double because the cash-flow maps are keyed by this value; the same float
        // price always gives the same key.
        double tradePrice = trade.tradePrice;

        // classify the trade as buy or sell from the previous best prices
        if (oldTradePrice > 0)
        {
            // With a previous trade price, the rules apply in order. No quote on either side
            // compares with the last price; only a missing ask means sell, only a missing bid
            // means buy; a price at or above the ask buys and one at or below the bid sells; a
            // price strictly inside the spread compares with the last price. Example: bid 10.10,
            // ask 10.20, trade 10.15 and last 10.12 gives 'B'.
            if ((this.prevBestAsk == 0) && (this.prevBestBid == 0))
            {
                if (trade.tradePrice >= oldTradePrice)
                {
                    trade.transactionType = 'B';
                }
                else
                {
                    trade.transactionType = 'S';
                }
            }
            else if (this.prevBestAsk == 0)
            {
                trade.transactionType = 'S';
            }
            else if (this.prevBestBid == 0)
            {
                trade.transactionType = 'B';
            }
            else if (tradePrice >= this.prevBestAsk)
            {
                trade.transactionType = 'B';
            }
            else if (tradePrice <= this.prevBestBid)
            {
                trade.transactionType = 'S';
            }
            else if ((tradePrice > this.prevBestBid) && (tradePrice < this.prevBestAsk))
            {
                if (tradePrice >= oldTradePrice)
                {
                    trade.transactionType = 'B';
                }
                else
                {
                    trade.transactionType = 'S';
                }
            }
        }
        else
        {
            // Without a previous trade price, the previous close decides: a trade at or above it
            // is a buy, so a close of 5.00 with a trade at 4.90 gives 'S'.
            if (mainStock.previousClosed <= tradePrice)
            {
                trade.transactionType = 'B';
            }
            else
            {
                trade.transactionType = 'S';
            }
        }

        // store cash in/out by trade price on the stored stock and the total under price 0
        try
        {
            CashInOut cashInOut = null;
            CashInOut cashInOutTot = null;

            Stock stock = null;
            switch (trade.transactionType)
            {
                case 'B':
                    // The per-price bucket is updated only when the exchange store already holds
                    // the symbol; the total on mainStock is updated either way.
                    stock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getStockList().get(symbol);
                    if (stock != null)
                    {
                        cashInOut = (CashInOut) stock.cashFlowMap.get(tradePrice);
                        if (cashInOut == null)
                        {
                            cashInOut = new CashInOut();
                            cashInOut.init();
                            cashInOut.price = tradePrice;
                            stock.cashFlowMap.put(tradePrice, cashInOut);
                        }

                        // Example: a buy of 1000 at 2.50 adds 1 order, 1000 volume and 2500
                        // turnover to both the 2.50 bucket and the 0.0 total.
                        cashInOut.cashInNoOfOrders++;
                        cashInOut.cashInVolume += trade.tradeQuantity;
                        cashInOut.cashInTurnover += tradePrice * trade.tradeQuantity;
                    }

                    // Key 0.0 holds the running total across all prices.
                    cashInOutTot = (CashInOut) mainStock.cashFlowMap.get(0.0);

                    if (cashInOutTot == null)
                    {
                        cashInOutTot = new CashInOut();
                        cashInOutTot.init();
                        cashInOutTot.price = 0.0;
                        mainStock.cashFlowMap.put(0.0, cashInOutTot);
                    }

                    cashInOutTot.cashInNoOfOrders++;
                    cashInOutTot.cashInVolume += trade.tradeQuantity;
                    cashInOutTot.cashInTurnover += tradePrice * trade.tradeQuantity;
                    break;
                case 'S':
                    // The sell branch mirrors the buy branch but feeds the cash-out counters.
                    stock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getStockList().get(symbol);
                    if (stock != null)
                    {
                        cashInOut = (CashInOut) stock.cashFlowMap.get(tradePrice);
                        if (cashInOut == null)
                        {
                            cashInOut = new CashInOut();
                            cashInOut.init();
                            cashInOut.price = tradePrice;
                            stock.cashFlowMap.put(tradePrice, cashInOut);
                        }

                        cashInOut.cashOutNoOfOrders++;
                        cashInOut.cashOutVolume += trade.tradeQuantity;
                        cashInOut.cashOutTurnover += tradePrice * trade.tradeQuantity;
                    }

                    cashInOutTot = (CashInOut) mainStock.cashFlowMap.get(0.0);

                    if (cashInOutTot == null)
                    {
                        cashInOutTot = new CashInOut();
                        cashInOutTot.init();
                        cashInOutTot.price = 0.0;
                        mainStock.cashFlowMap.put(0.0, cashInOutTot);
                    }

                    cashInOutTot.cashOutNoOfOrders++;
                    cashInOutTot.cashOutVolume += trade.tradeQuantity;
                    cashInOutTot.cashOutTurnover += tradePrice * trade.tradeQuantity;
                    break;
                default:
                    // Logged when transactionType is neither 'B' nor 'S' after classification; no
                    // bucket changes.
                    LogManager.addToClientLog("<DFMFrameProcessor.setCashFlowData()> Missing trade type for the Symbol [" + symbol + "]");
            }

            cashInOut = null;
            cashInOutTot = null;
        }
        catch (Exception e)
        {
            // A failure in the lookup chain is printed; the trade keeps its classification, but
            // its cash-flow totals may be missing or only partly applied.
            e.printStackTrace();
        }
    }

    /**
     * Pauses the calling thread; an interrupt ends the pause early and is swallowed, which leaves
     * the thread's interrupt flag cleared.
     */
    private void sleepThread(int iTime)
    {
        try
        {
            Thread.sleep(iTime);
        }
        catch (Exception e)
        {
        }
    }
}
