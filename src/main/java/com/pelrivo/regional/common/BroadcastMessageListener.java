/*
 * Polls the price database for scheduled broadcast messages on its own thread, which the private
 * constructor starts on the first getInstance call. Each poll calls a stored procedure chosen by
 * Settings.isOracleDriver and turns every row into a six-element string array. It then either
 * forwards the row through sendMsg to the FromServer frame queue, or writes a status code back
 * through updateStatus. A counter calls backupMessages before every twelfth poll and then after
 * every eleven further polls.
 */
package com.pelrivo.regional.common;

import com.pelrivo.regional.data.BroadcastMessage;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BroadcastMessageListener extends Thread {

    private static BroadcastMessageListener instance = null;
    private Format dateFormatter;
    public final static int MSG_TYPE_BILLING = 1;
    public final static int MSG_TYPE_ALL = 2;
    public final static int MSG_TYPE_USER = 3;
    public final static int MSG_TYPE_CM = 4;

    private final static int MSG_DELIVERY_ONCE = 1;
    private final static int MSG_DELIVERY_DAY = 2;
    private int msgBackupCounter = 0;

    /**
     * The first call creates the instance, and because the constructor calls start() it also
     * launches the polling thread; later calls return that same object.
     */
    public static BroadcastMessageListener getInstance() {
        if (instance == null)
            instance = new BroadcastMessageListener();
        return instance;
    }

    private BroadcastMessageListener() {
        // The yyyyMMdd pattern produces an eight-digit number whose numeric order follows calendar
        // order, so getBroadcastMessages can compare it with ExpDate as a plain int.
        dateFormatter = new SimpleDateFormat("yyyyMMdd");
        start();
    }

    public void run() {
        LogManager.addToServerLog("BroadcastMessageListener Thread started");
        while (true) {
            // Tracing the counter from 0: polls 1 to 11 raise it to 11, the check before poll 12
            // resets it and runs backupMessages, and after that it fires again every 11 polls.
            if (msgBackupCounter > 10) {
                msgBackupCounter = 0;
                backupMessages();
            }
            getBroadcastMessages();
            // Thread.sleep takes milliseconds, so Settings.broadcastDelay is the pause between
            // polls in milliseconds.
            sleepThread(Settings.broadcastDelay);
            msgBackupCounter++;
        }

    }

    private void backupMessages() {
    }

    /*
    * Get all the shedule broadcast messages from the db and send to user if needed
    * */
    private void getBroadcastMessages() {
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        ResultSet resultSet = null;
        Date curDate = new Date();
        // This is today's date as an int in the same yyyyMMdd form as ExpDate, computed once per
        // poll.
        int curDateInt = Integer.parseInt(dateFormatter.format(curDate));
        String[] broadcastMessage = null;
        int messageId = 0;
        int expDate = 0;
        int msgType = 0;
        int deliveryType = 0;
        try {
            if (Settings.isOracleDriver) {
                // The Oracle procedure returns its rows through an out cursor parameter read back
                // with getObject(1); the other procedure returns its result set directly from
                // executeQuery.
                call = dbConnector.getCallableStatement("{call SP_NM_READ_BRDCAST_MSG(?)}");
                call.registerOutParameter(1, -10); // Oracle cursor type
                call.executeQuery();
                resultSet = (ResultSet) call.getObject(1);
            } else {
                call = dbConnector.getCallableStatement("{call NM_READ_BROADCAST_MESSAGE()}");
                resultSet = call.executeQuery();
            }
            while (resultSet.next()) {
                // The index layout (0 id, 1 and 2 converted texts, 3 expiry date, 4 destination, 5
                // type) is what the BroadcastMessage constructor receives, and sendMsg reads index
                // 4 for CM messages.
                broadcastMessage = new String[6];
                broadcastMessage[0] = resultSet.getString("MessageId");
                broadcastMessage[1] = UnicodeToNative.getUnicodeString(resultSet.getString("Message_1"));
                broadcastMessage[2] = UnicodeToNative.getUnicodeString(resultSet.getString("Message_2"));
                broadcastMessage[3] = resultSet.getString("ExpDate");
                broadcastMessage[4] = resultSet.getString("DestComp");
                broadcastMessage[5] = resultSet.getString("MsgType");

                // A null or non-numeric MessageId, ExpDate or MsgType throws
                // NumberFormatException. That row is logged and skipped, and the remaining
                // rows are still read in this poll.
                try {
                    messageId = Integer.parseInt(broadcastMessage[0]);
                    expDate = Integer.parseInt(broadcastMessage[3]);
                    msgType = Integer.parseInt(broadcastMessage[5]);
                } catch (NumberFormatException e) {
                    LogManager.addToServerLog("<BroadcastMessageListener> Invalid message row " + e.toString());
                    continue;
                }
                // getInt returns 0 for SQL NULL, which matches neither delivery constant, so such
                // a row is read but neither sent nor updated.
                deliveryType = resultSet.getInt("DeliveryType");

                // Rows delivered once are passed to sendMsg without any expiry check.
                if (deliveryType == MSG_DELIVERY_ONCE) {  //MSG_DELIVERY_ONCE
                    sendMsg(broadcastMessage, msgType);
                } else if (deliveryType == MSG_DELIVERY_DAY) {  //MSG_DELIVERY_DAY
                    // Daily delivery is accepted only for types other than ALL, CM and BILLING;
                    // those three get status 4. For example, a row with msgType 3 and ExpDate
                    // equal to today is sent, while the same row with an earlier ExpDate gets
                    // status 3.
                    if (msgType == MSG_TYPE_ALL || msgType == MSG_TYPE_CM || msgType == MSG_TYPE_BILLING) {
                        LogManager.addToClientLog("<BroadcastMessageListener> Invalid delivery type with msg type");
                        updateStatus(messageId, 4);
                    } else {
                        // The comparison is inclusive, so a message whose ExpDate is today is
                        // still sent.
                        if (expDate >= curDateInt) {
                            sendMsg(broadcastMessage, msgType);
                        } else {
                            LogManager.addToClientLog("<BroadcastMessageListener> Message has expired ");
                            updateStatus(messageId, 3);
                        }
                    }
                }
                broadcastMessage = null;
            }
        } catch (SQLException e) {
            LogManager.addToServerLog("<BroadcastMessageListener> Failed to read broadcast messages " + e.toString());
        } catch (Exception e) {
            // This generic catch also receives exceptions thrown by sendMsg, for example from a
            // null DestComp. Such an exception ends the rest of this poll's rows.
            LogManager.addToServerLog("<BroadcastMessageListener> Failed get callable stmt " + e.toString());
        } finally {
            // If an earlier step failed, resultSet or call may still be null. Each close sits in
            // its own try, so the second close is attempted even when the first throws.
            try {
                resultSet.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                call.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            call = null;
            dbConnector = null;
        }
    }

    /*
    * Send the message to server
    * */
    private void sendMsg(String[] broadcastMessage, int msgType) {
        BroadcastMessage message = null;
        String sFrame = null;
        // A msgType outside 1 to 4 matches no case, so nothing is queued.
        switch (msgType) {
            case MSG_TYPE_BILLING:
            case MSG_TYPE_ALL:
            case MSG_TYPE_USER:
                message = new BroadcastMessage(broadcastMessage);
                sFrame = message.getBroadcastMessage();
                FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
                break;
            case MSG_TYPE_CM://only when this server is the destination
                // A CM message is queued only when DestComp matches this server's name, ignoring
                // case and surrounding spaces. Otherwise it is silently dropped.
                if (Settings.serverName.trim().equalsIgnoreCase(broadcastMessage[4].trim())) {
                    message = new BroadcastMessage(broadcastMessage);
                    sFrame = message.getBroadcastMessage();
                    FromServer.getFrameQueue().add(new ServerMessage(1, sFrame));
                }
                break;
        }
        sFrame = null;
    }

    private void sleepThread(long delay) {
        try {
            // An interrupt is swallowed, so the polling loop simply continues with the next poll.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
        }
    }

    /*Update the status of the message
    status:3=expired, 4=invalid delivery type for the message type*/
    public void updateStatus(int msgID, int status) {
        // Opens a fresh callable statement for each update. Execution errors are logged by the
        // inner catch, and failures to obtain the statement are logged by the outer one; the
        // statement is closed in either case.
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        try {
            if (Settings.isOracleDriver) {
                call = dbConnector.getCallableStatement("{call SP_NM_UPD_BRDCAST_MSG_STATUS(?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call NM_UPDATE_BROADCAST_MESSAGE_STATUS(?,?)}");
            }
            try {
                call.setInt(1, msgID);
                call.setInt(2, status);
                call.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
                LogManager.addToServerLog("<BroadcastMessageListener> Failed to update status of the message " + e.toString());
            }
        } catch (Exception e) {
            LogManager.addToServerLog("<BroadcastMessageListener> Failed get callable stmt " + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (call != null)
                    call.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            dbConnector = null;
        }
    }

}
