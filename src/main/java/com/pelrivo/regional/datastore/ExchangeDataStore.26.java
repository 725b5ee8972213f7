package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.StatusChangedSnapshotSender;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.StringComparator;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds the cached data of one exchange and sends it to the clients.
 */
public class ExchangeDataStore implements Serializable {

    /** Exchange code of the data sent through this Class */
    public String exchange = null;

    /** Market of the respective exchange */
    public Market market = null;

    private Hashtable<String, Stock> stockList;
    public Hashtable<String, Market> marketsList;

    /** List of symbols used to send the StatusChanged snapshot */
    private List<String> statusSnapshotSymbolList = new ArrayList<String>();

    /** Backlog zip files */
    public transient Hashtable<String, byte[]> archiveData = null;
    public transient Hashtable<String, byte[]> ohlcData = null;
    public transient byte[] historyData = null;
    public transient byte[] recentHistoryData = null;
    public transient byte[] stockMaster = null;
    public transient byte[] cashflowHistoryData = null;
    public transient byte[] cashFlowSummeryData = null;
    public transient byte[] avgIntradayVolumeData = null;
    public transient byte[] symbolHistoryData = null;

    public transient Hashtable<String, String> symbolHistoryFileList = null;
    public transient Hashtable<String, byte[]> symbolHistoryFiles = null;
    public String avgIntradayVolumeFileDate = null;

    public double stockMasterVersion = 0.0d;
    private boolean isFullOrderBookBasedExchange = false;

    /**
     * On demand StockMaster versions and contents per language.
     * Language as key and Version, ZipContent as values.
     */
    private Hashtable<String, Double> langStockMasterVersions = new Hashtable<String, Double>();
    private Hashtable<String, byte[]> langStockMaster = new Hashtable<String, byte[]>();

    /**
     * This variable is used to implement market status snapshot.
     * This variable is true when snapshot sending completed
     * and false incomplete
     */
    private boolean isStatusSnapshotCompleted = true;


    /** This method will tell you which symbol history files are available to send
     *  to a client
     */
    public String getSymbolHistoryFileList(String clientEODDate, String marketEODDate) {
        StringBuffer sFrame = new StringBuffer();
        String symbol = null;
        String date = null;
        int result = -1;
        Enumeration<String> en = symbolHistoryFileList.keys();
        try {
            if (symbolHistoryData != null) {
                while (en.hasMoreElements()) {
                    symbol = en.nextElement();
                    date = symbolHistoryFileList.get(symbol);
                    // list the file when the client is not up to date with it
                    result = compareEODDate(clientEODDate, date, 0);
                    if ((result == 1) || (result == 3)) {
                        sFrame.append("\u0019");
                        sFrame.append(510);
                        sFrame.append(",");
                        sFrame.append(symbol);
                        sFrame.append(",");
                        sFrame.append((symbolHistoryFiles.get(symbol)).length);
                    }
                    symbol = null;
                    date = null;
                }
            }
        } catch (Exception e) {
            LogManager.addToServerLog("<EDS>Exception in sendAverageIntradayVolume : " + e);
        }

        if (sFrame == null) {
            return "";
        } else {
            return sFrame.toString();
        }
    }

