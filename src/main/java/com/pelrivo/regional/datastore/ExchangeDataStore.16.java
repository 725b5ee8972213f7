package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.DepthList;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Investor;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.OHLC;
import com.pelrivo.regional.data.Option;
import com.pelrivo.regional.data.Stock;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Per-exchange store of stocks, indices, investors, options, boards, trades and OHLC data, with
 * the snapshot-ready flags and the reset and DB routines. The transient fields are not restored on
 * deserialization, so announcementList_EN/AR and zipstore stay null until initExchangeStatus() and
 * initTradesStores() recreate them.
 */
public class ExchangeDataStore implements Serializable  {
	
	private int dbUpdatedTradeCount = 0;
	private int zippedTradeCount = 0;
	/** exchange code */
	public String exchange = null;
	public Market  market = null;
	/** Stocks store */
	private Hashtable <String, Stock>stockList;

	private Hashtable <String, Investor> investorlist;

	private Hashtable <String, Option>optionList;
	/** Order book store */
	private Hashtable <String, DepthList> orderList;
	
	private Hashtable <String, Stock> oldStockList;
	
	private Hashtable <String, Index> indexList;
	
	private Hashtable <String, Index> oldIndexList;
	
	private Hashtable <String, Investor> oldInvestList;

	private Hashtable <String, ArrayList> tradeList;
	
	public Hashtable <String, Market> marketsList;
	
	private Hashtable <String, ArrayList> combinedTradeList;
	
	private Hashtable <String, ArrayList> OHLCList;
	
	private Hashtable <String, Board>boardList;
	
	private Hashtable<String,OHLC> lastOHLCList;
	
	private Hashtable<String,OHLC> toSendOHLCList;
	
	private List tradeLinkedList;
	
	private TradeStore combinedTradeStore;
	
	private transient ArrayList<Announcement> announcementList_EN = new ArrayList<Announcement>();
	private transient ArrayList<Announcement> announcementList_AR = new ArrayList<Announcement>();
	
	public long lastAnnouncemnetID_EN = 0;
	public long lastAnnouncemnetID_AR = 0;
	
	private long OHLCSequence = 0;
	
	private long lastTradeSequence = 0;
	private long lastTandSequence = 0;
	private long lastOHLCSequence = 0;
	
	private boolean isSnapshotReady = true;
	
	private boolean isOHLCSnapshotReady = true;
	
	private boolean isTradeSnapshotReady = true;
	
	private boolean isFullTradeSnapshotReady = true;
	
	private boolean isAnnouncementSnapshotReady = true ;
		
	private boolean isServerRequestSent = false;
	
	private int COMBINE_TRADE_SEQUENCE = 0;
	
	private int TRADE_SEQUENCE = 0;
	
	private transient ZipStore zipstore = null;
	 
	private boolean isRegionalExchange = true;
	
	public  ArrayList<Stock> topGainersByChange = new ArrayList<Stock>();
	public  ArrayList<Stock> topGainersByPctChange = new ArrayList<Stock>();
	public  ArrayList<Stock> topLosersByChange = new ArrayList<Stock>();
	public  ArrayList<Stock> topLosersByPctChange = new ArrayList<Stock>();
	public  ArrayList<Stock> mostActiveByVolume = new ArrayList<Stock>();
	public  ArrayList<Stock> mostActiveByTrades = new ArrayList<Stock>();
	
	public transient byte[] tradeSummaryData = null;
	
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
}
