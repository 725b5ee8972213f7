/*
 * Keeps a static connection to the price database alive from a Runnable loop that checks it every
 * second and reopens it when the flag is down. Each successful openConnection prepares one
 * stock-report call that getCheckStockReports hands out.
 */
package com.pelrivo.regional.alertmanager.db;

import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;

public class DBConnectorSP implements Runnable {
    static boolean g_oDBOK = false;
    private static Connection g_oConnectionSP;

    private static CallableStatement g_oCheckStockReports;

    /**
     * Opens once on entry, then loops with no exit; a null connection makes isClosed throw, which
     * clears the flag for a retry.
     */
    public void run() {
        ThreadCounter.count++;
        openConnection();
        while (true) {
            if (!g_oDBOK) {
                System.out.println("SP DB Connection Failed...  Trying to Reconnect....");
                openConnection();
            }
            try {
                if (g_oConnectionSP.isClosed()) {
                    g_oDBOK = false;
                    close();
                }
            } catch (Exception ex) {
                System.out.println("Error at run in DBConnectorSP : " + ex.toString());
                g_oDBOK = false;
            }
            sleepThread(1000);
        }
    }

    public static void close() {
        try {
            g_oConnectionSP.close();
            System.out.println("SP DataBase Disconnected...");
        } catch (Exception e) { }
    }

    private static void sleepThread(int t) {
        try {
            Thread.sleep(t);
        } catch (Exception e) { }
    }

    public static void openConnection() {
        try {
            // Raised before the attempt and lowered by the catch on any failure, including a
            // missing driver.
            g_oDBOK = true;
            Class.forName(Settings.PriceDatabaseDriver);
            g_oConnectionSP = DriverManager.getConnection(Settings.priceDBURL, Settings.priceDBUser, Settings.priceDBPassword);
            g_oCheckStockReports = g_oConnectionSP.prepareCall("{call ALERT_CHECK_SR(?,?,?,?)}");
            System.out.println("DataBase Connected ..DBconnectorSP");
        } catch (Exception e) {
            g_oDBOK = false;
            System.out.println(" Error @ opening connection to SP -" + e.toString());
        }
    }


    /**
     * Returns null until the first successful open, and after a reconnect returns the call
     * prepared on the new connection.
     */
    public static CallableStatement getCheckStockReports() {
        return g_oCheckStockReports;
    }

}
