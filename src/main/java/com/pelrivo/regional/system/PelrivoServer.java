package com.pelrivo.regional.system;

import com.pelrivo.regional.alertmanager.alert.AlertDataFrame;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.ClientMessageHandler;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.conmgr.AutoupdatesLoader;
import com.pelrivo.regional.conmgr.InvestorFileHandler;
import com.pelrivo.regional.conmgr.TopStockLoader;
import com.pelrivo.regional.conmgr.TradeFileLoader;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.datastore.ClientStore;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.datastore.NewsStore;
import com.pelrivo.regional.datastore.SCMPreferenceStore;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.terminal.TerminalProcessor;
import com.pelrivo.regional.utils.DataDisintegrator;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.xremote.advremote.PelrivoConsoleMessage;
import com.pelrivo.regional.xremote.advremote.RemoteConsoleFrameProcssor;
import com.pelrivo.regional.xremote.advremote.RemoteConsoleManager;

import java.util.ArrayList;

public class PelrivoServer {

    public DBConnector priceDB = null;
    public DBConnector fundDB = null;
    public DBConnector smmDB = null;
    public DBConnector vasDB = null;
    public DBConnector historyDB = null;
    public DBConnector contentDB = null;
    public ArrayList remoteCMClientList = null;
    public RemoteConsoleManager remoteConsoleManager = null;
    private boolean serverReady = true;
    public static int NO_OF_CLIENTS = 0;
    public static int FRAME_RECIEVED = 0;

    public PelrivoServer() {
    }

    public String getAuthenticationString() {
        return "0\u0002" + System.currentTimeMillis();
    }

    public String getAuthenticationString(String sExcgList) {
        return "0\u0002" + System.currentTimeMillis();
    }

    public String getUtilityAuthenticationString() {
        return "0\u0002" + System.currentTimeMillis();
    }

    public boolean isServerReady() {
        return serverReady;
    }

    public void setServerReadyStatus(boolean status) {
        serverReady = status;
    }

    public String getBackLogAuthenticationString() {
        // prefix -- session id
        return "22\u0002" + Settings.sessionID;
    }

    public String getRemoteAuthenticationString() {
        return "22\u0002" + Settings.sessionID;
    }

    public void authenticateRealtimeConnection(String sFrame, Client client) {
        if (sFrame == null) {
            client.close("Real Time Authentication Frame is NULL");
            return;
        }
        try {
            SubscriptionManager.getSharedInstance().authenticate(sFrame, client, true);
        } catch (Exception ex) {
            client.close("Error Authenticating RealTime Connection : " + ex.toString());
        }
    }

    public void authenticateBackLogConnection(String sFrame, Client client) {
        DataDisintegrator ds = null;
        int iTag = -1;
        String[] tokens = null;
        String sValue = null;
        String sSessionID = null;
        if (sFrame == null) {
            client.close("Back Log Authentication Frame is NULL");
            return;
        }
        ds = new DataDisintegrator("\u0002");
        try {
            tokens = sFrame.split("\u001c");
            for (int i = 0 ;i < tokens.length; i++) {
                ds.setDataWithoutTrim(tokens[i]);
                iTag = Integer.parseInt(ds.getTag());
                sValue = ds.getData();

                switch(iTag) {
                    case 22 :
                        sSessionID = sValue;
                        client.sSessionID = sValue;
                        break;
                    case 24 :
                        client.setClientType(Integer.parseInt(sValue));
                        break;
                    default:
                        break;
                }// switch e
            }// for i

            client.sMessageID = ClientStore.getAuthMessageID();
            client.sSessionID = client.sMessageID;
            ClientStore.getSharedInstance().addBkLogCLient(client.sSessionID, client);
            client.setAuthenticated();
            client.write("30\u00021");
        } catch(Exception ex) {
            client.close("Error Authenticating BackLog Connection : " + ex.toString());
        }

        tokens = null;
        ds = null;
        sValue = null;
        sSessionID = null;
    }

