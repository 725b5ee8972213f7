/*
 * Shared codes and identifiers for the NetMon package; NetMonDataReader splits each line read from
 * the NetMon socket on ';', parses the first field with Byte.parseByte and switches on the request
 * codes here.
 */
package com.pelrivo.regional.netmon;

public class NetMonConstants {

    public static final byte CONNECTION_DOWN = 0;
    public static final byte CONNECTION_OK = 1;
    public static final String COM_INT = "XML";
    public static final int SERVER_SOCKET = 1;
    public static final int SERVER_CONNECTOR = 0;
    public static final byte MAX_HEAP_SIZE = 19;
    public static final byte HEAP_SIZE = 20;
    public static final byte HEAP_UTILIZATION = 21;
    public static final byte NO_OF_CLIENTS = 22;
    public static final byte NO_OF_TWS = 23;
    public static final byte NO_OF_TRADES = 24;
    public static final byte IN_QUEUE_SIZE = 26;
    public static final byte OUT_QUEUE_SIZE = 27;
    public static final byte FRAMES_RECEIVED = 28;
    public static final byte FRAMES_SENT = 29;
    public static final byte FRAMES_SEQUENCE = 30;
    public static final byte EXCHANGE = 31;
    public static final byte MARKET_STATUS = 32;
    public static final byte NUMBER_OF_TRADES = 33;
    /**
     * These request codes are bytes because the reader parses with Byte.parseByte, so a new code
     * must stay within -128..127; a field like "128" throws and the reader's catch silently drops
     * that line.
     */
    public static final byte COMPONENT_RESTART = 100;
    /**
     * On a reconnect the reader acts only when the fourth field equals this server's name, then
     * closes the connector keyed by fields two and three as ip:port.
     */
    public static final byte COMPONENT_RECONNECT = 101;
    public static final byte BROADCAST_MESSAGE = 103;
    public static final byte KICK_USER = 104;
    public static final byte TERMINAL_SCM_REQUEST = 109;
    public static final byte PATH_REAL_TIME = 1;
    public static final byte PATH_BACK_LOG = 2;
    public static final byte PATH_AUTHENTICATION = 3;
    public static final byte PATH_ALERT_MANAGER = 4;
    public static final int CONNECTION_INFO = 18;
    public static final int ATTRIBUTE_INFO = 17;
    public static final byte MKT_STATUS_INFO = 25;
    public static final byte TERMINAL_INFO = 34;
    public static final byte MY_IPS = 39;
    public static final String ID_CM = "CM";
    public static final String ID_DB_DAMAGER = "DBMGR";
    public static final String ID_DATA_MANAGER = "DTMGR";
    public static final String ID_ANALYSER = "ANALYSER";
    public static final String ID_DB_SP = "DBSP";
    public static final String ID_DB_SMM = "DBSMM";
    public static final String ID_ALERT_MANAGER = "ALERTMGR";
}
