/*
 * Turns one delimited feed frame into market, stock, trade, index and announcement objects, then
 * queues each one's serialized frame on FromServer's frame queue. The public processFrame asks
 * feedAnalyzer to split the frame and compares the frame's sequence number with the one stored on
 * the analyzer. A frame that breaks the sequence is logged and dropped. Any other frame goes to
 * the private processFrame, which reads every tag in its own try block, so a tag that throws
 * leaves only that field unset. The market field is nulled at the end of each pass, so every frame
 * starts with a new Market.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.math.BigDecimal;
import java.util.LinkedList;

public class QATARFrameProcessor extends Thread implements FeedAnalyzerInterface {

    private FeedAnalyzer feedAnalyzer   ;

    public QATARFrameProcessor(FeedAnalyzer feedAnalyzer){
        this.feedAnalyzer =feedAnalyzer;
    }

    private Market market = null;

    /**
     * Frames of length 0 or 1 are ignored. Example with a stored number of 5: frame 6 is processed
     * and stored. Frame 7 is logged, stored as 7 and not processed. Frame 3 is logged, dropped,
     * and leaves 5 stored. A stored number of 0, or an incoming one of 0 or less, skips the check.
     */
    public void processFrame(String sFrame) {
        if (sFrame != null && sFrame.length()> 1){
            int sequence =0;

            try {
                // The getters used below read tag values that this call leaves on the analyzer, so
                // it must run before any of them.
                feedAnalyzer.disintegrateFrame(sFrame,";\n");
                sequence = feedAnalyzer.getIntValue("1");
                if (feedAnalyzer.getSequenceNo() != sequence - 1 && feedAnalyzer.getSequenceNo() > 0 &&  sequence > 0){
                    LogManager.addToServerLog("Frame out of sequence: "+ feedAnalyzer.getSequenceNo() +" < " +  sequence) ;
                    if (feedAnalyzer.getSequenceNo() < sequence){
                        feedAnalyzer.setSequenceNo(sequence);
                    }
                }else{
                    sequence = processFrame();
                    // The private method returns 0 when tag 1 is missing, which stores 0 and turns
                    // the gap check off for the next frame.
                    feedAnalyzer.setSequenceNo(sequence);
                }
            } catch (Exception e) {
                // Any parse or processing failure drops the frame after a 100 ms pause, and the
                // stored sequence number stays unchanged.
                sleepThread(100);
            }
            sFrame = null;
        }
    }

    private int processFrame(){
        Stock       stock           = null;
        Trade       trade           = null;
        Index []    indicies        = new Index[10];
        Announcement ann            = null;
        String sLine                = null;
        boolean NetChangeUpdated    = false;
        boolean PctChangeUpdated    = false;
        String marketTime           = null;
        String marketDate           = null;
        float   tradePrice          = 0f;
        int     lastTradeQuantity   = 0;

        // This is always true on entry, because the end of this method sets market to null.
        if (market == null) market = new Market();//Market Update
        market.exchange = feedAnalyzer.getExchange();
        // Appending the empty string turns the exchange code into the String field.
        market.exchangeCode =  (feedAnalyzer.getExchangeCode()) +"";

        ann = new Announcement(feedAnalyzer.getExchange());//Announcement update
        ann.exchange = feedAnalyzer.getExchange();

        int sequence = 0;
        int marketStatus = 0;
        int tickerReason = 0;
        int marketId = 0;

        try {
            // A status is taken only when tag 1002 is 510 and tag 1003 is in 600..616. Tag 1005
            // then gives the date in its first 8 characters and the time in characters 8 to 13. If
            // the value is shorter than 14 characters, the substring throws after the status is
            // already set, so time and date are left unset.
            marketId = feedAnalyzer.getIntValue("1002");
            if (marketId == 510){ //Overwrite for market status
                marketStatus = feedAnalyzer.getIntValue("1003");
                if (marketStatus >= 600 && marketStatus <= 616){
                    market.marketStatus = feedAnalyzer.getMarketStatus(marketStatus);
                    marketTime = feedAnalyzer.getValue("1005").substring(8,14);
                    marketDate = feedAnalyzer.getValue("1005").substring(0,8);
                    market.marketTime = marketTime;
                    Timer.setTime(feedAnalyzer.getExchange(), marketTime);
                    market.marketDate = marketDate;
                }else{
                    marketStatus = 0;
                }
            }
        } catch (Exception e) {
        }

        try {
            // With the default of 0, no trade is built further down, because 0 matches none of the
            // trade reasons.
            tickerReason = feedAnalyzer.getIntValue("139");
        } catch (Exception e) {//Can be missing
        }

        //####### if sequance is missing it must be ignored to avoid error
        try {
            sequence = feedAnalyzer.getIntValue("1");
        } catch (Exception e) {
        }

        stock = new Stock();//Stock
        stock.exchange = feedAnalyzer.getExchange();
        stock.currency = feedAnalyzer.getsCurrency();
        try {
            stock.symbol = feedAnalyzer.getValue("101");
            // If symbol mapping is on and the lookup yields null, the symbol becomes null and
            // every stock frame is skipped further down.
            if (feedAnalyzer.isMapSymbols()) {
                stock.symbol = (String) feedAnalyzer.getSymbolMap().get(stock.symbol);
            }
        } catch (Exception e) {
        }
        try {
            stock.turnover = feedAnalyzer.getDoubleValue("258");
        } catch (Exception e) {
        }
        try {
            stock.volume = (feedAnalyzer.getLongValue("257"));
        } catch (Exception e) {
        }
        try {
            stock.tradeDate =  feedAnalyzer.getValue("267").substring(0,8);
        } catch (Exception e) {
        }
        try {
            // The times from tag 117 replace those taken from tag 1005, and they feed the trade,
            // the market time and every index built below.
            marketTime= (feedAnalyzer.getValue("117")).substring(8,14);
            marketDate= (feedAnalyzer.getValue("117")).substring(0,8);
            stock.tradeTime = marketTime;
        } catch (Exception e) {
        }

        if (market.marketStatus == -1 && tickerReason == 371) {//A 371 trade on a new date while DSM is in status 3 or 4 sets the market status to 2
            if (MarketDataStore.getSharedInstance().getMarketStatus("DSM") == 3 || MarketDataStore.getSharedInstance().getMarketStatus("DSM") == 4 ){
                // A null marketDate, meaning neither tag 1005 nor tag 117 gave a usable date,
                // leaves the status alone.
                if (marketDate != null && !marketDate.equals(MarketDataStore.getSharedInstance().getMarketDate("DSM"))){
                    market.marketStatus = 2;
                }
            }
        }

        try {
            stock.symbolLastTradedPrice = (float) feedAnalyzer.getDoubleValue("281");
        } catch (Exception e) {
        }
        try {
            // Only a positive value reaches the stock. The same tag is read again into the local
            // tradePrice for the trade, which applies its own positive check.
            float floatValue = (float) feedAnalyzer.getDoubleValue("409");
            if (floatValue > 0){
                stock.tradePrice = floatValue;
            }
        } catch (Exception e) {
        }

        try {
            tradePrice = (float) feedAnalyzer.getDoubleValue("409");
        } catch (Exception e) {
        }

        try {
            // The long is narrowed to int. Only a positive quantity is copied to the stock, while
            // the local copy below keeps the raw value for the trade.
            int lastQty = (int)(feedAnalyzer.getLongValue("410"));
            if (lastQty > 0) {
                stock.lastTradeQuantity = lastQty;
            }
        } catch (Exception e) {
        }

        try {
            lastTradeQuantity = (int)(feedAnalyzer.getLongValue("410"));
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
        int iChangeDir = 1; //Sign + or -
        try {
            // Tag 129 carries the sign separately from the magnitudes. Example: "-" with tag 130 =
            // 1.5 gives netChange -1.5. A missing or other value keeps the sign positive.
            sChangeDir = feedAnalyzer.getValue("129");
            if (sChangeDir.equals("-")) iChangeDir = -1;
        } catch (Exception e) {
        }
        sChangeDir = null;

        try {
            stock.netChange =  (float)feedAnalyzer.getDoubleValue("130");
            stock.netChange = stock.netChange * iChangeDir;
            // These flags record whether each change tag parsed, so the trade gets 0 instead of
            // whatever the stock field holds.
            NetChangeUpdated = true;
        } catch(Exception ex) {
        }
        try {
            stock.percentChange = (float) feedAnalyzer.getDoubleValue("131");
            stock.percentChange = stock.percentChange * iChangeDir;
            PctChangeUpdated = true;
        }catch (Exception ex){
        }

        // A zero net change also zeroes a percent change that was parsed from tag 131.
        if (stock.netChange == 0) {
            //if no net change sent, pct must be set = 0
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
            // The cap is rescaled by 1000 to 2 decimals, rounding away from zero. Example: 1234561
            // gives 1234.561, which becomes 1234.57.
            stock.marketCap = (float) new BigDecimal(stock.marketCap).divide(new BigDecimal(1000),2, BigDecimal.ROUND_UP).doubleValue();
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

        // Order matters: a zero quantity clears the price, and a zero price then clears the
        // quantity. Either one being 0 leaves both at 0. Example: ask quantity 0 with price 10.5
        // ends as 0 and 0.
        if (stock.bestAskQuantity == 0) {//Must reset
            stock.bestAskPrice = 0;
        }

        if (stock.bestAskPrice == 0) {//Must reset
            stock.bestAskQuantity = 0;
        }

        if (stock.bestBidQuantity == 0) {
            stock.bestBidPrice = 0;
        }

        if (stock.bestBidPrice == 0) {
            stock.bestBidQuantity = 0;
        }

        try {
            // The market counters come from the same frame as the stock, and each stays unset when
            // its tag fails.
            market.symbolsTraded = feedAnalyzer.getIntValue("245");
        } catch(Exception ex) {
        }

        try {
            market.noOfUps = feedAnalyzer.getIntValue("413");
        } catch(Exception ex) {
        }

        try {
            market.noOfDown = feedAnalyzer.getIntValue("416");
        }catch(Exception ex) {
        }
        try {
            market.noOfNoChange = feedAnalyzer.getIntValue("419");
        } catch(Exception ex) {
        }

        try {
            market.noOfTrades = feedAnalyzer.getIntValue("242");
        } catch(Exception ex) {
        }

        try {
            market.volume = feedAnalyzer.getLongValue("243");
        } catch(Exception ex) {
        }

        try {
            market.turnover = feedAnalyzer.getDoubleValue("244");
        } catch(Exception ex) {
        }

        try {
            ann.symbol = feedAnalyzer.getValue("2000");
        } catch(Exception ex) {
        }
        try {
            ann.announcementTime = feedAnalyzer.getValue("2001");
        } catch(Exception ex) {
        }
        try {
            ann.language = feedAnalyzer.getValue("2002");
        } catch(Exception ex) {
        }
        try {
            ann.url = feedAnalyzer.getValue("2003");
        } catch(Exception ex) {
        }
        try {
            // The raw value is re-encoded with the platform charset, decoded as cp1256, and then
            // converted by UnicodeToNative. A failure at any step sets sLine to null, so that part
            // is skipped.
            sLine = UnicodeToNative.getUnicodeString(new String(feedAnalyzer.getValue("2004").getBytes(),"cp1256"));
        } catch(Exception ex) {
            sLine = null;
        }

        if (sLine != null) {
            ann.headLine = sLine;
        }
        try {
            // Tags 2005 and 2006 are appended to the headline in that order, each only when its
            // own conversion succeeded.
            sLine = UnicodeToNative.getUnicodeString(new String(feedAnalyzer.getValue("2005").getBytes(),"cp1256"));
        } catch(Exception ex) {
            sLine = null;
        }

        if (sLine != null) {
            ann.headLine = ann.headLine + sLine;
        }
        try {
            sLine = UnicodeToNative.getUnicodeString(new String(feedAnalyzer.getValue("2006").getBytes(),"cp1256"));
        } catch(Exception ex) {
            sLine = null;
        }

        if (sLine != null) {
            ann.headLine = ann.headLine + sLine;
        }

        //Trade Update and Ticker Update Same Fetch Use tickerReason to determine the Action
        if (tickerReason==371 || tickerReason == 376 || tickerReason == 379 || tickerReason == 372 ||tickerReason == 377) {
            // A trade is built only for ticker reasons 371, 372, 376, 377 and 379. It shares the
            // stock's symbol, and it copies the frame's time and date onto the market and the
            // Timer.
            trade = new Trade();
            trade.exchange = feedAnalyzer.getExchange();
            trade.exchangeCode =  (feedAnalyzer.getExchangeCode()) +"";
            trade.symbol = stock.symbol;
            // Price and quantity are copied only when positive, so zero or missing values leave
            // the Trade defaults.
            if (marketTime != null) trade.tradeTime = marketTime;

            if (tradePrice > 0) {
                trade.tradePrice = tradePrice;
            }

            if (lastTradeQuantity > 0){
                trade.tradeQuantity = lastTradeQuantity;
            }

            // The sequence comes from tag 1 and is 0 when that tag is missing.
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

            market.marketTime = marketTime;
            Timer.setTime(feedAnalyzer.getExchange(), marketTime);
            market.marketDate = marketDate;
        }

        boolean regularDepthUpdated = false;
        boolean priceDepthUpdated   = false;
        boolean specialDepthUpdated   = false;

        // The presence of tag 1100 marks a regular depth update. Ten ask levels and then ten bid
        // levels are read, each from a tag pair whose numbers step by 3. "###" is passed as the
        // third key in place of a real tag.
        if (feedAnalyzer.getTagValueStore().get("1100") != null){
            regularDepthUpdated = true;

            stock.asks = new LinkedList();
            stock.asks.add(feedAnalyzer.getBidAsk("1101","1102","###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1104","1105","###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1107","1108","###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1110","1111","###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1113","1114","###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1116","1117","###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1119","1120","###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1122","1123","###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1125","1126","###"));
            stock.asks.add(feedAnalyzer.getBidAsk("1128","1129","###"));

            stock.bids = new LinkedList();
            stock.bids.add(feedAnalyzer.getBidAsk("1132","1133","###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1135","1136","###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1138","1139","###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1141","1142","###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1144","1145","###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1147","1148","###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1150","1151","###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1153","1154","###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1156","1157","###"));
            stock.bids.add(feedAnalyzer.getBidAsk("1159","1160","###"));
        }

        // Tag 1250 marks price depth: five bid levels, then five ask levels. Each level's third
        // tag is passed as the first argument.
        if (feedAnalyzer.getTagValueStore().get("1250") != null){
            priceDepthUpdated = true;
            stock.pricebids = new LinkedList();
            stock.pricebids.add(feedAnalyzer.getBidAsk("1253", "1251", "1252"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1256", "1254", "1255"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1259", "1257", "1258"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1262", "1260", "1261"));
            stock.pricebids.add(feedAnalyzer.getBidAsk("1265", "1263", "1264"));

            stock.priceasks = new LinkedList();
            stock.priceasks.add(feedAnalyzer.getBidAsk("1269", "1267", "1268"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1272", "1270", "1271"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1275", "1273", "1274"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1278", "1276", "1277"));
            stock.priceasks.add(feedAnalyzer.getBidAsk("1281", "1279", "1280"));
        }

        // Tag 1162 marks special depth: ten ask levels, then ten bid levels, laid out like the
        // regular depth.
        if (feedAnalyzer.getTagValueStore().get("1162") != null) {
            specialDepthUpdated = true;
            stock.spasks = new LinkedList();
            stock.spasks.add(feedAnalyzer.getBidAsk("1163", "1164","###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1166", "1167","###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1169", "1170","###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1172", "1173","###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1175", "1176","###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1178", "1179","###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1181", "1182","###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1184", "1185","###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1187", "1188","###"));
            stock.spasks.add(feedAnalyzer.getBidAsk("1190", "1191","###"));

            stock.spbids = new LinkedList();
            stock.spbids.add(feedAnalyzer.getBidAsk("1194", "1195","###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1197", "1198","###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1200", "1201","###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1203", "1204","###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1206", "1207","###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1209", "1210","###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1212", "1213","###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1215", "1216","###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1218", "1219","###"));
            stock.spbids.add(feedAnalyzer.getBidAsk("1221", "1222","###"));
        }

        // Every pass tries all ten index slots from their fixed tag groups and the frame's
        // marketTime. Null slots are skipped when queuing.
        indicies[0] = (feedAnalyzer.getIndex("152", "153", "154", "160", "161", "162", "163", "164", "166", "167", "168", "169",marketTime ));
        indicies[1] = (feedAnalyzer.getIndex("170", "171", "172", "178", "179", "180", "181", "182", "184", "185", "186", "187",marketTime ));
        indicies[2] = (feedAnalyzer.getIndex("188", "189", "190", "196", "197", "198", "199", "200", "202", "203", "204", "205",marketTime ));
        indicies[3] = (feedAnalyzer.getIndex("206", "207", "208", "214", "215", "216", "217", "218", "220", "221", "222", "223",marketTime ));
        indicies[4] = (feedAnalyzer.getIndex("224", "225", "226", "232", "233", "234", "235", "236", "238", "239", "240", "241",marketTime ));
        indicies[5] = (feedAnalyzer.getIndex("500", "501", "502", "509", "510", "511", "512", "513", "515", "516", "517", "518",marketTime ));
        indicies[6] = (feedAnalyzer.getIndex("600", "601", "602", "609", "610", "611", "612", "613", "615", "616", "617", "618",marketTime ));
        indicies[7] = (feedAnalyzer.getIndex("700", "701", "702", "709", "710", "711", "712", "713", "715", "716", "717", "718",marketTime ));
        indicies[8] = (feedAnalyzer.getIndex("800", "801", "802", "809", "810", "811", "812", "813", "815", "816", "817", "818",marketTime ));
        indicies[9] = (feedAnalyzer.getIndex("900", "901", "902", "909", "910", "911", "912", "913", "915", "916", "917", "918",marketTime ));


        String sData = null;
        // The market frame is queued first and on every pass, whenever getFrame returns data.
        sData = market.getFrame(null,Settings.forSattelite);
        if (sData != null){
            FromServer.getFrameQueue().add(new ServerMessage(1, sData));//Market update
        }

        sData = null;
        // Stock frames need a symbol. The base frame is queued, then one frame per depth kind
        // flagged above, and the integer argument chooses the variant.
        if (stock != null && stock.symbol != null) {
            sData = stock.getFrame(null, 3,Settings.forSattelite, false);
            if (sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));//Stock update
            }

            sData = null;
            if (regularDepthUpdated){
                sData = stock.getFrame(null, 7,Settings.forSattelite, false);
                if (sData != null){
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));//Stock update
                }

                sData = null;
            }

            if (priceDepthUpdated){
                sData = stock.getFrame(null, 9,Settings.forSattelite, false);
                if (sData != null ){
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));//Stock update
                }

                sData = null;
            }

            if (specialDepthUpdated){
                sData = stock.getFrame(null, 8, Settings.forSattelite,false);
                if (sData != null){
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));//Stock update
                }

                sData = null;
            }
        }

        if (trade != null){
            // The trade frame follows the stock frames, so queue order is market, stock, depth,
            // trade, indices, announcement.
            sData = trade.getFrame(10, null, Settings.forSattelite);
            if (sData != null){
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));//Trade update
            }

            sData = null;
        }

        for(int i =0;i < indicies.length;i++){
            if (indicies[i] != null) {
                sData = indicies[i].getFrame(4, null,Settings.forSattelite,true);
                if (sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));//Index update
                }

                sData = null;
            }
        }

        // An announcement is queued only when the frame gave it a URL or some headline text.
        if (ann.url != null || ann.headLine != null) {
            sData = ann.getFrame();
            if (sData != null){
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));//Announcement update
            }
            sData = null;
        }

        stock =null;
        trade =null;
        indicies=null;
        // Clearing market forces a new Market on the next pass, so values from one frame never
        // carry into the next.
        market=null;
        ann=null;
        sLine=null;
        // This value becomes the stored sequence number in the public processFrame.
        return sequence;
    }

    /**
     * An interrupt during the sleep is swallowed, and the method returns early.
     */
    private void sleepThread(int iTime){
        try{
            Thread.sleep(iTime);
        }catch (Exception e){}
    }
}
