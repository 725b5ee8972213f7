package com.pelrivo.regional.datastore;

import com.pelrivo.regional.common.Client;
import com.pelrivo.regional.common.DBConnector;
import com.pelrivo.regional.data.AlertData;
import com.pelrivo.regional.data.Announcement;
import com.pelrivo.regional.data.Board;
import com.pelrivo.regional.data.Broker;
import com.pelrivo.regional.data.Index;
import com.pelrivo.regional.data.Market;
import com.pelrivo.regional.data.Trade;
import com.pelrivo.regional.queues.ToServer;
import com.pelrivo.regional.system.Pelrivo;
import com.pelrivo.regional.system.Settings;
import com.pelrivo.regional.utils.LogManager;
import com.pelrivo.regional.utils.UnicodeToNative;
import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class ExchangeDataStore implements Serializable {

	public String exchange = null;
	public String exchangeCode = null;

	public int excgDecimalCorrFactor = 1;

	public Market market = null;

	private Hashtable<String, Index> indexList;
	public Hashtable<String, Market> marketsList;

	private Hashtable<String, ArrayList> combinedTradeList;

	private Hashtable<String, Board> boardList;
	private Hashtable<String, Broker> brokerList;

	public transient byte[] stockMaster = null;
	public double stockMasterVersion = 0.0;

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

}
