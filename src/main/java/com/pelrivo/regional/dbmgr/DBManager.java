package com.pelrivo.regional.dbmgr;

import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.conmgr.ConsoleListener;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.xremote.remote.RemoteConsoleListener;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class DBManager extends PelrivoServer {

    private int dataManagerPort = 0;

    public DBManager() {
        init();
        this.createThreads();
    }

    private void createThreads() {
        getPriceDB();

        new FrameAnalyser();

        //start Net mon
        if (Settings.netMonEnabled) {
            NetMonConnectorNew.getInstance().init("DBMGR");
        }

        //start the connection
        Pelrivo.getSharedInstance().serverRConnector = new ServerConnector(Settings.getString("SERVER_IP").split(","), dataManagerPort, "DATAMANAGER", Settings.CLIENT_TIMEOUT, 1, null);
        new RestartTimer();

        //start GUI
        if (Settings.OS == 0) {
            new GUIManager();
        }

        //Open the Remote Console Listener 
        if (Settings.REMOTE_CONSOLE_ENABLE == true) {
            new RemoteConsoleListener(Settings.REMOTE_CONSOLE_PORT, Settings.CLIENT_TIMEOUT, true);
        }
        
        new ConsoleListener();
    }

    private void init() {
        Settings.server = 9;
        Settings.isExchangeFeed = false;
        Settings.forSattelite = false;
        Settings.isBackOfficeServer = true;
        Settings.CLIENT_TIMEOUT = 30000;
        Settings.currentDBUpdateOption = Settings.REMOTE_DBMGR_LEVEL_4;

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

        new LogManager(false);
        //start of configuration reading
        Settings.Load("./config/dbmanager.ini");
        LogManager.createServerLogFile("DBM");
        LogManager.createClientLogFile("DBM");
        LogManager.createDBLogFile("DBM");

        Settings.serverName = Settings.getString("SERVER_NAME");

        Settings.downhour = Settings.getInt("DOWN_HOUR");
        Settings.downminutes = Settings.getInt("DOWN_MINUTES");
        Settings.uphour = Settings.getInt("UP_HOUR");
        Settings.upminutes = Settings.getInt("UP_MINUTES");

        Settings.PriceDatabaseDriver = Settings.getString("PRICE_DB_DRIVER");
        Settings.priceDBURL = Settings.getString("PRICE_DB_URL");
        Settings.priceDBUser = Settings.getString("PRICE_DB_USER");
        Settings.priceDBPassword = Settings.getString("PRICE_DB_PASSWORD");
        dataManagerPort = Settings.getInt("DATAMANAGER_PORT");
        Settings.DEFAULT_EXCHANGE = Settings.getString("DEFAULT_EXCHANGE");
        //Content Db
        Settings.contentDatabaseDriver = Settings.getString("CONTENT_DB_DRIVER");
        Settings.contentDBURL = Settings.getString("CONTENT_DB_URL");
        Settings.contentDBUser = Settings.getString("CONTENT_DB_USER");
        Settings.contentDBPassword = Settings.getString("CONTENT_DB_PASSWORD");

        Settings.isOraclePriceDB = Settings.PriceDatabaseDriver.indexOf("OracleDriver") > 1;
        if ((Settings.isOraclePriceDB)) {
            System.out.println("Oracle DB Manager");
            Settings.isOracleDriver = true;
        }

        if ((Settings.contentDatabaseDriver.indexOf("OracleDriver") > 1)) {
            Settings.isOracleContentDB = true;
            System.out.println("Connecting to the Oracle Content DB");
        }
        Settings.machineIP = Settings.getString("MACHINE_IP");

        Settings.netMonEnabled = Settings.getInt("NET_MON_ENABLED") == 1;
        Settings.REMOTE_CONSOLE_ENABLE = Settings.getInt("REMOTE_CONSOLE_ENABLE") == 1;

        System.out.println(" REMOTE_CONSOLE_ENABLE = " + Settings.REMOTE_CONSOLE_ENABLE);
        if (Settings.REMOTE_CONSOLE_ENABLE == true) {
            Settings.REMOTE_CONSOLE_PORT = Settings.getInt("REMOTE_CONSOLE_PORT");
        }

        Settings.dbValidationInterval = Settings.getIntSafeWithDefaultValue("DB_VALIDATION_INTERVAL", Settings.dbValidationInterval);

        //end of configuration reading

        Pelrivo.getSharedInstance().setServer(this);

        addExitThread();

        MarketDataStore.getSharedInstance().setFullOrderBookBasedExchange(Settings.getString("FULL_ORDERBOOK_BASED_EXCHANGES"));
        MarketDataStore.getSharedInstance().loadExchangeDataStores();
        MarketDataStore.getSharedInstance().loadExchangeDetails();
        MarketDataStore.getSharedInstance().loadNonDefaultExchangeData(true);
    }

    @Override
    public String getAuthenticationString() {
        // tag \u0002 value, fields separated by \u001c
        return "20" + "\u0002" + Settings.serverName + "\u001c" +
                22 + "\u0002" + Settings.sessionID + "\u001c" +
                23 + "\u0002" + Settings.serverVersion + "\u001c" +
                24 + "\u0002" + 9 + "\u001c" +
                25 + "\u0002" + "AUTH_SECRET_PLACEHOLDER";
    }

    public static void main(String args[]) {
        new DBManager();
    }

    private static void addExitThread() {
        Thread t = new Thread() {

            @Override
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
                ;
                if (Settings.isRestarting) {
                    Pelrivo.runRestart();
                    Settings.isRestarting = false;
                }
            }
        };
        Runtime.getRuntime().addShutdownHook(t);
    }
}
