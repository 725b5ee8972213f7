/*
 * Holds fixed character positions for cutting fields out of fixed-width text frames: START/END
 * pairs, lone DECIMAL positions, a few marker values, and a second set suffixed _DIFX with its own
 * wider layout. Within a contiguous group each END equals the next field's START, so the pairs
 * read as end-exclusive ranges; for example TRADE_QTY 41..49 spans eight positions. Many groups
 * reuse the same positions for different fields. Position 41 begins TRADE_QTY,
 * OPENING_TRADE_PRICE_FORMAT, STOCK_MAX_PRICE_FORMAT, OB_TYPE_OF_ACTION and INDEX_LEVEL, so a
 * given frame is read with one group's layout. Nothing here checks frame length against a group's
 * last END.
 */
package com.pelrivo.regional.utils;

/**
 * Every field is a static final compile-time constant, so its value is inlined into each class
 * that reads it, and changing one means recompiling all of those readers.
 */
public class TOPCACConstants {
    /** Local Decoding offsets, Constants ::Starts */
    public static final String FRAME_FILLER = "20";

    /**
     * STX occupies 27..29, directly before the six-position market time at 29..35, so the two
     * fields form one unbroken run.
     */
    public static final int STX_START      = 27;
    public static final int STX_END        = 29;

    public static final int MKT_TIME_START           = 29;
    public static final int MKT_TIME_END             = 35;

    /**
     * MKT_STATUS is the single position 43..44, immediately after the two-position symbols group
     * at 41..43 that is declared below it.
     */
    public static final int MKT_STATUS_START         = 43;
    public static final int MKT_STATUS_END           = 44;

    public static final int MKT_SYMBOLS_GROUP_START       = 41;
    public static final int MKT_SYMBOLS_GROUP_END       = 43;

    /**
     * The traded count is three positions wide, 72..75.
     */
    public static final int MKT_SYMBOLS_TRADED_START = 72;
    public static final int MKT_SYMBOLS_TRADED_END   = 75;

    /**
     * The three counts run contiguously in the order down 118..121, up 121..124, no-change
     * 124..127, which is not their declaration order; widening one means shifting its neighbours.
     */
    public static final int MKT_SYMBOLS_UP_START = 121;
    public static final int MKT_SYMBOLS_UP_END   = 124;

    public static final int MKT_SYMBOLS_DOWN_START = 118;
    public static final int MKT_SYMBOLS_DOWN_END   = 121;

    public static final int MKT_SYMBOLS_NOCHANGE_START = 124;
    public static final int MKT_SYMBOLS_NOCHANGE_END   = 127;

    /**
     * Trade layout: symbol 35..39, quantity 41..49, a one-position price format at 49..50, then a
     * nine-position price at 50..59.
     */
    public static final int TRADE_SYMBOL_START       = 35;
    public static final int TRADE_SYMBOL_END         = 39;

    public static final int TRADE_QTY_START          = 41;
    public static final int TRADE_QTY_END            = 49;

    public static final int TRADE_PRICE_FORMAT_START = 49;
    public static final int TRADE_PRICE_FORMAT_END   = 50;
    public static final int TRADE_PRICE_START        = 50;
    public static final int TRADE_PRICE_END          = 59;
    /**
     * TRADE_PRICE_DECIMAL is a lone position with no END partner and equals TRADE_PRICE_END; the
     * same value 59 also starts TRADE_BUYERCODE, so the buyer code begins right after the price.
     */
    public static final int TRADE_PRICE_DECIMAL      = 59;

    /**
     * Cumulative quantity 65..74 has the same range as STOCK_VOLUME and follows the three-position
     * seller code ending at 65.
     */
    public static final int TRADE_CUMULATIVE_QTY_START = 65;
    public static final int TRADE_CUMULATIVE_QTY_END   = 74;

