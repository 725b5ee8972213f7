/*
 * Boots a market data feed server process for one configured exchange. The constructor first runs
 * init, which sets fixed flags, loads settings, opens log files and restores four static tables
 * (stocks, indexes, index previous closes, last trade dates) from files named after the listener
 * port. It then runs createThreads, which starts the listening server, one exchange connector
 * chosen by exchange name, and the frame analysing, snapshot, push, restart and console
 * components. A JVM shutdown hook writes the tables back to disk, and static getters hand the live
 * tables to other code.
 */
package com.pelrivo.regional.listener;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.common.Pusher;
import com.pelrivo.regional.common.Server;
import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.common.SnapshotSender;
import com.pelrivo.regional.conmgr.ConsoleListener;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Registers itself as the shared server in init, so other components reach it through Pelrivo's
 * shared instance.
 */
public class Listener extends PelrivoServer {
    /**
     * Stays 0 until init reads LISTENER_PORT; it also prefixes every dump file name, so port 9000
     * gives files such as "9000_eds.dat".
     */
    private static int iListenerPort = 0;
    /**
     * Raw table whose values are cast to Stock when dumping; loadStockDataStore leaves it non-null
     * even when its file is missing or unreadable.
     */
    private static Hashtable hashStocks;
    /**
     * Keyed by index symbol; each Index's indexValue is copied into indexePrevClosed when a dump
     * runs under the right market conditions.
     */
    private static Hashtable<String, Index> hashIndexes;
    /**
     * Unlike the other tables, its file is kept when it is loaded and is only deleted just before
     * it is rewritten, so earlier values carry over between runs.
     */
    private static Hashtable<String, Float> indexePrevClosed;
    /**
     * Maps a stock symbol to the market date of its latest day with trades; it starts with
     * capacity 300 when nothing could be loaded.
     */
    private static Hashtable<String, String> lastTradeDates;


    /**
     * init must run first, because createThreads reads the port, exchange, timeouts and OS flag
     * that init stores in Settings.
     */
    public Listener() {
        init();
        createThreads();
    }

