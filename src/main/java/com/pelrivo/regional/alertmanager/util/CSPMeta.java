/*
 * Holds the shared constants of a message protocol: separator characters for fields and records,
 * byte codes for data, request, response and control messages, instrument types, option and mode
 * flags, and fixed file paths and names. The class has no behaviour; other code compares received
 * bytes and strings against these values or uses them to build messages. Many byte values recur in
 * different groups, so a code only has meaning together with the message or position it appears
 * in.
 */
package com.pelrivo.regional.alertmanager.util;

public class CSPMeta {

    //<editor-fold defaultstate="collapsed" desc="Fields Meta">
    // Generic Fields
    public static final String FS = "\u001C";
    /**
     * Separators are single ASCII control characters: FD is 0x19, ERD 0x1A, SRD 0x1B, START 0x1C,
     * END 0x1D and DD 0x1E. FS holds the same character as START, so splitting on one also splits
     * on the other.
     */
    public static final String FD = "\u0019";
    public static final String ERD = "\u001A";
    public static final String SRD = "\u001B";
    public static final String START = "\u001C";
    public static final String END = "\u001D";
    public static final String DD = "\u001E";
    /**
     * Integer forms of the separators equal their character codes, for example FD is 0x19 = 25 and
     * END is 0x1D = 29, so a char read from a stream can be compared with them directly. DD, 0x1E
     * = 30, has no integer form here.
     */
    public static final int FD_INT = 25;
    public static final int ERD_INT = 26;
    public static final int SRD_INT = 27;
    public static final int START_INT = 28;
    public static final int END_INT = 29;
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Message Types">
    //Message Types
    //data and request message
    public static final byte QUOTE = 0;
    /**
     * Data message codes run from QUOTE at 0 to ICAP at 26, then resume at 30 and continue to 91.
     * The values 27 to 29, 51, 53 to 59 and 87 are not used in this group.
     */
    public static final byte TRADE = 1;
    public static final byte MUTUALFUND = 2;
    public static final byte MARKETDEPTH = 3;
    public static final byte NEWS = 4;
    public static final byte INTRADAYTRADES = 5;
    public static final byte FUNDAMENTALDATA = 6;
    public static final byte INDEX = 7;
    public static final byte NEWSFORSYMBOL = 8;
    public static final byte REGIONALQUOTE = 9;
    public static final byte OPRAQUOTE = 10;
    public static final byte REGIONALOPRAQUOTE = 11;
    public static final byte CORPORATEACTIONS = 12;
    public static final byte FUNDAMENTALDATATABLE = 13;
    public static final byte FOREX = 14;
    public static final byte CMEQUOTE = 15;
    public static final byte PFCOQUOTE = 16;
    public static final byte INTRADAYOHLC = 17;
    public static final byte INTRADAYOHLCHISTORY = 18;
    public static final byte MESSAGE = 19;
    public static final byte OPTIONLIST = 20;
    public static final byte REGIONALOPTIONLIST = 21;
    public static final byte REGIONALQUOTELIST = 22;
    public static final byte STOCKREPORT = 23;
    public static final byte TIMEANDSALES = 24;
    public static final byte BLOCKTRADES = 25;
    public static final byte ICAP = 26;
    public static final byte BASIS_SWAPS = 30;
    public static final byte DEPOSITS = 31;
    public static final byte FORWARDS = 32;
    public static final byte FRA = 33;
    public static final byte FWD_EONIA = 34;
    public static final byte IRS_FORWARDS = 35;
    public static final byte SWAPTION_VOLATILITY_MID = 36;
    public static final byte SWAPTION_PREMIUM_MID = 37;
    public static final byte CAP_FLOOR_VOLATILITY_MID = 38;
    public static final byte CAP_PREMIUM_MID = 39;
    public static final byte FLOOR_PREMIUM_MID = 40;
    public static final byte FOREX_SPOT = 41;
    public static final byte CDS = 42;
    public static final byte REPOS = 43;
    public static final byte SONIA = 44;
    public static final byte EONIA = 45;
    public static final byte SWAPS = 46;
    public static final byte CLOSING_SWAPS = 47;
    public static final byte EUROBOND = 48;
    public static final byte EURO_GOVVIE = 49;
    public static final byte ICAP_COMMODITY = 50;
    public static final byte COMMODITY_FORWARD = 52;
    public static final byte EQUITY = 60;
    public static final byte COMMON_STOCK = 61;
    public static final byte PREFERRED_STOCK = 62;
    public static final byte WARRANT = 63;
    public static final byte PREMIUM = 64;
    public static final byte TRUST = 65;
    public static final byte RIGHT = 66;
    public static final byte WARRANT_RIGHT = 67;
    public static final byte FUTURE = 68;
    public static final byte FUTURE_SPREAD = 69;
    public static final byte OPTION = 70;
    public static final byte EQUITY_OPTION = 71;
    public static final byte INDEX_OPTION = 72;
    public static final byte FUTURE_OPTION = 73;
    /**
     * The trailing hex notes match the decimal values; for example 0x4a = 4*16+10 = 74.
     */
    public static final byte FIXED_INCOME = 74;       //0x4a
    public static final byte BOND = 75;               //0x4b
    public static final byte CONVERTIBLE_BOND = 76;   //0x4c
    public static final byte MBS = 77;                //0x4d
    public static final byte GOV_BOND = 78;           //0x4e
    public static final byte CORP_BOND = 79;          //0x4f
    public static final byte US_AGENCY_BOND = 80;     //0x50
    public static final byte US_TREASURY_BILL = 81;
    public static final byte US_TREASURY_COUPON = 82;
    public static final byte MONEY_MARKET = 83;
    public static final byte CD = 84;                 //0x54
    public static final byte FUND = 85;               //0x55
    public static final byte EXCHANGE_TRADED_FUNDS = 86; //0x56
    public static final byte FOREX_FRA = 88;             //0x58
    public static final byte FOREX_DEPOSIT = 89;         //0x59
    public static final byte FOREX_FORWARD = 90;      //0x5a
    public static final byte STATISTICS = 91;           //0x5b

