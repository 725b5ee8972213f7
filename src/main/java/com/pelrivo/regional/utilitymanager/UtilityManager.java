/*
 * Starts the utility manager process. The constructor first fixes global settings, loads the
 * configuration file and opens the logs, and only then starts the worker threads, so every thread
 * sees the port, server name and database settings already loaded.
 */
package com.pelrivo.regional.utilitymanager;

import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.RestartTimer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;

import java.util.TimeZone;

/**
 * The main class of the Utility Manager
 */

public class UtilityManager extends PelrivoServer
{

    private int umPort = 0;

    /**
     * Errors during construction are swallowed; any threads already started keep the process
     * alive.
     */
    public static void main(String args[]) {
        try {
            new UtilityManager();
        } catch (Exception e) {
        }
    }// end main()

    public UtilityManager() {
        init();
        createThreads();
    }

    private void init() {
        Settings.server = 26;
        Settings.isExchangeFeed = false;
        Settings.forSattelite = false;
        Settings.isBackOfficeServer = true;
        Settings.CLIENT_TIMEOUT = 30000;
        // Sets GMT as the default for every date and timestamp conversion in the process,
        // including the news reader's formatter.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT")); // force time to GMT
        Pelrivo.getSharedInstance().setServer(this);
        new LogManager(false);
        // Must come before the getString and getInt reads below, which take their values from this
        // file.
        Settings.Load("./config/utilitymanager.ini");
        LogManager.createServerLogFile("UM");
        LogManager.createClientLogFile("UM");
        umPort = Settings.getInt("UTILITY_MANAGER_PORT");
        Settings.serverName = Settings.getString("SERVER_NAME");
        Settings.contentDatabaseDriver = Settings.getString("CONTENT_DB_DRIVER");
        Settings.contentDBURL = Settings.getString("CONTENT_DB_URL");
        Settings.contentDBUser = Settings.getString("CONTENT_DB_USER");
        Settings.contentDBPassword = Settings.getString("CONTENT_DB_PASSWORD");
        // Each extractor is enabled only when its configured value is exactly 1.
        Settings.isExtractInsiderTradesInUM = Settings.getInt("ExtractInsiderTrades") == 1;
        Settings.isExtractResearchMaterialInUM = Settings.getInt("ExtractResearchMaterial") == 1;
        Settings.isExtractFinancialCalendarInUM = Settings.getInt("ExtractFinancialCalendar") == 1;
        Settings.isExtractNewsInUM = Settings.getInt("ExtractNews") == 1;
        Settings.isExtractAnnouncementInUM = Settings.getInt("ExtractAnnouncements") == 1;
        Pelrivo.getSharedInstance().setServer(this);
        addExitThread();
    }

    private void createThreads() {
        // Each of these threads starts in its own constructor, so the local references are not
        // needed to keep them running.
        RestartTimer rTimer = new RestartTimer();
        UMConsoleListner umConsoleListner = new UMConsoleListner();
        // The value 5 is passed to Server as its path argument.
        UMSocketListner socketListner = new UMSocketListner(umPort, Settings.serverName, 5);
        UMPusher umPusher = new UMPusher();
        if (Settings.isExtractInsiderTradesInUM) {
            new InsiderTradeLoader(1000);
        }
        if (Settings.isExtractFinancialCalendarInUM) {
            new FinancialCalendarLoader(1000);
        }
        if (Settings.isExtractResearchMaterialInUM) {
            new ResearchMaterialLoader(1000);
        }
        if (Settings.isExtractNewsInUM) {
            new UMNewsReader();
        }
        if (Settings.isExtractAnnouncementInUM) {
            new UMAnnouncementReader();
        }
        // Clearing these locals does not stop the threads already started.
        rTimer = null;
        umConsoleListner = null;
        socketListner = null;
    }
    

    /**
     * Registers a shutdown hook whose body does nothing, so no work is done at exit.
     */
    private void addExitThread(){
        Thread t = new Thread(){
            public void run(){                
            }
        };
        Runtime.getRuntime().addShutdownHook(t);
    }
}//end class
