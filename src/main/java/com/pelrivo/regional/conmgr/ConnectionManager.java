package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.BroadcastMessageListener;
import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.FileRegistry;
import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.common.Pusher;
import com.pelrivo.regional.common.Server;
import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.datastore.ClientKiller;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.datastore.NewsStore;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.netmon.NetMonDataReader;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.SSOConnector;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.SubscriptionManager;
import com.pelrivo.regional.terminal.TerminalProcessor;
import com.pelrivo.regional.threadpool.TPManager;
import com.pelrivo.regional.utils.DataDisintegrator;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.PelrivoQueue;
import com.pelrivo.regional.xremote.advremote.RemoteFilePusherNew;
import com.pelrivo.regional.xremote.advremote.RemotePusher;
import com.pelrivo.regional.xremote.remote.RemoteConsoleListener;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.TimeZone;

public class ConnectionManager extends PelrivoServer {
   private int dataManagerPort = 0;
   private int realtimePort = 0;
   private int backlogPort = 0;
   private int alertManagerPort = 0;
   private int utilityManagerPort = 0;
   private int smartAMPort = 0;
   private String serverBindIP = null;
   private static Hashtable clientList;
   private static PelrivoQueue frameQueue;
   private static PelrivoQueue messageQueue;
   public static String sessionID = "*";

   public ConnectionManager() {
      this.init();
      this.createThreads();
   }

