/*
 * Polls the database for alerts stored since the last check and loads them into the matching
 * in-memory Exchange. run sleeps for AlertManager.WAIT_TIME, fetches and adds the new alerts, then
 * moves the shared LAST_CHECK_TIME mark forward.
 */
package com.pelrivo.regional.alertmanager.listeners;

import com.pelrivo.regional.alertmanager.AlertManager;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.alertmanager.db.DBConnector;
import com.pelrivo.regional.alertmanager.exchange.Exchange;
import com.pelrivo.regional.alertmanager.sender.Sender;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.pelrivo.regional.system.ThreadCounter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DBAlertChecker extends Thread implements AlertConstants {

    /**
     * Changed in place with setTime, so it must already hold a Timestamp before this thread runs.
     */
    public static Timestamp LAST_CHECK_TIME;
    private HashMap repositories;
    private DBConnector dbConnector;
    private Sender sender;

    public DBAlertChecker(HashMap repositories, DBConnector dbConnector) {
        this.repositories = repositories;
        this.dbConnector = dbConnector;
        sender = Sender.getInstance();
    }

    public void run() {

        ThreadCounter.count++;
        Date currentTime; 

        for (; ;) {
            try {

                sleepThread(AlertManager.WAIT_TIME);

                // The time is taken before the fetch, so the next window starts no later than the
                // moment this fetch began.
                currentTime = new Date();
                addNewWebAlerts();

                // Reached only when the fetch and the adds did not throw, so a failed pass leaves
                // the mark unchanged and the same window is read again.
                LAST_CHECK_TIME.setTime(currentTime.getTime());

            } catch (Exception e) {
            }
        }
    }

    private void addNewWebAlerts() {

        ArrayList alertList = dbConnector.getAllAlerts((short) 1, LAST_CHECK_TIME);
        AlertFrame frame;
        String sexchange;
        Exchange exchange;

        for (int i = 0; i < alertList.size(); i++) {
            frame = (AlertFrame) alertList.get(i);
            sexchange = frame.getExchange();
            exchange = (Exchange) repositories.get(sexchange);
            // Alerts whose exchange is not in the map are skipped.
            if (exchange != null) {
                exchange.addAlert(frame);
            }

            frame = null;
            sexchange = null;
            exchange = null;
        }

        frame = null;
        sexchange = null;
        exchange = null;

    }    

    /**
     * Resends each frame in the resend store with flag 1 when more than WAIT_TIME has passed since
     * its last send. sendTime is reset first, so the frame waits a full period before its next
     * try, and an exception on one frame moves on to the next.
     */
    private void addSentFailedMessgaes() {
        AlertFrame frame = null;
        for (int i = 0; i < AlertManager.alertStore.resendAlerts.size(); i++) {
            try {
                frame = (AlertFrame) AlertManager.alertStore.resendAlerts.get(i);
                if (frame != null) {
                    if (System.currentTimeMillis() - frame.sendTime > AlertManager.WAIT_TIME) {
                        frame.sendTime = System.currentTimeMillis();
                        sender.send(frame, 1);
                    }
                }
            } catch (Exception e) {
            }

            frame = null;
        }

        frame = null;
    }

    private void sleepThread(long iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }
}
