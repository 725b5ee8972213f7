/*
 * Keeps a static connection to the SMM database alive from a Runnable loop that checks it every
 * second and reopens it whenever the flag is down. openConnection prepares two shared calls.
 * createStatement hands out plain statements on whatever connection is current, which
 * DBConnector.getUserTWPath relies on.
 */
package com.pelrivo.regional.alertmanager.db;

import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class DBConnectorSMM implements Runnable {
    static boolean g_oDBOK = false;
    private static Connection g_oConnectionSP;

    public static CallableStatement g_oGet_Login_Name;
    public static CallableStatement g_oGet_User_Path;


    /**
     * Opens once on entry, then loops with no exit, so the counter incremented here is never
     * decremented.
     */
    public void run() {
        ThreadCounter.count++;
        openConnection();
        while (true) {
            if (!g_oDBOK) {
                System.out.println("SMM DB Connection Failed...  Trying to Reconnect....");
                openConnection();
            }
            try {
                // If the connection is still null after a failed open, isClosed throws. The catch
                // then clears the flag and the next round retries.
                if (g_oConnectionSP.isClosed()) {
                    g_oDBOK = false;
                    close();
                }
            } catch (Exception ex) {
                System.out.println("Error at run in DBConnectorSMM : " + ex.toString());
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
            // The flag is raised before the attempt, so the catch below is what lowers it on any
            // failure.
            g_oDBOK = true;
            Class.forName(Settings.SMMDatabaseDriver);
            g_oConnectionSP = DriverManager.getConnection(Settings.smmDBURL, Settings.smmDBUser, Settings.smmDBPassword);
            g_oGet_Login_Name = g_oConnectionSP.prepareCall("{call PELRIVO_SMM.AM_GET_USER_LOGIN_NAME(?,?)}");
            g_oGet_User_Path = g_oConnectionSP.prepareCall("{call PELRIVO_SMM.SMS_GET_TW_PATH(?,?)}");
            System.out.println("DataBase Connected ..DBconnectorSMM");
        } catch (Exception e) {
            g_oDBOK = false;
            System.out.println(" Error @ opening connection to SMM -" + e.toString());
        }
    }


    /**
     * Throws NullPointerException if no connection has been opened yet.
     */
    public static Statement createStatement() throws Exception {
        return g_oConnectionSP.createStatement();
    }

}