   private void init() {
      Settings.server = 5;
      TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
      Settings.Load("./config/conmanager.ini");
      new LogManager(false);
      clientList = new Hashtable();
      frameQueue = new PelrivoQueue();
      messageQueue = new PelrivoQueue();
      if(System.getProperty("LinuxServer") != null) {
         Settings.OS = 1;
         if(System.getProperty("RedirectOut") != null) {
            try {
               PrintStream p = new PrintStream(new FileOutputStream("cm.out"));
               System.setOut(p);
               System.setErr(p);
               p = null;
            } catch (Exception e) {
               ;
            }
         }

         Settings.isCMReady = true;
      }

      if(System.getProperty("ThreadPooling") != null) {
         Settings.isThreadPoolingEnabled = true;
      }

      if(System.getProperty("RemoteCM") != null) {
         Settings.isRemoteCM = true;
      }

      if(System.getProperty("RemoteCardAuthCM") != null) {
         Settings.isRemoteCardAuthCM = true;
      }

      if(System.getProperty("NetPlusCM") != null) {
         Settings.isNetPlusCM = true;
         Settings.isThreadPoolingEnabled = true;
         LogManager.createOutLogFile("NPCM");
         LogManager.createServerLogFile("NPCM");
         LogManager.createClientLogFile("NPCM");
      } else {
         LogManager.createServerLogFile("CM");
         LogManager.createClientLogFile("CM");
         LogManager.createReqLogFile("CM");
         LogManager.createDBLogFile("CM");
         if(Settings.isThreadPoolingEnabled) {
            LogManager.createOutLogFile("CM");
            LogManager.createInLogFile("CM");
         }
      }

      Settings.serverVersion = "9.0";
      Settings.isExchangeFeed = false;
      Settings.forSattelite = false;
      Settings.SERVER_TIMEOUT = Settings.getInt("SERVER_TIME_OUT") * 1000;
      Settings.CLIENT_TIMEOUT = Settings.getInt("CLIENT_TIME_OUT") * 1000;
      Settings.MAX_PRICE_BUFFER_SIZE = Settings.getInt("MAX_PRICE_BUFFER_SIZE");
      Settings.Q_OVERFLOW_DISCONNECT_THRESHOLD = Settings.getInt("Q_OVERFLOW_DISCONNECT_THRESHOLD");
      if(!Settings.isRemoteCM) {
         Settings.isAuthenticatingServer = true;
      }

      Settings.serverName = Settings.getString("CM_ID");
      Settings.uphour = Settings.getInt("UP_HOUR");
      Settings.downhour = Settings.getInt("DOWN_HOUR");
      Settings.downminutes = Settings.getInt("DOWN_MINUTES");
      Settings.upminutes = Settings.getInt("UP_MINUTES");
      Settings.PriceDatabaseDriver = Settings.getString("PRICE_DB_DRIVER");
      Settings.priceDBURL = Settings.getString("PRICE_DB_URL");
      Settings.priceDBUser = Settings.getString("PRICE_DB_USER");
      Settings.priceDBPassword = Settings.getString("PRICE_DB_PASSWORD");
      if(Settings.PriceDatabaseDriver.indexOf("OracleDriver") > 1) {
         Settings.isOracleDriver = true;
         Settings.isOraclePriceDB = true;
         System.out.println("Connecting to the Oracle Price DB");
      }

      if(Settings.isAuthenticatingServer) {
         Settings.SMMDatabaseDriver = Settings.getString("SMM_DB_DRIVER");
         Settings.smmDBURL = Settings.getString("SMM_DB_URL");
         Settings.smmDBUser = Settings.getString("SMM_DB_USER");
         Settings.smmDBPassword = Settings.getString("SMM_DB_PASSWORD");
         if(Settings.SMMDatabaseDriver.indexOf("OracleDriver") > 1) {
            Settings.isOracleSMMDB = true;
            System.out.println("Connecting to the Oracle SMM DB");
         }
      }

      Settings.VASDatabaseDriver = Settings.getString("VAS_DB_DRIVER");
      Settings.VASDBURL = Settings.getString("VAS_DB_URL");
      Settings.VASDBUser = Settings.getString("VAS_DB_USER");
      Settings.VASDBPassword = Settings.getString("VAS_DB_PASSWORD");
      if(Settings.VASDatabaseDriver.indexOf("OracleDriver") > 1) {
         Settings.isOracleVasDB = true;
         System.out.println("Connecting to the Oracle VAS DB");
      }

      Settings.historyDatabaseDriver = Settings.getString("HISTORY_DB_DRIVER");
      Settings.historyDBURL = Settings.getString("HISTORY_DB_URL");
      Settings.historyDBUser = Settings.getString("HISTORY_DB_USER");
      Settings.historyDBPassword = Settings.getString("HISTORY_DB_PASSWORD");
      if(Settings.historyDatabaseDriver.indexOf("OracleDriver") > 1) {
         Settings.isOracleHistoryDB = true;
         System.out.println("Connecting to the Oracle History DB");
      }

      Settings.contentDatabaseDriver = Settings.getString("CONTENT_DB_DRIVER");
      Settings.contentDBURL = Settings.getString("CONTENT_DB_URL");
      Settings.contentDBUser = Settings.getString("CONTENT_DB_USER");
      Settings.contentDBPassword = Settings.getString("CONTENT_DB_PASSWORD");
      if(Settings.contentDatabaseDriver.indexOf("OracleDriver") > 1) {
         Settings.isOracleContentDB = true;
         System.out.println("Connecting to the Oracle Content DB");
      }

      this.dataManagerPort = Settings.getInt("DATAMANAGER_PORT");
      this.realtimePort = Settings.getInt("REALTIME_PORT");
      this.backlogPort = Settings.getInt("BACKLOG_PORT");
      this.alertManagerPort = Settings.getInt("AM_PORT");
      this.utilityManagerPort = Settings.getInt("UM_PORT");
      this.smartAMPort = Settings.getInt("SAM_PORT");
      Settings.machineIP = Settings.getString("MACHINE_IP");
      Settings.netMonEnabled = Settings.getInt("NET_MON_ENABLED") == 1;
      Settings.AUTHENTICATION_PORT = Settings.getInt("AUTHENTICATION_PORT");
      Settings.NO_OF_OHLC_FILES = Settings.getInt("NO_OF_OHLC_FILES");
      Settings.clientsLimitSize = Settings.getInt("CLIENTS_LIMIT");
      Settings.TRADE_ENABLED_VERSIONS_START_WITH = Settings.getString("TRADE_ENABLED_VERSIONS_START_WITH");
      Settings.HISTORY_ENABLED_VERSIONS_START_WITH = Settings.getString("HISTORY_ENABLED_VERSIONS_START_WITH");
      Settings.SUBS_BASED_SCMS_START_WITH = Settings.getString("SUBS_BASED_SCMS_START_WITH");
      Settings.isTradeDisableForTWs = Settings.getInt("TRADE_DISABLED_FOR_TW_USERS") == 1;
      Settings.isCompressionSupportEnabled = Settings.getInt("DATA_COMPRESSION_ENABLED") == 1;
      if(Settings.isCompressionSupportEnabled) {
         Settings.MAX_COMPRESSED_BUFFER_SIZE = Settings.getInt("MAX_COMPRESSED_BUFFER_SIZE");
         Settings.MAX_COLLECTING_FRAMES = Settings.getInt("MAX_COLLECTING_FRAMES");
      }

      Settings.isHistorySendDuringOpen = Settings.getInt("HISTORY_AVAILABLE_DURING_MKT_OPEN") == 1;
      Settings.broadcastDelay = Settings.getInt("BROADCAST_DELAY") * 1000;
      Settings.DEFAULT_EXCHANGE = Settings.getString("DEFAULT_EXCHANGE");
      Settings.LATENCY_DELAY = Settings.getInt("LATENCY_DELAY");
      Settings.CHAT_SERVER_IP = Settings.getString("CHAT_SERVER_IP");
      Settings.CHAT_SERVER_PORT = Settings.getInt("CHAT_SERVER_PORT");
      Settings.IP_SECONDARY_SYMBOL_DRIVEN_CM = Settings.getString("IP_SECONDARY_SYMBOL_DRIVEN_CM");
      Settings.IP_SECONDARY_CONTENT_PROVIDER_CM = Settings.getString("IP_SECONDARY_CONTENT_PROVIDER_CM");
      Settings.IP_REGIONAL_CONTENT_PROVIDER_CM = Settings.getString("IP_REGIONAL_CONTENT_PROVIDER_CM");
      Settings.IP_GLOBAL_NEWS_CONTENT_PROVIDER_CM = Settings.getString("IP_GLOBAL_NEWS_CONTENT_PROVIDER_CM");
      if(Settings.isThreadPoolingEnabled) {
         TPManager.MAXIMUM_ALLOWABLE_THREADS = Settings.getInt("MAXIMUM_ALLOWABLE_THREADS");
         TPManager.MAXIMUM_CONNECTIONS_PER_THREAD = Settings.getInt("MAXIMUM_CONNECTIONS_PER_THREAD");
         TPManager.MAX_NO_OF_FRAMES_READ_IN_ONE_TRY = Settings.getInt("MAX_NO_OF_FRAMES_READ_IN_ONE_TRY");
         TPManager.MAX_NO_OF_FRAMES_SEND_IN_ONE_TRY = Settings.getInt("MAX_NO_OF_FRAMES_SEND_IN_ONE_TRY");
      }

      if(Settings.isAuthenticatingServer && !Settings.isRemoteCM) {
         Settings.SSO_SERVER_IP = Settings.getString("SSO_SERVER_IP");
         Settings.SSO_SERVER_PORT = Settings.getInt("SSO_SERVER_PORT");
      }

      Settings.terminalServerPort = Settings.getInt("TERMINAL_SERVER_PORT");
      Settings.REMOTE_CONSOLE_ENABLE = Settings.getInt("REMOTE_CONSOLE_ENABLE") == 1;
      System.out.println(" REMOTE_CONSOLE_ENABLE = " + Settings.REMOTE_CONSOLE_ENABLE);
      if(Settings.REMOTE_CONSOLE_ENABLE) {
         Settings.REMOTE_CONSOLE_PORT = Settings.getInt("REMOTE_CONSOLE_PORT");
      }

      this.serverBindIP = null;
      if(Settings.server != 9) {
         Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT = (byte)Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_PRICE_UPPER_LIMIT", 5);
         Settings.MARKET_DEPTH_BY_ORDER_UPPER_LIMIT = (byte)Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_ORDER_UPPER_LIMIT", 10);
         Settings.MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT = (byte)Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT", 5);
         Settings.MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT = (byte)Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT", 10);
         System.out.println("MARKET_DEPTH_BY_PRICE_UPPER_LIMIT = " + Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT);
      }

      Settings.CM_CONNECTION_TYPE = Settings.getInt("CM_CONNECTION_TYPE");
      Settings.cmHealthMonitorRTPort = Settings.getInt("CM_HEALTH_MONITOR_RT_PORT");
      Settings.cmHealthMonitorBLPort = Settings.getInt("CM_HEALTH_MONITOR_BL_PORT");
      if(Settings.getInt("HISTORY_CACHING_ENABLED") == 1) {
         Settings.HISTORY_CACHING_ENABLED_EXCHNAGE_LIST = Settings.getString("HISTORY_CACHING_ENABLED_EXCHNAGE_LIST").split(",");
         Settings.HISTORY_CACHING_ENABLED_LIST_SIZE = Settings.getInt("HISTORY_CACHING_ENABLED_LIST_SIZE");
         Settings.HISTORY_CACHING_DB_FETCH_SIZE = Settings.getInt("HISTORY_CACHING_DB_FETCH_SIZE");
      }

      Settings.CM_SUPPORTED_AUTH_VERSIONS = Settings.getString("CM_SUPPORTED_AUTH_VERSIONS");
      Settings.dbValidationInterval = Settings.getIntSafeWithDefaultValue("DB_VALIDATION_INTERVAL", Settings.dbValidationInterval);
      Settings.statusChangeFullSnapshotDisabled = Settings.getIntSafe("STATUS_CHANGE_FULL_SNAPSHOT_DISABLED") == 1;
      Settings.statusChangeSnapshotInterval = Settings.getIntSafeWithDefaultValue("STATUS_CHANGE_FULL_SNAPSHOT_TIMEOUT", Settings.statusChangeSnapshotInterval);
      Pelrivo.getSharedInstance().setServer(this);
      addExitThread();
      MarketDataStore.getSharedInstance().setFullOrderBookBasedExchange(Settings.getString("FULL_ORDERBOOK_BASED_EXCHANGES"));
   }

