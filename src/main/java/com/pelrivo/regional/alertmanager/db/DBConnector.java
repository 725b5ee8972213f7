/*
 * Keeps one connection to the alert database open and runs a watchdog thread that reopens it when
 * it is lost; other code uses it to write, expire, delete and read alerts and to queue outgoing
 * messages. The first getInstance call opens the connection, prepares the shared stored-procedure
 * calls into public static fields and starts the thread. Inserts, deletes, expiries, trigger
 * updates, outbox writes and contact lookups reuse those shared calls, so parameters set by one
 * caller stay on the statement until the next caller sets them. The history and web-alert reads
 * prepare their own calls per request and close them. g_oDBOK tells the watchdog when to
 * reconnect.
 */
package com.pelrivo.regional.alertmanager.db;

import com.pelrivo.regional.alertmanager.AlertException;
import com.pelrivo.regional.alertmanager.alert.AlertDesc;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.system.ThreadCounter;
import com.pelrivo.regional.utils.LogManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;

public class DBConnector extends Thread implements AlertConstants {
    /**
     * Replaced on each Initialize_DataStore call and closed by close(). It stays null if the first
     * connection attempt fails.
     */
    private Connection conEMM_Store = null;
    /**
     * Set true only after every shared call has been prepared. Initialization failure, a closed
     * connection and close() all set it false, and run() reconnects when it is false.
     */
    public static boolean g_oDBOK = false;
    /**
     * run() keeps looping while this stays true.
     */
    private boolean isServerRunning = true;

    // Stored procedure calls
    public static CallableStatement g_oCallable_Insert_Alert;
    /**
     * Every shared call is reassigned by each successful Initialize_DataStore, so read the field
     * at call time rather than keeping a copy.
     */
    public static CallableStatement g_oCallable_Insert_Alert_Out;
    public static CallableStatement g_oCallable_Delete_Alert;
    public static CallableStatement g_oCallable_Delete_Out;
    public static CallableStatement g_oCallable_Update_Expired_Alert;
    public static CallableStatement g_oCallable_Get_Email_Address;
    public static CallableStatement g_oCallable_Get_Phone_No;
    public static CallableStatement g_oCallable_Update_Triggred_Alert;
    public static CallableStatement g_oCallable_web_Alert;
    public static CallableStatement g_oCallable_history_Alert;

    private static DBConnector dbConnector = null;

    /**
     * Creates the instance on the first call, which also connects and starts the watchdog; later
     * calls return the same object.
     */
    public static DBConnector getInstance() {
        if (dbConnector == null) {
            dbConnector = new DBConnector();
        }
        return dbConnector;
    }

    /**
     * An AlertException is thrown only when the driver class is missing, and in that case start()
     * is skipped, so no watchdog runs. An SQLException is handled inside Initialize_DataStore, so
     * the thread still starts and retries the connection.
     */
    private DBConnector() {
        try {
            Initialize_DataStore();
            start();
        } catch (Exception e) {
        }
    }

