/*
 * Declares the codes of a message protocol as static fields and nothing else. The fields cover
 * single-character separators, short keys for authentication requests and results, and byte codes
 * for instrument and data types. They also cover short message, request and file numbers, and a
 * few int and char flags. The class has no methods and no behaviour, so other code reads it as a
 * lookup table by field name. The same number recurs across groups (2 is MESSAGE_TYPE, MUTUALFUND
 * and MESSAGE_TYPE_COMBINED_TRADE), so a bare value cannot tell which constant produced it. The
 * two byte arrays near the end are the only members that are not final.
 */
package com.pelrivo.regional.system;

/**
 * fields for meta names
 */
public class Meta {

    //Constents
    public static final String EOL = "\n";

    //Seperators
    public static final String FS = "\034";
    /**
     * Each separator string is one character written as an octal escape. RS is "\036", octal 36 =
     * 3*8+6 = 30, so it is the char with code 30, and FS just above is code 28.
     */
    public static final String RS = "\036";
    /**
     * DS holds code 2, the same character as STX below. DS is a String and STX a char, so
     * DS.equals(String.valueOf(STX)) is true, but DS == STX does not compile.
     */
    public static final String DS = "\002";
    /**
     * FD is code 25 (octal 31) and ID on the next line is code 24 (octal 30), so together with FS
     * and RS the octal separators take codes 24, 25, 28 and 30.
     */
    public static final String FD = "\031";
    public static final String ID = "\030";
    public static final String SSO_FD = "\u001D";
    /**
     * TFD and SS, unlike the separators above, are printable characters, so they can also occur
     * inside ordinary text.
     */
    public static final String TFD = ";";
    public static final String SS = ":";
    /**
     * STX and ETX are chars made by casting the ints 2 and 3, so they can go straight to
     * char-taking calls such as StringBuilder.append(char) or String.indexOf(int).
     */
    public static final char STX = (char) 2;
    public static final char ETX = (char) 3;


    //Authentication Messages
    public static final short PULSE = 0;
    /**
     * PULSE is 0 and AUTHENTICATION_REQUEST_VERSION is 150, well above the 20 to 39 range the
     * request and result keys below use.
     */
    public static final short AUTHENTICATION_REQUEST_VERSION = 150;

    //Authentication Request Keys
    public static final short USER_NAME = 20;
    /**
     * The user keys run without a gap from USER_NAME 20 to USER_IP 29, one number per key.
     */
    public static final short USER_PASSWORD = 21;
    public static final short USER_SESSION = 22;
    public static final short USER_VERSION = 23;
    public static final short USER_TYPE = 24;
    public static final short USER_INFO = 25;
    public static final short USER_LANGUAGE = 26;
    public static final short USER_SERVER_ID = 27;
    public static final short USER_PATH = 28;
    public static final short USER_IP = 29;
    /**
     * INSTITUTION_ID and CHAT_SERVER_DETAILS step outside the 20s to 92 and 93; 93 is also
     * SCM_NETMON_DATA further down.
     */
    public static final short INSTITUTION_ID = 92;
    public static final short CHAT_SERVER_DETAILS = 93;

    /**
     * The request keys continue at 100 to 103. These numbers collide with MESSAGE_TYPE_BROKER 100
     * and the following message types, so they differ from those only by the field they are read
     * from.
     */
    public static final short COUNTRY_CODE = 100;
    public static final short TW_SUBSCRIPTION = 101;
    public static final short CONNECTION_PATH = 102;
    public static final short COMPRESSION_STATUS = 103;
    // End of Authentication Request Keys

    //Authentication Result Keys
    public static final short AUTH_RESULT = 30;
    /**
     * The result keys take 30 to 39, directly after the request keys' 20 to 29, and continue at
     * 110 to 128.
     */
    public static final short AUTH_BLOCKING = 31;
    public static final short AUTH_MESSAGE = 32;

