/*
 * Holds compile-time constants for the client server protocol: separator characters that frame
 * data, numeric message, request, response and type codes, numeric ids, and relative paths and
 * file names. There are no methods and no mutable state. Every field is static final with a
 * constant initializer, so javac copies each value into the classes that read it, and changing a
 * value here means recompiling those classes. Many values repeat across the groups below, so a
 * value alone does not say which constant was meant.
 */
package com.pelrivo.intl.common;

/**
 * Meta file includes the Client Server Protocol Message Type bytes and other
 */
public class CSPMeta {

    /**
     * These are octal escapes. \34 is the single character 28, \31 is 25, \32 is 26, \33 is 27,
     * \35 is 29 and \36 is 30. FS and START are the same character, so a reader that sees 28
     * cannot tell them apart.
     */
    public static final String FS = "\34";
    public static final String FD = "\31";
    public static final String ERD = "\32";
    public static final String SRD = "\33";
    public static final String START = "\34";
    public static final String END = "\35";
    public static final String DD = "\36";

    /**
     * These are the int forms of the separators above, for comparing with a char or an int read
     * from input. FD.charAt(0) == FD_INT because both are 25, and the same holds for ERD 26, SRD
     * 27, START 28 and END 29. DD (30) has no int form here.
     */
    public static final int FD_INT = 25;
    public static final int ERD_INT = 26;
    public static final int SRD_INT = 27;
    public static final int START_INT = 28;
    public static final int END_INT = 29;

    /**
     * Codes 0 to 26 run without gaps. The values reappear below for unrelated constants, for
     * example ADD_SYMBOL_REQUEST equals OPRAQUOTE at 10, so one switch cannot use both, since
     * javac rejects duplicate case labels.
     */
    public static final byte QUOTE = 0;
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
    public static final byte MOBILEQUOTE = 15;
    public static final byte MOBILEDETAILQUOTE = 16;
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
    /**
     * Codes 30 to 50 run without a gap across this block and the next, and 51 is skipped before
     * COMMODITY_FORWARD at 52.
     */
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

    /**
     * Codes 60 to 91 continue the list, with 87 skipped. EQUITY shares 60 with SNAPSHOT_READY, and
     * FOREX_FRA shares 88 with REMOTE_CONNECT_RESPONSE.
     */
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

    public static final byte FIXED_INCOME = 74;
    public static final byte BOND = 75;
    public static final byte CONVERTIBLE_BOND = 76;
    public static final byte MBS = 77;
    public static final byte GOV_BOND = 78;
    public static final byte CORP_BOND = 79;
    public static final byte US_AGENCY_BOND = 80;
    public static final byte US_TREASURY_BILL = 81;
    public static final byte US_TREASURY_COUPON = 82;

    public static final byte MONEY_MARKET = 83;
    public static final byte CD = 84;

    public static final byte FUND = 85;
    public static final byte EXCHANGE_TRADED_FUNDS = 86;

    public static final byte FOREX_FRA = 88;
    public static final byte FOREX_DEPOSIT = 89;
    public static final byte FOREX_FORWARD = 90;

    /**
     * The value 91 is the highest in this list and equals REMOTE_MARKETSCOPE_BODY_REQUEST.
     */
    public static final byte STATISTICS = 91;