    /**
     * The opening-trade price format is at 41..42 and its nine-position price at 42..51, with
     * OPENING_TRADE_PRICE_DECIMAL again equal to the price end. The quantity has only a START at
     * 58, preceded by a one-position digit-count slot at 57..58, so no constant here fixes its
     * width.
     */
    public static final int OPENING_TRADE_PRICE_FORMAT_START = 41;
    public static final int OPENING_TRADE_PRICE_FORMAT_END   = 42;
    public static final int OPENING_TRADE_QTY_NUM_DIGITS_START = 57;
    public static final int OPENING_TRADE_QTY_NUM_DIGITS_END   = 58;
    public static final int OPENING_TRADE_QTY_START    = 58;
    public static final int OPENING_TRADE_PRICE_START  = 42;
    public static final int OPENING_TRADE_PRICE_END    = 51;
    public static final int OPENING_TRADE_PRICE_DECIMAL = 51;

    /**
     * The I0 layout has the same format/price/decimal shape as the trade layout shifted by 18:
     * format 67..68, price 68..77, decimal 77. Its quantity at 58..67 sits directly before the
     * format.
     */
    public static final int I0_TRADE_PRICE_FORMAT_START = 67;
    public static final int I0_TRADE_PRICE_FORMAT_END   = 68;
    public static final int I0_TRADE_PRICE_START        = 68;
    public static final int I0_TRADE_PRICE_END          = 77;
    public static final int I0_TRADE_PRICE_DECIMAL      = 77;

    public static final int I0_TRADE_QTY_START = 58;
    public static final int I0_TRADE_QTY_END = 67;

    /**
     * Buyer code 59..62 and seller code 62..65 are three positions each, between the trade price
     * end and the cumulative quantity.
     */
    public static final int TRADE_BUYERCODE_START = 59;
    public static final int TRADE_BUYERCODE_END = 62;

    public static final int TRADE_SELLERCODE_START = 62;
    public static final int TRADE_SELLERCODE_END = 65;

    /**
     * Session high (format 82..83, price 83..92) and session low (format 92..93, price 93..102)
     * are back to back. Each DECIMAL equals its price END, and the low price ends exactly where
     * TRADE_TYPE starts.
     */
    public static final int TRADE_SESSION_HIGH_FORMAT_START = 82;
    public static final int TRADE_SESSION_HIGH_FORMAT_END   = 83;
    public static final int TRADE_SESSION_HIGH_PRICE_START  = 83;
    public static final int TRADE_SESSION_HIGH_PRICE_END    = 92;
    public static final int TRADE_SESSION_HIGH_PRICE_DECIMAL = 92;

    public static final int TRADE_SESSION_LOW_FORMAT_START = 92;
    public static final int TRADE_SESSION_LOW_FORMAT_END   = 93;
    public static final int TRADE_SESSION_LOW_PRICE_START  = 93;
    public static final int TRADE_SESSION_LOW_PRICE_END    = 102;
    public static final int TRADE_SESSION_LOW_PRICE_DECIMAL = 102;

    public static final int TRADE_TYPE_START = 102;
    public static final int TRADE_TYPE_END   = 104;

    /**
     * Cross-order and same-price indicators are single positions, 106..107 and 107..108, two
     * positions after TRADE_TYPE ends at 104.
     */
    public static final int TRADE_CROSS_ORDER_INDICATOR_START = 106;
    public static final int TRADE_CROSS_ORDER_INDICATOR_END = 107;

    public static final int LAST_TRADE_AT_SAME_PRICE_INDICATOR_START = 107;
    public static final int LAST_TRADE_AT_SAME_PRICE_INDICATOR_END = 108;


    /**
     * LAST_TRADE_TYPE has the same range as TRADE_TYPE, 102..104.
     */
    public static final int LAST_TRADE_TYPE_START = 102;
    public static final int LAST_TRADE_TYPE_END   = 104;

    /**
     * The stock symbol uses the same 35..39 slot as TRADE_SYMBOL and STOCK_BESTLIMIT_SYMBOL.
     */
    public static final int STOCK_SYMBOL_START        = 35;
    public static final int STOCK_SYMBOL_END          = 39;

    public static final int STOCK_VOLUME_START        = 65;
    public static final int STOCK_VOLUME_END          = 74;

    public static final int STOCK_NET_CHANGE_START    = 75;
    public static final int STOCK_NET_CHANGE_END      = 80;
    /**
     * The net-change sign is the single position 74..75, after the volume ending at 74 and before
     * the five-position change at 75..80.
     */
    public static final int STOCK_NET_CHANGE_SIGN_START      = 74;
    public static final int STOCK_NET_CHANGE_SIGN_END        = 75;

