package com.pelrivo.regional.common;

import com.pelrivo.regional.alertmanager.alert.AlertDataFrame;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.conmgr.AutoupdatesLoader;
import com.pelrivo.regional.conmgr.FileDownloader;
import com.pelrivo.regional.conmgr.TopStockLoader;
import com.pelrivo.regional.conmgr.TradeFileLoader;
import com.pelrivo.regional.data.BroadcastMessage;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.News;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.datastore.NewsStore;
import com.pelrivo.regional.datastore.ZipTransferObject;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.DataDisintegrator;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.xremote.advremote.PelrivoConsoleMessage;

import java.io.ByteArrayInputStream;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FrameAnalyser extends Thread {

    private static long realtimeZipDelay;
    private static long realtimeDelay;
    private static long backlogZipDelay;
    private static long realtimeZipDelayMax;
    private static long realtimeDelayMax;
    private static long backlogZipDelayMax;
    private static int realtimeZipDataMax;
    private static int realtimeDataMax;
    private static int backlogZipDataMax;
    private static String realtimeFrame;
    private static String realtimeFrameMax;

    private Thread backLogZipProcessor;
    private boolean isActive = true;

    /**
     * Starts the realtime processor thread and the backlog zip processor thread.
     */
    public FrameAnalyser() {
        setPriority(Thread.NORM_PRIORITY + 3);
        start();
        createBacklogZipProcessor();
        backLogZipProcessor.setPriority(Thread.NORM_PRIORITY + 3);
        backLogZipProcessor.start();
        LogManager.addToServerLog("<BackLogZipProcessor> Thread Starting");
    }

    /**
     * processor thread
     * Realtime zip data is handled before plain frames from the server queues.
     */
    public void run() {
        ZipTransferObject zipData = null;
        ThreadCounter.count++;
        boolean isActive = true;
        int temp = 0;
        while (isActive) {
            try {
                if (FromServer.getRealTimeZipQueue().size() > 0) {
                    long startTime = System.currentTimeMillis();
                    zipData = (ZipTransferObject) FromServer.getRealTimeZipQueue().pop();
                    zipData.serverConn.lLastUpdated = System.currentTimeMillis();
                    processZip(zipData.zipData);
                    updateRealtimeZipDelay(startTime, zipData.zipData);
                    zipData = null;
                } else if (FromServer.getFrameQueue().size() > 0) {
                    long startTime = System.currentTimeMillis();
                    final ServerMessage serverMessage = (ServerMessage) FromServer.getFrameQueue().pop();
                    processFrame(serverMessage);
                    updateRealtimeDelay(startTime, serverMessage.sFrame);
                } else {
                    sleepThread(5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ThreadCounter.count--;
    }

    private void updateRealtimeZipDelay(long startTime, byte[] zipData) {
        realtimeZipDelay = System.currentTimeMillis() - startTime;
        if (realtimeZipDelayMax < realtimeZipDelay) {
            realtimeZipDelayMax = realtimeZipDelay;
            realtimeZipDataMax = (zipData != null) ? zipData.length : 0;
        }
    }

    private void updateBacklogZipDelay(long startTime, Object obj) {
        backlogZipDelay = System.currentTimeMillis() - startTime;
        if (backlogZipDelayMax < backlogZipDelay) {
            backlogZipDelayMax = backlogZipDelay;
            if (obj instanceof byte[]) {
                backlogZipDataMax = (obj != null) ? ((byte[]) obj).length : 0;
            } else if (obj instanceof String) {
                backlogZipDataMax = (obj != null) ? ((String) obj).length() : 0;
            } else {
                backlogZipDataMax = 0;
            }
        }
    }

    private void updateRealtimeDelay(long startTime, String frame) {
        realtimeDelay = System.currentTimeMillis() - startTime;
        realtimeFrame = frame;
        if (realtimeDelayMax < realtimeDelay) {
            realtimeDelayMax = realtimeDelay;
            realtimeFrameMax = realtimeFrame;
            realtimeDataMax = realtimeFrame.length();
        }
    }

    public static String getProcessDelays(boolean isDumpToLog) {
        StringBuffer sb = new StringBuffer();
        sb.append("Process       ").append("\t").append("Current (mS)").append("\t").append("Maximum (mS)").append("\t").append("Size (Bytes)").append("\n");
        sb.append("==============").append("\t").append("============").append("\t").append("============").append("\t").append("=============").append("\n");
        sb.append("Realtime     ").append("\t").append(realtimeDelay).append("\t\t").append(realtimeDelayMax).append("\t\t").append(realtimeDataMax).append("\n");
        sb.append("Realtime Zip ").append("\t").append(realtimeZipDelay).append("\t\t").append(realtimeZipDelayMax).append("\t\t").append(realtimeZipDataMax).append("\n");
        sb.append("Backlog Zip  ").append("\t").append(backlogZipDelay).append("\t\t").append(backlogZipDelayMax).append("\t\t").append(backlogZipDataMax).append("\n");
        sb.append("\n");
        if (isDumpToLog) {
            sb.append("Added Last Frame and Max Frame dump to server log with Tag <PROCESS DELAY FRAME>").append("\n");
            LogManager.addToServerLog("<PROCESS DELAY FRAME> Current Realtime Frame = " + realtimeFrame);
            LogManager.addToServerLog("<PROCESS DELAY FRAME> Max Realtime Frame     = " + realtimeFrameMax);
        }
        sb.append("\n");
        return sb.toString();
    }

    public static String getProcessRTDelaysForGUI() {
        StringBuffer sb = new StringBuffer();
        sb.append(realtimeDelay).append("/").append(realtimeDelayMax).append("/").append(realtimeDataMax);
        return sb.toString();
    }

    public static String getProcessRTZDelaysForGUI() {
        StringBuffer sb = new StringBuffer();
        sb.append(realtimeZipDelay).append("/").append(realtimeZipDelayMax).append("/").append(realtimeZipDataMax);
        return sb.toString();
    }

    public static String getProcessBLDelaysForGUI() {
        StringBuffer sb = new StringBuffer();
        sb.append(backlogZipDelay).append("/").append(backlogZipDelayMax).append("/").append(backlogZipDataMax);
        return sb.toString();
    }

    private boolean isFileVerificationSuccess(String length, byte[] data, int type) {
        int recFileSize = 0;
        try {
            recFileSize = Constants.toInt(length);
            switch (type) {
                case 51:
                case 55:
                case 56:
                case 66:
                case 208:
                case 511:
                case 512:
                case 517:
                    LogManager.addToServerLog("<FA> Received File length = " + length + ", Calculated = " + data.length + ", for " + Settings.zipFileExchange + ", " + Settings.zipFile + ", " + Settings.zipFileType);
                    return ((recFileSize == data.length) ? true : false);
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Extracts the first zip entry and passes each RS separated frame to processFrame().
     *
     * @param data Byte array that contains the zip data.
     */
    protected void processZip(byte[] data) {
        if(Settings.zipFileExchange != null)
            LogManager.addToFileLog("Start Process Zip :  " + Settings.zipFileType +" "+ Settings.zipFileExchange +" "+ Settings.zipFile);
        if (data == null || data.length <= 1) {
            return;
        }
        int iValue = 0;
        final char rs = "\u001e".charAt(0);
        int counter = 0;
        com.pelrivo.regional.system.StringBuilder sFrame = new com.pelrivo.regional.system.StringBuilder();
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        ZipInputStream zipInStream = new ZipInputStream(bin);
        ZipEntry oEntry = null;
        try {
            oEntry = zipInStream.getNextEntry();
            if (oEntry != null) {
                while (true) {
                    iValue = zipInStream.read();
                    if (iValue == -1) {
                        break;
                    }
                    if (iValue != rs) {
                        sFrame.append((char) iValue);
                    } else {
                        if (sFrame != null && sFrame.length() != 0) {
                            processFrame(new com.pelrivo.regional.data.ServerMessage(1, sFrame.toString()));
                            sFrame = null;
                            sFrame = new com.pelrivo.regional.system.StringBuilder();
                        }

                    }
                }
                if (sFrame != null && sFrame.length() != 0) {
                    processFrame(new com.pelrivo.regional.data.ServerMessage(1, sFrame.toString()));
                    sFrame = null;
                }
                zipInStream.closeEntry();
                oEntry = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bin = null;
        zipInStream = null;
        oEntry = null;
        sFrame = null;
        if(Settings.zipFileExchange != null)
        LogManager.addToFileLog("End Process Zip :  " + Settings.zipFileType +" "+ Settings.zipFileExchange +" "+ Settings.zipFile);
    }

    protected void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

    /**
     * @param serverMessage data frame
     */
    public void processFrame(final ServerMessage serverMessage) {
        if (serverMessage.sFrame == null || serverMessage.sFrame.length() <= 1) {
            return;
        }

        int iTag = 0;
        String sTag = null;
        String sValue = null;
        String[] tokens = null;
        final DataDisintegrator ds = new DataDisintegrator("\u0002");

        int iMsgType = 0;
        com.pelrivo.regional.system.StringBuilder sb = null;
        Client client = null;
        News news = null;
        AlertFrame alert = null;
        String sSymbol = null;
        String sExchange = null;
        String sExchangeCode = null;
        String sMktCenter = null;
        String[] data = null;
        int sInstrumentType = 0;
        int decCorrFactor = 1;
        Hashtable<String, String> modifiedFields = null;
        try {
            tokens = serverMessage.sFrame.split("\u001c");
            for (int i = 0; i < tokens.length; i++) {
                ds.setData(tokens[i]);
                sTag = ds.getTag();
                if (sTag == null) {
                    continue;
                }

                iTag = Integer.parseInt(sTag);
                sValue = ds.getData();
                switch (iTag) {
                    //SYM_CODE = 1, MSG_TYPE = 2, DATA = 3
                    case 5:
                        sExchange = sValue;
                        break;
                    case 6:
                        sExchangeCode = sValue;
                        break;
                    case 1:
                        sSymbol = sValue;
                        break;
                    case 2:
                        iMsgType = Integer.parseInt(sValue);
                        break;
                    case 10:
                        sInstrumentType = Integer.parseInt(sValue);
                        break;
                    case 3:
                        setMessageData(iMsgType, sExchange, sExchangeCode, sSymbol, sInstrumentType, sValue, decCorrFactor, sMktCenter);
                        break;
                    case 7:
                        // The value is a client id; the frame is relayed to that client
                        client = ClientStore.getSharedInstance().get(sValue);
                        if (client == null) {
                            client = ClientStore.getSharedInstance().getBkLogClient(sValue);
                        }
                        if (client != null) {
                            Settings.zipFileClientID = sValue;
                            sb = new com.pelrivo.regional.system.StringBuilder();
                            modifiedFields = new Hashtable<String, String>();

                            if (Settings.isRemoteCM || Settings.isRemoteCardAuthCM) {
                                modifiedFields.put("115", MarketDataStore.getSharedInstance().getSupportedLanguages());
                                modifiedFields.put("150", Settings.CM_SUPPORTED_AUTH_VERSIONS);
                            }
                            if (Settings.isRemoteCardAuthCM) {
                                modifiedFields.put("114", Settings.IP_SECONDARY_SYMBOL_DRIVEN_CM);
                                modifiedFields.put("116", Settings.IP_SECONDARY_CONTENT_PROVIDER_CM);
                                modifiedFields.put("118", Settings.IP_REGIONAL_CONTENT_PROVIDER_CM);
                            }

                            // Rebuild the frame, replacing overridden fields and adjusting others for non-advanced clients
                            for (int j = 1; j < tokens.length; j++) {
                                String key = tokens[j].split("\u0002")[0];
                                if (modifiedFields.containsKey(key)) {
                                    tokens[j] = key + "\u0002" + modifiedFields.get(key);
                                    modifiedFields.remove(key);

                                } else {
                                    if (Settings.server == 8 && client.iClientType != 8) {
                                        com.pelrivo.regional.system.StringBuilder sb2 = new com.pelrivo.regional.system.StringBuilder();
                                        try {
                                            switch (Integer.parseInt(key)) {
                                                case 33:
                                                    String sData = tokens[j].split("\u0002")[1];
                                                    String[] sExch = sData.split("\\|");
                                                    for (int k = 0; k < sExch.length; k++) {
                                                        String[] sParams = sExch[k].split(",");
                                                        if (sParams.length > 5) {
                                                            sParams[5] = "";
                                                        }
                                                        // Forcefully set the fifth field to 1 unless it is null
                                                        if (sParams.length > 4) {
                                                            if (sParams[4] != null && !sParams[4].equalsIgnoreCase("null")) {
                                                                sParams[4] = "1";
                                                            }
                                                        }
                                                        com.pelrivo.regional.system.StringBuilder sb3 = new com.pelrivo.regional.system.StringBuilder();
                                                        for (int l = 0; l < sParams.length; l++) {
                                                            sb3.append(sParams[l]);
                                                            if(l < sParams.length-1){
                                                                sb3.append(",");
                                                            }
                                                        }
                                                        sb2.append(sb3);
                                                        if(k < sExch.length-1){
                                                            sb2.append("|");
                                                        }
                                                        sb3 = null;
                                                        tokens[j] = key + "\u0002" + sb2.toString();
                                                    }
                                                    sData = null;
                                                    sExch = null;
                                                    break;
                                                case 36:
                                                case 37:
                                                    String sFileData = tokens[j].split("\u0002")[1];
                                                    try {
                                                        data = sFileData.split("\u0019");
                                                        Settings.zipFileType = Integer.parseInt(key);
                                                        sExchange = data[0];
                                                        sSymbol = data[1];
                                                        Settings.zipFileLength = data[2];
                                                        if (client.getClientType() != 8) {
                                                            return;
                                                        }

                                                    } catch (Exception e) {
                                                    }
                                                    break;
                                                case 114:
                                                    tokens[j] = key + "\u0002" + Settings.IP_SECONDARY_SYMBOL_DRIVEN_CM;
                                                    break;
                                                case 116:
                                                    tokens[j] = key + "\u0002" + Settings.IP_SECONDARY_CONTENT_PROVIDER_CM;
                                                    break;
                                                case 118:
                                                    tokens[j] = key + "\u0002" + Settings.IP_REGIONAL_CONTENT_PROVIDER_CM;
                                                    break;
                                                case 119:
                                                    String sNewsData = tokens[j].split("\u0002")[1];
                                                    String[] sProv = sNewsData.split("\\|");
                                                    for (int k = 0; k < sProv.length; k++) {
                                                        String[] sParams = sProv[k].split(",");
                                                        if (sParams.length > 1) {
                                                            sParams[1] = "";
                                                        }
                                                        com.pelrivo.regional.system.StringBuilder sb3 = new com.pelrivo.regional.system.StringBuilder();
                                                        for (int l = 0; l < sParams.length; l++) {
                                                            sb3.append(sParams[l]);
                                                            sb3.append(",");
                                                        }
                                                        sb2.append(sb3);
                                                        sb2.append("|");
                                                        sb3 = null;
                                                        tokens[j] = key + "\u0002" + sb2.toString();
                                                    }
                                                    break;
                                                case 128:
                                                    tokens[j] = key + "\u0002" + Settings.IP_GLOBAL_NEWS_CONTENT_PROVIDER_CM;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            LogManager.addToClientLog("Error in replacing Local IPs to Auth response : " + e);
                                        }
                                    }
                                }
                                sb.append(tokens[j]);
                                sb.append("\u001c");
                            }

                            for (Enumeration<String> tags = modifiedFields.keys(); tags.hasMoreElements();) {
                                final String tag = tags.nextElement();
                                sb.append(tag);
                                sb.append("\u0002");
                                sb.append(modifiedFields.get(tag));
                                sb.append("\u001c");
                            }
                            modifiedFields.clear();

                            if (!client.isAuthenticated()) {
                                int iConnectionPath = 1;
                                if (client.isCompressionSupportedUser && Settings.isCompressionSupportEnabled) {
                                    sb.append(Short.valueOf((short) 103));
                                    sb.append("\u0002");
                                    sb.append(Short.valueOf((short) 1));
                                    sb.append("\u001c");
                                    client.writeAuthenticateFrame(sb.toString());

                                    // the compression tag is also passed on with the tokens
                                    final String[] newTokens = new String[tokens.length + 1];
                                    System.arraycopy(tokens, 0, newTokens, 0, tokens.length);
                                    newTokens[newTokens.length - 1] = "103" + "\u0002" + "1";

                                    client.processAuthenticationResponse(newTokens, iConnectionPath);
                                } else {
                                    client.writeAuthenticateFrame(sb.toString());
                                    client.processAuthenticationResponse(tokens, iConnectionPath);
                                }
                            } else {
                                if (client.isSnapshotSend) {
                                    client.addToFastOutBox(sb.toString());
                                } else {
                                    client.write(sb.toString());
                                }
                            }
                            break;
                        }
                        return;
                    case 11:
                        decCorrFactor = Integer.parseInt(sValue);
                        break;
                    case 12:
                        sMktCenter = sValue;
                        break;
                    case 13: {
                        PelrivoConsoleMessage consoleMessage = new PelrivoConsoleMessage();
                        consoleMessage.processFrame(sValue);
                        String clientId = consoleMessage.getNextHop();
                        if (clientId != null) {
                            client = ClientStore.getSharedInstance().get(clientId);
                            if (client == null) {
                                consoleMessage.setResultCodeNoClient();
                                Pelrivo.getSharedInstance().getServer().getRemoteConsoleManager().sendReply(consoleMessage.getFrame());
                            } else {
                                consoleMessage.increaseDepth();
                                final String frame = consoleMessage.getFrame();
                                client.write(frame);
                            }
                            return;
                        }
                        Pelrivo.getSharedInstance().getServer().getRemoteConsoleManager().processRemoteConsoleMessage(consoleMessage);
                        consoleMessage = null;
                        break;
                    }
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 58:
                        MarketDataStore.getSharedInstance().setExchangeReadyStatus(iTag, sValue);
                        break;
                    case 43:
                        MarketDataStore.getSharedInstance().setSnapshotBegin(sValue);
                        break;
                    case 49:
                        if (!Settings.isNetPlusCM && Settings.isRemoteServer && (Settings.server != 9)) {
                            MarketDataStore.getSharedInstance().requestArchiveZips(sValue.split("\u0019"));
                        }
                        break;
                    case 491:
                        if (!Settings.isNetPlusCM && Settings.isRemoteServer && (Settings.server != 9)) {
                            LogManager.addToServerLog("<FA> OHLC file list received : " + sValue);
                            MarketDataStore.getSharedInstance().requestOHLCZips(sValue.split("\u0019"));
                        }
                        break;
                    case 51:
                    case 55:
                    case 56:
                    case 66:
                    case 208:
                    case 511:
                    case 512:
                    case 517:
                        data = sValue.split("\u0019");
                        Settings.zipFileType = iTag;
                        Settings.zipFileExchange = data[0];
                        Settings.zipFile = data[1];
                        Settings.zipFileLength = data[2];
                        try {
                            Settings.zipFileLanguage = data[3];
                        } catch (Exception e) {
                            Settings.zipFileLanguage = null;
                        }
                        data = null;
                        FileDownloader.getInstance().sendNextFileRequestToServer();
                        break;
                    case 65:
                        if (!Settings.isNetPlusCM && !(Settings.isRemoteServer && Settings.server == 9)) {
                            TradeFileLoader.getSharedInstance().requestDailyTradesFiles(sValue.split("\u0019"));
                        }
                        break;
                    case 500:
                        if (Settings.server == 8) {
                            LogManager.addToServerLog("<FA> History File List received : " + sValue);
                            try {
                                MarketDataStore.getSharedInstance().processHisFileList(sValue.split("\u0019"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 508:
                        if (Settings.server == 8) {
                            try {
                                MarketDataStore.getSharedInstance().processAdvHistoryFileList(sValue.split("\u0019"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 507:
                        if (Settings.server == 8) {
                            try {
                                MarketDataStore.getSharedInstance().processHisAvgIntradayVolFileList(sValue.split("\u0019"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 515:
                        if (Settings.server == 8) {
                            try {
                                AutoupdatesLoader.setAutoUpdatePaths(sValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 52:
                    case 53:
                    case 54:
                    case 126:
                    case 127:
                    case 129:
                    case 510:
                        Settings.zipFileType = iTag;
                        Settings.zipFileExchange = sValue;
                        Settings.zipFile = null;
                        Settings.zipFileLanguage = null;
                        FileDownloader.getInstance().sendNextFileRequestToServer();
                        break;
                    case 57:
                        MarketDataStore.getSharedInstance().setCurrencyList(sValue);
                        ToClients.getSharedInstance().add(new ClientMessage(1,
                                null, null, "57\u0002" + sValue, 0));
                        break;
                    case 64:
                        TopStockLoader.getSharedInstance().addTopStockFrame(sValue);
                        break;
                    case 68: {
                        alert = new AlertFrame(sValue.split("\\|", 100));
                        if (alert.getPath() != null && alert.getPath().length() > 1) {
                            break;
                        }
                        client = ClientStore.getSharedInstance().get("" + alert.getLogingID());
                        if (client != null) {
                            client.addToOutBox(serverMessage.sFrame);
                        } else {
                            ArrayList clients = ClientStore.getSharedInstance().getClients();
                            for (int j = 0; j < clients.size(); j++) {
                                client = (Client) clients.get(j);
                                if (client.getClientType() == 8) {
                                    client.addToOutBox(serverMessage.sFrame);
                                }
                            }
                        }
                        break;
                    }
                    case 70:
                        if (!Settings.isRemoteServer || (Settings.isRemoteServer && Settings.server != 9))
                            MarketDataStore.getSharedInstance().setTradeSummary(sValue.split("\u0019"));
                        break;
                    case 71:
                        Settings.zipFileType = iTag;
                        Settings.zipFileExchange = sValue;
                        Settings.zipFile = null;
                        Settings.zipFileLanguage = null;
                        data = null;
                        break;
                    case 72:
                    case 75:
                    case 212:
                    case 513:
                    case 514:
                        Settings.zipFileType = iTag;
                        if (sValue.indexOf("\u0019") > -1) {
                            Settings.zipFileLength = sValue.split("\u0019")[0];
                            Settings.zipFileVersion = sValue.split("\u0019")[1];
                            Settings.zipFilePath = sValue.split("\u0019")[2];
                            Settings.zipFileProdType = Integer.parseInt(sValue.split("\u0019")[3]);
                        }
                        break;
                    case 74:
                        try {
                            String[] sData = null;
                            String sID1 = null;
                            String sServerID = null;
                            String sPath = null;
                            if (sValue != null) {
                                sData = sValue.split("\u0002");
                            }
                            try {
                                sID1 = sData[0].trim();
                                client = ClientStore.getSharedInstance().getKillingClient(sID1);
                            } catch (Exception e) {
                                sID1 = "";
                            }
                            try {
                                sServerID = sData[1].trim();
                            } catch (Exception e) {
                                sServerID = "";
                            }
                            try {
                                sPath = sData[2].trim();
                            } catch (Exception e) {
                                sPath = "";
                            }

                            if (client != null) {
                                client.close("KILLED DUE TO MARKED FOR DELETE SESSION");
                            } else {
                                Pusher.sendToSCM("74\u0002" + sID1, sServerID, sPath);
                            }
                            sID1 = null;
                            sServerID = null;
                            sPath = null;
                            sData = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 77:
                        if (!Settings.isNetPlusCM) {
                            news = new News();
                            news.processFrame(sValue.split("\u0019"));
                            NewsStore.getSharedInstance().addNews(news, false);
                        }
                        break;
                    case 85: {
                        BroadcastMessage bm = new BroadcastMessage(sValue.split("\u0019"));
                        if (bm.destComp != null && !bm.destComp.equals("*")) {
                            if (bm.destComp.equalsIgnoreCase(Settings.serverName)) {
                                bm.destComp = "*";
                                Pusher.sendSystemMessage(new ClientMessage(1, null, null, bm.getBroadcastMessage(), 0));
                                if (Settings.server == 5) {
                                    BroadcastMessageListener.getInstance().updateStatus(bm.messageID, 1);
                                }
                            } else if (!bm.destComp.equals("*")) {
                                Pusher.sendSystemMessageToTW(new ClientMessage(1, null, null, bm.getBroadcastMessage(), 0), bm);
                            }
                        } else {
                            Pusher.sendSystemMessage(new ClientMessage(1, null, null, serverMessage.sFrame, 0));
                            if (Settings.server == 5) {
                                BroadcastMessageListener.getInstance().updateStatus(bm.messageID, 1);
                            }
                        }
                        bm = null;
                        break;
                    }
                    case 88:
                        if (Settings.serverName.equalsIgnoreCase(sValue.trim())) {
                            Pelrivo.getSharedInstance().serverRConnector.close("SERVER RECONNECT DUE TO ADMIN KICK REQUEST");
                        } else {
                            Pusher.sendSystemMessage(new ClientMessage(1, null, null, serverMessage.sFrame, 0));
                        }
                        break;
                    case 89:
                        if (Settings.serverName.equalsIgnoreCase(sValue.trim())) {
                            Settings.isRestarting = true;
                            LogManager.addToServerLog("SERVER EXIT TO RESTART");
                            LogManager.closeServerLog();
                            LogManager.closeClientLog();
                            System.exit(0);
                        } else {
                            Pusher.sendSystemMessage(new ClientMessage(1, null, null, serverMessage.sFrame, 0));
                        }
                        break;
                    case 94:
                        if (Settings.serverName.equalsIgnoreCase(sValue.trim())) {
                            if (Settings.netMonEnabled) {
                                NetMonConnectorNew.getInstance().sendTerminalData();
                            }
                        } else {
                            Pusher.sendSystemMessage(new ClientMessage(1, null, null, serverMessage.sFrame, 0));
                        }
                        break;
                    case 95:
                        if (Settings.isRemoteServer && Settings.netMonEnabled) {
                            NetMonConnectorNew.getInstance().setMetaToBeSent();
                            ClientStore.getSharedInstance().requestNetMonData();
                        }
                        break;
                    case 98:
                        Pusher.sendMessageFromAM(sValue);
                        break;
                    case 201:
                        sendSMS(sValue);
                        break;
                    case 220: {
                        AlertDataFrame alertData = new AlertDataFrame();
                        alertData.processFrame(sValue.split("\u0019"));
                        if (alertData.getPath() == null || alertData.getPath().length() <= 1) {
                            client = ClientStore.getSharedInstance().get(alertData.getLoginId());
                            if (client != null) {
                                client.addToOutBox(serverMessage.sFrame);
                            } else {
                                ArrayList clients = ClientStore.getSharedInstance().getClients();
                                for (int j = 0; j < clients.size(); j++) {
                                    client = (Client) clients.get(j);
                                    if (client.getClientType() == 8) {
                                        client.addToOutBox(serverMessage.sFrame);
                                    }
                                }
                            }
                        }
                        alertData = null;
                        break;
                    }
                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        news = null;
        alert = null;
        tokens = null;
        data = null;

    }

    /**
     * Sets the data to the <code>MarketDataStore</code> object.
     *
     * @param iMsgType message type of the data
     * @param sExchange data exchange
     * @param sExchangeCode data exchange number
     * @param sSymbol data symbol
     * @param sValue raw data value
     * @param decCorrFactor decimal correction factor
     */
    protected void setMessageData(int iMsgType, String sExchange, String sExchangeCode, String sSymbol,
            int sInstrumentType, String sValue, int decCorrFactor, String sMktCenter) {
        if (sExchange != null) {
            MarketDataStore.getSharedInstance().setExcgDecCorrFactor(sExchange, decCorrFactor);
        }
        if (sExchangeCode != null) {
            MarketDataStore.getSharedInstance().setExcgDecCorrFactor(sExchangeCode, decCorrFactor);
        }
        MarketDataStore.getSharedInstance().add(iMsgType, sExchange, sExchangeCode, sSymbol, sInstrumentType, sValue, decCorrFactor, sMktCenter);
    }

    public static void sendSMS(String sMessage) {
        DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        LogManager.addToServerLog(sMessage);
        try{
            call = dbconnector.getCallableStatement("{call MON_SEND_SMS(?)}");
            call.setString(1, sMessage);
            call.executeUpdate();
            LogManager.addToServerLog("SMS Sent @ Frame Analyser.");
        }catch (Exception e) {
            LogManager.addToServerLog("Error Sending SMS @ Frame Analyser : " + e.toString());
        } finally {
            try {
                if (call != null) {
                    call.close();
                }
            } catch (SQLException e) {
                //ignore
            }
            dbconnector = null;
            call = null;
        }
    }

    private void createBacklogZipProcessor(){
        backLogZipProcessor = new Thread("Backlog Zip Processor"){
            final public void run(){
                Object BkObj;
                byte[] data;
                while(FrameAnalyser.this.isActive){
                    if(FromServer.getBacklogZipQueue().size() > 0){
                        BkObj = FromServer.getBacklogZipQueue().pop();
                        try{
                            data = ((byte [])BkObj);
                            if(Settings.zipFileType == 0){
                                FrameAnalyser.this.processZip(data);
                            }else if(Settings.zipFileType == 75){
                                AutoupdatesLoader.saveUpdateFile(data);
                            }else if(Settings.zipFileType == 72){
                                AutoupdatesLoader.saveUpdateFile(data);
                            }else if(Settings.zipFileType == 513){
                                System.out.println("<FA> TWV9_AUTOUPDATE_FILE ");
                                AutoupdatesLoader.saveUpdateFile(data);
                            }else if(Settings.zipFileType == 212){
                                AutoupdatesLoader.saveUpdateFile(data);
                            }else if(Settings.zipFileType == 514){
                                AutoupdatesLoader.saveUpdateFile(data);
                            }else if((Settings.zipFileType == 37) || (Settings.zipFileType == 36)) {
                                Client client = ClientStore.getSharedInstance().getBkLogClient(Settings.zipFileClientID);
                                try {
                                    synchronized (client) {
                                        client.writeZip(data.length, data, "sendHistory for " + Settings.zipFileExchange, Settings.zipFileType, Settings.zipFileExchange);
                                        client.writeZip(0, null, "sendHistory for " + Settings.zipFileExchange, Settings.zipFileType, Settings.zipFileExchange);
                                    }
                                } catch (Exception e) {
                                }
                                client = null;
                            }else if(FrameAnalyser.this.isFileVerificationSuccess(Settings.zipFileLength, data, Settings.zipFileType)){
                                MarketDataStore.getSharedInstance().addZip(data, Settings.zipFileType, Settings.zipFileExchange, Settings.zipFile, Settings.zipFileLanguage);
                            }else{
                                LogManager.addToServerLog("<FA> File verification failed! " + Settings.zipFileExchange + ", "  + Settings.zipFile + ", "+ Settings.zipFileType);
                                if(Settings.zipFileType == 56){
                                    MarketDataStore.getSharedInstance().requestPropertyFiles();
                                }else if(Settings.zipFileType == 55){
                                    MarketDataStore.getSharedInstance().getExchangeDataStore(Settings.zipFileExchange).sendStockMasterRequest();
                                }else if(Settings.zipFileType == 51){
                                    ToServer.getBacklogRequestQueue().add("51\u0002" + Settings.zipFileExchange + "\u0019" + Settings.zipFile);
                                }else if(Settings.zipFileType == 511){
                                    ToServer.getBacklogRequestQueue().add("511\u0002" + Settings.zipFileExchange + "\u0019" + Settings.zipFile);
                                }else if(Settings.zipFileType == 512){
                                    ToServer.getBacklogRequestQueue().add("512\u0002" + Settings.zipFileExchange + "\u0019" + "0");
                                }
                            }
                            Settings.zipFileType = 0;
                            Settings.zipFileExchange = null;
                            Settings.zipFile = null;
                            Settings.zipFileLength = null;
                            Settings.zipFileLanguage = null;
                            Settings.zipFileVersion = null;
                        }catch (ClassCastException e){
                            // Plain string frames are queued here as well
                            FrameAnalyser.this.processFrame(new ServerMessage(1, ((String) BkObj)));
                        }catch (Exception e){
                            e.printStackTrace();
                            Settings.zipFileType = 0;
                            Settings.zipFileExchange = null;
                            Settings.zipFile = null;
                            Settings.zipFileLength = null;
                            Settings.zipFileLanguage = null;
                            Settings.zipFileVersion = null;
                        }
                    }else{
                        FrameAnalyser.this.sleepThread(5);
                    }
                }
            }
        };
    }

}