    /**
     * Only one connector slot is created, and exactly one branch below fills it, except the MDEX
     * branch, which starts a fund reader instead.
     */
    private void createThreads() {
        if (Settings.netMonEnabled) {
            // The monitor name uses the "Exchange" system property, not the EXCHANGE setting.
            NetMonConnectorNew.getInstance().init("ANALYSER_" + System.getProperty("Exchange"));
        }
        new Server(iListenerPort, "Listner.ServerSocket", 1);
        int exchangeConnections = 1;
        Pelrivo.getSharedInstance().serverConnectors = new ServerConnector[exchangeConnections];
        // EXCHANGE must hold at least two comma-separated parts, name first and code second;
        // "ABC,12" gives name "ABC" and code "12". A value with no comma throws
        // ArrayIndexOutOfBoundsException here.
        String sExchange = Settings.getString("EXCHANGE").split(",")[0];
        String sExchangeCode = Settings.getString("EXCHANGE").split(",")[1];
        MarketDataStore.getSharedInstance().addExchange(sExchangeCode, sExchange);
        // Overwrites the full "name,code" string stored by init with the name alone; the dump
        // methods later use this value as the key for market status lookups.
        Settings.EXCHANGE = sExchange;
        int k = 0;
        // In mode 1 each connector gets a one-element host array holding null and true as its last
        // flag. In any other mode it gets the hosts from EXCHANGE_SERVER_IP split on commas and
        // false.
        if (Settings.getInt("EXCHANGE_SERVER_MODE") == 1) {
            // Names are compared without regard to case, so "tdwl" selects the same connector as
            // "TDWL".
            if (sExchange.equalsIgnoreCase("TDWL")) {
                Pelrivo.getSharedInstance().serverConnectors[k++] = new TDWLConnector(new String[1],
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, true);
            }else if(sExchange.equalsIgnoreCase("IJSX")){
                // This connector takes four extra strings; mode 1 passes fixed literals where the
                // other branch passes login settings.
                Pelrivo.getSharedInstance().serverConnectors[k++] = new IJSXConnector(new String[1],
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, true, "dummy", "dummy", "C", "1");
            }else if(sExchange.equalsIgnoreCase("KSE") || sExchange.equalsIgnoreCase("MSM") || sExchange.equalsIgnoreCase("DIFX")||
                sExchange.equalsIgnoreCase("ASE") || sExchange.equalsIgnoreCase("CSE")){
                Pelrivo.getSharedInstance().serverConnectors[k++] = new MLConnector(new String[1],
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, true);
            }else if(sExchange.equalsIgnoreCase("DGCX")){
                Pelrivo.getSharedInstance().serverConnectors[k++] = new DGCXConnector(new String[1],
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, true);
            }else if (sExchange.equalsIgnoreCase("MDEX")) {
                // getInt throwing, for example when the key is absent or not a number, leaves the
                // sleep time at 5.
                try {
                    Settings.FUND_READ_SLEEP_TIME = Settings.getInt("FUND_READ_SLEEP_TIME");
                } catch (Exception e) {
                    Settings.FUND_READ_SLEEP_TIME = 5;
                }
                Pelrivo.EXCHANGE = Settings.EXCHANGE;
                // No entry is stored in serverConnectors here; the fund reader takes the exchange
                // list from MUTUALF_ENABLE_EXCHANGES and the exchange code, and the server is
                // marked ready at once.
                new MutualFundReader(Settings.getString("MUTUALF_ENABLE_EXCHANGES").split("[,]"), Settings.getString("EXCHANGE").split(",")[1]);
                Settings.isServerReady = true;
            }else {
                // Any exchange name not matched above falls through to this connector.
                Pelrivo.getSharedInstance().serverConnectors[k++] = new EFAConnector(new String[1],
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, true);
            }
        } else {
            if (sExchange.equalsIgnoreCase("TDWL")) {
                Pelrivo.getSharedInstance().serverConnectors[k++] = new TDWLConnector(Settings.getString("EXCHANGE_SERVER_IP").split(","),
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, false);
            }else if(sExchange.equalsIgnoreCase("IJSX")){
                // Login name, password, option and welcome text come from settings here, in the
                // same order as the literals passed in mode 1.
                Pelrivo.getSharedInstance().serverConnectors[k++] = new IJSXConnector(Settings.getString("EXCHANGE_SERVER_IP").split(","),
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, false, Settings.getString("EXCHANGE_LOGINNAME"),
                Settings.getString("EXCHANGE_PASSWORD"), Settings.getString("EXCHANGE_OPTION"), Settings.getString("EXCHANGE_WELCOME"));
            }else if(sExchange.equalsIgnoreCase("KSE") || sExchange.equalsIgnoreCase("MSM") || sExchange.equalsIgnoreCase("DIFX")||
                sExchange.equalsIgnoreCase("ASE") || sExchange.equalsIgnoreCase("CSE")){
                Pelrivo.getSharedInstance().serverConnectors[k++] = new MLConnector(Settings.getString("EXCHANGE_SERVER_IP").split(","),
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, false);
            }else if(sExchange.equalsIgnoreCase("DGCX")){
                Pelrivo.getSharedInstance().serverConnectors[k++] = new DGCXConnector(Settings.getString("EXCHANGE_SERVER_IP").split(","),
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, false);
            }else if (sExchange.equalsIgnoreCase("MDEX")) {
                try {
                    Settings.FUND_READ_SLEEP_TIME = Settings.getInt("FUND_READ_SLEEP_TIME");
                } catch (Exception e) {
                    Settings.FUND_READ_SLEEP_TIME = 5;
                }
                Pelrivo.EXCHANGE = Settings.EXCHANGE;
                // Same fund reader setup as in mode 1; the exchange code is the second
                // comma-separated part of EXCHANGE.
                new MutualFundReader(Settings.getString("MUTUALF_ENABLE_EXCHANGES").split("[,]"), Settings.getString("EXCHANGE").split(",")[1]);
                Settings.isServerReady = true;
            }else {
                Pelrivo.getSharedInstance().serverConnectors[k++] = new EFAConnector(Settings.getString("EXCHANGE_SERVER_IP").split(","),
                Settings.getInt("EXCHANGE_SERVER_PORT"), Settings.getString("EXCHANGE").split(","), Settings.EXCHANGE_TIMEOUT, false);
            }
        }
        // These components are built after the connector whichever branch ran, so they start once
        // the connector slot has been filled.
        new FrameAnalyser();
        new SnapshotSender();
        new Pusher();
        new RestartTimer();

        // The GUI and depth window start only when Settings.OS is 0; init sets it to 1 when the
        // LinuxServer system property is present.
        if (Settings.OS == 0) {
            new GUIManager(exchangeConnections);
            new Thread(new DepthWindow()).start();
        }
        new ConsoleListener();

        // A close time such as "14:30" is split on the colon into hour 14 and minute 30. A value
        // that is not a number is logged, and no timer is created.
        if (Settings.EXCHANGE_CLOSE_TIME != null) {
            try {
                String[] timeValues = Settings.EXCHANGE_CLOSE_TIME.split("[:]");
                new AutoCloseTimer(sExchange, Integer.parseInt(timeValues[0]), Integer.parseInt(timeValues[1]));
            } catch (NumberFormatException e) {
                LogManager.addToServerLog("Unable to Create Auto close timer for [" +
                        Settings.EXCHANGE_CLOSE_TIME + "] " + e);
            }
        }
    }