    public boolean isAuthenticated(String sFrame) {
        if (sFrame == null) {
            return false;
        }
        DataDisintegrator ds = null;
        int iTag = -1;
        String[] tokens = null;
        String sValue = null;
        boolean authStatus = false;

        ds = new DataDisintegrator("\u0002");
        LogManager.addToClientLog("Auth Response : " + sFrame);
        try {
            tokens = sFrame.split("\u001c");
            for (int i = 0 ;i < tokens.length; i++) {
                ds.setDataWithoutTrim(tokens[i]);
                iTag = Integer.parseInt(ds.getTag());
                sValue = ds.getData();

                switch(iTag) {
                    case 22 :
                        Settings.sessionID = sValue;
                        break;
                    case 28 :
                        Settings.serverPath = sValue;
                        break;
                    case 30 :
                        authStatus = Integer.parseInt(sValue) == 1;
                        break;
                    case 32 :
                        Settings.authMessage = sValue;
                        break;
                    case 33 :
                        MarketDataStore.getSharedInstance().processExchangeList(sValue);
                        break;
                    case 35 :
                        Settings.serverLoginID = Integer.parseInt(sValue);
                        break;
                    case 39 :
                        MarketDataStore.getSharedInstance().processExchangeParameterList(sValue);
                        break;
                    case 110 :
                        System.out.println("TW_VERSION sValue = " + sValue);
                        if (sValue.indexOf("\u001e") > -1) {
                            String[] vers = sValue.split("\u001e");
                            for (int j = 0; j < vers.length; j++) {
                                AutoupdatesLoader.downloadAutoupdate(vers[j]);
                            }
                        } else {
                            AutoupdatesLoader.downloadAutoupdate(sValue);
                        }
                        break;
                    case 111 :
                        AutoupdatesLoader.downloadAutoupdate(sValue);
                        break;
                    case 112 :
                        MarketDataStore.getSharedInstance().processNewsSourceList(sValue);
                        break;
                    case 115 :
                        MarketDataStore.getSharedInstance().processLanguageList(sValue);
                        break;
                    case 117 :
                        Settings.scmLevel = Integer.parseInt(sValue);
                        LogManager.addToServerLog("<MS> SCM Level is set to " + Settings.scmLevel);
                        break;
                    default:
                        break;
                }// switch e
            }// for i
        } catch(Exception ex) {
            LogManager.addToClientLog("Error Parsing ClientRealTimeRequest : " + ex.toString());
        }
        tokens = null;
        ds = null;
        sValue = null;

        return authStatus;
    }

