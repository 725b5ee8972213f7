package com.pelrivo.regional.netmon;

import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Settings;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Class NetMonMsgSender.
 */
public class NetMonMsgSender extends Thread {

    /** The net mon msg table. */
    public static Hashtable netMonMsgTable = new Hashtable();

    /** The net mon main info. */
    public static String netMonMainInfo = null;

    /**
     * Adds the main net mon message.
     * 
     * @param sMessage
     *            the s message
     */
    public static void addMainNetMonMessage(String sMessage) {

        if (Settings.netMonEnabled) {
            ToServer.getNetMonQueue().add(sMessage);
            // Kept so sendAllNetMonMessages can resend the latest main message; nothing is queued
            // or kept while net monitoring is disabled.
            netMonMainInfo = sMessage;
        }
    }

    /**
     * Adds the net mon message.
     * 
     * @param sKey
     *            the s key
     * @param sMessage
     *            the s message
     */
    public static void addNetMonMessage(String sKey, String sMessage) {

        if (Settings.netMonEnabled) {
            // A later message with the same key replaces the stored one, so a full resend carries
            // only the newest message per key.
            netMonMsgTable.put(sKey, (new NetMonEntry(sMessage)));
            ToServer.getNetMonQueue().add(sMessage);
        }
    }

    /**
     * Send all net mon messages.
     */
    public static void sendAllNetMonMessages() {

        if (Settings.netMonEnabled) {
            // The main message goes first; keyed messages follow in the table's own order, which
            // is not insertion order.
            if (netMonMainInfo != null) {
                ToServer.getNetMonQueue().add(netMonMainInfo);
            }

            Enumeration en = netMonMsgTable.elements();

            while (en.hasMoreElements()) {
                ToServer.getNetMonQueue().add(((NetMonEntry) en.nextElement()).sMessage);
            }

            en = null;
        }
    }
}