    /**
     * The ADD codes take 10 to 19, and each REMOVE code is its ADD partner plus 10, so
     * ADD_SYMBOL_REQUEST 10 pairs with REMOVE_SYMBOL_REQUEST 20.
     */
    public static final byte ADD_SYMBOL_REQUEST = 10;
    public static final byte ADD_TRADE_REQUEST = 11;
    public static final byte ADD_MUTUALFUND_REQUEST = 12;
    public static final byte ADD_MARKETDEPTH_REQUEST = 13;
    public static final byte ADD_NEWS_REQUEST = 14;
    public static final byte ADD_INDEX_REQUEST = 15;
    public static final byte ADD_REGIONALQUOTE_REQUEST = 16;
    public static final byte ADD_OPTIONS_REQUEST = 17;
    public static final byte ADD_REGIONALOPTIONS_REQUEST = 18;
    public static final byte ADD_QUOTE_REQUEST = 19;
    public static final byte REMOVE_SYMBOL_REQUEST = 20;
    public static final byte REMOVE_TRADE_REQUEST = 21;
    public static final byte REMOVE_MUTUALFUND_REQUEST = 22;
    public static final byte REMOVE_MARKETDEPTH_REQUEST = 23;
    public static final byte REMOVE_NEWS_REQUEST = 24;
    public static final byte REMOVE_INDEX_REQUEST = 25;
    public static final byte REMOVE_REGIONALQUOTE_REQUEST = 26;
    /**
     * This is the plus-10 partner of ADD_OPTIONS_REQUEST (17 and 27), although the names differ.
     */
    public static final byte REMOVE_OPTIONCHAIN_REQUEST = 27;
    public static final byte REMOVE_REGIONALOPTIONS_REQUEST = 28;
    public static final byte REMOVE_QUOTE_REQUEST = 29;

    /**
     * This second block keeps the same plus-10 pairing with the removes at 120 to 123, for example
     * ADD_FOREX_REQUEST 112 and REMOVE_FOREX_REQUEST 122.
     */
    public static final byte ADD_CME_OPTIONS_REQUEST = 110;
    public static final byte ADD_PFCO_OPTIONS_REQUEST = 111;
    public static final byte ADD_FOREX_REQUEST = 112;
    public static final byte ADD_INTRADAYOHLC_REQUEST = 113;

    /**
     * REMOVE_CME_OPTIONS_REQUEST shares 120 with BW_MESSAGE.
     */
    public static final byte REMOVE_CME_OPTIONS_REQUEST = 120;
    public static final byte REMOVE_PFCO_OPTIONS_REQUEST = 121;
    public static final byte REMOVE_FOREX_REQUEST = 122;
    public static final byte REMOVE_INTRADAYOHLC_REQUEST = 123;

    /**
     * These run from 30 to 38, except the remote symbol search request declared among them, which
     * takes 59. REMOTE_SERVER_UPDATE further down takes 39.
     */
    public static final byte AUTH_REQUEST = 30;
    public static final byte SYMBOL_MAP_REQUEST = 31;
    public static final byte INTRADAY_GRAPH_REQUEST = 32;
    public static final byte HISTORY_GRAPH_REQUEST = 33;
    public static final byte EXPORT_GRAPH_REQUEST = 34;
    public static final byte SYMBOL_SEARCH_REQUEST = 35;
  public static final byte REMOTE_SYMBOL_SEARCH_REQUEST = 59;
    public static final byte REMOTE_AUTH_REQUEST = 36;
    public static final byte REMOTE_HISTORY_GRAPH_REQUEST = 37;
    public static final byte STREAMER_AUTH_REQUEST = 38;
    /**
     * Codes 80 to 88 mix requests and responses, and REMOTE_TW_UPDATE below takes 89.
     */
    public static final byte VALIDATE_SYMBOL_REQUEST = 80;
    public static final byte VALIDATE_SYMBOL_RESPONSE = 81;
    public static final byte CONNECT_REQUEST = 82;
    public static final byte LOGOUT_REQUEST = 83;
    public static final byte CONNECT_RESPONSE = 84;
    public static final byte ADD_NEWS_SOURCE_REQUEST = 85;
    public static final byte REMOVE_NEWS_SOURCE_REQUEST = 86;
    public static final byte REMOTE_CONNECT_REQUEST = 87;
    public static final byte REMOTE_CONNECT_RESPONSE = 88;