   private void createThreads() {
      LogManager.addToServerLog("<CM>--------------------------------------------------------------------  ");
      LogManager.addToServerLog("<CM> Server ID [" + Settings.serverName + "] Version " + Pelrivo.VERSION + " build on " + Pelrivo.BUILD_DATE + "\t\t");
      LogManager.addToServerLog("<CM>--------------------------------------------------------------------  ");
      InvestorFileHandler.getInstance();
      new CMHealthMonitor(Settings.cmHealthMonitorRTPort, "REALTIME");
      new CMHealthMonitor(Settings.cmHealthMonitorBLPort, "BACKLOG");
      TradeFileLoader.getSharedInstance().init();
      TradeFileLoader.getSharedInstance().startThread();
      if(Settings.netMonEnabled) {
         NetMonConnectorNew.getInstance().init("CM");
         new NetMonDataReader();
      }

      this.getPriceDB();
      MarketDataStore.getSharedInstance().init();
      if(!Settings.isRemoteCM) {
         this.getSMMDB();
         SubscriptionManager.getSharedInstance().logoutAll(Settings.serverName);
         this.processCMAuthFrame(SubscriptionManager.getSharedInstance().pelrivoServerAuthentication(Settings.serverName, 0, Settings.serverVersion, "ROOT", "N/A", Settings.machineIP, sessionID, Settings.serverName));
      }

      new FrameAnalyser();
      new Pusher();
      if(!Settings.isNetPlusCM) {
         new AutoupdatesLoader();
      }

      Pelrivo.getSharedInstance().serverRConnector = new ServerConnector(Settings.getString("SERVER_IP").split(","), this.dataManagerPort, "DATAMANAGER", Settings.SERVER_TIMEOUT, 1, null);
      int exchangeConnections = Settings.getInt("DATAREADER_CONNECTIONS");
      int newsReaderConnections = Settings.getInt("NEWS_READER_CONNECTIONS");
      if(exchangeConnections + newsReaderConnections > 0) {
         Pelrivo.getSharedInstance().serverConnectors = new ServerConnector[exchangeConnections + newsReaderConnections];
      }

      int i;
      if(exchangeConnections > 0) {
         Settings.isConnectedToDataReader = true;

         for(i = 0; i < exchangeConnections; ++i) {
            Pelrivo.getSharedInstance().serverConnectors[i] = new ServerConnector(Settings.getString("DATAREADER_IP_" + i).split(","), Settings.getInt("DATAREADER_PORT_" + i), Settings.getString("DATAREADER_DESC_" + i), Settings.CLIENT_TIMEOUT, 1, this.getOutQueue(Settings.getString("DATAREADER_EXCHANGE_" + i)), this.getPrefQueue(Settings.getString("DATAREADER_EXCHANGE_" + i)));
         }
      }

      if(newsReaderConnections > 0) {
         Settings.isConnectedToNewsReader = true;

         for(i = 0; i < newsReaderConnections; ++i) {
            Pelrivo.getSharedInstance().serverConnectors[exchangeConnections + i] = new ServerConnector(Settings.getString("NEWS_READER_IP_" + i).split(","), Settings.getInt("NEWS_READER_PORT_" + i), Settings.getString("NEWS_READER_DESC_" + i), Settings.CLIENT_TIMEOUT, 1, this.getOutQueue(Settings.getString("NEWS_READER_EXCHANGE_" + i)), this.getPrefQueue(Settings.getString("NEWS_READER_EXCHANGE_" + i)));
            this.setNewsSourcesforExchange(Settings.getString("NEWS_INDICATOR_EXCHANGES_" + i), Settings.getString("NEWS_READER_EXCHANGE_" + i));
         }
      }

      if(Settings.isRemoteCM || Settings.isRemoteCardAuthCM) {
         Pelrivo.getSharedInstance().serverAConnector = new ServerConnector(Settings.getString("MAIN_CM_IP").split(","), Settings.AUTHENTICATION_PORT, "MAIN CM", Settings.SERVER_TIMEOUT, 4, null);
      }

      Pelrivo.getSharedInstance().serverAlrtConnector = new ServerConnector(Settings.getString("AM_IP").split(","), this.alertManagerPort, "ALERTMANAGER", Settings.SERVER_TIMEOUT, 3, null);
      if(this.smartAMPort > 0) {
         Pelrivo.getSharedInstance().serverSmartAlrtConnector = new ServerConnector(Settings.getString("SAM_IP").split(","), this.smartAMPort, "SMART ALERT MANAGER", Settings.SERVER_TIMEOUT, 6, null);
      }

      if(this.utilityManagerPort > 0) {
         Pelrivo.getSharedInstance().serverUtilityConnector = new ServerConnector(Settings.getString("UM_IP").split(","), this.utilityManagerPort, "UTILITYMANAGER", Settings.SERVER_TIMEOUT, 5, null);
      }

      new RestartTimer();
      new Server(this.realtimePort, "REAL_TIME_SERVER", 1);
      if(!Settings.isNetPlusCM) {
         new Server(this.backlogPort, "BACK_LOG_SERVER", 2);
      }

      if(Settings.isThreadPoolingEnabled) {
         new TPManager();
      }

      if(!Settings.isRemoteCM) {
         new UserManager();
      }

      if(Settings.OS == 0) {
         new GUIManager();
      }

      BroadcastMessageListener.getInstance();
      TerminalProcessor.getSharedInstance();
      new ConsoleListener();
      if(Settings.REMOTE_CONSOLE_ENABLE) {
         new RemoteConsoleListener(Settings.REMOTE_CONSOLE_PORT, Settings.CLIENT_TIMEOUT, true);
         new RemotePusher();
         new RemoteFilePusherNew();
      }

      new ClientKiller();
      if(Settings.getInt("SUPPORT_SSO_LOGINS") == 1) {
         LogManager.createSSOLogFile("CM");
         new SSOConnector();
      }

      HistoryFileListener.getInstance();
      FileRegistry.getInstance();
   }