    /**
     * Request codes reuse values already taken above: ADD_SYMBOL_REQUEST shares 10 with OPRAQUOTE
     * and REMOVE_SYMBOL_REQUEST shares 20 with OPTIONLIST. A reader therefore has to know which
     * group a byte belongs to before comparing it.
     */
    public static final byte ADD_SYMBOL_REQUEST = 10;
    public static final byte ADD_TRADE_REQUEST = 11;
    public static final byte ADD_MUTUALFUND_REQUEST = 12;
    public static final byte ADD_MARKETDEPTH_REQUEST = 13;
    public static final byte ADD_NEWS_REQUEST = 14;
    public static final byte ADD_INDEX_REQUEST = 15;
    public static final byte ADD_REGIONALQUOTE_REQUEST = 16;
    public static final byte ADD_OPTIONCHAIN_REQUEST = 17;
    public static final byte ADD_REGIONALOPTIONS_REQUEST = 18;
    public static final byte ADD_QUOTE_REQUEST = 19;
    /**
     * Each REMOVE code is its ADD counterpart plus 10, for example ADD_NEWS_REQUEST 14 and
     * REMOVE_NEWS_REQUEST 24; the same offset holds from 110 to 120 below.
     */
    public static final byte REMOVE_SYMBOL_REQUEST = 20;
    public static final byte REMOVE_TRADE_REQUEST = 21;
    public static final byte REMOVE_MUTUALFUND_REQUEST = 22;
    public static final byte REMOVE_MARKETDEPTH_REQUEST = 23;
    public static final byte REMOVE_NEWS_REQUEST = 24;
    public static final byte REMOVE_INDEX_REQUEST = 25;
    public static final byte REMOVE_REGIONALQUOTE_REQUEST = 26;
    public static final byte REMOVE_OPTIONCHAIN_REQUEST = 27;
    public static final byte REMOVE_REGIONALOPTIONS_REQUEST = 28;
    public static final byte REMOVE_QUOTE_REQUEST = 29;
    /**
     * Java bytes are signed and hold -128 to 127, so these codes above 100 still fit, but any new
     * code above 127 would need an explicit cast and would become negative.
     */
    public static final byte ADD_CME_OPTIONS_REQUEST = 110;
    public static final byte ADD_PFCO_OPTIONS_REQUEST = 111;
    public static final byte ADD_FOREX_REQUEST = 112;
    public static final byte ADD_INTRADAYOHLC_REQUEST = 113;
    public static final byte REMOVE_CME_OPTIONS_REQUEST = 120;
    public static final byte REMOVE_PFCO_OPTIONS_REQUEST = 121;
    public static final byte REMOVE_FOREX_REQUEST = 122;
    public static final byte REMOVE_INTRADAYOHLC_REQUEST = 123;
    public static final byte AUTH_REQUEST = 30;
    public static final byte SYMBOL_MAP_REQUEST = 31;
    public static final byte INTRADAY_GRAPH_REQUEST = 32;
    public static final byte HISTORY_GRAPH_REQUEST = 33;
    public static final byte EXPORT_GRAPH_REQUEST = 34;
    public static final byte SYMBOL_SEARCH_REQUEST = 35;
    public static final byte REMOTE_AUTH_REQUEST = 36;
    public static final byte REMOTE_HISTORY_GRAPH_REQUEST = 37;
    public static final byte STREAMER_AUTH_REQUEST = 38;
    public static final byte VALIDATE_SYMBOL_REQUEST = 80;
    public static final byte VALIDATE_SYMBOL_RESPONSE = 81;
    public static final byte CONNECT_REQUEST = 82;
    public static final byte LOGOUT_REQUEST = 83;
    public static final byte CONNECT_RESPONSE = 84;
    public static final byte ADD_NEWS_SOURCE_REQUEST = 85;
    public static final byte REMOVE_NEWS_SOURCE_REQUEST = 86;
    public static final byte REMOTE_CONNECT_REQUEST = 87;
    public static final byte REMOTE_CONNECT_RESPONSE = 88;