    public static final short EXCHANGE_LIST = 33;
    public static final short WINDOW_TYPES = 34;
    public static final short LOGIN_ID = 35;
    public static final short EXPIRE_DATE = 36;
    public static final short BROKER_LIST = 37;
    public static final short EXPIRE_MESSAGE = 38;
    public static final short EXCHANGE_PARAMETERS = 39;

    /**
     * The result keys resume at 110, after the request keys' 100 to 103, and run to 128 with no
     * gap.
     */
    public static final short TW_VERSION = 110;
    public static final short SCM_VERSION = 111;
    public static final short NEWS_SOURCES = 112;

    public static final short BILLING_INSTITUTION = 113;
    public static final short IP_SECONDARY_SYMBOL_DRIVEN_CM = 114;
    public static final short SERVER_LANGUAGE_LIST = 115;
    public static final short IP_SECONDARY_CONTENT_PROVIDER_CM = 116;
    public static final short SCM_LEVEL = 117;
    public static final short IP_REGIONAL_CONTENT_PROVIDER_CM = 118;
    public static final short NEWS_PROVIDER_DETAILS = 119;
    public static final short USER_PAYMENT_TYPE = 120;
    public static final short EXPIRED_EXCHANGE_LIST = 121;
    public static final short REMOTE_CONFIG_LIST = 122;
    public static final short ENABLE_NEWS = 123;
    public static final short ENABLE_ANNOUNCEMENTS = 124;
    public static final short CONNECTION_TYPE = 125;
    public static final short INACTIVE_EXCHANGE_LIST = 126;
    public static final short INACTIVE_EXCHANGE_MESSAGE = 127;

    public static final short IP_GLOBAL_NEWS_CONTENT_PROVIDER_CM = 128;
    // End of Authentication Result Keys

    // Add & Remove Exchange Request Keys
    public static final short ADD_EXCHANGE_REQUEST = 40;
    /**
     * In each add/remove pair the remove code is the add code plus one: 40/41 here, 80/81 and
     * 160/161 below.
     */
    public static final short REMOVE_EXCHANGE_REQUEST = 41;
    // End of Add & Remove Exchange Request Keys

    // Add & Remove Symbol Request Keys
    public static final short ADD_SYMBOL_REQUEST = 80;
    public static final short REMOVE_SYMBOL_REQUEST = 81;
    // End of Add & Remove Symbol Request Keys
    // Add & Remove Bulk Symbol Request Keys
    public static final short ADD_BULK_REQUEST = 160;
    public static final short REMOVE_BULK_REQUEST = 161;
    // End of Add & Remove Bulk Symbol Request Keys
    //------------


    //Message Keys
    public static final short SYMBOL = 1;
    /**
     * The message keys run 1 to 13 with 2 left out; 2 is taken by MESSAGE_TYPE in the Enhanced API
     * group.
     */
    public static final short MESSAGE_DATA = 3;
    public static final short SYMBOL_CODE = 4;
    public static final short EXCHANGE = 5;
    public static final short EXCHANGE_CODE = 6;
    public static final short CLIENT_MESSAGE = 7;
    public static final short FULL_FRAME = 8;
    public static final short SSO_ENABLED = 9;
    public static final short INSTRUMENT_TYPE = 10;//FOR Instrument Type
    public static final short DECIMAL_CORRECTION_FACTOR = 11;//Decimal Correction Fact
    public static final short MARKET_CENTER = 12;//Market center
    public static final short PELRIVO_CONSOLE_MESSAGE = 13;//PELRIVO_CONSOLE_MESSAGE

    //-----------Checks the subscriber type