   public static void main(String[] args) {
      new ConnectionManager();
   }

   @Override
   public String getAuthenticationString() {
      return new StringBuilder().append("22\u0002").append(Settings.sessionID).append("\u001c").append(20).append("\u0002").append(Settings.serverName).append("\u001c").append(23).append("\u0002").append(Settings.serverVersion).append("\u001c").append(24).append("\u0002").append(5).append("\u001c").append(25).append("\u0002").append("MAIN_CM").toString();
   }

   @Override
   public String getRemoteAuthenticationString() {
      return new StringBuilder().append("20\u0002").append(Settings.serverName).append("\u001c").append(22).append("\u0002").append(Settings.sessionID).append("\u001c").append(23).append("\u0002").append(Settings.serverVersion).append("\u001c").append(24).append("\u0002").append(6).append("\u001c").append(25).append("\u0002").append("REMOTE_CM").toString();
   }

    @Override
    public String getUtilityAuthenticationString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("20\u0002");
        buffer.append(Settings.serverName);
        buffer.append("\u001c");
        buffer.append(22);
        buffer.append("\u0002");
        buffer.append(Settings.sessionID);
        buffer.append("\u001c");
        buffer.append(23);
        buffer.append("\u0002");
        buffer.append(Settings.serverVersion);
        buffer.append("\u001c");
        buffer.append(24);
        buffer.append("\u0002");
        buffer.append(5);
        buffer.append("\u001c");
        buffer.append(25);
        buffer.append("\u0002");
        buffer.append("MAIN_CM");
        return (buffer.toString());
    }

   // Routes a message to the client only if it matches one of the client's exchange or symbol preference keys
   @Override
   public void addToClientOutBox(Client client, ClientMessage clientMessage) {
      com.pelrivo.regional.system.StringBuilder sBuilder = null;
      com.pelrivo.regional.system.StringBuilder sBuilder2 = null;
      com.pelrivo.regional.system.StringBuilder sBuilder3 = null;
      com.pelrivo.regional.system.StringBuilder sBuilder4 = null;
      com.pelrivo.regional.system.StringBuilder sBuilder5 = null;
      String[] sCategoryList = null;

      try {
         if(client.getClientType() == 8) {
            if(client.exchangePreferences == null) {
               client.addToOutBox(clientMessage.sMessage);
               return;
            }

            if(client.isSubscriptionBasedSCM) {
               if(clientMessage.iMsgType != 1 && clientMessage.iMsgType != 135 && clientMessage.iMsgType != 77 && clientMessage.iMsgType != 11) {
                  if(client.exchangePreferences.get(clientMessage.sExchange) == null) {
                     return;
                  }

                  switch(clientMessage.iMsgType) {
                  case 2:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Byte((byte)1));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder2.append(new Integer(clientMessage.iMsgType));
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sExchange);
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sSymbol);
                     sBuilder2.append("\u0019");
                     sBuilder2.append(new Integer(clientMessage.iInstrumentType));
                     if(client.isExchangePreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }

                     sBuilder = null;
                     sBuilder2 = null;
                     return;
                  case 7:
                  case 8:
                  case 9:
                  case 21:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Integer(clientMessage.iMsgType));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sSymbol);
                     sBuilder.append("\u0019");
                     sBuilder.append(new Integer(clientMessage.iInstrumentType));
                     if(client.isSymbolPreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }

                     sBuilder = null;
                     return;
                  default:
                     client.addToOutBox(clientMessage.sMessage);
                     return;
                  }
               } else {
                  client.addToOutBox(clientMessage.sMessage);
               }
            } else if(clientMessage.iMsgType != 1 && clientMessage.iMsgType != 77 && clientMessage.iMsgType != 11) {
               if(MarketDataStore.getSharedInstance().isDefualtExchange(clientMessage.sExchange)) {
                  if(client.exchangePreferences.get(clientMessage.sExchange) != null) {
                     client.addToOutBox(clientMessage.sMessage);
                  }

               } else {
                  switch(clientMessage.iMsgType) {
                  case 2:
                     if(Settings.isTradeDisableForTWs) {
                        return;
                     }

                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Byte((byte)1));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder2.append(new Integer(clientMessage.iMsgType));
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sExchange);
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sSymbol);
                     sBuilder3 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder3.append(new Integer(clientMessage.iMsgType));
                     sBuilder3.append("\u0019");
                     sBuilder3.append(clientMessage.sExchange);
                     sBuilder3.append("\u0019");
                     sBuilder3.append(clientMessage.sSymbol);
                     sBuilder3.append("\u0019");
                     sBuilder3.append(new Integer(clientMessage.iInstrumentType));
                     if(client.isExchangePreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder3.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }

                     sBuilder = null;
                     sBuilder2 = null;
                     sBuilder3 = null;
                     return;
                  case 3:
                  case 4:
                  case 22:
                  case 135:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Byte((byte)28));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder2.append(new Integer(clientMessage.iMsgType));
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sExchange);
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sSymbol);
                     sBuilder3 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder3.append(new Integer(clientMessage.iMsgType));
                     sBuilder3.append("\u0019");
                     sBuilder3.append(clientMessage.sExchange);
                     sBuilder3.append("\u0019");
                     sBuilder3.append(clientMessage.sSymbol);
                     sBuilder3.append("\u0019");
                     sBuilder3.append(new Integer(clientMessage.iInstrumentType));
                     sBuilder4 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder4.append(new Integer(clientMessage.iMsgType));
                     sBuilder4.append("\u0019");
                     sBuilder4.append(clientMessage.sExchange);
                     sBuilder4.append("\u0019");
                     sBuilder4.append(clientMessage.sSymbol);
                     sBuilder4.append("\u0019");
                     sBuilder4.append(new Integer(clientMessage.iInstrumentType));
                     sBuilder4.append("\u0019");
                     sBuilder4.append(clientMessage.sMktCenter);
                     if(client.isExchangePreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder3.toString()) && clientMessage.sMktCenter == null) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder4.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }

                     sBuilder = null;
                     sBuilder2 = null;
                     sBuilder3 = null;
                     sBuilder4 = null;
                     return;
                  case 5:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Byte((byte)28));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder2.append(new Integer(clientMessage.iMsgType));
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sExchange);
                     if(client.isExchangePreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }

                     sBuilder = null;
                     sBuilder2 = null;
                     return;
                  case 6:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Byte((byte)17));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder2.append(new Integer(clientMessage.iMsgType));
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sExchange);
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sSymbol);
                     sBuilder3 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder3.append(new Integer(clientMessage.iMsgType));
                     sBuilder3.append("\u0019");
                     sBuilder3.append(clientMessage.sExchange);
                     sBuilder3.append("\u0019");
                     sBuilder3.append(clientMessage.sSymbol);
                     sBuilder3.append("\u0019");
                     sBuilder3.append(new Integer(clientMessage.iInstrumentType));
                     if(client.isExchangePreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder3.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }

                     sBuilder = null;
                     sBuilder2 = null;
                     return;
                  case 7:
                  case 8:
                  case 9:
                  case 21:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Integer(clientMessage.iMsgType));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sSymbol);
                     sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder2.append(new Integer(clientMessage.iMsgType));
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sExchange);
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sSymbol);
                     sBuilder2.append("\u0019");
                     sBuilder2.append(new Integer(clientMessage.iInstrumentType));
                     if(client.isSymbolPreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }

                     sBuilder = null;
                     sBuilder2 = null;
                     return;
                  case 110:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Integer(clientMessage.iMsgType));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sSymbol);
                     sBuilder.append("\u0019");
                     sBuilder.append(new Integer(clientMessage.iInstrumentType));
                     if(client.isSymbolPreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }

                     sBuilder = null;
                     return;
                  case 111:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Integer(clientMessage.iMsgType));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sSymbol);
                     sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder2.append(new Integer(clientMessage.iMsgType));
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sExchange);
                     sBuilder2.append("\u0019");
                     sBuilder2.append(clientMessage.sSymbol);
                     sBuilder2.append("\u0019");
                     sBuilder2.append(new Integer(clientMessage.iInstrumentType));
                     if(client.isSymbolPreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }

                     sBuilder = null;
                     sBuilder2 = null;
                     return;
                  case 112:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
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
                     if(client.isSymbolPreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                        client.symbolPreferences.remove(sBuilder.toString());
                     }

                     sBuilder = null;
                     return;
                  case 216:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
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
                     if(client.isSymbolPreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                        client.symbolPreferences.remove(sBuilder.toString());
                     }

                     sBuilder = null;
                     return;
                  case 217:
                     sBuilder = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder.append(new Integer(clientMessage.iMsgType));
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sExchange);
                     sBuilder.append("\u0019");
                     sBuilder.append(clientMessage.sSymbol);
                     sBuilder.append("\u0019");
                     sBuilder.append(new Integer(clientMessage.iInstrumentType));
                     if(client.isSymbolPreferred(sBuilder.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                     }
                  default:
                  }
               }
            } else {
               client.addToOutBox(clientMessage.sMessage);
            }
         } else {
            if(!client.isProCompatiblePriceUser && client.getClientType() != 22) {
               return;
            }

            switch(clientMessage.iMsgType) {
            case 1:
               client.addToOutBox(clientMessage.sMessage);
               return;
            case 2:
               if(!Settings.isTradeDisableForTWs) {
                  sBuilder = new com.pelrivo.regional.system.StringBuilder();
                  sBuilder.append(new Byte((byte)1));
                  sBuilder.append("\u0019");
                  sBuilder.append(clientMessage.sExchange);
                  sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                  sBuilder2.append(new Integer(clientMessage.iMsgType));
                  sBuilder2.append("\u0019");
                  sBuilder2.append(clientMessage.sExchange);
                  sBuilder2.append("\u0019");
                  sBuilder2.append(clientMessage.sSymbol);
                  sBuilder3 = new com.pelrivo.regional.system.StringBuilder();
                  sBuilder3.append(new Integer(clientMessage.iMsgType));
                  sBuilder3.append("\u0019");
                  sBuilder3.append(clientMessage.sExchange);
                  sBuilder3.append("\u0019");
                  sBuilder3.append(clientMessage.sSymbol);
                  sBuilder3.append("\u0019");
                  sBuilder3.append(new Integer(clientMessage.iInstrumentType));
                  if(client.isExchangePreferred(sBuilder.toString())) {
                     client.addToOutBox(clientMessage.sMessage);
                  } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                     client.addToOutBox(clientMessage.sMessage);
                  } else if(client.isSymbolPreferred(sBuilder3.toString())) {
                     client.addToOutBox(clientMessage.sMessage);
                  }

                  sBuilder = null;
                  sBuilder2 = null;
                  sBuilder3 = null;
               }
               return;
            case 3:
            case 4:
            case 22:
            case 135:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Byte((byte)28));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder2.append(new Integer(clientMessage.iMsgType));
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sExchange);
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sSymbol);
               sBuilder3 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder3.append(new Integer(clientMessage.iMsgType));
               sBuilder3.append("\u0019");
               sBuilder3.append(clientMessage.sExchange);
               sBuilder3.append("\u0019");
               sBuilder3.append(clientMessage.sSymbol);
               sBuilder3.append("\u0019");
               sBuilder3.append(new Integer(clientMessage.iInstrumentType));
               sBuilder4 = new com.pelrivo.regional.system.StringBuilder();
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
               sBuilder5.append(new Short((short)128));
               sBuilder5.append("\u0019");
               sBuilder5.append(clientMessage.sExchange);
               if(client.isExchangePreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder3.toString()) && clientMessage.sMktCenter == null) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder4.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }

               sBuilder = null;
               sBuilder2 = null;
               sBuilder3 = null;
               sBuilder4 = null;
               sBuilder5 = null;
               return;
            case 5:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Byte((byte)28));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder2.append(new Integer(clientMessage.iMsgType));
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sExchange);
               if(client.isExchangePreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }

               sBuilder = null;
               sBuilder2 = null;
               return;
            case 6:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Byte((byte)17));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder2.append(new Integer(clientMessage.iMsgType));
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sExchange);
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sSymbol);
               sBuilder3 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder3.append(new Integer(clientMessage.iMsgType));
               sBuilder3.append("\u0019");
               sBuilder3.append(clientMessage.sExchange);
               sBuilder3.append("\u0019");
               sBuilder3.append(clientMessage.sSymbol);
               sBuilder3.append("\u0019");
               sBuilder3.append(new Integer(clientMessage.iInstrumentType));
               if(client.isExchangePreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder3.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }

               sBuilder = null;
               sBuilder2 = null;
               return;
            case 7:
            case 8:
            case 9:
            case 21:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Integer(clientMessage.iMsgType));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sSymbol);
               sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder2.append(new Integer(clientMessage.iMsgType));
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sExchange);
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sSymbol);
               sBuilder2.append("\u0019");
               sBuilder2.append(new Integer(clientMessage.iInstrumentType));
               if(client.isSymbolPreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }

               sBuilder = null;
               sBuilder2 = null;
               return;
            case 11:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Byte((byte)28));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder2.append(new Integer(clientMessage.iMsgType));
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sExchange);
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sSymbol);
               if(client.isExchangePreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }

               sBuilder = null;
               sBuilder2 = null;
               return;
            case 20:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Byte((byte)28));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder2.append(new Integer(clientMessage.iMsgType));
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sExchange);
               if(client.isExchangePreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }

               sBuilder = null;
               sBuilder2 = null;
               return;
            case 77:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Short((short)77));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               if(client.isExchangePreferred(sBuilder.toString()) && !client.isNewsSent(clientMessage.sID)) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(clientMessage.sCategories != null) {
                  sCategoryList = clientMessage.sCategories.split(",");

                  for(int i = 0; i < sCategoryList.length; ++i) {
                     sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                     sBuilder2.append(new Short((short)77));
                     sBuilder2.append("\u0019");
                     sBuilder2.append(sCategoryList[i]);
                     if(client.isExchangePreferred(sBuilder2.toString())) {
                        client.addToOutBox(clientMessage.sMessage);
                        break;
                     }
                  }
               }

               sBuilder = null;
               return;
            case 100:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Byte((byte)28));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder2.append(new Integer(clientMessage.iMsgType));
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sExchange);
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sSymbol);
               if(client.isExchangePreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }

               sBuilder = null;
               sBuilder2 = null;
               return;
            case 110:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Integer(clientMessage.iMsgType));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sSymbol);
               sBuilder.append("\u0019");
               sBuilder.append(new Integer(clientMessage.iInstrumentType));
               if(client.isSymbolPreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }

               sBuilder = null;
               return;
            case 111:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Integer(clientMessage.iMsgType));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sSymbol);
               sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
               sBuilder2.append(new Integer(clientMessage.iMsgType));
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sExchange);
               sBuilder2.append("\u0019");
               sBuilder2.append(clientMessage.sSymbol);
               sBuilder2.append("\u0019");
               sBuilder2.append(new Integer(clientMessage.iInstrumentType));
               if(client.isSymbolPreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               } else if(client.isSymbolPreferred(sBuilder2.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }

               sBuilder = null;
               sBuilder2 = null;
               return;
            case 112:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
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
               if(client.isSymbolPreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
                  client.symbolPreferences.remove(sBuilder.toString());
               }

               sBuilder = null;
               return;
            case 216:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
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
               if(client.isSymbolPreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
                  client.symbolPreferences.remove(sBuilder.toString());
               }

               sBuilder = null;
               return;
            case 217:
               sBuilder = new com.pelrivo.regional.system.StringBuilder();
               sBuilder.append(new Integer(clientMessage.iMsgType));
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sExchange);
               sBuilder.append("\u0019");
               sBuilder.append(clientMessage.sSymbol);
               sBuilder.append("\u0019");
               sBuilder.append(new Integer(clientMessage.iInstrumentType));
               if(client.isSymbolPreferred(sBuilder.toString())) {
                  client.addToOutBox(clientMessage.sMessage);
               }
            default:
               return;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void addExitThread() {
      Thread t = new Thread() {
         @Override
         public void run() {
            SubscriptionManager.getSharedInstance().logoutAll(Settings.serverName);
            MarketDataStore.getSharedInstance().dumpExchangeDataStores();
            TerminalProcessor.sendCMDownNotice();
            int i = 0;

            try {
               while(i < 10) {
                  System.out.print(".");
                  Thread.sleep(1000L);
                  ++i;
               }
            } catch (Exception e) {
               ;
            }

            if(Settings.isRestarting) {
               Pelrivo.runRestart();
               Settings.isRestarting = false;
            }

         }
      };
      Runtime.getRuntime().addShutdownHook(t);
   }

   public boolean processCMAuthFrame(String sFrame) {
      if(sFrame == null) {
         return false;
      } else {
         boolean authStatus = false;
         DataDisintegrator ds = new DataDisintegrator("\u0002");

         try {
            String[] tokens = sFrame.split("\u001c");

            for(int i = 0; i < tokens.length; ++i) {
               ds.setDataWithoutTrim(tokens[i]);
               int iTag = Integer.parseInt(ds.getTag());
               String sValue = ds.getData();
               switch(iTag) {
               case 35:
                  Settings.serverLoginID = Integer.parseInt(sValue);
                  if(Settings.isConsoleOutEnabled) {
                     System.out.println("Server LoginID : " + Settings.serverLoginID);
                  }
                  break;
               case 112:
                  MarketDataStore.getSharedInstance().processNewsSourceList(sValue);
               }
            }
         } catch (Exception e) {
            LogManager.addToClientLog("Error Parsing ClientRealTimeRequest : " + e.toString());
         }

         ds = null;
         return authStatus;
      }
   }

   public static Hashtable getClientList() {
      return clientList;
   }

   public static PelrivoQueue getFrameQueue() {
      return frameQueue;
   }

   public static PelrivoQueue getMessageQueue() {
      return messageQueue;
   }

   private PelrivoQueue getOutQueue(String exchanges) {
      System.out.println("<getOutQueue> exchanges = " + exchanges);
      String[] exchangeList = exchanges.split("\\|");
      PelrivoQueue outQueue = new PelrivoQueue();

      for(int i = 0; i < exchangeList.length; ++i) {
         String[] sParams = exchangeList[i].split(",");

         for(int j = 1; j < sParams.length; ++j) {
            ToServer.addSDRequestQueue(sParams[0] + "|" + sParams[j], outQueue);
            System.out.println("SD Queue Added: " + sParams[0] + "|" + sParams[j]);
         }

         sParams = null;
      }

      exchangeList = null;
      return outQueue;
   }

   private Hashtable<String, String> getPrefQueue(String exchanges) {
      String[] exchangeList = exchanges.split("\\|");
      Hashtable<String, String> prefQueue = new Hashtable<>();

      for(int i = 0; i < exchangeList.length; ++i) {
         String[] sParams = exchangeList[i].split(",");

         for(int j = 1; j < sParams.length; ++j) {
            ToServer.addToPrefQueues(sParams[0] + "|" + sParams[j], prefQueue);
            System.out.println("Pref Queue Added: " + sParams[0] + "|" + sParams[j]);
         }
      }

      exchangeList = null;
      return prefQueue;
   }

   private void setNewsSourcesforExchange(String exchList, String newsSourceList) {
      try {
         String[] exchangeList = exchList.split(",");
         String[] sourceList = newsSourceList.split("\\|");

         for(int i = 0; i < exchangeList.length; ++i) {
            for(int j = 0; j < sourceList.length; ++j) {
               NewsStore.getSharedInstance().addNewsIndicatorExchange(exchangeList[i], sourceList[j].split(",")[0]);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
