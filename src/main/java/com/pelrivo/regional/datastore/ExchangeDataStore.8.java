package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.conmgr.TradeFileLoader;
import com.pelrivo.regional.data.BestFORXQuote;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.Broker;
import com.pelrivo.regional.data.CurrencyPair;
import com.pelrivo.regional.data.FORXQuote;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.data.VasEvent;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExchangeDataStore implements Serializable {

    private int zippedTradeCount = 0;
    public String exchange = null;
    public Market market = null;
    private Hashtable<String, Stock> stockList;
    private Hashtable<String, Investor> investorlist;
    private Hashtable<String, Index> indexList;
    public Hashtable<String, Market> marketsList = null;
    private Hashtable<String, ArrayList> combinedTradeList;
    private Hashtable<String, ArrayList> OHLCList;
    private Hashtable<String, Board> boardList;
    private Hashtable<String, Broker> brokerList;
    private Hashtable<String, CurrencyPair> currencyPairList;
    private Hashtable<Integer, VasEvent> vasEventList;
    private TradeStore combinedTradeStore = null;
    private long lastTradeSequence = 0L;
    private boolean isTradeSnapshotReady = true;
    private boolean isServerSnapshotZipping = false;
    private boolean isTradeSnapshotZipping = false;
    private transient ArrayList ServerSnapshotRequestingClients = new ArrayList();
    private transient ArrayList TradeSnapshotRequestingClients = new ArrayList();
    private transient ZipStore zipstore = null;
    private transient Object zippingSync = new Object();

    private boolean isRegionalExchange = true;
    private boolean isFullOrderBookBasedExchange = false;

    public void sendServerSnapshotZip(Client client) {
        if (isServerSnapshotZipping) {
            ServerSnapshotRequestingClients.add(client);
            return;
        } else {
            isServerSnapshotZipping = true;
        }
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;

        String sFrame = null;

        Enumeration en = null;

        Object[] objects = null;
        Stock stock = null;
        Broker broker = null;
        Index index = null;
        Investor invest = null;
        Board board = null;
        Trade trade = null;
        OHLC ohlc = null;
        Market marketObj = null;

        CurrencyPair currencyPair = null;
        VasEvent vasEvent = null;

        ArrayList trades = null;
        ArrayList ohlcList = null;

        byte[] zipBytes = null;

        int length = 0;
        long time = 0;

        int count = 0;
        int s = 0, tr = 0, in = 0, depth = 0, ohlcc = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);

                zOut.setLevel(9);
                zOut.setMethod(8);

                zOut.putNextEntry(new ZipEntry("data"));

                zOut.write(("43\u0002" + exchange + "\u001e").getBytes());

                if (market != null) {
                    sFrame = market.getFrame(null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                }

                try {
                    en = marketsList.elements();
                    while (en.hasMoreElements()) {
                        marketObj = (Market) en.nextElement();
                        if (marketObj == null) {
                            continue;
                        }
                        sFrame = marketObj.getFrame(null, Settings.forSattelite);
                        if (sFrame != null) {
                            in++;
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

                en = stockList.elements();
                while (en.hasMoreElements()) {
                    stock = (Stock) en.nextElement();
                    if (stock == null) {
                        continue;
                    }
                    stock.setBidAskData(isFullOrderBookBasedExchange);

                    sFrame = stock.getFrame(null, 3, Settings.forSattelite, true);
                    if (sFrame != null) {
                        s++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    sFrame = stock.getFrame(null, 9, Settings.forSattelite, true);
                    if (sFrame != null) {
                        depth++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    sFrame = stock.getFrame(null, 21, Settings.forSattelite, true);
                    if (sFrame != null) {
                        depth++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    sFrame = stock.getFrame(null, 7, Settings.forSattelite, true);
                    if (sFrame != null) {
                        count++;
                        depth++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    sFrame = stock.getFrame(null, 8, Settings.forSattelite, true);
                    if (sFrame != null) {
                        count++;
                        depth++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }

                    stock = null;
                    sFrame = null;
                }

                en = indexList.elements();
                while (en.hasMoreElements()) {
                    index = (Index) en.nextElement();
                    if (index == null) {
                        continue;
                    }
                    sFrame = index.getFrame(4, null, Settings.forSattelite, true);
                    if (sFrame != null) {
                        count++;
                        in++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    index = null;
                    sFrame = null;
                }

                en = investorlist.elements();
                while (en.hasMoreElements()) {
                    invest = (Investor) en.nextElement();
                    if (invest == null) {
                        continue;
                    }
                    sFrame = invest.getFrame(null);
                    if (sFrame != null) {
                        count++;
                        in++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    invest = null;
                    sFrame = null;
                }

                en = boardList.elements();
                while (en.hasMoreElements()) {
                    board = (Board) en.nextElement();
                    if (board == null) {
                        continue;
                    }
                    sFrame = board.getFrame(null);
                    if (sFrame != null) {
                        count++;
                        in++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    board = null;
                    sFrame = null;
                }

                en = combinedTradeList.elements();
                while (en.hasMoreElements()) {
                    trades = (ArrayList) en.nextElement();
                    if (trades == null) {
                        continue;
                    }

                    trade = (Trade) trades.get(trades.size() - 1);

                    sFrame = trade.getFrame(2, null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    trades = null;
                    trade = null;
                    sFrame = null;
                }

                en = OHLCList.elements();
                while (en.hasMoreElements()) {
                    ohlcList = (ArrayList) en.nextElement();
                    if (ohlcList == null) {
                        continue;
                    }

                    ohlc = (OHLC) ohlcList.get(ohlcList.size() - 1);

                    sFrame = ohlc.getFrame(null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }

                    ohlcList = null;
                    ohlc = null;
                    sFrame = null;
                }

                en = brokerList.elements();
                while (en.hasMoreElements()) {
                    broker = (Broker) en.nextElement();

                    if (broker == null) {
                        continue;
                    }

                    sFrame = broker.getFrame(null, Settings.forSattelite, -1);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    broker = null;
                    sFrame = null;
                }

                en = currencyPairList.elements();
                while (en.hasMoreElements()) {
                    currencyPair = (CurrencyPair) en.nextElement();

                    if (currencyPair == null) {
                        continue;
                    }
                    List<FORXQuote> quoteList = currencyPair.getAllFORXQuote();
                    if (quoteList != null) {
                        for (int i = 0; i < quoteList.size(); i++) {
                            FORXQuote quote = quoteList.get(i);
                            sFrame = quote.getFrame(
                                    null,
                                    3);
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
                            sFrame = quote.getFrame(
                                    null,
                                    3);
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
                en = null;

                en = vasEventList.elements();
                while (en.hasMoreElements()) {
                    vasEvent = (VasEvent) en.nextElement();
                    if (vasEvent == null) {
                        continue;
                    }
                    sFrame = vasEvent.getFrame(null);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    vasEvent = null;
                    sFrame = null;
                }
                en = null;

                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 46));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;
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

                sFrame = getArchiveFileList();
                if (sFrame != null) {
                    zOut.write((sFrame + "\u001e").getBytes());
                }

                sFrame = getOHLCFileList();
                if (sFrame != null) {
                    zOut.write((sFrame + "\u001e").getBytes());
                }

                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                zipBytes = byto.toByteArray();
                zOut.close();


                zOut = null;

            }

            time = System.currentTimeMillis() - time;
            isServerSnapshotZipping = false;
            LogManager.addToClientLog("<EDS> SNAPSHOT Zipping success ");
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendServerSnapshotZip 5 for " + exchange, 76, exchange);
            }

            objects = ServerSnapshotRequestingClients.toArray();
            for (int k = 0; k < objects.length; k++) {
                client = (Client) objects[k];
                if (client == null) {
                    continue;
                }
                synchronized (client) {
                    client.writeZip(zipBytes.length, zipBytes, "sendServerSnapshotZip 6 for " + exchange, 76, exchange);
                    client = null;
                }

            }

            ServerSnapshotRequestingClients.clear();

        } catch (Exception e) {
            isServerSnapshotZipping = false;
            e.printStackTrace();

            LogManager.addToClientLog("<EDS> sendServerSnapshotZip error " + e);
        }

        byto = null;
        zOut = null;

        sFrame = null;

        en = null;

        stock = null;
        index = null;
        trade = null;
        ohlc = null;
        trades = null;
        ohlcList = null;
        zipBytes = null;
        objects = null;
    }


    private byte[] zipIndexOHLC() {
        if (!isRegionalExchange) {
            return null;
        }
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;


        long time = 0;

        byte[] zipBytes = null;

        Enumeration en;
        try {
            try {

                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);

                zOut.setLevel(9);
                zOut.setMethod(8);

                zOut.putNextEntry(new ZipEntry("data"));

                en = indexList.elements();
                while (en.hasMoreElements()) {

                    Index index = (Index) en.nextElement();
                    if (index == null) {
                        continue;
                    }

                    ArrayList<OHLC> ohlcList = OHLCList.get(index.symbol);
                    if (ohlcList == null) {
                        continue;
                    }
                    for (int i = 0; i < ohlcList.size(); i++) {
                        OHLC ohlc = ohlcList.get(i);
                        String sOutFrame = ohlc.getFrame(null, Settings.forSattelite);
                        if (sOutFrame != null)
                            zOut.write((sOutFrame + "\u001e").getBytes());
                        sOutFrame = null;
                        ohlc = null;
                    }
                    index = null;
                    ohlcList = null;
                }


                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                zipBytes = byto.toByteArray();
                zOut.close();
                zOut = null;

                time = System.currentTimeMillis() - time;
            } catch (Exception e) {
                //ignore
            }
        } catch (Exception e) {
            //ignore
        }

        byto = null;
        zOut = null;


        en = null;
        Index index = null;
        ArrayList<OHLC> ohlcList = null;
        OHLC ohlc = null;
        String sOutFrame = null;
        return zipBytes;
    }

    public void sendTradeBackLogZip(Client client, String sParam)
    {

        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        int count = 0;
        while (true) {
            count++;
            if (isTradeSnapshotReady || Settings.analyser) {
                break;
            } else if (!client.isConnected())
                return;
            else if (client.iClientType == 8 && count >= 100) {
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 0));
                sBuilder.append("\u0002");
                sBuilder.append(Long.valueOf(System.currentTimeMillis()));
                client.write(sBuilder.toString());
                sBuilder = null;
                count = 0;
            }
            sleepThread(50);
        }

        if (isTradeSnapshotZipping) {
            TradeSnapshotRequestingClients.add(client);
            TradeSnapshotRequestingClients.add(sParam);

            return;
        } else {
            isTradeSnapshotZipping = true;
        }
        ArrayList zipList = null;
        Enumeration en = null;
        Object[] objects = null;
        int k = 0;
        byte[] data = null;
        byte[] indexOHLCData = null;
        synchronized (zippingSync) {
            if (zippedTradeCount != combinedTradeStore.size()) {
                try {
                    zipList = zipstore.zipTrades();
                    zippedTradeCount = combinedTradeStore.size();
                } catch (Exception e) {
                    zipList = null;
                }
            } else {
                zipList = zipstore.getZippedTrades();
            }
            indexOHLCData = zipIndexOHLC();
            isTradeSnapshotZipping = false;
        }
        if (zipList != null) {
            try {
                int lastSeq = Integer.parseInt(sParam);
                if (lastSeq > lastTradeSequence) {
                    lastSeq = 0;
                }

                int x = 0;


                synchronized (client) {
                    if (indexOHLCData != null) {
                        sBuilder = new com.pelrivo.regional.system.StringBuilder();
                        sBuilder.append(exchange);
                        sBuilder.append(" IndexOHLCBacklog for ");
                        sBuilder.append(exchange);
                        client.writeZip(indexOHLCData.length, indexOHLCData, sBuilder.toString(), 0, exchange);
                        sBuilder = null;
                    }
                    for (int i = 0; i < zipList.size(); i++) {
                        x += zipstore.FRAMES_IN_ZIP;
                        if (lastSeq <= x) {
                            data = (byte[]) zipList.get(i);
                            sBuilder = new com.pelrivo.regional.system.StringBuilder();
                            sBuilder.append(exchange);
                            sBuilder.append(" TradeBacklog ");
                            sBuilder.append(Integer.valueOf(i));
                            sBuilder.append(" for ");
                            sBuilder.append(exchange);
                            client.writeZip(data.length, data, sBuilder.toString(), 0, exchange);
                            data = null;
                            sBuilder = null;
                        }
                    }

                    client.writeZip(0, null, exchange + " TradeBacklog End.", 0, exchange);
                    client.write("47\u0002" + exchange);
                }

                // queued entries come in pairs: the client, then its last trade sequence
                objects = TradeSnapshotRequestingClients.toArray();
                for (k = 0; k + 1 < objects.length; k += 2) {
                    client = (Client) objects[k];
                    lastSeq = Integer.parseInt((String) objects[k + 1]);
                    if (lastSeq > lastTradeSequence) {
                        lastSeq = 0;
                    }

                    x = 0;
                    synchronized (client) {
                        if (indexOHLCData != null) {
                            sBuilder = new com.pelrivo.regional.system.StringBuilder();
                            sBuilder.append(exchange);
                            sBuilder.append(" IndexOHLCBacklog for ");
                            sBuilder.append(exchange);
                            client.writeZip(indexOHLCData.length, indexOHLCData, sBuilder.toString(), 0, exchange);
                            sBuilder = null;
                        }
                        for (int i = 0; i < zipList.size(); i++) {
                            x += zipstore.FRAMES_IN_ZIP;
                            if (lastSeq <= x) {
                                data = (byte[]) zipList.get(i);
                                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                                sBuilder.append(exchange);
                                sBuilder.append(" TradeBacklog ");
                                sBuilder.append(Integer.valueOf(i));
                                sBuilder.append(" for ");
                                sBuilder.append(exchange);
                                client.writeZip(data.length, data, sBuilder.toString(), 0, exchange);
                                data = null;
                                sBuilder = null;
                            }
                        }


                        client.writeZip(0, null, exchange + " TradeBacklog End.", 0, exchange);
                        client.write("47\u0002" + exchange);

                        client = null;
                    }

                }

                TradeSnapshotRequestingClients.clear();
            } catch (Exception e) {
                client.writeZip(0, null, "sendTradeBackLogZip", 0, exchange);
            }
        } else {
            client.writeZip(0, null, "sendTradeBackLogZip", 0, exchange);
        }
        zipList = null;
        data = null;
        en = null;
        objects = null;
    }

    public void sendTradeBackLog(Client client, String sParam)
    {

        Integer.parseInt(sParam);
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;


        String sFrame = null;


        Trade trade = null;


        byte[] zipBytes = null;

        int length = 0;
        long time = 0;

        int count = 0;

        try {
            synchronized (zippingSync) {
                zipBytes = combinedTradeStore.zipTradeBackLog(sParam);
            }

            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendTradeBackLog for " + exchange, 0, exchange);
            }

        } catch (Exception e) {
            //ignore
        }
        byto = null;
        zOut = null;

        sFrame = null;


        trade = null;


        zipBytes = null;
    }

}
