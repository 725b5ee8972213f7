/*
 * Keeps the server's configuration as process-wide static fields plus a Properties table read from
 * a file. Load reads the caller's file into that table, and the getters look keys up in it. On a
 * missing or unparsable key, getString, getInt and getLong end the process, while the other
 * getters return null, -1 or a caller-given default. setProperty and save change the table, write
 * it back to the same file and reload it. Load has to run first, or every lookup falls into its
 * failure path and setProperty throws.
 */
package com.pelrivo.regional.system;

import com.pelrivo.regional.utils.LogManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Everything is static, so one shared configuration exists per class loader and no instance is
 * ever needed.
 */
public class Settings {

    /**
     * Created anew by every Load call, including the reload at the end of save, so keys dropped
     * from the file do not survive a reload.
     */
    private static Properties g_oProperties;
    /**
     * Path last given to Load; it is stored before the file is opened, so it is the path logged on
     * failure and the one save writes back to.
     */
    private static String sSettingsFile;
    /**
     * Scratch slot shared by the lookup methods; each call overwrites it, so its content only
     * means something inside the call that set it.
     */
    private static String sData;
    /**
     * The public fields from here on start with built-in defaults that hold until other code
     * assigns them; nothing in this class copies table values into them.
     */
    public static String timeZone = null;
    /**
     * Backing total for getThreadCount; it starts at 0, so the first number handed out is 1.
     */
    private static long threadCounter = 0;
    public static int downhour = 0;
    public static int downminutes = 0;
    public static int uphour = 0;
    public static int upminutes = 0;
    public static int dataExtractInterval = 5;
    public static String twAutoUpdateVersion = "0.0";
    public static int zipFileProdType = 0;
    public static String zipFilePath = null;
    public static boolean isGDREnabled = false;
    public static int noOfExchangesGDR = 0;
    public static long snapshotIntervalGDR = 60000;
    public static long ohlcIntervalGDR = 60000;
    public static byte OS = 0;
    public static String currentServerIP = null;
    public static String currentSecServerIP = null;
    public static String localServerIP = null;
    public static int server = 0;
    public static String authMessage = null;
    public static int MAX_PRICE_BUFFER_SIZE = 100;
    public static int Q_OVERFLOW_DISCONNECT_THRESHOLD = 5000;
    public static int SERVER_TIMEOUT = 30000;
    public static int CLIENT_TIMEOUT = 30000;
    public static int CLIENT_SO_TIMEOUT = 100;
    public static int EXCHANGE_TIMEOUT = 30;
    public static int OPEN_TIMEOUT = 300;
    public static int HEADER_LENGTH = 4;
    public static int INTERVAL_DEFAULT_CM_CONTENT_LOADING = 60000;
    public static String DELAY_SUFIX = null;
    public static String EXCHANGE_SUFIX = null;
    public static boolean forSattelite = true;
    public static boolean isRestarting = false;
    public static boolean isInternationalServer = false;
    public static boolean isRealtimePathAuthenticated = false;
    public static boolean isServerReady = true;
    public static boolean isAlertingEnabled = false;
    public static boolean isAuthenticatingServer = false;
    public static boolean isRemoteServer = false;
    public static boolean isRemoteCM = false;
    public static boolean isRemoteCardAuthCM = false;
    public static boolean isNetPlusCM = false;
    public static boolean isThreadPoolingEnabled = false;
    public static boolean isBackOfficeServer = false;
    public static boolean pushAllTrades = false;
    public static boolean pushAllCombinedTrades = false;
    public static boolean pushAllOHLC = false;
    public static boolean isExchangeFeed = true;
    public static boolean isUpdating = false;
    public static boolean analyser = false;
    public static boolean netMonEnabled = false;
    public static boolean isOraclePriceDB = false;
    public static boolean isOracleSMMDB = false;
    public static boolean isOracleFundDB = false;
    public static boolean isOracleVasDB = false;
    public static boolean isOracleHistoryDB = false;
    public static boolean isOracleContentDB = false;
    public static boolean isSQLDBWithSPs = false;
    public static boolean isRealTimeFeed = false;
    public static boolean isIgnoreSplitsZeroOrders = true;
    public static boolean isConnectedToLocalAnalyzer = false;
    public static boolean isConnectedToLocalDataManager = false;
    public static boolean isConnectedToSecSCM = false;
    public static boolean isConnectedToLocalAuthServer = false;
    public static boolean isExtractAnnouncements = false;
    public static boolean stopFileDownloadInCriticalPeriod = false;
    public static boolean isOracleDriver = false;
    public static boolean isConnectedToDataReader = false;
    public static boolean isConnectedToNewsReader = false;
    public static boolean isLoadAnnsFromDB = false;
    public static boolean isCompressionSupportEnabled = false;
    public static String serverName = "XXX";
    public static int serverLoginID = 0;
    public static int scmLevel = 1;
    public static String serverPath = null;
    public static String sessionID = "*";
    public static String serverVersion = "7.0";
    public static String twVersion = "7.0";
    public static String scmVersion = "7.0";
    public static double ODD_LOT_VALUE = 15000;
    public static String zipFile = null;
    public static String zipFileLength = null;
    public static int zipFileType = 0;
    public static String zipFileVersion = null;
    public static String zipFileExchange = null;
    public static String zipFileLanguage = null;
    public static String zipFileClientID = null;
    public static String LANG_1_ID = "EN";
    public static String LANG_2_ID = "AR";
    public static String machineIP = "%%%";
    public static String netMonIP = null;
    public static int netMonPort = 0;
    public static String componentId = null;
    public static String componentIP = null;
    public static int netMonInterval = 0;
    public static float heapThreshold = 0.8f;
    public static int LOG_FEED = 0;
    public static int broadcastDelay = 10;
    public static String secServerName = "XXX";
    public static String PriceDatabaseDriver = null;
    public static String SMMDatabaseDriver = null;
    public static String fundDatabaseDriver = null;
    public static String AlertDatabaseDriver = null;
    public static String priceDBURL = null;
    public static String smmDBURL = null;
    public static String fundDBURL = null;
    public static String alertDBURL = null;
    public static String priceDBUser = null;
    public static String smmDBUser = null;
    public static String fundDBUser = null;
    public static String alertDBUser = null;
    public static String alertDBPassword = null;
    public static String priceDBPassword = null;
    public static String smmDBPassword = null;
    public static String fundDBPassword = null;
    public static String SCM_ID = null;
    public static String EXCHANGE = null;
    public static String exchangeList = null;
    public static int topStockArraySize = 10;
    public static String realTimeMulticastIP = null;
    public static int realTimeMulticastPort = 0;
    public static String realTimeBroadcastIP = null;
    public static int realTimeBroadcastPort = 0;
    public static String subscriptionMulticastIP = null;
    public static int subscriptionMulticastPort = 0;
    public static String subscriptionBroadcastIP = null;
    public static int subscriptionBroadcastPort = 0;
    public static String zipMulticastIP = null;
    public static int zipMulticastPort = 0;
    public static String zipBroadcastIP = null;
    public static int zipBroadcastPort = 0;
    public static int packetSize = 1000;
    public static int cmHealthMonitorRTPort = 12006;
    public static int cmHealthMonitorBLPort = 12005;
    public static int BYTE_ARRAY_COMPLETE_FRAME_SIZE = 1024;
    public static int THREAD_GROUP_SIZE = 5;
    /**
     * Header positions and lengths fit end to end: file name at 2 plus its length 20 gives the
     * size position 22, and 22 plus the size length 4 gives the header file-id position 26.
     */
    public static int POSITION_FRAME_TYPE = 0;
    public static int POSITION_EXCHANE = 1;
    public static int POSITION_FILE_NAME = 2;
    public static int POSITION_FILE_SIZE = 22;
    public static int POSITION_FILE_ID_HEADER = 26;
    public static int POSITION_FILE_ID_BODY = 5;
    /**
     * Body positions chain the same way: sequence at 1 plus its length 4 gives the body file-id
     * position 5, and 5 plus the file-id length 10 gives the data position 15.
     */
    public static int POSITION_SEQUENCE = 1;
    public static int POSITION_DATA = 15;
    public static int LENGTH_FILE_NAME = 20;
    public static int LENGTH_FILE_ID = 10;
    public static int LENGTH_FILE_SIZE = 4;
    public static int LENGTH_SEQUENCE = 4;
    public static int serverRTPort = 0;
    public static int serverBLPort = 0;
    public static int clientRTPort = 0;
    public static int clientBLPort = 0;
    public static int RECENT_OHLC_DAYS = 10;
    public static String PROXY_IP = null;
    public static int USE_PROXY = 0;
    public static int PROXY_SOCKS_PORT = 0;
    public static int REMOTE_DBMGR_LEVEL_1 = 0;
    public static int REMOTE_DBMGR_LEVEL_2 = 11;
    public static int REMOTE_DBMGR_LEVEL_3 = 23;
    public static int REMOTE_DBMGR_LEVEL_4 = 37;
    public static int currentDBUpdateOption = 0;
    public static boolean synchronizeSymbolMaster = false;
    public static boolean isTradeDisableForTWs = false;
    public static boolean isCumulativeIndexVolumesPresent = false;
    public static boolean isHistorySendDuringOpen = false;
    public static boolean isHistoryFileListSent = false;
    public static boolean isConsoleOutEnabled = true;
    public static boolean isSafeModeTriggerred = false;
    public static boolean isCMReady = false;
    public static boolean localAnalyzerConnected = false;
    public static String localyConnectedExchange = "";
    public static boolean isIndexOHLCCashflowEnabled = false;
    public static int COMBINED_TRADES_DISPATCHING_FREQUENCY = 100;
    public static int LATENCY_DELAY = 120;
    public static int NO_OF_OHLC_FILES = 30;
    public static String DEFAULT_EXCHANGE = "TDWL";
    public static String TRADE_ENABLED_VERSIONS_START_WITH = "8.20.006";
    public static String HISTORY_ENABLED_VERSIONS_START_WITH = "8.20.006";
    public static String SUBS_BASED_SCMS_START_WITH = "8.02.034";
    public static String SSO_SERVER_IP = null;
    public static int SSO_SERVER_PORT = 0;
    public static String CHAT_SERVER_IP = null;
    public static int CHAT_SERVER_PORT = 0;
    public static int terminalServerPort = 9010;
    public static int DBQueryInterval = 5;
    public static int primaryMktID = -1;
    public static int decimalCorrFactor = 1;
    public static boolean isSymbolsDiscarded = false;
    public static String symbolsToBeDiscarded = null;
    public static int TOP_BROKER_DATA_BATCH_SIZE = 10;
    public static int AUTHENTICATION_PORT = 9008;
    public static String IP_SECONDARY_SYMBOL_DRIVEN_CM = "";
    public static String IP_SECONDARY_CONTENT_PROVIDER_CM = "";
    public static String IP_REGIONAL_CONTENT_PROVIDER_CM = "";
    public static String IP_GLOBAL_NEWS_CONTENT_PROVIDER_CM = "";
    public static String VASDatabaseDriver = null;
    public static String VASDBURL = null;
    public static String VASDBUser = null;
    public static String VASDBPassword = null;
    public static String historyDatabaseDriver = null;
    public static String historyDBURL = null;
    public static String historyDBUser = null;
    public static String historyDBPassword = null;
    public static String contentDatabaseDriver = null;
    public static String contentDBURL = null;
    public static String contentDBUser = null;
    public static String contentDBPassword = null;
    public static String GDRExchange = null;
    public static boolean isExtractInsiderTradesInUM = false;
    public static boolean isExtractFinancialCalendarInUM = false;
    public static boolean isExtractResearchMaterialInUM = false;
    public static boolean isExtractNewsInUM = false;
    public static boolean isExtractAnnouncementInUM = false;
    public static int CRTICAL_PERIOD_START_HOUR = 0;
    public static int CRTICAL_PERIOD_START_MINUTES = 0;
    public static int CRTICAL_PERIOD_END_HOUR = 0;
    public static int CRTICAL_PERIOD_END_MINUTES = 0;
    public static int clientsLimitSize = 1000;
    public static String EXCHANGE_CLOSE_TIME = null;
    public static int FUND_READ_SLEEP_TIME = 1;
    public static int REMOTE_CONSOLE_PORT = 9020;
    public static boolean REMOTE_CONSOLE_ENABLE = false;
    public static boolean HISTORY_CACHING_ENABLED = false;
    /**
     * Stays null until some code assigns an array, so readers have to handle null before indexing.
     */
    public static String[] HISTORY_CACHING_ENABLED_EXCHNAGE_LIST = null;
    public static int HISTORY_CACHING_ENABLED_LIST_SIZE = 100;
    public static int HISTORY_CACHING_DB_FETCH_SIZE = 50;
    public static int CM_CONNECTION_TYPE = -1;
    public static String CM_SUPPORTED_AUTH_VERSIONS = "1,2";
    /**
     * These limits are bytes, so any value assigned to them must fit in -128 to 127.
     */
    public static byte MARKET_DEPTH_BY_ORDER_UPPER_LIMIT = 10;
    public static byte MARKET_DEPTH_BY_PRICE_UPPER_LIMIT = 5;
    public static byte MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT = 5;
    public static byte MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT = 10;
    public static boolean isAnnouncementsDatabased = false;
    public static String FULL_ORDERBOOK_BASED_EXCHANGES = null;
    public static boolean statEnbaled = false;
    public static int MAX_COMPRESSED_BUFFER_SIZE = 8192;
    public static int MAX_COLLECTING_FRAMES = 50;
    public static boolean enableFileDownloadDuringSession = true;
    public static String exchangeForMarketSessionCheck = null;
    public static int dbValidationInterval = 60000;
    public static int newsReaderInterval = 60000;
    public static int annReaderInterval = 30000;
    public static boolean IS_VAS_SERVICES_DISABLED = false;
    public static boolean statusChangeFullSnapshotDisabled = false;
    public static int statusChangeSnapshotInterval = 10000;