    private void Initialize_DataStore() throws AlertException {
        try {
            Class.forName(Settings.AlertDatabaseDriver);
            conEMM_Store = DriverManager.getConnection(
                    Settings.alertDBURL,
                    Settings.alertDBUser,
                    Settings.alertDBPassword);

            // This check only logs; the calls below are still prepared on the connection.
            if (conEMM_Store.isClosed()) {
                System.out.println("conEMM_Store is Closed!");
            }

            g_oCallable_Insert_Alert = conEMM_Store.prepareCall("{call EMM_INSERT_UPDATE_ALERT(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            g_oCallable_Insert_Alert_Out = conEMM_Store.prepareCall("{call EMM_INSERT_OUT_MESSAGE(?,?,?,?)}");
            g_oCallable_Delete_Alert = conEMM_Store.prepareCall("{call EMM_UPDATE_DELETED_ALERT(?)}");
            g_oCallable_Update_Expired_Alert = conEMM_Store.prepareCall("{call EMM_UPDATE_EXPIRED_ALERT(?)}");
            g_oCallable_Update_Triggred_Alert = conEMM_Store.prepareCall("{call EMM_UPDATE_TRIGGERED_ALERT(?,?,?,?)}");
            g_oCallable_web_Alert = conEMM_Store.prepareCall("{call  EMM_GET_ALERT_VALUE_FOR_WEB_ALERT(?,?)}");
            g_oCallable_history_Alert = conEMM_Store.prepareCall("{call  EMM_GET_ALERT_VALUE_FOR_HISTORY_ALERT(?)}");
            g_oCallable_Get_Email_Address = conEMM_Store.prepareCall("{call AM_GET_USER_EMAIL(?,?)}");
            g_oCallable_Get_Phone_No = conEMM_Store.prepareCall("{call AM_GET_USER_MOBILE(?,?)}");

            // Reaching this line means all nine prepareCall calls succeeded on the current
            // connection.
            g_oDBOK = true;

        } catch (ClassNotFoundException e) {
            g_oDBOK = false;
            throw new AlertException("ClassNotFoundException raised while Initializing DataStore --> " + e.toString());

        } catch (SQLException e) {
            // SQL failures are not rethrown. The flag stays false and the watchdog tries again a
            // second later.
            g_oDBOK = false;
            try {
                if (conEMM_Store != null) {
                    conEMM_Store.close();
                }
            } catch (SQLException closeEx) {
            }
        }
    }

    /**
     * Writes an alert through EMM_INSERT_UPDATE_ALERT; any failure is rethrown as AlertException,
     * so callers don't take an alert for stored when nothing was written.
     */
    public void Insert_Update_Alert(AlertFrame frame) throws AlertException {
        CallableStatement callSTMT = null;
        try {
            // The 17 positional parameters must match the procedure's order. Parameter 15 is fixed
            // at 1, and the others come from the frame. Catching Exception also turns a null
            // shared statement, left by a connection that was never made, into AlertException with
            // a null message.
            callSTMT = g_oCallable_Insert_Alert;
            callSTMT.setString(1, frame.getServer_Alert_ID());
            callSTMT.setShort(2, frame.getDataType());
            callSTMT.setString(3, frame.getExchange());
            callSTMT.setString(4, frame.getSymbol());
            callSTMT.setInt(5, frame.getField());
            callSTMT.setInt(6, frame.getLogingID());
            callSTMT.setInt(7, frame.getCriteria());
            callSTMT.setDouble(8, frame.getValue());
            callSTMT.setInt(9, frame.getSend_Method());
            callSTMT.setString(10, frame.getClient_Alert_ID());
            callSTMT.setString(11, frame.getPath());
            callSTMT.setInt(12, frame.getValidity());
            callSTMT.setInt(13, frame.getAlert_Status());
            callSTMT.setInt(14, frame.getEnable());
            callSTMT.setShort(15, (short) 1);
            callSTMT.setInt(16, frame.getExpiration());
            callSTMT.setString(17, frame.getType());

            callSTMT.executeUpdate();

        } catch (Exception e) {
            throw new AlertException(e.getMessage());
        }
        callSTMT = null;
    }

    /**
     * Passes the server alert ID to EMM_UPDATE_DELETED_ALERT on the shared statement. Any failure,
     * including a null statement, becomes AlertException.
     */
    public void deleteAlert(String ID) throws AlertException {
        CallableStatement callSTMT = null;
        try {
            callSTMT = g_oCallable_Delete_Alert;
            callSTMT.setString(1, ID);
            callSTMT.execute();
        } catch (SQLException e) {
            throw new AlertException(e.getMessage());
        } catch (Exception e) {
            throw new AlertException(e.getMessage());
        }
        callSTMT = null;
    }

    /**
     * Same pattern as deleteAlert, using EMM_UPDATE_EXPIRED_ALERT.
     */
    public void expireAlert(String ID) throws AlertException {
        CallableStatement callSTMT = null;
        try {
            callSTMT = g_oCallable_Update_Expired_Alert;
            callSTMT.setString(1, ID);
            callSTMT.execute();
        } catch (SQLException e) {
            throw new AlertException(e.getMessage());
        } catch (Exception e) {
            throw new AlertException(e.getMessage());
        }
        callSTMT = null;
    }

    /**
     * This is the only synchronized writer, so concurrent outbox writes cannot interleave their
     * parameter setting on the shared statement. Only SQLException is converted; a null statement
     * raises an unchecked NullPointerException instead.
     */
    public synchronized void addtoOutBox(String MessageID, String message, int sendMethod, int LoginID) throws AlertException {
        CallableStatement callSTMT = null;
        try {
            callSTMT = g_oCallable_Insert_Alert_Out;
            callSTMT.setString(1, MessageID);
            callSTMT.setString(2, message);
            callSTMT.setInt(3, sendMethod);
            callSTMT.setInt(4, LoginID);
            callSTMT.executeUpdate();

        } catch (SQLException e) {
            throw new AlertException(e.getMessage());
        }
        callSTMT = null;
    }

    /**
     * Sends the alert ID, trigger value, the triggered count and the fixed flag "T". It builds a
     * frame, marked with setFromAM(1), from the first row the procedure returns.
     */
    public AlertFrame updateTriggredAlerts(
            AlertDesc alert,
            int triggred)
            throws AlertException {
        CallableStatement callSTMT = null;
        ResultSet resultSet = null;
        AlertFrame alertFrame = null;

        try {
            callSTMT = g_oCallable_Update_Triggred_Alert;
            callSTMT.setString(1, alert.getAlertID());
            callSTMT.setDouble(2, alert.getTrigValue());
            callSTMT.setInt(3, triggred);
            callSTMT.setString(4, "T");

            // Execute the SQL statement
            resultSet = callSTMT.executeQuery();
            // Only the first row is read; any further rows are ignored.
            if (resultSet != null && resultSet.next()) {
                alertFrame = new AlertFrame(resultSet);
                alertFrame.setFromAM((short) 1);
            }
        } catch (SQLException e) {
            throw new AlertException(e.getMessage());

        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (SQLException sqle) {
            }
            callSTMT = null;
        }
        resultSet = null;

        try {
            // If no row came back, alertFrame is null. This print then throws inside its own try,
            // which only logs the stack trace, and the method returns null.
            System.out.println(alertFrame.getAlertFrame());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertFrame;
    }

    /**
     * Returns the procedure's VARCHAR out parameter. That is null if the procedure returns SQL
     * NULL, and "" if anything fails.
     */
    public String getUserEmail(int sUserID) {
        String sRet = "";
        CallableStatement stmt = g_oCallable_Get_Email_Address;
        try {
            stmt.setInt(1, sUserID);
            // The out parameter must be registered before execute so that getString(2) can read
            // it.
            stmt.registerOutParameter(2, Types.VARCHAR);
            stmt.execute();
            sRet = stmt.getString(2);
            stmt = null;

        } catch (Exception e) {
            System.out.println("Error at getting EMAIL address in DBConnector : " + e.toString());
        }
        stmt = null;
        return sRet;
    }

    /**
     * Same contract as getUserEmail, using AM_GET_USER_MOBILE.
     */
    public String getUserMobile(int sUserID) {
        String sRet = "";
        CallableStatement stmt = g_oCallable_Get_Phone_No;
        try {
            stmt.setInt(1, sUserID);
            stmt.registerOutParameter(2, Types.VARCHAR);
            stmt.execute();
            sRet = stmt.getString(2);
            stmt = null;
        } catch (Exception e) {
            System.out.println("Error at getting Mobile number  in DBConnector : " + e.toString());
        } finally {
            stmt = null;
        }
        return sRet;
    }

    /**
     * Returns the alerts with a positive status if type is 0 (system init),
     * or the web alerts since LastCheckTime if type is 1.
     */
    public ArrayList getAllAlerts(short type, Timestamp LastCheckTime) {
        ArrayList alterList = new ArrayList();
        String Sql = null;
        Statement st = null;
        ResultSet allterset = null;
        AlertFrame aframe = null;
        Calendar cal = null;
        CallableStatement stmt = null;

        try {
            // Any type other than 0 or 1 matches no case and returns an empty list.
            switch (type) {
                case 0:
                    // Rows whose Alert_Status has been set to 0, for example by
                    // updateSentEmailMessageStatus, are left out.
                    Sql = "Select * from EMM_Alerts where Alert_Status > 0 ";
                    st = conEMM_Store.createStatement();
                    allterset = st.executeQuery(Sql);
                    while (allterset.next()) {
                        aframe = new AlertFrame(allterset);
                        alterList.add(aframe);
                        System.out.println("Triggered Alert-SYSTEM_INIT=" + aframe.getdInsertDate());
                    }
                    break;

                case 1:
                    System.out.println("Other Alert Detected");
                    // This call is prepared per request instead of using the shared web-alert
                    // statement, and the finally block closes it.
                    stmt = conEMM_Store.prepareCall("{call  EMM_GET_ALERT_VALUE_FOR_WEB_ALERT(?,?)}");
                    cal = Calendar.getInstance();
                    cal.setTime(LastCheckTime);
                    // Only the milliseconds of LastCheckTime are passed, as a java.sql.Date. A
                    // null LastCheckTime makes cal.setTime throw, and the catch below then returns
                    // an empty list.
                    stmt.setDate(1, new java.sql.Date(LastCheckTime.getTime()));
                    stmt.setInt(2, 0);
                    allterset = stmt.executeQuery();
                    while (allterset.next()) {
                        aframe = new AlertFrame(allterset);
                        alterList.add(aframe);
                        System.out.println("Triggered Alert-OTHER_ALERTS=" + aframe.getdInsertDate());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so the null left by the branch not taken is skipped
            // without stopping the other closes.
            try {
                allterset.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        Sql = null;
        st = null;
        allterset = null;
        aframe = null;
        cal = null;
        stmt = null;
        return alterList;

    }


    /**
     * Builds one frame per EMM_Out_Messages row with Sent = 0, from the message text and its send
     * method. An SQLException ends the read and returns the rows gathered so far. A null
     * connection throws NullPointerException to the caller, because only SQLException is caught.
     */
    public ArrayList getSentFailedMessages() {
        ArrayList alterList = new ArrayList();
        Statement st = null;
        String sql = null;
        ResultSet allterset = null;
        AlertFrame aframe = null;

        try {
            sql = "Select Message, Send_Method from EMM_Out_Messages where Sent = 0 ";
            st = conEMM_Store.createStatement();
            allterset = st.executeQuery(sql);
            while (allterset.next()) {
                aframe = new AlertFrame(allterset.getString(1));
                aframe.setSend_Method(allterset.getInt(2));
                alterList.add(aframe);
            }
        } catch (SQLException e) {
        } finally {
            try {
                allterset.close();
            } catch (Exception e) {
            }
            try {
                st.close();
            } catch (Exception e) {
            }
        }
        st = null;
        allterset = null;
        aframe = null;
        sql = null;
        return alterList;
    }

    /**
     * Reads the path from the SMM database through DBConnectorSMM, not from this class's
     * connection. It returns the first valid session's S15_PATH, or null when there is none or on
     * any error.
     */
    public String getUserTWPath(int iLoginID) {
        Statement stmt = null;
        ResultSet rs = null;
        String sRet = null;
        try {
            stmt = DBConnectorSMM.createStatement();
            rs = stmt.executeQuery("Select S15_PATH from S15_USR_SESSIONS WHERE S15_LOGIN_ID = " + iLoginID + " AND S15_ISVALID = 1");
            if (rs.next()) {
                sRet = rs.getString("S15_PATH");
            } else {
                sRet = null;
            }
        } catch (Exception e) {
        } finally {
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        stmt = null;
        rs = null;
        return sRet;
    }

    @Override
    public void run() {
        // The counter goes up on entry and down only after the loop ends.
        ThreadCounter.count++;
        while (isServerRunning) {
            try {
                if (!g_oDBOK) {
                    System.out.println("DB Connection Failed...  Trying to Reconnect....");
                    // A missing driver class makes this throw. The catch at the end of the loop
                    // skips the closed check for this round, and the next round retries.
                    Initialize_DataStore();
                }
                try {
                    // If the connection is still null after a failed connect, isClosed throws. The
                    // inner catch then clears the flag, so the next round reconnects.
                    if (conEMM_Store.isClosed()) {
                        System.out.println("Error at run in DBConnectorAM : ");
                        g_oDBOK = false;
                        // close() also clears the flag, so the next round reopens the connection.
                        close();
                    }
                } catch (Exception ex) {
                    System.out.println("Error at run in DBConnectorAM : " + ex.toString());
                    g_oDBOK = false;
                }
            } catch (AlertException e) {
            }
            sleepThread(1000);
        }
        ThreadCounter.count--;
    }

    /**
     * The flag is cleared even when closing fails.
     */
    public void close() {
        try {
            conEMM_Store.close();
            System.out.println("DataBase Disconnected...");
        } catch (Exception e) {
            System.out.println("Error at close in DBConnector : " + e.toString());
        }
        g_oDBOK = false;
    }

    /**
     * Interruptions are swallowed, so interrupting the thread does not end run().
     */
    private void sleepThread(int t) {
        try {
            Thread.sleep(t);
        } catch (Exception e) {
        }
    }

    /**
     * Prepares and closes its own call per request. An SQLException ends the read and returns the
     * rows gathered so far.
     */
    public ArrayList getAlertHistory(int loginID) {
        ArrayList alterList = new ArrayList();
        CallableStatement stmt = null;
        ResultSet allterset = null;
        AlertFrame aframe = null;

        try {

            stmt = conEMM_Store.prepareCall("{call  EMM_GET_ALERT_VALUE_FOR_HISTORY_ALERT(?)}");
            stmt.setInt(1, loginID);
            allterset = stmt.executeQuery();
            while (allterset.next()) {
                aframe = new AlertFrame(allterset);
                alterList.add(aframe);
                System.out.println("TH ### - Triggered Alert-OTHER_ALERTS=" + aframe.getdInsertDate());
            }

        } catch (SQLException e) {
        } finally {
            try {
                allterset.close();
            } catch (Exception e) {
            }
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        stmt = null;
        allterset = null;
        aframe = null;
        return alterList;
    }

    /**
     * Updates the status to 0 of the alert
     */
    public void updateSentEmailMessageStatus(String alertID) {
        // Setting Alert_Status to 0 keeps the alert out of getAllAlerts type 0. Errors are logged
        // and not thrown.
        String sqlUpdate = "UPDATE EMM_Alerts SET Alert_Status = 0 where Server_Alert_ID = ?";
        PreparedStatement ps = null;
        try {
            ps = conEMM_Store.prepareStatement(sqlUpdate);
            ps.setString(1, alertID);
            ps.executeUpdate();
        } catch (SQLException e) {
            LogManager.addToServerLog("<AlertManager> ERROR Updating status Email");
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            }
        }
    }

    public void updateSentSMSMessageStatus(String alertID) {
        // Clears SMSAlert_Status only; getAllAlerts does not filter on this column.
        String sqlUpdate = "UPDATE EMM_Alerts SET SMSAlert_Status = 0 where Server_Alert_ID = ?";
        PreparedStatement ps = null;
        try {
            ps = conEMM_Store.prepareStatement(sqlUpdate);
            ps.setString(1, alertID);
            ps.executeUpdate();
        } catch (SQLException e) {
            LogManager.addToServerLog("<AlertManager> ERROR Updating status for SMS");
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e) {
            }
        }
    }

}
