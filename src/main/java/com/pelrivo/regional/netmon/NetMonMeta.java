package com.pelrivo.regional.netmon;

/**
 * The Class NetMonMeta.
 */
public class NetMonMeta {

    /** The Constant CONN_PROPERT_UPPER_BOUND. */
    public static final byte CONN_PROPERT_UPPER_BOUND = 19;

    /*********************************************************************************
     * Failure Status or property unavailability **
     *********************************************************************************/
    /** this is to identify property or status where it doesn't have a valid value. */
    public static final byte STATUS_NA = -1;

    /** this is to identify property or status where it has a normal value. */
    public static final byte STATUS_OK = 0;

    /** this is to identify property or status where it has negative value. * */
    public static final byte STATUS_WARNING = 1;

    /** this is to identify property or status where it has critical value. * */
    public static final byte STATUS_CRITICAL = 2;

    /*********************************************************************************
     * Connection Statuses *
     *********************************************************************************/

    /** this connection related properties are not available. * */
    public static final byte CONNECTION_NA = -1;

    /** this is to identify property or status where it has negative value. * */
    public static final byte CONNECTION_DOWN = 0;

    /** this is to identify property or status where it has positive value. * */
    public static final byte CONNECTION_OK = 1;

    /*********************************************************************************
     * Server Socket Information *
     *********************************************************************************/
    /** The server socket info. */
    public static final int SERVER_SOCKET_INFO = 18;

    /*********************************************************************************
     * Heap Information *
     *********************************************************************************/
    /** The max heap size. */
    public static final byte MAX_HEAP_SIZE = 19;

    /** The heap size. */
    public static final byte HEAP_SIZE = 20;

    /** The heap utilization. */
    public static final byte HEAP_UTILIZATION = 21;

    /** The no of SCM. */
    public static final byte NO_OF_SCM = 22;

    /** The no of TW. */
    public static final byte NO_OF_TW = 23;

    /** The no of trades. */
    public static final byte NO_OF_TRADES = 24;

    /** The market status. */
    public static final byte MKT_STATUS = 25;

    /** The in queue size. */
    public static final byte IN_QUEUE_SIZE = 26;

    /** The out queue size. */
    public static final byte OUT_QUEUE_SIZE = 27;

    /** The frames received. */
    public static final byte FRAMES_RECEIVED = 28;

    /** The frames sent. */
    public static final byte FRAMES_SENT = 29;

    public static final byte FRAMES_SEQUENCE = 30;

    /** The no of threads. */
    public static final byte NO_OF_THREADS = 31;

    /** The no of clients. */
    public static final byte NO_OF_CLIENTS = 22;

    /** The comp ip. */
    public static final byte COMP_IP = 32;

    public static final byte XML = 33;

    public static final byte DATA = 34;

    /** The id cm. */
    public static final String ID_CM = "CM";

    /** The id db damager. */
    public static final String ID_DB_DAMAGER = "DBMGR";

    /** The id data manager. */
    public static final String ID_DATA_MANAGER = "DTMGR";

    /** The id analyser. */
    public static final String ID_ANALYSER = "ANALYSER";

    /** The id db sp. */
    public static final String ID_DB_SP = "DBSP";

    /** The id db smm. */
    public static final String ID_DB_SMM = "DBSMM";

    /** The id alert manager. */
    public static final String ID_ALERT_MANAGER = "ALERTMGR";

    /** The id splitter. */
    public static final String ID_SPLITTER = "EFA_9021";

    /** The type cm. */
    public static final int TYPE_CM = 2;

    /** The type data manager. */
    public static final int TYPE_DATA_MANAGER = 3;

    /** The type db damager. */
    public static final int TYPE_DB_DAMAGER = 4;

    /** The type analyser. */
    public static final int TYPE_ANALYSER = 5;

    /** The type scm. */
    public static final int TYPE_SCM = 6;

    public static final String EOL = "\n";

