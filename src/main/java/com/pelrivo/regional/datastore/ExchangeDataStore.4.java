package com.pelrivo.regional.datastore;
import com.pelrivo.regional.conmgr.TradeSummaryLoader;
import com.pelrivo.regional.data.BestFORXQuote;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.CurrencyPair;
import com.pelrivo.regional.data.FORXQuote;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the market, stock and currency pair data of one exchange.
 */
public class ExchangeDataStore implements Serializable {

    public String exchange = null;
    public String exchangeCode = null;
    public int excgDecimalCorrFactor = 1;

    public Market market = null;
    private Hashtable<String, Stock> stockList;
    private Hashtable<String, CurrencyPair> currencyPairList;

    private List<String> statusSnapshotSymbolList = new ArrayList<String>();
    private boolean isServerRequestSent = false;

    public ArrayList<Stock> topGainersByChange = new ArrayList<Stock>();
    public ArrayList<Stock> topGainersByPctChange = new ArrayList<Stock>();
    public ArrayList<Stock> topLosersByChange = new ArrayList<Stock>();
    public ArrayList<Stock> topLosersByPctChange = new ArrayList<Stock>();
    public ArrayList<Stock> mostActiveByVolume = new ArrayList<Stock>();
    public ArrayList<Stock> mostActiveByTrades = new ArrayList<Stock>();

    private boolean isStatusSnapshotCompleted=true;