    private void init() {
        // Sets the JVM default zone to GMT for the whole process, so any date built with the
        // default zone uses GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        Settings.server = 2;
        Settings.isExchangeFeed = true;
        Settings.isServerReady = false;
        Settings.forSattelite = true;
        Settings.isBackOfficeServer = true;
        Settings.analyser = true;
        Settings.CLIENT_TIMEOUT = 30000;
        // The path is relative to the working directory the process was started from.
        Settings.Load("./config/listener.ini");
        new LogManager(false);
        // All four log files share the "LSTNR" prefix.
        LogManager.createServerLogFile("LSTNR");
        LogManager.createClientLogFile("LSTNR");
        LogManager.createInLogFile("LSTNR");
        LogManager.createOutLogFile("LSTNR");
        iListenerPort = Settings.getInt("LISTENER_PORT");
        Settings.downhour = Settings.getInt("DOWN_HOUR");
        Settings.downminutes = Settings.getInt("DOWN_MINUTES");
        Settings.EXCHANGE_TIMEOUT = Settings.getInt("EXCHANGE_TIMEOUT");
        Settings.EXCHANGE = Settings.getString("EXCHANGE");
        // The Safe getters supply a fallback. DECIMAL_CORRECTION_FACTOR becomes 1 when absent,
        // while plain getInt keys such as OPEN_TIMEOUT are read without a default.
        Settings.primaryMktID = Settings.getIntSafe("PRIMARY_MKT_ID");
        
        Settings.decimalCorrFactor = Settings.getIntSafeWithDefaultValue("DECIMAL_CORRECTION_FACTOR", 1);

        Settings.OPEN_TIMEOUT = Settings.getInt("OPEN_TIMEOUT");
        Settings.COMBINED_TRADES_DISPATCHING_FREQUENCY = Settings.getIntSafeWithDefaultValue("COMBINED_TRADES_DISPATCHING_FREQUENCY", 100);
        Settings.serverName = Settings.getString("SERVER_NAME");
        Settings.TOP_BROKER_DATA_BATCH_SIZE = Settings.getIntSafeWithDefaultValue("TOP_BROKER_DATA_BATCH_SIZE", 10); 
        
        // These flags are true only for the value 1; any other number gives false.
        Settings.isCumulativeIndexVolumesPresent = Settings.getInt("CUMULATIVE_INDEX_VOLUMES_PRESENT") == 1;
        Settings.isExtractAnnouncements = Settings.getInt("EXTRACT_ANNOUNCEMENTS_FROM_FEED") == 1;
        Settings.isRealTimeFeed = Settings.getInt("SEND_REALTIME_FEED") == 1;

        Settings.isRealTimeFeed = Settings.getInt("SEND_REALTIME_FEED") == 1;

        // Symbols discarding feature
        Settings.isSymbolsDiscarded = Settings.getIntSafeWithDefaultValue("IS_SYMBOLS_DISCARDED", 0) == 1;
        // The symbol list is read only when discarding is on, so the key may be absent from the
        // file otherwise.
        if(Settings.isSymbolsDiscarded){
            Settings.symbolsToBeDiscarded = Settings.getString("SYMBOLS_TO_BE_DISCARDED");
        }

        // net mon settings
        Settings.netMonEnabled = Settings.getInt("NET_MON_ENABLED") == 1;
        // The monitor address is needed only when monitoring is on; createThreads then connects
        // under the analyser name.
        if (Settings.netMonEnabled) {
            Settings.netMonIP = Settings.getString("NET_MON_IP");
            Settings.netMonPort = Settings.getInt("NET_MON_PORT");
        }
        
        Settings.isAnnouncementsDatabased = Settings.getInt("IS_ANN_DATABASED") == 1;
        // The database driver, URL and credentials are read only when announcements are stored in
        // a database.
        if (Settings.isAnnouncementsDatabased) {
            Settings.PriceDatabaseDriver = Settings.getString("PRICE_DB_DRIVER");
            Settings.priceDBURL = Settings.getString("PRICE_DB_URL");
            Settings.priceDBUser = Settings.getString("PRICE_DB_USER");
            Settings.priceDBPassword = Settings.getString("PRICE_DB_PASSWORD");
        }

        // Only the presence of these system properties matters, not their values: -DLogFeed sets
        // LOG_FEED to 1 and -DAlert turns on alerting.
        if (System.getProperty("LogFeed") != null) {
            Settings.LOG_FEED = 1;
        }
        if (System.getProperty("Alert") != null) {
            Settings.isAlertingEnabled = true;
        }


        // LinuxServer switches to OS 1, which keeps createThreads from building the GUI.
        // RedirectOut also sends stdout and stderr to cm.out in the working directory; if that
        // file cannot be opened, the error is ignored and output stays on the console.
        if (System.getProperty("LinuxServer") != null) {
            Settings.OS = 1;
            if (System.getProperty("RedirectOut") != null) {
                try {
                    PrintStream p = new PrintStream(new FileOutputStream("cm.out"));
                    System.setOut(p);
                    System.setErr(p);
                    p = null;
                } catch (Exception e) {
                }
            }
        }

        // Read with the safe getter, so createThreads creates the close timer only when this value
        // is non-null.
        Settings.EXCHANGE_CLOSE_TIME = Settings.getSafeString("EXCHANGE_CLOSE_TIME");

        // The int is narrowed to a byte, so limits above 127 wrap around: 200 becomes -56.
        Settings.MARKET_DEPTH_BY_PRICE_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_PRICE_UPPER_LIMIT", 5);

        Settings.MARKET_DEPTH_BY_ORDER_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_ORDER_UPPER_LIMIT", 10);
        Settings.MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT", 5);
        Settings.MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT = (byte) Settings.getIntSafeWithDefaultValue("MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT", 10);

        // Registration and the shutdown hook come before the data loading below.
        Pelrivo.getSharedInstance().setServer(this);
        addExitThread();

        MarketDataStore.getSharedInstance().setFullOrderBookBasedExchange(Settings.getString("FULL_ORDERBOOK_BASED_EXCHANGES"));

        // Exchange stores load first, then the stock, index, previous close and last trade date
        // tables.
        MarketDataStore.getSharedInstance().loadExchangeDataStores();
        loadStockDataStore();
        loadIndexDataStore();
        loadIndexPreviousClosedValues();

        loadLastTradeDatesValues();
    }

