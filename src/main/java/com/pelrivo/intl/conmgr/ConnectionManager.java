/*
 * Runs the international connection manager. The constructor first writes process-wide Settings
 * flags and loads the ini file, then builds the client-facing servers, the upstream realtime
 * connector and the request manager. This order matters, because createThreads reads ports and the
 * server IP list that only exist after Settings.Load. Realtime client authentication is passed on
 * to the shared SubscriptionManager.
 */
package com.pelrivo.intl.conmgr;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.Pusher;
import com.pelrivo.regional.common.Server;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.SubscriptionManager;
import com.pelrivo.regional.utils.LogManager;

public class ConnectionManager extends PelrivoServer {


    public ConnectionManager() {
        init();
        createThreads();
    }

    /**
     * setServer registers this instance before any configuration is read. Settings.Load must come
     * before every getString and getInt call below, or those calls would read unloaded values. The
     * log files are created after the load.
     */
    private void init() {
        Settings.server = 14;
        Pelrivo.getSharedInstance().setServer(this);
        Settings.isExchangeFeed = false;
        Settings.isExchangeFeed = false;
        Settings.forSattelite = false;
        Settings.isAuthenticatingServer = true;
        Settings.isInternationalServer = true;
        Settings.CLIENT_TIMEOUT = 60000;
        LogManager logManager = new LogManager(false);
        Settings.Load("./config/intlcm.ini");
        LogManager.createServerLogFile("intlcm");
        LogManager.createClientLogFile("intlcm");
        Settings.serverName = Settings.getString("SERVER_ID");
        Settings.uphour = Settings.getInt("UP_HOUR");
        Settings.downhour = Settings.getInt("DOWN_HOUR");
        Settings.downminutes = Settings.getInt("DOWN_MINUTES");
        Settings.upminutes = Settings.getInt("UP_MINUTES");
        Settings.serverRTPort = Settings.getInt("SERVER_REALTIME_PORT");
        Settings.serverBLPort = Settings.getInt("SERVER_BACKLOG_PORT");
        Settings.clientRTPort = Settings.getInt("CLIENT_REALTIME_PORT");
        Settings.clientBLPort = Settings.getInt("CLIENT_BACKLOG_PORT");
    }

    /**
     * None of the created objects is kept in a field; only rtConnector is passed on, to
     * RequestManager. SERVER_IP may hold several comma-separated addresses, which are given to the
     * connector as an array.
     */
    private void createThreads() {
        Pusher pusher = new Pusher();
        RestartTimer restartTimer = new RestartTimer();
        Server rtServer = new Server(Settings.clientRTPort, "REAL_TIME_SERVER",
                1);
        Server blServer = new Server(Settings.clientBLPort, "BACK_LOG_SERVER",
                2);
        RealTimeConnector rtConnector = new RealTimeConnector(
                Settings.getString("SERVER_IP").split(","), Settings.serverRTPort, "Realtime Connector ", Settings.CLIENT_TIMEOUT);
        new RequestManager(rtConnector);
    }

    public static void main(String[] args) {
        ConnectionManager connectionManager = new ConnectionManager();
    }


    /**
     * This method only echoes the raw frame when console output is enabled. The actual check is
     * done by SubscriptionManager.authenticateINTLClient, with true as the third argument.
     */
    @Override
    public void authenticateRealtimeConnection(String sFrame, Client client) {

        if(Settings.isConsoleOutEnabled) {
            System.out.println("Authenticate : " + sFrame);

        }
        if (sFrame == null) { //Not Authenticated
            client.close("Authentication Frame is NULL");
        }

        SubscriptionManager.getSharedInstance().authenticateINTLClient(sFrame, client, true);

    }
}
