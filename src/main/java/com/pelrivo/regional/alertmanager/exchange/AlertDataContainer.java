/*
 * Holds the working alert data of one exchange and one data type in a hashtable keyed by symbol,
 * and runs as its own thread that checks those entries at intervals. Feed threads merge market
 * data in through addAlertData and attach alert definitions through addAlert. run wakes every
 * AlertManager.CHECKING_PERIOD, sets the locked flag, collects the triggered alerts of every
 * comparable entry into one list and passes that list to processTriggerdAlerts. The locked flag is
 * the only coordination: Exchange skips a locked container, so callers retry instead of touching
 * the table during a scan.
 */
package com.pelrivo.regional.alertmanager.exchange;

import com.pelrivo.regional.alertmanager.AlertManager;
import com.pelrivo.regional.alertmanager.alert.AlertDesc;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.alertmanager.db.DBConnector;
import com.pelrivo.regional.alertmanager.sender.Sender;
import com.pelrivo.regional.alertmanager.util.constant.AlertConstants;
import com.pelrivo.regional.data.AlertData;
import com.pelrivo.regional.system.ThreadCounter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

// Common table for the specific exchange and specific type
public class AlertDataContainer extends Thread implements AlertConstants {

    private Hashtable table;
    private int type;
    /**
     * True only while run is scanning the table; Exchange.getTable reads it to turn callers away.
     */
    private boolean locked;
    private DBConnector dbConnector;
    private Sender sender;
    private String exchangeCode;


    public AlertDataContainer(Hashtable table, int type, String exchangeCode) {
        this.table = table;
        this.type = type;
        this.exchangeCode = exchangeCode;
        dbConnector = DBConnector.getInstance();
        sender = Sender.getInstance();
    }

    public Hashtable getTable() {
        return table;
    }

    public void setTable(Hashtable table) {
        this.table = table;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // Add alert data to the hashtable, or update the existing entry for the symbol
    public void addAlertData(AlertData data) {
        AlertData tabledata = (AlertData) table.get(data.getSymbol());
        // When the symbol is already present, the new data is merged into the stored entry through
        // update; otherwise the passed object itself becomes the entry, and later data for that
        // symbol modifies it.
        if (tabledata != null) {
            tabledata.update(data);
        } else {
            table.put(data.getSymbol(), data);
        }

        tabledata = null;
    }

    public AlertData getAlertData(String symbol) {
        return (AlertData) table.get(symbol);
    }

    /**
     * Always returns true; a symbol with no entry yet gets a fresh AlertData built with this
     * container's type and exchange code before the alert is attached.
     */
    public boolean addAlert(AlertDesc alert, String symbol) {
        AlertData ad = (AlertData) table.get(symbol);
        if (ad != null) {
            ad.addAlerts(alert);
        } else {
            ad = new AlertData(this.type, symbol, exchangeCode);
            table.put(ad.getSymbol(), ad);
            ad.addAlerts(alert);
        }

        ad = null;

        return true;
    }


    public void run() {
        ThreadCounter.count++;
        System.out.println("I am running AlertDataContainer thread " + this.getThreadGroup() + " Type " + this.getName());

        AlertDataContainer alertDataContainer = this;
        Enumeration tableenum = null;
        AlertData ad = null;

        for (; ;) {

            if (alertDataContainer != null) {
                ArrayList triggedList = null;
                try {
                    sleepThread(AlertManager.CHECKING_PERIOD);

                    // Locking before enumerating makes Exchange.getTable refuse this container
                    // until the finally block, so feed threads push their data back instead of
                    // adding during the scan.
                    alertDataContainer.setLocked(true);

                    triggedList = new ArrayList();
                    tableenum = alertDataContainer.getTable().elements();
                    while (tableenum.hasMoreElements()) {
                        ad = (AlertData) tableenum.nextElement();
                        // compare appends the AlertDesc of each fired alert to triggedList, which
                        // is processed once after the whole table has been walked.
                        if (ad.isComparible()) {
                            ad.compare(triggedList);
                        }
                    }

                    processTriggerdAlerts(triggedList);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    triggedList.clear();
                    alertDataContainer.setLocked(false);
                }

            }
        }
    }

    private void processTriggerdAlerts(ArrayList triggedList) {
        AlertFrame frame;
        for (int i = 0; i < triggedList.size(); i++) {
            AlertDesc alertDesc = (AlertDesc) triggedList.get(i);
            if (alertDesc != null) {
                int validity = alertDesc.getCurrentValidity();
                // A negative current validity expires the alert in the database and sends nothing;
                // zero or more records the trigger with that validity and, when the database
                // returns a frame, sends it as type T stamped with this exchange.
                if (validity < 0) {
                    // Each alert has its own try, so a database failure for one alert does not
                    // stop the rest of the list.
                    try {
                        dbConnector.expireAlert(alertDesc.getAlertID());
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        frame = dbConnector.updateTriggredAlerts(alertDesc, validity);
                        if (frame != null) {
                            frame.setType("T");
                            frame.setExchange(exchangeCode);
                            sender.send(frame, 0);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        frame = null;
        AlertDesc alertDesc = null;

    }

    private void sleepThread(long iTime) {
        try {
            Thread.sleep(iTime);
        } catch (Exception e) {
        }
    }

}