    /**
     * Opens the named file, builds a fresh table and loads its key/value lines into it. Any
     * failure, such as a missing file or an unreadable stream, logs the path, closes the server,
     * client and DB logs and ends the process with status 0. A caller therefore never continues
     * with a half-loaded table.
     */
    public static void Load(String sFileName) {
        InputStream oIn;

        try {
            sSettingsFile = sFileName;
            // A new table rather than a cleared one, so a reload drops keys that the file no
            // longer holds.
            g_oProperties = new Properties();
            oIn = new FileInputStream(sSettingsFile);
            g_oProperties.load(oIn);
            oIn.close();
        } catch (Exception e) {
            LogManager.addToServerLog("SERVER EXIT LOADING " + sSettingsFile);
            LogManager.closeServerLog();
            LogManager.closeClientLog();
            LogManager.closeDBLog();
            System.exit(0);
        }
        oIn = null;
    }

    /**
     * Returns the value for a required key, and every failure ends the process. Before exiting it
     * prints the key and the exception to standard output and the server log, then closes the
     * three logs.
     */
    public static String getString(String sKey) {
        try {
            sData = g_oProperties.getProperty(sKey);
            if (sData == null) {
                // Properties returns null for an absent key; throwing here sends that case down
                // the same exit path as a lookup made before Load.
                throw new NullPointerException();
            }
        } catch (Exception e) {
            System.out.println("SERVER EXIT LOADING SETTINGS STRING " + sKey + " : " + e.toString());
            LogManager.addToServerLog("SERVER EXIT LOADING SETTINGS STRING " + sKey + " : " + e.toString());
            LogManager.closeServerLog();
            LogManager.closeClientLog();
            LogManager.closeDBLog();
            System.exit(0);
            // Only reached if System.exit returns, which it does not; it satisfies the compiler.
            return null;
        }
        return sData;
    }