    public static final int STOCK_BEST_ASK_PRICE_START        = 1;
    public static final int STOCK_BEST_ASK_PRICE_END          = 1;
    public static final int STOCK_BEST_BID_PRICE_START        = 1;
    public static final int STOCK_BEST_BID_PRICE_END          = 1;

    /**
     * The open and max price groups have identical ranges, format 41..42 then price 42..51; min
     * price follows with format 51..52 and price 52..61.
     */
    public static final int STOCK_OPEN_PRICE_FORMAT_START = 41;
    public static final int STOCK_OPEN_PRICE_FORMAT_END   = 42;
    public static final int STOCK_OPEN_PRICE_START        = 42;
    public static final int STOCK_OPEN_PRICE_END          = 51;

    public static final int STOCK_MIN_PRICE_FORMAT_START      = 51;
    public static final int STOCK_MIN_PRICE_FORMAT_END        = 52;
    public static final int STOCK_MIN_PRICE_START             = 52;
    public static final int STOCK_MIN_PRICE_END               = 61;

    public static final int STOCK_MAX_PRICE_FORMAT_START = 41;
    public static final int STOCK_MAX_PRICE_FORMAT_END   = 42;
    public static final int STOCK_MAX_PRICE_START        = 42;
    public static final int STOCK_MAX_PRICE_END          = 51;

    public static final int STOCK_UPDATED_HIGH_PRICE_START        = 1;
    public static final int STOCK_UPDATED_HIGH_PRICE_END          = 1;
    public static final int STOCK_UPDATED_LOW_PRICE_START        = 1;
    public static final int STOCK_UPDATED_LOW_PRICE_END          = 1;

    public static final int STOCK_BESTLIMIT_SYMBOL_START      = 35;
    public static final int STOCK_BESTLIMIT_SYMBOL_END        = 39;
    /**
     * STOCK_BESTLIMIT_CHAR is the one-character text "B", the same width as the 41..42 slot given
     * by STOCK_BESTLIMIT_CHAR_START/END.
     */
    public static final String STOCK_BESTLIMIT_CHAR             = "B";
    public static final int STOCK_BESTLIMIT_CHAR_START        = 41;
    public static final int STOCK_BESTLIMIT_CHAR_END          = 42;
    /**
     * From 48 to 100 the best-limit fields are contiguous: indicator 48..54, total bid quantity
     * 54..63, NO_BID 63..67, bid format 67..68, best bid 68..77, ask format 77..78, best ask
     * 78..87, NO_ASK 87..91, total ask quantity 91..100.
     */
    public static final int STOCK_BESTLIMIT_INDICATOR_START               = 48;
    public static final int STOCK_BESTLIMIT_INDICATOR_END                 = 54;
    public static final int STOCK_BESTLIMIT_TOT_BID_QTY_START                 = 54;
    public static final int STOCK_BESTLIMIT_TOT_BID_QTY_END                   = 63;
    public static final int STOCK_BESTLIMIT_NO_BID_START                 = 63;
    public static final int STOCK_BESTLIMIT_NO_BID_END                   = 67;
    public static final int STOCK_BESTLIMIT_BID_PRICE_FORMAT_START = 67;
    public static final int STOCK_BESTLIMIT_BID_PRICE_FORMAT_END = 68;
    public static final int STOCK_BESTLIMIT_BEST_BID_START = 68;
    public static final int STOCK_BESTLIMIT_BEST_BID_END = 77;
    public static final int STOCK_BESTLIMIT_BEST_BID_DECIMAL=77;
    public static final int STOCK_BESTLIMIT_ASK_PRICE_FORMAT_START = 77;
    public static final int STOCK_BESTLIMIT_ASK_PRICE_FORMAT_END = 78;
    public static final int STOCK_BESTLIMIT_BEST_ASK_DECIMAL=87;
    public static final int STOCK_BESTLIMIT_NO_ASK_START                 = 87;
    public static final int STOCK_BESTLIMIT_NO_ASK_END                   = 91;
    public static final int STOCK_BESTLIMIT_TOT_ASK_QTY_START                 = 91;
    public static final int STOCK_BESTLIMIT_TOT_ASK_QTY_END                   = 100;
    /**
     * Best ask is declared after the ask quantities but fills 78..87, between ASK_PRICE_FORMAT and
     * NO_ASK. BEST_ASK_DECIMAL 87 equals its end, as BEST_BID_DECIMAL 77 does for the bid.
     */
    public static final int STOCK_BESTLIMIT_BEST_ASK_START                 = 78;
    public static final int STOCK_BESTLIMIT_BEST_ASK_END                   = 87;