    /**
     * These codes fall between 40 and 49, with 44 skipped. The last two entries are requests that
     * sit in this range.
     */
    public static final byte AUTH_RESPONSE = 40;
    /**
     * This is the only negative code in the class. -1 fits a signed byte, whose range is -128 to
     * 127.
     */
    public static final byte CONNECTION_REFUSED = -1;
    public static final byte SYMBOL_MAP_RESPONSE = 41;
    public static final byte INTRADAY_GRAPH_RESPONSE = 42;
    public static final byte HISTORY_GRAPH_RESPONSE = 43;
    public static final byte SYMBOL_SEARCH_RESPONSE = 45;
    public static final byte REMOTE_AUTH_RESPONSE = 46;
    public static final byte ADD_SYMBOL_RESPONSE = 47;
    public static final byte REMOTE_NEWS_SEARCH_REQUEST = 48;
    public static final byte REMOTE_NEWS_BODY_REQUEST = 49;

    /**
     * Codes 50 to 57 run without gaps. READER_STATUS at 58 and REMOTE_SYMBOL_SEARCH_REQUEST at 59
     * complete the fifties.
     */
    public static final byte PULSE = 50;
    public static final byte SYMBOL_MAP_UPDATE = 51;
    public static final byte NUMBER_OF_CONNECTIONS = 52;
    public static final byte EXCHANGERATE = 53;
    public static final byte SYMBOL_UPDATE = 54;
    public static final byte LAST_INITIALIZE_DATES = 55;
    public static final byte HOUR = 56;
    public static final byte MINUTE = 57;

    /**
     * Codes 60 to 68 run without gaps. 69 appears only as FUTURE_SPREAD.
     */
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
    /**
     * This is declared short although 78 fits a byte. Each net-change code below is its
     * percent-change partner plus 100 (78 with 178, 79 with 179).
     */
    public static final short TOP_GAINERS_PCT_CHANGE = 78;
    public static final short TOP_LOSERS_PCT_CHANGE = 79;

    /**
     * Values above 127 do not fit a byte, so these and every later code over 127 are declared
     * short. A byte constant of 178 would not compile.
     */
    public static final short TOP_GAINERS_NET_CHANGE = 178;
    public static final short TOP_LOSERS_NET_CHANGE = 179;
    public static final byte REMOTE_MARKETSCOPE_TREE_REQUEST = 90;
    public static final byte REMOTE_MARKETSCOPE_BODY_REQUEST = 91;
    public static final byte SERVER_UPDATE = 92;
    public static final byte REMOTE_SERVER_UPDATE = 39;
    public static final byte TW_UPDATE = 93;
    public static final byte REMOTE_TW_UPDATE = 89;
    public static final byte TW_VERSION_UPDATE = 94;
    public static final byte HISTORY_QUOTE_REQUEST = 95;
    public static final byte REMOTE_HISTORY_QUOTE_REQUEST = 96;
    public static final byte HISTORY_QUOTE = 97;

    /**
     * INVALID shares 99 with SCM_TW_VERSION.
     */
    public static final byte VALID = 98;
    public static final byte INVALID = 99;

    /**
     * These are text markers, not byte codes. Compare them with equals, because == compares
     * references and fails for strings built at run time.
     */
    public static final String UPDATED = "UPDATED";
    public static final String NOTUPDATED = "NOTUPDATED";
    public static final String UPLOAD = "UPLOAD";

    public static final int SITE_CONNECTION_MANAGER = 0;
    public static final int ACS_CONNECTION_MANAGER = 1;
    public static final int STREAMER_CONNECTION_MANAGER = 2;

    /**
     * Codes 100 to 105 continue the byte codes, and 106 to 127 are declared further down.
     */
    public static final byte RESET = 100;

    public static final byte EOD = 101;
    public static final byte ALL = 102;
    public static final byte BINARY_MESSAGE = 103;
    public static final byte CONNECT_MESSAGE = 104;
    public static final byte OPTION_SYMBOL_SEARCH = 105;

    /**
     * Small values starting at 0 recur in several groups below, so REAL_TIME, SYMBOL_SEARCH,
     * PROXY_DISABLED, TODAY and WINDOWS_VERSION are all 0, as is QUOTE.
     */
    public static final byte REAL_TIME = 0;
    public static final byte SNAP_SHOT = 1;
    public static final byte NEWS_AVAILABLE = 2;

    public static final byte SYMBOL_SEARCH = 0;
    public static final byte CONTAINS_DESCRIPTION_SEARCH = 1;
    public static final byte STARTS_WITH_DESCRIPTION_SEARCH = 2;

