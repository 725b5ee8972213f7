package com.pelrivo.regional.listener;

import com.pelrivo.regional.data.BidAsk;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

public abstract class TOPCACVersionTwoFrameProcessor extends Thread implements FeedAnalyzerInterface{

    // to consider various offsets in string operations
    protected int offset = 0;

    // delim to be searched in the frame of information to be processed.
    protected String delim ="";

    // decimal correction factor
    protected int decCorrFactor = 1;

    // reference to the feed analyser which created this class
    private FeedAnalyzer feedAnalyzer;

    // current market information
    protected Market market = null;

    // stock list itself ...
    protected Hashtable<String,Stock> stockHash = null;

    // index list itself ...
    private Hashtable<String,Index> indexHash = null;

    private String invalidFrame = null;
    private String discardedSymbolslist[] ;

    //Hashtable that holds the last trade date for each symbol
    private Hashtable<String, String> stockLastTradedDatesList = null;
    //flag to check the market had opened at least one for the day.
    private boolean isMarketAlreadyOpenedForTheDay = false;

    private SimpleDateFormat HHMMSSFormatGMT;
    SimpleDateFormat HHMMSSFormatLocal;
    protected TOPCACVersionTwoFrameProcessor(FeedAnalyzer feedAnalyzer) {
        this.feedAnalyzer = feedAnalyzer;
        stockHash = new Hashtable<String, Stock>();
        indexHash = new Hashtable<String, Index>();
        decCorrFactor = Settings.decimalCorrFactor;
        if(Settings.isSymbolsDiscarded)
            discardedSymbolslist = Settings.symbolsToBeDiscarded.split(",");

        HHMMSSFormatGMT = new SimpleDateFormat("HHmmss");
        HHMMSSFormatLocal = new SimpleDateFormat("HHmmss");
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        stockLastTradedDatesList = (Hashtable<String, String>)Listener.getLastTradeDatesHash().clone();
        offset = 25;
        delim = String.valueOf('\u0001');
        HHMMSSFormatLocal.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public void processFrame(String sFrame) {

        String sData = null;
        String strMessageType = null;
        boolean priceDepthUpdated = false;
        boolean regularDepthUpdated = true;
        int indexStart = 0;
        // to pump to clients
        Trade trade = null;
        Stock stock = null;
        Index index = null;

        byte dataArray[] = sFrame.getBytes();

        // check for valid length string
        if(dataArray.length < 20) {
            if (invalidFrame == null) {
                invalidFrame = sFrame;
            } else {
                invalidFrame = invalidFrame.concat(sFrame);
                LogManager.addToServerLog("Frame is too short :" + sFrame + " Appended to the prev frame");
            }
            return;
        } else if (dataArray.length > 20) {
            if (invalidFrame != null) {
                sFrame = invalidFrame.concat(sFrame);
                invalidFrame = null;
            }

            indexStart = sFrame.indexOf(delim);
            if (indexStart >= 0) {
                try {
                    sFrame = sFrame.substring(indexStart);
                } catch (Exception e) {
                    LogManager.addToServerLog("Cannot substring frame : " + sFrame);
                }
            } else {
                LogManager.addToServerLog("Frame has NO delim : " + sFrame);
            }
        }

        try {
            strMessageType = sFrame.substring(offset + 17 + 25, offset + 21 + 25);
        } catch (Exception e) {
            return;
        }

        if(market == null) {
            market = new Market(decCorrFactor);
        }

        try {
            market.marketTime = getMktTime(sFrame);
            market.marketDate = getCurrentDate();
        } catch (Exception e) {
        }

        Timer.setTime(feedAnalyzer.getExchange(), market.marketTime);

        if (strMessageType.equals("0002")) { // trade

            trade = new Trade(decCorrFactor);
            stock = getStock(sFrame);
            if(stock == null) {
                return;
            }

            setTradeDetails(trade, stock,sFrame);

        } else if (strMessageType.equals("0003")) { // price details

            stock = getStock(sFrame);
            if(stock == null) {
                return;
            }
            setPriceDetails(stock,sFrame);

        } else if (strMessageType.equals("00B1")) { // market indices

            index = getIndex(sFrame);
            if(index == null){
                return;
            }
            setIndexDetails(index,sFrame);

        } else if (strMessageType.equals("0053")) { // market Symbol info

            stock = getStock(sFrame);
            if(stock==null){
                return;
            }

            setSymbolCharacteristics(stock,sFrame);
            if (!stockHash.containsKey(stock.symbol)) {
                stock = null;
            }

        }  else if (strMessageType.equals("0001")) { // opening trade

            trade = new Trade(decCorrFactor);
            stock = getStock(sFrame);
            if(stock == null) {
                return;
            }
            setOpeningTradeDetails(trade,stock,sFrame);

        }  else if (strMessageType.equals("0037")) { // min / max prices

            stock = getStock(sFrame);
            if(stock == null) {
                return;
            }
            setMinMaxPrices(stock,sFrame);

        } else if (strMessageType.equals("0004")) { //Best Bid Ask with Quantity and split orders

            stock = getStock(sFrame);
            if(stock==null){                return;             }

            if (!stock.isBidAskArrayInitialized) {
                stock.initBidAskArray();
                stock.isBidAskArrayInitialized=true;
            }
            setBestLimitUpdates(stock,sFrame);
            priceDepthUpdated = true;
            setBestBidAskInfo(stock);

        } else if (strMessageType.equals("0016")){ // market Status
            changeMarketStatus(sFrame);
        } else if (strMessageType.equals("0030")){ // Opening price

            stock = getStock(sFrame);
            if(stock == null) {
                return;
            }
            setOpenPrice(stock,sFrame);
        }

        if (stock != null) {

            //pump quote for individual symbols
            sData = stock.getFrame(null, 3, Settings.forSattelite, false);
            if(sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;

            //pump regular depth updates
            if (regularDepthUpdated) {
                sData = stock.getFrame(null, 7, Settings.forSattelite, false);
                if(sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }

            //pump price depth updates
            if (priceDepthUpdated) {
                sData = stock.getFrame(null, 9, Settings.forSattelite, false);
                if(sData != null) {
                    FromServer.getFrameQueue().add(new ServerMessage(1, sData));
                }
                sData = null;
            }
        }

        if (index != null) {
            sData = index.getFrame(4, null, Settings.forSattelite, false);
            if(sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }

        if (trade != null) {
            //pump trades
            sData = trade.getFrame(10, null, Settings.forSattelite);
            if(sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }

        if (market != null) {
            if (market.exchange == null) {
                market.exchange = feedAnalyzer.getExchange();
            }

            sData = market.getFrame(null, Settings.forSattelite);
            if(sData != null) {
                FromServer.getFrameQueue().add(new ServerMessage(1, sData));
            }
            sData = null;
        }

        trade = null;
        stock = null;
        index = null;

    }

    private void setIndexDetails(Index index, String sFrame){
        float finalValue = 0;
        String sign = "+";
        int priceFormat = 2;

        try{
            index.indexTime = sFrame.substring(offset + 36, offset + 42);
            //index value - last index value
            try{
                priceFormat = Integer.parseInt(sFrame.substring(offset + 170, offset + 171));
            }catch( NumberFormatException nfe){
                priceFormat = 2;
            }
            String price = sFrame.substring(offset + 171, offset + 180 - priceFormat);
            String decimal = sFrame.substring(offset + 180 - priceFormat, offset + 180);

            finalValue = Float.parseFloat(price + "." + decimal);
            index.indexValue = finalValue*decCorrFactor;
            if (index.isOpenValueSet==false){
                index.indexOpen = index.indexValue;
                index.isOpenValueSet = true;
            }
            price = null;
            decimal = null;
            //index high
            try{
                priceFormat = Integer.parseInt(sFrame.substring(offset + 180, offset + 181));
            } catch( NumberFormatException nfe){
                priceFormat = 2;
            }
            price = sFrame.substring(offset + 181, offset + 190 - priceFormat);
            decimal = sFrame.substring(offset + 190 - priceFormat, offset + 190);

            try {
                index.indexHigh = Float.parseFloat(price + "." + decimal)*decCorrFactor;
            } catch (Exception e) {
                setIndexHighLow(index,index.indexValue);
            }
            price = null;
            decimal = null;
            //index low
            try{
                priceFormat = Integer.parseInt(sFrame.substring(offset + 190, offset + 191));
            } catch( NumberFormatException nfe){
                priceFormat = 2;
            }
            price = sFrame.substring(offset + 191, offset + 200 - priceFormat);
            decimal = sFrame.substring(offset + 200 - priceFormat, offset + 200);
            try {
                index.indexLow = Float.parseFloat(price + "." + decimal)*decCorrFactor;
            } catch (Exception e) {
                setIndexHighLow(index,index.indexValue);
            }
            price = null;
            decimal = null;
            //net/pct change
            calculateChange(sFrame, index);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void calculateChange(String sFrame, Index index) {
        float prevClose;
        String sign = sFrame.substring(offset + 97, offset + 98);
        String price = sFrame.substring(offset + 98, offset + 103 - 2);
        String decimal = sFrame.substring(offset + 103 - 2, offset + 103);
        index.netChange = Float.parseFloat(price + "." + decimal);
        index.netChange = index.netChange*decCorrFactor;
        if(sign.equals("-")){
            index.netChange = index.netChange*-1;
        }
        prevClose = index.indexValue-index.netChange;
        index.adjPrevClosed = prevClose;
        index.pcntChange = index.netChange/prevClose * 100 * decCorrFactor;
    }

    private void setBestBidAskInfo(Stock stock){

        BidAsk ask;
        BidAsk bid;
        if(stock.pricebids.size() > 0) {
            bid = stock.pricebids.get(0);
            stock.bestBidPrice = bid.price;
            stock.bestBidQuantity = bid.quantity;
            bid = null;
        } else {
            stock.bestBidPrice = 0;
            stock.bestBidQuantity = 0;
        }

        if (stock.priceasks.size() > 0) {
            ask = stock.priceasks.get(0);
            stock.bestAskPrice = ask.price;
            stock.bestAskQuantity = ask.quantity;
            ask = null;
        } else {
            stock.bestAskPrice = 0;
            stock.bestAskQuantity = 0;
        }

        //derive the total bid/ask quantities
        stock.totalBidQty = 0;
        for (int i = 0; i < stock.pricebids.size(); i++) {
            try {
                bid = stock.pricebids.get(i);
                stock.totalBidQty = stock.totalBidQty + bid.quantity;
            } catch (Exception e) {
            }
        }
        stock.totalAskQty = 0;
        for (int i = 0; i < stock.priceasks.size(); i++) {
            try {
                bid = stock.priceasks.get(i);
                stock.totalAskQty = stock.totalAskQty + bid.quantity;
            } catch (Exception e) {
            }
        }
    }

    private void setBestLimitUpdates(Stock stock, String sFrame) {

        int noofupdates = 0;
        String[] positionarray = null;
        int position;
        String startDataFrameChar = null;
        String bidprice = null;
        String decimalnumbers = null;
        int bidprice_len = 0;
        BidAsk bid;
        BidAsk ask;

        try {
            startDataFrameChar = sFrame.substring(offset + 52, offset + 53);
        } catch (Exception e) {
            startDataFrameChar = "";
        }
        if (!startDataFrameChar.equalsIgnoreCase("B")) {
            return;
        }

        positionarray = new String[5];
        try {
            noofupdates = calculateNoOfUpdates(sFrame.substring(offset + 59, offset + 65), positionarray);
        } catch (Exception e) {
        }

        // each update block is 62 characters long
        for (int j = 0; j < noofupdates; j++) {

            position = -1;
            bid = new BidAsk();

            String strFormat;

            try {
                strFormat = sFrame.substring(offset + j * 62 + 81, offset + j * 62 + 82);

                if ((strFormat != null) && (!strFormat.equals(" ")) && (!strFormat.equals("D")) && (!strFormat.equals("")) ) {
                    try {
                        bidprice_len = Integer.parseInt(strFormat);
                    } catch (Exception e) {
                    }
                } else {
                    bidprice_len = 3;
                }
                bidprice = sFrame.substring(offset + j * 62 + 82, offset + j * 62 + 95 - bidprice_len);

                decimalnumbers = sFrame.substring(offset + j * 62 + 95 - bidprice_len, offset + j * 62 + 95);

                position = getPositionOfUpdate(positionarray);

                if (decimalnumbers == null || decimalnumbers.equals("") || decimalnumbers.equals(" ")) {
                    decimalnumbers = "0";
                }
                if (Float.parseFloat(bidprice + "." + decimalnumbers) > 0) {
                    bid.price = Float.parseFloat(bidprice + "." + decimalnumbers)*decCorrFactor;
                    bid.quantity = Integer.parseInt(sFrame.substring(offset + j * 62 + 65, offset + j * 62 + 77));
                    bid.splits = Integer.parseInt(sFrame.substring(offset + j * 62 + 77, offset + j * 62 + 81));
                    stock.lastBidPrice = bid.price;
                    stock.lastBidQty = bid.quantity;
                    stock.pricebids.set(position, bid);
                }
            } catch (Exception e) {
                bid.price =0;
                bid.quantity = 0;
                bid.splits =0;
            }

            ask = new BidAsk();

            try {

                strFormat = sFrame.substring(offset + j * 62 + 95, offset + j * 62 + 96);
                if ((strFormat != null) && (!strFormat.equals(" ")) && (!strFormat.equals("D")) && (!strFormat.equals("")) ) {
                    try {
                        bidprice_len = Integer.parseInt(strFormat);
                    } catch (Exception e) {
                    }
                } else {
                    bidprice_len = 3;
                }
                bidprice = sFrame.substring(offset + j * 62 + 96, offset + j * 62 + 109 - bidprice_len);
                decimalnumbers = sFrame.substring(offset + j * 62 + 109 - bidprice_len, offset + j * 62 + 109);
                if (decimalnumbers == null || decimalnumbers.equals("") || decimalnumbers.equals(" ")) {
                    decimalnumbers = "0";
                }
                if (Float.parseFloat(bidprice + "." + decimalnumbers) > 0) {
                    ask.price = Float.parseFloat(bidprice + "." + decimalnumbers)*decCorrFactor;
                    ask.quantity = Integer.parseInt(sFrame.substring(offset + j * 62 + 113, offset + j * 62 + 125));
                    ask.splits = Integer.parseInt(sFrame.substring(offset + j * 62 + 109, offset + j * 62 + 113));
                    stock.lastAskPrice = ask.price;
                    stock.lastAskQty = ask.quantity;
                    stock.priceasks.set(position, ask);
                }
            } catch (Exception e) {
                ask.price = 0;
                ask.splits = 0;
                ask.quantity = 0;
            }
        }

        positionarray = null;
        startDataFrameChar = null;
        bidprice = null;
        decimalnumbers = null;
    }

    private int getPositionOfUpdate(String[] positionarray) {
        int x = -1;
        for (int i = 0; i < positionarray.length; i++) {
            if (positionarray[i].equalsIgnoreCase("1")) {
                positionarray[i] = "0";
                return i;
            }
        }
        return x;
    }

    private int calculateNoOfUpdates(String change,
                                     String[] positionsarray) {
        char[] changearray = null;
        int count = 0;
        changearray = change.toCharArray();

        for (int i = 0; i < changearray.length - 1; i++) {
            if (changearray[i] == '1') {// change for the indicator
                count++;
                positionsarray[i] = "1";
            } else {
                positionsarray[i] = "0";
            }
        }
        return count;
    }

    private void setIOTradeDetails(Trade trade,Stock stock,String sFrame){
        trade.exchange = feedAnalyzer.getExchange();
        trade.exchangeCode = feedAnalyzer.getExchangeCode()+"";
        trade.symbol = stock.symbol;
        trade.tradeTime = market.marketTime;
        stock.tradeTime = trade.tradeTime;

        if (stock.noOfTrades < 0) {
            stock.noOfTrades = 0;
        }
        stock.noOfTrades++;

        if(stock.isOpenPriceSet==false) {
            stock.todaysOpen = stock.tradePrice;
            stock.isOpenPriceSet = true;
        }

        setHighLowPrices(stock,stock.tradePrice);

        if(stock.turnover == -1){
            stock.turnover = 0;
        }
        stock.turnover = stock.turnover + stock.tradePrice*trade.tradeQuantity;

        if (stock.volume == -1) {
            stock.volume = 0;
        }

        stock.volume = stock.volume + trade.tradeQuantity;

        if(stock.noOfTrades > 0){
            stock.avgTradeVolume = (int)(stock.volume/stock.noOfTrades);
        } else {
            stock.avgTradeVolume = -1;
        }

        if(stock.volume > 0){
        stock.avgTradePrice = (float) (stock.turnover/stock.volume);
        } else{
         stock.avgTradePrice = -1;
        }
        stock = null;
    }

    private void setOpeningTradeDetails(Trade trade,Stock stock,String sFrame) {

        String price = "0";
        String decimal = "0";
        String sign = "+";
        int priceFormat=0;

        trade.exchange = feedAnalyzer.getExchange();
        trade.exchangeCode = feedAnalyzer.getExchangeCode()+"";
        trade.symbol = stock.symbol;
        trade.tradeTime = market.marketTime;
        stock.tradeTime = trade.tradeTime;
        stock.tradeDate = getLastTradeDate(stock.symbol, sFrame);
        if (stock.noOfTrades < 0) {
            stock.noOfTrades = 0;
        }
        stock.noOfTrades++;

        if (market.noOfTrades < 0) {
            market.noOfTrades = 0;
        }
        market.noOfTrades++;

        try {
            //Auction Price
            priceFormat = Integer.parseInt(sFrame.substring(offset + 64, offset + 65));

            price = sFrame.substring(offset + 65, offset + 78 - priceFormat);

            decimal = sFrame.substring(offset + 78 - priceFormat, offset + 78);

             trade.tradePrice = Float.parseFloat(price + "." + decimal);
             trade.tradePrice = trade.tradePrice*decCorrFactor;

             stock.prevTradePrice = stock.tradePrice;
             stock.tradePrice = trade.tradePrice;

        } catch (Exception e) {}

        if(stock.isOpenPriceSet==false) {
            stock.todaysOpen = stock.tradePrice;
            stock.isOpenPriceSet = true;
        }

        //calculate the  trade details like high and  low
        setHighLowPrices(stock,stock.tradePrice);

        //Auction Quantity
        try{
            trade.tradeQuantity = Integer.parseInt(sFrame.substring(offset + 52, offset + 64));
            stock.lastTradeQuantity = trade.tradeQuantity;
            if (market.volume < 0) {
                market.volume = 0;
            }

            market.volume = market.volume + trade.tradeQuantity;

            if (market.turnover < 0) {
                market.turnover = 0;
            }

            market.turnover = market.turnover + trade.tradePrice * trade.tradeQuantity;
        } catch (NumberFormatException nfe){}

        if (stock.turnover < 0) {
            stock.turnover = 0;
        }

        stock.turnover = stock.turnover + stock.tradePrice*trade.tradeQuantity;

        if (stock.volume < 0) {
            stock.volume = 0;
        }

        stock.volume = stock.volume + trade.tradeQuantity;

        if(stock.noOfTrades > 0){
            stock.avgTradeVolume = (int)(stock.volume/stock.noOfTrades);
        } else {
            stock.avgTradeVolume = -1;
        }

        if(stock.volume > 0){
        stock.avgTradePrice = (float) (stock.turnover/stock.volume);
        } else{
         stock.avgTradePrice = -1;
        }

        sign = sFrame.substring(offset + 106, offset + 107);
        try{
            String priceChangeFormatTmp = sFrame.substring(offset + 234, offset + 235);
            if(priceChangeFormatTmp.equalsIgnoreCase("D")){
                priceFormat = 3;
            }
            else if ( priceChangeFormatTmp.equalsIgnoreCase("C")){
                priceFormat = 2;
            } else {
                priceFormat = Integer.parseInt(priceChangeFormatTmp);
            }
            price = sFrame.substring(offset + 235, offset + 248 - priceFormat);
            decimal = sFrame.substring(offset + 248 - priceFormat, offset + 248);

        }catch(Exception e){}

        try {
            float percentChange = Float.parseFloat(price + "." + decimal);

            if(sign.equals("-")) {
                percentChange = percentChange  * -1;
            }

            stock.previousClosed = calculatePrevClose(percentChange, stock.tradePrice);

            float netChange = stock.previousClosed*percentChange/100;//calculate the net change from the percentage change
            percentChange = percentChange*decCorrFactor;

            trade.netChange = netChange;
            trade.percentChange = percentChange;
            setChangeValues(stock, netChange, percentChange);

        }catch(NumberFormatException nfe){}

        setCashflowDetails(trade,stock);

        sign = null;
        price = null;
        decimal = null;
        sign = null;

        stock = null;
        calculateMarketSummary();
    }

    private void setPriceDetails(Stock stock,String sFrame){
    }

    private void setSymbolCharacteristics(Stock stock,String sFrame){
        float prevClosed = 0;
        int priceFormat=0;

        try{
            //To get the previous close from the 0053 message.
            String priceFormatStr = sFrame.substring(offset + 333, offset + 334);
            try{
                priceFormat = Integer.parseInt(priceFormatStr);
            } catch(NumberFormatException nfe){
                if ( priceFormatStr.equals("D") || priceFormatStr.equals(" ")
                        || priceFormatStr.equals("") ){
                    priceFormat = 3;
                }
            }

            String price = sFrame.substring(offset + 334, offset + 347 - priceFormat);
            String decimal = sFrame.substring(offset + 347 - priceFormat, offset + 347);
            prevClosed = Float.parseFloat(price + "." + decimal);
            prevClosed = prevClosed *decCorrFactor;
            if (prevClosed != 0) {
                stock.previousClosed = prevClosed;
            }
        } catch(Exception e){
            return;
        }

        if(Settings.symbolsToBeDiscarded != null && isInvalidSymbol(stock.symbol.trim())){
            LogManager.addToServerLog("Symbol Discarded:"+stock.symbol);
            stockHash.remove(stock.symbol);
            return;
        }

    }

    private void setTradeDetails(Trade trade, Stock stock, String sFrame) {
        String price;
        String decimal;
        String sign;
        String symbol = null;
        int cumQty=0;//cumulative trade quantity. this is for stock level
        int priceFormat=0;
        int priceChangeFormat=0;
        String priceChangeFormatTmp = null;

        if (stock.noOfTrades < 0) {
            stock.noOfTrades = 0;
        }
        stock.noOfTrades++;

        if (market.noOfTrades < 0) {
            market.noOfTrades = 0;
        }
        market.noOfTrades++;

        if (isMarketAlreadyOpenedForTheDay == false) {
            market.marketStatus = 2;
            isMarketAlreadyOpenedForTheDay = true;
        }

        trade.exchange = feedAnalyzer.getExchange();
        trade.exchangeCode = feedAnalyzer.getExchangeCode() + "";

        try {
            symbol = sFrame.substring(offset + 23, offset + 28);
        } catch (Exception e) {
            LogManager.addToServerLog("TOPCACVersionTwoFrameProcessor : setTradeDetails() Exception in getting symbol " + e);
            return;
        }
        trade.symbol = symbol;
        try {
            trade.tradeTime = market.marketTime;
            stock.tradeTime = trade.tradeTime;
            stock.tradeDate = getLastTradeDate(stock.symbol, sFrame);
        } catch (Exception e) {
            LogManager.addToServerLog("TOPCACVersionTwoFrameProcessor : setTradeDetails() Exception in setting market details " + e);
            return;
        }
        try {
            // trade quantity
            trade.tradeQuantity = Integer.parseInt(sFrame.substring(offset + 52, offset + 64));
            stock.lastTradeQuantity = trade.tradeQuantity;
            if (market.volume < 0) {
                market.volume = 0;
            }

            market.volume = market.volume + trade.tradeQuantity;

            try{
                stock.volume = Long.parseLong(sFrame.substring(offset + 94, offset + 106));
            }catch(NumberFormatException nfe){
                stock.volume = -1;
            }

        } catch (NumberFormatException nfe) {}
        try {
            priceFormat = Integer.parseInt(sFrame.substring(offset + 64, offset + 65));
            price = sFrame.substring(offset + 65, offset + 78 - priceFormat);
            decimal = sFrame.substring(offset + 78 - priceFormat, offset + 78);
             trade.tradePrice = Float.parseFloat(price + "." + decimal);
             trade.tradePrice = trade.tradePrice*decCorrFactor;
             stock.prevTradePrice = stock.tradePrice;
             stock.tradePrice = trade.tradePrice;
                if(stock.isOpenPriceSet==false) {
                    stock.todaysOpen = stock.tradePrice;
                    stock.isOpenPriceSet = true;
                }
        } catch (Exception e) {}

        try{cumQty = Integer.parseInt(sFrame.substring(offset + 94, offset + 106));
        }catch(Exception e){}

        if (stock.turnover == -1) {
            stock.turnover = 0;
        }
        if(stock.volume == -1){
            stock.volume=0;
        }
        //if there are no trades yet, calculate turnover from the cumulative quantity
        if(stock.noOfTrades==0) {
            stock.volume = cumQty;
            stock.turnover = stock.volume * stock.tradePrice;
        } else {
            stock.volume = cumQty;
            stock.turnover = stock.turnover + stock.tradePrice * trade.tradeQuantity;
        }
        if (market.turnover < 0) {
            market.turnover = 0;
        }

        market.turnover = market.turnover + trade.tradePrice * trade.tradeQuantity;
        try{
            priceFormat = Integer.parseInt(sFrame.substring(offset + 128, offset + 129));
            price = sFrame.substring(offset + 129, offset + 142 - priceFormat);

            decimal = sFrame.substring(offset + 142 - priceFormat, offset + 142);

            stock.low = Float.parseFloat(price + "." + decimal);
            stock.low = stock.low*decCorrFactor;

            if (stock.low <= 0) {
                setHighLowPrices(stock, stock.tradePrice);
            }
        } catch (Exception e) {
            setHighLowPrices(stock, stock.tradePrice);
        }

        try{
            priceFormat = Integer.parseInt(sFrame.substring(offset + 114, offset + 115));

            price = sFrame.substring(offset + 115, offset + 128 - priceFormat);

            decimal = sFrame.substring(offset + 128 - priceFormat, offset + 128);

            stock.high = Float.parseFloat(price + "." + decimal);
            stock.high = stock.high*decCorrFactor;

            if (stock.high <= 0) {
                setHighLowPrices(stock, stock.tradePrice);
            }

        } catch (Exception e) {
            setHighLowPrices(stock, stock.tradePrice);
        }

        if(stock.noOfTrades > 0){
            stock.avgTradeVolume = (int)(stock.volume/stock.noOfTrades);
        } else {
            stock.avgTradeVolume = -1;
        }

        if(stock.volume > 0){
         stock.avgTradePrice = (float) (stock.turnover/stock.volume);
        } else{
         stock.avgTradePrice = -1;
        }

        try{
            sign = sFrame.substring(offset + 106, offset + 107);
            priceChangeFormatTmp = sFrame.substring(offset + 264, offset + 265);
            if(priceChangeFormatTmp.equalsIgnoreCase("D")){
                priceChangeFormat = 3;
            }
            else if ( priceChangeFormatTmp.equalsIgnoreCase("C")){
                priceChangeFormat = 2;
            } else {
                priceChangeFormat = Integer.parseInt(priceChangeFormatTmp);
            }
            String priceChange = sFrame.substring(offset + 265, offset + 278 - priceChangeFormat);
            String priceChangeDecimal = sFrame.substring(offset + 278 - priceChangeFormat, offset + 278);

            float percentChange = Float.parseFloat(priceChange + "." + priceChangeDecimal);
            if(sign.equals("-")) {
                percentChange = percentChange  * -1;
            }

            stock.previousClosed = calculatePrevClose(percentChange, stock.tradePrice);
            float netChange = stock.previousClosed*percentChange/100;//calculate the net change from the percentage change
            percentChange = percentChange*decCorrFactor;

            trade.netChange = netChange;
            trade.percentChange = percentChange;
            setChangeValues(stock,netChange,percentChange);

        }catch (Exception e){}

        setCashflowDetails(trade, stock);
        calculateMarketSummary();

        sign = null;
        price = null;
        decimal = null;

        stock = null;
    }

    protected void setChangeValues(Stock stock,float netChange,float percentChange){

        stock.percentChange = percentChange;
        stock.netChange = netChange;
    }

    private void setCashflowDetails(Trade trade,Stock stock) {
        String symbol = trade .symbol;
        double tradePrice = trade.tradePrice;
        CashInOut cashInOut = null;
        CashInOut cashInOutTot = null;
        Stock mainStock = null;

        try {
            float oldTradePrice = stock.prevTradePrice;

            // get last trade information
            if(oldTradePrice <= 0) {
                oldTradePrice = stock.previousClosed;
                if(trade.tradePrice >= oldTradePrice) {
                    trade.transactionType = 'B';
                } else {
                    trade.transactionType = 'S';
                }
            } else if (stock.bestAskPrice ==0 && stock.bestBidPrice ==0){
                if (trade.tradePrice >= oldTradePrice) {
                    trade.transactionType = 'B';
                } else {
                    trade.transactionType = 'S';
                }
            } else {
                tradePrice = trade.tradePrice;
                if (stock.bestBidPrice==0) {
                    if (tradePrice == stock.bestAskPrice) {
                        trade.transactionType = 'B';
                    }
                } else if (tradePrice <=stock.bestBidPrice) {
                    trade.transactionType = 'S';
                }
                if (stock.bestAskPrice ==0) {
                    if (tradePrice == stock.bestBidPrice) {
                        trade.transactionType = 'S';
                    }
                } else if (tradePrice >= stock.bestAskPrice) {
                    trade.transactionType = 'B';
                }
                if ((tradePrice > stock.bestBidPrice) && (tradePrice < stock.bestAskPrice)){
                    if (tradePrice >= oldTradePrice) {
                        trade.transactionType = 'B';
                    } else {
                        trade.transactionType = 'S';
                    }
                }
            }

            try {
                switch (trade.transactionType) {
                    case 'B':

                        mainStock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getStockList().get(symbol);

                        if (mainStock!=null){
                            cashInOut = mainStock.cashFlowMap.get(tradePrice);
                            if (cashInOut==null) {
                                cashInOut = new CashInOut();
                                cashInOut.init();
                                cashInOut.price = tradePrice;
                                mainStock.cashFlowMap.put(tradePrice, cashInOut);
                            }

                            cashInOut.cashInNoOfOrders ++;
                            cashInOut.cashInVolume += trade.tradeQuantity;
                            cashInOut.cashInTurnover += tradePrice*trade.tradeQuantity;

                        }

                        cashInOutTot = stock.cashFlowMap.get(0D);
                        if (cashInOutTot == null) {
                            cashInOutTot = new CashInOut();
                            cashInOutTot.init();
                            cashInOutTot.price=0D;
                            stock.cashFlowMap.put(0D, cashInOutTot);
                        }
                        cashInOutTot.cashInNoOfOrders ++;
                        cashInOutTot.cashInVolume += trade.tradeQuantity;
                        cashInOutTot.cashInTurnover += tradePrice*trade.tradeQuantity;

                        break;
                    case 'S':

                        mainStock = (Stock) MarketDataStore.getSharedInstance().getExchangeDataStore(feedAnalyzer.getExchange()).getStockList().get(symbol);

                        if (mainStock!=null){
                            cashInOut = mainStock.cashFlowMap.get(tradePrice);
                            if (cashInOut==null) {
                                cashInOut = new CashInOut();
                                cashInOut.init();
                                cashInOut.price = tradePrice;
                                mainStock.cashFlowMap.put(tradePrice, cashInOut);
                            }

                            cashInOut.cashOutNoOfOrders ++;
                            cashInOut.cashOutVolume += trade.tradeQuantity;
                            cashInOut.cashOutTurnover += tradePrice*trade.tradeQuantity;

                        }

                        cashInOutTot = stock.cashFlowMap.get(0D);
                        if (cashInOutTot == null) {
                            cashInOutTot = new CashInOut();
                            cashInOutTot.init();
                            cashInOutTot.price=0D;
                            stock.cashFlowMap.put(0D, cashInOutTot);
                        }
                        cashInOutTot.cashOutNoOfOrders ++;
                        cashInOutTot.cashOutVolume += trade.tradeQuantity;
                        cashInOutTot.cashOutTurnover += tradePrice*trade.tradeQuantity;

                        break;
                    default:
                        LogManager.addToServerLog("Transaction Type not available ["+symbol+"] trade price : "+tradePrice+" oldTradePrice : " +oldTradePrice +" bestAskPrice : "+stock.bestAskPrice  +" bestBidPrice : "+stock.bestBidPrice);
                        break;
                }
                cashInOut = null;
                cashInOutTot = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private String getLastTradeDate(String symbol, String sFrame){
        String date = sFrame.substring(offset + 28, offset + 36);
        Listener.getLastTradeDatesHash().put(symbol, date);
        return stockLastTradedDatesList.get(symbol);
    }

    private void changeMarketStatus(String sFrame){
    char mktStatus = 0;
    if(market == null) {
        market = new Market(decCorrFactor);
    }

    market.exchange = feedAnalyzer.getExchange();
    market.exchangeCode = feedAnalyzer.getExchangeCode() + "";

    // process the market status only for equity related symbol groups
    if (!isEquityInformation(sFrame)) {
        return;
    }

    int prevMarketStatus = market.marketStatus;
    mktStatus = getMktStatus(sFrame);
    try{
        convertMktStatus(mktStatus);
        Timer.setTime(feedAnalyzer.getExchange(), market.marketTime);
    } catch (Exception e) {
        LogManager.addToServerLog("Exception in Market status change : "+e);
    }
    calculateLastPrice(prevMarketStatus,market.marketStatus);
}

    abstract protected void calculateLastPrice(int previousMarketStatus,int currentMarketStatus);

    private boolean isEquityInformation(String sFrame) {
        String symbolGroup = sFrame.substring(offset + 9, offset + 11);
        if (market.exchange.equalsIgnoreCase("ASE") &&
                 (symbolGroup.equals("11") || symbolGroup.equals("12") || symbolGroup.equals("13") || symbolGroup.equals("14")
                        || symbolGroup.equals("15") || symbolGroup.equals("16") || symbolGroup.equals("17")
                        || symbolGroup.equals("21") || symbolGroup.equals("23"))
                || market.exchange.equalsIgnoreCase("MSM") && symbolGroup.equals("00")
                || market.exchange.equalsIgnoreCase("DIFX") && symbolGroup.equals("00")
                || market.exchange.equalsIgnoreCase("CSE") && symbolGroup.equals("00") )
            return true;
        return false;
    }

    private void convertMktStatus(char mktStatus){
        switch (mktStatus) {
            case 'P':
                if(market.marketStatus != 2)
                    market.marketStatus = 1;
                break;
            case 'O':
                market.marketStatus = 2;
                break;
            case 'F':
                market.marketStatus = 3;
                break;
            case 'N':
                market.marketStatus = 3;
                break;
        }
    }

    private String getMktTime(String frame) throws Exception {
        String timeString = frame.substring(offset + 36, offset + 42);
        String dateString = frame.substring(offset + 28, offset + 36);
        if(dateString.trim().equals(getCurrentDate().trim())){
            try{
                return convertToGMT(timeString);
            } catch (ParseException e) {
                LogManager.addToServerLog("Fail Converting Local time ["+timeString+"] to GMT");
            }
        }
        return getGmtTime();
    }

    private String convertToGMT(String timeString) throws ParseException {

        return HHMMSSFormatGMT.format(HHMMSSFormatLocal.parse(timeString));

    }

    private String getGmtTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(calendar.getTime());
    }

    private char getMktStatus(String frame) {
        char status = 0;
        status = (char)((frame.substring(offset + 54, offset + 55)).toCharArray()[0]);
        return status;
    }

    private String getCurrentDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime()); //current date in GMT.
    }

    protected float calculatePrevClose(float percentChange, float tradePrice) {
        return (tradePrice*100)/(percentChange+100);
    }

    protected void setOpenPrice(Stock stock, String sFrame){
        String price = null;
        String decimal = null;
        int priceFormat=0;

        try{
            priceFormat =Integer.parseInt(sFrame.substring(offset + 52, offset + 53));

            price = sFrame.substring(offset + 53, offset + 66 - priceFormat);
            decimal = sFrame.substring(offset + 66 - priceFormat, offset + 66);

            stock.todaysOpen = Float.parseFloat(price + "." + decimal);
            stock.todaysOpen = stock.todaysOpen*decCorrFactor;
            stock.isOpenPriceSet = true;
        } catch (Exception e){
            stock.todaysOpen = -1;
        }

        price = null;
        decimal = null;
    }

    private void setMinMaxPrices(Stock stock, String sFrame){
        String price = null;
        String decimal = null;
        int priceFormat =0;

        try {
            priceFormat = Integer.parseInt(sFrame.substring(offset + 52, offset + 53));
            price = sFrame.substring(offset + 53, offset + 66 - priceFormat);
            decimal = sFrame.substring(offset + 66 - priceFormat, offset + 66);

            stock.maxPrice = Float.parseFloat(price + "." + decimal);
            stock.maxPrice = stock.maxPrice*decCorrFactor;
        } catch (Exception e) {
            stock.maxPrice = -1;
        }
        price = null;
        decimal = null;

        try{
            priceFormat =Integer.parseInt(sFrame.substring(offset + 66, offset + 67));

            price = sFrame.substring(offset + 67, offset + 80 - priceFormat);
            decimal = sFrame.substring(offset + 80 - priceFormat, offset + 80);

            stock.minPrice = Float.parseFloat(price + "." + decimal);
            stock.minPrice = stock.minPrice*decCorrFactor;
        } catch (NumberFormatException nfe) {
            stock.minPrice = -1;
        }
        price = null;
        decimal = null;
    }

    private Stock getStock(String sFrame) {
        Stock stock = null;
        String symbol = null;
        try {
            symbol = sFrame.substring(offset + 23, offset + 28);
        } catch (Exception e) {
            symbol = null;
        }
        if (symbol == null) {
            return null;
        }

        stock = (Stock) stockHash.get(symbol);
        if (stock == null) {
            stock = new Stock(decCorrFactor);
            stock.symbol = symbol;
            stock.exchange = feedAnalyzer.getExchange();
            stock.exchangeCode = feedAnalyzer.getExchangeCode()+"";

            stockHash.put(symbol, stock);
        }

        return stock;
    }

    private Index getIndex(String sFrame) {
        Index index = null;
        String symbol = null;
        try {
            symbol = sFrame.substring(offset + 23, offset + 28);
        } catch (Exception e) {
            symbol = null;
        }
        if (symbol == null) {
            return null;
        }

        index = (Index) indexHash.get(symbol);
        if (index == null) {
            index = new Index(decCorrFactor);
            index.symbol = symbol;
            index.exchange = feedAnalyzer.getExchange();
            index.exchangeCode = feedAnalyzer.getExchangeCode()+"";
            //adding new index to exchange
            indexHash.put(symbol, index);
        }
        return index;
    }

    private void calculateMarketSummary() {
        market.symbolsTraded=0;
        market.noOfNoChange=0;
        market.noOfUps=0;
        market.noOfDown=0;
        Stock stock = null;
        Enumeration en = stockHash.elements();
        while(en.hasMoreElements()){
            stock = (Stock)en.nextElement();
            if(stock.noOfTrades>0){
                market.symbolsTraded= market.symbolsTraded+1;
            }
            if(stock.noOfTrades>0 && stock.netChange==0){
                market.noOfNoChange= market.noOfNoChange+1;
            }
            if(stock.noOfTrades>0 && stock.netChange<0){
                market.noOfDown= market.noOfDown+1;
            }
            market.noOfUps=market.symbolsTraded-(market.noOfNoChange+market.noOfDown);
        }
    }

    private void setHighLowPrices(Stock stock,float price){
        if(price>stock.high && price>0)
            stock.high = price;
        if(price<stock.low && price>0 || stock.low == -1 && price>0)
            stock.low = price;
    }

    private void setIndexHighLow(Index index,float price){
        if(price>index.indexHigh && price>0)
            index.indexHigh = price;
        if(price<index.indexLow && price>0 || index.indexLow == -1 && price>0)
            index.indexLow = price;
    }

    private boolean isInvalidSymbol(String symbol) {
        boolean retVal = false;
        discardedSymbolslist = Settings.symbolsToBeDiscarded.split(",");
        for (int i = 0; i < discardedSymbolslist.length; i++) {
            if (discardedSymbolslist[i].trim().equalsIgnoreCase(symbol.trim())) {
                retVal = true;
            }
        }
        return retVal;
    }

}
