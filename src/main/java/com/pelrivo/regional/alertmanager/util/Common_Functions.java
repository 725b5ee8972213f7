package com.pelrivo.regional.alertmanager.util;

/**
 * Conversions of alert frame fields and the issue of server alert ids.
 */
public class Common_Functions {
    private static long lastAlertID = 0;

    public static float ConvertToFloat(String value) {
        return Float.parseFloat(value.trim());
    }

    public static short ConvertToShort(String value) {
        return Short.parseShort(value.trim());
    }

    /**
     * Returns a new server alert id: the current time in milliseconds, raised past the last id
     * issued so that ids stay unique within a run and across restarts.
     */
    public static synchronized String getAlertID() {
        lastAlertID = Math.max(lastAlertID + 1, System.currentTimeMillis());
        return Long.toString(lastAlertID);
    }
}