    /**
     * OB_TYPE_OF_ACTION and OB_TYPE_OF_DELETE both read 41..42, and the update side follows at
     * 42..43.
     */
    public static final int OB_TYPE_OF_ACTION_START               = 41;
    public static final int OB_TYPE_OF_ACTION_END               = 42;
    public static final int OB_SIDE_OF_UPDATE_START               = 42;
    public static final int OB_SIDE_OF_UPDATE_END               = 43;

    /**
     * Separate one-position side slots exist for delete frames at 59..60, right after
     * OB_DELETE_ORDER_NUMBER ends, and for override frames at 68..69.
     */
    public static final int OB_SIDE_OF_UPDATE_DELETE_START        = 59;
    public static final int OB_SIDE_OF_UPDATE_DELETE_END          = 60;
    public static final int OB_SIDE_OF_UPDATE_OVERRIDE_START        = 68;
    public static final int OB_SIDE_OF_UPDATE_OVERRIDE_END          = 69;


    /**
     * Subscriber id 84..87, order date 87..95 and order number 95..101 are three, eight and six
     * positions wide; the OB_DELETE_ group keeps these widths but starts at 42.
     */
    public static final int OB_SUBSCRIBER_ID_START                = 84;
    public static final int OB_SUBSCRIBER_ID_END                  = 87;
    public static final int OB_ORDER_DATE_START                   = 87;
    public static final int OB_ORDER_DATE_END                     = 95;
    public static final int OB_ORDER_NUMBER_START                 = 95;
    public static final int OB_ORDER_NUMBER_END                   = 101;

    public static final int OB_DELETE_SUBSCRIBER_ID_START = 42;
    public static final int OB_DELETE_SUBSCRIBER_ID_END = 45;
    public static final int OB_DELETE_ORDER_DATE_START = 45;
    public static final int OB_DELETE_ORDER_DATE_END = 53;
    public static final int OB_DELETE_ORDER_NUMBER_START = 53;
    public static final int OB_DELETE_ORDER_NUMBER_END = 59;

    /**
     * The OB price uses the format-then-price shape, 71..72 then nine positions at 72..81. The
     * quantity sits earlier at 53..62, overlapping the delete-layout order number at 53..59.
     */
    public static final int OB_PRICE_FORMAT_START = 71;
    public static final int OB_PRICE_FORMAT_END   = 72;
    public static final int OB_ORDER_PRICE_START  = 72;
    public static final int OB_ORDER_PRICE_END    = 81;

    public static final int OB_ORDER_QTY_START                    = 53;
    public static final int OB_ORDER_QTY_END                      = 62;

    public static final int OB_TYPE_OF_DELETE_START               = 41;
    public static final int OB_TYPE_OF_DELETE_END               = 42;

    public static final String INDEX_NAME_GENERAL            = "GENERAL";
    /**
     * INDEX_LEVEL is the single position 41..42. INDEX_VALUE starts at 42 with two alternative
     * ends: 49 gives seven positions and INDEX_VALUE_END2 48 gives six.
     */
    public static final int INDEX_LEVEL_START              = 41;
    public static final int INDEX_LEVEL_END                = 42;
    public static final int INDEX_VALUE_START              = 42;
    public static final int INDEX_VALUE_END                = 49;
    public static final int INDEX_VALUE_END2                = 48;

    public static final int INDEX_SYMBOL_START                   = 1;
    public static final int INDEX_SYMBOL_END                     = 1;
    /**
     * The index symbol code 35..40 is five positions, one wider than the four-position stock and
     * trade symbols at 35..39.
     */
    public static final int INDEX_SYMBOL_CODE_START    = 35;
    public static final int INDEX_SYMBOL_CODE_END = 40;


    public static final int INDEX_OPEN_START                   = 1;
    public static final int INDEX_OPEN_END                     = 1;

