package com.pelrivo.regional.datamgr;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.common.PriceDataLoader;
import com.pelrivo.regional.common.Pusher;
import com.pelrivo.regional.common.Server;
import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.conmgr.ConsoleListener;
import com.pelrivo.regional.conmgr.TopStockLoader;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.PelrivoQueue;
import com.pelrivo.regional.xremote.remote.RemoteConsoleListener;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimeZone;

public class DataManager extends PelrivoServer {
    private int dataManagerPort = 0;
    public static ArrayList primaryExchanges = null;
    public static Hashtable configuredExchanges = null;
    private int newsOnDMBridge = 0;
    private int annsOnDMBridge = 0;
    public static String[] exchangeList = null;

    public DataManager() {
        init();
        createThreads();
    }

    private void init() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        primaryExchanges = new ArrayList();
        configuredExchanges = new Hashtable();
        Settings.server = 3;
        Settings.isExchangeFeed = false;
        Settings.forSattelite = false;
        Settings.isBackOfficeServer = true;
        Settings.currentDBUpdateOption = Settings.REMOTE_DBMGR_LEVEL_4; // configurable DBUpdateOption
        if (System.getProperty("Alert") != null) Settings.isAlertingEnabled = true;

        System.out.println("System.getProperty() = " + System.getProperty("LinuxServer"));

        if (System.getProperty("LinuxServer") != null) {
            Settings.OS = 1;

            if (System.getProperty("RedirectOut") != null) {
                try {
                    PrintStream p = new PrintStream(new FileOutputStream("cm.out"));
                    System.setOut(p);
                    System.setErr(p);
                    p = null;
                } catch (Exception ex) {
                }
            }
        }
        if (System.getProperty("NewsOnDMBridge") != null) {
            newsOnDMBridge = 1;
            System.out.println("<DM> News on DM Bridge Enabled...");
        }
        if (System.getProperty("AnnsOnDMBridge") != null) {
            annsOnDMBridge = 1;
            System.out.println("<DM> Announcements on DM Bridge Enabled...");
        }
        new LogManager(false);
        Settings.Load("./config/datamanager.ini");
        LogManager.createServerLogFile("DM");
        LogManager.createClientLogFile("DM");
        LogManager.createDBLogFile("DM");

        Settings.timeZone = Settings.getString("TIME_ZONE");
        System.out.println("TimeZone = " + Settings.timeZone);
        Settings.CLIENT_TIMEOUT = Settings.getInt("TIME_OUT") * 1000;
        Settings.serverName = Settings.getString("SERVER_NAME");
        Settings.uphour = Settings.getInt("UP_HOUR");
        Settings.downhour = Settings.getInt("DOWN_HOUR");
        Settings.downminutes = Settings.getInt("DOWN_MINUTES");
        Settings.upminutes = Settings.getInt("UP_MINUTES");

        Settings.PriceDatabaseDriver = Settings.getString("PRICE_DB_DRIVER");
        Settings.priceDBURL = Settings.getString("PRICE_DB_URL");
        Settings.priceDBUser = Settings.getString("PRICE_DB_USER");
        Settings.priceDBPassword = Settings.getString("PRICE_DB_PASSWORD");
        dataManagerPort = Settings.getInt("DATAMANAGER_PORT");
        Settings.machineIP = Settings.getString("MACHINE_IP");
        Settings.netMonEnabled = Settings.getInt("NET_MON_ENABLED") == 1;

        Settings.VASDatabaseDriver = Settings.getString("VAS_DB_DRIVER");
        Settings.VASDBURL = Settings.getString("VAS_DB_URL");
        Settings.VASDBUser = Settings.getString("VAS_DB_USER");
        Settings.VASDBPassword = Settings.getString("VAS_DB_PASSWORD");

        Settings.historyDatabaseDriver = Settings.getString("HISTORY_DB_DRIVER");
        Settings.historyDBURL = Settings.getString("HISTORY_DB_URL");
        Settings.historyDBUser = Settings.getString("HISTORY_DB_USER");
        Settings.historyDBPassword = Settings.getString("HISTORY_DB_PASSWORD");

