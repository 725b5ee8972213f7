package com.pelrivo.regional.alertmanager.alert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/*
* Serializable holder for alerts that are pending resend.
*/
public class AlertStore implements Serializable {
    /**
     * Hashtable throws NullPointerException on null keys or values, unlike HashMap.
     */
    public Hashtable resendAlertMap = new Hashtable();
    public ArrayList resendAlerts = new ArrayList();
}
