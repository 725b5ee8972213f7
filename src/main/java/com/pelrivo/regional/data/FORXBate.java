package com.pelrivo.regional.data;

/**
 * Tags are single characters and case matters. For example, 'a' is the currency pair while 'A' is
 * the buy quote id, and 'b' is the block size while 'B' is the sell quote id.
 */
public interface FORXBate {

    public static final char BATE_CURRENCY                      = 'a';     // Currency Pair
    public static final char BATE_BLOCK_SIZE                    = 'b';     // Block Size
    public static final char BATE_QUOTE_ID                      = 'f';     // Quote Id
    public static final char BATE_BUY_DATE                      = 'g';     // Buy Date
    public static final char BATE_SELL_DATE                     = 'h';     // Sell Date

    public static final char BATE_BEST_QUOTE                    = 'i';     // Best Quote Flag
    public static final char BATE_BUY                           = 'j';     // Buy Rate
    public static final char BATE_SELL                          = 'k';     // Sell Rate
    public static final char BATE_BROKER_ID                     = 'l';     // Broker Id
    public static final char BATE_CHECK_BAND                    = 'm';     // Check Band Percentage

    public static final char BATE_MAX                           = 'U';     // Max
    public static final char BATE_MIN                           = 'V';     // Min
    
    public static final char BATE_BUY_QUOTE_ID                  = 'A';     // Buy Quote Id
    public static final char BATE_SELL_QUOTE_ID                 = 'B';     // Sell Quote Id
    public static final char BATE_BUY_BROKER_ID                 = 'C';     // Buy Broker Id
    public static final char BATE_SELL_BROKER_ID                = 'D';     // Sell Broker Id
    public static final char BATE_TRADE_PRICE                   = 'F';     // Trade Price
    /**
     * 'E' is declared after 'F'. Only the character values identify the tags, not the order they
     * are declared in.
     */
    public static final char BATE_TRADE_TIME                    = 'E';
    public static final char BATE_PREV_CLOSED                    = 'P';
}
