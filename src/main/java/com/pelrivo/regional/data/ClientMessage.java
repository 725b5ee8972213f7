package com.pelrivo.regional.data;

/**
 * Description   : <p>Wraps a message that should be sent to the client, where,<br>
 * <ol><li>iMsgType : the message type</li>
 * <li>exchange : exchange id</li>
 * <li>symbol : '-' = none, symbol code otherwise</li>
 * <li>sMessage : the message body</li>
 * <li>iSequence : the sequence number to be set against the record</li>
 * </ol>
 */
public class ClientMessage {
    /**
     * the message type
     */
    public int iMsgType = 0;
    /**
     * the Exchange
     */
    public String sExchange = null;
    /**
     * the Symbol (if applicable)
     */
    public String sSymbol = null;
    /**
     * the message body
     */
    public String sMessage = null;

    /**
     * the option instrument maturity month
     */
    public String sMonth = null;
    /**
     * the market center, <code>null</code> if not given
     */
    public String sMktCenter = null;

    /**
     * the ID
     */
    public String sID = null;

    /**
     * the categories
     */
    public String sCategories = null;

    /**
     * the option instrument strike price
     */
    public String sStrikePrice = null;
    /**
     * the record sequence number this message is to be sent with
     */
    public int iSequence = 0;

    /**
     * the type of view - <code>0</code> if unspecified
     */
    public int iViewType = 0;

    /**
     * the instrument type - <code>-1</code> (unspecified type) if unspecified
     */
    public int iInstrumentType = -1;

    /**
     * the chain type - <code>-1</code> (unspecified type) if unspecified
     */
    public int iChainType = -1;

    /**
     * the option type - <code>-1</code> (unspecified type) if unspecified
     */
    public int iOptionType = -1;

    /**
     * Constructs a new ClientMessage instance with a market center and instrument type
     *
     * @param msgType     : the message type
     * @param exchange    : the Exchange
     * @param symbol      : '-' = none, symbol code otherwise
     * @param message     : the message body
     * @param sequence    : the sequence number to be used
     * @param mktCenter   the market center, <code>null</code> if none
     * @param instrType   the instrument type--<code>-1</code> (unspecified instrument type) if none
     */
    public ClientMessage(int msgType, String exchange, String symbol, String message, int sequence, String mktCenter, int instrType) {
        // Only the instrument type and market center are added; view type, chain type and option
        // type stay at their defaults.
        this(msgType, exchange, symbol, message, sequence);
        iInstrumentType = instrType;
        sMktCenter = mktCenter;
    }

    /**
     * Constructs a new ClientMessage instance
     */
    public ClientMessage(int msgType, String exchange, String symbol, String message, int sequence) {
        // Every other constructor chains here first, so their extra assignments land on top of the
        // field defaults. Fields not set keep those defaults: 0, -1 or null.
        this.iMsgType = msgType;
        this.sExchange = exchange;
        this.sSymbol = symbol;
        this.sMessage = message;
        this.iSequence = sequence;
    }

    /**
     * Constructs a new ClientMessage instance according to the specified parameters.
     *
     * @param msgType      the message type
     * @param exchange     the Exchange
     * @param symbol       '-' = none, symbol code otherwise
     * @param message      the message body
     * @param sequence     the sequence number to be used
     * @param viewType     the type of the View
     * @param month        the maturity month of the option contract - <code>null</code> if not applicable
     * @param instrType    the instrument type
     * @param chainType    the chain type
     */
    public ClientMessage(int msgType, String exchange, String symbol, String message, int sequence, int viewType, String month, int instrType, int chainType) {
        // Option type stays -1 and strike price stays null with this form.
        this(msgType, exchange, symbol, message, sequence);
        iViewType = viewType;
        sMonth = month;
        iInstrumentType = instrType;
        iChainType = chainType;
    }

    /**
     * Constructs a new ClientMessage instance for option contracts
     *
     * @param msgType     the message type
     * @param exchange    the Exchange
     * @param symbol      '-' = none, symbol code otherwise
     * @param message     the message body
     * @param sequence    the sequence number to be used
     * @param month       the maturity month of the option contract - <code>null</code> if not applicable
     * @param strikePrice the strike price of the option contract - <code>null</code> if not applicable
     * @param optionType  the type of the option
     */
    public ClientMessage(int msgType, String exchange, String symbol, String message, int sequence, String month, String strikePrice, int optionType) {
        // Instrument type and chain type stay -1 with this form, so callers needing them must use
        // another overload.
        this(msgType, exchange, symbol, message, sequence);
        this.sMonth = month;
        this.sStrikePrice = strikePrice;
        iOptionType = optionType;
    }

    /**
     * Constructs a new ClientMessage instance with categories and an ID
     *
     * @param msgType     the message type
     * @param exchange    the Exchange
     * @param symbol      '-' = none, symbol code otherwise
     * @param message     the message body
     * @param sequence    the sequence number to be used
     * @param categoryList the category list
     * @param id          the ID
     */
    public ClientMessage(int msgType, String exchange, String symbol, String message, int sequence, String categoryList, String id) {
        // This overload and the market-center one differ only in the type of the last argument,
        // String here and int there, so the last argument picks which fields get filled. Two
        // Strings swapped between category list and ID still compile.
        this(msgType, exchange, symbol, message, sequence);
        this.sID = id;
        this.sCategories = categoryList;
    }
}
