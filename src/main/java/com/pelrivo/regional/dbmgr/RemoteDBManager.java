package com.pelrivo.regional.dbmgr;

import com.pelrivo.regional.common.FrameAnalyser;
import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.datastore.MarketDataStore;
import com.pelrivo.regional.dbmgr.rdbmgr.SymbolMasterWriter;
import com.pelrivo.regional.netmon.NetMonConnectorNew;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class RemoteDBManager extends PelrivoServer {
    private int dataManagerPort = 0;
    private int backlogPort = 0;

    public RemoteDBManager() {
        init();
        createThreads();
    }

    private void createThreads() {
        getPriceDB();
        if (Settings.synchronizeSymbolMaster)
            new SymbolMasterWriter();

        new FrameAnalyser();

        if(Settings.netMonEnabled){
            NetMonConnectorNew.getInstance().init("DBMGR");
        }

        Pelrivo.getSharedInstance().serverRConnector = new ServerConnector(Settings.getString("SERVER_IP").split(","), dataManagerPort, "RDB-R", Settings.CLIENT_TIMEOUT, 1, null);
        if (Settings.synchronizeSymbolMaster) {
            Pelrivo.getSharedInstance().serverBConnector = new ServerConnector(Settings.getString("SERVER_IP").split(","), backlogPort, "RDB-B", 30000, 2, null);
        }

        new RestartTimer();
        if (Settings.OS == 0)
            new GUIManager();
    }

    private void init() {
        Settings.server = 9;
        Settings.isExchangeFeed = false;
        Settings.forSattelite = false;
        Settings.isRemoteServer = true;
        Settings.CLIENT_TIMEOUT = 30000;

        if (System.getProperty("LinuxServer") != null) {
            Settings.OS = 1;
            if (System.getProperty("RedirectOut") != null) {
                try {
                    PrintStream p;
                    p = new PrintStream(new FileOutputStream("cm.out"));
                    System.setOut(p);
                    System.setErr(p);
                    p = null;
                } catch (Exception e) {
                }
            }
        }
        new LogManager(false);
        Settings.Load("./config/dbmanager.ini");
        LogManager.createServerLogFile("DBM");
        LogManager.createClientLogFile("DBM");

        Settings.serverName = Settings.getString("SERVER_NAME");
        Settings.downhour = Settings.getInt("DOWN_HOUR");
        Settings.downminutes = Settings.getInt("DOWN_MINUTES");

        /***Price DB parameters***/
        Settings.PriceDatabaseDriver = Settings.getString("PRICE_DB_DRIVER");
        Settings.priceDBURL = Settings.getString("PRICE_DB_URL");
        Settings.priceDBUser = Settings.getString("PRICE_DB_USER");
        Settings.priceDBPassword = Settings.getString("PRICE_DB_PASSWORD");

        dataManagerPort = Settings.getInt("SCM_REAL_TIME_PORT");
        backlogPort = Settings.getInt("SCM_BACKLOG_PORT");

        Settings.currentDBUpdateOption = Settings.getInt("DB_UPDATE_OPTION");
        Settings.synchronizeSymbolMaster = Settings.getInt("SYNC_SYMBOL_MASTER") == 1;
        Settings.isSQLDBWithSPs = Settings.getInt("IS_SQL_DB_WITH_SPS") == 1;
        Settings.DEFAULT_EXCHANGE = Settings.getString("DEFAULT_EXCHANGE");
        Settings.DBQueryInterval = Settings.getInt("NETMON_DB_QUERY_INTERVAL");
        Settings.isOraclePriceDB = (Settings.PriceDatabaseDriver.indexOf("OracleDriver") > 1);
        if (Settings.isOraclePriceDB) {
            System.out.println("Oracle DB Manager");
        }

        Settings.machineIP = Settings.getString("MACHINE_IP");
        Settings.netMonEnabled = Settings.getInt("NET_MON_ENABLED") == 1;

        Pelrivo.getSharedInstance().setServer(this);
        addExitThread();
        MarketDataStore.getSharedInstance().setFullOrderBookBasedExchange(Settings.getString("FULL_ORDERBOOK_BASED_EXCHANGES"));
        MarketDataStore.getSharedInstance().loadExchangeDataStores();
    }

    // fields are separated by 0x1C, each field id and its value by 0x02
    @Override
    public String getAuthenticationString() {
        StringBuilder sbuf = new StringBuilder();

        sbuf.append("20");
        sbuf.append("\u0002");
        sbuf.append(Settings.serverName);
        sbuf.append("\u001c");
        sbuf.append(22);
        sbuf.append("\u0002");
        sbuf.append(Settings.sessionID);
        sbuf.append("\u001c");
        sbuf.append(23);
        sbuf.append("\u0002");
        sbuf.append(Settings.serverVersion);
        sbuf.append("\u001c");
        sbuf.append(24);
        sbuf.append("\u0002");
        sbuf.append(8);
        sbuf.append("\u001c");
        sbuf.append(25);
        sbuf.append("\u0002");
        sbuf.append("SIGNATURE_PLACEHOLDER");

        return sbuf.toString();
    }

    @Override
    public String getBackLogAuthenticationString() {
        StringBuilder sbuf = new StringBuilder();

        sbuf.append("22");
        sbuf.append("\u0002");
        sbuf.append(Settings.sessionID);
        sbuf.append("\u001c");
        sbuf.append(24);
        sbuf.append("\u0002");
        sbuf.append(8);

        return sbuf.toString();
    }

    public static void main(String[] args) {
        new RemoteDBManager();
    }

    private static void addExitThread() {
        Thread t = new Thread() {
            public void run() {

                MarketDataStore.getSharedInstance().dumpExchangeDataStores();
            }
        };
        Runtime.getRuntime().addShutdownHook(t);
    }
}
