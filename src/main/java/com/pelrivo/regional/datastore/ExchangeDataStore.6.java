package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.conmgr.TradeFileLoader;
import com.pelrivo.regional.data.BestFORXQuote;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.Broker;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.CurrencyPair;
import com.pelrivo.regional.data.FORXQuote;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.data.VasEvent;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.StringComparator;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExchangeDataStore implements Serializable {

    public String exchange = null;
    public Market market = null;
    private Hashtable<String, Stock> stockList;
    private Hashtable<String, Investor> investorlist;
    private Hashtable<String, Index> indexList;
    public Hashtable<String, Market> marketsList;
    private Hashtable<String, ArrayList> combinedTradeList;
    private Hashtable<String, Board> boardList;
    private Hashtable<String, Broker> brokerList;
    private Hashtable<String, CurrencyPair> currencyPairList;
    private Hashtable<Integer,VasEvent> vasEventList;
    private List tradeLinkedList;

    private boolean isTWSnapshotZipping = false;
    private transient ArrayList TWSnapshotRequestingClients = new ArrayList();
    private transient Object zippingSync = new Object();

    public transient Hashtable<String, byte[]> ohlcData = null;

    private boolean isFullOrderBookBasedExchange = false;

    public transient byte[] tradeSummaryData = null;

    private void addToClientsQueue(int iMsgType, String sExchange, String sSymbol, String sFrame, int sequence, String mktCenter, int instrType) {
        if (!Pelrivo.getSharedInstance().getServer().isServerReady()) {
            return;
        }
        if (Settings.analyser) {
            if (Settings.isRealTimeFeed) {
                ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType));
            } else if (iMsgType == 1 || iMsgType == 6 || iMsgType == 10 || iMsgType == 2 || iMsgType == 11
                    || iMsgType == 100 || iMsgType == 5 || iMsgType == 135) {
                // without a real-time feed the analyser only forwards these message types
                ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType));
            }
        } else {
            ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType));
        }
    }

    private void sendToClients(int iMsgType, String sExchange, String sSymbol, String sFrame, int sequence, String mktCenter, int instrType) {
        ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType));
    }

    private void sendToClients(int iMsgType, String sExchange, String sSymbol, String sFrame, int sequence) {
        ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence));
    }

    public void addToClientsQueueOut(int iMsgType, String sExchange, String sSymbol, String sFrame, int sequence, String mktCenter, int instrType) {
        addToClientsQueue(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType);
    }

    private byte[] getFullTradeZip() {
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Trade trade = null;
        byte[] zipBytes = null;
        Object[] tradeArray = null;
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            time = System.currentTimeMillis();
            byto = new ByteArrayOutputStream();
            zOut = new ZipOutputStream(byto);
            zOut.setLevel(9);
            zOut.setMethod(8);
            zOut.putNextEntry(new ZipEntry("data"));

            tradeArray = tradeLinkedList.toArray();
            for (int i = 0; i < tradeArray.length; i++) {
                trade = (Trade) tradeArray[i];
                if (trade != null) {
                    sFrame = trade.getFrame(10, null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    trade = null;
                    sFrame = null;
                }
            }
            zOut.closeEntry();
            zOut.flush();
            zOut.finish();
            zipBytes = byto.toByteArray();
            zOut.close();
            zOut = null;

            time = System.currentTimeMillis() - time;
        } catch (Exception e) {
            isTWSnapshotZipping = false;
            zipBytes = null;
        }

        byto = null;
        zOut = null;
        sFrame = null;
        trade = null;
        tradeArray = null;
        return zipBytes;
    }

    /*********************Time And Sales ********************************/
    /**
     * Sends the exchange's trades from the given sequence onward to the client as a zip.
     *
     * @param client the client to send to
     * @param sParam the first trade sequence to include
     */
    public void sendTimeAndSalesBackLog(Client client, String sParam) {
        int iSeq = Integer.parseInt(sParam);
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Trade trade = null;
        byte[] zipBytes = null;
        Object[] tradeArray = null;
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(9);
                zOut.setMethod(8);
                zOut.putNextEntry(new ZipEntry("data"));

                tradeArray = tradeLinkedList.toArray();
                for (int i = 0; i < tradeArray.length; i++) {
                    trade = (Trade) tradeArray[i];
                    if (trade != null) {
                        if (trade.sequance >= iSeq) {
                            sFrame = trade.getFrame(10, null, Settings.forSattelite);
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            trade = null;
                            sFrame = null;
                        }
                    }
                }
                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                zipBytes = byto.toByteArray();
                zOut.close();
                zOut = null;
            } // end of snychronized

            time = System.currentTimeMillis() - time;

            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendTimeAndSalesBackLog for " + exchange, 0, exchange);
                client.writeZip(0, null, "sendTimeAndSalesBackLog", 0, exchange);
            }
        } catch (Exception e) {
            isTWSnapshotZipping = false;
            zipBytes = null;
        }

        byto = null;
        zOut = null;
        sFrame = null;
        trade = null;
        tradeArray = null;
        zipBytes = null;
    }
    /*********************END Time And Sales ********************************/

    private byte[] getDailyTradeZip() {
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Trade trade = null;
        byte[] zipBytes = null;
        Object[] tradeArray = null;
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            time = System.currentTimeMillis();
            byto = new ByteArrayOutputStream();
            zOut = new ZipOutputStream(byto);
            zOut.setLevel(9);
            zOut.setMethod(8);
            zOut.putNextEntry(new ZipEntry("data"));

            tradeArray = getTradeArray();
            for (int i = 0; i < tradeArray.length; i++) {
                trade = (Trade) tradeArray[i];
                if (trade != null) {
                    sFrame = trade.getFrame();
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame).getBytes());
                    }
                    trade = null;
                    sFrame = null;
                }
            }

            zOut.closeEntry();
            zOut.flush();
            zOut.finish();
            zipBytes = byto.toByteArray();
            zOut.close();
            zOut = null;

            time = System.currentTimeMillis() - time;
        } catch (Exception e) {
            isTWSnapshotZipping = false;
            zipBytes = null;
            LogManager.addToServerLog("<EDS> unable to getDailyTradeZip for [" + exchange + "] : " + e);
            e.printStackTrace();
        }

        byto = null;
        zOut = null;
        sFrame = null;
        trade = null;
        tradeArray = null;
        return zipBytes;
    }

    private Object[] getTradeArray() {
        List<Trade> tmpTradeList = new ArrayList<>();
        Object[] tmpTradeArray = tradeLinkedList.toArray();
        Object[] tradeArray;
        try {
            for (int i = 0; i < tmpTradeArray.length; i++) {
                Trade trade = (Trade) tmpTradeArray[i];
                if (trade != null) {
                    if (trade.tradeType == 0) {
                        tmpTradeList.add(trade);
                    } else if (trade.tradeType == 1) {
                        // an update replaces the trade with the same original sequence
                        try {
                            for (int j = 0; j < tmpTradeList.size(); j++) {
                                if (tmpTradeList.get(j).originalSequance == trade.originalSequance) {
                                    tmpTradeList.remove(j);
                                    tmpTradeList.add(j, trade);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            tmpTradeList.add(trade);
                            LogManager.addToServerLog("<EDS> Added with out update Trade [" + trade.sequance + "] for symbol [" + trade.symbol + "] since error : " + e);
                        }
                    }
                }
            }
            tradeArray = tmpTradeList.toArray();
        } catch (Exception e) {
            LogManager.addToServerLog("<EDS> get the tradeLink List since error : " + e);
            tradeArray = tradeLinkedList.toArray();
        }
        return tradeArray;
    }

    public void sendTWSnapshotZip(Client client) {
        isTWSnapshotZipping = true;
        com.pelrivo.regional.system.StringBuilder sBuilder = null;

        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;

        Enumeration<Market> enumMarket = null;
        Enumeration<Index> enumIndex = null;
        Enumeration<Investor> enumInvest = null;
        Enumeration<Board> enumBoard = null;
        Enumeration<Stock> enumStocks = null;
        Enumeration<Broker> enumBrokers = null;
        Enumeration<CurrencyPair> enumCurrencyPair = null;
        Enumeration<VasEvent> enumVasEvent = null;
        Enumeration<ArrayList> enumArrayList = null;
        Object[] objects = null;

        Stock stock = null;
        Broker broker = null;
        Index index = null;
        Investor invest = null;
        Board board = null;
        Trade trade = null;
        Market marketObj = null;
        CurrencyPair currencyPair = null;
        VasEvent vasEvent = null;
        ArrayList<Trade> trades = null;
        byte[] zipBytes = null;

        long time = 0;
        int count = 0;
        int x = 0;
        int y = 0;
        int length = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(9);
                zOut.setMethod(8);
                zOut.putNextEntry(new ZipEntry("data"));

                /*************************FanoutStart***********************/
                zOut.write(("43\u0002" + exchange + "\u001e").getBytes());
                /*************************Market Object************************/
                if (market != null) {
                    sFrame = market.getFrame(null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                }
                /*************************Markets List************************/
                try {
                    enumMarket = marketsList.elements();
                    while (enumMarket.hasMoreElements()) {
                        marketObj = enumMarket.nextElement();
                        if (marketObj == null)
                            continue;
                        sFrame = marketObj.getFrame(null, Settings.forSattelite);
                        if (sFrame != null) {
                            y++;
                            count++;
                            length += sFrame.length();
                            zOut.write((sFrame + "\u001e").getBytes());
                        }
                        marketObj = null;
                        sFrame = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                enumStocks = stockList.elements();
                while (enumStocks.hasMoreElements()) {
                    stock = enumStocks.nextElement();
                    if (stock == null)
                        continue;
                    stock.setBidAskData(isFullOrderBookBasedExchange);
                    sFrame = stock.getFrame(null, 3, Settings.forSattelite, true);
                    if (sFrame != null) {
                        x++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    stock = null;
                    sFrame = null;
                }
                //**********************send Index*************************//
                enumIndex = indexList.elements();
                while (enumIndex.hasMoreElements()) {
                    index = enumIndex.nextElement();
                    if (index == null)
                        continue;
                    sFrame = index.getFrame(4, null, Settings.forSattelite, true);
                    if (sFrame != null) {
                        y++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    index = null;
                    sFrame = null;
                }
                //**********************send Investor*************************//
                enumInvest = investorlist.elements();
                while (enumInvest.hasMoreElements()) {
                    invest = enumInvest.nextElement();
                    if (invest == null)
                        continue;
                    sFrame = invest.getFrame(null);
                    if (sFrame != null) {
                        y++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    invest = null;
                    sFrame = null;
                }
                //**********************send Board*************************//
                enumBoard = boardList.elements();
                while (enumBoard.hasMoreElements()) {
                    board = enumBoard.nextElement();
                    if (board == null)
                        continue;
                    sFrame = board.getFrame(null);
                    if (sFrame != null) {
                        y++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    board = null;
                    sFrame = null;
                }
                //**********************Trade Array*************************//
                enumArrayList = combinedTradeList.elements();
                while (enumArrayList.hasMoreElements()) {
                    trades = enumArrayList.nextElement();
                    if (trades == null)
                        continue;
                    trade = trades.get(trades.size() - 1);
                    sFrame = trade.getFrame(2, null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    trade = null;
                    sFrame = null;
                }
                //**********************send Broker********************//
                enumBrokers = brokerList.elements();
                while (enumBrokers.hasMoreElements()) {
                    broker = enumBrokers.nextElement();
                    if (broker == null)
                        continue;
                    sFrame = broker.getFrame(null, Settings.forSattelite, -1);
                    if (sFrame != null) {
                        x++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    broker = null;
                    sFrame = null;
                }
                //**********************CurrencyPair************************//               
                enumCurrencyPair = currencyPairList.elements();
                while (enumCurrencyPair.hasMoreElements()) {
                    currencyPair = enumCurrencyPair.nextElement();
                    if (currencyPair == null)
                        continue;
                    List<FORXQuote> quoteList = currencyPair.getAllFORXQuote();

                    if (quoteList != null) {
                        for (int i = 0; i < quoteList.size(); i++) {
                            FORXQuote quote = quoteList.get(i);
                            sFrame = quote.getFrame(null, 3);
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            quote = null;
                        }
                    }

                    List<BestFORXQuote> bestQuoteList = currencyPair.getAllBestFORXQuote();
                    if (bestQuoteList != null) {
                        for (int i = 0; i < bestQuoteList.size(); i++) {
                            BestFORXQuote quote = bestQuoteList.get(i);
                            sFrame = quote.getFrame(null, 3);
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            quote = null;
                        }
                    }
                    currencyPair = null;
                    sFrame = null;
                }

                //**********************vasEventList******************//
                enumVasEvent = vasEventList.elements();
                while (enumVasEvent.hasMoreElements()) {
                    vasEvent = enumVasEvent.nextElement();
                    if (vasEvent == null)
                        continue;
                    sFrame = vasEvent.getFrame(null);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    vasEvent = null;
                    sFrame = null;
                }
                enumVasEvent = null;

                /*************************FanoutEnd***********************/
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 46));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;
                /*************************END FanoutEnd*******************/

                /*************************Trade Summary Data*************/
                if (tradeSummaryData != null) {
                    sBuilder = new com.pelrivo.regional.system.StringBuilder();
                    sBuilder.append(Short.valueOf((short) 70));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append("\u0019");
                    sBuilder.append(Integer.valueOf(tradeSummaryData.length));
                    sBuilder.append("\u001e");
                    zOut.write(sBuilder.toString().getBytes());
                    sBuilder = null;
                }
                /*************************END Trade Summary Data**********/

                /*************************Intra day Tradesa files details*************/
                if (!Settings.isBackOfficeServer) {
                    sBuilder = new com.pelrivo.regional.system.StringBuilder();
                    sBuilder.append(Short.valueOf((short) 65));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append(TradeFileLoader.getSharedInstance().getTradeFileList(exchange));
                    sBuilder.append("\u001e");
                    zOut.write(sBuilder.toString().getBytes());
                    sBuilder = null;
                }
                /*************************END Intra day Tradesa files details*/

                /*************************OHLC files details**************************/
                if (!Settings.isBackOfficeServer) {
                    sBuilder = new com.pelrivo.regional.system.StringBuilder();
                    sBuilder.append(Short.valueOf((short) 491));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append(getOHLCFileListForTW());
                    sBuilder.append("\u001e");
                    zOut.write(sBuilder.toString().getBytes());
                    sBuilder = null;
                }
                /*************************END OHLC files details**********************/
                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                zipBytes = byto.toByteArray();
                zOut.close();
                zOut = null;
                time = System.currentTimeMillis() - time;
                isTWSnapshotZipping = false;
            }
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendTWSnapshotZip for " + exchange, 76, exchange);
                client.writeZip(0, null, "sendTWSnapshotZip", 76, exchange);
            }
            objects = TWSnapshotRequestingClients.toArray();

            for (int k = 0; k < objects.length; k++) {
                client = (Client) objects[k];
                if (client != null) {
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendTWSnapshotZip for " + exchange, 76, exchange);
                        client.writeZip(0, null, "sendTWSnapshotZip", 76, exchange);
                        client = null;
                    }
                }
            }
            TWSnapshotRequestingClients.clear();
        } catch (Exception e) {
            isTWSnapshotZipping = false;
        }

        byto = null;
        zOut = null;
        sFrame = null;
        enumArrayList = null;
        enumMarket = null;
        enumIndex = null;
        enumInvest = null;
        enumStocks = null;
        stock = null;
        index = null;
        trade = null;
        trades = null;
        zipBytes = null;
        objects = null;
    }

    private String getOHLCFileListForTW() {
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        if (ohlcData != null) {
            try {
                Vector v = new Vector(ohlcData.keySet());
                Collections.sort(v, new StringComparator());
                Enumeration<String> enumeration = v.elements();
                for (int count = 0; enumeration.hasMoreElements() && count < Settings.NO_OF_OHLC_FILES; count++) {
                    String fileName = enumeration.nextElement();
                    sb.append("\u0019");
                    sb.append(fileName);
                    sb.append("\u0018");
                    sb.append(Integer.valueOf(ohlcData.get(fileName).length));
                }
                enumeration = null;
                v = null;
            } catch (Exception e) {

            }
        }
        return sb.toString();
    }
}
