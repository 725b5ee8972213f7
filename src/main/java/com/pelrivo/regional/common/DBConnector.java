/*
 * Keeps one JDBC connection alive on a dedicated thread. The constructor starts the thread and
 * blocks until the first connection succeeds. Every Settings.dbValidationInterval ms, run either
 * connects, when the flag is down, or runs a trivial query to validate the connection. Any
 * validation failure calls resetConnection, which closes and clears the connection so the next
 * cycle reconnects. getConnection and getCallableStatement wait in 100 ms steps until connected,
 * so callers never see a disconnected state. Connection success sets Settings.isSafeModeTriggerred
 * to false and failure sets it to true.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;

import oracle.jdbc.driver.OracleConnection;

public class DBConnector extends Thread {
    /**
     * These fields are volatile because they are written by the connector thread and read by
     * caller threads waiting in the polling loops.
     */
    private volatile Connection conn;  //Connection Object
    private volatile boolean isConnected = false;    //Keeps if Connection is established with the database
    private boolean isOracleConnector = false;

    private String sClassName;
    private String sDBURL;
    private String sDBUser;
    private String sDBPwd;
    private String sDBDescription;

    private Hashtable callStmts;

    /**
     * The statement is prepared while holding the connection's monitor, so concurrent callers
     * prepare statements one at a time on the shared connection.
     */
    public CallableStatement getCallableStatement(String stmt) throws Exception {
        while (!isConnected())
            sleepThread(100);
        CallableStatement cStmt;
        synchronized (conn) {
            cStmt = conn.prepareCall(stmt);
            cStmt.setQueryTimeout(10);//Throws Exception if Query does not get result within 10 sec
        }
        return cStmt;
    }

    /**
     * The constructor does not return until initializeDBConnection has succeeded at least once; if
     * the database stays unreachable, the creating thread waits indefinitely.
     */
    public DBConnector(String className, String desc, String URL, String user, String pwd, boolean isOracle) {
        isConnected = false;
        conn = null;
        callStmts = new Hashtable();

        sClassName = className;
        sDBURL = URL;
        sDBUser = user;
        sDBPwd = pwd;
        sDBDescription = desc;
        isOracleConnector = isOracle;

        this.setPriority(Thread.MAX_PRIORITY - 2);
        start();
        while (!isConnected())
            sleepThread(100);
    }

    public String toString() {
        return "DBConnector created for " +
                sDBDescription +
                "\nDriver : " + sClassName +
                "\nURL : " + sDBURL +
                "\nUser : " + sDBUser;
    }

    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        try {
            while (isActive) {
                if (!isConnected) {
                    initializeDBConnection();
                } else {
                    validateConnection();
                }
                // The same interval spaces out both reconnect attempts and validation queries.
                sleepThread(Settings.dbValidationInterval);
            }
        } catch (Exception ex) {
        }
        ThreadCounter.count--;
    }

    private void validateConnection() {
        String sql = null;
        if (isOracleConnector)
            sql = "SELECT 1 FROM DUAL";
        else
            sql = "SELECT 1";

        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeQuery(sql);
            stmt.close();
        } catch (Exception e) {
            resetConnection(e.getMessage());
        }
        sql = null;
        stmt = null;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void resetConnection(String msg) {
        // The isConnected guard makes repeated calls harmless: only the first call after a
        // connection is established closes it and writes the log entry.
        if (isConnected) {
            try {
                conn.close();
            } catch (Exception ex) {
            }
            conn = null;
            isConnected = false;
            callStmts.clear();
            LogManager.addToDBLog("<DBConnector> " + sDBDescription + " Reset... : " + msg);
        }
    }

    public Connection getConnection() {
        while (!isConnected())
            sleepThread(100);
        return conn;
    }

    private void initializeDBConnection() {
        try {
            LogManager.addToServerLog("Trying to Connect to " + sDBDescription);
            // The driver class is loaded and registered again on every connection attempt.
            DriverManager.registerDriver((Driver) (Class.forName(sClassName).newInstance()));
            conn = DriverManager.getConnection(sDBURL, sDBUser, sDBPwd);
            conn.setAutoCommit(true);
            if (isOracleConnector) {
                ((OracleConnection) conn).setImplicitCachingEnabled(true);
                ((OracleConnection) conn).setStatementCacheSize(50);
                LogManager.addToServerLog("getImplicitCachingEnabled() = " + ((OracleConnection) conn).getImplicitCachingEnabled());
                LogManager.addToServerLog("getStatementCacheSize() = " + ((OracleConnection) conn).getStatementCacheSize());
            }
            isConnected = true;
            Settings.isSafeModeTriggerred = false;
            LogManager.addToServerLog(sDBDescription + " Connection Success!");
        } catch (Exception ex) {
            // isConnected is still false at this point, so resetConnection changes nothing here;
            // the lines after it record the failure.
            resetConnection(ex.getMessage());
            isConnected = false;
            Settings.isSafeModeTriggerred = true;
            LogManager.addToServerLog(sDBDescription + " Connection Failed!" + ex.toString());
        }
    }

    private void sleepThread(int i) {
        try {
            // Interruptions and other exceptions during the sleep are ignored, so the caller's
            // wait loop just continues.
            Thread.sleep(i);
        } catch (Exception ex) {
        }
    }
}