    /** The Constant FS. */
    public static final String FS = "\u001D";

    /** The Constant RS. */
    public static final String RS = "\u001E";

    /** The Constant DS. */
    public static final String DS = "\u0003";

    /** The Constant FD. */
    public static final String FD = "\u0019";

    /** The Constant ID. */
    public static final String ID = "\u0018";

    /** The Constant META_DATA. */
    public static final byte META_DATA = 2;

    /** The Constant COMP_DATA. */
    public static final byte COMP_DATA = 3;

    public static final char BATE_COMP_MAX_HEAP = 'A';

    public static final char BATE_COMP_FRAME_RECEIVED = 'B';

    public static final char BATE_COMP_HEAP_ALLOC = 'C';

    public static final char BATE_COMP_HEAP_UTIL = 'D';

    public static final char BATE_COMP_IN_Q_SIZE = 'E';

    public static final char BATE_COMP_NO_OF_CLIENTS = 'F';

    public static final char BATE_COMP_OUT_Q_SIZE = 'G';

    public static final char BATE_COMP_IP = 'H';

    public static final char BATE_COMP_NO_OF_SCMS = 'I';

    public static final char BATE_COMP_NO_OF_TWS = 'J';

    public static final char BATE_COMP_TYPE = 'K';

    public static final char BATE_COMP_MAINCM = 'L';

    public static final char BATE_COMP_VERSION = 'M';

    public static final char BATE_COMP_BUILD_DATE = 'N';

    public static final char BATE_COMP_NO_OF_PELRIVO_NET = 'O';

    public static final char BATE_COMP_NO_OF_OTHER_USERS = 'P';

    public static final char BATE_COMP_NO_OF_OMS_DC = 'Q';

    public static final char BATE_COMP_NO_OF_PRO_PLUS = 'R';

    public static final byte CONN_DATA = 4;

    public static final char BATE_CONN_IP = 'A';

    public static final char BATE_CONN_PORT = 'B';

    public static final char BATE_CONN_TYPE = 'C';

    public static final char BATE_CONN_STATUS = 'D';

    public static final char BATE_CONN_SERVER = 'E';

    public static final byte MKTS_DATA = 5;

    public static final char BATE_MKT_EXCHANGE = 'A';

    public static final char BATE_MKT_STATUS = 'B';

    public static final char BATE_MKT_TRADES = 'C';

    public static final char BATE_MKT_TRADES_DB = 'D';

    public static final byte TERM_DATA = 6;

    public static final char BATE_TERM_DB = 'A';

    public static final char BATE_TERM_DTM = 'B';

    public static final char BATE_TERM_DTM_IP = 'C';

    public static final char BATE_TERM_NO_SCMS = 'D';

    public static final char BATE_TERM_NO_TWS = 'E';

    public static final char BATE_TERM_SCM_LIST = 'F';

    public static final char BATE_TERM_TW_LIST = 'G';

    public static final byte COMPUTER_DATA = 7;

    public static final char BATE_PC_NAME = 'A';

    public static final char BATE_PC_NO_HDD = 'B';

    public static final char BATE_PC_NO_CPU = 'C';

    public static final char BATE_PC_TOTAL_MEMORY = 'D';

    public static final char BATE_PC_FREE_MEMORY = 'E';

    public static final char BATE_PC_IP = 'F';

    public static final byte HDD_DATA = 8;

    public static final char BATE_HDD_LETTER = 'A';

    public static final char BATE_HDD_LABEL = 'B';

    public static final char BATE_HDD_SIZE = 'C';

    public static final char BATE_HDD_FREE_SPACE = 'D';

    public static final char BATE_HDD_ID = 'E';

    public static final byte CPU_DATA = 9;

    public static final char BATE_CPU_ID = 'A';

    public static final char BATE_CPU_SPEED = 'B';

    public static final char BATE_CPU_UTIL = 'C';

}