    public static final byte QUOTE = 0;    // if the subscriber choose quote data
    /**
     * A char literal assigned to a byte takes its character code, so EQUITY is '<' = 60. Every
     * letter constant below stays at or under 127 and fits in a byte.
     */
    public static final byte EQUITY = '<';
    //------------------------------------- Instruments List ------------------------------------
    public static final byte COMMON_STOCK = '=';
    /**
     * The instrument letters climb by one from '=' (61) to '[' (91). COMMON_STOCK is 61 and FUTURE
     * 'D' is 68.
     */
    public static final byte PREFERRED_STOCK = '>';
    public static final byte WARRANT = '?';
    public static final byte PREMIUM = '@';
    public static final byte TRUST = 'A';
    public static final byte RIGHT = 'B';
    public static final byte WARRANT_RIGHT = 'C';
    public static final byte FUTURE = 'D';
    public static final byte FUTURE_SPREAD = 'E';
    /**
     * OPRAQUOTE, MUTUALFUND and FOREX are plain numbers, not letters. With QUOTE 0 and the
     * regional types below, they fill the numeric run 0 to 44, leaving out only 4 and 42.
     */
    public static final byte OPRAQUOTE = 10;
    public static final byte OPTION = 'F';
    public static final byte EQUITY_OPTION = 'G';
    public static final byte INDEX_OPTION = 'H';
    public static final byte FUTURE_OPTION = 'I';
    public static final byte MUTUALFUND = 2;  // if the subscriber is chose the  Mutual fund data
    public static final byte FIXED_INCOME = 'J';
    public static final byte BOND = 'K';
    public static final byte CONVERTIBLE_BOND = 'L';
    public static final byte MBS = 'M';
    public static final byte GOV_BOND = 'N';
    public static final byte CORP_BOND = 'O';
    public static final byte US_AGENCY_BOND = 'P';
    public static final byte US_TREASURY_BILL = 'Q';
    public static final byte US_TREASURY_COUPON = 'R';
    public static final byte MONEY_MARKET = 'S';
    public static final byte CD = 'T';
    public static final byte FOREX = 14;//forex quote
    /**
     * 'X', 'Y' and 'Z' are 88, 89 and 90, so the letter run skips 84 to 87 between CD 'T' (84) and
     * FOREX_FRA.
     */
    public static final byte FOREX_FRA = 'X';
    public static final byte FOREX_DEPOSIT = 'Y';
    public static final byte FOREX_FORWARD = 'Z';
    /**
     * STATISTICS is '[' = 91, one past 'Z', and closes the letter run.
     */
    public static final byte STATISTICS = '[';
    //--------------------------------------- END -----------------------------------------------

    //------------Types Added by for Regional Version -----------------
    public static final byte TRADE = 1;
    public static final byte MARKETDEPTH = 3;
    public static final byte INTRADAYTRADES = 5;
    public static final byte FUNDAMENTALDATA = 6;
    public static final byte INDEX = 7;
    public static final byte NEWSFORSYMBOL = 8;
    public static final byte REGIONALQUOTE = 9;
    public static final byte REGIONALOPRAQUOTE = 11;
    public static final byte CORPORATEACTIONS = 12;
    public static final byte FUNDAMENTALDATATABLE = 13;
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
    public static final byte ANNOUNCEMENTS = 27;
    public static final byte ALL = 28;
    /**
     * REGULAR_DEPTH to SPECIAL_DEPTH are 29 to 31. PRICE_DEPTH 30 and SPECIAL_DEPTH 31 equal
     * BASIS_SWAPS 0x1E and DEPOSITS 0x1F below.
     */
    public static final byte REGULAR_DEPTH = 29;
    public static final byte PRICE_DEPTH = 30;
    public static final byte SPECIAL_DEPTH = 31;
    public static final byte MARKET = 32;
    public static final byte ALL_ANNOUNCMENTS = 33;
    public static final byte ALL_TRADES = 34;
    public static final byte ALL_OHLC = 35;
    public static final byte HISTORY = 36;
    public static final byte OHLC_HISTORY = 37;
    public static final byte ALL_TIMEANDSALES = 38;
    public static final byte INDEXOHLC = 39;
    public static final byte PRICE_DEPTH_ODDLOT = 40;
    public static final byte CASHFLOW_HISTORY = 41;
    public static final byte CASHFLOW_SUMMARY = 43;
    public static final byte INVEST = 44;