        Settings.contentDatabaseDriver = Settings.getString("CONTENT_DB_DRIVER");
        Settings.contentDBURL = Settings.getString("CONTENT_DB_URL");
        Settings.contentDBUser = Settings.getString("CONTENT_DB_USER");
        Settings.contentDBPassword = Settings.getString("CONTENT_DB_PASSWORD");

        if (Settings.historyDatabaseDriver.indexOf("OracleDriver") > 1) {
            Settings.isOracleHistoryDB = true;
            System.out.println("Connecting to the Oracle History DB");
        }
        if (Settings.VASDatabaseDriver.indexOf("OracleDriver") > 1) {
            Settings.isOracleVasDB = true;
            System.out.println("Connecting to the Oracle VAS DB");
        }
        if (Settings.PriceDatabaseDriver.indexOf("OracleDriver") > 1) {
            Settings.isOraclePriceDB = true;
            Settings.isOracleDriver = true;
            System.out.println("Connecting to the Oracle Price DB");
        }
        if (Settings.contentDatabaseDriver.indexOf("OracleDriver") > 1) {
            Settings.isOracleContentDB = true;
            System.out.println("Connecting to the Oracle Content DB");
        }
        Settings.isExtractAnnouncements = Settings.getInt("EXTRACT_ANNOUNCEMENTS_FROM_FEED") == 1;
        Settings.isLoadAnnsFromDB = Settings.getInt("LOAD_ANNOUNCEMENTS_FROM_DB") == 1;

        Settings.REMOTE_CONSOLE_ENABLE = Settings.getInt("REMOTE_CONSOLE_ENABLE") == 1;
        System.out.println(" REMOTE_CONSOLE_ENABLE = " + Settings.REMOTE_CONSOLE_ENABLE);
        if (Settings.REMOTE_CONSOLE_ENABLE) {
            Settings.REMOTE_CONSOLE_PORT = Settings.getInt("REMOTE_CONSOLE_PORT");
        }
        Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_PRICE_UPPER_LIMIT", 5);
        Settings.MARKET_DEPTH_BY_ORDER_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_ORDER_UPPER_LIMIT", 10);
        Settings.MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT", 5);
        Settings.MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT", 10);
        System.out.println("MARKET_DEPTH_BY_PRICE_UPPER_LIMIT = " + Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT);
        Settings.isGDREnabled = Settings.getIntSafe("IS_GDR_ENABLED") == 1;

     //configurable back-office timers
        Settings.dbValidationInterval = Settings.getIntSafeWithDefaultValue("DB_VALIDATION_INTERVAL", Settings.dbValidationInterval);
        Settings.newsReaderInterval = Settings.getIntSafeWithDefaultValue("NEWS_READER_INTERVAL", Settings.newsReaderInterval);
        Settings.annReaderInterval = Settings.getIntSafeWithDefaultValue("ANN_READER_INTERVAL", Settings.annReaderInterval);

        Settings.IS_VAS_SERVICES_DISABLED = Settings.getIntSafe("IS_VAS_SERVICES_DISABLED") == 1;

