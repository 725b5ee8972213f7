package com.pelrivo.regional.system;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Constants {
    public static final int TW = 1;
    public static final int LISTENER = 2;
    public static final int DATA_MANAGER = 3;
    public static final int SAT_UM = 4;
    public static final int CENTRAL_CON_MGR = 5;
    public static final int REMOTE_CON_MGR = 6;
    public static final int SAT_DM = 7;
    public static final int SITE_CON_MGR = 8;
    public static final int DB_MANAGER = 9;
    public static final int SPLITTER = 10;
    public static final int SBCRPTION_MGR = 11;
    public static final int SBCRPTION_CLNT = 12;
    public static final int ALERT_MANAGER = 13;
    public static final int INTL_CONMGR = 14;
    public static final int NET_PLUS = 15;
    public static final int PELRIVO_NET = 16;
    public static final int REMOTE_DB_MANAGER = 17;
    public static final int PRO_PLUS = 18;
    public static final int SNE_LISTENER = 20;
    public static final int INTL_DATA_READER = 21;
    public static final int SYMBOL_DRIVEN_CM = 22;
    public static final int INTL_DATA_DELAYER = 23;
    public static final int GLOBAL_CONTENT_SERVER = 24;
    public static final int PELRIVO_OMS_CLIENT = 25;
    public static final int UTILITY_MANAGER = 26;
    public static final int TW_V9 = 30;


    public static final int DES_MODE_TW = 1;
    public static final int DES_MODE_TW_V9 = 24;
    public static SimpleDateFormat DateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat TimeFormat = new SimpleDateFormat("HHmmss");
    public static SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");

    public static final char UP = 'U';
    public static final char DOWN = 'D';
    public static final char NOCHANGE = 'N';
    public static final char RESEND = 'R';
    public static final char CHARNULL = 'Q';

    public static final byte MARKET_DEPTH_BY_ORDER_UPPER_LIMIT = 10;
    public static final byte MARKET_DEPTH_BY_PRICE_UPPER_LIMIT = 5;
    public static final byte MARKET_DEPTH_BY_ORDER_ODDLOT_UPPER_LIMIT = 5;
    public static final byte MARKET_DEPTH_BY_SPECIAL_ORDER_UPPER_LIMIT = 10;

    public static final short REAL_TIME = 1;
    public static final short BACKLOG = 2;
    public static final short ALERT = 3;
    public static final short AUTHENTICATION = 4;
    public static final short UTILITY = 5;
    public static final short SMART_ALERT = 6;

    public static final short CONN_TYPE_INTERNATIONAL = 1;
    public static final short CONN_TYPE_REGIONAL = 2;
    public static final short CONN_TYPE_LOCAL = 3;

    public static final int HISTORY_GAP = 7;
    public static final int SYMBOL_HISTORY_GAP = 30;

    public static final byte DEFAULT = -1;
    public static final byte INITIALIZING = 0;
    public static final byte PREOPEN = 1;
    public static final byte OPEN = 2;
    public static final byte CLOSED = 3;
    public static final byte PRECLOSED = 4;
    public static final byte OPEN_SUSPENDED = 5;
    public static final byte PRECLOSED_SUSPENDED = 6;
    public static final byte CLOSED_SUSPENDED = 7;
    public static final byte PREOPEN_SUSPENDED = 8;
    public static final byte MOVING_TO_PREOPEN = 9;
    public static final byte MOVING_TO_OPEN = 10;
    public static final byte MOVING_TO_PRECLOSED = 11;
    public static final byte MOVING_TO_CLOSE = 12;

    public static final byte POSTING = 13;
    public static final byte CHALLENGE = 14;
    public static final byte RESOLUTION = 15;
    public static final byte POST_TRANSACTION = 16;

    public static final String ZIP_HEADER = "Z";
    public static final String ZIP_INFO_HEADER = "z";

    public static final String LANG_EN = "EN";
    public static final String LANG_ARABIC = "AR";

    public static final byte ORDER_TYPE_UPDATE = 1;
    public static final byte ORDER_TYPE_INSERT = 2;
    public static final byte ORDER_TYPE_DELETE = 3;
    public static final byte ORDER_TYPE_PREV_DELETE = 4;

    public static final byte SERVER_TYPE_EQUITY = 0;
    public static final byte SERVER_TYPE_OPTIONS = 1;
    public static final byte SERVER_TYPE_FUTURES = 2;
    public static final byte SERVER_TYPE_NEWS = 3;


    public static final String PATH_NAME_REALTIME = "REALTIME";
    public static final String PATH_NAME_BACKLOG = "BACKLOG";
    public static final String PATH_NAME_SEC_REALTIME = "SEC_REALTIME";
    public static final String PATH_NAME_SEC_BACKLOG = "SEC_BACKLOG";
    public static final String PATH_NAME_AUTH = "AUTH";

    public static final byte OPTION_VIEW_TYPE_AMERICAN = 0;
    public static final byte OPTION_VIEW_TYPE_EUROPIAN = 1;

    public static final byte CHAIN_TYPE_OPTION = 0;
    public static final byte CHAIN_TYPE_FUTURE = 1;

    public static final byte EXCHANGE_PATH_NON_DEFAULT = 0;
    public static final byte EXCHANGE_PATH_DEFAULT = 1;

    public static final byte NEWS_SUBSCRIBE = 1;
    public static final byte NEWS_UNSUBSCRIBE = 2;

    public static final byte BIT_ALL_GROUPS = 127;          //1111111 with 7 bits
    public static final byte BIT_BROADCAST_MSG = 64;        //1000000
    public static final byte BIT_ADMIN_MSG = 32;            //0100000

    public static final int ITYPE_INDEX = 7;
    public static final int TYPE_EQUITY = 0;
    public static final int TYPE_SECTOR = 1;
    public static final String DEFAULT_SECTOR = "UNCLASSIFIED";
    public static final String DEFAULT_ASSETCLASS = "E";
    public static final String DEFAULT_INDEXTYPE = "S";
    public static final String DEFAULT_CURRENCY_CODE = "N/A";

    public static final String NULL_STRING = "";
    public static final String FILE_EXTRACT_LOCK = "FILE_EXTRACT_LOCK";

    public static final String AUTH_STRING_STARTS_WITH = "20\u0002";

    public static final String MARKET_CODE_DEFAULT = "";

    public static int toInt(String sValue) {
        try {
            return Integer.parseInt(sValue);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String get128String(double value) {
        boolean isNegative = false;
        long number;
        long fraction;
        if (value < 0) {
            isNegative = true;
            value = Math.abs(value);
        }
        number = (long) Math.floor(value);
        value -= number;
        value *= 100d;
        fraction = (long) Math.round(value);
        if (fraction == 0) {
            return get128String(number, isNegative);
        } else if (number == 0) {
            return "." + get128String(fraction, isNegative);
        } else {
            return get128String(number, isNegative) + "." + get128String(fraction);
        }
    }

    public static long getLong(String data) {
        if (data == null) {
            return -1;
        }
        boolean isNegative = false;
        if (data.charAt(0) == '-') {
            data = data.substring(1);
            isNegative = true;
        }
        byte[] bData = data.getBytes();
        long value = 0;
        for (int i = 0; i < bData.length; i++) {
            if (i == 0) {
                value = Constants.decode(bData[i]);
            } else {
                value += Constants.decode(bData[i]) * (long) Math.pow(64, i);
            }
        }
        if (isNegative) {
            data = null;
            return (0 - value);
        } else {
            data = null;
            return value;
        }
    }

    public static double getFraction(double data) {
        data /= 100d;
        return data;
    }

    public static double getDouble(String data) {
        if (data == null) {
            return -1;
        }
        int pos = data.indexOf(".");
        if (pos < 0) {
            return getLong(data);
        }

        double value = 0;
        if (pos > 0) {
            value = getLong(data.substring(0, pos));
        }
        data = data.substring(pos + 1);
        if (value < 0) {
            value += (-1d) * (getFraction(getLong(data)));
        } else {
            value += getFraction(getLong(data));
        }
        return value;
    }


    public static String get128String(long volume, boolean isNegative) {
        byte[] b = new byte[20];
        int count = 0;
        byte x;
        while (volume >= 64) {
            x = (byte) (volume % 64);
            volume = (volume - x) / 64;
            b[count] = Constants.encode(x);
            count += 1;
        }
        b[count] = Constants.encode((byte) volume);
        if (isNegative) {
            return "-" + new String(b, 0, count + 1);
        } else {
            return new String(b, 0, count + 1);
        }
    }

    public static byte encode(byte value) {
        if (value >= 64) {
            value -= 128;
        } else {
            value += 62;
        }
        return value;
    }

    public static byte decode(byte value) {
        if (value < 0) {
            value += 128;
        } else {
            value -= 62;
        }
        return value;
    }

    public static String getDateTime(long tt) {
        return DateTimeFormat.format(new java.util.Date(tt)) + ".000";
    }


    public static String getHHMMSS(long tt) {
        return TimeFormat.format(new java.util.Date(tt));
    }


    public static String getYYYYMMDD(long tt) {
        return YYYYMMDD.format(new java.util.Date(tt));
    }


    public static String getGMT(String hhmmss) {
        try {
            int h = Integer.parseInt(hhmmss.substring(0, 2));
            if (h > 2) {
                h = h - 3;
            } else {
                h = h + 24 - 3;
            }
            if (h > 9) {
                return h + hhmmss.substring(2);
            } else {
                return "0" + h + hhmmss.substring(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hhmmss;
    }

    public static String getIntlExchange(int exCode) {
        switch (exCode) {
            case 12:
                return "OPRA";
            case 13:
                return "NYSE";
            case 14:
                return "AMEX";
            case 15:
                return "NSDQ";
            case 23:
                return "LSE";
            case 27:
                return "SPI";
            case 28:
                return "DJI";
            default:
                return null;
        }
    }

    public static String[] dates = new String[20];

    public static void loadDates() {
        dates = new String[20];
        dates[0] = "200503120600000001";
        dates[1] = "200503130600000001";
        dates[2] = "200503140600000001";
        dates[3] = "200503150600000001";
        dates[4] = "200503160600000001";
        dates[5] = "200503170600000001";

        dates[6] = "200503190600000001";
        dates[7] = "200503200600000001";
        dates[8] = "20050321600000001";
        dates[9] = "200503220600000001";
        dates[10] = "200503230600000001";
        dates[11] = "200503240600000001";

        dates[12] = "200503260600000001";
        dates[13] = "200503270600000001";
        dates[14] = "200503280600000001";
        dates[15] = "200503290600000001";
        dates[16] = "200503300600000001";

        dates[17] = "200503310600000001";
        dates[18] = "200504020600000001";
        dates[19] = "200504030600000001";
    }

    public static String getGMTFromCairoTime(String sFormattedTime) {
        SimpleDateFormat HHMMSSFormatLocal = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("HHmmss");
        SimpleDateFormat dateFormatGMT = new SimpleDateFormat("yyyyMMdd");

        String sFormattedDateTime = dateFormatGMT.format(new Date(System.currentTimeMillis())) + sFormattedTime;

        HHMMSSFormatLocal.setTimeZone(TimeZone.getTimeZone("Africa/Cairo"));
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return HHMMSSFormatGMT.format(new Date(HHMMSSFormatLocal.parse(sFormattedDateTime).getTime()));
        } catch (Exception e) {
            return sFormattedTime;
        }
    }

    public static String formatTimeToGMT(long timeInMillis) {
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("HHmmss");
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Cairo"));
        cal.getTimeZone().useDaylightTime();
        int timeOffset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
        try {
            return HHMMSSFormatGMT.format(new java.util.Date(timeInMillis - timeOffset));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getGMTFromSaudiTime(String sFormattedTime) {
        SimpleDateFormat HHMMSSFormatLocal = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("HHmmss");
        SimpleDateFormat dateFormatGMT = new SimpleDateFormat("yyyyMMdd");

        String sFormattedDateTime = dateFormatGMT.format(new Date(System.currentTimeMillis())) + sFormattedTime;

        HHMMSSFormatLocal.setTimeZone(TimeZone.getTimeZone("Asia/Riyadh"));
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return HHMMSSFormatGMT.format(new Date(HHMMSSFormatLocal.parse(sFormattedDateTime).getTime()));
        } catch (Exception e) {
            return sFormattedTime;
        }
    }

    public static String formatSaudiTimeToGMT(long timeInMillis) {
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("HHmmss");
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Riyadh"));
        int timeOffset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
        try {
            return HHMMSSFormatGMT.format(new java.util.Date(timeInMillis - timeOffset));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getGMTHHmmss() {
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("HHmmss");
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        try {
            return HHMMSSFormatGMT.format(cal.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    public static long toLong(String sValue) {
        try {
            return Long.parseLong(sValue);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int refCodeCount = 0;

    public static String getAnnRefCode(String exchange) {
        return exchange + "|" + getdate() + ++refCodeCount;
    }

    public static String getdate() {
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("yyMMdd");
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        try {
            return HHMMSSFormatGMT.format(cal.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCurrentMonth() {
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("yyyyMM");
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        try {
            return HHMMSSFormatGMT.format(cal.getTime());
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDerrivativeExchange(String exchange) {
        String retExchange = exchange;
        if (exchange.equalsIgnoreCase("NSDQ") ||
                exchange.equalsIgnoreCase("NYSE") ||
                exchange.equalsIgnoreCase("AMEX") ||
                exchange.equalsIgnoreCase("DJI")) {
            retExchange = "OPRA";
        }
        return retExchange;
    }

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

    public static final byte STATISTICS = 91;

    public static final byte NEWS_ADD = 0;
    public static final byte NEWS_UPDATE = 1;
    public static final byte NEWS_DELETE = 1;

    public static final byte ADD = 0;
    public static final byte UPDATE = 1;
    public static final byte DELETE = 2;

    public static final int SCM_LEVEL_THIN = 0;
    public static final int SCM_LEVEL_THICK = 1;
    public static final int SCM_LEVEL_MASTER = 2;

    public static final int SCM_LEVEL_THIN_OHLC_FILE_LIMIT = 10;
    public static final int SCM_LEVEL_THIN_TRADE_FILE_LIMIT = 10;

    public static final int SYMBOL_STATE_AVAILABLE = 0;
    public static final int SYMBOL_STATE_EXPIRED = 1;
    public static final int SYMBOL_STATE_DELISTED = 2;
    public static final int SYMBOL_STATE_SUSPENDED = 3;
    public static final int SYMBOL_STATE_HATLED = 4;
    public static final int SYMBOL_STATE_DELAYED = 5;
    public static final int SYMBOL_STATE_SHUTTING_DOWN = 6;

    public static int NUMBER_OF_PARAMS_FOR_OLD_AUTH_RESPONCE = 3;

    public static final int DECRYPT_MESSAGE_TYPE_SAMBA = 1;
    public static final int DECRYPT_MESSAGE_TYPE_PELRIVO = 3;

    public static final int PRIMARY_CONNECTIN_PATH = 1;

    public static boolean isValidMktCenter(String mc) {
        if (mc.equals("a") ||
                mc.equalsIgnoreCase("b") ||
                mc.equalsIgnoreCase("c") ||
                mc.equalsIgnoreCase("m") ||
                mc.equalsIgnoreCase("n") ||
                mc.equalsIgnoreCase("p") ||
                mc.equalsIgnoreCase("s") ||
                mc.equalsIgnoreCase("t") ||
                mc.equalsIgnoreCase("x") ||
                mc.equalsIgnoreCase("w")) {
            return true;
        } else {
            return false;
        }
    }

    public static short getServerType(String type) {
        int iType = Integer.parseInt(type);
        switch (iType) {
            case 10:
                return SERVER_TYPE_OPTIONS;
            case 68:
                return SERVER_TYPE_FUTURES;
            default:
                return SERVER_TYPE_EQUITY;
        }
    }

    public static int getSymbolType(String instType) {
        int iType = Integer.parseInt(instType);
        switch (iType) {
            case 0://Equity
            case 10://Option
            case 60://EQUITY
            case 68://FUTURE
                return Constants.TYPE_EQUITY;
            case 7:
                return Constants.INDEX;
            case 14:
                return Constants.FOREX;
            case 44:
                return Constants.SONIA;
            default:
                return iType;
        }
    }

    public static int getOptionChainServerType(String chainType) {
        int iType = Integer.parseInt(chainType);
        if (iType == CHAIN_TYPE_OPTION) {
            return SERVER_TYPE_OPTIONS;
        } else if (iType == CHAIN_TYPE_FUTURE) {
            return SERVER_TYPE_FUTURES;
        }
        return SERVER_TYPE_OPTIONS;//by default
    }

    public static boolean isContainString(String[] strArray, String sValue) {
        if (strArray == null || sValue == null) {
            return false;
        }
        for (int i = 0; i < strArray.length; i++) {
            try {
                if (strArray[i].equalsIgnoreCase(sValue)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static long formatCairoTimeToGMT(long timeInMillis) {
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("HHmmss");
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar cal;
        if (Settings.timeZone != null) {
            cal = Calendar.getInstance(TimeZone.getTimeZone(Settings.timeZone));
        } else {
            cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Cairo"));
        }

        int timeOffset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
        return (timeInMillis - timeOffset);
    }

    public static long formatGMTtoCairoTime(long timeInMillis) {
        SimpleDateFormat HHMMSSFormatGMT = new SimpleDateFormat("ddMMyyyyHHmmss");
        HHMMSSFormatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(Settings.timeZone));
        int timeOffset = cal.getTimeZone().getOffset(cal.getTimeInMillis());
        return (timeInMillis + timeOffset);
    }
}