    public void processMarket(String sData) {
        boolean isInit = false;
        Market prevMarket;
        Market currMarket;
        try {
            if (market == null) {
                market = new Market(exchange, exchangeCode, excgDecimalCorrFactor);
                prevMarket = null;
            } else {
                prevMarket = (Market) market.clone();
            }
            market.processFrame(sData.split("\u0019"));

            // unknown status keeps the previous one
            if (market.marketStatus == -1 && prevMarket != null) {
                market.marketStatus = prevMarket.marketStatus;
            }

            currMarket = (Market) market.clone();

            if (prevMarket == null) {
                init();
                market = currMarket;

                if (Settings.server == 3 || (Settings.isRemoteServer && Settings.server == 9)) {
                    writeMarketStatusToDB(market.marketStatus, market.marketDate, market.marketTime);
                }

                if ((market.marketStatus == 3 || market.marketStatus == 4) && Settings.server == 5) { // we are started during closing or preclose
                    new TradeSummaryLoader(exchange);
                }

            } else {
                if (isMarketInit(prevMarket.marketStatus, market.marketStatus, prevMarket.marketDate, market.marketDate)) {
                    init();
                    dbInit();
                    isInit = true;
                }

                if (prevMarket.marketStatus != market.marketStatus) {
                	if (market.marketStatus==3 || market.marketStatus==4){
                		market.volume = prevMarket.volume;
                    	market.turnover = prevMarket.turnover;
                    	market.noOfTrades = prevMarket.noOfTrades;
                    	market.noOfNoChange = prevMarket.noOfNoChange;
                    	market.noOfUps = prevMarket.noOfUps;
                    	market.noOfDown = prevMarket.noOfDown;
                    	market.symbolsTraded = prevMarket.symbolsTraded;
                	}
                    
                    
                    LogManager.addToServerLog("<EDS> MarketStatus Change : From " + prevMarket.marketStatus + " to " + market.marketStatus + " in " + exchange);
                    if (Settings.server == 3 || (Settings.isRemoteServer && Settings.server == 9)) {
                        writeMarketStatusToDB(market.marketStatus, market.marketDate, market.marketTime);
                    }
                    if ((market.marketStatus == 4 || market.marketStatus == 3) && Settings.server == 5) {
                        new TradeSummaryLoader(exchange);
                    }
                }
            }

            if (Settings.server != 9) {
                String sOutFrame = market.getFrame(prevMarket, Settings.forSattelite);

                if (sOutFrame != null) {
                    if ((prevMarket == null) || (isInit)) {
                        sendToClients(5, exchange, null, sOutFrame, 0);

                        ToClients.getSharedInstance().add(new ClientMessage(1, null, null, "46\u0002" + exchange, 0));
                        ToClients.getSharedInstance().add(new ClientMessage(1, null, null, "47\u0002" + exchange, 0));
                        ToClients.getSharedInstance().add(new ClientMessage(1, null, null, "48\u0002" + exchange, 0));

                    } else {

                        addToClientsQueue(5, exchange, null, sOutFrame, 0, null, -1);

                        if ((market.marketStatus != 2) && (prevMarket.marketStatus != market.marketStatus)) {
                            Settings.isHistoryFileListSent = false;
                        }

                    }
                }

                // sending history file list at once
                if (Settings.isHistorySendDuringOpen == false) {
                    if ((Settings.server != 3)) {
                        if (prevMarket != null) {
                            if (market.marketStatus != 2) {
                                if (Settings.isHistoryFileListSent == false) {
                                    sendHistoryFileListForAll();
                                    Settings.isHistoryFileListSent = true;
                                }
                            }
                        }
                    }
                }

                if ((prevMarket == null) || (prevMarket.marketStatus != market.marketStatus)) {
                    if (!Settings.isBackOfficeServer && Settings.statusChangeFullSnapshotDisabled && prevMarket != null) {
                        LogManager.addToServerLog("<EDS> Sending optimized snapshot for " + exchange + " since a remote server and full snapshot disabled.");
                        sendOptimizedSnapshot();
                    } else {
                        LogManager.addToServerLog("<EDS> Sending full snapshot for " + exchange);
                        sendFullSnapshot();
                    }
                }
            } else {
                writeToDB(5, market);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToServerLog("<EDS> Error at processMarket " + e.getMessage() + ", Exchange = " + exchange);
        }
        prevMarket=null;
        String sOutFrame=null;
        currMarket=null;

        if (isServerRequestSent == false) {
            sendRequestsToServer();
        }
    }

    public String getTopStockFrame(int iTopStockType) {
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        Stock s;
        switch (iTopStockType) {
            case 0:
                synchronized (topGainersByChange) {
                    for (int i = 0; i < topGainersByChange.size(); i++) {
                        s = topGainersByChange.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 1:
                synchronized (topGainersByPctChange) {
                    for (int i = 0; i < topGainersByPctChange.size(); i++) {
                        s = topGainersByPctChange.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 2:
                synchronized (topLosersByChange) {
                    for (int i = 0; i < topLosersByChange.size(); i++) {
                        s = topLosersByChange.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 3:
                synchronized (topLosersByPctChange) {
                    for (int i = 0; i < topLosersByPctChange.size(); i++) {
                        s = topLosersByPctChange.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 4:
                synchronized (mostActiveByVolume) {
                    for (int i = 0; i < mostActiveByVolume.size(); i++) {
                        s = mostActiveByVolume.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 5:
                synchronized (mostActiveByTrades) {
                    for (int i = 0; i < mostActiveByTrades.size(); i++) {
                        s = mostActiveByTrades.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();
            default:
                return "";
        }
    }


    private void prepareTopStock(Stock stock) {
        Stock s = null;
        Stock deleteStock = null;
        int insertPosition = -1;
        // top gainers by change
        synchronized (topGainersByChange) {
            if ((stock.netChange > 0) && (stock.netChange != Float.POSITIVE_INFINITY)) {
                if (topGainersByChange.size() == 0) {
                    topGainersByChange.add(stock);
                } else {
                    for (int i = 0; i < topGainersByChange.size(); i++) {
                        s = topGainersByChange.get(i);

                        if (s.netChange < stock.netChange) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        topGainersByChange.add(insertPosition, stock);
                    } else if (topGainersByChange.size() < Settings.topStockArraySize) {
                        topGainersByChange.add(stock);
                    }
                    if (deleteStock != null) topGainersByChange.remove(deleteStock);

                    try {
                        while (topGainersByChange.size() > Settings.topStockArraySize)
                            topGainersByChange.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }

        deleteStock = null;
        insertPosition = -1;

        // top gainers by % change
        synchronized (topGainersByPctChange) {
            if ((stock.percentChange > 0) && (stock.percentChange != Float.POSITIVE_INFINITY)) {
                if (topGainersByPctChange.size() == 0) {
                    topGainersByPctChange.add(stock);
                } else {
                    for (int i = 0; i < topGainersByPctChange.size(); i++) {
                        s = topGainersByPctChange.get(i);
                        if (s.percentChange < stock.percentChange) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;

                    }

                    if (insertPosition > -1) {
                        topGainersByPctChange.add(insertPosition, stock);
                    } else if (topGainersByPctChange.size() < Settings.topStockArraySize) {
                        topGainersByPctChange.add(stock);
                    }
                    if (deleteStock != null) topGainersByPctChange.remove(deleteStock);

                    try {
                        while (topGainersByPctChange.size() > Settings.topStockArraySize)
                            topGainersByPctChange.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }
        deleteStock = null;
        insertPosition = -1;

        // top Losers by change
        synchronized (topLosersByChange) {
            if ((stock.netChange < 0) && (stock.netChange != Float.POSITIVE_INFINITY)) {
                if (topLosersByChange.size() == 0) {
                    topLosersByChange.add(stock);
                } else {
                    for (int i = 0; i < topLosersByChange.size(); i++) {
                        s = topLosersByChange.get(i);
                        if (s.netChange > stock.netChange) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        topLosersByChange.add(insertPosition, stock);
                    } else if (topLosersByChange.size() < Settings.topStockArraySize) {
                        topLosersByChange.add(stock);
                    }
                    if (deleteStock != null) topLosersByChange.remove(deleteStock);

                    try {
                        while (topLosersByChange.size() > Settings.topStockArraySize)
                            topLosersByChange.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }
        deleteStock = null;
        insertPosition = -1;

        // top Losers by %change
        synchronized (topLosersByPctChange) {
            if ((stock.percentChange < 0) && (stock.percentChange != Float.POSITIVE_INFINITY)) {
                if (topLosersByPctChange.size() == 0) {
                    topLosersByPctChange.add(stock);
                } else {
                    for (int i = 0; i < topLosersByPctChange.size(); i++) {
                        s = topLosersByPctChange.get(i);
                        if (s.percentChange > stock.percentChange) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        topLosersByPctChange.add(insertPosition, stock);
                    } else if (topLosersByPctChange.size() < Settings.topStockArraySize) {
                        topLosersByPctChange.add(stock);
                    }
                    if (deleteStock != null) topLosersByPctChange.remove(deleteStock);

                    try {
                        while (topLosersByPctChange.size() > Settings.topStockArraySize)
                            topLosersByPctChange.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }
        deleteStock = null;
        insertPosition = -1;

        // most active by volume
        synchronized (mostActiveByVolume) {
            if (stock.volume > 0) {
                if (mostActiveByVolume.size() == 0) {
                    mostActiveByVolume.add(stock);
                } else {
                    for (int i = 0; i < mostActiveByVolume.size(); i++) {
                        s = mostActiveByVolume.get(i);

                        if (s.volume < stock.volume) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        mostActiveByVolume.add(insertPosition, stock);
                    } else if (mostActiveByVolume.size() < Settings.topStockArraySize) {
                        mostActiveByVolume.add(stock);
                    }
                    if (deleteStock != null) mostActiveByVolume.remove(deleteStock);

                    try {
                        while (mostActiveByVolume.size() > Settings.topStockArraySize)
                            mostActiveByVolume.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }
        deleteStock = null;
        insertPosition = -1;

        // most active by trade count
        synchronized (mostActiveByTrades) {
            if (stock.noOfTrades > 0) {
                if (mostActiveByTrades.size() == 0) {
                    mostActiveByTrades.add(stock);
                } else {
                    for (int i = 0; i < mostActiveByTrades.size(); i++) {
                        s = mostActiveByTrades.get(i);
                        if (s.noOfTrades < stock.noOfTrades) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        mostActiveByTrades.add(insertPosition, stock);
                    } else if (mostActiveByTrades.size() < Settings.topStockArraySize) {
                        mostActiveByTrades.add(stock);
                    }
                    if (deleteStock != null) mostActiveByTrades.remove(deleteStock);

                    try {
                        while (mostActiveByTrades.size() > Settings.topStockArraySize)
                            mostActiveByTrades.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }

        deleteStock = null;
        s = null;
    }


    private void processStock(int iMsgType, String sSymbol, int sInstrumentType, String sData, int decCorrFactor, String sMktCenter) { // sInstrumentType is byte so int
        Stock stock;
        Stock prevStock;

        try {
            if (sSymbol == null) return;

            String sOutFrame;
            stock = stockList.get(sSymbol);
            if (stock == null) {
                stock = new Stock(exchange, exchangeCode, sSymbol, decCorrFactor);
                stockList.put(sSymbol, stock);
                prevStock = null;
            } else {
                prevStock = (Stock) stock.clone();
                stock.cloneBidAsks(prevStock);
            }

            stock.instrumentType = (byte) sInstrumentType;
            stock.processFrame(iMsgType, sData.split("\u0019"));

            if (Settings.analyser) {
                stock.setTradeTick(prevStock);
            }

            if (Settings.server != 9) {
                if ((iMsgType == 3) && Settings.statusChangeFullSnapshotDisabled && !isStatusSnapshotCompleted) {
                    try {
                        if (statusSnapshotSymbolList != null && statusSnapshotSymbolList.contains(sSymbol)) {
                            statusSnapshotSymbolList.remove(sSymbol);
                        }
                        sOutFrame = stock.getFrame(null, iMsgType, Settings.forSattelite, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sOutFrame = stock.getFrame(prevStock, iMsgType, Settings.forSattelite, false);
                    }
                } else {
                    sOutFrame = stock.getFrame(prevStock, iMsgType, Settings.forSattelite, false);
                }

                if (sOutFrame != null) {
                    if (prevStock == null) {
                        sendToClients(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
                    } else {
                        addToClientsQueue(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
                    }
                }

                if (iMsgType == 3) {
                    sOutFrame = stock.getFrame(prevStock, 217, Settings.forSattelite, false);
                    if (sOutFrame != null) {
                        if (prevStock == null) {
                            sendToClients(217, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
                        } else {
                            addToClientsQueue(217, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
                        }
                    }
                }

            } else {
                writeToDB(iMsgType, stock);
            }
        } catch (Exception e) {
        }
        prevStock = null;
        String sOutFrame = null;
        stock = null;
    }

    private void processFORXQuote(int iMsgType, String currencyPairValue, String sData, int decCorrFactor) {
        if (currencyPairValue == null) return;
        String sOutFrame=null;
        CurrencyPair currencyPair = currencyPairList.get(currencyPairValue);
        if (currencyPair == null) {
            currencyPair = new CurrencyPair(exchange, exchangeCode, currencyPairValue, decCorrFactor);
            currencyPairList.put(currencyPairValue, currencyPair);
        }
        FORXQuote tmp = new FORXQuote(exchange, exchangeCode, currencyPair.getCurrencyPair(), -1L, decCorrFactor);
        String data[] = sData.split("\u0019");
        tmp.processFrame(data);
        if (tmp.isBestQuote == 1) {
            BestFORXQuote quote = currencyPair.getNotNullFBestORXQuote(tmp.blockSize);
            BestFORXQuote oldQuote = null;
            try {
                oldQuote = (BestFORXQuote) quote.getClonedQuote();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            quote.processFrame(data);
            sOutFrame = quote.getFrame(oldQuote, 3);
            if (sOutFrame != null) {
                addToClientsQueue(3, exchange, currencyPairValue, sOutFrame, 0,null, 14);
            }
            sOutFrame = quote.getFrame(oldQuote, 217);
            if (sOutFrame != null) {
                addToClientsQueue(217, exchange, currencyPairValue, sOutFrame, 0,null, 14);
            }
            quote = null;
            oldQuote = null;
        } else {
            FORXQuote quote = currencyPair.getNotNullFORXQuote(tmp.blockSize);
            FORXQuote oldQuote = null;
            try {
                oldQuote = (FORXQuote) quote.getClonedQuote();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            quote.processFrame(data);
            sOutFrame = quote.getFrame(oldQuote, 3);
            if (sOutFrame != null) {
                addToClientsQueue(3, exchange, currencyPairValue, sOutFrame, 0,null, 14);
            }
            sOutFrame = quote.getFrame(oldQuote, 217);
            if (sOutFrame != null) {
                addToClientsQueue(217, exchange, currencyPairValue, sOutFrame, 0,null, 14);
            }
            quote = null;
            oldQuote = null;
        }
        currencyPair=null;
        sOutFrame=null;
        tmp=null;
    }

}
