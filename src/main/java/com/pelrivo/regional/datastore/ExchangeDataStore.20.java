package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.conmgr.TradeFileLoader;
import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.dbmgr.rdbmgr.SymbolMasterWriter;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.StringComparator;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ExchangeDataStore implements Serializable {
    public String exchange = null;

    public Market market = null;

    private transient ArrayList<Announcement> announcementList_EN = new ArrayList<Announcement>();
    private transient ArrayList<Announcement> announcementList_AR = new ArrayList<Announcement>();

    public long lastAnnouncemnetID_EN = 0;
    public long lastAnnouncemnetID_AR = 0;

    public transient Hashtable<String, byte[]> archiveData = null;
    public transient Hashtable<String, byte[]> ohlcData = null;
    public transient byte[] historyData = null;
    public transient byte[] recentHistoryData = null;
    public transient byte[] stockMaster = null;
    public transient byte[] cashflowHistoryData = null;
    public transient byte[] cashFlowSummeryData = null;
    public transient byte[] avgIntradayVolumeData = null;
    public transient byte[] symbolHistoryData = null;

    public String avgIntradayVolumeFileDate = null;

    public double stockMasterVersion = 0;
    public transient byte[] tradeSummaryData = null;

    private Hashtable<String, Double> langStockMasterVersions = new Hashtable<String, Double>();
    private Hashtable<String, byte[]> langStockMaster = new Hashtable<String, byte[]>();

    public void addZip(byte[] totalData, int zipFileType, String zipFileName, String exchange, String language) {
        File file = null;
        boolean isHistoryFileListUpdate = false;
        boolean isAvgIntradayVolumeUpdate = false;
        boolean isSymbolHistoryUpdate = false;
        // Nothing is stored when running as NetPlus CM
        if (Settings.isNetPlusCM) {
            return;
        }
        switch (zipFileType) {
            case 51: // archive
                archiveData.put(zipFileName, totalData);
                file = saveFile("./zipfiles/archives", exchange.toLowerCase(), zipFileName, totalData);
                if (file != null)
                    extractFile("./zipfiles/archives/extracts", exchange.toLowerCase(), zipFileName, file);
                break;
            case 52: // history
                historyData = totalData;
                file = saveFile("./zipfiles/history", exchange, "history.zip", totalData);
                if (file != null)
                    extractFile("./zipfiles/history/extracts", exchange, null, file);
                isHistoryFileListUpdate = true;
                break;
            case 53: // recent history
                recentHistoryData = totalData;
                saveFile("./zipfiles/recenthistory", exchange, "recenthistory.zip", totalData);
                isHistoryFileListUpdate = true;
                break;
            case 511: // OHLC
                ohlcData.put(zipFileName, totalData);
                file = saveFile("./zipfiles/ohlc", exchange, zipFileName, totalData);
                if (file != null)
                    extractFile("./zipfiles/ohlcextracts", exchange, zipFileName, file);
                updateRecentOHLCDays();
                break;
            case 55: // stock master
                if (language == null || language.length() < 1) {
                    stockMaster = totalData;
                    stockMasterVersion = Double.parseDouble(zipFileName);
                    file = saveFile("./zipfiles/stockmaster", exchange, "stockmaster.zip", totalData);
                    file = saveFile("./zipfiles/stockmaster", exchange, "version.dll", zipFileName.getBytes());
                    MarketDataStore.getSharedInstance().addExchangeParameter(exchange, stockMasterVersion + "");
                } else {
                    langStockMaster.put(language.toUpperCase(), totalData);
                    langStockMasterVersions.put(language.toUpperCase(), Double.parseDouble(zipFileName));
                    file = saveFile("./zipfiles/stockmaster", exchange.toLowerCase() + "/" + language.toLowerCase(), "stockmaster_" + language.toLowerCase() + ".zip", totalData);
                    file = saveFile("./zipfiles/stockmaster", exchange.toLowerCase() + "/" + language.toLowerCase(), "version.dll", zipFileName.getBytes());
                    MarketDataStore.getSharedInstance().addExchangeParameter(exchange + "_" + language, stockMasterVersion + "");

                }
                if (Settings.isRemoteServer && Settings.server == 9) {
                    LogManager.addToServerLog("<ExchangeDataStore> Symbol Master File Received, processing it; " + exchange + " " + stockMasterVersion);
                    SymbolMasterWriter.getSharedInstance().extractFile(new File("./zipfiles/stockmaster/" + exchange + "/stockmaster.zip"), exchange, null);
                }
                break;
            case 66: // trade file update
                TradeFileLoader.getSharedInstance().addTradeFile(exchange, totalData, zipFileName);
                break;
            case 71: // trade summary
                setTradeSummary(totalData);
                break;
            case 127: // cash flow history
                cashflowHistoryData = totalData;
                file = saveFile("./zipfiles/cashflow", exchange.toLowerCase(), "cashflow.zip", totalData);
                if (file != null)
                    extractFile("./zipfiles/cashflow/extracts", exchange.toLowerCase(), null, file, ".csv");
                isHistoryFileListUpdate = true;
                break;
            case 126: // cash flow summary
                cashFlowSummeryData = totalData;
                file = saveFile("./zipfiles/cfsummery", exchange.toLowerCase(), "cfsummery.zip", totalData);
                isHistoryFileListUpdate = true;
                break;
            case 129: // average intraday volume
                avgIntradayVolumeData = totalData;
                file = saveFile("./zipfiles/avgintradayvolume", exchange.toLowerCase(), "avgintradayvolume.zip", totalData);
                if (file != null)
                    extractFile("./zipfiles/avgintradayvolume/extracts", exchange.toLowerCase(), null, file, ".csv");
                file = saveFile("./zipfiles/avgintradayvolume", exchange.toLowerCase(), "version.dll", getDate(System.currentTimeMillis()).getBytes());
                isAvgIntradayVolumeUpdate = true;
                break;
            case 512: // symbol history
                symbolHistoryData = totalData;
                file = saveFile("./zipfiles/symbolhistory", exchange.toLowerCase(), "symbolhistory.zip", totalData);
                if (file == null || !isInsideFolder(new File("./zipfiles/symbolhistory/extracts"), new File("./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase())))
                    break;
                File destFolder = null;
                try{
                    destFolder = new File("./zipfiles/symbolhistory/extracts/"+exchange.toLowerCase()+"/");
                    this.deleteDir(destFolder);
                }catch (Exception e){

                }
                this.extractToFolder("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/symbolhistory.zip", "./zipfiles/symbolhistory/extracts/"+ exchange.toLowerCase()+"/");
                if(symbolHistoryData!=null)
                    updateSymbolHistoryStores();
                isSymbolHistoryUpdate = true;
                break;
        }

        if (isHistoryFileListUpdate)
            sendHistoryFileListToClients(zipFileType);

        if (isAvgIntradayVolumeUpdate)
            sendAverageIntradayVolumeFileListToClients(zipFileType);

        if (isSymbolHistoryUpdate)
            sendAdvHistoryFileListToClients();

        file = null;
    }

    private void sendHistoryFileListToClients(int zipFileType) {
        StringBuffer sbFrame = null;

        if (Settings.server != 8)
            return;
        boolean isSend = false;

        sbFrame = new StringBuffer();
        sbFrame.append(500);
        sbFrame.append("\u0002");
        sbFrame.append(exchange);
        sbFrame.append("\u0019");
        sbFrame.append(market.lastEODDate);

        switch (zipFileType) {
            case 52:
                if (historyData != null) {
                    sbFrame.append("\u0019");
                    sbFrame.append(52);
                    sbFrame.append(",");
                    sbFrame.append("history");
                    sbFrame.append(",");
                    sbFrame.append(historyData.length);
                    isSend = true;
                }
                break;
            case 53:
                if (recentHistoryData != null) {
                    sbFrame.append("\u0019");
                    sbFrame.append(53);
                    sbFrame.append(",");
                    sbFrame.append("recenthistory");
                    sbFrame.append(",");
                    sbFrame.append(recentHistoryData.length);
                    isSend = true;
                }
                break;
            case 126:
                if (cashFlowSummeryData != null) {
                    sbFrame.append("\u0019");
                    sbFrame.append(126);
                    sbFrame.append(",");
                    sbFrame.append("cfsummery");
                    sbFrame.append(",");
                    sbFrame.append(cashFlowSummeryData.length);
                    isSend = true;
                }
                break;
            case 127:
                if (cashflowHistoryData != null) {
                    sbFrame.append("\u0019");
                    sbFrame.append(127);
                    sbFrame.append(",");
                    sbFrame.append("cashflow");
                    sbFrame.append(",");
                    sbFrame.append(cashflowHistoryData.length);
                    isSend = true;
                }
                break;
            default:
                return;
        }

        if (isSend) {
            ToClients.getSharedInstance().add(new ClientMessage(1, null, null, sbFrame.toString(), 0));
        }
        sbFrame = null;
    }

    private void sendAverageIntradayVolumeFileListToClients(int zipFileType) {
        StringBuffer sbFrame = null;

        if (Settings.server != 8)
            return;
        boolean isSend = false;

        sbFrame = new StringBuffer();
        sbFrame.append(507);
        sbFrame.append("\u0002");
        sbFrame.append(exchange);
        sbFrame.append("\u0019");
        sbFrame.append(market.lastEODDate);

        if (avgIntradayVolumeData != null) {
            sbFrame.append("\u0019");
            sbFrame.append(129);
            sbFrame.append(",");
            sbFrame.append("avgintradayvolume");
            sbFrame.append(",");
            sbFrame.append(avgIntradayVolumeData.length);
            sbFrame.append(",");
            sbFrame.append(avgIntradayVolumeFileDate);
            isSend = true;
        }

        if (isSend) {
            ToClients.getSharedInstance().add(new ClientMessage(1, null, null, sbFrame.toString(), 0));
        }
        sbFrame = null;
    }

    private void sendAdvHistoryFileListToClients() {
        StringBuffer sbFrame = null;

        if (Settings.server != 8)
            return;
        boolean isSend = false;

        sbFrame = new StringBuffer();
        sbFrame.append(508);
        sbFrame.append("\u0002");
        sbFrame.append(exchange);
        sbFrame.append("\u0019");
        sbFrame.append(market.lastEODDate);

        if (symbolHistoryData != null) {
            sbFrame.append("\u0019");
            sbFrame.append(510);
            sbFrame.append(",");
            sbFrame.append("symbolhistory");
            sbFrame.append(",");
            sbFrame.append(symbolHistoryData.length);
            isSend = true;
        }

        if (isSend) {
            ToClients.getSharedInstance().add(new ClientMessage(1, null, null, sbFrame.toString(), 0));
        }
        sbFrame = null;
    }

    private void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignored) {
        }
    }

    public byte[] loadFile(String sPath) {
        byte[] data = null;
        int filesize = 0;
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(sPath);
            filesize = fin.available();
            data = new byte[filesize];
            filesize = fin.read(data);
            fin.close();
        } catch (Exception e) {
            data = null;
            filesize = 0;
        }
        fin = null;

        return data;
    }

    public synchronized File saveFile(String sPath, String sExchange, String sFile, byte[] data) {
        File temp = null;
        FileOutputStream fout = null;

        sPath = sPath.toLowerCase();
        if (sExchange != null)
            sExchange = sExchange.toLowerCase();
        if (sFile != null)
            sFile = sFile.toLowerCase();

        if (!isInsideFolder(new File(sPath), new File(sPath + "/" + sExchange + "/" + sFile))) {
            return null;
        }

        try {
            fout = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile, false);
            fout.write(data);
            fout.close();
        } catch (Exception e) {
            // directory may not exist yet; create it and retry
            try {
                temp = new File(sPath + "/" + sExchange);
                temp.mkdirs();

                fout = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile, false);
                fout.write(data);
                fout.close();
                fout = null;
                temp = null;
            } catch (Exception ee) {
            }
            data = null;
        }
        fout = null;
        temp = null;
        try {
            temp = new File(sPath + "/" + sExchange + "/" + sFile);
        } catch (Exception e) {
            temp = null;
        }
        return temp;
    }

    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public String[] loadDir(String sPath) {
        File directory;
        String[] fileList;

        sPath = sPath.toLowerCase();
        try {
            directory = new File(sPath);
            fileList = directory.list();
        } catch (Exception e) {
            fileList = null;
        }
        directory = null;

        return fileList;
    }

    public void sendHistoryFileListForAll() {
        Client user = null;

        LogManager.addToClientLog("<EDS> Sending History File List for All");
        ArrayList<Client> clientList = ClientStore.getSharedInstance().getClients();
        if (clientList != null) {
            for (int i = 0; i < clientList.size(); i++) {
                user = clientList.get(i);
                try {
                    sendHistoryFileList(user, user.sLastEODDate, 500, null);
                } catch (Exception e) {
                }
                user = null;
            }
        }
        clientList = null;
    }

    public void sendHistoryFileList(Client user, String EODDate, int prefix, String language) {
        StringBuffer sFrame = null;
        Enumeration<byte[]> values = null;
        Enumeration<String> keys = null;

        try {
            if (user != null) {
                if (user != null) {
                    user.sLastEODDate = EODDate;
                }
            }
            double stockVersion = 0;
            byte[] stockFile = null;

            if (language == null) {
                stockVersion = this.stockMasterVersion;
                stockFile = this.stockMaster;
            } else {
                try {
                    stockVersion = this.langStockMasterVersions.get(language.toUpperCase()).doubleValue();
                    stockFile = this.langStockMaster.get(language.toUpperCase());
                } catch (Exception e) {
                    stockVersion = this.stockMasterVersion;
                    stockFile = this.stockMaster;
                }
            }

            if (stockFile != null && stockVersion != 0 && user.getClientType() != 8) {
                if (user.iPath == 1) {
                    user.addToOutBox("55\u0002" + exchange + "\u0019" + stockVersion);
                } else {
                    user.write("55\u0002" + exchange + "\u0019" + stockVersion);
                }
            }

            sFrame = new StringBuffer();
            sFrame.append(prefix);
            sFrame.append("\u0002");
            sFrame.append(exchange);
            sFrame.append("\u0019");
            sFrame.append(market.lastEODDate);
            boolean canAppendHistoryFiles = user.isHistoryEnabledDuringMktOpen || isOKToSendHistoryFiles();
            if (canAppendHistoryFiles && (EODDate == null || compareEODDate(EODDate, market.lastEODDate) == 1) && historyData != null) {
                sFrame.append("\u0019");
                sFrame.append(52);
                sFrame.append(",");
                sFrame.append("history");
                sFrame.append(",");
                sFrame.append(historyData.length);
            }
            if (canAppendHistoryFiles && (EODDate == null || compareEODDate(EODDate, market.lastEODDate) == 2) && recentHistoryData != null) {
                sFrame.append("\u0019");
                sFrame.append(53);
                sFrame.append(",");
                sFrame.append("recenthistory");
                sFrame.append(",");
                sFrame.append(recentHistoryData.length);
            }
            if (canAppendHistoryFiles && (EODDate == null || compareEODDate(EODDate, market.lastEODDate) == 1) && cashflowHistoryData != null) {
                sFrame.append("\u0019");
                sFrame.append(127);
                sFrame.append(",");
                sFrame.append("cashflow");
                sFrame.append(",");
                sFrame.append(cashflowHistoryData.length);
            }
            if (canAppendHistoryFiles && (EODDate == null || compareEODDate(EODDate, market.lastEODDate, 7) == 1) && cashFlowSummeryData != null) {
                sFrame.append("\u0019");
                sFrame.append(126);
                sFrame.append(",");
                sFrame.append("cfsummery");
                sFrame.append(",");
                sFrame.append(cashFlowSummeryData.length);
            }
            if ((user.isHistoryEnabledDuringMktOpen || isOKToSendHistoryFiles()) && archiveData != null) {
                try {
                    values = archiveData.elements();
                    keys = archiveData.keys();
                    while (values.hasMoreElements()) {
                        sFrame.append("\u0019");
                        sFrame.append(51);
                        sFrame.append(",");
                        sFrame.append(keys.nextElement());
                        sFrame.append(",");
                        sFrame.append((values.nextElement()).length);
                    }
                } catch (Exception ignored) {
                }
            }
            if (ohlcData != null && (prefix == 500 || prefix == 508)) {
                try {
                    Vector v = new Vector<String>(ohlcData.keySet());
                    Collections.sort(v, new StringComparator());
                    keys = v.elements();

                    String fileName = null;
                    for (int count = 0; keys.hasMoreElements() && count < Settings.NO_OF_OHLC_FILES; count++) {
                        fileName = keys.nextElement();
                        sFrame.append("\u0019");
                        sFrame.append(511);
                        sFrame.append(",");
                        sFrame.append(fileName);
                        sFrame.append(",");
                        sFrame.append((ohlcData.get(fileName)).length);
                    }
                } catch (Exception ignored) {
                }
            }

            if (user.iPath == 1) {
                user.addToOutBox(sFrame.toString());
            } else {
                user.write(sFrame.toString());
            }
        } catch (Exception e) {
        }
        sFrame = null;
        values = null;
        keys = null;
    }

    private boolean isOKToSendHistoryFiles() {
        if (market != null && (market.marketStatus == 2) && Settings.isHistorySendDuringOpen) {
            return true;
        } else if (market != null && (market.marketStatus != 2)) {
            return true;
        }
        return false;
    }

    public void sendIntradayFileList(Client user, String[] bd, int prefix) {
        StringBuffer sFrame = null;
        boolean isEnglish = false;

        try {
            if (user != null) {
                try {
                    user.sLastEODDate = bd[1];
                } catch (Exception ignored) {
                }
            }

            sFrame = new StringBuffer();
            sFrame.append(prefix);
            sFrame.append("\u0002");
            sFrame.append(exchange);
            sFrame.append("\u0019");
            sFrame.append(market.lastEODDate);

            if (tradeSummaryData != null) {
                sFrame.append("\u0019");
                sFrame.append(71);
                sFrame.append(",");
                sFrame.append("tradesummary");
                sFrame.append(",");
                sFrame.append(tradeSummaryData.length);
            }

            if (announcementList_EN != null) {
                sFrame.append("\u0019");
                sFrame.append(33);
                sFrame.append(",");
                sFrame.append("announcements_EN");
                sFrame.append(",");
                sFrame.append(lastAnnouncemnetID_EN);
                if (announcementList_AR != null) {
                    sFrame.append("\u0019");
                    sFrame.append(33);
                    sFrame.append(",");
                    sFrame.append("announcements_AR");
                    sFrame.append(",");
                    sFrame.append(lastAnnouncemnetID_AR);
                } else {
                    sFrame.append("\u0019");
                    sFrame.append(33);
                    sFrame.append(",");
                    sFrame.append("announcements_AR");
                    sFrame.append(",");
                    sFrame.append(0);
                }
            } else {
                sFrame.append("\u0019");
                sFrame.append(33);
                sFrame.append(",");
                sFrame.append("announcements_EN");
                sFrame.append(",");
                sFrame.append(0);
                if (announcementList_AR != null) {
                    sFrame.append("\u0019");
                    sFrame.append(33);
                    sFrame.append(",");
                    sFrame.append("announcements_AR");
                    sFrame.append(",");
                    sFrame.append(lastAnnouncemnetID_AR);
                } else {
                    sFrame.append("\u0019");
                    sFrame.append(33);
                    sFrame.append(",");
                    sFrame.append("announcements_AR");
                    sFrame.append(",");
                    sFrame.append(0);
                }
            }

            if (user.iPath == 1) {
                user.addToOutBox(sFrame.toString());
            } else {
                user.write(sFrame.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sFrame = null;
    }

    private long getLongTime(String sDate, String sTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(Integer.parseInt(sDate.substring(0, 4)), Integer.parseInt(sDate.substring(4, 6)) - 1, Integer.parseInt(sDate.substring(6, 8)), Integer.parseInt(sTime.substring(0, 2)), Integer.parseInt(sTime.substring(2, 4)), Integer.parseInt(sTime.substring(4, 6)));
            return calendar.getTimeInMillis();
        } catch (Exception e) {
        }
        return 0;
    }

    /*
     * Returns 2 if the client date is less than 7 days before the market date, 3 if exactly
     * 7 days before, and 1 if older or unparseable.
     */
    private int compareEODDate(String clientEODDate, String marketEODDate) {
        Calendar calendar = null;
        Calendar cMarketDate = null;

        try {
            calendar = Calendar.getInstance();
            calendar.set(Integer.parseInt(clientEODDate.substring(0, 4)), Integer.parseInt(clientEODDate.substring(4, 6)) - 1, Integer.parseInt(clientEODDate.substring(6, 8)));
            cMarketDate = Calendar.getInstance();
            cMarketDate.set(Integer.parseInt(marketEODDate.substring(0, 4)), Integer.parseInt(marketEODDate.substring(4, 6)) - 1, Integer.parseInt(marketEODDate.substring(6, 8)));
            cMarketDate.add(Calendar.DATE, -7);
            if (cMarketDate.getTime().compareTo(calendar.getTime()) <= 0) {
                if (cMarketDate.getTime().compareTo(calendar.getTime()) < 0) {
                    return 2;
                } else {
                    return 3;
                }
            }
        } catch (Exception ignored) {
            return 1;
        } finally {
            calendar = null;
            cMarketDate = null;
        }
        return 1;
    }
}