    public static void main(String[] args) {
        new Listener();
    }

    @Override
    public void addToClientOutBox(Client client, ClientMessage clientMessage) {
        client.addToOutBox(clientMessage.sMessage);
    }

    /**
     * The hook runs when the JVM shuts down. It writes the exchange stores and all four tables,
     * then waits about ten seconds, printing a dot each second, before any restart.
     */
    private static void addExitThread() {
        // dumps the data stores when the JVM shuts down
        Thread t = new Thread() {

            @Override
            public void run() {
                System.out.println("Dumping Data Stores");
                MarketDataStore.getSharedInstance().dumpExchangeDataStores();
                dumpStockDataStores();
                dumpIndexDataStores();
                dumpIndexPrevClosed();
                dumpLastTradeDates();
                int i = 0;
                try {
                    // Ten passes of one second each; an exception during the sleep ends the wait
                    // early, and the restart check still runs.
                    for (; i < 10; i++) {
                        System.out.print(".");
                        Thread.sleep(1000);
                    }
                } catch (Exception ex) {
                }
                // A restart is run only when another part of the program set isRestarting before
                // shutdown; the flag is cleared afterwards.
                if (Settings.isRestarting) {
                    Pelrivo.runRestart();
                    Settings.isRestarting = false;
                }
            }
        };
        Runtime.getRuntime().addShutdownHook(t);
    }


