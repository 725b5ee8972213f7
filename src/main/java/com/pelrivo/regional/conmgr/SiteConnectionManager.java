package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.FileRegistry;
import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.common.Pusher;
import com.pelrivo.regional.common.Server;
import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.datastore.ClientKiller;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.PelrivoQueue;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class SiteConnectionManager extends PelrivoServer {

    private int realtimePort = 0;       //real time port
    private int backlogPort = 0;        //backlog port
    public static ArrayList primaryExchanges = null;
    public static Hashtable  configuredExchanges = null;

    public SiteConnectionManager() {
        Pelrivo.loadVersionData();
        init();
        createThreads();
    }

    /**
     * Read the settings file and init the Settings
     */
    private void init() {

        //<editor-fold defaultstate="collapsed" desc=" Load Reg.Settings ">
        Settings.server = 8;
        Settings.serverVersion = Pelrivo.VERSION;

        Pelrivo.getSharedInstance().setServer(this);
        //</editor-fold>

        addExitThread();

        //<editor-fold defaultstate="collapsed" desc=" Carry out OS Checks ">
        if (System.getProperty("LinuxServer") != null) {
            Settings.OS = 1; //Linux
            if (System.getProperty("RedirectOut") != null) {
                try {
                    PrintStream p = new PrintStream(new FileOutputStream("cm.out"));
                    System.setOut(p);
                    System.setErr(p);
                    p = null;
                } catch (Exception ex) {
                    //ignore
                }
            }
            Settings.isCMReady = true;
        }
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc=" Load Settings ">
        Settings.Load("./config/scm.ini");

        LogManager logManager = new LogManager(false);
        logManager.createServerLogFile("SCM");
        logManager.createClientLogFile("SCM");
        logManager.createFileLogFile("SCM");
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc=" Server Parameters ">
        Settings.serverName = Settings.getString("CM_ID");

        realtimePort = 9006;
        backlogPort = 9005;
        Settings.uphour = Settings.getInt("UP_HOUR");
        Settings.downhour = Settings.getInt("DOWN_HOUR");
        Settings.downminutes = Settings.getInt("DOWN_MINUTES");
        Settings.upminutes = Settings.getInt("UP_MINUTES");

        Settings.MAX_PRICE_BUFFER_SIZE = 5000;
        Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD = 15000;

        Settings.stopFileDownloadInCriticalPeriod = (Settings.getIntSafe("CRTICAL_PERIOD_STATUS") == 1);

        if (Settings.stopFileDownloadInCriticalPeriod) {
            Settings.CRTICAL_PERIOD_START_HOUR = Settings.getInt("CRTICAL_PERIOD_START_HOUR");
            Settings.CRTICAL_PERIOD_START_MINUTES = Settings.getInt("CRTICAL_PERIOD_START_MINUTES");
            Settings.CRTICAL_PERIOD_END_HOUR = Settings.getInt("CRTICAL_PERIOD_END_HOUR");
            Settings.CRTICAL_PERIOD_END_MINUTES = Settings.getInt("CRTICAL_PERIOD_END_MINUTES");
        }

        Settings.SERVER_TIMEOUT = Settings.getIntSafe("SERVER_TIME_OUT") * 1000;
        Settings.CLIENT_TIMEOUT = Settings.getIntSafe("CLIENT_TIME_OUT") * 1000;

        if (Settings.SERVER_TIMEOUT <= 0) {
            Settings.SERVER_TIMEOUT = 60000;
        }

        if (Settings.CLIENT_TIMEOUT <= 0) {
            Settings.CLIENT_TIMEOUT = 30000;
        }

        Settings.NO_OF_OHLC_FILES = Settings.getInt("NO_OF_OHLC_FILES");
        Settings.clientsLimitSize = Settings.getIntSafe("CLIENTS_LIMIT");
        
        if(Settings.clientsLimitSize < 0) {
        	Settings.clientsLimitSize = 1000;
        }
        
        Settings.netMonEnabled = (Settings.getInt("NET_MON_ENABLED") == 1) ? true : false;

        Settings.isCompressionSupportEnabled = (Settings.getInt("DATA_COMPRESSION_ENABLED") == 1) ? true : false;
        if (Settings.isCompressionSupportEnabled) {
            Settings.MAX_COMPRESSED_BUFFER_SIZE = Settings.getInt("MAX_COMPRESSED_BUFFER_SIZE");
            Settings.MAX_COLLECTING_FRAMES = Settings.getInt("MAX_COLLECTING_FRAMES");
        }

        Settings.DEFAULT_EXCHANGE = Settings.getString("DEFAULT_EXCHANGE");
        Settings.isExchangeFeed = false;
        Settings.forSattelite = false;
        Settings.isRemoteServer = true;

        //<editor-fold defaultstate="collapsed" desc="IP addresses and Parameters for Regional SCM.. ">
        Settings.isConnectedToLocalAuthServer = (Settings.getIntSafe("CONNECTED_TO_LOCAL_AUTH_SERVER") == 1) ? true : false;
        Settings.isConnectedToLocalAnalyzer = (Settings.getIntSafe("CONNECTED_TO_LOCAL_ANALYZER") == 1) ? true : false;
        Settings.isConnectedToLocalDataManager = (Settings.getIntSafe("CONNECTED_TO_LOCAL_DATAMANAGER") == 1) ? true : false;
        Settings.isConnectedToSecSCM = (Settings.getIntSafe("CONNECTED_TO_SEC_SCM") == 1) ? true : false;

        if (Settings.isConnectedToLocalAnalyzer || Settings.isConnectedToLocalDataManager) {
            primaryExchanges = new ArrayList<String>();
            configuredExchanges = new Hashtable<String, String>();
        }
        Settings.SUBS_BASED_SCMS_START_WITH = Settings.getString("SUBS_BASED_SCMS_START_WITH");
        Settings.IP_SECONDARY_SYMBOL_DRIVEN_CM = Settings.getString("IP_SECONDARY_SYMBOL_DRIVEN_CM");
        Settings.IP_SECONDARY_CONTENT_PROVIDER_CM = Settings.getString("IP_SECONDARY_CONTENT_PROVIDER_CM");
        Settings.IP_REGIONAL_CONTENT_PROVIDER_CM = Settings.getString("IP_REGIONAL_CONTENT_PROVIDER_CM");
        Settings.IP_GLOBAL_NEWS_CONTENT_PROVIDER_CM = Settings.getString("IP_GLOBAL_NEWS_CONTENT_PROVIDER_CM");
        //</editor-fold>

        // Upper limits for the market depth levels, with defaults when not configured
        Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_PRICE_UPPER_LIMIT", 5);
        Settings.MARKET_DEPTH_BY_ORDER_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_ORDER_UPPER_LIMIT", 10);
        Settings.MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT", 5);
        Settings.MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT", 10);

        Settings.enableFileDownloadDuringSession = Settings.getIntSafe("ENABLE_FILE_DOWNLOAD_DURING_SESSION") == 1 ? true : false;

        if (!Settings.enableFileDownloadDuringSession) {
            Settings.exchangeForMarketSessionCheck = Settings.getString("MAIN_EXCHANGE_FOR_SESSION_CHECK").toUpperCase();
        }

        System.out.println("Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT = " + Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT);
        MarketDataStore.getSharedInstance().setFullOrderBookBasedExchange(Settings.getString("FULL_ORDERBOOK_BASED_EXCHANGES"));
        
        // Full snapshot on status changes: disable flag and interval
        Settings.statusChangeFullSnapshotDisabled = Settings.getIntSafe("STATUS_CHANGE_FULL_SNAPSHOT_DISABLED") == 1 ? true : false;
        Settings.statusChangeSnapshotInterval = Settings.getIntSafeWithDefaultValue("STATUS_CHANGE_FULL_SNAPSHOT_TIMEOUT", Settings.statusChangeSnapshotInterval);
        
        MarketDataStore.getSharedInstance().loadExchangeDataStores();
        //</editor-fold>

    }

    /**
     * Create the Server objects and the Monitor (admin UI) This is crucial
     * since the server is started when the objects are created
     */
    private void createThreads() {
        int exchangeConnections = 0;

        //<editor-fold defaultstate="collapsed" desc="Log Banner ">
        LogManager.addToServerLog("<SCM>--------------------------------------------------------------------  ");
        LogManager.addToServerLog("<SCM> Server ID [" + Settings.serverName + "] Version " + Pelrivo.VERSION + " build on " + Pelrivo.BUILD_DATE + "\t\t");
        LogManager.addToServerLog("<SCM>--------------------------------------------------------------------  ");
        //</editor-fold>

        TradeFileLoader.getSharedInstance().init();

        if (Settings.netMonEnabled) {
            NetMonConnectorNew.getInstance().init("CM");
        }

        new Server(realtimePort, "REAL_TIME_SERVER", 1);
        new Server(backlogPort, "BACK_LOG_SERVER", 2);

        new FrameAnalyser();
        new Pusher();

        /**
         * Connect to the configured local exchange feeders when SCM is
         * connected to a local analyzer or data manager.
         */
        if (Settings.isConnectedToLocalAnalyzer || Settings.isConnectedToLocalDataManager) {
            exchangeConnections = Settings.getInt("EXCHANGE_CONNECTIONS");
            Pelrivo.getSharedInstance().serverConnectors = new ServerConnector[exchangeConnections];

            for (int i = 0; i < exchangeConnections; i++) {
                Pelrivo.getSharedInstance().serverConnectors[i] =
                        new ServerConnector(Settings.getString("EXCHANGE_IP_" + i).split(","),
                        Settings.getInt("EXCHANGE_PORT_" + i),
                        Settings.getString("EXCHANGE_DESC_" + i),
                        Settings.CLIENT_TIMEOUT,
                        1,
                        getOutQueue(Settings.getString("EXCHANGE_" + i), true),
                        Settings.getString("EXCHANGE_" + i));
            }
        }//end of isConnectedToLocalAnalyzer

        Pelrivo.getSharedInstance().serverRConnector = new ServerConnector(Settings.getString("SERVER_IP").split(","),
                realtimePort, "CM-R", Settings.SERVER_TIMEOUT,
                1, null, getPrefQueue("REALTIME"));

        Pelrivo.getSharedInstance().serverBConnector = new ServerConnector(Settings.getString("SERVER_IP").split(","),
                backlogPort, "CM-B", Settings.SERVER_TIMEOUT,
                2, null);

        if (Settings.isConnectedToLocalAuthServer) {
            //Auth Server Configuration
            Pelrivo.getSharedInstance().serverAConnector = new ServerConnector(Settings.getString("AUTH_SERVER_IP").split(","),
                    Settings.AUTHENTICATION_PORT, "AUTH", Settings.SERVER_TIMEOUT,
                    4, null);
        }

        if (Settings.isConnectedToSecSCM) {

            //Configuration for connecting to Sec Symbol driven SCM
            Pelrivo.getSharedInstance().serverRSecConnector = new ServerConnector(Settings.getString("SEC_SERVER_IP").split(","),
                    realtimePort, "CM-R-SEC", Settings.SERVER_TIMEOUT, 1, null, getPrefQueue("SEC_REALTIME"), true);

            //Backlog port of SCM is same for both primary and secondary
            Pelrivo.getSharedInstance().serverBSecConnector = new ServerConnector(Settings.getString("SEC_SERVER_IP").split(","),
                    backlogPort, "CM-B-SEC", Settings.SERVER_TIMEOUT, 2, null, true);

        }

        if (Settings.OS == 0) {
            if ((Settings.isConnectedToLocalAnalyzer == false) && (Settings.isConnectedToLocalDataManager == false)) {
                new GUIManager(); //No information for exchanges
            } else {
                new GUIManager(exchangeConnections);
            }
        }

        MarketDataStore.getSharedInstance().init();
        new RestartTimer();
        new ClientKiller();
        
        new ConsoleListener();
        
        FileRegistry.getInstance();
        
        FileDownloader.getInstance();
    }

    private static void addExitThread() {
        Thread t = new Thread() {
            public void run() {
                MarketDataStore.getSharedInstance().dumpExchangeDataStores();
                int i = 0;
                try {
                    while (i < 10) {
                        System.out.print(".");
                        Thread.sleep(1000);
                        i++;
                    }
                } catch (Exception ex) {

                }
                if (Settings.isUpdating) {
                    Pelrivo.runSCMAutoUpdate();
                }
                if (Settings.isRestarting) {
                    Pelrivo.runRestart();
                    Settings.isRestarting = false;
                }
            }
        };
        Runtime.getRuntime().addShutdownHook(t);
    }

    public static void main(String[] args) {
        new SiteConnectionManager();
    }

    public String getAuthenticationString() {
    	if(!Settings.isConnectedToLocalDataManager && Settings.localAnalyzerConnected){
            return "20" + "\u0002" + Settings.serverName + "\u001c" + 22 + "\u0002" + Settings.sessionID + "\u001c" + 23 + "\u0002" + Settings.serverVersion + "\u001c" + 24 + "\u0002" + 8 + "\u001c" + 25 + "\u0002" + "SCM" + "\u001c" + 33 + "\u0002" + Settings.localyConnectedExchange ;	
        } else {
        	return "20" + "\u0002" + Settings.serverName + "\u001c" + 22 + "\u0002" + Settings.sessionID + "\u001c" + 23 + "\u0002" + Settings.serverVersion + "\u001c" + 24 + "\u0002" + 8 + "\u001c" + 25 + "\u0002" + "SCM";
        }
    }

    public String getRemoteAuthenticationString() {
        return "20" + "\u0002" + Settings.serverName + "\u001c" + 22 + "\u0002" + Settings.sessionID + "\u001c" + 23 + "\u0002" + Settings.serverVersion + "\u001c" + 24 + "\u0002" + 6 + "\u001c" + 25 + "\u0002" + "SCM";
    }

    public String getBackLogAuthenticationString() {
    	  return "22" + "\u0002" + Settings.sessionID + "\u001c" + 24 + "\u0002" + 8;
    }

    public void addToClientOutBox(Client client, ClientMessage clientMessage) {
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        com.pelrivo.regional.system.StringBuilder sBuilder2 = null;
        com.pelrivo.regional.system.StringBuilder sBuilder3 = null;
        com.pelrivo.regional.system.StringBuilder sBuilder4 = null;
        com.pelrivo.regional.system.StringBuilder sBuilder5 = null;
        String sCategoryList[] = null;

        try {
            if (client.getClientType() == 8) {  //for SCM buffers
                if (client.exchangePreferences == null) {
                    client.addToOutBox(clientMessage.sMessage);
                } else if(clientMessage.iMsgType == 1 || clientMessage.iMsgType == 135 || clientMessage.iMsgType == 77 || clientMessage.iMsgType == 11){  //messages which are common for all SCM's.
                    client.addToOutBox(clientMessage.sMessage);
                } else if (client.exchangePreferences.get(clientMessage.sExchange) != null) {
                    if (client.isSubscriptionBasedSCM) {
                        switch (clientMessage.iMsgType) {
                            case 2: {  //All messages of TYPE 2 sent to symbol driven servers
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder.append(new Byte((byte) 1));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);

                                sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder2.append(new Integer(clientMessage.iMsgType));
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sExchange);
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sSymbol);

                                if (client.isExchangePreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                }
                                sBuilder = null;
                                sBuilder2 = null;
                                return;
                            }
                            case 7: //symbol_known messages
                            case 8: //symbol_known messages
                            case 9: //symbol_known messages
                            case 21: //symbol_known_messages
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder.append(new Integer(clientMessage.iMsgType));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sSymbol);
                                if (client.isSymbolPreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                }
                                sBuilder = null;
                                return;
                            default:
                                client.addToOutBox(clientMessage.sMessage); //common messages
                                return;
                        }
                    } else if (MarketDataStore.getSharedInstance().isDefualtExchange(clientMessage.sExchange)) {
                        client.addToOutBox(clientMessage.sMessage); //send all default exchange messages
                    } else {
                        switch (clientMessage.iMsgType) {
                            case 2: {  //All messages of TYPE 2 sent to symbol driven servers
                                if (Settings.isTradeDisableForTWs == false) {
                                    sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                    sBuilder.append(new Byte((byte) 1));
                                    sBuilder.append("\u0019");
                                    sBuilder.append(clientMessage.sExchange);

                                    sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                    sBuilder2.append(new Integer(clientMessage.iMsgType));
                                    sBuilder2.append("\u0019");
                                    sBuilder2.append(clientMessage.sExchange);
                                    sBuilder2.append("\u0019");
                                    sBuilder2.append(clientMessage.sSymbol);

                                    sBuilder3 = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                    sBuilder3.append(new Integer(clientMessage.iMsgType));
                                    sBuilder3.append("\u0019");
                                    sBuilder3.append(clientMessage.sExchange);
                                    sBuilder3.append("\u0019");
                                    sBuilder3.append(clientMessage.sSymbol);
                                    sBuilder3.append("\u0019");
                                    sBuilder3.append(new Integer(clientMessage.iInstrumentType));                                    

                                    if (client.isExchangePreferred(sBuilder.toString())) {
                                        client.addToOutBox(clientMessage.sMessage);
                                    } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                                        client.addToOutBox(clientMessage.sMessage);
                                    } else if (client.isSymbolPreferred(sBuilder3.toString())) {
                                        client.addToOutBox(clientMessage.sMessage);
                                    }
                                    sBuilder = null;
                                    sBuilder2 = null;
                                    sBuilder3 = null;
                                }
                                return;
                            }
                            case 3:
                            case 4:
                            case 22:
                            case 135: { //All messages of TYPE 3,4,22,135 sent to price preferenced servers
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                                sBuilder.append(new Byte((byte) 28));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); // for symbol constraint
                                sBuilder2.append(new Integer(clientMessage.iMsgType));
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sExchange);
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sSymbol);

                                sBuilder3 = new com.pelrivo.regional.system.StringBuilder(); // for symbol constraint
                                sBuilder3.append(new Integer(clientMessage.iMsgType));
                                sBuilder3.append("\u0019");
                                sBuilder3.append(clientMessage.sExchange);
                                sBuilder3.append("\u0019");
                                sBuilder3.append(clientMessage.sSymbol);
                                sBuilder3.append("\u0019");
                                sBuilder3.append(new Integer(clientMessage.iInstrumentType));                                

                                sBuilder4 = new com.pelrivo.regional.system.StringBuilder(); // for symbol + MCT id apart from the normal
                                sBuilder4.append(new Integer(clientMessage.iMsgType));
                                sBuilder4.append("\u0019");
                                sBuilder4.append(clientMessage.sExchange);
                                sBuilder4.append("\u0019");
                                sBuilder4.append(clientMessage.sSymbol);
                                sBuilder4.append("\u0019");
                                sBuilder4.append(new Integer(clientMessage.iInstrumentType));
                                sBuilder4.append("\u0019");
                                sBuilder4.append(clientMessage.sMktCenter);

                                if (client.isExchangePreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                } else if (client.isSymbolPreferred(sBuilder3.toString()) && clientMessage.sMktCenter == null) {
                                    client.addToOutBox(clientMessage.sMessage);
                                } else if (client.isSymbolPreferred(sBuilder4.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                }
                                sBuilder = null;
                                sBuilder2 = null;
                                sBuilder3 = null;
                                sBuilder4 = null;
                                return;
                            }
                            case 5: { //All messages of TYPE 5 sent to price preferenced servers
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                                sBuilder.append(new Byte((byte) 28));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                                sBuilder2.append(new Integer(clientMessage.iMsgType));
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sExchange);
                                if (client.isExchangePreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                }
                                sBuilder = null;
                                sBuilder2 = null;
                                return;
                            }
                            case 6: { //All messages of TYPE 6 sent to news preferenced servers
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                                sBuilder.append(new Byte((byte) 17));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); //for symbol constraint
                                sBuilder2.append(new Integer(clientMessage.iMsgType));
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sExchange);
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sSymbol);
                                sBuilder3 = new com.pelrivo.regional.system.StringBuilder(); //for symbol constraint
                                sBuilder3.append(new Integer(clientMessage.iMsgType));
                                sBuilder3.append("\u0019");
                                sBuilder3.append(clientMessage.sExchange);
                                sBuilder3.append("\u0019");
                                sBuilder3.append(clientMessage.sSymbol);
                                sBuilder3.append("\u0019");
                                sBuilder3.append(new Integer(clientMessage.iInstrumentType));                                
                                if (client.isExchangePreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                } else if (client.isSymbolPreferred(sBuilder3.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                }
                                sBuilder = null;
                                sBuilder2 = null;
                                return;
                            }
                            case 7: //symbol_known messages
                            case 8: //symbol_known messages
                            case 9: //symbol_known messages
                            case 21: //symbol_known_messages
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder.append(new Integer(clientMessage.iMsgType));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sSymbol);

                                sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder2.append(new Integer(clientMessage.iMsgType));
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sExchange);
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sSymbol);
                                sBuilder2.append("\u0019");
                                sBuilder2.append(new Integer(clientMessage.iInstrumentType));                                
                                
                                if (client.isSymbolPreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                }
                                
                                sBuilder = null;
                                sBuilder2 = null;
                                return;
                            case 110: {
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder.append(new Integer(clientMessage.iMsgType));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sSymbol);
                                sBuilder.append("\u0019");
                                sBuilder.append(new Integer(clientMessage.iInstrumentType));
                                if (client.isSymbolPreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                }
                                sBuilder = null;
                                return;
                            }
                            case 111: {
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder.append(new Integer(clientMessage.iMsgType));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sSymbol);

                                sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder2.append(new Integer(clientMessage.iMsgType));
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sExchange);
                                sBuilder2.append("\u0019");
                                sBuilder2.append(clientMessage.sSymbol);
                                sBuilder2.append("\u0019");
                                sBuilder2.append(new Integer(clientMessage.iInstrumentType));

                                if (client.isSymbolPreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                }
                                sBuilder = null;
                                sBuilder2 = null;
                                return;
                            }
                            case 112: {
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder.append(new Integer(clientMessage.iMsgType));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sSymbol);
                                sBuilder.append("\u0019");
                                sBuilder.append(new Integer(clientMessage.iInstrumentType));
                                sBuilder.append("\u0019");
                                sBuilder.append(new Integer(clientMessage.iChainType));
                                sBuilder.append("\u0019");
                                sBuilder.append(new Integer(clientMessage.iViewType));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sMonth);

                                if (client.isSymbolPreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                    client.symbolPreferences.remove(sBuilder.toString());
                                    System.out.println("<CM> Option Response Sent to " + client.sLoginName);
                                }
                                sBuilder = null;
                                return;
                            }
                            case 216: {
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder.append(new Integer(clientMessage.iMsgType));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sSymbol);
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sMonth);
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sStrikePrice);
                                sBuilder.append("\u0019");
                                sBuilder.append(new Integer(clientMessage.iOptionType));

                                if (client.isSymbolPreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                    client.symbolPreferences.remove(sBuilder.toString());
                                    System.out.println("<CM> Option Symbol Search Response Sent to : " + client.sLoginName);
                                }
                                sBuilder = null;
                                return;
                            }
                            case 217: {
                                sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                                sBuilder.append(new Integer(clientMessage.iMsgType));
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sExchange);
                                sBuilder.append("\u0019");
                                sBuilder.append(clientMessage.sSymbol);
                                sBuilder.append("\u0019");
                                sBuilder.append(new Integer(clientMessage.iInstrumentType));                                
                                if (client.isSymbolPreferred(sBuilder.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                }
                                return;
                            }
                            default:
                                return;

                        }
                    }
                }
            } else if (client.isProCompatiblePriceUser == true) {
                switch (clientMessage.iMsgType) {
                    case 1:
                        client.addToOutBox(clientMessage.sMessage); //send all exchange status messages
                        break;
                    case 2: { //All messages of TYPE 2 sent to symbol driven servers
                        if (Settings.isTradeDisableForTWs == false) {
                            sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                            sBuilder.append(new Byte((byte) 1));
                            sBuilder.append("\u0019");
                            sBuilder.append(clientMessage.sExchange);

                            sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                            sBuilder2.append(new Integer(clientMessage.iMsgType));
                            sBuilder2.append("\u0019");
                            sBuilder2.append(clientMessage.sExchange);
                            sBuilder2.append("\u0019");
                            sBuilder2.append(clientMessage.sSymbol);

                            sBuilder3 = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                            sBuilder3.append(new Integer(clientMessage.iMsgType));
                            sBuilder3.append("\u0019");
                            sBuilder3.append(clientMessage.sExchange);
                            sBuilder3.append("\u0019");
                            sBuilder3.append(clientMessage.sSymbol);
                            sBuilder3.append("\u0019");
                            sBuilder3.append(new Integer(clientMessage.iInstrumentType));                              
                            
                            if (client.isExchangePreferred(sBuilder.toString())) {
                                client.addToOutBox(clientMessage.sMessage);
                            } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                                client.addToOutBox(clientMessage.sMessage);
                            } else if (client.isSymbolPreferred(sBuilder3.toString())) {
                                client.addToOutBox(clientMessage.sMessage);
                            }
                            sBuilder = null;
                            sBuilder2 = null;
                            sBuilder3 = null;
                        }
                        return;
                    }
                    case 3:
                    case 4:
                    case 22:
                    case 135: { //All messages of TYPE 3,4,22,135 sent to price preferenced servers
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                        sBuilder.append(new Byte((byte) 28));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);

                        sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); // for symbol constraint
                        sBuilder2.append(new Integer(clientMessage.iMsgType));
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sExchange);
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sSymbol);

                        sBuilder3 = new com.pelrivo.regional.system.StringBuilder(); // for symbol constraint
                        sBuilder3.append(new Integer(clientMessage.iMsgType));
                        sBuilder3.append("\u0019");
                        sBuilder3.append(clientMessage.sExchange);
                        sBuilder3.append("\u0019");
                        sBuilder3.append(clientMessage.sSymbol);
                        sBuilder3.append("\u0019");
                        sBuilder3.append(new Integer(clientMessage.iInstrumentType));                        

                        sBuilder4 = new com.pelrivo.regional.system.StringBuilder(); // for symbol + MCT id apart from the normal
                        sBuilder4.append(new Integer(clientMessage.iMsgType));
                        sBuilder4.append("\u0019");
                        sBuilder4.append(clientMessage.sExchange);
                        sBuilder4.append("\u0019");
                        sBuilder4.append(clientMessage.sSymbol);
                        sBuilder4.append("\u0019");
                        sBuilder4.append(new Integer(clientMessage.iInstrumentType));
                        sBuilder4.append("\u0019");
                        sBuilder4.append(clientMessage.sMktCenter);

                        sBuilder5 = new com.pelrivo.regional.system.StringBuilder();
                        sBuilder5.append(new Short((short) 128));
                        sBuilder5.append("\u0019");
                        sBuilder5.append(clientMessage.sExchange);
                        if (client.isExchangePreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder3.toString()) && clientMessage.sMktCenter == null) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder4.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        sBuilder = null;
                        sBuilder2 = null;
                        sBuilder3 = null;
                        sBuilder4 = null;
                        sBuilder5 = null;
                        return;
                    }
                    case 5: { //All messages of TYPE 5 sent to price preferenced servers
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                        sBuilder.append(new Byte((byte) 28));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                        sBuilder2.append(new Integer(clientMessage.iMsgType));
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sExchange);
                        if (client.isExchangePreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        sBuilder = null;
                        sBuilder2 = null;
                        return;
                    }
                    case 6: { //All messages of TYPE 6 sent to news preferenced servers
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                        sBuilder.append(new Byte((byte) 17));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);

                        sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); //for symbol constraint
                        sBuilder2.append(new Integer(clientMessage.iMsgType));
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sExchange);
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sSymbol);

                        sBuilder3 = new com.pelrivo.regional.system.StringBuilder(); //for symbol constraint
                        sBuilder3.append(new Integer(clientMessage.iMsgType));
                        sBuilder3.append("\u0019");
                        sBuilder3.append(clientMessage.sExchange);
                        sBuilder3.append("\u0019");
                        sBuilder3.append(clientMessage.sSymbol);
                        sBuilder3.append("\u0019");
                        sBuilder3.append(new Integer(clientMessage.iInstrumentType));                        
                        
                        if (client.isExchangePreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder3.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        sBuilder = null;
                        sBuilder2 = null;
                        return;
                    }
                    case 7: //symbol_known messages
                    case 8: //symbol_known messages
                    case 9: //symbol_known messages
                    case 21: //symbol_known messages
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                        sBuilder.append(new Integer(clientMessage.iMsgType));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sSymbol);

                        sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                        sBuilder2.append(new Integer(clientMessage.iMsgType));
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sExchange);
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sSymbol);
                        sBuilder2.append("\u0019");
                        sBuilder2.append(new Integer(clientMessage.iInstrumentType));                        
                        
                        if (client.isSymbolPreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        sBuilder = null;
                        sBuilder2 = null;
                        return;
                    case 11: //All messages of TYPE 11 sent to price preferenced servers
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                        sBuilder.append(new Byte((byte) 28));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                        sBuilder2.append(new Integer(clientMessage.iMsgType));
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sExchange);
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sSymbol);
                        if (client.isExchangePreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        sBuilder = null;
                        sBuilder2 = null;
                        return;
                    case 20: { //All messages of TYPE 20 sent to price preferenced servers
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                        sBuilder.append(new Byte((byte) 28));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                        sBuilder2.append(new Integer(clientMessage.iMsgType));
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sExchange);
                        if (client.isExchangePreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        sBuilder = null;
                        sBuilder2 = null;
                        return;
                    }
                    case 77: //All messages of TYPE 77 sent to news preferenced servers
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                        sBuilder.append(new Short((short) 77));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        if (client.isExchangePreferred(sBuilder.toString()) && !client.isNewsSent(clientMessage.sID)) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (clientMessage.sCategories != null) {
                            sCategoryList = clientMessage.sCategories.split(",");
                            for (int i = 0; i < sCategoryList.length; i++) {
                                sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); // for category constraint
                                sBuilder2.append(new Short((short) 77));
                                sBuilder2.append("\u0019");
                                sBuilder2.append(sCategoryList[i]);
                                if (client.isExchangePreferred(sBuilder2.toString())) {
                                    client.addToOutBox(clientMessage.sMessage);
                                    break;
                                }

                            }
                        }
                        sBuilder = null;
                        return;
                    case 100: { //All messages of TYPE 100 sent to price preferenced servers
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); // for exchange constraint
                        sBuilder.append(new Byte((byte) 28));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                        sBuilder2.append(new Integer(clientMessage.iMsgType));
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sExchange);
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sSymbol);
                        if (client.isExchangePreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        sBuilder = null;
                        sBuilder2 = null;
                        return;
                    }
                    case 110: {
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                        sBuilder.append(new Integer(clientMessage.iMsgType));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sSymbol);
                        sBuilder.append("\u0019");
                        sBuilder.append(new Integer(clientMessage.iInstrumentType));
                        if (client.isSymbolPreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        sBuilder = null;
                        return;
                    }
                    case 111: {
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                        sBuilder.append(new Integer(clientMessage.iMsgType));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sSymbol);

                        sBuilder2 = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                        sBuilder2.append(new Integer(clientMessage.iMsgType));
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sExchange);
                        sBuilder2.append("\u0019");
                        sBuilder2.append(clientMessage.sSymbol);
                        sBuilder2.append("\u0019");
                        sBuilder2.append(new Integer(clientMessage.iInstrumentType));

                        if (client.isSymbolPreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        } else if (client.isSymbolPreferred(sBuilder2.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        sBuilder = null;
                        sBuilder2 = null;
                        return;
                    }
                    case 112: {
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                        sBuilder.append(new Integer(clientMessage.iMsgType));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sSymbol);
                        sBuilder.append("\u0019");
                        sBuilder.append(new Integer(clientMessage.iInstrumentType));
                        sBuilder.append("\u0019");
                        sBuilder.append(new Integer(clientMessage.iChainType));
                        sBuilder.append("\u0019");
                        sBuilder.append(new Integer(clientMessage.iViewType));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sMonth);

                        if (client.isSymbolPreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                            client.symbolPreferences.remove(sBuilder.toString());
                        }
                        sBuilder = null;
                        return;
                    }
                    case 216: {
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                        sBuilder.append(new Integer(clientMessage.iMsgType));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sSymbol);
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sMonth);
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sStrikePrice);
                        sBuilder.append("\u0019");
                        sBuilder.append(new Integer(clientMessage.iOptionType));

                        if (client.isSymbolPreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                            client.symbolPreferences.remove(sBuilder.toString());
                        }
                        sBuilder = null;
                        return;
                    }
                    case 217: {
                        sBuilder = new com.pelrivo.regional.system.StringBuilder(); //exchange unknown string
                        sBuilder.append(new Integer(clientMessage.iMsgType));
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sExchange);
                        sBuilder.append("\u0019");
                        sBuilder.append(clientMessage.sSymbol);
                        sBuilder.append("\u0019");
                        sBuilder.append(new Integer(clientMessage.iInstrumentType));

                        if (client.isSymbolPreferred(sBuilder.toString())) {
                            client.addToOutBox(clientMessage.sMessage);
                        }
                        return;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private PelrivoQueue getOutQueue(String exchanges, boolean isDirect) {
        String exchangeList[] = exchanges.split(",");
        PelrivoQueue outQueue = new PelrivoQueue();
        for (int i = 0; i < exchangeList.length; i++) {
            ToServer.addAnalyserQueue(exchangeList[i], outQueue);
            if (isDirect) {
                primaryExchanges.add(exchangeList[i]);
            }
            configuredExchanges.put(exchangeList[i], exchangeList[i]);
        }
        exchangeList = null;
        return outQueue;
    }

    private Hashtable<String, String> getPrefQueue(String exchanges) {
        String exchangeList[] = exchanges.split(",");
        Hashtable<String, String> prefQueue = new Hashtable<String, String>();
        for (int i = 0; i < exchangeList.length; i++) {
            ToServer.addToPrefQueues(exchangeList[i], prefQueue);
            System.out.println("<CM> Initializing Exchange Pref Queues: " + exchangeList[i]);
        }
        exchangeList = null;
        return prefQueue;
    }
}