    /**
     * In hex, 0x7C is 124, 0x7E is 126 and 0x7F is 127. 127 is the largest value a signed byte
     * holds, so these are the highest byte codes possible.
     */
    public static final byte GLOBAL_INDEX = 0x7C;
    public static final byte CASHFLOW_RECENT_HISTORY = 0x7E;
    public static final byte CASHFLOW_HISTORY_FILE = 0x7F;
    public static final byte CASHFLOW_SUMMARY_FILE = 0x7E;


    /**
     * 0x80 is 128, one past the byte range, so APPLET_SNAPSHOT and AVG_INTRADAY_VOLUME_FILE (129)
     * are declared short. Declaring either as byte would fail to compile without a cast.
     */
    public static final short APPLET_SNAPSHOT = 0x80;
    public static final short AVG_INTRADAY_VOLUME_FILE = 0x81;


    /**
     * 0x01FB is 507, sitting among the other 0x01xx file codes (491 to 511) further down.
     */
    public static final short AVG_INTRADAY_VOLUME_FILE_LIST = 0x01FB;


    /**
     * 0x0205 is 517, just past the auto-update codes 0x0202 and 0x0203 (514, 515).
     */
    public static final short INVESTOR_HISTORY = 0x0205;


    //-----------------GFI Markets ---------------------------------
    //Global EMEA Exchange type
    public static final byte BASIS_SWAPS = 0x1E;
    /**
     * The GFI types run from 0x1E (30) to 0x31 (49) with no gap. Each equals a regional type
     * above: FORWARDS 0x20 is 32, the same as MARKET.
     */
    public static final byte DEPOSITS = 0x1F;
    public static final byte FORWARDS = 0x20;
    public static final byte FRA = 0x21;
    public static final byte FWD_EONIA = 0x22;
    public static final byte IRS_FORWARDS = 0x23;
    public static final byte SWAPTION_VOLATILITY_MID = 0x24;
    public static final byte SWAPTION_PREMIUM_MID = 0x25;
    public static final byte CAP_FLOOR_VOLATILITY_MID = 0x26;
    public static final byte CAP_PREMIUM_MID = 0x27;
    public static final byte FLOOR_PREMIUM_MID = 0x28;
    public static final byte FOREX_SPOT = 0x29;
    public static final byte CDS = 0x2A;
    public static final byte REPOS = 0x2B;
    public static final byte SONIA = 0x2C;
    public static final byte EONIA = 0x2D;
    public static final byte SWAPS = 0x2E;
    public static final byte CLOSING_SWAPS = 0x2F;
    public static final byte EUROBOND = 0x30;
    public static final byte EURO_GOVVIE = 0x31;

    //GFI Markets Measurement Unit
    public static final byte ICAP_COMMODITY = 0x32;
    /**
     * 0x32 is 50 and 0x34 is 52; 51 (0x33) is left out of this group.
     */
    public static final byte COMMODITY_FORWARD = 0x34;

    /**
     * 0x55 is 85 and 0x56 is 86, still inside the byte range.
     */
    public static final byte FUND = 0x55;
    public static final byte EXCHANGE_TRADED_FUNDS = 0x56;


    ///----------Added for Enhanced API-------------------
    public static final short MESSAGE_TYPE = 2;