    /**
     * Reads one serialized Hashtable from "<port>_eds.dat" and deletes the file after a successful
     * read. If the next shutdown skips the stock dump, the following start finds no file and
     * begins empty.
     */
    public void loadStockDataStore() {
        System.out.println("<Listener> Loading Stock DataStores");
        ObjectInputStream oObjIn;
        FileInputStream oIn;
        try {
            oIn = new FileInputStream(iListenerPort + "_eds.dat");
            oObjIn = new ObjectInputStream(oIn);
            hashStocks = (Hashtable) oObjIn.readObject();
            // A file that holds a serialized null still leaves a usable empty table.
            if (hashStocks == null) {
                hashStocks = new Hashtable();
            }
            oIn.close();
            // deleting dump file
            MarketDataStore.getSharedInstance().deleteFiles(iListenerPort + "_eds.dat");

            oIn = null;
            oObjIn = null;
        } catch (Exception e) {
            // Any failure, such as a missing file, a class mismatch or a cast error, is printed
            // and replaced by an empty table, so startup continues.
            System.out.println("Error Loading Stock DataStores from File : " + e.toString());
            if (hashStocks == null) {
                hashStocks = new Hashtable();
            }
        }
    }


    /**
     * Same load, delete and fallback steps as the stock table, using "<port>_eis.dat" and an empty
     * table of capacity 15.
     */
    public void loadIndexDataStore() {
        System.out.println("<Listener> Loading Index DataStores");
        ObjectInputStream oObjIn;
        FileInputStream oIn;
        try {
            oIn = new FileInputStream(iListenerPort + "_eis.dat");
            oObjIn = new ObjectInputStream(oIn);
            hashIndexes = (Hashtable<String, Index>) oObjIn.readObject();
            if (hashIndexes == null) {
                hashIndexes = new Hashtable<String, Index>(15);
            }
            oIn.close();
            // deleting dump file
            MarketDataStore.getSharedInstance().deleteFiles(iListenerPort + "_eis.dat");

            oIn = null;
            oObjIn = null;
        } catch (Exception e) {
            System.out.println("Error Loading Index DataStores from File : " + e.toString());
            if (hashIndexes == null) {
                hashIndexes = new Hashtable<String, Index>(15);
            }
        }
    }