        try{
        if (Settings.isGDREnabled) {
            Settings.noOfExchangesGDR = Settings.getInt("NO_OF_EXCHANGES_GDR");
            Settings.snapshotIntervalGDR = Settings.getInt("SNAPSHOT_LOADING_INTERVAL");
            Settings.ohlcIntervalGDR = Settings.getInt("OHLC_LOADING_INTERVAL");

            for (int i = 0; i < Settings.noOfExchangesGDR; i++) {
                String exchList = Settings.getString("EXCHANGE_LIST");
                exchangeList = exchList.trim().split(",");
            }
        }
      }catch (Exception e){
            LogManager.addToServerLog("< DM > Error loading GDR Releted  [PARMS] " +e);
            e.printStackTrace();
      }
        Pelrivo.getSharedInstance().setServer(this);
        addExitThread();
        MarketDataStore.getSharedInstance().setFullOrderBookBasedExchange(Settings.getString("FULL_ORDERBOOK_BASED_EXCHANGES"));
        MarketDataStore.getSharedInstance().loadExchangeDataStores();

    }

    private void createThreads() {
        LogManager.addToServerLog("<DM>--------------------------------------------------------------------  ");
        LogManager.addToServerLog("<DM> Server ID [" + Settings.serverName + "] Version " + Pelrivo.VERSION + " build on " +
                Pelrivo.BUILD_DATE + "\t\t");
        LogManager.addToServerLog("<DM>--------------------------------------------------------------------  ");
        getPriceDB();

        if (Settings.netMonEnabled) {
            NetMonConnectorNew.getInstance().init("DTMGR");
        }

        PriceDataLoader loader = new PriceDataLoader();
        loader = null;
        Server htmlServer = new Server(dataManagerPort, "REAL_TIME_SERVER", 1);
        htmlServer = null;
        FrameAnalyser fAnalyzer = new FrameAnalyser();
        fAnalyzer = null;
        Pusher pusher = new Pusher();
        pusher = null;
        NewsReader newsReader = new NewsReader();
        newsReader = null;

        int exchangeConnections = Settings.getInt("EXCHANGE_CONNECTIONS");
        int dmConnections = Settings.getInt("DATAMANAGER_CONNECTIONS");
        Pelrivo.getSharedInstance().serverConnectors = new ServerConnector[exchangeConnections + dmConnections];
        for (int i = 0; i < exchangeConnections; i++) {
            Pelrivo.getSharedInstance().serverConnectors[i] = new ServerConnector(
                    Settings.getString("SERVER_IP_" + i).split(","), Settings.getInt("SERVER_PORT_" + i),
                    Settings.getString("SERVER_DESC_" + i), Settings.CLIENT_TIMEOUT,
                    1,
                    getOutQueue(Settings.getString("EXCHANGE_" + i), true));
        } // for i
        for (int i = 0; i < dmConnections; i++) {
            Pelrivo.getSharedInstance().serverConnectors[exchangeConnections + i] = new ServerConnector(
                    Settings.getString("DATAMANAGER_IP_" + i).split(","), Settings.getInt("DATAMANAGER_PORT_" + i),
                    Settings.getString("DATAMANAGER_DESC_" + i), Settings.CLIENT_TIMEOUT,
                    1,
                    getOutQueue(Settings.getString("DATAMANAGER_EXCHANGE_" + i), false));
            Pelrivo.getSharedInstance().serverConnectors[exchangeConnections + i].configuredExcgList = Settings.getString("DATAMANAGER_EXCHANGE_" + i);
        } // for i
        if (Settings.isLoadAnnsFromDB) {
            AnnouncementReader annReader = new AnnouncementReader();
            annReader = null;
        }
        new RestartTimer();
        GUIManager guiManager = null;
        if (Settings.OS == 0) {
            guiManager = new GUIManager(exchangeConnections + dmConnections);
        }
        guiManager = null;
        if (!Settings.IS_VAS_SERVICES_DISABLED) {
            VASContentLoader vasContentLoader = new VASContentLoader();
            vasContentLoader = null;
            VasEventLoader vasEventLoader = new VasEventLoader();
            vasEventLoader = null;
        }
        if (Settings.isGDREnabled) {
            GDRSymbolReader gdrSymbolReader;
            for (String exchange: exchangeList) {
                gdrSymbolReader = new GDRSymbolReader(exchange);
                gdrSymbolReader = null;
                LogManager.addToServerLog("<GDR> GDR Created for "+exchange);
            }
        }

         if (Settings.REMOTE_CONSOLE_ENABLE) {
            RemoteConsoleListener remoteConsoleListener = new RemoteConsoleListener(Settings.REMOTE_CONSOLE_PORT, Settings.CLIENT_TIMEOUT, true);
            remoteConsoleListener = null;
         }

         ConsoleListener consoleListener = new ConsoleListener();
         consoleListener = null;
         
        TopStockLoader topStockLoader = new TopStockLoader();
        topStockLoader =  null;
    }

    private PelrivoQueue getOutQueue(String exchanges, boolean isDirect) {
        String[] exchangeList = exchanges.split(",");
        PelrivoQueue outQueue = new PelrivoQueue();

        for (int i = 0; i < exchangeList.length; i++) {
            ToServer.addAnalyserQueue(exchangeList[i], outQueue);
            if (isDirect) primaryExchanges.add(exchangeList[i]);
            configuredExchanges.put(exchangeList[i], exchangeList[i]);
        } // for i

        exchangeList = null;
        return outQueue;
    }

    public String getAuthenticationString() {
        return "20" + "\u0002" +
                Settings.serverName +
                (char) 28 + 22 +
                "\u0002" +
                Settings.sessionID +
                (char) 28 + 23 +
                "\u0002" +
                Settings.serverVersion +
                (char) 28 + 24 +
                "\u0002" +
                3 +
                (char) 28 + 124 +
                "\u0002" +
                annsOnDMBridge +
                (char) 28 + 123 +
                "\u0002" +
                newsOnDMBridge +
                (char) 28 + 25 +
                "\u0002" +
                "asfsgdfhdhgsd" +
                (char) 28 + 33 +
                "\u0002" + //including all exchanges that fime handles
                getPrimaryExchangeList();
    }

    public String getAuthenticationString(String sExcgList) {
        return "20" + "\u0002" +
                Settings.serverName.trim() +
                (char) 28 + 22 +
                "\u0002" +
                Settings.sessionID +
                (char) 28 + 23 +
                "\u0002" +
                Settings.serverVersion +
                (char) 28 + 24 +
                "\u0002" +
                3 +
                (char) 28 + 124 +
                "\u0002" +
                annsOnDMBridge +
                (char) 28 + 123 +
                "\u0002" +
                newsOnDMBridge +
                (char) 28 + 25 +
                "\u0002" +
                "asfsgdfhdhgsd" +
                (char) 28 + 33 +
                "\u0002" + //exchange list given by the caller
                sExcgList;
    }

    private String getPrimaryExchangeList() {
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        for (int i = 0; i < primaryExchanges.size(); i++) {
            sb.append(primaryExchanges.get(i) + ",");
        }
        return sb.toString();
    }

    public static void main(String[] args) {
        DataManager dm = new DataManager();
    }

    public void addToClientOutBox(Client client, ClientMessage clientMessage) {
        try {
            if (client.getClientType() == 3) {
                if (clientMessage.iMsgType == 77) {
                    if (client.isNewsEnabledonDMBridge) {
                        client.addToOutBox(clientMessage.sMessage);
                    }
                } else if (clientMessage.iMsgType == 11) {
                    if (client.isAnnsEnabledonDMBridge) {
                        client.addToOutBox(clientMessage.sMessage);
                    }
                } else if (clientMessage.sExchange!=null && client.isRequestedExchange(clientMessage.sExchange)) {
                    if (configuredExchanges.get(clientMessage.sExchange) != null) {
                        client.addToOutBox(clientMessage.sMessage);
                    }  
                }
            } else {
                switch (clientMessage.iMsgType) {
                    case 10:
                        if (client.getClientType() == 9) {
                            client.addToOutBox(clientMessage.sMessage);
                        } // if
                        break;
                    default:
                        client.addToOutBox(clientMessage.sMessage);
                } // switch
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
                } catch (Exception e) {
                }
                if (Settings.isRestarting) {
                    Pelrivo.runRestart();
                    Settings.isRestarting = false;
                }
            }
        };
        Runtime.getRuntime().addShutdownHook(t);
    }
}