    /**
     * The message types are shorts: 1 to 22 without gaps, then 100 to 119 with 117 left out, then
     * 122.
     */
    public static final short MESSAGE_TYPE_ALL = 1;
    public static final short MESSAGE_TYPE_COMBINED_TRADE = 2;
    public static final short MESSAGE_TYPE_EQUITY = 3;
    public static final short MESSAGE_TYPE_INDEX = 4;
    public static final short MESSAGE_TYPE_EXCHANGE = 5;
    public static final short MESSAGE_TYPE_OHLC = 6;
    public static final short MESSAGE_TYPE_DEPTH_REGULAR = 7;
    public static final short MESSAGE_TYPE_DEPTH_SPECIAL = 8;
    public static final short MESSAGE_TYPE_DEPTH_PRICE = 9;
    public static final short MESSAGE_TYPE_TRADE = 10;
    public static final short MESSAGE_TYPE_ANNOUNCEMENT = 11;
    public static final short MESSAGE_TYPE_ALL_TRADES = 12;
    public static final short MESSAGE_TYPE_ALL_OHLC = 13;
    public static final short MESSAGE_TYPE_HISTORY = 14;
    public static final short MESSAGE_TYPE_OHLC_HISTORY = 15;
    public static final short MESSAGE_TYPE_ALL_ANNOUNCEMENT = 16;
    public static final short MESSAGE_TYPE_OPTION = 17;
    public static final short MESSAGE_TYPE_ALL_TIMEANDSALES = 18;
    public static final short MESSAGE_TYPE_INDEX_TRADE = 19;
    public static final short MESSAGE_TYPE_MARKET = 20;
    public static final short MESSAGE_TYPE_DEPTH_PRICE_ODDLOT = 21;
    public static final short MESSAGE_TYPE_INVEST = 22;


    /**
     * 100 to 116 follow one another; the two cash flow types skip to 118 and 119.
     */
    public static final short MESSAGE_TYPE_BROKER = 100;
    public static final short MESSAGE_TYPE_GLOBAL_INDEX = 101;
    public static final short MESSAGE_TYPE_FOREIGN_TRANSACTIONS = 102;
    public static final short MESSAGE_TYPE_ORDER_HISTORY = 103;
    public static final short MESSAGE_TYPE_CASH_FLOW = 104;
    public static final short MESSAGE_TYPE_MUTUAL_FUND = 105;
    public static final short MESSAGE_TYPE_FOREX = 106;
    public static final short MESSAGE_TYPE_VAS_FEATURES = 107;
    public static final short MESSAGE_TYPE_ALL_VAS_FEATURES = 108;
    public static final short MESSAGE_TYPE_CORPORATE_ACTIONS = 109;
    public static final short MESSAGE_TYPE_FUNDAMENTAL_DATA = 110;
    public static final short MESSAGE_TYPE_REGIONAL_QUOTE = 111;
    public static final short MESSAGE_TYPE_OPTION_REQUEST = 112;
    public static final short MESSAGE_TYPE_EXPIRY_DATES = 113;
    public static final short MESSAGE_TYPE_SECURITY_ADD = 114;
    public static final short MESSAGE_TYPE_SECURITY_MOD = 115;
    public static final short MESSAGE_TYPE_SECURITY_DEL = 116;
    public static final short MESSAGE_TYPE_CASHFLOW_HISTORY = 118;
    public static final short MESSAGE_TYPE_CASHFLOW_SUMMERY = 119;

    public static final short MESSAGE_TYPE_APPLET_SNAPSHOT = 122;
    /**
     * BOARDS_SUMMARY, 135, is the highest message type in the group.
     */
    public static final short BOARDS_SUMMARY = 135;

    /**
     * These request codes take 60 to 64, the gap left below the broker messages that begin at 65.
     */
    public static final short ANNOUNCEMENT_BODY_REQUEST = 60;
    public static final short CHANGE_PASSWORD = 61;
    public static final short LOG_OUT = 62;
    public static final short VALIDATE_SYMBOL = 63;
    public static final short TOP_STOCKS = 64;

