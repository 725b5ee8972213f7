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

public class ExchangeDataStore implements Serializable  {
    private static final long serialVersionUID = 751362480001L;
    private int dbUpdatedTradeCount = 0;
    private int zippedTradeCount = 0;
    private int zippedOHLCCount = 10;


    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;

    public String exchange = null;
    public String exchangeCode =null;
    public int excgDecimalCorrFactor = 1;
    public Market market =  null;
    public Market oldMarket = null;
    public HistoryDataStore hisDataStore = null;

    private Hashtable<String,Stock> stockList;
    private Hashtable<String,Symbol> symbolList;
    private Hashtable<String,Investor> investorlist;
    private Hashtable<String,Option> optionList;
    private Hashtable<String,DepthList> orderList;
    private Hashtable<String,Stock> oldStockList;
    private Hashtable<String,Index> indexList;
    private Hashtable<String,Index> oldIndexList;
    private Hashtable<String,Investor> oldInvestList;
    private Hashtable<String,Board> oldBoardList;
    private Hashtable<String,OptionList> optionListObjects;    
    private Hashtable<String,ArrayList> tradeList;
    public Hashtable<String,Market> marketsList;
    private Hashtable<String,ArrayList> combinedTradeList;
    private Hashtable<String,ArrayList> OHLCList;
    private Hashtable<String, Board> boardList;
    private Hashtable<String, OHLC> lastOHLCList;
    private Hashtable<String, OHLC> toSendOHLCList;
    private Hashtable<String,Broker> brokerList;
    private Hashtable<String,Integer> decCorrFactors;
    private Hashtable<String,CurrencyPair> currencyPairList;
    private Hashtable<Integer,VasEvent> vasEventList;
    private Hashtable<String,String> optionListStore;
    private Hashtable<String,Hashtable<String,Stock>> regionalQuotesList;
    private Hashtable<String,FundamentalData> fDataList;
    private Hashtable<String,Hashtable> callOpraSymbols;
    private Hashtable<String,Hashtable> putOpraSymbols;
    private String[] recentOHLCDays;
    private List tradeLinkedList;
    private TradeStore combinedTradeStore;

    private transient ArrayList<Announcement> announcementList_EN = new ArrayList<Announcement>();
    private transient ArrayList<Announcement> announcementList_AR = new ArrayList<Announcement>();

    private List<String> statusSnapshotSymbolList = new ArrayList<String>();

    public long lastAnnouncemnetID_EN = 0;
    public long lastAnnouncemnetID_AR = 0;


    // Combine trade related data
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
    private boolean isOHLCSnapshotZipping = false;
    private boolean isAnnouncementSnapshotZipping = false;
    private boolean isHistoryCachingEnabledExchange = false;

    private int COMBINE_TRADE_SEQUENCE = 0;
    private int TRADE_SEQUENCE = 0;
    private transient ArrayList TWSnapshotRequestingClients= new ArrayList();
    private transient ArrayList ServerSnapshotRequestingClients= new ArrayList();
    private transient ArrayList TradeSnapshotRequestingClients= new ArrayList();
    private transient ArrayList OHLCSnapshotRequestingClients = new ArrayList();
    private transient ArrayList AnnouncementSnapshotRequestingClients = new ArrayList();
    private transient ZipStore zipstore = null;
    private transient Object updateLock = new Object();
    private transient Object zippingSync = new Object();

    public transient Hashtable<String,byte[]> archiveData = null;
    public transient Hashtable<String,byte[]> ohlcData = null;
    public transient byte[] historyData = null;
    public transient byte[] recentHistoryData = null;
    public transient byte[]	stockMaster = null;
    public transient byte[] cashflowHistoryData = null;
    public transient byte[] cashFlowSummeryData = null;
    public transient byte[] avgIntradayVolumeData = null;
    public transient byte[] symbolHistoryData = null;
    public transient Hashtable<String,String> symbolHistoryFileList = null;
    public transient Hashtable<String,byte[]> symbolHistoryFiles = null;
    public String avgIntradayVolumeFileDate = null;
    public double stockMasterVersion = 0;
    private boolean isHistoryLoaded = false;
    private boolean isRegionalExchange = true;
    private boolean isFullOrderBookBasedExchange = false; 

    public ArrayList<Stock> topGainersByChange = new ArrayList<Stock>();
    public ArrayList<Stock> topGainersByPctChange = new ArrayList<Stock>();
    public ArrayList<Stock> topLosersByChange = new ArrayList<Stock>();
    public ArrayList<Stock> topLosersByPctChange = new ArrayList<Stock>();
    public ArrayList<Stock> mostActiveByVolume = new ArrayList<Stock>();
    public ArrayList<Stock> mostActiveByTrades = new ArrayList<Stock>();
    public transient byte[] tradeSummaryData = null;


    private Hashtable<String,Double> langStockMasterVersions = new  Hashtable<String,Double>();
    private Hashtable<String, byte[]> langStockMaster = new Hashtable<String, byte[]>();

    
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
}
