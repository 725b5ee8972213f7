/*
 * A worker thread that drains a shared queue of alert frames and applies each one according to its
 * type string: add, update, delete, "DS", history request or path setup. It keeps in-memory alert
 * data in the per-exchange repositories and writes changes through DBConnector. It records each
 * added frame in the static alertMap, keyed by client alert ID, so that later update and delete
 * frames can find it. A frame that fails is pushed back onto the same queue until its try count
 * reaches AlertFrame.NO_OF_TRIES. Confirmations are sent through AlertManager.sendToCM.
 */
package com.pelrivo.regional.alertmanager.listeners;

import com.pelrivo.regional.alertmanager.AlertException;
import com.pelrivo.regional.alertmanager.AlertManager;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.alertmanager.db.DBConnector;
import com.pelrivo.regional.alertmanager.exchange.Exchange;
import com.pelrivo.regional.alertmanager.util.Common_Functions;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.pelrivo.regional.data.AlertData;
import com.pelrivo.regional.system.ThreadCounter;
import com.objectspace.jgl.Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AlertQueueListener extends Thread implements AlertConstants {
    private Queue listentQueue;
    private HashMap repositaries;
    private DBConnector dbConnector;
    /**
     * This is set only by a "REQPATH" frame, after the AlertManager path and IDs have been
     * assigned.
     */
    public static boolean g_bIsGotPath = false;
    
    /**
     * The map is static, so every listener instance shares it. Entries are added only in the add
     * branch and are read by the update and delete branches.
     */
    public static HashMap alertMap = new HashMap();

    public AlertQueueListener(Queue listentQueue, HashMap repositaries) {
        this.listentQueue = listentQueue;
        this.repositaries = repositaries;
        dbConnector = DBConnector.getInstance();
    }

    public void run() {
        System.out.println("I am running (AlertQueueListener)" + this);

        AlertFrame currentFrame = null;
        int count = 0;
        ThreadCounter.count++;

        // The loop never exits, so this thread runs for the life of the process.
        while (true) {
            try {
                currentFrame = (AlertFrame) listentQueue.pop();
                if (currentFrame != null) {
                    // A false result counts as one try. For example, with a limit of 3 and a count
                    // starting at 0, a frame that keeps failing is processed 3 times and then
                    // dropped.
                    if (!processalertFrame(currentFrame)) {
                        currentFrame.no_of_tries++;
                        if (currentFrame != null && currentFrame.no_of_tries < AlertFrame.NO_OF_TRIES) {
                            listentQueue.push(currentFrame);
                        }
                    }
                    // The frame is cleared here so that the finally block, which requeues any
                    // frame still held, does not count or push it a second time.
                    currentFrame = null;
                }
            } catch (Exception e) {
            } finally {
                // a frame still held here failed with an exception, so it is queued again while tries remain
                if (currentFrame != null) {
                    currentFrame.no_of_tries++;
                    if (currentFrame.no_of_tries < AlertFrame.NO_OF_TRIES) {
                        listentQueue.push(currentFrame);
                    }
                }
                currentFrame = null;
            }


            // The 2-second pause comes after every 100 loop passes, whether or not a frame was
            // popped.
            if (++count >= 100) {
                sleepThread(2000);
                count = 0;
            }
        }
    }

    private void sleepThread(int iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

    /**
     * The result is true when the frame is finished and false when it should be retried. An
     * AlertException thrown here propagates to run, where the finally block requeues the frame.
     */
    private boolean processalertFrame(AlertFrame aFrame) throws AlertException {

        System.out.println("ProcessAlertFrame : " + aFrame.getType() + " " + aFrame.getExchange() + " " +aFrame.getLogingID());

        String TYPE = aFrame.getType();

        Exchange exchange = null;
        AlertFrame bFrame = null;
        AlertData business = null;
        
        ArrayList alertHistory = null;
        AlertFrame alertFrame = null;
        
        String stSym = null;
        String[] st = null;
        
        boolean bRetValue = false;
        
        if ("A".equals(TYPE)) {
            exchange = getExchange(aFrame.getExchange());
            if (exchange != null) {
                // A fresh server ID and insert date are assigned on every attempt, including
                // retries.
                aFrame.setServer_Alert_ID(Common_Functions.getAlertID());
                aFrame.setdInsertDate(AlertFrame.getDate(new Date()));
                if (exchange.addAlert(aFrame.getDataType(), aFrame.getAlertDesc(), aFrame.getSymbol())) {
                    try {
                        dbConnector.Insert_Update_Alert(aFrame);
                    } catch (AlertException e) {
                        // An alert that was not stored leaves memory too, so a retry of the frame, which
                        // adds it under a new server ID, leaves no copy behind.
                        exchange.getAlertData(aFrame.getDataType(), aFrame.getSymbol()).removeAlert(aFrame.getServer_Alert_ID());
                        throw e;
                    }
                    // The frame is stored in the map only after the database write succeeds. Its
                    // triggered value is zeroed before the confirmation is sent.
                    alertMap.put(aFrame.getClient_Alert_ID(), aFrame);
                    aFrame.setTriggered_Value(0);
                    sendMsgConfirmation(aFrame);
                    bRetValue = true;
                } else {
                    System.out.println("Exchange Add Alert failed");
                    bRetValue = false;
                }
            } else {
                System.out.println("Exchange is null");
                // An unknown exchange returns true, so the frame is dropped rather than retried.
                bRetValue = true;
            }
        } else if ("U".equals(TYPE)) {
            // The update takes the exchange, data type, symbol and server ID from the stored add
            // frame, not from the incoming frame.
            bFrame = (AlertFrame) alertMap.get(aFrame.getClient_Alert_ID());
            business = null;
            
            if (bFrame != null) {
                exchange = getExchange(bFrame.getExchange());
                business = exchange.getAlertData(bFrame.getDataType(), bFrame.getSymbol());

                if (business != null) {
                    aFrame.setServer_Alert_ID(bFrame.getServer_Alert_ID());
                    aFrame.setdInsertDate(AlertFrame.getDate(new Date()));
                    business.updateAlert(aFrame.getAlertDesc());
                    // If this write throws, the in-memory description has already changed, and the
                    // frame is requeued by run.
                    dbConnector.Insert_Update_Alert(aFrame);
                    aFrame.setTriggered_Value(0);
                    sendMsgConfirmation(aFrame);
                    bRetValue = true;
                } else {
                    bRetValue = false;
                }
            } else {
                bRetValue = false;
            }
        } else if ("D".equals(TYPE)) {
            
            // A delete always removes the database row and sends a confirmation. The in-memory
            // alert is removed only when both the stored frame and its alert data are found.
            bFrame = (AlertFrame) alertMap.get(aFrame.getClient_Alert_ID());
            business = null;

            if (bFrame != null) {
                exchange = getExchange(bFrame.getExchange());
                business = exchange.getAlertData(bFrame.getDataType(), bFrame.getSymbol());

                if (business != null) {
                    business.removeAlert(bFrame.getServer_Alert_ID());
                    dbConnector.deleteAlert(aFrame.getClient_Alert_ID());
                    aFrame.setTriggered_Value(0);
                    sendMsgConfirmation(aFrame);
                    bRetValue = true;
                } else {
                    dbConnector.deleteAlert(aFrame.getClient_Alert_ID());
                    aFrame.setTriggered_Value(0);
                    sendMsgConfirmation(aFrame);
                    bRetValue = true;
                }
            } else {
                dbConnector.deleteAlert(aFrame.getClient_Alert_ID());
                aFrame.setTriggered_Value(0);
                sendMsgConfirmation(aFrame);
                bRetValue = true; 
            }
        } else if ("DS".equals(TYPE)) {
            
            AlertManager.removeAlert(aFrame);
            bRetValue = true;
        } else if ("RH".equals(TYPE)) {

            // Each stored history entry is sent back as its own confirmation message.
            alertHistory = dbConnector.getAlertHistory(aFrame.getLogingID());

            for (int i = 0; i < alertHistory.size(); i++) {
                alertFrame = (AlertFrame) alertHistory.get(i);
                sendMsgConfirmation(alertFrame);
            }
            alertHistory = null;
            bRetValue = true;
        } else if ("REQPATH".equals(TYPE)) {
            stSym = aFrame.getSymbol();
            st = stSym.split("\\.");
            AlertManager.AM_PATH = st[0];
            AlertManager.AM_ID = st[1];
            st = AlertManager.AM_PATH.split("\u001e");
            AlertManager.CM_ID = st[0];
            g_bIsGotPath = true;
            
            stSym = null;
            st = null;
            bRetValue = true;
        } else {
            // An unrecognised type returns false, so the frame is retried until its try limit is
            // reached.
            bRetValue = false;
        }
        
        TYPE = null;
        exchange = null;
        bFrame = null;
        business = null;
        alertHistory = null;
        alertFrame = null;
        stSym = null;
        st = null;

        return bRetValue;

    }

    public void sendMsgConfirmation(AlertFrame inMsg) {
        // The path is refreshed from the login ID before sending. A frame with no CM ID is
        // silently not sent.
        inMsg.setPath(DBConnector.getInstance().getUserTWPath(inMsg.getLogingID()));
        String cmID = inMsg.getCMID();
        if (cmID != null) {
            AlertManager.getSharedInstance().sendToCM(cmID, inMsg.getMsgString());
        }
        
        cmID = null;
    }   

    private Exchange getExchange(String exchengecode) {
        // Returns null for an exchange code that is not in the repositories.
        return (Exchange) repositaries.get(exchengecode);
    }
}