    // response message
    public static final byte AUTH_RESPONSE = 40;
    /**
     * CONNECTION_REFUSED is the only negative code in the class; read as an unsigned byte it is
     * 255.
     */
    public static final byte CONNECTION_REFUSED = -1;
    public static final byte SYMBOL_MAP_RESPONSE = 41;
    public static final byte INTRADAY_GRAPH_RESPONSE = 42;
    public static final byte HISTORY_GRAPH_RESPONSE = 43;
    public static final byte SYMBOL_SEARCH_RESPONSE = 45;
    public static final byte REMOTE_AUTH_RESPONSE = 46;
    public static final byte ADD_SYMBOL_RESPONSE = 47;
    /**
     * Two request codes sit among the responses at 48 and 49, and 44 is skipped in this group.
     */
    public static final byte REMOTE_NEWS_SEARCH_REQUEST = 48;
    public static final byte REMOTE_NEWS_BODY_REQUEST = 49;

    // Other message types
    public static final byte PULSE = 50;
    public static final byte SYMBOL_MAP_UPDATE = 51;
    public static final byte NUMBER_OF_CONNECTIONS = 52;
    public static final byte EXCHANGERATE = 53;
    public static final byte SYMBOL_UPDATE = 54;
    public static final byte LAST_INITIALIZE_DATES = 55;
    public static final byte HOUR = 56;
    public static final byte MINUTE = 57;
    public static final byte READER_STATUS = 58;
    public static final byte SNAPSHOT_READY = 60;
    public static final byte SYMBOL_DESCRIPTION = 61;
    public static final byte BROADCAST_MESSAGE = 62;
    public static final byte REMOTE_STOCK_REPORT_SEARCH_REQUEST = 63;
    public static final byte REMOTE_STOCK_REPORT_BODY_REQUEST = 64;
    public static final byte STOCK_REPORT_SEARCH_REQUEST = 65;
    public static final byte STOCK_REPORT_BODY_REQUEST = 66;
    public static final byte STOCK_REPORT_SEARCH_RESPONSE = 67;
    public static final byte STOCK_REPORT_BODY_RESPONSE = 68;
    public static final byte SERVER_MESSAGE = 70;
    public static final byte TIMEOUT = 71;
    public static final byte SERVER_DOWN = 72;
    public static final byte DISCONNECT = 73;
    public static final byte EXCHANGE_LIST = 74;
    public static final byte INDEX_OPTION_LIST = 75;
    public static final byte CURRENCY_OPTION_LIST = 76;
    public static final byte MOST_ACTIVE = 77;
    public static final byte TOP_GAINERS = 78;
    public static final byte TOP_LOSERS = 79;

    /************regional market scope****************************/
    public static final byte REMOTE_MARKETSCOPE_TREE_REQUEST = 90;
    public static final byte REMOTE_MARKETSCOPE_BODY_REQUEST = 91;

    //Auto update
    public static final byte SERVER_UPDATE = 92;
    public static final byte TW_UPDATE = 93;
    public static final byte TW_VERSION_UPDATE = 94;


    //valid
    public static final byte VALID = 98;
    public static final byte INVALID = 99;

    // param
    public static final String UPDATED = "UPDATED";
    public static final String NOTUPDATED = "NOTUPDATED";

    public static final String UPLOAD = "UPLOAD";