    /**
     * @param zipType : History File Type.
     * @param sParam  : FileName for symbol history files, version for the StockMaster, File Size for other History Types
     */
    public void sendBackLogZipFile(final Client client, int zipType, String sParam, String language) {
        com.pelrivo.regional.system.StringBuilder sBuilder = new com.pelrivo.regional.system.StringBuilder();
        byte[] data = null;
        String fileName = null;
        boolean send = false;

        try {

            switch (zipType) {
                case 52: {
                    data = historyData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
                case 53: {
                    data = recentHistoryData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
                case 55: {
                    double version = 0.0d;
                    if (language != null) {
                        /**
                         * Send the StockMaster according to the client language.
                         */
                        try {
                            version = langStockMasterVersions.get(language.toUpperCase());
                            data = langStockMaster.get(language.toUpperCase());
                        } catch (Exception e) {
                            /**
                             * Web-Proxy clients get no StockMaster when their language is not available,
                             * the others get the default one.
                             */
                            if (client.getClientType() == 8) {
                                data = null;
                                send = false;
                            } else {
                                version = stockMasterVersion;
                                data = stockMaster;
                            }
                        }
                    } else {
                        data = stockMaster;
                        version = stockMasterVersion;
                    }
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append("\u0019");
                    sBuilder.append(version);
                    sBuilder.append("\u0019");
                    sBuilder.append(data.length);

                    if (language != null) {
                        sBuilder.append("\u0019");
                        sBuilder.append(language);
                    }
                    send = (version > Double.parseDouble(sParam));
                    break;
                }

                case 127: {
                    data = cashflowHistoryData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
                case 126: {
                    data = cashFlowSummeryData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
                case 510: {
                    fileName = sParam;
                    data = symbolHistoryFiles.get(fileName);
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = true;
                    } else {
                        send = false;
                    }
                    break;
                }
                case 512: {
                    data = symbolHistoryData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
            }

            if ((null != data) && (send)) {
                synchronized (client) {
                    client.writeZip(data.length, data, "sendBackLogZipFile for " + sBuilder.toString(), zipType, exchange, client.getClientType() == 8, sBuilder.toString());
                    client.writeZip(0, data, "sendBackLogZipFile", zipType, exchange);
                }
            } else {
                /**
                 * If we are not sending the file content we send only the zip header.
                 */
                synchronized (client) {
                    client.writeZip(0, null, "sendBackLogZipFile", zipType, exchange);
                }
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "sendBackLogZipFile", zipType, exchange);
            }
        }
        sBuilder = null;
        data = null;
    }


    /**
     * Function to send history zip file list to the client and send last trading date
     * to the client
     */
    public void sendAdvHistoryFileList(Client client, String EODDate, int type) {
        StringBuffer sFrame = null;
        try {
            if ((null != client) && (null != client)) {
                client.sLastEODDate = EODDate;
            }

            sFrame = new StringBuffer();
            sFrame.append(type);
            sFrame.append("\u0002");
            sFrame.append(exchange);
            sFrame.append("\u0019");
            sFrame.append(market.lastEODDate);

            /** History files are listed only if allowed during market open
             * or when it is OK to send them.
             */
            if (client.isHistoryEnabledDuringMktOpen || isOKToSendHistoryFiles()) {
                /** 30 parameter is for sending the full history file list
                 * when the client EOD date and the market EOD date differ more than a month
                 */
                if ((null == EODDate) || (compareEODDate(EODDate, market.lastEODDate, 30) == 1)) {
                    sendHistoryFileList(client, EODDate, type, null);
                    return;
                } else if (compareEODDate(EODDate, market.lastEODDate, 0) == 3) {
                    //since the array is up to date we need not to send anything
                    return;
                } else if (compareEODDate(EODDate, market.lastEODDate, 30) == 2) {
                    //History data Array
                    if ((compareEODDate(EODDate, market.lastEODDate, 7) == 1) && (null != historyData)) {
                        sFrame.append("\u0019");
                        sFrame.append(52);
                        sFrame.append(",");
                        sFrame.append("history");
                        sFrame.append(",");
                        sFrame.append(historyData.length);
                    }
                    //Recent History Data Array
                    if ((compareEODDate(EODDate, market.lastEODDate, 7) == 2) && (null != recentHistoryData)) {
                        sFrame.append("\u0019");
                        sFrame.append(53);
                        sFrame.append(",");
                        sFrame.append("recenthistory");
                        sFrame.append(",");
                        sFrame.append(recentHistoryData.length);
                    }
                    //Symbol History Files
                    sFrame.append(getSymbolHistoryFileList(EODDate, market.lastEODDate));

                    if (type == 500) {
                        //CASH FLOW HISTORY DATA
                        if (((null == EODDate) || (compareEODDate(EODDate, market.lastEODDate, 7) == 1)) && (null != cashflowHistoryData)) {
                            sFrame.append("\u0019");
                            sFrame.append(127);
                            sFrame.append(",");
                            sFrame.append("cashflow");
                            sFrame.append(",");
                            sFrame.append(cashflowHistoryData.length);
                        }

                        //CASH FLOW SUMMERY  DATA
                        if (((null == EODDate) || (compareEODDate(EODDate, market.lastEODDate, 7) == 1)) && (null != cashFlowSummeryData)) {
                            sFrame.append("\u0019");
                            sFrame.append(126);
                            sFrame.append(",");
                            sFrame.append("cfsummery");
                            sFrame.append(",");
                            sFrame.append(cashFlowSummeryData.length);
                        }
                    }

                    if (archiveData != null) {
                        try {
                            //ARCHIVE ZIP FILES
                            Enumeration<byte[]> en = archiveData.elements();
                            Enumeration<String> keys = archiveData.keys();
                            while (en.hasMoreElements()) {
                                sFrame.append("\u0019");
                                sFrame.append(51);
                                sFrame.append(",");
                                sFrame.append(keys.nextElement());
                                sFrame.append(",");
                                sFrame.append((en.nextElement()).length);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            if (ohlcData != null) {
                try {
                    Vector v = new Vector(ohlcData.keySet());
                    Collections.sort(v, new StringComparator());
                    Enumeration<String> enumeration = v.elements();
                    int count = 0;
                    while (enumeration.hasMoreElements() && (count < Settings.NO_OF_OHLC_FILES)) {
                        String fileName = enumeration.nextElement();
                        sFrame.append("\u0019");
                        sFrame.append(511);
                        sFrame.append(",");
                        sFrame.append(fileName);
                        sFrame.append(",");
                        sFrame.append((ohlcData.get(fileName)).length);
                        count++;
                    }
                } catch (Exception e) {
                }
            }

            if (client.iPath == 1) {
                client.addToOutBox(sFrame.toString());
            } else {
                client.write(sFrame.toString());
            }
        } catch (Exception e) {
        }
        sFrame = null;
    }

    public void processHisAvgIntradayVolFileList(String[] hisFileData) {
        String[] fileData = null;
        String fileName;
        String fileDate;
        com.pelrivo.regional.system.StringBuilder sb = null;
        byte[] data = null;
        int fileType = -1;
        int fileSize = 0;
        for (int i = 2; i < hisFileData.length; i++) {  //START FROM THE FIRST FILE DATA LIST
            fileData = hisFileData[i].split(",");
            try {
                fileType = Integer.parseInt(fileData[0]);
                fileName = fileData[1].toLowerCase();
                fileSize = Integer.parseInt(fileData[2]);
                fileDate = fileData[3];
            } catch (Exception e) {
                fileType = -1;
                fileSize = 0;
                fileData = null;
                continue;
            }
            switch (fileType) {
                case 129:
                    sb = new com.pelrivo.regional.system.StringBuilder();
                    sb.append((short) 129);
                    sb.append("\u0002");
                    sb.append(exchange);
                    sb.append("\u0019");
                    if (null != avgIntradayVolumeData) {
                        if (compareEODDate(avgIntradayVolumeFileDate, fileDate, 7) == 1) {
                            sb.append(fileDate);
                            ToServer.getBacklogRequestQueue().add(sb.toString());
                        }
                    } else {
                        sb.append("0");
                        ToServer.getBacklogRequestQueue().add(sb.toString());
                    }
                    sb = null;
                    break;

                default:
                    LogManager.addToServerLog("<EDS> processHisAvgIntraDayVolFileList received file type " + fileType + " not processing");
                    break;
            }
            fileData = null;
            fileType = -1;
            fileName = null;
            fileSize = 0;
        }
    }

    /**
     * Function to send the Average Intraday volume zip file list to the client and send last trading date
     * to the client.
     *
     * @param type   ( for adding header )
     */
    public void sendAverageIntradayVolumeFileList(Client client, String EODDate, int type) {
        StringBuffer sFrame = null;
        try {
            if (client != null) {
                client.sLastEODDate = EODDate;
            }

            sFrame = new StringBuffer();
            sFrame.append(type);
            sFrame.append("\u0002");
            sFrame.append(exchange);
            sFrame.append("\u0019");
            sFrame.append(market.lastEODDate);

            // the file date is sent with the entry
            if (null != avgIntradayVolumeData) {
                sFrame.append("\u0019");
                sFrame.append(129);
                sFrame.append(",");
                sFrame.append("avgintradayvolume");
                sFrame.append(",");
                sFrame.append(avgIntradayVolumeData.length);
                sFrame.append(",");
                sFrame.append(avgIntradayVolumeFileDate);
            }
            if (client.iPath == 1) {
                client.addToOutBox(sFrame.toString());
            } else {
                client.write(sFrame.toString());
            }
        } catch (Exception e) {
            LogManager.addToServerLog("<EDS>Exception in sendAverageIntradayVolume : " + e);
        }

        sFrame = null;
    }

    public Board[] getBoards() {
        try {
            return getBoardList().values().toArray(new Board[getBoardList().size()]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the market snapshots and starts the status changed snapshot sending
     */
    private void sendOptimizedSnapshot() {
        Enumeration<String> en = null;
        Enumeration<Market> marketsEn = null;
        Market marketObj = null;
        String symbol = null;
        String sOutFrame = null;

        if (null != market) {
            sOutFrame = market.getFrame(null, Settings.forSattelite);
            if (sOutFrame != null) {
                ToClients.getSharedInstance().add(new ClientMessage(5, exchange, null, sOutFrame, 0));
            }
            market.isUpdated = false;
        }

        sOutFrame = null;
        try {
            marketsEn = marketsList.elements();
            while (marketsEn.hasMoreElements()) {
                marketObj = marketsEn.nextElement();
                if (null == marketObj) {
                    continue;
                }
                sOutFrame = marketObj.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(20, exchange, null, sOutFrame, 0));
                }
                marketObj = null;
                sOutFrame = null;
            }
            marketObj = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            en = stockList.keys();

            while (en.hasMoreElements()) {
                symbol = en.nextElement();
                if (null == symbol) {
                    continue;
                }
                statusSnapshotSymbolList.add(symbol);
            }
            LogManager.addToServerLog("Snapshot Symbol list " + exchange + " " + statusSnapshotSymbolList.size());
            isStatusSnapshotCompleted = false;
            new StatusChangedSnapshotSender(Settings.statusChangeSnapshotInterval, this);
        } catch (Exception e) {
        }
        en = null;
        symbol = null;
    }

    public void setStatusSnapshotCompleted(boolean statusSnapshotCompleted) {
        isStatusSnapshotCompleted = statusSnapshotCompleted;
    }

    public List<String> getStatusSnapshotSymbolList() {
        return statusSnapshotSymbolList;
    }

    public boolean isFullOrderBookBasedExchange() {
        return isFullOrderBookBasedExchange;
    }
}