    /**
     * This is the text "ALL", a different value from the byte code ALL (102) despite the shared
     * word.
     */
    public static final String ALL_SYMBOLS = "ALL";

    public static final byte PROXY_DISABLED = 0;
    public static final byte PROXY_ENABLED = 1;

    /**
     * TW equals PROXY_ENABLED (1), and DISTRIBUTOR equals MARKET_BY_ORDER (2).
     */
    public static final byte TW = 1;
    public static final byte DISTRIBUTOR = 2;

    /**
     * These paths resolve against the process working directory, and java.io.File accepts the
     * forward slashes on Windows too. The first four end in "log-" after the directory, so they
     * give a file name start, while the rest end in a slash and name directories.
     */
    public static final String SERVER_LOG_PATH = "./serverlogs/log-";
    public static final String SYSMON_LOG_PATH = "./sysmon/log-";
    public static final String BUFFER_LOG_PATH = "./bufferlogs/log-";
    public static final String CLIENT_LOG_PATH = "./clientlogs/log-";
    public static final String SYSTEM_PATH = "./system/";
    public static final String HISTORY_PATH = "./data/history/";
    public static final String OHLC_PATH = "./data/ohlc/";
    public static final String SCM_UPDATES_PATH = "./productupdates/scm/";
    public static final String TW_UPDATES_PATH = "./productupdates/tw/";
    public static final String AUTO_UPDATES_PATH = "./autoupdate/";
    public static final String DATA_PATH = "./data/";
    /**
     * These are bare file names with no directory part. On their own they resolve in the working
     * directory, so a path constant has to be prefixed to place them elsewhere.
     */
    public static final String SYSTEM_FILE = "sys.dll";
    public static final String OPTIONS_FILE = "opt.dll";
    public static final String SYMBOLS_FILE = "sym.dll";
    public static final String PREFERENCE_FILE = "prf.dll";
    public static final String CLIENT_FILE = "cln.dll";
    public static final String FLAG_FILE = "flg.dll";

    public static final byte TODAY = 0;
    public static final byte YESTERDAY = 1;

    /* News Request and Response Type IDs */

    public static final byte NEWS_SEARCH_REQUEST = 114;
    /**
     * Each response at 124 to 127 is its request plus 10, as with NEWS_SEARCH_REQUEST 114 and
     * NEWS_SEARCH_RESPONSE 124.
     */
    public static final byte NEWS_BODY_REQUEST = 115;
    public static final byte MARKETSCOPE_TREE_REQUEST = 116;
    public static final byte MARKETSCOPE_BODY_REQUEST = 117;

    /**
     * MARKETSCOPE_BODY_RESPONSE at 127 is the largest value a byte holds, so a new code above it
     * must be wider than a byte.
     */
    public static final byte NEWS_SEARCH_RESPONSE = 124;
    public static final byte NEWS_BODY_RESPONSE = 125;
    public static final byte MARKETSCOPE_TREE_RESPONSE = 126;
    public static final byte MARKETSCOPE_BODY_RESPONSE = 127;

    public static final byte SMS_MESSAGE = 118;
    public static final byte ALERT_MESSAGE = 119;
    public static final byte BW_MESSAGE = 120;

    /**
     * Codes 106 to 109 fill the gap between OPTION_SYMBOL_SEARCH at 105 and the block at 110.
     */
    public static final byte SYS_MON_MESSAGE = 106;
    public static final byte PASSWORD_CHANGE_REQUEST = 107;
    public static final byte REMOTE_PASSWORD_CHANGE_REQUEST = 108;
    public static final byte CHANGE_PASSWORD_RESPONSE = 109;

    public static final byte MARKET_BY_PRICE = 1;
    public static final byte MARKET_BY_ORDER = 2;
    public static final byte MARKET_BY_BROKER = 3;
    public static final byte MARKET_BY_SPECIAL_ORDER = 4;
    /**
     * By value this belongs with the fifties codes, not with the MARKET_BY values around it.
     */
    public static final byte READER_STATUS = 58;