    public void processClientRealTimeRequest(String sFrame, Client client) {
        if ((sFrame == null) || (sFrame.trim().length() < 1)) {
            return;
        }
        String sExchange = null;
        String[] tokens = null;
        String[] sData = null;
        int iTag = -1;
        DataDisintegrator ds = null;
        String sValue = null;
        StringBuilder sBuilder = null;

        ds = new DataDisintegrator("\u0002");
        String sPrefix = "";
        try {
            tokens = sFrame.split("\u001c");
            for(int i = 0 ;i < tokens.length; i++) {
                ds.setDataWithoutTrim(tokens[i]);
                iTag = Integer.parseInt(ds.getTag());
                sValue = ds.getData();

                switch(iTag) {
                    case 0 :
                        sBuilder = new StringBuilder();
                        sBuilder.append(0);
                        sBuilder.append("\u0002");
                        sBuilder.append(sValue);
                        client.addToOutBox(sBuilder.toString());
                        sBuilder =null;
                        break;
                    case 7 :
                        if (!Settings.isAuthenticatingServer) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);
                            ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            sBuilder =null;
                            return;
                        }
                        sBuilder = new StringBuilder();
                        sBuilder.append(sPrefix);
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(sValue);
                        sBuilder.append("\u001c");
                        sPrefix = sBuilder.toString();
                        sBuilder =null;
                        break;
                    case 13 : {
                        PelrivoConsoleMessage consoleMessage = new PelrivoConsoleMessage();
                        consoleMessage.processFrame(sValue);
                        consoleMessage.decreaseDepth();
                        if (consoleMessage.depth > 0) {
                            ToServer.getRealTimeRequestQueue().add(consoleMessage.getFrame());
                            break;
                        }
                        Pelrivo.getSharedInstance().getServer().getRemoteConsoleManager()
                                .processRemoteConsolReply(consoleMessage);
                        break;
                    }
                    case 20 :
                        if (Settings.isAuthenticatingServer) {
                            try {
                                SubscriptionManager.getSharedInstance().authenticate(sFrame, client, false);
                            } catch (Exception ex) {
                            }
                            return;
                        }
                        break;
                    case 22 :
                        if (Settings.isAuthenticatingServer) {
                            SubscriptionManager.getSharedInstance().authenticateINTLClient(sFrame, client, false);
                            return;
                        }
                        break;
                    case 40 :
                        client.processAddExchangeRequest(sValue);
                        break;
                    case 41 :
                        client.processRemoveExchangeRequest(sValue);
                        break;
                    case 50 :
                    case 500 :
                        MarketDataStore.getSharedInstance().sendHistoryFileList(client, sValue.split("\u0019"), iTag);
                        break;
                    case 60 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        client.addToOutBox(sPrefix + ClientMessageHandler.getSharedInstance().processAnnouncementBodyRequest(sValue.split("\u0019")));
                        return;
                    case 61 : {
                        if (!Settings.isRemoteCM && !Settings.isConnectedToLocalAuthServer) {
                            if (Settings.isAuthenticatingServer) {
                                String[] data = sValue.split("\u0018");
                                client.addToOutBox(sPrefix + SubscriptionManager.getSharedInstance().changePassword(data[0], data[1], data[2]));

                                if (Settings.isRemoteCardAuthCM && Pelrivo.getSharedInstance().serverAConnector.isAuthenticated()) {
                                    String sUserID = SubscriptionManager.getSharedInstance().getUserID(data[0]);

                                    if(sUserID != null){
                                        sBuilder = new StringBuilder();
                                        sBuilder.append(61);
                                        sBuilder.append("\u0002");
                                        sBuilder.append(sUserID);
                                        sBuilder.append("\u0018");
                                        sBuilder.append(data[1]);
                                        sBuilder.append("\u0018");
                                        sBuilder.append(data[2]);
                                        ToServer.getAuthRequestQueue().add(sBuilder.toString());

                                        LogManager.addToClientLog("Send PW change to the jeel for ["+sUserID+"]");
                                        sBuilder =null;
                                    } else {
                                        LogManager.addToClientLog("No User ID found for session Id ["+data[0]+"]");
                                    }

                                    sUserID = null;
                                }
                                data = null;
                                return;
                            }
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);
                            ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            sBuilder =null;
                            return;
                        }
                        if(Pelrivo.getSharedInstance().serverAConnector.isAuthenticated()) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);
                            ToServer.getAuthRequestQueue().add(sBuilder.toString());
                            sBuilder =null;
                            return;
                        }
                        sBuilder = new StringBuilder();
                        sBuilder.append(sPrefix);
                        sBuilder.append(61);
                        sBuilder.append("\u0002");
                        sBuilder.append(0);
                        client.addToOutBox(sBuilder.toString());
                        sBuilder =null;
                        return;
                    }
                    case 62 : {
                        LogManager.addToClientLog("<PelrivoServer> LOG_OUT " + sValue);
                        if (Settings.isRemoteCM) {
                            String[] data = sValue.split("\u0019");
                            if (Pelrivo.getSharedInstance().serverAConnector.isAuthenticated()) {
                                sBuilder = new StringBuilder();
                                sBuilder.append(62);
                                sBuilder.append("\u0002");
                                sBuilder.append(data[0]);
                                sBuilder.append("\u0019");
                                sBuilder.append(data[1]);
                                sBuilder.append("\u0019");
                                sBuilder.append(data[2]);

                                ToServer.getAuthRequestQueue().add(sBuilder.toString());
                                sBuilder =null;
                            }
                            SubscriptionManager.getSharedInstance().userLogout(data[0], Integer.parseInt(data[1]), Integer.parseInt(data[2]));
                            return;
                        }
                        if (Settings.isAuthenticatingServer) {
                            String[] data = sValue.split("\u0019");
                            SubscriptionManager.getSharedInstance().userLogout(data[0], Integer.parseInt(data[1]), Integer.parseInt(data[2]));
                            data = null;
                            return;
                        }
                        ToServer.getRealTimeRequestQueue().add(sFrame);
                        return;
                    }
                    case 63 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[2];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        if (Settings.isInternationalServer) {
                            ClientMessageHandler.getSharedInstance().validateIntlSymbol(client, sPrefix, sValue.split("\u0019"));
                            return;
                        }
                        client.addToOutBox(sPrefix + ClientMessageHandler.getSharedInstance().validateSymbol(sValue.split("\u0019")));
                        return;
                    case 64 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            break;
                        }
                        sFrame = sFrame + TopStockLoader.getSharedInstance().getTopStockFrame(sValue.split("\u0019"),client);
                        client.addToOutBox(sFrame);
                        break;
                    case 65 :
                        sFrame = sFrame + TradeFileLoader.getSharedInstance().getTradeFileList(sValue);
                        client.addToOutBox(sFrame);
                        break;
                    case 67 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[1];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        client.addToOutBox(sPrefix + ClientMessageHandler.getSharedInstance().announcementSearch(sValue.split("\u0019")));
                        return;
                    case 68 : {
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);
                            ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            sBuilder =null;
                            return;
                        }
                        if (Pelrivo.getSharedInstance().serverAlrtConnector.isAuthenticated) {
                            ToServer.getAlertQueue().add("68\u0002" + sValue);
                            break;
                        }
                        AlertFrame alert = new AlertFrame(sValue);
                        if (!alert.getType().equalsIgnoreCase("RH")) {
                            alert.setType("R");
                            client.addToOutBox(sPrefix + alert.getMsgString());
                            LogManager.addToClientLog("<PelrivoServer> REJECT ALERT : " + alert.getMsgString());
                        }
                        alert = null;
                        break;
                    }
                    case 69 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        if (Settings.isInternationalServer) {
                            ClientMessageHandler.getSharedInstance().INTLSymbolSearch(client, sPrefix, sValue.split("\u0019"));
                            return;
                        }
                        client.addToOutBox(sPrefix + ClientMessageHandler.getSharedInstance().symbolSearch(sValue.split("\u0019")));
                        return;
                    case 73 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);
                            ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            sBuilder =null;
                            return;
                        }
                        client.writeSupportMessage(sPrefix , sValue.split("\u0019"));
                        return;
                    case 76 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        client.addToOutBox(sPrefix + ClientMessageHandler.getSharedInstance().getCompanyProfile(sValue));
                        return;
                    case 77 : {
                        String[] sDataSet = sValue.split("\u0019");
                        String newsCatogery = sDataSet[0].trim();
                        boolean isSubscribe = true;
                        try {
                            if (Integer.parseInt(sDataSet[1]) == 0) {
                                isSubscribe = false;
                            }
                        } catch (Exception ex) {
                        }
                        if (isSubscribe) {
                            NewsStore.getSharedInstance().sendNewsToClient(client, sValue);
                            if (Settings.isConnectedToNewsReader) {
                                SCMPreferenceStore.getInstance().addNewsRequest(sValue, newsCatogery);
                            }
                            break;
                        }
                        if (Settings.isConnectedToNewsReader) {
                            SCMPreferenceStore.getInstance().removeNewsRequest(sValue, newsCatogery);
                        }
                        client.exchangePreferences.remove("77\u0019" + sDataSet[0].toUpperCase());
                        break;
                    }
                    case 78 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            return;
                        }
                        NewsStore.getSharedInstance().sendNewsBodyToClient(sPrefix,client,sValue);
                        return;
                    case 79 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            return;
                        }
                        NewsStore.getSharedInstance().sendNewsBody(sPrefix,client,sValue);
                        return;
                    case 80 :
                        client.processAddSymbolRequest(sValue);
                        if (!Settings.isAuthenticatingServer || Settings.isConnectedToDataReader) {
                            SCMPreferenceStore.getInstance().addSymbolRequest(sValue);
                        }
                        if (Settings.isConnectedToNewsReader) {
                            SCMPreferenceStore.getInstance().addNewsIndicatorRequest(sValue);
                        }
                        break;
                    case 81 :
                        client.processRemoveSymbolRequest(sValue);
                        if (!Settings.isAuthenticatingServer || Settings.isConnectedToDataReader) {
                            SCMPreferenceStore.getInstance().removeSymbolRequest(sValue);
                        }
                        if (Settings.isConnectedToNewsReader) {
                            SCMPreferenceStore.getInstance().removeNewsIndicatorRequest(sValue);
                        }
                        break;
                    case 82 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        client.addToOutBox(sPrefix + ClientMessageHandler.getSharedInstance().sendAnnouncementBody(sValue.split("\u0019")));
                        return;
                    case 83 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0].split("\u0002")[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        NewsStore.getSharedInstance().sendNewsForSymbol(sPrefix,client,sValue);
                        return;
                    case 84 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                System.out.println("Added to SecScm 1" + sBuilder.toString());
                                ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        NewsStore.getSharedInstance().sendNewsSearch(sPrefix,client,sValue);
                        return;
                    case 86 :
                        if (Settings.isRemoteCM) {
                            if (Pelrivo.getSharedInstance().serverAConnector.isAuthenticated()) {
                                ToServer.getAuthRequestQueue().add(sFrame);
                            }
                            SubscriptionManager.getSharedInstance().setDDEON(sValue);
                            return;
                        }

                        if (Settings.isAuthenticatingServer) {
                            sData = sValue.split("\u0019");
                            SubscriptionManager.getSharedInstance().setDDEON(sValue);
                            sData = null;
                            return;
                        }
                        ToServer.getRealTimeRequestQueue().add(sFrame);
                        return;
                    case 87 :
                        if (Settings.isRemoteCM) {
                            if (Pelrivo.getSharedInstance().serverAConnector.isAuthenticated()) {
                                ToServer.getAuthRequestQueue().add(sFrame);
                            }
                            SubscriptionManager.getSharedInstance().setDDEOFF(sValue);
                            return;
                        }

                        if (Settings.isAuthenticatingServer) {
                            sData = sValue.split("\u0019");
                            SubscriptionManager.getSharedInstance().setDDEOFF(sValue);
                            sData = null;
                            return;
                        }
                        ToServer.getRealTimeRequestQueue().add(sFrame);
                        return;
                    case 90 :
                        client.writeExchangeTime(sValue);
                        break;
                    case 91 :
                        client.writeTimeLagThreshold(sValue);
                        break;
                    case 93 :
                        if (Settings.isAuthenticatingServer) {
                            if (Settings.netMonEnabled) {
                                NetMonConnectorNew.getInstance().processNetMonFrame(sValue);
                            }
                        } else {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);
                            ToServer.getRealTimeRequestQueue().add(sBuilder.toString());

                            sBuilder =null;
                        }
                        break;
                    case 97 :
                        if (Settings.isAuthenticatingServer) {
                            if (Pelrivo.getSharedInstance().serverAlrtConnector.isAuthenticated) {
                                ToServer.getAlertQueue().add("97\u0002" + sValue);
                            }
                            break;
                        }
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);
                        ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                        sBuilder =null;
                        return;
                    case 99 :
                        sFrame = sFrame + MarketDataStore.getSharedInstance().getTopBrokerFrame(sValue.split("\u0019"));
                        client.addToOutBox(sFrame);
                        break;
                    case 100 :
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);
                        ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                        break;
                    case 101 :
                        if (Settings.server == 5) {
                            client.addToOutBox(sPrefix + ClientMessageHandler.getSharedInstance().processVasEventBodyRequest(sValue.split("\u0019")));
                            return;
                        }
                        sData = sValue.split("\u0019");
                        sExchange = sData[0];
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);

                        if(Settings.isConnectedToSecSCM){
                            ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                        }else{
                            ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                        }
                        sBuilder =null;
                        sExchange = null;
                        sData = null;
                        return;
                    case 102 :
                        if (Settings.server == 5) {
                            client.addToOutBox(sPrefix + ClientMessageHandler.getSharedInstance().processVasEventSearchRequest(sValue.split("\u0019")));
                            return;
                        }
                        sData = sValue.split("\u0019");
                        sExchange = sData[0];
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);

                        if(Settings.isConnectedToSecSCM){
                            ToServer.getSecRealTimeRequestQueue().add(sBuilder.toString());
                        }else{
                            ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                        }
                        sBuilder =null;
                        sExchange = null;
                        sData = null;
                        return;
                    case 112 : {
                        String optionList = client.getOptionList(sValue);
                        if (optionList != null)
                            client.addToOutBox((sPrefix + optionList));
                        optionList = null;
                        break;
                    }
                    case 113 :
                        if (Settings.isAuthenticatingServer) {
                            client.writeExchangeExpiryDates(sPrefix, sValue.trim());
                        } else {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if (Settings.isRemoteCM || Settings.isConnectedToLocalAuthServer) {
                                ToServer.getAuthRequestQueue().add(sBuilder.toString());
                            } else {
                                ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            }
                            sBuilder =null;
                        }
                        break;
                    case 160 :
                        client.processAddBulkSymbolRequest(sValue);
                        if(Settings.isAuthenticatingServer && !Settings.isConnectedToDataReader ) break;
                        SCMPreferenceStore.getInstance().addBulklRequest(sValue);
                        break;
                    case 161 :
                        client.processRemoveBulkSymbolRequest(sValue);
                        if(Settings.isAuthenticatingServer && !Settings.isConnectedToDataReader ) break;
                        SCMPreferenceStore.getInstance().removeBulkRequest(sValue);
                        break;
                    case 217 :
                        // sets the global markets in the client cache
                        client.processAddGlobalMarketRequest(sValue);
                        if(Settings.isAuthenticatingServer && !Settings.isConnectedToDataReader ) break;
                        SCMPreferenceStore.getInstance().addGlobalMarketRequest(sValue);
                        break;
                    case 218 :
                        client.processRemoveGlobalMarketRequest(sValue);
                        if(Settings.isAuthenticatingServer && !Settings.isConnectedToDataReader ) break;
                        SCMPreferenceStore.getInstance().removeGlobalMarketRequest(sValue);
                        break;
                    case 219 :
                        // The utility manager pushes its content for this exchange or news provider.
                        ToServer.getUtilityQueue().add("219\u0002" + sValue);
                        break;
                    case 220 : {
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);
                            ToServer.getRealTimeRequestQueue().add(sBuilder.toString());
                            sBuilder =null;
                            return;
                        }
                        if (Pelrivo.getSharedInstance().serverSmartAlrtConnector.isAuthenticated) {
                            ToServer.getSmartAlertQueue().add("220\u0002" + sValue);
                            break;
                        }
                        AlertDataFrame alrt = new AlertDataFrame();
                        alrt.processFrame(sValue.split("\u0019"));
                        if (!alrt.getType().equalsIgnoreCase("RH")) {
                            alrt.setAmendCancelStatus('R');
                            alrt.setErrorMessage("-1010");
                            client.addToOutBox(sPrefix + alrt.getResponseFormat());
                        }
                        alrt = null;
                        break;
                    }
                    case 501 :
                        MarketDataStore.getSharedInstance().sendIntradayFileList(client, sValue.split("\u0019"), iTag);
                        break;
                    case 507 :
                        MarketDataStore.getSharedInstance().sendAverageIntradayVolumeFileList(client, sValue.split("\u0019"), iTag);
                        break;
                    default:
                        break;
                }// switch e
            }// for i
        }catch(Exception ex) {
        }
        tokens = null;
        ds = null;
        sValue = null;
        sPrefix = null;
    }

    public void processClientBacklogRequest(String sFrame,Client client) {
        if ((sFrame == null) || (sFrame.trim().length() < 1)) {
            return;
        }
        String sExchange = null;
        String[] tokens = null;
        String[] sData = null;
        int iTag = -1;
        DataDisintegrator ds = null;
        String sValue = null;
        StringBuilder sBuilder = null;

        ds = new DataDisintegrator("\u0002");
        String sPrefix = "";

        try {
            tokens = sFrame.split("\u001c");
            for(int i = 0; i < tokens.length; i++) {
                ds.setDataWithoutTrim(tokens[i]);
                iTag = Integer.parseInt(ds.getTag());
                sValue = ds.getData();

                switch(iTag){
                    case 0 :
                        client.write("0\u0002" + sValue);
                        break;
                    case 7 :
                        if (!Settings.isAuthenticatingServer) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            ToServer.getBacklogRequestQueue().add(sBuilder.toString());

                            sBuilder =null;
                            return;
                        }
                        sBuilder = new StringBuilder();
                        sBuilder.append(sPrefix);
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(sValue);
                        sBuilder.append("\u001c");
                        sPrefix = sBuilder.toString();
                        sBuilder =null;
                        break;
                    case 22 :
                        client.sSessionID = sValue;
                        break;
                    case 40 :
                        client.processAddExchangeRequest(sValue);
                        break;
                    case 41 :
                        client.processRemoveExchangeRequest(sValue);
                        break;
                    case 50 :
                    case 500 :
                        MarketDataStore.getSharedInstance().sendHistoryFileList(client, sValue.split("\u0019"), iTag);
                        break;
                    case 51 :
                        MarketDataStore.getSharedInstance().sendArchiveFile(client, sValue.split("\u0019"));
                        break;
                    case 52 :
                    case 53 :
                    case 54 :
                    case 55 :
                    case 126 :
                    case 127 :
                    case 510 :
                        MarketDataStore.getSharedInstance().sendBackLogZipFile(client, iTag, sValue.split("\u0019"));
                        break;
                    case 56 :
                        MarketDataStore.getSharedInstance().sendPropertyFile(client, sValue.split("\u0019"));
                        break;
                    case 59 :
                        client.writeZip(0,null,"BACKLOG_TEST_FILE", 59 ,null);
                        break;
                    case 60 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        client.write(sPrefix + ClientMessageHandler.getSharedInstance().processAnnouncementBodyRequest(sValue.split("\u0019")));
                        return;
                    case 63 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[2];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        if (Settings.isInternationalServer) {
                            ClientMessageHandler.getSharedInstance().validateIntlSymbol(client, sPrefix, sValue.split("\u0019"));
                            return;
                        }
                        client.write(sPrefix + ClientMessageHandler.getSharedInstance().validateSymbol(sValue.split("\u0019")));
                        return;
                    case 65 :
                        TradeFileLoader.getSharedInstance().sendTradeFile(client, sValue.split("\u0019"));
                        break;
                    case 67 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[1];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        client.write(sPrefix + ClientMessageHandler.getSharedInstance().announcementSearch(sValue.split("\u0019")));
                        return;
                    case 68 : {
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);
                            ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            sBuilder =null;
                            return;
                        }
                        if (Pelrivo.getSharedInstance().serverAlrtConnector.isAuthenticated) {
                            ToServer.getAlertQueue().add("68\u0002" + sValue);
                            break;
                        }
                        AlertFrame alert = new AlertFrame(sValue);
                        if (!alert.getType().equalsIgnoreCase("RH")) {
                            alert.setType("R");
                            client.write(sPrefix + alert.getMsgString());
                            LogManager.addToClientLog("<PelrivoServer> REJECT ALERT : " + alert.getMsgString());
                        }
                        alert = null;
                        break;
                    }
                    case 69 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        if (Settings.isInternationalServer) {
                            ClientMessageHandler.getSharedInstance().INTLSymbolSearch(client, sPrefix, sValue.split("\u0019"));
                            return;
                        }
                        client.write(sPrefix + ClientMessageHandler.getSharedInstance().symbolSearch(sValue.split("\u0019")));
                        return;
                    case 70 :
                        MarketDataStore.getSharedInstance().sendTradeSummary(client, sValue);
                        break;
                    case 72 :
                        System.out.println(client.iClientType + " TW_AUTOUPDATE_FILE " + sFrame);
                        AutoupdatesLoader.sendAutoUpdate(client, sValue.split("\u0019"), 72, 1);
                        break;
                    case 75 :
                        System.out.println(client.iClientType + " SCM_AUTOUPDATE_FILE " + sFrame);
                        AutoupdatesLoader.sendAutoUpdate(client, sValue.split("\u0019"), 75, 8);
                        break;
                    case 76 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        client.write(sPrefix + ClientMessageHandler.getSharedInstance().getCompanyProfile(sValue));
                        return;
                    case 78 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            return;
                        }
                        NewsStore.getSharedInstance().sendNewsBodyToClient(sPrefix,client,sValue);
                        return;
                    case 79 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            return;
                        }
                        NewsStore.getSharedInstance().sendNewsBody(sPrefix,client,sValue);
                        return;
                    case 80 :
                        client.sClientMessage = sPrefix;
                        client.processAddSymbolRequest(sValue);
                        break;
                    case 81 :
                        client.processRemoveSymbolRequest(sValue);
                        break;
                    case 82 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        client.write(sPrefix + ClientMessageHandler.getSharedInstance().sendAnnouncementBody(sValue.split("\u0019")));
                        return;
                    case 83 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0].split("\u0002")[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            return;
                        }
                        NewsStore.getSharedInstance().sendNewsForSymbol(sPrefix,client,sValue);
                        return;
                    case 84 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[2];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        NewsStore.getSharedInstance().sendNewsSearch(sPrefix, client, sValue);
                        return;
                    case 97 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);
                            ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            sBuilder =null;
                            return;
                        }
                        if (Pelrivo.getSharedInstance().serverAlrtConnector.isAuthenticated) {
                            ToServer.getAlertQueue().add("97\u0002" + sValue);
                        }
                        break;
                    case 101 :
                        if (Settings.server == 5) {
                            client.write(sPrefix + ClientMessageHandler.getSharedInstance().processVasEventBodyRequest(sValue.split("\u0019")));
                            return;
                        }
                        sData = sValue.split("\u0019");
                        sExchange = sData[0];
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);

                        if(Settings.isConnectedToSecSCM){
                            ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                        }else{
                            ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                        }

                        sBuilder =null;
                        sExchange = null;
                        sData = null;
                        return;
                    case 102 :
                        if (Settings.server == 5) {
                            client.write(sPrefix + ClientMessageHandler.getSharedInstance().processVasEventSearchRequest(sValue.split("\u0019")));
                            return;
                        }
                        sData = sValue.split("\u0019");
                        sExchange = sData[0];
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);

                        if(Settings.isConnectedToSecSCM){
                            ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                        }else{
                            ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                        }

                        sBuilder =null;
                        sExchange = null;
                        sData = null;
                        return;
                    case 202 :
                        if (!Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
                            sData = sValue.split("\u0019");
                            sExchange = sData[0].split("\u0002")[0];
                            sBuilder = new StringBuilder();
                            sBuilder.append(7);
                            sBuilder.append("\u0002");
                            sBuilder.append(client.sSessionID);
                            sBuilder.append("\u001c");
                            sBuilder.append(sFrame);

                            if(Settings.isConnectedToSecSCM){
                                ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                            }else{
                                ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                            }

                            sBuilder =null;
                            sExchange = null;
                            sData = null;
                            return;
                        }
                        ClientMessageHandler.getSharedInstance().stockReportSearch(sPrefix, client, sValue);
                        return;
                    case 205 :
                        if (Settings.isAuthenticatingServer) {
                            client.write(sPrefix + ClientMessageHandler.getSharedInstance().coopActionsSearch(sValue.split("\u0019")));
                            break;
                        }
                        sData = sValue.split("\u0019");
                        sExchange = sData[0];
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);

                        if(Settings.isConnectedToSecSCM){
                            ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                        }else{
                            ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                        }

                        sBuilder =null;
                        sExchange = null;
                        sData = null;
                        break;
                    case 206 :
                        if (Settings.isAuthenticatingServer) {
                            client.write(sPrefix + ClientMessageHandler.getSharedInstance().sendCoopActionsBody(sValue.split("\u0019")));
                            break;
                        }
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);

                        if(Settings.isConnectedToSecSCM){
                            ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                        }else{
                            ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                        }

                        sBuilder =null;
                        break;
                    case 207 :
                        if (Settings.isAuthenticatingServer) {
                            ClientMessageHandler.getSharedInstance().sendCalendarInformation(sPrefix, client, sValue);
                            break;
                        }
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);

                        if(Settings.isConnectedToSecSCM){
                            ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                        }else{
                            ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                        }

                        sBuilder =null;
                        break;
                    case 208 :
                        MarketDataStore.getSharedInstance().sendExcgPropertyFile(client,sValue.split("\u0019"));
                        break;
                    case 212 :
                        System.out.println(client.iClientType + " PROPLUS_AUTOUPDATE_FILE " + sFrame);
                        AutoupdatesLoader.sendAutoUpdate(client, sValue.split("\u0019"), 212, 18);
                        break;
                    case 216 :
                        if (Settings.isAuthenticatingServer) {
                            client.write((sPrefix) + client.getOptionSymbolSearch(sValue));
                            break;
                        }
                        sData = sValue.split("\u0019");
                        sExchange = sData[0];
                        sBuilder = new StringBuilder();
                        sBuilder.append(7);
                        sBuilder.append("\u0002");
                        sBuilder.append(client.sSessionID);
                        sBuilder.append("\u001c");
                        sBuilder.append(sFrame);

                        if(Settings.isConnectedToSecSCM){
                            ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                        }else{
                            ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                        }

                        sBuilder =null;
                        sExchange = null;
                        sData = null;
                        break;
                    case 501 :
                        MarketDataStore.getSharedInstance().sendIntradayFileList(client, sValue.split("\u0019"), iTag);
                        break;
                    case 507 :
                        MarketDataStore.getSharedInstance().sendAverageIntradayVolumeFileList(client, sValue.split("\u0019"), iTag);
                        break;
                    case 508 :
                        MarketDataStore.getSharedInstance().sendAdvHistoryFileList(client,sValue.split("\u0019"),iTag);
                        break;
                    case 511 :
                        MarketDataStore.getSharedInstance().sendOHLCFile(client,sValue.split("\u0019"));
                        break;
                    case 512 :
                        MarketDataStore.getSharedInstance().sendAdvHistoryFile(client,sValue.split("\u0019"));
                        break;
                    case 513 :
                        System.out.println(client.iClientType + " TWV9_AUTOUPDATE_FILE " + sFrame);
                        AutoupdatesLoader.sendAutoUpdate(client, sValue.split("\u0019"), 513, 30);
                        break;
                    case 514 :
                        AutoupdatesLoader.sendAutoUpdate(client, sValue.split("\u0019"), 514, 1);
                        break;
                    case 517 :
                        InvestorFileHandler.getInstance().sendInvestorFile(client, sValue);
                        break;
                    default:
                        break;
                }// switch e
            }// for i
        } catch(Exception ex) {
        }
        tokens = null;
        ds = null;
        sValue = null;
    }

    public void addToClientOutBox(Client client, ClientMessage clientMessage) {
     try{

            if (client.getClientType() == 3) {
                switch (clientMessage.iMsgType) {
                    case 10:
                        if (client.isRequestedExchange(clientMessage.sExchange)){
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        break;
                    default:
                        if (!client.isRequestedExchange(clientMessage.sExchange)){
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        break;
                }
            } else {
                //if the user is a pro compatible price user
                if(client.isProCompatiblePriceUser){
                    client.addToOutBox(clientMessage.sMessage);
                }else{
                    switch (clientMessage.iMsgType) {
                        case 10:
                            if (client.getClientType() == 9){
                                client.addToOutBox(clientMessage.sMessage);
                            }
                        break;
                    default:
                            client.addToOutBox(clientMessage.sMessage);
                            break;
                    }
                }

            }

     } catch (Exception e) {
         e.printStackTrace();
     }
    }

    public DBConnector getPriceDB() {
        TerminalProcessor.setData("PROP;DB", "0\n",null);
        if (priceDB == null) {
             priceDB = new DBConnector(Settings.PriceDatabaseDriver, "PRICE_DB_CONENCTION",Settings.priceDBURL, Settings.priceDBUser, Settings.priceDBPassword,Settings.isOraclePriceDB);
        }
        if(priceDB != null) TerminalProcessor.setData("PROP;DB", "1\n",null);
        return priceDB;
    }

    public DBConnector getFundDB() {
        TerminalProcessor.setData("PROP;DB", "0\n",null);
        if (fundDB == null) {
            fundDB = new DBConnector(Settings.fundDatabaseDriver, "FUND_DB_CONENCTION",Settings.fundDBURL, Settings.fundDBUser, Settings.fundDBPassword,Settings.isOracleFundDB);
        }
        if(fundDB != null) TerminalProcessor.setData("PROP;DB", "1\n",null);
        return fundDB;
    }

    public DBConnector getSMMDB() {
        if (smmDB == null) {
             smmDB = new DBConnector(Settings.SMMDatabaseDriver, "SMM_DB_CONENCTION",Settings.smmDBURL, Settings.smmDBUser, Settings.smmDBPassword,Settings.isOracleSMMDB);
        }
        return smmDB;
    }

    public ArrayList getRemoteCMClientList() {
        if (remoteCMClientList == null) {
             remoteCMClientList = new ArrayList();
        }
        return remoteCMClientList;
    }

    public DBConnector getVASDB() {
        if (vasDB == null) {
             vasDB = new DBConnector(Settings.VASDatabaseDriver,"VAS_DB_CONENCTION", Settings.VASDBURL, Settings.VASDBUser, Settings.VASDBPassword,Settings.isOracleVasDB);
        }
        return vasDB;
    }


    public DBConnector getHistoryDB() {
        if (historyDB == null) {
             historyDB = new DBConnector(Settings.historyDatabaseDriver,"HISTORY_DB_CONENCTION", Settings.historyDBURL, Settings.historyDBUser, Settings.historyDBPassword,Settings.isOracleHistoryDB);
        }
        return historyDB;
    }

    public RemoteConsoleManager getRemoteConsoleManager() {
        if (remoteConsoleManager == null) {
            remoteConsoleManager = new RemoteConsoleFrameProcssor();
        }
        return remoteConsoleManager;
    }
    
    public DBConnector getContentDB() {
        if (contentDB == null) {
             contentDB = new DBConnector(Settings.contentDatabaseDriver, "CONTENT_DB_CONENCTION", Settings.contentDBURL, Settings.contentDBUser, Settings.contentDBPassword,Settings.isOracleContentDB);
        }
        return contentDB;
    }
}