    /**
     * Previous close 42..48 and high 48..54 are adjacent six-position fields; low 60..66 is also
     * six wide but leaves a gap at 54..60.
     */
    public static final int INDEX_PREVCLOSE_START        = 42;
    public static final int INDEX_PREVCLOSE_END            = 48;

    public static final int INDEX_HIGH_START = 48;
    public static final int INDEX_HIGH_END = 54;

    public static final int INDEX_LOW_START                   = 60;
    public static final int INDEX_LOW_END                     = 66;

    /**
     * The index change sign at 86..87 precedes the five-position change at 87..92.
     */
    public static final int INDEX_CHANGE_SIGN_START = 86;
    public static final int INDEX_CHANGE_SIGN_END   = 87;
    public static final int INDEX_CHANGE_START      = 87;
    public static final int INDEX_CHANGE_END        = 92;

    public static final String STOCK_BESTLIMIT_CHAR_DIFX = "B";
    /** Local Decfix Decoding offsets, Constants ::Starts */

    public static final int MARKET_PRE_OPEN_DIFX                    = 1;
    /**
     * MARKET_PRE_OPEN_DIFX, MARKET_OPEN_DIFX and MARKET_CLOSE_DIFX are the distinct codes 1, 2 and
     * 3, not positions.
     */
    public static final int MARKET_OPEN_DIFX                    = 2;
    public static final int MARKET_CLOSE_DIFX                    = 3;
    /**
     * _DIFX fields start earlier and are wider: symbol 23..28 is five positions, date 28..36
     * eight, and trade quantity 52..64 twelve.
     */
    public static final int TRADE_SYMBOL_START_DIFX              = 23;
    public static final int TRADE_SYMBOL_END_DIFX                = 28;

    public static final int TRADE_DATE_START_DIFX            = 28;
    public static final int TRADE_DATE_END_DIFX              = 36;

    public static final int TRADE_QTY_START_DIFX              = 52;
    public static final int TRADE_QTY_END_DIFX                = 64;

    /**
     * DIFX prices are thirteen positions after a one-position format, here 64..65 then 65..78; the
     * opening-trade group below repeats these exact ranges.
     */
    public static final int TRADE_PRICE_FORMAT_START_DIFX      = 64;
    public static final int TRADE_PRICE_FORMAT_END_DIFX= 65;
    public static final int TRADE_PRICE_START_DIFX= 65;
    public static final int TRADE_PRICE_END_DIFX= 78;


    /**
     * The DIFX net-change sign at 106..107 follows the cumulative quantity ending at 106 and
     * shares its range with OPEN_TRADE_SIGN_DIFX. The price change sits far out, with format
     * 264..265 and value 265..278.
     */
    public static final int STOCK_NET_CHANGE_SIGN_START_DIFX= 106;
    public static final int STOCK_NET_CHANGE_SIGN_END_DIFX= 107;
    public static final int TRADE_PRICE_CHANGE_FORMAT_START_DIFX= 264;
    public static final int TRADE_PRICE_CHANGE_FORMAT_END_DIFX= 265;
    public static final int TRADE_PRICE_CHANGE_START_DIFX= 265;
    public static final int TRADE_PRICE_CHANGE_END_DIFX= 278;


    public static final int TRADE_CUMULATIVE_QTY_START_DIFX= 94;
    public static final int TRADE_CUMULATIVE_QTY_END_DIFX= 106;

    /**
     * Session high (114..115, 115..128) and low (128..129, 129..142) are contiguous
     * thirteen-position prices, like the DIFX trade price.
     */
    public static final int TRADE_SESSION_HIGH_FORMAT_START_DIFX= 114;
    public static final int TRADE_SESSION_HIGH_FORMAT_END_DIFX= 115;
    public static final int TRADE_SESSION_HIGH_PRICE_START_DIFX= 115;
    public static final int TRADE_SESSION_HIGH_PRICE_END_DIFX= 128;

    public static final int TRADE_SESSION_LOW_FORMAT_START_DIFX= 128;
    public static final int TRADE_SESSION_LOW_FORMAT_END_DIFX= 129;
    public static final int TRADE_SESSION_LOW_PRICE_START_DIFX= 129;
    public static final int TRADE_SESSION_LOW_PRICE_END_DIFX= 142;