    /**
     * TOP_BROKERS is 99, apart from the 0 to 8 run of ranking choices that follows.
     */
    public static final short TOP_BROKERS = 99;
    /**
     * The ranking choices run 0 to 8 in gainers, losers, most-active and 52-week order.
     * SYMBOL_CASHFLOW 100 stands apart from them.
     */
    public static final short TOP_GAINERS_BY_CHANGE = 0;
    public static final short TOP_GAINERS_BY_PCNTCHANGE = 1;
    public static final short TOP_LOSERS_BY_CHANGE = 2;
    public static final short TOP_LOSERS_BY_PCNTCHANGE = 3;
    public static final short MOST_ACTIVE_BY_VOLUME = 4;
    public static final short MOST_ACTIVE_BY_TRADES = 5;
    public static final short MOST_ACTIVE_BY_VALUE = 6;
    public static final short PRICE_LESS_THAN_52WK = 7;
    public static final short PRICE_GREATER_THAN_52WK = 8;
    public static final short SYMBOL_CASHFLOW = 100;
    //------------------------------------------------

    //------------------------AffiliateBroker Messages---------------------------
    public static final short DAILY_TRADES = 65;
    public static final short ANNOUNCEMENT_SEARCH = 67;
    public static final short ALERT = 68;
    public static final short SYMBOL_SEARCH = 69;
    public static final short TRADES_SUMMARY = 70;

    public static final short SUPPORT_MESSAGE = 73;
    public static final short KILL_CLIENT = 74;
    public static final short COMPANY_PROFILE = 76;// for company profile
    public static final short NEWS = 77;
    public static final short NEWS_BODY = 78;
    public static final short NEW_NEWS_BODY_REQUEST = 79;
    public static final short NEW_ANNOUNCEMENT_BODY_REQUEST = 82;
    public static final short NEWS_FOR_SYMBOL = 83;
    public static final short NEWS_SEARCH = 84;
    public static final short BROADCAST_MESSAGE = 85;
    public static final short DDE_ON = 86; // Windows AWAY Message
    /**
     * DDE_ON and DDE_OFF form a pair, 86 then 87; by their own comments they mark going away and
     * coming back.
     */
    public static final short DDE_OFF = 87; // Windows back from AWAY Message
    public static final short ADMIN_KICK = 88;
    public static final short ADMIN_RESTART = 89;
    public static final short BROADCAST_MSG_AM = 96;
    public static final short BROADCAST_MSG_HISTORY = 97;
    public static final short BROADCAST_MSG_NEW = 98;
    public static final short EXCHANGE_TIME_REQUEST = 90;
    public static final short TIME_LAG_THRESHOLD_REQUEST = 91;
    public static final short SCM_NETMON_DATA = 93;
    public static final short SCM_TERM_DATA_REQUEST = 94;
    public static final short SCM_DATA_REQUEST = 95;
    /**
     * OPTION_LIST_REQUEST is 112, the same value as MESSAGE_TYPE_OPTION_REQUEST.
     */
    public static final short OPTION_LIST_REQUEST = 112;
    public static final short BROADCAST_MEG = 180;
    public static final short NET_MON_MESSAGE = 200;
    public static final short SYSTEM_MESSAGE = 201;
    //--------------Added Regional--------------------
    public static final short VAS_EVENT_BODY_REQUEST = 101;
    public static final short VAS_EVENT_SEARCH_REQUEST = 102;
    public static final short STOCK_REPORT_SEARCH_REQUEST = 202;
    public static final short STOCK_REPORT_BODY_REQUEST = 203;
    public static final short CORP_ACTION_SEARCH_REQUEST = 205;
    public static final short CORP_ACTION_BODY_REQUEST = 206;
    public static final short CALENDAR_REQUEST = 207;

    //-----------------------------------------------

    //--------------Added Regional--------------------
    public static final short NEWS_INDICATOR = 214;
    public static final short ANNS_INDICATOR = 215;
    public static final short OPTION_SYMBOl_SEARCH = 216;
    public static final short GLOBAL_MARKET_DATA = 217;
    public static final short REMOVE_GLOBAL_MARKET_DATA = 218;
    public static final short UTILITY_EXCHANGE = 219;
    public static final short ALERT_NEW = 220;
    public static final short BROADCAST_SYSTEM_MSG = 222;