    // connection managers
    public static final int SITE_CONNECTION_MANAGER = 0;
    public static final int ACS_CONNECTION_MANAGER = 1;
    public static final int STREAMER_CONNECTION_MANAGER = 2;

    // client types
    public static final byte RESET = 100;
    /**
     * Codes 100 to 109 are not used by any other group in this class, so these client types cannot
     * collide with a message code.
     */
    public static final byte EOD = 101;
    public static final byte ALL = 102;
    public static final byte BINARY_MESSAGE = 103;
    public static final byte CONNECT_MESSAGE = 104;
    public static final byte OPTION_SYMBOL_SEARCH = 105;
    public static final byte SYS_MON_MESSAGE = 106;
    public static final byte PASSWORD_CHANGE_REQUEST = 107;
    public static final byte REMOTE_PASSWORD_CHANGE_REQUEST = 108;
    public static final byte CHANGE_PASSWORD_RESPONSE = 109;
    // market types
    public static final byte REAL_TIME = 0;
    public static final byte SNAP_SHOT = 1;
    public static final byte NEWS_AVAILABLE = 2;

    // market by price types
    public static final byte MARKET_BY_PRICE = 0x01;
    public static final byte MARKET_BY_ORDER = 0x02;
    public static final byte MARKET_BY_BROKER = 0x03;
    public static final byte MARKET_BY_SPECIAL_ORDER = 0x04;

    // option keys
    public static final byte SYMBOL_SEARCH = 0;
    public static final byte CONTAINS_DESCRIPTION_SEARCH = 1;
    public static final byte STARTS_WITH_DESCRIPTION_SEARCH = 2;
    /**
     * A string key, unlike the byte option keys beside it.
     */
    public static final String ALL_SYMBOLS = "ALL";

    // proxy types
    public static final byte PROXY_DISABLED = 0;
    public static final byte PROXY_ENABLED = 1;

    // Application Types
    public static final byte TW = 1;
    public static final byte DISTRIBUTOR = 2;

    // path paramaters
    public static final String SERVER_LOG_PATH = "./serverlogs/log-";
    /**
     * Every path starts with ./ and so resolves against the working directory. The two log paths
     * end in log- rather than a slash, so appended text forms a file name inside serverlogs or
     * clientlogs, while the other paths end in a slash so a file name can be appended directly.
     */
    public static final String CLIENT_LOG_PATH = "./clientlogs/log-";
    public static final String SYSTEM_PATH = "./system/";
    public static final String HISTORY_PATH = "./data/history/";
    public static final String OHLC_PATH = "./data/ohlc/";
    public static final String JDS_PATH = "./data/jds/";
    public static final String SCM_UPDATES_PATH = "./productupdates/scm/";
    public static final String TW_UPDATES_PATH = "./productupdates/tw/";

    public static final String AUTO_UPDATES_PATH = "./autoupdate/";
    /**
     * These names carry no directory part, so a path has to be prefixed to locate them anywhere
     * other than the working directory.
     */
    public static final String SYSTEM_FILE = "sys.dll";
    public static final String OPTIONS_FILE = "opt.dll";
    public static final String SYMBOLS_FILE = "sym.dll";
    public static final String PREFERENCE_FILE = "prf.dll";
    public static final String CLIENT_FILE = "cln.dll";
    public static final String FLAG_FILE = "flg.dll";

    /**
     * TODAY and YESTERDAY share 0 and 1 with REAL_TIME, SNAP_SHOT and other small flags.
     */
    public static final byte TODAY = 0;
    public static final byte YESTERDAY = 1;

    // remote search requests
    public static final byte NEWS_SEARCH_REQUEST = 114;
    public static final byte NEWS_BODY_REQUEST = 115;
    public static final byte MARKETSCOPE_TREE_REQUEST = 116;
    public static final byte MARKETSCOPE_BODY_REQUEST = 117;
    // remote search Response
    public static final byte NEWS_SEARCH_RESPONSE = 124;
    public static final byte NEWS_BODY_RESPONSE = 125;
    public static final byte MARKETSCOPE_TREE_RESPONSE = 126;
    /**
     * 127 is the largest value a byte can hold, so this series cannot continue past
     * MARKETSCOPE_BODY_RESPONSE without a cast.
     */
    public static final byte MARKETSCOPE_BODY_RESPONSE = 127;

    /**
     * 118 and 119 fill the gap between the search requests and responses and are not used
     * elsewhere in this class.
     */
    public static final byte SMS_MESSAGE = 118;
    public static final byte ALERT_MESSAGE = 119;
}
