package com.pelrivo.regional.datastore;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.conmgr.TradeFileLoader;
import com.pelrivo.regional.conmgr.TradeSummaryLoader;
import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.Broker;
import com.pelrivo.regional.data.ClientMessage;
import com.pelrivo.regional.data.CurrencyPair;
import com.pelrivo.regional.data.DepthList;
import com.pelrivo.regional.data.FundamentalData;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.Option;
import com.pelrivo.regional.data.OptionList;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.data.Symbol;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.data.VasEvent;
import com.pelrivo.regional.queues.ToClients;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Constants;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Calendar;
import com.pelrivo.regional.data.BestFORXQuote;
import com.pelrivo.regional.data.FORXQuote;
import com.pelrivo.regional.datamgr.TradeFileWriter;
import com.pelrivo.regional.listener.Timer;
import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.utils.StringComparator;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.pelrivo.regional.system.StringBuilder;
import java.io.File;
import java.io.IOException;
import java.util.zip.Deflater;
import java.io.FileOutputStream;
import com.pelrivo.regional.data.CashInOut;
import java.util.Arrays;
import java.util.Comparator;
import com.pelrivo.regional.data.BidAsk;
import com.pelrivo.regional.utils.UnicodeToNative;
import java.sql.Timestamp;
import com.pelrivo.regional.utils.PelrivoQueue;
import com.pelrivo.regional.conmgr.FileExtarctor;
import java.io.InputStream;
import com.pelrivo.regional.common.FileRegistry;
import com.pelrivo.regional.dbmgr.rdbmgr.SymbolMasterWriter;
import java.io.FileInputStream;
import com.pelrivo.regional.data.ServerMessage;
import com.pelrivo.regional.queues.FromServer;
import com.pelrivo.regional.system.PelrivoServer;
import java.util.zip.ZipInputStream;
import com.pelrivo.regional.data.AlertData;
import com.pelrivo.regional.data.Order;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import com.pelrivo.regional.common.StatusChangedSnapshotSender;

/**
 * Cache for one exchange, with each instrument kind keyed by symbol. Each handler looks up or
 * creates the entry, keeps a clone as the previous state, applies the message, and sends only the
 * diff to clients. Server 9 writes to the database instead. Each Hashtable call is synchronized,
 * but a lookup followed by a put is not one atomic step.
 *
 * Holds the market, stock and currency pair data of one exchange.
 *
 * Holds the in-memory state of one exchange. It writes that state either as snapshots into a
 * single client's outbox or as broadcasts through ToClients.
 *
 * Holds one exchange's markets, stocks, indices, investors and boards. It turns them into client
 * frames queued on ToClients, or into rows written through stored procedures. The ClientMessage
 * type codes used in the send methods are the same codes writeToDB dispatches on.
 *
 * Writes exchange data (board summaries, market depth, indices and intraday OHLC) to the price
 * database that the shared server instance returns. Every write binds the exchange field as its
 * exchange code.
 *
 * Holds one exchange's identifiers and its current Market, and writes trades and market summaries
 * to the price database. The trade writers read the market field; the two market writers use their
 * Market argument, which shadows that field.
 *
 * Holds one exchange's code and market, and writes per-stock snapshot rows for that exchange to
 * the price database.
 *
 * Per-exchange store of stocks, indices, investors, options, boards, trades and OHLC data, with
 * the snapshot-ready flags and the reset and DB routines. The transient fields are not restored on
 * deserialization, so announcementList_EN/AR and zipstore stay null until initExchangeStatus() and
 * initTradesStores() recreate them.
 *
 * Per-exchange cache of zip payloads loaded from the history DB. The byte fields are transient, so
 * serialization keeps only the exchange name, avgIntradayVolumeFileDate, stockMasterVersion, the
 * language maps and the formatter.
 *
 * Holds the market, indices, boards, investors and stocks of one exchange. stockList maps a symbol
 * to its Stock.
 *
 * In-memory state for one exchange, kept in tables keyed by symbol: stocks, symbol master,
 * investors, order depth, indices and per-symbol trade lists. It is filled from the snapshot table
 * and updated by incoming frames. Hashtable accepts no null keys or values.
 *
 * Holds the cached data of one exchange and sends it to the clients.
 */
public class ExchangeDataStore implements Serializable  {
    private static final long serialVersionUID = 751362480001L;
    private int dbUpdatedTradeCount = 0;
    private int zippedTradeCount = 0;
    private int zippedOHLCCount = 10;
    /**
     * SimpleDateFormat instances keep internal state, so these shared formatters must not be used
     * by two threads at once.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;

    /**
     * Exchange held by this datastore: the exchange code of the data sent through this class.
     * Bound as the exchange code on every write path. Together with the stock symbol it is the key
     * that the direct SQL path uses to tell an insert from an update.
     * Bound as the exchange code in every write and stays null until assigned.
     */
    public String exchange = null;
    public String exchangeCode =null;

    /**
     * Passed to every new Stock and Index. It defaults to 1.
     */
    public int excgDecimalCorrFactor = 1;

    /**
     * Market concepts held by this exchange: the market of the respective exchange.
     * Only marketDate is read from this field, to build each stock's last trade timestamp. If it
     * is null, the write throws, is caught below, and that stock is only logged, not written.
     */
    public Market market =  null;
    public Market oldMarket = null;
    /**
     * Historical data cache and related functions.
     */
    public HistoryDataStore hisDataStore = null;

    /** Stock list */
    private Hashtable<String,Stock> stockList; // Key : Symbol : value : Stock
    private Hashtable<String,Symbol> symbolList;
    private Hashtable<String,Investor> investorlist; // Key : Symbol : value : Indvest
    /**
     * OptionData of this exchange.
     */
    private Hashtable<String,Option> optionList; // Key : Symbol : value : Option
	/** Order book store */
	private Hashtable<String,DepthList> orderList;
    private Hashtable<String,Stock> oldStockList;
    private Hashtable<String,Index> indexList;  // Key : Symbol : value : Indexs
    private Hashtable<String,Index> oldIndexList;
    private Hashtable<String,Investor> oldInvestList;
    private Hashtable<String,Board> oldBoardList;
    private Hashtable<String,OptionList> optionListObjects;
    private Hashtable<String,ArrayList> tradeList;
    public Hashtable<String,Market> marketsList;// value : Market Object
    /**
     * Each list holds Trade objects for one symbol, kept in ascending sequence order by
     * alertCombinedTrade.
     */
    private Hashtable<String,ArrayList> combinedTradeList;

    /** OHLC list */
    private Hashtable<String,ArrayList> OHLCList; // Key : Symbol : value : OHLC
    private Hashtable<String, Board> boardList; // Key : Symbol : value : Board
    private Hashtable<String, OHLC> lastOHLCList; // Key : Symbol : value : OHLC
    private Hashtable<String, OHLC> toSendOHLCList;//Key : Symbol : value : OHLC
    private Hashtable<String,Broker> brokerList; // Key : Symbol : value : Broker
    private Hashtable<String,Integer> decCorrFactors;
    private Hashtable<String,CurrencyPair> currencyPairList; // Key : Currency Pair : value : CurrencyPair
    private Hashtable<Integer,VasEvent> vasEventList; // Key : event id : value : VasEvent
    private Hashtable<String,String> optionListStore;
    private Hashtable<String,Hashtable<String,Stock>> regionalQuotesList;
    private Hashtable<String,FundamentalData> fDataList;
    /**
     * Call Options. Base Symbol -> Exp. Month -> Strike Price -> Symbol
     */
    private Hashtable<String,Hashtable> callOpraSymbols;
    /**
     * Put Options. Base Symbol -> Exp. Month -> Strike Price -> Symbol.
     */
    private Hashtable<String,Hashtable> putOpraSymbols;
    /**
     * List of recent ohlc days related to this exchange.
     */
    private String[] recentOHLCDays;
    private List tradeLinkedList;
    private TradeStore combinedTradeStore;
    /**
     * Transient lists are not serialised and are not rebuilt by these initialisers on
     * deserialisation. The two ID counters below are serialised.
     */
    private transient ArrayList<Announcement> announcementList_EN = new ArrayList<Announcement>();

    /** Announcement list */
    private transient ArrayList<Announcement> announcementList_AR = new ArrayList<Announcement>();

    /** List of symbols used to send the StatusChanged snapshot */
    private List<String> statusSnapshotSymbolList = new ArrayList<String>();

    public long lastAnnouncemnetID_EN = 0; // to keep track of last Announcement ID
	public long lastAnnouncemnetID_AR = 0;


    // Combine trade related data
    /**
     * Combined trade waiting to be flushed by sendData or sendCombinedTrades.
     */
    private Trade combinedTrade = null;
    private long lastCombinedTradeUpdateTime = 0l;

    private long OHLCSequence = 0;
    private long lastTradeSequence = 0;
    private long lastTandSequence = 0;
    private long lastOHLCSequence = 0;
    private boolean isSnapshotReady = true;
    private boolean isOHLCSnapshotReady = true;
    private boolean isTradeSnapshotReady = true;
    private boolean isFullTradeSnapshotReady = true;
    private boolean isAnnouncementSnapshotReady = true;
    private boolean isServerRequestSent = false;
    private boolean isTWSnapshotZipping = false;
    private boolean isServerSnapshotZipping = false;
    private boolean isTradeSnapshotZipping = false;

    /** True when zipping on process */
    private boolean isOHLCSnapshotZipping = false;

    /** True when zipping on process */
    private boolean isAnnouncementSnapshotZipping = false;
    /**
     * True if symbol history is cached for this exchange.
     */
    private boolean isHistoryCachingEnabledExchange = false;

    private int COMBINE_TRADE_SEQUENCE = 0;
    private int TRADE_SEQUENCE = 0;
    private transient ArrayList TWSnapshotRequestingClients= new ArrayList();
    private transient ArrayList ServerSnapshotRequestingClients= new ArrayList();
    private transient ArrayList TradeSnapshotRequestingClients= new ArrayList();

    /** Client List to send snapshots, When current zipping process is over */
    private transient ArrayList OHLCSnapshotRequestingClients = new ArrayList();

    /** Client List to send snapshots, When current zipping process is over */
    private transient ArrayList AnnouncementSnapshotRequestingClients = new ArrayList();
    /**
     * Being transient, zipstore is not serialized with the store and is null after deserialization
     * until set again.
     */
    private transient ZipStore zipstore = null;
    private transient Object updateLock = new Object();


    /** Sync Object */
    private transient Object zippingSync = new Object();
    /**
     * Backlog zip files.
     * Keyed by the trimmed, lower-cased NAME from HIS_TRANSACTION_ZIP; each value holds the bytes
     * of the file written to disk.
     */
    public transient Hashtable<String,byte[]> archiveData = null;
    /**
     * Keyed by the lower-cased FILE_NAME. The whole map is replaced on every load.
     */
    public transient Hashtable<String,byte[]> ohlcData = null;
    public transient byte[] historyData = null;
    public transient byte[] recentHistoryData = null;
    public transient byte[]	stockMaster = null;
    public transient byte[] cashflowHistoryData = null;
    public transient byte[] cashFlowSummeryData = null;
    /**
     * Adv History File Data.
     */
    public transient byte[] avgIntradayVolumeData = null;
    public transient byte[] symbolHistoryData = null;
    public transient Hashtable<String,String> symbolHistoryFileList = null;
    public transient Hashtable<String,byte[]> symbolHistoryFiles = null;
    /**
     * Holds the UPDATEDTIME of the last fetched intraday volume zip, formatted with dateFormatter.
     */
    public String avgIntradayVolumeFileDate = null;
    /**
     * 0 means no stock master has been loaded yet; the DB version must be strictly greater to
     * trigger a reload.
     * This is reported to callers through getExchangeParameters.
     */
    public double stockMasterVersion = 0;
    private boolean isHistoryLoaded = false;
    /**
     * True if this is a regional exchange.
     */
    private boolean isRegionalExchange = true;

    /** Full Order Book or partial */
    private boolean isFullOrderBookBasedExchange = false; 

    public ArrayList<Stock> topGainersByChange = new ArrayList<Stock>();
    public ArrayList<Stock> topGainersByPctChange = new ArrayList<Stock>();
    public ArrayList<Stock> topLosersByChange = new ArrayList<Stock>();
    public ArrayList<Stock> topLosersByPctChange = new ArrayList<Stock>();
    public ArrayList<Stock> mostActiveByVolume = new ArrayList<Stock>();
    public ArrayList<Stock> mostActiveByTrades = new ArrayList<Stock>();
    public transient byte[] tradeSummaryData = null;
    /**
     * On demand StockMaster versions and contents per language.
     * Language as key and Version, ZipContent as values.
     * Keyed by the upper-cased language code, and paired with langStockMaster.
     */
    private Hashtable<String,Double> langStockMasterVersions = new  Hashtable<String,Double>();
    private Hashtable<String, byte[]> langStockMaster = new Hashtable<String, byte[]>();

    /**
     * This variable is used to implement market status snapshot.
     * This variable is true when snapshot sending completed
     * and false incomplete
     */
    private boolean isStatusSnapshotCompleted   = true; 


    public void initTransientAttributes(){

        dbUpdatedTradeCount = 0;
        zippedTradeCount = 0;
        this.archiveData = new Hashtable<String,byte[]>();
        this.ohlcData = new Hashtable<String,byte[]>();
        historyData = null;
        recentHistoryData = null;
        stockMaster = null;
        cashflowHistoryData = null;
        cashFlowSummeryData = null;
        avgIntradayVolumeData = null;
        symbolHistoryData = null;
        this.symbolList = new Hashtable<String,Symbol>();
        this.boardList = new Hashtable<String, Board>();
        announcementList_EN = new ArrayList<Announcement>();
        announcementList_AR = new ArrayList<Announcement>();

        lastAnnouncemnetID_EN = 0;
        lastAnnouncemnetID_AR = 0;

        TWSnapshotRequestingClients= new ArrayList();
        ServerSnapshotRequestingClients = new ArrayList();
        TradeSnapshotRequestingClients= new ArrayList();
        OHLCSnapshotRequestingClients= new ArrayList();
        AnnouncementSnapshotRequestingClients= new ArrayList();
        updateLock = new Object();
        zippingSync = new Object();

        isTWSnapshotZipping = false;
        isServerSnapshotZipping = false;
        isTradeSnapshotZipping = false;
        isOHLCSnapshotZipping = false;
        isAnnouncementSnapshotZipping = false;
        isServerRequestSent = false;
        symbolHistoryFiles = new Hashtable<String,byte[]>();
        symbolHistoryFileList = new Hashtable<String, String>();

        if(isRegionalExchange){
            initHistoryData();
        }else{
            init();
        }
        isHistoryLoaded = true;

        reloadtrades();

    }

    public int getMarketStatus() {
        if(market != null){
            return market.marketStatus;
        }else{
            return -1;
        }
    }

    public Market getMarket() {
        return this.market;
    }

    public String getMarketDate() {
        if(market != null){
            return market.marketDate;
        }else{
            return "N/A";
        }
    }

    public void setTradeSummary(int size){
        if(tradeSummaryData == null || tradeSummaryData.length!= size ){
            ToServer.getBacklogRequestQueue().add("70" +
                    "\u0002" +exchange);
        }
    }
    public void setTradeSummary(byte[] data){
        tradeSummaryData = data;
        if(tradeSummaryData != null) {
            LogManager.addToServerLog("Sending Trade Summery File  for " + exchange + " Size " + tradeSummaryData.length);
            ToClients.getSharedInstance().add(new ClientMessage(
                    1, null, null,
                    "70" + "\u0002" +exchange+"\u0019"+tradeSummaryData.length, 0));
        }
    }

    private void reloadtrades(){
        zipstore = new ZipStore(exchange, isRegionalExchange);
        combinedTradeStore.reload();
    }



    public void addToCombinedTradeLinkedList(Trade trade){
        combinedTradeStore.addTrade(trade.sequance, trade);
    }

    private void initHistoryData(){
        if(Settings.isNetPlusCM){
            return;
        }
        if(Settings.server == 5) {

            loadHistoryFromFiles(exchange);
            loadHistoryFromDB();
            new TradeSummaryLoader(exchange);
        } else if(Settings.isRemoteServer && Settings.server != 9){

            loadHistoryFromFiles(exchange);
        } else if(Settings.isRemoteServer && Settings.server == 9){
            reloadStockMaster(exchange);
        }
        if(!Settings.isBackOfficeServer){
            ToClients.getSharedInstance().add(new ClientMessage(
                    1, null, null, "65"+"\u0002" + exchange +
                    TradeFileLoader.getSharedInstance().getTradeFileList(exchange) , 0));
        }
    }

    public ExchangeDataStore(String sExchange, String sExchangeCode, boolean isRegEx, boolean isFullOrderBookBasedExchange) {
        dbUpdatedTradeCount = 0;
        zippedTradeCount = 0;
   
        this.isRegionalExchange = isRegEx;

        dateFormatter= new SimpleDateFormat("yyyyMMdd");
        timeFormatter = new SimpleDateFormat("HHmmss");
        this.lastAnnouncemnetID_EN = 0;
        this.lastAnnouncemnetID_AR = 0;
        archiveData = new Hashtable<String,byte[]>();
        ohlcData = new Hashtable<String,byte[]>();
        symbolHistoryFiles = new Hashtable<String,byte[]>();
        symbolHistoryFileList = new Hashtable<String, String>();
        historyData = null;
        recentHistoryData = null;
        stockMaster = null;
        cashflowHistoryData = null;
        cashFlowSummeryData = null;
        avgIntradayVolumeData = null;
        symbolHistoryData = null;

        recentOHLCDays = new String[Settings.RECENT_OHLC_DAYS];
        COMBINE_TRADE_SEQUENCE = 0;
        TRADE_SEQUENCE = 0;
        this.exchange= sExchange;
        this.exchangeCode = sExchangeCode;
        this.market = null;

    
        symbolList = new Hashtable<String,Symbol>();
        stockList = new Hashtable<String,Stock>();
        investorlist = new Hashtable<String,Investor>();
        boardList = new Hashtable<String, Board>();
        optionList =  new Hashtable<String,Option>();
        orderList = new Hashtable<String,DepthList>();        
        oldStockList = new Hashtable<String,Stock>();
        indexList = new Hashtable<String,Index>();
        brokerList = new Hashtable<String,Broker>();
        marketsList = new Hashtable<String, Market>();
        oldIndexList = new Hashtable<String,Index>();
        oldInvestList = new Hashtable<String,Investor>();
        decCorrFactors = new Hashtable<String,Integer>();
        tradeList = new Hashtable<String,ArrayList>();
        tradeLinkedList = Collections.synchronizedList(new LinkedList());
        combinedTradeStore = new TradeStore(exchange, isRegionalExchange);
        OHLCList = new Hashtable<String,ArrayList>();
        lastOHLCList = new Hashtable<String,OHLC>();
        toSendOHLCList = new Hashtable<String,OHLC>();
        combinedTradeList = new Hashtable<String,ArrayList>();
        currencyPairList = new Hashtable<String,CurrencyPair>();
        vasEventList = new Hashtable<Integer,VasEvent>();
        announcementList_EN = new ArrayList<Announcement>();
        announcementList_AR = new ArrayList<Announcement>();       
        topGainersByChange    = new ArrayList<Stock>();
        topGainersByPctChange = new ArrayList<Stock>();
        topLosersByChange     = new ArrayList<Stock>();
        topLosersByPctChange  = new ArrayList<Stock>();
        mostActiveByVolume    = new ArrayList<Stock>();
        mostActiveByTrades    = new ArrayList<Stock>();

        regionalQuotesList = new Hashtable<String,Hashtable<String,Stock>>();                
        optionListObjects = new Hashtable<String,OptionList>();
        optionListStore = new Hashtable<String,String>();
        fDataList = new Hashtable<String, FundamentalData>();

        OHLCSequence = 0;
        isTWSnapshotZipping = false;
        isServerSnapshotZipping = false;
        isTradeSnapshotZipping = false;
        isOHLCSnapshotZipping = false;
        isServerRequestSent = false;
        isAnnouncementSnapshotZipping = false;

        zipstore = new ZipStore(exchange, isRegionalExchange);

        
        if(Settings.server == 3){
            loadExchangeDetails();
            loadSymbolDetails();
            loadDecimalCorrectionDetails();
            loadMarketDetails();            
            loadStocks();
            loadIndicies();
            loadInvestors();
            loadBoardInformation();
        }

        if(isRegionalExchange){
            initHistoryData();
        }else{
            putOpraSymbols = new Hashtable<String, Hashtable>();
            callOpraSymbols = new Hashtable<String, Hashtable>();
            if(Constants.isContainString(Settings.HISTORY_CACHING_ENABLED_EXCHNAGE_LIST, exchange)){
                isHistoryCachingEnabledExchange = true;
                hisDataStore = new HistoryDataStore(this.exchange, Settings.HISTORY_CACHING_ENABLED_LIST_SIZE);
                loadHistoryForNonDefaultExchange(Settings.HISTORY_CACHING_DB_FETCH_SIZE);
            }
        }


        isHistoryLoaded = true;      
        isServerRequestSent = false;
    }

    private void loadSymbolDetails() {
        if(Settings.isConsoleOutEnabled) System.out.println("<EDS> Loading Stocks Details:" + exchange);
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        ResultSet rs = null;
        String symbol = null;
        String isin = null;
        Symbol sSymbol = null;
        int count = 0;
        try
        {
            if(!Settings.isOracleDriver ){
                call = dbConnector.getCallableStatement("{call ESP_LOAD_SYMBOL_DESCRIPTIONS (?)}");
                call.setString(1, exchange);
                rs = call.executeQuery();
            } else {
                call = dbConnector.getCallableStatement("{call SP_LOAD_SYMBOL_DESCRIPTIONS (?)}");
                call.setString(1, exchange);
                rs = call.executeQuery();
            }
            while(rs.next()){
                symbol = rs.getString("REUTER_CODE").trim();
                isin = rs.getString("SYMBOL").trim();
                sSymbol = new Symbol(exchange, symbol);
                sSymbol.isin = isin;
                if(symbolList == null){
                    symbolList = new Hashtable<String, Symbol>();
                }
                symbolList.put(symbol, sSymbol);
                count++;
            }
            symbol = null;
            isin = null;
            sSymbol = null;
            System.out.println("Symbol Details Loaded For = "+count+ " Stocks");
        } catch (SQLException e) {

            e.printStackTrace();
        }
             catch (Exception e) {

            e.printStackTrace();
        }
        finally
        {
            try { if (rs != null) rs.close(); if (call != null) call.close();} catch (SQLException e) {e.printStackTrace();}
            rs = null;
            call = null;
        }
    }

    private String getDate(long lDate){
        Date oToday = new Date(lDate);
        return dateFormatter.format(oToday);
    }

    private void loadExchangeDetails() {
        if(Settings.isConsoleOutEnabled) System.out.println("<EDS> Loading Exchange Details :" + exchange);
            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
            Statement stmt = null;
            ResultSet rs = null;
            String sSql = null;
            long dateTime = 0;

            int count = 0;

            try
            {
                sSql = "SELECT MARKETSTATUS, LAST_EOD_DATE, LAST_ACTIVE_DATE, NOOFUPS, NOOFDOWNS, NOOFNOCHANGE, " +
                        "VOLUME, TURNOVER, SYMBOLS_TRADED, NOOFTRADES, DEC_CORRECTION_FACTOR FROM ESP_EXCHANGEMASTER WHERE EXCHANGE = ?";
                PreparedStatement pstmt = dbConnector.getConnection().prepareStatement(sSql);
                stmt = pstmt;
                pstmt.setString(1, exchange);

                rs = pstmt.executeQuery();
                if(rs.next()){
                    excgDecimalCorrFactor = rs.getInt("DEC_CORRECTION_FACTOR");                    
                    market = new Market(exchange, exchangeCode, excgDecimalCorrFactor);
                    market.marketStatus = rs.getInt("MARKETSTATUS");
                    market.lastEODDate = getDate(rs.getTimestamp("LAST_EOD_DATE").getTime());
                    market.marketDate = getDate(rs.getTimestamp("LAST_ACTIVE_DATE").getTime());
                    market.noOfUps = rs.getInt("NOOFUPS");
                    market.noOfDown = rs.getInt("NOOFDOWNS");
                    market.noOfNoChange = rs.getInt("NOOFNOCHANGE");
                    market.volume = rs.getLong("VOLUME");
                    market.turnover = rs.getDouble("TURNOVER")*excgDecimalCorrFactor;
                    market.symbolsTraded = rs.getInt("SYMBOLS_TRADED");
                    market.noOfTrades = rs.getInt("NOOFTRADES");

                }



            }catch(Exception ex){
                ex.printStackTrace();
            }finally{

                try{ rs.close(); } catch(Exception d){ }
                try{ stmt.close(); } catch(Exception d){ }
            }




            dbConnector=null;
            stmt= null;
            rs = null;
            sSql = null;
            
        
    }

        public void add(int iMsgType, String [] sData) {
        	switch (iMsgType){
        	case 0:
                    addQuote(sData);
                    break;
                case 6 :
                    addFundamentalData(sData);
                    break;
	            case 7:
	            	addIndex(sData);
                    break;
	            case 10:
	            	addOpraQuote(sData);
	            	break;
	            case 44:
	            	addInvest(sData);
	            	break;
	            case 135:
	            	addBoard(sData);
                    break;
        }
    }

        public void addQuote(String[] sData) {
                Stock stock, prevStock;
                String sOutFrame;
                String sSymbol;
                try{
                    sSymbol = sData[1];
                    if(sSymbol == null)
                        return;
                    stock = stockList.get(sSymbol);
                    if(stock == null){
                            stock = new Stock(exchange, null, sSymbol, excgDecimalCorrFactor);
                            stockList.put(sSymbol, stock);
                            prevStock = null;
                    }else{
                    	prevStock = (Stock)stock.clone();
                        stock.cloneBidAsks(prevStock);
                    }
                    stock.setQuote(sData);

                    if(Settings.server != 9){
                        if((sOutFrame = stock.getFrame(prevStock, 3, Settings.forSattelite, false)) != null) {
                            if (prevStock == null) {
                                sendToClients(3, exchange, sSymbol, sOutFrame, 0, stock.mktCenter, stock.instrumentType);
                            } else
                                addToClientsQueue(3, exchange, sSymbol, sOutFrame, 0, stock.mktCenter, stock.instrumentType);
                        }
                  }else{
                      writeToDB(3, stock);
                   }
            } catch (Exception e) {
            }
            sSymbol = null;
            stock = null;
            prevStock = null;
            sOutFrame = null;
        }
    
    /**
     * Add the Fundamental Data to the Cache
     */
    public void addFundamentalData(String[] sData) {
        Stock stock = null;
        String sSymbol = null;
        String sOutFrame = null;
        Stock prevStock = null;
        try {
            // The symbol is taken from index 1. An array shorter than two throws here and the
            // whole update is dropped by the empty catch.
            sSymbol = sData[1];
            if (sSymbol == null) {
                return;
            }
            stock = stockList.get(sSymbol);
            if (stock == null) {
                stock = new Stock(exchange, null, sSymbol, excgDecimalCorrFactor);
                // The new entry goes into the cache before the data is parsed. If parsing or
                // sending throws afterwards, the entry stays behind.
                stockList.put(sSymbol, stock);

            } else {
                // The copy must be taken before setFundamentalData changes the stock, because
                // getFrame diffs against it. Bid and ask depth is also carried into the copy
                // through cloneBidAsks.
                prevStock = (Stock) stock.clone();
                stock.cloneBidAsks(prevStock);
            }
            stock.setFundamentalData(sData);
            // server 9 writes to the DB instead of sending to clients
            if (Settings.server != 9){

            	sOutFrame = stock.getFrame(prevStock, 3, Settings.forSattelite, false);
            	if (sOutFrame != null ) {
            		// A null previous copy means the symbol was just created, so its first frame
            		// is sent at once. Later changes go through the client queue instead.
            		if (prevStock == null) {
            			sendToClients(3, exchange, sSymbol, sOutFrame, 0, stock.mktCenter, stock.instrumentType);
            		} 
            		else {
            			addToClientsQueue(3, exchange, sSymbol, sOutFrame, 0, stock.mktCenter, stock.instrumentType);
            		}
            	}
            }
            else {
            	writeToDB (3, stock);
            }
        } catch (Exception e) {
        }
        stock = null;
        sSymbol = null;
        sOutFrame = null;
        prevStock = null;
    }

	public void addOpraQuote(String[] sData) {
		Option option = null;
		String sSymbol = null;
		String sOutFrame = null;
		Option prevOption = null;
		try {
			sSymbol = sData[1];
			if (sSymbol == null) {
				return;
			}
			option = optionList.get(sSymbol);
			if (option == null) {
				option = new Option(exchange, null, sSymbol);
				optionList.put(sSymbol, option);

			} else {
				// The snapshot must come before setOption so that getFrame can compute what
				// changed.
				prevOption = (Option) option.clone();
			}
			option.setOption(sData);
			// write to DB- server9
			if (Settings.server != 9) {
				sOutFrame = option.getFrame(prevOption, Settings.forSattelite,false);
				if (sOutFrame != null) {
					if (prevOption == null) {
						sendToClients(17,exchange, sSymbol, sOutFrame, 0, null,10);
					} else {
						addToClientsQueue(17,exchange, sSymbol, sOutFrame, 0, null,10);
					}
				}
			} else {
				writeToDB(17, option);
			}
		} catch (Exception e) {
		}
		option = null;
		sSymbol = null;
		sOutFrame = null;
		prevOption = null;
	}

    public void addIndex(String[] sData) {
        Index index = null;
        String sSymbol = null;
        String sOutFrame = null;
        Index prevIndex = null;
        try {
            sSymbol = sData[1];
            if (sSymbol == null) {
                return;
            }

            index = (Index) indexList.get(sSymbol);
            if (index == null) {
                index = new Index(exchange, null, sSymbol, excgDecimalCorrFactor, 7);
                indexList.put(sSymbol, index);

            } else {
                prevIndex = (Index) index.clone();
            }
            index.setIndex(sData);
            // write to DB- server9
            if (Settings.server != 9){

            	sOutFrame =  index.getFrame(4, prevIndex, Settings.forSattelite, false);
            	if (sOutFrame != null) {
            		if (index == null) {
            			sendToClients(4,exchange, sSymbol, sOutFrame, 0, null,7);
            		}
            		else {
            			addToClientsQueue(4,exchange, sSymbol, sOutFrame, 0, null,7);
            		}
            	}
            }
            else {
            	writeToDB(4, index);
            }
        } catch (Exception e) {
            index = null;
        }
        sOutFrame = null;
        sSymbol = null;
        prevIndex = null;
        index = null;
    }
    
	public void addInvest(String[] sData) {

		Investor invest = null;
		String sSymbol = null;
		String sOutFrame = null;
		Investor prevInvest = null;

		try {

			sSymbol = sData[1];
			if (sSymbol == null) {
				return;
			}

			invest = (Investor) investorlist.get(sSymbol);
			if (invest == null) {
				invest = new Investor(exchange, sSymbol);
				investorlist.put(sSymbol, invest);

			} else {
				prevInvest = (Investor) invest.clone();
			}
			// write to DB- server9
			if (Settings.server != 9) {
				sOutFrame = invest.getFrame(prevInvest);
				if (sOutFrame != null) {
					if (invest == null) {
						sendToClients(22, exchange, sSymbol, sOutFrame, 0, null, 44);
					} else {
						addToClientsQueue(22, exchange, sSymbol, sOutFrame, 0,null, 44);
					}
				}
			} else {
				writeToDB(22, invest);
			}
		} catch (Exception e) {
			invest = null;
		}
		sOutFrame = null;
		sSymbol = null;
		prevInvest = null;
		invest = null;
	}
	
	public void addBoard(String[] sData) {

		Board	board = null;
		String sSymbol = null;
		String sOutFrame = null;
		Board prevBoard = null;		

		try {
			
			sSymbol = sData[1];
			if (sSymbol == null) {
				return;
			}

			board = boardList.get(sSymbol);
			if (board == null) {
				board = new Board(exchange, exchangeCode, sSymbol);
				boardList.put(sSymbol, board);

			} else {
				prevBoard = (Board) board.clone();
			}
			// write to DB- server9
            if (Settings.server != 9){
            	sOutFrame = board.getFrame(prevBoard);
            	if (sOutFrame != null) {
            		if ( board == null) {
            			sendToClients(135, exchange, sSymbol, sOutFrame, 0, null, 0);
					}
					else {
						addToClientsQueue(135, exchange, sSymbol, sOutFrame, 0, null, 0);
					}
				}
			} else {
				writeToDB(135, board);
			}
		} catch (Exception e) {
			board = null;
		}

		sOutFrame = null;
		sSymbol = null;
		prevBoard = null;
		board = null;
	}    

	/**
	 * Routes one incoming message to its handler by message type. Unknown types are ignored.
	 */
	public void add(int iMsgType, String sSymbol, int iInstrumentType, String sData, int decCorrFactor, String sMktCenter) {
		Index index = null;		         
		
		switch (iMsgType) {
            case 2:
            			processCombinedTrade(sSymbol, sData, decCorrFactor, sMktCenter, iInstrumentType);
            			break;
            case 3:
                    // A non-null market center takes priority: a regional type 3 message is routed
                    // to the regional cache even when its instrument type is 14.
                    if (sMktCenter != null) {
                        processRegionalQuote(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);
                        break;
                    }
                    // instrument type 14 is a currency pair
                    if (iInstrumentType == 14) {
                        processFORXQuote(iMsgType, sSymbol, sData, decCorrFactor);
                        break;
                    }
                    processStock(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);
                    break;
            case 4:
    				index = processIndex(sSymbol, sData, decCorrFactor, iInstrumentType);
		        	// Only server 2 turns index ticks into OHLC bars. The settings flag decides
		        	// whether cumulative index volumes are used.
		        	if((Settings.server == 2) && (index != null) ){
		        		if(Settings.isCumulativeIndexVolumesPresent){
		        			processCumulativeOHLC(index.symbol, index.indexTime, index.indexValue, index.volume,
		        				4,decCorrFactor, iInstrumentType, index.transactionType);
		        		}
		        		else{
		        			processOHLC(index.symbol, index.indexTime, index.indexValue, index.volume,
		        				4,decCorrFactor, iInstrumentType, index.transactionType);
		        		}
		        	}		        				        	
                    index = null;
                    break;
            case 5:
                    processMarket(sData);
                    break;
			case 6:
				processOHLC(sSymbol, sData, decCorrFactor, iInstrumentType);
				break;
            // These message types share the stock handler with non-regional, non-currency type 3
            // messages.
            case 7:
            case 8:
            case 9:
            case 21:
                    processStock(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);
                    break;
            case 10:
                    processTrade(sSymbol, sData, decCorrFactor, sMktCenter, iInstrumentType);
                    break;
            case 11:
            		processAnnouncement(sData);                                        
                    break;                    
			case 20:
				processMarketData(sSymbol, sData);				
				break;	
			case 22:
				processInvest(iMsgType, sSymbol, sData, decCorrFactor, sMktCenter, iInstrumentType);
				break;
			case 100:
				processBroker(sSymbol, sData);
				break;
			case 107:
				processVasEvents(sData);
				break;         
			case 110:
				processFundamentalData(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor);
				break;
			case 111:
				processRegionalQuote(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);				
				break;	
            case 112:
            		processOptionListResponse(sSymbol, iInstrumentType, sData);
            		break;            	                        
			case 135:
				processBoard(iMsgType, sSymbol, sData, decCorrFactor, sMktCenter, iInstrumentType);
				break;
			case 214:
				processNewsIndicator(iMsgType, sSymbol, iInstrumentType, sData, decCorrFactor, sMktCenter);				
				break;	
			default:
                    break;
		}
                
        index = null;
    }

    
	/**
	 * The frame is parsed into an Investor and the change against the previous state is sent, or
	 * written to the database on server 9.
	 */
	private void processInvest(int iMsgType, String sSymbol, String sData, int decCorrFactor, String sMktCenter, int iInstrumentType) {

		Investor invest	=null;
		Investor prevInvest = null;
		try {
			if (sSymbol == null) {
				return;
			}
			invest = (Investor) investorlist.get(sSymbol);
			if (invest == null) {
				invest = new Investor(exchange, sSymbol);
				investorlist.put(sSymbol, invest);
			} else {
				prevInvest = (Investor) invest.clone();
			}
			// The frame is split on the 0x19 character. It is not a regex metacharacter, so it
			// matches literally. String.split drops trailing empty fields, so the array can be
			// shorter than the field count.
			String[] sFrameArr = sData.split(Character.toString((char)0x19));
			invest.processFrame(sFrameArr);
			// write to DB if server9
			
			if (Settings.server != 9) {
				String sOutFrame =	invest.getFrame(prevInvest);
				if (sOutFrame != null) {
					if (prevInvest == null) {
						sendToClients(iMsgType, exchange, sSymbol, sOutFrame,0, sMktCenter, iInstrumentType);
					} else {
						addToClientsQueue(iMsgType, exchange, sSymbol,sOutFrame, 0, sMktCenter, iInstrumentType);
					}
				}

			} else {
				writeToDB(iMsgType, invest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		invest = null;
		prevInvest = null;
	}	

	/**
	 * Same flow as processInvest, for boards. Boards are created with both the exchange name and
	 * its code.
	 */
	private void processBoard(int iMsgType, String sSymbol, String sData,
			int decCorrFactor, String sMktCenter, int iInstrumentType) {

		Board board = null;
		Board prevBoard = null;
		try {
			if (sSymbol == null) {
				return;
			}
			board = boardList.get(sSymbol);
			if (board == null) {
				board = new Board(exchange, exchangeCode, sSymbol);
				boardList.put(sSymbol, board);
			} else {
				prevBoard = (Board) board.clone();
			}
			String[] sFrameArr = sData.split(Character.toString((char) 0x19));
			board.processFrame(sFrameArr);
			// write to DB if server9 else send to clients
			if (Settings.server != 9) {
				String sOutFrame = board.getFrame(prevBoard);
				if (sOutFrame != null) {
					if (prevBoard == null) {
						sendToClients(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, iInstrumentType);
					} else {
						addToClientsQueue(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, iInstrumentType);
					}
				}
			} else {
				writeToDB(iMsgType, board);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		board = null;
		prevBoard = null;			
	}	


    private void processFundamentalData(int iMsgType, String sSymbol, int iInstType, String sData, int decFactor) {
        FundamentalData fData = null;
        FundamentalData prevFD = null;
        String sOutFrame = null;
        try {
            if (sSymbol == null) {
                return;
            }
            // Fundamental data sits in its own cache and is sent to clients on every server
            // setting. This method has no database branch.
            fData = ((FundamentalData) fDataList.get(sSymbol));
            if(fData == null) {
	            fData	=	new	FundamentalData(exchange, exchangeCode, sSymbol, decFactor, iInstType);
	            fDataList.put(sSymbol, fData);	            
            }
            else {
            	prevFD	=	(FundamentalData)fData.clone();
            }                	
            String[] sFrameArr = sData.split(Character.toString((char)0x19));
            fData.processFrame(sFrameArr);
            sOutFrame = fData.getFrame(prevFD);
    		if (sOutFrame != null ) {
    			if (prevFD == null) {
    				sendToClients(iMsgType, exchange, sSymbol, sOutFrame, 0, null,iInstType);
    			} 
    			else {
    				addToClientsQueue(iMsgType, exchange, sSymbol, sOutFrame, 0, null,iInstType);
    			}
    		}
        } 
        catch (Exception e) {
        	e.printStackTrace();
            fData = null;
        }
        prevFD = null;
        sOutFrame = null;
    }

	/**
	 * A null market center returns at once, so nothing is stored without one.
	 */
	private void processRegionalQuote(int iMsgType, String sSymbol,	int sInstrumentType, String sData, int decCorrFactor, String sMktCenter) {
		
		Stock stock = null;
		String sOutFrame = null;
		Stock prevStock = null;
		Hashtable<String, Stock> regQuoteList = null;

		try {
			
			if (sMktCenter == null) {
				return;
			}			

			// Regional quotes are stored in two levels, symbol to market center to Stock. A null
			// symbol makes Hashtable.get throw, and the catch below drops the update silently.
			regQuoteList = regionalQuotesList.get(sSymbol);
			if (regQuoteList == null) {
				regQuoteList = new Hashtable<String, Stock>();
				regionalQuotesList.put(sSymbol, regQuoteList);
			}			

			stock = regQuoteList.get(sMktCenter);
			if (stock == null) {
				stock = new Stock(exchange, exchangeCode, sSymbol, decCorrFactor);
				regQuoteList.put(sMktCenter, stock);

			} 
			else {
				prevStock = (Stock) stock.clone();
			}

			// The cast to byte wraps instrument types above 127 to negative values.
			stock.instrumentType = (byte)sInstrumentType;
			stock.mktCenter = sMktCenter;
			String[] sFrameArr = sData.split(Character.toString((char) 0x19));
			stock.processFrame(iMsgType, sFrameArr);

        	sOutFrame = stock.getFrame(prevStock, iMsgType, Settings.forSattelite, false);
			if (sOutFrame != null) {
				if (prevStock == null) {
					sendToClients(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
				} 
				else {
					addToClientsQueue(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
				}
			}

        	sOutFrame = null;
        	// The same snapshot is diffed a second time as a type 3 frame, so a regional update
        	// yields both the requested message type and a plain quote frame. Both frames use one
        	// prevStock, so both hold the same change set.
        	sOutFrame = stock.getFrame(prevStock, 3, Settings.forSattelite, false);
			if (sOutFrame != null) {
				if (prevStock == null) {
					sendToClients(3, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
				} 
				else {
					addToClientsQueue(3, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
				}
			}
		} catch (Exception e) {
				stock = null;
		}
		sOutFrame = null;
		prevStock = null;
		stock = null;
	}
	

	/**
	 * Converts a market date and an HHmm time to minutes since the epoch, for OHLC bucketing.
	 */
	private long getOHLCTime(String mktDate, String sTime) {
		
    	Calendar	cal = Calendar.getInstance();
		
		// Starting from epoch zero leaves the seconds and milliseconds that set() does not touch
		// at zero, so only the date, hour and minute given here count.
		cal.setTimeInMillis((long) 0);

    	// mktDate must be at least yyyyMMdd and sTime at least HHmm. Shorter strings throw
    	// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. The month
    	// is reduced by one because Calendar months start at zero.
    	cal.set(Integer.parseInt(mktDate.substring(0, 4)),
				Integer.parseInt(mktDate.substring(4, 6)) - 1,
				Integer.parseInt(mktDate.substring(6, 8)),
				Integer.parseInt(sTime.substring(0, 2)),
				Integer.parseInt(sTime.substring(2, 4)));
		
		long time = cal.getTime().getTime();
		
		// Truncates to a whole minute and returns minutes since the epoch, in the default time
		// zone. For example, 90000 ms becomes 60000 and then 1.
		time -= (time % 60000);
		time /= 60000;

		cal = null;
		
		return time;
	}	

	private long getTradeTime(String mktDate, String mktTime) {
    	Calendar	cal = Calendar.getInstance();
		
		cal.setTimeInMillis((long) 0);		
		
		// If either argument is null the calendar stays at epoch zero, so 0 is returned. mktTime
		// must be at least HHmmss.
		if (mktDate != null && mktTime != null) {
        	cal.set(Integer.parseInt(mktDate.substring(0, 4)),
				Integer.parseInt(mktDate.substring(4, 6)) - 1,
				Integer.parseInt(mktDate.substring(6, 8)),
				Integer.parseInt(mktTime.substring(0, 2)),
				Integer.parseInt(mktTime.substring(2, 4)),
				Integer.parseInt(mktTime.substring(4, 6)));
		}
		
		long time = cal.getTime().getTime();
		
		cal = null;
		
		return time;
	}

	private long getInvestDateTime(String mktTime) {
    	Calendar	cal = Calendar.getInstance();
		
		cal.setTimeInMillis((long) 0);		
		
		// A null mktTime returns 0, the epoch.
		if (mktTime != null) {
        	cal.set(Integer.parseInt(mktTime.substring(0, 2)),
				Integer.parseInt(mktTime.substring(4, 6)) - 1,
				Integer.parseInt(mktTime.substring(6, 8)),
				Integer.parseInt(mktTime.substring(8, 10)),
				Integer.parseInt(mktTime.substring(10, 12)),
				Integer.parseInt(mktTime.substring(12, 14)));
		}
		
		long time = cal.getTime().getTime();
		
		cal = null;
		
		return time;
	}	

	private long getTradeTime(String mktDate) {
    	Calendar	cal = Calendar.getInstance();
		
		cal.setTimeInMillis((long) 0);		
		
		// A null mktDate returns 0, the epoch.
		if (mktDate != null) {
        	cal.set(Integer.parseInt(mktDate.substring(0, 4))	,
        			Integer.parseInt(mktDate.substring(4, 6))-1 ,
        			Integer.parseInt(mktDate.substring(6, 8)));
		}
		
		long time = cal.getTime().getTime();
		
		cal = null;
		
		return time;
	}

    // variant of processOHLC that handles cumulative index volumes
    private void processCumulativeOHLC(String symbol, String time, float price, int volume, int type, int decCorrFactor, int iInstType, char transType) {
        StringBuffer sb = new StringBuffer();
        if (market == null) {
            return;
        }
        if (market.marketDate == null) {
            return;
        }
        // Bars are built only while marketStatus is 2; ticks in any other status are dropped.
        if (market.marketStatus != 2) {
            return;
        }
        if (time == null) {
            return;
        }
        OHLC ohlc = null;
        // Only the first four characters are kept, so all ticks in one minute share a bar, e.g.
        // "103045" becomes "1030". A shorter string throws here, outside the try.
        time = time.substring(0, 4);
        long ohlcTime = getOHLCTime(market.marketDate, time);
        try {
            // The symbol's current bar is taken out while it is worked on. Only a pass that
            // reaches the put at the end of the try stores a bar again.
            ohlc = lastOHLCList.remove(symbol);
            if (ohlc == null) {
                ohlc = new OHLC(this.exchange, exchangeCode, symbol, decCorrFactor, iInstType);
                OHLCSequence++;
                // One counter serves every symbol in this store; the cast to int wraps once it
                // passes Integer.MAX_VALUE.
                ohlc.sequence = (int) OHLCSequence;
                ohlc.time = (int) ohlcTime;
                ohlc.open = price;
                ohlc.high = price;
                ohlc.low = price;
                ohlc.close = price;
                if (type == 4) {
                    if (Settings.isCumulativeIndexVolumesPresent) {
                        ohlc.initialVolume = 0;
                        ohlc.volume = 0;
                    } else {
                        ohlc.volume = volume;

                        ohlc.turnover = ((double) (volume * price));
                        ohlc.noOfTrades++;
                        ohlc.vwap = ohlc.getOHLCVwap();
                        ohlc.setOHLCCashflow(price, volume, transType);
                        if (Settings.isIndexOHLCCashflowEnabled) {
                            setIndexOHLCData(symbol, price, volume, transType);
                        }
                    }
                } else {
                    ohlc.volume = volume;
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
                // The market date and the four-character time are joined and parsed as one number,
                // so within one market date a later minute compares larger.
                ohlc.closeTime = Long.parseLong(market.marketDate + time);
                ohlc.openTime = Long.parseLong(market.marketDate + time);
            } else if (ohlcTime > ohlc.time) {
                addOHLC(ohlc);
                // Keyed by symbol, so only the latest closed bar per symbol waits in
                // toSendOHLCList.
                toSendOHLCList.put(symbol, ohlc);
                // Read before the variable is replaced; the closed bar's prevVolume becomes the
                // new bar's initialVolume.
                int prevVol = ohlc.prevVolume;
                ohlc = new OHLC(this.exchange, exchangeCode, symbol, decCorrFactor, iInstType);
                OHLCSequence++;
                ohlc.sequence = (int) OHLCSequence;
                ohlc.time = (int) ohlcTime;
                ohlc.open = price;
                ohlc.high = price;
                ohlc.low = price;
                ohlc.close = price;
                if (type == 4) {
                    if (Settings.isCumulativeIndexVolumesPresent) {
                        ohlc.initialVolume = prevVol;
                        ohlc.setIndexOHLCVolume(volume, type);
                        ohlc.volume = 0;
                    } else {
                        ohlc.volume = volume;
                    }
                } else {
                    ohlc.volume = volume;

                    ohlc.turnover = ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
                ohlc.closeTime = Long.parseLong(market.marketDate + time);
                ohlc.openTime = Long.parseLong(market.marketDate + time);
            } else if (ohlcTime < ohlc.time) {
                ArrayList<OHLC> ohlcListForSymbol = null;
                OHLC tempOHLC = null;
                ohlcListForSymbol = OHLCList.get(ohlc.symbol);
                for (int i = 0; i < ohlcListForSymbol.size(); i++) {
                    tempOHLC = ohlcListForSymbol.get(i);
                    if (tempOHLC.time == ohlcTime) {
                        if (type == 4) {
                            if (Settings.isCumulativeIndexVolumesPresent) {
                                tempOHLC.setIndexOHLCVolume(volume, type);
                            } else {
                                tempOHLC.volume += volume;
                            }
                        } else {
                            tempOHLC.volume += volume;
                            tempOHLC.turnover += ((double) (volume * price));
                            tempOHLC.noOfTrades++;
                            tempOHLC.vwap = tempOHLC.getOHLCVwap();
                            tempOHLC.setOHLCCashflow(price, volume, transType);
                            if (Settings.isIndexOHLCCashflowEnabled) {
                                setIndexOHLCData(symbol, price, volume, transType);
                            }
                        }
                        addOHLC(tempOHLC);
                        break;
                    }
                }
            } else {
                // Every tick in a bar carries the same minute key, so the close takes each new
                // price and the open keeps the first one.
                if (Long.parseLong(market.marketDate + time) >= ohlc.closeTime) {
                    ohlc.close = price;
                    ohlc.closeTime = Long.parseLong(market.marketDate + time);
                }
                if (Long.parseLong(market.marketDate + time) < ohlc.openTime) {
                    ohlc.open = price;
                    ohlc.openTime = Long.parseLong(market.marketDate + time);
                }
                if (ohlc.high < price) {
                    ohlc.high = price;
                }
                if (ohlc.low > price) {
                    ohlc.low = price;
                }
                if (type == 4) {
                    if (Settings.isCumulativeIndexVolumesPresent) {
                        ohlc.setIndexOHLCVolume(volume, type);
                    } else {
                        ohlc.volume += volume;
                    }
                } else {
                    ohlc.volume += volume;
                    ohlc.turnover += ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
            }
            lastOHLCList.put(symbol, ohlc);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ohlc = null;
            sb = null;
        }
    }

    private void processOHLC(String symbol, String time, float price, int volume, int type, int decCorrFactor, int iInstType, char transType) {
        if (market == null) {
            return;
        }
        if (market.marketDate == null) {
            return;
        }
        if (market.marketStatus != 2) {
            return;
        }
        if (time == null) {
            return;
        }
        OHLC ohlc = null;
        time = time.substring(0, 4);
        long ohlcTime = getOHLCTime(market.marketDate, time);
        try {
            ohlc = lastOHLCList.remove(symbol);
            if (ohlc == null) {
                ohlc = new OHLC(this.exchange, exchangeCode, symbol, decCorrFactor, iInstType);
                OHLCSequence++;
                ohlc.sequence = (int) OHLCSequence;
                ohlc.time = (int) ohlcTime;
                ohlc.open = price;
                ohlc.high = price;
                ohlc.low = price;
                ohlc.close = price;
                ohlc.volume = volume;
                if (type != 4) {
                    ohlc.turnover = ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
                ohlc.closeTime = Long.parseLong(market.marketDate + time);
                ohlc.openTime = Long.parseLong(market.marketDate + time);
            } else if (ohlcTime != ohlc.time) {
                addOHLC(ohlc);
                toSendOHLCList.put(symbol, ohlc);
                ohlc = new OHLC(this.exchange, exchangeCode, symbol, decCorrFactor, iInstType);
                OHLCSequence++;
                ohlc.sequence = (int) OHLCSequence;
                ohlc.time = (int) ohlcTime;
                ohlc.open = price;
                ohlc.high = price;
                ohlc.low = price;
                ohlc.close = price;
                ohlc.volume = volume;
                ohlc.lastUpdatedTime = System.currentTimeMillis();
                ohlc.closeTime = Long.parseLong(market.marketDate + time);
                ohlc.openTime = Long.parseLong(market.marketDate + time);
                if (type != 4) {
                    ohlc.turnover = ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
            } else {
                if (Long.parseLong(market.marketDate + time) >= ohlc.closeTime) {
                    ohlc.close = price;
                    ohlc.closeTime = Long.parseLong(market.marketDate + time);
                }
                if (Long.parseLong(market.marketDate + time) < ohlc.openTime) {
                    ohlc.open = price;
                    ohlc.openTime = Long.parseLong(market.marketDate + time);
                }
                if (ohlc.high < price) {
                    ohlc.high = price;
                }
                if (ohlc.low > price) {
                    ohlc.low = price;
                }
                // For type 4 the volume is overwritten with each tick's value rather than summed,
                // so the bar keeps the last reported figure.
                if (type == 4) {
                    ohlc.volume = volume;
                } else {
                    ohlc.volume += volume;
                    ohlc.turnover += ((double) (volume * price));
                    ohlc.noOfTrades++;
                    ohlc.vwap = ohlc.getOHLCVwap();
                    ohlc.setOHLCCashflow(price, volume, transType);
                    if (Settings.isIndexOHLCCashflowEnabled) {
                        setIndexOHLCData(symbol, price, volume, transType);
                    }
                }
                ohlc.lastUpdatedTime = System.currentTimeMillis();
            }
            lastOHLCList.put(symbol, ohlc);
        } catch (Exception e) {
        } finally {
            ohlc = null;
        }
    }

    /**
     * Adds one trade's turnover and trade count to the bar of the symbol's sector index and to the
     * bar of the main index. Either bar is updated only if it is already in lastOHLCList; no index
     * bar is created here. For example, 100 at 2.5 adds 250 to turnover.
     */
    private void setIndexOHLCData(String sSymbolKey, float price, int volume, char transType) {
        String sectorIndex = SymbolMap.getSharedInstance().getSectorForSymbol(sSymbolKey);
        if (sectorIndex != null) {
            OHLC indexOHLC = lastOHLCList.remove(sectorIndex);
            if (indexOHLC != null) {
                indexOHLC.turnover += ((double) (volume * price));
                indexOHLC.noOfTrades++;
                indexOHLC.vwap = indexOHLC.getOHLCVwap();
                // 'B' counts as cash in and 'S' as cash out; any other type changes only the
                // totals above.
                if (transType == 'B') {
                    indexOHLC.cashInNoOfTrades++;
                    indexOHLC.cashInTurnover += ((double) (volume * price));
                    indexOHLC.cashInVolume += volume;
                } else if (transType == 'S') {
                    indexOHLC.cashOutNoOfTrades++;
                    indexOHLC.cashOutTurnover += ((double) (volume * price));
                    indexOHLC.cashOutVolume += volume;
                }
                lastOHLCList.put(sectorIndex, indexOHLC);
            }
            indexOHLC = null;   // nullyfying the object
        }
        sectorIndex = null;   // nullyfying the object

        String mainIndex = SymbolMap.getSharedInstance().getMainIndex();
        if (mainIndex != null) {
            OHLC mainIndexOHLC = lastOHLCList.remove(mainIndex);
            if (mainIndexOHLC != null) {
                mainIndexOHLC.turnover += ((double) (volume * price));
                mainIndexOHLC.noOfTrades++;
                mainIndexOHLC.vwap = mainIndexOHLC.getOHLCVwap();
                if (transType == 'B') {
                    mainIndexOHLC.cashInNoOfTrades++;
                    mainIndexOHLC.cashInTurnover += ((double) (volume * price));
                    mainIndexOHLC.cashInVolume += volume;
                } else if (transType == 'S') {
                    mainIndexOHLC.cashOutNoOfTrades++;
                    mainIndexOHLC.cashOutTurnover += ((double) (volume * price));
                    mainIndexOHLC.cashOutVolume += volume;
                }
                lastOHLCList.put(mainIndex, mainIndexOHLC);
            }
            mainIndexOHLC = null;   // nullyfying the object
        }
        mainIndex = null;   // nullyfying the object
    }

    /**
     * Only consecutive trades merge, and only when symbol, tradeTime and price all match the held
     * trade. For example, 300 then 200 at one price and time give quantity 500 with splits 2.
     */
    private void combineTrade(Trade trade) {
        if (trade == null) {
            return;
        }
        if (combinedTrade == null) {
            trade.splits = 1;
            combinedTrade = trade;
            COMBINE_TRADE_SEQUENCE++;
            combinedTrade.sequance = COMBINE_TRADE_SEQUENCE;
            lastCombinedTradeUpdateTime = System.currentTimeMillis();
            return;
        } else if (combinedTrade.symbol.equals(trade.symbol) && combinedTrade.tradeTime.equals(trade.tradeTime) && combinedTrade.tradePrice == trade.tradePrice) {
            combinedTrade.tradeQuantity += trade.tradeQuantity;
            combinedTrade.splits++;
            return;
        } else {
            // The held trade is handed on only when a non-matching trade arrives, so the latest
            // merged trade always stays held here.
            addCombinedTrade(combinedTrade);
            trade.splits = 1;
            // The incoming Trade object itself is kept and changed, not a copy.
            combinedTrade = trade;
            COMBINE_TRADE_SEQUENCE++;
            combinedTrade.sequance = COMBINE_TRADE_SEQUENCE;
            lastCombinedTradeUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns whether the announcement should go to clients. A refCode already in the list,
     * ignoring case, is replaced only when announcementNo matches; otherwise the stored one is
     * kept and false is returned.
     */
    private boolean addAnnouncement(ArrayList list, Announcement ann) {
        Announcement a = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                a = (Announcement) list.get(i);
                // This check runs only inside the loop, so on an empty list an announcement with a
                // null refCode is still added.
                if (ann.refCode == null) {
                    return false;
                }// not added hence not send to client
                if (a.refCode.equalsIgnoreCase(ann.refCode)) {
                    if (a.announcementNo == ann.announcementNo) {
                        list.set(i, ann);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        list.add(ann);
        a = null;
        return true;
    }

    private void processAnnouncement(String sData) {
        Announcement ann = null;
        boolean send = false;
        try {
            ann = new Announcement(exchange);
            ann.processFrame(sData.split("\u0019"));
            // An announcementNo of -1 takes the other branch, which writes to the database or
            // forwards without storing in the lists.
            if (ann.announcementNo != -1) {
                // Server 9 returns before storing, so its lists and last IDs never change.
                if (Settings.server == 9) {
                    return;
                }
                // Any language other than LANG_1_ID goes to the AR list.
                if (ann.language.equals(Settings.LANG_1_ID)) {
                    send = this.addAnnouncement(announcementList_EN, ann);
                    // On server 3 the last IDs are not advanced.
                    if (Settings.server != 3) {
                        lastAnnouncemnetID_EN = ann.announcementNo;
                    }
                } else {
                    send = this.addAnnouncement(announcementList_AR, ann);
                    if (Settings.server != 3) {
                        lastAnnouncemnetID_AR = ann.announcementNo;
                    }
                }
                // Forwarded only when addAnnouncement added or replaced an entry, so repeated
                // refCodes with a new number are not sent.
                if (send) {
                    String sOutFrame = ann.getFrame();
                    if (sOutFrame != null) {
                        addToClientsQueue(11, this.exchange, ann.language, sOutFrame, 0, null, ann.instrumentType);
                    }
                    if (Settings.server == 3 && Settings.isExtractAnnouncements == true) {
                        this.writeFullAnnouncementToDB(ann);
                    }
                }
            } else {
                if (Settings.server == 3) {
                    if (Settings.isExtractAnnouncements) {
                        if (ann.exchange.equalsIgnoreCase("TDWL")) {
                            this.writeAnnouncementToDB(ann);
                        }
                        this.writeFullAnnouncementToDB(ann);
                    }

                } else if ((Settings.server == 2) || (Settings.server == 20)) {
                    if (Settings.isAnnouncementsDatabased == true && (ann.exchange.equalsIgnoreCase("DFM") || ann.exchange.equalsIgnoreCase("ADSM"))) {
                        this.writeInsiderTradesToDB(ann);
                        LogManager.addToServerLog("<EDS> Wrote Insider trades to the DB");
                    } else {
                        String sOutFrame = ann.getFrame();
                        if (sOutFrame != null) {
                            // On server 2 or 20 the frame is queued with a null language.
                            addToClientsQueue(11, this.exchange, null, sOutFrame, 0, null, ann.instrumentType);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            ann = null;
            String sOutFrame = null;
        }
    }

    private void processVasEvents(String sData) {
        VasEvent vasEvent = new VasEvent(this.exchange);
        try {
            vasEvent.processFrame(sData.split("\u0019"));  //data for VAS
            int eventId = vasEvent.eventId;
            // getFrame gets a clone of the event previously stored under this eventId, or null for
            // the first one. The clone is made before the put replaces the entry.
            VasEvent tmp = vasEventList.get(eventId);
            VasEvent oldVasEvent = null;
            if (tmp != null) {
                oldVasEvent = (VasEvent) tmp.clone();
            }
            vasEventList.put(eventId, vasEvent);
            // Server 9 still stores the event but sends nothing to clients.
            if (Settings.server == 9) {
                return;
            }
            String sOutFrame = vasEvent.getFrame(oldVasEvent);
            if (sOutFrame != null) {
                addToClientsQueue(107, this.exchange, vasEvent.symbol, sOutFrame, 0, null, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            String sOutFrame = null;
            vasEvent = null;
        }
    }

    // returns true when a new market date or a change of market status calls for initialising the market
    private boolean isMarketInit(int prevMarketStatus, int marketStatus, String prevMktDate, String mktDate) {
        // A null date counts as 0, so any real new date compares later than a missing previous
        // one. A non-numeric date throws here.
        long prevMarketDate = 0;
        long marketDate = 0;
        if (prevMktDate != null) {
            prevMarketDate = Long.parseLong(prevMktDate);
        }
        if (mktDate != null) {
            marketDate = Long.parseLong(mktDate);
        }
        // A later market date triggers initialisation only in status 1 or 2; otherwise the status
        // checks below decide.
        if (marketDate > prevMarketDate) {
            LogManager.addToServerLog("<EDS> Checking at isMarketInit() : marketDate > prevMarketDate : " + marketDate + " > " + prevMarketDate + " in " + exchange + ", mkt status = " + marketStatus);
            if ((marketStatus == 1) || (marketStatus == 2)) {
                LogManager.addToServerLog("<<<<EDS>>>> marketDate > prevMarketDate : " + marketDate + " > " + prevMarketDate + " in " + exchange);
                return true;
            }
        }
        if (prevMarketStatus == marketStatus) {
            return false;
        }
        // Leaving a status of 0 or below for a positive one triggers initialisation; for example 3
        // to 2 does too, but 2 to 3 does not.
        if (prevMarketStatus <= 0 && marketStatus > 0) {
            LogManager.addToServerLog("<<<<EDS>>>> prevMarketStatus <= 0 : " + prevMarketStatus + " | marketStatus > 0 : " + marketStatus + " in " + exchange);
            return true;
        } else if (prevMarketStatus == 3 && (marketStatus == 2 ||
                marketStatus == 1 || marketStatus == 4)) {
            LogManager.addToServerLog("<<<<EDS>>>> prevMarketStatus : " + prevMarketStatus + " | marketStatus : " + marketStatus + " in " + exchange);
            return true;
        }
        return false;
    }

    public void processMarket(String sData) {
        boolean isInit = false;
        Market prevMarket;
        Market currMarket;
        try {
            if (market == null) {
                market = new Market(exchange, exchangeCode, excgDecimalCorrFactor);
                prevMarket = null;
            } else {
                prevMarket = (Market) market.clone();
            }
            market.processFrame(sData.split("\u0019"));

            // unknown status keeps the previous one
            if (market.marketStatus == -1 && prevMarket != null) {
                market.marketStatus = prevMarket.marketStatus;
            }

            currMarket = (Market) market.clone();

            if (prevMarket == null) {
                init();
                market = currMarket;

                if (Settings.server == 3 || (Settings.isRemoteServer && Settings.server == 9)) {
                    writeMarketStatusToDB(market.marketStatus, market.marketDate, market.marketTime);
                }

                if ((market.marketStatus == 3 || market.marketStatus == 4) && Settings.server == 5) { // we are started during closing or preclose
                    new TradeSummaryLoader(exchange);
                }

            } else {
                if (isMarketInit(prevMarket.marketStatus, market.marketStatus, prevMarket.marketDate, market.marketDate)) {
                    init();
                    dbInit();
                    isInit = true;
                }

                if (prevMarket.marketStatus != market.marketStatus) {
                	if (market.marketStatus==3 || market.marketStatus==4){
                		market.volume = prevMarket.volume;
                    	market.turnover = prevMarket.turnover;
                    	market.noOfTrades = prevMarket.noOfTrades;
                    	market.noOfNoChange = prevMarket.noOfNoChange;
                    	market.noOfUps = prevMarket.noOfUps;
                    	market.noOfDown = prevMarket.noOfDown;
                    	market.symbolsTraded = prevMarket.symbolsTraded;
                	}
                    
                    
                    LogManager.addToServerLog("<EDS> MarketStatus Change : From " + prevMarket.marketStatus + " to " + market.marketStatus + " in " + exchange);
                    if (Settings.server == 3 || (Settings.isRemoteServer && Settings.server == 9)) {
                        writeMarketStatusToDB(market.marketStatus, market.marketDate, market.marketTime);
                    }
                    if ((market.marketStatus == 4 || market.marketStatus == 3) && Settings.server == 5) {
                        new TradeSummaryLoader(exchange);
                    }
                }
            }

            if (Settings.server != 9) {
                String sOutFrame = market.getFrame(prevMarket, Settings.forSattelite);

                if (sOutFrame != null) {
                    if ((prevMarket == null) || (isInit)) {
                        sendToClients(5, exchange, null, sOutFrame, 0);

                        ToClients.getSharedInstance().add(new ClientMessage(1, null, null, "46\u0002" + exchange, 0));
                        ToClients.getSharedInstance().add(new ClientMessage(1, null, null, "47\u0002" + exchange, 0));
                        ToClients.getSharedInstance().add(new ClientMessage(1, null, null, "48\u0002" + exchange, 0));

                    } else {

                        addToClientsQueue(5, exchange, null, sOutFrame, 0, null, -1);

                        if ((market.marketStatus != 2) && (prevMarket.marketStatus != market.marketStatus)) {
                            Settings.isHistoryFileListSent = false;
                        }

                    }
                }

                // sending history file list at once
                if (Settings.isHistorySendDuringOpen == false) {
                    if ((Settings.server != 3)) {
                        if (prevMarket != null) {
                            if (market.marketStatus != 2) {
                                if (Settings.isHistoryFileListSent == false) {
                                    sendHistoryFileListForAll();
                                    Settings.isHistoryFileListSent = true;
                                }
                            }
                        }
                    }
                }

                if ((prevMarket == null) || (prevMarket.marketStatus != market.marketStatus)) {
                    if (!Settings.isBackOfficeServer && Settings.statusChangeFullSnapshotDisabled && prevMarket != null) {
                        LogManager.addToServerLog("<EDS> Sending optimized snapshot for " + exchange + " since a remote server and full snapshot disabled.");
                        sendOptimizedSnapshot();
                    } else {
                        LogManager.addToServerLog("<EDS> Sending full snapshot for " + exchange);
                        sendFullSnapshot();
                    }
                }
            } else {
                writeToDB(5, market);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.addToServerLog("<EDS> Error at processMarket " + e.getMessage() + ", Exchange = " + exchange);
        }
        prevMarket=null;
        String sOutFrame=null;
        currMarket=null;

        if (isServerRequestSent == false) {
            sendRequestsToServer();
        }
    }

    public String getTopStockFrame(int iTopStockType) {
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        Stock s;
        switch (iTopStockType) {
            case 0:
                synchronized (topGainersByChange) {
                    for (int i = 0; i < topGainersByChange.size(); i++) {
                        s = topGainersByChange.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 1:
                synchronized (topGainersByPctChange) {
                    for (int i = 0; i < topGainersByPctChange.size(); i++) {
                        s = topGainersByPctChange.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 2:
                synchronized (topLosersByChange) {
                    for (int i = 0; i < topLosersByChange.size(); i++) {
                        s = topLosersByChange.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 3:
                synchronized (topLosersByPctChange) {
                    for (int i = 0; i < topLosersByPctChange.size(); i++) {
                        s = topLosersByPctChange.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 4:
                synchronized (mostActiveByVolume) {
                    for (int i = 0; i < mostActiveByVolume.size(); i++) {
                        s = mostActiveByVolume.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();

            case 5:
                synchronized (mostActiveByTrades) {
                    for (int i = 0; i < mostActiveByTrades.size(); i++) {
                        s = mostActiveByTrades.get(i);
                        if (s != null) {
                            sb.append("\u0019");
                            sb.append(s.getTopStockFrame());
                            s = null;
                        }
                    }
                }
                return sb.toString();
            default:
                return "";
        }
    }


    private void prepareTopStock(Stock stock) {
        Stock s = null;
        Stock deleteStock = null;
        int insertPosition = -1;
        // top gainers by change
        synchronized (topGainersByChange) {
            if ((stock.netChange > 0) && (stock.netChange != Float.POSITIVE_INFINITY)) {
                if (topGainersByChange.size() == 0) {
                    topGainersByChange.add(stock);
                } else {
                    for (int i = 0; i < topGainersByChange.size(); i++) {
                        s = topGainersByChange.get(i);

                        if (s.netChange < stock.netChange) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        topGainersByChange.add(insertPosition, stock);
                    } else if (topGainersByChange.size() < Settings.topStockArraySize) {
                        topGainersByChange.add(stock);
                    }
                    if (deleteStock != null) topGainersByChange.remove(deleteStock);

                    try {
                        while (topGainersByChange.size() > Settings.topStockArraySize)
                            topGainersByChange.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }

        deleteStock = null;
        insertPosition = -1;

        // top gainers by % change
        synchronized (topGainersByPctChange) {
            if ((stock.percentChange > 0) && (stock.percentChange != Float.POSITIVE_INFINITY)) {
                if (topGainersByPctChange.size() == 0) {
                    topGainersByPctChange.add(stock);
                } else {
                    for (int i = 0; i < topGainersByPctChange.size(); i++) {
                        s = topGainersByPctChange.get(i);
                        if (s.percentChange < stock.percentChange) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;

                    }

                    if (insertPosition > -1) {
                        topGainersByPctChange.add(insertPosition, stock);
                    } else if (topGainersByPctChange.size() < Settings.topStockArraySize) {
                        topGainersByPctChange.add(stock);
                    }
                    if (deleteStock != null) topGainersByPctChange.remove(deleteStock);

                    try {
                        while (topGainersByPctChange.size() > Settings.topStockArraySize)
                            topGainersByPctChange.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }
        deleteStock = null;
        insertPosition = -1;

        // top Losers by change
        synchronized (topLosersByChange) {
            if ((stock.netChange < 0) && (stock.netChange != Float.POSITIVE_INFINITY)) {
                if (topLosersByChange.size() == 0) {
                    topLosersByChange.add(stock);
                } else {
                    for (int i = 0; i < topLosersByChange.size(); i++) {
                        s = topLosersByChange.get(i);
                        if (s.netChange > stock.netChange) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        topLosersByChange.add(insertPosition, stock);
                    } else if (topLosersByChange.size() < Settings.topStockArraySize) {
                        topLosersByChange.add(stock);
                    }
                    if (deleteStock != null) topLosersByChange.remove(deleteStock);

                    try {
                        while (topLosersByChange.size() > Settings.topStockArraySize)
                            topLosersByChange.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }
        deleteStock = null;
        insertPosition = -1;

        // top Losers by %change
        synchronized (topLosersByPctChange) {
            if ((stock.percentChange < 0) && (stock.percentChange != Float.POSITIVE_INFINITY)) {
                if (topLosersByPctChange.size() == 0) {
                    topLosersByPctChange.add(stock);
                } else {
                    for (int i = 0; i < topLosersByPctChange.size(); i++) {
                        s = topLosersByPctChange.get(i);
                        if (s.percentChange > stock.percentChange) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        topLosersByPctChange.add(insertPosition, stock);
                    } else if (topLosersByPctChange.size() < Settings.topStockArraySize) {
                        topLosersByPctChange.add(stock);
                    }
                    if (deleteStock != null) topLosersByPctChange.remove(deleteStock);

                    try {
                        while (topLosersByPctChange.size() > Settings.topStockArraySize)
                            topLosersByPctChange.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }
        deleteStock = null;
        insertPosition = -1;

        // most active by volume
        synchronized (mostActiveByVolume) {
            if (stock.volume > 0) {
                if (mostActiveByVolume.size() == 0) {
                    mostActiveByVolume.add(stock);
                } else {
                    for (int i = 0; i < mostActiveByVolume.size(); i++) {
                        s = mostActiveByVolume.get(i);

                        if (s.volume < stock.volume) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        mostActiveByVolume.add(insertPosition, stock);
                    } else if (mostActiveByVolume.size() < Settings.topStockArraySize) {
                        mostActiveByVolume.add(stock);
                    }
                    if (deleteStock != null) mostActiveByVolume.remove(deleteStock);

                    try {
                        while (mostActiveByVolume.size() > Settings.topStockArraySize)
                            mostActiveByVolume.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }
        deleteStock = null;
        insertPosition = -1;

        // most active by trade count
        synchronized (mostActiveByTrades) {
            if (stock.noOfTrades > 0) {
                if (mostActiveByTrades.size() == 0) {
                    mostActiveByTrades.add(stock);
                } else {
                    for (int i = 0; i < mostActiveByTrades.size(); i++) {
                        s = mostActiveByTrades.get(i);
                        if (s.noOfTrades < stock.noOfTrades) { // current stock ranks above this one
                            if (insertPosition < 0) insertPosition = i;
                        }
                        if (s.symbol.equals(stock.symbol)) deleteStock = s;
                        s = null;
                    }

                    if (insertPosition > -1) {
                        mostActiveByTrades.add(insertPosition, stock);
                    } else if (mostActiveByTrades.size() < Settings.topStockArraySize) {
                        mostActiveByTrades.add(stock);
                    }
                    if (deleteStock != null) mostActiveByTrades.remove(deleteStock);

                    try {
                        while (mostActiveByTrades.size() > Settings.topStockArraySize)
                            mostActiveByTrades.remove(Settings.topStockArraySize);
                    } catch (Exception e) {
                    }
                }
            }
        }

        deleteStock = null;
        s = null;
    }


    private void processStock(int iMsgType, String sSymbol, int sInstrumentType, String sData, int decCorrFactor, String sMktCenter) { // sInstrumentType is byte so int
        Stock stock;
        Stock prevStock;

        try {
            if (sSymbol == null) return;

            String sOutFrame;
            stock = stockList.get(sSymbol);
            if (stock == null) {
                stock = new Stock(exchange, exchangeCode, sSymbol, decCorrFactor);
                stockList.put(sSymbol, stock);
                prevStock = null;
            } else {
                prevStock = (Stock) stock.clone();
                stock.cloneBidAsks(prevStock);
            }

            stock.instrumentType = (byte) sInstrumentType;
            stock.processFrame(iMsgType, sData.split("\u0019"));

            if (Settings.analyser) {
                stock.setTradeTick(prevStock);
            }

            if (Settings.server != 9) {
                if ((iMsgType == 3) && Settings.statusChangeFullSnapshotDisabled && !isStatusSnapshotCompleted) {
                    try {
                        if (statusSnapshotSymbolList != null && statusSnapshotSymbolList.contains(sSymbol)) {
                            statusSnapshotSymbolList.remove(sSymbol);
                        }
                        sOutFrame = stock.getFrame(null, iMsgType, Settings.forSattelite, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sOutFrame = stock.getFrame(prevStock, iMsgType, Settings.forSattelite, false);
                    }
                } else {
                    sOutFrame = stock.getFrame(prevStock, iMsgType, Settings.forSattelite, false);
                }

                if (sOutFrame != null) {
                    if (prevStock == null) {
                        sendToClients(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
                    } else {
                        addToClientsQueue(iMsgType, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
                    }
                }

                if (iMsgType == 3) {
                    sOutFrame = stock.getFrame(prevStock, 217, Settings.forSattelite, false);
                    if (sOutFrame != null) {
                        if (prevStock == null) {
                            sendToClients(217, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
                        } else {
                            addToClientsQueue(217, exchange, sSymbol, sOutFrame, 0, sMktCenter, sInstrumentType);
                        }
                    }
                }

            } else {
                writeToDB(iMsgType, stock);
            }
        } catch (Exception e) {
        }
        prevStock = null;
        String sOutFrame = null;
        stock = null;
    }

    private void processFORXQuote(int iMsgType, String currencyPairValue, String sData, int decCorrFactor) {
        if (currencyPairValue == null) return;
        String sOutFrame=null;
        CurrencyPair currencyPair = currencyPairList.get(currencyPairValue);
        if (currencyPair == null) {
            currencyPair = new CurrencyPair(exchange, exchangeCode, currencyPairValue, decCorrFactor);
            currencyPairList.put(currencyPairValue, currencyPair);
        }
        FORXQuote tmp = new FORXQuote(exchange, exchangeCode, currencyPair.getCurrencyPair(), -1L, decCorrFactor);
        String data[] = sData.split("\u0019");
        tmp.processFrame(data);
        if (tmp.isBestQuote == 1) {
            BestFORXQuote quote = currencyPair.getNotNullFBestORXQuote(tmp.blockSize);
            BestFORXQuote oldQuote = null;
            try {
                oldQuote = (BestFORXQuote) quote.getClonedQuote();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            quote.processFrame(data);
            sOutFrame = quote.getFrame(oldQuote, 3);
            if (sOutFrame != null) {
                addToClientsQueue(3, exchange, currencyPairValue, sOutFrame, 0,null, 14);
            }
            sOutFrame = quote.getFrame(oldQuote, 217);
            if (sOutFrame != null) {
                addToClientsQueue(217, exchange, currencyPairValue, sOutFrame, 0,null, 14);
            }
            quote = null;
            oldQuote = null;
        } else {
            FORXQuote quote = currencyPair.getNotNullFORXQuote(tmp.blockSize);
            FORXQuote oldQuote = null;
            try {
                oldQuote = (FORXQuote) quote.getClonedQuote();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            quote.processFrame(data);
            sOutFrame = quote.getFrame(oldQuote, 3);
            if (sOutFrame != null) {
                addToClientsQueue(3, exchange, currencyPairValue, sOutFrame, 0,null, 14);
            }
            sOutFrame = quote.getFrame(oldQuote, 217);
            if (sOutFrame != null) {
                addToClientsQueue(217, exchange, currencyPairValue, sOutFrame, 0,null, 14);
            }
            quote = null;
            oldQuote = null;
        }
        currencyPair=null;
        sOutFrame=null;
        tmp=null;
    }
    
    /**
     * Parses an index frame into the stored Index and creates it on first sight. It then queues
     * frame types 4 and 217 to clients, or writes to the database on server 9. It returns null for
     * a null symbol or when any step throws, and an Index created before the failure stays in
     * indexList.
     */
    private Index processIndex(String sSymbol, String sData, int decCorrFactor, int iInstType) {
        Index   index = null;
        Index   prevIndex = null;
        String  sOutFrame = null;
        try {

            if (sSymbol == null) {
                return null;
            }
            index = (Index) indexList.get(sSymbol);
            if (index == null) {
                index = new Index(exchange, exchangeCode, sSymbol, decCorrFactor, iInstType);
                indexList.put(sSymbol, index);
            } else {
                //This code is included to clone the corrf value
                //to avoid the impact from some old frames comes to us with
                //older correction factors.
                index.decimalCorrFactor = decCorrFactor;
                // The clone is taken after the correction factor is set and before processFrame,
                // so prevIndex holds the state before this frame. On a symbol's first frame
                // prevIndex stays null.
                prevIndex = (Index) index.clone();
            }
            index.processFrame(sData.split("\u0019"));
           
            if (Settings.server != 9) {
                sOutFrame = index.getFrame(4, prevIndex, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    
                    if(index==null)
                        sendToClients(4, exchange, sSymbol, sOutFrame,0,null,index.instrumentType);
                    else
                        addToClientsQueue(4, exchange, sSymbol, sOutFrame,0,null,index.instrumentType);
                    
                    sOutFrame = null;
                }
                
                // Both frames come from the same update, and each is queued only when getFrame
                // returns one.
                sOutFrame = index.getFrame(217, prevIndex, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    if(index==null)
                        sendToClients(217, exchange, sSymbol, sOutFrame,0,null,index.instrumentType);
                    else
                        addToClientsQueue(217, exchange, sSymbol, sOutFrame,0,null,index.instrumentType);
                    
                    sOutFrame = null;
                }
            } else {
                this.writeToDB(4, index);
            }
        } catch (Exception e) {
            index = null;
        }
        prevIndex = null;
        sOutFrame = null;
        return index;

    }

    /**
     * Processes an option list frame, sends it to the clients and
     * updates the current option list store.
     */
    private void processOptionListResponse(String sSymbol,int instrType, String sData){
        OptionList opList = null;
        String sOutFrame = null;
        try{
        if (sSymbol == null)
            return;
        // One OptionList per symbol is created on its first frame and reused afterwards.
        opList = optionListObjects.get(sSymbol);
        if (opList == null) {
            opList = new OptionList(exchange, exchangeCode, sSymbol,instrType);
            optionListObjects.put(sSymbol, opList);
        }
        opList.processFrame(sData);
    
         
            if (Settings.server != 9){
            sOutFrame = opList.getFrame();
            if (sOutFrame != null) {
                ToClients.getSharedInstance().add(new ClientMessage(
                    112,
                    exchange, 
                    sSymbol, 
                    sOutFrame,
                    0,
                    opList.iViewType,
                    opList.sReqMonth,
                    opList.iBaseInstrType,
                    opList.iChainType));
                // The option store is updated only when a frame was produced and queued.
                updateOptionStore(opList,sOutFrame);

                updateOptionSymbolList(opList);
            }
            }
           
        }catch(Exception e){
            e.printStackTrace();
            opList= null;
        }finally{
            sOutFrame = null;
            opList = null;
        }
    }

    private void updateOptionStore(OptionList oList, String sFrame) {
        com.pelrivo.regional.system.StringBuilder   sBuilder = new com.pelrivo.regional.system.StringBuilder();

        sBuilder.append(Short.valueOf((short) 112));//0
        sBuilder.append("\u0019");
        sBuilder.append(exchange);//1
        sBuilder.append("\u0019");
        sBuilder.append(oList.sSymbol);
        sBuilder.append("\u0019");
        sBuilder.append(Integer.valueOf(oList.iBaseInstrType));
        sBuilder.append("\u0019");
        sBuilder.append(Integer.valueOf(oList.iChainType));
        sBuilder.append("\u0019");
        sBuilder.append(Integer.valueOf(oList.iViewType));
        sBuilder.append("\u0019");
        sBuilder.append(oList.sMonth);

        optionListStore.put(sBuilder.toString(),sFrame);
        sBuilder = null;
    }

    /**
     * Builds an OHLC record from a frame and files it by symbol. On server 9 records are written
     * to the database instead of being queued to clients. Any exception ends processing without
     * notice.
     */
    private void processOHLC(String sSymbol, String sData, int decCorrFactor, int iInstType) {
        OHLC oOHLC = null;
        ArrayList<OHLC>  ohlcListForSymbol = null;
        OHLC lastOHLC = null;
        OHLC prevOHLC = null;
        OHLC o = null;
        String sOutFrame = null;
        int i = 0;
        int pos = 0;

        try {
            if (sSymbol == null) {
                return ;
            }

            // Symbols already known as indices get instrument type 7 whatever type the caller
            // passed.
            if (indexList.containsKey(sSymbol)) {
                iInstType = 7;
            }

            oOHLC = new OHLC(exchange, exchangeCode, sSymbol, decCorrFactor, iInstType);

            oOHLC.processFrame(sData.split("\u0019"));

            // The highest sequence seen is kept even for records later dropped as duplicates.
            if (oOHLC.sequence > lastOHLCSequence) {
                lastOHLCSequence = oOHLC.sequence;
            }

            ohlcListForSymbol = OHLCList.get(sSymbol);
            if (ohlcListForSymbol == null) {
                ohlcListForSymbol = new ArrayList();
                OHLCList.put(sSymbol, ohlcListForSymbol);
                ohlcListForSymbol.add(oOHLC);
                if (Settings.server != 9) {

                    sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
                    if (sOutFrame != null) {
                        addToClientsQueue(6, exchange, sSymbol, sOutFrame,0,null,oOHLC.instrumentType);
                        lastOHLC = null;
                        sOutFrame = null;
                    }
                } else {
                    writeToDB(6, oOHLC);
                }
            } else {
                // A symbol's list is always created with one element, so it is not empty here.
                lastOHLC = ohlcListForSymbol.get(ohlcListForSymbol.size() - 1);
                // Each symbol's list is kept in ascending time order. An older record goes in
                // front of the first stored record whose time is not earlier. A record whose time
                // equals a stored one, including the last, is dropped.
                if (lastOHLC.time > oOHLC.time) {
                    // Out-of-order record: insert it at its time position
                    for (i = 0; i < ohlcListForSymbol.size(); i++) {
                        o = ohlcListForSymbol.get(i);
                        pos = i;
                        if (oOHLC.time <= o.time) {
                            break;
                        }
                        prevOHLC = o;
                    }

                    // prevOHLC is the record just before the insert position, or null when the new
                    // record goes to the head of the list.
                    oOHLC.processFrame(prevOHLC);
                    // The loop stops at the first record whose time is not earlier than the new
                    // one, so the new record lands at pos, and equal times add nothing.
                    if (oOHLC.time > o.time) {
                        ohlcListForSymbol.add(pos + 1, oOHLC);
                        this.sendOHLC(oOHLC);
                    } else if (oOHLC.time < o.time) {
                        ohlcListForSymbol.add(pos, oOHLC);
                        this.sendOHLC(oOHLC);
                    }
                } else if (lastOHLC.time < oOHLC.time) {
                    oOHLC.processFrame(lastOHLC);
                    ohlcListForSymbol.add(oOHLC);

                    if (Settings.server != 9) {

                        if (Settings.analyser == true)
                            lastOHLC = null;

                        sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
                        if (sOutFrame != null) {
                            addToClientsQueue(6, exchange, sSymbol, sOutFrame,0,null,oOHLC.instrumentType);
                            lastOHLC = null;
                            sOutFrame = null;
                        }
                    } else {
                        writeToDB(6, oOHLC);
                    }
                }
            }
        }catch (Exception e) {
        } finally {
            oOHLC = null;
            ohlcListForSymbol = null;
            lastOHLC = null;
            prevOHLC = null;
            o = null;
            sOutFrame = null;
        }
    }

    /**
     * Same ordering rules as processOHLC for a record that is already built. First and appended
     * records are always queued to clients; only inserted ones go through sendOHLC and its server
     * 9 check.
     */
    private void addOHLC(OHLC oOHLC) {
        ArrayList<OHLC>  ohlcListForSymbol = null;
        OHLC lastOHLC = null;
        OHLC prevOHLC = null;
        OHLC o = null;
        String sOutFrame = null;
     
        int i = 0;
        int pos = 0;

        try {

            ohlcListForSymbol = OHLCList.get(oOHLC.symbol);
            if (ohlcListForSymbol == null) {
                ohlcListForSymbol = new ArrayList();
                OHLCList.put(oOHLC.symbol, ohlcListForSymbol);
                ohlcListForSymbol.add(oOHLC);

                sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null) {
                    addToClientsQueue(6, exchange, oOHLC.symbol, sOutFrame,0,null,oOHLC.instrumentType);
                    lastOHLC = null;
                    sOutFrame = null;
                }
            } else {
                lastOHLC = ohlcListForSymbol.get(ohlcListForSymbol.size() - 1);
                if (lastOHLC.time > oOHLC.time) {
                    for (i = 0; i < ohlcListForSymbol.size(); i++) {
                        o = ohlcListForSymbol.get(i);
                        pos = i;
                        if (oOHLC.time <= o.time) {
                            break;
                        }
                        prevOHLC = o;
                    }

                    oOHLC.processFrame(prevOHLC);
                    if (oOHLC.time > o.time) {
                        ohlcListForSymbol.add(pos + 1, oOHLC);
                        this.sendOHLC(oOHLC);
                    } else if (oOHLC.time < o.time) {
                        ohlcListForSymbol.add(pos, oOHLC);
                        this.sendOHLC(oOHLC);
                    }
                }
                else if (lastOHLC.time < oOHLC.time) {
                    oOHLC.processFrame(lastOHLC);
                    ohlcListForSymbol.add(oOHLC);

                    sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
                    if (sOutFrame != null) {
                        addToClientsQueue(6, exchange, oOHLC.symbol, sOutFrame,0,null,oOHLC.instrumentType);
                        lastOHLC = null;
                        sOutFrame = null;
                    }

                }
            } 
        } catch (Exception e) {
        } finally {
            oOHLC = null;
            ohlcListForSymbol = null;
            lastOHLC = null;
            prevOHLC = null;
            o = null;
            sOutFrame = null;
        }
    }
    /**
     * Queues an out-of-order OHLC record to clients as type 6, or writes it to the database on
     * server 9.
     */
    private void sendOHLC(OHLC oOHLC)
    {
        String  sOutFrame = null;
        if (Settings.server != 9) {
            sOutFrame = oOHLC.getFrame(null, Settings.forSattelite);
            if (sOutFrame != null) {
              
                addToClientsQueue(6, exchange, oOHLC.symbol, sOutFrame,0,null,oOHLC.instrumentType);
                
            }
            sOutFrame = null;
        } else {
            writeToDB(6, oOHLC);
        }
    }

    /**
     * Builds a trade from a frame and files it by symbol. Any exception ends processing without
     * notice.
     */
    private void processTrade(String sSymbol, String sData, int decCorrFactor, String sMktCenter, int iInstType) {
        Trade oTrade = null;
        ArrayList<Trade> tradeListForSymbol = null;
        Trade lastTrade = null;
        Trade prevTrade = null;
        Trade t = null;
        String sOutFrame = null;
        int i = 0;
        int pos = 0;
        boolean isAdded = false;
        try {
            // Create the trade object, add it to the list and write it to the clients
            oTrade = new Trade(exchange, exchangeCode, sSymbol, decCorrFactor, iInstType);

            oTrade.processFrame(sData.split("\u0019"));

            oTrade.marketCenter = sMktCenter;

            if(Settings.server==2){
            // On server 2 the store numbers trades itself and overrides the parsed sequence. The
            // counter is shared by all symbols, so the first trade gets 1 and each later trade is
            // higher than any stored one, which makes it append to its symbol's list.
            TRADE_SEQUENCE++;
            oTrade.sequance = TRADE_SEQUENCE;
            Timer.setTime(exchange, oTrade.tradeTime);
            }
            
            if (oTrade.sequance > lastTandSequence) {
                lastTandSequence = oTrade.sequance;
            }

            // check the list if its null then create it/Add to the list, write to client
            tradeListForSymbol = tradeList.get(sSymbol);
            if (tradeListForSymbol == null) {
                tradeListForSymbol = new ArrayList();
                tradeList.put(sSymbol, tradeListForSymbol);      
                tradeLinkedList.add(oTrade);
                tradeListForSymbol.add(oTrade);
                if (Settings.server != 9) {
                    sOutFrame = oTrade.getFrame(10, null, Settings.forSattelite);
                    if (sOutFrame != null) {
                       addToClientsQueue(10, exchange, sSymbol, sOutFrame,0,oTrade.marketCenter,oTrade.instrumentType);
                        prevTrade = null;
                        sOutFrame = null;
                    }
                }else{
                    writeToDB(10,oTrade);
                }

                // On server 2 only first and appended trades feed the combined list and the OHLC
                // builder. Inserted older trades do not.
                if(Settings.server==2 && oTrade!=null){
                       
                       // combineTrade gets a clone instead of the trade held in tradeList.
                       this.combineTrade((Trade) oTrade.clone());
                      if(Settings.isCumulativeIndexVolumesPresent)
                        processCumulativeOHLC(oTrade.symbol,oTrade.tradeTime,oTrade.tradePrice,oTrade.tradeQuantity,10,decCorrFactor,iInstType,oTrade.transactionType);
                      else
                        processOHLC(oTrade.symbol,oTrade.tradeTime,oTrade.tradePrice,oTrade.tradeQuantity,10,decCorrFactor,iInstType,oTrade.transactionType);

                }
            } else {
                lastTrade = tradeListForSymbol.get(tradeListForSymbol.size() - 1);
                // Per-symbol trades are kept in ascending sequence order, and a trade whose
                // sequence equals a stored one is neither inserted nor sent. tradeLinkedList
                // instead collects stored trades in arrival order.
                if (lastTrade.sequance > oTrade.sequance) {
                    for (i = 0; i < tradeListForSymbol.size(); i++) {
                        t = tradeListForSymbol.get(i);
                        pos = i;
                        if (oTrade.sequance <= t.sequance) {
                            break;
                        }
                        prevTrade = t;
                    }

                    oTrade.processFrame(prevTrade);
                    if (oTrade.sequance > t.sequance) {
                        tradeListForSymbol.add(pos + 1, oTrade);
                        tradeLinkedList.add(oTrade);
                        isAdded = true;
                    } else if (oTrade.sequance < t.sequance) {
                        tradeListForSymbol.add(pos, oTrade);
                        tradeLinkedList.add(oTrade);
                        isAdded = true;
                    }

                    // Inserted trades reach clients only on a back-office server that is not
                    // server 9. Every other case writes them to the database.
                    if (Settings.server != 9 && Settings.isBackOfficeServer==true) {
                        if (isAdded == true) {
                            sOutFrame = oTrade.getFrame(10, null, Settings.forSattelite);
                            if (sOutFrame != null) {
                                addToClientsQueue(10, exchange, sSymbol, sOutFrame,0,oTrade.marketCenter,oTrade.instrumentType);
                                prevTrade = null;
                                sOutFrame = null;
                            }
                        }
                    } else {
                        writeToDB(10,oTrade);
                    }
                } else if (lastTrade.sequance < oTrade.sequance) {
                    oTrade.processFrame(lastTrade);
                    tradeListForSymbol.add(oTrade);

                    prevTrade = lastTrade;
                    tradeLinkedList.add(oTrade);
                    if (Settings.server != 9) {
                        // Appended trades are framed against the previous last trade. First and
                        // inserted trades are framed with no previous trade.
                        sOutFrame = oTrade.getFrame(10, lastTrade, Settings.forSattelite);
                        if (sOutFrame != null) {
                            addToClientsQueue(10, exchange, sSymbol, sOutFrame,0,oTrade.marketCenter,oTrade.instrumentType);
                            lastTrade = null;
                            sOutFrame = null;
                        }
                    }else{
                        writeToDB(10, oTrade);
                    }

                    if(Settings.server==2 && oTrade!=null){

                       this.combineTrade((Trade) oTrade.clone());
                      if(Settings.isCumulativeIndexVolumesPresent)
                        processCumulativeOHLC(oTrade.symbol,oTrade.tradeTime,oTrade.tradePrice,oTrade.tradeQuantity,10,decCorrFactor,iInstType,oTrade.transactionType);
                      else
                        processOHLC(oTrade.symbol,oTrade.tradeTime,oTrade.tradePrice,oTrade.tradeQuantity,10,decCorrFactor,iInstType,oTrade.transactionType);
                     
                   }
                }

            }
        } catch (Exception e) {
           
        }finally {
            oTrade = null;
            lastTrade = null;
            prevTrade = null;
            tradeListForSymbol = null;
            sOutFrame = null;
            t = null;
        }

    }

    /**
     * Writes the day's trades only when the market status is not 2 and the trade count has changed
     * since the last write. Example: after writing 120 trades the count is 120. Another call with
     * 120 trades does nothing, while one with 125 writes again and stores 125.
     */
    public void writeDailyTradesToDB() {
        try {
            if (market.marketStatus == 2) {
                return;
            }
            if(tradeLinkedList.size()>0) {

                if(tradeLinkedList.size()!=dbUpdatedTradeCount){
                    new TradeFileWriter(exchange,market.marketDate,getDailyTradeZip(),tradeLinkedList.size());
                    dbUpdatedTradeCount = tradeLinkedList.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends without any sequence check. Each trade goes to the zip store, keyed by its sequence,
     * before it is queued to clients as type 2.
     */
    private void addCombinedTrade(Trade t) {
        ArrayList<Trade> tradeListForSymbol = null;
        String  sOutFrame = null;

        if (t == null)
            return;
        try{

        tradeListForSymbol = combinedTradeList.get(t.symbol);
        if (tradeListForSymbol == null) {
            tradeListForSymbol = new ArrayList();
            combinedTradeList.put(t.symbol, tradeListForSymbol);
             tradeListForSymbol.add(t);
             addToCombinedTradeLinkedList(t);
            
            sOutFrame = t.getFrame(2,null,Settings.forSattelite);
            if(sOutFrame!=null){
                zipstore.addTrade(t.sequance,sOutFrame);
                addToClientsQueue(2, exchange, t.symbol, sOutFrame, 0,t.marketCenter,t.instrumentType);
            }
        }else{
           tradeListForSymbol.add(t);
            addToCombinedTradeLinkedList(t);

            sOutFrame = t.getFrame(2,null,Settings.forSattelite);
            if(sOutFrame!=null){
                zipstore.addTrade(t.sequance,sOutFrame);
                addToClientsQueue(2, exchange, t.symbol, sOutFrame, 0, t.marketCenter,t.instrumentType);
            }
        }

        }catch(Exception e){
        }finally{
            tradeListForSymbol = null;
            sOutFrame = null;
        }
    }
    /**
     * Uses the same ordering rules as processTrade for combined trades, which are also recorded in
     * the zip store.
     */
    private void processCombinedTrade(String sSymbol, String sData, int decCorrFactor, String sMktCenter, int iInstType) {
        Trade oTrade = null;
        ArrayList<Trade> tradeListForSymbol = null;
        Trade lastTrade = null;
        Trade prevTrade = null;
        Trade t = null;
        String sOutFrame = null;
        int i = 0;
        int pos = 0;
        boolean isAdded = false;
        try {
            if (sSymbol == null)
                return;
            // Id not null, try to create a Object/Addto the list/Write to client
            oTrade = new Trade(exchange, exchangeCode, sSymbol, decCorrFactor, iInstType);

            oTrade.processFrame(sData.split("\u0019"));

            oTrade.marketCenter = sMktCenter;

            // Tracks the highest sequence seen, including trades that end up only in the zip
            // store.
            if (oTrade.sequance > lastTradeSequence) {
                lastTradeSequence = oTrade.sequance;
            }

            // check the list if its null then create it/Add to the list, write to client
            tradeListForSymbol = combinedTradeList.get(sSymbol);
            if (tradeListForSymbol == null) {
                tradeListForSymbol = new ArrayList();
                 combinedTradeList.put(sSymbol, tradeListForSymbol);
                 addToCombinedTradeLinkedList(oTrade);
                 tradeListForSymbol.add(oTrade);
                if (Settings.server != 9) {
                    sOutFrame = oTrade.getFrame(2, null, Settings.forSattelite);
                    if (sOutFrame != null) {
                       zipstore.addTrade(oTrade.sequance,sOutFrame);
                       addToClientsQueue(2, exchange, sSymbol, sOutFrame,oTrade.sequance,oTrade.marketCenter,oTrade.instrumentType);
                        prevTrade = null;
                        sOutFrame = null;
                    }
                }else{
                    writeToDB(2,oTrade);
                }
            } else {
                lastTrade = tradeListForSymbol.get(tradeListForSymbol.size() - 1);
                if (lastTrade.sequance > oTrade.sequance) {
                    for (i = 0; i < tradeListForSymbol.size(); i++) {
                        t = tradeListForSymbol.get(i);
                        pos = i;
                        if (oTrade.sequance <= t.sequance) {
                            break;
                        }
                        prevTrade = t;
                    }
                    oTrade.processFrame(prevTrade);
                    // The raw-data frame goes to the zip store before the duplicate check, so a
                    // trade that repeats a stored sequence is still recorded there.
                    zipstore.addTrade(oTrade.sequance,oTrade.getFrame(sData));
                    // A trade with an already stored sequence is not added again
                    if(oTrade.sequance!=t.sequance) {
                    if (oTrade.sequance > t.sequance) {
                        tradeListForSymbol.add(pos + 1, oTrade);
                        addToCombinedTradeLinkedList(oTrade);
                        isAdded = true;
                    } else if (oTrade.sequance < t.sequance) {
                        tradeListForSymbol.add(pos, oTrade);
                        addToCombinedTradeLinkedList(oTrade);
                        isAdded = true;
                    }

                    // Server 8 is also kept from sending inserted combined trades to clients.
                    if (Settings.server != 9 && Settings.isBackOfficeServer==true && Settings.server!=8) {
                        if (isAdded == true) {
                            sOutFrame = oTrade.getFrame(2, null, Settings.forSattelite);
                            if (sOutFrame != null) {
                                addToClientsQueue(2, exchange, sSymbol, sOutFrame,oTrade.sequance,oTrade.marketCenter,oTrade.instrumentType);
                            }
                        }
                    } else {
                        writeToDB(10,oTrade);
                    }
                    }
                    oTrade = null;
                } else if (lastTrade.sequance < oTrade.sequance) {
                    oTrade.processFrame(lastTrade);
                    tradeListForSymbol.add(oTrade);
                    addToCombinedTradeLinkedList(oTrade);
                    if (Settings.server != 9) {

                         // In analyser mode the appended trade is framed without the previous
                         // trade.
                         if (Settings.analyser == true) {
                            lastTrade = null;
                        }
                        sOutFrame = oTrade.getFrame(2, lastTrade, Settings.forSattelite);
                        if (sOutFrame != null) {
                            zipstore.addTrade(oTrade.sequance,sOutFrame);
                            addToClientsQueue(2, exchange, sSymbol, sOutFrame,oTrade.sequance,oTrade.marketCenter,oTrade.instrumentType);
                            lastTrade = null;
                            sOutFrame = null;
                        }
                    }else{
                        writeToDB(2, oTrade);
                    }

                }else{
                   // A trade whose sequence equals the last stored one is only recorded in the zip
                   // store.
                   zipstore.addTrade(oTrade.sequance,oTrade.getFrame(sData));
                }

            }
        } catch (Exception e) {
           
        }finally {
            oTrade = null;
            lastTrade = null;
            prevTrade = null;
            tradeListForSymbol = null;
            sOutFrame=null;
            t = null;
        }
    }

    private void addToClientsQueue(int iMsgType, String sExchange, String sSymbol, String sFrame, int sequence, String mktCenter, int instrType) {
        if (!Pelrivo.getSharedInstance().getServer().isServerReady()) {
            return;
        }
        if (Settings.analyser) {
            if (Settings.isRealTimeFeed) {
                ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType));
            } else if (iMsgType == 1 || iMsgType == 6 || iMsgType == 10 || iMsgType == 2 || iMsgType == 11
                    || iMsgType == 100 || iMsgType == 5 || iMsgType == 135) {
                // without a real-time feed the analyser only forwards these message types
                ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType));
            }
        } else {
            ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType));
        }
    }

    private void sendToClients(int iMsgType, String sExchange, String sSymbol, String sFrame, int sequence, String mktCenter, int instrType) {
        ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType));
    }

    private void sendToClients(int iMsgType, String sExchange, String sSymbol, String sFrame, int sequence) {
        ToClients.getSharedInstance().add(new ClientMessage(iMsgType, sExchange, sSymbol, sFrame, sequence));
    }

    public void addToClientsQueueOut(int iMsgType, String sExchange, String sSymbol, String sFrame, int sequence, String mktCenter, int instrType) {
        addToClientsQueue(iMsgType, sExchange, sSymbol, sFrame, sequence, mktCenter, instrType);
    }

    private byte[] getFullTradeZip() {
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Trade trade = null;
        byte[] zipBytes = null;
        Object[] tradeArray = null;
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            time = System.currentTimeMillis();
            byto = new ByteArrayOutputStream();
            zOut = new ZipOutputStream(byto);
            zOut.setLevel(9);
            zOut.setMethod(8);
            zOut.putNextEntry(new ZipEntry("data"));

            tradeArray = tradeLinkedList.toArray();
            for (int i = 0; i < tradeArray.length; i++) {
                trade = (Trade) tradeArray[i];
                if (trade != null) {
                    sFrame = trade.getFrame(10, null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    trade = null;
                    sFrame = null;
                }
            }
            zOut.closeEntry();
            zOut.flush();
            zOut.finish();
            zipBytes = byto.toByteArray();
            zOut.close();
            zOut = null;

            time = System.currentTimeMillis() - time;
        } catch (Exception e) {
            isTWSnapshotZipping = false;
            zipBytes = null;
        }

        byto = null;
        zOut = null;
        sFrame = null;
        trade = null;
        tradeArray = null;
        return zipBytes;
    }

    /*********************Time And Sales ********************************/
    /**
     * Sends the exchange's trades from the given sequence onward to the client as a zip.
     *
     * @param client the client to send to
     * @param sParam the first trade sequence to include
     */
    public void sendTimeAndSalesBackLog(Client client, String sParam) {
        int iSeq = Integer.parseInt(sParam);
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Trade trade = null;
        byte[] zipBytes = null;
        Object[] tradeArray = null;
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(9);
                zOut.setMethod(8);
                zOut.putNextEntry(new ZipEntry("data"));

                tradeArray = tradeLinkedList.toArray();
                for (int i = 0; i < tradeArray.length; i++) {
                    trade = (Trade) tradeArray[i];
                    if (trade != null) {
                        if (trade.sequance >= iSeq) {
                            sFrame = trade.getFrame(10, null, Settings.forSattelite);
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            trade = null;
                            sFrame = null;
                        }
                    }
                }
                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                zipBytes = byto.toByteArray();
                zOut.close();
                zOut = null;
            } // end of snychronized

            time = System.currentTimeMillis() - time;

            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendTimeAndSalesBackLog for " + exchange, 0, exchange);
                client.writeZip(0, null, "sendTimeAndSalesBackLog", 0, exchange);
            }
        } catch (Exception e) {
            isTWSnapshotZipping = false;
            zipBytes = null;
        }

        byto = null;
        zOut = null;
        sFrame = null;
        trade = null;
        tradeArray = null;
        zipBytes = null;
    }
    /*********************END Time And Sales ********************************/

    private byte[] getDailyTradeZip() {
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Trade trade = null;
        byte[] zipBytes = null;
        Object[] tradeArray = null;
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            time = System.currentTimeMillis();
            byto = new ByteArrayOutputStream();
            zOut = new ZipOutputStream(byto);
            zOut.setLevel(9);
            zOut.setMethod(8);
            zOut.putNextEntry(new ZipEntry("data"));

            tradeArray = getTradeArray();
            for (int i = 0; i < tradeArray.length; i++) {
                trade = (Trade) tradeArray[i];
                if (trade != null) {
                    sFrame = trade.getFrame();
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame).getBytes());
                    }
                    trade = null;
                    sFrame = null;
                }
            }

            zOut.closeEntry();
            zOut.flush();
            zOut.finish();
            zipBytes = byto.toByteArray();
            zOut.close();
            zOut = null;

            time = System.currentTimeMillis() - time;
        } catch (Exception e) {
            isTWSnapshotZipping = false;
            zipBytes = null;
            LogManager.addToServerLog("<EDS> unable to getDailyTradeZip for [" + exchange + "] : " + e);
            e.printStackTrace();
        }

        byto = null;
        zOut = null;
        sFrame = null;
        trade = null;
        tradeArray = null;
        return zipBytes;
    }

    private Object[] getTradeArray() {
        List<Trade> tmpTradeList = new ArrayList<>();
        Object[] tmpTradeArray = tradeLinkedList.toArray();
        Object[] tradeArray;
        try {
            for (int i = 0; i < tmpTradeArray.length; i++) {
                Trade trade = (Trade) tmpTradeArray[i];
                if (trade != null) {
                    if (trade.tradeType == 0) {
                        tmpTradeList.add(trade);
                    } else if (trade.tradeType == 1) {
                        // an update replaces the trade with the same original sequence
                        try {
                            for (int j = 0; j < tmpTradeList.size(); j++) {
                                if (tmpTradeList.get(j).originalSequance == trade.originalSequance) {
                                    tmpTradeList.remove(j);
                                    tmpTradeList.add(j, trade);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            tmpTradeList.add(trade);
                            LogManager.addToServerLog("<EDS> Added with out update Trade [" + trade.sequance + "] for symbol [" + trade.symbol + "] since error : " + e);
                        }
                    }
                }
            }
            tradeArray = tmpTradeList.toArray();
        } catch (Exception e) {
            LogManager.addToServerLog("<EDS> get the tradeLink List since error : " + e);
            tradeArray = tradeLinkedList.toArray();
        }
        return tradeArray;
    }

    public void sendTWSnapshotZip(Client client) {
        isTWSnapshotZipping = true;
        com.pelrivo.regional.system.StringBuilder sBuilder = null;

        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;

        Enumeration<Market> enumMarket = null;
        Enumeration<Index> enumIndex = null;
        Enumeration<Investor> enumInvest = null;
        Enumeration<Board> enumBoard = null;
        Enumeration<Stock> enumStocks = null;
        Enumeration<Broker> enumBrokers = null;
        Enumeration<CurrencyPair> enumCurrencyPair = null;
        Enumeration<VasEvent> enumVasEvent = null;
        Enumeration<ArrayList> enumArrayList = null;
        Object[] objects = null;

        Stock stock = null;
        Broker broker = null;
        Index index = null;
        Investor invest = null;
        Board board = null;
        Trade trade = null;
        Market marketObj = null;
        CurrencyPair currencyPair = null;
        VasEvent vasEvent = null;
        ArrayList<Trade> trades = null;
        byte[] zipBytes = null;

        long time = 0;
        int count = 0;
        int x = 0;
        int y = 0;
        int length = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(9);
                zOut.setMethod(8);
                zOut.putNextEntry(new ZipEntry("data"));

                /*************************FanoutStart***********************/
                zOut.write(("43\u0002" + exchange + "\u001e").getBytes());
                /*************************Market Object************************/
                if (market != null) {
                    sFrame = market.getFrame(null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                }
                /*************************Markets List************************/
                try {
                    enumMarket = marketsList.elements();
                    while (enumMarket.hasMoreElements()) {
                        marketObj = enumMarket.nextElement();
                        if (marketObj == null)
                            continue;
                        sFrame = marketObj.getFrame(null, Settings.forSattelite);
                        if (sFrame != null) {
                            y++;
                            count++;
                            length += sFrame.length();
                            zOut.write((sFrame + "\u001e").getBytes());
                        }
                        marketObj = null;
                        sFrame = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                enumStocks = stockList.elements();
                while (enumStocks.hasMoreElements()) {
                    stock = enumStocks.nextElement();
                    if (stock == null)
                        continue;
                    stock.setBidAskData(isFullOrderBookBasedExchange);
                    sFrame = stock.getFrame(null, 3, Settings.forSattelite, true);
                    if (sFrame != null) {
                        x++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    stock = null;
                    sFrame = null;
                }
                //**********************send Index*************************//
                enumIndex = indexList.elements();
                while (enumIndex.hasMoreElements()) {
                    index = enumIndex.nextElement();
                    if (index == null)
                        continue;
                    sFrame = index.getFrame(4, null, Settings.forSattelite, true);
                    if (sFrame != null) {
                        y++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    index = null;
                    sFrame = null;
                }
                //**********************send Investor*************************//
                enumInvest = investorlist.elements();
                while (enumInvest.hasMoreElements()) {
                    invest = enumInvest.nextElement();
                    if (invest == null)
                        continue;
                    sFrame = invest.getFrame(null);
                    if (sFrame != null) {
                        y++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    invest = null;
                    sFrame = null;
                }
                //**********************send Board*************************//
                enumBoard = boardList.elements();
                while (enumBoard.hasMoreElements()) {
                    board = enumBoard.nextElement();
                    if (board == null)
                        continue;
                    sFrame = board.getFrame(null);
                    if (sFrame != null) {
                        y++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    board = null;
                    sFrame = null;
                }
                //**********************Trade Array*************************//
                enumArrayList = combinedTradeList.elements();
                while (enumArrayList.hasMoreElements()) {
                    trades = enumArrayList.nextElement();
                    if (trades == null)
                        continue;
                    trade = trades.get(trades.size() - 1);
                    sFrame = trade.getFrame(2, null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    trade = null;
                    sFrame = null;
                }
                //**********************send Broker********************//
                enumBrokers = brokerList.elements();
                while (enumBrokers.hasMoreElements()) {
                    broker = enumBrokers.nextElement();
                    if (broker == null)
                        continue;
                    sFrame = broker.getFrame(null, Settings.forSattelite, -1);
                    if (sFrame != null) {
                        x++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    broker = null;
                    sFrame = null;
                }
                //**********************CurrencyPair************************//               
                enumCurrencyPair = currencyPairList.elements();
                while (enumCurrencyPair.hasMoreElements()) {
                    currencyPair = enumCurrencyPair.nextElement();
                    if (currencyPair == null)
                        continue;
                    List<FORXQuote> quoteList = currencyPair.getAllFORXQuote();

                    if (quoteList != null) {
                        for (int i = 0; i < quoteList.size(); i++) {
                            FORXQuote quote = quoteList.get(i);
                            sFrame = quote.getFrame(null, 3);
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            quote = null;
                        }
                    }

                    List<BestFORXQuote> bestQuoteList = currencyPair.getAllBestFORXQuote();
                    if (bestQuoteList != null) {
                        for (int i = 0; i < bestQuoteList.size(); i++) {
                            BestFORXQuote quote = bestQuoteList.get(i);
                            sFrame = quote.getFrame(null, 3);
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            quote = null;
                        }
                    }
                    currencyPair = null;
                    sFrame = null;
                }

                //**********************vasEventList******************//
                enumVasEvent = vasEventList.elements();
                while (enumVasEvent.hasMoreElements()) {
                    vasEvent = enumVasEvent.nextElement();
                    if (vasEvent == null)
                        continue;
                    sFrame = vasEvent.getFrame(null);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    vasEvent = null;
                    sFrame = null;
                }
                enumVasEvent = null;

                /*************************FanoutEnd***********************/
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 46));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;
                /*************************END FanoutEnd*******************/

                /*************************Trade Summary Data*************/
                if (tradeSummaryData != null) {
                    sBuilder = new com.pelrivo.regional.system.StringBuilder();
                    sBuilder.append(Short.valueOf((short) 70));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append("\u0019");
                    sBuilder.append(Integer.valueOf(tradeSummaryData.length));
                    sBuilder.append("\u001e");
                    zOut.write(sBuilder.toString().getBytes());
                    sBuilder = null;
                }
                /*************************END Trade Summary Data**********/

                /*************************Intra day Tradesa files details*************/
                if (!Settings.isBackOfficeServer) {
                    sBuilder = new com.pelrivo.regional.system.StringBuilder();
                    sBuilder.append(Short.valueOf((short) 65));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append(TradeFileLoader.getSharedInstance().getTradeFileList(exchange));
                    sBuilder.append("\u001e");
                    zOut.write(sBuilder.toString().getBytes());
                    sBuilder = null;
                }
                /*************************END Intra day Tradesa files details*/

                /*************************OHLC files details**************************/
                if (!Settings.isBackOfficeServer) {
                    sBuilder = new com.pelrivo.regional.system.StringBuilder();
                    sBuilder.append(Short.valueOf((short) 491));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append(getOHLCFileListForTW());
                    sBuilder.append("\u001e");
                    zOut.write(sBuilder.toString().getBytes());
                    sBuilder = null;
                }
                /*************************END OHLC files details**********************/
                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                zipBytes = byto.toByteArray();
                zOut.close();
                zOut = null;
                time = System.currentTimeMillis() - time;
                isTWSnapshotZipping = false;
            }
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendTWSnapshotZip for " + exchange, 76, exchange);
                client.writeZip(0, null, "sendTWSnapshotZip", 76, exchange);
            }
            objects = TWSnapshotRequestingClients.toArray();

            for (int k = 0; k < objects.length; k++) {
                client = (Client) objects[k];
                if (client != null) {
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendTWSnapshotZip for " + exchange, 76, exchange);
                        client.writeZip(0, null, "sendTWSnapshotZip", 76, exchange);
                        client = null;
                    }
                }
            }
            TWSnapshotRequestingClients.clear();
        } catch (Exception e) {
            isTWSnapshotZipping = false;
        }

        byto = null;
        zOut = null;
        sFrame = null;
        enumArrayList = null;
        enumMarket = null;
        enumIndex = null;
        enumInvest = null;
        enumStocks = null;
        stock = null;
        index = null;
        trade = null;
        trades = null;
        zipBytes = null;
        objects = null;
    }

    private String getOHLCFileListForTW() {
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        if (ohlcData != null) {
            try {
                Vector v = new Vector(ohlcData.keySet());
                Collections.sort(v, new StringComparator());
                Enumeration<String> enumeration = v.elements();
                for (int count = 0; enumeration.hasMoreElements() && count < Settings.NO_OF_OHLC_FILES; count++) {
                    String fileName = enumeration.nextElement();
                    sb.append("\u0019");
                    sb.append(fileName);
                    sb.append("\u0018");
                    sb.append(Integer.valueOf(ohlcData.get(fileName).length));
                }
                enumeration = null;
                v = null;
            } catch (Exception e) {

            }
        }
        return sb.toString();
    }

        public String getArchiveFileList() {
            StringBuilder sBuilder = new StringBuilder();
            Enumeration<byte[]> en = null;
            Enumeration<String> keys = null;
            if (archiveData != null) {
                try {
                    sBuilder.append(Short.valueOf((short) 49));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    en = archiveData.elements();
                    keys = archiveData.keys();
                    while (en.hasMoreElements()) {
                        sBuilder.append("\u0019");
                        sBuilder.append(keys.nextElement());
                        sBuilder.append(",");
                        sBuilder.append(Integer.valueOf(en.nextElement().length));
                    }
                } catch (Exception e) {
                }
            }
            en = null;
            keys = null;
            return sBuilder.toString();
        }

        public String getOHLCFileList() {
            StringBuilder sBuilder = new StringBuilder();
            Enumeration<byte[]> en = null;
            Enumeration<String> keys = null;
            if (ohlcData != null) {
                try {
                    sBuilder.append(Short.valueOf((short) 491));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    en = ohlcData.elements();
                    keys = ohlcData.keys();
                    while (en.hasMoreElements()) {
                        sBuilder.append("\u0019");
                        sBuilder.append(keys.nextElement());
                        sBuilder.append(",");
                        sBuilder.append(Integer.valueOf(en.nextElement().length));
                    }
                } catch (Exception e) {
                }
            }
            en = null;
            keys = null;
            return sBuilder.toString();
        }

        public void sendServerSnapshotZip(Client client, boolean zipAllTrades)
        {
            // a snapshot is already being built: this client is served once it is done
            if (isServerSnapshotZipping)
            {
                ServerSnapshotRequestingClients.add(client);
                return;
            }

            isServerSnapshotZipping = true;
            ByteArrayOutputStream byteStream = null;
            ZipOutputStream zipOut = null;
            String frame = null;
            Enumeration en = null;
            Object[] objects = null;
            Stock stock = null;
            Broker broker = null;
            Index index = null;
            Investor invest = null;
            Board board = null;
            Trade trade = null;
            Trade prevTrade = null;
            Market marketObj = null;
            OHLC ohlc = null;
            OHLC prevOHLC = null;
            FORXQuote quote = null;
            ArrayList trades = null;
            ArrayList ohlcList = null;
            byte[] zipBytes = null;
            Announcement ann = null;
            StringBuilder sBuilder = null;
            CurrencyPair currencyPair = null;
            VasEvent vasEvent = null;
            byte[] fullTradeZip = null;
            int count = 0, stockCount = 0, tradeCount = 0, inCount = 0, depth = 0, ohlcCount = 0, length = 0;
            long time = 0;
            int i;
            try {
                synchronized (zippingSync) {
                    time = System.currentTimeMillis();
                    byteStream = new ByteArrayOutputStream();
                    zipOut = new ZipOutputStream(byteStream);
                    zipOut.setLevel(9); //high compression level
                    zipOut.setMethod(ZipOutputStream.DEFLATED);
                    ZipEntry entry = new ZipEntry("data");
                    zipOut.putNextEntry(entry);
                    zipOut.write(("43\u0002" + exchange + "\u001e").getBytes());
                    if (market != null) {
                        frame = market.getFrame(null, Settings.forSattelite);
                        if (frame != null) {
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                    }
                    try {
                        for (en = marketsList.elements(); en.hasMoreElements(); ) {
                            marketObj = (Market) en.nextElement();
                            if (marketObj == null) {
                                continue;
                            }
                            frame = marketObj.getFrame(null, Settings.forSattelite);
                            if (frame != null) {
                                inCount++;
                                count++;
                                length += frame.length();
                                zipOut.write((frame + "\u001e").getBytes());
                            }
                            marketObj = null;
                            frame = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (en = stockList.elements(); en.hasMoreElements(); ) {
                        stock = (Stock) en.nextElement();
                        if (stock == null) {
                            continue;
                        }
                        stock.setBidAskData(isFullOrderBookBasedExchange);
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 3, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 3, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            stockCount++;
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 9, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 9, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            depth++;
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 21, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 21, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            depth++;
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 7, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 7, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            count++;
                            depth++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        if (Settings.analyser) {
                            frame = stock.getFrame(new Stock(), 8, Settings.forSattelite, true);
                        } else {
                            frame = stock.getFrame(null, 8, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            count++;
                            depth++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        stock = null;
                        frame = null;
                    }
                    en = null;
                    for (en = indexList.elements(); en.hasMoreElements(); ) {
                        index = (Index) en.nextElement();
                        if (index == null) {
                            continue;
                        }
                        if (Settings.analyser) {
                            frame = index.getFrame(4, new Index(index.decimalCorrFactor), Settings.forSattelite, true);
                        } else {
                            frame = index.getFrame(4, null, Settings.forSattelite, true);
                        }
                        if (frame != null) {
                            count++;
                            inCount++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        index = null;
                        frame = null;
                    }
                    en = null;
                    for (en = investorlist.elements(); en.hasMoreElements(); ) {
                        invest = (Investor) en.nextElement();
                        if (invest == null) {
                            continue;
                        }
                        if (Settings.analyser) {
                            frame = invest.getFrame(new Investor());
                        } else {
                            frame = invest.getFrame(null);
                        }
                        if (frame != null) {
                            count++;
                            inCount++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        invest = null;
                        frame = null;
                    }
                    en = null;
                    for (en = boardList.elements(); en.hasMoreElements(); ) {
                        board = (Board) en.nextElement();
                        if (board == null) {
                            continue;
                        }
                        if (Settings.analyser) {
                            frame = board.getFrame(new Board());
                        } else {
                            frame = board.getFrame(null);
                        }
                        if (frame != null) {
                            count++;
                            inCount++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        board = null;
                        frame = null;
                    }
                    en = null;

                    if (!zipAllTrades) {
                        // only the latest trade and OHLC record of each list
                        for (en = combinedTradeList.elements(); en.hasMoreElements(); ) {
                            trades = (ArrayList) en.nextElement();
                            if (trades == null) {
                                continue;
                            }
                            trade = (Trade) trades.get(trades.size() - 1);
                            frame = trade.getFrame(2, null, Settings.forSattelite);
                            if (frame != null) {
                                count++;
                                length += frame.length();
                                zipOut.write((frame + "\u001e").getBytes());
                            }
                            trades = null;
                            frame = null;
                        }
                        en = null;
                        for (en = OHLCList.elements(); en.hasMoreElements(); ) {
                            ohlcList = (ArrayList) en.nextElement();
                            if (ohlcList == null) {
                                continue;
                            }
                            ohlc = (OHLC) ohlcList.get(ohlcList.size() - 1);
                            frame = ohlc.getFrame(null, Settings.forSattelite);
                            if (frame != null) {
                                count++;
                                length += frame.length();
                                zipOut.write((frame + "\u001e").getBytes());
                            }
                            ohlcList = null;
                            ohlc = null;
                            frame = null;
                        }
                        en = null;
                    } else {
                        for (en = combinedTradeList.elements(); en.hasMoreElements(); ) {
                            trades = (ArrayList) en.nextElement();
                            if (trades == null) {
                                continue;
                            }
                            prevTrade = null;
                            for (i = 0; i < trades.size(); i++) {
                                trade = (Trade) trades.get(i);
                                if (trade == null) {
                                    continue;
                                }
                                frame = trade.getFrame(2, prevTrade, Settings.forSattelite);
                                if (frame != null) {
                                    count++;
                                    tradeCount++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                prevTrade = trade;
                                trade = null;
                                frame = null;
                            }
                            trades = null;
                        }
                        en = null;
                        for (en = OHLCList.elements(); en.hasMoreElements(); ) {
                            ohlcList = (ArrayList) en.nextElement();
                            if (ohlcList == null) {
                                continue;
                            }
                            prevOHLC = null;
                            for (i = 0; i < ohlcList.size(); i++) {
                                ohlc = (OHLC) ohlcList.get(i);
                                if (ohlc == null) {
                                    continue;
                                }
                                frame = ohlc.getFrame(null, Settings.forSattelite);
                                if (frame != null) {
                                    count++;
                                    ohlcCount++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                prevOHLC = ohlc;
                                ohlc = null;
                                frame = null;
                            }
                            ohlcList = null;
                        }
                        en = null;
                    }
                    int announcementCount = 0;

                    if (zipAllTrades) {
                        for (i = 0; i < announcementList_EN.size(); i++) {
                            ann = announcementList_EN.get(i);
                            if (ann != null) {
                                frame = ann.getFrame();
                                if (frame != null) {
                                    announcementCount++;
                                    count++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                frame = null;
                                ann = null;
                            }
                        }

                        for (i = 0; i < announcementList_AR.size(); i++) {
                            ann = announcementList_AR.get(i);
                            if (ann != null) {
                                frame = ann.getFrame();
                                if (frame != null) {
                                    announcementCount++;
                                    count++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                frame = null;
                                ann = null;
                            }
                        }
                    }
                    for (en = brokerList.elements(); en.hasMoreElements(); ) {
                        broker = (Broker) en.nextElement();
                        if (broker == null) {
                            continue;
                        }
                        if (Settings.analyser) {
                            frame = broker.getFrame(new Broker(), Settings.forSattelite, -1);
                        } else {
                            frame = broker.getFrame(null, Settings.forSattelite, -1);
                        }
                        if (frame != null) {
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        broker = null;
                        frame = null;
                    }
                    for (en = currencyPairList.elements(); en.hasMoreElements(); ) {
                        currencyPair = (CurrencyPair) en.nextElement();
                        if (currencyPair == null) {
                            continue;
                        }
                        List<FORXQuote> quoteList = currencyPair.getAllFORXQuote();
                        if (quoteList != null) {
                            for (i = 0; i < quoteList.size(); i++) {
                                quote = quoteList.get(i);
                                frame = quote.getFrame(null, 3);
                                if (frame != null) {
                                    count++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                quote = null;
                            }
                        }

                        List<BestFORXQuote> bestQuoteList = currencyPair.getAllBestFORXQuote();
                        if (bestQuoteList != null) {
                            BestFORXQuote bestQuote;
                            for (i = 0; i < bestQuoteList.size(); i++) {
                                bestQuote = bestQuoteList.get(i);
                                frame = bestQuote.getFrame(null, 3);
                                if (frame != null) {
                                    count++;
                                    length += frame.length();
                                    zipOut.write((frame + "\u001e").getBytes());
                                }
                                bestQuote = null;
                            }
                        }
                        currencyPair = null;
                        frame = null;
                    }
                    en = null;

                    for (en = vasEventList.elements(); en.hasMoreElements(); ) {
                        vasEvent = (VasEvent) en.nextElement();
                        if (vasEvent == null) {
                            continue;
                        }
                        frame = vasEvent.getFrame(null);
                        if (frame != null) {
                            count++;
                            length += frame.length();
                            zipOut.write((frame + "\u001e").getBytes());
                        }
                        vasEvent = null;
                        frame = null;
                    }
                    en = null;

                    sBuilder = new StringBuilder();
                    sBuilder.append(Short.valueOf((short) 46));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append("\u001e");
                    zipOut.write(sBuilder.toString().getBytes());
                    sBuilder = null;

                    if (tradeSummaryData != null) {
                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 70));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append("\u0019");
                        sBuilder.append(Integer.valueOf(tradeSummaryData.length));
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;
                    }

                    if (zipAllTrades) {
                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 47));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;

                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 48));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;

                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 58));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;
                    }
                    if (!Settings.isBackOfficeServer) {
                        sBuilder = new StringBuilder();
                        sBuilder.append(Short.valueOf((short) 65));
                        sBuilder.append("\u0002");
                        sBuilder.append(exchange);
                        sBuilder.append(TradeFileLoader.getSharedInstance().getTradeFileList(exchange));
                        sBuilder.append("\u001e");
                        zipOut.write(sBuilder.toString().getBytes());
                        sBuilder = null;
                    }
                    frame = getArchiveFileList();
                    if (frame != null) {
                        zipOut.write((frame + "\u001e").getBytes());
                    }
                    frame = getOHLCFileList();
                    if (frame != null) {
                        zipOut.write((frame + "\u001e").getBytes());
                    }
                    zipOut.closeEntry();
                    zipOut.flush();
                    zipOut.finish();
                    zipBytes = byteStream.toByteArray();
                    zipOut.close();
                    zipOut = null;
                }
                time = System.currentTimeMillis() - time;
                isServerSnapshotZipping = false;
                synchronized (client) {
                    client.writeZip(zipBytes.length, zipBytes, "sendServerSnapshotZip 1 for " + exchange, 76, exchange);
                    if (client.getClientType() == 9 || client.getClientType() == 3) {
                        if (fullTradeZip == null) {
                            fullTradeZip = getFullTradeZip();
                        }
                        if (fullTradeZip != null) {
                            client.writeZip(fullTradeZip.length, fullTradeZip, "sendServerSnapshotZip 2 for "+exchange, 76, exchange);
                        }
                        client.write("45\u0002" + exchange);
                    }
                }
                objects = ServerSnapshotRequestingClients.toArray();
                for (int j = 0; j < objects.length; j++) {
                    client = (Client) objects[j];
                    if (client == null) {
                        continue;
                    }
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendServerSnapshotZip 3 for " + exchange, 76, exchange);
                        if (client.getClientType() == 9) {
                            if (fullTradeZip == null) {
                                fullTradeZip = getFullTradeZip();
                            }
                            if (fullTradeZip != null) {
                                client.writeZip(fullTradeZip.length, fullTradeZip, "sendServerSnapshotZip 4 for " + exchange, 76, exchange);
                            }
                            client.write("45\u0002" + exchange);
                        }
                    }
                    client = null;
                }
                ServerSnapshotRequestingClients.clear();
            } catch (Exception e) {
                isServerSnapshotZipping = false;
            }
            byteStream = null;
            zipOut = null;
            frame = null;
            en = null;
            stock = null;
            index = null;
            trade = null;
            prevTrade = null;
            ohlc = null;
            prevOHLC = null;
            quote = null;
            trades = null;
            ohlcList = null;
            zipBytes = null;
            ann = null;
            objects = null;
        }

    public void sendServerSnapshotZip(Client client) {
        if (isServerSnapshotZipping) {
            ServerSnapshotRequestingClients.add(client);
            return;
        } else {
            isServerSnapshotZipping = true;
        }
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;

        String sFrame = null;

        Enumeration en = null;

        Object[] objects = null;
        Stock stock = null;
        Broker broker = null;
        Index index = null;
        Investor invest = null;
        Board board = null;
        Trade trade = null;
        OHLC ohlc = null;
        Market marketObj = null;

        CurrencyPair currencyPair = null;
        VasEvent vasEvent = null;

        ArrayList trades = null;
        ArrayList ohlcList = null;

        byte[] zipBytes = null;

        int length = 0;
        long time = 0;

        int count = 0;
        int s = 0, tr = 0, in = 0, depth = 0, ohlcc = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);

                zOut.setLevel(9);
                zOut.setMethod(8);

                zOut.putNextEntry(new ZipEntry("data"));

                zOut.write(("43\u0002" + exchange + "\u001e").getBytes());

                if (market != null) {
                    sFrame = market.getFrame(null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                }

                try {
                    en = marketsList.elements();
                    while (en.hasMoreElements()) {
                        marketObj = (Market) en.nextElement();
                        if (marketObj == null) {
                            continue;
                        }
                        sFrame = marketObj.getFrame(null, Settings.forSattelite);
                        if (sFrame != null) {
                            in++;
                            count++;
                            length += sFrame.length();
                            zOut.write((sFrame + "\u001e").getBytes());
                        }

                        marketObj = null;
                        sFrame = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                en = stockList.elements();
                while (en.hasMoreElements()) {
                    stock = (Stock) en.nextElement();
                    if (stock == null) {
                        continue;
                    }
                    stock.setBidAskData(isFullOrderBookBasedExchange);

                    sFrame = stock.getFrame(null, 3, Settings.forSattelite, true);
                    if (sFrame != null) {
                        s++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    sFrame = stock.getFrame(null, 9, Settings.forSattelite, true);
                    if (sFrame != null) {
                        depth++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    sFrame = stock.getFrame(null, 21, Settings.forSattelite, true);
                    if (sFrame != null) {
                        depth++;
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    sFrame = stock.getFrame(null, 7, Settings.forSattelite, true);
                    if (sFrame != null) {
                        count++;
                        depth++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    sFrame = stock.getFrame(null, 8, Settings.forSattelite, true);
                    if (sFrame != null) {
                        count++;
                        depth++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }

                    stock = null;
                    sFrame = null;
                }

                en = indexList.elements();
                while (en.hasMoreElements()) {
                    index = (Index) en.nextElement();
                    if (index == null) {
                        continue;
                    }
                    sFrame = index.getFrame(4, null, Settings.forSattelite, true);
                    if (sFrame != null) {
                        count++;
                        in++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    index = null;
                    sFrame = null;
                }

                en = investorlist.elements();
                while (en.hasMoreElements()) {
                    invest = (Investor) en.nextElement();
                    if (invest == null) {
                        continue;
                    }
                    sFrame = invest.getFrame(null);
                    if (sFrame != null) {
                        count++;
                        in++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    invest = null;
                    sFrame = null;
                }

                en = boardList.elements();
                while (en.hasMoreElements()) {
                    board = (Board) en.nextElement();
                    if (board == null) {
                        continue;
                    }
                    sFrame = board.getFrame(null);
                    if (sFrame != null) {
                        count++;
                        in++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    board = null;
                    sFrame = null;
                }

                en = combinedTradeList.elements();
                while (en.hasMoreElements()) {
                    trades = (ArrayList) en.nextElement();
                    if (trades == null) {
                        continue;
                    }

                    trade = (Trade) trades.get(trades.size() - 1);

                    sFrame = trade.getFrame(2, null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    trades = null;
                    trade = null;
                    sFrame = null;
                }

                en = OHLCList.elements();
                while (en.hasMoreElements()) {
                    ohlcList = (ArrayList) en.nextElement();
                    if (ohlcList == null) {
                        continue;
                    }

                    ohlc = (OHLC) ohlcList.get(ohlcList.size() - 1);

                    sFrame = ohlc.getFrame(null, Settings.forSattelite);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }

                    ohlcList = null;
                    ohlc = null;
                    sFrame = null;
                }

                en = brokerList.elements();
                while (en.hasMoreElements()) {
                    broker = (Broker) en.nextElement();

                    if (broker == null) {
                        continue;
                    }

                    sFrame = broker.getFrame(null, Settings.forSattelite, -1);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    broker = null;
                    sFrame = null;
                }

                en = currencyPairList.elements();
                while (en.hasMoreElements()) {
                    currencyPair = (CurrencyPair) en.nextElement();

                    if (currencyPair == null) {
                        continue;
                    }
                    List<FORXQuote> quoteList = currencyPair.getAllFORXQuote();
                    if (quoteList != null) {
                        for (int i = 0; i < quoteList.size(); i++) {
                            FORXQuote quote = quoteList.get(i);
                            sFrame = quote.getFrame(
                                    null,
                                    3);
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            quote = null;
                        }
                    }
                    List<BestFORXQuote> bestQuoteList = currencyPair.getAllBestFORXQuote();
                    if (bestQuoteList != null) {
                        for (int i = 0; i < bestQuoteList.size(); i++) {
                            BestFORXQuote quote = bestQuoteList.get(i);
                            sFrame = quote.getFrame(
                                    null,
                                    3);
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            quote = null;
                        }
                    }
                    currencyPair = null;
                    sFrame = null;
                }
                en = null;

                en = vasEventList.elements();
                while (en.hasMoreElements()) {
                    vasEvent = (VasEvent) en.nextElement();
                    if (vasEvent == null) {
                        continue;
                    }
                    sFrame = vasEvent.getFrame(null);
                    if (sFrame != null) {
                        count++;
                        length += sFrame.length();
                        zOut.write((sFrame + "\u001e").getBytes());
                    }
                    vasEvent = null;
                    sFrame = null;
                }
                en = null;

                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 46));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;
                if (!Settings.isBackOfficeServer) {
                    sBuilder = new com.pelrivo.regional.system.StringBuilder();
                    sBuilder.append(Short.valueOf((short) 65));
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append(TradeFileLoader.getSharedInstance().getTradeFileList(exchange));
                    sBuilder.append("\u001e");
                    zOut.write(sBuilder.toString().getBytes());
                    sBuilder = null;
                }

                sFrame = getArchiveFileList();
                if (sFrame != null) {
                    zOut.write((sFrame + "\u001e").getBytes());
                }

                sFrame = getOHLCFileList();
                if (sFrame != null) {
                    zOut.write((sFrame + "\u001e").getBytes());
                }

                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                zipBytes = byto.toByteArray();
                zOut.close();


                zOut = null;

            }

            time = System.currentTimeMillis() - time;
            isServerSnapshotZipping = false;
            LogManager.addToClientLog("<EDS> SNAPSHOT Zipping success ");
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendServerSnapshotZip 5 for " + exchange, 76, exchange);
            }

            objects = ServerSnapshotRequestingClients.toArray();
            for (int k = 0; k < objects.length; k++) {
                client = (Client) objects[k];
                if (client == null) {
                    continue;
                }
                synchronized (client) {
                    client.writeZip(zipBytes.length, zipBytes, "sendServerSnapshotZip 6 for " + exchange, 76, exchange);
                    client = null;
                }

            }

            ServerSnapshotRequestingClients.clear();

        } catch (Exception e) {
            isServerSnapshotZipping = false;
            e.printStackTrace();

            LogManager.addToClientLog("<EDS> sendServerSnapshotZip error " + e);
        }

        byto = null;
        zOut = null;

        sFrame = null;

        en = null;

        stock = null;
        index = null;
        trade = null;
        ohlc = null;
        trades = null;
        ohlcList = null;
        zipBytes = null;
        objects = null;
    }


    private byte[] zipIndexOHLC() {
        if (!isRegionalExchange) {
            return null;
        }
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;


        long time = 0;

        byte[] zipBytes = null;

        Enumeration en;
        try {
            try {

                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);

                zOut.setLevel(9);
                zOut.setMethod(8);

                zOut.putNextEntry(new ZipEntry("data"));

                en = indexList.elements();
                while (en.hasMoreElements()) {

                    Index index = (Index) en.nextElement();
                    if (index == null) {
                        continue;
                    }

                    ArrayList<OHLC> ohlcList = OHLCList.get(index.symbol);
                    if (ohlcList == null) {
                        continue;
                    }
                    for (int i = 0; i < ohlcList.size(); i++) {
                        OHLC ohlc = ohlcList.get(i);
                        String sOutFrame = ohlc.getFrame(null, Settings.forSattelite);
                        if (sOutFrame != null)
                            zOut.write((sOutFrame + "\u001e").getBytes());
                        sOutFrame = null;
                        ohlc = null;
                    }
                    index = null;
                    ohlcList = null;
                }


                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                zipBytes = byto.toByteArray();
                zOut.close();
                zOut = null;

                time = System.currentTimeMillis() - time;
            } catch (Exception e) {
                //ignore
            }
        } catch (Exception e) {
            //ignore
        }

        byto = null;
        zOut = null;


        en = null;
        Index index = null;
        ArrayList<OHLC> ohlcList = null;
        OHLC ohlc = null;
        String sOutFrame = null;
        return zipBytes;
    }

    public void sendTradeBackLogZip(Client client, String sParam)
    {

        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        int count = 0;
        while (true) {
            count++;
            if (isTradeSnapshotReady || Settings.analyser) {
                break;
            } else if (!client.isConnected())
                return;
            else if (client.iClientType == 8 && count >= 100) {
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 0));
                sBuilder.append("\u0002");
                sBuilder.append(Long.valueOf(System.currentTimeMillis()));
                client.write(sBuilder.toString());
                sBuilder = null;
                count = 0;
            }
            sleepThread(50);
        }

        if (isTradeSnapshotZipping) {
            TradeSnapshotRequestingClients.add(client);
            TradeSnapshotRequestingClients.add(sParam);

            return;
        } else {
            isTradeSnapshotZipping = true;
        }
        ArrayList zipList = null;
        Enumeration en = null;
        Object[] objects = null;
        int k = 0;
        byte[] data = null;
        byte[] indexOHLCData = null;
        synchronized (zippingSync) {
            if (zippedTradeCount != combinedTradeStore.size()) {
                try {
                    zipList = zipstore.zipTrades();
                    zippedTradeCount = combinedTradeStore.size();
                } catch (Exception e) {
                    zipList = null;
                }
            } else {
                zipList = zipstore.getZippedTrades();
            }
            indexOHLCData = zipIndexOHLC();
            isTradeSnapshotZipping = false;
        }
        if (zipList != null) {
            try {
                int lastSeq = Integer.parseInt(sParam);
                if (lastSeq > lastTradeSequence) {
                    lastSeq = 0;
                }

                int x = 0;


                synchronized (client) {
                    if (indexOHLCData != null) {
                        sBuilder = new com.pelrivo.regional.system.StringBuilder();
                        sBuilder.append(exchange);
                        sBuilder.append(" IndexOHLCBacklog for ");
                        sBuilder.append(exchange);
                        client.writeZip(indexOHLCData.length, indexOHLCData, sBuilder.toString(), 0, exchange);
                        sBuilder = null;
                    }
                    for (int i = 0; i < zipList.size(); i++) {
                        x += zipstore.FRAMES_IN_ZIP;
                        if (lastSeq <= x) {
                            data = (byte[]) zipList.get(i);
                            sBuilder = new com.pelrivo.regional.system.StringBuilder();
                            sBuilder.append(exchange);
                            sBuilder.append(" TradeBacklog ");
                            sBuilder.append(Integer.valueOf(i));
                            sBuilder.append(" for ");
                            sBuilder.append(exchange);
                            client.writeZip(data.length, data, sBuilder.toString(), 0, exchange);
                            data = null;
                            sBuilder = null;
                        }
                    }

                    client.writeZip(0, null, exchange + " TradeBacklog End.", 0, exchange);
                    client.write("47\u0002" + exchange);
                }

                // queued entries come in pairs: the client, then its last trade sequence
                objects = TradeSnapshotRequestingClients.toArray();
                for (k = 0; k + 1 < objects.length; k += 2) {
                    client = (Client) objects[k];
                    lastSeq = Integer.parseInt((String) objects[k + 1]);
                    if (lastSeq > lastTradeSequence) {
                        lastSeq = 0;
                    }

                    x = 0;
                    synchronized (client) {
                        if (indexOHLCData != null) {
                            sBuilder = new com.pelrivo.regional.system.StringBuilder();
                            sBuilder.append(exchange);
                            sBuilder.append(" IndexOHLCBacklog for ");
                            sBuilder.append(exchange);
                            client.writeZip(indexOHLCData.length, indexOHLCData, sBuilder.toString(), 0, exchange);
                            sBuilder = null;
                        }
                        for (int i = 0; i < zipList.size(); i++) {
                            x += zipstore.FRAMES_IN_ZIP;
                            if (lastSeq <= x) {
                                data = (byte[]) zipList.get(i);
                                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                                sBuilder.append(exchange);
                                sBuilder.append(" TradeBacklog ");
                                sBuilder.append(Integer.valueOf(i));
                                sBuilder.append(" for ");
                                sBuilder.append(exchange);
                                client.writeZip(data.length, data, sBuilder.toString(), 0, exchange);
                                data = null;
                                sBuilder = null;
                            }
                        }


                        client.writeZip(0, null, exchange + " TradeBacklog End.", 0, exchange);
                        client.write("47\u0002" + exchange);

                        client = null;
                    }

                }

                TradeSnapshotRequestingClients.clear();
            } catch (Exception e) {
                client.writeZip(0, null, "sendTradeBackLogZip", 0, exchange);
            }
        } else {
            client.writeZip(0, null, "sendTradeBackLogZip", 0, exchange);
        }
        zipList = null;
        data = null;
        en = null;
        objects = null;
    }

    public void sendTradeBackLog(Client client, String sParam)
    {

        Integer.parseInt(sParam);
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;


        String sFrame = null;


        Trade trade = null;


        byte[] zipBytes = null;

        int length = 0;
        long time = 0;

        int count = 0;

        try {
            synchronized (zippingSync) {
                zipBytes = combinedTradeStore.zipTradeBackLog(sParam);
            }

            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendTradeBackLog for " + exchange, 0, exchange);
            }

        } catch (Exception e) {
            //ignore
        }
        byto = null;
        zOut = null;

        sFrame = null;


        trade = null;


        zipBytes = null;
    }

    /**
     * Send Announcement BackLog to the Client
     */
    public void sendAnnouncementBackLog(Client client, String sLangID) {

        if (isAnnouncementSnapshotZipping) {
            AnnouncementSnapshotRequestingClients.add(client);
            return;
        } else {
            isAnnouncementSnapshotZipping = true;
        }

        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Announcement ann = null;
        Enumeration en = null;
        Object[] objects = null;
        byte[] zipBytes = null;
        boolean isIncludeBoth = false;
        boolean isEnglish = false;

        // temp
        int length = 0;
        long time = 0;
        int count = 0;

        try {

            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                zOut.setMethod(ZipOutputStream.DEFLATED);
                zOut.putNextEntry(new ZipEntry("data"));

                if ((client.isProCompatiblePriceUser || client.isProCompatibleAdvUser) && (sLangID != null)) {
                    if (sLangID.equalsIgnoreCase("EN"))
                        isEnglish = true;
                    else
                        isEnglish = false;
                } else
                    isIncludeBoth = true;

                if (isIncludeBoth || isEnglish) {
                    for (int i = 0; i < announcementList_EN.size(); i++) {
                        ann = (Announcement) announcementList_EN.get(i);
                        if (ann != null) {
                            sFrame = ann.getFrame();
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            ann = null;
                            sFrame = null;
                        }
                    }
                }

                if (isIncludeBoth || !isEnglish) {

                    for (int i = 0; i < announcementList_AR.size(); i++) {
                        ann = (Announcement) announcementList_AR.get(i);
                        if (ann != null) {
                            sFrame = ann.getFrame();
                            if (sFrame != null) {
                                count++;
                                length += sFrame.length();
                                zOut.write((sFrame + "\u001e").getBytes());
                            }
                            ann = null;
                            sFrame = null;
                        }
                    }

                }


                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 58));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;

                zOut.closeEntry();
                zOut.flush();
                zOut.finish();

                zipBytes = byto.toByteArray();

                zOut.close();
                zOut = null;
            }

            time = System.currentTimeMillis() - time;

            isAnnouncementSnapshotZipping = false;
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendAnnouncementBackLog for " + exchange, 27, exchange);
                client.writeZip(0, null, "sendAnnouncementBackLog", 27, exchange);
            }

            objects = AnnouncementSnapshotRequestingClients.toArray();

            for (int k = 0; k < objects.length; k++) {

                client = (Client) objects[k];

                if (client != null) {
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendAnnouncementBackLog for " + exchange, 27, exchange);
                        client.writeZip(0, null, "sendAnnouncementBackLog", 27, exchange);
                    }
                    client = null;
                }
            }
            AnnouncementSnapshotRequestingClients.clear();

        } catch (Exception e) {
            isAnnouncementSnapshotZipping = false;
            client.writeZip(0, null, "sendAnnouncementBackLog", 27, exchange);
        }

        byto = null;
        zOut = null;
        sFrame = null;
        en = null;
        zipBytes = null;
        objects = null;
    }

    /**
     * Send OHLC BackLog to the Client
     */
    public void sendOHLCBackLog(Client client, String sParam) {

        if (isOHLCSnapshotZipping) {
            OHLCSnapshotRequestingClients.add(client);
            return;
        } else {
            isOHLCSnapshotZipping = true;
        }

        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        int iTimeFrame = Integer.parseInt(sParam);
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Enumeration<ArrayList> enumOHLC = null;
        Object[] objects = null;
        OHLC ohlc = null;
        OHLC prevOHLC = null;
        ArrayList<OHLC> ohlcList = null;
        byte[] zipBytes = null;

        // temp
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                zOut.setMethod(ZipOutputStream.DEFLATED);
                zOut.putNextEntry(new ZipEntry("data"));

                enumOHLC = OHLCList.elements();
                while (enumOHLC.hasMoreElements()) {
                    ohlcList = (ArrayList) enumOHLC.nextElement();
                    if (ohlcList != null) {
                        prevOHLC = null;
                        for (int i = 0; i < ohlcList.size(); i++) {
                            ohlc = (OHLC) ohlcList.get(i);
                            if (ohlc != null) {
                                sFrame = ohlc.getFrame(null, Settings.forSattelite);
                                if (sFrame != null) {
                                    count++;
                                    length += sFrame.length();
                                    zOut.write((sFrame + "\u001e").getBytes());
                                }
                                prevOHLC = ohlc;
                                ohlc = null;
                                sFrame = null;
                            }
                        }
                        ohlcList = null;
                    }
                }

                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 48));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;

                zOut.closeEntry();
                zOut.flush();
                zOut.finish();

                zipBytes = byto.toByteArray();

                zOut.close();
                zOut = null;
            }

            time = System.currentTimeMillis() - time;

            isOHLCSnapshotZipping = false;
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendOHLCBackLog for " + exchange, 511, exchange);
                client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
            }

            objects = OHLCSnapshotRequestingClients.toArray();

            for (int k = 0; k < objects.length; k++) {

                client = (Client) objects[k];

                if (client != null) {
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendOHLCBackLog for " + exchange, 511, exchange);
                        client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
                    }
                    client = null;
                }
            }
            OHLCSnapshotRequestingClients.clear();

        } catch (Exception e) {
            client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
        }

        byto = null;
        zOut = null;
        sFrame = null;
        enumOHLC = null;
        ohlc = null;
        prevOHLC = null;
        ohlcList = null;
        zipBytes = null;
        objects = null;
    }

    /**
     * Send Boards BackLog to the Client
     */
    public void sendBoardsBackLog(Client client, String sParam) {

        if (isOHLCSnapshotZipping) {
            OHLCSnapshotRequestingClients.add(client);
            return;
        } else {
            isOHLCSnapshotZipping = true;
        }

        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        int iTimeFrame = Integer.parseInt(sParam);
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Enumeration<ArrayList> enumOHLC = null;
        Object[] objects = null;
        OHLC ohlc = null;
        OHLC prevOHLC = null;
        ArrayList<OHLC> ohlcList = null;
        byte[] zipBytes = null;

        // temp
        int length = 0;
        long time = 0;
        int count = 0;

        try {
            synchronized (zippingSync) {
                time = System.currentTimeMillis();
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                zOut.setMethod(ZipOutputStream.DEFLATED);
                zOut.putNextEntry(new ZipEntry("data"));

                enumOHLC = OHLCList.elements();
                while (enumOHLC.hasMoreElements()) {
                    ohlcList = (ArrayList) enumOHLC.nextElement();
                    if (ohlcList != null) {
                        prevOHLC = null;
                        for (int i = 0; i < ohlcList.size(); i++) {
                            ohlc = (OHLC) ohlcList.get(i);
                            if (ohlc != null) {
                                sFrame = ohlc.getFrame(null, Settings.forSattelite);
                                if (sFrame != null) {
                                    count++;
                                    length += sFrame.length();
                                    zOut.write((sFrame + "\u001e").getBytes());
                                }
                                prevOHLC = ohlc;
                                ohlc = null;
                                sFrame = null;
                            }
                        }
                        ohlcList = null;
                    }
                }

                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(Short.valueOf((short) 48));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                sBuilder.append("\u001e");
                zOut.write(sBuilder.toString().getBytes());
                sBuilder = null;

                zOut.closeEntry();
                zOut.flush();
                zOut.finish();

                zipBytes = byto.toByteArray();

                zOut.close();
                zOut = null;
            }

            time = System.currentTimeMillis() - time;

            isOHLCSnapshotZipping = false;
            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes, "sendOHLCBackLog for " + exchange, 511, exchange);
                client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
            }

            objects = OHLCSnapshotRequestingClients.toArray();

            for (int k = 0; k < objects.length; k++) {

                client = (Client) objects[k];

                if (client != null) {
                    synchronized (client) {
                        client.writeZip(zipBytes.length, zipBytes, "sendOHLCBackLog for " + exchange, 511, exchange);
                        client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
                    }
                    client = null;
                }
            }
            OHLCSnapshotRequestingClients.clear();

        } catch (Exception e) {
            client.writeZip(0, null, "sendOHLCBackLog", 511, exchange);
        }

        byto = null;
        zOut = null;
        sFrame = null;
        enumOHLC = null;
        ohlc = null;
        prevOHLC = null;
        ohlcList = null;
        zipBytes = null;
        objects = null;
    }
    /**
     * Send Compressed Snapshot to Client
     */
    public void sendSnapshotZip(int iMsgType, Client client, String sParam) {

        switch (iMsgType) {
            case 1:
                if (Settings.server == 3 && client.getClientType() == 3) {
                    // Skip exchanges the delayed user has not requested
                    if (!client.isRequestedExchange(exchange)) {
                        LogManager.addToClientLog("<EDS> Not sending Snapshot to DM " + client.sLoginName + " for " + exchange);
                        break;
                    }
                } else if (client.isRequestedExchange(exchange))
                    break;
                if (client.isProCompatibleAdvUser) {
                    sendTWSnapshotZip(client);
                } else if (client.getClientType() == 8) {
                    // Demo user has many requests excahnges, only allowed
                    // exchanges will be sent
                    if ((client.exchangePreferences == null) || (client.exchangePreferences.get(exchange) != null)) {
                        if (!client.isRequestedExchange(exchange)) {
                            LogManager.addToClientLog("Send " + exchange + " snapshot to " + client.sLoginName);
                            sendServerSnapshotZip(client, false);
                        }
                    }
                } else {
                    LogManager.addToClientLog("SendServerSnapshotZip for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                    this.sendServerSnapshotZip(client);
                }
                break;

            case 12:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send ALL_TRADES for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                if (Settings.isBackOfficeServer) {
                    sendTradeBackLog(client, sParam);
                } else {
                    sendTradeBackLogZip(client, sParam);
                }
                break;

            case 13:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send ALL_OHLC for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendOHLCBackLog(client, sParam);
                break;

            case 14:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send HISTORY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendHistory(client, sParam);
                break;

            case 15:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send OHLC_HISTORY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendOHLCHistory(client, sParam);
                break;

            case 118:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send CASHFLOW_HISTORY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendCashFlowHistory(client, sParam);
                break;

            case 119:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send CASHFLOW_SUMMERY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendCashFlowSummery(client, sParam);
                break;

            case 135:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send BOARDS_SUMMARY for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                senDBoardSummery(client, sParam);
                break;

            case 16:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send ALL_ANNOUNCEMENT for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendAnnouncementBackLog(client, sParam);
                break;

            case 18:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send ALL_TIMEANDSALES for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendTimeAndSalesBackLog(client, sParam);
                break;

            case 122:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send APPLET_SNAPSHOT for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendAppletSnapshot(client);
                break;
        }
    }

    private void sendAppletSnapshot(Client client) {
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        String sFrame = null;
        Enumeration<Stock> enumStocks = null;
        Stock stock = null;
        byte[] zipBytes = null;

        try {
            byto = new ByteArrayOutputStream();
            zOut = new ZipOutputStream(byto);
            zOut.setLevel(Deflater.BEST_COMPRESSION);
            zOut.setMethod(ZipOutputStream.DEFLATED);
            zOut.putNextEntry(new ZipEntry("data"));

            zOut.write(("43" + "\u0002" + exchange + "\u001e").getBytes());

            enumStocks = stockList.elements();

            while (enumStocks.hasMoreElements()) {
                stock = enumStocks.nextElement();

                if (stock == null)
                    continue;

                stock.setBidAskData(isFullOrderBookBasedExchange);

                // Skip untouched non-index stocks while the market status is 2
                if ((stock.instrumentType != 10) && (stock.instrumentType != 68) && (stock.instrumentType != 75) && (market != null) && (market.marketStatus == 2) &&
                        (stock.noOfAsks == 0) && (stock.noOfBids == 0) && (stock.noOfTrades == 0) && (stock.referenceValue == 0f))
                    continue;

                sFrame = stock.getFrame(null, 3, Settings.forSattelite, true);
                if (sFrame != null) {
                    zOut.write((sFrame + "\u001e").getBytes());
                }

                stock = null;
                sFrame = null;
            }

            sBuilder = new com.pelrivo.regional.system.StringBuilder();
            sBuilder.append(Short.valueOf((short) 46));
            sBuilder.append("\u0002");
            sBuilder.append(exchange);
            sBuilder.append("\u001e");
            zOut.write(sBuilder.toString().getBytes());
            sBuilder = null;

            zOut.closeEntry();
            zOut.flush();
            zOut.finish();

            zipBytes = byto.toByteArray();

            zOut.close();
            zOut = null;

            synchronized (client) {
                client.writeZip(zipBytes.length, zipBytes,
                        "sendAppletSnapshotZip for " + exchange,
                        76, exchange);
                client.writeZip(0, null, "sendAppletSnapshotZip", 76, exchange);
            }

            zipBytes = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        byto = null;
        zOut = null;
        sFrame = null;
        enumStocks = null;
        stock = null;
        zipBytes = null;
    }

    private void sendCashFlowHistory(Client client, String sSymbol) {
        byte[] data = null;
        try {
            synchronized (client) {
                String sBaseFolder = "./zipfiles/cashflow/extracts/" + exchange.toLowerCase();
                if (isInsideFolder(new File(sBaseFolder), new File(sBaseFolder, sSymbol + ".zip"))) {
                    data = loadFile(sBaseFolder + "/" + sSymbol + ".zip");
                }
                if (data != null) {
                    client.writeZip(data.length, data, "sendCashFlowHistory for " + exchange, 127, exchange);
                }
                data = null;
                client.writeZip(0, null, "sendCashFlowHistory", 127, exchange);
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "sendCashFlowHistory", 127, exchange);
            }
        }

        data = null;
        String[] dir = null;
    }

    private void sendCashFlowSummery(Client client, String sSymbol) {
        int i = 0;
        byte[] data = null;
        try {
            String[] dir = new File("./zipfiles/cfsummery/" + exchange.toLowerCase()).list();

            synchronized (client) {
                for (i = 0; i < dir.length; i++) {
                    data = loadFile("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/" + "cfsummery" + ".zip");

                    if (data != null) {
                        client.writeZip(data.length, data, "cfsummery for " + exchange + dir[i], 126, exchange);
                    }
                }
                client.writeZip(0, null, "cfsummery", 126, exchange);
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "cfsummery", 126, exchange);
            }
        }
        data = null;
        String[] dir = null;
    }

    private void senDBoardSummery(Client client, String sSymbol) {
        int i = 0;
        byte[] data = null;
        try {
            String[] dir = new File("./zipfiles/cfsummery/" + exchange.toLowerCase()).list();

            synchronized (client) {
                for (i = 0; i < dir.length; i++) {
                    data = loadFile("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/" + "cfsummery" + ".zip");

                    if (data != null) {
                        client.writeZip(data.length, data, "cfsummery for " + exchange + dir[i], 126, exchange);
                    }
                }
                client.writeZip(0, null, "cfsummery", 126, exchange);
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "cfsummery", 126, exchange);
            }
        }
        data = null;
        String[] dir = null;
    }

    public void sendSnapshot(int iMsgType, Client client, String sParam) {
        String[] sParams = new String[]{"-1", "", sParam};
        sendSnapshot(iMsgType, client, sParams);
    }

    public void sendSnapshot(int iMsgType, Client client, String[] sParam) {

        switch (iMsgType) {
            case 1:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Market for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendMarket(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Stocks for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendStocks(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Index for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendIndex(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Invests for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendInvest(client);
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Boards for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendBoard(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send FORX Quote for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendQuote(client);

                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Vas Events for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendVasEvents(client);

                break;

            case 2:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Combined Trade for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendCombinedTrades(client, sParam[2]);
                break;

            case 3:
            case 7:
            case 8:
            case 9:
            case 21:

                if (sParam.length == 5) {   // regional quote of a single market center
                    String mktCenter = sParam[4];
                    sendRegionalQuotes(iMsgType, client, sParam[2], mktCenter);
                } else if (sParam.length == 4) {
                    int instrumentType = Integer.parseInt(sParam[3]);
                    if (instrumentType == 14) {
                        sendQuote(iMsgType, client, sParam[2]);
                    } else {
                        sendStocks(iMsgType, client, sParam[2]);
                    }
                } else {
                    sendStocks(iMsgType, client, sParam[2]);
                }

                break;

            case 4:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Index for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendIndex(client, sParam[2], 4);
                break;
            case 5:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Market for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendMarket(client);
                break;
            case 6:
                if (sParam.length >= 4) {
                    sendOHLC(client, sParam[2], sParam[3]);
                } else {
                    sendOHLC(client, sParam[2], "0");
                }
                break;
            case 10:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send TRADE for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendTrades(client, sParam[2]);
                break;
            case 22:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Invest for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendInvest(client, sParam[2], 22);
                break;

            case 107:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Vas Features for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendVasEvents(client, sParam[2]);
                break;
            case 110:
                sendFundamentalData(client, sParam[2]);
                break;
            case 111:
                sendRegionalQuotes(iMsgType, client, sParam[2]);
                break;
            case 112:
                sendOptionListSnapshot(client, sParam[2]);
                break;
            case 135:
                if (Settings.server == 3) {
                    LogManager.addToClientLog("Send Board for " + exchange + " to " + client.sLoginName + " " + client.getClientType());
                }
                sendBoard(client, sParam[2], 135);
                break;

            default:
                break;
        }
    }

    public void sendGlobalDataSnapshot(int iMsgType, Client client, String symbol, String instrType) {
        //Global Data Packet
        switch (iMsgType) {
            case 3:
                sendStocks(217, client, symbol);
                break;
            case 4:
                sendIndex(client, symbol, 217);
                break;
            case 22:
                sendInvest(client, symbol, 217);
                break;
            case 106:
                sendQuote(217, client, symbol);
                break;
            case 135:
                sendBoard(client, symbol, 217);
                break;
            default:
                break;
        }
    }

    private void sendFundamentalData(Client client, String sSymbol) {
        FundamentalData fData = fDataList.get(sSymbol);
        if (fData != null) {
            String sOutFrame = fData.getFrame(null);
            if (sOutFrame != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        fData = null;
        String sOutFrame = null;
    }

    private byte[] zipFile(String sFile) {
        byte[] data = null;
        FileOutputStream fout = null;
        ByteArrayOutputStream byto = null;
        ZipOutputStream zOut = null;
        try {
            data = loadFile(sFile + ".csv");
            if (data != null) {
                byto = new ByteArrayOutputStream();
                zOut = new ZipOutputStream(byto);
                zOut.setLevel(Deflater.BEST_COMPRESSION);
                zOut.setMethod(Deflater.DEFLATED);
                zOut.putNextEntry(new ZipEntry("data"));
                zOut.write(data);
                zOut.closeEntry();
                zOut.flush();
                zOut.finish();
                data = byto.toByteArray();
                zOut.close();

                fout = new FileOutputStream(sFile + ".zip", false);
                fout.write(data);
                fout.close();
            } else {
                data = null;
            }
        } catch (Exception e) {
            data = null;
        }
        byto = null;
        zOut = null;
        fout = null;
        return data;
    }

    private void sendRegionalQuotes(int iMsgType, Client client, String symbol) {
        Stock rQuote;
        Hashtable<String, Stock> regQuoteList = regionalQuotesList.get(symbol);
        if (regQuoteList == null) {
            regQuoteList = new Hashtable<>();
            regionalQuotesList.put(symbol, regQuoteList);
        }

        Enumeration<Stock> en = regQuoteList.elements();
        while (en.hasMoreElements()) {
            rQuote = en.nextElement();
            if (rQuote != null) {
                String sOutFrame = rQuote.getFrame(null, iMsgType, Settings.forSattelite, false);
                if (sOutFrame != null && client != null) {
                    client.addToOutBox(sOutFrame);
                }
                sOutFrame = null;
            }
            rQuote = null;
        }
        en = null;
    }

    private void sendOptionListSnapshot(Client client, String key) {
        String sOutFrame = null;

        sOutFrame = optionListStore.get(key);
        if (sOutFrame != null) {
            client.addToOutBox(sOutFrame);
        }
    }

    public void clearOptionStore() {
        optionListStore.clear();
    }

    public String getOptionList(String key) {
        return optionListStore.get(key);
    }

    private void sendRegionalQuotes(int iMsgType, Client client, String symbol, String mktCenter) {
        Stock rQuote;
        Hashtable<String, Stock> regQuoteList = regionalQuotesList.get(symbol);
        if (regQuoteList == null) {
            regQuoteList = new Hashtable<>();
            regionalQuotesList.put(symbol, regQuoteList);
        }

        rQuote = regQuoteList.get(mktCenter);
        if (rQuote != null) {
            String sOutFrame = rQuote.getFrame(null, iMsgType, Settings.forSattelite, false);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
            sOutFrame = null;
        }
        rQuote = null;
    }

    private void sendOHLCHistory(Client client, String sSymbol) {
        byte[] data = null;
        String[] dir;
        com.pelrivo.regional.system.StringBuilder sBuilder;
        if (isRegionalExchange) {
            try {
                dir = new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase()).list();
                synchronized (client) {
                    for (int i = 0; i < dir.length; i++) {
                        String folder = "./zipfiles/ohlcextracts/" + exchange.toLowerCase() + "/" + dir[i];
                        String path = folder + "/" + sSymbol.toUpperCase() + ".zip";
                        data = isWithinFolder(folder, path) ? loadFile(path) : null;
                        if (data != null) {
                            client.writeZip(data.length, data, "ohlchistory for " + exchange + "," + sSymbol + " for " + dir[i], 54, exchange);
                        }
                    }
                    client.writeZip(0, null, "sendOHLCHistory", 54, exchange);
                }
            } catch (Exception e) {
                synchronized (client) {
                    client.writeZip(0, null, "sendOHLCHistory", 54, exchange);
                }
            }
            dir = null;
        } else if (Settings.isAuthenticatingServer || Settings.isRemoteCM) {
            sendIntradayOHLCHistoryFromDB(client, sSymbol);
        } else {
            if (Settings.server == 8) {
                // forward the request to the backlog server
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(client.sClientMessage);
                sBuilder.append(Short.valueOf((short) 7));
                sBuilder.append("\u0002");
                sBuilder.append(client.sSessionID);
                sBuilder.append("\u001c");
                sBuilder.append(Short.valueOf((short) 80));
                sBuilder.append("\u0002");
                sBuilder.append(Byte.valueOf((byte) 37));
                sBuilder.append("\u0019");
                sBuilder.append(exchange);
                sBuilder.append("\u0019");
                sBuilder.append(sSymbol);
                try {
                    if (Settings.isConnectedToSecSCM && MarketDataStore.getSharedInstance().getExchangePath(exchange) != 1) {
                        ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                    } else {
                        ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                    }
                } catch (Exception e) {
                    ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                }
                sBuilder = null;
            }
        }
        data = null;
    }

    private void sendHistory(Client client, String sSymbol) {
        byte[] data = null;
        String[] dir;
        com.pelrivo.regional.system.StringBuilder sBuilder;
        if (isRegionalExchange) {
            try {
                synchronized (client) {
                    dir = new File("./zipfiles/archives/extracts/" + exchange.toLowerCase()).list();
                    if (dir != null) {
                        for (int i = 0; i < dir.length; i++) {
                            String folder = "./zipfiles/archives/extracts/" + exchange.toLowerCase() + "/" + dir[i];
                            String path = folder + "/" + sSymbol.toUpperCase() + ".zip";
                            data = isWithinFolder(folder, path) ? loadFile(path) : null;
                            if (data != null) {
                                client.writeZip(data.length, data, "sendHistory for " + exchange, 52, exchange);
                            }
                            data = null;
                        }
                    }
                    String historyFolder = "./zipfiles/history/extracts/" + exchange.toLowerCase();
                    String historyPath = historyFolder + "/" + sSymbol.toUpperCase() + ".zip";
                    data = isWithinFolder(historyFolder, historyPath) ? loadFile(historyPath) : null;
                    if (data != null) {
                        client.writeZip(data.length, data, "sendHistory for " + exchange, 52, exchange);
                    }
                    data = null;
                    client.writeZip(0, null, "sendHistory", 52, exchange);
                }
            } catch (Exception e) {
                synchronized (client) {
                    client.writeZip(0, null, "sendHistory", 52, exchange);
                }
            }
            dir = null;
        } else if (Settings.isAuthenticatingServer || Settings.isRemoteCM) {
            sendHistoryFromDB(client, sSymbol);
        } else {
            if (Settings.server == 8) {
                // forward the request to the backlog server
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append(client.sClientMessage);
                sBuilder.append(Short.valueOf((short) 7));
                sBuilder.append("\u0002");
                sBuilder.append(client.sSessionID);
                sBuilder.append("\u001c");
                sBuilder.append(Short.valueOf((short) 80));
                sBuilder.append("\u0002");
                sBuilder.append(Byte.valueOf((byte) 36));
                sBuilder.append("\u0019");
                sBuilder.append(exchange);
                sBuilder.append("\u0019");
                sBuilder.append(sSymbol);
                try {
                    if (Settings.isConnectedToSecSCM && MarketDataStore.getSharedInstance().getExchangePath(exchange) != 1) {
                        ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                    } else {
                        ToServer.getBacklogRequestQueue().add(sBuilder.toString());
                    }
                } catch (Exception e) {
                    ToServer.getSecBacklogRequestQueue().add(sBuilder.toString());
                }
                sBuilder = null;
            }
        }
        data = null;
    }

    private static boolean isWithinFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void sendIndex() {
        Index index;
        Index oldIndex;
        String sOutFrame = null;
        Enumeration en = indexList.elements();
        while (en.hasMoreElements()) {
            index = (Index) en.nextElement();
            if (index == null) {
                continue;
            }

            if (index.isUpdated) {
                oldIndex = oldIndexList.get(index.symbol);
                sOutFrame = index.getFrame(4, oldIndex, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(4, exchange, index.symbol, sOutFrame, 0));
                }

                try {
                    oldIndex = (Index) index.clone();
                    oldIndexList.put(index.symbol, oldIndex);
                } catch (Exception e) {
                }

                index.isUpdated = false;
            }
            index = null;
            oldIndex = null;
            sOutFrame = null;
        }
        index = null;
        oldIndex = null;
        en = null;
        sOutFrame = null;
    }

    private void sendInvest() {
        Investor invest;
        Investor oldInvest;
        String sOutFrame = null;
        Enumeration en = investorlist.elements();
        while (en.hasMoreElements()) {
            invest = (Investor) en.nextElement();
            if (invest == null) {
                continue;
            }

            if (invest.isUpdated) {
                oldInvest = oldInvestList.get(invest.investorType);
                sOutFrame = invest.getFrame(oldInvest);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(4, exchange, invest.investorType, sOutFrame, 0));
                }

                try {
                    oldInvest = (Investor) invest.clone();
                    oldInvestList.put(invest.investorType, oldInvest);
                } catch (Exception e) {
                }

                invest.isUpdated = false;
            }
            invest = null;
            oldInvest = null;
            sOutFrame = null;
        }
        invest = null;
        oldInvest = null;
        en = null;
        sOutFrame = null;
    }

    private void sendBoard() {
        Board board;
        Board oldBoard;
        String sOutFrame = null;
        Enumeration en = boardList.elements();
        while (en.hasMoreElements()) {
            board = (Board) en.nextElement();
            if (board == null) {
                continue;
            }

            if (board.isUpdated) {
                oldBoard = oldBoardList.get(board.boardID);
                sOutFrame = board.getFrame(oldBoard);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(135, exchange, board.boardID, sOutFrame, 0));
                }

                try {
                    oldBoard = (Board) board.clone();
                    oldBoardList.put(board.boardID, oldBoard);
                } catch (Exception e) {
                }

                board.isUpdated = false;
            }
            board = null;
            oldBoard = null;
            sOutFrame = null;
        }
        board = null;
        oldBoard = null;
        en = null;
        sOutFrame = null;
    }

    private void sendIndex(Client client) {
        Index index;
        String sOutFrame = null;
        Enumeration en = indexList.elements();
        while (en.hasMoreElements()) {
            index = (Index) en.nextElement();
            if (index == null) {
                continue;
            }
            sOutFrame = index.getFrame(4, null, Settings.forSattelite, false);
            if (sOutFrame != null) {
                client.addToOutBox(sOutFrame);
            }
            index = null;
            sOutFrame = null;
        }
        index = null;
        en = null;
        sOutFrame = null;
    }

    private void sendInvest(Client client) {
        Investor invest;
        String sOutFrame = null;
        Enumeration en = investorlist.elements();
        while (en.hasMoreElements()) {
            invest = (Investor) en.nextElement();
            if (invest == null) {
                continue;
            }

            sOutFrame = invest.getFrame(null);
            if (sOutFrame != null) {
                client.addToOutBox(sOutFrame);
            }

            invest = null;
            sOutFrame = null;
        }
        invest = null;
        en = null;
        sOutFrame = null;
    }

    private void sendBoard(Client client) {
        Board board;
        String sOutFrame = null;
        Enumeration en = boardList.elements();
        while (en.hasMoreElements()) {
            board = (Board) en.nextElement();
            if (board == null) {
                continue;
            }

            sOutFrame = board.getFrame(null);
            if (sOutFrame != null) {
                client.addToOutBox(sOutFrame);
            }

            board = null;
            sOutFrame = null;
        }
        board = null;
        en = null;
        sOutFrame = null;
    }

    // Publishes the changed stock frames to the clients and keeps a copy for the next delta
    private void sendStocks() {
        Stock stock;
        Stock oldStock;
        String sOutFrame = null;
        Enumeration en = stockList.elements();
        while (en.hasMoreElements()) {
            stock = (Stock) en.nextElement();
            if (stock == null) {
                continue;
            }
            stock.setBidAskData(isFullOrderBookBasedExchange);
            if (!stock.exchange.equalsIgnoreCase("DGCX") && stock.noOfAsks == 0 && stock.noOfBids == 0
                    && stock.noOfTrades == 0) {
                continue;
            }

            oldStock = null;
            if (stock.isUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 3, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(3, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isUpdated = false;
            }
            if (stock.isPriceDepthUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 9, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(9, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isPriceDepthUpdated = false;
            }
            if (stock.isPriceDepthOddLotUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 21, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(21, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isPriceDepthOddLotUpdated = false;
            }
            if (stock.isDepthUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 7, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(7, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isDepthUpdated = false;
            }
            if (stock.isPriceDepthOddLotUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 21, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(21, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isPriceDepthOddLotUpdated = false;
            }
            if (stock.isSpecialDepthUpdated) {
                oldStock = oldStockList.get(stock.symbol);
                sOutFrame = stock.getFrame(oldStock, 8, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(8, exchange, stock.symbol, sOutFrame, 0));
                }
                stock.isSpecialDepthUpdated = false;
            }

            try {
                oldStock = (Stock) stock.clone();
                stock.cloneBidAsks(oldStock);
                oldStockList.put(stock.symbol, oldStock);
            } catch (Exception e) {
            }
            stock = null;
            sOutFrame = null;
        }
        stock = null;
        oldStock = null;
        en = null;
        sOutFrame = null;
    }

    /**
     * sends all the stock records of this exchange over the given client
     * as the snapshot
     */
    private void sendStocks(Client client)
    {
        Enumeration en = stockList.elements();
        String sOutFrame;
        Stock stock;
        while(en.hasMoreElements())
        {
            stock = (Stock)en.nextElement();
            if(stock==null)
                continue;
            else {
                // Runs before the count check below, so that check sees the stock as it is after
                // this call.
                stock.setBidAskData(isFullOrderBookBasedExchange);
                if (!stock.exchange.equalsIgnoreCase("DGCX")) {
                    // Outside DGCX, a stock with no bids, asks or trades gets no snapshot frames.
                    // DGCX stocks are always sent.
                    if ((stock.noOfAsks == 0) && (stock.noOfBids == 0) && (stock.noOfTrades == 0)) {
                        // skip stocks with no bids, asks or trades
                        continue;
                    }
                }
            }

            // Snapshot frames go out in the order 3, 9, 21, 7, 8, and each one is skipped when its
            // frame is null.
            sOutFrame = stock.getFrame(null,3,Settings.forSattelite,false);
            if(sOutFrame!=null)
                client.addToOutBox(sOutFrame);
            sOutFrame = stock.getFrame(null,9,Settings.forSattelite,false);
            if(sOutFrame!=null)
                client.addToOutBox(sOutFrame);
            sOutFrame = stock.getFrame(null, 21, Settings.forSattelite, false);
            if (sOutFrame != null)
                client.addToOutBox(sOutFrame);
            sOutFrame = stock.getFrame(null, 7, Settings.forSattelite, false);
            if(sOutFrame!=null)
                client.addToOutBox(sOutFrame);
            sOutFrame = stock.getFrame(null, 8, Settings.forSattelite, false);
            if(sOutFrame!=null)
                client.addToOutBox(sOutFrame);
            stock = null;
            sOutFrame = null;

        }
        stock= null;
        en = null;
        sOutFrame = null;
    }

    /**
     * sends all the records of market which are updated
     */
    public void sendMarket()
    {
        Enumeration en = null;
        Market marketObj= null;
        String sOutFrame = null;
        if(this.market==null)
            return;
        // Nothing goes out until market.isUpdated is set, and the flag is cleared here after one
        // send.
        if(market.isUpdated){
            // The change frame is built against oldMarket before oldMarket is replaced by the
            // clone below. Reversing these steps would compare the market against a copy of
            // itself.
            sOutFrame = market.getFrame(oldMarket,Settings.forSattelite);
            if(sOutFrame!=null) {
                // Message type 5 carries the change frame for this exchange's market. Every market
                // in marketsList is then sent with no baseline as type 20.
                ToClients.getSharedInstance().add(new ClientMessage(5, exchange, null, sOutFrame, 0));
            }
            try {
                // If cloning fails the previous baseline is kept, so the next change frame is
                // built against that older copy.
                oldMarket = (Market) market.clone();
            }
            catch(Exception e) {}
            market.isUpdated = false;
            try {
                en = marketsList.elements();
                while(en.hasMoreElements()) {
                    marketObj = (Market)en.nextElement();
                    if(marketObj==null)
                        continue;

                    sOutFrame = marketObj.getFrame(null, Settings.forSattelite);
                    if(sOutFrame !=null){
                        ToClients.getSharedInstance().add(new ClientMessage(20,exchange,null,sOutFrame,0));
                    }
                    marketObj = null;
                    sOutFrame = null;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        }
        sOutFrame = null;
    }

    /**
     * Sends all the market related records
     */
    private void sendMarket(Client client) {
        Enumeration en = null;
        Market marketObj= null;

        if(market!=null) {
            // Non-regional exchanges stamp the current date on the market before the snapshot, so
            // dateFormatter must be set for them.
            if(!isRegionalExchange)
                market.marketDate = dateFormatter.format(new Date(System.currentTimeMillis()));
            String sOutFrame = market.getFrame(null,Settings.forSattelite);
            if(sOutFrame!=null && client!=null){
                client.addToOutBox(sOutFrame);
            }
        }
        String sOutFrame = null;
        try {
            en = marketsList.elements();
            while(en.hasMoreElements()) {
                marketObj = (Market)en.nextElement();
                if(marketObj ==null)
                    continue;
                sOutFrame = marketObj.getFrame(null,Settings.forSattelite);
                if(sOutFrame!=null && client!=null){
                    client.addToOutBox(sOutFrame);
                }
                marketObj = null;
                sOutFrame = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void sendData(){
        long tCur = System.currentTimeMillis();
        Enumeration en = null;
        // A pending combined trade is flushed once 900 ms pass since lastCombinedTradeUpdateTime.
        // sendCombinedTrades uses 100 ms for the same flush.
        if((tCur-lastCombinedTradeUpdateTime)>=900){
            if(combinedTrade!=null)
                addCombinedTrade(combinedTrade);
            // if its combined trade with 0 values then following line with clear this
            combinedTrade=null;
        }
        // OHLC records pass through two stages timed on lastUpdatedTime: 60000 ms quiet in
        // lastOHLCList, then 900 ms in toSendOHLCList, before addOHLC stores them.
        en = lastOHLCList.elements();
        OHLC ohlc;
        /*
         * Check whether the last OHLC has waited long enough;
         * if so move it to the to-send OHLC list
         */
        while(en.hasMoreElements()){
            ohlc = (OHLC)en.nextElement();
            if(ohlc==null)
                continue;
            if((tCur-ohlc.lastUpdatedTime)>=60000){
                // Hashtable's elements() enumeration is not fail-fast, so removing entries during
                // this walk does not throw; an iterator over values() would throw
                // ConcurrentModificationException here. The entry must be keyed by its own
                // ohlc.symbol for this remove to find it.
                lastOHLCList.remove(ohlc.symbol);
                toSendOHLCList.put(ohlc.symbol,ohlc);
            }
            ohlc = null;
        }
        /*
         * Check whether the to-send OHLC has waited long enough;
         * if so add it to the OHLC list
         */
        en = toSendOHLCList.elements();
        // An entry moved by the loop above has already waited at least 60000 ms, so it also passes
        // this 900 ms check and reaches addOHLC in the same call.
        while(en.hasMoreElements()){
            ohlc = (OHLC)en.nextElement();
            if(ohlc==null)
                continue;
            if((tCur-ohlc.lastUpdatedTime)>=900){
                toSendOHLCList.remove(ohlc.symbol);
                addOHLC(ohlc);
            }
            ohlc = null;
        }
        // Broadcasts run after the OHLC moves, in the order market, stocks, indices, investors,
        // brokers, quotes, VAS events.
        sendMarket();
        sendStocks();
        sendIndex();
        sendInvest();
        sendBroker();
        sendQuote();
        sendVasEvents();

        en = null;
        ohlc = null;
    }

    private void sendStocks(int iMsgType, Client client, String sSymbol){
        String sOutFrame;
        Stock stock;
        // A null or unknown symbol sends nothing. The index, investor, board and option lookups
        // below behave the same way.
        if(sSymbol!=null) {
            stock = stockList.get(sSymbol);
            if (stock == null) {
                return;
            }
            sOutFrame = stock.getFrame(null, iMsgType, Settings.forSattelite, false);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        stock = null;
        sOutFrame = null;
    }

    private void sendIndex(Client client,String sSymbol, int iMsgType){
        Index index;
        String sOutFrame;
        if(sSymbol!=null) {
            index = indexList.get(sSymbol);
            if (index == null) {
                return;
            }
            sOutFrame = index.getFrame(iMsgType, null, Settings.forSattelite,false);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        index = null;
        sOutFrame = null;
    }

    private void sendInvest(Client client, String sSymbol, int iMsgType){
        Investor invest;
        String sOutFrame;
        if(sSymbol!=null) {
            invest = investorlist.get(sSymbol);
            if (invest == null) {
                return;
            }
            sOutFrame = invest.getFrame(null);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        invest = null;
        sOutFrame = null;
    }

    private void sendBoard(Client client, String sSymbol, int iMsgType){
       Board board;
       String sOutFrame;
       if(sSymbol!=null) {
           board = boardList.get(sSymbol);
           if(board == null) {
               return;
           }
           sOutFrame = board.getFrame(null);
           if (sOutFrame != null && client != null) {
               client.addToOutBox(sOutFrame);
           }
       }
       board = null;
       sOutFrame = null;
    }

    private void sendOption(Client client, String sSymbol) {
        if(sSymbol!=null) {
            Option option = optionList.get(sSymbol);
            if(option == null)
                return;
            String sOutFrame = option.getFrame(null, Settings.forSattelite,false);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        Option option = null;
        String sOutFrame = null;
    }

    private void sendOHLC(Client client,String sSymbol,String reqestInstType){
        // Non-regional exchanges read intraday OHLC from the database, and only on an
        // authenticating server or remote CM. Otherwise nothing is sent.
        if(!(isRegionalExchange)){
            if(Settings.isAuthenticatingServer||Settings.isRemoteCM){
                 sendIntradayOHLCFromDB(client,sSymbol,reqestInstType);
            }
        }
        else{
        ArrayList OHLCs;
        OHLC ohlc;
        String sOutFrame;
        if(sSymbol!=null) {
            OHLCs = OHLCList.get(sSymbol);
            if (null == OHLCs) {
                return;
            }
            // Every stored OHLC record for the symbol is sent, in list order.
            for (int i = 0; i < OHLCs.size(); i++) {
                ohlc = (OHLC) OHLCs.get(i);
                sOutFrame = ohlc.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null && client != null) {
                    client.addToOutBox(sOutFrame);
                }
                sOutFrame = null;
                ohlc = null;
            }
        }
        ohlc = null;
        sOutFrame = null;
        OHLCs = null;
       }
    }

    private void sendTrades(Client client,String sSymbol){
        // Only client types 3 and 9 get the trade snapshot.
        if(client.getClientType() !=3 && client.getClientType() !=9)
            return;
        ArrayList trades;
        Trade trade;
        String sOutFrame;
        if(sSymbol!=null) {
            trades = tradeList.get(sSymbol);
            if (null == trades) {
                return;
            }
            // Only the latest trade, at the end of the list, is sent, so the list must hold at
            // least one trade.
            trade = (Trade) trades.get(trades.size() - 1);
            sOutFrame = trade.getFrame(10, null, Settings.forSattelite);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        trade = null;
        sOutFrame = null;
        trades = null;
    }

    private void sendCombinedTrades(Client client,String sSymbol){
        ArrayList trades;
        Trade trade;
        String sOutFrame;
        if(sSymbol!=null) {
            trades = combinedTradeList.get(sSymbol);
            if (null == trades) {
                return;
            }
            // Only the latest combined trade is sent, as frame type 2, so the list must hold at
            // least one trade.
            trade = (Trade) trades.get(trades.size() - 1);
            sOutFrame = trade.getFrame(2, null, Settings.forSattelite);
            if (sOutFrame != null && client != null) {
                client.addToOutBox(sOutFrame);
            }
        }
        trade = null;
        sOutFrame = null;
        trades = null;
    }

    public void sendCombinedTrades(){
        long now = System.currentTimeMillis();

        // combinedTrade is cleared whenever the 100 ms have passed, whether or not there was one
        // to flush.
        if((now-lastCombinedTradeUpdateTime) >= 100){
            if(combinedTrade!=null){
                addCombinedTrade(combinedTrade);
            }
            // if its combined trade with 0 values then following line with clear this
            combinedTrade=null;
        }
    }

    private void sendBroker(){
        Enumeration en = null;
        Broker brokerObj= null;
        String sOutFrame = null;

        if(brokerList==null){
            return;
        }
        try {
            en = brokerList.elements();
            while(en.hasMoreElements()) {
                brokerObj = (Broker)en.nextElement();
                if(brokerObj==null)
                    continue;

                sOutFrame = brokerObj.getFrame(null, Settings.forSattelite,-1);
                if(sOutFrame !=null){
                    // Each broker goes out as message type 100, keyed by its symbol.
                    ToClients.getSharedInstance().add(new ClientMessage(100,exchange,brokerObj.symbol,sOutFrame,0));
                }
                brokerObj = null;
                sOutFrame = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        sOutFrame = null;
    }

    private void sendQuote(){
        Enumeration en = null;
        CurrencyPair currencyPair= null;
        String sOutFrame = null;
        List<FORXQuote> quoteList;
        if(currencyPairList==null){
            return;
        }
        try {
            en = currencyPairList.elements();
            while(en.hasMoreElements()) {
                currencyPair = (CurrencyPair)en.nextElement();
                if(currencyPair==null)
                    continue;
                quoteList = currencyPair.getAllFORXQuote();
                if (quoteList != null) {
                    for (int i = 0; i < quoteList.size(); i++) {
                        FORXQuote quote = quoteList.get(i);
                        // Broadcast quotes use frame type 106 and go out as message type 3. Only
                        // ordinary quotes pass the extra null and 14 arguments; best quotes do
                        // not.
                        sOutFrame = quote.getFrame(null, 106);
                        if (sOutFrame != null) {
                            ToClients.getSharedInstance().add(new ClientMessage(3, exchange,quote.currencyPair, sOutFrame, 0, null, 14));
                        }
                        quote = null;
                    }
                }
                List<BestFORXQuote> bestQuoteList = currencyPair.getAllBestFORXQuote();
                if (bestQuoteList != null) {
                    for (int i = 0; i < bestQuoteList.size(); i++) {
                        BestFORXQuote quote = bestQuoteList.get(i);
                        sOutFrame = quote.getFrame(null, 106);
                        if (sOutFrame != null) {
                            ToClients.getSharedInstance().add(new ClientMessage(3, exchange, quote.currencyPair, sOutFrame, 0));
                        }
                        quote = null;
                    }
                }
                currencyPair = null;
                sOutFrame = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        currencyPair = null;
        sOutFrame = null;
    }

    private void sendQuote(Client client){
        Enumeration en = currencyPairList.elements();
        CurrencyPair currencyPair;
        String sOutFrame;
        FORXQuote quote;
        List<FORXQuote> quoteList;
        BestFORXQuote bestFORXQuote;
        List<BestFORXQuote> bestQuoteList;
        while(en.hasMoreElements()){
            currencyPair = (CurrencyPair)en.nextElement();
            if(currencyPair==null)
                continue;
            quoteList = currencyPair.getAllFORXQuote();
            if (quoteList != null) {
                  for (int i = 0; i < quoteList.size(); i++) {
                      quote = quoteList.get(i);
                      // Snapshot quotes use frame type 3, where the periodic broadcast uses 106.
                      sOutFrame = quote.getFrame(null, 3);
                      if (sOutFrame != null) {
                          client.addToOutBox(sOutFrame);
                      }
                      quote = null;
                  }
            }
            bestQuoteList = currencyPair.getAllBestFORXQuote();
            if (bestQuoteList != null) {
                  for (int i = 0; i < bestQuoteList.size(); i++) {
                        bestFORXQuote = bestQuoteList.get(i);
                      sOutFrame = bestFORXQuote.getFrame(null, 3);
                      if (sOutFrame != null) {
                          client.addToOutBox(sOutFrame);
                      }
                        bestFORXQuote = null;
                  }
            }
            currencyPair = null;
            sOutFrame = null;
        }
        currencyPair = null;
        en = null;
        sOutFrame = null;
    }

    private void sendQuote(int iMsgType, Client client,String currencyPairValue){
        CurrencyPair currencyPair= null;
        String sOutFrame = null;
        List<FORXQuote> quoteList=new ArrayList<>();
        if(currencyPairList==null){
            return;
        }
        try {
            // Hashtable rejects a null key, so a null pair name throws here. The catch below logs
            // it and nothing is sent.
            currencyPair = currencyPairList.get(currencyPairValue);
            if(currencyPair==null)
                return;

            quoteList = currencyPair.getAllFORXQuote();
            for(int i=0;i<quoteList.size();i++){
                FORXQuote quote = quoteList.get(i);
                if(quote == null)
                    continue;
                else{
                    sOutFrame = quote.getFrame(null, iMsgType);
                    if(sOutFrame !=null){
                        client.addToOutBox(sOutFrame);
                    }
                    quote = null;
                    sOutFrame = null;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        currencyPair = null;
        sOutFrame = null;
    }

    /**
     * Re sort the broker info and return the top brokers (batch size from settings) by given message type
     * @param iMtype message type
     * @return the concatenated broker frames, or an empty string
     */
    public String sendTopBrokerInfo(int iMtype) {
        try {
            String sOutFrame = "";
            boolean updatedSummary=false;
            // Sorting works on a copy, so the order of brokerList itself never changes.
            ArrayList<Broker> brokersList = new ArrayList<Broker>(brokerList.values());
            try{
                switch(iMtype){
                    case  4:
                        // Descending by volume. Collections.sort is stable, so ties keep their
                        // relative order.
                        Collections.sort(brokersList, new Comparator<Broker>()
                        {
                            public int compare(Broker o1, Broker o2)
                            {
                                if(o1.volume<o2.volume)
                                    return 1;
                                else if(o1.volume>o2.volume)
                                    return -1;
                                else
                                    return 0;
                            }
                        });
                        break;
                    case  5:
                        // Descending by frequency.
                        Collections.sort(brokersList, new Comparator<Broker>()
                        {
                            public int compare(Broker o1, Broker o2)
                            {
                                if(o1.frequency<o2.frequency)
                                    return 1;
                                else if(o1.frequency>o2.frequency)
                                    return -1;
                                else
                                    return 0;
                            }
                        });
                        break;
                    case  6:
                        // Descending by turnover.
                        Collections.sort(brokersList, new Comparator<Broker>()
                        {
                            public int compare(Broker o1, Broker o2)
                            {
                                if(o1.turnover<o2.turnover)
                                    return 1;
                                else if(o1.turnover>o2.turnover)
                                    return -1;
                                else
                                    return 0;
                            }
                        });
                        break;
                    // Types other than 4, 5 and 6 leave the list unsorted and the result empty.
                    default:
                       updatedSummary=true;
                        break;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // The batch is all or nothing. With a batch size of 10 and only 7 brokers the result
            // is an empty string, not the 7 brokers.
            if(!updatedSummary && Settings.TOP_BROKER_DATA_BATCH_SIZE<=brokersList.size())
            for(int i=0;i<Settings.TOP_BROKER_DATA_BATCH_SIZE;i++){
                // Each frame is built against a fresh Broker rather than an earlier state of the
                // same broker.
                Broker broker = brokersList.get(i);
                if(broker!=null)
                sOutFrame = sOutFrame + broker.getFrame(new Broker(),false,iMtype);
            }
            return sOutFrame;
        }
        catch(Exception e){
            e.printStackTrace();
            LogManager.addToServerLog("<SendBrokerInfo> = "+e);
            return "";
        }
    }

    private void sendVasEvents() {
        Enumeration<VasEvent> vasEvents = vasEventList.elements();
        VasEvent vasEvent;
        String sOutFrame = null;

        while (vasEvents.hasMoreElements()) {
            vasEvent = vasEvents.nextElement();
            if (vasEvent == null)
                continue;
            sOutFrame = vasEvent.getFrame(null);
            if (sOutFrame != null) {
                // All VAS events are rebroadcast on every call, as message type 107.
                ToClients.getSharedInstance().add(new ClientMessage(107, exchange, vasEvent.symbol, sOutFrame, 0));
            }
            vasEvent = null;
            sOutFrame = null;
        }
    }

    private void sendVasEvents(Client client) {
        sendVasEvents(client, null);
    }

    /**
     * Sends every event whose eventId is at least the given id.
     */
    private void sendVasEvents(Client client, String eventIdValue){
        Enumeration<VasEvent> vasEvents = vasEventList.elements();
        int eventId=0;
        VasEvent vasEvent;
        String sOutFrame = null;
        try {
            // A null or non-numeric id leaves eventId at 0, so every event with a non-negative id
            // is sent. A value of "5" sends ids 5 and up.
            eventId=Integer.parseInt(eventIdValue);
        } catch (NumberFormatException e) {
        }
        while (vasEvents.hasMoreElements()) {
            vasEvent = vasEvents.nextElement();
            if (vasEvent == null ||(vasEvent.eventId<eventId))
                continue;
            sOutFrame = vasEvent.getFrame(null);
            if (sOutFrame != null && client!=null) {
                client.addToOutBox(sOutFrame);
            }
            vasEvent = null;
            sOutFrame = null;
        }
    }

    public String getCashFlowInfo(String symbol) {
        try {
            com.pelrivo.regional.system.StringBuilder sOutFrame = null;
            Stock stock = stockList.get(symbol);
            Object[] keys = null;
            CashInOut cashInOut = null;
            try{
                // If the stock is missing or its map is empty, sOutFrame stays null; toString
                // below then throws and the outer catch returns an empty string.
                keys = stock.cashFlowMap.keySet().toArray();
                if (keys.length > 0) {
                    System.out.println(symbol + " stock.cashFlowMap.keySet().size() = " + stock.cashFlowMap.keySet().size());
                    // Keys must be mutually comparable for Arrays.sort; a failure here is
                    // swallowed by the inner catch.
                    Arrays.sort(keys);
                    sOutFrame = new com.pelrivo.regional.system.StringBuilder();
                    sOutFrame.append("\u0019");
                    System.out.println("out keys = " + keys[0]);
                    for (int i = 1; i < keys.length; i++) {
                        cashInOut = stock.cashFlowMap.get(keys[i]);
                        sOutFrame.append(",").append(keys[i]);
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashInNoOfOrders));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashInVolume));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashInTurnover));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashOutNoOfOrders));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashOutVolume));
                        sOutFrame.append(",").append(Constants.get128String(cashInOut.cashOutTurnover));
                        if (i == keys.length - 1) {
                            sOutFrame.append("\n");
                        } else {
                            sOutFrame.append("\u0018");
                        }
                    }
                }
            }
            catch(Exception e){}
            stock = null;
            return sOutFrame.toString();
        }
        catch(Exception e){
            e.printStackTrace();
            LogManager.addToServerLog("<getCashFlowInfo> = "+e);
            return "";
        }
    }

	/**
	 * Sends the full snapshot of all markets, stocks, indices, investors and boards to the clients
	 */
	public void sendFullSnapshot() {
		String sOutFrame = null;
		Stock stock = null;
		Index index = null;
		Investor invest = null;
		Market marketObj = null;
		Board boardObj = null;
		Enumeration en = null;

		// A null main market is skipped here. Its isUpdated flag is cleared so the next update
		// pass does not send it again.
		if (market != null) {
			sOutFrame = market.getFrame(null, Settings.forSattelite);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(5, exchange, null, sOutFrame, 0));
			}

			market.isUpdated = false;
		}
		sOutFrame = null;

        // Markets and boards each get their own try, so an exception there is printed and the
        // stock, index and investor frames still go out.
        try
        {
            en = marketsList.elements();
            while (en.hasMoreElements())
            {
                marketObj = (Market) en.nextElement();
                if (marketObj == null)
                {
                    continue;
                }

                sOutFrame = marketObj.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null)
                {
                    ToClients.getSharedInstance().add(new ClientMessage(20, exchange, null, sOutFrame, 0));
                }

                marketObj = null;
                sOutFrame = null;
            }
            marketObj = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		en = stockList.elements();
		while (en.hasMoreElements()) {
			stock = (Stock) en.nextElement();
			if (stock == null) {
				continue;
			}

			stock.setBidAskData(isFullOrderBookBasedExchange);

			// Stocks without any activity are skipped, except for DGCX
			if (!stock.exchange.equalsIgnoreCase("DGCX")) {
				// Skipped stocks keep their update flags set, so their changes go out on a later
				// pass once any bid, ask or trade count becomes non-zero.
				if (stock.noOfAsks == 0 && stock.noOfBids == 0 && stock.noOfTrades == 0) {
					continue;
				}
			}

			// Because && short-circuits, market is read only for ASE stocks. For those, market
			// status 3 fills the close fields before the equity frame is built.
			if (stock.exchange.equalsIgnoreCase("ASE") && (market.marketStatus == 3)) {
				stock.setTodaysCloseData();
			}

			// Each frame is followed by clearing its own flag, even when getFrame returns null, so
			// every stock sent here is left marked as up to date. The codes are 3 equity, 9 price
			// depth, 21 odd-lot price depth, 7 depth by order and 8 special order depth.
			sOutFrame = stock.getFrame(null, 3, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(3, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isUpdated = false;

			sOutFrame = stock.getFrame(null, 9, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(9, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isPriceDepthUpdated = false;

			sOutFrame = stock.getFrame(null, 21, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(21, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isPriceDepthOddLotUpdated = false;

			sOutFrame = stock.getFrame(null, 7, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(7, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isDepthUpdated = false;

			sOutFrame = stock.getFrame(null, 8, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(8, exchange, stock.symbol, sOutFrame, 0));
			}
			stock.isSpecialDepthUpdated = false;


			stock = null;
			sOutFrame = null;
		}
		stock = null;
		en = null;
		sOutFrame = null;

		en = indexList.elements();
		while (en.hasMoreElements()) {
			index = (Index) en.nextElement();
			if (index == null) {
				continue;
			}

			sOutFrame = index.getFrame(4, null, Settings.forSattelite, false);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(4, exchange, index.symbol, sOutFrame, 0));
			}
			index.isUpdated = false;

			index = null;
			sOutFrame = null;
		}
		index = null;
		en = null;
		sOutFrame = null;

		en = investorlist.elements();
		while (en.hasMoreElements()) {
			invest = (Investor) en.nextElement();
			if (invest == null) {
				continue;
			}

			sOutFrame = invest.getFrame(null);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(22, exchange, invest.investorType, sOutFrame, 0));
			}
			invest.isUpdated = false;

			invest = null;
			sOutFrame = null;
		}
		invest = null;
		en = null;
		sOutFrame = null;

        invest = null;
        index = null;
        en = null;
        sOutFrame = null;
        stock = null;

        try
        {
            en = boardList.elements();
            while (en.hasMoreElements())
            {
                boardObj = (Board) en.nextElement();
                if (boardObj == null)
                {
                    continue;
                }

                sOutFrame = boardObj.getFrame(null);
                if (sOutFrame != null)
                {
                    ToClients.getSharedInstance().add(new ClientMessage(135, exchange, null, sOutFrame, 0));
                }

                boardObj = null;
                sOutFrame = null;
            }
            boardObj = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

	}

	/**
	 * Sends only the updated markets, stocks, indices, investors and boards to the clients
	 */
	public void sendUpdatedSnapshot() {
		String sOutFrame = null;
		Stock stock = null;
		Index index = null;
		Investor invest = null;
		Board board = null;
		Market marketObj = null;
		Enumeration en = null;

		// Only a market flagged as updated is sent, and the flag is then cleared.
		if (market != null && market.isUpdated) {
			sOutFrame = market.getFrame(null, Settings.forSattelite);
			if (sOutFrame != null) {
				ToClients.getSharedInstance().add(new ClientMessage(5, exchange, null, sOutFrame, 0));
			}

			market.isUpdated = false;
		}
		sOutFrame = null;

        try
        {
            // Unlike the other lists, every entry in marketsList is sent on each call; no update
            // flag is checked.
            en = marketsList.elements();
            while (en.hasMoreElements())
            {
                marketObj = (Market) en.nextElement();
                if (marketObj == null)
                {
                    continue;
                }

                sOutFrame = marketObj.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null)
                {
                    ToClients.getSharedInstance().add(new ClientMessage(20, exchange, null, sOutFrame, 0));
                }

                marketObj = null;
                sOutFrame = null;
            }
            marketObj = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		en = stockList.elements();
		while (en.hasMoreElements()) {
			stock = (Stock) en.nextElement();
			if (stock == null) {
				continue;
			}

			stock.setBidAskData(isFullOrderBookBasedExchange);

			// Stocks without any activity are skipped, except for DGCX
			if (!stock.exchange.equalsIgnoreCase("DGCX")) {
				if (stock.noOfAsks == 0 && stock.noOfBids == 0 && stock.noOfTrades == 0) {
					continue;
				}
			}

			// Each frame type is gated and cleared by its own flag, so a change to one book does
			// not resend the others.
			if (stock.isUpdated) {
				sOutFrame = stock.getFrame(null, 3, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(3, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isUpdated = false;
			}

			if (stock.isPriceDepthUpdated) {
				sOutFrame = stock.getFrame(null, 9, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(9, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isPriceDepthUpdated = false;
			}

			if (stock.isPriceDepthOddLotUpdated) {
				sOutFrame = stock.getFrame(null, 21, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(21, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isPriceDepthOddLotUpdated = false;
			}

			if (stock.isDepthUpdated) {
				sOutFrame = stock.getFrame(null, 7, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(7, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isDepthUpdated = false;
			}

			if (stock.isSpecialDepthUpdated) {
				sOutFrame = stock.getFrame(null, 8, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(8, exchange, stock.symbol, sOutFrame, 0));
				}
				stock.isSpecialDepthUpdated = false;
			}

			stock = null;
			sOutFrame = null;
		}
		stock = null;
		en = null;
		sOutFrame = null;

		en = indexList.elements();
		while (en.hasMoreElements()) {
			index = (Index) en.nextElement();
			if (index == null) {
				continue;
			}

			if (index.isUpdated) {
				sOutFrame = index.getFrame(4, null, Settings.forSattelite, false);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(4, exchange, index.symbol, sOutFrame, 0));
				}
				index.isUpdated = false;
			}

			index = null;
			sOutFrame = null;
		}

		en = investorlist.elements();
		while (en.hasMoreElements()) {
			invest = (Investor) en.nextElement();
			if (invest == null) {
				continue;
			}

			if (invest.isUpdated) {
				sOutFrame = invest.getFrame(null);
				if (sOutFrame != null) {
					ToClients.getSharedInstance().add(new ClientMessage(22, exchange, invest.investorType, sOutFrame, 0));
				}
				invest.isUpdated = false;
			}
			invest = null;
			sOutFrame = null;
		}
		invest = null;
		en = null;
		sOutFrame = null;

        // This board loop has no try around it, unlike the one in sendFullSnapshot, so an
        // exception here reaches the caller. Boards are keyed by boardID here, while the full
        // snapshot sends them with a null key.
        en = boardList.elements();
        while (en.hasMoreElements())
        {
            board = (Board) en.nextElement();
            if (board == null)
            {
                continue;
            }

            if (board.isUpdated)
            {
                sOutFrame = board.getFrame(null);
                if (sOutFrame != null)
                {
                    ToClients.getSharedInstance().add(new ClientMessage(135, exchange, board.boardID, sOutFrame, 0));
                }
                board.isUpdated = false;
            }

            board = null;
            sOutFrame = null;
        }
		board = null;
		en = null;
		index = null;
		invest = null;
		en = null;
		sOutFrame = null;
		stock = null;
	}


	/**
	 * Writes an entry to data base based on the message received
	 * 
	 * @param iMsgType
	 * @param obj
	 */
	private void writeToDB(int iMsgType, Object obj) {
		// Unknown types fall through and do nothing. Any exception is discarded without a trace,
		// including a ClassCastException when obj does not match iMsgType.
		try {
			switch (iMsgType) {
			case 3: // Equity
				writeEquityToDB((Stock) obj);
				break;
			case 4: // Index
				writeIndexToDB((Index) obj);
				break;
			case 5: // Exchange details
				writeExchangeDetailsToDB((Market) obj);
				break;
			case 6: // OHLC
				writeOHLCToDB((OHLC) obj);
				break;
			case 7://market order
				writeDepthByOrderToDB((Stock) obj);
				break;
			case 8://market order special
				writeDepthBySpecialOrderToDB((Stock) obj);
				break;
			case 9://level 2
				writeDepthByPriceToDB((Stock) obj);
				break;
			case 10://trades
				writeTradeToDB((Trade) obj);
				break;
			case 2://combine trades
				writeCombinedTradeToDB((Trade) obj);
				break;
			case 20://market stats
				writeMarketToDB((Market) obj);
				break;
			case 22://investors
				writeInvestToDB((Investor) obj);
				break;
            case 135://Board
                writeBoardToDB((Board) obj);
                break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stores a TDWL announcement that carries a URL
	 * 
	 * @param ann
	 */
	private void writeAnnouncementToDB(Announcement ann) {
        CallableStatement call = null;
        DBConnector dbConnector;

        // Announcements are written only at REMOTE_DBMGR_LEVEL_4, and only for TDWL announcements
        // that carry a URL. Anything else returns without touching the database.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) {
            return;
        }

		if (ann.exchange.equalsIgnoreCase("TDWL")) {
            if (ann.url != null) {
                dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
                try {
                    // This choice follows Settings.isOracleDriver, while the depth writers follow
                    // Settings.isOraclePriceDB. Both procedures take symbol, url, language and
                    // headline in that order.
                    if (Settings.isOracleDriver) {
                        call = dbConnector.getCallableStatement("{call SP_ANN_SAMA_INS_FROM_FEED(?,?,?,?)}");
                    } else {
                        call = dbConnector.getCallableStatement("{call ANN_SAMA_INSERT_FROM_FEED(?,?,?,?)}");
                    }

                    call.setString(1, ann.symbol);
                    call.setString(2, ann.url);
                    call.setString(3, ann.language);
                    call.setString(4, ann.headLine);
                    call.execute();
                    call.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (call != null) {
                            call.close();
                            call = null;
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    dbConnector = null;
                }
            }
		}
	}

	/**
	 * Stores an insider trade announcement
	 * 
	 * @param ann
	 */
	private void writeInsiderTradesToDB(Announcement ann) {
        CallableStatement  call;
        DBConnector dbConnector;

        // Unlike the depth and announcement writers, this one and writeInvestToDB run whatever
        // Settings.currentDBUpdateOption is.
        dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

		try {
			call = dbConnector.getCallableStatement("{call ESP_INSERT_INSIDER_TRADES(?,?,?,?,?,?,?)}");

			call.setString(1, ann.exchange);
			call.setString(2, ann.symbol);
			call.setString(3, ann.language);
			// Parameters 4 and 5 both receive the headline converted by UnicodeToNative.
			call.setString(4, UnicodeToNative.getNativeString(ann.headLine));
            call.setString(5, UnicodeToNative.getNativeString(ann.headLine));
			call.setString(6, ann.refCode);
            // The stored time is the moment of writing, not a time carried by the announcement.
            call.setTimestamp(7, new Timestamp(new Date().getTime()));

			call.execute();
            call.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        dbConnector = null;
        call = null;
	}

	/**
	 * Stores the top 5 price levels of bids and asks
	 * 
	 * @param stock
	 */
	private void writeDepthByPriceToDB(Stock stock) {
        DBConnector dbConnector;
        CallableStatement call = null;

        // Depth is stored only at REMOTE_DBMGR_LEVEL_4; otherwise nothing is written.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) {
            return;
        }

        dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

        int decimalCorrFactor = stock.decimalCorrFactor;
        Object[] depthArray;

        try {
            BidAsk dlInfo;

            if (Settings.isOraclePriceDB) {
                call = dbConnector.getCallableStatement("{call SP_INS_UPD_MKT_DEPTH_MBP(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_MARKET_DEPTH_MBP(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            }

            // Parameter layout is 1 exchange and 2 symbol, then bids in slots 3-17 and asks in
            // 18-32, with three slots per level for price, quantity and splits. For example, bid
            // level i=2 uses 9, 10 and 11, and ask level i=0 uses 18, 19 and 20, for 32
            // placeholders in total.
            call.setString(1, exchange);
            call.setString(2, stock.symbol);

            // For bids
            depthArray = stock.pricebids.toArray();
            // With fewer than five levels, depthArray[i] throws ArrayIndexOutOfBoundsException.
            // That is caught and the missing level is written as zeros, so every placeholder is
            // bound.
            for (int i = 0; i < 5; i++) {
                try {
                    dlInfo = (BidAsk) (depthArray[i]);
                } catch (Exception e) {
                    dlInfo = null;
                }

                if (dlInfo != null) {
                    call.setDouble((3 + (i * 3)), (double) ((dlInfo.price) / decimalCorrFactor));
                    call.setLong((3 + (i * 3) + 1), (long) (dlInfo.quantity));
                    call.setInt((3 + (i * 3) + 2), (int) (dlInfo.splits));
                } else {
                    call.setDouble((3 + (i * 3)), (double) (0.0));
                    call.setLong((3 + (i * 3) + 1), (long) (0L));
                    call.setInt((3 + (i * 3) + 2), (int) (0));
                }
            }

            // For asks
            depthArray = stock.priceasks.toArray();
            for (int i = 0; i < 5; i++) {
                try {
                    dlInfo = (BidAsk) (depthArray[i]);
                } catch (Exception e) {
                    dlInfo = null;
                }

                if (dlInfo != null) {
                    call.setDouble((18 + (i * 3)), (double) ((dlInfo.price) / decimalCorrFactor));
                    call.setLong((18 + (i * 3) + 1), (long) (dlInfo.quantity));
                    call.setInt((18 + (i * 3) + 2), (int) (dlInfo.splits));
                } else {
                    call.setDouble((18 + (i * 3)), (double) (0.0));
                    call.setLong((18 + (i * 3) + 1), (long) (0L));
                    call.setInt((18 + (i * 3) + 2), (int) (0));
                }
            }

            call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors on close are ignored; errors from execute are printed above.
            try {
                if (call != null) {
                    call.close();
                }
            } catch (SQLException se) {
            }
            dbConnector = null;
            call = null;
        }
        BidAsk dlInfo = null;
        depthArray = null;
    }

	/**
	 * Stores the top 10 orders of bids and asks
	 * 
	 * @param stock
	 */
	private void writeDepthByOrderToDB(Stock stock) {
        DBConnector dbConnector;
        CallableStatement call = null;

        // Depth is stored only at REMOTE_DBMGR_LEVEL_4; otherwise nothing is written.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) {
            return;
        }

        dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

        Object[] depthArray;

        try {
            BidAsk dlInfo;

            int decimalCorrFactor = stock.decimalCorrFactor;

            if (Settings.isOraclePriceDB) {
                call = dbConnector.getCallableStatement("{call SP_INS_UPD_MKT_DEPTH_MBO(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            } else {
                call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_MARKET_DEPTH_MBO(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            }

            // Parameter layout is 1 exchange and 2 symbol, then bids in slots 3-22 and asks in
            // 23-42, with two slots per order for price and quantity. For example, bid i=9 uses 21
            // and 22, and ask i=0 uses 23 and 24, for 42 placeholders in total.
            call.setString(1, exchange);
            call.setString(2, stock.symbol);

            // For bids
            depthArray = stock.bids.toArray();
            // With fewer than ten orders, the out-of-range index is caught and the missing orders
            // are written as zeros.
            for (int i = 0; i < 10; i++) {
                try {
                    dlInfo = (BidAsk) (depthArray[i]);
                } catch (Exception e) {
                    dlInfo = null;
                }

                if (dlInfo != null) {
                    call.setDouble((3 + (i * 2)), (double) ((dlInfo.price) / decimalCorrFactor));
                    call.setLong((3 + (i * 2) + 1), (long) (dlInfo.quantity));
                } else {
                    call.setDouble((3 + (i * 2)), (double) (0.0));
                    call.setLong((3 + (i * 2) + 1), (long) (0L));
                }
            }

            // For asks
            depthArray = stock.asks.toArray();
            for (int i = 0; i < 10; i++) {
                try {
                    dlInfo = (BidAsk) (depthArray[i]);
                } catch (Exception e) {
                    dlInfo = null;
                }

                if (dlInfo != null) {
                    call.setDouble((23 + (i * 2)), (double) ((dlInfo.price) / decimalCorrFactor));
                    call.setLong((23 + (i * 2) + 1), (long) (dlInfo.quantity));
                } else {
                    call.setDouble((23 + (i * 2)), (double) (0.0));
                    call.setLong((23 + (i * 2) + 1), (long) (0L));
                }
            }

            call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (call != null) {
                    call.close();
                }
            } catch (SQLException se) {
            }
            dbConnector = null;
            call = null;
        }
        BidAsk dlInfo = null;
        depthArray = null;
    }

	/**
	 * Stores investor statistics, negative values are written as zero
	 * 
	 * @param invest
	 */
	private void writeInvestToDB(Investor invest) {
        CallableStatement call;
        DBConnector dbConnector;

        dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

		try {
			call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_INVESTORS(?,?,?,?,?,?,?,?,?)}");

			call.setString(1, invest.exchange);
			call.setString(2, invest.investorType);
			// Buy and sell values and the three percentages are stored as 0 when negative, but
			// netValue is passed as it is and may be below zero.
			if (invest.buyValue < 0) {
				call.setDouble(3, 0);
			} else {
				call.setDouble(3, invest.buyValue);
			}
			if (invest.sellValue < 0) {
				call.setDouble(4, 0);
			} else {
				call.setDouble(4, invest.sellValue);
			}
			call.setDouble(5, invest.netValue);
			if (invest.buyPerc < 0) {
				call.setDouble(6, 0);
			} else {
				call.setDouble(6, invest.buyPerc);
			}
            if (invest.sellPerc < 0) {
				call.setDouble(7, 0);
			} else {
				call.setDouble(7, invest.sellPerc);
			}
            if (invest.totPerc < 0) {
				call.setDouble(8, 0);
			} else {
				call.setDouble(8, invest.totPerc);
			}
            // The time comes from getTradeTime, combining market.marketDate with the investor's
            // updateDateTime. If market is null, the NullPointerException is printed and no row is
            // written.
            call.setTimestamp(9, new Timestamp(getTradeTime(market.marketDate, invest.updateDateTime)));

			call.execute();
            call.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

        dbConnector = null;
        call = null;
	}


    /*
     * Writes the boards summary to the database
     */
    private void writeBoardToDB(Board board){
        // A null board is skipped silently.
        if (board == null)
            return;

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;

        try {
            // Nine parameters are bound in order: exchange, board ID, ups, downs, unchanged,
            // volume, turnover, trades and symbols traded.
            call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_BOARDS_SUMMARY(?,?,?,?,?,?,?,?,?)}");
            call.setString(1, exchange);
            call.setString(2, board.boardID);
            call.setInt(3, board.noOfUps);
            call.setInt(4, board.noOfDown);
            call.setInt(5, board.noOfNoChange);
            call.setLong(6, board.volume);
            call.setDouble(7, board.turnover);
            call.setLong(8, board.noOfTrades);
            call.setLong(9, board.symbolsTraded);
            call.execute();
        } catch (Exception e) {
            // Failures are only printed, so a failed write never reaches the caller.
            e.printStackTrace();
        }
        dbConnector= null;
        call = null;
    }

    /*
     * Writes the market depth data to database
     */
    private void writeDepthBySpecialOrderToDB(Stock stock){
        // Market depth is written only at REMOTE_DBMGR_LEVEL_4.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) return;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        BidAsk bidask = null;
        Object[] depthArray = null;

        try {
            int decimalCorrFactor = stock.decimalCorrFactor;
            // Oracle and non-Oracle databases expose the same depth procedure under different
            // names with the same 42-parameter layout.
            if(Settings.isOraclePriceDB){
                call = dbConnector.getCallableStatement("{call SP_INS_UPD_MKT_DEPTH_MBPS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            }else{
                call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_MARKET_DEPTH_MBPS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            }
            call.setString(1, exchange);
            call.setString(2, stock.symbol);
            /////////////////////// SPECIAL ORDER BOOK DATA ///////////////////////////
            depthArray = stock.spbids.toArray();
            // Bid levels fill parameters 3 to 22 as price/quantity pairs at 3+2i and 4+2i, so
            // level 0 uses 3 and 4 and level 9 uses 21 and 22. The procedure takes 42 parameters,
            // and all of them must be bound on every call.
            for (int i=0; i<10; i++){
                try{
                    // A book with fewer than ten entries throws an index exception here. It is
                    // caught and turned into null, so the missing levels are padded with zero
                    // price and zero quantity. Entries past the tenth are never sent.
                    bidask = (BidAsk) depthArray[i];
                } catch (Exception e){
                    bidask = null;
                }
                if (bidask != null){
                    // Prices are divided by the stock's decimalCorrFactor before binding.
                    // Quantities are bound as they are.
                    call.setDouble((3 + i * 2), bidask.price/decimalCorrFactor);
                    call.setLong(((3 + i*2) +1), bidask.quantity);
                }else{
                    call.setDouble((3 + i * 2), 0.0);
                    call.setLong(((3 + i*2) +1), 0);
                }
            }
            depthArray = stock.spasks.toArray();
            // Ask levels start at 23, right after the last bid pair, so ask level 0 uses 23 and 24
            // and ask level 9 uses 41 and 42. Keep this in step with the bid offset if the depth
            // changes.
            for (int i=0; i<10; i++){
                try{
                    bidask = (BidAsk)depthArray[i];
                } catch (Exception e){
                    bidask = null;
                }
                if (bidask != null){
                    call.setDouble((23 + i * 2), bidask.price/decimalCorrFactor);
                    call.setLong(((23 + i*2) + 1), bidask.quantity);
                }else{
                    call.setDouble((23 + i * 2), 0.0);
                    call.setLong(((23 + i*2) + 1), 0);
                }
            }
            call.execute();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                call.close();
            } catch (SQLException e) {
            }
            dbConnector = null;
            call = null;
        }
        bidask = null;
        depthArray = null;
    }

    private void writeIndexToDB(Index index){
        // Indices are written at both REMOTE_DBMGR_LEVEL_3 and REMOTE_DBMGR_LEVEL_4.
        if ((Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_3) || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_4)) {
            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
            CallableStatement call = null;
            PreparedStatement pStmt = null;
            int noOfRecords = 0;
            ResultSet rs = null;

            try {
                // A local server always uses the stored procedure. A remote server uses it only
                // when isSQLDBWithSPs is set, and otherwise falls back to plain SQL. Both
                // procedure branches bind the same 15 parameters in the same order.
                if(!Settings.isRemoteServer){
                    if(Settings.isOracleDriver){
                        call = dbConnector.getCallableStatement("{call SP_INS_UPD_INDICIES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
                    }else{
                        call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_INDICIES(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)}");
                    }
                    call.setString(1, exchange);
                    call.setString(2, index.symbol);
                    // A negative field is stored as 0.0 instead of its corrected value. The same
                    // rule applies to every value and volume column below.
                    if(index.indexValue < 0) call.setDouble(3, 0.0);
                    else call.setDouble(3, index.getDecimalCorrectedIndexValue());
                    if(index.indexOpen < 0) call.setDouble(4, 0.0);
                    else call.setDouble(4, index.getDecimalCorrectedIndexOpen());
                    // Previous close is always 0.0. Only the adjusted previous close in parameter
                    // 6 carries a value.
                    call.setDouble(5, 0.0); //no prev close
                    if(index.adjPrevClosed < 0) call.setDouble(6, 0.0);
                    else call.setDouble(6, index.getDecimalCorrectedAdjPrevClosed());
                    // Net change and percent change can legitimately be negative, so
                    // POSITIVE_INFINITY rather than a negative value marks them as unset and
                    // stores 0.0.
                    if(index.netChange != Double.POSITIVE_INFINITY) call.setDouble(7, index.getDecimalCorrectedNetChange());
                    else call.setDouble(7, 0.0);
                    if(index.pcntChange != Double.POSITIVE_INFINITY) call.setDouble(8, index.getDecimalCorrectedPcntChange());
                    else call.setDouble(8, 0.0);
                    if(index.indexHigh < 0) call.setDouble(9, 0.0);
                    else call.setDouble(9, index.getDecimalCorrectedIndexHigh());
                    if(index.indexLow < 0) call.setDouble(10, 0.0);
                    else call.setDouble(10, index.getDecimalCorrectedIndexLow());
                    if(index.volume < 0) call.setLong(11, 0);
                    else call.setLong(11, index.volume);
                    if(index.turnover < 0) call.setDouble(12, 0.0);
                    else call.setDouble(12, index.getDecimalCorrectedTurnover());
                    // The sequence number column is always 0 on this path.
                    call.setLong(13, 0);  // to pass sequence numbers
                    if(index.weightedIndexValue < 0) call.setDouble(14, 0.0);
                    else call.setDouble(14, index.getDecimalCorrectedWeightedIndexValue());
                    if(index.indexClose < 0) call.setDouble(15, 0.0);
                    else call.setDouble(15, index.getDecimalCorrectedIndexClose());
                    call.execute();
                }else{ //if dbmanager application is running in remote server then use remote stored procedures else use simple update/insert calls
                    if (Settings.isSQLDBWithSPs){
                        if(Settings.isOracleDriver){
                            call = dbConnector.getCallableStatement("{call SP_INS_UPD_INDICIES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
                        }else{
                            call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_INDICIES(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)}");
                        }
                        call.setString(1, exchange);
                        call.setString(2, index.symbol);
                        if(index.indexValue < 0) call.setDouble(3, 0.0);
                        else call.setDouble(3, index.getDecimalCorrectedIndexValue());
                        if(index.indexOpen < 0) call.setDouble(4, 0.0);
                        else call.setDouble(4, index.getDecimalCorrectedIndexOpen());
                        call.setDouble(5, 0.0); //no prev close
                        if(index.adjPrevClosed < 0) call.setDouble(6, 0.0);
                        else call.setDouble(6, index.getDecimalCorrectedAdjPrevClosed());
                        if(index.netChange != Double.POSITIVE_INFINITY) call.setDouble(7, index.getDecimalCorrectedNetChange());
                        else call.setDouble(7, 0.0);
                        if(index.pcntChange != Double.POSITIVE_INFINITY) call.setDouble(8, index.getDecimalCorrectedPcntChange());
                        else call.setDouble(8, 0.0);
                        if(index.indexHigh < 0) call.setDouble(9, 0.0);
                        else call.setDouble(9, index.getDecimalCorrectedIndexHigh());
                        if(index.indexLow < 0) call.setDouble(10, 0.0);
                        else call.setDouble(10, index.getDecimalCorrectedIndexLow());
                        if(index.volume < 0) call.setLong(11, 0);
                        else call.setLong(11, index.volume);
                        if(index.turnover < 0) call.setDouble(12, 0.0);
                        else call.setDouble(12, index.getDecimalCorrectedTurnover());
                        call.setLong(13, 0);  // to pass sequence numbers
                        if(index.weightedIndexValue < 0) call.setDouble(14, 0.0);
                        else call.setDouble(14, index.getDecimalCorrectedWeightedIndexValue());
                        if(index.indexClose < 0) call.setDouble(15, 0.0);
                        else call.setDouble(15, index.getDecimalCorrectedIndexClose());
                        call.execute();
                    }else{ // used when no stored procedures
                        // Without stored procedures the row is upserted by hand: count the rows
                        // for exchange and symbol, then insert when there are none and update
                        // otherwise.
                        pStmt = dbConnector.getConnection().prepareStatement("SELECT count(*) FROM ESP_INDICIES WHERE EXCHANGECODE=? AND SYMBOL=?");
                        try {
                            pStmt.setString(1, exchange);
                        }catch (Exception e) {
                            // If binding the key throws, a single space is bound so the query
                            // still runs.
                            pStmt.setString(1, " ");
                        }
                        try {
                            pStmt.setString(2, index.symbol);
                        } catch (Exception e) {
                            pStmt.setString(2, " ");
                        }
                        rs = pStmt.executeQuery();
                        // COUNT(*) returns one row, so noOfRecords ends up holding that count.
                        while (rs.next()) {
                            noOfRecords = rs.getInt(1);
                        }
                        try {
                            rs.close();
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(noOfRecords == 0){  // record does not exist - insert into database
                            if(Settings.isOraclePriceDB){
                                pStmt = dbConnector.getConnection().prepareStatement("INSERT INTO ESP_INDICIES (EXCHANGECODE, SYMBOL,  INDEXVALUE, TODAYINTINDEX, PREVCLOSEIDXVAL, ADVPREVCLOSEIDXVAL, NETCHANGE, PERCE_CHANGE,  HIGH, LOW, VOLUME, TURNOVER, LASTSEQUENCENO, WEIGHTEDINDEXVALUE, CLOSE)  VALUES (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)");
                            }else{
                                // CLOSE is a reserved word in SQL Server, so it is bracket-quoted
                                // there. The Oracle statement names the column bare.
                                pStmt = dbConnector.getConnection().prepareStatement("INSERT INTO ESP_INDICIES (EXCHANGECODE, SYMBOL,  INDEXVALUE, TODAYINTINDEX, PREVCLOSEIDXVAL, ADVPREVCLOSEIDXVAL, NETCHANGE, PERCE_CHANGE,  HIGH, LOW, VOLUME, TURNOVER, LASTSEQUENCENO, WEIGHTEDINDEXVALUE, [CLOSE])  VALUES (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)");
                            }
                            pStmt.setString(1, exchange);
                            pStmt.setString(2, index.symbol);
                            if(index.indexValue < 0) pStmt.setDouble(3, 0.0);
                            else pStmt.setDouble(3, index.getDecimalCorrectedIndexValue());
                            if(index.indexOpen < 0) pStmt.setDouble(4, 0.0);
                            else pStmt.setDouble(4, index.getDecimalCorrectedIndexOpen());
                            pStmt.setDouble(5, 0.0); //no prev close
                            if(index.adjPrevClosed < 0) pStmt.setDouble(6, 0.0);
                            else pStmt.setDouble(6, index.getDecimalCorrectedAdjPrevClosed());
                            if(index.netChange != Double.POSITIVE_INFINITY) pStmt.setDouble(7, index.getDecimalCorrectedNetChange());
                            else pStmt.setDouble(7, 0.0);
                            if(index.pcntChange != Double.POSITIVE_INFINITY) pStmt.setDouble(8, index.getDecimalCorrectedPcntChange());
                            else pStmt.setDouble(8, 0.0);
                            if(index.indexHigh < 0) pStmt.setDouble(9, 0.0);
                            else pStmt.setDouble(9, index.getDecimalCorrectedIndexHigh());
                            if(index.indexLow < 0) pStmt.setDouble(10, 0.0);
                            else pStmt.setDouble(10, index.getDecimalCorrectedIndexLow());
                            if(index.volume < 0) pStmt.setLong(11, 0);
                            else pStmt.setLong(11, index.volume);
                            if(index.turnover < 0) pStmt.setDouble(12, 0.0);
                            else pStmt.setDouble(12, index.getDecimalCorrectedTurnover());
                            pStmt.setLong(13, 0);
                            if(index.weightedIndexValue < 0) pStmt.setDouble(14, 0.0);
                            else pStmt.setDouble(14, index.getDecimalCorrectedWeightedIndexValue());
                            if(index.indexClose < 0) pStmt.setDouble(15, 0.0);
                            else pStmt.setDouble(15, index.getDecimalCorrectedIndexClose());
                            pStmt.executeUpdate();
                            // The plain SQL path commits explicitly after each insert or update.
                            // The stored procedure paths leave transaction handling to the
                            // procedure and the connection.
                            dbConnector.getConnection().commit();
                            try {
                                pStmt.close();
                                pStmt = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{ // record exist - update record
                            if(Settings.isOraclePriceDB){
                                pStmt = dbConnector.getConnection().prepareStatement("UPDATE ESP_INDICIES "+
                                        "SET INDEXVALUE=?, TODAYINTINDEX=?, PREVCLOSEIDXVAL=?, ADVPREVCLOSEIDXVAL=?, NETCHANGE=?, PERCE_CHANGE=?, HIGH=?, LOW=?, VOLUME=?, TURNOVER=?, LASTSEQUENCENO=?, WEIGHTEDINDEXVALUE=?, CLOSE=? "+
                                        " WHERE EXCHANGECODE =? AND SYMBOL =?");
                            }else{
                                // Same SQL Server bracket quoting of CLOSE as in the insert.
                                pStmt = dbConnector.getConnection().prepareStatement("UPDATE ESP_INDICIES "+
                                        "SET INDEXVALUE=?, TODAYINTINDEX=?, PREVCLOSEIDXVAL=?, ADVPREVCLOSEIDXVAL=?, NETCHANGE=?, PERCE_CHANGE=?, HIGH=?, LOW=?, VOLUME=?, TURNOVER=?, LASTSEQUENCENO=?, WEIGHTEDINDEXVALUE=?, [CLOSE]=? "+
                                        " WHERE EXCHANGECODE =? AND SYMBOL =?");
                            }
                            if(index.indexValue < 0) pStmt.setDouble(1, 0.0);
                            else pStmt.setDouble(1, index.getDecimalCorrectedIndexValue());
                            if(index.indexOpen < 0) pStmt.setDouble(2, 0.0);
                            else pStmt.setDouble(2, index.getDecimalCorrectedIndexOpen());
                            pStmt.setDouble(3, 0.0); //no prev close
                            if(index.adjPrevClosed < 0) pStmt.setDouble(4, 0.0);
                            else pStmt.setDouble(4, index.getDecimalCorrectedAdjPrevClosed());
                            if(index.netChange != Double.POSITIVE_INFINITY) pStmt.setDouble(5, index.getDecimalCorrectedNetChange());
                            else pStmt.setDouble(5, 0.0);
                            if(index.pcntChange != Double.POSITIVE_INFINITY) pStmt.setDouble(6, index.getDecimalCorrectedPcntChange());
                            else pStmt.setDouble(6, 0.0);
                            if(index.indexHigh < 0) pStmt.setDouble(7, 0.0);
                            else pStmt.setDouble(7, index.getDecimalCorrectedIndexHigh());
                            if(index.indexLow < 0) pStmt.setDouble(8, 0.0);
                            else pStmt.setDouble(8, index.getDecimalCorrectedIndexLow());
                            if(index.volume < 0) pStmt.setLong(9, 0);
                            else pStmt.setLong(9, index.volume);
                            if(index.turnover < 0) pStmt.setDouble(10, 0.0);
                            else pStmt.setDouble(10, index.getDecimalCorrectedTurnover());
                            pStmt.setLong(11, 0);
                            if(index.weightedIndexValue < 0) pStmt.setDouble(12, 0.0);
                            else pStmt.setDouble(12, index.getDecimalCorrectedWeightedIndexValue());
                            if(index.indexClose < 0) pStmt.setDouble(13, 0.0);
                            else pStmt.setDouble(13, index.getDecimalCorrectedIndexClose());
                            // The key is bound last because the WHERE clause comes after the 13
                            // SET columns, so exchange is 14 and symbol is 15. This differs from
                            // the insert, where they are 1 and 2.
                            pStmt.setString(14, exchange);
                            pStmt.setString(15, index.symbol);
                            pStmt.executeUpdate();
                            dbConnector.getConnection().commit();
                            try {
                                pStmt.close();
                                pStmt = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Each resource is closed only when it was opened, since the branches above
                    // open different ones.
                    if (rs != null) rs.close();
                    if (call != null) call.close();
                    if (pStmt != null) pStmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                dbConnector= null;
                call = null;
                pStmt = null;
            }
        }
    }

    private void writeOHLCToDB(OHLC ohlc) {
        // OHLC rows are written only at REMOTE_DBMGR_LEVEL_4.
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4) return;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        try {
            if(Settings.isOraclePriceDB){
                call = dbConnector.getCallableStatement("{call SP_INS_OHLC_INTRADAY_TRADES(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?)}");
            }else{
                call = dbConnector.getCallableStatement("{call ESP_INSERT_OHLC_INTRADAY_TRADES(?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?)}");
            }
            call.setString(1, exchange);
            call.setString(2, ohlc.symbol);
            // ohlc.time holds minutes, and the L suffix keeps the product in long arithmetic. For
            // example, 28,000,000 minutes gives 1,680,000,000,000 ms, far above the int maximum,
            // so an int multiply would overflow.
            call.setTimestamp(3, new Timestamp(ohlc.time * 60000L));  //minutes to milliseconds
            call.setDouble(4, ohlc.getDecimalCorrectedOpen());
            call.setDouble(5, ohlc.getDecimalCorrectedHigh());
            call.setDouble(6, ohlc.getDecimalCorrectedLow());
            call.setDouble(7, ohlc.getDecimalCorrectedClose());
            call.setLong(8, ohlc.volume);
            call.setInt(9, ohlc.noOfTrades);
            call.setDouble(10, ohlc.getDecimalCorrectedTurnover());
            call.setDouble(11, ohlc.getDecimalCorrectedVwap());
            call.setInt(12, ohlc.cashInNoOfTrades);     //cashInNoOfTrades
            call.setDouble(13, ohlc.getDecimalCorrectedOHLCCashInTurnover());      //cashInTurnover
            call.setLong(14, ohlc.cashInVolume);        //cashInVolume
            call.setInt(15, ohlc.cashOutNoOfTrades);    //cashOutNoOfTrades
            call.setDouble(16, ohlc.getDecimalCorrectedOHLCCashOutTurnover());     //cashOutTurnover
            call.setLong(17, ohlc.cashOutVolume);
            // No trade sequence number is available for OHLC rows, so -1 is always passed.
            call.setLong(18, -1); //Fake Trade Sequence number
            call.execute();
        } catch (Exception e) {
        } finally {
            try {
                call.close();
            } catch (SQLException e) {
            }
            dbConnector = null;
            call = null;
        }
    }

    /**
     * Runs only at REMOTE_DBMGR_LEVEL_4; every other update level returns before any statement is
     * prepared. Any failure while binding or executing is caught and dropped without logging, so
     * callers get no signal that the row was not written.
     */
    private void writeTradeToDB(Trade trade) {
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4)
            return;

        // The connector comes from the shared server instance and is not closed here; only the
        // statement is closed in the finally block. Setting dbCon to null later only clears the
        // local reference.
        DBConnector dbCon = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement cStmt = null;

        try {
            // Oracle and the other driver use different procedure names, but both take the same 13
            // parameters in the same order. A change to one binding must match both procedure
            // signatures.
            if (Settings.isOracleDriver) {
                cStmt = dbCon.getCallableStatement("{call SP_INS_INTRADAY_TRADES(?,?,?,?,?,?,?,?,?,?,?, ?,?)}");
            } else {
                cStmt = dbCon.getCallableStatement("{call ESP_INSERT_INTRADAY_TRADES(?,?,?,?,?,?,?,?,?,?,? ,?,?)}");
            }
            cStmt.setString(1, exchange);
            cStmt.setString(2, trade.symbol);
            // The timestamp is built from the field market's date plus the trade's own time, so
            // the market field must be set before any trade is written.
            cStmt.setTimestamp(3, new Timestamp(getTradeTime(market.marketDate, trade.tradeTime)));
            cStmt.setDouble(4, trade.getDecimalCorrectedTradePrice());
            cStmt.setLong(5, trade.tradeQuantity);
            // POSITIVE_INFINITY marks a net change that is not set. It is stored as 0 rather than
            // passed through as infinity.
            if (trade.netChange != Double.POSITIVE_INFINITY)
                cStmt.setDouble(6, trade.getDecimalCorrectedNetChange());
            else
                cStmt.setDouble(6, 0);

            // Same rule as net change: an infinite percent change is written as 0.
            if (trade.percentChange != Double.POSITIVE_INFINITY)
                cStmt.setDouble(7, trade.getDecimalCorrectedPercentChange());
            else
                cStmt.setDouble(7, 0);
            cStmt.setLong(8, trade.sequance);
            cStmt.setString(9, "T");
            cStmt.setInt(10, trade.isOddLotTrade);
            cStmt.setInt(11, 1);
            // Slots 12 and 13 are where this call differs from the combined-trade call, which
            // takes only 12 parameters and puts splits in slot 12.
            cStmt.setDouble(12, trade.getDecimalCorrectedVwap());
            cStmt.setString(13, trade.ticketNumber);
            cStmt.execute();
        } catch (Exception e) {
            dbCon = null;
        } finally {
            try {
                cStmt.close();
            } catch (SQLException sQe) {
                sQe = null;
            }
            dbCon = null;
            cStmt = null;
        }
    }

    /**
     * Same gate, binding order and silent error handling as writeTradeToDB, but against the
     * combined-trades procedure. It has 12 parameters: slot 12 is the trade's splits, and there is
     * no VWAP or ticket number.
     */
    private void writeCombinedTradeToDB(Trade trade) {
        if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4)
            return;

        DBConnector dbCon = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement cStmt = null;

        try {
            if (Settings.isOracleDriver) {
                cStmt = dbCon.getCallableStatement("{call SP_INS_INTRADAY_COMBINE_TRADES(?,?,?,?,?,?,?,?,?,?,?,?)}");
            } else {
                cStmt = dbCon.getCallableStatement("{call ESP_INSERT_INTRADAY_COMBINE_TRADES(?,?,?,?,?,?,?,?,?,?,?,?)}");
            }
            cStmt.setString(1, exchange);
            cStmt.setString(2, trade.symbol);
            cStmt.setTimestamp(3, new Timestamp(getTradeTime(market.marketDate, trade.tradeTime)));
            cStmt.setDouble(4, trade.getDecimalCorrectedTradePrice());
            cStmt.setLong(5, trade.tradeQuantity);
            if (trade.netChange != Double.POSITIVE_INFINITY)
                cStmt.setDouble(6, trade.getDecimalCorrectedNetChange());
            else
                cStmt.setDouble(6, 0);

            if (trade.percentChange != Double.POSITIVE_INFINITY)
                cStmt.setDouble(7, trade.getDecimalCorrectedPercentChange());
            else
                cStmt.setDouble(7, 0);
            cStmt.setLong(8, trade.sequance);
            cStmt.setString(9, "T");
            cStmt.setInt(10, trade.isOddLotTrade);
            cStmt.setInt(11, 1);
            // Last parameter; the procedure call declares exactly 12 placeholders.
            cStmt.setInt(12, trade.splits);
            cStmt.execute();
        } catch (Exception e) {
            dbCon = null;
        } finally {
            try {
                cStmt.close();
            } catch (SQLException sQe) {
                sQe = null;
            }
            dbCon = null;
            cStmt = null;
        }
    }

    /**
     * Runs at update levels 2, 3 and 4. A local server and a remote server with stored procedures
     * both call the same update procedure. Any other remote server uses plain SQL: it counts the
     * existing row and then inserts or updates it.
     */
    private void writeExchangeDetailsToDB(Market market) {
        if ((Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_2)
                || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_3)
                || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_4)) {

            int COUNT = 0;
            ResultSet rs = null;
            PreparedStatement pStmt = null;

            DBConnector dbCon = Pelrivo.getSharedInstance().getServer().getPriceDB();
            CallableStatement cStmt = null;

            // This check runs before the try block, so no statement or result set is open when it
            // returns early.
            if (getLongTime(market.marketDate, market.marketTime) == 0) {
                LogManager.addToServerLog("<EDS> LastActiveDate Not Updated 2 Ex:" + exchange + " Date:" + market.marketDate + " Time:" + market.marketTime);//use to avoid updating market status with invalid datetime
                return;
            }
            try {
                // When this branch or the next one closes cStmt but leaves it non-null, the
                // finally block closes it again. JDBC treats closing an already closed statement
                // as having no effect.
                if (!Settings.isRemoteServer) {
                    if (Settings.isOracleDriver) {
                        cStmt = dbCon.getCallableStatement("{call SP_UPD_EXCHANGE_MASTER(?,?,?,?,?,?,?,?,?,?)}");
                    } else {
                        cStmt = dbCon.getCallableStatement("{call ESP_UPDATE_EXCHANGE_MASTER(?,?,?,?,?,?,?,?,?,?)}");
                    }
                    cStmt.setString(1, exchange);
                    cStmt.setInt(2, market.marketStatus);
                    cStmt.setTimestamp(3, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                    cStmt.setInt(4, market.noOfTrades);
                    cStmt.setInt(5, market.noOfUps);
                    cStmt.setInt(6, market.noOfDown);
                    cStmt.setInt(7, market.noOfNoChange);
                    cStmt.setInt(8, market.symbolsTraded);
                    cStmt.setLong(9, market.volume);
                    cStmt.setDouble(10, market.getDecimalCorrectedTurnover());
                    cStmt.execute();
                    cStmt.close();
                } else if (Settings.isSQLDBWithSPs) {
                     if (Settings.isOracleDriver) {
                        cStmt = dbCon.getCallableStatement("{call SP_UPD_EXCHANGE_MASTER(?,?,?,?,?,?,?,?,?,?)}");
                    } else {
                        cStmt = dbCon.getCallableStatement("{call ESP_UPDATE_EXCHANGE_MASTER(?,?,?,?,?,?,?,?,?,?)}");
                    }
                    cStmt.setString(1, exchange);
                    cStmt.setInt(2, market.marketStatus);
                    cStmt.setTimestamp(3, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                    cStmt.setInt(4, market.noOfTrades);
                    cStmt.setInt(5, market.noOfUps);
                    cStmt.setInt(6, market.noOfDown);
                    cStmt.setInt(7, market.noOfNoChange);
                    cStmt.setInt(8, market.symbolsTraded);
                    cStmt.setLong(9, market.volume);
                    cStmt.setDouble(10, market.getDecimalCorrectedTurnover());
                    cStmt.execute();
                    cStmt.close();
                } else {

                    // Plain-SQL path. The row is keyed by exchange only. The count and the
                    // following insert or update are separate statements, so the existence check
                    // and the write are not one atomic step.
                    pStmt = dbCon.getConnection().prepareStatement("SELECT count(*) FROM ESP_EXCHANGEMASTER WHERE EXCHANGE=?");
                    try {
                        pStmt.setString(1, exchange);
                    } catch (Exception ex) {
                        pStmt.setString(1, " ");
                    }
                    rs = pStmt.executeQuery();
                    // count(*) returns a single row. The loop keeps that value, and COUNT stays 0
                    // if no row comes back.
                    while (rs.next()) {
                        COUNT = rs.getInt(1);
                    }
                    try {
                        rs.close();
                        pStmt.close();
                        // Nulling after close keeps the finally block from closing this statement
                        // a second time. Each later statement follows the same pattern.
                        pStmt = null;
                    } catch (Exception s) {
                        s.printStackTrace();
                    }

                    // First sighting of the exchange: insert a full row. Every later call only
                    // updates the status, time and counters.
                    if (COUNT == 0) {

                        // 22 placeholders, bound in the column order listed. Descriptions,
                        // currency, country code and parameters start as a single space.
                        pStmt = dbCon.getConnection().prepareStatement("INSERT INTO ESP_EXCHANGEMASTER (EXCHANGE, EXCHANGECODE,  DESCRIPTION_1, DESCRIPTION_2, PRIMARY_CURRENCY, MARKETSTATUS, LAST_EOD_DATE, LAST_ACTIVE_DATE,  LAST_INIT_DATE, ISDEFAULTS, IS_ACTIVE, TIMEZONECODE, PATH, COUNTRY_CODE, PARAMETERS, NOOFUPS, NOOFDOWNS, NOOFNOCHANGE, VOLUME, TURNOVER, SYMBOLS_TRADED, NOOFTRADES)  VALUES (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?)");
                        try {
                            // Each binding has its own try, so a failure is printed and the
                            // remaining slots are still bound. The later executeUpdate then
                            // decides whether the insert succeeds.
                            pStmt.setString(1, exchange);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(2, exchangeCode);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(3, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(4, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(5, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(6, market.marketStatus);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // The last EOD, last active and last init dates all start as the same
                            // market date and time.
                            pStmt.setTimestamp(7, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setTimestamp(8, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setTimestamp(9, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(10, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(11, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(12, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(13, 1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(14, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setString(15, " ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(16, market.noOfUps);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(17, market.noOfDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(18, market.noOfNoChange);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setLong(19, market.volume);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setDouble(20, market.getDecimalCorrectedTurnover());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(21, market.symbolsTraded);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            pStmt.setInt(22, market.noOfTrades);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        pStmt.executeUpdate();
                        // The plain-SQL path commits explicitly on the shared connection. The
                        // stored-procedure paths above do not commit here.
                        dbCon.getConnection().commit();
                        try {
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception s) {
                        }

                    } else {
                        // Only Last_Active_Date is moved forward; the EOD and init dates set at
                        // insert are left as they were.
                        pStmt = dbCon.getConnection().prepareStatement("UPDATE ESP_EXCHANGEMASTER SET marketstatus=?, Last_Active_Date=?, SYMBOLS_TRADED=?, TURNOVER=?, VOLUME=?, NOOFNOCHANGE=?, NOOFDOWNS=?, NOOFUPS=?, NOOFTRADES=?" + "  WHERE EXCHANGE =?");
                        pStmt.setInt(1, market.marketStatus);
                        pStmt.setTimestamp(2, new Timestamp(getLongTime(market.marketDate, market.marketTime)));
                        pStmt.setInt(3, market.symbolsTraded);
                        pStmt.setDouble(4, market.getDecimalCorrectedTurnover());
                        pStmt.setLong(5, market.volume);
                        pStmt.setInt(6, market.noOfNoChange);
                        pStmt.setInt(7, market.noOfDown);
                        pStmt.setInt(8, market.noOfUps);
                        pStmt.setInt(9, market.noOfTrades);
                        pStmt.setString(10, exchange);
                        pStmt.executeUpdate();
                        dbCon.getConnection().commit();
                        try {
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception s) {
                            s.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (cStmt != null) {
                        cStmt.close();
                    }
                    if (pStmt != null) {
                        pStmt.close();
                    }
                } catch (SQLException sQe) {
                    sQe.printStackTrace();
                }
                dbCon = null;
                cStmt = null;
                pStmt = null;
            }
        }
    }

    /**
     * Mirrors writeExchangeDetailsToDB for one market within the exchange, keyed by exchange plus
     * marketID. It has no zero-time guard, because the timestamps it writes come from the local
     * clock rather than from the market date and time.
     */
    private void writeMarketToDB(Market market) {
        int COUNT = 0;
        ResultSet rs = null;
        PreparedStatement pStmt = null;


        if ((Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_2)
                || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_3)
                || (Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_4)) {

            DBConnector dbCon = Pelrivo.getSharedInstance().getServer().getPriceDB();
            CallableStatement cStmt = null;

            try {

                if (!Settings.isRemoteServer) {
                        if (Settings.isOracleDriver) {
                            cStmt = dbCon.getCallableStatement("{call SP_UPD_MARKET_DATA(?,?,?,?,?,?,?,?,?,?)}");
                        } else {
                            cStmt = dbCon.getCallableStatement("{call ESP_UPDATE_MARKET_DATA(?,?,?,?,?,?,?,?,?,?)}");
                        }
                        cStmt.setString(1, exchange);
                        cStmt.setString(2, market.marketID);
                        cStmt.setInt(3, market.marketStatus);
                        cStmt.setInt(4, market.noOfTrades);
                        cStmt.setInt(5, market.noOfUps);
                        cStmt.setInt(6, market.noOfDown);
                        cStmt.setInt(7, market.noOfNoChange);
                        cStmt.setInt(8, market.symbolsTraded);
                        cStmt.setLong(9, market.volume);
                        cStmt.setDouble(10, market.getDecimalCorrectedTurnover());
                        cStmt.execute();
                        cStmt.close();
                        cStmt = null;

                } else if (Settings.isSQLDBWithSPs) {
                        if (Settings.isOracleDriver) {
                            cStmt = dbCon.getCallableStatement("{call SP_UPD_MARKET_DATA(?,?,?,?,?,?,?,?,?,?)}");
                        } else {
                            cStmt = dbCon.getCallableStatement("{call ESP_UPDATE_MARKET_DATA(?,?,?,?,?,?,?,?,?,?)}");
                        }
                        cStmt.setString(1, exchange);
                        cStmt.setString(2, market.marketID);
                        cStmt.setInt(3, market.marketStatus);
                        cStmt.setInt(4, market.noOfTrades);
                        cStmt.setInt(5, market.noOfUps);
                        cStmt.setInt(6, market.noOfDown);
                        cStmt.setInt(7, market.noOfNoChange);
                        cStmt.setInt(8, market.symbolsTraded);
                        cStmt.setLong(9, market.volume);
                        cStmt.setDouble(10, market.getDecimalCorrectedTurnover());
                        cStmt.execute();
                        cStmt.close();
                        cStmt = null;

                } else {

                    // Both key parts are bound separately. If a binding throws, a single space is
                    // bound instead, so the count runs against that key.
                    pStmt = dbCon.getConnection().prepareStatement("SELECT count(*) FROM ESP_MARKETS WHERE EXCHANGE=? AND MARKET_CODE=?");
                    try {
                        pStmt.setString(1, exchange);
                    } catch (Exception ex) {
                        pStmt.setString(1, " ");
                    }
                    try {
                        pStmt.setString(2, market.marketID);
                    } catch (Exception ex) {
                        pStmt.setString(2, " ");
                    }
                    rs = pStmt.executeQuery();
                    while (rs.next()) {
                        COUNT = rs.getInt(1);
                    }
                    try {
                        rs.close();
                        pStmt.close();
                        pStmt = null;
                    } catch (Exception s) {
                        s.printStackTrace();
                    }

                    // The insert uses marketID as the market code and also as both descriptions.
                    if (COUNT == 0) {

                        pStmt = dbCon.getConnection().prepareStatement("INSERT INTO ESP_MARKETS (EXCHANGE, MARKET_CODE,  DESCRIPTION_1, DESCRIPTION_2, MARKETSTATUS, NOOFTRADES, NOOFUPS, NOOFDOWNS, NOOFNOCHANGE, SYMBOLS_TRADED, VOLUME, TURNOVER,  LAST_UPDATED)  VALUES (?,?,?,?,?,?,?,?,?,?, ?,?,?)");
                        pStmt.setString(1, exchange);
                        pStmt.setString(2, market.marketID);
                        pStmt.setString(3, market.marketID);
                        pStmt.setString(4, market.marketID);
                        pStmt.setInt(5, market.marketStatus);
                        pStmt.setInt(6, market.noOfTrades);
                        pStmt.setInt(7, market.noOfUps);
                        pStmt.setInt(8, market.noOfDown);
                        pStmt.setInt(9, market.noOfNoChange);
                        pStmt.setInt(10, market.symbolsTraded);
                        pStmt.setLong(11, market.volume);
                        pStmt.setDouble(12, market.getDecimalCorrectedTurnover());
                        try {
                            // LAST_UPDATED records when this server wrote the row, not the
                            // exchange's market time. If building it throws, epoch 0 is written
                            // instead.
                            pStmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
                        } catch (Exception e) {
                            pStmt.setTimestamp(13, new Timestamp(0));
                        }

                        pStmt.executeUpdate();
                        dbCon.getConnection().commit();
                        try {
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception s) {
                            s.printStackTrace();
                        }

                    } else {
                        // The WHERE clause binds exchange and marketID in slots 10 and 11, after
                        // the nine SET values.
                        pStmt = dbCon.getConnection().prepareStatement("UPDATE ESP_MARKETS SET MARKETSTATUS=?, SYMBOLS_TRADED=?, TURNOVER=?, VOLUME=?, NOOFNOCHANGE=?, NOOFDOWNS=?, NOOFUPS=?, NOOFTRADES=?, LAST_UPDATED=?  WHERE EXCHANGE =? AND MARKET_CODE=?");
                        pStmt.setInt(1, market.marketStatus);
                        pStmt.setInt(2, market.symbolsTraded);
                        pStmt.setDouble(3, market.getDecimalCorrectedTurnover());
                        pStmt.setLong(4, market.volume);
                        pStmt.setInt(5, market.noOfNoChange);
                        pStmt.setInt(6, market.noOfDown);
                        pStmt.setInt(7, market.noOfUps);
                        pStmt.setInt(8, market.noOfTrades);
                        try {
                            pStmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
                        } catch (Exception e) {
                            pStmt.setTimestamp(9, new Timestamp(0));
                        }
                        pStmt.setString(10, exchange);
                        pStmt.setString(11, market.marketID);
                        pStmt.executeUpdate();
                        // Committed on the shared connection, the same as the exchange master
                        // write.
                        dbCon.getConnection().commit();
                        try {
                            pStmt.close();
                            pStmt = null;
                        } catch (Exception s) {
                            s.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are printed rather than rethrown. The finally block then closes
                // whichever result set or statement is still non-null.
                e.printStackTrace();
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (cStmt != null) {
                        cStmt.close();
                    }
                    if (pStmt != null) {
                        pStmt.close();
                    }
                } catch (SQLException sQe) {
                    sQe.printStackTrace();
                }
                dbCon = null;
                cStmt = null;
                pStmt = null;
            }
        }
    }

    /**
     * Writes one stock's snapshot to the price database, either through stored
     * procedures or through direct SQL statements.
     */
    private void writeEquityToDB(Stock stock) {
        // The connector comes from the shared server instance. This method opens statements on it
        // but never closes the connection, and the finally block only drops the local reference.
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        CallableStatement call = null;
        // Starts at 0, so if the count query returns no row the direct SQL path takes the insert
        // branch.
        int noOfRecords = 0;
        ResultSet rs = null;
        PreparedStatement pStmt = null;

        try {
            // The write path is picked by settings. A non-remote server always calls a stored
            // procedure that includes the cash-in and cash-out figures. A remote server calls a
            // stored procedure only when isSQLDBWithSPs is set, and otherwise uses a SELECT count
            // followed by an INSERT or UPDATE.
            if (!Settings.isRemoteServer) {
                if (Settings.isOraclePriceDB) {
                    // Both procedure names are called with 65 positional placeholders, 6 rows of
                    // 10 plus 5. Every index bound below must match the procedure's parameter
                    // order, because binding is by position, not by name.
                    call = dbConnector.getCallableStatement("{call SP_INS_UPD_SNAPSHOTS(?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?)}");
                } else {
                    call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_SNAPSHOTS(?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?)}");
                }

                // Indices 1 to 3 are exchange code, symbol and symbol status. Symbol status is
                // always bound as SQL null here.
                call.setString(1, exchange);
                call.setString(2, stock.symbol);
                call.setString(3, null);// TODO : SYMBOL STATUS NOT HANDLED
                // Across all paths, a negative numeric field is written as 0 rather than passed
                // through. For example, a turnover of -1 is stored as 0, while 0 or any positive
                // value is stored after decimal correction.
                if (stock.turnover < 0) {
                    call.setDouble(4, 0);
                } else {
                    call.setDouble(4, stock.getDecimalCorrectedTurnover());
                }
                if (stock.volume < 0) {
                    call.setLong(5, 0);
                } else {
                    call.setLong(5, stock.volume);
                }
                call.setInt(6, 0);// TODO : ASSET CLASS NOT HANDLED
                // The last trade time combines the market's date with the stock's trade time. Here
                // it has no fallback, so a failure aborts the whole row.
                call.setTimestamp(7, new Timestamp(getTradeTime(market.marketDate, stock.tradeTime)));
                if (stock.tradePrice < 0) {
                    call.setDouble(8, 0);
                } else {
                    call.setDouble(8, stock.getDecimalCorrectedTradePrice());
                }
                if (stock.lastTradeQuantity < 0) {
                    call.setLong(9, 0);
                } else {
                    call.setLong(9, stock.lastTradeQuantity);
                }
                // Only this path sends a real tick direction. 'U' and 'D' pass through, and any
                // other character, including an unset one, becomes "N". The other two paths always
                // send "*".
                if (stock.tradeTick == 'U') {
                    call.setString(10, "U");
                } else if (stock.tradeTick == 'D') {
                    call.setString(10, "D");
                } else {
                    call.setString(10, "N");
                }
                if (stock.noOfTrades < 0) {
                    call.setInt(11, 0);
                } else {
                    call.setInt(11, stock.noOfTrades);
                }
                if (stock.high < 0) {
                    call.setDouble(12, 0);
                } else {
                    call.setDouble(12, stock.getDecimalCorrectedHigh());
                }
                if (stock.low < 0) {
                    call.setDouble(13, 0);
                } else {
                    call.setDouble(13, stock.getDecimalCorrectedLow());
                }
                // Net change and percent change can legitimately be negative, so they are not
                // clamped at 0. Only positive infinity is replaced by 0, and a negative infinity
                // or NaN would reach the decimal correction unchanged.
                if (stock.netChange == Double.POSITIVE_INFINITY) {
                    call.setDouble(14, 0);
                } else {
                    call.setDouble(14, stock.getDecimalCorrectedNetChange());
                }
                if (stock.percentChange == Double.POSITIVE_INFINITY) {
                    call.setDouble(15, 0);
                } else {
                    call.setDouble(15, stock.getDecimalCorrectedPercentChange());
                }
                if (stock.previousClosed < 0) {
                    call.setDouble(16, 0);
                } else {
                    call.setDouble(16, stock.getDecimalCorrectedPrevClosed());
                }
                if (stock.todaysOpen < 0) {
                    call.setDouble(17, 0);
                } else {
                    call.setDouble(17, stock.getDecimalCorrectedTodaysOpen());
                }
                if (stock.avgTradePrice < 0) {
                    call.setDouble(18, 0);
                } else {
                    call.setDouble(18, stock.getDecimalCorrectedAvgTradePrice());
                }
                // Average trade volume is bound raw, without the decimal correction that the price
                // fields get.
                if (stock.avgTradeVolume < 0) {
                    call.setDouble(19, 0);
                } else {
                    call.setDouble(19, stock.avgTradeVolume);
                }
                if (stock.minPrice < 0) {
                    call.setDouble(20, 0);
                } else {
                    call.setDouble(20, stock.getDecimalCorrectedMinPrice());
                }
                if (stock.maxPrice < 0) {
                    call.setDouble(21, 0);
                } else {
                    call.setDouble(21, stock.getDecimalCorrectedMaxPrice());
                }
                if (stock.highPriceOf52Weeks < 0) {
                    call.setDouble(22, 0);
                } else {
                    call.setDouble(22, stock.getDecimalCorrectedHighPriceOf52Weeks());
                }
                // Timestamp(0) is the epoch instant. It is used as the placeholder for both
                // 52-week dates, at indices 23 and 25, on every path.
                call.setTimestamp(23, new Timestamp(0));// TODO: 52 WEEK HIGH DATE IS NOT RETRIEVING
                if (stock.lowPriceOf52Weeks < 0) {
                    call.setDouble(24, 0);
                } else {
                    call.setDouble(24, stock.getDecimalCorrectedLowPriceOf52Weeks());
                }
                call.setTimestamp(25, new Timestamp(0));
                // Always false on every path.
                call.setBoolean(26, false);// TODO 52 WEEK HIGH CONSIST LAST TRADE - NO PROPERTY TO HANDLE
                // PER, PBR, market cap and yield have no negative or infinity guard, so whatever
                // the corrected getters return is written, including negative values.
                call.setDouble(27, stock.getDecimalCorrectedPER());
                call.setDouble(28, stock.getDecimalCorrectedPBR());
                call.setDouble(29, stock.getDecimalCorrectedMarketCap());
                call.setDouble(30, stock.getDecimalCorrectedYield());
                if (stock.bestAskPrice < 0) {
                    call.setDouble(31, 0);
                } else {
                    call.setDouble(31, stock.getDecimalCorrectedBestAskPrice());
                }
                if (stock.bestAskQuantity < 0) {
                    call.setLong(32, 0);
                } else {
                    call.setLong(32, stock.bestAskQuantity);
                }
                if (stock.bestBidPrice < 0) {
                    call.setDouble(33, 0);
                } else {
                    call.setDouble(33, stock.getDecimalCorrectedBestBidPrice());
                }
                if (stock.bestBidQuantity < 0) {
                    call.setLong(34, 0);
                } else {
                    call.setLong(34, stock.bestBidQuantity);
                }
                if (stock.noOfBids < 0) {
                    call.setInt(35, 0);
                } else {
                    call.setInt(35, stock.noOfBids);
                }
                if (stock.noOfAsks < 0) {
                    call.setInt(36, 0);
                } else {
                    call.setInt(36, stock.noOfAsks);
                }
                if (stock.totalBidQty < 0) {
                    call.setLong(37, 0);
                } else {
                    call.setLong(37, stock.totalBidQty);
                }
                if (stock.totalAskQty < 0) {
                    call.setLong(38, 0);
                } else {
                    call.setLong(38, stock.totalAskQty);
                }
                if (stock.highAsk < 0) {
                    call.setDouble(39, 0);
                } else {
                    call.setDouble(39, stock.getDecimalCorrectedHighAsk());
                }
                if (stock.lowBid < 0) {
                    call.setDouble(40, 0);
                } else {
                    call.setDouble(40, stock.getDecimalCorrectedLowBid());
                }
                if (stock.lastAskPrice < 0) {
                    call.setDouble(41, 0);
                } else {
                    call.setDouble(41, stock.getDecimalCorrectedLastAskPrice());
                }
                if (stock.lastBidPrice < 0) {
                    call.setDouble(42, 0);
                } else {
                    call.setDouble(42, stock.getDecimalCorrectedLastBidPrice());
                }
                // An infinite bid/ask ratio is written as -1, not 0, so that a consumer can tell
                // "no asks" apart from a real zero ratio. Finite values are bound raw with no
                // decimal correction.
                if (stock.bidAskRatio == Double.POSITIVE_INFINITY) {
                    call.setDouble(43, -1);
                } else {
                    call.setDouble(43, stock.bidAskRatio);
                }
                if (stock.simpleAverageAsk < 0) {
                    call.setDouble(44, 0);
                } else {
                    call.setDouble(44, stock.getDecimalCorrectedSimpleAverageAsk());
                }
                if (stock.weightedAverageAsk < 0) {
                    call.setDouble(45, 0);
                } else {
                    call.setDouble(45, stock.getDecimalCorrectedWeightedAverageAsk());
                }
                if (stock.simpleAverageBid < 0) {
                    call.setDouble(46, 0);
                } else {
                    call.setDouble(46, stock.getDecimalCorrectedSimpleAverageBid());
                }
                if (stock.weightedAverageBid < 0) {
                    call.setDouble(47, 0);
                } else {
                    call.setDouble(47, stock.getDecimalCorrectedWeightedAverageBid());
                }
                if (stock.todaysClose < 0) {
                    call.setDouble(48, 0);
                } else {
                    call.setDouble(48, stock.getDecimalCorrectedClosed());
                }
                // The last traded date is derived from the stock's trade date alone, unlike index
                // 7, which also uses the market date.
                call.setTimestamp(49, new Timestamp(getTradeTime(stock.tradeDate)));
                if (stock.symbolLastTradedPrice < 0) {
                    call.setDouble(50, 0);
                } else {
                    call.setDouble(50, stock.getDecimalCorrectedSymbolLastTradedPrice());
                }
                // Always true on every path.
                call.setBoolean(51, true);// TODO UPDATED FIELD IS NOT HANDLED
                // The sequence number is bound as-is, with no negative check.
                call.setLong(52, stock.sequenceNo);
                if (stock.referenceValue < 0) {
                    call.setDouble(53, 0);
                } else {
                    call.setDouble(53, stock.getDecimalCorrectedReferenceValue());
                }
                if (stock.strikePrice < 0) {
                    call.setDouble(54, 0);
                } else {
                    call.setDouble(54, stock.getDecimalCorrectedStrikePrice());
                }
                if (stock.openInterest < 0) {
                    call.setDouble(55, 0);
                } else {
                    call.setDouble(55, stock.getDecimalCorrectedOpenInterest());
                }
                // Expiry date, option type, instrument type and equity symbol are bound unguarded.
                // A null expiry date or equity symbol is passed straight to the driver.
                call.setString(56, stock.expiryDate);
                call.setInt(57, stock.optionType);
                call.setByte(58, stock.instrumentType);
                call.setString(59, stock.equitySymbol);
                // Indices 60 to 65 carry the cash-in and cash-out figures. Each getter is wrapped
                // separately, so a failure in one binds 0 for that field alone and the rest of the
                // row is still written.
                try {
                    call.setInt(60, stock.getCashInNoOfOrders());
                } catch (Exception e) {
                    call.setInt(60, 0);
                }
                try {
                    call.setDouble(61, stock.getDecimalCorrectedCashInTurnover());
                } catch (Exception e) {
                    call.setDouble(61, 0);
                }
                try {
                    call.setLong(62, stock.getCashInVolume());
                } catch (Exception e) {
                    call.setLong(62, 0);
                }
                try {
                    call.setInt(63, stock.getCashOutNoOfOrders());
                } catch (Exception e) {
                    call.setInt(63, 0);
                }
                try {
                    call.setDouble(64, stock.getDecimalCorrectedCashOutTurnover());
                } catch (Exception e) {
                    call.setDouble(64, 0);
                }
                try {
                    call.setLong(65, stock.getCashOutVolume());
                } catch (Exception e) {
                    call.setLong(65, 0);
                }
                // The statement is closed and nulled right after execution, so the finally block
                // does not close it a second time.
                call.execute();
                call.close();
                call = null;

            } else if (Settings.isSQLDBWithSPs) {
                if (Settings.isOraclePriceDB) {
                    call = dbConnector.getCallableStatement("{call SP_INS_UPD_SNAPSHOTS(?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?)}");
                } else {
                    call = dbConnector.getCallableStatement("{call ESP_INSERT_UPDATE_SNAPSHOTS(?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?,?,?,?,?,?, " +
                                                                 "?,?,?,?,?)}");
                }
                call.setString(1, exchange);
                call.setString(2, stock.symbol);
                call.setString(3, null);// TODO : SYMBOL STATUS NOT HANDLED
                if (stock.turnover < 0) {
                    call.setDouble(4, 0);
                } else {
                    call.setDouble(4, stock.getDecimalCorrectedTurnover());
                }
                if (stock.volume < 0) {
                    call.setLong(5, 0);
                } else {
                    call.setLong(5, stock.volume);
                }
                call.setInt(6, 0);// TODO : ASSET CLASS NOT HANDLED
                call.setTimestamp(7, new Timestamp(getTradeTime(market.marketDate, stock.tradeTime)));
                if (stock.tradePrice < 0) {
                    call.setDouble(8, 0);
                } else {
                    call.setDouble(8, stock.getDecimalCorrectedTradePrice());
                }
                if (stock.lastTradeQuantity < 0) {
                    call.setLong(9, 0);
                } else {
                    call.setLong(9, stock.lastTradeQuantity);
                }
                // On this path the tick is always "*", whatever stock.tradeTick holds.
                call.setString(10, "*");
                if (stock.noOfTrades < 0) {
                    call.setInt(11, 0);
                } else {
                    call.setInt(11, stock.noOfTrades);
                }
                if (stock.high < 0) {
                    call.setDouble(12, 0);
                } else {
                    call.setDouble(12, stock.getDecimalCorrectedHigh());
                }
                if (stock.low < 0) {
                    call.setDouble(13, 0);
                } else {
                    call.setDouble(13, stock.getDecimalCorrectedLow());
                }
                if (stock.netChange == Double.POSITIVE_INFINITY) {
                    call.setDouble(14, 0);
                } else {
                    call.setDouble(14, stock.getDecimalCorrectedNetChange());
                }
                if (stock.percentChange == Double.POSITIVE_INFINITY) {
                    call.setDouble(15, 0);
                } else {
                    call.setDouble(15, stock.getDecimalCorrectedPercentChange());
                }
                if (stock.previousClosed < 0) {
                    call.setDouble(16, 0);
                } else {
                    call.setDouble(16, stock.getDecimalCorrectedPrevClosed());
                }
                if (stock.todaysOpen < 0) {
                    call.setDouble(17, 0);
                } else {
                    call.setDouble(17, stock.getDecimalCorrectedTodaysOpen());
                }
                if (stock.avgTradePrice < 0) {
                    call.setDouble(18, 0);
                } else {
                    call.setDouble(18, stock.getDecimalCorrectedAvgTradePrice());
                }
                if (stock.avgTradeVolume < 0) {
                    call.setDouble(19, 0);
                } else {
                    call.setDouble(19, stock.avgTradeVolume);
                }
                if (stock.minPrice < 0) {
                    call.setDouble(20, 0);
                } else {
                    call.setDouble(20, stock.getDecimalCorrectedMinPrice());
                }
                if (stock.maxPrice < 0) {
                    call.setDouble(21, 0);
                } else {
                    call.setDouble(21, stock.getDecimalCorrectedMaxPrice());
                }
                if (stock.highPriceOf52Weeks < 0) {
                    call.setDouble(22, 0);
                } else {
                    call.setDouble(22, stock.getDecimalCorrectedHighPriceOf52Weeks());
                }
                call.setTimestamp(23, new Timestamp(0));// TODO: 52 WEEK HIGH DATE IS NOT RETRIEVING
                if (stock.lowPriceOf52Weeks < 0) {
                    call.setDouble(24, 0);
                } else {
                    call.setDouble(24, stock.getDecimalCorrectedLowPriceOf52Weeks());
                }
                call.setTimestamp(25, new Timestamp(0));
                call.setBoolean(26, false);// TODO 52 WEEK HIGH CONSIST LAST TRADE - NO PROPERTY TO HANDLE
                call.setDouble(27, stock.getDecimalCorrectedPER());
                call.setDouble(28, stock.getDecimalCorrectedPBR());
                call.setDouble(29, stock.getDecimalCorrectedMarketCap());
                call.setDouble(30, stock.getDecimalCorrectedYield());
                if (stock.bestAskPrice < 0) {
                    call.setDouble(31, 0);
                } else {
                    call.setDouble(31, stock.getDecimalCorrectedBestAskPrice());
                }
                if (stock.bestAskQuantity < 0) {
                    call.setLong(32, 0);
                } else {
                    call.setLong(32, stock.bestAskQuantity);
                }
                if (stock.bestBidPrice < 0) {
                    call.setDouble(33, 0);
                } else {
                    call.setDouble(33, stock.getDecimalCorrectedBestBidPrice());
                }
                if (stock.bestBidQuantity < 0) {
                    call.setLong(34, 0);
                } else {
                    call.setLong(34, stock.bestBidQuantity);
                }
                if (stock.noOfBids < 0) {
                    call.setInt(35, 0);
                } else {
                    call.setInt(35, stock.noOfBids);
                }
                if (stock.noOfAsks < 0) {
                    call.setInt(36, 0);
                } else {
                    call.setInt(36, stock.noOfAsks);
                }
                if (stock.totalBidQty < 0) {
                    call.setLong(37, 0);
                } else {
                    call.setLong(37, stock.totalBidQty);
                }
                if (stock.totalAskQty < 0) {
                    call.setLong(38, 0);
                } else {
                    call.setLong(38, stock.totalAskQty);
                }
                if (stock.highAsk < 0) {
                    call.setDouble(39, 0);
                } else {
                    call.setDouble(39, stock.getDecimalCorrectedHighAsk());
                }
                if (stock.lowBid < 0) {
                    call.setDouble(40, 0);
                } else {
                    call.setDouble(40, stock.getDecimalCorrectedLowBid());
                }
                if (stock.lastAskPrice < 0) {
                    call.setDouble(41, 0);
                } else {
                    call.setDouble(41, stock.getDecimalCorrectedLastAskPrice());
                }
                if (stock.lastBidPrice < 0) {
                    call.setDouble(42, 0);
                } else {
                    call.setDouble(42, stock.getDecimalCorrectedLastBidPrice());
                }
                if (stock.bidAskRatio == Double.POSITIVE_INFINITY) {
                    call.setDouble(43, -1);
                } else {
                    call.setDouble(43, stock.bidAskRatio);
                }
                if (stock.simpleAverageAsk < 0) {
                    call.setDouble(44, 0);
                } else {
                    call.setDouble(44, stock.getDecimalCorrectedSimpleAverageAsk());
                }
                if (stock.weightedAverageAsk < 0) {
                    call.setDouble(45, 0);
                } else {
                    call.setDouble(45, stock.getDecimalCorrectedWeightedAverageAsk());
                }
                if (stock.simpleAverageBid < 0) {
                    call.setDouble(46, 0);
                } else {
                    call.setDouble(46, stock.getDecimalCorrectedSimpleAverageBid());
                }
                if (stock.weightedAverageBid < 0) {
                    call.setDouble(47, 0);
                } else {
                    call.setDouble(47, stock.getDecimalCorrectedWeightedAverageBid());
                }
                if (stock.todaysClose < 0) {
                    call.setDouble(48, 0);
                } else {
                    call.setDouble(48, stock.getDecimalCorrectedClosed());
                }
                call.setTimestamp(49, new Timestamp(getTradeTime(stock.tradeDate)));
                if (stock.symbolLastTradedPrice < 0) {
                    call.setDouble(50, 0);
                } else {
                    call.setDouble(50, stock.getDecimalCorrectedSymbolLastTradedPrice());
                }
                call.setBoolean(51, true);// TODO UPDATED FIELD IS NOT HANDLED
                call.setLong(52, stock.sequenceNo);
                if (stock.referenceValue < 0) {
                    call.setDouble(53, 0);
                } else {
                    call.setDouble(53, stock.getDecimalCorrectedReferenceValue());
                }
                if (stock.strikePrice < 0) {
                    call.setDouble(54, 0);
                } else {
                    call.setDouble(54, stock.getDecimalCorrectedStrikePrice());
                }
                if (stock.openInterest < 0) {
                    call.setDouble(55, 0);
                } else {
                    call.setDouble(55, stock.getDecimalCorrectedOpenInterest());
                }
                call.setString(56, stock.expiryDate);
                call.setInt(57, stock.optionType);
                call.setByte(58, stock.instrumentType);
                call.setString(59, stock.equitySymbol);
                // The procedure also takes the cash-in and cash-out figures, which this path does
                // not write.
                call.setInt(60, 0);
                call.setInt(61, 0);
                call.setInt(62, 0);
                call.setInt(63, 0);
                call.setInt(64, 0);
                call.setInt(65, 0);
                call.execute();
                call.close();
                call = null;

            } else {
                // Direct SQL path. It first counts the existing rows for this exchange and symbol,
                // then inserts when there are none and updates otherwise.
                pStmt = dbConnector.getConnection().prepareStatement("SELECT count(*) FROM ESP_TODAYS_SNAPSHOTS " +
                                                                          "WHERE EXCHANGECODE=? AND SYMBOL=?");
                // If binding the value throws, a single space is bound instead, so the query still
                // runs. The same fallback is used for exchange and symbol in the INSERT and in the
                // UPDATE key.
                try {
                    pStmt.setString(1, exchange);
                } catch (Exception e) {
                    pStmt.setString(1, " ");
                }
                try {
                    pStmt.setString(2, stock.symbol);
                } catch (Exception e) {
                    pStmt.setString(2, " ");
                }

                rs = pStmt.executeQuery();

                // count(*) returns exactly one row. The loop leaves noOfRecords holding that
                // count, and any non-zero count leads to an update.
                while (rs.next()) {
                    noOfRecords = rs.getInt(1);
                }
                // A failure while closing is only printed. Execution still goes on to the insert
                // or update, and any statement left open is closed again in finally.
                try {
                    rs.close();
                    pStmt.close();
                    pStmt = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (noOfRecords == 0) {

                    // The INSERT lists 60 columns and 60 placeholders. Compared with the stored
                    // procedure, it adds LASTUPDATEDTIME at index 53, so every field after it sits
                    // one index higher than in the procedure call. For example, REF_PRICE is 53 in
                    // the procedure and 54 here.
                    pStmt = dbConnector.getConnection().prepareStatement("INSERT INTO ESP_TODAYS_SNAPSHOTS " +
                                                                              "(EXCHANGECODE, " +
                                                                              "SYMBOL, " +
                                                                              "SYMBOLSTATUS, " +
                                                                              "TURNOVER, " +
                                                                              "VOLUME, " +
                                                                              "ASSETCLASS, " +
                                                                              "LASTTRADETIME, " +
                                                                              "LASTTRADEPRICE, " +
                                                                              "LASTTRADEQUANTITY, " +
                                                                              "TRADETICK, " +
                                                                              "NOOFTRADES, " +
                                                                              "HIGH, " +
                                                                              "LOW, " +
                                                                              "CHANGE, " +
                                                                              "PERCENTCHANGED, " +
                                                                              "PREVIOUSCLOSED, " +
                                                                              "TODAYSOPEN, " +
                                                                              "VWAP, " +
                                                                              "AVGVOLUME, " +
                                                                              "MINPRICE, " +
                                                                              "MAXPRICE, " +
                                                                              "HIGHPRICEOF52WEEKS, " +
                                                                              "HIGHPRICEOF52WEEKSDATE, " +
                                                                              "LOWPRICEOF52WEEKS, " +
                                                                              "LOWPRICEOF52WEEKSDATE, " +
                                                                              "IS52WEEKSCONSISTSOFLASTTRADE, " +
                                                                              "PER, " +
                                                                              "PBR, " +
                                                                              "MARKETCAP, " +
                                                                              "YIELD, " +
                                                                              "BESTASKPRICE, " +
                                                                              "BESTASKQUANTITY, " +
                                                                              "BESTBIDPRICE, " +
                                                                              "BESTBIDQUANTITY, " +
                                                                              "NOOFBIDS, " +
                                                                              "NOOFASKS, " +
                                                                              "TOTALBIDQTY, " +
                                                                              "TOTALASKQTY, " +
                                                                              "HIGHASK, " +
                                                                              "LOWBID, " +
                                                                              "LASTASKPRICE, " +
                                                                              "LASTBIDPRICE, " +
                                                                              "BIDASKRATIO, " +
                                                                              "SIMPLEAVGASK, " +
                                                                              "WEIGHTEDAVGASK, " +
                                                                              "SIMPLEAVGBID, " +
                                                                              "WEIGHTEDAVGBID, " +
                                                                              "TODAYSCLOSED, " +
                                                                              "LASTTRADEDDATE, " +
                                                                              "LASTTRADEDPRICE, " +
                                                                              "UPDATED, " +
                                                                              "LASTSEQUENCENO, " +
                                                                              "LASTUPDATEDTIME, " +
                                                                              "REF_PRICE, " +
                                                                              "STRIKEPRICE, " +
                                                                              "OPENINTEREST, " +
                                                                              "EXPIRYDATE, " +
                                                                              "OPTIONTYPE, " +
                                                                              "INSTRUMENTTYPE, " +
                                                                              "EQUITYSYMBOL " +
                                                                              ") " +
                                                                              " VALUES (?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?, " +
                                                                              "?,?,?,?,?,?,?,?,?,?)");
                    try {
                        pStmt.setString(1, exchange);
                    } catch (Exception e) {
                        pStmt.setString(1, " ");
                    }
                    try {
                        pStmt.setString(2, stock.symbol);
                    } catch (Exception e) {
                        pStmt.setString(2, " ");
                    }
                    // Symbol status is inserted as SQL null.
                    pStmt.setString(3, null);// TODO SYMBOL STATUS NO PROPERTY TO HANDLE
                    if (stock.turnover < 0) {
                        pStmt.setDouble(4, 0);
                    } else {
                        pStmt.setDouble(4, stock.getDecimalCorrectedTurnover());
                    }
                    if (stock.volume < 0) {
                        pStmt.setLong(5, 0);
                    } else {
                        pStmt.setLong(5, stock.volume);
                    }
                    pStmt.setInt(6, 0);// TODO ASSET CLASS NO PROPERTY TO HANDLE
                    // Unlike the UPDATE and the procedure paths, the INSERT falls back to the
                    // epoch when the trade time cannot be built, so the row is still created.
                    try {
                        pStmt.setTimestamp(7, new Timestamp(getTradeTime(market.marketDate, stock.tradeTime)));
                    } catch (Exception e) {
                        pStmt.setTimestamp(7, new Timestamp(0));
                    }
                    if (stock.tradePrice < 0) {
                        pStmt.setDouble(8, 0);
                    } else {
                        pStmt.setDouble(8, stock.getDecimalCorrectedTradePrice());
                    }
                    if (stock.lastTradeQuantity < 0) {
                        pStmt.setLong(9, 0);
                    } else {
                        pStmt.setLong(9, stock.lastTradeQuantity);
                    }
                    // The inserted trade tick is always "*".
                    pStmt.setString(10, "*");
                    if (stock.noOfTrades < 0) {
                        pStmt.setInt(11, 0);
                    } else {
                        pStmt.setInt(11, stock.noOfTrades);
                    }
                    if (stock.high < 0) {
                        pStmt.setDouble(12, 0);
                    } else {
                        pStmt.setDouble(12, stock.getDecimalCorrectedHigh());
                    }
                    if (stock.low < 0) {
                        pStmt.setDouble(13, 0);
                    } else {
                        pStmt.setDouble(13, stock.getDecimalCorrectedLow());
                    }
                    if (stock.netChange == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(14, 0);
                    } else {
                        pStmt.setDouble(14, stock.getDecimalCorrectedNetChange());
                    }
                    if (stock.percentChange == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(15, 0);
                    } else {
                        pStmt.setDouble(15, stock.getDecimalCorrectedPercentChange());
                    }
                    if (stock.previousClosed < 0) {
                        pStmt.setDouble(16, 0);
                    } else {
                        pStmt.setDouble(16, stock.getDecimalCorrectedPrevClosed());
                    }
                    if (stock.todaysOpen < 0) {
                        pStmt.setDouble(17, 0);
                    } else {
                        pStmt.setDouble(17, stock.getDecimalCorrectedTodaysOpen());
                    }
                    if (stock.avgTradePrice < 0) {
                        pStmt.setDouble(18, 0);
                    } else {
                        pStmt.setDouble(18, stock.getDecimalCorrectedAvgTradePrice());
                    }
                    if (stock.avgTradeVolume < 0) {
                        pStmt.setDouble(19, 0);
                    } else {
                        pStmt.setDouble(19, stock.avgTradeVolume);
                    }
                    if (stock.minPrice < 0) {
                        pStmt.setDouble(20, 0);
                    } else {
                        pStmt.setDouble(20, stock.getDecimalCorrectedMinPrice());
                    }
                    if (stock.maxPrice < 0) {
                        pStmt.setDouble(21, 0);
                    } else {
                        pStmt.setDouble(21, stock.getDecimalCorrectedMaxPrice());
                    }
                    if (stock.highPriceOf52Weeks < 0) {
                        pStmt.setDouble(22, 0);
                    } else {
                        pStmt.setDouble(22, stock.getDecimalCorrectedHighPriceOf52Weeks());
                    }
                    pStmt.setTimestamp(23, new Timestamp(0));// TODO: 52 WEEK HIGH DATE IS NOT RETRIEVING
                    if (stock.lowPriceOf52Weeks < 0) {
                        pStmt.setDouble(24, 0);
                    } else {
                        pStmt.setDouble(24, stock.getDecimalCorrectedLowPriceOf52Weeks());
                    }
                    pStmt.setTimestamp(25, new Timestamp(0));
                    pStmt.setBoolean(26, false);// TODO 52 WEEK HIGH CONSIST LAST TRADE - NO PROPERTY TO HANDLE
                    pStmt.setDouble(27, stock.getDecimalCorrectedPER());
                    pStmt.setDouble(28, stock.getDecimalCorrectedPBR());
                    pStmt.setDouble(29, stock.getDecimalCorrectedMarketCap());
                    pStmt.setDouble(30, stock.getDecimalCorrectedYield());
                    if (stock.bestAskPrice < 0) {
                        pStmt.setDouble(31, 0);
                    } else {
                        pStmt.setDouble(31, stock.getDecimalCorrectedBestAskPrice());
                    }
                    if (stock.bestAskQuantity < 0) {
                        pStmt.setLong(32, 0);
                    } else {
                        pStmt.setLong(32, stock.bestAskQuantity);
                    }
                    if (stock.bestBidPrice < 0) {
                        pStmt.setDouble(33, 0);
                    } else {
                        pStmt.setDouble(33, stock.getDecimalCorrectedBestBidPrice());
                    }
                    if (stock.bestBidQuantity < 0) {
                        pStmt.setLong(34, 0);
                    } else {
                        pStmt.setLong(34, stock.bestBidQuantity);
                    }
                    if (stock.noOfBids < 0) {
                        pStmt.setInt(35, 0);
                    } else {
                        pStmt.setInt(35, stock.noOfBids);
                    }
                    if (stock.noOfAsks < 0) {
                        pStmt.setInt(36, 0);
                    } else {
                        pStmt.setInt(36, stock.noOfAsks);
                    }
                    if (stock.totalBidQty < 0) {
                        pStmt.setLong(37, 0);
                    } else {
                        pStmt.setLong(37, stock.totalBidQty);
                    }
                    if (stock.totalAskQty < 0) {
                        pStmt.setLong(38, 0);
                    } else {
                        pStmt.setLong(38, stock.totalAskQty);
                    }
                    if (stock.highAsk < 0) {
                        pStmt.setDouble(39, 0);
                    } else {
                        pStmt.setDouble(39, stock.getDecimalCorrectedHighAsk());
                    }
                    if (stock.lowBid < 0) {
                        pStmt.setDouble(40, 0);
                    } else {
                        pStmt.setDouble(40, stock.getDecimalCorrectedLowBid());
                    }
                    if (stock.lastAskPrice < 0) {
                        pStmt.setDouble(41, 0);
                    } else {
                        pStmt.setDouble(41, stock.getDecimalCorrectedLastAskPrice());
                    }
                    if (stock.lastBidPrice < 0) {
                        pStmt.setDouble(42, 0);
                    } else {
                        pStmt.setDouble(42, stock.getDecimalCorrectedLastBidPrice());
                    }
                    if (stock.bidAskRatio == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(43, -1);
                    } else {
                        pStmt.setDouble(43, stock.bidAskRatio);
                    }
                    if (stock.simpleAverageAsk < 0) {
                        pStmt.setDouble(44, 0);
                    } else {
                        pStmt.setDouble(44, stock.getDecimalCorrectedSimpleAverageAsk());
                    }
                    if (stock.weightedAverageAsk < 0) {
                        pStmt.setDouble(45, 0);
                    } else {
                        pStmt.setDouble(45, stock.getDecimalCorrectedWeightedAverageAsk());
                    }
                    if (stock.simpleAverageBid < 0) {
                        pStmt.setDouble(46, 0);
                    } else {
                        pStmt.setDouble(46, stock.getDecimalCorrectedSimpleAverageBid());
                    }
                    if (stock.weightedAverageBid < 0) {
                        pStmt.setDouble(47, 0);
                    } else {
                        pStmt.setDouble(47, stock.getDecimalCorrectedWeightedAverageBid());
                    }
                    if (stock.todaysClose < 0) {
                        pStmt.setDouble(48, 0);
                    } else {
                        pStmt.setDouble(48, stock.getDecimalCorrectedClosed());
                    }
                    // Same epoch fallback for the last traded date, but only on insert.
                    try {
                        pStmt.setTimestamp(49, new Timestamp(getTradeTime(stock.tradeDate)));
                    } catch (Exception e) {
                        pStmt.setTimestamp(49, new Timestamp(0));
                    }
                    if (stock.symbolLastTradedPrice < 0) {
                        pStmt.setDouble(50, 0);
                    } else {
                        pStmt.setDouble(50, stock.getDecimalCorrectedSymbolLastTradedPrice());
                    }
                    pStmt.setBoolean(51, true);// TODO UPDATED FIELD NO PROPERTY TO HANDLE
                    pStmt.setLong(52, stock.sequenceNo);
                    // LASTUPDATEDTIME is the application's wall-clock time when the row is
                    // written, not a value from the feed.
                    try {
                        pStmt.setTimestamp(53, new Timestamp(System.currentTimeMillis()));
                    } catch (Exception e) {
                        pStmt.setTimestamp(53, new Timestamp(0));
                    }
                    // From this index on, the positions are one higher than in the procedure call
                    // because of LASTUPDATEDTIME at index 53.
                    if (stock.referenceValue < 0) {
                        pStmt.setDouble(54, 0);
                    } else {
                        pStmt.setDouble(54, stock.getDecimalCorrectedReferenceValue());
                    }
                    if (stock.strikePrice < 0) {
                        pStmt.setDouble(55, 0);
                    } else {
                        pStmt.setDouble(55, stock.getDecimalCorrectedStrikePrice());
                    }
                    if (stock.openInterest < 0) {
                        pStmt.setDouble(56, 0);
                    } else {
                        pStmt.setDouble(56, stock.getDecimalCorrectedOpenInterest());
                    }
                    pStmt.setString(57, stock.expiryDate);
                    pStmt.setInt(58, stock.optionType);
                    pStmt.setByte(59, stock.instrumentType);
                    pStmt.setString(60, stock.equitySymbol);
                    // Each direct write is committed on its own right after it executes, so rows
                    // for earlier stocks stay committed even if a later stock fails.
                    pStmt.executeUpdate();
                    dbConnector.getConnection().commit();
                    try {
                        pStmt.close();
                        pStmt = null;
                    } catch (Exception e) {
                    }

                } else {
                    // The UPDATE sets 57 columns and binds the key last, at 58 and 59. Exchange
                    // code, symbol and symbol status are not in the SET list, so each column's
                    // index is 3 lower than in the INSERT. For example, TURNOVER is 1 here and 4
                    // in the INSERT, and REF_PRICE is 51 here and 54 in the INSERT. Symbol status
                    // is never changed by an update.
                    pStmt = dbConnector.getConnection().prepareStatement("UPDATE ESP_TODAYS_SNAPSHOTS " +
                                                                              "SET TURNOVER=?, " +
                                                                              "VOLUME=?, " +
                                                                              "ASSETCLASS=?, " +
                                                                              "LASTTRADETIME=?, " +
                                                                              "LASTTRADEPRICE=?, " +
                                                                              "LASTTRADEQUANTITY=?, " +
                                                                              "TRADETICK=?, " +
                                                                              "NOOFTRADES=?, " +
                                                                              "HIGH=?, " +
                                                                              "LOW=?, " +
                                                                              "CHANGE=?, " +
                                                                              "PERCENTCHANGED=?, " +
                                                                              "PREVIOUSCLOSED=?, " +
                                                                              "TODAYSOPEN=?, " +
                                                                              "VWAP=?, " +
                                                                              "AVGVOLUME=?, " +
                                                                              "MINPRICE=?, " +
                                                                              "MAXPRICE=?, " +
                                                                              "HIGHPRICEOF52WEEKS=?, " +
                                                                              "HIGHPRICEOF52WEEKSDATE=?, " +
                                                                              "LOWPRICEOF52WEEKS=?, " +
                                                                              "LOWPRICEOF52WEEKSDATE=?, " +
                                                                              "IS52WEEKSCONSISTSOFLASTTRADE=?, " +
                                                                              "PER=?, " +
                                                                              "PBR=?, " +
                                                                              "MARKETCAP=?, " +
                                                                              "YIELD=?, " +
                                                                              "BESTASKPRICE=?, " +
                                                                              "BESTASKQUANTITY=?, " +
                                                                              "BESTBIDPRICE=?, " +
                                                                              "BESTBIDQUANTITY=?, " +
                                                                              "NOOFBIDS=?, " +
                                                                              "NOOFASKS=?, " +
                                                                              "TOTALBIDQTY=?, " +
                                                                              "TOTALASKQTY=?, " +
                                                                              "HIGHASK=?, " +
                                                                              "LOWBID=?, " +
                                                                              "LASTASKPRICE=?, " +
                                                                              "LASTBIDPRICE=?, " +
                                                                              "BIDASKRATIO=?, " +
                                                                              "SIMPLEAVGASK=?, " +
                                                                              "WEIGHTEDAVGASK=?, " +
                                                                              "SIMPLEAVGBID=?, " +
                                                                              "WEIGHTEDAVGBID=?, " +
                                                                              "TODAYSCLOSED=?, " +
                                                                              "LASTTRADEDDATE=?, " +
                                                                              "LASTTRADEDPRICE=?, " +
                                                                              "UPDATED=?, " +
                                                                              "LASTSEQUENCENO=?, " +
                                                                              "LASTUPDATEDTIME=?, " +
                                                                              "REF_PRICE=?, " +
                                                                              "STRIKEPRICE=?, " +
                                                                              "OPENINTEREST=?, " +
                                                                              "EXPIRYDATE=?, " +
                                                                              "OPTIONTYPE=?, " +
                                                                              "INSTRUMENTTYPE=?, " +
                                                                              "EQUITYSYMBOL=? " +
                                                                              " WHERE EXCHANGECODE =? AND " +
                                                                              "SYMBOL =?");
                    if (stock.turnover < 0) {
                        pStmt.setDouble(1, 0);
                    } else {
                        pStmt.setDouble(1, stock.getDecimalCorrectedTurnover());
                    }
                    if (stock.volume < 0) {
                        pStmt.setLong(2, 0);
                    } else {
                        pStmt.setLong(2, stock.volume);
                    }
                    pStmt.setInt(3, 0);// TODO ASSET CLASS NO PROPERTY TO HANDLE
                    // There is no epoch fallback here. A failure building the trade time aborts
                    // the update and is only logged.
                    pStmt.setTimestamp(4, new Timestamp(getTradeTime(market.marketDate, stock.tradeTime)));
                    if (stock.tradePrice < 0) {
                        pStmt.setDouble(5, 0);
                    } else {
                        pStmt.setDouble(5, stock.getDecimalCorrectedTradePrice());
                    }
                    if (stock.lastTradeQuantity < 0) {
                        pStmt.setLong(6, 0);
                    } else {
                        pStmt.setLong(6, stock.lastTradeQuantity);
                    }
                    // The updated trade tick is always "*".
                    pStmt.setString(7, "*");
                    if (stock.noOfTrades < 0) {
                        pStmt.setInt(8, 0);
                    } else {
                        pStmt.setInt(8, stock.noOfTrades);
                    }
                    if (stock.high < 0) {
                        pStmt.setDouble(9, 0);
                    } else {
                        pStmt.setDouble(9, stock.getDecimalCorrectedHigh());
                    }
                    if (stock.low < 0) {
                        pStmt.setDouble(10, 0);
                    } else {
                        pStmt.setDouble(10, stock.getDecimalCorrectedLow());
                    }
                    if (stock.netChange == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(11, 0);
                    } else {
                        pStmt.setDouble(11, stock.getDecimalCorrectedNetChange());
                    }
                    if (stock.percentChange == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(12, 0);
                    } else {
                        pStmt.setDouble(12, stock.getDecimalCorrectedPercentChange());
                    }
                    if (stock.previousClosed < 0) {
                        pStmt.setDouble(13, 0);
                    } else {
                        pStmt.setDouble(13, stock.getDecimalCorrectedPrevClosed());
                    }
                    if (stock.todaysOpen < 0) {
                        pStmt.setDouble(14, 0);
                    } else {
                        pStmt.setDouble(14, stock.getDecimalCorrectedTodaysOpen());
                    }
                    if (stock.avgTradePrice < 0) {
                        pStmt.setDouble(15, 0);
                    } else {
                        pStmt.setDouble(15, stock.getDecimalCorrectedAvgTradePrice());
                    }
                    if (stock.avgTradeVolume < 0) {
                        pStmt.setDouble(16, 0);
                    } else {
                        pStmt.setDouble(16, stock.avgTradeVolume);
                    }
                    if (stock.minPrice < 0) {
                        pStmt.setDouble(17, 0);
                    } else {
                        pStmt.setDouble(17, stock.getDecimalCorrectedMinPrice());
                    }
                    if (stock.maxPrice < 0) {
                        pStmt.setDouble(18, 0);
                    } else {
                        pStmt.setDouble(18, stock.getDecimalCorrectedMaxPrice());
                    }
                    if (stock.highPriceOf52Weeks < 0) {
                        pStmt.setDouble(19, 0);
                    } else {
                        pStmt.setDouble(19, stock.getDecimalCorrectedHighPriceOf52Weeks());
                    }
                    pStmt.setTimestamp(20, new Timestamp(0));// TODO: 52 WEEK HIGH DATE IS NOT RETRIEVING
                    if (stock.lowPriceOf52Weeks < 0) {
                        pStmt.setDouble(21, 0);
                    } else {
                        pStmt.setDouble(21, stock.getDecimalCorrectedLowPriceOf52Weeks());
                    }
                    pStmt.setTimestamp(22, new Timestamp(0));
                    pStmt.setBoolean(23, false);// TODO 52 WEEK HIGH CONSIST LAST TRADE - NO PROPERTY TO HANDLE
                    pStmt.setDouble(24, stock.getDecimalCorrectedPER());
                    pStmt.setDouble(25, stock.getDecimalCorrectedPBR());
                    pStmt.setDouble(26, stock.getDecimalCorrectedMarketCap());
                    pStmt.setDouble(27, stock.getDecimalCorrectedYield());
                    if (stock.bestAskPrice < 0) {
                        pStmt.setDouble(28, 0);
                    } else {
                        pStmt.setDouble(28, stock.getDecimalCorrectedBestAskPrice());
                    }
                    if (stock.bestAskQuantity < 0) {
                        pStmt.setLong(29, 0);
                    } else {
                        pStmt.setLong(29, stock.bestAskQuantity);
                    }
                    if (stock.bestBidPrice < 0) {
                        pStmt.setDouble(30, 0);
                    } else {
                        pStmt.setDouble(30, stock.getDecimalCorrectedBestBidPrice());
                    }
                    if (stock.bestBidQuantity < 0) {
                        pStmt.setLong(31, 0);
                    } else {
                        pStmt.setLong(31, stock.bestBidQuantity);
                    }
                    if (stock.noOfBids < 0) {
                        pStmt.setInt(32, 0);
                    } else {
                        pStmt.setInt(32, stock.noOfBids);
                    }
                    if (stock.noOfAsks < 0) {
                        pStmt.setInt(33, 0);
                    } else {
                        pStmt.setInt(33, stock.noOfAsks);
                    }
                    if (stock.totalBidQty < 0) {
                        pStmt.setLong(34, 0);
                    } else {
                        pStmt.setLong(34, stock.totalBidQty);
                    }
                    if (stock.totalAskQty < 0) {
                        pStmt.setLong(35, 0);
                    } else {
                        pStmt.setLong(35, stock.totalAskQty);
                    }
                    if (stock.highAsk < 0) {
                        pStmt.setDouble(36, 0);
                    } else {
                        pStmt.setDouble(36, stock.getDecimalCorrectedHighAsk());
                    }
                    if (stock.lowBid < 0) {
                        pStmt.setDouble(37, 0);
                    } else {
                        pStmt.setDouble(37, stock.getDecimalCorrectedLowBid());
                    }
                    if (stock.lastAskPrice < 0) {
                        pStmt.setDouble(38, 0);
                    } else {
                        pStmt.setDouble(38, stock.getDecimalCorrectedLastAskPrice());
                    }
                    if (stock.lastBidPrice < 0) {
                        pStmt.setDouble(39, 0);
                    } else {
                        pStmt.setDouble(39, stock.getDecimalCorrectedLastBidPrice());
                    }
                    if (stock.bidAskRatio == Double.POSITIVE_INFINITY) {
                        pStmt.setDouble(40, -1);
                    } else {
                        pStmt.setDouble(40, stock.bidAskRatio);
                    }
                    if (stock.simpleAverageAsk < 0) {
                        pStmt.setDouble(41, 0);
                    } else {
                        pStmt.setDouble(41, stock.getDecimalCorrectedSimpleAverageAsk());
                    }
                    if (stock.weightedAverageAsk < 0) {
                        pStmt.setDouble(42, 0);
                    } else {
                        pStmt.setDouble(42, stock.getDecimalCorrectedWeightedAverageAsk());
                    }
                    if (stock.simpleAverageBid < 0) {
                        pStmt.setDouble(43, 0);
                    } else {
                        pStmt.setDouble(43, stock.getDecimalCorrectedSimpleAverageBid());
                    }
                    if (stock.weightedAverageBid < 0) {
                        pStmt.setDouble(44, 0);
                    } else {
                        pStmt.setDouble(44, stock.getDecimalCorrectedWeightedAverageBid());
                    }
                    if (stock.todaysClose < 0) {
                        pStmt.setDouble(45, 0);
                    } else {
                        pStmt.setDouble(45, stock.getDecimalCorrectedClosed());
                    }
                    // There is no fallback here either, unlike index 49 of the INSERT.
                    pStmt.setTimestamp(46, new Timestamp(getTradeTime(stock.tradeDate)));
                    if (stock.symbolLastTradedPrice < 0) {
                        pStmt.setDouble(47, 0);
                    } else {
                        pStmt.setDouble(47, stock.getDecimalCorrectedSymbolLastTradedPrice());
                    }
                    pStmt.setBoolean(48, true);// TODO UPDATED FIELD NO PROPERTY TO HANDLE
                    pStmt.setLong(49, stock.sequenceNo);
                    // LASTUPDATEDTIME is refreshed to the current wall-clock time on every update.
                    pStmt.setTimestamp(50, new Timestamp(System.currentTimeMillis()));
                    if (stock.referenceValue < 0) {
                        pStmt.setDouble(51, 0);
                    } else {
                        pStmt.setDouble(51, stock.getDecimalCorrectedReferenceValue());
                    }
                    if (stock.strikePrice < 0) {
                        pStmt.setDouble(52, 0);
                    } else {
                        pStmt.setDouble(52, stock.getDecimalCorrectedStrikePrice());
                    }
                    if (stock.openInterest < 0) {
                        pStmt.setDouble(53, 0);
                    } else {
                        pStmt.setDouble(53, stock.getDecimalCorrectedOpenInterest());
                    }
                    pStmt.setString(54, stock.expiryDate);
                    pStmt.setInt(55, stock.optionType);
                    pStmt.setByte(56, stock.instrumentType);
                    pStmt.setString(57, stock.equitySymbol);
                    // The WHERE key is bound after all SET values because the placeholders are
                    // numbered in textual order.
                    try {
                        pStmt.setString(58, exchange);
                    } catch (Exception e) {
                        pStmt.setString(58, " ");
                    }
                    try {
                        pStmt.setString(59, stock.symbol);
                    } catch (Exception e) {
                        pStmt.setString(59, " ");
                    }
                    pStmt.executeUpdate();
                    // Committed immediately, as with the INSERT.
                    dbConnector.getConnection().commit();
                    try {
                        pStmt.close();
                        pStmt = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            // Any exception from any path, SQL or otherwise, is swallowed. The stock's record is
            // written to the DB log and the method returns without rethrowing, so callers cannot
            // tell that the row was not stored. The finally block still runs.
            LogManager.addToDBLog("ERROR Updating Todays Snapshot Record >> " + stock.getRecord());
            return;
        } finally {
            // Closes whatever the failed or finished path left open. Statements that were closed
            // normally were already set to null, so they are skipped here.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (call != null) {
                    call.close();
                }
                if (pStmt != null) {
                    pStmt.close();
                }
            } catch (SQLException e) {
            }
            // Dropping these local references has no effect on the shared connection, which stays
            // open.
            dbConnector = null;
            call = null;
            pStmt = null;
        }
    }
	
	private void writeMarketStatusToDB(int marketStatus, String marketDate, String marketTime){
		int counter = 0;
		if(marketDate == null)return;
		// The DB is only written for remote DB manager levels 2 to 4 on server 3 or 9, and a null
		// marketDate skips everything.
		if((Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_2 || 
				Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_3 || Settings.currentDBUpdateOption == Settings.REMOTE_DBMGR_LEVEL_4)
				&& (Settings.server == 3 || Settings.server == 9)){
			LogManager.addToServerLog("WriteMarketStatusToDB: " + exchange + " " + marketStatus + " " + marketDate );
			DBConnector dbconnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
			CallableStatement call = null;
			// When getLongTime gives 0 for this date and time, nothing is written and only a log
			// line is kept.
			if(getLongTime(marketDate, marketTime) == 0){
				LogManager.addToServerLog("<EDS> LastActiveDate Not Updated 1 Ex: " + exchange + " Date:" + marketDate + " Time:" + marketTime);
				return;
			}
			// retry up to 10 times, except on server 3
			while(true){
				try{
					if(Settings.isOracleDriver){
						call = dbconnector.getCallableStatement("{call SP_CHANGE_MARKETSTATUS(?,?,?)}");
					}else{
						call = dbconnector.getCallableStatement("{call ESP_CHANGE_MARKETSTATUS(?,?,?)}");
					}
					call.setString(1, exchange);
					call.setInt(2, marketStatus);
					call.setTimestamp(3, new Timestamp(getLongTime(marketDate, marketTime)));
					call.executeUpdate();
					// The statement is closed and nulled on success, so the finally block does not
					// close it a second time.
					call.close();
					call = null;
					break;
				}catch(Exception e){
					LogManager.addToServerLog("<EDS> writeMarketStatusToDB : " + e.getMessage());
					// On server 3 the first failure ends the loop, so there is one attempt and no
					// sleep. Elsewhere there are up to 10 attempts, 1 s apart.
					if(Settings.server == 3){
						break;
					}
					counter++;
					if(counter == 10)break;
					sleepThread(1000);
				}finally{
					try{
						if(call != null)call.close();
					}catch(Exception e){e.printStackTrace();}
				}
			}
			dbconnector = null;
			call = null;
		}
	}

	private void dbInit(){
		int count = 0;
		// Only servers 3 and 9 initialise the market in the DB; reconnect() runs on every server.
		if(Settings.server == 3 || Settings.server == 9){
			LogManager.addToServerLog("<EDS>DB Init: " + exchange);
			DBConnector	dbconnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
			CallableStatement call = null;
			// retry up to 10 times, except on server 3
			while(true){
				try{
					if(Settings.isOracleDriver){
						call = dbconnector.getCallableStatement("{call SP_INIT_MARKET_MAIN(?)}");
					}else{
						call = dbconnector.getCallableStatement("{call ESP_INITIALIZE_MARKET_MAIN(?)}");
					}
					call.setString(1, exchange);
					call.executeUpdate();
					call.close();
					call = null;
					break;
				}catch(Exception e){
					if(Settings.server == 3){
						break;
					}
					count++;
					if(count == 10)break;
					sleepThread(1000);
				}finally{
					try{
						if(call != null){
							call.close();
							call = null;
						}
					}catch(Exception e){e.printStackTrace();}
				}
			}
			dbconnector = null;
			call = null;
		}
		reconnect();
	}
	
	public void clearOrders() {
		// An exception from any stock ends the loop silently, and the remaining stocks keep their
		// depth.
		try {
			Enumeration en = stockList.elements();
			while(en.hasMoreElements()){
				Stock stock = (Stock)en.nextElement();
				if(stock == null)continue;
				stock.initDepth();
				stock = null;
			}
			
			en = null;
		} catch (Exception e) {
		}
	}
	
	private void reconnect() {
	}

	public void clear() {
		LogManager.addToServerLog ("**** CLEAR " + exchange + " DATA STORES");
		stockList.clear();
		optionList.clear();
		indexList.clear();
		investorlist.clear();
		orderList.clear();
		tradeList.clear();
		tradeLinkedList.clear();
		
		combinedTradeList.clear();
	
		OHLCList.clear();
		lastOHLCList.clear();
		
		toSendOHLCList.clear();

		oldStockList.clear();
		oldIndexList.clear();
		oldInvestList.clear();

		stockList = new Hashtable<String, Stock>();
		optionList = new Hashtable <String, Option>();
		indexList = new Hashtable <String, Index>();
		investorlist = new Hashtable <String, Investor>();
		boardList = new Hashtable <String, Board>();
		orderList = new Hashtable <String, DepthList>();
		tradeList = new Hashtable <String, ArrayList>();
		// The synchronized wrapper guards single calls only; iterating it needs a lock on the list
		// itself.
		tradeLinkedList = Collections.synchronizedList(new LinkedList());
		combinedTradeList = new Hashtable <String, ArrayList>();
		combinedTradeStore = new TradeStore(exchange, isRegionalExchange);
		OHLCList = new Hashtable <String, ArrayList>();
		lastOHLCList = new Hashtable<String,OHLC>();
		toSendOHLCList = new Hashtable<String,OHLC>();
		oldStockList = new Hashtable <String, Stock>();
		oldIndexList = new Hashtable <String, Index>();
		oldInvestList = new Hashtable <String, Investor>();
		topGainersByChange = new ArrayList<Stock>();
		topGainersByPctChange = new ArrayList<Stock>();
		topLosersByChange = new ArrayList<Stock>();
		topLosersByPctChange = new ArrayList<Stock>();
		mostActiveByVolume = new ArrayList<Stock>();
		mostActiveByTrades = new ArrayList<Stock>();
		lastTradeSequence = 0;
		lastTandSequence = 0;
		lastOHLCSequence = 0;
		// zipstore is null until initTradesStores() runs, so that call must come first. The tables
		// above are replaced with new instances, so any caller still holding an old reference sees
		// an empty table, not the new one.
		zipstore.init();
		
	}
	
	public void writeToDB() {
		Enumeration en = stockList.elements();
		int count = 0;
		// Per stock, the equity is written first, then depth by order, by special order and by
		// price. Null entries are skipped.
		while (en.hasMoreElements()) {
			Stock stock = (Stock)en.nextElement();
			if(stock == null)continue;
			writeEquityToDB(stock);
			writeDepthByOrderToDB(stock);
			writeDepthBySpecialOrderToDB(stock);
			writeDepthByPriceToDB(stock);
			count +=4;
			stock = null;
		}
		en = null;
	}	
	
	private void init() {
		LogManager.addToServerLog ( "**** Initialize ExchangeDataStore : " + exchange);
		Enumeration en = null;
		Stock stock = null;
		// Each kind of data has its own try block, so a failure in one list is logged and the
		// following lists are still reset. Stocks, indices, investors, markets and boards keep
		// their entries and are reset in place.
		try{
			lastTradeSequence = 0;
			lastTandSequence = 0;
			lastOHLCSequence = 0;
			if (market != null)
				market.init();
			try{
				LogManager.addToServerLog ( "Initializing Stocks : " + exchange);
				en = stockList.elements();
				while(en.hasMoreElements())		{
					stock = (Stock) en.nextElement();
					if(stock == null)continue;
					stock.init();
					// On server 20 the order depth of each stock survives the init.
					if(Settings.server != 20){
						stock.initDepth();
					}
					stock = null;
				}
				LogManager.addToServerLog ( "Initializing succeeded for Stocks : " + exchange + " and No. of Stocks Initialized = " +stockList.size());
			}catch(Exception e){
				LogManager.addToServerLog ( "Error at Initialize Stocks : " + exchange + " " + e.getMessage());
				e.printStackTrace();
			}
			try{
				LogManager.addToServerLog ( "Initializing Indicies : " + exchange);
				en = indexList.elements();
				Index index;
				while(en.hasMoreElements()){
					index = (Index) en.nextElement();
					index.init();	
				}
				en = null;
				LogManager.addToServerLog ( "Initializing succeeded for Indicies : " + exchange);
			}catch(Exception e){
				LogManager.addToServerLog ( "Error at Initialize Indicies : " + exchange + " " + e.getMessage());
				e.printStackTrace();
			}
			try{
				LogManager.addToServerLog ( "Initializing Investors : " + exchange);
				Investor invest;
				en = investorlist.elements();
				while(en.hasMoreElements()) {
					invest = (Investor)en.nextElement();
					invest.init();	
				}
				invest = null;
				en = null;
				LogManager.addToServerLog ( "Initializing succeeded for Investors : " + exchange);
			}catch(Exception e){
				LogManager.addToServerLog ( "Error at Initialize Investors : " + exchange + " " + e.getMessage());
				e.printStackTrace();
			}
			try{
				LogManager.addToServerLog ( "Initializing Markets : " + exchange);
				// This local variable shadows the market field, which was already reset above.
				Market market;
				en = marketsList.elements();
				while(en.hasMoreElements()) {
					market = (Market)en.nextElement();
					market.init();	
				}
				market = null;
				LogManager.addToServerLog ( "Initializing succeeded for Markets : " + exchange);
			}catch(Exception e){
				LogManager.addToServerLog ( "Error at Initialize Markets : " + exchange + " " + e.getMessage());
				e.printStackTrace();
			}
			try{
				LogManager.addToServerLog ( "Initializing Boards : " + exchange);
				Board board;
				en = boardList.elements();
				while(en.hasMoreElements()) {
					board = (Board)en.nextElement();
					board.init();	
				}
				board = null;
				LogManager.addToServerLog ( "Initializing succeeded for Boards : " + exchange);
			}catch(Exception e){
				LogManager.addToServerLog ( "Error at Initialize Boards : " + exchange + " " + e.getMessage());
				e.printStackTrace();
			}
			
			// Boards are cleared right after being reset, so the table is empty when init returns.
			boardList.clear();

			optionList.clear();
			orderList.clear();

			tradeList.clear();
			tradeLinkedList.clear();
			combinedTradeList.clear();
						
			combinedTradeStore.init();
			
			OHLCList.clear();
			lastOHLCList.clear();
			toSendOHLCList.clear();
			oldStockList.clear();
			oldIndexList.clear();
			oldInvestList.clear();
			topGainersByChange = new ArrayList<Stock>();
			topGainersByPctChange = new ArrayList<Stock>();
			topLosersByChange = new ArrayList<Stock>();
			topLosersByPctChange = new ArrayList<Stock>();
			mostActiveByVolume = new ArrayList<Stock>();
			mostActiveByTrades = new ArrayList<Stock>();
			// If zipstore is null this throws into the outer catch, and the counters and
			// tradeSummaryData below keep their old values. The sequence resets after the catch
			// still run.
			zipstore.init();
			dbUpdatedTradeCount = 0;
			zippedTradeCount = 0;
			tradeSummaryData = null;
		}catch(Exception e){
			LogManager.addToServerLog ( "Error at Initialize ExchangeDataStore : " + exchange + " " + e.getMessage());
		}
		en = null;
		stock = null;
		
		// These counters are reset after the catch, so they return to zero even when an earlier
		// step threw.
		OHLCSequence = 0;
		COMBINE_TRADE_SEQUENCE =  0;
		TRADE_SEQUENCE  = 0;
	}
	
	public void initializeINTLExchange() {
		LogManager.addToServerLog ( "Initialize ExchangeDataStore : " + exchange);
		Enumeration en = null;
		try{
			en = stockList.elements();
			while(en.hasMoreElements()){    
				Stock stock = (Stock) en.nextElement();
				if(stock == null)continue;				
				stock.intlInit();
				// Each instrument is reset and its frame sent straight to clients. A null frame is
				// skipped, and the next instrument is still processed.
				String sOutFrame = stock.getFrame(null, 3, Settings.forSattelite, false);
				if(sOutFrame != null)sendToClients(3, exchange, stock.symbol, sOutFrame, 0, stock.mktCenter, stock.instrumentType);
				stock = null;
				sOutFrame = null;
			}
			en = indexList.elements();
			while(en.hasMoreElements()){		
				Index index = (Index) en.nextElement();
				if(index == null)continue;				
				index.intlInit();
				String sOutFrame = index.getFrame(4, null, Settings.forSattelite, false);
				if(sOutFrame != null)sendToClients(4, exchange, index.symbol, sOutFrame, 0, null, 7);
				index = null;
				sOutFrame = null;
			}
			en = investorlist.elements();
			while(en.hasMoreElements()) {
				Investor invest = (Investor)en.nextElement();
				if(invest == null)continue;				
				
				invest.init();
				String sOutFrame = invest.getFrame(null);
				if(sOutFrame != null)sendToClients(22, exchange, invest.investorType, sOutFrame, 0, null, 44);
				invest = null;	
				sOutFrame = null;
			}
			en = optionList.elements();
			while(en.hasMoreElements()){	    
				Option option = (Option) en.nextElement();
				if(option == null)continue;				
				option.intlInit();
				String sOutFrame = option.getFrame(null,Settings.forSattelite, false);
				if(sOutFrame != null)sendToClients(17, exchange, option.symbol, sOutFrame, 0, null, 10);
				option = null;
				sOutFrame = null;
			}
			tradeList.clear();
			tradeLinkedList.clear();
			combinedTradeList.clear();
			
			combinedTradeStore.init();
			
			OHLCList.clear();
			lastOHLCList.clear();
			toSendOHLCList.clear();
			oldStockList.clear();
			oldIndexList.clear();
			oldInvestList.clear();
			topGainersByChange = new ArrayList<Stock>();
			topGainersByPctChange = new ArrayList<Stock>();
			topLosersByChange = new ArrayList<Stock>();
			topLosersByPctChange = new ArrayList<Stock>();
			mostActiveByVolume = new ArrayList<Stock>();
			mostActiveByTrades = new ArrayList<Stock>();
			zipstore.init();
			dbUpdatedTradeCount = 0;
			zippedTradeCount = 0;
			lastTradeSequence = 0;
			lastTandSequence = 0;
			lastOHLCSequence = 0;
			
		}catch(Exception e){
			LogManager.addToServerLog ( "Error at Initialize Intl Exchanges : " + exchange + " " + e.getMessage());
		}
		en = null;
		Stock stock = null;
		Index index = null;
		Option option = null;
		String sOutFrame = null;
		
		// These run even if the block above threw part-way through.
		OHLCSequence = 0;
		COMBINE_TRADE_SEQUENCE =  0;
		TRADE_SEQUENCE  = 0;
	}
	
	public void setMarket(Market market){	
		// Totals are zeroed first so that repeated calls do not add up. They are written to the
		// given Market object, not to the market field.
		market.noOfTrades = 0;
		market.volume = 0;
		market.turnover = 0;
		
		Enumeration en = stockList.elements();
		while(en.hasMoreElements()) {
			Stock stock = (Stock)en.nextElement();
			if(stock == null)continue;
			// Only positive values are summed. For example, stock volumes 100, 0 and -5 give a
			// market volume of 100.
			if(stock.volume > 0) {
				market.volume += stock.volume;
			}
			if(stock.turnover > 0)	{
				market.turnover += stock.turnover;
			}
			if(stock.noOfTrades > 0) {
				market.noOfTrades += stock.noOfTrades;
			}		
		}
		
		Stock stock = null ;
		en = null;
	}
	
	/** 
	 * Sets the each parts of exchange status 
	 * 
	 * @param iType
	 */
	public void setExchangeReadyStatus(int iType) {
		
		// Each code sets one ready flag, and unknown codes are ignored. The flags are all true by
		// default, so every part reports ready until setSnapshotBegin() clears them.
		switch (iType) {
		
			case 45:
				isFullTradeSnapshotReady = true ;
				break;
			case 46:
				isSnapshotReady = true ;
				break;
			case 47:
				isTradeSnapshotReady = true ;
				break;
			case 48:
				isOHLCSnapshotReady = true;
				break;
			case 58:
				isAnnouncementSnapshotReady = true;
				break;
			default:
				break;
			}
		}
		
	
	/** 
	 * Resets the announcement lists and the top stock lists
	 */
	public void initExchangeStatus() {
		// New lists replace the old ones, and the last announcement IDs start again from 0.
		announcementList_EN = new ArrayList<Announcement>();
		announcementList_AR = new ArrayList<Announcement>();
		lastAnnouncemnetID_EN = 0;
		lastAnnouncemnetID_AR = 0;
		topGainersByChange = new ArrayList<Stock>();
		topGainersByPctChange = new ArrayList<Stock>();
		topLosersByChange = new ArrayList<Stock>();
		topLosersByPctChange = new ArrayList<Stock>();
		mostActiveByVolume = new ArrayList<Stock>();
		mostActiveByTrades = new ArrayList<Stock>();		
	}
	
	public void initTradesStores() {
		tradeList = new Hashtable <String, ArrayList>();
		combinedTradeList = new Hashtable <String, ArrayList>();
		tradeLinkedList = Collections.synchronizedList(new LinkedList());
		combinedTradeStore = new TradeStore(exchange, isRegionalExchange);
		// This is the only place shown that creates zipstore, so it must run before clear(),
		// init() or initializeINTLExchange().
		zipstore = new ZipStore(exchange, isRegionalExchange);
	}
	
	/** 
	 * Logical message of begin of the Exchange. Has the parts begin trade, snapshot ....
	 */
	public void setSnapshotBegin() {
		// Every part is marked not ready here. Each one becomes ready again only when its own code
		// reaches setExchangeReadyStatus().
		isSnapshotReady = false;
		isOHLCSnapshotReady = false;
		isTradeSnapshotReady = false;
		isFullTradeSnapshotReady = false;
		isAnnouncementSnapshotReady = false;
		isServerRequestSent = false;
		dbUpdatedTradeCount = 0;
		zippedTradeCount = 0;
	}
	
	public ZipStore getZipStore(){
		return this.zipstore;
	}


    /*
     * Queues this exchange's data requests; which requests go where depends on
     * the server mode.
     */
    private void sendRequestsToServer() {
        isServerRequestSent = true;
        String sFrame;

        if (Settings.isRemoteServer && Settings.server != 9) {

            if ((stockMaster != null) && (stockMasterVersion != 0)) {
                sFrame = "55\u0002" + exchange + "\u0019" + stockMasterVersion;
            } else {
                sFrame = "55\u0002" + exchange + "\u0019" + "0";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);
            sFrame = null;
            String language;
            List<String> languages = MarketDataStore.getSharedInstance().getServerLanguages();
            for (int i = 0; i < languages.size(); i++) {
                language = languages.get(i);
                double langVersion = 0d;
                try {
                    // no stored version for this language leaves it at 0
                    langVersion = langStockMasterVersions.get(language.toUpperCase()).doubleValue();
                } catch (Exception ex) {
                }
                sFrame = "55\u0002" + exchange + "\u0019" + langVersion + "\u0019" + language;
                ToServer.getBacklogRequestQueue().add(sFrame);
                sFrame = null;
            }
            sFrame = "40\u000234\u0019" + exchange + "\u0019" + lastTradeSequence;
            ToServer.getRealTimeRequestQueue().add(sFrame);
            sFrame = "40\u000235\u0019" + exchange + "\u0019" + lastOHLCSequence;
            ToServer.getBacklogRequestQueue().add(sFrame);
            sFrame = "40\u000233\u0019" + exchange;
            ToServer.getBacklogRequestQueue().add(sFrame);
            sFrame = "40\u000228\u0019" + exchange;
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (historyData != null) {
                sFrame = "52\u0002" + exchange + "\u0019" + historyData.length;
            } else {
                sFrame = "52\u0002" + exchange + "\u0019" + "0";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (recentHistoryData != null) {
                sFrame = "53\u0002" + exchange + "\u0019" + recentHistoryData.length;
            } else {
                sFrame = "53\u0002" + exchange + "\u0019" + "0";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (cashflowHistoryData != null) {
                sFrame = "127\u0002" + exchange + "\u0019" + cashflowHistoryData.length;
            } else {
                sFrame = "127\u0002" + exchange + "\u0019" + "0";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (cashFlowSummeryData != null) {
                sFrame = "126\u0002" + exchange + "\u0019" + cashFlowSummeryData.length;
            } else {
                sFrame = "126\u0002" + exchange + "\u0019" + "0";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (avgIntradayVolumeData != null) {
                sFrame = "54\u0002" + exchange + "\u0019" + avgIntradayVolumeData.length;
            } else {
                sFrame = "54\u0002" + exchange + "\u0019" + "0";
            }
            ToServer.getBacklogRequestQueue().add(sFrame);

            if (symbolHistoryData != null) {
                sFrame = "512\u0002" + exchange + "\u0019" + symbolHistoryData.length;
            } else {
                sFrame = "512\u0002" + exchange + "\u0019" + "0";
            }

        } else if (Settings.isRemoteServer && Settings.server == 9) {

            if (Settings.synchronizeSymbolMaster) {
                sFrame = null;
                if ((stockMaster != null) && (stockMasterVersion != 0)) {
                    sFrame = "55\u0002" + exchange + "\u0019" + stockMasterVersion;
                } else {
                    sFrame = "55\u0002" + exchange + "\u0019" + "0";
                }

                LogManager.addToServerLog("<EDS> Stock master request for " + exchange + " version " + stockMasterVersion);
                ToServer.getBacklogRequestQueue().add(sFrame);

                sFrame = null;
            }

        } else {
            if (Settings.server == 3) {
                PelrivoQueue outQueue = ToServer.getAnalyserQueue(exchange);
                if (outQueue != null) {
                    LogManager.addToServerLog("<EDS> Sending requests to the listener for " + exchange);
                    sFrame = "40\u000234\u0019" + exchange + "\u0019" + lastTradeSequence;
                    outQueue.add(sFrame);
                    LogManager.addToServerLog("<EDS> Request " + sFrame);

                    sFrame = "40\u000235\u0019" + exchange + "\u0019" + lastOHLCSequence;
                    outQueue.add(sFrame);
                    LogManager.addToServerLog("<EDS> Request " + sFrame);

                    sFrame = "40\u000233\u0019" + exchange;
                    outQueue.add(sFrame);
                    LogManager.addToServerLog("<EDS> Request " + sFrame);

                    sFrame = "40\u000238\u0019" + exchange + "\u0019" + lastTandSequence;
                    outQueue.add(sFrame);
                    LogManager.addToServerLog("<EDS> Request " + sFrame);

                    sFrame = null;
                    LogManager.addToServerLog("<EDS> Requests sent to the listener for " + exchange);
                }
                outQueue = null;
            } else if (!Settings.analyser) {
                sFrame = "40\u000234\u0019" + exchange + "\u0019" + lastTradeSequence;
                ToServer.getRealTimeRequestQueue().add(sFrame);
                sFrame = "40\u000235\u0019" + exchange + "\u0019" + lastOHLCSequence;
                ToServer.getRealTimeRequestQueue().add(sFrame);
                sFrame = "40\u000233\u0019" + exchange;
                ToServer.getRealTimeRequestQueue().add(sFrame);
                if (Settings.server == 9) {
                    sFrame = "40\u000238\u0019" + exchange + "\u0019" + lastTandSequence;
                    ToServer.getRealTimeRequestQueue().add(sFrame);
                }
                sFrame = null;
            }
        }
    }


    public void loadHistory() {
        if (Settings.server == 5) {
            loadHistoryFromDB();
        } else if (Settings.isRemoteServer && Settings.server != 9) {
            loadHistoryFromFiles(exchange);
        }
    }

    /**
     * Refreshes each cached zip kind for this exchange from the history DB, writing files under
     * ./zipfiles/<kind>/<exchange in lower case>/. Each kind has its own try block, so a failure
     * in one kind does not stop the kinds after it.
     */
    private void loadHistoryFromDB() {

        System.out.println("<EDS> LOAD History From DB");
        Statement metaStatement = null;
        Statement zipStatement = null;
        ResultSet metaResults = null;
        ResultSet zipResults = null;
        InputStream is = null;
        FileOutputStream fout = null;
        String sName = null;
        byte[] data = null;

        sName = null;
        data = null;
        int count = 0;

        // One history DB connector serves every query in this method.
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            // Only names and sizes are read first, so the blob is queried just for the entries
            // that need it.
            metaResults = metaStatement.executeQuery("SELECT NAME, ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 1");
            while (metaResults.next()) {
                // The count includes every listed row, not just those downloaded, so the "loaded"
                // message also counts unchanged zips.
                count++;
                sName = metaResults.getString("NAME").trim().toLowerCase();
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                // archiveData must be non-null here. Otherwise the first row throws, and the catch
                // below ends the whole archive section.
                data = archiveData.get(sName);
                // A zip is fetched only when the DB size is non-zero and differs from the cached
                // length. For example, DB 20480 with cached 20480 is skipped, while cached 19000
                // is refetched. A size of 0 leaves whatever is cached in place.
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading Archive Zip.. .");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 1 AND NAME = '" + sName + "'");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            // The first open fails when the exchange folder does not exist yet.
                            // The folder is then created and the open retried; a second failure
                            // goes to the outer catch.
                            fout = new FileOutputStream("./zipfiles/archives/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/archives/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/archives/" + exchange.toLowerCase() + "/" + sName, false);
                        }

                        if (is != null) {
                            data = new byte[1024];
                            // Only bytesRead bytes are written, so a short final chunk is copied
                            // exactly. For example, a 2500-byte blob is written as 1024 + 1024 +
                            // 452.
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        archiveData.put(sName, loadFile("./zipfiles/archives/" + exchange.toLowerCase() + "/" + sName));
                        new FileExtarctor("./zipfiles/archives/extracts", exchange, sName, new File("./zipfiles/archives/" + exchange.toLowerCase() + "/" + sName));
                        fout.close();
                        is = null;
                        fout = null;
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                // The references are reset for every row, so the finally block only ever closes a
                // statement from a row that was still in progress.
                zipResults = null;
                zipStatement = null;
                data = null;
            }
            metaResults.close();
            metaStatement.close();
            System.out.println("<EDS> " + count + " Archive Zips loaded for " + exchange);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        count = 0;
        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        // This collects the OHLC entries kept in this round. It becomes ohlcData once the unlisted
        // files are removed.
        Hashtable tempOhlcData = new Hashtable();

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            if (Settings.isOracleHistoryDB) {
                // Oracle limits rows with ROWNUM, while the other database uses TOP. Either way at
                // most NO_OF_OHLC_FILES rows are listed, for example 5 gives at most 5 files.
                metaResults = metaStatement.executeQuery("SELECT FILE_NAME, FILE_SIZE FROM INTRADAY_OHLC_HISTORY WHERE EXCHANGE = '" + exchange + "' AND ROWNUM <=" + Settings.NO_OF_OHLC_FILES + " ORDER BY FILE_NAME DESC");
            } else {
                metaResults = metaStatement.executeQuery("SELECT TOP " + Settings.NO_OF_OHLC_FILES + " FILE_NAME, FILE_SIZE FROM INTRADAY_OHLC_HISTORY WHERE EXCHANGE = '" + exchange + "' ORDER BY FILE_NAME DESC");
            }
            while (metaResults.next()) {
                count++;
                // Names are trimmed and lower-cased so they match the map keys and the on-disk
                // file names.
                sName = metaResults.getString("FILE_NAME").trim().toLowerCase();
                int iZipSize = metaResults.getInt("FILE_SIZE");
                // Entries are taken out of the old map with remove, not read with get. After the
                // loop the old map holds only names the DB no longer lists.
                data = ohlcData.remove(sName);
                // Each OHLC row has its own try, so a failure on one file does not stop the rest
                // of the listing.
                try {
                    if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                        zipStatement = dbConnector.getConnection().createStatement();
                        zipResults = zipStatement.executeQuery("SELECT ZIP_FILE FROM INTRADAY_OHLC_HISTORY WHERE EXCHANGE = '" + exchange + "' AND FILE_NAME = '" + sName + "'");
                        if (zipResults.next()) {
                            is = zipResults.getBinaryStream(1);
                            int bytesRead = 0;
                            try {
                                fout = new FileOutputStream("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName, false);
                            } catch (Exception e) {
                                try {
                                    new File("./zipfiles/ohlc/" + exchange.toLowerCase()).mkdirs();
                                    fout = new FileOutputStream("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName, false);
                                } catch (Exception ea) {
                                    // Last attempt at opening the file: both folder levels are
                                    // created before retrying, and a failure here is caught by the
                                    // per-row catch.
                                    new File("./zipfiles/ohlc").mkdirs();
                                    new File("./zipfiles/ohlc/" + exchange.toLowerCase()).mkdirs();
                                    fout = new FileOutputStream("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName, false);
                                }

                            }

                            if (is != null) {
                                data = new byte[1024];
                                while ((bytesRead = is.read(data)) != -1) {
                                    fout.write(data, 0, bytesRead);
                                    data = null;
                                    data = new byte[1024];
                                }
                                data = null;
                            }
                            fout.close();
                            tempOhlcData.put(sName, loadFile("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName));
                            new FileExtarctor("./zipfiles/ohlcextracts", exchange, sName, new File("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName));
                            is = null;
                            fout = null;
                        }
                        zipResults.close();
                        zipStatement.close();
                    } else if (data != null) {
                        tempOhlcData.put(sName, data);
                    }
                    zipResults = null;
                    zipStatement = null;
                    data = null;
                } catch (Exception e) {
                    if (data != null) {
                        tempOhlcData.put(sName, data);
                    }
                    data = null;
                }
            }
            metaResults.close();
            metaStatement.close();
            System.out.println("<EDS> " + count + " OHLC Zips loaded for " + exchange);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception a) {
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception a) {
            }
        }
        // entries still left in ohlcData are no longer listed in the DB: remove their files and extracts
        Enumeration<String> en = ohlcData.keys();
        while (en.hasMoreElements()) {
            sName = en.nextElement().toLowerCase();
            try {
                new File("./zipfiles/ohlc/" + exchange.toLowerCase() + "/" + sName).delete();
            } catch (Exception a) {
            }
            try {
                String dir[] = new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase() + "/" + sName).list();
                // list() gives null when the extract folder does not exist; the resulting
                // exception is swallowed by the catch below. The files are deleted first because
                // File.delete removes a directory only when it is empty.
                for (int i = 0; i < dir.length; i++) {
                    new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase() + "/" + sName + "/" + dir[i]).delete();
                }
                new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase() + "/" + sName).delete();
            } catch (Exception a) {
            }
        }
        en = null;
        sName = null;
        data = null;
        is = null;
        // The old map is replaced only after its leftovers have been cleaned up. From here on
        // ohlcData holds just the entries gathered this round.
        ohlcData = tempOhlcData;
        // Called only after ohlcData has been replaced with this round's entries.
        updateRecentOHLCDays();

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            // TYPE 2 is a single zip per exchange, stored under the fixed name history.zip; only
            // the first row is used.
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 2");
            if (metaResults.next()) {
                sName = "history.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> History Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = historyData;
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading Hisotry Zip ");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 2");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/history/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/history/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/history/" + exchange.toLowerCase() + "/" + sName, false);
                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        historyData = loadFile("./zipfiles/history/" + exchange.toLowerCase() + "/history.zip");
                        // No entry name is passed here, unlike the archive and OHLC extractions,
                        // which pass sName.
                        new FileExtarctor("./zipfiles/history/extracts", exchange, null, new File("./zipfiles/history/" + exchange.toLowerCase() + "/" + sName));
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipStatement = null;
                zipResults = null;
            }
            metaResults.close();
            metaStatement.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 3");
            if (metaResults.next()) {
                sName = "recenthistory.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> Recent History Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = recentHistoryData;
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tRecent History Loading Zip");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 3");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/recenthistory/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/recenthistory/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/recenthistory/" + exchange.toLowerCase() + "/" + sName, false);
                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        recentHistoryData = loadFile("./zipfiles/recenthistory/" + exchange.toLowerCase() + "/recenthistory.zip");
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
        } catch (Exception e) {
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 9");
            if (metaResults.next()) {
                sName = "cashflow.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> CashFlow Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = cashflowHistoryData;
                if ((iZipSize != 0) && ((data == null) || (data.length != iZipSize))) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading CashFlow Zip ");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 9");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/cashflow/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/cashflow/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/cashflow/" + exchange.toLowerCase() + "/" + sName, false);

                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        cashflowHistoryData = loadFile("./zipfiles/cashflow/" + exchange.toLowerCase() + "/cashflow.zip");
                        System.out.println("<loadHistoryFromDB>cashflowHistoryData.length = " + cashflowHistoryData.length);
                        new FileExtarctor("./zipfiles/cashflow/extracts", exchange, null, new File("./zipfiles/cashflow/" + exchange.toLowerCase() + "/" + sName), ".csv");
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
        } catch (Exception e) {
        } finally {
            // There is no null check here. When the statement was never created, the
            // NullPointerException is caught right away and ignored.
            try {
                metaStatement.close();
            } catch (Exception a) {
            }
            try {
                zipStatement.close();
            } catch (Exception a) {
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 10");
            if (metaResults.next()) {
                sName = "cfsummery.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS>  Cash flow summery Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = cashFlowSummeryData;
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\t Cash Flow Summery Loading Zip");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 10");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/cfsummery/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/" + sName, false);

                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        cashFlowSummeryData = loadFile("./zipfiles/cfsummery/" + exchange.toLowerCase() + "/cfsummery.zip");
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
        } catch (Exception e) {
        } finally {
            try {
                metaStatement.close();
            } catch (Exception a) {
            }
            try {
                zipStatement.close();
            } catch (Exception a) {
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            Date updatedDate = null;
            String intradayVolumeDate = null;
            metaStatement = dbConnector.getConnection().createStatement();
            // This section looks at UPDATEDTIME instead of a size or version. Whenever the row
            // exists the zip is fetched again, with no check against what is cached.
            metaResults = metaStatement.executeQuery("SELECT UPDATEDTIME FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 11");
            if (metaResults.next()) {
                sName = "avgintradayvolume.zip";
                updatedDate = metaResults.getDate("UPDATEDTIME");
                // dateFormatter must be set before this runs. A null formatter or a null
                // UPDATEDTIME throws, and the catch below logs it and skips the whole section.
                intradayVolumeDate = dateFormatter.format(updatedDate);
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> Average Intraday Volume Zip Name : " + exchange + " " + sName + " Last Update  : " + intradayVolumeDate);
                }
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("\tAverage Intrady Volume Loading Zip");

                }
                zipStatement = dbConnector.getConnection().createStatement();
                zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 11");
                if (zipResults.next()) {
                    is = zipResults.getBinaryStream(1);
                    int bytesRead = 0;
                    try {
                        fout = new FileOutputStream("./zipfiles/avgintradayvolume/" + exchange.toLowerCase() + "/" + sName, false);
                    } catch (Exception e) {
                        new File("./zipfiles/avgintradayvolume/" + exchange.toLowerCase()).mkdirs();
                        fout = new FileOutputStream("./zipfiles/avgintradayvolume/" + exchange.toLowerCase() + "/" + sName, false);

                    }

                    if (is != null) {
                        data = new byte[1024];
                        while ((bytesRead = is.read(data)) != -1) {
                            fout.write(data, 0, bytesRead);
                            data = null;
                            data = new byte[1024];
                        }
                        data = null;
                    }
                    fout.close();
                    // The date is written to version.dll in the exchange folder before the
                    // in-memory fields change.
                    saveFile("./zipfiles/avgintradayvolume", exchange, "version.dll", ("" + intradayVolumeDate).getBytes());
                    // Updated only when the blob row is found, so a missing ZIPFILE keeps the
                    // previous date.
                    avgIntradayVolumeFileDate = intradayVolumeDate;
                    avgIntradayVolumeData = loadFile("./zipfiles/avgintradayvolume/" + exchange.toLowerCase() + "/avgintradayvolume.zip");
                    new FileExtarctor("./zipfiles/avgintradayvolume/extracts", exchange, null, new File("./zipfiles/avgintradayvolume/" + exchange.toLowerCase() + "/" + sName), ".csv");
                    is = null;
                    fout = null;
                }
                zipResults.close();
                zipStatement.close();
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
        } catch (Exception e) {
            LogManager.addToServerLog("<EDS> Exception in Loading average intraday volume from DB : " + e);
        } finally {
            try {
                metaStatement.close();
            } catch (Exception a) {
            }
            try {
                zipStatement.close();
            } catch (Exception a) {
            }
        }

        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;
        metaStatement = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT ZIPFILESIZE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 12");
            if (metaResults.next()) {
                sName = "symbolhistory.zip";
                int iZipSize = metaResults.getInt("ZIPFILESIZE");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> History Zip Name : " + exchange + " " + sName + " Size : " + iZipSize);
                }
                data = symbolHistoryData;
                if (iZipSize != 0 && (data == null || data.length != iZipSize)) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading SymbolHisotry Zip ");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 12");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/symbolhistory/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/" + sName, false);
                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        symbolHistoryData = loadFile("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/" + sName);
                        File dir = null;
                        // The extracts folder is cleared before unpacking, so entries missing from
                        // the new zip do not survive from an earlier extraction.
                        try {
                            dir = new File("./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase() + "/");
                            deleteDir(dir);
                        } catch (Exception a) {
                        }

                        extractToFolder("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/symbolhistory.zip", "./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase() + "/");
                        // The symbol history stores are updated only when the zip was read back
                        // into memory.
                        if (symbolHistoryData != null) {
                            updateSymbolHistoryStores();
                        }
                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipStatement = null;
                zipResults = null;
            }
            metaResults.close();
            metaStatement.close();
            metaStatement = null;
            metaResults = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        try {
            metaStatement = dbConnector.getConnection().createStatement();
            metaResults = metaStatement.executeQuery("SELECT VERSION FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 5 AND NAME = 'stockmaster'");

            if (metaResults.next()) {
                sName = "stockmaster.zip";
                double version = metaResults.getDouble("VERSION");
                if (Settings.isConsoleOutEnabled) {
                    System.out.println("<EDS> Zip Name : " + sName + " Version : " + version);
                }
                data = stockMaster;
                // The stock master is compared by VERSION, not size, and only a strictly greater
                // DB version triggers a reload. For example, cached 3.0 and DB 3.5 reloads, while
                // DB 3.0 or 2.9 keeps the cache. With nothing cached it always loads.
                if (data == null || stockMasterVersion < version) {
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("\tLoading Zip");
                    }
                    zipStatement = dbConnector.getConnection().createStatement();
                    zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 5 AND NAME = 'stockmaster'");
                    if (zipResults.next()) {
                        is = zipResults.getBinaryStream(1);
                        int bytesRead = 0;
                        try {
                            fout = new FileOutputStream("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + sName, false);
                        } catch (Exception e) {
                            new File("./zipfiles/stockmaster/" + exchange.toLowerCase()).mkdirs();
                            fout = new FileOutputStream("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + sName, false);

                        }

                        if (is != null) {
                            data = new byte[1024];
                            while ((bytesRead = is.read(data)) != -1) {
                                fout.write(data, 0, bytesRead);
                                data = null;
                                data = new byte[1024];
                            }
                            data = null;
                        }
                        fout.close();
                        // The version file is written before stockMasterVersion changes. The same
                        // value is then published to MarketDataStore as a string, for example
                        // "3.5".
                        saveFile("./zipfiles/stockmaster", exchange, "version.dll", ("" + version).getBytes());
                        stockMasterVersion = version;
                        stockMaster = loadFile("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/stockmaster.zip");
                        MarketDataStore.getSharedInstance().addExchangeParameter(exchange, "" + stockMasterVersion);

                    }
                    zipResults.close();
                    zipStatement.close();
                }
                zipResults = null;
                zipStatement = null;
            }
            metaResults.close();
            metaStatement.close();
            metaStatement = null;
            metaResults = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (metaStatement != null) {
                    metaStatement.close();
                    metaStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (zipStatement != null) {
                    zipStatement.close();
                    zipStatement = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        metaStatement = null;
        metaResults = null;
        zipResults = null;
        fout = null;
        sName = null;
        data = null;
        is = null;

        // Each language for the exchange has its own stock master row, named stockmaster_ followed
        // by the language in lower case.
        List<String> languages = getLanguagesForExchange(exchange);
        for (int i = 0; i < languages.size(); i++) {
            String language = languages.get(i);
            // Each language has its own try, so a failure for one language does not skip the ones
            // after it.
            try {
                metaStatement = dbConnector.getConnection().createStatement();
                metaResults = metaStatement.executeQuery("SELECT VERSION FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 5 AND NAME ='stockmaster_" + language.toLowerCase() + "'");

                if (metaResults.next()) {
                    sName = "stockmaster_" + language.toLowerCase() + ".zip";
                    double version = metaResults.getDouble("VERSION");
                    if (Settings.isConsoleOutEnabled) {
                        System.out.println("<EDS> Zip Name : " + sName + " Version : " + version);
                    }
                    // The language maps are keyed by the upper-cased code, while file names and
                    // folders use the lower-cased code. For example "en" gives key "EN" and the
                    // file .../en/stockmaster_en.zip.
                    data = langStockMaster.get(language.toUpperCase());

                    // A language seen for the first time has no entry, so unboxing the null from
                    // get throws and is swallowed, leaving 0. With no cached data the zip is
                    // fetched anyway.
                    double oldVersion = 0D;
                    try {
                        oldVersion = langStockMasterVersions.get(language.toUpperCase());
                    } catch (Exception e) {
                    }

                    if (data == null || oldVersion < version) {
                        if (Settings.isConsoleOutEnabled) {
                            System.out.println("\tLoading Zip :" + sName + " For Exchange :" + exchange);
                        }
                        zipStatement = dbConnector.getConnection().createStatement();
                        zipResults = zipStatement.executeQuery("SELECT ZIPFILE FROM HIS_TRANSACTION_ZIP WHERE EXCHANGE = '" + exchange + "' AND TYPE = 5 AND NAME ='stockmaster_" + language.toLowerCase() + "'");
                        // This is a loop, not a single fetch. If several rows match, each is
                        // written over the same file and the last one is what gets cached.
                        while (zipResults.next()) {
                            is = zipResults.getBinaryStream(1);
                            int bytesRead = 0;
                            try {
                                fout = new FileOutputStream("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/" + sName, false);
                            } catch (Exception e) {
                                new File("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + language.toLowerCase()).mkdirs();
                                fout = new FileOutputStream("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/" + sName, false);

                            }

                            if (is != null) {
                                data = new byte[1024];
                                while ((bytesRead = is.read(data)) != -1) {
                                    fout.write(data, 0, bytesRead);
                                    data = null;
                                    data = new byte[1024];
                                }
                                data = null;
                            }
                            fout.close();
                            saveFile("./zipfiles/stockmaster", exchange.toLowerCase() + "/" + language.toLowerCase(), "version.dll", ("" + version).getBytes());
                            langStockMasterVersions.put(language.toUpperCase(), version);
                            langStockMaster.put(language.toUpperCase(), loadFile("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + language.toLowerCase() + "/stockmaster_" + language.toLowerCase() + ".zip"));
                            // The parameter key joins the exchange and the language exactly as
                            // given, without changing case.
                            MarketDataStore.getSharedInstance().addExchangeParameter(exchange + "_" + language, "" + version);
                        }
                        zipResults.close();
                        zipStatement.close();
                    }
                    zipResults = null;
                    zipStatement = null;
                }
                metaResults.close();
                metaStatement.close();
                metaResults = null;
                metaStatement = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (metaStatement != null) {
                        metaStatement.close();
                        metaStatement = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (zipStatement != null) {
                        zipStatement.close();
                        zipStatement = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        metaStatement = null;
        zipStatement = null;
        dbConnector = null;
        metaResults = null;
        zipResults = null;
        data = null;
        sName = null;
        is = null;
        fout = null;
    }

    private List<String> getLanguagesForExchange(String exchange)
    {
        List<String> languages = new ArrayList<String>();
        ResultSet rs = null;
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        try
        {
            CallableStatement commonCallStmt;
            if (Settings.isOracleDriver) {
                commonCallStmt = dbConnector.getConnection().prepareCall("{call GET_LANGUAGE_LIST_FOR_EXCHANGE(?,?) }");
                commonCallStmt.setString(1, exchange);
                commonCallStmt.registerOutParameter(2, -10);
                commonCallStmt.executeQuery();
                rs = (ResultSet) commonCallStmt.getObject(2);
                commonCallStmt.close();
            }
            else
            {
                commonCallStmt = dbConnector.getConnection().prepareCall("{call GET_LANGUAGE_LIST_FOR_EXCHANGE(?) }");
                commonCallStmt.setString(1, exchange);
                rs = commonCallStmt.executeQuery();
                commonCallStmt = null;
            }
            while (rs.next()) {
                languages.add(rs.getString("LANGUAGE").trim());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return languages;
    }

    protected void loadHistoryFromFiles (String exchange)
	{
		if (Settings.isConsoleOutEnabled) System.out.println("<EDS> Loading History From Files for " + exchange);
		String dir[] = null;
		String sLimitDate = null;
		try
		{
			dir = loadDir("./zipfiles/archives/"+ exchange);
			if(dir != null)
			{
				for (int i=0; i<dir.length; i++)
				{
					archiveData.put(dir[i].toLowerCase(),loadFile("./zipfiles/archives/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase()));
				}
			}

			dir = loadDir("./zipfiles/ohlc/"+ exchange);
			if(dir != null)
			{
				sLimitDate = getDate(System.currentTimeMillis());
				for (int i=0; i<dir.length; i++)
				{
					if(isFileTobeLoaded(dir[i].toLowerCase(),sLimitDate)){
						ohlcData.put(dir[i].toLowerCase(),loadFile("./zipfiles/ohlc/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase()));
					}
					else{
						File fileTemp = new File("./zipfiles/ohlc/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase());
						if(fileTemp.delete()) System.out.println("<EDS> "+ dir[i]+" file deleted");
						else System.out.println("<EDS> "+ dir[i]+" file not deleted");
					}
				}
			}
            historyData = loadFile("./zipfiles/history/"+ exchange.toLowerCase() + "/history.zip");
            recentHistoryData = loadFile("./zipfiles/recenthistory/"+ exchange.toLowerCase() + "/recenthistory.zip");
            cashflowHistoryData = loadFile("./zipfiles/cashflow/"+ exchange.toLowerCase() + "/cashflow.zip");
            cashFlowSummeryData = loadFile("./zipfiles/cfsummery/"+ exchange.toLowerCase() + "/" + "cfsummery.zip");
            avgIntradayVolumeData = loadFile("./zipfiles/avgintradayvolume/"+ exchange.toLowerCase() + "/" +
                                        "avgintradayvolume.zip");

            symbolHistoryData = loadFile("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/" + "symbolhistory.zip");
            if (symbolHistoryData != null) {
                updateSymbolHistoryStores();
            }

            try {
                stockMasterVersion = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + "version.dll"))) ;
            } catch (Exception e) {
                stockMasterVersion = 0;
            }

            stockMaster = loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/stockmaster.zip");

            MarketDataStore.getSharedInstance().addExchangeParameter(exchange, ""+stockMasterVersion);


            List<String> languages = null;
            if (Settings.isRemoteServer) {
                if (Settings.server != 9) {
                    languages = MarketDataStore.getSharedInstance().getServerLanguages();
                }
            } else {
                languages = getLanguagesForExchange(exchange);
            }

            for (int i=0; i<languages.size(); i++) {
                String language = languages.get(i);
                double version = 0;
                try {
                    version = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" + language.toLowerCase() + "/" +"version.dll"))) ;
                } catch (Exception e) {   }
                langStockMasterVersions.put(language.toUpperCase(),version);
                langStockMaster.put(language.toUpperCase(), loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" +  language.toLowerCase() + "/stockmaster_" + language.toLowerCase() + ".zip"));
                MarketDataStore.getSharedInstance().addExchangeParameter(exchange+"_"+language, ""+version);
            }

			System.out.println("<EDS> History files loaded for "+exchange);
		}
		catch (Exception e)
		{
		}
		dir = null;
        if (Settings.server != 5) {
            updateRecentOHLCDays();
        }		
	}

	/**
	 * load data from file
	 */
	 private void loadHistoryFromFiles ()
	 {
        if (Settings.isConsoleOutEnabled) System.out.println("<EDS> Loading History From Files for " + exchange);
        String dir[] = null;
        String sLimitDate = null;
        try
        {
            dir = loadDir("./zipfiles/archives/"+ exchange);
            if(dir != null) {
                for (int i=0; i<dir.length; i++) {
                    archiveData.put(dir[i].toLowerCase(),loadFile("./zipfiles/archives/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase()));
                }
            }

            dir = loadDir("./zipfiles/ohlc/"+ exchange);
            if(dir != null) {
                sLimitDate = getDate(System.currentTimeMillis());
                for (int i=0; i<dir.length; i++) {
                    if(isFileTobeLoaded(dir[i].toLowerCase(),sLimitDate)){
                        ohlcData.put(dir[i].toLowerCase(),loadFile("./zipfiles/ohlc/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase()));

                    }
                    else {
                        File fileTemp = new File("./zipfiles/ohlc/"+ exchange.toLowerCase() +"/"+dir[i].toLowerCase());
                        if(fileTemp.delete()) System.out.println("<EDS> "+ dir[i]+" file deleted");
                        else System.out.println("<EDS> "+ dir[i]+" file not deleted");
                    }
                }
            }

            historyData = loadFile("./zipfiles/history/"+ exchange.toLowerCase() + "/history.zip");
            recentHistoryData = loadFile("./zipfiles/recenthistory/"+ exchange.toLowerCase() + "/recenthistory.zip");

            cashflowHistoryData = loadFile("./zipfiles/cashflow/"+ exchange.toLowerCase() + "/cashflow.zip");
            cashFlowSummeryData = loadFile("./zipfiles/cfsummery/"+ exchange.toLowerCase() + "/" + "cfsummery.zip");

            try {
                stockMasterVersion = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/" + exchange.toLowerCase() + "/" + "version.dll"))) ;
            } catch (Exception e) {
                stockMasterVersion = 0;
            }

            stockMaster = loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/stockmaster.zip");

            MarketDataStore.getSharedInstance().addExchangeParameter(exchange, ""+stockMasterVersion);


            List<String> languages = null;
            if (Settings.isRemoteServer) {
                if (Settings.server != 9) {
                    languages = MarketDataStore.getSharedInstance().getServerLanguages();
                }
            } else {
                languages = getLanguagesForExchange(exchange);
            }

            for (int i=0; i<languages.size(); i++) {
                String language = languages.get(i);
                double version = 0;
                try {
                    version = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" + language.toLowerCase() + "/" +"version.dll"))) ;
                } catch (Exception e) {   }
                langStockMasterVersions.put(language.toUpperCase(),version);
                langStockMaster.put(language.toUpperCase(), loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" +  language.toLowerCase() + "/stockmaster_" + language.toLowerCase() + ".zip"));
                MarketDataStore.getSharedInstance().addExchangeParameter(exchange+"_"+language, ""+version);
            }

            if (Settings.isConsoleOutEnabled) System.out.println("<EDS> History files loaded for "+exchange);
        }
        catch (Exception e)
        {

        }
        dir = null;
	}

	/**
	 * Whether an OHLC file dated yyyyMMdd falls within the last NO_OF_OHLC_FILES days before today.
	 */
	private boolean isFileTobeLoaded(String fileDate,String today){
		Calendar cal1 = null;
		Calendar cal2 = null;
		int noOfOHLCDays=Settings.NO_OF_OHLC_FILES;
		try{
            cal1 = Calendar.getInstance();
            cal1.set(Integer.parseInt(fileDate.substring(0,4)),Integer.parseInt(fileDate.substring(4,6))-1,Integer.parseInt(fileDate.substring(6,8)));
            cal2 = Calendar.getInstance();
            cal2.set(Integer.parseInt(today.substring(0,4)),Integer.parseInt(today.substring(4,6))-1,Integer.parseInt(today.substring(6,8)));
            cal2.add(Calendar.DAY_OF_MONTH,-noOfOHLCDays);
			if(cal2.getTime().compareTo(cal1.getTime()) > 0) return false;
			else return true;
		}
		catch (Exception ex){
			ex.printStackTrace();
			return false;
		}
	}

    /**
	 * reloading new stockmaster file .zip
	 */
	 public void reloadStockMaster(String exCode){
         LogManager.addToClientLog("<ExchangeDataStore> Reloading StockMaster File for "+exCode);
         try {
             stockMasterVersion = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/" + exCode.toLowerCase() + "/" + "version.dll"))) ;
         } catch (Exception e) {
             stockMasterVersion = 0;
         }
         stockMaster = loadFile("./zipfiles/stockmaster/"+ exCode.toLowerCase() + "/stockmaster.zip");
         MarketDataStore.getSharedInstance().addExchangeParameter(exCode, ""+stockMasterVersion);

         List<String> languages = getLanguagesForExchange(exchange);
            for (int i=0; i<languages.size(); i++) {
                String language = languages.get(i);
                double version = 0;
                try {
                    version = Double.parseDouble(new String(loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" + language.toLowerCase() + "/" +"version.dll"))) ;
                } catch (Exception e) {   }
                langStockMasterVersions.put(language.toUpperCase(),version);
                langStockMaster.put(language.toUpperCase(), loadFile("./zipfiles/stockmaster/"+ exchange.toLowerCase() + "/" +  language.toLowerCase() + "/stockmaster_" + language.toLowerCase() + ".zip"));
                MarketDataStore.getSharedInstance().addExchangeParameter(exchange+"_"+language, ""+version);
            }

         LogManager.addToClientLog("<ExchangeDataStore> Reloading StockMaster File for "+exCode+" completed!");
     }
	


    public void requestArchiveZips(String data[]){
        if (Settings.isRemoteServer) {
            if (Settings.server == 9) {
                return;
            }
        }

        String d[] = null;
		int length = 0;
        byte[] bData = null;
        try {
            for(int i=1; i< data.length; i++){
                d = data[i].split(",");

                bData = (byte[])archiveData.get(((String)d[0]).toLowerCase());
                length = Integer.parseInt(d[1]);
                if((bData == null) || (bData.length != length)){
                    FileRegistry.getInstance().addFileRequests(exchange,"51\u0002"+exchange+"\u0019"+d[0]);
                }
                d = null;
                bData = null;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        d = null;
        bData = null;

	}
	
	public void requestOHLCZips(String data[]){
        if (Settings.isRemoteServer) {
            if (Settings.server == 9) {
                return;
            }
        }

        String fileName = null;
        int fileSize = 0;
        byte[] bData = null;
        int count = 0;
        Hashtable<String, Integer> ohlcList = new Hashtable<String, Integer>();
        for (int i = 1; i < data.length; i++) {
            String[] fileDetails = data[i].split(",");
            try {
                fileSize = Integer.parseInt(fileDetails[1]);
            } catch (NumberFormatException e) {
                fileSize = 0;
            }
            ohlcList.put(fileDetails[0].trim().toLowerCase(), fileSize);
            fileDetails = null;
        }
		String d[] = null;
        
        Vector<String> v = new Vector<String>(ohlcList.keySet());
        Collections.sort(v, new StringComparator());
        Enumeration<String> enumeration  = v.elements();
        while (enumeration .hasMoreElements()) {
			try{
                fileName = enumeration.nextElement();
                bData = (byte[])ohlcData.get(fileName);
                if ((bData == null) || ( bData.length != ((Integer) ohlcList.get(fileName)).intValue())  ) {
					LogManager.addToServerLog("< EDS > Requesting OHLC file : "+fileName);
                    FileRegistry.getInstance().addFileRequests(exchange,"511\u0002"+exchange+"\u0019"+ fileName);
				}
                bData = null;
                fileName = null;


                count++;
                if ((Settings.scmLevel == 0) && (count == Settings.NO_OF_OHLC_FILES )) {
                    LogManager.addToServerLog("< Break OHLC > scm Level count = " + Settings.scmLevel + ":" + count);
                    break;
                }
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
        }
        fileName = null;
        v = null;
        enumeration  = null;
        ohlcList = null;
	}
	
    
    public void sendTradeSummary(Client client) {
        com.pelrivo.regional.system.StringBuilder sBuilder = null;
        try
        {
            if (tradeSummaryData != null) {
                sBuilder = new com.pelrivo.regional.system.StringBuilder();
                sBuilder.append("z");
                sBuilder.append(Short.valueOf((short) 71));
                sBuilder.append("\u0002");
                sBuilder.append(exchange);
                synchronized (client)
                {
                    if (client.getClientType() == 8)
                        client.write(sBuilder.toString());
                    client.writeZip(tradeSummaryData.length, tradeSummaryData, "sendTradeSummary for " + exchange,71,exchange);
                    client.writeZip(0, null,  "sendTradeSummary",71,exchange);
                }
            } else {
                synchronized (client)
                {
                    client.writeZip(0, null,  "sendTradeSummary",71,exchange);
                }
            }

        } catch (Exception e) {
            synchronized (client)
                {
                    client.writeZip(0, null,  "sendTradeSummary",71,exchange);
                }
        }
        sBuilder = null;
    }

	public void sendArchiveFile(Client client, String fileName){
		com.pelrivo.regional.system.StringBuilder sBuff = new com.pelrivo.regional.system.StringBuilder();
		byte data[] = null;
		try{
			data = archiveData.get(fileName);
			if (data != null) {
				sBuff.append("z");
				sBuff.append(Short.valueOf((short)51));
				sBuff.append("\u0002");
				sBuff.append(exchange);
				sBuff.append("\u0019");
				sBuff.append(fileName);
				sBuff.append("\u0019");
				sBuff.append(Integer.valueOf(data.length));
				synchronized(client)
				{
					if (client.getClientType() == 8)
						client.write(sBuff.toString());
					client.writeZip(data.length, data, "sendArchiveFile for "+exchange+","+fileName,51,exchange);
					client.writeZip(0, data, "sendArchiveFile",51,exchange);
				}
			}
			else{
				synchronized(client)
				{	
					client.writeZip(0, data,"sendArchiveFile",51,exchange);
				}	
			}	
		}
		catch (Exception ex){
			synchronized(client)
			{	
				client.writeZip(0, null,"sendArchiveFile",51,exchange);
			}	
		}
		sBuff = null;
		data = null;
	}
	
	
	public void sendOHLCFile(Client client, String fileName){
		com.pelrivo.regional.system.StringBuilder sBuilder = new com.pelrivo.regional.system.StringBuilder();
		byte data[] = null;
		try{
			data = ohlcData.get(fileName);
			if (data != null) {
				sBuilder.append("z");
				sBuilder.append(Short.valueOf((short)511));
				sBuilder.append("\u0002");
				sBuilder.append(exchange);
				sBuilder.append("\u0019");
				sBuilder.append(fileName);
				sBuilder.append("\u0019");
				sBuilder.append(Integer.valueOf(data.length));
				synchronized(client)
				{
					if (client.getClientType() == 8)
						client.write(sBuilder.toString());
					client.writeZip(data.length, data, "sendOHLCFile for "+exchange,511,exchange);
					client.writeZip(0, data , "sendOHLCFile",511,exchange);
				}
			}
			else{
				synchronized(client)
				{
					client.writeZip(0, data , "sendOHLCFile",511,exchange);
				}
			}	
		}
		catch (Exception e)
		{
			synchronized(client)
			{
				client.writeZip(0, null , "sendOHLCFile",511,exchange);
			}
		}
		sBuilder = null;
		data = null;
	}

    public void addZip(byte[] totalData, int zipFileType, String zipFileName, String exchange, String language) {
        File file = null;
        boolean isHistoryFileListUpdate = false;
        boolean isAvgIntradayVolumeUpdate = false;
        boolean isSymbolHistoryUpdate = false;
        // Nothing is stored when running as NetPlus CM
        if (Settings.isNetPlusCM) {
            return;
        }
        switch (zipFileType) {
            case 51: // archive
                archiveData.put(zipFileName, totalData);
                file = saveFile("./zipfiles/archives", exchange.toLowerCase(), zipFileName, totalData);
                if (file != null)
                    extractFile("./zipfiles/archives/extracts", exchange.toLowerCase(), zipFileName, file);
                break;
            case 52: // history
                historyData = totalData;
                file = saveFile("./zipfiles/history", exchange, "history.zip", totalData);
                if (file != null)
                    extractFile("./zipfiles/history/extracts", exchange, null, file);
                isHistoryFileListUpdate = true;
                break;
            case 53: // recent history
                recentHistoryData = totalData;
                saveFile("./zipfiles/recenthistory", exchange, "recenthistory.zip", totalData);
                isHistoryFileListUpdate = true;
                break;
            case 511: // OHLC
                ohlcData.put(zipFileName, totalData);
                file = saveFile("./zipfiles/ohlc", exchange, zipFileName, totalData);
                if (file != null)
                    extractFile("./zipfiles/ohlcextracts", exchange, zipFileName, file);
                updateRecentOHLCDays();
                break;
            case 55: // stock master
                if (language == null || language.length() < 1) {
                    stockMaster = totalData;
                    stockMasterVersion = Double.parseDouble(zipFileName);
                    file = saveFile("./zipfiles/stockmaster", exchange, "stockmaster.zip", totalData);
                    file = saveFile("./zipfiles/stockmaster", exchange, "version.dll", zipFileName.getBytes());
                    MarketDataStore.getSharedInstance().addExchangeParameter(exchange, stockMasterVersion + "");
                } else {
                    langStockMaster.put(language.toUpperCase(), totalData);
                    langStockMasterVersions.put(language.toUpperCase(), Double.parseDouble(zipFileName));
                    file = saveFile("./zipfiles/stockmaster", exchange.toLowerCase() + "/" + language.toLowerCase(), "stockmaster_" + language.toLowerCase() + ".zip", totalData);
                    file = saveFile("./zipfiles/stockmaster", exchange.toLowerCase() + "/" + language.toLowerCase(), "version.dll", zipFileName.getBytes());
                    MarketDataStore.getSharedInstance().addExchangeParameter(exchange + "_" + language, stockMasterVersion + "");

                }
                if (Settings.isRemoteServer && Settings.server == 9) {
                    LogManager.addToServerLog("<ExchangeDataStore> Symbol Master File Received, processing it; " + exchange + " " + stockMasterVersion);
                    SymbolMasterWriter.getSharedInstance().extractFile(new File("./zipfiles/stockmaster/" + exchange + "/stockmaster.zip"), exchange, null);
                }
                break;
            case 66: // trade file update
                TradeFileLoader.getSharedInstance().addTradeFile(exchange, totalData, zipFileName);
                break;
            case 71: // trade summary
                setTradeSummary(totalData);
                break;
            case 127: // cash flow history
                cashflowHistoryData = totalData;
                file = saveFile("./zipfiles/cashflow", exchange.toLowerCase(), "cashflow.zip", totalData);
                if (file != null)
                    extractFile("./zipfiles/cashflow/extracts", exchange.toLowerCase(), null, file, ".csv");
                isHistoryFileListUpdate = true;
                break;
            case 126: // cash flow summary
                cashFlowSummeryData = totalData;
                file = saveFile("./zipfiles/cfsummery", exchange.toLowerCase(), "cfsummery.zip", totalData);
                isHistoryFileListUpdate = true;
                break;
            case 129: // average intraday volume
                avgIntradayVolumeData = totalData;
                file = saveFile("./zipfiles/avgintradayvolume", exchange.toLowerCase(), "avgintradayvolume.zip", totalData);
                if (file != null)
                    extractFile("./zipfiles/avgintradayvolume/extracts", exchange.toLowerCase(), null, file, ".csv");
                file = saveFile("./zipfiles/avgintradayvolume", exchange.toLowerCase(), "version.dll", getDate(System.currentTimeMillis()).getBytes());
                isAvgIntradayVolumeUpdate = true;
                break;
            case 512: // symbol history
                symbolHistoryData = totalData;
                file = saveFile("./zipfiles/symbolhistory", exchange.toLowerCase(), "symbolhistory.zip", totalData);
                if (file == null || !isInsideFolder(new File("./zipfiles/symbolhistory/extracts"), new File("./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase())))
                    break;
                File destFolder = null;
                try{
                    destFolder = new File("./zipfiles/symbolhistory/extracts/"+exchange.toLowerCase()+"/");
                    this.deleteDir(destFolder);
                }catch (Exception e){

                }
                this.extractToFolder("./zipfiles/symbolhistory/" + exchange.toLowerCase() + "/symbolhistory.zip", "./zipfiles/symbolhistory/extracts/"+ exchange.toLowerCase()+"/");
                if(symbolHistoryData!=null)
                    updateSymbolHistoryStores();
                isSymbolHistoryUpdate = true;
                break;
        }

        if (isHistoryFileListUpdate)
            sendHistoryFileListToClients(zipFileType);

        if (isAvgIntradayVolumeUpdate)
            sendAverageIntradayVolumeFileListToClients(zipFileType);

        if (isSymbolHistoryUpdate)
            sendAdvHistoryFileListToClients();

        file = null;
    }

    private void sendHistoryFileListToClients(int zipFileType) {
        StringBuffer sbFrame = null;

        if (Settings.server != 8)
            return;
        boolean isSend = false;

        sbFrame = new StringBuffer();
        sbFrame.append(500);
        sbFrame.append("\u0002");
        sbFrame.append(exchange);
        sbFrame.append("\u0019");
        sbFrame.append(market.lastEODDate);

        switch (zipFileType) {
            case 52:
                if (historyData != null) {
                    sbFrame.append("\u0019");
                    sbFrame.append(52);
                    sbFrame.append(",");
                    sbFrame.append("history");
                    sbFrame.append(",");
                    sbFrame.append(historyData.length);
                    isSend = true;
                }
                break;
            case 53:
                if (recentHistoryData != null) {
                    sbFrame.append("\u0019");
                    sbFrame.append(53);
                    sbFrame.append(",");
                    sbFrame.append("recenthistory");
                    sbFrame.append(",");
                    sbFrame.append(recentHistoryData.length);
                    isSend = true;
                }
                break;
            case 126:
                if (cashFlowSummeryData != null) {
                    sbFrame.append("\u0019");
                    sbFrame.append(126);
                    sbFrame.append(",");
                    sbFrame.append("cfsummery");
                    sbFrame.append(",");
                    sbFrame.append(cashFlowSummeryData.length);
                    isSend = true;
                }
                break;
            case 127:
                if (cashflowHistoryData != null) {
                    sbFrame.append("\u0019");
                    sbFrame.append(127);
                    sbFrame.append(",");
                    sbFrame.append("cashflow");
                    sbFrame.append(",");
                    sbFrame.append(cashflowHistoryData.length);
                    isSend = true;
                }
                break;
            default:
                return;
        }

        if (isSend) {
            ToClients.getSharedInstance().add(new ClientMessage(1, null, null, sbFrame.toString(), 0));
        }
        sbFrame = null;
    }

    private void sendAverageIntradayVolumeFileListToClients(int zipFileType) {
        StringBuffer sbFrame = null;

        if (Settings.server != 8)
            return;
        boolean isSend = false;

        sbFrame = new StringBuffer();
        sbFrame.append(507);
        sbFrame.append("\u0002");
        sbFrame.append(exchange);
        sbFrame.append("\u0019");
        sbFrame.append(market.lastEODDate);

        if (avgIntradayVolumeData != null) {
            sbFrame.append("\u0019");
            sbFrame.append(129);
            sbFrame.append(",");
            sbFrame.append("avgintradayvolume");
            sbFrame.append(",");
            sbFrame.append(avgIntradayVolumeData.length);
            sbFrame.append(",");
            sbFrame.append(avgIntradayVolumeFileDate);
            isSend = true;
        }

        if (isSend) {
            ToClients.getSharedInstance().add(new ClientMessage(1, null, null, sbFrame.toString(), 0));
        }
        sbFrame = null;
    }

    private void sendAdvHistoryFileListToClients() {
        StringBuffer sbFrame = null;

        if (Settings.server != 8)
            return;
        boolean isSend = false;

        sbFrame = new StringBuffer();
        sbFrame.append(508);
        sbFrame.append("\u0002");
        sbFrame.append(exchange);
        sbFrame.append("\u0019");
        sbFrame.append(market.lastEODDate);

        if (symbolHistoryData != null) {
            sbFrame.append("\u0019");
            sbFrame.append(510);
            sbFrame.append(",");
            sbFrame.append("symbolhistory");
            sbFrame.append(",");
            sbFrame.append(symbolHistoryData.length);
            isSend = true;
        }

        if (isSend) {
            ToClients.getSharedInstance().add(new ClientMessage(1, null, null, sbFrame.toString(), 0));
        }
        sbFrame = null;
    }

    private void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignored) {
        }
    }

    public byte[] loadFile(String sPath) {
        byte[] data = null;
        int filesize = 0;
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(sPath);
            filesize = fin.available();
            data = new byte[filesize];
            filesize = fin.read(data);
            fin.close();
        } catch (Exception e) {
            data = null;
            filesize = 0;
        }
        fin = null;

        return data;
    }

    public synchronized File saveFile(String sPath, String sExchange, String sFile, byte[] data) {
        File temp = null;
        FileOutputStream fout = null;

        sPath = sPath.toLowerCase();
        if (sExchange != null)
            sExchange = sExchange.toLowerCase();
        if (sFile != null)
            sFile = sFile.toLowerCase();

        if (!isInsideFolder(new File(sPath), new File(sPath + "/" + sExchange + "/" + sFile))) {
            return null;
        }

        try {
            fout = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile, false);
            fout.write(data);
            fout.close();
        } catch (Exception e) {
            // directory may not exist yet; create it and retry
            try {
                temp = new File(sPath + "/" + sExchange);
                temp.mkdirs();

                fout = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile, false);
                fout.write(data);
                fout.close();
                fout = null;
                temp = null;
            } catch (Exception ee) {
            }
            data = null;
        }
        fout = null;
        temp = null;
        try {
            temp = new File(sPath + "/" + sExchange + "/" + sFile);
        } catch (Exception e) {
            temp = null;
        }
        return temp;
    }

    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public String[] loadDir(String sPath) {
        File directory;
        String[] fileList;

        sPath = sPath.toLowerCase();
        try {
            directory = new File(sPath);
            fileList = directory.list();
        } catch (Exception e) {
            fileList = null;
        }
        directory = null;

        return fileList;
    }

    public void sendHistoryFileListForAll() {
        Client user = null;

        LogManager.addToClientLog("<EDS> Sending History File List for All");
        ArrayList<Client> clientList = ClientStore.getSharedInstance().getClients();
        if (clientList != null) {
            for (int i = 0; i < clientList.size(); i++) {
                user = clientList.get(i);
                try {
                    sendHistoryFileList(user, user.sLastEODDate, 500, null);
                } catch (Exception e) {
                }
                user = null;
            }
        }
        clientList = null;
    }

    public void sendHistoryFileList(Client user, String EODDate, int prefix, String language) {
        StringBuffer sFrame = null;
        Enumeration<byte[]> values = null;
        Enumeration<String> keys = null;

        try {
            if (user != null) {
                if (user != null) {
                    user.sLastEODDate = EODDate;
                }
            }
            double stockVersion = 0;
            byte[] stockFile = null;

            if (language == null) {
                stockVersion = this.stockMasterVersion;
                stockFile = this.stockMaster;
            } else {
                try {
                    stockVersion = this.langStockMasterVersions.get(language.toUpperCase()).doubleValue();
                    stockFile = this.langStockMaster.get(language.toUpperCase());
                } catch (Exception e) {
                    stockVersion = this.stockMasterVersion;
                    stockFile = this.stockMaster;
                }
            }

            if (stockFile != null && stockVersion != 0 && user.getClientType() != 8) {
                if (user.iPath == 1) {
                    user.addToOutBox("55\u0002" + exchange + "\u0019" + stockVersion);
                } else {
                    user.write("55\u0002" + exchange + "\u0019" + stockVersion);
                }
            }

            sFrame = new StringBuffer();
            sFrame.append(prefix);
            sFrame.append("\u0002");
            sFrame.append(exchange);
            sFrame.append("\u0019");
            sFrame.append(market.lastEODDate);
            boolean canAppendHistoryFiles = user.isHistoryEnabledDuringMktOpen || isOKToSendHistoryFiles();
            if (canAppendHistoryFiles && (EODDate == null || compareEODDate(EODDate, market.lastEODDate) == 1) && historyData != null) {
                sFrame.append("\u0019");
                sFrame.append(52);
                sFrame.append(",");
                sFrame.append("history");
                sFrame.append(",");
                sFrame.append(historyData.length);
            }
            if (canAppendHistoryFiles && (EODDate == null || compareEODDate(EODDate, market.lastEODDate) == 2) && recentHistoryData != null) {
                sFrame.append("\u0019");
                sFrame.append(53);
                sFrame.append(",");
                sFrame.append("recenthistory");
                sFrame.append(",");
                sFrame.append(recentHistoryData.length);
            }
            if (canAppendHistoryFiles && (EODDate == null || compareEODDate(EODDate, market.lastEODDate) == 1) && cashflowHistoryData != null) {
                sFrame.append("\u0019");
                sFrame.append(127);
                sFrame.append(",");
                sFrame.append("cashflow");
                sFrame.append(",");
                sFrame.append(cashflowHistoryData.length);
            }
            if (canAppendHistoryFiles && (EODDate == null || compareEODDate(EODDate, market.lastEODDate, 7) == 1) && cashFlowSummeryData != null) {
                sFrame.append("\u0019");
                sFrame.append(126);
                sFrame.append(",");
                sFrame.append("cfsummery");
                sFrame.append(",");
                sFrame.append(cashFlowSummeryData.length);
            }
            if ((user.isHistoryEnabledDuringMktOpen || isOKToSendHistoryFiles()) && archiveData != null) {
                try {
                    values = archiveData.elements();
                    keys = archiveData.keys();
                    while (values.hasMoreElements()) {
                        sFrame.append("\u0019");
                        sFrame.append(51);
                        sFrame.append(",");
                        sFrame.append(keys.nextElement());
                        sFrame.append(",");
                        sFrame.append((values.nextElement()).length);
                    }
                } catch (Exception ignored) {
                }
            }
            if (ohlcData != null && (prefix == 500 || prefix == 508)) {
                try {
                    Vector v = new Vector<String>(ohlcData.keySet());
                    Collections.sort(v, new StringComparator());
                    keys = v.elements();

                    String fileName = null;
                    for (int count = 0; keys.hasMoreElements() && count < Settings.NO_OF_OHLC_FILES; count++) {
                        fileName = keys.nextElement();
                        sFrame.append("\u0019");
                        sFrame.append(511);
                        sFrame.append(",");
                        sFrame.append(fileName);
                        sFrame.append(",");
                        sFrame.append((ohlcData.get(fileName)).length);
                    }
                } catch (Exception ignored) {
                }
            }

            if (user.iPath == 1) {
                user.addToOutBox(sFrame.toString());
            } else {
                user.write(sFrame.toString());
            }
        } catch (Exception e) {
        }
        sFrame = null;
        values = null;
        keys = null;
    }

    private boolean isOKToSendHistoryFiles() {
        if (market != null && (market.marketStatus == 2) && Settings.isHistorySendDuringOpen) {
            return true;
        } else if (market != null && (market.marketStatus != 2)) {
            return true;
        }
        return false;
    }

    public void sendIntradayFileList(Client user, String[] bd, int prefix) {
        StringBuffer sFrame = null;
        boolean isEnglish = false;

        try {
            if (user != null) {
                try {
                    user.sLastEODDate = bd[1];
                } catch (Exception ignored) {
                }
            }

            sFrame = new StringBuffer();
            sFrame.append(prefix);
            sFrame.append("\u0002");
            sFrame.append(exchange);
            sFrame.append("\u0019");
            sFrame.append(market.lastEODDate);

            if (tradeSummaryData != null) {
                sFrame.append("\u0019");
                sFrame.append(71);
                sFrame.append(",");
                sFrame.append("tradesummary");
                sFrame.append(",");
                sFrame.append(tradeSummaryData.length);
            }

            if (announcementList_EN != null) {
                sFrame.append("\u0019");
                sFrame.append(33);
                sFrame.append(",");
                sFrame.append("announcements_EN");
                sFrame.append(",");
                sFrame.append(lastAnnouncemnetID_EN);
                if (announcementList_AR != null) {
                    sFrame.append("\u0019");
                    sFrame.append(33);
                    sFrame.append(",");
                    sFrame.append("announcements_AR");
                    sFrame.append(",");
                    sFrame.append(lastAnnouncemnetID_AR);
                } else {
                    sFrame.append("\u0019");
                    sFrame.append(33);
                    sFrame.append(",");
                    sFrame.append("announcements_AR");
                    sFrame.append(",");
                    sFrame.append(0);
                }
            } else {
                sFrame.append("\u0019");
                sFrame.append(33);
                sFrame.append(",");
                sFrame.append("announcements_EN");
                sFrame.append(",");
                sFrame.append(0);
                if (announcementList_AR != null) {
                    sFrame.append("\u0019");
                    sFrame.append(33);
                    sFrame.append(",");
                    sFrame.append("announcements_AR");
                    sFrame.append(",");
                    sFrame.append(lastAnnouncemnetID_AR);
                } else {
                    sFrame.append("\u0019");
                    sFrame.append(33);
                    sFrame.append(",");
                    sFrame.append("announcements_AR");
                    sFrame.append(",");
                    sFrame.append(0);
                }
            }

            if (user.iPath == 1) {
                user.addToOutBox(sFrame.toString());
            } else {
                user.write(sFrame.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sFrame = null;
    }

    private long getLongTime(String sDate, String sTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(Integer.parseInt(sDate.substring(0, 4)), Integer.parseInt(sDate.substring(4, 6)) - 1, Integer.parseInt(sDate.substring(6, 8)), Integer.parseInt(sTime.substring(0, 2)), Integer.parseInt(sTime.substring(2, 4)), Integer.parseInt(sTime.substring(4, 6)));
            return calendar.getTimeInMillis();
        } catch (Exception e) {
        }
        return 0;
    }

    /*
     * Returns 2 if the client date is less than 7 days before the market date, 3 if exactly
     * 7 days before, and 1 if older or unparseable.
     */
    private int compareEODDate(String clientEODDate, String marketEODDate) {
        Calendar calendar = null;
        Calendar cMarketDate = null;

        try {
            calendar = Calendar.getInstance();
            calendar.set(Integer.parseInt(clientEODDate.substring(0, 4)), Integer.parseInt(clientEODDate.substring(4, 6)) - 1, Integer.parseInt(clientEODDate.substring(6, 8)));
            cMarketDate = Calendar.getInstance();
            cMarketDate.set(Integer.parseInt(marketEODDate.substring(0, 4)), Integer.parseInt(marketEODDate.substring(4, 6)) - 1, Integer.parseInt(marketEODDate.substring(6, 8)));
            cMarketDate.add(Calendar.DATE, -7);
            if (cMarketDate.getTime().compareTo(calendar.getTime()) <= 0) {
                if (cMarketDate.getTime().compareTo(calendar.getTime()) < 0) {
                    return 2;
                } else {
                    return 3;
                }
            }
        } catch (Exception ignored) {
            return 1;
        } finally {
            calendar = null;
            cMarketDate = null;
        }
        return 1;
    }


    /**
     * @param clientEODDate the last EOD date of the client, as yyyyMMdd
     * @param marketEODDate the last EOD date of the market, as yyyyMMdd
     * @param historyGap number of days subtracted from the market date
     * @return 2 if the client date is after the shifted market date, 3 if it is equal,
     *         otherwise (or on a parse error) 1
     */
    private int compareEODDate(String clientEODDate, String marketEODDate, int historyGap) {
        Calendar cal1 = null;
        Calendar cal2 = null;

        try {
            cal1 = Calendar.getInstance();
            // The date must start with 8 digits as yyyyMMdd. A shorter, null or non-numeric value
            // throws and ends in the catch, which returns 1. Calendar months count from 0, hence
            // the -1.
            cal1.set(Integer.parseInt(clientEODDate.substring(0,4)),
                    Integer.parseInt(clientEODDate.substring(4,6)) - 1,
                    Integer.parseInt(clientEODDate.substring(6,8)));

            cal2 = Calendar.getInstance();
            cal2.set(Integer.parseInt(marketEODDate.substring(0,4)),
                    Integer.parseInt(marketEODDate.substring(4,6)) - 1,
                    Integer.parseInt(marketEODDate.substring(6,8)));

            // A gap of 5 moves the market date back 5 days. A client date on that day returns 3, a
            // client date one day later returns 2, and one day earlier returns 1.
            cal2.add(Calendar.DATE, -historyGap);

            if (cal2.getTime().compareTo(cal1.getTime()) <= 0) {
                if (cal2.getTime().compareTo(cal1.getTime()) < 0) {
                    cal1 = null;
                    cal2 = null;
                    return 2;
                } else {
                    cal1 = null;
                    cal2 = null;
                    return 3;
                }
            } else {
                cal1 = null;
                cal2 = null;
                return 1;
            }
        } catch (Exception e) {
            cal1 = null;
            cal2 = null;
            return 1;
        }
    }

    /**
     * Re-compresses each entry of a zip archive into its own zip file, holding one entry named "data".
     * @param sPath the path in which the zip will be extracted
     * @param sExchange the exchange name
     * @param sFile the sub folder in the exchange where the zip will be extracted
     * @param file the zip file
     */
    private void extractFile(String sPath, String sExchange, String sFile, File file) {
        if (file == null) {
            return;
        }
        File f = null;
        // sPath must not be null, because this call is outside any try. The whole path is
        // lowercased, so on a case-sensitive file system the folders are created and read under
        // lowercase names.
        sPath = sPath.toLowerCase();

        if (sExchange != null) {
            sExchange = sExchange.toLowerCase();
        }

        if (sFile != null) {
            sFile = sFile.toLowerCase();
        }

        try {
            if (sFile == null) {
                // A null sExchange is joined into the path as the text "null".
                f = new File(sPath + "/" + sExchange);
            } else {
                f = new File(sPath + "/" + sExchange + "/" + sFile);
            }
            // delete() returns false instead of throwing and removes a directory only when it is
            // empty, so existing files in the folder are overwritten one by one rather than
            // cleared.
            f.delete();
        } catch (Exception e) { }
        f = null;

        byte[] bytData = new byte[1024];
        ZipInputStream zIn;
        ZipEntry oEntry;
        ByteArrayOutputStream byto;
        ZipOutputStream zOut;
        FileOutputStream oOut;

        try {
            zIn = new ZipInputStream(new FileInputStream(file));
            while (true) {
                try {
                    oEntry = zIn.getNextEntry();
                    if (oEntry == null)
                        break;

                    byto = new ByteArrayOutputStream();
                    zOut = new ZipOutputStream(byto);
                    zOut.setLevel(9);
                    zOut.setMethod(ZipOutputStream.DEFLATED);
                    zOut.putNextEntry(new ZipEntry("data"));

                    // Only the last path element is kept, so entries from sub folders of the
                    // archive all land flat in the one target folder.
                    String filename = new File(oEntry.getName()).getName();
                    // The name is cut at the first dot, so "a.b.csv" becomes "a.zip". Two entries
                    // that share that base name write to the same file, and the later one wins
                    // because the stream does not append. A name with no dot, or one that starts
                    // with a dot, keeps its name unchanged and gets no ".zip".
                    int pos = filename.indexOf(".");
                    if (pos > 0) {
                        filename = filename.substring(0, pos) + ".zip";
                    }

                    try {
                        if (sFile == null) {
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                        }
                        else {
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                        }
                    } catch (Exception e) {
                        try {
                            try {
                                file = new File(sPath);
                                file.mkdirs();
                            } catch (Exception ea) { }
                            try {
                                file = new File(sPath + "/" + sExchange);
                                file.mkdirs();
                            } catch (Exception ea) { }
                            if (sFile != null) {
                                try {
                                    file = new File(sPath + "/" + sExchange + "/" + sFile);
                                    file.mkdirs();
                                } catch (Exception ea) { }
                            }

                            if (sFile == null) {
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                            }
                            else {
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                            }
                        } catch (Exception ee) {
                            oOut = null;
                        }
                    }

                    while (true) {
                        // After getNextEntry, read returns only the current entry's bytes and then
                        // -1, so this copies exactly one entry.
                        int i = zIn.read(bytData);
                        if (i == -1) 
                            break;
                        zOut.write(bytData, 0, i);
                    }

                    zOut.closeEntry();
                    zOut.flush();
                    // finish() writes the archive's central directory into the buffer, so it must
                    // run before toByteArray(); a buffer taken earlier would hold an unreadable
                    // zip.
                    zOut.finish();
                    zIn.closeEntry();
                    bytData = byto.toByteArray();
                    zOut.close();
                    oOut.write(bytData);
                    oOut.close();
                    f = null;
                    oEntry = null;
                    oOut = null;
                } catch (Exception e) {}

                // This runs once per entry, also after an entry that failed, but not after the
                // final null entry.
                sleepThread(100);
                f = null;
            }
            zIn.close();
            zIn = null;
            bytData = null;
        } catch (Exception e) {}
        oEntry = null;
        zIn = null;
        f = null;
        bytData = null;
        oOut = null;
        byto = null;
        zOut = null;
    }


    /**
     * Re-compresses each entry of a zip archive into its own zip file.
     * @param sPath the path in which the zip will be extracted
     * @param sExchange the exchange name
     * @param sFile the sub folder in the exchange where the zip will be extracted
     * @param file the zip file
     * @param ext extension given to the inner entry name; if null the entry is named "data"
     */
    private void extractFile(String sPath, String sExchange, String sFile, File file, String ext) {
        if (file == null) {
            return;
        }
        File f = null;
        sPath = sPath.toLowerCase();

        if (sExchange != null) {
            sExchange = sExchange.toLowerCase();
        }

        if (sFile != null) {
            sFile = sFile.toLowerCase();
        }

        try {
            if (sFile == null) {
                f = new File(sPath + "/" + sExchange);
            } else {
                f = new File(sPath + "/" + sExchange + "/" + sFile);
            }
            f.delete();
        } catch (Exception e) { }
        f = null;

        byte[] bytData = new byte[1024];
        ZipInputStream zIn;
        ZipEntry oEntry;
        ByteArrayOutputStream byto;
        ZipOutputStream zOut;
        FileOutputStream oOut;

        try {
            zIn = new ZipInputStream(new FileInputStream(file));
            while (true) {
                try {
                    oEntry = zIn.getNextEntry();
                    if (oEntry == null)
                        break;

                    byto = new ByteArrayOutputStream();
                    zOut = new ZipOutputStream(byto);
                    zOut.setLevel(9);
                    zOut.setMethod(ZipOutputStream.DEFLATED);

                    String filename = new File(oEntry.getName()).getName();
                    // The name is cut at the first dot. With ext ".txt", "quotes.csv" becomes the
                    // inner entry "quotes.txt" inside "quotes.zip". ext is appended as given, so
                    // it has to carry its own dot.
                    int pos = filename.indexOf(".");
                    if (ext != null) {
                        if (pos > 0) {
                            zOut.putNextEntry(new ZipEntry(filename.substring(0, pos) + ext));
                        } else {
                            zOut.putNextEntry(new ZipEntry(filename + ext));
                        }
                    } else {
                        zOut.putNextEntry(new ZipEntry("data"));
                    }

                    if (pos > 0) {
                        filename = filename.substring(0, pos) + ".zip";
                    }

                    try {
                        if (sFile == null) {
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                        }
                        else {
                            oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                        }
                    } catch (Exception e) {
                        try {
                            try {
                                file = new File(sPath);
                                file.mkdirs();
                            } catch (Exception ea) { }
                            try {
                                file = new File(sPath + "/" + sExchange);
                                file.mkdirs();
                            } catch (Exception ea) { }
                            if (sFile != null) {
                                try {
                                    file = new File(sPath + "/" + sExchange + "/" + sFile);
                                    file.mkdirs();
                                } catch (Exception ea) { }
                            }

                            if (sFile == null) {
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + filename, false);
                            }
                            else {
                                oOut = new FileOutputStream(sPath + "/" + sExchange + "/" + sFile + "/" + filename, false);
                            }
                        } catch (Exception ee) {
                            oOut = null;
                        }
                    }

                    while (true) {
                        int i = zIn.read(bytData);
                        if (i == -1)
                            break;
                        zOut.write(bytData, 0, i);
                    }

                    zOut.closeEntry();
                    zOut.flush();
                    zOut.finish();
                    zIn.closeEntry();
                    // finish() writes the archive's central directory into the buffer, so it must
                    // run before toByteArray(); a buffer taken earlier would hold an unreadable
                    // zip.
                    bytData = byto.toByteArray();
                    zOut.close();
                    oOut.write(bytData);
                    oOut.close();
                    f = null;
                    oEntry = null;
                    oOut = null;
                } catch (Exception e) {}

                sleepThread(100);
                f = null;
            }
            zIn.close();
            zIn = null;
            bytData = null;
        } catch (Exception e) {}
        oEntry = null;
        zIn = null;
        f = null;
        bytData = null;
        oOut = null;
        byto = null;
        zOut = null;
    }

    /**
     * Updates the market information.
     * <p>Updates the local market information.</p>
     * @param mkt The new market object.
     */
    public void updateMarket(Market mkt) {
        // The first call keeps mkt itself, not a copy. Later calls always overwrite lastEODDate,
        // but take marketStatus only while it is still -1 and marketDate only while it is still
        // null.
        if (market == null) {
            market = mkt;
        } else {
            if (market.marketStatus == -1) { //If the market status is not defined yet.
                market.marketStatus = mkt.marketStatus;
            }
            market.lastEODDate = mkt.lastEODDate;
            if (market.marketDate == null) {
                market.marketDate = mkt.marketDate;
            }
        }
    }

    /**
     * Loads the investors information.
     * @see Investor
     */
    private void loadInvestors() {
        if (Settings.isConsoleOutEnabled) {
            System.out.println("<EDS> Load Investors: "+exchange);
        }

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Investor invest = null;
        String symbol = null;
        int decimalCorrFactor = -1;
        int count = 0;

        try {
            stmt = dbConnector.getConnection().prepareStatement("SELECT * FROM ESP_INVESTORS WHERE EXCHANGECODE = ?");
            stmt.setString(1, this.exchange);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // A null INVESTOR_TYPE or EXCHANGECODE makes trim() throw. The catch below then
                // ends the load, so the rows after it are skipped.
                symbol = rs.getString("INVESTOR_TYPE").trim();

                decimalCorrFactor = getDecimalCorrectionFactor(symbol);

                invest = new Investor();
                invest.exchange = rs.getString("EXCHANGECODE").trim();
                invest.investorType = symbol;
                // Values and percentages alike are scaled by the factor for the investor type.
                invest.buyValue = rs.getFloat("BUY_VAL") * decimalCorrFactor;
                invest.sellValue = rs.getFloat("SELL_VAL") * decimalCorrFactor;
                invest.netValue = rs.getFloat("NET_VAL") * decimalCorrFactor;
                invest.buyPerc = rs.getFloat("BUY_PERC") * decimalCorrFactor;
                invest.sellPerc = rs.getFloat("SELL_PERC") * decimalCorrFactor;
                invest.totPerc = rs.getFloat("TOT_PERC") * decimalCorrFactor;
                // Each row is queued as a type 1 frame, just like a frame received from the
                // server, and counted in FRAME_RECIEVED.
                FromServer.getFrameQueue().add(new ServerMessage(1, invest.getFrame(null)));
                PelrivoServer.FRAME_RECIEVED++;
                count += 1;

                invest = null;
                symbol = null;
                decimalCorrFactor = -1;
            }
            if (Settings.isConsoleOutEnabled) {
                System.out.println("<EDS> Investors Loaded : " + count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // rs and stmt are still null if preparing or running the query failed. The resulting
            // exception is swallowed here.
            try {
                rs.close();
            } catch (Exception ex) {

            }
            try {
                stmt.close();
            } catch (Exception ex) {

            }
            dbConnector = null;
            stmt = null;
            rs = null;
            invest = null;
        }
    }

    /**
     * Loads the boards information.
     * @see Board
     */
    private void loadBoardInformation() {
        if (Settings.isConsoleOutEnabled) {
            System.out.println("<EDS> Load Boards Information : " + exchange);
        }

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Board board = null;
        String symbol = null;
        int count = 0;

        try {
            stmt = dbConnector.getConnection().prepareStatement(new com.pelrivo.regional.system.StringBuilder()
                    .append("SELECT EXCHANGE,BOARD_ID,NOOFUPS,NOOFDOWNS,NOOFNOCHANGE,VOLUME")
                    .append(",TURNOVER,NOOFTRADES,SYMBOLSTRADED FROM ESP_BOARDS_SUMMARY WHERE EXCHANGE = ?")
                    .toString());
            stmt.setString(1, this.exchange);
            rs = stmt.executeQuery();

            // Board values are queued as read, with no decimal correction.
            while (rs.next()) {

                board = new Board();
                symbol = rs.getString("BOARD_ID").trim();

                board.exchange = rs.getString("EXCHANGE").trim();
                board.boardID = symbol;
                board.noOfUps = rs.getInt("NOOFUPS");
                board.noOfDown = rs.getInt("NOOFDOWNS");
                board.noOfNoChange = rs.getInt("NOOFNOCHANGE");
                board.volume = rs.getLong("VOLUME");
                board.turnover = rs.getDouble("TURNOVER");
                board.noOfTrades = rs.getLong("NOOFTRADES");
                board.symbolsTraded = rs.getLong("SYMBOLSTRADED");
                FromServer.getFrameQueue().add(new ServerMessage(1, board.getFrame(null)));
                PelrivoServer.FRAME_RECIEVED++;
                count += 1;

                board = null;
                symbol = null;
            }

            if (Settings.isConsoleOutEnabled) {
                System.out.println("<EDS> Board Info Loaded : " + count);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // rs and stmt are still null if preparing or running the query failed. The resulting
            // exception is swallowed here.
            try {
                rs.close();
            } catch (Exception ex) {

            }
            try {
                stmt.close();
            } catch (Exception ex) {

            }

            dbConnector = null;
            stmt = null;
            rs = null;
            board = null;
        }

    }

    /**
     * Loads the indices information.
     * @see Index
     */
    private void loadIndicies() {
        if (Settings.isConsoleOutEnabled) {
            System.out.println("<EDS> Load Indicies: "+exchange);
        }

        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Index index = null;
        String symbol = null;
        int decimalCorrFactor = -1;
        int count = 0;

        try {
            stmt = dbConnector.getConnection().prepareStatement("SELECT * FROM ESP_INDICIES WHERE EXCHANGECODE = ?");
            stmt.setString(1, this.exchange);
            rs = stmt.executeQuery();
            while (rs.next()) {
                symbol = rs.getString("SYMBOL").trim();
                decimalCorrFactor = getDecimalCorrectionFactor(symbol);

                // The index is built with its own factor, and every price field is scaled by it.
                // VOLUME is not scaled.
                index = new Index(decimalCorrFactor);
                index.exchange = rs.getString("EXCHANGECODE").trim();
                index.symbol = symbol;
                index.indexValue = rs.getFloat("INDEXVALUE") * decimalCorrFactor;
                index.indexOpen = rs.getFloat("TODAYINTINDEX") * decimalCorrFactor;
                index.adjPrevClosed = rs.getFloat("ADVPREVCLOSEIDXVAL") * decimalCorrFactor;
                index.netChange = rs.getFloat("NETCHANGE") * decimalCorrFactor;
                index.pcntChange = rs.getFloat("PERCE_CHANGE") * decimalCorrFactor;
                index.indexHigh = rs.getFloat("HIGH") * decimalCorrFactor;
                index.indexLow = rs.getFloat("LOW") * decimalCorrFactor;
                index.volume = rs.getInt("VOLUME");
                index.turnover = rs.getFloat("TURNOVER") * decimalCorrFactor;
                // Each index row is queued as a type 1 frame and counted in FRAME_RECIEVED.
                FromServer.getFrameQueue().add(new ServerMessage(1, index.getFrame(4, null, true, true)));
                PelrivoServer.FRAME_RECIEVED++;
                count += 1;

                index = null;
                symbol = null;
                decimalCorrFactor = -1;
            }
            if (Settings.isConsoleOutEnabled) {
                System.out.println("<EDS> Indicies Loaded : " + count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // rs and stmt are still null if preparing or running the query failed. The resulting
            // exception is swallowed here.
            try {
                rs.close();
            } catch (Exception ex) {

            }
            try {
                stmt.close();
            } catch (Exception ex) {

            }
            dbConnector = null;
            stmt = null;
            rs = null;
            index = null;
        }
    }

    private void processNewsIndicator(int iMsgType, String sSymbol, int sInstrumentType, String sData, int decCorrFactor,
            String sMkCenter) {
        String sOutFrame = null;
        Stock stock = null;
        Stock prevStock = null;

        try {
            if (sSymbol == null) {
                return;
            }

            // A symbol seen for the first time gets a new Stock in the map. For a known symbol, a
            // clone is taken before the update so that getFrame can build its frame from the
            // previous state.
            stock = stockList.get(sSymbol);
            if (stock == null) {
                stock = new Stock(exchange, exchangeCode, sSymbol, decCorrFactor);
                stockList.put(sSymbol, stock);
            } else {
                prevStock = (Stock) stock.clone();
            }

            // The cast keeps only the low 8 bits, so an instrument type above 127 wraps to a
            // negative value, for example 200 becomes -56.
            stock.instrumentType = (byte)sInstrumentType;
            stock.processNIFrame(iMsgType, sData.split("\u0019"));

            // Server type 9 stores the change in the database instead of sending a frame.
            if (Settings.server != 9) {
                sOutFrame = stock.getFrame(prevStock, 3, Settings.forSattelite, false);
                if (sOutFrame != null) {
                    // A stock with no earlier state is sent at once through sendToClients. Updates
                    // to a known stock go through addToClientsQueue.
                    if (prevStock == null) {
                        sendToClients(3, exchange, sSymbol, sOutFrame, 0, sMkCenter, sInstrumentType);
                    } else {
                        addToClientsQueue(3, exchange, sSymbol, sOutFrame, 0, sMkCenter, sInstrumentType);
                    }
                }
            } else {
                writeToDB(3, stock);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        prevStock = null;
        sOutFrame = null;
        stock = null;
    }

    private void loadStocks() {
        if (Settings.isConsoleOutEnabled) {System.out.println("<EDS> Loading Stocks :" + exchange);}
        DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
        String sTradeTick = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Stock stock = null;
        String symbol = null;
        int decimalCorrFactor = -1;
        long dateTime = 0;
        int count = 0;
        String equitySymbol = null;
        byte instrumentType = -1;

        try
        {
            // Only active rows for this exchange are loaded.
            stmt = dbConnector.getConnection().prepareStatement("SELECT * FROM ESP_TODAYS_SNAPSHOTS WHERE EXCHANGECODE = ? AND IS_ACTIVE = 1");
            stmt.setString(1, exchange);
            rs = stmt.executeQuery();
            while (rs.next()) {
                try {
                    // A null SYMBOL throws here. The catch at the end of the row logs it, skips
                    // that row and goes on with the next one.
                    symbol = rs.getString("SYMBOL").trim();
                    // EQUITYSYMBOL and INSTRUMENTTYPE are optional; a missing column or null value
                    // is ignored.
                    try {
                        equitySymbol = rs.getString("EQUITYSYMBOL").trim();
                    } catch (Exception e) {
                    }
                    try {
                        instrumentType = rs.getByte("INSTRUMENTTYPE");
                    } catch (SQLException e) {
                    }

                    // The factor is worked out before the Stock is built because it scales every
                    // price and value column read below. With a factor of 100, a stored 1.25
                    // becomes 125. Quantities and counts are not scaled.
                    decimalCorrFactor = getDecimalCorrectionFactor(symbol, equitySymbol, instrumentType);
                    stock = new Stock(decimalCorrFactor);
                    stock.exchange = rs.getString("EXCHANGECODE").trim();
                    stock.symbol = symbol;

                    // take the ISIN code from the symbol master when it is loaded
                    try {
                        // ISIN codes are filled in only when the symbol master is already in
                        // symbolList, so symbols must be loaded before stocks for ISINs to appear.
                        if (symbolList.size() > 0) {
                            Symbol sSymbol = symbolList.get(stock.symbol);
                            if (sSymbol != null) {
                                stock.isinCode = sSymbol.isin;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stock.volume = rs.getLong("VOLUME");
                    stock.turnover = rs.getDouble("TURNOVER") * decimalCorrFactor;
                    // A null LASTTRADETIME throws and the whole row is skipped. Only positive
                    // times are formatted into tradeTime.
                    dateTime = rs.getTimestamp("LASTTRADETIME").getTime();
                    if (dateTime > 0) {
                        stock.tradeTime = timeFormatter.format(new Date(dateTime));
                    }

                    stock.tradePrice = (float) rs.getDouble("LASTTRADEPRICE") * decimalCorrFactor;
                    stock.lastTradeQuantity = (int) rs.getLong("LASTTRADEQUANTITY");
                    stock.noOfTrades = rs.getInt("NOOFTRADES");
                    stock.high = (float) rs.getDouble("HIGH") * decimalCorrFactor;
                    stock.low = (float) rs.getDouble("LOW") * decimalCorrFactor;
                    stock.netChange = (float) rs.getDouble("CHANGE") * decimalCorrFactor;
                    stock.percentChange = (float) rs.getDouble("PERCENTCHANGED") * decimalCorrFactor;
                    stock.previousClosed = (float) rs.getDouble("PREVIOUSCLOSED") * decimalCorrFactor;
                    stock.todaysClose = (float) rs.getDouble("TODAYSCLOSED") * decimalCorrFactor;
                    stock.todaysOpen = (float) rs.getDouble("TODAYSOPEN") * decimalCorrFactor;
                    stock.avgTradeVolume = (int) rs.getLong("AVGVOLUME") * decimalCorrFactor;
                    stock.avgTradePrice = (float) rs.getDouble("VWAP") * decimalCorrFactor;
                    stock.minPrice = (float) rs.getDouble("MINPRICE") * decimalCorrFactor;
                    stock.maxPrice = (float) rs.getDouble("MAXPRICE") * decimalCorrFactor;
                    stock.highPriceOf52Weeks = (float) rs.getDouble("HIGHPRICEOF52WEEKS") * decimalCorrFactor;
                    stock.lowPriceOf52Weeks = (float) rs.getDouble("LOWPRICEOF52WEEKS") * decimalCorrFactor;
                    // Each optional column has its own try, so a missing column only leaves that
                    // one field unset and the rest of the row still loads.
                    try {
                        stock.PER = (float) rs.getDouble("PER") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.PBR = (float) rs.getDouble("PBR") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.marketCap = (float) rs.getDouble("MARKETCAP") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.yield = (float) rs.getDouble("YIELD") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.listedshares = rs.getLong("LISTED_SHARES");
                    } catch (Exception e) {
                    }
                    try {
                        stock.paidshares = (int) rs.getLong("PAID_SHARES");
                    } catch (Exception e) {
                    }
                    try {
                        stock.faceValue = (float) rs.getDouble("FACE_VALUE");
                    } catch (Exception e) {
                    }
                    try {
                        stock.couponValue = (float) rs.getDouble("COUPON_VALUE");
                    } catch (Exception e) {
                    }
                    try {
                        stock.EPS = (float) rs.getDouble("EPS") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    stock.bestAskPrice = (float) rs.getDouble("BESTASKPRICE") * decimalCorrFactor;
                    stock.bestAskQuantity = (int) rs.getLong("BESTASKQUANTITY");
                    stock.bestBidPrice = (float) rs.getDouble("BESTBIDPRICE") * decimalCorrFactor;
                    stock.bestBidQuantity = (int) rs.getLong("BESTBIDQUANTITY");
                    stock.noOfBids = rs.getInt("NOOFBIDS");
                    stock.noOfAsks = rs.getInt("NOOFASKS");
                    stock.totalBidQty = (int) rs.getLong("TOTALBIDQTY");
                    stock.totalAskQty = (int) rs.getLong("TOTALASKQTY");
                    stock.highAsk = (float) rs.getDouble("HIGHASK") * decimalCorrFactor;
                    stock.lowBid = (float) rs.getDouble("LOWBID") * decimalCorrFactor;
                    stock.lastAskPrice = (float) rs.getDouble("LASTASKPRICE") * decimalCorrFactor;
                    try {
                        stock.lastBidPrice = (float) rs.getDouble("LASTBIDPRICE") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        stock.bidAskRatio = (float) rs.getDouble("BIDASKRATIO");
                    } catch (Exception e) {
                    }
                    try {
                        stock.simpleAverageAsk = (float) rs.getDouble("SIMPLEAVGASK") * decimalCorrFactor;
                    }
                    catch (Exception e) {
                    }

                    try {
                        stock.weightedAverageAsk = (float) rs.getDouble("WEIGHTEDAVGASK") * decimalCorrFactor;
                    } catch (Exception e) {
                    }

                    try {
                        stock.simpleAverageBid = (float) rs.getDouble("SIMPLEAVGBID") * decimalCorrFactor;
                    }
                    catch (Exception e) {
                    }

                    try {
                        stock.weightedAverageBid = (float) rs.getDouble("WEIGHTEDAVGBID") * decimalCorrFactor;
                    } catch (Exception e) {
                    }


                    try {
                        stock.referenceValue = (float) rs.getDouble("REF_PRICE") * decimalCorrFactor;
                    } catch (Exception e) {
                    }
                    try {
                        dateTime = rs.getTimestamp("LASTTRADEDDATE").getTime();
                    } catch (Exception e) {
                    }
                    if (dateTime > 0) {
                        try {
                            stock.tradeDate = dateFormatter.format(new Date(dateTime));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        stock.symbolLastTradedPrice = (float) rs.getDouble("LASTTRADEDPRICE");
                    } catch (Exception e) {
                    }
                    try {
                        // Only "U" and "D" are kept; any other value becomes 'N', and a null value
                        // leaves tradeTick unchanged.
                        sTradeTick = rs.getString("TRADETICK");
                        if (sTradeTick.equals("U")) {
                            stock.tradeTick = 'U';
                        } else if (sTradeTick.equals("D")) {
                            stock.tradeTick = 'D';
                        } else {
                            stock.tradeTick = 'N';
                        }
                    } catch (Exception e) {
                    }
                    try {
                        stock.strikePrice = (float) rs.getDouble("STRIKEPRICE") * decimalCorrFactor;
                    } catch (SQLException e) {
                    }
                    try {
                        stock.openInterest = (float) rs.getDouble("OPENINTEREST") * decimalCorrFactor;
                    } catch (SQLException e) {
                    }
                    try {
                        stock.expiryDate = rs.getString("EXPIRYDATE");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.optionType = rs.getInt("OPTIONTYPE");
                    } catch (SQLException e) {
                    }
                    stock.instrumentType = instrumentType;
                    stock.equitySymbol = equitySymbol;
                    try {
                        stock.benchmark = rs.getString("BENCHMARK");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.performanceYTD = rs.getFloat("PERFORMANCE_YTD");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.performance12M = rs.getFloat("PERFORMANCE_12M");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.performance3Y = rs.getFloat("PERFORMANCE_3Y");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.performance5Y = rs.getFloat("PERFORMANCE_5Y");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.managementFee = rs.getFloat("MANAGEMENT_FEE");
                    } catch (SQLException e) {
                    }
                    try {
                        stock.dealingDeadline = rs.getString("DEALING_DEADLINE");
                    } catch (SQLException e) {
                    }
                    try {
                        // The cash-in and cash-out figures are added together or not at all.
                        // Turnovers are scaled by the factor, while order counts and volumes are
                        // not.
                        stock.addCashInOut(rs.getInt("CASHINNOOFORDERS"), rs.getDouble("CASHINTURNOVER") * decimalCorrFactor, rs.getLong("CASHINVOLUME"), rs.getInt("CASHOUTNOOFORDERS"), rs.getDouble("CASHOUTTURNOVER") * decimalCorrFactor, rs.getLong("CASHOUTVOLUME"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        stock.avgVolume7Days = rs.getDouble("AVG_VOLUME_7DAY");
                    } catch (Exception e) {
                    }
                    try {
                        stock.avgVolume30Days = rs.getDouble("AVG_VOLUME_30DAY");
                    } catch (Exception e) {
                    }
                    try {
                        stock.avgVolume90Days = rs.getDouble("AVG_VOLUME_90DAY");
                    } catch (Exception e) {
                    }
                    // Loaded stocks are not put into stockList. Each one is only queued as a type
                    // 1 server message and counted in FRAME_RECIEVED.
                    FromServer.getFrameQueue().add(new ServerMessage(1, stock.getFrame(null, 3, true,true)));
                    PelrivoServer.FRAME_RECIEVED++;
                    count++;

                    decimalCorrFactor = -1;
                    symbol = null;
                } catch (Exception exception) {
                    LogManager.addToServerLog("<EDS> 1. loadStocks : " + exception.getMessage());
                }
                stock = null;
            }

            if (Settings.isConsoleOutEnabled) {System.out.println("<EDS> Stocks Loaded : " + count);}

        } catch (Exception exception) {
            LogManager.addToServerLog("<EDS> 2. loadStocks : " + exception.getMessage());
            exception.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the result set still closes the
            // statement. When the statement was never prepared, these calls fail silently.
            try {
                rs.close();
            } catch (Exception exception) {
            }
            try {
                stmt.close();
            } catch (Exception exception) {
            }
            dbConnector = null;
            stmt = null;
            rs = null;
            stock = null;
        }
    }

    /**
     * The result is the exchange and the master version joined by a comma. A version of 3 is
     * written as "3.0".
     */
    public String getExchangeParameters() {
        return exchange + "," + stockMasterVersion;
    }

    /**
     * Orders for symbols not in stockList are dropped without notice.
     */
    public void addOrder(Order order) {
        Stock stock;
        try {
            stock = (Stock) stockList.get(order.symbol);
            if (stock != null) {
                stock.addOrder(order);
            }
        } catch (Exception ex) {
        }
        stock = null;
    }


    private AlertData alertStock(int iMsgType, String sSymbol, String sData, int iInstType, String marketCode) {
        Stock stock = null;
        Stock prevStock = null;
        AlertData alertStock = null;
        try {
            // A null symbol gives null. Any exception while processing is swallowed, so callers
            // get null whenever it happens before the alert is built.
            if (sSymbol == null) return null;
            stock = (Stock) stockList.get(sSymbol);
            if (stock == null) {
                // A symbol seen for the first time gets a new Stock registered in stockList, so
                // later frames update that same object.
                stock = new Stock(exchange,exchangeCode,  sSymbol, getDecimalCorrectionFactor(sSymbol));
                stockList.put(sSymbol, stock);
            } else {
                // The state before this frame is copied into prevStock and passed to cloneBidAsks
                // before processFrame changes the stored stock.
                prevStock = (Stock) stock.clone();
                stock.cloneBidAsks(prevStock);
            }
            // frame fields are separated by \u0019
            stock.processFrame(iMsgType, sData.split("\u0019"));
            // This is set after processFrame, so the caller's instrument type is the one the stock
            // keeps.
            stock.instrumentType = (byte)iInstType;
            alertStock = new AlertData(0, stock.symbol, stock.exchange);
            alertStock.setStockData(stock.tradePrice, stock.lastTradeQuantity, stock.netChange, stock.percentChange, stock.bestAskPrice, stock.bestAskQuantity, stock.bestBidPrice, stock.bestBidQuantity);

        } catch (Exception exception) {
        }
        prevStock = null;
        stock = null;
        return alertStock;
    }

    /**
     * A depth list is created for each symbol the first time it is seen. Hashtable rejects null
     * keys, so order.symbol must not be null, and this method does not catch that.
     */
    public void processOrders(Order order) {
        DepthList depthList = null;
        depthList = orderList.get(order.symbol);
        if (depthList == null){
            depthList = new DepthList();
            orderList.put(order.symbol, depthList);
        }
        depthList.add(order);
        depthList = null;
    }



    public AlertData alert(int iMsgType, String sSymbol, String sData, int iInstType, String marketCode) {
        AlertData ad = null;
        // Type 2 is a combined trade, 3 a stock, and 4 an index. Types 5 and 11 are accepted but
        // give no alert, and any other type gives null.
        switch (iMsgType) {
            case 2:
                ad = alertCombinedTrade(sSymbol, sData, iInstType, marketCode);
                break;
            case 3:
                ad = alertStock(iMsgType, sSymbol, sData, iInstType, marketCode);
                break;
            case 4:
                ad = alertIndex(sSymbol, sData, iInstType);
                break;
            case 5:
            case 11:
                break;
            default:
                ad = null;
        }
        return ad;
    }


    /**
     * This overload also handles type 22 (investor) and dispatches to four-argument handlers. The
     * overload taking marketCode does not handle type 22.
     */
    public AlertData alert(int iMsgType, String sSymbol, String sData, int iInstType) {
        AlertData ad = null;
        switch (iMsgType) {
            case 2:
                ad = alertCombinedTrade(sSymbol, sData, iInstType);
                break;
            case 3:
                ad = alertStock(iMsgType, sSymbol, sData, iInstType);
                break;
            case 4:
                ad = alertIndex(sSymbol, sData, iInstType);
                break;
            case 5:
            case 11:
                break;
            case 22:
                ad = alertInvest(sSymbol, sData, iInstType);
                break;
            default:
                ad = null;
        }
        return ad;
    }

    private AlertData alertStock(int iMsgType, String sSymbol, String sData, int iInstType) {
        Stock stock = null;
        Stock prevStock = null;
        AlertData alertStock = null;
        try {
            if (sSymbol == null) return null;
            stock = (Stock) stockList.get(sSymbol);
            if (stock == null) {
                stock = new Stock(exchange,exchangeCode, sSymbol, getDecimalCorrectionFactor(sSymbol));
                stockList.put(sSymbol, stock);
            } else {
                prevStock = (Stock) stock.clone();
                stock.cloneBidAsks(prevStock);
            }
            stock.processFrame(iMsgType, sData.split("\u0019"));
            stock.instrumentType = (byte)iInstType;
            alertStock = new AlertData(0, stock.symbol, stock.exchange);
            alertStock.setStockData(stock.tradePrice, stock.lastTradeQuantity, stock.netChange, stock.percentChange, stock.bestAskPrice, stock.bestAskQuantity, stock.bestBidPrice, stock.bestBidQuantity);

        } catch (Exception exception) {
        }
        prevStock = null;
        stock = null;
        return alertStock;
    }


    private AlertData alertIndex(String sSymbol, String sData, int instType) {
        Index index = null;
        AlertData ad = null;
        try {
            if (sSymbol == null) return null;
            index = (Index) indexList.get(sSymbol);
            if (index == null) {
                index = new Index(exchange,exchangeCode, sSymbol, getDecimalCorrectionFactor(sSymbol), instType);
                indexList.put(sSymbol, index);
            }
            index.processFrame(sData.split("\u0019"));
            // Index alerts use AlertData type 7, stock alerts type 0, and trade alerts type 1.
            ad = new AlertData(7, index.symbol, index.exchange);
            ad.setIndexData(index.indexValue, index.netChange, index.pcntChange);
        } catch (Exception e) {
            index = null;
        }
        index = null;
        return ad;
    }

    private AlertData alertInvest(String sSymbol, String sData, int instType) {
        Investor invest = null;
        AlertData ad = null;
        try {
            if (sSymbol == null) return null;
            invest = (Investor) investorlist.get(sSymbol);
            if (invest == null) {
                invest = new Investor(exchange, sSymbol);
                investorlist.put(sSymbol, invest);
            }
            invest.processFrame(sData.split("\u0019"));
            // Investor alerts use type 44 and carry investorType where other alerts carry the
            // symbol.
            ad = new AlertData(44, invest.investorType, invest.exchange);
        } catch (Exception e) {
            invest = null;
        }
        invest = null;
        return ad;
    }

    private AlertData alertCombinedTrade(String sSymbol, String sData, int iInstType, String marketCode) {
        Trade trade = null, t = null;
        Trade prevTrade = null;
        Trade lastTrade = null;
        int pos = 0;
        AlertData ab = null;
        ArrayList tradeListForSymbol = null;
        try {
            if (sSymbol == null) {
                return null;
            }
            // The trade is parsed before the list lookup because its sequence decides where it
            // goes.
            trade = new Trade(exchange,exchangeCode,  sSymbol, getDecimalCorrectionFactor(sSymbol), iInstType);
            trade.processFrame(sData.split("\u0019"));
            tradeListForSymbol = (ArrayList) combinedTradeList.get(sSymbol);
            // The first trade for a symbol starts its list with no predecessor to complete it
            // from.
            if (tradeListForSymbol == null) {

                tradeListForSymbol = new ArrayList();
                combinedTradeList.put(sSymbol, tradeListForSymbol);
                tradeListForSymbol.add(trade);

                ab = new AlertData(1, trade.symbol, trade.exchange);
                ab.setTradeData(trade.tradePrice, trade.tradeQuantity, trade.netChange, trade.percentChange);

            } else {
                lastTrade = (Trade) tradeListForSymbol.get(tradeListForSymbol.size() - 1);
                // A trade older than the newest stored one is slotted in by sequence. Since the
                // last stored sequence is higher, the loop always stops at the first stored trade
                // whose sequence is not lower. For example, with stored sequences 3, 5, 8 and an
                // incoming 6, it stops at 8 (index 2) with prevTrade 5, giving 3, 5, 6, 8.
                if (lastTrade.sequance > trade.sequance) {
                    // out-of-order trade: find its position by sequence and insert it there
                    prevTrade = null;
                    for (int i = 0; i < tradeListForSymbol.size(); i++) {
                        t = (Trade) tradeListForSymbol.get(i);
                        pos = i;
                        if (trade.sequance <= t.sequance) {
                            break;
                        }
                        prevTrade = t;
                    }
                    // The incoming trade is completed from the trade just before its slot;
                    // prevTrade is null when the new trade sorts ahead of every stored one.
                    trade.processFrame(prevTrade);

                    // A trade whose sequence is already stored is dropped and no alert is
                    // returned. With stored 3, 5, 8, a second 5 changes nothing.
                    if (trade.sequance != t.sequance) {
                        if (trade.sequance > t.sequance) {
                            tradeListForSymbol.add(pos + 1, trade);
                        } else if (trade.sequance < t.sequance) {
                            tradeListForSymbol.add(pos, trade);
                        }
                        ab = new AlertData(1, trade.symbol, trade.exchange);
                        ab.setTradeData(trade.tradePrice, trade.tradeQuantity, trade.netChange, trade.percentChange);
                    }
                    trade = null;
                } else if (lastTrade.sequance < trade.sequance) {
                    // Trades in order are completed from the current last trade before being
                    // appended, which keeps each list sorted by sequence.
                    trade.processFrame(lastTrade);
                    tradeListForSymbol.add(trade);
                    ab = new AlertData(1, trade.symbol, trade.exchange);
                    ab.setTradeData(trade.tradePrice, trade.tradeQuantity, trade.netChange, trade.percentChange);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tradeListForSymbol = null;
        t = null;
        prevTrade = null;
        lastTrade = null;
        trade = null;
        return ab;
    }

	/**
	 * Adds a combined trade to the symbol's trade list, ordered by sequence,
	 * and builds a trade AlertData for it
	 */
	private AlertData alertCombinedTrade( String sSymbol, String sData, int iInstType ) {
		Trade trade = null;
		Trade t = null;
		int pos = 0;
		AlertData ab = null;

		ArrayList tradeListForSymbol;
		try {
			if (sSymbol == null)
				return null;

			trade = new Trade( exchange, exchangeCode, sSymbol, getDecimalCorrectionFactor(sSymbol), iInstType );
			trade.processFrame( sData.split("\u0019") );

			tradeListForSymbol = combinedTradeList.get( sSymbol );
			if (tradeListForSymbol == null) {
				tradeListForSymbol = new ArrayList();
				combinedTradeList.put( sSymbol, tradeListForSymbol );
				tradeListForSymbol.add( trade );
				ab = new AlertData(1, trade.symbol, trade.exchange);
				ab.setTradeData(trade.tradePrice, trade.tradeQuantity, trade.netChange,trade.percentChange);
			}else{
				Trade lastTrade = (Trade) tradeListForSymbol.get( tradeListForSymbol.size() - 1 );
				if (lastTrade.sequance > trade.sequance) {
					// out of order trade: find its place in the list
					Trade prevTrade = null;
					for (int i = 0; i < tradeListForSymbol.size(); i++) {
						t = (Trade) tradeListForSymbol.get( i );
						pos = i;

						if (trade.sequance > t.sequance){
							prevTrade = t;
							continue;
						}
						else if (trade.sequance <= t.sequance)
							break;
					}
					trade.processFrame( prevTrade );
					
					if (trade.sequance == t.sequance){

					}else{
						if (trade.sequance > t.sequance)
							tradeListForSymbol.add( pos+1, trade );
						else if (trade.sequance < t.sequance)
							tradeListForSymbol.add( pos, trade );
						ab = new AlertData(1, trade.symbol, trade.exchange);
						ab.setTradeData(trade.tradePrice, trade.tradeQuantity, trade.netChange,trade.percentChange);
					}
					trade = null;
				}
				else if (lastTrade.sequance < trade.sequance) {
					trade.processFrame( lastTrade );
					tradeListForSymbol.add( trade );
					ab = new AlertData(1, trade.symbol, trade.exchange);
					ab.setTradeData(trade.tradePrice, trade.tradeQuantity, trade.netChange,trade.percentChange);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		tradeListForSymbol = null;
		t = null;
		Trade prevTrade = null;
		Trade lastTrade = null;
		trade = null;
		return ab;
	}

	public Hashtable getIndexList() {
		return indexList;
	}

	public Hashtable<String, Broker> getBrokerList() {
		return brokerList;
	}

	private void loadMarketDetails() {
		if (Settings.isConsoleOutEnabled)
		    System.out.println("<ExchangeDataStore> Load Market Details for :" + exchange);
		DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();
		java.sql.Statement stmt = null;
		ResultSet rs = null;
		Market marketObj = null;
		String symbol = null;
		long dateTime = 0;
		int count = 0;
		try {
			PreparedStatement pstmt = dbConnector.getConnection().prepareStatement("SELECT MARKETSTATUS, MARKET_CODE, NOOFUPS, NOOFDOWNS, NOOFNOCHANGE, VOLUME, TURNOVER, SYMBOLS_TRADED, NOOFTRADES FROM ESP_MARKETS WHERE EXCHANGE = ?");
			stmt = pstmt;
			pstmt.setString(1, exchange);
			rs = pstmt.executeQuery();
			if(marketsList.size() > 0){
				marketsList.clear();
			}
			while(rs.next()){
				symbol = rs.getString("MARKET_CODE");
				marketObj = new Market(exchange, exchangeCode, symbol, getDecimalCorrectionFactor(symbol));
				marketObj.marketStatus = rs.getInt("MARKETSTATUS");
				marketObj.noOfUps = rs.getInt("NOOFUPS");
				marketObj.noOfDown = rs.getInt("NOOFDOWNS");
				marketObj.noOfNoChange = rs.getInt("NOOFNOCHANGE");
				marketObj.volume = rs.getLong("VOLUME");
				marketObj.turnover = rs.getDouble("TURNOVER") * getDecimalCorrectionFactor(symbol);
				marketObj.symbolsTraded = rs.getInt("SYMBOLS_TRADED");
				marketObj.noOfTrades = rs.getInt("NOOFTRADES");
				marketsList.put(symbol, marketObj);
				marketObj = null;
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{rs.close();}catch(Exception e){}
			try{stmt.close();}catch(Exception e){}
			dbConnector = null;
			stmt = null;
			rs = null;
		}
	}

	public void processBroker(String brokerID, String sData) {
		Broker prevBrokerObj = null;
		Broker currBrokerObj = null;
		String sOutFrame = null;
		try {
			if (brokerID == null)
				return;
			currBrokerObj = brokerList.get(brokerID);
			if (currBrokerObj == null){
				currBrokerObj = new Broker(brokerID, exchange, exchangeCode);
				brokerList.put(brokerID, currBrokerObj);
				prevBrokerObj = null;
			}else{
				prevBrokerObj = (Broker)currBrokerObj.clone();
			}
			currBrokerObj.processFrame( sData.split("\u0019") );

			if (Settings.server != 9){
				sOutFrame = currBrokerObj.getFrame(prevBrokerObj, true, -1);
				if (sOutFrame != null) {
					if (currBrokerObj == null)
						sendToClients( 100, exchange, brokerID, sOutFrame, 0, null, -1 );
					else
						addToClientsQueue( 100, exchange, brokerID, sOutFrame, 0, null, -1 );
				}
			}else{
				writeToDB(100, currBrokerObj);
			}

		}
		catch (Exception e) {
			currBrokerObj = null;
		}
		prevBrokerObj = null;
		sOutFrame = null;
		currBrokerObj = null;
	}

	public void processMarketData(String marketID, String sData) {
		Market prevMarketObj = null;
		Market currMarketObj = null;
		String sOutFrame = null;
		try {
			if (marketID == null)
				return;
			currMarketObj = marketsList.get(marketID);
			if (currMarketObj == null){
				currMarketObj = new Market(exchange, exchangeCode, marketID, excgDecimalCorrFactor);
				marketsList.put(marketID, currMarketObj);
				prevMarketObj = null;
			}else{
				prevMarketObj = (Market)currMarketObj.clone();
			}
			currMarketObj.processFrame(sData.split("\u0019"));

			if (Settings.server != 9){
				sOutFrame = currMarketObj.getFrame(prevMarketObj, Settings.forSattelite);
				if (sOutFrame != null) {
					if (currMarketObj == null)
						sendToClients( 20, exchange, marketID, sOutFrame, 0, null, -1 );
					else
						addToClientsQueue( 20, exchange, marketID, sOutFrame, 0, null, -1 );
				}
			}else{
	    		writeToDB(20, currMarketObj);
			}
		}
		catch (Exception e) {
			currMarketObj = null;
		}
		prevMarketObj = null;
		sOutFrame = null;
		currMarketObj = null;
	}

	private void writeFullAnnouncementToDB( Announcement ann) {

		if (Settings.currentDBUpdateOption != Settings.REMOTE_DBMGR_LEVEL_4)
			return;

		DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getContentDB();
		CallableStatement call = null;

		try {
			if(Settings.isOracleContentDB)
				call = dbConnector.getCallableStatement("{call SP_ANN_INS_ANNOUNCEMENT(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)}");
			else
				call = dbConnector.getCallableStatement("{call ANN_INSERT_ANNOUNCEMENT(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)}");
			call.setString(1, ann.language);
			call.setString(2, ann.symbol);
			call.setString(3, ann.exchange);
			call.setString(4, ann.refCode);

			try{call.setTimestamp(5, formatAnnTime(ann.announcementTime));}catch(Exception e){call.setTimestamp(5, getGMTTime());}

			if(ann.headLine != null)
				call.setString(6, UnicodeToNative.getNativeString(ann.headLine));
			else
				call.setString(6, " ");
			if(ann.headLine != null)
				call.setString(7, UnicodeToNative.getNativeString(ann.headLine));
			else
				call.setString(7, " ");
			if(ann.message != null)
				call.setString(8, UnicodeToNative.getNativeString(ann.message));
			else
				call.setString(8, " ");
			if(ann.message != null)
				call.setString(9, UnicodeToNative.getNativeString(ann.message));
			else
				call.setString(9, " ");
			call.setString(10, ann.url);

			if(ann.companyCode != null)
				call.setString(11, UnicodeToNative.getNativeString(ann.companyCode));
			else
				call.setString(11, ann.companyCode);
			if(ann.companyCode != null)
				call.setString(12, UnicodeToNative.getNativeString(ann.companyCode));
			else
				call.setString(12, ann.companyCode);
			if(ann.companyName != null)
				call.setString(13, UnicodeToNative.getNativeString(ann.companyName));
			else
				call.setString(13, ann.companyName);
			if(ann.companyName != null)
				call.setString(14, UnicodeToNative.getNativeString(ann.companyName));
			else
				call.setString(14, ann.companyName);
			try{call.setTimestamp(15, new Timestamp(System.currentTimeMillis()));}catch(Exception e){call.setTimestamp(15, getGMTTime());}

			if(ann.attachUrl1 != null)
				call.setString(16, UnicodeToNative.getNativeString(ann.attachUrl1));
			else
				call.setString(16, ann.attachUrl1);
			if(ann.attachUrl2 != null)
				call.setString(17, UnicodeToNative.getNativeString(ann.attachUrl2));
			else
				call.setString(17, ann.attachUrl2);
			call.setInt(18, ann.isComapny);
			call.setInt(19, ann.announcementNo);
			call.executeUpdate();
			dbConnector.getConnection().commit();
			LogManager.addToServerLog("<EDS> Ann updated...." + ann.exchange +" " + ann.announcementNo);
		}
		catch (Exception e) {
			e.printStackTrace();
			LogManager.addToServerLog("<EDS> Error Ann update...." + ann.exchange +" " + ann.announcementNo + " " + e);
		}finally{
			try{call.close();}catch(SQLException e){e.printStackTrace();}
			call = null;
			dbConnector = null;
		}
	}

	private int isAnnExists(Announcement ann) {
		int retVal = 0;
		DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getContentDB();
		CallableStatement call = null;
		ResultSet rs = null;
		int count = 0;
		try {
			if(Settings.isOracleContentDB){
				call = dbConnector.getCallableStatement("{call SP_ANN_EXISTS(?,?)}");
				call.setString(1, ann.refCode);
				call.registerOutParameter(2, 4);
				rs = call.executeQuery();
				rs = (ResultSet)call.getObject(2);
			}else{
				call = dbConnector.getCallableStatement("{call ANN_IS_ANN_EXISTS(?)}");
				call.setString(1, ann.refCode);
				rs = call.executeQuery();
			}
			if(rs.next())
				count = rs.getInt(1);
			if(count == 0)
				retVal = 0;
			else
				retVal = 1;
		}
		catch (Exception e) {
			retVal = 0;
			e.printStackTrace();
		}finally{
			try{rs.close();}catch(Exception e){}
			try{call.close();}catch(Exception e){}
			dbConnector = null;
			call = null;
		}
		return retVal;
	}

	private Timestamp formatAnnTime(String annTime) throws Exception{
		int yyyy = Integer.parseInt(annTime.substring(0,4));
		int mm = Integer.parseInt(annTime.substring(4,6));
		int dd = Integer.parseInt(annTime.substring(6,8));
		int hh = Integer.parseInt(annTime.substring(8,10));
		int min = Integer.parseInt(annTime.substring(10,12));
		GregorianCalendar cal = new GregorianCalendar(yyyy, (mm - 1), dd, hh, min, 0);
		Timestamp ts =  new Timestamp(cal.getTime().getTime());
		ts.setNanos(0);
		return ts;
	}

	private Timestamp getGMTTime(){
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		int yyyy = c.get(Calendar.YEAR);
		int mm = c.get(Calendar.MONTH);
		int dd = c.get(Calendar.DAY_OF_MONTH);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		GregorianCalendar cal = new GregorianCalendar(yyyy, mm, dd, hh, min, 0);
		Timestamp ts =  new Timestamp(cal.getTime().getTime());
		ts.setNanos(0);
		return ts;
	}


	public void sendTradeSnapShot(Client client) {
		ArrayList<Trade> tradeListForSymbol=null;
		Trade trade = null;
		Enumeration enumerate = null;
		String sOutFrame = null;
		String symbol = null;
		try {
			enumerate = combinedTradeList.keys();
			while (enumerate.hasMoreElements()) {
				tradeListForSymbol = combinedTradeList.get( enumerate.nextElement() );
				if (tradeListForSymbol != null) {
					trade = tradeListForSymbol.get(tradeListForSymbol.size()-1);
					sOutFrame = trade.getFrame( 2, null, Settings.forSattelite);
					if (sOutFrame != null){
						client.addToOutBox(sOutFrame);
					}
					sOutFrame = null;
					trade = null;
				}
				tradeListForSymbol = null;
			}
			enumerate = null;
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public void sendBoardSnapShot(Client client) {
		Board board = null;
		Enumeration enumerate = null;
		String sOutFrame = null;
		String symbol = null;
		try {
			System.out.println("Send Board SnapShot " + client.getLoginName() + boardList.size());
			enumerate = boardList.keys();
			while (enumerate.hasMoreElements()) {
				board = boardList.get( enumerate.nextElement() );
				sOutFrame = board.getFrame(null);
				if (sOutFrame != null){
					client.addToOutBox(sOutFrame);
					System.out.println("sOutFrame = " + sOutFrame);
				}
				sOutFrame = null;
				board = null;
			}
			enumerate = null;
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public void sendStockMasterRequest(){
		String sFrame = null;
		if((stockMaster != null) && (stockMasterVersion != 0)){
			sFrame = "55\u0002" + exchange + "\u0019" + stockMasterVersion;
		}else{
			sFrame = "55\u0002" + exchange + "\u0019" + "0";
		}
		ToServer.getBacklogRequestQueue().add(sFrame);
		sFrame = null;
	}

	public void initializeMarket() {
		init();
		dbInit();
		LogManager.addToServerLog("<EDS> Market Initialized From GUI - " + exchange);
	}

	public String displayMarketSummary() {
		com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
		if ( market != null)
			sb.append("\n\tStatus = ").append(Integer.valueOf(market.marketStatus)).append(", Date = ").append(market.marketDate).append(", Time = ").append(market.marketTime).append(", Trades = ").append(Integer.valueOf(market.noOfTrades));
		else
			sb.append("\nMarket object is NULL for ").append(exchange);
		return sb.toString();
	}

	public void processHisFileList(String[] hisFileData)
	{

		String[] fileData = null;
		com.pelrivo.regional.system.StringBuilder sb = null;
		byte[] data = null;
		int fileType = -1;
		String fileName = null;
		int fileSize = 0;
		for (int i = 2; i < hisFileData.length; i++)
		{
			fileData = hisFileData[i].split(",");
			try
			{
				fileType = Integer.parseInt(fileData[0]);
				fileName = fileData[1].toLowerCase();
				fileSize = Integer.parseInt(fileData[2]);
			}
			catch (Exception e)
			{
				fileType = -1;
				fileSize = 0;
				fileData = null;
				continue;
			}
			switch (fileType)
			{
			case 51:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((short) 51);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				sb.append(fileName);
				data = archiveData.get(fileName);
				if (data == null || data.length != fileSize)
					ToServer.getBacklogRequestQueue().add(sb.toString());
				sb = null;
				break;
			case 52:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((short) 52);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				if (historyData != null)
				{
					if (historyData.length != fileSize)
					{
						sb.append(Integer.valueOf(historyData.length));
						ToServer.getBacklogRequestQueue().add(sb.toString());
					}
				}
				else
				{
					sb.append("0");
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;
			case 53:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((short) 53);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				if (recentHistoryData != null)
				{
					if (recentHistoryData.length != fileSize)
					{
						sb.append(Integer.valueOf(recentHistoryData.length));
						ToServer.getBacklogRequestQueue().add(sb.toString());
					}
				}
				else
				{
					sb.append("0");
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;
			case 126:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((byte) 126);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				if (cashFlowSummeryData != null)
				{
					if (cashFlowSummeryData.length != fileSize)
					{
						sb.append(Integer.valueOf(cashFlowSummeryData.length));
						ToServer.getBacklogRequestQueue().add(sb.toString());
					}
				}
				else
				{
					sb.append("0");
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;
			case 127:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((byte) 127);
				sb.append("\u0002");
				sb.append(exchange);
				sb.append("\u0019");
				if (cashflowHistoryData != null)
				{
					if (cashflowHistoryData.length != fileSize)
					{
						sb.append(Integer.valueOf(cashflowHistoryData.length));
						ToServer.getBacklogRequestQueue().add(sb.toString());
					}
				}
				else
				{
					sb.append("0");
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;
			case 511:
				sb = new com.pelrivo.regional.system.StringBuilder();
				sb.append((short) 511);
				sb.append("\u0002");
				sb.append(exchange);
				data = ohlcData.get(fileName);
				if (data == null || data.length != fileSize)
				{
					sb.append(fileName);
					ToServer.getBacklogRequestQueue().add(sb.toString());
				}
				sb = null;
				break;

			default:
				LogManager.addToServerLog("<EDS> processHisFileList received file type " + fileType + " not processing");
				break;
			}
			fileData = null;
			fileType = -1;
			fileName = null;
			fileSize = 0;
		}
	}

	public Hashtable<String, Stock> getStockList()
    {
		return stockList;
	}
	
    public Stock getStockObject(String symbolIn)
    {
    	Stock stock = null;
		try
		{
			stock = stockList.get(symbolIn);
			return stock;
		}
		catch (Exception e)
		{
			return null;
		}
	}
    
    public List<Stock> getStockObjectlist(String symbol) {
    	Enumeration stocks = stockList.elements();
    	List<Stock> listForSymbol = new ArrayList<Stock>();
    	while (stocks.hasMoreElements()) {
    		Stock stock = (Stock) stocks.nextElement();
    		if (stock !=null && stock.symbol != null && stock.symbol.equalsIgnoreCase(symbol)) {
    			listForSymbol.add(stock);
    		}
    	}
    	return listForSymbol;
    }

	public Investor getInvestor(String symbol)
	{
		try
        {	
			return investorlist.get(symbol);		
		}
		catch (Exception e)
		{
			return null;
		}
	}

    public Board getBoard(String symbol)
    {
		try
		{	
			return boardList.get(symbol);			
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Hashtable<String, Board> getBoardList()
	{
		return boardList;
	}      

	private void setCashflowDetails(Trade trade)
	{
		Stock stock = stockList.get(trade.symbol);
		String symbol = trade.symbol;
		
		double tradePrice = trade.tradePrice;
		float oldTradePrice = 0.0f;
		try
		{
			oldTradePrice = stock.tradePrice;
		
			if (oldTradePrice <= 0)
			{
				oldTradePrice = stock.previousClosed;
				if (trade.tradePrice >= oldTradePrice)
				{
					trade.transactionType = 'B';
				}
				else
				{
					trade.transactionType = 'S';
				}
			}
			else
			{
				tradePrice = trade.tradePrice;
				if (stock.bestBidPrice == 0)
				{
					if (tradePrice == stock.bestAskPrice)
					{
						trade.transactionType = 'B';
					}
				}
				else if (tradePrice <= stock.bestBidPrice)
				{
					trade.transactionType = 'S';
				}
				if (stock.bestAskPrice == 0)
				{
					if (tradePrice == stock.bestBidPrice)
					{
						trade.transactionType = 'S';
					}
				}
				else if (tradePrice >= stock.bestAskPrice)
				{
					trade.transactionType = 'B';
				}
				if (tradePrice > stock.bestBidPrice && tradePrice < stock.bestAskPrice)
				{
					if (tradePrice >= oldTradePrice)
					{
						trade.transactionType = 'B';
					}
					else
					{
						trade.transactionType = 'S';
					}
				}
			}


			try
			{
				CashInOut cashInOut = null;
				CashInOut cashInOutTot = null;
				switch (trade.transactionType)
				{
				case 'B':
					if (stock != null)
					{
						cashInOut = stock.cashFlowMap.get(tradePrice);
						
						if (cashInOut == null)
						{
							cashInOut = new CashInOut();
							cashInOut.init();
							cashInOut.price = tradePrice;
							stock.cashFlowMap.put(tradePrice, cashInOut);
						}
						cashInOut.cashInNoOfOrders++;
						cashInOut.cashInVolume += (long) trade.tradeQuantity;
						cashInOut.cashInTurnover += (tradePrice * trade.tradeQuantity);
					}

					// price 0 holds the totals for the stock
					cashInOutTot = stock.cashFlowMap.get(0d);
					
					if (cashInOutTot == null)
					{
						cashInOutTot = new CashInOut();
						cashInOutTot.init();
						cashInOutTot.price = 0d;
						stock.cashFlowMap.put(0d, cashInOutTot);
					}
					
					cashInOutTot.cashInNoOfOrders++;
					cashInOutTot.cashInVolume += (long) trade.tradeQuantity;
					cashInOutTot.cashInTurnover += (tradePrice * trade.tradeQuantity);

					stock.isCacheInUpdated = true;
					break;
				case 'S':
					if (stock != null)
					{
						cashInOut = stock.cashFlowMap.get(tradePrice);
						if (cashInOut == null)
						{
							cashInOut = new CashInOut();
							cashInOut.init();
							cashInOut.price = tradePrice;
							stock.cashFlowMap.put(tradePrice, cashInOut);
						}
						cashInOut.cashOutNoOfOrders++;
						cashInOut.cashOutVolume += (long) trade.tradeQuantity;
						cashInOut.cashOutTurnover += (tradePrice * trade.tradeQuantity);
					}

					cashInOutTot = stock.cashFlowMap.get(0d);
					if (cashInOutTot == null)
					{
						cashInOutTot = new CashInOut();
						cashInOutTot.init();
						cashInOutTot.price = 0d;
						stock.cashFlowMap.put(0d, cashInOutTot);
					}
					cashInOutTot.cashOutNoOfOrders++;
					cashInOutTot.cashOutVolume += (long) trade.tradeQuantity;
					cashInOutTot.cashOutTurnover += (tradePrice * trade.tradeQuantity);
					stock.isCacheOutUpdated = true;
					break;
				default:
				}
				cashInOut = null;
				cashInOutTot = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void loadDecimalCorrectionDetails()
	{
		if (Settings.isConsoleOutEnabled)
		{
			System.out.println("<EDS> Loading Symbol Decimal Details :" + exchange);
		}

		DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

		String sTradeTick = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Stock stock = null;
		String symbol = null;
		long dateTime = 0;
		int count = 0;
		int decCorrFactor = 0;

		try
		{
			stmt = dbConnector.getConnection().prepareStatement("SELECT SYMBOL, DEC_CORRECTION_FACTOR FROM ESP_SYMBOLMAP WHERE EXCHANGE = ? AND IS_ACTIVE = 1");
			stmt.setString(1, exchange);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				try
				{
					decCorrFactor = rs.getInt("DEC_CORRECTION_FACTOR");
					symbol = rs.getString("SYMBOL");
					if (!decCorrFactors.containsKey(symbol))
					{
						decCorrFactors.put(symbol, new Integer(decCorrFactor));
					}
					count++;
					symbol = null;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
			dbConnector = null;
			stmt = null;
			rs = null;
		}
		LogManager.addToServerLog("<EDS> No of Decimal Correction Factors Loaded = " + count + ", for " + exchange);
	}

	private int getDecimalCorrectionFactor(String symbol, String eSymbol, byte iType)
	{
		int decimalCorrFactor = -1;
		try
		{
			// instrument types 68 and 10 are looked up by their exchange symbol
			if (iType == 68 || iType == 10)
			{
				decimalCorrFactor = decCorrFactors.get(eSymbol).intValue();
			}
			else
			{
				decimalCorrFactor = decCorrFactors.get(symbol).intValue();
			}
			if (decimalCorrFactor < 0)
			{
				decimalCorrFactor = excgDecimalCorrFactor;
			}
		}
		catch (Exception e)
		{
			decimalCorrFactor = excgDecimalCorrFactor;
		}
		return decimalCorrFactor;
	}

	public int getDecimalCorrectionFactor(String symbol)
	{
		int decimalCorrFactor = -1;
		try
		{
			decimalCorrFactor = decCorrFactors.get(symbol).intValue();
			if (decimalCorrFactor < 0)
			{
				decimalCorrFactor = excgDecimalCorrFactor;
			}
		}
		catch (Exception e)
		{
			decimalCorrFactor = excgDecimalCorrFactor;
		}
		return decimalCorrFactor;
	}

	public String displayAnnouncementDetails()
	{
		com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
		sb.append("\n<EDS> Announcements details for ").append(exchange);
		sb.append("\n\tEnglish Announcements : Size = ").append(Integer.valueOf(announcementList_EN.size())).append(", Last Seq No = " + lastAnnouncemnetID_EN);
		sb.append("\n\tArabic Announcements : Size = ").append(Integer.valueOf(announcementList_AR.size())).append(", Last Seq No = " + lastAnnouncemnetID_AR);
		return sb.toString();
	}

	public VasEvent getVasEvent(int eventId)
	{
		return vasEventList.get(eventId);
	}

	public Hashtable<Integer, VasEvent> getVasEventList()
	{
		return vasEventList;
	}

	public void sendIntradayOHLCFromDB(Client client, String sSymbol, String reqInstType)
	{
		ResultSet rsHistory = null;
		OHLC ohlc = null;
		String sOutFrame = null;
		CallableStatement call = null;
		int count = 0;
		int instrType = 0;
		long dbTime = 0;

		try
		{
			DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getPriceDB();

			instrType = Integer.parseInt(reqInstType);
			try
			{
				if (Settings.isOracleHistoryDB)
				{
					call = dbConnector.getCallableStatement("{call SP_READ_OHLC_INTRADAY_HISTORY(?,?,?)}");
					call.setString(1, exchange);
					call.setString(2, sSymbol);
					// -10 is the Oracle cursor type
					call.registerOutParameter(3, -10);
					call.executeQuery();
					rsHistory = (ResultSet) call.getObject(3);
				}
				else
				{
					call = dbConnector.getCallableStatement("{call ESP_READ_OHLC_INTRADAY_HISTORY(?,?)}");
					call.setString(1, exchange);
					call.setString(2, sSymbol);
					rsHistory = call.executeQuery();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			while (rsHistory.next())
			{
				ohlc = new OHLC(exchange, exchangeCode, sSymbol, excgDecimalCorrFactor, instrType);
				dbTime = rsHistory.getTimestamp("TRADE_MIN").getTime();
				ohlc.time = (int) (dbTime / 60000);
				ohlc.open = (float) (rsHistory.getFloat("OPEN") * (excgDecimalCorrFactor));
				ohlc.high = (float) (rsHistory.getFloat("HIGH") * (excgDecimalCorrFactor));
				ohlc.low = (float) (rsHistory.getFloat("LOW") * (excgDecimalCorrFactor));
				ohlc.close = (float) (rsHistory.getFloat("CLOSE") * (excgDecimalCorrFactor));
				ohlc.volume = rsHistory.getInt("VOLUME");
				ohlc.type = '\u0011';

				sOutFrame = ohlc.getFrame(null, Settings.forSattelite);
				if (sOutFrame != null)
				{
					client.addToOutBox(sOutFrame);
					count++;
				}
				sOutFrame = null;
			}
			rsHistory.close();
			rsHistory = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (call != null)
					call.close();
			}
			catch (SQLException e)
			{
			}
			call = null;
		}
	}

	public void sendIntradayOHLCHistoryFromDB(Client client, String sSymbol)
	{
		ResultSet rsHistory = null;
		CallableStatement call = null;
		StringBuffer sBuff = null;
		ByteArrayOutputStream bytOut = new ByteArrayOutputStream();
		ZipOutputStream oZipOut = null;
		int count = 0;
		long dbTime = 0;
		try
		{

			DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
			try
			{
				if (Settings.isOracleHistoryDB)
				{
					call = dbConnector.getCallableStatement("{call SP_READ_OHLC_HISTORY(?,?,?)}");
					call.setString(1, exchange);
					call.setString(2, sSymbol);
					// -10 is the Oracle cursor type
					call.registerOutParameter(3, -10);
					call.executeQuery();
					rsHistory = (ResultSet) call.getObject(3);
				}
				else
				{
					call = dbConnector.getCallableStatement("{call ESP_READ_OHLC_HISTORY(?,?)}");
					call.setString(1, exchange);
					call.setString(2, sSymbol);
					rsHistory = call.executeQuery();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			oZipOut = new ZipOutputStream(bytOut);
			oZipOut.setLevel(Deflater.BEST_COMPRESSION);
			oZipOut.putNextEntry(new ZipEntry("data"));
			while (rsHistory.next())
			{
				count++;
				sBuff = new StringBuffer();
				dbTime = rsHistory.getTimestamp("TRADE_MIN").getTime();
				sBuff.append((int) (dbTime / 60000));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getDouble("OPEN"));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getDouble("HIGH"));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getDouble("LOW"));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getDouble("CLOSE"));
				sBuff.append("\u001c");
				sBuff.append(rsHistory.getLong("VOLUME"));
				sBuff.append("\r\n");
				oZipOut.write(sBuff.toString().getBytes());
				sBuff = null;
			}
			rsHistory.close();
			rsHistory = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				call.close();
			}
			catch (SQLException e)
			{
			}
			call = null;
		}
		if (count > 0)
		{
			StringBuffer sBuff2 = new StringBuffer();
			try
			{
				oZipOut.close();
				sBuff2.append("z");
				sBuff2.append(client.sClientMessage);
				sBuff2.append(37);
				sBuff2.append("\u0002");
				sBuff2.append(exchange);
				sBuff2.append("\u0019");
				sBuff2.append(sSymbol);
				sBuff2.append("\u0019");
				sBuff2.append(bytOut.size());
				synchronized (client)
				{
					if (client.getClientType() == 8)
					{
						client.write(sBuff2.toString());
					}
					client.writeZip(bytOut.size(), bytOut.toByteArray(), "sendHistory for " + exchange, 37, exchange);
					client.writeZip(0, null, "sendHistory for " + exchange, 37, exchange);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();				
			}
			sBuff2 = null;
		}
		oZipOut = null;
		bytOut = null;
	}

    /**
     * Send history for the given symbol to the client.
     *
     * @param client Client who requested history.
     * @param sSymbol Symbol whose history is sent.
     */
    public void sendHistoryFromDB(Client client, String sSymbol) {
        byte[] bytOut = null;
        try {
            if (isHistoryCachingEnabledExchange) {
                /*
                Prefer the cache if caching is enabled and available.
                 */
                bytOut = hisDataStore.getSymbolHistoryCache(sSymbol);

                if (bytOut == null) {
                    /*
                    Not cached, so load from the database.
                     */
                    bytOut = loadHistoryForSymbolFromDB(sSymbol).toByteArray();
                    /*
                    Add this data to cache
                     */
                    hisDataStore.updateSymbolHistoryData(sSymbol, bytOut);
                } else {
                    /*
                    Refresh the cache used time for this key.
                     */
                    hisDataStore.updateKey(sSymbol);
                }
            } else {
                bytOut = loadHistoryForSymbolFromDB(sSymbol).toByteArray();
            }
        } catch (Exception e) {
            /*
            Ignored; nothing is sent when the history could not be loaded.
             */
        }

        if (bytOut != null) {
            StringBuffer sBuff2 = new StringBuffer();
            try {
                sBuff2.append("z").append(client.sClientMessage).append(36).append("\u0002").
                        append(exchange).append("\u0019").append(sSymbol).append("\u0019").append(bytOut.length);
                if (client.getClientType() == 8) {
                    /*
                    For this client type, the 'z' header is sent unzipped.
                     */
                    client.write(sBuff2.toString());
                }
                synchronized (client) {
                    client.writeZip(bytOut.length, bytOut,
                            "sendHistory for " + exchange, 36, exchange);
                    client.writeZip(0, null,
                            "sendHistory for " + exchange, 36, exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sBuff2 = null;
        }
        bytOut = null;
    }

    public boolean isRegExch() {
        return isRegionalExchange;
    }

    public void updateOptionSymbolList(OptionList opList) {
        String strikePrice = null;
        String putOptionSymbol = null;
        String callOptionSymbol = null;

        try {
            String[] optionList = opList.sOptionList.split(",");

            for (int i = 0; i < optionList.length; i++) {
                String[] data = optionList[i].split("\\|");

                strikePrice = data[0];
                putOptionSymbol = data[1];
                callOptionSymbol = data[2];

                /*
                Updating put options
                 */
                Hashtable<String, Hashtable> putOptions = putOpraSymbols.get(opList.sSymbol);
                if (putOptions == null) {
                    putOptions = new Hashtable<String, Hashtable>();
                    putOpraSymbols.put(opList.sSymbol, putOptions);
                }

                Hashtable<String, String> monthlist = putOptions.get(opList.sMonth);
                if (monthlist == null) {
                    monthlist = new Hashtable<String, String>();
                    putOptions.put(opList.sMonth, monthlist);
                }
                monthlist.put(strikePrice, putOptionSymbol);

                com.pelrivo.regional.system.StringBuilder sBuilder1 = new com.pelrivo.regional.system.StringBuilder();

                sBuilder1.append(Short.valueOf((short) 216));
                sBuilder1.append("\u0002");
                sBuilder1.append(opList.sBaseExchange);
                sBuilder1.append("\u0019");
                sBuilder1.append(opList.sSymbol);
                sBuilder1.append("\u0019");
                sBuilder1.append(opList.sMonth);
                sBuilder1.append("\u0019");
                sBuilder1.append(strikePrice);
                sBuilder1.append("\u0019");
                sBuilder1.append(Integer.valueOf(0));

                com.pelrivo.regional.system.StringBuilder sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                sBuilder2.append(sBuilder1);
                sBuilder2.append("\u0019");
                sBuilder2.append(exchange);
                sBuilder2.append("\u0019");
                sBuilder2.append(putOptionSymbol);
                sBuilder2.append("\u0019");
                sBuilder2.append(Integer.valueOf(opList.iInstrType));
                sBuilder2.append("\u0019");

                ToClients.getSharedInstance().add(new ClientMessage(
                                216,
                                opList.sBaseExchange,
                                opList.sSymbol, sBuilder2.toString(),
                                0,
                                opList.sReqMonth,
                                strikePrice,
                                0
                        )
                );

                /*
                Updating Call Options
                 */
                Hashtable<String, Hashtable> callOptions = callOpraSymbols.get(opList.sSymbol);
                if (callOptions == null) {
                    callOptions = new Hashtable<String, Hashtable>();
                    callOpraSymbols.put(opList.sSymbol, callOptions);
                }

                monthlist = callOptions.get(opList.sMonth);
                if (monthlist == null) {
                    monthlist = new Hashtable<String, String>();
                    callOptions.put(opList.sMonth, monthlist);
                }
                monthlist.put(strikePrice, callOptionSymbol);

                sBuilder1 = new com.pelrivo.regional.system.StringBuilder();

                sBuilder1.append(Short.valueOf((short) 216));
                sBuilder1.append("\u0002");
                sBuilder1.append(opList.sBaseExchange);
                sBuilder1.append("\u0019");
                sBuilder1.append(opList.sSymbol);
                sBuilder1.append("\u0019");
                sBuilder1.append(opList.sMonth);
                sBuilder1.append("\u0019");
                sBuilder1.append(strikePrice);
                sBuilder1.append("\u0019");
                sBuilder1.append(Integer.valueOf(1));

                sBuilder2 = new com.pelrivo.regional.system.StringBuilder();
                sBuilder2.append(sBuilder1);
                sBuilder2.append("\u0019");
                sBuilder2.append(exchange);
                sBuilder2.append("\u0019");
                sBuilder2.append(callOptionSymbol);
                sBuilder2.append("\u0019");
                sBuilder2.append(Integer.valueOf(opList.iInstrType));
                sBuilder2.append("\u0019");

                ToClients.getSharedInstance().add(new ClientMessage(
                                216,
                                opList.sBaseExchange,
                                opList.sSymbol, sBuilder2.toString(),
                                0,
                                opList.sReqMonth,
                                strikePrice,
                                1
                        )
                );
            }
        } catch (Exception e) {
        }
        com.pelrivo.regional.system.StringBuilder sBuilder1 = null;
        com.pelrivo.regional.system.StringBuilder sBuilder2 = null;
    }

    /**
     * Searches for an Opra Symbol for a particular base symbol (stock/underlying instr),
     * expiry month, strike price and type(put/call).
     *
     * @param sBaseSymbol Base Symbol for which OPRA needs to be found.
     * @param sMonth Expiry month which the OPRA belongs.
     * @param sPrice Strike Price of OPRA to be found.
     * @param iType Put or a Call OPRA.
     * @return The OPRA symbol record, or an empty string if none was found.
     */
    public String optionSymbolSearch(String sBaseSymbol, String sMonth, String sPrice, int iType) {
        com.pelrivo.regional.system.StringBuilder msg = new com.pelrivo.regional.system.StringBuilder();
        String sData = null;
        Hashtable<String,
                Hashtable> list, options;
        Hashtable<String, String> monthlist;
        try {
            if (sBaseSymbol == null) {
                return "";
            }
            if (iType == 1)
                list = callOpraSymbols;
            else
                list = putOpraSymbols;
            options = list.get(sBaseSymbol);
            if (options != null) {
                monthlist = options.get(sMonth);
                if (monthlist != null) {
                    sData = monthlist.get(sPrice);
                    if (sData != null) {
                        msg.append("\u0019");
                        msg.append(exchange);
                        msg.append("\u0019");
                        msg.append(sData);
                        msg.append("\u0019");
                        msg.append(Byte.valueOf((byte) 10));
                        msg.append("\u0019");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = new com.pelrivo.regional.system.StringBuilder();
        }
        sData = null;
        list = null;
        options = null;
        monthlist = null;
        return msg.toString();
    }

    private void loadHistoryForNonDefaultExchange(int iSize) {
        DBConnector dbConn = Pelrivo.getSharedInstance().getServer().getPriceDB();
        ResultSet rs = null;
        CallableStatement call = null;
        String sSymbol = null;
        ByteArrayOutputStream byteOut = null;
        try {
            if (Settings.isOraclePriceDB) {
                call = dbConn.getCallableStatement("{call SP_GET_HIS_SYMBOL_LIST(?,?,?)}");
                call.setString(1, exchange);
                call.setInt(2, iSize);
                call.registerOutParameter(3, -10);
                call.executeQuery();
                rs = (ResultSet) call.getObject(3);
            } else {
                call = dbConn.getCallableStatement("{call ESP_GET_HIS_SYMBOL_LIST(?,?)}");
                call.setString(1, exchange);
                call.setInt(2, iSize);
                rs = call.executeQuery();
            }
            while (rs.next()) {
                sSymbol = rs.getString("SYMBOL").trim();
                if (sSymbol != null) {
                    byteOut = loadHistoryForSymbolFromDB(sSymbol);
                    if (byteOut != null) {
                        hisDataStore.updateSymbolHistoryData(sSymbol,
                                byteOut.toByteArray());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{call.close();}catch(SQLException e){}
            call = null;
        }
        dbConn = null;
        rs = null;
        sSymbol = null;
        byteOut = null;
    }

    /**
     * Retrieves the history records for a particular symbol, zipped into a byte array output stream.
     *
     * @param sSymbol Symbol whose history needs to be retrieved.
     *
     * @return Zipped history data of this symbol, or null if no records were found.
     */
    private ByteArrayOutputStream loadHistoryForSymbolFromDB(String sSymbol) {
        ResultSet rsHistory = null;
        CallableStatement call = null;
        StringBuffer sBuff = null;
        ByteArrayOutputStream bytOut = new ByteArrayOutputStream();
        ZipOutputStream oZipOut = null;
        String sRecord = null;
        int count = 0;
        try {
            DBConnector dbConnector = Pelrivo.getSharedInstance().getServer().getHistoryDB();
            try {
                if (Settings.isOracleHistoryDB) {
                    call = dbConnector.getCallableStatement("{call SP_FETCH_SYMBOL_HISTORY(?,?,?,?,?,?,?)}");
                    call.setString(1, exchange);
                    call.setString(2, sSymbol);
                    call.setString(3, "\u001C");
                    call.setString(4, "\u0002");
                    call.setString(5, "\u001E");
                    call.setInt(6, 36);
                    call.registerOutParameter(7, -10);
                    call.executeQuery();
                    rsHistory = (ResultSet) call.getObject(7);
                } else {
                    call = dbConnector.getCallableStatement("{call ESP_FETCH_SYMBOL_HISTORY(?,?,?,?,?,?)}");
                    call.setString(1, exchange);
                    call.setString(2, sSymbol);
                    call.setString(3, "\u001C");
                    call.setString(4, "\u0002");
                    call.setString(5, "\u001E");
                    call.setInt(6, 36);
                    rsHistory = call.executeQuery();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            oZipOut = new ZipOutputStream(bytOut);
            oZipOut.setLevel(Deflater.BEST_COMPRESSION);
            oZipOut.putNextEntry(new ZipEntry(sSymbol.toLowerCase()));
            while (rsHistory.next()) {
                count++;
                sRecord = rsHistory.getString("DataRecord") + "\r\n";
                try {
                    oZipOut.write(sRecord.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sRecord = null;
            }
            rsHistory.close();
            rsHistory = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{call.close();}catch(SQLException e){}
            call = null;
            try {
                oZipOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (count == 0) {
            bytOut = null;
        }
        return bytOut;
    }

    public void processAdvHistoryFileList(String[] hisFileData) {
        String fileName;
        int fileSize = 0;
        String[] fileData = null;
        com.pelrivo.regional.system.StringBuilder sb = null;
        byte[] data = null;
        int fileType = -1;
        for (int i = 2; i < hisFileData.length; i++) {
            fileData = hisFileData[i].split(",");
            try {
                fileType = Integer.parseInt(fileData[0]);
                fileName = fileData[1].toLowerCase();
                fileSize = Integer.parseInt(fileData[2]);
            } catch (Exception e) {
                fileType = -1;
                fileName = null;
                fileSize = 0;
                fileData = null;
                continue;
            }
            switch (fileType) {
                case 512:
                    /*
                    Symbol History data file found
                     */
                    sb = new com.pelrivo.regional.system.StringBuilder();
                    sb.append(Short.valueOf((short) 512));
                    sb.append("\u0002");
                    sb.append(exchange);
                    sb.append("\u0019");
                    if (symbolHistoryData != null) {
                        if (symbolHistoryData.length != fileSize) {
                            sb.append(Integer.valueOf(symbolHistoryData.length));
                            ToServer.getBacklogRequestQueue().add(sb.toString());
                        }
                    } else {
                        sb.append("0");
                        ToServer.getBacklogRequestQueue().add(sb.toString());
                    }
                    sb = null;
                    break;
                default:
                    LogManager.addToServerLog("<EDS> processHisAvgIntraDayVolFileList received file type " + fileType + " not processing");
                    break;
            }
            fileData = null;
            fileType = -1;
            fileName = null;
            fileSize = 0;
        }
    }

    /**
     * Builds the file list entry of the average intraday volume data of this exchange.
     *
     * @return The file list entry, or an empty string if no data is available.
     */
    public String getAvgIntradayVolumeFileList() {
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        if (avgIntradayVolumeData != null) {
            try {
                sb.append(Short.valueOf((short) 507));
                sb.append("\u0002");
                sb.append(exchange);
                sb.append("\u0019");
                sb.append(market.lastEODDate);
                sb.append("\u0019");
                sb.append(Short.valueOf((short) 129));
                sb.append(",");
                sb.append("avgintradayvolume");
                sb.append(",");
                sb.append(Integer.valueOf(avgIntradayVolumeData.length));
                sb.append(",");
                sb.append(avgIntradayVolumeFileDate);
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }

    public void sendAdvHistoryFile(Client client, String fileLength) {
        com.pelrivo.regional.system.StringBuilder sBuff = new com.pelrivo.regional.system.StringBuilder();
        byte[] data = null;
        try {
            data = symbolHistoryData;
            if (data != null) {
                sBuff.append("z");
                sBuff.append(Short.valueOf((short) 512));
                sBuff.append("\u0002");
                sBuff.append(exchange);
                sBuff.append("\u0019");
                sBuff.append("symbolhistory");
                sBuff.append("\u0019");
                sBuff.append(Integer.valueOf(data.length));
                synchronized (client) {
                    client.writeZip(data.length, data, "sendAdvHistoryFile for " + exchange + "," + "symbolhistory",
                            512, exchange,
                            client.getClientType() == 8,
                            sBuff.toString());
                    client.writeZip(0, data, "sendAdvHistoryFile", 512, exchange);
                }
            } else {
                synchronized (client) {
                    client.writeZip(0, data, "sendAdvHistoryFile", 512, exchange);
                }
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "sendAdvHistoryFile", 512, exchange);
            }
        }
        sBuff = null;
        data = null;
    }

    private boolean deleteDir(File dir) {
        File[] files = dir.listFiles();
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDir(files[i]);
                } else
                    files[i].delete();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void extractToFolder(String filename, String folder){
        try{
            String destinationname = folder;

            byte[] buf = new byte[1024];
            ZipInputStream zipinputstream = null;

            zipinputstream = new ZipInputStream(new FileInputStream(filename));

            /*
            Folder in which files named by appending an entry name to the destination end up.
             */
            String basePath = new File(destinationname + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }

            ZipEntry zipentry = zipinputstream.getNextEntry();
            while (zipentry != null){
                //for each entry to be extracted
                String entryName = zipentry.getName();
                int n;
                FileOutputStream fileoutputstream;
                File newFile = new File(entryName);
                String directory = newFile.getParent();

                if(directory == null)
                {
                    if(newFile.isDirectory())
                        break;
                }

                File outFile = new File(destinationname + entryName);
                if (!outFile.getCanonicalPath().startsWith(basePath)) {
                    zipinputstream.closeEntry();
                    zipentry = zipinputstream.getNextEntry();
                    continue;
                }

                try{
                    fileoutputstream = new FileOutputStream(outFile);
                } catch (FileNotFoundException e) {
                    /*
                    Creates directories, if no such location available.
                     */
                    File f = new File(folder);
                    f.mkdirs();
                    fileoutputstream = new FileOutputStream(outFile);
                    f = null;
                }

                while ((n = zipinputstream.read(buf, 0, 1024)) > -1)
                    fileoutputstream.write(buf, 0, n);

                fileoutputstream.close();
                zipinputstream.closeEntry();
                zipentry = zipinputstream.getNextEntry();
            }
            zipinputstream.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateSymbolHistoryStores() {
        if (Settings.isConsoleOutEnabled) {
            System.out.println("<EDS> Updating Symbol History File store for " + exchange);
        }
        byte[] dataFile = null;
        if (symbolHistoryFileList != null) {
            symbolHistoryFileList.clear();
        }
        if (symbolHistoryFiles != null) {
            symbolHistoryFiles.clear();
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader("./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase() + "/version.dll"));
            String str;
            String[] strArray = null;
            while ((str = in.readLine()) != null) {
                if (str != null) {
                    try {
                        strArray = str.split("\\|");

                        dataFile = loadFile("./zipfiles/symbolhistory/extracts/" + exchange.toLowerCase() + "/" + strArray[0].toLowerCase() + ".zip");
                        if (dataFile != null) {
                            symbolHistoryFileList.put(strArray[0], strArray[1]);
                            symbolHistoryFiles.put(strArray[0], dataFile);
                            dataFile = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    strArray = null;
                }
                str = null;
            }
            in.close();
            in = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        dataFile = null;
    }

    private void updateRecentOHLCDays() {
        String[] dirOhlc = null;
        try {
            dirOhlc = new File("./zipfiles/ohlcextracts/" + exchange.toLowerCase()).list();
        } catch (Exception e) {
            System.out.println("<EDS> Error loading recent OHLC days for " + exchange + " " + e);
            LogManager.addToServerLog("<EDS> Error loading recent OHLC days for " + exchange + " : " + e);
        }
        if (dirOhlc != null) {
            Arrays.sort(dirOhlc, String.CASE_INSENSITIVE_ORDER);
            Collections.reverse(Arrays.asList(dirOhlc));
            for (int i = 0; i < dirOhlc.length; i++) {
                try {
                    recentOHLCDays[i] = dirOhlc[i];
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    public String getAdvHistoryFileList() {
        com.pelrivo.regional.system.StringBuilder sb = new com.pelrivo.regional.system.StringBuilder();
        if (symbolHistoryData != null) {
            try {
                sb.append(Short.valueOf((short) 508));
                sb.append("\u0002");
                sb.append(exchange);
                sb.append("\u0019");
                sb.append(market.lastEODDate);
                sb.append("\u0019");
                sb.append(Short.valueOf((short) 512));
                sb.append(",");
                sb.append("symbolhistory");
                sb.append(",");
                sb.append(Integer.valueOf(symbolHistoryData.length));
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }


    /** This method will tell you which symbol history files are available to send
     *  to a client
     */
    public String getSymbolHistoryFileList(String clientEODDate, String marketEODDate) {
        StringBuffer sFrame = new StringBuffer();
        String symbol = null;
        String date = null;
        int result = -1;
        Enumeration<String> en = symbolHistoryFileList.keys();
        try {
            if (symbolHistoryData != null) {
                while (en.hasMoreElements()) {
                    symbol = en.nextElement();
                    date = symbolHistoryFileList.get(symbol);
                    // list the file when the client is not up to date with it
                    result = compareEODDate(clientEODDate, date, 0);
                    if ((result == 1) || (result == 3)) {
                        sFrame.append("\u0019");
                        sFrame.append(510);
                        sFrame.append(",");
                        sFrame.append(symbol);
                        sFrame.append(",");
                        sFrame.append((symbolHistoryFiles.get(symbol)).length);
                    }
                    symbol = null;
                    date = null;
                }
            }
        } catch (Exception e) {
            LogManager.addToServerLog("<EDS>Exception in sendAverageIntradayVolume : " + e);
        }

        if (sFrame == null) {
            return "";
        } else {
            return sFrame.toString();
        }
    }

    /**
     * @param zipType : History File Type.
     * @param sParam  : FileName for symbol history files, version for the StockMaster, File Size for other History Types
     */
    public void sendBackLogZipFile(final Client client, int zipType, String sParam, String language) {
        com.pelrivo.regional.system.StringBuilder sBuilder = new com.pelrivo.regional.system.StringBuilder();
        byte[] data = null;
        String fileName = null;
        boolean send = false;

        try {

            switch (zipType) {
                case 52: {
                    data = historyData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
                case 53: {
                    data = recentHistoryData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
                case 55: {
                    double version = 0.0d;
                    if (language != null) {
                        /**
                         * Send the StockMaster according to the client language.
                         */
                        try {
                            version = langStockMasterVersions.get(language.toUpperCase());
                            data = langStockMaster.get(language.toUpperCase());
                        } catch (Exception e) {
                            /**
                             * Web-Proxy clients get no StockMaster when their language is not available,
                             * the others get the default one.
                             */
                            if (client.getClientType() == 8) {
                                data = null;
                                send = false;
                            } else {
                                version = stockMasterVersion;
                                data = stockMaster;
                            }
                        }
                    } else {
                        data = stockMaster;
                        version = stockMasterVersion;
                    }
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    sBuilder.append("\u0019");
                    sBuilder.append(version);
                    sBuilder.append("\u0019");
                    sBuilder.append(data.length);

                    if (language != null) {
                        sBuilder.append("\u0019");
                        sBuilder.append(language);
                    }
                    send = (version > Double.parseDouble(sParam));
                    break;
                }

                case 127: {
                    data = cashflowHistoryData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
                case 126: {
                    data = cashFlowSummeryData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
                case 510: {
                    fileName = sParam;
                    data = symbolHistoryFiles.get(fileName);
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = true;
                    } else {
                        send = false;
                    }
                    break;
                }
                case 512: {
                    data = symbolHistoryData;
                    sBuilder.append("z");
                    sBuilder.append(zipType);
                    sBuilder.append("\u0002");
                    sBuilder.append(exchange);
                    if (data != null) {
                        send = (data.length != Integer.parseInt(sParam));
                    } else {
                        send = false;
                    }
                    break;
                }
            }

            if ((null != data) && (send)) {
                synchronized (client) {
                    client.writeZip(data.length, data, "sendBackLogZipFile for " + sBuilder.toString(), zipType, exchange, client.getClientType() == 8, sBuilder.toString());
                    client.writeZip(0, data, "sendBackLogZipFile", zipType, exchange);
                }
            } else {
                /**
                 * If we are not sending the file content we send only the zip header.
                 */
                synchronized (client) {
                    client.writeZip(0, null, "sendBackLogZipFile", zipType, exchange);
                }
            }
        } catch (Exception e) {
            synchronized (client) {
                client.writeZip(0, null, "sendBackLogZipFile", zipType, exchange);
            }
        }
        sBuilder = null;
        data = null;
    }


    /**
     * Function to send history zip file list to the client and send last trading date
     * to the client
     */
    public void sendAdvHistoryFileList(Client client, String EODDate, int type) {
        StringBuffer sFrame = null;
        try {
            if ((null != client) && (null != client)) {
                client.sLastEODDate = EODDate;
            }

            sFrame = new StringBuffer();
            sFrame.append(type);
            sFrame.append("\u0002");
            sFrame.append(exchange);
            sFrame.append("\u0019");
            sFrame.append(market.lastEODDate);

            /** History files are listed only if allowed during market open
             * or when it is OK to send them.
             */
            if (client.isHistoryEnabledDuringMktOpen || isOKToSendHistoryFiles()) {
                /** 30 parameter is for sending the full history file list
                 * when the client EOD date and the market EOD date differ more than a month
                 */
                if ((null == EODDate) || (compareEODDate(EODDate, market.lastEODDate, 30) == 1)) {
                    sendHistoryFileList(client, EODDate, type, null);
                    return;
                } else if (compareEODDate(EODDate, market.lastEODDate, 0) == 3) {
                    //since the array is up to date we need not to send anything
                    return;
                } else if (compareEODDate(EODDate, market.lastEODDate, 30) == 2) {
                    //History data Array
                    if ((compareEODDate(EODDate, market.lastEODDate, 7) == 1) && (null != historyData)) {
                        sFrame.append("\u0019");
                        sFrame.append(52);
                        sFrame.append(",");
                        sFrame.append("history");
                        sFrame.append(",");
                        sFrame.append(historyData.length);
                    }
                    //Recent History Data Array
                    if ((compareEODDate(EODDate, market.lastEODDate, 7) == 2) && (null != recentHistoryData)) {
                        sFrame.append("\u0019");
                        sFrame.append(53);
                        sFrame.append(",");
                        sFrame.append("recenthistory");
                        sFrame.append(",");
                        sFrame.append(recentHistoryData.length);
                    }
                    //Symbol History Files
                    sFrame.append(getSymbolHistoryFileList(EODDate, market.lastEODDate));

                    if (type == 500) {
                        //CASH FLOW HISTORY DATA
                        if (((null == EODDate) || (compareEODDate(EODDate, market.lastEODDate, 7) == 1)) && (null != cashflowHistoryData)) {
                            sFrame.append("\u0019");
                            sFrame.append(127);
                            sFrame.append(",");
                            sFrame.append("cashflow");
                            sFrame.append(",");
                            sFrame.append(cashflowHistoryData.length);
                        }

                        //CASH FLOW SUMMERY  DATA
                        if (((null == EODDate) || (compareEODDate(EODDate, market.lastEODDate, 7) == 1)) && (null != cashFlowSummeryData)) {
                            sFrame.append("\u0019");
                            sFrame.append(126);
                            sFrame.append(",");
                            sFrame.append("cfsummery");
                            sFrame.append(",");
                            sFrame.append(cashFlowSummeryData.length);
                        }
                    }

                    if (archiveData != null) {
                        try {
                            //ARCHIVE ZIP FILES
                            Enumeration<byte[]> en = archiveData.elements();
                            Enumeration<String> keys = archiveData.keys();
                            while (en.hasMoreElements()) {
                                sFrame.append("\u0019");
                                sFrame.append(51);
                                sFrame.append(",");
                                sFrame.append(keys.nextElement());
                                sFrame.append(",");
                                sFrame.append((en.nextElement()).length);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            if (ohlcData != null) {
                try {
                    Vector v = new Vector(ohlcData.keySet());
                    Collections.sort(v, new StringComparator());
                    Enumeration<String> enumeration = v.elements();
                    int count = 0;
                    while (enumeration.hasMoreElements() && (count < Settings.NO_OF_OHLC_FILES)) {
                        String fileName = enumeration.nextElement();
                        sFrame.append("\u0019");
                        sFrame.append(511);
                        sFrame.append(",");
                        sFrame.append(fileName);
                        sFrame.append(",");
                        sFrame.append((ohlcData.get(fileName)).length);
                        count++;
                    }
                } catch (Exception e) {
                }
            }

            if (client.iPath == 1) {
                client.addToOutBox(sFrame.toString());
            } else {
                client.write(sFrame.toString());
            }
        } catch (Exception e) {
        }
        sFrame = null;
    }

    public void processHisAvgIntradayVolFileList(String[] hisFileData) {
        String[] fileData = null;
        String fileName;
        String fileDate;
        com.pelrivo.regional.system.StringBuilder sb = null;
        byte[] data = null;
        int fileType = -1;
        int fileSize = 0;
        for (int i = 2; i < hisFileData.length; i++) {  //START FROM THE FIRST FILE DATA LIST
            fileData = hisFileData[i].split(",");
            try {
                fileType = Integer.parseInt(fileData[0]);
                fileName = fileData[1].toLowerCase();
                fileSize = Integer.parseInt(fileData[2]);
                fileDate = fileData[3];
            } catch (Exception e) {
                fileType = -1;
                fileSize = 0;
                fileData = null;
                continue;
            }
            switch (fileType) {
                case 129:
                    sb = new com.pelrivo.regional.system.StringBuilder();
                    sb.append((short) 129);
                    sb.append("\u0002");
                    sb.append(exchange);
                    sb.append("\u0019");
                    if (null != avgIntradayVolumeData) {
                        if (compareEODDate(avgIntradayVolumeFileDate, fileDate, 7) == 1) {
                            sb.append(fileDate);
                            ToServer.getBacklogRequestQueue().add(sb.toString());
                        }
                    } else {
                        sb.append("0");
                        ToServer.getBacklogRequestQueue().add(sb.toString());
                    }
                    sb = null;
                    break;

                default:
                    LogManager.addToServerLog("<EDS> processHisAvgIntraDayVolFileList received file type " + fileType + " not processing");
                    break;
            }
            fileData = null;
            fileType = -1;
            fileName = null;
            fileSize = 0;
        }
    }

    /**
     * Function to send the Average Intraday volume zip file list to the client and send last trading date
     * to the client.
     *
     * @param type   ( for adding header )
     */
    public void sendAverageIntradayVolumeFileList(Client client, String EODDate, int type) {
        StringBuffer sFrame = null;
        try {
            if (client != null) {
                client.sLastEODDate = EODDate;
            }

            sFrame = new StringBuffer();
            sFrame.append(type);
            sFrame.append("\u0002");
            sFrame.append(exchange);
            sFrame.append("\u0019");
            sFrame.append(market.lastEODDate);

            // the file date is sent with the entry
            if (null != avgIntradayVolumeData) {
                sFrame.append("\u0019");
                sFrame.append(129);
                sFrame.append(",");
                sFrame.append("avgintradayvolume");
                sFrame.append(",");
                sFrame.append(avgIntradayVolumeData.length);
                sFrame.append(",");
                sFrame.append(avgIntradayVolumeFileDate);
            }
            if (client.iPath == 1) {
                client.addToOutBox(sFrame.toString());
            } else {
                client.write(sFrame.toString());
            }
        } catch (Exception e) {
            LogManager.addToServerLog("<EDS>Exception in sendAverageIntradayVolume : " + e);
        }

        sFrame = null;
    }

    public Board[] getBoards() {
        try {
            return getBoardList().values().toArray(new Board[getBoardList().size()]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the market snapshots and starts the status changed snapshot sending
     */
    private void sendOptimizedSnapshot() {
        Enumeration<String> en = null;
        Enumeration<Market> marketsEn = null;
        Market marketObj = null;
        String symbol = null;
        String sOutFrame = null;

        if (null != market) {
            sOutFrame = market.getFrame(null, Settings.forSattelite);
            if (sOutFrame != null) {
                ToClients.getSharedInstance().add(new ClientMessage(5, exchange, null, sOutFrame, 0));
            }
            market.isUpdated = false;
        }

        sOutFrame = null;
        try {
            marketsEn = marketsList.elements();
            while (marketsEn.hasMoreElements()) {
                marketObj = marketsEn.nextElement();
                if (null == marketObj) {
                    continue;
                }
                sOutFrame = marketObj.getFrame(null, Settings.forSattelite);
                if (sOutFrame != null) {
                    ToClients.getSharedInstance().add(new ClientMessage(20, exchange, null, sOutFrame, 0));
                }
                marketObj = null;
                sOutFrame = null;
            }
            marketObj = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            en = stockList.keys();

            while (en.hasMoreElements()) {
                symbol = en.nextElement();
                if (null == symbol) {
                    continue;
                }
                statusSnapshotSymbolList.add(symbol);
            }
            LogManager.addToServerLog("Snapshot Symbol list " + exchange + " " + statusSnapshotSymbolList.size());
            isStatusSnapshotCompleted = false;
            new StatusChangedSnapshotSender(Settings.statusChangeSnapshotInterval, this);
        } catch (Exception e) {
        }
        en = null;
        symbol = null;
    }

    public void setStatusSnapshotCompleted(boolean statusSnapshotCompleted) {
        isStatusSnapshotCompleted = statusSnapshotCompleted;
    }

    public List<String> getStatusSnapshotSymbolList() {
        return statusSnapshotSymbolList;
    }

    public boolean isFullOrderBookBasedExchange() {
        return isFullOrderBookBasedExchange;
    }
}
