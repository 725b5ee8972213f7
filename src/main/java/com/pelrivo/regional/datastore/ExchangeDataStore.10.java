package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.FundamentalData;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExchangeDataStore implements Serializable {

    public String exchange = null;
    private Hashtable<String, Stock> stockList;
    private Hashtable<String, Investor> investorlist;
    private Hashtable<String, Stock> oldStockList;
    private Hashtable<String, Index> indexList;
    private Hashtable<String, Index> oldIndexList;
    private Hashtable<String, Investor> oldInvestList;
    private Hashtable<String, Board> oldBoardList;
    private Hashtable<String, Board> boardList;
    private Hashtable<String, String> optionListStore;
    private Hashtable<String, Hashtable<String, Stock>> regionalQuotesList;
    private Hashtable<String, FundamentalData> fDataList;
    private boolean isRegionalExchange = true;
    private boolean isFullOrderBookBasedExchange = false;

    public void sendSnapshot(int iMsgType, Client client, String[] sParam) {

        switch (iMsgType) {
            case 1:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Market for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendMarket(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Stocks for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendStocks(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Index for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendIndex(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Invests for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendInvest(client);
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Boards for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendBoard(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send FORX Quote for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendQuote(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Vas Events for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendVasEvents(client);

                break;

            case 2:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Combined Trade for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendCombinedTrades(client, sParam[2]);
                break;

            case 3:
            case 7:
            case 8:
            case 9:
            case 21:

                if (sParam.length == 5) {   // regional quote of a single market center
                    String mktCenter = sParam[4];
                    sendRegionalQuotes(iMsgType, client, sParam[2], mktCenter);
                } else if (sParam.length == 4) {
                    int instrumentType = Integer.parseInt(sParam[3]);
                    if (instrumentType == 14) {
                        sendQuote(iMsgType, client, sParam[2]);
                    } else {
                        sendStocks(iMsgType, client, sParam[2]);
                    }
                } else {
                    sendStocks(iMsgType, client, sParam[2]);
                }

                break;

            case 4:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Index for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendIndex(client, sParam[2], 4);
                break;
            case 5:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Market for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendMarket(client);
                break;
            case 6:
                if (sParam.length >= 4) {
                    sendOHLC(client, sParam[2], sParam[3]);
                } else {
                    sendOHLC(client, sParam[2], "0");
                }
                break;
            case 10:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send TRADE for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendTrades(client, sParam[2]);
                break;
            case 22:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Invest for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendInvest(client, sParam[2], 22);
                break;

            case 107:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Vas Features for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendVasEvents(client, sParam[2]);
                break;
            case 110:
                sendFundamentalData(client, sParam[2]);
                break;
            case 111:
                sendRegionalQuotes(iMsgType, client, sParam[2]);
                break;
            case 112:
                sendOptionListSnapshot(client, sParam[2]);
                break;
            case 135:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Board for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendBoard(client, sParam[2], 135);
                break;

            default:
                break;
        }
    }

    public void sendGlobalDataSnapshot(int iMsgType, Client client, String symbol, String instrType) {
        //Global Data Packet
        switch (iMsgType) {
            case 3:
                sendStocks(217, client, symbol);
                break;
            case 4:
                sendIndex(client, symbol, 217);
                break;
            case 22:
                sendInvest(client, symbol, 217);
                break;
            case 106:
                sendQuote(217, client, symbol);
                break;
            case 135:
                sendBoard(client, symbol, 217);
                break;
            default:
                break;
        }
    }

    private void sendFundamentalData(Client client, String sSymbol) {
        FundamentalData fData = fDataList.get(sSymbol);
        if (fData != null) {
            String sOutFrame = fData.getFrame(null);
            if (sOutFrame != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        fData = null;
        String sOutFrame = null;
    }

    private byte[] zipFile(String sFile) {
        byte[] data = null;
        FileOutputStream fout = null;
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        try {
            data = loadFile(sFile + ".csv");
            if (data != null) {
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                zOut.setMethod(Deflater.DEFLATED);
                zOut.putNextEntry(new ZipEntry("data"));
                zOut.write(data);
                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                data = byto.toByteArray();
                zOut.close();

                fout = new FileOutputStream(sFile + ".zip", false);
                fout.write(data);
                fout.close();
            } else {
                data = null;
            }
        } catch (Exception e) {
            data = null;
        }
        byto = null;
        zOut = null;
        fout = null;
        return data;
    }

    private void sendRegionalQuotes(int iMsgType, Client client, String symbol) {
        Stock rQuote;
        Hashtable<String, Stock> regQuoteList = regionalQuotesList.get(symbol);
        if (regQuoteList == null) {
            regQuoteList = new Hashtable<>();
            regionalQuotesList.put(symbol, regQuoteList);
        }

        Enumeration<Stock> en = regQuoteList.elements();
        while (en.hasMoreElements()) {
            rQuote = en.nextElement();
            if (rQuote != null) {
                String sOutFrame = rQuote.getFrame(null, iMsgType, Settings.forSattelite, false);
                if (sOutFrame != null && client != null) {
                    client.addToOutBox(sOutFrame);
                }
                sOutFrame = null;
            }
            rQuote = null;
        }
        en = null;
    }

    private void sendOptionListSnapshot(Client client, String key) {
        String sOutFrame = null;

        sOutFrame = optionListStore.get(key);
        if (sOutFrame != null) {
            client.addToOutBox(sOutFrame);
        }
    }

    public void clearOptionStore() {
        optionListStore.clear();
    }

    public String getOptionList(String key) {
        return optionListStore.get(key);
    }

    private void sendRegionalQuotes(int iMsgType, Client client, String symbol, String mktCenter) {
        Stock rQuote;
        Hashtable<String, Stock> regQuoteList = regionalQuotesList.get(symbol);
        if (regQuoteList == null) {
            regQuoteList = new Hashtable<>();
            regionalQuotesList.put(symbol, regQuoteList);
        }

        rQuote = regQuoteList.get(mktCenter);
        if (rQuote != null) {
            String sOutFrame = rQuote.getFrame(null, iMsgType, Settings.forSattelite, false);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
            sOutFrame = null;
        }
        rQuote = null;
    }

    private void sendOHLCHistory(Client client, String sSymbol) {
        byte[] data = null;
        String[] dir;
        com.pelrivo.regional.system.StringBuilder sBuilder;
        if (isRegionalExchange) {
            try {
                dir = new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase()).list();
                synchronized (client) {
                    for (int i = 0; i < dir.length; i++) {
                        String folder = "./zipfiles/ohlcextracts/" + exchange.toLowerCase() + "/" + dir[i];
                        String path = folder + "/" + sSymbol.toUpperCase() + ".zip";
                        data = isWithinFolder(folder, path) ? loadFile(path) : null;
                        if (data != null) {
                            client.writeZip(data.length, data, "ohlchistory for " + exchange + "," + sSymbol + " for " + dir[i], 54, exchange);
                        }
                    }
                    client.writeZip(0, null, "sendOHLCHistory", 54, exchange);
                }
            } catch (Exception e) {
                synchronized (client) {
                    client.writeZip(0, null, "sendOHLCHistory", 54, exchange);
                }
            }
            dir = null;
        } else if (Settings.isAuthenticatingServer || Settings.isRemoteCM) {
            sendIntradayOHLCHistoryFromDB(client, sSymbol);
        } else {
            if (Settings.server == 8) {
                // forward the request to the backlog server
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(client.sClientMessage);
                sBuilder.append(Short.valueOf((short) 7));
                sBuilder.append("\u0002");
                sBuilder.append(client.sSessionID);
                sBuilder.append("\u001c");
                sBuilder.append(Short.valueOf((short) 80));
                sBuilder.append("\u0002");
                sBuilder.append(Byte.valueOf((byte) 37));
                sBuilder.append("\u0019");
                sBuilder.append(exchange);
                sBuilder.append("\u0019");
                sBuilder.append(sSymbol);
                try {
                    if (Settings.isConnectedToSecSCM && MarketDataStore.getSharedInstance().getExchangePath(exchange) != 1) {
                        ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                    } else {
                        ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                    }
                } catch (Exception e) {
                    ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                }
                sBuilder = null;
            }
        }
        data = null;
    }

    private void sendHistory(Client client, String sSymbol) {
        byte[] data = null;
        String[] dir;
        com.pelrivo.regional.system.StringBuilder sBuilder;
        if (isRegionalExchange) {
            try {
                synchronized (client) {
                    dir = new File("./zipfiles/archives/extracts/" + exchange.toLowerCase()).list();
                    if (dir != null) {
                        for (int i = 0; i < dir.length; i++) {
                            String folder = "./zipfiles/archives/extracts/" + exchange.toLowerCase() + "/" + dir[i];
                            String path = folder + "/" + sSymbol.toUpperCase() + ".zip";
                            data = isWithinFolder(folder, path) ? loadFile(path) : null;
                            if (data != null) {
                                client.writeZip(data.length, data, "sendHistory for " + exchange, 52, exchange);
                            }
                            data = null;
                        }
                    }
                    String historyFolder = "./zipfiles/history/extracts/" + exchange.toLowerCase();
                    String historyPath = historyFolder + "/" + sSymbol.toUpperCase() + ".zip";
                    data = isWithinFolder(historyFolder, historyPath) ? loadFile(historyPath) : null;
                    if (data != null) {
                        client.writeZip(data.length, data, "sendHistory for " + exchange, 52, exchange);
                    }
                    data = null;
                    client.writeZip(0, null, "sendHistory", 52, exchange);
                }
            } catch (Exception e) {
                synchronized (client) {
                    client.writeZip(0, null, "sendHistory", 52, exchange);
                }
            }
            dir = null;
        } else if (Settings.isAuthenticatingServer || Settings.isRemoteCM) {
            sendHistoryFromDB(client, sSymbol);
        } else {
            if (Settings.server == 8) {
                // forward the request to the backlog server
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(client.sClientMessage);
                sBuilder.append(Short.valueOf((short) 7));
                sBuilder.append("\u0002");
                sBuilder.append(client.sSessionID);
                sBuilder.append("\u001c");
                sBuilder.append(Short.valueOf((short) 80));
                sBuilder.append("\u0002");
                sBuilder.append(Byte.valueOf((byte) 36));
                sBuilder.append("\u0019");
                sBuilder.append(exchange);
                sBuilder.append("\u0019");
                sBuilder.append(sSymbol);
                try {
                    if (Settings.isConnectedToSecSCM && MarketDataStore.getSharedInstance().getExchangePath(exchange) != 1) {
                        ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                    } else {
                        ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                    }
                } catch (Exception e) {
                    ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                }
                sBuilder = null;
            }
        }
        data = null;
    }

    private static boolean isWithinFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void sendIndex() {
        Index index;
        Index oldIndex;
        String sOutFrame = null;
        Enumeration en = indexList.elements();
        while (en.hasMoreElements()) {
            index = (Index) en.nextElement();
            if (index == null) {
                continue;
            }

            if (index.isUpdated) {
                oldIndex = oldIndexList.get(index.symbol);
                sOutFrame = index.getFrame(4, oldIndex, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(4, exchange, index.symbol, sOutFrame, 0));
                }

                try {
                    oldIndex = (Index) index.clone();
                    oldIndexList.put(index.symbol, oldIndex);
                } catch (Exception e) {
                }

                index.isUpdated = false;
            }
            index = null;
            oldIndex = null;
            sOutFrame = null;
        }
        index = null;
        oldIndex = null;
        en = null;
        sOutFrame = null;
    }

    private void sendInvest() {
        Investor invest;
        Investor oldInvest;
        String sOutFrame = null;
        Enumeration en = investorlist.elements();
        while (en.hasMoreElements()) {
            invest = (Investor) en.nextElement();
            if (invest == null) {
                continue;
            }

            if (invest.isUpdated) {
                oldInvest = oldInvestList.get(invest.investorType);
                sOutFrame = invest.getFrame(oldInvest);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(4, exchange, invest.investorType, sOutFrame, 0));
                }

                try {
                    oldInvest = (Investor) invest.clone();
                    oldInvestList.put(invest.investorType, oldInvest);
                } catch (Exception e) {
                }

                invest.isUpdated = false;
            }
            invest = null;
            oldInvest = null;
            sOutFrame = null;
        }
        invest = null;
        oldInvest = null;
        en = null;
        sOutFrame = null;
    }

    private void sendBoard() {
        Board board;
        Board oldBoard;
        String sOutFrame = null;
        Enumeration en = boardList.elements();
        while (en.hasMoreElements()) {
            board = (Board) en.nextElement();
            if (board == null) {
                continue;
            }

            if (board.isUpdated) {
                oldBoard = oldBoardList.get(board.boardID);
                sOutFrame = board.getFrame(oldBoard);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(135, exchange, board.boardID, sOutFrame, 0));
                }

                try {
                    oldBoard = (Board) board.clone();
                    oldBoardList.put(board.boardID, oldBoard);
                } catch (Exception e) {
                }

                board.isUpdated = false;
            }
            board = null;
            oldBoard = null;
            sOutFrame = null;
        }
        board = null;
        oldBoard = null;
        en = null;
        sOutFrame = null;
    }

    private void sendIndex(Client client) {
        Index index;
        String sOutFrame = null;
        Enumeration en = indexList.elements();
        while (en.hasMoreElements()) {
            index = (Index) en.nextElement();
            if (index == null) {
                continue;
            }
            sOutFrame = index.getFrame(4, null, Settings.forSattelite, false);
            if (sOutFrame != null) {
                client.addToOutBox(sOutFrame);
            }
            index = null;
            sOutFrame = null;
        }
        index = null;
        en = null;
        sOutFrame = null;
    }

    private void sendInvest(Client client) {
        Investor invest;
        String sOutFrame = null;
        Enumeration en = investorlist.elements();
        while (en.hasMoreElements()) {
            invest = (Investor) en.nextElement();
            if (invest == null) {
                continue;
            }

            sOutFrame = invest.getFrame(null);
            if (sOutFrame != null) {
                client.addToOutBox(sOutFrame);
            }

            invest = null;
            sOutFrame = null;
        }
        invest = null;
        en = null;
        sOutFrame = null;
    }

    private void sendBoard(Client client) {
        Board board;
        String sOutFrame = null;
        Enumeration en = boardList.elements();
        while (en.hasMoreElements()) {
            board = (Board) en.nextElement();
            if (board == null) {
                continue;
            }

            sOutFrame = board.getFrame(null);
            if (sOutFrame != null) {
                client.addToOutBox(sOutFrame);
            }

            board = null;
            sOutFrame = null;
        }
        board = null;
        en = null;
        sOutFrame = null;
    }

    // Publishes the changed stock frames to the clients and keeps a copy for the next delta
    private void sendStocks() {
        Stock stock;
        Stock oldStock;
        String sOutFrame = null;
        Enumeration en = stockList.elements();
        while (en.hasMoreElements()) {
            stock = (Stock) en.nextElement();
            if (stock == null) {
                continue;
            }
            stock.setBidAskData(isFullOrderBookBasedExchange);
            if (!stock.exchange.equalsIgnoreCase("DGCX") && stock.noOfAsks == 0 && stock.noOfBids == 0
                    && stock.noOfTrades == 0) {
                continue;
            }

            oldStock = null;
            if (stock.isUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 3, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(3, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isUpdated = false;
            }
            if (stock.isPriceDepthUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 9, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(9, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isPriceDepthUpdated = false;
            }
            if (stock.isPriceDepthOddLotUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 21, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(21, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isPriceDepthOddLotUpdated = false;
            }
            if (stock.isDepthUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 7, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(7, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isDepthUpdated = false;
            }
            if (stock.isPriceDepthOddLotUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 21, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(21, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isPriceDepthOddLotUpdated = false;
            }
            if (stock.isSpecialDepthUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 8, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(8, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isSpecialDepthUpdated = false;
            }

            try {
                oldStock = (Stock) stock.clone();
                stock.cloneBidAsks(oldStock);
                oldStockList.put(stock.symbol, oldStock);
            } catch (Exception e) {
            }
            stock = null;
            sOutFrame = null;
        }
        stock = null;
        oldStock = null;
        en = null;
        sOutFrame = null;
    }
}
