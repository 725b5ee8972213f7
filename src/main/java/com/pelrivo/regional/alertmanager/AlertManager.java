package com.pelrivo.regional.alertmanager;

import com.pelrivo.regional.alertmanager.alert.AlertDataFrameAnalyser;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.alertmanager.alert.AlertStore;
import com.pelrivo.regional.alertmanager.db.DBConnector;
import com.pelrivo.regional.alertmanager.db.DBConnectorSMM;
import com.pelrivo.regional.alertmanager.db.DBConnectorSP;
import com.pelrivo.regional.alertmanager.exchange.Exchange;
import com.pelrivo.regional.alertmanager.listeners.AMSocketListner;
import com.pelrivo.regional.alertmanager.listeners.AlertDataQueueListener;
import com.pelrivo.regional.alertmanager.listeners.AlertQueueListener;
import com.pelrivo.regional.alertmanager.listeners.DBAlertChecker;
import com.pelrivo.regional.alertmanager.util.BusinesstypeBuilder;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.pelrivo.regional.common.ServerConnector;
import com.pelrivo.regional.data.AlertData;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.PelrivoServer;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.objectspace.jgl.Queue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class AlertManager extends PelrivoServer implements AlertConstants {

    private static AlertManager self = null;

    public static long WAIT_TIME = 10000;
    public static long CHECKING_PERIOD = 1000;
    public static String CLIENT_ID = "";
    public static String AM_PATH = "";
    public static String ConnectionManagerID = null;
    public static String CM_ID = "";
    public static String AM_ID = "";

    private int serverPort = 0;
    private int alertManagerPort = 0;
    private Queue businessFrameQueue; // business frame queue
    private Queue alertFrameQueue;
    private Thread alertListener;
    private Thread businessListner;
    private Thread databasechecker;
    private Hashtable clientList;
    private DBConnector dbConnector;
    private HashMap repositories;
    private Thread dataConnectorSMM;
    private Thread dataConnectorSP;

    public static AlertStore alertStore;

    public static AlertManager getSharedInstance() {
        if (self == null) {
            self = new AlertManager();
        }
        return self;
    }

    public void init() throws AlertException {
        loadAlertStore();
        addExitThread();
        Settings.server = 13;
        Settings.isExchangeFeed = false;
        Settings.forSattelite = false;
        Settings.isBackOfficeServer = true;
        Settings.CLIENT_TIMEOUT = 30000;
        Pelrivo.getSharedInstance().setServer(this);

        new LogManager(false);
        Settings.Load("./config/alertmanager.ini");
        LogManager.createServerLogFile("AM");
        LogManager.createClientLogFile("AM");

        Settings.serverName = Settings.getString("SERVER_NAME");

        Settings.PriceDatabaseDriver = Settings.getString("PRICE_DB_DRIVER");
        Settings.SMMDatabaseDriver = Settings.getString("SMM_DB_DRIVER");
        Settings.AlertDatabaseDriver = Settings.getString("ALERT_DB_DRIVER");

        Settings.priceDBURL = Settings.getString("PRICE_DB_URL");
        Settings.smmDBURL = Settings.getString("SMM_DB_URL");
        Settings.alertDBURL = Settings.getString("ALERT_DB_URL");

        Settings.priceDBUser = Settings.getString("PRICE_DB_USER");
        Settings.smmDBUser = Settings.getString("SMM_DB_USER");
        Settings.alertDBUser = Settings.getString("ALERT_DB_USER");

        Settings.priceDBPassword = Settings.getString("PRICE_DB_PASSWORD");
        Settings.smmDBPassword = Settings.getString("SMM_DB_PASSWORD");
        Settings.alertDBPassword = Settings.getString("ALERT_DB_PASSWORD");

        serverPort = Settings.getInt("SERVER_PORT");
        alertManagerPort = Settings.getInt("ALERT_MANAGER_PORT");

        businessFrameQueue = new Queue(); // We are getting Alert data frames
        // from business logic but not
        // alert frames from clients
        alertFrameQueue = new Queue();

        repositories = new HashMap();

        dbConnector = DBConnector.getInstance();
        databasechecker = new DBAlertChecker(repositories, dbConnector);

        clientList = new Hashtable();

        BusinesstypeBuilder builder = new BusinesstypeBuilder();

        builder.biltTypeTable(repositories);

        Collection col = repositories.values();
        Iterator iterator = col.iterator();

        while (iterator.hasNext()) {
            Exchange exchange = (Exchange) iterator.next();
            exchange.printTypes();
        }

        /* To Load alter of '0' Bussiness type . */

        ArrayList alterList = dbConnector.getAllAlerts((short) 0, null);
        alerstInit(alterList);

        DBAlertChecker.LAST_CHECK_TIME = new Timestamp(new Date().getTime());

        alertListener = new AlertQueueListener(alertFrameQueue, repositories);
        alertListener.start();

        businessListner = new AlertDataQueueListener(businessFrameQueue, repositories);
        businessListner.start();

        new AMSocketListner(alertManagerPort, "AlertManager.ServerSocket", 1);

        databasechecker.start();

        // To connecting to data manager
        System.out.println("New ServerConnector");
        new ServerConnector(Settings.getString("SERVER_IP").split(","), serverPort, "Data Manager", Settings.CLIENT_TIMEOUT, 1, null);

        System.out.println("New AlertDataFrameAnalyser");
        new AlertDataFrameAnalyser();

        dataConnectorSMM = new Thread(new DBConnectorSMM());
        dataConnectorSMM.start();

        dataConnectorSP = new Thread(new DBConnectorSP());
        dataConnectorSP.start();

    }

    public void addAlertData(AlertData alertData) {
        businessFrameQueue.push(alertData);
    }

    public void addAlertMsg(AlertFrame alertFrame) {
        alertFrameQueue.push(alertFrame);
    }

    public void addClient(String key, AMClient data) {
        System.out.println("Add client Key : " + key);
        synchronized (clientList) {
            clientList.put(key, data);
        }
    }

    public boolean removeClient(String key) {
        synchronized (clientList) {
            clientList.remove(key);
        }
        return true;
    }

    public void sendToCM(String sCM, String bData) {
        AMClient client = null;
        try {
            client = (AMClient) clientList.get(sCM);
        } catch (Exception e) {
        }

        if (client != null) {
            System.out.println("Alert Sent " + bData);
            client.write(bData);
        }
        client = null;
    }

    @Override
    public String getAuthenticationString() {
        StringBuilder sbRequestBody = new StringBuilder();

        sbRequestBody.append("20\u0002");
        sbRequestBody.append(Settings.serverName);
        sbRequestBody.append("\u001c");
        sbRequestBody.append(22);
        sbRequestBody.append("\u0002");
        sbRequestBody.append(Settings.sessionID);
        sbRequestBody.append("\u001c");
        sbRequestBody.append(23);
        sbRequestBody.append("\u0002");
        sbRequestBody.append(Settings.serverVersion);
        sbRequestBody.append("\u001c");
        sbRequestBody.append(24);
        sbRequestBody.append("\u0002");
        sbRequestBody.append(13);
        sbRequestBody.append("\u001c");
        sbRequestBody.append(25);
        sbRequestBody.append("\u0002");
        sbRequestBody.append("asfsgdfhdhgsd");
        String frame = sbRequestBody.toString();
        sbRequestBody = null;
        return frame;
    }

    private void alerstInit(ArrayList alerts) {
        AlertFrame frame = null;
        String sExchange = null;
        Exchange exchange = null;

        for (int i = 0; i < alerts.size(); i++) {
            frame = (AlertFrame) alerts.get(i);
            sExchange = frame.getExchange();
            exchange = (Exchange) repositories.get(sExchange);
            if (exchange != null) {
                exchange.addAlert(frame);
            }
        }
        frame = null;
        sExchange = null;
        exchange = null;
    }

    public static void addAlert(AlertFrame aFrame) {
        try {
            alertStore.resendAlertMap.put(aFrame.getClient_Alert_ID(), aFrame);
            alertStore.resendAlerts.add(aFrame);
        } catch (Exception e) {
        }
    }

    public static void removeAlert(AlertFrame aFrame) {
        try {
            aFrame = (AlertFrame) alertStore.resendAlertMap.remove(aFrame.getClient_Alert_ID());
            alertStore.resendAlerts.remove(aFrame);
        } catch (Exception e) {
        }
    }

    private void addExitThread() {
        Thread t = new Thread() {
            public void run() {
                dumpAlertStore();
            }
        };
        Runtime.getRuntime().addShutdownHook(t);
    }

    public void dumpAlertStore() {
        FileOutputStream out = null;
        ObjectOutputStream oObjOut = null;
        try {
            out = new FileOutputStream("alerts.dat");
            oObjOut = new ObjectOutputStream(out);
            oObjOut.writeObject(alertStore);
            out.close();
            out = null;
            oObjOut = null;
        } catch (Exception e) {
        }
        out = null;
        oObjOut = null;
    }

    public void loadAlertStore() {
        FileInputStream oIn = null;
        ObjectInputStream oObjIn = null;
        try {
            oIn = new FileInputStream("alerts.dat");
            oObjIn = new ObjectInputStream(oIn);
            alertStore = (AlertStore) oObjIn.readObject();
            if (alertStore == null) {
                alertStore = new AlertStore();
            }
            oIn.close();
            oIn = null;
            oObjIn = null;
        } catch (Exception e) {
            alertStore = new AlertStore();
        }
        oIn = null;
        oObjIn = null;
    }

    public static void main(String[] args) {
        try {
            getSharedInstance().init();
        } catch (AlertException e) {
        }
    }
}