    /**
     * The "<port>_ipc.dat" file is left in place after loading; dumpIndexPrevClosed deletes and
     * rewrites it on each dump.
     */
    public void loadIndexPreviousClosedValues() {
        System.out.println("<Listener> Loading Index Previous Closed values");
        ObjectInputStream oObjIn;
        FileInputStream oIn;
        try {
            oIn = new FileInputStream(iListenerPort + "_ipc.dat");
            oObjIn = new ObjectInputStream(oIn);
            indexePrevClosed = (Hashtable<String, Float>) oObjIn.readObject();
            if (indexePrevClosed == null) {
                indexePrevClosed = new Hashtable<String, Float>(15);
            }
            oIn.close();
            oIn = null;
            oObjIn = null;
        } catch (Exception e) {
            System.out.println("Error Loading Index Previous closed values from File : " + e.toString());
            if (indexePrevClosed == null) {
                indexePrevClosed = new Hashtable<String, Float>(15);
            }
        }
    }
    
    // Reading last trade dates after dumping
    public void loadLastTradeDatesValues() {
        // Reads "<port>_ltd.dat" and deletes it after a successful read; any failure leaves an
        // empty table of capacity 300.
        System.out.println("<Listener> Loading last Trade Dates values");
        ObjectInputStream oObjIn;
        FileInputStream oIn;
        try {
            oIn = new FileInputStream(iListenerPort + "_ltd.dat");
            oObjIn = new ObjectInputStream(oIn);
            lastTradeDates = (Hashtable<String, String>) oObjIn.readObject();
            if (lastTradeDates == null) {
                lastTradeDates = new Hashtable<String, String>(300);
            }
            oIn.close();
            // deleting dump file
            MarketDataStore.getSharedInstance().deleteFiles(iListenerPort + "_ltd.dat");
            oIn = null;
            oObjIn = null;
        } catch (Exception e) {
            System.out.println("Error Loading last Trade Dates values from File : " + e.toString());
            if (lastTradeDates == null) {
                lastTradeDates = new Hashtable<String, String>(300);
            }
        }
    }


