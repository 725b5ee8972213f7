package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.data.BestFORXQuote;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.Broker;
import com.pelrivo.regional.data.CashInOut;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.CurrencyPair;
import com.pelrivo.regional.data.FORXQuote;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.Option;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.data.VasEvent;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the in-memory state of one exchange. It writes that state either as snapshots into a
 * single client's outbox or as broadcasts through ToClients.
 */
public class ExchangeDataStore implements Serializable
{
    private SimpleDateFormat dateFormatter;
    public String exchange=null;
    public Market market = null;
    public Market oldMarket = null;
    private Hashtable<String, Stock> stockList; // Key : Symbol : value : Stock
    private Hashtable<String, Investor> investorlist; // Key : Symbol : value : Indvest
    private Hashtable<String, Option> optionList; // Key : Symbol : value : Option
    private Hashtable<String, Index> indexList;  // Key : Symbol : value : Indexs
    private Hashtable<String, ArrayList> tradeList;
    public Hashtable<String, Market> marketsList;// value : Market Object
    private Hashtable<String, ArrayList> combinedTradeList;
    private Hashtable<String, ArrayList> OHLCList; // Key : Symbol : value : OHLC
    private Hashtable<String, Board> boardList; // Key : Symbol : value : Board
    private Hashtable<String, OHLC> lastOHLCList; // Key : Symbol : value : OHLC
    private Hashtable<String,OHLC> toSendOHLCList;//Key : Symbol : value : OHLC
    private Hashtable<String, Broker> brokerList; // Key : Symbol : value : Broker
    private Hashtable<String, CurrencyPair> currencyPairList; // Key : Currency Pair : value : CurrencyPair
    private Hashtable<Integer, VasEvent> vasEventList; // Key : event id : value : VasEvent
    /**
     * Combined trade waiting to be flushed by sendData or sendCombinedTrades.
     */
    private Trade combinedTrade = null;
    private long lastCombinedTradeUpdateTime = 0;
    private boolean isRegionalExchange = true;
    private boolean isFullOrderBookBasedExchange = false;

    /**
     * sends all the stock records of this exchange over the given client
     * as the snapshot
     */
    private void sendStocks(Client client)
    {
        Enumeration en = stockList.elements();
        String sOutFrame;
        Stock stock;
        while(en.hasMoreElements())
        {
            stock = (Stock)en.nextElement();
            if(stock==null)
                continue;
            else {
                // Runs before the count check below, so that check sees the stock as it is after
                // this call.
                stock.setBidAskData(isFullOrderBookBasedExchange);
                if (!stock.exchange.equalsIgnoreCase("DGCX")) {
                    // Outside DGCX, a stock with no bids, asks or trades gets no snapshot frames.
                    // DGCX stocks are always sent.
                    if ((stock.noOfAsks == 0) && (stock.noOfBids == 0) && (stock.noOfTrades == 0)) {
                        // skip stocks with no bids, asks or trades
                        continue;
                    }
                }
            }

            // Snapshot frames go out in the order 3, 9, 21, 7, 8, and each one is skipped when its
            // frame is null.
            sOutFrame = stock.getFrame(null,3,Settings.forSattelite,false);
            if(sOutFrame!=null)
                client.addToOutBox(sOutFrame);
            sOutFrame = stock.getFrame(null,9,Settings.forSattelite,false);
            if(sOutFrame!=null)
                client.addToOutBox(sOutFrame);
            sOutFrame = stock.getFrame(null, 21, Settings.forSattelite, false);
            if (sOutFrame != null)
                client.addToOutBox(sOutFrame);
            sOutFrame = stock.getFrame(null, 7, Settings.forSattelite, false);
            if(sOutFrame!=null)
                client.addToOutBox(sOutFrame);
            sOutFrame = stock.getFrame(null, 8, Settings.forSattelite, false);
            if(sOutFrame!=null)
                client.addToOutBox(sOutFrame);
            stock = null;
            sOutFrame = null;

        }
        stock= null;
        en = null;
        sOutFrame = null;
    }