    public static final int OPENING_TRADE_PRICE_FORMAT_START_DIFX = 64;
    public static final int OPENING_TRADE_PRICE_FORMAT_END_DIFX   = 65;
    public static final int OPENING_TRADE_PRICE_START_DIFX   = 65;
    public static final int OPENING_TRADE_PRICE_END_DIFX  = 78;
    public static final int OPENING_TRADE_QTY_START_DIFX = 52;
    public static final int OPENING_TRADE_QTY_END_DIFX  = 64;
    /**
     * Type of price is two positions, 95..97, followed by the one-position price-change sign at
     * 97..98.
     */
    public static final int STOCK_TYPE_OF_PRICE_START_DIFX    = 95;
    public static final int STOCK_TYPE_OF_PRICE_END_DIFX      = 97;

    /**
     * Updated high 68..81 and updated low 82..95 have the same ranges as STOCK_HIGH_PRICE_DIFX and
     * STOCK_LOW_PRICE_DIFX.
     */
    public static final int STOCK_UPDATED_HIGH_PRICE_START_DIFX = 68;
    public static final int STOCK_UPDATED_HIGH_PRICE_END_DIFX = 81;

    public static final int STOCK_UPDATED_LOW_PRICE_START_DIFX = 82;
    public static final int STOCK_UPDATED_LOW_PRICE_END_DIFX = 95;

    public static final int STOCK_OPEN_PRICE_START_DIFX = 53;
    public static final int STOCK_OPEN_PRICE_END_DIFX = 54;
    public static final int STOCK_OPEN_PRICE_FORMAT_START_DIFX              = 54;
    public static final int STOCK_OPEN_PRICE_FORMAT_END_DIFX              = 67;

    public static final int STOCK_OPEN_PRICE_DECIMAL_DIFX              = 54;
    public static final int STOCK_HIGH_PRICE_FORMAT_START_DIFX = 67;
    public static final int STOCK_HIGH_PRICE_FORMAT_END_DIFX = 68;
    public static final int STOCK_HIGH_PRICE_START_DIFX = 68;
    public static final int STOCK_HIGH_PRICE_END_DIFX = 81;
    public static final int STOCK_HIGH_PRICE_DECIMAL_DIFX = 67;

    public static final int STOCK_LOW_PRICE_FORMAT_START_DIFX = 81;
    public static final int STOCK_LOW_PRICE_FORMAT_END_DIFX = 82;
    public static final int STOCK_LOW_PRICE_START_DIFX     = 82;
    public static final int STOCK_LOW_PRICE_END_DIFX       = 95;
    public static final int STOCK_LOW_PRICE_DECIMAL_DIFX = 82;

    public static final int STOCK_SIGN_PRICECHANGE_START_DIFX= 97;
    public static final int STOCK_SIGN_PRICECHANGE_END_DIFX= 98;
    /**
     * Price-change format 104..105 and the thirteen-position value 105..118 end at 118, the value
     * of STOCK_PRICE_DECIMAL_START_DIFX.
     */
    public static final int STOCK_PRICECHANGE_FORMAT_START_DIFX= 104;
    public static final int STOCK_PRICECHANGE_FORMAT_END_DIFX= 105;
    public static final int STOCK_PRICE_START_DIFX= 105;
    public static final int STOCK_PRICE_END_DIFX= 118;
    public static final int STOCK_PRICE_DECIMAL_START_DIFX= 118;


    /**
     * MKT_SYMBOLS_GROUP_DIFX at 9..11 lies before the symbol field, unlike the non-DIFX group at
     * 41..43.
     */
    public static final int MKT_SYMBOLS_GROUP_START_DIFX = 9;
    public static final int MKT_SYMBOLS_GROUP_END_DIFX = 11;

    public static final int OPEN_TRADE_SIGN_START_DIFX= 106;
    public static final int OPEN_TRADE_SIGN_END_DIFX= 107;
    /**
     * The open trade price uses format 234..235 and value 235..248, again thirteen positions.
     */
    public static final int OPEN_TRADE_PRICE_FORMAT_START_DIFX= 234;
    public static final int OPEN_TRADE_PRICE_FORMAT_END_DIFX= 235;
    public static final int OPEN_TRADE_PRICE_START_DIFX= 235;
    public static final int OPEN_TRADE_PRICE_END_DIFX= 248;