    public static final byte SCM_TW_VERSION = 99;

    /**
     * Short codes run from 200 to 212. From 201 on, each REMOTE_ request is its plain request plus
     * 1, for example CA_SEARCH_REQUEST 203 and REMOTE_CA_SEARCH_REQUEST 204.
     */
    public static final short CURRENCY_CHAIN_REQUEST = 200;
    public static final short ADD_OPTION_REQUEST = 201;
    public static final short REMOTE_OPTION_REQUEST = 202;
    public static final short CA_SEARCH_REQUEST = 203;
    public static final short REMOTE_CA_SEARCH_REQUEST = 204;
    public static final short CA_DATA_REQUEST = 205;
    public static final short REMOTE_CA_DATA_REQUEST = 206;
    public static final short INDEX_COMPOSITE_REQUEST = 207;
    public static final short REMOTE_INDEX_COMPOSITE_REQUEST = 208;
    public static final short COMPANY_PROFILE_REQUEST = 209;
    public static final short REMOTE_COMPANY_PROFILE_REQUEST = 210;
    public static final short PROPERTY_FILE_REQUEST = 211;
    public static final short REMOTE_PROPERTY_FILE_REQUEST = 212;

    /**
     * Codes 300 to 304 match no other value in the class.
     */
    public static final short PREFERENCE_LIST = 300;
    public static final short MARKET_MAP_REQUEST = 301;
    public static final short HEAP_STATUS = 302;
    public static final short RESTART_STATUS = 303;
    public static final short KICK_STATUS = 304;

    /**
     * Each value from 1 to 48 appears once across these id blocks, which ends with NewsBodySearch
     * at 48. The ids still overlap many byte codes.
     */
    public static final short BWMonitor = 1;
    public static final short Client = 2;
    public static final short ClientKiller = 3;
    public static final short Config = 4;
    public static final short ConnectionChecker = 5;
    public static final short CSPDistributor = 6;
    public static final short DataStoreReader = 7;
    public static final short DBConnectorSMM = 8;
    public static final short DBConnectorSP = 9;
    public static final short DQTable = 10;
    public static final short ExchangeRateUpdater = 11;
    public static final short FileKiller = 12;
    public static final short GraphSocketListner = 13;
    public static final short GUIManager = 14;
    public static final short HistoryGraphDataServer = 15;
    public static final short IntraDayDataHandler = 16;
    public static final short IntraDayOHLCHistorySender = 17;
    public static final short IntraDayOHLCSender = 18;
    public static final short MarketDataReader = 19;
    public static final short MarketDataSender = 20;
    public static final short MarketDataStorer = 21;
    public static final short MarketDataWriter = 22;
    public static final short MessageReader = 23;
    public static final short NewsBackLogServer = 24;
    public static final short NewsSearch = 25;
    public static final short PreferenceRefresher = 26;
    public static final short ProductUpdateServer = 27;
    public static final short PulseSender = 28;
    public static final short ServerSocketListner = 29;
    public static final short SessionRefresher = 30;
    public static final short SnapShotWriter = 31;
    public static final short SymbolMapLoader = 32;
    public static final short SymbolMapSender = 33;
    public static final short TradesServer = 34;
    public static final short MemoryWatch = 35;
    public static final short PerformanceMonitor = 36;

    public static final short SharedPulseReader = 37;
    public static final short SharedPulseSender = 38;

    public static final short AlertDataProcessor = 39;
    public static final short AlertDataReader = 40;
    public static final short AlertDataSender = 41;
    public static final short AlertInternalMsgMgr = 42;

    public static final short PrimaryMarketDataWriter = 43;
    public static final short SecondaryMarketDataWriter = 44;

    public static final short MessageSender = 45;
    public static final short OptionSearch = 46;
    public static final short DataSearch = 47;
    public static final short NewsBodySearch = 48;


    /**
     * These values, 0 and 1, match QUOTE and TRADE.
     */
    public static final byte WINDOWS_VERSION = 0;
    public static final byte LINUX_VERSION = 1;


}