    /**
     * 0x1A1 is 417 and 0x1A2 is 418, separate numbers from ADMIN_KICK 88 and ADMIN_RESTART 89
     * above. The file codes 0x1A5 to 0x1A7 are 421 to 423.
     */
    public static final short ADMN_KICK = 0x1A1;
    public static final short ADMN_RESTART = 0x1A2;
    public static final short ADMN_FILELIST = 0x1A5;
    public static final short ADMN_FILE_REQUEST = 0x1A6;
    public static final short ADMN_FILE_PROGRESS = 0x1A7;

    //-----------------------------------------------



    public static final short REQUEST_ID = 42;
    /**
     * REQUEST_ID is 42, the snapshot markers are 43 to 48, and ANNOUNCEMENT_SNAPSHOT_READY is 58.
     */
    public static final short SNAPSHOT_BEGIN = 43;
    public static final short TRADE_SNAPSHOT_BEGIN = 44;
    public static final short FULL_TRADE_SNAPSHOT_READY = 45;
    public static final short SNAPSHOT_READY = 46;
    public static final short TRADE_SNAPSHOT_READY = 47;
    public static final short OHLC_SNAPSHOT_READY = 48;
    public static final short ANNOUNCEMENT_SNAPSHOT_READY = 58;


    //operating systems
    public static final int WINDOWS = 0;
    public static final int LINUX = 1;

    /**
     * YES, NO, SAFE_MODE and INVALID are all shorts: 1, 0, 2 and -1.
     */
    public static final short YES = 1;
    public static final short NO = 0;


    public static final short SAFE_MODE = 2;
    public static final short INVALID = -1;

    /**
     * The single sign-on modes are 0 to 2, so NO (0) and SSO_USE_SESSION_VALIDATION (0) hold the
     * same number.
     */
    public static final short SSO_USE_SESSION_VALIDATION = 0;
    public static final short SSO_USE_DECRYPTION_SERVER = 1;
    public static final short SSO_USE_PELRIVO_DECRYPTION_SERVER = 2;



    /**
     * The DGCX types are 209, 210 and 211, with MESSAGE_TYPE_DGCX_MARKET_STATISTICS set apart at
     * 155.
     */
    public static final short MESSAGE_TYPE_DGCX_TOUCHLINE = 209;
    public static final short MESSAGE_TYPE_DGCX_INDEX = 210;
    public static final short MESSAGE_TYPE_DGCX_MARKET_STATISTICS = 155;
    public static final short MESSAGE_TYPE_DGCX_BEST_FIVE = 211;

    /*constants for future options */
    public static final int OPTION_TYPE_PUT = 0;
    /**
     * The option types are ints: put is 0 and call is 1.
     */
    public static final int OPTION_TYPE_CALL = 1;