    /**
     * Dumps the data stored in the hashtable hashStocks
     */
    public static void dumpStockDataStores() {
        // When the market status of Settings.EXCHANGE is 3 or 4, nothing is written, so the file
        // deleted at load is not recreated and the next start loads no stocks.
        try {
            if ((MarketDataStore.getSharedInstance().getMarketStatus(Settings.EXCHANGE) == 3) || (MarketDataStore.getSharedInstance().getMarketStatus(Settings.EXCHANGE) == 4)) {
                return;
            }
            // Overwrites any existing file; exceptions are only printed, so a failed write leaves
            // no usable stock file.
            FileOutputStream out = new FileOutputStream(iListenerPort + "_eds.dat");
            ObjectOutputStream oObjOut = new ObjectOutputStream(out);
            oObjOut.writeObject(hashStocks);
            oObjOut.flush();
            out.close();
            out = null;
            oObjOut = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live shared table, so callers' changes are what the shutdown hook later writes.
     */
    public static Hashtable getStocksHash() {
        return hashStocks;
    }

    /**
     * Uses the same status 3 or 4 skip as the stock dump, with "<port>_eis.dat" as the target.
     */
    public static void dumpIndexDataStores() {
        try {
            if ((MarketDataStore.getSharedInstance().getMarketStatus(Settings.EXCHANGE) == 3) || (MarketDataStore.getSharedInstance().getMarketStatus(Settings.EXCHANGE) == 4)) {
                return;
            }
            FileOutputStream out = new FileOutputStream(iListenerPort + "_eis.dat");
            ObjectOutputStream oObjOut = new ObjectOutputStream(out);
            oObjOut.writeObject(hashIndexes);
            oObjOut.flush();
            out.flush();
            out.close();
            out = null;
            oObjOut = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The old file is deleted first. When the market status is 3 and the market recorded at least
     * one trade, each index's current indexValue replaces its previous close; for example, an
     * index at 1234.5 is stored as 1234.5. Otherwise earlier values are kept, and the table is
     * written in every case.
     */
    public static void dumpIndexPrevClosed() {
        try {
            // delete the old file whenever there is a dump
            MarketDataStore.getSharedInstance().deleteFiles(iListenerPort + "_ipc.dat");
            System.out.println("Going to dump index previous closed values....");
            // Logs the market status and trade count that decide whether previous closes are
            // refreshed.
            LogManager.addToServerLog((MarketDataStore.getSharedInstance().getMarketStatus(Settings.EXCHANGE)+" <IJSX> noOfTrades"+MarketDataStore.getSharedInstance().getMarket(Settings.EXCHANGE).noOfTrades));
            if((MarketDataStore.getSharedInstance().getMarketStatus(Settings.EXCHANGE) == 3) && (MarketDataStore.getSharedInstance().getMarket(Settings.EXCHANGE).noOfTrades > 0)){
           Enumeration enumer = hashIndexes.keys();
           while (enumer.hasMoreElements()) {
               String symbol = enumer.nextElement().toString();
               indexePrevClosed.put(symbol, hashIndexes.get(symbol).indexValue);
               LogManager.addToServerLog("<IJSX> " + symbol + "," + hashIndexes.get(symbol).indexValue);
           }
            }

            // The table is written even when no index values were copied, so the file always
            // reflects the latest contents of the table.
            FileOutputStream out = new FileOutputStream(iListenerPort + "_ipc.dat");
            ObjectOutputStream oObjOut = new ObjectOutputStream(out);
            oObjOut.writeObject(indexePrevClosed);

            out.flush();
            oObjOut.flush();

            out.close();
            out = null;
            oObjOut = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Under the same status 3 and trade count condition, every stock with at least one trade gets
     * today's market date. Stocks without trades keep any date they already had and are logged.
     * The table is written whatever the status.
     */
    public static void dumpLastTradeDates() {
        try {
            System.out.println("Going to dump last Trade Dates values....");
            if((MarketDataStore.getSharedInstance().getMarketStatus(Settings.EXCHANGE) == 3) && (MarketDataStore.getSharedInstance().getMarket(Settings.EXCHANGE).noOfTrades > 0)){
                String date = MarketDataStore.getSharedInstance().getMarketDate(Settings.EXCHANGE);
                Enumeration enumer = hashStocks.keys();
                while (enumer.hasMoreElements()) {
                    String symbol = enumer.nextElement().toString();
                    // A value that is not a Stock throws ClassCastException, which the catch below
                    // prints, and no file is written.
                    Stock stock = (Stock) hashStocks.get(symbol);
                    if (stock.noOfTrades > 0){
                        lastTradeDates.put(symbol, date);
                    }else {
                        LogManager.addToServerLog(date + "<JSX> dump trade date null for " + symbol + " noofTrades = " + stock.noOfTrades );
                    }
                }
            }
            FileOutputStream out = new FileOutputStream(iListenerPort + "_ltd.dat");
            ObjectOutputStream oObjOut = new ObjectOutputStream(out);
            oObjOut.writeObject(lastTradeDates);
            out.flush();
            oObjOut.flush();
            out.close();
            System.out.println(" End dumping trade dates.... ");
            out = null;
            oObjOut = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live index table that the shutdown hook writes back.
     */
    public static Hashtable<String, Index> getIndexesHash() {
        return hashIndexes;
    }

    /**
     * Returns the live table of previous close values, keyed by index symbol.
     */
    public static Hashtable<String, Float> getIndexePrevClsHash() {
        return indexePrevClosed;
    }

    /**
     * Returns the live symbol-to-date table that dumpLastTradeDates updates and writes.
     */
    public static Hashtable<String, String> getLastTradeDatesHash() {
        return lastTradeDates;
    }
}