    /**
     * Returns the raw value, or null when the key is absent; the catch also yields null when Load
     * has not run and the table is still null, so callers must check for null themselves.
     */
    public static String getSafeString(String sKey) {
        try {
            return g_oProperties.getProperty(sKey);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the value as a base-10 int. A missing key passes null to parseInt and throws
     * NumberFormatException, as does text like "12a" or "3000000000", which is past the int range.
     * Each of these ends the process the same way getString does. Trailing spaces in the value
     * also fail, since parseInt does not trim.
     */
    public static int getInt(String sKey) {
        try {
            sData = g_oProperties.getProperty(sKey);
            return Integer.parseInt(sData);
        } catch (Exception e) {
            System.out.println("SERVER EXIT LOADING SETTINGS INT " + sKey + " : " + e.toString());
            LogManager.addToServerLog("SERVER EXIT LOADING SETTINGS INT " + sKey + " : " + e.toString());
            LogManager.closeServerLog();
            LogManager.closeClientLog();
            LogManager.closeDBLog();
            System.exit(0);
            return 0;
        }
    }

    /**
     * Same parse as getInt, but any failure returns -1, so a key whose stored value really is -1
     * reads the same as a missing or bad one.
     */
    public static int getIntSafe(String sKey) {
        try {
            sData = g_oProperties.getProperty(sKey);
            return Integer.parseInt(sData);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Any failure returns defaultVal. With defaultVal 5, a key set to "abc" or an absent key gives
     * 5, while a key set to "7" gives 7.
     */
    public static int getIntSafeWithDefaultValue(String sKey, int defaultVal) {
        try {
            sData = g_oProperties.getProperty(sKey);
            return Integer.parseInt(sData);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Parses the value as a long, so it accepts numbers like "3000000000" that getInt rejects; a
     * missing or malformed value follows the same log-and-exit path.
     */
    private static long getLong(String sKey) {
        try {
            sData = g_oProperties.getProperty(sKey);
            return Long.parseLong(sData);
        } catch (Exception e) {
            System.out.println("SERVER EXIT LOADING SETTINGS INT " + sKey + " : " + e.toString());
            LogManager.addToServerLog("SERVER EXIT LOADING SETTINGS INT " + sKey + " : " + e.toString());
            LogManager.closeServerLog();
            LogManager.closeClientLog();
            LogManager.closeDBLog();
            System.exit(0);
            return 0;
        }
    }

    /**
     * Changes only the in-memory table; nothing reaches the file until save is called. Properties
     * rejects a null key or value with NullPointerException, which is not caught here, and a call
     * before Load throws the same way on the null table.
     */
    public static void setProperty(String sKey, String sVal) {
        g_oProperties.setProperty(sKey, sVal);
    }

    /**
     * Writes the whole table to the file last given to Load, with the given comment and a
     * timestamp line at the top. It then calls Load on that path, so the table is rebuilt from
     * what was just written. A failure while opening or writing is caught and ignored, but a
     * failure inside the reload still ends the process through Load.
     */
    public static void save() {
        OutputStream out;
        try {
            out = new FileOutputStream(sSettingsFile);
            g_oProperties.store(out, "Server Configurations. Do not change manually");
            out.close();
            Load(sSettingsFile);
        } catch (Exception e) {
        }
        out = null;
    }

    /**
     * Synchronized on the class, so each caller gets a distinct number and the sequence runs 1, 2,
     * 3 without gaps or repeats.
     */
    public static synchronized long getThreadCount() {
        threadCounter++;
        return threadCounter;
    }
}
