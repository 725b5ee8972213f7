package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.conmgr.TradeFileLoader;
import com.pelrivo.regional.data.Announcement;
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
import com.pelrivo.regional.system.StringBuilder;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExchangeDataStore implements Serializable
{
        public String exchange = null;
        public Market market = null;
        private Hashtable<String, Stock> stockList;
        private Hashtable<String, Investor> investorlist;
        private Hashtable<String, Index> indexList;
        public Hashtable<String, Market> marketsList;
        private Hashtable<String, ArrayList> combinedTradeList;
        private Hashtable<String, ArrayList> OHLCList;
        private Hashtable<String, Board> boardList;
        private Hashtable<String, Broker> brokerList;
        private Hashtable<String, CurrencyPair> currencyPairList;
        private Hashtable<Integer, VasEvent> vasEventList;
        private transient ArrayList<Announcement> announcementList_EN = new ArrayList<Announcement>();
        private transient ArrayList<Announcement> announcementList_AR = new ArrayList<Announcement>();
        private boolean isServerSnapshotZipping = false;
        private transient ArrayList ServerSnapshotRequestingClients = new ArrayList();
        private transient Object zippingSync = new Object();
        public transient Hashtable<String, byte[]> archiveData = null;
        public transient Hashtable<String, byte[]> ohlcData = null;
        private boolean isFullOrderBookBasedExchange = false;
        public transient byte[] tradeSummaryData = null;

        public String getArchiveFileList() {
            StringBuilder sBuilder = new StringBuilder();
            Enumeration<byte[]> en = null;
            Enumeration<String> keys = null;
            if (archiveData != null) {
                try {
                    sBuilder.append(Short.valueOf((short) 49));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    en = archiveData.elements();
                    keys = archiveData.keys();
                    while (en.hasMoreElements()) {
                        sBuilder.append("\u0019");
                        sBuilder.append(keys.nextElement());
                        sBuilder.append(",");
                        sBuilder.append(Integer.valueOf(en.nextElement().length));
                    }
                } catch (Exception e) {
                }
            }
            en = null;
            keys = null;
            return sBuilder.toString();
        }

        public String getOHLCFileList() {
            StringBuilder sBuilder = new StringBuilder();
            Enumeration<byte[]> en = null;
            Enumeration<String> keys = null;
            if (ohlcData != null) {
                try {
                    sBuilder.append(Short.valueOf((short) 491));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    en = ohlcData.elements();
                    keys = ohlcData.keys();
                    while (en.hasMoreElements()) {
                        sBuilder.append("\u0019");
                        sBuilder.append(keys.nextElement());
                        sBuilder.append(",");
                        sBuilder.append(Integer.valueOf(en.nextElement().length));
                    }
                } catch (Exception e) {
                }
            }
            en = null;
            keys = null;
            return sBuilder.toString();
        }

        public void sendServerSnapshotZip(Client client, boolean zipAllTrades)
        {
            // a snapshot is already being built: this client is served once it is done
            if (isServerSnapshotZipping)
            {
                ServerSnapshotRequestingClients.add(client);
                return;
            }

            isServerSnapshotZipping = true;
            ByteArrayOutputStream byteStream = null;
            ZipOutputStream zipOut = null;
            String frame = null;
            Enumeration en = null;
            Object[] objects = null;
            Stock stock = null;
            Broker broker = null;
            Index index = null;
            Investor invest = null;
            Board board = null;
            Trade trade = null;
            Trade prevTrade = null;
            Market marketObj = null;
            OHLC ohlc = null;
            OHLC prevOHLC = null;
            FORXQuote quote = null;
            ArrayList trades = null;
            ArrayList ohlcList = null;
            byte[] zipBytes = null;
            Announcement ann = null;
            StringBuilder sBuilder = null;
            CurrencyPair currencyPair = null;
            VasEvent vasEvent = null;
            byte[] fullTradeZip = null;
            int count = 0, stockCount = 0, tradeCount = 0, inCount = 0, depth = 0, ohlcCount = 0, length = 0;
            long time = 0;
            int i;
            try {
                synchronized (zippingSync) {
                    time = System.currentTimeMillis();
                    byteStream = new ByteArrayOutputStream();
                    zipOut = new ZipOutputStream(byteStream);
                    zipOut.setLevel(9); //high compression level
                    zipOut.setMethod(ZipOutputStream.DEFLATED);
                    ZipEntry entry = new ZipEntry("data");
                    zipOut.putNextEntry(entry);
                    zipOut.write(("43\u0002" + exchange + "\u001e").getBytes());
                    if (market != null) {
                        frame = market.getFrame(null, Settings.forSattelite);
                        if (frame != null) {
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                    }
                    try {
                        for (en = marketsList.elements(); en.hasMoreElements(); ) {
                            marketObj = (Market) en.nextElement();
                            if (marketObj == null) {
                                continue;
                            }
                            frame = marketObj.getFrame(null, Settings.forSattelite);
                            if (frame != null) {
                                inCount++;
                                count++;
                                length += frame.length();
                                zipOut.write((frame + "\u001e").getBytes());
                            }
                            marketObj = null;
                            frame = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (en = stockList.elements(); en.hasMoreElements(); ) {
                        stock = (Stock) en.nextElement();
                        if (stock == null) {
                            continue;
                        }
                        stock.setBidAskData(isFullOrderBookBasedExchange);
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 3, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 3, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            stockCount++;
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 9, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 9, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            depth++;
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 21, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 21, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            depth++;
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 7, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 7, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            count++;
                            depth++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 8, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 8, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            count++;
                            depth++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        stock = null;
                        frame = null;
                    }
                    en = null;
                    for (en = indexList.elements(); en.hasMoreElements(); ) {
                        index = (Index) en.nextElement();
                        if (index == null) {
                            continue;
                        }
                        if (Settings.analyser) {
                            frame = index.getFrame(4, new Index(index.decimalCorrFactor), Settings.forSattelite, true);
                        } else {
                            frame = index.getFrame(4, null, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            count++;
                            inCount++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        index = null;
                        frame = null;
                    }
                    en = null;
                    for (en = investorlist.elements(); en.hasMoreElements(); ) {
                        invest = (Investor) en.nextElement();
                        if (invest == null) {
                            continue;
                        }
                        if (Settings.analyser) {
                            frame = invest.getFrame(new Investor());
                        } else {
                            frame = invest.getFrame(null);
                        }
                        if (frame != null) {
                            count++;
                            inCount++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        invest = null;
                        frame = null;
                    }
                    en = null;
                    for (en = boardList.elements(); en.hasMoreElements(); ) {
                        board = (Board) en.nextElement();
                        if (board == null) {
                            continue;
                        }
                        if (Settings.analyser) {
                            frame = board.getFrame(new Board());
                        } else {
                            frame = board.getFrame(null);
                        }
                        if (frame != null) {
                            count++;
                            inCount++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        board = null;
                        frame = null;
                    }
                    en = null;

                    if (!zipAllTrades) {
                        // only the latest trade and OHLC record of each list
                        for (en = combinedTradeList.elements(); en.hasMoreElements(); ) {
                            trades = (ArrayList) en.nextElement();
                            if (trades == null) {
                                continue;
                            }
                            trade = (Trade) trades.get(trades.size() - 1);
                            frame = trade.getFrame(2, null, Settings.forSattelite);
                            if (frame != null) {
                                count++;
                                length += frame.length();
                                zipOut.write((frame + "\u001e").getBytes());
                            }
                            trades = null;
                            frame = null;
                        }
                        en = null;
                        for (en = OHLCList.elements(); en.hasMoreElements(); ) {
                            ohlcList = (ArrayList) en.nextElement();
                            if (ohlcList == null) {
                                continue;
                            }
                            ohlc = (OHLC) ohlcList.get(ohlcList.size() - 1);
                            frame = ohlc.getFrame(null, Settings.forSattelite);
                            if (frame != null) {
                                count++;
                                length += frame.length();
                                zipOut.write((frame + "\u001e").getBytes());
                            }
                            ohlcList = null;
                            ohlc = null;
                            frame = null;
                        }
                        en = null;
                    } else {
                        for (en = combinedTradeList.elements(); en.hasMoreElements(); ) {
                            trades = (ArrayList) en.nextElement();
                            if (trades == null) {
                                continue;
                            }
                            prevTrade = null;
                            for (i = 0; i < trades.size(); i++) {
                                trade = (Trade) trades.get(i);
                                if (trade == null) {
                                    continue;
                                }
                                frame = trade.getFrame(2, prevTrade, Settings.forSattelite);
                                if (frame != null) {
                                    count++;
                                    tradeCount++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                prevTrade = trade;
                                trade = null;
                                frame = null;
                            }
                            trades = null;
                        }
                        en = null;
                        for (en = OHLCList.elements(); en.hasMoreElements(); ) {
                            ohlcList = (ArrayList) en.nextElement();
                            if (ohlcList == null) {
                                continue;
                            }
                            prevOHLC = null;
                            for (i = 0; i < ohlcList.size(); i++) {
                                ohlc = (OHLC) ohlcList.get(i);
                                if (ohlc == null) {
                                    continue;
                                }
                                frame = ohlc.getFrame(null, Settings.forSattelite);
                                if (frame != null) {
                                    count++;
                                    ohlcCount++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                prevOHLC = ohlc;
                                ohlc = null;
                                frame = null;
                            }
                            ohlcList = null;
                        }
                        en = null;
                    }
                    int announcementCount = 0;

                    if (zipAllTrades) {
                        for (i = 0; i < announcementList_EN.size(); i++) {
                            ann = announcementList_EN.get(i);
                            if (ann != null) {
                                frame = ann.getFrame();
                                if (frame != null) {
                                    announcementCount++;
                                    count++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                frame = null;
                                ann = null;
                            }
                        }

                        for (i = 0; i < announcementList_AR.size(); i++) {
                            ann = announcementList_AR.get(i);
                            if (ann != null) {
                                frame = ann.getFrame();
                                if (frame != null) {
                                    announcementCount++;
                                    count++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                frame = null;
                                ann = null;
                            }
                        }
                    }
                    for (en = brokerList.elements(); en.hasMoreElements(); ) {
                        broker = (Broker) en.nextElement();
                        if (broker == null) {
                            continue;
                        }
                        if (Settings.analyser) {
                            frame = broker.getFrame(new Broker(), Settings.forSattelite, -1);
                        } else {
                            frame = broker.getFrame(null, Settings.forSattelite, -1);
                        }
                        if (frame != null) {
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        broker = null;
                        frame = null;
                    }
                    for (en = currencyPairList.elements(); en.hasMoreElements(); ) {
                        currencyPair = (CurrencyPair) en.nextElement();
                        if (currencyPair == null) {
                            continue;
                        }
                        List<FORXQuote> quoteList = currencyPair.getAllFORXQuote();
                        if (quoteList != null) {
                            for (i = 0; i < quoteList.size(); i++) {
                                quote = quoteList.get(i);
                                frame = quote.getFrame(null, 3);
                                if (frame != null) {
                                    count++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                quote = null;
                            }
                        }

                        List<BestFORXQuote> bestQuoteList = currencyPair.getAllBestFORXQuote();
                        if (bestQuoteList != null) {
                            BestFORXQuote bestQuote;
                            for (i = 0; i < bestQuoteList.size(); i++) {
                                bestQuote = bestQuoteList.get(i);
                                frame = bestQuote.getFrame(null, 3);
                                if (frame != null) {
                                    count++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                bestQuote = null;
                            }
                        }
                        currencyPair = null;
                        frame = null;
                    }
                    en = null;

                    for (en = vasEventList.elements(); en.hasMoreElements(); ) {
                        vasEvent = (VasEvent) en.nextElement();
                        if (vasEvent == null) {
                            continue;
                        }
                        frame = vasEvent.getFrame(null);
                        if (frame != null) {
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        vasEvent = null;
                        frame = null;
                    }
                    en = null;

                    sBuilder = new StringBuilder();
                    sBuilder.append(Short.valueOf((short) 46));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append("\u001e");
                    zipOut.write(sBuilder.toString().getBytes());
                    sBuilder = null;

                    if (tradeSummaryData != null) {
                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 70));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append("\u0019");
                        sBuilder.append(Integer.valueOf(tradeSummaryData.length));
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;
                    }

                    if (zipAllTrades) {
                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 47));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;

                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 48));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;

                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 58));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;
                    }
                    if (!Settings.isBackOfficeServer) {
                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 65));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append(TradeFileLoader.getSharedInstance().getTradeFileList(exchange));
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;
                    }
                    frame = getArchiveFileList();
                    if (frame != null) {
                        zipOut.write((frame + "\u001e").getBytes());
                    }
                    frame = getOHLCFileList();
                    if (frame != null) {
                        zipOut.write((frame + "\u001e").getBytes());
                    }
                    zipOut.closeEntry();
                    zipOut.flush();
                    zipOut.finish();
                    zipBytes = byteStream.toByteArray();
                    zipOut.close();
                    zipOut = null;
                }
                time = System.currentTimeMillis() - time;
                isServerSnapshotZipping = false;
                synchronized (client) {
                    client.writeZip(zipBytes.length, zipBytes, "sendServerSnapshotZip 1 for " + exchange, 76, exchange);
                    if (client.getClientType() == 9 || client.getClientType() == 3) {
                        if (fullTradeZip == null) {
                            fullTradeZip = getFullTradeZip();
                        }
                        if (fullTradeZip != null) {
                            client.writeZip(fullTradeZip.length, fullTradeZip, "sendServerSnapshotZip 2 for "+exchange, 76, exchange);
                        }
                        client.write("45\u0002" + exchange);
                    }
                }
                objects = ServerSnapshotRequestingClients.toArray();
                for (int j = 0; j < objects.length; j++) {
                    client = (Client) objects[j];
                    if (client == null) {
                        continue;
                    }
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendServerSnapshotZip 3 for " + exchange, 76, exchange);
                        if (client.getClientType() == 9) {
                            if (fullTradeZip == null) {
                                fullTradeZip = getFullTradeZip();
                            }
                            if (fullTradeZip != null) {
                                client.writeZip(fullTradeZip.length, fullTradeZip, "sendServerSnapshotZip 4 for " + exchange, 76, exchange);
                            }
                            client.write("45\u0002" + exchange);
                        }
                    }
                    client = null;
                }
                ServerSnapshotRequestingClients.clear();
            } catch (Exception e) {
                isServerSnapshotZipping = false;
            }
            byteStream = null;
            zipOut = null;
            frame = null;
            en = null;
            stock = null;
            index = null;
            trade = null;
            prevTrade = null;
            ohlc = null;
            prevOHLC = null;
            quote = null;
            trades = null;
            ohlcList = null;
            zipBytes = null;
            ann = null;
            objects = null;
        }
    }
