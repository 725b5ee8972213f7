/*
 * Groups the per-type alert containers of one exchange and routes data and alert requests to the
 * right one by data type. addTable creates a container and starts its checking thread at once.
 * Every other call goes through getTable, which returns null both when no container has the type
 * and when the matching one is locked for a scan, and callers treat that null as a reason to try
 * again later.
 */
package com.pelrivo.regional.alertmanager.exchange;

import com.pelrivo.regional.alertmanager.alert.AlertDesc;
import com.pelrivo.regional.alertmanager.alert.AlertFrame;
import com.pelrivo.regional.data.AlertData;

import java.util.ArrayList;
import java.util.Hashtable;

// One Exchange has many type tables, each type table holds the working alert data
public class Exchange {

    private ArrayList tableList;
    public String exchangeCode;

    public Exchange(String exchangeCode) {
        this.exchangeCode = exchangeCode;
        tableList = new ArrayList();
    }

    public void addTable(int type) {
        Hashtable hashtable = new Hashtable();
        // The container thread begins its periodic scans immediately, even while its table is
        // still empty.
        Thread tableContainer = new AlertDataContainer(hashtable, type, exchangeCode);
        tableContainer.start();
        tableList.add(tableContainer);
        hashtable = null;
        tableContainer = null;
    }

    private AlertDataContainer getTable(int type) {
        AlertDataContainer alertDataContainer = null;

        for (int i = 0; i < tableList.size(); i++) {
            alertDataContainer = (AlertDataContainer) tableList.get(i);
            // A locked container is skipped, so with one container per type a scan in progress
            // makes this lookup return null.
            if (alertDataContainer.getType() == type && !alertDataContainer.isLocked()) {
                return alertDataContainer;
            }
        }

        alertDataContainer = null;

        return null;

    }

    /*
     * @return false represent that the data should be fed again , else true
     */
    public boolean addAlertData(AlertData alertData) {
        AlertDataContainer alertDataContainer = getTable(alertData.getType());
        if (alertDataContainer != null) {
            alertDataContainer.addAlertData(alertData);
            alertDataContainer = null;
            return true;
        }

        alertDataContainer = null;

        return false;
    }

    /**
     * Returns null for a missing or locked container as well as for a symbol that has no entry.
     */
    public AlertData getAlertData(int type, String symbol) {
        AlertDataContainer alertDataContainer = getTable(type);
        if (alertDataContainer != null) {
            return alertDataContainer.getAlertData(symbol);
        }

        return null;

    }

    /**
     * False means the alert was not stored, either because no container has the type or because it
     * is mid-scan; AlertQueueListener retries the frame when it gets false.
     */
    public boolean addAlert(int type, AlertDesc alert, String symbol) {
        AlertDataContainer alertDataContainer = getTable(type);
        if (alertDataContainer != null) {
            return alertDataContainer.addAlert(alert, symbol);
        } else {
            System.out.println("AlertDataContainer is null");
        }
        alertDataContainer = null;

        return false;
    }

    public boolean addAlert(AlertFrame alertFrame) {
        return addAlert(alertFrame.getDataType() , alertFrame.getAlertDesc() , alertFrame.getSymbol());
    }

    public void printTypes() {
        AlertDataContainer alertDataContainer = null;
        for (int i = 0; i < tableList.size(); i++) {
            alertDataContainer = (AlertDataContainer) tableList.get(i);
            System.out.println("Type = " + alertDataContainer.getType());
        }

        alertDataContainer = null;
    }

}