    /**
     * The file codes mix decimal and hex. 0x31 to 0x38 are 49 to 56, 0x01EB and 0x01EC are 491 and
     * 492, and 0x01F4 and 0x01F5 are 500 and 501.
     */
    public static final short ARCHIVE_FILE_LIST = 0x31;
    public static final short OHLC_FILE_LIST = 0x01EB;
    public static final short OHLC_LIST = 0x01EC;
    public static final short HISTORY_FILE_LIST_OLD = 0x32;
    public static final short HISTORY_FILE_LIST = 0x01F4;
    public static final short INTRADAY_FILE_LIST = 0x01F5;
    public static final short EXCHANGE_RATE_LIST = 57;
    /**
     * 0x01FC is 508 and 0x01FE is 510. PRICE_BACKLOG_FILE on the next line is 0, the same number
     * as NO.
     */
    public static final short ADV_HISTORY_FILE_LIST = 0x01FC;
    public static final short SYMBOL_HISTORY_FILE = 0x01FE;
    public static final short PRICE_BACKLOG_FILE = 0;
    public static final short ARCHIVE_FILE = 0x33;
    public static final short OHLC_FILE = 0x01FF;
    public static final short HISTORY_FILE = 0x34;
    public static final short RECENT_HISTORY_FILE = 0x35;
    public static final short OHLC_HISTORY_FILE = 0x36;
    public static final short STOCK_MASTER_FILE = 0x37;
    public static final short PROPERTY_FILE = 0x38;
    /**
     * 0x3B is 59, 0x42 is 66, 0x47 is 71, 0x48 is 72, 0x4B is 75 and 0x4C is 76.
     */
    public static final short BACKLOG_TEST_FILE = 0x3B;
    public static final short DAILY_TRADES_FILE = 0x42;
    public static final short TRADES_SUMMARY_FILE = 0x47;
    public static final short TW_AUTOUPDATE_FILE = 0x48;
    public static final short SCM_AUTOUPDATE_FILE = 0x4B;
    public static final short SNAPSHOT_FILE = 0x4C;
    /**
     * 0xD4 and 0xD5 are 212 and 213, above the byte range, hence short.
     */
    public static final short PROPLUS_AUTOUPDATE_FILE = 0xD4;
    public static final short OMSCLIENT_AUTOUPDATE_FILE = 0xD5;
    /**
     * 0x0201 is 513 and ADV_HISTORY_FILE 0x0200 is 512, so within this pair the later line holds
     * the lower number.
     */
    public static final short TWV9_AUTOUPDATE_FILE = 0x0201;
    public static final short ADV_HISTORY_FILE = 0x0200;
//Auto update file for global workstation
    public static final short AUTOUPDATE_FILE = 0x0202;
    //Auto update file for global workstation
    public static final short AUTOUPDATE_FILE_PATH_LIST = 0x0203;

    /**
     * 0x00D0 is 208, written with a leading-zero width that does not change the value.
     */
    public static final short EXCG_PROPERTY_FILE = 0x00D0;


    /**
     * The event types are ints 1 to 6; 0x1 and 0x0002 are just different ways to write small
     * numbers.
     */
    public static final int EVENT_TYPE_SYMBOL_STATE = 0x1;
    public static final int EVENT_TYPE_FINANCIAL_CALENDAR = 0x0002;
    public static final int EVENT_TYPE_NEWS_INDICATOR = 0x0003;
    public static final int EVENT_TYPE_INSIDER_TRADES = 0x0004;
    public static final int EVENT_TYPE_RESEARCH_MATERIAL = 0x0005;
    public static final int EVENT_TYPE_SPOT_STATE = 0x0006;

    //--------Encryption, Decryption,Checksum---------//
    public static byte[] tdesKeyData = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * tdesKeyData (24 bytes) and IV (8 bytes) are public static arrays without final. Any code can
     * reassign them or change their elements, and every reader of Meta sees the change.
     */
    public static byte[] IV = {0x35, 0x36, 0x37, 0x38, 0x32, 0x33, 0x34, 0x39};

    public static final char TRANSACTION_TYPE_BUY = 'B';          //'B' if it related to buy
    public static final char TRANSACTION_TYPE_SELL = 'S';         //'S' if it related to sell
    /**
     * TRANSACTION_TYPE_NONE 'N' is distinct from 'B' and 'S', so a transaction type char holds one
     * of three values.
     */
    public static final char TRANSACTION_TYPE_NONE = 'N';

    /** Investor type */
    public static final short INVESTOR_TYPE_LOCAL = 'n';
    /**
     * The investor types are shorts set from char literals: LOCAL 'n' is 110, FORIGEN 'o' is 111
     * and ARAB 'p' is 112.
     */
    public static final short INVESTOR_TYPE_FORIGEN = 'o';
    public static final short INVESTOR_TYPE_ARAB = 'p';
}
