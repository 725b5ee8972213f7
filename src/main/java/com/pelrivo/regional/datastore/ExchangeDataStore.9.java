package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExchangeDataStore implements Serializable {

    public String exchange = null;
    public Market market = null;

    /** Stock list */
    private Hashtable<String, Stock> stockList;

    /** OHLC list */
    private Hashtable<String, ArrayList> OHLCList;

    /** Announcement list */
    private transient ArrayList<Announcement> announcementList_EN = new ArrayList<>();

    /** Announcement list */
    private transient ArrayList<Announcement> announcementList_AR = new ArrayList<>();

    /** True when zipping on process */
    private boolean isOHLCSnapshotZipping = false;

    /** True when zipping on process */
    private boolean isAnnouncementSnapshotZipping = false;

    /** Client List to send snapshots, When current zipping process is over */
    private transient ArrayList OHLCSnapshotRequestingClients = new ArrayList<>();

    /** Client List to send snapshots, When current zipping process is over */
    private transient ArrayList AnnouncementSnapshotRequestingClients = new ArrayList<>();


    /** Sync Object */
    private transient Object zippingSync = new Object();

    /** Full Order Book or partial */
    private boolean isFullOrderBookBasedExchange = false;

    /**
     * Send Announcement BackLog to the Client
     */
    public void sendAnnouncementBackLog(Client client, String sLangID) {

        if (isAnnouncementSnapshotZipping) {
            AnnouncementSnapshotRequestingClients.add(client);
            return;
        } else {
            isAnnouncementSnapshotZipping = true;
        }

        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Announcement ann = null;
        Enumeration en = null;
        Object[] objects = null;
        byte[] zipBytes = null;
        boolean isIncludeBoth = false;
        boolean isEnglish = false;

        // temp
        int length = 0;
        long time = 0;
        int count = 0;

        try {

            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                zOut.setMethod(ZipOutputStream.DEFLATED);
                zOut.putNextEntry(new ZipEntry("data"));

                if ((client.isProCompatiblePriceUser || client.isProCompatibleAdvUser) && (sLangID != null)) {
                    if (sLangID.equalsIgnoreCase("EN"))
                        isEnglish = true;
                    else
                        isEnglish = false;
                } else
                    isIncludeBoth = true;

                if (isIncludeBoth || isEnglish) {
                    for (int i = 0; i < announcementList_EN.size(); i++) {
                        ann = (Announcement) announcementList_EN.get(i);
                        if (ann != null) {
                            sFrame = ann.getFrame();
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            ann = null;
                            sFrame = null;
                        }
                    }
                }

                if (isIncludeBoth || !isEnglish) {

                    for (int i = 0; i < announcementList_AR.size(); i++) {
                        ann = (Announcement) announcementList_AR.get(i);
                        if (ann != null) {
                            sFrame = ann.getFrame();
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            ann = null;
                            sFrame = null;
                        }
                    }

                }


                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 58));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;

                zOut.closeEntry();
                zOut.flush();
                zOut.finish();

                zipBytes = byto.toByteArray();

                zOut.close();
                zOut = null;
            }

            time = System.currentTimeMillis() - time;

            isAnnouncementSnapshotZipping = false;
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendAnnouncementBackLog for " + exchange, 27, exchange);
                client.writeZip(0, null, "sendAnnouncementBackLog", 27, exchange);
            }

            objects = AnnouncementSnapshotRequestingClients.toArray();

            for (int k = 0; k < objects.length; k++) {

                client = (Client) objects[k];

                if (client != null) {
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendAnnouncementBackLog for " + exchange, 27, exchange);
                        client.writeZip(0, null, "sendAnnouncementBackLog", 27, exchange);
                    }
                    client = null;
                }
            }
            AnnouncementSnapshotRequestingClients.clear();

        } catch (Exception e) {
            isAnnouncementSnapshotZipping = false;
            client.writeZip(0, null, "sendAnnouncementBackLog", 27, exchange);
        }

        byto = null;
        zOut = null;
        sFrame = null;
        en = null;
        zipBytes = null;
        objects = null;
    }

    /**
     * Send OHLC BackLog to the Client
     */
    public void sendOHLCBackLog(Client client, String sParam) {

        if (isOHLCSnapshotZipping) {
            OHLCSnapshotRequestingClients.add(client);
            return;
        } else {
            isOHLCSnapshotZipping = true;
        }

        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        int iTimeFrame = Integer.parseInt(sParam);
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Enumeration<ArrayList> enumOHLC = null;
        Object[] objects = null;
        OHLC ohlc = null;
        OHLC prevOHLC = null;
        ArrayList<OHLC> ohlcList = null;
        byte[] zipBytes = null;

        // temp
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                zOut.setMethod(ZipOutputStream.DEFLATED);
                zOut.putNextEntry(new ZipEntry("data"));

                enumOHLC = OHLCList.elements();
                while (enumOHLC.hasMoreElements()) {
                    ohlcList = (ArrayList) enumOHLC.nextElement();
                    if (ohlcList != null) {
                        prevOHLC = null;
                        for (int i = 0; i < ohlcList.size(); i++) {
                            ohlc = (OHLC) ohlcList.get(i);
                            if (ohlc != null) {
                                sFrame = ohlc.getFrame(null, Settings.forSattelite);
                                if (sFrame != null) {
                                    count++;
                                    length += sFrame.length();
                                    zOut.write((sFrame + "\u001e").getBytes());
                                }
                                prevOHLC = ohlc;
                                ohlc = null;
                                sFrame = null;
                            }
                        }
                        ohlcList = null;
                    }
                }

                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 48));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;

                zOut.closeEntry();
                zOut.flush();
                zOut.finish();

                zipBytes = byto.toByteArray();

                zOut.close();
                zOut = null;
            }

            time = System.currentTimeMillis() - time;

            isOHLCSnapshotZipping = false;
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendOHLCBackLog for " + exchange, 511, exchange);
                client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
            }

            objects = OHLCSnapshotRequestingClients.toArray();

            for (int k = 0; k < objects.length; k++) {

                client = (Client) objects[k];

                if (client != null) {
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendOHLCBackLog for " + exchange, 511, exchange);
                        client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
                    }
                    client = null;
                }
            }
            OHLCSnapshotRequestingClients.clear();

        } catch (Exception e) {
            client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
        }

        byto = null;
        zOut = null;
        sFrame = null;
        enumOHLC = null;
        ohlc = null;
        prevOHLC = null;
        ohlcList = null;
        zipBytes = null;
        objects = null;
    }

    /**
     * Send Boards BackLog to the Client
     */
    public void sendBoardsBackLog(Client client, String sParam) {

        if (isOHLCSnapshotZipping) {
            OHLCSnapshotRequestingClients.add(client);
            return;
        } else {
            isOHLCSnapshotZipping = true;
        }

        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        int iTimeFrame = Integer.parseInt(sParam);
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Enumeration<ArrayList> enumOHLC = null;
        Object[] objects = null;
        OHLC ohlc = null;
        OHLC prevOHLC = null;
        ArrayList<OHLC> ohlcList = null;
        byte[] zipBytes = null;

        // temp
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                zOut.setMethod(ZipOutputStream.DEFLATED);
                zOut.putNextEntry(new ZipEntry("data"));

                enumOHLC = OHLCList.elements();
                while (enumOHLC.hasMoreElements()) {
                    ohlcList = (ArrayList) enumOHLC.nextElement();
                    if (ohlcList != null) {
                        prevOHLC = null;
                        for (int i = 0; i < ohlcList.size(); i++) {
                            ohlc = (OHLC) ohlcList.get(i);
                            if (ohlc != null) {
                                sFrame = ohlc.getFrame(null, Settings.forSattelite);
                                if (sFrame != null) {
                                    count++;
                                    length += sFrame.length();
                                    zOut.write((sFrame + "\u001e").getBytes());
                                }
                                prevOHLC = ohlc;
                                ohlc = null;
                                sFrame = null;
                            }
                        }
                        ohlcList = null;
                    }
                }

                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 48));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;

                zOut.closeEntry();
                zOut.flush();
                zOut.finish();

                zipBytes = byto.toByteArray();

                zOut.close();
                zOut = null;
            }

            time = System.currentTimeMillis() - time;

            isOHLCSnapshotZipping = false;
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendOHLCBackLog for " + exchange, 511, exchange);
                client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
            }

            objects = OHLCSnapshotRequestingClients.toArray();

            for (int k = 0; k < objects.length; k++) {

                client = (Client) objects[k];

                if (client != null) {
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendOHLCBackLog for " + exchange, 511, exchange);
                        client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
                    }
                    client = null;
                }
            }
            OHLCSnapshotRequestingClients.clear();

        } catch (Exception e) {
            client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
        }

        byto = null;
        zOut = null;
        sFrame = null;
        enumOHLC = null;
        ohlc = null;
        prevOHLC = null;
        ohlcList = null;
        zipBytes = null;
        objects = null;
    }
    /**
     * Send Compressed Snapshot to Client
     */
    public void sendSnapshotZip(int iMsgType, Client client, String sParam) {

        switch (iMsgType) {
            case 1:
                if (Settings.server == 3 && client.getClientType() == 3) {
                    // Skip exchanges the delayed user has not requested
                    if (!client.isRequestedExchange(exchange)) {
                        LogManager.addToClientLog("<EDS> Not sending Snapshot to DM " + client.sLoginName + " for " + exchange);
                        break;
                    }
                } else if (client.isRequestedExchange(exchange))
                    break;
                if (client.isProCompatibleAdvUser) {
                    sendTWSnapshotZip(client);
                } else if (client.getClientType() == 8) {
                    // Demo user has many requests excahnges, only allowed
                    // exchanges will be sent
                    if ((client.exchangePreferences == null) || (client.exchangePreferences.get(exchange) != null)) {
                        if (!client.isRequestedExchange(exchange)) {
                            LogManager.addToClientLog("Send " + exchange + " snapshot to " + client.sLoginName);
                            sendServerSnapshotZip(client, false);
                        }
                    }
                } else {
                    LogManager.addToClientLog("SendServerSnapshotZip for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                    this.sendServerSnapshotZip(client);
                }
                break;

            case 12:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send ALL_TRADES for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                if (Settings.isBackOfficeServer) {
                    sendTradeBackLog(client, sParam);
                } else {
                    sendTradeBackLogZip(client, sParam);
                }
                break;

            case 13:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send ALL_OHLC for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendOHLCBackLog(client, sParam);
                break;

            case 14:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send HISTORY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendHistory(client, sParam);
                break;

            case 15:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send OHLC_HISTORY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendOHLCHistory(client, sParam);
                break;

            case 118:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send CASHFLOW_HISTORY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendCashFlowHistory(client, sParam);
                break;

            case 119:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send CASHFLOW_SUMMERY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendCashFlowSummery(client, sParam);
                break;

            case 135:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send BOARDS_SUMMARY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                senDBoardSummery(client, sParam);
                break;

            case 16:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send ALL_ANNOUNCEMENT for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendAnnouncementBackLog(client, sParam);
                break;

            case 18:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send ALL_TIMEANDSALES for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendTimeAndSalesBackLog(client, sParam);
                break;

            case 122:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send APPLET_SNAPSHOT for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendAppletSnapshot(client);
                break;
        }
    }

    private void sendAppletSnapshot(Client client) {
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Enumeration<Stock> enumStocks = null;
        Stock stock = null;
        byte[] zipBytes = null;

        try {
            byto = new ByteArrayOutputStream();
            zOut = new ZipOutputStream(byto);
            zOut.setLevel(Deflater.BEST_COMPRESSION);
            zOut.setMethod(ZipOutputStream.DEFLATED);
            zOut.putNextEntry(new ZipEntry("data"));

            zOut.write(("43" + "\u0002" + exchange + "\u001e").getBytes());

            enumStocks = stockList.elements();

            while (enumStocks.hasMoreElements()) {
                stock = enumStocks.nextElement();

                if (stock == null)
                    continue;

                stock.setBidAskData(isFullOrderBookBasedExchange);

                // Skip untouched non-index stocks while the market status is 2
                if ((stock.instrumentType != 10) && (stock.instrumentType != 68) && (stock.instrumentType != 75) && (market != null) && (market.marketStatus == 2) &&
                        (stock.noOfAsks == 0) && (stock.noOfBids == 0) && (stock.noOfTrades == 0) && (stock.referenceValue == 0f))
                    continue;

                sFrame = stock.getFrame(null, 3, Settings.forSattelite, true);
                if (sFrame != null) {
                    zOut.write((sFrame + "\u001e").getBytes());
                }

                stock = null;
                sFrame = null;
            }

            sBuilder = new com.pelrivo.regional.system.StringBuilder();
            sBuilder.append(Short.valueOf((short) 46));
            sBuilder.append("\u0002");
            sBuilder.append(exchange);
            sBuilder.append("\u001e");
            zOut.write(sBuilder.toString().getBytes());
            sBuilder = null;

            zOut.closeEntry();
            zOut.flush();
            zOut.finish();

            zipBytes = byto.toByteArray();

            zOut.close();
            zOut = null;

            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes,
                        "sendAppletSnapshotZip for " + exchange,
                        76, exchange);
                client.writeZip(0, null, "sendAppletSnapshotZip", 76, exchange);
            }

            zipBytes = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        byto = null;
        zOut = null;
        sFrame = null;
        enumStocks = null;
        stock = null;
        zipBytes = null;
    }

    private void sendCashFlowHistory(Client client, String sSymbol) {
        byte[] data = null;
        try {
            synchronized (client) {
                String sBaseFolder = "./zipfiles/cashflow/extracts/" + exchange.toLowerCase();
                if (isInsideFolder(new File(sBaseFolder), new File(sBaseFolder, sSymbol + ".zip"))) {
                    data = loadFile(sBaseFolder + "/" + sSymbol + ".zip");
                }
                if (data != null) {
                    client.writeZip(data.length, data, "sendCashFlowHistory for " + exchange, 127, exchange);
                }
                data = null;
                client.writeZip(0, null, "sendCashFlowHistory", 127, exchange);
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "sendCashFlowHistory", 127, exchange);
            }
        }

        data = null;
        String[] dir = null;
    }

    private static boolean isInsideFolder(File baseFolder, File file) throws IOException {
        String sBasePath = baseFolder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(sBasePath);
    }

    private void sendCashFlowSummery(Client client, String sSymbol) {
        int i = 0;
        byte[] data = null;
        try {
            String[] dir = new File("./zipfiles/cfsummery/" + exchange.toLowerCase()).list();

            synchronized (client) {
                for (i = 0; i < dir.length; i++) {
                    data = loadFile("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/" + "cfsummery" + ".zip");

                    if (data != null) {
                        client.writeZip(data.length, data, "cfsummery for " + exchange + dir[i], 126, exchange);
                    }
                }
                client.writeZip(0, null, "cfsummery", 126, exchange);
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "cfsummery", 126, exchange);
            }
        }
        data = null;
        String[] dir = null;
    }

    private void senDBoardSummery(Client client, String sSymbol) {
        int i = 0;
        byte[] data = null;
        try {
            String[] dir = new File("./zipfiles/cfsummery/" + exchange.toLowerCase()).list();

            synchronized (client) {
                for (i = 0; i < dir.length; i++) {
                    data = loadFile("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/" + "cfsummery" + ".zip");

                    if (data != null) {
                        client.writeZip(data.length, data, "cfsummery for " + exchange + dir[i], 126, exchange);
                    }
                }
                client.writeZip(0, null, "cfsummery", 126, exchange);
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "cfsummery", 126, exchange);
            }
        }
        data = null;
        String[] dir = null;
    }

    public void sendSnapshot(int iMsgType, Client client, String sParam) {
        String[] sParams = new String[]{"-1", "", sParam};
        sendSnapshot(iMsgType, client, sParams);
    }
}
