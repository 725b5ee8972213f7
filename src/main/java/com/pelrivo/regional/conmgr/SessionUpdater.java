/*
 * Runs as a thread that refreshes every registered session id in the SMM database every 30 seconds
 * by calling SMM_UPDATE_SESSION. addSession and removeSession change the set that updateSessions
 * walks on each pass. The constructor is public and starts its own thread, so each new instance
 * runs separately from the one getSharedInstance keeps.
 */
package com.pelrivo.regional.conmgr;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.ThreadCounter;

import java.sql.CallableStatement;
import java.util.Enumeration;
import java.util.Hashtable;

public class SessionUpdater extends Thread {
    private static SessionUpdater self = null;
    /**
     * Each id is stored as both key and value; a Hashtable rejects null, so addSession(null)
     * throws NullPointerException.
     */
    private Hashtable sessions = null;

    /**
     * Constructs a new SessionUpdater
     */
    public SessionUpdater() {
        sessions = new Hashtable();
        this.setPriority(Thread.NORM_PRIORITY);
        start();
    }

    public static SessionUpdater getSharedInstance() {
        if (self == null) {
            self = new SessionUpdater();
        }
        return self;
    }

    /**
     * adds a new session id to the system for monitering session id life
     *
     * @param sSessionID - Session ID
     */
    public void addSession(String sSessionID) {
        sessions.put(sSessionID, sSessionID);
    }

    /**
     * Stop SEssion monitering
     * @param sSessionID - Session ID
     */
    public void removeSession(String sSessionID) {
        sessions.remove(sSessionID);
    }

    /**
     * will run the thread. SessionUpdater service
     */
    public void run() {
        ThreadCounter.count++;
        boolean isActive = true;
        try {
            // Nothing sets isActive to false, and updateSessions and sleepThread catch their own
            // exceptions, so the loop keeps running.
            while (isActive) {
                updateSessions();
                sleepThread(30 * 1000);
            }
        } catch (Exception e) {
        }
        ThreadCounter.count--;
    }

    /**
     * update all session last active times
     */

    private void updateSessions() {
        Enumeration enumerator = null;
        String session = null;
        try {
            // Any exception stops the rest of this pass only; the next pass starts again from the
            // first session.
            enumerator = sessions.elements();
            while (enumerator.hasMoreElements()) {
                session = (String) enumerator.nextElement();
                if (session == null) {
                    continue;
                }
                updateSession(session);
                session = null;
            }
        } catch (Exception e) {
        }
        session = null;
        enumerator = null;
    }

    private void updateSession(String sSessionID) {
        // A connector and a new callable statement are obtained for each session on each pass.
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getSMMDB();
        CallableStatement call = null;

        try {
            call = dbConnector.getCallableStatement("{call SMM_UPDATE_SESSION(?)}");
            call.setString(1, sSessionID);
            call.execute();
        } catch (Exception e) {
        } finally {
            try {
                // If getCallableStatement failed, call is null and the resulting exception is
                // swallowed here.
                call.close();
            } catch (Exception e) {
            }
            dbConnector = null;
            call = null;
        }
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }
}