    /**
     * sends all the records of market which are updated
     */
    public void sendMarket()
    {
        Enumeration en = null;
        Market marketObj= null;
        String sOutFrame = null;
        if(this.market==null)
            return;
        // Nothing goes out until market.isUpdated is set, and the flag is cleared here after one
        // send.
        if(market.isUpdated){
            // The change frame is built against oldMarket before oldMarket is replaced by the
            // clone below. Reversing these steps would compare the market against a copy of
            // itself.
            sOutFrame = market.getFrame(oldMarket,Settings.forSattelite);
            if(sOutFrame!=null) {
                // Message type 5 carries the change frame for this exchange's market. Every market
                // in marketsList is then sent with no baseline as type 20.
                ToClients.getSharedInstance().add(new ClientMessage(5, exchange, null, sOutFrame, 0));
            }
            try {
                // If cloning fails the previous baseline is kept, so the next change frame is
                // built against that older copy.
                oldMarket = (Market) market.clone();
            }
            catch(Exception e) {}
            market.isUpdated = false;
            try {
                en = marketsList.elements();
                while(en.hasMoreElements()) {
                    marketObj = (Market)en.nextElement();
                    if(marketObj==null)
                        continue;

                    sOutFrame = marketObj.getFrame(null, Settings.forSattelite);
                    if(sOutFrame !=null){
                        ToClients.getSharedInstance().add(new ClientMessage(20,exchange,null,sOutFrame,0));
                    }
                    marketObj = null;
                    sOutFrame = null;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        }
        sOutFrame = null;
    }

    /**
     * Sends all the market related records
     */
    private void sendMarket(Client client) {
        Enumeration en = null;
        Market marketObj= null;

        if(market!=null) {
            // Non-regional exchanges stamp the current date on the market before the snapshot, so
            // dateFormatter must be set for them.
            if(!isRegionalExchange)
                market.marketDate = dateFormatter.format(new Date(System.currentTimeMillis()));
            String sOutFrame = market.getFrame(null,Settings.forSattelite);
            if(sOutFrame!=null && client!=null){
                client.addToOutBox(sOutFrame);
            }
        }
        String sOutFrame = null;
        try {
            en = marketsList.elements();
            while(en.hasMoreElements()) {
                marketObj = (Market)en.nextElement();
                if(marketObj ==null)
                    continue;
                sOutFrame = marketObj.getFrame(null,Settings.forSattelite);
                if(sOutFrame!=null && client!=null){
                    client.addToOutBox(sOutFrame);
                }
                marketObj = null;
                sOutFrame = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void sendData(){
        long tCur = System.currentTimeMillis();
        Enumeration en = null;
        // A pending combined trade is flushed once 900 ms pass since lastCombinedTradeUpdateTime.
        // sendCombinedTrades uses 100 ms for the same flush.
        if((tCur-lastCombinedTradeUpdateTime)>=900){
            if(combinedTrade!=null)
                addCombinedTrade(combinedTrade);
            // if its combined trade with 0 values then following line with clear this
            combinedTrade=null;
        }
        // OHLC records pass through two stages timed on lastUpdatedTime: 60000 ms quiet in
        // lastOHLCList, then 900 ms in toSendOHLCList, before addOHLC stores them.
        en = lastOHLCList.elements();
        OHLC ohlc;
        /*
         * Check whether the last OHLC has waited long enough;
         * if so move it to the to-send OHLC list
         */
        while(en.hasMoreElements()){
            ohlc = (OHLC)en.nextElement();
            if(ohlc==null)
                continue;
            if((tCur-ohlc.lastUpdatedTime)>=60000){
                // Hashtable's elements() enumeration is not fail-fast, so removing entries during
                // this walk does not throw; an iterator over values() would throw
                // ConcurrentModificationException here. The entry must be keyed by its own
                // ohlc.symbol for this remove to find it.
                lastOHLCList.remove(ohlc.symbol);
                toSendOHLCList.put(ohlc.symbol,ohlc);
            }
            ohlc = null;
        }
        /*
         * Check whether the to-send OHLC has waited long enough;
         * if so add it to the OHLC list
         */
        en = toSendOHLCList.elements();
        // An entry moved by the loop above has already waited at least 60000 ms, so it also passes
        // this 900 ms check and reaches addOHLC in the same call.
        while(en.hasMoreElements()){
            ohlc = (OHLC)en.nextElement();
            if(ohlc==null)
                continue;
            if((tCur-ohlc.lastUpdatedTime)>=900){
                toSendOHLCList.remove(ohlc.symbol);
                addOHLC(ohlc);
            }
            ohlc = null;
        }
        // Broadcasts run after the OHLC moves, in the order market, stocks, indices, investors,
        // brokers, quotes, VAS events.
        sendMarket();
        sendStocks();
        sendIndex();
        sendInvest();
        sendBroker();
        sendQuote();
        sendVasEvents();

        en = null;
        ohlc = null;
    }

    private void sendStocks(int iMsgType, Client client, String sSymbol){
        String sOutFrame;
        Stock stock;
        // A null or unknown symbol sends nothing. The index, investor, board and option lookups
        // below behave the same way.
        if(sSymbol!=null) {
            stock = stockList.get(sSymbol);
            if (stock == null) {
                return;
            }
            sOutFrame = stock.getFrame(null, iMsgType, Settings.forSattelite, false);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        stock = null;
        sOutFrame = null;
    }

    private void sendIndex(Client client,String sSymbol, int iMsgType){
        Index index;
        String sOutFrame;
        if(sSymbol!=null) {
            index = indexList.get(sSymbol);
            if (index == null) {
                return;
            }
            sOutFrame = index.getFrame(iMsgType, null, Settings.forSattelite,false);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        index = null;
        sOutFrame = null;
    }

    private void sendInvest(Client client, String sSymbol, int iMsgType){
        Investor invest;
        String sOutFrame;
        if(sSymbol!=null) {
            invest = investorlist.get(sSymbol);
            if (invest == null) {
                return;
            }
            sOutFrame = invest.getFrame(null);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        invest = null;
        sOutFrame = null;
    }

    private void sendBoard(Client client, String sSymbol, int iMsgType){
       Board board;
       String sOutFrame;
       if(sSymbol!=null) {
           board = boardList.get(sSymbol);
           if(board == null) {
               return;
           }
           sOutFrame = board.getFrame(null);
           if (sOutFrame != null && client != null) {
               client.addToOutBox(sOutFrame);
           }
       }
       board = null;
       sOutFrame = null;
    }

    private void sendOption(Client client, String sSymbol) {
        if(sSymbol!=null) {
            Option option = optionList.get(sSymbol);
            if(option == null)
                return;
            String sOutFrame = option.getFrame(null, Settings.forSattelite,false);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        Option option = null;
        String sOutFrame = null;
    }

    private void sendOHLC(Client client,String sSymbol,String reqestInstType){
        // Non-regional exchanges read intraday OHLC from the database, and only on an
        // authenticating server or remote CM. Otherwise nothing is sent.
        if(!(isRegionalExchange)){
            if(Settings.isAuthenticatingServer||Settings.isRemoteCM){
                 sendIntradayOHLCFromDB(client,sSymbol,reqestInstType);
            }
        }
        else{
        ArrayList OHLCs;
        OHLC ohlc;
        String sOutFrame;
        if(sSymbol!=null) {
            OHLCs = OHLCList.get(sSymbol);
            if (null == OHLCs) {
                return;
            }
            // Every stored OHLC record for the symbol is sent, in list order.
            for (int i = 0; i < OHLCs.size(); i++) {
                ohlc = (OHLC) OHLCs.get(i);
                sOutFrame = ohlc.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null && client != null) {
                    client.addToOutBox(sOutFrame);
                }
                sOutFrame = null;
                ohlc = null;
            }
        }
        ohlc = null;
        sOutFrame = null;
        OHLCs = null;
       }
    }

    private void sendTrades(Client client,String sSymbol){
        // Only client types 3 and 9 get the trade snapshot.
        if(client.getClientType() !=3 && client.getClientType() !=9)
            return;
        ArrayList trades;
        Trade trade;
        String sOutFrame;
        if(sSymbol!=null) {
            trades = tradeList.get(sSymbol);
            if (null == trades) {
                return;
            }
            // Only the latest trade, at the end of the list, is sent, so the list must hold at
            // least one trade.
            trade = (Trade) trades.get(trades.size() - 1);
            sOutFrame = trade.getFrame(10, null, Settings.forSattelite);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        trade = null;
        sOutFrame = null;
        trades = null;
    }

    private void sendCombinedTrades(Client client,String sSymbol){
        ArrayList trades;
        Trade trade;
        String sOutFrame;
        if(sSymbol!=null) {
            trades = combinedTradeList.get(sSymbol);
            if (null == trades) {
                return;
            }
            // Only the latest combined trade is sent, as frame type 2, so the list must hold at
            // least one trade.
            trade = (Trade) trades.get(trades.size() - 1);
            sOutFrame = trade.getFrame(2, null, Settings.forSattelite);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        trade = null;
        sOutFrame = null;
        trades = null;
    }

    public void sendCombinedTrades(){
        long now = System.currentTimeMillis();

        // combinedTrade is cleared whenever the 100 ms have passed, whether or not there was one
        // to flush.
        if((now-lastCombinedTradeUpdateTime) >= 100){
            if(combinedTrade!=null){
                addCombinedTrade(combinedTrade);
            }
            // if its combined trade with 0 values then following line with clear this
            combinedTrade=null;
        }
    }

    private void sendBroker(){
        Enumeration en = null;
        Broker brokerObj= null;
        String sOutFrame = null;

        if(brokerList==null){
            return;
        }
        try {
            en = brokerList.elements();
            while(en.hasMoreElements()) {
                brokerObj = (Broker)en.nextElement();
                if(brokerObj==null)
                    continue;

                sOutFrame = brokerObj.getFrame(null, Settings.forSattelite,-1);
                if(sOutFrame !=null){
                    // Each broker goes out as message type 100, keyed by its symbol.
                    ToClients.getSharedInstance().add(new ClientMessage(100,exchange,brokerObj.symbol,sOutFrame,0));
                }
                brokerObj = null;
                sOutFrame = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        sOutFrame = null;
    }

    private void sendQuote(){
        Enumeration en = null;
        CurrencyPair currencyPair= null;
        String sOutFrame = null;
        List<FORXQuote> quoteList;
        if(currencyPairList==null){
            return;
        }
        try {
            en = currencyPairList.elements();
            while(en.hasMoreElements()) {
                currencyPair = (CurrencyPair)en.nextElement();
                if(currencyPair==null)
                    continue;
                quoteList = currencyPair.getAllFORXQuote();
                if (quoteList != null) {
                    for (int i = 0; i < quoteList.size(); i++) {
                        FORXQuote quote = quoteList.get(i);
                        // Broadcast quotes use frame type 106 and go out as message type 3. Only
                        // ordinary quotes pass the extra null and 14 arguments; best quotes do
                        // not.
                        sOutFrame = quote.getFrame(null, 106);
                        if (sOutFrame != null) {
                            ToClients.getSharedInstance().add(new ClientMessage(3, exchange,quote.currencyPair, sOutFrame, 0, null, 14));
                        }
                        quote = null;
                    }
                }
                List<BestFORXQuote> bestQuoteList = currencyPair.getAllBestFORXQuote();
                if (bestQuoteList != null) {
                    for (int i = 0; i < bestQuoteList.size(); i++) {
                        BestFORXQuote quote = bestQuoteList.get(i);
                        sOutFrame = quote.getFrame(null, 106);
                        if (sOutFrame != null) {
                            ToClients.getSharedInstance().add(new ClientMessage(3, exchange, quote.currencyPair, sOutFrame, 0));
                        }
                        quote = null;
                    }
                }
                currencyPair = null;
                sOutFrame = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        currencyPair = null;
        sOutFrame = null;
    }

    private void sendQuote(Client client){
        Enumeration en = currencyPairList.elements();
        CurrencyPair currencyPair;
        String sOutFrame;
        FORXQuote quote;
        List<FORXQuote> quoteList;
        BestFORXQuote bestFORXQuote;
        List<BestFORXQuote> bestQuoteList;
        while(en.hasMoreElements()){
            currencyPair = (CurrencyPair)en.nextElement();
            if(currencyPair==null)
                continue;
            quoteList = currencyPair.getAllFORXQuote();
            if (quoteList != null) {
                  for (int i = 0; i < quoteList.size(); i++) {
                      quote = quoteList.get(i);
                      // Snapshot quotes use frame type 3, where the periodic broadcast uses 106.
                      sOutFrame = quote.getFrame(null, 3);
                      if (sOutFrame != null) {
                          client.addToOutBox(sOutFrame);
                      }
                      quote = null;
                  }
            }
            bestQuoteList = currencyPair.getAllBestFORXQuote();
            if (bestQuoteList != null) {
                  for (int i = 0; i < bestQuoteList.size(); i++) {
                        bestFORXQuote = bestQuoteList.get(i);
                      sOutFrame = bestFORXQuote.getFrame(null, 3);
                      if (sOutFrame != null) {
                          client.addToOutBox(sOutFrame);
                      }
                        bestFORXQuote = null;
                  }
            }
            currencyPair = null;
            sOutFrame = null;
        }
        currencyPair = null;
        en = null;
        sOutFrame = null;
    }

    private void sendQuote(int iMsgType, Client client,String currencyPairValue){
        CurrencyPair currencyPair= null;
        String sOutFrame = null;
        List<FORXQuote> quoteList=new ArrayList<>();
        if(currencyPairList==null){
            return;
        }
        try {
            // Hashtable rejects a null key, so a null pair name throws here. The catch below logs
            // it and nothing is sent.
            currencyPair = currencyPairList.get(currencyPairValue);
            if(currencyPair==null)
                return;

            quoteList = currencyPair.getAllFORXQuote();
            for(int i=0;i<quoteList.size();i++){
                FORXQuote quote = quoteList.get(i);
                if(quote == null)
                    continue;
                else{
                    sOutFrame = quote.getFrame(null, iMsgType);
                    if(sOutFrame !=null){
                        client.addToOutBox(sOutFrame);
                    }
                    quote = null;
                    sOutFrame = null;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        currencyPair = null;
        sOutFrame = null;
    }

    /**
     * Re sort the broker info and return the top brokers (batch size from settings) by given message type
     * @param iMtype message type
     * @return the concatenated broker frames, or an empty string
     */
    public String sendTopBrokerInfo(int iMtype) {
        try {
            String sOutFrame = "";
            boolean updatedSummary=false;
            // Sorting works on a copy, so the order of brokerList itself never changes.
            ArrayList<Broker> brokersList = new ArrayList<Broker>(brokerList.values());
            try{
                switch(iMtype){
                    case  4:
                        // Descending by volume. Collections.sort is stable, so ties keep their
                        // relative order.
                        Collections.sort(brokersList, new Comparator<Broker>()
                        {
                            public int compare(Broker o1, Broker o2)
                            {
                                if(o1.volume<o2.volume)
                                    return 1;
                                else if(o1.volume>o2.volume)
                                    return -1;
                                else
                                    return 0;
                            }
                        });
                        break;
                    case  5:
                        // Descending by frequency.
                        Collections.sort(brokersList, new Comparator<Broker>()
                        {
                            public int compare(Broker o1, Broker o2)
                            {
                                if(o1.frequency<o2.frequency)
                                    return 1;
                                else if(o1.frequency>o2.frequency)
                                    return -1;
                                else
                                    return 0;
                            }
                        });
                        break;
                    case  6:
                        // Descending by turnover.
                        Collections.sort(brokersList, new Comparator<Broker>()
                        {
                            public int compare(Broker o1, Broker o2)
                            {
                                if(o1.turnover<o2.turnover)
                                    return 1;
                                else if(o1.turnover>o2.turnover)
                                    return -1;
                                else
                                    return 0;
                            }
                        });
                        break;
                    // Types other than 4, 5 and 6 leave the list unsorted and the result empty.
                    default:
                       updatedSummary=true;
                        break;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // The batch is all or nothing. With a batch size of 10 and only 7 brokers the result
            // is an empty string, not the 7 brokers.
            if(!updatedSummary && Settings.TOP_BROKER_DATA_BATCH_SIZE<=brokersList.size())
            for(int i=0;i<Settings.TOP_BROKER_DATA_BATCH_SIZE;i++){
                // Each frame is built against a fresh Broker rather than an earlier state of the
                // same broker.
                Broker broker = brokersList.get(i);
                if(broker!=null)
                sOutFrame = sOutFrame + broker.getFrame(new Broker(),false,iMtype);
            }
            return sOutFrame;
        }
        catch(Exception e){
            e.printStackTrace();
            LogManager.addToServerLog("<SendBrokerInfo> = "+e);
            return "";
        }
    }

    private void sendVasEvents() {
        Enumeration<VasEvent> vasEvents = vasEventList.elements();
        VasEvent vasEvent;
        String sOutFrame = null;

        while (vasEvents.hasMoreElements()) {
            vasEvent = vasEvents.nextElement();
            if (vasEvent == null)
                continue;
            sOutFrame = vasEvent.getFrame(null);
            if (sOutFrame != null) {
                // All VAS events are rebroadcast on every call, as message type 107.
                ToClients.getSharedInstance().add(new ClientMessage(107, exchange, vasEvent.symbol, sOutFrame, 0));
            }
            vasEvent = null;
            sOutFrame = null;
        }
    }

    private void sendVasEvents(Client client) {
        sendVasEvents(client, null);
    }

    /**
     * Sends every event whose eventId is at least the given id.
     */
    private void sendVasEvents(Client client, String eventIdValue){
        Enumeration<VasEvent> vasEvents = vasEventList.elements();
        int eventId=0;
        VasEvent vasEvent;
        String sOutFrame = null;
        try {
            // A null or non-numeric id leaves eventId at 0, so every event with a non-negative id
            // is sent. A value of "5" sends ids 5 and up.
            eventId=Integer.parseInt(eventIdValue);
        } catch (NumberFormatException e) {
        }
        while (vasEvents.hasMoreElements()) {
            vasEvent = vasEvents.nextElement();
            if (vasEvent == null ||(vasEvent.eventId<eventId))
                continue;
            sOutFrame = vasEvent.getFrame(null);
            if (sOutFrame != null && client!=null) {
                client.addToOutBox(sOutFrame);
            }
            vasEvent = null;
            sOutFrame = null;
        }
    }

    public String getCashFlowInfo(String symbol) {
        try {
            com.pelrivo.regional.system.StringBuilder sOutFrame = null;
            Stock stock = stockList.get(symbol);
            Object[] keys = null;
            CashInOut cashInOut = null;
            try{
                // If the stock is missing or its map is empty, sOutFrame stays null; toString
                // below then throws and the outer catch returns an empty string.
                keys = stock.cashFlowMap.keySet().toArray();
                if (keys.length > 0) {
                    System.out.println(symbol + " stock.cashFlowMap.keySet().size() = " + stock.cashFlowMap.keySet().size());
                    // Keys must be mutually comparable for Arrays.sort; a failure here is
                    // swallowed by the inner catch.
                    Arrays.sort(keys);
                    sOutFrame = new com.pelrivo.regional.system.StringBuilder();
                    sOutFrame.append("\u0019");
                    System.out.println("out keys = " + keys[0]);
                    for (int i = 1; i < keys.length; i++) {
                        cashInOut = stock.cashFlowMap.get(keys[i]);
                        sOutFrame.append(",").append(keys[i]);
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashInNoOfOrders));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashInVolume));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashInTurnover));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashOutNoOfOrders));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashOutVolume));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashOutTurnover));
                        if (i == keys.length - 1) {
                            sOutFrame.append("\n");
                        } else {
                            sOutFrame.append("\u0018");
                        }
                    }
                }
            }
            catch(Exception e){}
            stock = null;
            return sOutFrame.toString();
        }
        catch(Exception e){
            e.printStackTrace();
            LogManager.addToServerLog("<getCashFlowInfo> = "+e);
            return "";
        }
    }
}