    /**
     * The DIFX best-limit character slot 52..53 is also the range of
     * STOCK_PRICE_FORMAT_START/END_DIFX.
     */
    public static final int STOCK_BESTLIMIT_CHAR_START_DIFX        = 52;
    public static final int STOCK_BESTLIMIT_CHAR_END_DIFX          = 53;


    /**
     * Max price (53..54, 54..67) and min price (67..68, 68..81) are contiguous, and min shares its
     * ranges with the DIFX high-price group.
     */
    public static final int STOCK_MAX_PRICE_FORMAT_START_DIFX = 53;
    public static final int STOCK_MAX_PRICE_FORMAT_END_DIFX   = 54;
    public static final int STOCK_MAX_PRICE_START_DIFX        = 54;
    public static final int STOCK_MAX_PRICE_END_DIFX          =67;

    public static final int STOCK_MIN_PRICE_FORMAT_START_DIFX = 67;
    public static final int STOCK_MIN_PRICE_FORMAT_END_DIFX   = 68;
    public static final int STOCK_MIN_PRICE_START_DIFX        = 68;
    public static final int STOCK_MIN_PRICE_END_DIFX          = 81;


    public static final int MKT_STATUS_START_DIFX         = 54;
    public static final int MKT_STATUS_END_DIFX           = 55;

    public static final int STOCK_PRICE_FORMAT_START_DIFX         = 52;
    public static final int STOCK_PRICE_FORMAT_END_DIFX           = 53;

    /**
     * STOCK_OPEN_PRI_DIFX is thirteen positions, 53..66.
     */
    public static final int STOCK_OPEN_PRI_START_DIFX         = 53;
    public static final int STOCK_OPEN_PRI_END_DIFX           = 66;

    /**
     * DIFX header: date 28..36, time 36..42, then STX at 42..46, which is four positions wide
     * against two in the non-DIFX layout.
     */
    public static final int STX_START_DIFX      = 42;
    public static final int STX_END_DIFX        = 46;

    public static final int MKT_DATE_START_DIFX           = 28;
    public static final int MKT_DATE_END_DIFX             = 36;

    public static final int MKT_TIME_START_DIFX           = 36;
    public static final int MKT_TIME_END_DIFX             = 42;

    public static final int INDEX_TIME_START_DIFX    = 36;
    public static final int INDEX_TIME_END_DIFX      = 42;

    public static final int INDEX_SYMBOL_CODE_START_DIFX    = 23;
    public static final int INDEX_SYMBOL_CODE_END_DIFX    = 28;

    /**
     * Index value, high and low run contiguously from 170 to 200, each a one-position format
     * followed by a nine-position value.
     */
    public static final int INDEX_VALUE_FORMAT_START_DIFX    = 170;
    public static final int INDEX_VALUE_FORMAT_END_DIFX    = 171;
    public static final int INDEX_VALUE_START_DIFX    = 171;
    public static final int INDEX_VALUE_END_DIFX    = 180;

    public static final int INDEX_HIGH_FORMAT_START_DIFX    = 180;
    public static final int INDEX_HIGH_FORMAT_END_DIFX     = 181;
    public static final int INDEX_HIGH_START_DIFX    = 181;
    public static final int  INDEX_HIGH_END_DIFX              = 190;

    public static final int INDEX_LOW_FORMAT_START_DIFX    = 190;
    public static final int INDEX_LOW_FORMAT_END_DIFX     = 191;
    public static final int INDEX_LOW_START_DIFX    = 191;
    public static final int  INDEX_LOW_END_DIFX          = 200;

    /**
     * The DIFX index change sign at 97..98 precedes a five-position change at 98..103, the same
     * widths as the non-DIFX index change.
     */
    public static final int INDEX_CHANGE_SIGN_START_DIFX = 97;
    public static final int INDEX_CHANGE_SIGN_END_DIFX   = 98;
    public static final int INDEX_CHANGE_START_DIFX      = 98;
    public static final int INDEX_CHANGE_END_DIFX        = 103;

    public static final int INDEX_CHANGE_FORMAT_DIFX = 2;

    /** Local Decoding offsets, Constants ::End*/



}
